/*
 * Shows the profile of a user given by a JID who may not be a saved contact: a header pager with a
 * cover image and a looping video preview, plus name, gender, age, email and status rows. After
 * the view is built, initUnknownUser looks the user up in the local database and either binds the
 * stored profile or asks the server for one. Server and media callbacks do not touch views
 * directly; they post numbered messages to MHandler, and processMessage applies them once the
 * fragment is still attached. Binding a profile always ends in refreshHeader, which rebuilds both
 * pager pages and the dot indicators. The videoUri and userProfile fields are shared between these
 * callbacks and the UI thread.
 */
package com.elvavo.elvavo.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.common.base.Strings;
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
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.mediagallery.ViewElvavoMeVideoActivity;
import com.elvavo.elvavo.ui.ContactItemDecoration;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.ProfileHeaderCoordinator;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.image.FetchUriCallback;
import com.elvavo.elvavo.utils.image.Gender;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.elvavo.elvavo.widget.ProfileInfoSimpleLayout;
import com.elvavo.management.messages.MUMSGetUserProfileResponse;
import com.elvavo.management.messages.dto.MUMSProfileQueryResponse;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoStringUtils;
import org.jivesoftware.smack.util.StringUtils;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Profile screen for a user who may not be in the local contact list. The header pager shows the
 * cover image as page 0 and the ElvavoMe video preview as page 1, and the rows below are filled
 * from the local database or from a server profile request.
 */
