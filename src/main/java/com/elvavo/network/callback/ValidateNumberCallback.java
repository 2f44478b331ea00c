/*
 * Reads the phone-number validation reply as plain JSON, with no decryption, and maps it to
 * MUMSNumberValidationResponse. OkHttpUtils calls it off the main thread, and the result is passed
 * on to onResponse.
 */
package com.elvavo.network.callback;

import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.okhttp.okhttputils.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class ValidateNumberCallback extends Callback<MUMSResponse> {

    private static final String logTag = ValidateNumberCallback.class.getSimpleName();

    @Override
    public MUMSResponse parseNetworkResponse(Response response) throws Exception {
        return parseResponse(response);
    }

    /**
     * A JSON mapping error propagates to the caller, which OkHttpUtils.execute reports through
     * onError.
     */
    public MUMSResponse parseResponse(Response response) throws IOException {
        String responseStr = response.body().string();
        Log.debug(logTag, "response " + responseStr);
        MUMSNumberValidationResponse mumsResponse = ElvavoJson.objectMapperWithNonNull().readValue(responseStr, MUMSNumberValidationResponse.class);
        return mumsResponse;
    }
}
