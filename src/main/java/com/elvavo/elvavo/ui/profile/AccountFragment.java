/*
 * Shows and edits the signed-in user's account page: a two-page header pager (cover image, then
 * the user's looping profile video), the avatar, the name and an online subtitle, and rows for
 * balance, phone, gender, birthday, email and status. Profile data is read from the local database
 * on ElvavoServiceExecutor and applied on the main thread only while the fragment is visible.
 * Field edits go to the connect service through updateProfileField or updateStatus. Uploads and
 * deletions end in a local broadcast that this fragment's own profileUpdatedReceiver turns into a
 * refresh. Receivers and the navigation processor are registered in onViewCreated and removed in
 * onDestroyView. Image and video picks pass through a picker dialog, a permission request on
 * MainActivity and onActivityResult, with activityCalled remembering whether the avatar or the
 * cover is the target.
 */
package com.elvavo.elvavo.ui.profile;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.dialog.ElvavoDatePickerDialog;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.elvavo.elvavo.imageeditor.PickMediaDialog;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentDelegate;
import com.elvavo.elvavo.utils.AccountDeactivationTask;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.ProfileHeaderCoordinator;
import com.elvavo.elvavo.utils.SystemTools;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.elvavo.elvavo.widget.ProfileInfoInputLayout;
import com.elvavo.elvavo.widget.ProfileInfoSimpleLayout;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Map;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Besides the fragment lifecycle it serves four callback roles: navigation changes
 * (onFragmentChanged), drawer animation (onDrawerClosed), profile-video fetch results
 * (onElvavoMeReady and onElvavoMeFailed), and the path interface, whose three methods do nothing
 * here.
 */
