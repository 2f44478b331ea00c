/*
 * Keeps a NavigationView side menu and its profile header in step with configuration and user
 * data. The constructor inspects the header first. It then removes menu rows whose fragments are
 * disabled, records where the profile and balance rows are, and registers three listeners: a
 * global balance receiver, a local profile-update receiver, and an image-change listener held
 * through a weak reference. These listeners feed updateBalance, updateViews and
 * updateProfilePicture, and each of those returns early while headerAvailable is false. Row taps
 * and header taps both go through onNavigationItemSelected to the activity's listener, and release
 * unregisters the two receivers.
 */
package com.elvavo.elvavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.ui.profile.AccountFragment;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.utils.image.FetchUriCallback;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.ElvavoImageUtil$RequestType;
import com.elvavo.elvavo.utils.ElvavoImageUtil$UserImageChangeListener;
import com.elvavo.elvavo.ui.profile.AccountFragment$ProfileItem;

public class SlideMenuManager implements NavigationView.OnNavigationItemSelectedListener, ElvavoImageUtil$UserImageChangeListener {
    private static final String logTag = SlideMenuManager.class.getSimpleName();

    // Commands for updateViews() sent when the user profile changes
    private static final int UPDATE_NAME = 22;
    /**
     * Both command values share one switch with R.id.user_account_row in updateViews, so they must
     * stay distinct from that resource id.
     */
    private static final int UPDATE_PROFILE_IMAGE = 33;

    /**
     * Maps each fragment that has a menu row to that row's id. As a BiMap it rejects a second
     * fragment bound to the same row id, which keeps the inverse lookup in fragmentForMenuId
     * unambiguous.
     */
    private static BiMap<FragmentInfo, Integer> fragmentRowIds = HashBiMap.create();

    static {
        fragmentRowIds.put(FragmentInfo.PROFILE, R.id.profile_row);
        fragmentRowIds.put(FragmentInfo.FIND_FRIENDS, R.id.add_friends_row);
        fragmentRowIds.put(FragmentInfo.DIAL_PAD, R.id.keypad_row);
        fragmentRowIds.put(FragmentInfo.STORE, R.id.store_row);
        fragmentRowIds.put(FragmentInfo.SETTING, R.id.settings_row);
        fragmentRowIds.put(FragmentInfo.RATE_TABLE, R.id.rates_table_row);
    }

    private static String getTag() {
        return logTag;
    }

    NavigationView navigationView;
    private final MainActivity activity;
    private NavigationView.OnNavigationItemSelectedListener selectionListener;

    /**
     * Positions of the profile and balance rows found during the constructor's scan; -1 means the
     * row was not seen.
     */
    int profileRowIndex = -1, balanceRowIndex = -1;

    private ElvavoImageView accountIconView;
    private ElvavoImageView accountRowView;
    private ElvavoTextView userNameView;
    private ElvavoTextView userPhoneView;
    /**
     * Registered with ElvavoImageUtil through a wrapper that only weakly references this manager.
     */
    private ElvavoImageUtil$UserImageChangeListener userImageListener = new MUserImageChangeListener(this);
    private UIUpdateEventListener uiUpdateListener = new UIUpdateEventListener(this);

    /**
     * Registered on the activity in the constructor and refreshes the balance row on each balance
     * broadcast. updateBalance itself skips the work when there is no header.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (balanceRowIndex >= 0) {
                updateBalance(navigationView.getMenu().getItem(balanceRowIndex));
            }
        }
    };

    /**
     * Last row chosen by the user or found checked; setCheckedFragment uses it to decide whether
     * the visible check must be cleared.
     */
    private MenuItem selectedItem = null;

    /**
     * Set by setupHeader. It is false when there is no header or the profile fragment is disabled,
     * and every view-updating method returns early on false.
     */
    private boolean headerAvailable = false;

