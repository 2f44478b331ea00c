package com.elvavo.network.callback;

import static org.junit.Assert.assertEquals;


import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.management.messages.MUMSResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ValidateNumberCallbackTest {

    @Test
    public void httpValidationReplyGivesTheValidationRequestId() throws Exception {
        String body = "{\"validationRequestId\":\"v-42\",\"requestId\":\"r1\",\"extra\":true,"
                + "\"attributes\":[{\"name\":\"com.elvavo.validation.code.length\",\"value\":\"4\"}]}";
        Response response = new Response.Builder()
                .request(new Request.Builder().url("https://signup.example/v1.0/ElvavoUserManagement/validation").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();

        MUMSResponse parsed = new ValidateNumberCallback() {
            @Override
            public void onResponse(MUMSResponse object) {
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        }.parseNetworkResponse(response);

        MUMSNumberValidationResponse validation = (MUMSNumberValidationResponse) parsed;
        assertEquals("v-42", validation.getValidationRequestId());
        assertEquals("r1", validation.getRequestId());
        assertEquals("4", validation.getAttributes().get(0).getValue());
    }
}
