/*
 * Filters database change notifications down to user and blocked-user records and passes each such
 * change to a no-argument Callback through ElvavoServiceExecutor.postToMainThread, ignoring every
 * other managed object type.
 */
package com.elvavo.elvavo.ui.addfriends;

import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ElvavoServiceExecutor;

class FriendsChangeListener implements ManagedObjectContext.ManagedObjectListener
{
    private final Callback callback;
    
    FriendsChangeListener(final Callback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onChanged(final ManagedObject managedObject) {
        if (managedObject instanceof DBBlockedUser || managedObject instanceof DBElvavoUser) {
            ElvavoServiceExecutor.postToMainThread(callback::onChanged);
        }
    }
    
    interface Callback
    {
        void onChanged();
    }
}