public class UnknownUserInfoFragment extends
        UnitedUserFragment implements
        ElvavoMediaUtil.MediaUtilCallback {
    /**
     * Also used by the static MHandler, which has no fragment reference when it logs a released
     * fragment.
     */
    static final String TAG = "UnknownUserInfoFragment";
    /**
     * Created in onCreateView and released in onDestroyView, so it lives exactly as long as the
     * view.
     */
    private ProfileHeaderCoordinator headerCoordinator;

    //Header pager
    ElvavoImageView avatarView;

    /**
     * dots
     */
    ImageView[] dotViews = new ImageView[2];

    /**
     * ViewPager
     */
    ViewPager viewPager;

    /**
     * dots
     */
    LinearLayout dotsLayout;
    
    /**
     * Hidden at the start of every initUnknownUser run and shown only when the database user has a
     * status; message 1240 can replace its text later.
     */
    private ProfileInfoSimpleLayout statusLayout;
    private ProfileInfoSimpleLayout nameLayout;
    private ProfileInfoSimpleLayout genderLayout;
    private ProfileInfoSimpleLayout birthdayLayout;
    private ElvavoTextView usernameView;
    
    /**
     * page
     */
    HeaderPagerAdapter headerPagerAdapter;

    /**
     * Dots count
     */
    int dotCount;
    /**
     * Set only by handler message 70, once a ElvavoMe video URI is available. While it is null,
     * page 1 never starts playback.
     */
    Uri videoUri;
    /**
     * True while the current fetch already asks for the default ElvavoMe as fail-over;
     * onElvavoMeFailed reads it so that only one retry with fail-over is made. Volatile because
     * the media callback may arrive on a thread other than the one that set it.
     */
    private volatile boolean fetchingDefaultElvavoMe;
    /**
     * Target object for server attributes merged by the profile request callback, and later read
     * by message 130; bindProfileDetails also writes birthday, email and sex code back into it.
     */
    UserProfile userProfile = new UserProfile();
    /**
     * Found in onCreateView and read in onViewCreated, which relies on the lifecycle running
     * onCreateView first.
     */
    private View profileContentContainer;


    /**
     * Read in initUnknownUser to decide whether the add-friend button may appear, so it must be
     * set before the view is created.
     */
    public void setCallLogItem(CallLogItem item) {
        callLogItem = item;
    }
    /**
     * Sets the JID that every lookup, request, broadcast and cover/avatar load in this screen
     * uses.
     */
    public void setJid(String jid){
        this.userId=jid;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.info(TAG, "onCreateView");
        // The root must be a CoordinatorLayout, because it is cast to one for the header
        // coordinator below.
        View profileView = inflater.inflate(R.layout.enhanced_profile_listview_header, container, false);
        profileContentContainer = profileView.findViewById(R.id.profile_content_container);
        viewPager = (ViewPager) profileView.findViewById(R.id.pager);

        headerPagerAdapter = new HeaderPagerAdapter(this);
        viewPager.setAdapter(headerPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the leftmost page being shown, so it equals 1 only once the video
                // page fills the pager. Playback is restarted from a stopped player each time, so
                // the preview always starts from the beginning.
                if (position == 1) {
                    // A count of 1 means the video page has not been added yet, so there is no
                    // player to drive.
                    if (videoUri == null || headerPagerAdapter.getCount() == 1) {
                        return;
                    }
                    Log.info(TAG, "startVideoPlayback of -> " + videoUri);

                    final VideoView videoPlayer = (VideoView) ((RelativeLayout) headerPagerAdapter.getPage(1)).findViewById(R.id.videoPreviewPlayer);
                    try {
                        // stopPlayback can throw IllegalStateException on a player that was never
                        // started; it is logged so that the new URI is still set and started.
                        videoPlayer.stopPlayback();
                    } catch (IllegalStateException e) {
                        Log.warn(TAG, "", e);
                    }
                    videoPlayer.setVideoURI(videoUri);
                    // Restarting on completion makes the preview loop for as long as page 1 stays
                    // visible.
                    videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            videoPlayer.start();
                        }
                    });
                    videoPlayer.start();
                } else if (headerPagerAdapter.getCount() == 2) {
                    VideoView videoPlayer = (VideoView) ((RelativeLayout) headerPagerAdapter.getPage(1)).findViewById(R.id.videoPreviewPlayer);
                    videoPlayer.stopPlayback();
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Clears every dot and then marks the selected one; position indexes a two-slot
                // array, which holds because setupHeaderPages only ever adds two pages.
                for (int i = 0; i < dotCount; i++) {
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(
                            getContext(), R.drawable.dot_not_selected_item));
                }
                dotViews[position].setImageDrawable(ContextCompat.getDrawable(
                        getContext(), R.drawable.dot_selected_item));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        dotsLayout = (LinearLayout) profileView.findViewById(R.id.view_pager_dots_layout);
        headerCoordinator = ProfileHeaderCoordinator.create((CoordinatorLayout) profileView, true);
        return profileView;
    }

    @Override
    public void onConnectChanged(IElvavoConnect elvavoConnect) {
        //Do not require
    }

    /**
     * Restores the contact type by enum ordinal, so the UserContactType order must match between
     * save and restore; the keys must match those written in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            contactType = UserContactType.values()[savedInstanceState.getInt("CONTACT_TYPE")];
            userId = savedInstanceState.getString("UNKNOWN_JID");
            conversationId = savedInstanceState.getString("DISPLAY_NAME");
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the container captured in onCreateView rather than the passed view, since the rows
        // sit inside that container.
        statusLayout = (ProfileInfoSimpleLayout) profileContentContainer.findViewById(R.id.status);
        statusLayout.setOnLongClickListener(longClickListener);
        statusLayout.setOnClickListener(clickListener);

        usernameView = (ElvavoTextView) view.findViewById(R.id.username_tv);
        avatarView = (ElvavoImageView) view.findViewById(R.id.avatar_iv);
        // The fail-over flag passed here decides whether a default ElvavoMe is used when the user
        // has none.
        playElvavoMe(hasNoPendingMedia());
        phoneNumberList = (RecyclerView) profileContentContainer.findViewById(R.id.number_list_container);
        nameLayout = (ProfileInfoSimpleLayout) profileContentContainer.findViewById(R.id.user_name_container);
        birthdayLayout = (ProfileInfoSimpleLayout) profileContentContainer.findViewById(R.id.birthday_container);
        genderLayout = (ProfileInfoSimpleLayout) profileContentContainer.findViewById(R.id.gender_container);
        mainProfileLayout = (ProfileInfoSimpleLayout) profileContentContainer.findViewById(R.id.email_container);

        nameLayout.setOnLongClickListener(longClickListener);
        genderLayout.setOnLongClickListener(longClickListener);
        birthdayLayout.setOnLongClickListener(longClickListener);
        mainProfileLayout.setOnLongClickListener(longClickListener);

        mainProfileLayout.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        genderLayout.setOnClickListener(clickListener);
        birthdayLayout.setOnClickListener(clickListener);
        phoneNumberList.addItemDecoration(new ContactItemDecoration(getContext(), 0));

        CallManager.getInstance();

        // Load user detail
        loadUnknownUser();
    }

    /**
     * The flag is stored before the fetch starts, so a failure callback always sees the mode of
     * the request that failed.
     */
    private void playElvavoMe(boolean failOverDefault) {
        Log.info(TAG, "playUsersElvavoMe");
        fetchingDefaultElvavoMe = failOverDefault;
        ElvavoMediaUtil.getInstance().fetchElvavoMe(userId, this, true, failOverDefault);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the three keys that onCreate reads back; contactType is saved by ordinal.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.info(TAG, "onSaveInstanceState");
        outState.putInt("CONTACT_TYPE", contactType.ordinal());
        outState.putString("UNKNOWN_JID", userId);
        outState.putString("DISPLAY_NAME", conversationId);
    }

    @Override
    public void onDestroyView() {
        Log.info(TAG, "onDestroyView");
        // Releases the header coordinator before the superclass tears down the view it was
        // attached to.
        headerCoordinator.release();
        super.onDestroyView();
    }

    /**
     * User interfaces for unknown users.
     */
    private void loadUnknownUser() {
        initUnknownUser(null);
    }

    /**
     * Called with null from loadUnknownUser and with a database profile from message 1230; it
     * resets the button, status row and selected phone first so that a second run starts from a
     * clean state.
     */
    private void initUnknownUser(final DBUserProfile user) {
        addFriendButton.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        selectedPhone = null;

        Log.info("initialUnknownContact " + userId + " with Name " + conversationId);
        // nullToEmpty keeps a null userId from reaching the lookup; a missing row means the user
        // has not been added locally.
        DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByJid(Strings.nullToEmpty(userId), new ManagedObjectContext());
        boolean isAdded = elvavoUser != null;
        if (!isAdded) {
            //unknown not elvavo friend
            if (ConfigUtils.isFragmentEnabled(FragmentInfo.FIND_FRIENDS) && (callLogItem == null || callLogItem.isOnnet())) {
                addFriendButton.setVisibility(View.VISIBLE);
            }

            requestUserProfile(userId);
        } else {
            // Update user profile
            final DBUserProfile profile = user != null ? user : ManagedObjectFactory$UserProfile.findByJid(userId);
            if (profile != null) {
                Log.info(TAG, "initialUnknownContact");
                bindDbProfile(profile);
            }

            if (elvavoUser.getStatus() != null) {
                statusLayout.setMainText(elvavoUser.getStatus());
                statusLayout.setVisibility(View.VISIBLE);
            }

            if (elvavoUser.hasNativeContact()) {
                // emptyToNull turns an empty phone into null, so the TextUtils check below treats
                // both the same.
                selectedPhone = Strings.emptyToNull(elvavoUser.getPhone());
                updateViews();
            }
        }

        // The display name from the caller is shown first; bindProfileDetails may later replace it
        // with a non-empty name from the profile.
        if (null != conversationId) {
            setNameText(conversationId);
            nameLayout.setMainText(conversationId);
        }

        // Read before building the actions, which depend on it.
        isBlocked = ManagedObjectFactory.BlockedUser.isBlocked(userId);

        //we don't show multiple phone contact for unknown
        userInfos.clear();
        // One preferred, verified entry with the JID as subtitle; the phone number is set only
        // when a non-empty phone was selected above.
        UserInfo userInfo = new UserInfo();
        userInfo.setElvavoUser(false);
        userInfo.setPreferred(true);
        userInfo.setVerified(true);
        userInfo.setHidden(false);
        userInfo.setStarred(false);
        userInfo.setChatEnabled(false);
        userInfo.setSubtitle(userId);
        if (!TextUtils.isEmpty(selectedPhone)) {
            userInfo.setPhoneNumber(selectedPhone);
        }

        userInfos.add(userInfo);
        loadSharedMediaRooms();

        // The action set depends on both the added state and isBlocked, so both must be known
        // before this call.
        extraActions = ExtraUserControlHelper.buildUserControlOptionsWithCall(userInfos, isAdded, isBlocked).getActions();
    }

    /**
     * Keeps the added state from the last build and takes the current isBlocked value.
     */
    @Override
    void updateExtraControls() {
        // Remove friend is offered only for an added user, so the actions built before tell it.
        extraActions = ExtraUserControlHelper.buildUserControlOptionsWithCall(userInfos,
                extraActions.contains(ExtraUserControlHelper.Action.REMOVE_FRIEND), isBlocked).getActions();
    }

    /**
     * With no connection or no mass market the callback is simply posted. Otherwise presence for
     * userId is unsubscribed: a reply that is not a presence packet posts the callback, an error
     * presence only logs, and a successful one broadcasts contact_removed and leaves the screen.
     */
    @Override
    protected void runWhenMarketReady(final Runnable callback) {
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket market = elvavoConnect == null ? null : elvavoConnect.getMassMarket();

        if (market == null) {
            handler.post(callback);
        } else {
            market.unsubscribePresence(userId, new IElvavoPacketListener() {
                @Override
                public void onPacketReceived(final String s, final IElvavoPacket elvavoPacket) {
                    if (!(elvavoPacket instanceof ElvavoPresence)) {
                        Log.error(TAG, "removeElvavoFriend:response is not ElvavoPresence :" + elvavoPacket.getClass().getName());
                        // The reply can arrive after the fragment is detached, when posting work
                        // that uses the activity would fail.
                        if (!isAdded()) {
                            return;
                        }

                        handler.post(callback);
                    } else {
                        ElvavoPresence response = (ElvavoPresence) elvavoPacket;
                        if (ElvavoPresence.Type.error.equals(response.getType())) {
                            Log.error(TAG, "removeElvavoFriend:response error :" + elvavoPacket.getClass().getName());
                        } else {
                            Log.error(TAG, "Done removeElvavoFriend:" + elvavoPacket.getClass().getName());

                            if (!isAdded()) {
                                return;
                            }

                            // The broadcast and back press go through the handler rather than
                            // running on the reply thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Inform the contact list that the contact was removed.
                                    Intent intent = new Intent("com.elvavo.elvavo.event.contact_removed");
                                    intent.putExtra("contact_jid", userId);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                    //finish current page
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    /**
     * Creates the shared handler at most once; later calls keep the existing one, so queued
     * messages are not lost.
     */
    @Override
    protected void initHandler() {
        //If handler is init already, return directly
        if (handler != null) {
            Log.verbose(TAG, "mUiHandler initialized already.");
            return;
        }

        handler = new MHandler(this);
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void requestUserProfile(String userId) {
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        if (elvavoConnect == null) {
            Log.error(TAG, "elvavoConnect is null, can not init user profile");
            return;
        }
        int errorCode = elvavoConnect.queryUserProfile(StringUtils.parseName(userId), StringUtils.parseServer(userId), new ElvavoIQCallback() {
            @Override
            public void onError(ElvavoIQ iq) {
                Log.error(this.getClass().getName(), iq.getError().toString());
                handler.sendEmptyMessage(150);
            }

            @Override
            public void onResult(String fromJid, ElvavoIQ iq) {
                try {
                    // A reply of another type throws ClassCastException here, which the catch
                    // below turns into message 150.
                    ElvavoResponse response = (ElvavoResponse) iq;
                    MUMSGetUserProfileResponse userProfileResponse = response.readAs(MUMSGetUserProfileResponse.class);
                    if (userProfileResponse != null) {
                        Collection<MUMSProfileQueryResponse> profileResponses = userProfileResponse.getQueryResponses();
                        if (profileResponses != null) {
                            // Only the first query response is used. On an empty collection next()
                            // throws, and the catch below logs it and sends 150.
                            MUMSProfileQueryResponse profileResponse = profileResponses.iterator().next();

                            if (userProfile != null) {
                                // Attributes are merged on the callback thread; only the later
                                // message 130 binds them to views on the handler thread.
                                userProfile.putAttributes(profileResponse.getAttributes());
                                Message message = new Message();
                                message.what = 130;
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("verify", profileResponse.isVerified());
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Log.error(TAG, "profile is null, can not init user profile");
                                handler.sendEmptyMessage(150);
                            }
                        } else {
                            Log.error(TAG, "profileResponse is null, can not init user profile");
                            handler.sendEmptyMessage(150);
                        }
                    } else {
                        Log.error(TAG, "userProfileResponse is null, can not init user profile");
                        handler.sendEmptyMessage(150);
                    }
                } catch (Exception e) {
                    Log.debug(TAG, "An exception occur", e);
                    handler.sendEmptyMessage(150);
                }
            }
        });
        // A non-zero error code means the query was not sent, so no callback will follow and the
        // screen is refreshed instead.
        if (ElvavoError.NO_ERROR.getCode() != errorCode) {
            Log.info(TAG, "No network can not request user profile.");
            sendRefreshMessage();
        }

    }

    /**
     * A null URI sends nothing, so videoUri keeps its previous value; the default flag is only
     * logged.
     */
    @Override
    public void onElvavoMeReady(final Uri videoUri, final boolean defaultElvavoMe) {
        Log.info(TAG, "onVideoFetchComplete");
        Log.info(TAG, "onVideoFetchComplete " + videoUri + " isDefaultElvavoMe =" + defaultElvavoMe);
        final Message m = handler.obtainMessage(70);

        if (videoUri != null) {
            m.obj = videoUri;
            handler.sendMessage(m);
        }
    }

    /**
     * Only a fetch made without fail-over is retried, and the retry sets the flag, so a second
     * failure stops here.
     */
    @Override
    public void onElvavoMeFailed(final boolean isNetworkRelatedFailure) {
        // Fetches again once with fail-over to the default ElvavoMe forced on.
        if (!fetchingDefaultElvavoMe) {
            playElvavoMe(true);
        }
    }

    /**
     * Database profiles store gender as an index, read with Gender.fromIndex; a null profile hides
     * the gender and age rows.
     */
    private void bindDbProfile(final DBUserProfile userProfile) {
        if (userProfile != null) {
            Gender userProfileGender = Gender.fromIndex(userProfile.getGender());
            bindProfileDetails(true,
                    userProfileGender,
                    userProfile.getCoverImage(),
                    userProfile.getImage(),
                    userProfile.getBirthday(),
                    userProfile.getName(),
                    userProfile.getEmail()
            );
        } else {
            bindProfileDetails(false, Gender.UNDEFINED, null, null, null, null, null);
        }
    }

    /**
     * Server profiles carry gender as a name, read with Gender.fromName; otherwise it feeds the
     * same binding as bindDbProfile.
     */
    private void bindProfile(final UserProfile userProfile) {
        if (userProfile != null) {
            Gender gender = Gender.fromName(userProfile.getSex());
            bindProfileDetails(true, gender,
                    userProfile.getCoverUrl(),
                    userProfile.getImageUrl(),
                    userProfile.getBirthday(),
                    userProfile.getName(),
                    userProfile.getEmail());
        } else {
            bindProfileDetails(false, Gender.UNDEFINED, null, null, null, null, null);
        }
    }

    /**
     * The signature argument is the email, shown in the email row. A non-empty name replaces
     * conversationId before refreshHeader runs, so the avatar and cover reload with the new name.
     */
    private void bindProfileDetails(boolean profileOk, Gender gender, String coverImage, String userImage, String birthday, String name, String signature) {
        if (profileOk) {
            setGenderText(gender);

            if (this.userProfile != null) {
                this.userProfile.setBirthday(birthday);
                this.userProfile.setEmail(signature);
                // An undefined gender leaves any earlier sex code in place instead of overwriting
                // it.
                if (Gender.UNDEFINED != gender) {
                    this.userProfile.setSexCode(gender.getIndex());
                }
            }


            if (!Strings.isNullOrEmpty(birthday)) {
                // The row shows the age, not the date: if getAge returns 30 the row reads "30",
                // while a negative value or anything above 125 hides the row.
                int age = DateUtil.getAge(birthday);
                if (age >= 0 && age <= 125) {
                    birthdayLayout.setMainText(String.valueOf(DateUtil.getAge(birthday)));
                    birthdayLayout.setVisibility(View.VISIBLE);
                    setViewVisible(birthdayLayout, true);
                } else {
                    setViewVisible(birthdayLayout, false);
                }
            } else {
                birthdayLayout.setVisibility(View.GONE);
                setViewVisible(birthdayLayout, false);
            }

            if (TextUtils.isEmpty(signature)) {
                mainProfileLayout.setVisibility(View.GONE);
            } else {
                mainProfileLayout.setVisibility(View.VISIBLE);
                mainProfileLayout.setMainText(signature);
            }

            if (!TextUtils.isEmpty(name)) {
                this.conversationId = name;
                setNameText(name);
                nameLayout.setMainText(name);
            }
            refreshHeader();
        } else {
            setViewVisible(genderLayout, false);
            setViewVisible(birthdayLayout, false);
        }
    }

    /**
     * Only reached from a successful bind, so the header pages exist only after some profile has
     * been bound.
     */
    private void refreshHeader() {
        loadAvatar();
        setupHeaderPages();
    }

    /**
     * The avatar opens the album only when a URI arrived; a null URI clears the listener so an
     * older URI cannot be opened.
     */
    private void loadAvatar() {
        if (avatarView != null && userId != null) {
            ImageManager.getInstance().loadAvatarPairWithCallback(avatarView, userId, conversationId, new FetchUriCallback() {
                @Override
                protected void onUriReady(final Uri uri) {
                    if (uri != null) {
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openImageAlbum(uri);
                            }
                        });
                    } else {
                        avatarView.setOnClickListener(null);
                    }
                }
            });
        }
    }

    /**
     * Moving back to page 0 makes the page listener stop the preview, so playback only starts
     * again when the user swipes to it.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (videoUri != null && viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }
        Analytics.logScreen(getActivity(), "Unknown User screen", TAG);
    }

    /**
     * Page 1 must be removed before page 0; in the other order the video page would shift to index
     * 0, the second removal would be out of range and skipped, and the old video page would stay.
     */
    private void setupHeaderPages() {
        //remove the pages and create them again.

        headerPagerAdapter.removePage(viewPager, 1);
        headerPagerAdapter.removePage(viewPager, 0);

        final ElvavoImageView headerImageView = new ElvavoImageView(getContext());
        // The cover opens the album only when its URI is non-null; a null URI leaves the image
        // without a click listener.
        ImageManager.getInstance().loadContactTypeCover(headerImageView, contactType, userId, new FetchUriCallback() {
            @Override
            protected void onUriReady(final Uri uri) {
                if (uri != null) {
                    headerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageAlbum(uri);
                        }
                    });
                }
            }
        });
        headerPagerAdapter.addPage(headerImageView);
        View elvavoMeVideoView = getActivity().getLayoutInflater().inflate(R.layout.profile_page_header, null);
        VideoView previewPlayer = (VideoView) elvavoMeVideoView.findViewById(R.id.videoPreviewPlayer);
        // A tap released on page 1 opens the full-screen ElvavoMe player and returns false; every
        // other event returns true and is consumed by the preview.
        previewPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP
                        &&
                        viewPager.getCurrentItem() == 1) {

                    Analytics.logEvent(EventCategories.ElvavoMe.Single.elvavoMeView);

                    if (getActivity() != null && !getActivity().isFinishing()) {

                        Intent playElvavoMeIntent = new Intent();
                        playElvavoMeIntent.setClass(getActivity(), ViewElvavoMeVideoActivity.class);
                        playElvavoMeIntent.putExtra("com.elvavo.elvavo.ViewElvavoMeVideoActivity.JID", userId);
                        playElvavoMeIntent.putExtra("failOverToDefault", hasNoPendingMedia());
                        startActivity(playElvavoMeIntent);
                    }
                    return false;
                }

                return true;
            }
        });

        headerPagerAdapter.addPage(elvavoMeVideoView);

        updateDots();
    }

    /**
     * With fewer than two pages the dots are hidden. Existing dot views are reused but detached
     * from any old parent first, since a view can have only one parent. Dot 0 is selected because
     * the pages were just rebuilt.
     */
    private void updateDots() {
        dotCount = headerPagerAdapter.getCount();
        dotsLayout.setVisibility(dotCount < 2 ? View.GONE : View.VISIBLE);

        dotsLayout.removeAllViews();

        for (int i = 0; i < dotCount; i++) {

            if (dotViews[i] == null) {
                dotViews[i] = new ImageView(getContext());
            } else {
                ViewGroup viewGroup = (ViewGroup) dotViews[i].getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(dotViews[i]);
                }
            }

            dotViews[i].setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.dot_not_selected_item));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels, so the 8 is not scaled for screen density.
            params.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(ContextCompat.getDrawable(
                getContext(), R.drawable.dot_selected_item));
    }


    /**
     * An undefined gender hides the row instead of showing an empty value.
     */
    private void setGenderText(Gender gender) {
        Log.info(TAG, "gender: " + gender.name());

        if (Gender.UNDEFINED != gender) {
            genderLayout.setMainText(gender.getString());
            genderLayout.setVisibility(View.VISIBLE);
        } else {
            genderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The handler is attached to the view before applyEllipsize runs, so long names with emoji are
     * cut without splitting an emoji.
     */
    private void setNameText(String name) {
        ElvavoTextView.EmojiEllipsizeTextHandler textHandler = new ElvavoTextView.EmojiEllipsizeTextHandler(usernameView, name);
        usernameView.setEmojiEllipsizeTextHandler(textHandler);
        textHandler.applyEllipsize();
    }


    /**
     * Messages are dropped when the activity is gone, finishing or the fragment is detached,
     * because every case touches views or the activity.
     */
    private void processMessage(Message msg) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            Log.info(TAG, "handleMessage: " + msg.what);

            switch (msg.what) {
                // ElvavoMe video is available
                case 70: {
                    this.videoUri = (Uri) msg.obj;
                    break;
                }

                // Profile from the database
                case 1230: {
                    initUnknownUser((DBUserProfile) msg.obj);
                    break;
                }

                // Profile request finished
                case 130: {
                    // User states are refreshed before binding, and the profile bound is the one
                    // the request callback filled in.
                    refreshUserStates();
                    bindProfile(userProfile);
                    break;
                }
                // Profile request failed
                case 150: {
                    setViewVisible(birthdayLayout, false);
                    setViewVisible(genderLayout, false);
                    break;
                }
                // Contact added
                case 1100: {
                    // The contact list is told about the new contact, the add button is hidden and
                    // the actions are rebuilt as added, then the options menu is rebuilt to show
                    // them.
                    Intent intent = new Intent("com.elvavo.elvavo.event.contact_added");
                    intent.putExtra("contact_jid", userId);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    // update UI
                    addFriendButton.setVisibility(View.GONE);
                    extraActions = ExtraUserControlHelper.buildUserControlOptionsWithCall(userInfos, true, isBlocked).getActions();
                    getActivity().invalidateOptionsMenu();
                    break;
                }
                // Adding the contact failed
                case 1101: {
                    // Re-enables the button so the user can try adding again.
                    addFriendButton.setEnabled(true);
                    break;
                }
                // Error dialog
                case 100:
                    // The error text is read from the message bundle under "errorMessage"; the
                    // dialog has no title.
                    Bundle data = msg.getData();
                    ElvavoDialogFactory.getInstance().buildFromTexts(getActivity(),
                            null, data.getString("errorMessage"))
                            .create().show();
                    break;
                // Status text
                case 1240:
                    String status = (String) msg.obj;
                    statusLayout.setMainText(status);
                    break;
                default:
                    break;
            }
        } else {
            Log.error(TAG, "Activity is null!");
        }
    }

    /**
     * ViewPager adapter
     */
    class HeaderPagerAdapter extends PagerAdapter {

        /**
         * Backed by a list of views that are created once and reused: instantiateItem adds the
         * stored view and destroyItem removes it, so getPage always returns the same instance the
         * page listener controls.
         */
        final UnknownUserInfoFragment fragment;
        private ArrayList<View> pages = new ArrayList<>();

        public HeaderPagerAdapter(UnknownUserInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        public void addPage(View view) {
            // Always appends, so the first page added is the cover and the second the video.
            pages.add(pages.size(), view);
            notifyDataSetChanged();
        }

        /**
         * Detaches the adapter while the list changes and reattaches it afterwards, so the pager
         * rebuilds its pages from the new list. An out-of-range position is ignored, and the given
         * position is returned whether or not a page was removed.
         */
        public int removePage(ViewPager pager, int position) {
            pager.setAdapter(null);
            notifyDataSetChanged();

            if (pages.size() > 0 && position < pages.size()) {
                pages.remove(position);
            }

            pager.setAdapter(this);
            notifyDataSetChanged();
            return position;
        }

        public View getPage(int position) {
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive, and
     * drops messages once it is released or detached.
     */
    private static class MHandler extends Handler {
        private final WeakReference<UnknownUserInfoFragment> fragmentRef;

        MHandler(UnknownUserInfoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UnknownUserInfoFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                Log.debug(TAG, "Fragment has been released.");
                return;
            }
            fragment.processMessage(msg);
        }
    }
}
