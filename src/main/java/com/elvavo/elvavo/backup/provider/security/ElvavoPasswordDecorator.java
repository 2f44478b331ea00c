/*
 * Supplies the backup password by reusing a stored backup key or, when asked, generating a random
 * one and committing it through the client preferences. A new key is staged as a pending value and
 * committed asynchronously. The calling thread then blocks on a local latch until the commit
 * callback fires or five seconds pass. The method returns whatever the preference holds after that
 * wait.
 */
package com.elvavo.elvavo.backup.provider.security;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference.ClientPreferenceCallback;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IPasswordDecorator;

import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ElvavoPasswordDecorator extends AtomicOperation implements IPasswordDecorator {

    static final String logTag = "ElvavoPasswordDecorator";

    final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public String getPassword(boolean isCreateNew) {
        String password = ClientPreference.backupKey.getValue();

        if (!TextUtils.isEmpty(password)) {
            Log.i(logTag, "Backup password already exist ");
            return password;
        }

        // With no stored key and no request to create one, null tells the caller no password
        // exists.
        if (!isCreateNew) {
            Log.i(logTag, "Backup password don't exist, don't create new");
            return null;
        }

        // 64 random bytes encode to 88 Base64 characters, and Base64.DEFAULT also inserts line
        // breaks.
        byte[] bytes = new byte[64];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(bytes);

        password = Base64.encodeToString(bytes, Base64.DEFAULT);
        final CountDownLatch latch = new CountDownLatch(1);
        ClientPreference.backupKey.putPendingValue(password);
        ClientPreference.commit(new ClientPreferenceCallback() {
            @Override
            public void onResult(boolean isCommited) {
                if (!isCommited) {
                    // A failed commit clears the key, so the final read does not return an
                    // unconfirmed password.
                    ClientPreference.backupKey.setValue(null);
                    Log.e(logTag, "Failed to save backup password saved to server ");
                } else {
                    Log.i(logTag, "Backup password saved to server");
                }
                latch.countDown();
            }
        });

        // Wait a bounded time for the server to confirm the new password
        try {
            latch.await(5000L, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            Log.e(logTag, "Password wasn't generated " + e.getLocalizedMessage());
            // Re-setting the interrupt flag lets callers still observe the interruption.
            Thread.currentThread().interrupt();
        }

        // The password is read back from the preference rather than returned from the local
        // string, so the result reflects the commit outcome.
        return ClientPreference.backupKey.getValue();
    }
}
