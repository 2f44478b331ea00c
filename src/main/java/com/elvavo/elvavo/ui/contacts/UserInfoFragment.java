/*
 * Shows a contact's profile screen. It resolves a native contact or call-log entry to an app user,
 * fills the name, status, gender, birthday and email rows, builds one row per phone number with
 * rates and flags, and shows a header pager with a cover image plus a video page when a jid is
 * known. One of the setters (setContact, setContactById, loadContact) must fix contactType,
 * phoneNumbers, selectedPhone and nativeContact before the view exists. onViewCreated then runs
 * updateContactInfo, which reads that state, settles userId, fills the views and starts the
 * profile and video fetches. Background results come back as numbered messages to MHandler, which
 * acts only while the fragment is attached. onSaveInstanceState and onCreate carry the contact id
 * and numbers across recreation.
 */
package com.elvavo.elvavo.ui.contacts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.IElvavoUser;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediagallery.ViewElvavoMeVideoActivity;
import com.elvavo.elvavo.ui.ContactItemDecoration;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.ProfileHeaderCoordinator;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.utils.image.FetchUriCallback;
import com.elvavo.elvavo.utils.image.Gender;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.elvavo.elvavo.widget.ProfileInfoSimpleLayout;
import com.elvavo.management.messages.MUMSGetUserProfileResponse;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSProfileQueryResponse;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.RateTableManager;
import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.utils.UserProfileManager;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Implements View.OnClickListener for the SMS and charged-call buttons, and MediaUtilCallback to
 * receive the result of the video fetch started in playUsersElvavoMe.
 */
