/*
 * Lets the user find another user by phone number or PIN, then opens that user's profile. The view
 * shows the user's own PIN, taken from the provisioning attributes. The find button is enabled
 * only while the trimmed input is non-empty. A search starts from the button or the keyboard's
 * done action. It checks the network, classifies the input, rejects searching for oneself, then
 * sends a find request on a background executor while a non-cancelable progress dialog shows.
 * Results and errors come back through an IQ callback and are posted to the main thread. There the
 * dialog is dismissed and either an error dialog or a profile screen is shown.
 */
package com.elvavo.elvavo.ui.addfriends;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.management.messages.MUSSFindSingleUserRequest;
import com.elvavo.management.messages.MUSSFindSingleUserResponse;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.UserDetails;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.Collection;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;

/**
 * The view fields are null until onViewCreated calls setupViews, so searchFriend and the callbacks
 * rely on the view having been created first.
 */
public class SearchFriendsFragment extends ElvavoFragmentBase {

    protected EditText phoneOrPinInput;
    protected TextView pinTextView;
    protected View findButton;
    /**
     * Created on the first showProgressDialog call and reused for later searches; it stays null
     * until then, which dismissProgressDialog tolerates.
     */
    protected ElvavoProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug("onCreateView");
        return inflater.inflate(R.layout.search_friends, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Log.debug("onViewCreated");

        // Views must be bound before the loop below writes the PIN into pinTextView.
        setupViews(rootView);

        // Get user PIN
        Collection<MUMSAttribute> attributes = ElvavoDatabase$System.getProvisionalInformation().getAttributes();
        // The attribute list may be null. The first attribute named com.elvavo.user.pin wins, and
        // it is shown upper-cased.
        if (attributes != null) {
            for (MUMSAttribute attr : attributes) {
                if (attr.getName().equals("com.elvavo.user.pin")) {
                    String pin = attr.getValue();
                    // This upper-cased text is what searchFriend later compares the input against,
                    // ignoring case, to block a search for oneself.
                    pinTextView.setText(pin.toUpperCase());
                    break;
                }
            }
        }
    }

