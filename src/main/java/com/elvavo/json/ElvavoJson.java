/*
 * Provides one lazily built, shared Jackson ObjectMapper that ignores unknown JSON properties when
 * reading and omits null fields when writing; the synchronized getter hands every caller the same
 * instance.
 */
package com.elvavo.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ElvavoJson {
    private static volatile ObjectMapper mapper;

    public static synchronized ObjectMapper objectMapperWithNonNull() {
        if (mapper == null)
        {
            mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        }
        return mapper;
    }
}