public class UserInfoFragment extends UnitedUserFragment implements
        View.OnClickListener, ElvavoMediaUtil.MediaUtilCallback {
    static final String logTag = "UserInfoFragment";

    // Content views
    private LinearLayout dotsLayout;
    /**
     * Holds the cover image at page 0 and, only when userId is known, the video page at page 1.
     * The scroll listener and onResume rely on that order.
     */
    ViewPager headerPager;
    /**
     * Has two slots, indexed by page position in updateDots and onPageSelected, so the header
     * adapter must hold at most two pages. loadPages adds one or two.
     */
    ImageView[] dotViews = new ImageView[2];
    HeaderPagerAdapter headerAdapter;
    ElvavoImageView avatarView;
    private ElvavoTextView usernameView;
    ProfileInfoSimpleLayout statusLayout;
    ProfileInfoSimpleLayout nameLayout;
    ProfileInfoSimpleLayout genderLayout;
    ProfileInfoSimpleLayout birthdayLayout;
    private LinearLayout smsButton;
    private TextView chargedCallButton;

    // User related
    String[] phoneNumbers; // Phone numbers, as per user
    /**
     * Created on the first non-empty attribute set in fetchProfileInfo and read by handler message
     * 130 to fill the birthday, gender and name rows.
     */
    UserProfile userProfile; // In case of Elvavo user
    /**
     * Starts true and is overwritten by updateContactInfo with matchedUser.hasNativeContact(). It
     * controls native_options visibility, the add-friend button and the extra controls.
     */
    private boolean profileVerified = true;
    private String ownJid;
    private String ownPhoneNumber = null;

    /**
     * Copied from the adapter count in updateDots. onPageSelected resets this many dots, so it
     * must not exceed dotViews.length.
     */
    int pageCount;

    /**
     * Set by handler message 70 once the video fetch succeeds. The scroll listener plays it on
     * page 1, and onResume moves the pager back to the cover when it is set.
     */
    Uri videoUri;
    /**
     * Records whether the current fetch already asks for the default video, so onElvavoMeFailed
     * retries at most once per chain. It is volatile because the failure callback may arrive off
     * the main thread.
     */
    private volatile boolean fetchingDefaultElvavoMe;

    /**
     * Created in onCreateView from the inflated root and released in onDestroyView.
     */
    private ProfileHeaderCoordinator headerCoordinator;

    /**
     * Normalized numbers of this contact that belong to Elvavo users other than the current
     * account. It is rebuilt on every updateContactInfo, and the call choice dialog indexes into
     * it.
     */
    private List<String> matchedNumbers = Lists.newArrayList();

    /**
     * Android recreates fragments through this no-arg constructor. After recreation the contact
     * comes back only from the bundle read in onCreate.
     */
    public UserInfoFragment() {
    }

    /**
     * updateContactInfo reads this for the name, for the jid taken from getLocation, and for the
     * add-friend decision. It only takes effect if set before the view is created or refreshed.
     */
    public void setCallLogItem(CallLogItem callLogItem) {
        this.callLogItem = callLogItem;
    }

    /**
     * Set a native contact from a contact id, and physical numbers of this contact.
     *
     * @param contactId The contact id to set.
     * @param phoneIds  The physical numbers of this contact. If null, will consider that there is no physical number.
     */
    @Deprecated
    public void setContactById(long contactId, String... phoneIds) {
        // A null varargs array becomes an empty one, so the loop and the length check in
        // applyContact never see null. If no contact has this id, applyContact logs and keeps the
        // earlier state.
        applyContact(ManagedObjectFactory$NativeContact.findByContactId(contactId), true, phoneIds == null ? new String[0] : phoneIds);
    }

    public void setContact(DBNativeContact contact, String userSelectedPhone) {
        // Passes the user's chosen number as the only number, or none. Matching is on, so that
        // number can switch the type to ELVAVO.
        applyContact(contact, true, userSelectedPhone != null ? new String[]{userSelectedPhone} : new String[0]);
    }

    /**
     * Sets a native contact by id, with all of its native phone numbers.
     */
    public void loadContact(long nativeContactId) {
        // An unknown id gives a null contact and therefore an empty phone array, and applyContact
        // then returns without changing anything.
        DBNativeContact contact = ManagedObjectFactory$NativeContact.findByContactId(nativeContactId);
        // Passes matchElvavo false, so the type stays ELVAVO_NATIVE and selectedPhone becomes the
        // first element in the set's iteration order.
        Set<String> phones = contact == null ? null : contact.getNativePhones();

        // Copies the native phone set into an array sized to the set, which becomes phoneNumbers.
        applyContact(contact, false, phones != null ? phones.toArray(new String[phones.size()]) : new String[0]);
    }

    /**
     * A null contact leaves all earlier state untouched. Otherwise selectedPhone and contactType
     * are reset first. With matchElvavo, the first number that maps to a Elvavo user caches that
     * user, becomes selectedPhone and switches the type to ELVAVO. Without a match, the first
     * number is used.
     */
    private void applyContact(DBNativeContact contact, boolean matchElvavo, String[] phoneIds) {
        // Returning here keeps the previous contact, numbers and type, so a failed lookup leaves a
        // stale but consistent state rather than a half-reset one.
        if (contact == null) {
            Log.error(logTag, "Set native contact with null contact number.");
            return;
        }

        // Reset before matching, so the isEmpty check inside the loop sees no earlier selection
        // and a number from a previous contact cannot survive.
        selectedPhone = null;
        // The same array is saved in onSaveInstanceState and indexed by the SMS and charged-call
        // choice dialogs, so its order is the order shown to the user.
        phoneNumbers = phoneIds;
        contactType = UserContactType.ELVAVO_NATIVE;

        // Try to match a Elvavo user directly
        if (matchElvavo) {
            // Stops at the first number that maps to an app user, so at most one user is cached
            // per call.
            for (String phone : phoneIds) {
                IElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByPhoneNumber(phone);
                if (elvavoUser != null) {
                    // Caches the found user under its jid for later lookups in the base class.
                    userCache.put(elvavoUser.getJid(), elvavoUser);
                    if (TextUtils.isEmpty(selectedPhone))
                        selectedPhone = phone;
                    contactType = UserContactType.ELVAVO;
                    break;
                }
            }
        }

        // Falls back to the first number. Example: {"+111", "+222"} without matching gives "+111".
        // With matching where only "+222" maps to a user, it gives "+222" and type ELVAVO. An
        // empty array leaves selectedPhone null.
        if (TextUtils.isEmpty(selectedPhone) && phoneIds.length > 0)
            selectedPhone = phoneIds[0];

        // Assigned only after numbers and type are settled, and only for a non-null contact.
        nativeContact = contact;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        // Read on each creation. updateContactInfo compares every matched user's jid with it to
        // keep the account's own numbers out of matchedNumbers and the preferred state.
        ownJid = ElvavoDatabase$User.currentUser.getString();

        // Restores using the keys written by onSaveInstanceState.
        if (savedInstanceState != null) {
            long restoredContactId = savedInstanceState.getLong("CONTACTID");
            String restoredPhoneId = savedInstanceState.getString("SELECTED_PHONE_NUM_ID");
            String[] restoredPhones = null;
            if (savedInstanceState.containsKey("SELECTED_PHONE_NUM_IDS")) {
                restoredPhones = savedInstanceState.getStringArray("SELECTED_PHONE_NUM_IDS");
            }

            // getLong returns 0 when the key is absent, so 0 means no native contact was saved.
            // Call-log or unknown contacts are not restored here.
            if (restoredContactId != 0) {
                // The full number list is preferred over the single selected number. Both paths
                // restore with Elvavo matching on, so a contact first opened with loadContact can
                // come back as type ELVAVO.
                if (restoredPhones != null) {
                    setContactById(restoredContactId, restoredPhones);
                } else {
                    setContactById(restoredContactId, restoredPhoneId != null ? new String[]{restoredPhoneId} : new String[0]);
                }
            } else {
                Log.error(logTag, "could not restore state. Bad Things are gonna happen");
            }
        }

        // Lets the fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");

        // The root must be a CoordinatorLayout, because it is cast to one for
        // ProfileHeaderCoordinator below.
        View view = inflater.inflate(R.layout.enhanced_profile_listview_header, container, false);

        dotsLayout = (LinearLayout) view.findViewById(R.id.view_pager_dots_layout);

        headerPager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps video playback tied to the visible page and the dot indicator in step with the
        // selected page.
        headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost page in view, so this branch runs for every scroll
                // callback while page 1 is shown. Each run stops, reloads and restarts the video,
                // and the completion listener restarts it so it loops.
                if (position == 1) {
                    if (videoUri != null && headerAdapter.getCount() != 1) {
                        Log.debug(logTag, "startVideoPlayback of -> " + videoUri);
                        final VideoView videoView = (VideoView)((RelativeLayout)headerAdapter.getPage(1)).findViewById(R.id.videoPreviewPlayer);
                        try {
                            // stopPlayback may throw IllegalStateException if the player is not
                            // prepared. That case is only logged, and the new URI is still set.
                            videoView.stopPlayback();
                        } catch (IllegalStateException e) {
                            Log.info(logTag, "", e);
                        }
                        videoView.setVideoURI(videoUri);
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                videoView.start();
                            }
                        });
                        videoView.start();
                    }
                } else {
                    // Stops the video whenever page 0 is the leftmost page and a video page
                    // exists, so audio does not continue behind the cover.
                    if (headerAdapter.getCount() == 2) {
                        final VideoView videoView = (VideoView)((RelativeLayout)headerAdapter.getPage(1)).findViewById(R.id.videoPreviewPlayer);
                        videoView.stopPlayback();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every dot before marking the selected one, because the listener does not
                // track which dot was marked before.
                for (int i = 0; i < pageCount; i++) {
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_not_selected_item));
                }
                dotViews[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_selected_item));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter keeps a reference to this fragment.
        headerAdapter = new HeaderPagerAdapter(this);
        headerPager.setAdapter(headerAdapter);

        // Needs the root cast to CoordinatorLayout. Any other root type throws ClassCastException
        // here.
        headerCoordinator = ProfileHeaderCoordinator.create((CoordinatorLayout)view, true);

        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameView = (ElvavoTextView) view.findViewById(R.id.username_tv);
        statusLayout = (ProfileInfoSimpleLayout) view.findViewById(R.id.status);
        // clickListener and longClickListener are shared by all profile rows, so a row's reaction
        // depends on the view passed to them, not on a separate listener.
        statusLayout.setOnClickListener(clickListener);
        statusLayout.setOnLongClickListener(longClickListener);
        avatarView = (ElvavoImageView) view.findViewById(R.id.avatar_iv);
        phoneNumberList = (RecyclerView) view.findViewById(R.id.number_list_container);
        // The item decoration is added once per view creation. The list content comes later
        // through updateViews.
        phoneNumberList.addItemDecoration(new ContactItemDecoration(getContext(), 0));

        nameLayout = (ProfileInfoSimpleLayout) view.findViewById(R.id.user_name_container);
        genderLayout = (ProfileInfoSimpleLayout) view.findViewById(R.id.gender_container);
        birthdayLayout = (ProfileInfoSimpleLayout) view.findViewById(R.id.birthday_container);

        nameLayout.setOnLongClickListener(longClickListener);
        genderLayout.setOnLongClickListener(longClickListener);
        birthdayLayout.setOnLongClickListener(longClickListener);

        nameLayout.setOnClickListener(clickListener);
        genderLayout.setOnClickListener(clickListener);
        birthdayLayout.setOnClickListener(clickListener);

        smsButton = (LinearLayout) view.findViewById(R.id.send_sms);
        smsButton.setOnClickListener(this);

        chargedCallButton = (TextView) view.findViewById(R.id.charged_call);
        chargedCallButton.setOnClickListener(this);

        mainProfileLayout = (ProfileInfoSimpleLayout)view.findViewById(R.id.email_container);
        mainProfileLayout.setOnLongClickListener(longClickListener);
        mainProfileLayout.setOnClickListener(clickListener);

        // Only logs. updateContactInfo then hides the add-friend button and returns early, so the
        // rows keep their layout defaults.
        if (contactType == null) {
            Log.wtf(logTag, "call setContactType() first");
        }

        // Must run after all the findViewById calls above, since it writes to every row and reads
        // addFriendButton.
        updateContactInfo();

        // Computed after updateContactInfo because that call may overwrite profileVerified from
        // the matched user.
        boolean isVerifiedElvavoUser = profileVerified && contactType != UserContactType.ELVAVO_SOCIAL;
        view.findViewById(R.id.native_options).setVisibility(isVerifiedElvavoUser ? View.VISIBLE : View.GONE);

        // When hasNoPendingMedia() is true the first request already asks for the default video,
        // so a failure causes no retry.
        playUsersElvavoMe(hasNoPendingMedia());

    }

    /**
     * Stores the flag before submitting, so the failure callback compares against the request that
     * is actually in flight.
     */
    private void playUsersElvavoMe(final boolean fetchDefault) {
        Log.debug(logTag, "playUsersElvavoMe");
        fetchingDefaultElvavoMe = fetchDefault;
        // The fetch is keyed by userId as it is at submit time. A later change of userId does not
        // affect a request already running.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the service executor. The result comes back through onElvavoMeReady,
                // which moves it to the handler's thread.
                ElvavoMediaUtil.getInstance().fetchElvavoMe(userId, UserInfoFragment.this, true, fetchDefault);
            }
        });

    }

    /**
     * Only a non-null URI is sent, as message 70. A null result sends nothing and leaves videoUri
     * unchanged.
     */
    @Override
    public void onElvavoMeReady(Uri uri, boolean isDefaultElvavoMe) {
        Log.debug(logTag, "onVideoFetchComplete");
        Log.debug(logTag, "onVideoFetchComplete " + uri + " isDefaultElvavoMe =" + isDefaultElvavoMe);
        // The message is taken from the handler's pool even when it is not sent.
        Message msg = handler.obtainMessage(70);
        if (uri != null) {
            msg.obj = uri;
            handler.sendMessage(msg);
        }
    }

    /**
     * isDefaultElvavoMe is not consulted. The field set in playUsersElvavoMe decides whether to
     * retry with the default video.
     */
    @Override
    public void onElvavoMeFailed(boolean isDefaultElvavoMe) {
        // When the user's own video fails, the fetch is repeated once with fetchDefault set to true.
        if (!fetchingDefaultElvavoMe) {
            playUsersElvavoMe(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.debug(logTag, "onPause");
    }

    /**
     * Writes the three keys that onCreate reads back. Each one is written only when it has a
     * value.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (nativeContact != null)
            outState.putLong("CONTACTID", nativeContact.getContactId());

        if (selectedPhone != null)
            outState.putString("SELECTED_PHONE_NUM_ID", selectedPhone);

        // The array is saved only when its first entry is non-empty. Otherwise onCreate falls back
        // to the single selected number.
        if (phoneNumbers != null && phoneNumbers.length > 0
                && !TextUtils.isEmpty(phoneNumbers[0]))
            outState.putStringArray("SELECTED_PHONE_NUM_IDS", phoneNumbers);
    }

    @Override
    public void onDestroyView() {
        // The coordinator is released before the base class tears down the view it was built on.
        headerCoordinator.release();

        super.onDestroyView();
    }

    /**
     * Shows the numbers as a list and forwards the tapped index to clickListener.
     */
    private void showChoiceDialog(String title, DialogInterface.OnClickListener clickListener, boolean restrictElvavo) {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getActivity());
        // The index passed to clickListener refers to this same array. With restrictElvavo the
        // listener must read matchedNumbers; without it, phoneNumbers.
        String[] records = restrictElvavo ? matchedNumbers.toArray(new String[matchedNumbers.size()]) : phoneNumbers;

        builder.setTitle(title).setItems(records, clickListener).show();
    }

    /**
     * Works only inside MainActivity, which provides the calls. Any other or null activity is
     * logged and ignored.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            Log.error(logTag, "getActivity() = null!");
            return;
        }
        final MainActivity mainActivity = (MainActivity) activity;

        Runnable showRequestError = new Runnable() {

            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null) {

                    ElvavoDialogFactory.getInstance()
                            .createRequestErrorDialog(activity, -1).show();
                }
            }
        };
        switch (v.getId()) {
            // Refuses an empty number or the account's own number written with "+". With several
            // numbers the user picks one, otherwise selectedPhone is used. Example: phoneNumbers
            // {"+111", "+222"} and the user taps row 1, so makeOffnetCall("+222", userId) runs.
            case R.id.charged_call:
                if (Strings.isNullOrEmpty(selectedPhone)
                        || selectedPhone.equals("+" + ownPhoneNumber)) {
                    Log.error(logTag, "Attempt to make a charged call to invalid number!");
                    return;
                }
                if (phoneNumbers != null && phoneNumbers.length > 1) {
                    showChoiceDialog(getString(R.string.choose_num_call), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.makeOffnetCall(phoneNumbers[which], userId);
                        }
                    }, false);
                } else {
                    mainActivity.makeOffnetCall(selectedPhone, userId);
                }
                break;
            case R.id.send_sms:
                // An unverified account gets the verification dialog instead of an SMS. Otherwise
                // the same number checks and choice rules as the charged call apply.
                if (!ElvavoDatabase$User.isVerified()) {
                    // Invoke Verification Dialog
                    ElvavoDialogFactory.createVerificationDialog(mainActivity).show();
                } else {
                    if (Strings.isNullOrEmpty(selectedPhone)
                            || selectedPhone.equals("+" + ownPhoneNumber)) {
                        Log.error(logTag, "Attempt to send sms to invalid number!");
                        return;
                    }
                    if (phoneNumbers != null && phoneNumbers.length > 1) {
                        showChoiceDialog(getString(R.string.choose_num_SMS), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendSmsTo(phoneNumbers[which], mainActivity);
                            }
                        }, false);
                    } else {
                        sendSmsTo(selectedPhone, mainActivity);
                    }
                }
                break;
        }
    }

    /**
     * True only for type ELVAVO, not for ELVAVO_NATIVE or ELVAVO_SOCIAL.
     */
    @Override
    protected boolean isElvavoContact() {
        return UserContactType.ELVAVO == contactType;
    }

    /**
     * With no connection or no mass-market channel, the runnable is posted at once. Otherwise
     * userId's presence is unsubscribed, and the outcome decides what follows: a non-presence
     * reply posts the runnable, an error presence only logs, and any other presence broadcasts
     * contact_removed and leaves the screen.
     */
    @Override
    protected void runWhenMarketReady(final Runnable runnable) {
        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket market = connect == null ? null : connect.getMassMarket();

        if (market == null) {
            handler.post(runnable);
            return;
        }

        market.unsubscribePresence(userId, new IElvavoPacketListener() {
            @Override
            public void onPacketReceived(String from, IElvavoPacket packet) {
                // The packet type is checked before the cast below. The runnable is posted only
                // while the fragment is still attached.
                if (!(packet instanceof ElvavoPresence)) {
                    Log.error(logTag, "removeElvavoFriend:response is not ElvavoPresence :"
                            + packet.getClass().getName());
                    if (isAdded()) {
                        handler.post(runnable);
                    }
                    return;
                }
                ElvavoPresence presence = (ElvavoPresence) packet;

                // An error-typed presence is logged and ends the flow, without the runnable or the
                // broadcast.
                if (ElvavoPresence.Type.error.equals(presence.getType())) {
                    Log.error(logTag, "removeElvavoFriend:response error :" + packet.getClass().getName());
                } else {
                    Log.error(logTag, "Done removeElvavoFriend:" + packet.getClass().getName());
                    if (isAdded()) {
                        // Moves to the handler's thread for activity work, and checks getActivity
                        // again there because the fragment may detach between the post and the
                        // run.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    Intent intent = new Intent(
                                            "com.elvavo.elvavo.event.contact_removed");
                                    intent.putExtra(
                                            "contact_jid",
                                            userId);
                                    LocalBroadcastManager.getInstance(getActivity())
                                            .sendBroadcast(intent);
                                    getActivity().onBackPressed();
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * With zero or one entry in matchedNumbers the number given by the caller is used unchanged.
     * Several entries open a choice dialog built from matchedNumbers.
     */
    @Override
    protected void callNumber(final String phone, final String userJid, final boolean videoCall) {
        // With zero or one Elvavo numbers the given phone is called. With several, the user picks
        // one from matchedNumbers and it is dialed with the domain added by withDomain.
        if (matchedNumbers.size() <= 1)
            super.callNumber(phone, userJid, videoCall);
        else {
            // restrictElvavo is true here, so which indexes matchedNumbers, the same array the
            // dialog shows.
            showChoiceDialog(getString(R.string.choose_num_call), (dialog, which) -> {
                super.callNumber(ElvavoCallLogHelper.withDomain(matchedNumbers.get(which)), userJid, videoCall);
            }, true);
        }
    }

    /**
     * Refresh info views with data from a database user.
     */
    private void updateContactInfo() {
        // Fills every row from the current contact state, rebuilds userInfos and matchedNumbers,
        // then refreshes the lists, the extra controls and the shared media. It may set userId,
        // profileVerified, isBlocked and conversationId along the way.
        String contactName = "";
        String contactStatus = null;
        DBElvavoUserView matchedUser = null;
        boolean showStatus = true;

        // Hidden first, then shown only when no app user is linked, finding friends is enabled,
        // there is no call-log item or it is on-net, and profileVerified is false. This check runs
        // before the switch below updates profileVerified, so it uses the previous value, which
        // starts as true.
        addFriendButton.setVisibility(View.GONE);
        if (!hasElvavoUser()
                && ConfigUtils.isFragmentEnabled(FragmentInfo.FIND_FRIENDS)
                && (callLogItem == null || callLogItem.isOnnet())
                && !profileVerified) {
            addFriendButton.setVisibility(View.VISIBLE);
        }

        // Returns before any row is filled, so rows keep whatever they showed before.
        if (contactType == null) {
            Log.warn(logTag, "mContactType == null");
            return;
        }

        // ELVAVO and ELVAVO_NATIVE share one path. UNKNOWN only sets name and conversation id. Any
        // other type leaves the defaults: an empty name and no status.
        switch (contactType) {
            case ELVAVO:
            case ELVAVO_NATIVE:
                if (nativeContact != null) {
                    contactName = nativeContact.getDisplayName();

                    // Holds only users of this contact that also have a user view. listUserViews
                    // drops the rest.
                    List<DBElvavoUserView> records = listUserViews(nativeContact.getContactId());

                    String region = PhoneUtil.getUserRegionCode();
                    // A null selected number gives a null candidate, which disables the
                    // additional-identity lookup below.
                    String normalizedCandidate = selectedPhone == null ? null : PhoneUtil.normalizePhoneNumberWithIdd(selectedPhone, region);
                    // Does not stop at a match, so when several records match, the last one in the
                    // list becomes matchedUser.
                    for (DBElvavoUserView record : records) {

                        if (Strings.isNullOrEmpty(record.getPhone())) continue;
                        String normalizedDbNumber = PhoneUtil.normalizePhoneNumberWithIdd(record.getPhone(), region);

                        // Compares both numbers after normalizing them with the user's region and
                        // its international dialing prefix.
                        if (PhoneUtil.isPhoneNumberIdentical(normalizedDbNumber, normalizedCandidate)) {
                            matchedUser = record;
                            continue;
                        }

                        // A number that differs from the record's main number can still match
                        // through the additional-identity table for that jid.
                        if (normalizedCandidate != null) {
                            if (ManagedObjectFactory.AdditionalIdentity.getByJidAndAdditionalId(record.getJid(), normalizedCandidate) != null) {
                                Log.debug(logTag, "Matched by additional table matching : " + record.getJid());
                                matchedUser = record;
                                continue;
                            }
                        }
                    }
                } else if (callLogItem != null) {
                    contactName = callLogItem.getName();
                    if (callLogItem.getLocation() != null)
                        matchedUser = ManagedObjectFactory$ElvavoUserView.getByJid(callLogItem.getLocation());
                }

                // With no match, gender, birthday and status stay hidden. Only an ELVAVO call-log
                // entry also sets userId and asks the server for the profile.
                if (matchedUser == null) {
                    // With no match, a ELVAVO contact from the call log takes its jid from the call
                    // log location and fetches the profile from the server. Gender, birthday and
                    // status stay hidden either way.
                    if (contactType == UserContactType.ELVAVO && callLogItem != null) {
                        userId = callLogItem.getLocation();
                        fetchProfileInfo(userId);
                    }
                    genderLayout.setVisibility(View.GONE);
                    birthdayLayout.setVisibility(View.GONE);
                    showStatus = false;
                } else {
                    // profileVerified follows whether the matched user is linked to a native
                    // contact. The name and status now come from the user view.
                    profileVerified = matchedUser.hasNativeContact();
                    userId = matchedUser.getJid();
                    contactName = matchedUser.getDisplayName();
                    contactStatus = matchedUser.getStatus();
                }
                break;
            // The raw number serves as both name and conversation id. This case runs on into
            // default, which only breaks.
            case UNKNOWN:
                contactName = selectedPhone;
                conversationId = selectedPhone;
            default:
                break;
        }

        // An empty name hides only the name row. The username text keeps its earlier value.
        if (TextUtils.isEmpty(contactName)) {
            nameLayout.setVisibility(View.GONE);
        } else {
            setUsernameText(contactName);
            nameLayout.setMainText(contactName);
        }

        // Status is shown only when the branch above allowed it and the user view had a non-null
        // status.
        if (!showStatus || contactStatus == null) {
            statusLayout.setVisibility(View.GONE);
        } else {
            statusLayout.setMainText(contactStatus);
            statusLayout.setVisibility(View.VISIBLE);
        }

        // A missing local profile starts a server fetch, but applyProfile still runs with null at
        // once. That hides gender, leaves the other rows as they are and refreshes the header, and
        // the fetch result later arrives as message 130.
        if (matchedUser != null) {
            DBUserProfile profile = userId == null ? null : ManagedObjectFactory$UserProfile.findByJid(userId);
            if (profile == null) {
                fetchProfileInfo(userId);
            }

            applyProfile(profile);
        } else {
            // Without a matched user the header is rebuilt directly, since applyProfile would not
            // be called.
            refreshHeader();
        }

        // isBlocked is updated only when userId is known, otherwise it keeps its previous value.
        if (userId != null) {
            DBElvavoUserView userView = ManagedObjectFactory$ElvavoUserView.getByJid(userId);
            isBlocked = userView != null && userView.isBlocked();
        }

        // Builds the list of numbers
        userInfos.clear();
        // Rebuilt from scratch on every call, so callNumber and its dialog see only numbers from
        // this pass.
        matchedNumbers.clear();

        // If no number list was set, the selected number alone is used, or nothing at all.
        if (phoneNumbers == null)
            phoneNumbers = TextUtils.isEmpty(selectedPhone) ? new String[0]
                    : new String[]{selectedPhone};

        String region = PhoneUtil.getUserRegionCode();
        // Each row is keyed by the raw number but displays the normalized one.
        for (String phone : phoneNumbers) {
            UserInfo info = new UserInfo();
            String normalizedNumber = PhoneUtil.normalizePhoneNumberWithIdd(phone, region);
            // A non-empty preferred jid replaces userId, so when several numbers have one, the
            // last number's jid wins.
            String preferredJid = getPreferredJid(normalizedNumber);
            if (!TextUtils.isEmpty(preferredJid)) {
                userId = preferredJid;
            }
            // The user lookup uses the normalized form, while the row keeps the raw number.
            IElvavoUser match = ManagedObjectFactory$ElvavoUser.findByPhoneNumber(normalizedNumber);

            info.setPhoneNumber(phone);
            info.setDisplayName(normalizedNumber);

            // Unmatched numbers get no chat, free call or video. Their elvavoUser flag follows
            // isInviteEnabled, whereas matched numbers set it false below.
            if (match == null) {
                info.setPreferred(false);
                info.setVerified(false);
                info.setElvavoUser(ConfigUtils.isInviteEnabled());
                info.setFreeCall(false);
                info.setChatEnabled(false);
                info.setVideoCall(false);
            } else {
                info.setElvavoUser(false);
                info.setChatEnabled(true);
                info.setFreeCall(match.isVerified());
                info.setSubtitle(match.getJid());

                // The account's own number stays chat-enabled but is neither preferred nor
                // verified, and it is kept out of matchedNumbers so it cannot be offered as a call
                // target.
                if (ownJid.equals(match.getJid())) {
                    info.setVerified(false);
                    info.setPreferred(false);
                } else {
                    info.setPreferred(true);
                    info.setVerified(true);
                    // Video calling is offered only when a profile for the matched jid is already
                    // stored locally.
                    info.setVideoCall(ManagedObjectFactory$UserProfile.findByJid(info.getSubtitle()) != null);

                    // Only add Elvavo number to matchedNumbers
                    matchedNumbers.add(normalizedNumber);
                }
            }

            // A number that cannot be parsed, or has no region, gets no rates, is neither hidden
            // nor starred, and is added as it is.
            PhoneNumber phoneNumber = parsePhoneNumber(normalizedNumber);
            String countryCode = phoneNumber == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);

            if (countryCode == null) {
                Log.debug(logTag, "countryCode = null");
                info.setHidden(false);
                info.setStarred(false);
                userInfos.add(info);
                continue;
            }

            // Both rates are looked up with the number stripped to dialable characters and with
            // its region code.
            info.setSmsRate(RateTableManager.getRateInfo(PhoneUtil.stripNonDialChars(normalizedNumber), countryCode,
                    RateTableManager.ChargingRateType.SMS));
            info.setCallRate(RateTableManager.getRateInfo(PhoneUtil.stripNonDialChars(normalizedNumber), countryCode,
                    RateTableManager.ChargingRateType.OFFNET_CALL));

            // Starred when an SMS rate exists and is zero or more. The type check below can clear
            // it again.
            info.setStarred(info.getSmsRate() != null
                    && info.getSmsRate().getRate() >= 0f);

            // The own number is never hidden. Any other number is hidden when an off-net call rate
            // of zero or more exists, for example a rate of 0.05 gives hidden true and no rate
            // gives false.
            if (match != null && ownJid.equals(match.getJid())) {
                info.setHidden(false);
            } else {
                info.setHidden(info.getCallRate() != null && info.getCallRate().getRate() >= 0f);
            }

            // Only MOBILE or FIXED_LINE_OR_MOBILE numbers keep the star, since only they can
            // receive SMS here.
            PhoneNumberType numberType = PhoneUtil.getPhoneNumberType(normalizedNumber);
            if (!(numberType == PhoneNumberType.MOBILE || numberType == PhoneNumberType.FIXED_LINE_OR_MOBILE))
                info.setStarred(false);
            userInfos.add(info);
        }

        // Runs after userInfos and isBlocked are final, because updateExtraControls builds its
        // options from both.
        updateViews();
        updateExtraControls();
        loadSharedMediaRooms();

        // Force fetching user profile from server
        if (!TextUtils.isEmpty(userId) && contactType != UserContactType.ELVAVO_SOCIAL) {
            // Asks for a high-priority server refresh of the profile whenever a jid is known,
            // except for social contacts.
            UserProfileManager.getInstance().enqueue(userId, UserProfileManager.Priority.HIGH);
        }
    }

    /**
     * Replaces extraActions with options built from the current rows, verification, block state
     * and type. Callers run it again after any of these change.
     */
    final void updateExtraControls() {
        extraActions = ExtraUserControlHelper.buildUserControlOptions(userInfos, profileVerified, isBlocked, contactType).build();
    }

    /**
     * Gets the JID of the Elvavo user of the native contact matching the given number.
     *
     * @param currentNumber Number contained by the native contact being used.
     * @return String representing a JID, or an empty string if none matches.
     */
    private String getPreferredJid(String currentNumber) {
        // Returns "" when there is no native contact or no record settles the number, and callers
        // treat "" as "keep the current userId".
        Log.debug(logTag, "getPreferredJid currentNumber: " + currentNumber);
        if (nativeContact == null)
            return "";

        // Looks at every app user linked to the native contact, in the order the factory returns
        // them.
        List<DBElvavoUser> records = Arrays.asList(ManagedObjectFactory$ElvavoUser.findByContactId(nativeContact
                .getContactId()));

        String region = PhoneUtil.getUserRegionCode();
        // The caller already passes a normalized number, so this second normalization is expected
        // to leave it unchanged.
        String normalizedCandidate = currentNumber == null ? null : PhoneUtil.normalizePhoneNumberWithIdd(currentNumber, region);

        for (DBElvavoUser record : records) {
            if (TextUtils.isEmpty(record.getPhone()))
                continue;

            String normalizedDbNumber = PhoneUtil.normalizePhoneNumberWithIdd(
                    record.getPhone(), region);

            Log.debug(logTag, "getPreferredJid number: " + normalizedDbNumber +
                    " currentNumber: " + currentNumber);

            // Only the first record whose normalized number equals the given number is examined.
            // It returns its jid if the numbers are identical or the additional-identity table
            // links them, and otherwise the loop breaks and "" is returned. Example: a record
            // "+111" with currentNumber "+111" returns that record's jid.
            if (normalizedDbNumber.equals(currentNumber)) {
                if (PhoneUtil.isPhoneNumberIdentical(normalizedDbNumber, normalizedCandidate)) {
                    return record.getJid();
                } else if (normalizedCandidate != null) {
                    if (ManagedObjectFactory.AdditionalIdentity.getByJidAndAdditionalId(record.getJid(), normalizedCandidate) != null) {
                        Log.debug(logTag, "Matched by additional table matching : " + record.getJid());
                        return record.getJid();
                    }
                }
                break;
            }
        }

        return "";
    }

    /** The app users linked to a native contact, as user views. */
    private static List<DBElvavoUserView> listUserViews(long contactId) {
        // Users without a user view are skipped, so the list can be shorter than the users of the
        // contact.
        List<DBElvavoUserView> views = new ArrayList<>();
        for (DBElvavoUser user : ManagedObjectFactory$ElvavoUser.findByContactId(contactId)) {
            DBElvavoUserView view = ManagedObjectFactory$ElvavoUserView.getByJid(user.getJid());
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /** The number parsed in the user's region, or null when it is not a phone number. */
    private static PhoneNumber parsePhoneNumber(String number) {
        // Empty input and any NumberParseException both give null, so callers need only a null
        // check.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse(number, PhoneUtil.getUserRegionCode());
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * Needs userId, because refreshHeader loads the avatar and video by it. Without it nothing is
     * changed, not even the header.
     */
    private void applyProfile(DBUserProfile profile) {
        if (userId == null) {
            Log.wtf(logTag, "Check your code mUserJid should not be null here!");
            return;
        }

        // A null profile passes null to Gender.fromIndex. An UNDEFINED result hides the gender
        // row.
        applyGender(Gender.fromIndex(profile == null ? null : profile.getGender()));

        // A null profile leaves the birthday, name and email rows as they are. Only gender and the
        // header are refreshed.
        if (profile != null) {
            if (!Strings.isNullOrEmpty(profile.getBirthday())) {
                birthdayLayout.setMainText(String.valueOf(DateUtil.formatBirthday(profile.getBirthday())));
                birthdayLayout.setVisibility(View.VISIBLE);
                setViewVisible(birthdayLayout, true);
            } else {
                birthdayLayout.setVisibility(View.GONE);
                setViewVisible(birthdayLayout, false);
            }
            if (!Strings.isNullOrEmpty(profile.getName())) {
                nameLayout.setMainText(profile.getName());
            }

            // An empty email hides the email row. Otherwise it shows and fills that row.
            String email = profile.getEmail();
            if (TextUtils.isEmpty(email)) {
                mainProfileLayout.setVisibility(View.GONE);
            } else {
                mainProfileLayout.setVisibility(View.VISIBLE);
                mainProfileLayout.setMainText(email);
            }
        }

        // Rebuilt after the rows, so the cover and video use the final userId.
        refreshHeader();
    }

    /**
     * Reloads the avatar and rebuilds both header pages. It is called after every change to userId
     * or the profile.
     */
    final void refreshHeader() {
        loadAvatar();
        loadPages();
    }

    /**
     * The callback makes the avatar tappable only while a URI is known.
     */
    private void loadAvatar() {
        FetchUriCallback avatarCallback = new FetchUriCallback() {
            @Override
            protected void onUriReady(final Uri avatarUri) {
                // Clears the listener when no URI comes back, so an earlier avatar's album cannot
                // be opened for this contact.
                if (avatarUri != null) {
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openImageAlbum(avatarUri);
                        }
                    });
                } else {
                    avatarView.setOnClickListener(null);
                }
            }
        };

        // ELVAVO_NATIVE without a native contact loads the avatar by selected number, and with one
        // uses the default drawable. Other types load by jid and conversation id, passing "" when
        // the jid is unknown.
        switch (contactType) {
            // ELVAVO_NATIVE without a native contact loads the avatar by selected number, and with
            // one shows the default drawable. Every other type loads by jid and conversation id,
            // passing "" when the jid is unknown.
            case ELVAVO_NATIVE:
                // No native contact
                if (nativeContact == null) {
                    ImageManager.getInstance().loadAvatarWithCallback(avatarView, selectedPhone, avatarCallback);
                } else {
                    avatarView.setImageDrawable(ContextCompat.getDrawable(ApplicationClass.getInstance(), R.drawable.ic_contact_default));
                }
                break;
            default:
                if (userId != null)
                    ImageManager.getInstance().loadAvatarPairWithCallback(avatarView, userId, conversationId, avatarCallback);
                else
                    ImageManager.getInstance().loadAvatarPairWithCallback(avatarView, "", conversationId, avatarCallback);
                break;
        }
    }

    /**
     * Page 1 is removed before page 0. In the other order the video page would shift to index 0,
     * and removePage(1) would then find only one page and remove nothing.
     */
    private void loadPages() {
        headerAdapter.removePage(headerPager, 1);
        headerAdapter.removePage(headerPager, 0);

        // A new cover view is made on each rebuild, and the album listener is set only when the
        // cover's URI arrives.
        final ElvavoImageView coverImage = new ElvavoImageView(getContext());
        ImageManager.getInstance().loadContactTypeCover(coverImage, contactType, userId, new FetchUriCallback() {
            @Override
            protected void onUriReady(Uri uri) {
                if (uri != null) {
                    coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openImageAlbum(uri);
                        }
                    });
                }
            }
        });
        // The cover always becomes page 0, so updateDots can rely on at least one page.
        headerAdapter.addPage(coverImage);

        //play elvavo me
        Log.debug(logTag, "user jid = " + userId);

        // The video page is added only with a known jid, because both the fetch and the viewer
        // activity are keyed by it.
        if (userId != null) {
            View videoLayout = getActivity().getLayoutInflater().inflate(R.layout.profile_page_header, null);
            final VideoView videoView = (VideoView) videoLayout.findViewById(R.id.videoPreviewPlayer);
            // On ACTION_UP while page 1 is current, opens the full video viewer for this jid and
            // returns false. Every other event returns true and is consumed by this listener.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (headerPager.getCurrentItem() == 1) {
                            Analytics.logEvent(EventCategories.ElvavoMe.Single.elvavoMeView);
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ViewElvavoMeVideoActivity.class);
                                intent.putExtra("com.elvavo.elvavo.ViewElvavoMeVideoActivity.JID", userId);
                                intent.putExtra("failOverToDefault", hasNoPendingMedia());
                                startActivity(intent);
                            }
                            return false;
                        }
                    }
                    return true;
                }
            });
            headerAdapter.addPage(videoLayout);
        }

        // Dots must be rebuilt after the page list changes, because onPageSelected indexes
        // dotViews by the new count.
        updateDots();
    }

    /**
     * Returning with a known video while on page 1 moves back to the cover, so playback does not
     * resume by itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoUri != null) {
            if (headerPager.getCurrentItem() == 1) {
                headerPager.setCurrentItem(0);
            }
        }
        Analytics.logScreen(getActivity(), "User Info screen", logTag);
    }

    /**
     * Hides the dots when there are fewer than two pages and rebuilds them otherwise. Existing
     * ImageViews are reused after being detached from their old parent, because a view can have
     * only one parent.
     */
    private void updateDots() {
        pageCount = headerAdapter.getCount();

        dotsLayout.setVisibility(pageCount < 2 ? View.GONE : View.VISIBLE);
        dotsLayout.removeAllViews();

        for (int i = 0; i < pageCount; ++i) {
            if (dotViews[i] == null) {
                dotViews[i] = new ImageView(getContext());
            } else {
                ViewGroup parent = (ViewGroup) dotViews[i].getParent();
                if (parent != null) parent.removeView(dotViews[i]);
            }
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_not_selected_item));

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so the spacing between dots varies with screen density.
            iconParams.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dotViews[i], iconParams);
        }

        // Marks the first dot, since a rebuilt adapter starts on page 0. This requires at least
        // one page, which loadPages provides through the cover.
        dotViews[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_selected_item));
    }

    /**
     * A null view is ignored, so callers need not check whether a row was found.
     */
    private void setViewVisible(final View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * UNDEFINED hides the gender row. Any other value shows its text.
     */
    private void applyGender(Gender gender) {
        if (gender != Gender.UNDEFINED) {
            genderLayout.setMainText(gender.getString());
            genderLayout.setVisibility(View.VISIBLE);
        } else {
            genderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the first query response, stores its attributes in userProfile and sends message 130.
     * A missing response or empty attributes, or any exception while reading, sends 150 instead.
     * An IQ error is only logged and sends nothing.
     */
    private void fetchProfileInfo(final String jid) {
        Log.debug(logTag, "start get profile info.");
        int requestId = getConnect().queryUserProfile(StringUtils.parseName(jid),
                StringUtils.parseServer(jid), new ElvavoIQCallback() {
                    @Override
                    public void onError(ElvavoIQ iq) {
                        Log.error(getClass().getName(), iq.getError()
                                .toString());
                    }

                    @Override
                    public void onResult(String requestId, ElvavoIQ iq) {
                        try {
                            // The cast requires the IQ to be an ElvavoResponse. Any other type
                            // throws here and ends in the catch below, which sends 150.
                            MUMSGetUserProfileResponse userProfileResponse = ((ElvavoResponse) iq)
                                    .readAs(MUMSGetUserProfileResponse.class);
                            if (userProfileResponse != null) {
                                Collection<MUMSProfileQueryResponse> profileResponses = userProfileResponse
                                        .getQueryResponses();
                                if (profileResponses != null) {
                                    // Only the first query response is read. An empty collection
                                    // throws here, and the catch below logs it and sends 150.
                                    MUMSProfileQueryResponse profileResponse = profileResponses
                                            .iterator().next();
                                    Collection<MUMSAttribute> profileAtts = profileResponse
                                            .getAttributes();
                                    if (profileAtts != null
                                            && !profileAtts.isEmpty()) {
                                        // The profile object is reused across fetches, so new
                                        // attributes are merged into the existing ones.
                                        if (userProfile == null) {
                                            userProfile = new UserProfile();
                                        }
                                        userProfile.putAttributes(profileAtts);
                                        // The verify flag travels in the message bundle under
                                        // "verify".
                                        Message msg = new Message();
                                        msg.what = 130;
                                        Bundle data = new Bundle();
                                        data.putBoolean(
                                                "verify",
                                                profileResponse.isVerified());
                                        msg.setData(data);
                                        handler.sendMessage(msg);
                                    } else {
                                        Log.error(logTag, "profile is null, can not init user profile");
                                        handler.sendEmptyMessage(150);
                                    }
                                } else {
                                    Log.error(logTag, "profileResponse is null, can not init user profile");
                                    handler.sendEmptyMessage(150);
                                }
                            } else {
                                Log.error(logTag, "userProfileResponse is null, can not init user profile");
                                handler.sendEmptyMessage(150);
                            }
                        } catch (Exception e) {
                            Log.warn(logTag, "An exception occur", e);
                            handler.sendEmptyMessage(150);
                        }
                    }
                });
        // A return code other than NO_ERROR's is logged as no network. The callback is not
        // expected to fire in that case.
        if (ElvavoError.NO_ERROR.getCode() != requestId) {
            Log.debug(logTag, "No network can not request user profile.");
        }
    }

    /**
     * A new ellipsize handler is made for every name, set on the view, and applied at once.
     */
    private void setUsernameText(String name) {
        ElvavoTextView.EmojiEllipsizeTextHandler handler = new ElvavoTextView.EmojiEllipsizeTextHandler(usernameView, name);
        usernameView.setEmojiEllipsizeTextHandler(handler);
        handler.applyEllipsize();
    }

    /**
     * Creates the handler only once, so messages already queued keep their target.
     */
    @Override
    protected void initHandler() {
        if (handler != null) {
            Log.verbose(logTag, "mUiHandler initialized already.");
        } else {
            handler = new MHandler(this);
        }
    }

    @Override
    public void onConnected(IElvavoConnect connect) {

    }

    /**
     * {@link android.support.v4.view.PagerAdapter} that knows how to properly destroy pages, from views. Also has methods
     * to add and remove pages easily.
     */
    static class HeaderPagerAdapter extends PagerAdapter {
        /**
         * Reference back to the fragment that created the adapter.
         */
        final UserInfoFragment fragment;
        /**
         * Page positions equal list indexes, so removing an entry shifts every later page down by
         * one.
         */
        private ArrayList<View> pages = new ArrayList<>();

        public HeaderPagerAdapter(UserInfoFragment fragment) {
            super();
            this.fragment = fragment;
        }

        /**
         * Adds the stored view to the container and returns that same view as the key, which
         * isViewFromObject checks by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        /**
         * Appends at the end, so pages keep their insertion order.
         */
        public void addPage(View view) {
            pages.add(pages.size(), view);
            notifyDataSetChanged();
        }

        /**
         * Detaches the adapter before removing and reattaches it after, so the pager drops its
         * instantiated views and rebuilds them from the new list. An out-of-range position changes
         * nothing, and the given position is returned as it is.
         */
        public int removePage(ViewPager pager, int position) {
            pager.setAdapter(null);
            notifyDataSetChanged();

            if (pages.size() > 0 && position < pages.size())
                pages.remove(position);

            pager.setAdapter(this);
            notifyDataSetChanged();

            return position;
        }

        /**
         * Throws IndexOutOfBoundsException for a missing page, which is why callers check getCount
         * first.
         */
        public View getPage(int position) {
            return pages.get(position);
        }

        /**
         * Removes the view currently stored at that position from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Receives the numbered messages sent by background work and applies them to the fragment. It
     * binds to the looper of the thread that constructs it.
     */
    static class MHandler extends Handler {
        /**
         * Weak reference to the fragment, so that the handler does not keep it alive.
         */
        private final WeakReference<UserInfoFragment> fragmentRef;

        /**
         * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment
         * alive.
         */
        MHandler(UserInfoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoFragment fragment = fragmentRef.get();

            // Drops a message when the fragment is gone, detached, or has no activity, since every
            // case touches views or the activity.
            if (fragment == null || !fragment.isAdded() || fragment.getActivity() == null) {
                Log.warn(logTag, "Fragment has been released.");
                return;
            }

            switch (msg.what) {
                // Only stores the URI. Playback starts when the pager next scrolls to page 1.
                case 70: {
                    fragment.videoUri = (Uri) msg.obj;
                    break;
                }
                // Fills rows from the server profile: birthday only when its row is not GONE, then
                // gender from the sex name, and the name when non-empty. It then rebuilds the
                // header if a jid is known and refreshes user states.
                case 130:
                    Log.debug(logTag, "handler start update.");
                    if (fragment.userProfile != null) {
                        Log.verbose(logTag, "start fromElvavoPubSubItem data");
                        if (fragment.birthdayLayout.getVisibility() != View.GONE) {
                            if (!Strings.isNullOrEmpty(fragment.userProfile.getBirthday())) {
                                fragment.birthdayLayout.setMainText(String.valueOf(DateUtil.formatBirthday(fragment.userProfile.getBirthday())));
                                fragment.birthdayLayout.setVisibility(View.VISIBLE);
                                fragment.setViewVisible(fragment.birthdayLayout, true);
                            } else {
                                fragment.setViewVisible(fragment.birthdayLayout, false);
                            }
                        }
                        Gender gender = Gender.fromName(fragment.userProfile.getSex());
                        fragment.applyGender(gender);

                        String name = fragment.userProfile.getName();
                        if (!Strings.isNullOrEmpty(name)) {
                            fragment.nameLayout.setMainText(name);
                        }
                    }
                    if (fragment.userId != null)
                        fragment.refreshHeader();
                    fragment.refreshUserStates();
                    break;
                // On a failed fetch, hides birthday and gender and leaves the other rows as they
                // are.
                case 150:
                    fragment.setViewVisible(fragment.birthdayLayout, false);
                    fragment.setViewVisible(fragment.genderLayout, false);
                    break;
                // Carries a stored profile in obj. A null object is ignored rather than passed to
                // applyProfile.
                case 1230:
                    DBUserProfile profile = (DBUserProfile) msg.obj;
                    if (profile != null) {
                        fragment.applyProfile(profile);
                    }
                    break;
                // Sets the status text without changing row visibility, so a hidden status row
                // stays hidden.
                case 1240:
                    String status = (String) msg.obj;
                    fragment.statusLayout.setMainText(status);
                    break;
                // After a contact is added, broadcasts contact_added with the jid, hides the add
                // button, rebuilds extra controls and invalidates the menu so it reflects the new
                // state.
                case 1100: {
                    Intent intent = new Intent(
                            "com.elvavo.elvavo.event.contact_added");
                    intent.putExtra("contact_jid", fragment.userId);
                    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);

                    fragment.addFriendButton.setVisibility(View.GONE);

                    fragment.updateExtraControls();
                    fragment.getActivity().invalidateOptionsMenu();
                    break;
                }
                // Re-enables the add-friend button so the user can try again.
                case 1101:
                    fragment.addFriendButton.setEnabled(true);
                    break;
                // Shows the text from the bundle's "errorMessage" entry in a dialog with no title.
                case 100: {
                    Bundle data = msg.getData();
                    String errorMessage = data.getString("errorMessage");
                    ElvavoDialogFactory
                            .getInstance()
                            .buildFromTexts(ApplicationClass.getInstance(),
                                    null, errorMessage).create().show();
                    break;
                }
                default:
                    break;
            }
        }
    }

}
