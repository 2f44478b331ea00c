/*
 * Hosts the blocked-users screen: it gets its presenter from a factory that builds a
 * BlockedContactsPresenter over a new BlockedContactsInteractor, and it renders what the presenter
 * pushes through IBlockedContactsView into BlockedContactRecyclerAdapter. The add menu item opens
 * the contact picker, whose selection comes back through onContactSelected and calls
 * presenter.unblockContact. A long press on a row asks for confirmation with the unblock dialog
 * and then calls presenter.blockContact. Failures from either request come back through showError,
 * possibly off the main thread. The adapter is created in onCreateView, so the view callbacks
 * depend on that having run.
 */
package com.elvavo.elvavo.ui.contacts.blocklist;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.base.BasePresenterFragment;
import com.elvavo.elvavo.main.base.PresenterFactory;
import com.elvavo.elvavo.ui.select.SelectElvavoContactFragment;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;

public class BlockedContactsFragment
        extends BasePresenterFragment<IBlockedContactsPresenter, IBlockedContactsView>
        implements IBlockedContactsView, SelectElvavoContactFragment.ElvavoContactSelectCallback, AbsRecyclerViewAdapter.OnItemClickListener, AbsRecyclerViewAdapter.OnItemLongClickListener {
    /**
     * Set by onPresenterReady and null until then, so the click handlers and onContactSelected
     * need the presenter to be ready first.
     */
    private IBlockedContactsPresenter presenter;

    private RecyclerView recyclerView;
    private BlockedContactRecyclerAdapter adapter;
    private View emptyView;

    @Override
    protected PresenterFactory<IBlockedContactsPresenter> createPresenterFactory() {
        return () -> new BlockedContactsPresenter(new BlockedContactsInteractor());
    }

    @Override
    protected void onPresenterReady(IBlockedContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_block_contacts_list, null, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_list_view);
        // Without this, onCreateOptionsMenu is not called, and the title and add button would not
        // be set up.
        setHasOptionsMenu(true);

        setupRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Blocked Users screen", BlockedContactsFragment.class.getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When isCurrentFragment is false, nothing is added and the action bar is left unchanged.
        if (!isCurrentFragment()) {
            return;
        }

        final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.Blocked_Users);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        }

        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                openSelectContactScreen();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void showContacts(List<ContactItem> data) {
        // Replaces the whole list; the full notify redraws every row, the footer included.
        adapter.rebuildItems(data, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendContacts(List<ContactItem> data) {
        // Adds to the rows already shown rather than replacing them; the empty state is not
        // touched here.
        adapter.addContacts(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        ContactItem item = adapter.getContactItem(position);
        ContactUtils.openProfile((MainActivity) getActivity(), item);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Confirming the dialog calls presenter.blockContact, which the interactor sends as an
        // ElvavoBlockIQ.createUnblock() request. Returning true marks the long press as consumed.
        ChatRoomUtil.showUnblockUserDialog(
                getActivity(),
                (dialog, which) -> presenter.blockContact(adapter.getContactItem(position))
        ).show();
        return true;
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(ElvavoError error) {
        // Errors that arrive while the fragment is not visible are dropped without a dialog.
        if (!isVisible()) {
            return;
        }

        // The interactor reports send failures from an ElvavoServiceExecutor task, so the dialog
        // is posted to the main thread instead of being shown directly.
        ElvavoServiceExecutor.postToMainThread(() -> {
            // Codes are compared rather than enum instances, so any error carrying the no-network
            // code gets the no-network dialog; every other code gets the generic request dialog
            // with that code.
            if (error.getCode() == ElvavoError.NETWORK_NOT_AVAILABLE.getCode()) {
                ElvavoDialogFactory.getInstance()
                    .createDefaultNoNetworkDialog(getActivity())
                    .show();
            } else {
                ElvavoDialogFactory.getInstance()
                        .createRequestErrorDialog(getContext(), error.getCode())
                        .show();
            }
        });
    }

    @Override
    public void onContactSelected(final ContactItem contactItem) {
        // unblockContact leads to the request built by ElvavoBlockIQ.createBlock().
        presenter.unblockContact(contactItem);
    }

    /**
     * Also creates the adapter and sets this fragment as its click and long-click listener;
     * showContacts and appendContacts use that adapter.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        final Context context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BlockedContactRecyclerAdapter(context);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces this screen with the contact picker and keeps it on the back stack. The fragment
     * processor gives the picker this fragment as its callback, so a choice reaches
     * onContactSelected.
     */
    private void openSelectContactScreen() {
        ((MainActivity) getActivity()).getNavigationManager()
                .beginTransaction()
                .replace(FragmentInfo.SELECT_ELVAVO_USER)
                .setFragmentProcessor((fragment, info) -> {
                    ((SelectElvavoContactFragment) fragment).setCallback(this);
                })
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .commit();
    }
}
