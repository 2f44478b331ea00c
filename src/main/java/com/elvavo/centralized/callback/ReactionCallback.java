/*
 * Bridges an OkHttp callback to an IScenarioReaction. On a good response the body is parsed into
 * packets, and the packets are handed to the reaction. They are then mapped into database objects
 * and saved in one new context, and the objects are handed on. Subclasses supply only parseStream
 * and toObjects. A transport failure, a missing body, a non-success status or an unparsable body
 * each calls the reaction's onCallStarted and stops without loading or saving anything.
 */
package com.elvavo.centralized.callback;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

abstract public class ReactionCallback<T, D extends ManagedObject> implements Callback {
    private IScenarioReaction<T, D> reaction;

    public ReactionCallback(IScenarioReaction<T, D> reaction) {
        this.reaction = reaction;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        reaction.onCallStarted(call);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            Log.error("Error performing Request! Missing body!");
            reaction.onCallStarted(call);
            return;
        }

        // Check Status Code
        if (!response.isSuccessful()) {
            // body.string() reads the whole error body into the log message.
            Log.error(String.format("Error performing Request! Result: %s \n Code: %s", body.string(), response.code()));
            reaction.onCallStarted(call);
            return;
        }

        handleBody(call, body);
    }


    private void handleBody(Call call, ResponseBody body) throws IOException {
        List<T> messagePackets;
        try {
            messagePackets = parseStream(body.byteStream());
        } catch (IOException e) {
            // Failed to resolve Protobuf
            Log.error(String.format("Error resolving Protobuf! Result: %s", body.string()));
            reaction.onCallStarted(call);
            return;
        }

        // The body is only needed for parsing, so it is closed before mapping and saving.
        body.close();
        Log.debug("Resolving Proto Objects was done");
        // The reaction gets its own copy of the parsed list before any mapping, so it receives the
        // items even if mapping or saving later goes wrong.
        reaction.onItemsLoaded(Lists.newArrayList(messagePackets));

        final ManagedObjectContext objectContext = new ManagedObjectContext();
        final List<D> objects = toObjects(messagePackets);

        for (ManagedObject managedObject : objects) {
            objectContext.attach(managedObject);
        }

        // The save result is only logged; onObjectsSaved is called with the objects whether or not
        // the save succeeded.
        final boolean saved = objectContext.save();
        Log.debug(String.format("Performing Save was done. Saved State: %s", saved));

        reaction.onObjectsSaved(objects);
    }

    abstract List<T> parseStream(InputStream stream) throws IOException;

    abstract List<D> toObjects(List<T> messages);
}
