/*
 * A contact picker for adding a plain member to a channel. Tapping a contact asks for
 * confirmation, then runs InviteChannelMembersTask on a background executor with no role argument.
 * The fragment is itself the task's callback: when the invite finishes, it pops itself off the
 * back stack on the main thread. The search item is built in code on each onPrepareOptionsMenu
 * rather than inflated. A field listener subscribes debounced query changes to searchContacts
 * while the item is expanded.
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

import java.util.concurrent.TimeUnit;

public class AddChannelMemberFragment extends SelectUserFragment implements InviteChannelMembersTask.Callback {

    private String channelId;
    /**
     * Package-visible and shared with the expand listener below. It is cleared whenever a new
     * action view is attached.
     */
    boolean searchExpanded;
    SearchView searchView;
    private Disposable searchDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Missing parameters for adding members to channel!");
        }
        // May be null if the argument is absent; inviteAsMember handles that case by just closing
        // the screen.
        channelId = arguments.getString("CHANNEL_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Channel Add Member screen", AddChannelMemberFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        if (searchDisposable != null) searchDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isCurrentFragment()) return;

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.select_contact_sentence_case);
        }
        // Anything the base class adds here is removed again by menu.clear() in
        // onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isCurrentFragment()) return;

        // Clearing first stops repeated prepare calls from piling up duplicate search items with
        // id 100.
        menu.clear();
        final MenuItem searchItem = menu.add(Menu.NONE, 100, 1, R.string.ss_placeholder_search_media);
        searchItem.setIcon(R.drawable.ic_magnify_white_24dp);
        MenuItemCompat.setShowAsAction(searchItem, 10);
        // The field listener is attached on every rebuild, so expand and collapse always reach the
        // subscription logic below.
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);

        // The same SearchView is reused and attached only when the freshly added item lacks one; a
        // new attachment starts collapsed.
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
            // Truncates queries to 100 characters.
            searchSourceText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
    }

    /**
     * Held in a field so the identical listener is reattached each time the menu is rebuilt.
     */
    private final MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        @SuppressLint("CheckResult")
        public boolean onMenuItemActionExpand(MenuItem item) {
            if (searchView != null) {
                searchView.onActionViewExpanded();
                // Prevents a second live subscription when the item is expanded again.
                if (searchDisposable != null) searchDisposable.dispose();
                // A 300 ms pause in typing triggers one search with the trimmed query. Results are
                // delivered on the main thread, where the list is updated.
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
                // The subscription stays active after collapse until the next expand or onDestroy.
                searchView.onActionViewCollapsed();
            }
            searchExpanded = false;
            return true;
        }
    };

    @Override
    public void onItemClick(final View view, final int position) {
        // The confirmation names the contact. OK starts the invite; cancel only dismisses the
        // dialog.
        final ContactItem item = adapter.getItem(position);
        ElvavoDialogFactory.getInstance().buildWithOkCancel(getContext(),
                getString(R.string.wispi_dialog_title),
                getString(R.string.add_to_channel_confirmation, item.displayName),
                (dialogInterface, i) -> inviteAsMember(item),
                null).show();
    }

    private void inviteAsMember(final ContactItem contact) {
        // The null check runs on the executor thread too. A missing channel id still ends in
        // onTaskFinished, so the screen closes either way.
        ElvavoServiceExecutor.submit(() -> {
            if (channelId == null) {
                onTaskFinished();
                return;
            }
            // Passing this as the callback makes the task's completion arrive in onTaskFinished.
            new InviteChannelMembersTask(
                    getContext(),
                    channelId,
                    Lists.newArrayList(contact),
                    this).run();
        });
    }

    @Override
    public void onTaskFinished() {
        // Callers may be on the executor thread, so navigation is posted to the main thread. A
        // null activity means the fragment has already detached, and nothing is done.
        ElvavoServiceExecutor.postToMainThread(() -> {
            final MainActivity activity = (MainActivity) getActivity();
            if (activity == null) return;

            activity.getNavigationManager().popBackStack();
        });
    }

}
