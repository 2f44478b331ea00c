package com.elvavo.elvavo.ui.select;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.widget.GroupCreateSpan;
import com.elvavo.elvavo.widget.SpansScrollContainer;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact picker where several users are ticked; the ticked users show as chips above the list,
 * and typing next to them searches. The Done item (select_menu_done) is enabled once one user is
 * ticked. Subclasses act on getSelectedContacts() when Done is chosen and may show the count in
 * updateActionBarTitle.
 */
public abstract class MultiSelectUserFragment extends SelectUserFragment implements SpansScrollContainer.IGroupSpanListener {

    /** The ticked users, in the order they were ticked. */
    protected final List<ContactItem> selectedContacts = new ArrayList<>();
    /** The chips of the ticked users with the search input. */
    protected SpansScrollContainer spansContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listView = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        spansContainer = new SpansScrollContainer(getContext());
        spansContainer.setGroupSpanListener(this);
        layout.addView(spansContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    @Override
    public void onSpanRemoved(String jid) {
        for (ContactItem item : new ArrayList<>(selectedContacts)) {
            if (jid != null && jid.equals(item.jid)) {
                setSelected(item, false);
            }
        }
    }

    @Override
    public void onSearchQuery(String query) {
        searchContacts(query);
    }

    @Override
    protected SelectUserAdapter createAdapter() {
        SelectUserAdapter selectAdapter = super.createAdapter();
        selectAdapter.setMultiSelect(true);
        return selectAdapter;
    }

    public List<ContactItem> getSelectedContacts() {
        return new ArrayList<>(selectedContacts);
    }

    @Override
    public void onItemClick(View v, int position) {
        ContactItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        setSelected(item, !selectedContacts.contains(item));
    }

    private void setSelected(ContactItem item, boolean select) {
        if (select) {
            selectedContacts.add(item);
            GroupCreateSpan span = new GroupCreateSpan(getContext());
            span.bind(selectedContacts.size(), item);
            spansContainer.addSpan(span);
        } else {
            selectedContacts.remove(item);
            spansContainer.removeSpan(item.jid);
        }
        adapter.setChecked(item.jid, select);
        updateActionBarTitle();
    }

    /** The selection changed: the menu is built again so Done follows it. */
    protected void updateActionBarTitle() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (canShowOptionsMenu() && menu.findItem(R.id.select_menu_done) == null) {
            inflater.inflate(R.menu.menu_select, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem done = menu.findItem(R.id.select_menu_done);
        if (done != null) {
            done.setEnabled(!selectedContacts.isEmpty());
        }
    }
}
