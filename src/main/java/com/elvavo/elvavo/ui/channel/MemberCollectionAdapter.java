/*
 * Pages a ViewPager with one MemberListFragment per contact type and keeps one selection shared by
 * every page. Each fragment built in getItem receives the current query, the selected ids and the
 * unselectable JIDs as arguments, plus this adapter's listener and handler. Picks made in any page
 * therefore flow into selectedIds and selectedItems and are then forwarded to registered
 * listeners. Weak references to the built fragments let query changes and select requests be
 * fanned out to pages still added. The handler enforces the limit by counting new picks plus
 * existing members against selectionLimit.
 */
package com.elvavo.elvavo.ui.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.elvavo.elvavo.ui.contacts.ContactType;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

public class MemberCollectionAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ViewPager viewPager;
    private List<ContactType> contactTypes = new ArrayList<>();
    //Map of fragments that are added to ViewPager
    private Hashtable<String, WeakReference<MemberListFragment>> fragmentRefs = new Hashtable<>();

    private CharSequence queryText;

    /**
     * Selected keys in the order they were picked; getSelectedIds and getSelectedItems both
     * iterate it, and removal is by value.
     */
    private LinkedBlockingDeque<String> selectedIds = new LinkedBlockingDeque<>();

    /**
     * Item objects for selected keys, kept in step with selectedIds by the selection listener so
     * each key maps to the item it was picked with.
     */
    private Hashtable<String, MemberAdapter.MemberItem> selectedItems = new Hashtable<>();
    /**
     * Cached size of selectedIds, refreshed after each addition or removal.
     */
    private int selectedCount = 0;
    private int selectionLimit = 10;
    /**
     * Members that count toward the limit besides new picks: the unselectable JIDs plus any extra
     * count, e.g. 3 JIDs and an extra count of 2 give 5.
     */
    private int memberCount = 0;
    private boolean selectionLocked = false;
    private Set<MemberAdapter.OnSelectionChangeListener> listeners;
    /**
     * Guards listeners; getListenerSnapshot copies under it so callbacks run outside the lock.
     */
    private final Object lock;
    private MemberSelectionController selectionController = new MyMemberSelectionController();
    private MemberAdapter.OnSelectionChangeListener selectionChangeListener = new MySelectionChangeListener();
    private MemberAdapter.SelectionHandler selectionHandler = new MySelectionHandler();

    private ArrayList<String> unselectableJids = new ArrayList<>();

    public MemberCollectionAdapter(Context context, FragmentManager fm, ArrayList<String> unselectableJids) {
        super(fm);
        this.context = context;
        this.listeners = new HashSet<>();
        this.lock = new Object();
        // A null list becomes empty, so size() here and the fragment arguments never see null.
        this.unselectableJids = (unselectableJids != null) ? unselectableJids : new ArrayList<String>();
        this.memberCount = this.unselectableJids.size();
    }

    @Override
    public Fragment getItem(int position) {
        ContactType contactType = contactTypes.get(position);
        // Position and contact type joined by an underscore; a page rebuilt at the same position
        // reuses the key, so its new weak reference replaces the old one.
        String key = position + "_" + contactType;

        Bundle args = new Bundle();
        args.putString(MemberListFragment.Argument.CONTACT_TYPE.name(), contactType.name());
        // The query is passed only when non-empty, so a page built with no query starts
        // unfiltered.
        if (!TextUtils.isEmpty(queryText)) {
            args.putString(MemberListFragment.Argument.QUERY_TEXT.name(), queryText.toString());
        }
        // A snapshot of the selection at creation time, so a recreated page shows the current
        // picks.
        args.putStringArray(MemberListFragment.Argument.SELECTED_ITEM_IDS.name(), getSelectedIds());
        args.putSerializable(MemberListFragment.Argument.UNSELECTABLE_ITEM_JIDS.name(), unselectableJids);

        MemberListFragment fragment = new MemberListFragment();
        // Wiring these in lets a page report picks into the shared state and ask the shared limit
        // before selecting.
        fragment.setSelectionChangeListener(selectionChangeListener);
        fragment.setSelectionHandler(selectionHandler);
        fragment.setArguments(args);

        //Store fragment reference with key
        fragmentRefs.put(key, new WeakReference<>(fragment));

        return fragment;
    }

    @Override
    public int getCount() {
        return contactTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ContactType contactType = contactTypes.get(position);
        return getTypeTitle(contactType);
    }

    public void setContactTypes(List<ContactType> contactTypes) {
        // Copies the list so later changes to the caller's list cannot change getCount without a
        // notify; null yields zero pages.
        List<ContactType> newTypes = new ArrayList<>();
        if (contactTypes != null) {
            newTypes.addAll(contactTypes);
        }
        this.contactTypes = newTypes;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null for a null type; types without a string resource fall back to the enum constant
     * name.
     */
    private String getTypeTitle(ContactType contactType) {
        String title = null;

        if (contactType != null) {
            switch (contactType) {
                case ELVAVO:
                    title = context.getString(R.string.elvavo_app_name);
                    break;
                case SOCIAL:
                    title = context.getString(R.string.ss_facebook);
                    break;
                default:
                    title = contactType.name();
                    break;
            }
        }

        return title;
    }

    public void setQueryText(CharSequence queryText) {
        // Stored for pages built later and pushed at once to pages already added.
        this.queryText = queryText;

        List<MemberListFragment> fragmentList = getAddedFragments();
        for (MemberListFragment fragment : fragmentList) {
            fragment.filterMembers(queryText);
        }
    }

    /**
     * Entries whose fragment was collected or is no longer added are skipped but stay in the map.
     */
    private List<MemberListFragment> getAddedFragments() {
        List<MemberListFragment> fragmentList = new ArrayList<>();

        for (String key : fragmentRefs.keySet()) {
            MemberListFragment fragment = getFragment(key);
            if (fragment != null) {
                fragmentList.add(fragment);
            }
        }

        return fragmentList;
    }

    private MemberListFragment getFragment(String key) {
        if (!TextUtils.isEmpty(key)) {
            WeakReference<MemberListFragment> ref = fragmentRefs.get(key);
            if (ref != null) {
                MemberListFragment fragment = ref.get();
                // The isAdded check excludes fragments the FragmentManager has removed but that
                // are not yet garbage collected.
                if (fragment != null && fragment.isAdded()) {
                    return fragment;
                }
            }
        }

        return null;
    }

    private List<MemberSelectionController> getSelectionControllers() {
        List<MemberSelectionController> controllers = new ArrayList<>();

        List<MemberListFragment> fragmentList = getAddedFragments();
        for (MemberListFragment fragment : fragmentList) {
            MemberSelectionController controller = fragment.getMemberSelectionController();
            if (controller != null) {
                controllers.add(controller);
            }
        }

        return controllers;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectionLimit(int selectionLimit) {
        // Negative limits clamp to 0, which makes allowSelection always false.
        if (selectionLimit >= 0) {
            this.selectionLimit = selectionLimit;
        } else {
            this.selectionLimit = 0;
        }
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    public void setExtraCount(int extraCount) {
        // Recomputed from the JID count on each call so repeated calls do not pile up: with 2
        // JIDs, setExtraCount(4) then setExtraCount(1) gives 3; a negative extra adds nothing.
        this.memberCount = unselectableJids.size();
        if (extraCount >= 0) {
            this.memberCount += extraCount;
        }
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String[] getSelectedIds() {
        return selectedIds.toArray(new String[selectedIds.size()]);
    }

    public MemberAdapter.MemberItem[] getSelectedItems() {
        List<MemberAdapter.MemberItem> items = new ArrayList<>();

        // Iterating the ids keeps selection order; an id with no stored item is skipped.
        for (String key : selectedIds) {
            MemberAdapter.MemberItem item = selectedItems.get(key);
            if (item != null) {
                items.add(item);
            }
        }

        return items.toArray(new MemberAdapter.MemberItem[items.size()]);
    }

    public void addSelectionListener(MemberAdapter.OnSelectionChangeListener listener) {
        if (listener != null) {
            synchronized (lock) {
                // The same listener added twice is registered once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    private List<MemberAdapter.OnSelectionChangeListener> getListenerSnapshot() {
        List<MemberAdapter.OnSelectionChangeListener> listenerList = new ArrayList<>();

        synchronized (lock) {
            listenerList.addAll(listeners);
        }

        return listenerList;
    }

    public void lockSelection() {
        this.selectionLocked = true;
    }

    public void unlockSelection() {
        this.selectionLocked = false;
    }

    public MemberSelectionController getSelectionController() {
        return selectionController;
    }

    private class MySelectionHandler implements MemberAdapter.SelectionHandler {

        /**
         * With a limit of 10 and 3 members, 6 selected gives 9 < 10 so one more pick is allowed;
         * at 7 selected the sum is 10 and picking is blocked.
         */
        @Override
        public boolean allowSelection() {
            //allow selection only while unlocked and the selected plus existing members stay below the limit
            return !selectionLocked && (getSelectedCount() + getMemberCount()) < getSelectionLimit();
        }

        @Override
        public boolean allowKeySelection(String key) {
            // Only the lock is checked here; neither the key nor the limit is looked at.
            return !selectionLocked;
        }
    }

    private class MySelectionChangeListener implements MemberAdapter.OnSelectionChangeListener {

        @Override
        public void onItemSelected(MemberAdapter.MemberItem item) {
            String key = item.getKey();
            // A key is stored once; a repeated selection event still reaches the listeners below.
            if (!selectedIds.contains(key)) {
                selectedIds.add(key);
                selectedItems.put(key, item);
                selectedCount = selectedIds.size();
            }

            List<MemberAdapter.OnSelectionChangeListener> listeners = getListenerSnapshot();
            for (MemberAdapter.OnSelectionChangeListener listener : listeners) {
                listener.onItemSelected(item);
            }
        }

        @Override
        public void onItemDeselected(String key) {
            // An unknown key changes nothing but is still forwarded to listeners.
            if (selectedIds.contains(key)) {
                selectedIds.remove(key);
                selectedItems.remove(key);
                selectedCount = selectedIds.size();
            }

            List<MemberAdapter.OnSelectionChangeListener> listeners = getListenerSnapshot();
            for (MemberAdapter.OnSelectionChangeListener listener : listeners) {
                listener.onItemDeselected(key);
            }
        }

        @Override
        public void onSelectionBlocked() {
            List<MemberAdapter.OnSelectionChangeListener> listeners = getListenerSnapshot();
            for (MemberAdapter.OnSelectionChangeListener listener : listeners) {
                listener.onSelectionBlocked();
            }
        }
    }

    /**
     * Passes a select-by-id request to the controller of every page still added, so whichever page
     * holds the item can act on it.
     */
    private class MyMemberSelectionController implements MemberSelectionController {

        @Override
        public void select(String itemId) {
            List<MemberSelectionController> controllers = getSelectionControllers();
            for (MemberSelectionController controller : controllers) {
                controller.select(itemId);
            }
        }
    }
}
