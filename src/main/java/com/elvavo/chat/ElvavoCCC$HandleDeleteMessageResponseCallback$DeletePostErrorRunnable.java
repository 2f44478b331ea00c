/*
 * Reports a failed post deletion through the owning delete response callback. Unlike the
 * standalone failure runnable, it asks the owner for the post keys via getPostKeys when run.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

class ElvavoCCC$HandleDeleteMessageResponseCallback$DeletePostErrorRunnable implements Runnable
{
    final ElvavoCCC$HandleDeleteMessageResponseCallback owner;
    final ElvavoError error;
    
    ElvavoCCC$HandleDeleteMessageResponseCallback$DeletePostErrorRunnable(final ElvavoCCC$HandleDeleteMessageResponseCallback owner, final ElvavoError error) {
        this.owner = owner;
        this.error = error;
    }
    
    @Override
    public void run() {
        owner.deleteCallback.onDeletePostResult(owner.getPostKeys(), this.error, this.error.getDescription());
    }
}
