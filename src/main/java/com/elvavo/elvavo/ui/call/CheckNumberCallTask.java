/*
 * Resolves a dialed number to a user address for listeners, first from the local user store and,
 * failing that, through a remote single-user lookup. start submits run to a background executor;
 * run, the remote callbacks and a three-second main-thread timeout all end in finishAndNotify,
 * whose finished flag lets only the first of them deliver. Listeners are called on the main
 * thread, either from finishAndNotify or, when added after completion, from addListener itself.
 * cancel marks the task finished, so no later path notifies anyone.
 */
package com.elvavo.elvavo.ui.call;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.IElvavoUser;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.management.messages.MUSSFindSingleUserRequest;
import com.elvavo.management.messages.MUSSFindSingleUserResponse;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.UserDetails;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.PhoneNumberInfo;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CheckNumberCallTask implements ElvavoIQCallback, Runnable {

    private static final String TAG = KeyPadFragment.class.getSimpleName();
    /**
     * 3,000 ms; once it passes, the task reports whatever userAddress holds, null if no reply
     * came.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(3);

    public interface OnCheckCallListener {
        void onCheckResult(String phoneNumber, String xmppuser);
    }

    final PhoneNumberInfo phoneNumberInfo;
    final List<OnCheckCallListener> listeners = Lists.newArrayList();

    private Future executorFuture;

    /**
     * Guarded by this object's monitor; once set to true it is never reset.
     */
    private boolean finished;

    /**
     * Stays null until a local or remote lookup succeeds; listeners receive null when the number
     * is not found.
     */
    String userAddress;

    public CheckNumberCallTask(PhoneNumberInfo phoneNumberInfo) {
        this.phoneNumberInfo = phoneNumberInfo;
    }

    @Override
    public void run() {

        // Numbers that are too short or start with '*' finish at once with a null address and no
        // lookup.
        if (!PhoneUtil.hasMinimumLength(phoneNumberInfo)) {
            finishAndNotify();
            return;
        }

        String phoneNumber = phoneNumberInfo.getInputNumber();

        if (phoneNumber.startsWith("*")) {
            finishAndNotify();
            return;
        }

        // The number is normalized with the region code before both the local and the remote
        // lookup, so both search the same form.
        phoneNumber = PhoneUtil.normalizePhoneNumber(phoneNumber, phoneNumberInfo.getRegionCode());
        IElvavoUser user = ManagedObjectFactory$ElvavoUser.findByPhoneNumber(phoneNumber);
        if (user != null) {
            userAddress = user.getJid();
            finishAndNotify();
            return;
        }

        // The timeout is posted before the request so a lost reply still finishes the task; if the
        // reply wins, this later call is a no-op.
        ElvavoServiceExecutor.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                finishAndNotify();
            }
        }, TIMEOUT_MILLIS);

        ElvavoConnectMassMarket connectMassMarket = (ElvavoConnectMassMarket) ElvavoConnectMassMarketImpl.getInstance();
        if (connectMassMarket != null) {
            int result = connectMassMarket.findSingleUser(MUSSFindSingleUserRequest.SearchAttributeType.PHONE_NUMBER,
                    phoneNumber, this);
            // Any code other than NO_ERROR finishes the task now instead of waiting for a reply or
            // the timeout.
            if (result == ElvavoError.NO_ERROR.getCode()) {
                Log.debug(TAG, "Requesting User Info successful..");
            } else {
                Log.error(TAG, "Requesting User Info get Error...");
                finishAndNotify();
            }
        } else {
            Log.error(TAG, "Requesting User Info get Error...");
            finishAndNotify();
        }
    }

    @Override
    public void onResult(String requestId, ElvavoIQ mups) {
        Log.debug(TAG, "Received response from Requesting User Info!");

        ElvavoJsonResponseIQ response = (ElvavoJsonResponseIQ) mups;

        if (response != null) {
            MUSSFindSingleUserResponse findSingleUserResponse = (MUSSFindSingleUserResponse) response.getPayload();
            UserDetails userDetails = findSingleUserResponse.getResult();

            if (userDetails != null) {
                // The address is built as username@carrierName, e.g. username u1 and carrier c1
                // give u1@c1.
                userAddress = userDetails.getUsername() + "@" + userDetails.getCarrierName();

                // Profile attributes are stored only when the reply carries them; the address is
                // delivered either way.
                saveUserProfile(userAddress, userDetails);
            }
        }

        finishAndNotify();
    }

    private void saveUserProfile(String userTo, UserDetails userDetails) {

        Collection<MUMSAttribute> attributes = userDetails.getAttributes();
        if (attributes != null) {

            UserProfile profile = new UserProfile();
            profile.putAttributes(attributes);

            ManagedObjectContext context = new ManagedObjectContext();
            ManagedObjectFactory$UserProfile.updateUserProfile(userTo, profile, context);

            // Changes made through the context are persisted only by this save call.
            context.save();
        }
    }

    @Override
    public void onError(ElvavoIQ mups) {
        Log.debug(TAG, "Received Error from Requesting User Info! Error: " + mups.getError());
        finishAndNotify();
    }

    public synchronized void addListener(final OnCheckCallListener listener) {
        // A listener added after completion is called once on the main thread with the stored
        // result instead of being kept.
        if (finished) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCheckResult(phoneNumberInfo.getInputNumber(), userAddress);
                }
            });
            return;
        }
        // The same listener is never registered twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void start() {
        if (finished) {
            Log.error(TAG, "Check Call Task already executed!");
            return;
        }

        executorFuture = ElvavoServiceExecutor.submit(this);
    }

    public synchronized void cancel() {
        finished = true;
        // Interrupts the background lookup if it is still running; because finished is already
        // true, pending listeners are never notified.
        if (executorFuture != null && !executorFuture.isDone()) {
            executorFuture.cancel(true);
        }
    }

    public synchronized boolean isPending() {
        return !finished;
    }

    /* package */final synchronized void finishAndNotify() {
        // The first caller wins; later timeouts, replies or errors return here.
        if (finished) return;
        finished = true;

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and reads userAddress at that moment.
                for (OnCheckCallListener listener : listeners) {
                    listener.onCheckResult(phoneNumberInfo.getInputNumber(), userAddress);
                }
            }
        });
    }

}