public class AccountFragment extends ElvavoFragmentBase
        implements IElvavoPath, FragmentNavigationManager.FragmentProcessor, ElvavoFragmentDelegate.IDrawerAnimationCallbacks, ElvavoMediaUtil.MediaUtilCallback {

    final static String TAG = "AccountFragment";

    /**
     * Bundle key under which activityCalled is saved, so the pending avatar-or-cover choice
     * survives recreation while a picker or camera activity is in front.
     */
    private static final String ARG_ACTIVITY_CALLED_FOR = "ACTIVITY_CALLED_FOR";

    ViewPager pager;
    private LinearLayout dotsLayout;
    private AppBarLayout appBarLayout;
    private NestedScrollView nestedScrollView;
    private ElvavoImageView avatarImage;
    Space keypadSpace;
    ProgressBar avatarProgress;
    private ElvavoTextView usernameText;
    private ElvavoTextView subtitleText;

    ProfileInfoSimpleLayout balanceLayout;
    ProfileInfoSimpleLayout mobilePhoneLayout;
    ProfileInfoSimpleLayout genderLayout;
    ProfileInfoSimpleLayout birthdayLayout;
    ProfileInfoInputLayout emailLayout;
    ProfileInfoInputLayout statusLayout;
    FloatingActionButton floatingButton;

    /**
     * Created in setupListeners from the root CoordinatorLayout and released in onDestroyView, so
     * it lives exactly as long as the views.
     */
    ProfileHeaderCoordinator headerCoordinator;
    /**
     * Kept in a field so the Delete button's listener can cancel the dialog it belongs to.
     */
    ElvavoDatePickerDialog datePickerDialog;

    /**
     * Created once per view in setupListeners; it records which input row started edit mode and
     * reports whether editing is in progress.
     */
    AccountFragment$EditModeCallBack editModeCallBack;
    /**
     * Cache of the profile shown in the views. Null means the current views have not been filled
     * yet. loadUserProfile fills it only while it is null, and refreshProfileAsync overwrites it
     * unconditionally.
     */
    UserProfile userProfile;

    /**
     * Read by isEditModeActive. It is finished on view destruction, on a fragment change, on an
     * outside touch and after a successful Done on the email or status row.
     */
    ActionMode actionMode;
    /**
     * True when the avatar is the target of the current pick and false for the cover. It is set in
     * handleDialogSelection and in the 8910 branch of onActivityResult, and read in
     * onPickMediaReady to choose uploadProfileFile or uploadCoverFile.
     */
    private boolean activityCalled;

    /**
     * Copy of the adapter's page count, refreshed on every updateHeaderDots call.
     */
    int headerPageCount;
    /**
     * Last profile-video URI delivered by onElvavoMeReady. playHeaderVideo plays it when page 1 is
     * selected; while it is null, selecting page 1 starts a fetch of the default clip instead.
     */
    private Uri videoUri;
    /**
     * Written on the main thread by playUsersElvavoMe and read in onElvavoMeFailed, which may run
     * on another thread, hence volatile. It limits retries: a failed user-video fetch is retried
     * once with the default clip, and a failed default fetch is not retried.
     */
    private volatile boolean fetchingDefaultElvavoMe;
    /**
     * One dot per header page. With two slots, the adapter must hold at most two pages, which
     * refreshHeader keeps by adding pages 0 and 1 only.
     */
    final ImageView[] dotViews = new ImageView[2];
    private AccountFragment$HeaderPagerAdapter headerPagerAdapter;

    /**
     * Callback objects passed to ImageManager. Their uri field holds the last loaded image;
     * pickProfileImage previews that image when it is set, and uploads and deletions clear it so
     * the old picture is not previewed.
     */
    final AccountFragment$ImageFetcher avatarFetcher = new AccountFragment$ImageFetcher();
    final AccountFragment$ImageFetcher coverFetcher = new AccountFragment$ImageFetcher();
    /**
     * Refreshes the balance row from the client-wide balance broadcast; registered on the
     * activity, not the local manager.
     */
    private final BroadcastReceiver balanceReceiver = new AccountFragment$BalanceReceiver(this);
    /**
     * Receives results of the permission requests made with codes 401 to 409 and carries on the
     * chosen pick.
     */
    private final BroadcastReceiver permissionReceiver = new AccountFragment$PermissionReceiver(this);
    /**
     * Registered for the local delete-notification broadcast, alongside the other local receivers.
     */
    private final BroadcastReceiver videoIdDeletedReceiver = new AccountFragment$VideoIdDeletedReceiver(this);
    /**
     * The extra must be a ProfileItem or the broadcast is ignored. Cover reloads only its image,
     * ElvavoMe refetches with the default clip, and anything else (the avatar included) rereads
     * the whole profile.
     */
    private BroadcastReceiver profileUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable extra = intent.getSerializableExtra("updated_item");
            Log.debug(TAG, "profileUpdatedReceiver : " + extra);
            if (extra instanceof AccountFragment$ProfileItem) {
                switch ((AccountFragment$ProfileItem) extra) {
                    case ProfileImage:
                        refreshProfileAsync();
                        break;
                    case CoverImage:
                        refreshHeader();
                        break;
                    case ElvavoMe:
                        playUsersElvavoMe(true);
                        break;
                    default:
                        refreshProfileAsync();
                }
            }

        }
    };

    /**
     * Copies the row's main text to the clipboard, using the same text as both the clip label and
     * its content, and confirms with a toast. Returning true stops a click from also firing after
     * the long press.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String content = ((TextView) v.findViewById(R.id.main_information_tv)).getText().toString();
            ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cData = ClipData.newPlainText(content, content);
            manager.setPrimaryClip(cData);
            Toast.makeText(getActivity(), content + " copied.", Toast.LENGTH_LONG).show();
            return true;
        }
    };
    /**
     * Only logs analytics. The row is identified by comparing the clicked view with the two layout
     * fields, so other views pass through silently.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mobilePhoneLayout) {
                Analytics.logEvent(EventCategories.Account.Single.mobileNumber);
            } else if (v == emailLayout) {
                Analytics.logEvent(EventCategories.Account.Single.email);
            }
        }
    };
    /**
     * profile_thumbnail counts as the avatar in pickProfileImage, so a tap either previews the
     * current avatar or opens the picker.
     */
    private View.OnClickListener avatarClickListener = v -> {
        if (v.getId() == R.id.avatar_iv) {
            pickProfileImage(UserProfile.ProfileImageType.profile_thumbnail);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_page, container, false);
        // bindViews must run first: setupListeners reads pager, nestedScrollView and the layout
        // fields it assigns.
        bindViews(v);
        setupListeners(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only restored state carries the flag; a fresh view keeps the field's default of false.
        if (savedInstanceState != null) {
            activityCalled = savedInstanceState.getBoolean(ARG_ACTIVITY_CALLED_FOR);
        }

        // Every registration here is paired with an unregistration in onDestroyView; registering
        // twice without it would deliver each broadcast twice.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
        // The balance push arrives as the client's system-wide broadcast, as the keypad and the
        // drawer receive it.
        getActivity().registerReceiver(balanceReceiver, BalanceUtils.getBalanceIntentFilter());
        broadcastManager.registerReceiver(videoIdDeletedReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.delete.notification"));
        broadcastManager.registerReceiver(profileUpdatedReceiver, new IntentFilter("com.elvavo.elvavo.event.user_profile_updated"));
        ((MainActivity) getActivity()).getNavigationManager().addFragmentProcessor(this);

        // Runs asynchronously; the rows fill in later on the main thread.
        loadUserProfile();
        // Sets the starting subtitle; later changes arrive through onConnected and
        // onConnectionLost.
        updateOnlineStatus(isConnected());

        // call back of the user selected to copy the number or email address
        mobilePhoneLayout.setOnLongClickListener(longClickListener);
        emailLayout.setOnLongClickListener(longClickListener);

        // log click events on the number and email
        mobilePhoneLayout.setOnClickListener(clickListener);
        emailLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroyView() {
        // Edit mode is closed before the views go away, so the action mode does not keep working
        // on detached rows.
        if (actionMode != null) {
            actionMode.finish();
        }

        MainActivity activity = ((MainActivity) getActivity());
        // Unregistration happens only while the activity is still reachable, since the activity
        // receiver and the navigation manager both hang off it.
        if (activity != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            manager.unregisterReceiver(permissionReceiver);
            activity.unregisterReceiver(balanceReceiver);
            manager.unregisterReceiver(videoIdDeletedReceiver);
            manager.unregisterReceiver(profileUpdatedReceiver);
            activity.getNavigationManager().removeFragmentProcessor(this);
        }

        headerCoordinator.release();
        // The cached profile belongs to these views: a view created again (back from the edit
        // screen) loads the profile afresh, with the changes broadcast while it was gone.
        userProfile = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_account_fragment, menu);

        // The menu items are inflated in any case, but the action bar title and burger icon are
        // changed only when this fragment is the current one, so another fragment's bar is not
        // altered.
        if (!isCurrentFragment()) {
            return;
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Empty Method
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Edit name needs userProfile to be loaded, because it reads the name from the cache.
        switch (item.getItemId()) {
            case R.id.menu_logout:
                SystemTools.confirmLogout(getActivity());
                break;
            case R.id.menu_delete_account:
                showDeleteAccountDialog();
                break;
            case R.id.menu_edit_name:
                EditUserNameFragment editUserNameFragment = EditUserNameFragment.newInstance(userProfile.getName());
                MainActivity activity = (MainActivity) getActivity();
                activity.getNavigationManager()
                        .beginTransaction()
                        .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                        .replace(editUserNameFragment)
                        .commit();
                break;
        }

        // The base class result is returned even when an item was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteAccountDialog() {
        FragmentActivity activity = getActivity();

        // OK starts deleteAccount. The null cancel listener means Cancel only closes the dialog.
        ElvavoDialogFactory.getInstance().buildWithOkCancel(activity,
                getString(R.string.delete_account),
                getString(R.string.delete_account_description),
                (dialog, which) -> deleteAccount(),
                null).show();
    }

    /**
     * Shows a non-cancelable progress dialog and starts the deactivation task. The task gets the
     * activity through a WeakReference, so it does not keep a finished activity alive. On error
     * the dialog is dismissed on the main thread, and the error dialog appears only if the
     * fragment is still visible.
     */
    final void deleteAccount() {
        ElvavoProgressDialog progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessageResId(R.string.delete_account);
        progressDialog.showDialog();

        WeakReference<Activity> weakActivity = new WeakReference<>(getActivity());

        // On success the task clears the local data, restarts the app and finishes this activity.
        AccountDeactivationTask.DeactivationResult callback = new AccountDeactivationTask.DeactivationResult() {
            @Override
            public Activity getActivity() {
                return weakActivity.get();
            }

            @Override
            public void onError(int errorCode) {
                ElvavoServiceExecutor.postToMainThread(() -> {
                    progressDialog.dismiss();
                    if (isVisible()) {
                        showErrorDialog(errorCode);
                    }
                });
            }
        };

        new AccountDeactivationTask(callback).deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onSaveInstanceState");
        outState.putBoolean(ARG_ACTIVITY_CALLED_FOR, activityCalled);
    }

    @Override
    public void prepareDrawerClose() {
        Log.debug(TAG, "onDrawerAnimationStart");
    }

    /**
     * Closing the drawer restarts the header video (the default clip when the user has none),
     * rebuilds or refreshes the header pages and reloads the avatar; a hidden fragment skips all
     * three.
     */
    @Override
    public void onDrawerClosed() {
        Log.debug(TAG, "onDrawerAnimationComplete");
        if (!isVisible()) {
            return;
        }

        playUsersElvavoMe(!hasElvavoMeVideo());
        refreshHeader();
        loadAvatar(null);
    }

    @Override
    public void onConnected(IElvavoConnect connect) {
        if (isVisible()) {
            updateOnlineStatus(true);
        }
    }

    @Override
    public void onConnectionLost() {
        if (isVisible()) {
            updateOnlineStatus(false);
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
        if (fragment == this) {
            return;
        }

        if(actionMode != null){
            actionMode.finish();
        }
    }

    /**
     * Called with each touch event. On ACTION_DOWN in edit mode, a touch outside both the focused
     * row and the app bar ends edit mode and is consumed by returning true. For example, with the
     * focused row at (0,400)-(1080,560), a tap at (500,900) finishes the action mode. Raw screen
     * coordinates are compared with global visible rectangles so scrolling does not shift the
     * test.
     */
    public boolean handleOutsideTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isEditModeActive()) {
            Rect focusedViewRect = new Rect();
            editModeCallBack.getFocusedView().getGlobalVisibleRect(focusedViewRect);
            Rect appBarRect = new Rect();
            appBarLayout.getGlobalVisibleRect(appBarRect);

            if (!focusedViewRect.contains((int) ev.getRawX(), (int) ev.getRawY())
                && !appBarRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                actionMode.finish();
                return true;
            }
        }

        return false;
    }

    private void updateOnlineStatus(boolean isConnected) {
        // While disconnected, the subtitle shows the loading string rather than an offline text.
        subtitleText.setText(isConnected ? R.string.ss_online : R.string.ss_loading);
    }

    private void setupListeners(View root) {
        // The layout root must be a CoordinatorLayout, or this cast fails.
        headerCoordinator = ProfileHeaderCoordinator.create((CoordinatorLayout) root, false);

        // Focus changes move edit mode first, then recheck the email. Leaving the field with a
        // malformed address leaves the error shown; an empty field counts as valid.
        emailLayout.getMainInfoEditText().setOnFocusChangeListener((v, hasFocus) -> {
            updateEditState(hasFocus, emailLayout, EventCategories.Account.Single.email);
            if (!isValidEmail(emailLayout.getMainInfoEditText().getText())) {
                emailLayout.getMainInfoEditLayout().setErrorEnabled(true);
                emailLayout.getMainInfoEditLayout().setError(getResources().getString(R.string.invalid_email));
            } else {
                emailLayout.getMainInfoEditLayout().setErrorEnabled(false);
                emailLayout.getMainInfoEditLayout().setError(null);
            }
        });

        // Done saves only a trimmed address that passes both the format check and the length
        // limit. It then closes edit mode and consumes the action. In every other case it returns
        // false, so the keyboard stays open with the error showing. validateMaxLength signals a
        // failure through setError, which turns the error flag on, and that flag is what gets
        // checked.
        emailLayout.getMainInfoEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                String newEmail = v.getText().toString().trim();

                if (!isValidEmail(newEmail)) {
                    emailLayout.getMainInfoEditLayout().setError(getResources().getString(R.string.invalid_email));
                } else {
                    validateMaxLength(newEmail, getResources().getInteger(R.integer.edit_text_email_character_max_limit), emailLayout.getMainInfoEditLayout());
                    if (!emailLayout.getMainInfoEditLayout().isErrorEnabled()) {
                        updateProfileField(newEmail, "UPDATE_EMAIL");
                        actionMode.finish();
                        return true;
                    }
                }
            }
            return false;
        });

        // The status row enters and leaves edit mode like the email row, but has no format check
        // on focus change.
        statusLayout.getMainInfoEditText().setOnFocusChangeListener((v, hasFocus) -> updateEditState(hasFocus, statusLayout, EventCategories.Account.Single.status));

        statusLayout.getMainInfoEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Truncates only while the error flag is on and the trimmed text has reached the
                // limit. With a limit of 10 and 12 characters typed, the text is cut to its first
                // 10 characters, the cursor goes to the end and the error is cleared.
                if (!statusLayout.getMainInfoEditLayout().isErrorEnabled() || getResources().getInteger(R.integer.edit_text_status_input_character_max_limit) > (charSequence.toString().trim()).length()) {
                    return;
                }

                CharSequence sequence = charSequence.subSequence(0, getResources().getInteger(R.integer.edit_text_status_input_character_max_limit));
                statusLayout.getMainInfoEditText().setText(sequence);
                statusLayout.getMainInfoEditText().setSelection(sequence.length());
                statusLayout.getMainInfoEditLayout().setErrorEnabled(false);
                statusLayout.getMainInfoEditLayout().setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Done saves the trimmed status through updateStatus and closes edit mode only while no
        // error is shown; otherwise it returns false and the keyboard stays open.
        statusLayout.getMainInfoEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                String newStatus = v.getText().toString().trim();
                if (!statusLayout.getMainInfoEditLayout().isErrorEnabled()) {
                    if (!newStatus.endsWith("\n") && !newStatus.endsWith(" ")) {
                        updateStatus(newStatus);
                        actionMode.finish();
                        return true;
                    }
                    v.setText(newStatus.trim());
                }
            }
            return false;
        });

        // Gender and birthday open dialogs instead of inline editing; the balance row's extra
        // button only logs an analytics event.
        genderLayout.getEditInfoButton().setOnClickListener(v -> showGenderDialog());
        birthdayLayout.getEditInfoButton().setOnClickListener(v -> onBirthdayEdit());
        balanceLayout.getMoreButton().setOnClickListener((view) -> Analytics.logEvent(EventCategories.Account.Single.balanceSelection));
        editModeCallBack = new AccountFragment$EditModeCallBack(this);
        // The adapter starts empty; refreshHeader adds the cover and video pages once an activity
        // is available.
        headerPagerAdapter = new AccountFragment$HeaderPagerAdapter(this);
        pager.setAdapter(headerPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Redraws the dots, marks the newly selected one and then lets playHeaderVideo stop or
            // start the profile video for that page.
            @Override
            public void onPageSelected(int position) {
                updateHeaderDots();
                dotViews[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_selected_item));

                playHeaderVideo(position);
            }
        });

        // The floating button acts on the profile video, not the cover image.
        floatingButton.setOnClickListener(view -> pickCoverVideo());

        // When the content layout animates a size change, such as an error line appearing under a
        // row, the focused input is scrolled back into view. The cast requires the focused
        // EditText to sit two levels inside a ProfileInfoInputLayout.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (transitionType == LayoutTransition.CHANGING) {
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView instanceof EditText) {
                        scrollToLayout((ProfileInfoInputLayout)focusedView.getParent().getParent());
                    }
                }
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {}
        });
        // The scroll view's single child holds all the rows, so its layout changes are the ones
        // animated.
        ViewGroup contentLayout = (ViewGroup) nestedScrollView.getChildAt(0);
        contentLayout.setLayoutTransition(layoutTransition);
    }

    private void bindViews(View root) {
        pager = (ViewPager) root.findViewById(R.id.pager);
        dotsLayout = (LinearLayout) root.findViewById(R.id.view_pager_dots_layout);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar_layout);
        nestedScrollView = (NestedScrollView) root.findViewById(R.id.container_nested_scroll);
        keypadSpace = (Space) root.findViewById(R.id.keypad_edittext_space);
        avatarImage = (ElvavoImageView) root.findViewById(R.id.avatar_iv);
        avatarProgress = (ProgressBar) root.findViewById(R.id.avatar_pb);
        usernameText = (ElvavoTextView) root.findViewById(R.id.username_tv);
        subtitleText = (ElvavoTextView) root.findViewById(R.id.subtitle_tv);
        balanceLayout = (ProfileInfoSimpleLayout) root.findViewById(R.id.balance_layout);
        mobilePhoneLayout = (ProfileInfoSimpleLayout) root.findViewById(R.id.mobile_phone_layout);
        genderLayout = (ProfileInfoSimpleLayout) root.findViewById(R.id.gender_layout);
        birthdayLayout = (ProfileInfoSimpleLayout) root.findViewById(R.id.birthday_layout);
        emailLayout = (ProfileInfoInputLayout) root.findViewById(R.id.email_layout);
        statusLayout = (ProfileInfoInputLayout) root.findViewById(R.id.status_layout);
        floatingButton = (FloatingActionButton) root.findViewById(R.id.fab);

        avatarImage.setOnClickListener(avatarClickListener);
    }

    /**
     * Gaining focus starts edit mode, keeps the focus on the text field and logs the event. Losing
     * focus while this row is still the edit target hands focus to the row container, so edit mode
     * stays attached to the row.
     */
    void updateEditState(boolean hasFocus, ProfileInfoInputLayout layout, EventCategories.Account.Single analyticsEventCategory) {
        if (hasFocus) {
            startEditMode(layout);
            layout.getMainInfoEditText().requestFocus();
            Analytics.logEvent(analyticsEventCategory);
            return;
        }

        if (isEditModeActive() && editModeCallBack.isFocusedView(layout)) {
            layout.requestFocus();
        }
    }

    /**
     * A second row gaining focus during edit mode does not restart the action mode; the focused
     * view recorded first stays the target.
     */
    private void startEditMode(View view) {
        if (!isEditModeActive()) {
            editModeCallBack.setFocusedView(view);
            ((AppCompatActivity) getActivity()).startSupportActionMode(editModeCallBack);
        }
    }

    /**
     * Acts only on the focused row: it collapses the app bar with animation, then scrolls so the
     * scroll offset equals the row's bottom plus the keyline margin. For example, a row ending at
     * 1200 px with a 90 px margin scrolls to 1290.
     */
    void scrollToLayout(ProfileInfoInputLayout layout) {

        if (layout.hasFocus()) {
            appBarLayout.setExpanded(false, true);
            int scrollToY = layout.getBottom() + (int) getResources().getDimension(R.dimen.keyline_30);
            nestedScrollView.smoothScrollTo(0, scrollToY);
        }
    }

    /**
     * onSelect routes every choice through handleDialogSelection and its permission step.
     * onSelectSdk handles only a camera image, starting a cropping PickMediaSession directly under
     * request 1001; any other choice there is ignored.
     */
    void showImagePicker(ProfileImagePreviewActivity.PreviewTarget previewTarget, boolean startWithGallery) {
        PickMediaDialog.show2(getActivity(), startWithGallery, previewTarget, new PickMediaDialog.CallBack() {
            @Override
            public void onSelect(PickMediaDialog.DialogSelect select) {
                handleDialogSelection(select, (previewTarget == ProfileImagePreviewActivity.PreviewTarget.PROFILE_AVATAR));
            }

            public void onSelectSdk(PickMediaDialog.DialogSelect select) {
                Activity activity = getActivity();
                if (activity == null) {
                    Log.debug(TAG, "onSelectSDK activity is null");
                    return;
                }

                Fragment fragment = AccountFragment.this;
                boolean isProfile = (previewTarget == ProfileImagePreviewActivity.PreviewTarget.PROFILE_AVATAR);

                switch (select) {
                    case SELECT_IMAGE_FROM_CAMERA:
                        Log.debug(TAG, "onSelectSDK Camera");
                        PickMediaSession.start(fragment, createPickerBuilder(isProfile ? PickMediaSession.ImageType.PROFILE_AVATAR : PickMediaSession.ImageType.PROFILE_COVER),
                                PickMediaSession.Task.CAMERA, 1001);
                        break;
                }
            }

            public void onClosed() {

            }
        });
    }

    /**
     * Compares the trimmed length. With a limit of 50, 51 characters set the error text, which
     * also enables the error flag; 50 or fewer clear both.
     */
    void validateMaxLength(String input, int maxLimit, TextInputLayout layout) {
        if (input.trim().length() > maxLimit) {
            layout.setError(getResources().getString(R.string.max_num_of_characters, maxLimit));
        } else {
            layout.setErrorEnabled(false);
            layout.setError(null);
        }
    }

    /**
     * Rebuilds the dot row from scratch. A reused dot is detached from its old parent first, since
     * addView throws for a view that already has one. The row is hidden when there is only one
     * page, and dot 0 starts out selected.
     */
    private void updateHeaderDots() {
        headerPageCount = headerPagerAdapter.getCount();
        if (dotsLayout.getChildCount() > 0) {
            dotsLayout.removeAllViews();
        }

        for (int i = 0; i < headerPageCount; i++) {
            if (dotViews[i] == null) {
                dotViews[i] = new ImageView(getContext());
            } else {
                ViewGroup dotParent = (ViewGroup) dotViews[i].getParent();
                if (dotParent != null) {
                    dotParent.removeView(dotViews[i]);
                }
            }

            dotViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_not_selected_item));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int)this.getResources().getDimension(R.dimen.keyline_4), 0, (int)this.getResources().getDimension(R.dimen.keyline_4), 0);
            dotsLayout.addView(dotViews[i], lp);
        }

        dotsLayout.setVisibility(headerPageCount > 1 ? View.VISIBLE : View.GONE);

        // The first dot is selected by default
        dotViews[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_selected_item));
    }

    /**
     * Pickers started from the dialog crop the result but offer no further editing.
     */
    PickMediaSession.Builder createPickerBuilder(PickMediaSession.ImageType imageType) {
        return new PickMediaSession.Builder().setImageType(imageType)
                .setCropEnabled(true)
                .setAllowEdit(false);
    }

    /**
     * Both the ElvavoMe thumbnail and the profile thumbnail count as the avatar. If an image was
     * already loaded, it opens in preview under request 8910 (read back in onActivityResult).
     * Otherwise the picker dialog opens.
     */
    void pickProfileImage(UserProfile.ProfileImageType profileImageType) {
        boolean isElvavoMeThumb = profileImageType == UserProfile.ProfileImageType.maaiime_thumbnail;
        boolean isProfileThumb = profileImageType == UserProfile.ProfileImageType.profile_thumbnail;
        final boolean isAvatar = isElvavoMeThumb || isProfileThumb;
        ProfileImagePreviewActivity.PreviewTarget previewTarget = isAvatar
                ? ProfileImagePreviewActivity.PreviewTarget.PROFILE_AVATAR
                : ProfileImagePreviewActivity.PreviewTarget.PROFILE_COVER_IMAGE;

        Uri lastImageUri = isAvatar ? avatarFetcher.uri : coverFetcher.uri;
        if (lastImageUri != null) {
            // A previous image exists, so it opens in preview with the original kept; the
            // preview's choice comes back under request 8910.
            PickMediaSession.startWithUri(this,
                    new PickMediaSession.Builder()
                            .setImageType(isAvatar ? PickMediaSession.ImageType.PROFILE_AVATAR : PickMediaSession.ImageType.PROFILE_COVER)
                            .setKeepOriginal(true),
                    PickMediaSession.Task.PREVIEW,
                    8910,
                    lastImageUri);
            return;
        }

        showImagePicker(previewTarget, false);
    }

    /**
     * With a profile video present, write permission is requested under 409 and the flow continues
     * in the permission result; without one, the picker opens for a cover video.
     */
    void pickCoverVideo() {
        Analytics.logEvent(EventCategories.ElvavoMe.Single.elvavoMeView);

        if (hasElvavoMeVideo()) {
            ((MainActivity) getActivity()).requestPermissionAction(PermissionRequestAction.WriteExternal, 409);
        } else {
            showImagePicker(ProfileImagePreviewActivity.PreviewTarget.PROFILE_COVER_VIDEO, false);
        }
    }

    /**
     * OK stores the adapter's selection. "Not specified", in any letter case, is sent as null so
     * the gender is cleared rather than saved as text. Cancel and dismissal change nothing.
     */
    void showGenderDialog() {
        AlertDialog.Builder alertDialogBuilder = ElvavoDialogFactory.getInstance().newBuilder(getContext());
        AccountFragment$DialogPickerAdapter adapter = new AccountFragment$DialogPickerAdapter(this, getContext(), R.layout.simple_list_item_single_choice);
        alertDialogBuilder.setAdapter(adapter, null);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            String selectedGender = adapter.getSelectedValue();
            if (!"Not specified".equalsIgnoreCase(selectedGender)) {
                updateProfileField(selectedGender, "UPDATE_GENDER");
            } else {
                updateProfileField(null, "UPDATE_GENDER");
            }
        });
        alertDialogBuilder.setTitle(R.string.PROFILE_GENDER);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.create().show();
        Analytics.logEvent(EventCategories.Account.Single.gender);
    }

    /**
     * Logs the event before opening the picker, so cancelled edits are counted too.
     */
    void onBirthdayEdit() {
        Analytics.logEvent(EventCategories.Account.Single.age);
        showBirthdayPicker();
    }

    /**
     * With allowEmpty false, an empty string fails. With a limit of 5, "abcde" passes and "abcdef"
     * fails in either mode.
     */
    boolean isValidLength(String text, int maxLimit, boolean allowEmpty) {
        int length = text.length();
        return allowEmpty ? length <= maxLimit : length > 0 && length <= maxLimit;
    }

    /**
     * The database is read on a worker thread unless a profile is already cached. The result is
     * applied on the main thread only if the fragment is visible and the cache is still empty, so
     * a profile stored meanwhile by refreshProfileAsync is not overwritten. Balance and phone come
     * from separate database reads, not from the profile.
     */
    final void loadUserProfile() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final UserProfile profile = userProfile != null ? userProfile : ElvavoDatabase$User.getUserProfile();
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (!isVisible()) {
                        return;
                    }

                    if (userProfile == null) {
                        userProfile = profile;

                        loadAvatar(userProfile.getImageUrl());
                        refreshHeader();

                        setUsername(userProfile.getName());

                        BalanceUtils.bindProfileBalance(balanceLayout, ElvavoDatabase$User.getCreditInformation().getCurrencyCode(), ElvavoDatabase$User.getCreditInformation().getCurrentBalance());
                        mobilePhoneLayout.setMainText(ElvavoDatabase$User.getFormattedPhoneNumber());
                        genderLayout.setMainText(userProfile.getSex());
                        birthdayLayout.setMainText(userProfile.getBirthday());
                    }

                });
            }
        });
    }

    /**
     * A null name leaves the previous text. Otherwise the handler ellipsizes without cutting an
     * emoji in half.
     */
    void setUsername(String username) {
        if (username != null) {
            ElvavoTextView.EmojiEllipsizeTextHandler emojiEllipsizeHande = new ElvavoTextView.EmojiEllipsizeTextHandler(usernameText, username);
            usernameText.setEmojiEllipsizeTextHandler(emojiEllipsizeHande);
            emojiEllipsizeHande.applyEllipsize();
        }
    }

    /**
     * Any state other than PENDING_NO and SYNCED_NO counts as having a video, including pending
     * uploads.
     */
    final boolean hasElvavoMeVideo() {
        ElvavoMediaUtil.ElvavoMeState state = ElvavoMediaUtil.getInstance().getElvavoMeState(ElvavoDatabase$User.currentUser.getString());
        return !(state == ElvavoMediaUtil.ElvavoMeState.PENDING_NO || state == ElvavoMediaUtil.ElvavoMeState.SYNCED_NO);
    }

    /**
     * The flag is stored before the fetch starts, because onElvavoMeFailed reads it to decide on a
     * retry. Results arrive through onElvavoMeReady or onElvavoMeFailed.
     */
    void playUsersElvavoMe(boolean playDefaultElvavoMe) {
        Log.debug(TAG, "playUsersElvavoMe");
        fetchingDefaultElvavoMe = playDefaultElvavoMe;
        ElvavoMediaUtil.getInstance().fetchElvavoMe(ElvavoDatabase$User.currentUser.getString(), AccountFragment.this, false, playDefaultElvavoMe);
    }

    /**
     * Unlike loadUserProfile, this reads the database every time and replaces the cache, so it is
     * the one to call after a change on the server.
     */
    final void refreshProfileAsync() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                userProfile = ElvavoDatabase$User.getUserProfile();
                // Switch to Main thread for setting views.
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (!isVisible()) {
                        return;
                    }

                    refreshHeader();
                    loadAvatar(userProfile.getImageUrl());

                    BalanceUtils.bindProfileBalance(balanceLayout, ElvavoDatabase$User.getCreditInformation().getCurrencyCode(), ElvavoDatabase$User.getCreditInformation().getCurrentBalance());
                    if (userProfile != null) {
                        setUsername(userProfile.getName());
                        mobilePhoneLayout.setMainText(ElvavoDatabase$User.getFormattedPhoneNumber());
                        genderLayout.setMainText(userProfile.getSex());
                        birthdayLayout.setMainText(userProfile.getBirthday());
                    }
                });
            }
        });
    }

    boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches()) || TextUtils.isEmpty(target);
    }

    /**
     * The stored birthday is expected as year-month-day. "1990-07-15" opens at year 1990, month
     * index 6, day 15; a month outside 1 to 12 falls back to index 0. With no birthday stored, the
     * picker opens on today's day and month, 13 years back.
     */
    private void showBirthdayPicker() {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int year;
        int month;
        int day;
        String profileBirthday = ElvavoDatabase$User.profileBirthday.getString();

        if (!(TextUtils.isEmpty(profileBirthday))) {
            String[] birthdays = profileBirthday.split("-");
            year = Integer.parseInt(birthdays[0]);
            month = Integer.parseInt(birthdays[1]);
            day = Integer.parseInt(birthdays[2]);
            month = ((month >= 1) && (month <= 12)) ? (month - 1) : 0;
        } else {
            year = currentYear - 13;
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // The parsing above does not need the activity; only the dialog does.
        if (getActivity() == null) {
            return;
        }

        // The last two arguments are currentYear - 100 and currentYear - 13.
        datePickerDialog = new ElvavoDatePickerDialog(getActivity(),
                R.style.MyDatePickerDialogTheme,
                year,
                month,
                day,
                currentYear - 100,
                currentYear - 13);

        // Delete clears the birthday on the server by sending null.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.DELETE),
                (dialog, which) -> {
                    Analytics.logEvent(EventCategories.Account.Single.ageDelete);
                    updateProfileField(null, "UPDATE_BIRTHDAY");
                    datePickerDialog.cancel();
                });

        // The picker's month is zero-based, hence the + 1: year 1990, month index 6 and day 5 are
        // sent as "1990-07-05".
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.ALERT_POPUP_OK),
                (dialog, which) -> {
                    Analytics.logEvent(EventCategories.Account.Single.ageOk);
                    ElvavoDatePickerDialog dateDialog = (ElvavoDatePickerDialog) dialog;
                    if (dateDialog == null) {
                        Log.debug(TAG, "showBirthdayPicker: mDatePickerDialog is null! return");
                        return;
                    }

                    DatePicker dp = dateDialog.getDatePicker();
                    if (dp == null) {
                        Log.debug(TAG, "showBirthdayPicker: dp is null! return");
                        return;
                    }

                    updateProfileField(String.format("%04d-%02d-%02d", dp.getYear(), (dp.getMonth() + 1), dp.getDayOfMonth()), "UPDATE_BIRTHDAY");
                });

        // The selectable date is capped at yesterday on the picker itself, on top of the year
        // bounds given to the dialog.
        final Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DAY_OF_MONTH, -1);

        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * Needs an attached activity and a live connection; otherwise it reloads the views and shows
     * the no-network dialog. The edit applies to a fresh database copy of the profile, and an
     * unknown action returns before any request. A failure is handled both when the call returns a
     * code other than NO_ERROR and when the callback reports one. On success the views are reread
     * through refreshProfileAsync.
     */
    void updateProfileField(String updatedValue, String broadcastAction) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.error(TAG, "Activity was released!");
            return;
        }

        IElvavoConnect connect = ElvavoConnectImpl.getInstance();
        if (connect == null || !connect.isConnected()) {
            Log.error(TAG, "Elvavo connect is missing to update Status!");

            // Reset views since nothing was updated.
            loadUserProfile();

            Dialog noNetwork = ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity);
            noNetwork.show();
            return;
        }

        // This local variable shadows the userProfile field, so the cached profile is replaced
        // only after the server confirms.
        UserProfile userProfile = ElvavoDatabase$User.getUserProfile();

        switch (broadcastAction) {
            case "UPDATE_GENDER":
                // Repeats the dialog's mapping, so callers that pass the text are handled as well.
                if ("Not specified".equalsIgnoreCase(updatedValue)) {
                    updatedValue = null;
                }

                userProfile.setSex(updatedValue);
                break;
            case "UPDATE_BIRTHDAY":
                userProfile.setBirthday(updatedValue);
                break;
            case "UPDATE_EMAIL":
                userProfile.setEmail(updatedValue);
                break;
            default:
                return;
        }

        int resultCode = connect.updateUserProfile(userProfile, new ValueService() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log.debug(TAG, "Error when trying to update " + broadcastAction + ". Code: " + errorCode + " Reason: " + errorMessage);
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (!isVisible()) {
                        return;
                    }

                    showErrorDialog(errorCode);

                    // Reset views since nothing was updated.
                    loadUserProfile();
                });
            }

            @Override
            public void onValueSuccess() {
                Log.debug(TAG, broadcastAction + " updated successfully!");
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (isVisible()) {
                        refreshProfileAsync();
                    }
                });
            }
        });
        // A failure code returned right away means the callback may never fire, so the error is
        // shown here as well.
        if (ElvavoError.NO_ERROR.getCode() != resultCode) {
            showErrorDialog(resultCode);

            // Reset views since nothing was updated.
            loadUserProfile();
        }
    }

    /**
     * Follows the same connection and failure handling as updateProfileField, but sends only the
     * status text. On success it leaves the views as edited, since the text already shows the new
     * status.
     */
    void updateStatus(String status) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.error(TAG, "Activity was released!");
            return;
        }

        IElvavoConnect connect = ElvavoConnectImpl.getInstance();
        if (connect == null || !connect.isConnected()) {
            Log.error(TAG, "Elvavo connect is missing to update Status!");

            // Reset views since nothing was updated.
            loadUserProfile();

            Dialog noNetwork = ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity);
            noNetwork.show();
            return;
        }

        // An empty status is replaced by the default status string, so the server never receives
        // an empty value from here.
        if (TextUtils.isEmpty(status)) {
            status = getString(R.string.ss_status_state);
        }

        int resultCode = connect.updateStatus(status.trim(), new ValueService() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log.debug(TAG, "Error when trying to update status. Code: " + errorCode + " Reason: " + errorMessage);
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (!isVisible()) {
                        return;
                    }

                    showErrorDialog(errorCode);

                    // Reset views since nothing was updated.
                    loadUserProfile();
                });
            }

            @Override
            public void onValueSuccess() {
                Log.debug(TAG, "Status updated successfully!");
            }
        });
        if (ElvavoError.NO_ERROR.getCode() != resultCode) {
            Log.error(TAG, "Error updating User Status!");

            // Reset views since nothing was updated.
            loadUserProfile();
        }
    }

    /**
     * The video player always sits on page 1. It is stopped first on every page change, and
     * playback may throw IllegalStateException, which is only logged. Selecting page 1 plays the
     * stored URI and loops it from the start for as long as page 1 stays current.
     */
    void playHeaderVideo(int index) {
        if (!headerPagerAdapter.hasMultiplePages()) {
            return;
        }

        VideoView videoView = (VideoView) headerPagerAdapter.getPage(1).findViewById(R.id.videoPreviewPlayer);
        try {
            // Stop playing any VideoView first.
            videoView.stopPlayback();

        } catch (IllegalStateException e) {
            Log.error(TAG, "Exception throw stopping ElvavoMe Header!");
        }

        // Play ElvavoMe video now.
        if (index == 1) {
            if (videoUri != null) {
                videoView.setVideoURI(videoUri);
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // verify if page 1 is the current page. If not then do not replay the video
                        if(pager.getCurrentItem()  == 1) {
                            // replay the video again and again
                            videoView.seekTo(0);
                            videoView.start();
                        }
                    }
                });
                videoView.start();
            } else {
                // Without a URI, the default clip is fetched instead. onElvavoMeReady stores the
                // new URI, which is used the next time page 1 is selected.
                Log.error(TAG, "Video URI is empty to play ElvavoMe!");
                playUsersElvavoMe(true);
            }
        }
    }

    /**
     * Returns early before the activity is attached or before setupListeners has made the adapter.
     * The cover and video pages are built once, when the adapter has fewer than two; later calls
     * only redraw the dots and reload the cover.
     */
    final void refreshHeader() {
        if (getActivity() == null) {
            return;
        }

        final boolean nothingLoaded = headerPagerAdapter == null;
        if (nothingLoaded) {
            return;
        }

        if (!headerPagerAdapter.hasMultiplePages()) {
            final ElvavoImageView cover = new ElvavoImageView(getContext());
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickProfileImage(UserProfile.ProfileImageType.profile_cover);
                }
            });

            View actualHeader = getActivity().getLayoutInflater().inflate(R.layout.profile_page_header, null);
            VideoView elvavoMeVideo = (VideoView) actualHeader.findViewById(R.id.videoPreviewPlayer);
            // Returning true consumes every touch on the video, so taps there do nothing.
            elvavoMeVideo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // The order matters: loadCover casts page 0 to ElvavoImageView, and playHeaderVideo
            // looks for the video player on page 1.
            headerPagerAdapter.addPage(0, cover);
            headerPagerAdapter.addPage(1, actualHeader);
        }

        updateHeaderDots();
        loadCover(null);
    }

    /**
     * activityCalled is set before the permission request, because the request's result arrives
     * later and the upload reads the flag then. Codes: gallery image 401 for the avatar and 403
     * for the cover, camera image 402 and 404, gallery video 406, camera video 407 and video
     * deletion 408. Image deletion needs no permission and runs directly.
     */
    private void handleDialogSelection(PickMediaDialog.DialogSelect select, boolean isProfile) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }
        activityCalled = isProfile;

        switch (select) {
            case SELECT_IMAGE_FROM_GALLERY:
                mainActivity.requestPermissionAction(PermissionRequestAction.WriteExternal, isProfile ? 401 : 403);
                break;

            case SELECT_VIDEO_FROM_GALLERY:
                mainActivity.requestPermissionAction(PermissionRequestAction.WriteExternal, 406);
                break;

            case SELECT_IMAGE_FROM_CAMERA:
                mainActivity.requestPermissionAction(PermissionRequestAction.UseCamera, isProfile ? 402 : 404);
                break;

            case SELECT_VIDEO_FROM_CAMERA:
                mainActivity.requestPermissionAction(PermissionRequestAction.UseCamera, 407);
                break;

            case SELECT_DELETE_IMAGE:
                deleteUserPhoto(isProfile);
                break;

            case SELECT_DELETE_VIDEO:
                mainActivity.requestPermissionAction(PermissionRequestAction.WriteExternal, 408);
                break;

            default:
                break;
        }
    }

    /**
     * Needs an attached activity, a connection and an existing file. The new image is shown from
     * the local file at once while the upload runs. Success clears the fetcher's URI again and
     * broadcasts the change, so profileUpdatedReceiver reloads from the server. Failure only shows
     * the error dialog, so the local image stays on screen.
     */
    private void uploadUserPhoto(String filePath, boolean isProfile) {
        Log.debug(TAG, "UploadUserPhoto is Profile: " + isProfile);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.debug(TAG, "This fragment has been released from activity.");
            return;
        }

        IElvavoConnect connect = ElvavoConnectImpl.getInstance();
        if (connect == null || !connect.isConnected()) {
            Log.error(TAG, "Cannot start update Photo without ElvavoConnect!");
            Dialog noNetwork = ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity);
            noNetwork.show();
            return;
        }

        File imageFile = new File(filePath);
        if (Strings.isNullOrEmpty(filePath) || !imageFile.exists()) {
            Log.error(TAG, "Upload photo failed. Due of missing file!");
            return;
        }

        if (isProfile) {
            connect.uploadProfileFile(imageFile, new ValueService() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    Log.debug(TAG, "Error when trying to update profile photo. Code: " + errorCode + " Reason: " + errorMessage);
                    ElvavoServiceExecutor.postToMainThread(() -> {
                        if (isVisible()) {
                            showErrorDialog(errorCode);
                        }
                    });
                }

                @Override
                public void onValueSuccess() {
                    ElvavoServiceExecutor.postToMainThread(() -> {
                        avatarFetcher.uri = null;
                        broadcastProfileUpdate(AccountFragment$ProfileItem.ProfileImage);
                    });
                }
            });

            // Invalidate this URI to prevent load with an old path.
            avatarFetcher.uri = null;
            // The local file URI is shown before the server confirms the upload.
            loadAvatar(FileUtil.getFileUri(getContext(), imageFile).toString());
        } else {
            connect.uploadCoverFile(imageFile, new ValueService() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    Log.debug(TAG, "Error when trying to update cover photo. Code: " + errorCode + " Reason: " + errorMessage);
                    ElvavoServiceExecutor.postToMainThread(() -> {
                        if (isVisible()) {
                            showErrorDialog(errorCode);
                        }
                    });
                }

                @Override
                public void onValueSuccess() {
                    ElvavoServiceExecutor.postToMainThread(() -> {
                        coverFetcher.uri = null;
                        broadcastProfileUpdate(AccountFragment$ProfileItem.CoverImage);
                    });
                }
            });

            // Invalidate this URI to prevent load with an old path.
            coverFetcher.uri = null;
            loadCover(FileUtil.getFileUri(getContext(), imageFile).toString());
        }
    }

    /**
     * Removing the avatar asks for confirmation first, while the cover is removed at once. Both
     * share one listener, which clears the matching fetcher URI and broadcasts the change on
     * success.
     */
    private void deleteUserPhoto(final boolean isProfile) {
        Log.debug(TAG, "DeleteUserPhoto is Profile: " + isProfile);
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.debug(TAG, "This fragment has been released from activity.");
            return;
        }

        IElvavoConnect connect = ElvavoConnectImpl.getInstance();
        if (connect == null || !connect.isConnected()) {
            Log.error(TAG, "Cannot start update Photo without ElvavoConnect!");
            Dialog noNetwork = ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity);
            noNetwork.show();
            return;
        }

        final ValueService listener = new ValueService() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log.debug(TAG, "Error when trying to delete photo. Code: " + errorCode + " Reason: " + errorMessage);
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (isVisible()) {
                        showErrorDialog(errorCode);
                    }
                });
            }

            @Override
            public void onValueSuccess() {
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (isProfile) {
                        avatarFetcher.uri = null;
                        broadcastProfileUpdate(AccountFragment$ProfileItem.ProfileImage);
                    } else {
                        coverFetcher.uri = null;
                        broadcastProfileUpdate(AccountFragment$ProfileItem.CoverImage);
                    }
                });
            }
        };

        if (isProfile) {
            ElvavoDialogFactory.getInstance().buildWithOkCancel(activity,
                    null,
                    getString(R.string.PROFILE_REMOVE_IMAGE_MSG),
                    (dialog, which) -> clearProfileImage(connect, true, listener),
                    null).show();

        } else {
            clearProfileImage(connect, false, listener);
        }
    }

    /**
     * Removes the avatar (isProfile) or the cover from the user's profile on the server.
     */
    private void clearProfileImage(IElvavoConnect connect, boolean isProfile, ValueService listener) {
        UserProfile update = ElvavoDatabase$User.getUserProfile();
        if (isProfile) {
            // Empty strings clear the image fields in the profile that is sent.
            update.setImageUrl("");
            update.setImageThumbnailUrl("");
        } else {
            update.setCoverUrl("");
        }
        int resultCode = connect.updateUserProfile(update, listener);
        if (ElvavoError.NO_ERROR.getCode() != resultCode) {
            // A synchronous failure code is forwarded to the same onFailed path as a server
            // failure, with no message.
            listener.onFailed(resultCode, null);
        }
    }

    /**
     * Sent through the local broadcast manager, so only in-process receivers such as
     * profileUpdatedReceiver see it; nothing is sent once the fragment has left its activity.
     */
    void broadcastProfileUpdate(AccountFragment$ProfileItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent serviceIntent = new Intent("com.elvavo.elvavo.event.user_profile_updated");
        serviceIntent.putExtra("updated_item", item);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(serviceIntent);
    }

    /**
     * Does nothing without an activity; callers on background paths check visibility first.
     */
    void showErrorDialog(int errorCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Dialog requestError = ElvavoDialogFactory.getInstance().createRequestErrorDialog(activity, errorCode);
        requestError.show();
    }

    /**
     * Deletes the file, then has the media scanner rescan the path so the media index drops the
     * entry.
     */
    private void deletePhotoFile(String filePath) {
        // delete the file
        FileUtil.deleteFile(new File(filePath));

        // let the media scanner drop the deleted file
        MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, null);
    }

    /**
     * The result lands in avatarFetcher, whose uri is what pickProfileImage later previews.
     */
    final void loadAvatar(String path) {
        ImageManager.getInstance().loadAvatarSingleWithCallback(avatarImage, path, avatarFetcher);
    }

    /**
     * Page 0 must already exist and be a ElvavoImageView. refreshHeader adds it before calling
     * this.
     */
    final void loadCover(String path) {
        ImageManager.getInstance().loadCoverWithCallback((ElvavoImageView) headerPagerAdapter.getPage(0), path, coverFetcher);
    }

    /**
     * Returns silently when the activity is gone or finishing, since the camera needs a live
     * activity to start from.
     */
    void openVideoCamera(final VideoCameraHelper.Type type) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        VideoCameraHelper.launchElvavoCamera(this, getActivity(), type);
    }

    /**
     * All three parts are checked because the action mode can exist before editing begins and the
     * callback object can be absent before setupListeners runs.
     */
    final boolean isEditModeActive() {
        return actionMode != null && editModeCallBack != null && editModeCallBack.isEditing();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back while the video page is showing starts a new fetch, using the default clip
        // when the user has no video.
        if (pager.getCurrentItem() == 1) {
            boolean playDefaultElvavoMe = !hasElvavoMeVideo();
            playUsersElvavoMe(playDefaultElvavoMe);
        }

        // log screen view
        Analytics.logScreen(getActivity(), "Account screen", TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.debug(TAG, "onActivityResult");
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 8910:
                if (!intent.hasExtra("USER_CHOOSE")) {
                    break;
                }

                String userSelect = intent.getStringExtra("USER_CHOOSE");
                String previewFrom = intent.getStringExtra("PREVIEW_FROM");

                ProfileImagePreviewActivity.PreviewTarget previewTarget = (previewFrom != null)
                        ? ProfileImagePreviewActivity.PreviewTarget.valueOf(previewFrom)
                        : ProfileImagePreviewActivity.PreviewTarget.CHAT;
                activityCalled = previewTarget == ProfileImagePreviewActivity.PreviewTarget.PROFILE_AVATAR;
                if (userSelect != null) {
                    handleDialogSelection(PickMediaDialog.DialogSelect.valueOf(userSelect), activityCalled);
                }
                break;

            // Both codes carry the finished file path under PICK_MEDIA_READY_KEY and take the same
            // upload path.
            case 897:
            case 899:
                if (intent != null && intent.hasExtra("PICK_MEDIA_READY_KEY")) {
                    final String outputed = intent.getStringExtra("PICK_MEDIA_READY_KEY");
                    onPickMediaReady(requestCode, new File(outputed));
                }
                break;
        }
    }

    /**
     * The request code does not steer anything; activityCalled alone picks an avatar or a cover
     * upload.
     */
    public void onPickMediaReady(int requestCode, File outputedImage) {
        Log.debug(TAG, "onPickMediaReady outputFile " + outputedImage);

        if (outputedImage != null) {
            uploadUserPhoto(outputedImage.getAbsolutePath(), activityCalled);
        } else {
            Log.error(TAG, "No processed result from Adobe sdk");
        }
    }

    @Override
    public void onElvavoMeReady(Uri videoPath, boolean isDefaultElvavoMe) {
        Log.debug(TAG, "onVideoFetchComplete videoPath: " + videoPath + " isDefaultElvavoMe: " + isDefaultElvavoMe);
        videoUri = videoPath;

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) {
                    return;
                }

                refreshProfileAsync();
            }
        });
    }

    @Override
    public void onElvavoMeFailed(boolean isDefaultElvavoMe) {
        if (!fetchingDefaultElvavoMe) {
            playUsersElvavoMe(true);
        }
    }

    /**
     * The three path methods are no-ops: this screen takes no path input.
     */
    @Override
    public void setPath(String path) {
        // Not apply for this fragment.
    }

    @Override
    public void setPaths(Map<String, String> paths) {
        // Not apply for this fragment.
    }

    @Override
    public void reset() {
        // Not apply for this fragment.
    }
}