    public SlideMenuManager(MainActivity activity, NavigationView navigationView, NavigationView.OnNavigationItemSelectedListener selectionListener) {
        this.navigationView = navigationView;
        this.activity = activity;
        this.selectionListener = selectionListener;

        this.navigationView.setNavigationItemSelectedListener(this);
        // Must run before the scan below, because whether the balance row is kept depends on
        // headerAvailable.
        setupHeader();

        // Remove disabled items
        for (int i = navigationView.getMenu().size() - 1; i >= 0; i--) {
            // The scan walks from the last row to the first, so removing the current row does not
            // shift the positions of rows not yet visited.
            MenuItem item = navigationView.getMenu().getItem(i);
            switch (item.getItemId()) {
                case R.id.profile_row:
                    profileRowIndex = i;
                    break;
                case R.id.balance_row:
                    // The balance row has no fragment, so continue skips the enablement check. It
                    // is removed when there is no header and otherwise filled with the current
                    // balance.
                    balanceRowIndex = i;
                    if (!headerAvailable) {
                        navigationView.getMenu().removeItem(item.getItemId());
                    } else {
                        updateBalance(navigationView.getMenu().getItem(i));
                    }
                    continue;
            }

            // If fragment not enabled, remove menu row
            if (!ConfigUtils.isFragmentEnabled(fragmentForMenuId(navigationView.getMenu().getItem(i).getItemId()))) {
                // A row is removed when ConfigUtils reports its fragment disabled; otherwise a row
                // already marked checked becomes selectedItem.
                navigationView.getMenu().removeItem(item.getItemId());
            } else if (item.isChecked()) {
                selectedItem = navigationView.getMenu().getItem(i);
            }
        }

        // Global receiver on the activity; release unregisters it.
        activity.registerReceiver(balanceReceiver, BalanceUtils.getBalanceIntentFilter());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvavo.elvavo.event.user_profile_updated");
        intentFilter.addAction("com.elvavo.elvavo.main.broadcast.update.msg.count.notification");
        // UIUpdateEventListener acts only on the profile-updated action; the message-count action
        // reaches it but matches no case.
        LocalBroadcastManager.getInstance(navigationView.getContext()).registerReceiver(uiUpdateListener, intentFilter);
        // Listens for image changes of the current user, keyed by the string from
        // ElvavoDatabase$User.currentUser.
        ElvavoImageUtil.getInstance().registerListener(ElvavoDatabase$User.currentUser.getString(), userImageListener);

        // Initial fill of name, pictures and phone number in the header.
        updateViews(R.id.user_account_row);
    }

    /**
     * Exceptions from unregistering the global receiver are swallowed, so the local receiver is
     * still unregistered afterwards.
     */
    public void release() {
        if (activity != null) {
            if (balanceReceiver != null) {
                try {
                    activity.unregisterReceiver(balanceReceiver);
                } catch (Exception e) {
                }
            }

            if (uiUpdateListener != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(uiUpdateListener);
            }
        }
    }