    private void setupViews(View rootView) {
        phoneOrPinInput = (EditText) rootView.findViewById(R.id.phone_or_pin_input);
        // Only the IME done action starts a search; returning false for any other action leaves it
        // to the default handling.
        phoneOrPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchFriend();
                    return true;
                }
                return false;
            }
        });

        pinTextView = (TextView) rootView.findViewById(R.id.user_pint_textview);
        findButton = rootView.findViewById(R.id.btn_find);
        findButton.setOnClickListener(v -> searchFriend());

        // Re-evaluated on every edit, so input made only of spaces or non-breaking spaces keeps
        // the button disabled.
        phoneOrPinInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                findButton.setEnabled(!StringUtil.trimNonBreakingSpaces(s.toString()).isEmpty());
            }
        });
        // Sets the initial state, since the watcher above fires only on later edits.
        findButton.setEnabled(!StringUtil.trimNonBreakingSpaces(phoneOrPinInput.getText().toString()).isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen(getActivity(), "Search screen", SearchFriendsFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen is paused, so it is not left open after
        // leaving.
        UiUtils.hideKeyboardForActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the fragment, including when the
        // result arrives after the fragment is no longer visible.
        dismissProgressDialog();
    }

    /**
     * Builds the dialog lazily on first use and shows it only if it is not already showing, so
     * repeated searches reuse one dialog instead of stacking them. Cancel is disabled, so only the
     * request and result paths dismiss it.
     */
    private void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = ElvavoDialogFactory.createProgressDialog(context);
            progressDialog.setMessageResId(R.string.PLEASE_WAIT);
            progressDialog.setCancelable(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.showDialog();
        }
    }

    /**
     * No-op when the dialog was never created or is already hidden, so every result path can call
     * it without checking.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called from the click and editor-action listeners. Every early return leaves the progress
     * dialog unshown. Empty input exits silently, while no network or a self-search shows a
     * reminder dialog instead of sending a request.
     */
    final void searchFriend() {
        Log.debug("Checking Friend Event...");

        // Trim the input before searching.
        String text = StringUtil.trimNonBreakingSpaces(phoneOrPinInput.getText().toString());

        if (TextUtils.isEmpty(text)) {
            return;
        }

        FragmentActivity activity = getActivity();
        UiUtils.hideKeyboardForActivity(activity);

        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            Log.error("No network for Searching!");
            ElvavoDialogFactory.getInstance()
                    .buildFromResIds(activity, R.string.reminder, R.string.CONNECTION_REQUIRED_MESSAGE)
                    .show();
            return;
        }

        // search attribute & value
        Pair<MUSSFindSingleUserRequest.SearchAttributeType, String> pair = resolveSearchAttribute(text);

        // not allow searching self
        String searchPin = pinTextView.getText().toString();
        // The PIN check ignores case. The phone check is exact against the resolved value, which
        // for phone input is already normalized, so it matches only when the stored own number has
        // that same form.
        if (pair.second.equalsIgnoreCase(searchPin) || pair.second.equals(ElvavoDatabase$User.getPhoneNumber())) {
            ElvavoDialogFactory.getInstance()
                    .buildFromResIds(activity, R.string.reminder, R.string.ADD_SELF_ERROR)
                    .show();
            return;
        }

        // The request is asynchronous; this method returns before any result or error arrives.
        sendFindRequest(pair);
    }


    /**
     * Converts full-width (SBC) characters to half-width (DBC).
     * <p>
     * The ideographic space (12288) becomes a normal space; the other full-width
     * forms are shifted down by 65248.
     * </p>
     *
     * @param qj The string which may contain full-width chars.
     * @return The converted string, or the input if the conversion failed.
     */
    private String convertToHalfWidth(String qj) {

        // Works on a char copy, so the input string itself is untouched. Example: full-width '５'
        // (65301) lies in the shifted range 65281..65374 and becomes 65301 − 65248 = 53, the ASCII
        // '5'. Characters outside that range, other than 12288, pass through unchanged.
        try {
            char[] c = qj.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                } else if (c[i] > 65280 && c[i] < 65375) {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            return new String(c);
        } catch (Exception e) {
            Log.error("Failed convertSBC To DBC!", e);
        }
        return qj;
    }

    /**
     * Resolves the search attribute for the input: a phone number if it matches
     * the phone pattern, otherwise a PIN.
     *
     * @param input input value.
     * @return A pair of the search attribute and the search value.
     */
    private Pair<MUSSFindSingleUserRequest.SearchAttributeType, String> resolveSearchAttribute(String input) {
        MUSSFindSingleUserRequest.SearchAttributeType searchAttribute = null;
        String searchValue = null;

        // String.matches needs the whole input to fit Android's phone pattern; anything else is
        // treated as a PIN. Phone input is normalized with the user's region code, while a PIN
        // only has its full-width characters narrowed, so its case is kept.
        if (input.matches(Patterns.PHONE.toString())) {
            searchAttribute = MUSSFindSingleUserRequest.SearchAttributeType.PHONE_NUMBER;
            searchValue = PhoneUtil.normalizePhoneNumberWithIdd(input, PhoneUtil.getUserRegionCode());
        } else {
            searchAttribute = MUSSFindSingleUserRequest.SearchAttributeType.PIN;
            searchValue = convertToHalfWidth(input);
        }

        return new Pair<>(searchAttribute, searchValue);
    }

    private void sendFindRequest(Pair<MUSSFindSingleUserRequest.SearchAttributeType, String> pair) {
        Log.debug("Starting Search  Friend Event...");

        // Only when this connection is non-null does the method show the dialog and send the
        // request; otherwise it returns with nothing shown.
        ElvavoConnectMassMarket massConn = ElvavoConnectImpl.getInstance().asMassMarket();

        // Every UI step in these callbacks is posted to the main thread rather than run where the
        // callback is invoked.
        ElvavoIQCallback iqCallback = new ElvavoIQCallback() {

            @Override
            public void onResult(String s, ElvavoIQ iq) {
                Log.debug(String.format("Search Friend Response: %s", iq));

                ElvavoJsonResponseIQ responseIq = (ElvavoJsonResponseIQ) iq;
                if (iq == null) {
                    Log.error("Unknown format of Response!");
                    ElvavoServiceExecutor.postToMainThread(() -> dismissProgressDialog());
                    return;
                }

                // The payload is cast to the find-single-user response type. A found user with no
                // attributes gives no profile to build, so the dialog is dismissed without a
                // message.
                MUSSFindSingleUserResponse response = (MUSSFindSingleUserResponse) responseIq.getPayload();

                UserDetails userDetails = response.getResult();
                if (userDetails != null) {
                    Collection<MUMSAttribute> attributeCollection = userDetails.getAttributes();
                    if (attributeCollection == null || attributeCollection.isEmpty()) {
                        ElvavoServiceExecutor.postToMainThread(() -> dismissProgressDialog());
                        return;
                    }

                    UserProfile userProfile = new UserProfile();
                    userProfile.putAttributes(attributeCollection);

                    // The JID is built as username@carrierName; for example, user "u1" with
                    // carrier "c1" gives "u1@c1". The runnable uses it to look the user up in the
                    // local database.
                    String jid = new StringBuilder().append(userDetails.getUsername())
                            .append("@")
                            .append(userDetails.getCarrierName())
                            .toString();
                    // On success the dialog is dismissed inside the runnable, after it checks that
                    // the fragment is still attached.
                    ElvavoServiceExecutor.postToMainThread(new ShowUserProfileRunnable(SearchFriendsFragment.this,
                            jid, userProfile.getName()));

                } else {
                    Log.error("Response missing For User!");
                    // Skipped entirely when the fragment is not visible; the dialog is then left
                    // for onDestroy to dismiss.
                    ElvavoServiceExecutor.postToMainThread(() -> {
                        if (!isVisible()) {
                            return;
                        }
                        dismissProgressDialog();
                        ElvavoDialogFactory.getInstance()
                                .buildFromResIds(getContext(), R.string.reminder, R.string.add_friends_not_found_error)
                                .show();
                    });
                }

            }

            @Override
            public void onError(ElvavoIQ elvavoIQ) {
                Log.error(String.format("Error Response for Find Friend! Cause: %s", elvavoIQ));

                // Same visibility guard as the not-found case: a hidden fragment shows no error
                // and keeps its dialog until onDestroy.
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (!isVisible()) {
                        return;
                    }
                    dismissProgressDialog();
                    ElvavoDialogFactory.getInstance()
                            .buildFromResIds(getContext(), R.string.reminder, R.string.error_generic)
                            .show();
                });
            }

        };

        if (massConn != null) {
            showProgressDialog(getContext());
            // findSingleUser runs on the background executor. A returned code other than NO_ERROR
            // is handled here with a request-error dialog built from that code, and any other
            // outcome is left to iqCallback.
            ElvavoServiceExecutor.submit(() -> {
                final int errorCode = massConn.findSingleUser(pair.first, pair.second, iqCallback);
                if (errorCode != ElvavoError.NO_ERROR.getCode()) {
                    Log.error("Error on making Request for Find Friend!");
                    ElvavoServiceExecutor.postToMainThread(() -> {
                        dismissProgressDialog();
                        ElvavoDialogFactory.getInstance().createRequestErrorDialog(getContext(), errorCode).show();
                    });
                }
            });
        }

    }

    /**
     * Runnable to show User Profile.
     * <p>
     * It is posted to the main thread.
     * </p>
     */
    static class ShowUserProfileRunnable implements Runnable {
        private String displayName = "";
        private String userId = "";
        /**
         * Held weakly so that a pending post does not keep a removed fragment alive; run() checks
         * first for a cleared or detached fragment.
         */
        private final WeakReference<SearchFriendsFragment> fragmentRef;

        public ShowUserProfileRunnable(SearchFriendsFragment fragment, String userId, String displayName) {
            this.displayName = displayName;
            this.userId = userId;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // Check if fragment is destroyed.
            SearchFriendsFragment fragment = fragmentRef.get();

            if (fragment == null || !fragment.isAdded()) {
                Log.warn("SearchFriendsFragment has been released.");
                return;
            }

            fragment.dismissProgressDialog();
            // The local record picks the screen. A record with a native contact opens
            // UserInfoFragment for that contact. A record without one, or no record at all, opens
            // UnknownUserInfoFragment with the JID and the server-provided name.
            DBElvavoUser contact = ManagedObjectFactory$ElvavoUser.findByJid(userId);

            final FragmentActivity activity = fragment.getActivity();
            if (!(activity instanceof MainActivity)) {
                Log.error("Cannot get MainActivity from current fragment.");
                return;
            }
            MainActivity mainActivity = (MainActivity) activity;

            // The tag defaults to the JID. A native contact overrides it with the user's phone
            // number, and then with the contact UID if the contact is found.
            String backStackName = userId;

            UnitedUserFragment profileFragment;
            if (contact != null) {
                if (contact.hasNativeContact()) {
                    UserInfoFragment userInfoFragment = new UserInfoFragment();

                    DBNativeContact nativeContact = ManagedObjectFactory$NativeContact.findByContactId(contact.getContactId());

                    // The number of this user is the one selected on the contact's screen.
                    String userPhone = contact.getPhone();
                    backStackName = userPhone;
                    userInfoFragment.setContact(nativeContact, userPhone);
                    userInfoFragment.setContactType(ContactType.ELVAVO);

                    // When the lookup finds no native contact, the tag stays the user's phone
                    // number.
                    if (nativeContact != null)
                        backStackName = nativeContact.getContactUid();

                    profileFragment = userInfoFragment;
                } else {
                    UnknownUserInfoFragment userInfoFragment = new UnknownUserInfoFragment();
                    userInfoFragment.setDisplayName(displayName);
                    userInfoFragment.setContactType(ContactType.ELVAVO);
                    userInfoFragment.setJid(userId);

                    profileFragment = userInfoFragment;
                }
            } else {
                UnknownUserInfoFragment userInfoFragment = new UnknownUserInfoFragment();
                userInfoFragment.setDisplayName(displayName);
                userInfoFragment.setContactType(ContactType.ELVAVO);
                userInfoFragment.setJid(userId);

                profileFragment = userInfoFragment;
            }

            // Replaces the current screen with the profile and adds it to the back stack. Its tag
            // is the JID, the phone number or the contact UID, as chosen above.
            mainActivity.getNavigationManager()
                    .beginTransaction()
                    .replace(profileFragment)
                    .setTag(backStackName)
                    .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                    .commit();
        }
    }

}
