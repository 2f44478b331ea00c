/*
 * A contact picker for choosing a new channel admin. It reuses SelectUserFragment's list and
 * filtering but hides every JID passed in the "excluded_jids" argument. Tapping a contact asks for
 * confirmation, then runs InviteChannelMembersTask with the PUBLISHER role on a background
 * executor. The search menu item is set up only while this fragment is current. Expanding it
 * subscribes to debounced SearchView text changes that drive searchContacts, and that subscription
 * is disposed on the next expand or in onDestroy. setCallback must be called before a contact is
 * confirmed; otherwise the fragment logs an error and pops itself.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.annotation.SuppressLint;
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

import com.google.common.collect.Lists;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.channel.createchannel.InviteChannelMembersTask;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.select.SelectUserFragment;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddChannelAdminFragment extends SelectUserFragment implements MenuItemCompat.OnActionExpandListener {

    /**
     * Tag shared by the log calls and the analytics screen event.
     */
    private static final String logTag = AddChannelAdminFragment.class.getSimpleName();
    private String channelId;

    private boolean searchExpanded;
    private SearchView searchView;
    private Disposable searchDisposable;
    /**
     * Filled once in onCreate and only queried with contains, so duplicate JIDs in the argument do
     * no harm.
     */
    private final List<String> excludedJids = new ArrayList<>();
    /**
     * Receives the invite task's outcome. inviteAsAdmin refuses to run while this is null.
     */
    private InviteChannelMembersTask.Callback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments == null) {
            // A missing bundle aborts creation, but a bundle without "CHANNEL_ID" still leaves
            // channelId null, which inviteAsAdmin checks later.
            throw new IllegalArgumentException("Missing parameters for adding members to channel!");
        }
        channelId = arguments.getString("CHANNEL_ID");

        // Exclude all jids sent as arguments from being possible new admins
        if (arguments.containsKey("excluded_jids")) {
            excludedJids.addAll(arguments.getStringArrayList("excluded_jids"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Channel Add Admin screen", logTag);
    }

    @Override
    public void onDestroy() {
        if (searchDisposable != null) searchDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the top fragment retitles the action bar and adds the search item, so a fragment
        // hidden in the back stack does not add a second one.
        if (!isCurrentFragment()) return;

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.select_contact_sentence_case);
        }
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isCurrentFragment()) return;

        final MenuItem searchItem = menu.findItem(R.id.search);

        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        // One SearchView instance is kept across menu rebuilds and attached only when the item has
        // none. A freshly attached view starts collapsed, so the expanded flag is cleared to
        // match.
        if (searchItem.getActionView() == null) {
            if (searchView == null) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                searchView = (SearchView) inflater.inflate(R.layout.search_view, null, false);
                searchView.setMaxWidth(Integer.MAX_VALUE);
            }
            MenuItemCompat.setActionView(searchItem, searchView);
            if (searchExpanded) {
                searchExpanded = false;
            }
        }

        // Limit the length of the search query
        final EditText searchSourceText = (EditText) searchView.findViewById(R.id.search_src_text);
        if (searchSourceText != null) {
            // Caps the query at 100 characters; longer input or pastes are truncated by the
            // filter.
            searchSourceText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public boolean onMenuItemActionExpand(MenuItem item) {
        if (searchView != null) {
            searchView.onActionViewExpanded();
            // Disposing first keeps repeated expand/collapse cycles from stacking subscriptions
            // that would each call searchContacts.
            if (searchDisposable != null) searchDisposable.dispose();
            // Debouncing at 300 ms means typing "anna" quickly triggers one search for "anna"
            // instead of four. observeOn moves the result back to the main thread, because
            // debounce emits on a timer thread.
            searchDisposable = RxSearchView.queryTextChangeEvents(searchView)
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> {
                        final String query = StringUtil.trimNonBreakingSpaces(event.queryText().toString());
                        searchContacts(query);
                    });
        }
        searchExpanded = true;
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (searchView != null) {
            // Collapsing does not dispose the subscription; it lives until the next expand or
            // onDestroy.
            searchView.onActionViewCollapsed();
        }
        searchExpanded = false;
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The contact's display name goes into the confirmation text. The cancel listener is null,
        // so cancelling only dismisses the dialog.
        final ContactItem item = adapter.getItem(position);
        ElvavoDialogFactory.getInstance().buildWithOkCancel(getContext(),
                getString(R.string.wispi_dialog_title),
                getString(R.string.add_to_channel_admin_confirmation, item.displayName),
                (dialogInterface, i) -> inviteAsAdmin(item),
                null).show();
    }

    public void setCallback(InviteChannelMembersTask.Callback callback) {
        this.callback = callback;
    }

    private void inviteAsAdmin(final ContactItem contact) {
        // Without a callback or channel id there is nothing to report to, so the screen is closed
        // instead. This assumes the host activity is a MainActivity.
        if (callback == null || channelId == null) {
            Log.error(logTag, "Either callback or channelId is null, can't add admin to channel!");
            final MainActivity activity = (MainActivity) getActivity();
            activity.getNavigationManager().popBackStack();
            return;
        }
        // The invite runs on the service executor with a one-element list. Completion is reported
        // only through the callback; this fragment does not close itself on success.
        ElvavoServiceExecutor.submit(() -> new InviteChannelMembersTask(
                getContext(),
                channelId,
                Lists.newArrayList(contact),
                callback,
                ElvavoChatChannel.SubscribeRole.PUBLISHER).run());
    }

    @Override
    protected boolean matchesFilter(ContactItem contact, String query) {
        // An excluded contact never matches, even for an empty query; every other contact falls
        // through to the base filter.
        if (contact != null && excludedJids.contains(contact.jid)) return false;
        return super.matchesFilter(contact, query);
    }

}