    /**
     * Decides headerAvailable. With the profile fragment disabled the header is removed. Otherwise
     * the header views are cached and a header tap acts like a tap on the profile row.
     */
    private void setupHeader() {
        if (navigationView.getHeaderCount() > 0) {
            View headerView = navigationView.getHeaderView(0);

            if (!ConfigUtils.isFragmentEnabled(FragmentInfo.PROFILE)) {
                navigationView.removeHeaderView(headerView);
                headerAvailable = false;
            } else {
                accountIconView = (ElvavoImageView) headerView.findViewById(R.id.user_account_row_icon);
                accountRowView = (ElvavoImageView) headerView.findViewById(R.id.user_account_row);
                userNameView = (ElvavoTextView) headerView.findViewById(R.id.user_name);
                userPhoneView = (ElvavoTextView) headerView.findViewById(R.id.user_phone);

                headerAvailable = true;

                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the index recorded by the constructor's scan, which finishes before
                        // any tap can arrive.
                        SlideMenuManager.this.onNavigationItemSelected(SlideMenuManager.this.navigationView.getMenu().getItem(profileRowIndex));
                    }
                });
            }
        } else {
            headerAvailable = false;
        }
    }

    /**
     * Writes the currency code and current balance from the stored credit information into the
     * given row through BalanceUtils.
     */
    private void updateBalance(final MenuItem item) {
        if (!headerAvailable) {
            Log.debug(logTag, "setupUserBalance() - no headers available");
            return;
        }

        if (item != null) {
            BalanceUtils.bindMenuItemBalance(
                    item, ElvavoDatabase$User.getCreditInformation().getCurrencyCode(),
                    ElvavoDatabase$User.getCreditInformation().getCurrentBalance());
        }
    }

    /**
     * Handle Menu Click Listener
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Records the selection and lets the activity's listener decide the return value. With no
        // listener or a null item, the tap is reported as not handled.
        if (item != null) {
            this.selectedItem = item;

            if (selectionListener != null) {
                return selectionListener.onNavigationItemSelected(item);
            }
        }

        return false;
    }

    /**
     * Reverse lookup that returns null for ids without a fragment, such as the balance row or
     * R.id.dumb_item.
     */
    public static FragmentInfo fragmentForMenuId(int menuId) {
        return fragmentRowIds.inverse().get(menuId);
    }

    /**
     * Returns null when the fragment has no row in the map, or when its row was removed as
     * disabled, since Menu.findItem then finds nothing.
     */
    public MenuItem findMenuItem(FragmentInfo fragment) {
        if (fragmentRowIds.get(fragment) != null) {
            return navigationView.getMenu().findItem(fragmentRowIds.get(fragment));
        }

        return null;
    }

    /**
     * Only cover photo, full profile and thumbnail changes reload the header images; other request
     * types are only logged.
     */
    @Override
    public void onImageChanged(ElvavoImageUtil$RequestType requestType) {
        Log.debug(logTag, "User Image changed for " + requestType);
        switch (requestType) {
            case CoverPhoto:
            case ProfileFull:
            case ProfileThumbnail:
                updateProfilePicture();
                break;
        }
    }

    /**
     * Forwards user image changes to the manager without keeping it alive.
     */
    static class MUserImageChangeListener implements ElvavoImageUtil$UserImageChangeListener {
        /**
         * Weak, so the image listener registry does not keep the manager and its views reachable.
         * Once the reference is cleared, callbacks log and return.
         */
        private final WeakReference<SlideMenuManager> managerRef;

        public MUserImageChangeListener(SlideMenuManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onImageChanged(ElvavoImageUtil$RequestType requestType) {
            SlideMenuManager menuListFragment = managerRef.get();

            if (menuListFragment == null) {
                Log.verbose(getTag(), "menuListFragment has been released.");
                return;
            }

            Log.debug(getTag(), "User Image changed for " + requestType);
            switch (requestType) {
                case CoverPhoto:
                case ProfileFull:
                case ProfileThumbnail:
                    menuListFragment.updateProfilePicture();
                    break;
            }
        }
    }

    /**
     * Holds the manager strongly, so the manager stays reachable while this receiver is registered
     * with LocalBroadcastManager.
     */
    static class UIUpdateEventListener extends BroadcastReceiver {
        final SlideMenuManager manager;

        UIUpdateEventListener(SlideMenuManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.elvavo.elvavo.event.user_profile_updated":
                    // The updated_item extra selects what to refresh: Name refreshes the name and
                    // pictures, ProfileImage only the pictures, and any other item runs both
                    // commands.
                    AccountFragment$ProfileItem profileItem = (AccountFragment$ProfileItem) intent.getSerializableExtra("updated_item");
                    switch (profileItem) {
                        case Name:
                            manager.updateViews(UPDATE_NAME);
                            break;
                        case ProfileImage:
                            manager.updateViews(UPDATE_PROFILE_IMAGE);
                            break;
                        default:
                            manager.updateViews(UPDATE_PROFILE_IMAGE);
                            manager.updateViews(UPDATE_NAME);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Update views
     *
     * @param commandId {@link #UPDATE_NAME}, {@link #UPDATE_PROFILE_IMAGE} or R.id.user_account_row
     */
    private void updateViews(int commandId) {
        if (!headerAvailable) {
            Log.debug(logTag, "updateViews() - no headers available");
            return;
        }

        // Every known command reloads the pictures. The name is set for UPDATE_NAME and the
        // account-row command, and the phone number below is refreshed after any command,
        // including an unknown one.
        switch (commandId) {
            case UPDATE_NAME:
                userNameView.setText(ElvavoDatabase$User.getUserProfile().getName());
                updateProfilePicture();
                break;
            case UPDATE_PROFILE_IMAGE:
                updateProfilePicture();
                break;
            case R.id.user_account_row:
                Log.debug(logTag, "Update User Account row");
                updateProfilePicture();
                String sdfString = ElvavoDatabase$User.getUserProfile().getName();
                userNameView.setText(sdfString);
                break;
        }

        // Update User Phone number
        String value = ElvavoDatabase$User.getPhoneNumber();
        if (value != null) {
            // Formatted through PhoneUtil; a null number leaves the previous text in place.
            userPhoneView.setText(PhoneUtil.formatPhoneNumber(value, true));
        }
    }

    /**
     * Update Profile picture and cover image
     */
    final void updateProfilePicture() {
        if (!headerAvailable) {
            Log.debug(logTag, "updateProfilePicture() - no headers available");
            return;
        }

        // Reloads the avatar into the icon view and the cover into the row view, passing no URL
        // string and no callback.
        ImageManager.getInstance().loadAvatarSingleWithCallback(accountIconView, (String) null, (FetchUriCallback) null);
        ImageManager.getInstance().loadCoverWithCallback(accountRowView, (String) null, (FetchUriCallback) null);
    }


    /**
     * Set checked menu row for fragment
     */
    public boolean setCheckedFragment(FragmentInfo fragment) {
        // Example: STORE maps to store_row. If that row survived the constructor's pruning, it is
        // checked and true is returned; otherwise any previous selection is cleared by checking
        // R.id.dumb_item.
        MenuItem item = findMenuItem(fragment);

        if (item != null) {

            selectedItem = item;
            navigationView.setCheckedItem(item.getItemId());
            return true;
        } else if (selectedItem != null) {
            navigationView.setCheckedItem(R.id.dumb_item);
            selectedItem = null;
            return false;
        }

        // Also reached when no row matches and nothing was selected, which leaves the menu
        // unchanged.
        return false;
    }
}
