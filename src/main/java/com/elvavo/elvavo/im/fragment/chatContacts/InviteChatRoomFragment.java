/*
 * Lets the user pick one contact to invite into an existing chat room. The room id and current
 * member ids travel in the fragment arguments and are read in onCreate. A contact click runs the
 * invite on the service executor, and its callback hops back to the main thread either to close
 * the screen or to show an error dialog and then close. The search menu item subscribes to
 * debounced query text while expanded and drops the subscription when collapsed. searchActive
 * links that search state to loading, so the base class's full contact list cannot overwrite
 * filtered results.
 */
package com.elvavo.elvavo.im.fragment.chatContacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.jakewharton.rxbinding2.support.v7.widget.SearchViewQueryTextEvent;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.select.SelectUserAdapter;
import com.elvavo.elvavo.ui.select.SelectUserFragment;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import com.elvavo.chat.ElvavoChatRoom$Callback;

public class InviteChatRoomFragment extends SelectUserFragment {
    private static final String logTag = "InviteChatRoomFragment";

    /**
     * Ids of the room's current members; they are handed to the adapter and their count is shown
     * in the action bar subtitle.
     */
    private List<String> memberIds;
    String roomId;

    /**
     * Stores both values under the exact keys onCreate reads back; building the fragment any other
     * way leaves them null and makes onCreate throw.
     */
    public static InviteChatRoomFragment newInstance(String chatRoomId, ArrayList<String> members) {
        Bundle args = new Bundle();
        args.putString("extra_chat_room_id", chatRoomId);
        args.putStringArrayList("extra_chat_members_id", members);

        InviteChatRoomFragment fragment = new InviteChatRoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        roomId = bundle.getString("extra_chat_room_id");
        memberIds = bundle.getStringArrayList("extra_chat_members_id");

        // Fails fast at creation, since every later step (adapter, subtitle, invite) depends on
        // both values.
        if (roomId == null || memberIds == null) {
            throw new NullPointerException("ChatRoom is not defined");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Channel Invite screen", logTag);
    }

    @Override
    public void onDestroy() {
        // Stops the debounced search stream so no query can reach this fragment after it is
        // destroyed.
        if (searchDisposable != null) searchDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, int position) {
        // The room lookup and the invite run on the service executor rather than the main thread.
        // The clicked item is read from the adapter on the main thread before the task is queued.
        final String userId = adapter.getItem(position).jid;
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {

                // If the room is missing or is not an ElvavoMUC, the click does nothing at all: no
                // callback runs and no dialog appears.
                ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomById(roomId);
                ElvavoChatMember member = new ElvavoChatMember(userId);

                if (chatRoom != null && chatRoom instanceof ElvavoMUC) {

                    ElvavoChatRoom$Callback callback = new ElvavoChatRoom$Callback() {
                        @Override
                        public void onSuccess() {

                            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback can arrive after the user has left this screen;
                                    // without the visibility check the pop would act on whatever
                                    // screen is showing then.
                                    if (isVisible()) {
                                        ((MainActivity) getActivity()).getNavigationManager().popBackStack();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final ElvavoError error, final String description) {
                            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isVisible()) {
                                        Dialog dialog = null;


                                        // A null error still produces a dialog, built from
                                        // ElvavoError.UNKNOWN.
                                        if (error == null) {
                                            dialog = ElvavoDialogFactory.getInstance().createErrorDialog(getActivity(), ElvavoError.UNKNOWN);
                                        } else switch (error) {
                                            case NETWORK_NOT_AVAILABLE:
                                                // The reported network error is checked against real
                                                // connectivity: the no-network dialog appears only
                                                // when the device is actually offline, and otherwise
                                                // a generic dialog is built from the error's code.
                                                if (!ElvavoNetworkUtil.isNetworkConnected()) {
                                                    dialog = ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getActivity());
                                                } else
                                                    dialog = ElvavoDialogFactory.getInstance().createErrorDialog(getActivity(), ElvavoError.fromCode(error.getCode()));
                                                break;
                                            case FORBIDDEN:
                                                // A refusal from the room gets its own message about
                                                // group privacy instead of the generic text.
                                                dialog = ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(), R.string.error, R.string.privacy_group_error).create();
                                                break;
                                            default:
                                                dialog = ElvavoDialogFactory.getInstance().createErrorDialog(getActivity(), ElvavoError.fromCode(error.getCode()));
                                                break;
                                        }

                                        // The dialog is shown and the screen is popped, so a
                                        // failed invite also leaves the invite screen.
                                        dialog.show();
                                        ((MainActivity) getActivity()).getNavigationManager().popBackStack();
                                    }
                                }
                            });
                        }
                    };

                    // inviteUsers takes a set, so the single chosen member is wrapped in a
                    // one-element set.
                    Set<ElvavoChatMember> users = new HashSet<>();
                    users.add(member);

                    int ret = ((ElvavoMUC) chatRoom).inviteUsers(users, callback);
                    // A non-success code returned at once is turned into an ElvavoError and sent
                    // through the same onError, so immediate and later failures show the same
                    // dialogs.
                    if (ElvavoError.NO_ERROR.getCode() != ret) {
                        ElvavoError elvavoError = ElvavoError.fromCode(ret);
                        callback.onError(elvavoError, elvavoError.getDescription());
                    }
                }
            }
        });
    }

    @Override
    public void onLoadStarted(final List<ContactItem> items) {
        // Load results that arrive while the fragment is not visible are dropped.
        if (!isVisible()) return;
        super.onLoadStarted(items);
    }

    @Override
    public void onLoadFinished(final List<ContactItem> items) {
        if (!isVisible()) return;
        // While a search is active, a finished load of the full contact list is ignored, so it
        // cannot replace the filtered results on screen.
        if (!searchActive) super.onLoadFinished(items);
    }

    @Override
    protected SelectUserAdapter createAdapter() {
        SelectUserAdapter adapter = new SelectUserAdapter(memberIds);
        return adapter;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.back_white);
            actionBar.setTitle(R.string.chat_room_info_add_member);
            // Shows the member count against a fixed cap of 200; for example 37 members gives
            // "37/200".
            actionBar.setSubtitle(memberIds.size() + "/200");
        }
    }

    /**
     * True from the moment the search item expands until it collapses; onLoadFinished reads it.
     */
    boolean searchActive;
    /**
     * Inflated once and reused as the action view each time the menu is rebuilt.
     */
    SearchView searchView;
    private Disposable searchDisposable;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.debug(logTag, "onPrepareOptionsMenu");
        if (!canShowOptionsMenu()) return;
        // The menu is cleared before the item is added, so repeated prepare calls do not stack
        // duplicate search items.
        menu.clear();
        MenuItem item = menu.add(10000, 1301, 1, R.string.ss_placeholder_search_media)
                .setIcon(R.drawable.ic_magnify_white_24dp);
        MenuItemCompat.setShowAsAction(item, 10);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            // Search view expanded
            @SuppressLint("CheckResult")
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // If the view is missing, no query stream is set up, but searchActive still
                // becomes true.
                if (searchView != null) {
                    searchView.onActionViewExpanded();

                    // Any earlier subscription is disposed first, so expanding the item again
                    // never leaves two streams feeding searchContacts.
                    if (searchDisposable != null) searchDisposable.dispose();
                    // Debouncing by 300 ms means quickly typing "anna" runs one search for "anna"
                    // after typing pauses. Results are moved to the main thread before
                    // searchContacts runs, and non-breaking spaces are trimmed from the query.
                    searchDisposable = RxSearchView.queryTextChangeEvents(searchView)
                            .debounce(300L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<SearchViewQueryTextEvent>() {
                                @Override
                                public void accept(SearchViewQueryTextEvent event) throws Exception {
                                    searchContacts(StringUtil.trimNonBreakingSpaces(event.queryText().toString()));
                                }
                            });
                }

                searchActive = true;
                return true;
            }

            // Search view collapsed
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The stream is stopped before resetSearch, so a pending debounced query cannot
                // run after the full list has been restored.
                if (searchDisposable != null) searchDisposable.dispose();
                if (searchView != null) searchView.onActionViewCollapsed();
                resetSearch();
                searchActive = false;
                return true;
            }
        });

        // After menu.clear the new item has no action view, so the kept searchView is attached to
        // it again.
        if (item.getActionView() == null) {
            if (searchView == null) {
                searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
                searchView.setMaxWidth(Integer.MAX_VALUE);
            }

            MenuItemCompat.setActionView(item, searchView);

            // A freshly attached item starts collapsed, so the flag is cleared to match it.
            if (searchActive) {
                searchActive = false;
            }
        }

        // Limits the query to 100 characters; the filter is set again on every menu preparation.
        EditText txtSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        if (txtSearch != null) txtSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
    }
}
