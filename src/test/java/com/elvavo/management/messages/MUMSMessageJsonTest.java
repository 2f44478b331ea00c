package com.elvavo.management.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.dto.MUMSProfileQueryResponse;
import com.elvavo.type.UserProfile;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

/**
 * The JSON carried in elvavo-request / elvavo-response IQs (NETWORK.md 1.9.0-1.9.1).
 */
public class MUMSMessageJsonTest {

    private final ObjectMapper mapper = ElvavoJson.objectMapperWithNonNull();

    @Test
    public void loginRequestCarriesTypeAndCommonFieldsButNoNulls() throws Exception {
        MUMSUserLoginRequest request = new MUMSUserLoginRequest();
        request.setUsername("85291234567");
        request.setCarrierName("carrier.example");
        request.setDeviceId("device-1");
        request.setApplicationKey("app-key");
        request.setRatesVersion("0");
        request.setSourceIP(null);

        JsonNode json = mapper.readTree(mapper.writeValueAsString(request));

        assertEquals("UserLoginRequest", json.get("@type").asText());
        assertEquals("85291234567", json.get("username").asText());
        assertEquals("carrier.example", json.get("carrierName").asText());
        assertEquals("device-1", json.get("deviceId").asText());
        assertEquals("app-key", json.get("applicationKey").asText());
        assertEquals("0", json.get("ratesVersion").asText());
        assertFalse(json.has("sourceIP"));
        assertFalse(json.has("requestId"));
    }

    @Test
    public void profileResponseAttributesBecomeTheUserProfile() throws Exception {
        String body = "{\"@type\":\"GetUserProfileResponse\",\"requestId\":\"r1\",\"unknown\":1,"
                + "\"queryResponses\":[{\"username\":\"u1\",\"carrierName\":\"c1\",\"verified\":true,"
                + "\"attributes\":[{\"name\":\"com.elvavo.user.profile.name\",\"value\":\"Ann\"},"
                + "{\"name\":\"com.elvavo.user.profile.image\",\"value\":\"http://fs/u1.jpg\"}]}]}";

        MUMSGetUserProfileResponse response = mapper.readValue(body, MUMSGetUserProfileResponse.class);
        MUMSProfileQueryResponse query = response.getQueryResponses().iterator().next();
        UserProfile profile = new UserProfile();
        profile.putAttributes(query.getAttributes());

        assertEquals("r1", response.getRequestId());
        assertEquals("u1", query.getUsername());
        assertEquals("c1", query.getCarrierName());
        assertTrue(query.isVerified());
        assertEquals("Ann", profile.getName());
        assertEquals("http://fs/u1.jpg", profile.getImageUrl());
        assertEquals(2, profile.getAttributes().size());
    }
}
