/*
 * Shows suggested friend profiles from the local database and lets the user add one as a friend
 * (presence subscription), dismiss a recommendation, or switch recommendations off. Server work
 * goes through the mass-market connection. Its callbacks, the contact broadcasts and the
 * blocked-user table listener all end in loadRecommendations. That method runs
 * RecommendationAsyncTask off the UI thread to merge promoted and non-promoted profile cursors,
 * then hands the result to applyRecommendations on the UI thread. Toggling the switch writes the
 * client preference through SetSearchByRecommendationSettingTask, whose result comes back through
 * UIHandler to re-enable the switch.
 */
package com.elvavo.elvavo.ui.addfriends;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;
import com.elvavo.database.ElvavoDatabase$FriendRecommendation;
import android.database.MergeCursor;
import com.elvavo.database.ElvavoCursorFactory;
import java.lang.ref.WeakReference;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.utils.ElvavoRunnable;

public class SuggestedFriendsFragment extends ElvavoFragmentBase implements
        com.elvavo.elvavo.ui.addfriends.SuggestedFriendsAdapter.OnItemClickListener {

    /**
     * Volatile because the network callbacks may clear these flags from another thread. Each is
     * set just before a request is sent and cleared in its callback or when the request returns a
     * failure code. While a flag is set, further clicks only show a please-wait toast.
     */
    volatile boolean removing;   //track remove request status
    volatile boolean adding;     //track add request status
    /**
     * Owned by the fragment: each finished RecommendationAsyncTask closes the previous cursor
     * before storing its own, and onDestroy closes the last one.
     */
    Cursor recommendationCursor;
    SuggestedFriendsAdapter friendsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView featureOffInfo;
    private TextView emptyView;
    Handler uiHandler;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView. A contact added or removed
     * elsewhere only reloads the local tables; it does not ask the server again.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecommendations();
        }
    };

    /**
     * Active only between onStart and onStop on the BlockedUser table. A change there runs a full
     * refresh, which clears the list and asks the server for new recommendations.
     */
    final FriendsChangeListener changeListener = new FriendsChangeListener(new FriendsChangeListener.Callback() {
        @Override
        public void onChanged() {
            refresh();
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        friendsAdapter = new SuggestedFriendsAdapter(getActivity(), null, this);
        // The switch is disabled until the preference commit reports back through UIHandler, while
        // the panel is switched on or off right away to match the new state.
        friendsAdapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                friendsAdapter.setSwitchChecked(isChecked,false);
                friendsAdapter.setSwitchEnabled(false);
                setSuggestionsEnabled(isChecked);
                // The preference write runs as an ElvavoRunnable rather than in this click
                // handler; its result arrives later as a SET_CHECKBOX message.
                new SetSearchByRecommendationSettingTask(SuggestedFriendsFragment.this, isChecked).submit();
            }
        });

        // Created in onCreate, so the no-argument Handler constructor binds it to the main
        // thread's looper and handleUiMessage runs on the UI thread.
        uiHandler = new UIHandler(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_friends_listview, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.debug("onViewCreated");
        setupViews(view);

        // Registered per view so the receiver matches the unregister call in onDestroyView.
        IntentFilter intentFilter = new IntentFilter("com.elvavo.elvavo.event.contact_removed");
        intentFilter.addAction("com.elvavo.elvavo.event.contact_added");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver, intentFilter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if(activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(changeReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListenerEverywhere in onStop, so blocked-user changes refresh the list
        // only while the fragment is started.
        ManagedObjectContext.addListener(ElvavoTable.BlockedUser, changeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Suggested screen", SuggestedFriendsFragment.class.getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ManagedObjectContext.removeListenerEverywhere(changeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the last cursor handed over by RecommendationAsyncTask; nulling it lets a later
        // close check see no cursor.
        if(recommendationCursor != null) {
            if(!recommendationCursor.isClosed()) {
                recommendationCursor.close();
            }
            recommendationCursor = null;
        }
    }

    public void setupViews(final View view) {
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.elvavo_blue, R.color.elvavo_green, R.color.elvavo_amber, R.color.elvavo_grey);
        refreshLayout.setBackgroundColor(Color.TRANSPARENT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.info("onRefresh called from SwipeRefreshLayout");
                refresh();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.friends_list);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(friendsAdapter);

        featureOffInfo = (TextView) view.findViewById(R.id.enable_feature);
        featureOffInfo.setText(R.string.find_friends_recommend_off_info);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.find_friends_empty_suggestions);

        // The initial switch state comes from this setting. When it is true, setSuggestionsEnabled
        // starts the spinner and loads whatever is already stored locally.
        final boolean searchByRecommendationEnabled = SettingUtil.isNotificationDisabled();
        friendsAdapter.setSwitchChecked(searchByRecommendationEnabled, true);
        setSuggestionsEnabled(searchByRecommendationEnabled);

        // lastUpdate is stamped only after a data set has been applied with the switch on. A
        // stored 0 (the default) means that has never happened, so on first display with the
        // switch on, recommendations are also fetched from the server.
        final boolean hasUpdated = ElvavoDatabase$FriendRecommendation.lastUpdate.getLongOrDefault(0L) != 0L;

        if (!hasUpdated && friendsAdapter.isSwitchChecked()) {
            refreshLayout.setRefreshing(true);
            requestRecommendations();
        }
    }

    @Override
    public void onItemClick(final DBSuggestedProfile profile) {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Replaces the current screen with the unknown-user info screen tagged by the profile jid.
        // The processor fills in name, contact type and jid once the fragment instance exists.
        activity.getNavigationManager().beginTransaction().replace(FragmentInfo.UNKNOWN_USER_INFO)
                .setTag(profile.getJid())
                .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                    @Override
                    public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
                        final UnknownUserInfoFragment detail = (UnknownUserInfoFragment) fragment;
                        detail.setDisplayName(profile.getName());
                        detail.setContactType(ContactType.ELVAVO);
                        detail.setJid(profile.getJid());
                    }
                }).commit();
    }

    @Override
    public void onAddFriend(final String jid) {

        // Only one add request may be in flight; the flag is cleared by the packet listener or by
        // a failure return code below.
        if(adding) {
            Toast.makeText(getContext(), getString(R.string.PLEASE_WAIT), Toast.LENGTH_SHORT).show();
            return;
        }

        ElvavoConnectMassMarket massMarket = getMassMarket();
        if(massMarket == null) {
            return;
        }

        adding = true;
        // subscribePresence returns a code at once, and the listener is called later with the
        // server's reply.
        int result = massMarket.subscribePresence(jid, new IElvavoPacketListener() {

            @Override
            public void onPacketReceived(final String requestID, final IElvavoPacket packet) {
                // The flag is cleared on any reply, before the type checks, so a malformed or
                // error reply still allows another attempt.
                adding = false;
                if (!(packet instanceof ElvavoPresence)) {
                    Log.error("addElvavoFriend:response is not ElvavoPresence :"
                            + packet.getClass().getName());
                    showErrorDialog();
                    return;
                }
                final ElvavoPresence presence = (ElvavoPresence) packet;
                // An error presence is only logged; no dialog or toast is shown for it.
                if (ElvavoPresence.Type.error.equals(presence.getType())) {
                    Log.error("addElvavoFriend:response error :" + packet.getClass().getName());
                } else {
                    Log.debug("Done addElvavoFriend:" + packet.getClass().getName());

                    // The reload and toast are posted to the main thread because this listener may
                    // run elsewhere. isAdded is checked there because the fragment may have been
                    // detached meanwhile.
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                loadRecommendations();
                                Toast.makeText(getContext(),
                                        getString(R.string.add_friends_success),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        // Only NO_ERROR leaves the flag set for the listener to clear; any other code clears it
        // here so the user can retry.
        if(result != ElvavoError.NO_ERROR.getCode()) {
            adding = false;
        }
        // Only the not-connected code gets a user-visible dialog; other failure codes are silent
        // apart from clearing the flag.
        if(result == ElvavoError.NOT_CONNECTED_SERVER.getCode()) {
            Log.error(String.format("Error making Suggested Friends Request! Code: %s", result));
            showConnectionDialog();
        }
    }

    @Override
    public void onRemoveFriend(final String jid) {
        if(removing) {
            Toast.makeText(getContext(), getString(R.string.PLEASE_WAIT), Toast.LENGTH_SHORT).show();
            return;
        }

        ElvavoConnectMassMarket massMarket = getMassMarket();
        if(massMarket == null) {
            return;
        }

        // The jid's user name and server are sent as the target's username and carrier name.
        String contactName = ElvavoStringUtils.parseName(jid);
        String friendJid = ElvavoStringUtils.parseBareAddress(jid);

        removing = true;
        // Same single-request guard as onAddFriend, here using the removing flag and an IQ
        // callback with separate error and result paths.
        int result = massMarket.removeRecommendation(contactName, ElvavoStringUtils.parseServer(friendJid), new ElvavoIQCallback() {

            @Override
            public void onError(final ElvavoIQ response) {
                // The dialog is shown only while the fragment is attached; showErrorDialog itself
                // posts to the UI thread.
                Log.error(String.format("Remove Friend Error! Response: %s", response));
                removing = false;
                if(isAdded()) {
                    showErrorDialog();
                }
            }

            @Override
            public void onResult(final String requestId, final ElvavoIQ response) {
                Log.debug(String.format("Remove Friend! Response: %s", response));
                removing = false;
                // On success the local tables are reloaded so the dismissed profile drops out of
                // the list.
                if(isAdded()) {
                    loadRecommendations();
                    Toast.makeText(getContext(),
                            getString(R.string.remove_friends_success),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Clears the guard when the request could not be sent, as in onAddFriend.
        if(result != ElvavoError.NO_ERROR.getCode()) {
            removing = false;
        }
        if(result == ElvavoError.NOT_CONNECTED_SERVER.getCode()) {
            showConnectionDialog();
        }
    }

    /**
     * Posts to the UI thread so network callbacks can call it from any thread; nothing is shown
     * when no activity is attached.
     */
    void showErrorDialog() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ElvavoDialogFactory.getInstance()
                            .buildFromResIds(getContext(), R.string.reminder, R.string.error_generic)
                            .show();
                }
            });
        }
    }

    /**
     * Same UI-thread posting as showErrorDialog, but with the connection-required message; used
     * only for the NOT_CONNECTED_SERVER code.
     */
    private void showConnectionDialog() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ElvavoDialogFactory.getInstance()
                            .buildFromResIds(getContext(), R.string.reminder, R.string.CONNECTION_REQUIRED_MESSAGE)
                            .show();
                }
            });
        }
    }

    /**
     * The offline branch runs only while an activity is attached. When offline it shows the error
     * dialog and stops the spinner; otherwise, including when detached, it clears the list and
     * requests from the server.
     */
    void refresh() {
        if (!ElvavoNetworkUtil.isNetworkConnected() && getActivity() != null) {
            showErrorDialog();
            friendsAdapter.setFoundCountVisible(false);
            refreshLayout.setRefreshing(false);
        } else {
            // The list is emptied and the found-count shown while the request is in flight;
            // applyRecommendations hides the count again when data arrives.
            friendsAdapter.replaceCursor((Cursor)null); //clear List data
            friendsAdapter.setFoundCountVisible(true);
            friendsAdapter.notifyDataSetChanged();

            requestRecommendations();
        }
    }

    /**
     * The callback's error and result paths and a failing return code all reload from the local
     * database while attached, and that reload stops the spinner. A missing connection returns
     * without reloading.
     */
    private void requestRecommendations() {
        final ElvavoConnectMassMarket massMarket = getMassMarket();

        if (massMarket == null) {
            return;
        }

        int result = massMarket.getRecommendations(new ElvavoIQCallback() {
            @Override
            public void onError(final ElvavoIQ response) {
                // The error element may be absent, so it is logged only when present.
                if (response.getError() != null) {
                    Log.debug(response.getError().toString());
                }
                showErrorDialog();
                if (isAdded()) {
                    loadRecommendations();
                }
            }

            @Override
            public void onResult(final String requestId, final ElvavoIQ response) {
                if (isAdded()) {
                    loadRecommendations();
                }
            }
        });

        Log.debug("response:" + String.valueOf(result));
        if (result != ElvavoError.NO_ERROR.getCode()) {
            showErrorDialog();
            if (isAdded()) {
                loadRecommendations();
            }
        }
    }

    /**
     * Each call starts a new task on the shared thread pool, so several may run at once. Each
     * task's onPostExecute closes the cursor stored before it.
     */
    final void loadRecommendations() {
        new RecommendationAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * UI Thread only
     *
     * @param dataSet new dataset
     */
    boolean applyRecommendations(final RecommendationDataSet dataSet) {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (friendsAdapter != null) {
            friendsAdapter.setFoundCountVisible(false);

            if (!friendsAdapter.isSwitchChecked()) {
                return false;
            }

            if (dataSet == null) {
                friendsAdapter.setHeaderCounts(0, 0);
                friendsAdapter.replaceCursor((Cursor)null);  //Clear data
            } else {
                friendsAdapter.setHeaderCounts(dataSet.recommendationCount, dataSet.otherCount);
                friendsAdapter.replaceCursor(dataSet.cursor);
            }

            // The empty view is shown whenever the adapter reports no contact rows after the swap.
            emptyView.setVisibility(friendsAdapter.getContactCount() > 0 ? View.GONE : View.VISIBLE);
        }

        return true;
    }

    /**
     * Walks application, connection and mass-market object, any of which may be null. On null it
     * logs and shows a generic error dialog if the activity is still alive, and callers then give
     * up silently.
     */
    private ElvavoConnectMassMarket getMassMarket() {
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket massMarket = (elvavoConnect == null) ? null : elvavoConnect.getMassMarket();

        if (massMarket == null) {
            Log.error("Cannot get ElvavoConnectMassMarket!");

            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIds(activity, R.string.reminder, R.string.error_generic);
                        if (builder != null) {
                            builder.show();
                        }
                    }
                });
            }
        }

        return massMarket;
    }

    /**
     * Runs in UI Thread
     * @param msg message from the UI handler
     */
    void handleUiMessage(final Message msg) {
        if (msg.what == UIHandler.SET_CHECKBOX) {
            friendsAdapter.setSwitchEnabled(true);
            if (!(Boolean) msg.obj) {
                setSuggestionsEnabled(friendsAdapter.isSwitchChecked());
            }
        }
    }

    private void setSuggestionsEnabled(final boolean enabled) {
        if (enabled) {
            featureOffInfo.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
            loadRecommendations();

        } else {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);

            featureOffInfo.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            friendsAdapter.setFoundCountVisible(false);
            friendsAdapter.replaceCursor((Cursor)null);
            friendsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the fragment weakly so a pending query does not keep a destroyed fragment alive.
     * doInBackground runs on the pool and onPostExecute on the UI thread.
     */
    static class RecommendationAsyncTask extends AsyncTask<Void, Void, RecommendationDataSet> {

        private final WeakReference<SuggestedFriendsFragment> fragmentRef;

        RecommendationAsyncTask(final SuggestedFriendsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected RecommendationDataSet doInBackground(Void... params) {
            Log.debug("Starting Recommendation Friend Request!");

            Cursor promotedCursor = ElvavoCursorFactory.queryPromotedProfiles(null);
            Cursor nonPromotedCursor = ElvavoCursorFactory.queryNonPromotedProfiles(null);

            // An empty section is reported as -1 instead of 0. For example, 3 promoted and 0 other
            // profiles give header counts (3, -1), while 0 is used only when no data set is
            // applied.
            int promotedCount = promotedCursor.getCount();
            if (promotedCount == 0) {
                promotedCount = -1;
            }

            int nonPromotedCount = nonPromotedCursor.getCount();
            if (nonPromotedCount == 0) {
                nonPromotedCount = -1;
            }

            // Promoted rows come first, then non-promoted ones. Closing the MergeCursor closes
            // both underlying cursors.
            MergeCursor merged = new MergeCursor(new Cursor[]{promotedCursor, nonPromotedCursor});

            return new RecommendationDataSet(merged, promotedCount, nonPromotedCount);
        }

        @Override
        protected void onPostExecute(RecommendationDataSet dataSet) {
            super.onPostExecute(dataSet);
            Log.debug(String.format("Recommendation Friend Response!  Response: %s", dataSet));

            SuggestedFriendsFragment fragment = fragmentRef.get();

            if (fragment == null) {
                Log.verbose("The fragment has been released.");
                // Without a fragment to own it, the merged cursor is closed here so it is not
                // leaked.
                dataSet.cursor.close();
                return;
            }

            // The previous cursor is closed before the swap. The new one is stored even when the
            // fragment is not added, so onDestroy can still close it.
            if (fragment.recommendationCursor != null && !fragment.recommendationCursor.isClosed()) {
                fragment.recommendationCursor.close();
            }

            fragment.recommendationCursor = dataSet.cursor;

            if (!fragment.isAdded()) {
                Log.verbose("The fragment has not been added yet.");
                return;
            }

            if (!fragment.applyRecommendations(dataSet)) {
                return;
            }

            // Stamped only after a successful apply with the switch on, which is what setupViews
            // checks to decide on the first server fetch.
            ElvavoDatabase$FriendRecommendation.lastUpdate.setLong(System.currentTimeMillis());
        }
    }

    /**
     * recommendationCount holds the promoted row count and otherCount the non-promoted one; -1 in
     * either marks an empty section.
     */
    static class RecommendationDataSet {

        Cursor cursor;
        int otherCount;
        int recommendationCount;

        RecommendationDataSet(Cursor cursor, int recCount, int otherCount) {
            this.cursor = cursor;
            this.otherCount = otherCount;
            this.recommendationCount = recCount;
        }
    }

    /**
     * Unlike the other nested classes, this keeps a strong reference to the fragment until the
     * commit callback has posted its message.
     */
    static class SetSearchByRecommendationSettingTask extends ElvavoRunnable {

        final SuggestedFriendsFragment fragment;
        private final boolean enabled;

        SetSearchByRecommendationSettingTask(final SuggestedFriendsFragment fragment, final Boolean enabled) {
            this.fragment = fragment;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            // The stored preference is the inverse of the switch: turning suggestions on sets
            // excludeSearchContacts off.
            ClientPreference.excludeSearchContacts.setEnabled(!enabled);
            ClientPreference.commit(new ClientPreference.ClientPreferenceCallback() {
                @Override
                public void onResult(final boolean success) {
                    // The commit result is boxed into msg.obj and delivered on the main thread
                    // through the fragment's UIHandler.
                    fragment.uiHandler.obtainMessage(UIHandler.SET_CHECKBOX,success).sendToTarget();
                }
            });
        }
    }

    /**
     * Drops every message once the fragment has been collected or its activity is gone or
     * finishing, so handleUiMessage only touches live views.
     */
    static class UIHandler
            extends Handler {

        /**
         * The message code for a finished preference commit.
         */
        static final int SET_CHECKBOX = 101;

        private final WeakReference<SuggestedFriendsFragment> fragmentRef;

        UIHandler(final SuggestedFriendsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            SuggestedFriendsFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null
                    || fragment.getActivity().isFinishing())
            {
                return;
            }

            fragment.handleUiMessage(msg);
        }
    }
}
