/*
 * Enables or disables a given set of session media types in one call.
 */
package com.elvavo.elvavo.call;

import java.util.Set;

interface MediaController {
    void enableMedia(Set<ICallSession.Media> mediaLists);

    void disableMedia(Set<ICallSession.Media> mediaLists);
}
