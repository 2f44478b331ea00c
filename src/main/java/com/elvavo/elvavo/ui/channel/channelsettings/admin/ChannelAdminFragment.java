/*
 * Shows a channel's admins in a list, lets the creator add admins through a separate screen and
 * remove them by long-press, and opens a profile when a row is tapped. The list use case is
 * started in onActivityCreated and reports through showAdminList, which fills adminJids and
 * refreshes the adapter. Each admin row is then bound lazily: a row with no cached
 * AdminSettingItem starts a per-jid item load, whose callbacks fill or clear adminItems and
 * refresh that row. All use cases share one five-thread executor wrapped in Android schedulers,
 * which is shut down in onDestroy together with the settings model.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.fragment.channel.createchannel.InviteChannelMembersTask;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.GetAdminItemUseCase;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.GetAdminListUseCase;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.GetUserInfoUseCase;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.RemoveAdminUseCase;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.AddChannelAdminFragment;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.ToastUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.usecase.AndroidSchedulers;
import com.elvavo.elvavo.utils.usecase.Interactor;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelAdminFragment extends ElvavoFragmentBase implements View.OnClickListener,
        InviteChannelMembersTask.Callback,
        GetAdminItemUseCase.View,
        GetAdminListUseCase.View,
        GetUserInfoUseCase.View,
        RemoveAdminUseCase.View {

    /**
     * Used as the log tag and as the analytics screen id in onResume.
     */
    private static final String TAG = "ChannelAdminFragment";

    private String channelId;

    /**
     * True only when the arguments carry a "role" equal to the Creator ordinal; it enables the add
     * button, the long-press removal and the extra footer row.
     */
    boolean isCreator;

    private AdminsSettingModel settingsModel;

    private RecyclerView channelAdminList;

    /**
     * Loaded row data keyed by admin jid; a missing key means the row has not loaded yet, and
     * binding that row starts a load.
     */
    ArrayMap<String, AdminSettingItem> adminItems = new ArrayMap<>();

    /**
     * Item loads that are still running, keyed by jid, so repeated binds of one row during a load
     * start only one use case.
     */
    ArrayMap<String, GetAdminItemUseCase> itemUseCases = new ArrayMap<>();

    /**
     * Starts as an immutable empty list; its order defines the adapter positions of the admin
     * rows.
     */
    List<String> adminJids = Collections.emptyList();

    private ChannelAdminFragment.Adapter adapter = new Adapter(this);

    private ElvavoProgressDialog progressDialog;

    private GetAdminListUseCase adminListUseCase;

    private RemoveAdminUseCase removeAdminUseCase;

    private GetUserInfoUseCase userInfoUseCase;

    /**
     * Every use case of this fragment runs on these five threads through the schedulers below.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private Interactor.Schedulers schedulers = new AndroidSchedulers(executor);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingsModel = new AdminsSettingModel(getContext());

        final Bundle args = getArguments();
        if (args != null) {
            // With no arguments or no "role" key, channelId stays null and isCreator stays false.
            channelId = args.getString("CHANNEL_ID");
            if (args.containsKey("role")) {
                final int role = args.getInt("role");
                isCreator = (role == ElvavoChatMember.Role.Creator.ordinal());
            }
        }

        // Built in onCreate rather than with the view, so they outlive view recreation; their
        // views are detached in onDestroyView and reattached or replaced later.
        adminListUseCase = new GetAdminListUseCase(this, settingsModel, schedulers);
        userInfoUseCase = new GetUserInfoUseCase(this, settingsModel, schedulers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_admins, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        channelAdminList = (RecyclerView) findView(view, R.id.channel_admin_list);
        channelAdminList.setLayoutManager(new LinearLayoutManager(getContext()));
        channelAdminList.setAdapter(adapter);

        // Show and enable the add admin button only for the creator.
        View addButton = view.findViewById(R.id.channel_add_admin);
        if (isCreator) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(this);
        }

        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
        // Reattaches the fragment as view of the user-info use case, because onDestroyView sets it
        // to null when the view is torn down.
        userInfoUseCase.setView(this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onConnected(IElvavoConnect connect) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Results arrive through setListLoading and showAdminList.
        adminListUseCase.start(channelId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the views stops late results from touching a destroyed view;
        // removeAdminUseCase is null until the first removal.
        adminListUseCase.setView(null);
        if (removeAdminUseCase != null)
            removeAdminUseCase.setView(null);
        userInfoUseCase.setView(null);
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts running tasks before the settings model they use is released.
        executor.shutdownNow();
        settingsModel.release();
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = (MainActivity) getActivity();

        switch (v.getId()) {
            case R.id.channel_add_admin: {
                // Example: with four jids, one of them the creator, the count is 3; if the max
                // page size is 3 the limit dialog shows instead of the add screen. Math.max keeps
                // an empty list at 0 instead of -1.
                final long adminCount = Math.max(0, adminJids.size() - 1); // minus creator.
                final long maxPageSize = ElvavoCCC.getMaxPageSize();
                if (adminCount >= maxPageSize) {
                    ElvavoDialogFactory.getInstance()
                            .buildFromTexts(activity,
                                    getString(R.string.channel_limit_reached),
                                    getString(R.string.channel_limit_reached_message, maxPageSize))
                            .show();
                } else {
                    activity.getNavigationManager()
                            .beginTransaction()
                            .replace(FragmentInfo.CHANNEL_ADMINS_ADD)
                            .setTag(channelId)
                            .setFragmentProcessor((fragment, fragmentInfo) -> {
                                        final Bundle arg = new Bundle();
                                        arg.putString("CHANNEL_ID", channelId);
                                        // The current admin jids go to the add screen under
                                        // "excluded_jids"; the key is left out when the list is
                                        // empty.
                                        if (!adminJids.isEmpty()) {
                                            final ArrayList<String> jids = new ArrayList<>(adminJids);
                                            arg.putStringArrayList("excluded_jids", jids);
                                        }
                                        fragment.setArguments(arg);

                                        AddChannelAdminFragment addChannelAdminFragment = (AddChannelAdminFragment) fragment;
                                        // Registering this fragment as callback makes the add flow
                                        // end in onTaskFinished.
                                        addChannelAdminFragment.setCallback(this);
                                    }

                            )
                            .commit();
                }
                break;
            }
        }
    }

    @Override
    public void onTaskFinished() {
        // The work is posted to the main thread because it navigates and touches the adapter.
        ElvavoServiceExecutor.postToMainThread(() -> {
            final MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.getNavigationManager().popBackStack();
            }

            // The pop made the view again, and onDestroyView detached the list use case (the load
            // onActivityCreated started with it may still be in flight and reports nowhere). A new
            // one reports back.
            adminListUseCase.setView(null);
            adminListUseCase = new GetAdminListUseCase(this, settingsModel, schedulers);

            // A fresh map drops every cached row, so each row loads its data again when it is
            // rebound.
            adminItems = new ArrayMap<>();
            adminListUseCase.start(channelId);
        });
    }

    /**
     * Linear scan that returns -1 when the jid is not in the list.
     */
    private int indexOfAdmin(String adminJid) {
        for (int i = 0; i < adminJids.size(); i++) {
            if (adminJids.get(i).equals(adminJid)) return i;
        }
        return -1;
    }

    public void loadAdminItem(String adminJid) {
        // Skips the load when one is already running for this jid.
        if (itemUseCases.get(adminJid) == null) {
            GetAdminItemUseCase useCase = new GetAdminItemUseCase(channelId, this, settingsModel, schedulers);
            itemUseCases.put(adminJid, useCase);

            // Removing the entry on completion lets a later bind start a new load for the same
            // jid.
            useCase.setOnCompleteListener((interactor, result) -> itemUseCases.remove(adminJid));
            useCase.start(adminJid);
        }
    }

    private void showProgress(boolean show) {
        if (show)
            progressDialog.showDialog();
        else
            progressDialog.dismiss();
    }

    @Override
    public void setListLoading(boolean loading) {
        showProgress(loading);
    }

    @Override
    public void showAdminList(String ownerJid, String[] admins) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and showAdminRemoved needs
        // to remove from it.
        adminJids = new ArrayList<>(Arrays.asList(admins));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRemoving(boolean loading, String adminJid) {
        showProgress(loading);
    }

    @Override
    public void showAdminRemoved(String adminJid) {
        // The position is taken before removal, since notifyItemRemoved needs the row's old index.
        int pos = adminJids.indexOf(adminJid);
        adminJids.remove(adminJid);
        adminItems.remove(adminJid);
        adapter.notifyItemRemoved(pos);
    }

    @Override
    public void showRemoveError(RemoveAdminUseCase.RemoveAdminException error, String jid) {
        ToastUtil.showToast(getContext(), error.getMessage());
        Log.debug(TAG, "Failed to demote admin " + jid + " " + error.getMessage());
    }

    @Override
    public void setLoading(boolean loading) {
        showProgress(loading);
    }

    @Override
    public void showUserName(String jid, String name) {
        // Opens the profile screen for a user given by jid and display name, added on top of the
        // back stack.
        final MainActivity activity = (MainActivity) getActivity();
        activity.getNavigationManager().beginTransaction()
                .replace(FragmentInfo.UNKNOWN_USER_INFO)
                .setTag(jid)
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .setFragmentProcessor((fragment, fragmentInfo) -> {
                    UnknownUserInfoFragment userInfoFragment = (UnknownUserInfoFragment) fragment;
                    userInfoFragment.setDisplayName(name);
                    // Marked ELVAVO only when the user exists in the local user table, otherwise
                    // ELVAVO_UNKNOWN.
                    userInfoFragment.setContactType((ManagedObjectFactory$ElvavoUser.findByJid(jid) != null) ? UserContactType.ELVAVO : UserContactType.ELVAVO_UNKNOWN);
                    userInfoFragment.setJid(jid);
                })
                .commit();
    }

    @Override
    public void showContact(String jid, DBNativeContact contact) {
        // Opens the contact's profile, using the jid with its email domain stripped as the display
        // name.
        final MainActivity activity = (MainActivity) getActivity();
        activity.getNavigationManager()
                .beginTransaction()
                .replace(FragmentInfo.USER_INFO)
                .setTag(jid)
                .setFragmentProcessor((fragment, fragmentInfo) -> {
                    UserInfoFragment userInfoFragment = (UserInfoFragment) fragment;
                    final String displayName = StringUtil.stripEmailDomain(jid);
                    userInfoFragment.setContact(contact, displayName);
                    userInfoFragment.setContactType(ContactType.ELVAVO);
                })
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Invalidating makes onPrepareOptionsMenu run again, so the action bar shows this screen's
        // title.
        getActivity().invalidateOptionsMenu();

        Analytics.logScreen(getActivity(), "Channel Admin screen", TAG);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu and action bar are changed only while this fragment is the current one.
        if (isCurrentFragment()) {
            menu.clear();

            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            final ActionBar actionBar = activity.getSupportActionBar();

            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.channel_admins);
        }
    }

    /**
     * Row for one admin; clicks open the profile, and long-press, registered only for the creator,
     * offers removal.
     */
    class AdminViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ElvavoImageView avatarView;
        private ElvavoTextView nameView;
        private TextView roleView;

        private AdminSettingItem item = null;
        /**
         * Set on every bind, also for rows whose item has not loaded yet, so it always names the
         * row's admin.
         */
        private String adminJid = "";

        public AdminViewHolder(View view) {
            super(view);

            if (isCreator) {
                view.setOnLongClickListener(this);
            }

            view.setOnClickListener(this);

            avatarView = (ElvavoImageView) findView(view, R.id.channel_admin_avatar);
            nameView = (ElvavoTextView) findView(view, R.id.channel_admin_name);
            roleView = (TextView) findView(view, R.id.channel_admin_role);
        }

        /**
         * Stores the item and its jid for the click handlers, then fills the name, role label and
         * avatar.
         */
        public void bind(AdminSettingItem item) {
            this.item = item;
            adminJid = this.item.userId;

            nameView.setText(item.displayName);
            switch (item.role) {
                case Admin:
                    roleView.setText(R.string.channel_administrator);
                    break;
                case Creator:
                    roleView.setText(R.string.channel_creator);
                    break;
            }

            loadAvatar(this.item);
        }

        private void loadAvatar(AdminSettingItem item) {
            ImageManager.getInstance().loadAdminAvatar(avatarView, item);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false so the long click is not consumed when there is nothing to remove; the
            // creator's row cannot be removed.
            if (item == null || item.role == AdminSettingItem.Role.Creator) return false;

            // Removal starts only after the user confirms; cancel does nothing.
            ElvavoDialogFactory.getInstance().buildWithOkCancel(
                    ChannelAdminFragment.this.getContext(),
                    getString(R.string.POPUP_WISPI),
                    getString(R.string.channel_admin_remove_confirmation),
                    (d, w) -> removeAdmin(adminJid),
                    null
            ).show();
            return true;
        }

        @Override
        public void onClick(View v) {
            // The row may be tapped before its item has been loaded.
            if (item == null) return;
            showUserInfo(adminJid, item.displayName);
        }
    }

    @Override
    public void showAdminItem(String adminJid, AdminSettingItem item) {
        // Caches the item and rebinds its row, which then calls bind instead of starting a load.
        adminItems.put(adminJid, item);
        adapter.notifyItemChanged(adapterPosition(adminJid));
    }

    @Override
    public void setItemLoading(String adminJid, boolean loading) {
        // When a load starts, the cached item is dropped and the row rebinds blank; the end of a
        // load is handled by showAdminItem or showItemNotFound.
        if (loading) {
            adminItems.remove(adminJid);
            adapter.notifyItemChanged(adapterPosition(adminJid));
        }
    }

    @Override
    public void showItemNotFound(String adminJid) {
        // The row stays in the list but has no item, so it shows no data and taps on it are
        // ignored.
        adminItems.remove(adminJid);
        adapter.notifyItemChanged(adapterPosition(adminJid));
    }

    private int adapterPosition(String adminJid) {
        return indexOfAdmin(adminJid);
    }

    private void showUserInfo(String adminJid, String displayName) {
        // The use case reports back through setLoading and either showUserName or showContact.
        userInfoUseCase.start(new GetUserInfoUseCase.Param(adminJid, displayName));
    }

    final void removeAdmin(String adminJid) {
        // The previous removal's view is detached so that only the newest removal reports to this
        // fragment.
        if (removeAdminUseCase != null)
            removeAdminUseCase.setView(null);
        removeAdminUseCase = new RemoveAdminUseCase(this, settingsModel, schedulers);
        removeAdminUseCase.start(new RemoveAdminUseCase.Param(adminJid, channelId));
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static adapter that reads adminJids, adminItems and isCreator directly from the fragment it
     * holds.
     */
    static class Adapter extends RecyclerView.Adapter {

        private static final int TYPE_ADMIN = 1;
        private static final int TYPE_FOOTER = 2;

        private final ChannelAdminFragment fragment;

        Adapter(ChannelAdminFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_ADMIN:
                    return fragment.new AdminViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_admins_item, parent, false));
                case TYPE_FOOTER:
                    return fragment.new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_admins_footer, parent, false));
                default:
                    throw new IllegalStateException("invalid viewType:" + viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AdminViewHolder) {
                final AdminViewHolder vh = (AdminViewHolder) holder;
                // Only admin rows reach this point, so the position is a valid index into
                // adminJids.
                final String adminJid = fragment.adminJids.get(position);
                if (fragment.adminItems.get(adminJid) != null)
                    vh.bind(fragment.adminItems.get(adminJid));
                else {
                    // Clears data left over from a recycled row, so taps are ignored until this
                    // jid's item arrives.
                    vh.item = null;
                    vh.adminJid = adminJid;
                    fragment.loadAdminItem(adminJid);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is the last row and exists only for the creator.
            if (fragment.isCreator && position == getItemCount() - 1)
                return TYPE_FOOTER;

            return TYPE_ADMIN;
        }

        @Override
        public int getItemCount() {
            // Example: a creator with three admin jids gets four rows, positions 0 to 2 for admins
            // and 3 for the footer; others get three.
            return (fragment.isCreator) ? fragment.adminJids.size() + 1 : fragment.adminJids.size();
        }
    }

}
