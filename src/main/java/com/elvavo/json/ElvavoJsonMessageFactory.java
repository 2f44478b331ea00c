/*
 * Turns a JSON chat body shaped as a list of element lists into one ElvavoJsonMessage, flattening
 * the inner lists in order, and offers a quick shape check for such bodies.
 */
package com.elvavo.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.elvavo.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ElvavoJsonMessageFactory {
    /**
     * Checks only the outer shape [[{...}]] with optional whitespace, and DOTALL lets the content
     * span lines; the content itself is not validated, so parseJson can still fail.
     */
    private final static Pattern jsonBodyPattern = Pattern.compile("^[\\s]*\\[[\\s]*\\[[\\s]*\\{.*\\}[\\s]*\\][\\s]*\\][\\s]*$", Pattern.DOTALL);

	public static ElvavoJsonMessage parseJson(String json) {
		// A null body throws NullPointerException; any parse failure is logged and yields null.
		Preconditions.checkNotNull(json);

		ElvavoJsonMessage message = new ElvavoJsonMessage();
        try {
            ObjectMapper mapper = ElvavoJson.objectMapperWithNonNull();
            ElvavoJsonMessageClass aJsonMessageClass = mapper.readValue(json, ElvavoJsonMessageClass.class);

            for (List<EmbeddedJsonElement> jsonEleList : aJsonMessageClass) {
                message.addContents(jsonEleList);
            }
        } catch (Exception e) {
            Log.error("Error on parsing String to ElvavoJsonMessage" , e);
			return null;
        }
        return message;
	}

    public static boolean isElvavoJsonBody(String body) {
        return body != null && jsonBodyPattern.matcher(body).matches();
    }

	// Internal class: the JSON body is a list of element lists
	private static class ElvavoJsonMessageClass extends ArrayList<ArrayList<EmbeddedJsonElement>> {
		private static final long serialVersionUID = -8934555135902819539L;
	}
}
