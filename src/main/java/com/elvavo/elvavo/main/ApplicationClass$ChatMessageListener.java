/*
 * Watches chat message rows in the managed-object store and passes outgoing messages whose status
 * column changed to ApplicationClass.onOutgoingMessage, which may ring and counts toward surveys.
 * It holds the application only weakly and drops events once the application is gone. isRingable
 * is the content-type filter that onOutgoingMessage applies before playing a sound.
 */
package com.elvavo.elvavo.main;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;

import java.lang.ref.WeakReference;

class ApplicationClass$ChatMessageListener implements ManagedObjectContext.ManagedObjectListener {

    private static final String[] messageTypeColumns = new String[]{"MessageType"};
    private static final String[] statusColumns = new String[]{"status"};

    /**
     * Weak, so this listener alone does not keep the application reachable.
     */
    private final WeakReference<ApplicationClass> appRef;

    /**
     * Creates a new instance and holds a weak reference to context.
     *
     * @param context The context
     */
    ApplicationClass$ChatMessageListener(ApplicationClass context) {
        appRef = new WeakReference<>(context);
    }

    @Override
    public void onChanged(ManagedObject obj) {
        final ApplicationClass app = appRef.get();
        if (app == null) {
            return;
        }

        if (obj instanceof DBChatMessage) {
            DBChatMessage message = (DBChatMessage) obj;
            if (message.getDirection() == IM800Message.MessageDirection.OUTGOING) {
                // The listener reacts only when countChanged reports a change in the status
                // column. Edits to other columns of an outgoing message do not reach
                // onOutgoingMessage.
                if (message.countChanged(statusColumns) > 0) {
                    app.onOutgoingMessage(message);
                }
            }
        }
    }

    static boolean isRingable(IM800Message.MessageContentType type) {
        // Media types ring, as do normal, unsupport, sms, feature and json; any other content type
        // returns false.
        return type.isMediaType() ||
                type == IM800Message.MessageContentType.normal ||
                type == IM800Message.MessageContentType.unsupport ||
                type == IM800Message.MessageContentType.sms ||
                type == IM800Message.MessageContentType.feature ||
                type == IM800Message.MessageContentType.json;
    }
}
