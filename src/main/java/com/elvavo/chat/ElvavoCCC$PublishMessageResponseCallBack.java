/*
 * Callback for publishing a message: success or an error, keyed by message id.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$PublishMessageResponseCallBack
{
    void onPublished(final String messageId);
    
    void onPublishError(final String messageId, final ElvavoError error, final String errorMessage);
}
