package com.elvavo.json;

import java.util.List;
import java.util.Map;

/**
 * Handles a click on an in-app link (inapp://action/path?query).
 */
public interface IElvavoURLSpanResponder {
    /**
     * @param action  the link's action, the first part after inapp://
     * @param queries the query parameters
     * @param paths   the path segments after the action
     */
    void onClickElvavoURL(String action, Map<String, String> queries, List<String> paths);
}
