/*
 * Runs a member picker for a channel. It reads selection limits, a title and a list of blocked
 * JIDs from the arguments, then builds a tabbed pager of contacts and a strip of icons showing the
 * picked members. A selection listener keeps the participant text and the confirm button in step
 * with every change. Confirming hands the selected items to a Callback, which must be set before
 * the view is created, because without one nothing is wired up. Text typed into the action-bar
 * search view is forwarded to the pager adapter, and a background task loads profiles for the
 * blocked JIDs into the icon strip.
 */
package com.elvavo.elvavo.ui.channel;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$IOnHomePressedInterceptor;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.image.Gender;
import com.elvavo.elvavo.utils.store.ThemingUtils;
import com.elvavo.type.UserProfile;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

@Deprecated
public class SelectMemberFragment extends ElvavoFragmentBase implements View.OnClickListener, MainActivity$IOnBackPressedInterceptor,
        MainActivity$IOnHomePressedInterceptor {

    /**
     * Keys for the arguments bundle, each used through name(). ACTION_BAR_TITLE holds a String;
     * MIN_SELECTION, MAX_SELECTION and BASE_SELECTION hold ints; INCLUDE_SELF_ITEM holds a
     * boolean; UNSELECTABLE_JIDS holds a serialized ArrayList of String.
     */
    public static enum Argument {
        ACTION_BAR_TITLE,
        MIN_SELECTION,
        MAX_SELECTION,
        BASE_SELECTION,
        INCLUDE_SELF_ITEM, UNSELECTABLE_JIDS,
    }

    /**
     * handleBack returns true when it consumed a back or up press. If onSelectionConfirmed returns
     * false, the fragment unlocks the selection so the user can keep editing.
     */
    public static interface Callback {
        public boolean handleBack(Context context);

        public boolean onSelectionConfirmed(Context context, MemberAdapter.MemberItem[] selectedItems);
    }

	private static final String tag = SelectMemberFragment.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView memberIconList;
    private TextView participantsText;
    private ImageButton confirmButton;

    private MenuItem searchMenuItem;
    private SearchView searchView;
    private MyQueryTextListener queryTextListener;
    /**
     * Last text typed into the search view, so a newly inflated search view can start with the
     * same query.
     */
    private String query;

    private MemberCollectionAdapter collectionAdapter;
    private MemberIconAdapter iconAdapter;

    private Callback callback;

    private String actionBarTitle;

    private LoadUnselectableProfileTask unselectableProfileTask;

    /**
     * Menu id given to the search item when it is added in onPrepareOptionsMenu.
     */
    private final int searchItemId = 144;

    private MemberAdapter.OnSelectionChangeListener selectionListener = new MySelectionChangeListener();

    /**
     * A value of 0 leaves the confirm button enabled whenever the collection adapter exists.
     */
    private int minSelection = 0;
    /**
     * The value -1 means no limit is passed on, so the collection adapter keeps its own default
     * limit.
     */
    private int maxSelection = -1;
    /**
     * Passed to the collection adapter as its extra count in setupAdapters.
     */
    private int baseSelection = 0;
    private boolean includeSelfItem = false;
    private ArrayList<String> unselectableJids = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_subscriber_page, container, false);

        tabLayout = (TabLayout) view.findViewById(android.R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        memberIconList = (RecyclerView) view.findViewById(R.id.icon_list);
        participantsText = (TextView) view.findViewById(R.id.participants_string);
        confirmButton = (ImageButton) view.findViewById(R.id.confirm_button);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The picker is wired up only when a callback was set before this point. Otherwise the
        // fragment only dismisses a progress dialog still showing under its tag, and the confirm
        // button never gets a listener.
        if (null != callback) {
            Bundle arguments = getArguments();
            if (null != arguments) {
                if (arguments.containsKey(Argument.ACTION_BAR_TITLE.name())) {
                    actionBarTitle = arguments.getString(Argument.ACTION_BAR_TITLE.name(), "");
                }

                if (arguments.containsKey(Argument.MIN_SELECTION.name())) {
                    minSelection = arguments.getInt(Argument.MIN_SELECTION.name(), 0);
                }

                if (arguments.containsKey(Argument.MAX_SELECTION.name())) {
                    maxSelection = arguments.getInt(Argument.MAX_SELECTION.name(), -1);
                }

                if (arguments.containsKey(Argument.INCLUDE_SELF_ITEM.name())) {
                    includeSelfItem = arguments.getBoolean(Argument.INCLUDE_SELF_ITEM.name(), false);
                }

                if (arguments.containsKey(Argument.BASE_SELECTION.name())) {
                    baseSelection = arguments.getInt(Argument.BASE_SELECTION.name(), 0);
                }
                //List Of Unselectable Jids
                if (arguments.containsKey(Argument.UNSELECTABLE_JIDS.name())) {
                    // Unchecked cast of the serialized list; the list is later handed to both the
                    // collection adapter and the profile task.
                    unselectableJids = (ArrayList<String>) arguments.getSerializable(Argument.UNSELECTABLE_JIDS.name());
                }
            }

            // Turning the options menu on is what makes onPrepareOptionsMenu build the search
            // item.
            setHasOptionsMenu(true);

            // Adapters must exist before the next two calls, because both read collectionAdapter.
            // If it were null they would show 0 and 0 and leave the button disabled.
            setupAdapters();

            confirmButton.setOnClickListener(this);

            updateParticipantsText();
            updateConfirmState();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            if (null != fragmentManager) {
                try {
                    // Flushes pending transactions so that a progress dialog added just before is
                    // findable by its tag.
                    fragmentManager.executePendingTransactions();
                } catch (Exception e) {
					Log.debug(tag, e.toString(), e);
                }

                // A fragment found under ElvavoProgressDialog.TAG is cast to DialogFragment; any
                // other type would throw ClassCastException.
                if (fragmentManager.findFragmentByTag(ElvavoProgressDialog.TAG) != null) {
                    ((DialogFragment) fragmentManager.findFragmentByTag(ElvavoProgressDialog.TAG)).dismiss();
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
		Log.info(tag, "onPrepareOptionsMenu");

        MainActivity mainActivity = (MainActivity) getActivity();
        if (null == mainActivity || mainActivity.isFinishing())
            return;

        // When the menu should not be shown, the search item and view are dropped so that the next
        // display builds them afresh.
        if (shouldDisplayOptionsMenu()) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null != actionBar) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
                actionBar.setDisplayShowTitleEnabled(true);

                if (!TextUtils.isEmpty(actionBarTitle)) {
                    actionBar.setTitle(actionBarTitle);
                } else {
                    actionBar.setTitle("");
                }
            }

            // Clears any other items so that search is the only action shown.
            menu.clear();

            searchMenuItem = menu.add(Menu.NONE, searchItemId, Menu.NONE, "search")
                    .setIcon(R.drawable.ic_magnify_white_24dp);
            MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (searchView != null)
                        searchView.onActionViewExpanded();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (searchView != null)
                        searchView.onActionViewCollapsed();
                    return true;
                }
            });

            // The searchView field outlives each call, so the same view with its query and
            // listener is attached again rather than recreated.
            if (null == searchMenuItem.getActionView()) {
                if (null == queryTextListener) {
                    queryTextListener = new MyQueryTextListener();
                }

                if (null == searchView) {
                    searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
                    ThemingUtils.setSearchViewCursor(searchView, R.drawable.search_view_cursor);
                    searchView.setQuery(query, false);
                    searchView.setOnQueryTextListener(queryTextListener);

                    // Limit the search view to the screen width
                    WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
                    Point point = new Point();
                    wm.getDefaultDisplay().getSize(point);
                    // Caps the expanded search view at the display width in pixels; on a screen
                    // 1080 px wide the view grows to at most 1080 px.
                    searchView.setMaxWidth(point.x);
                }

                MenuItemCompat.setActionView(searchMenuItem, searchView);
            }
        } else {
            searchMenuItem = null;
            searchView = null;
        }
	}

    @Override
    public boolean onHomePressed() {
        // Always claims the home press. The actual up handling runs through onOptionsItemSelected,
        // which calls the callback.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        // The up arrow goes to callback.handleBack first; if that returns false, super gets the
        // item.
        if (item.getItemId() == android.R.id.home && null != callback) {
			handled = callback.handleBack(getContext());
		}

        handled = handled || super.onOptionsItemSelected(item);
		return handled;
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            confirmSelection();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Without a callback, back is not intercepted and returns false.
        return null != callback && callback.handleBack(getContext());
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onElvavoServiceResume(IElvavoConnect service) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.info(tag, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.info(tag, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.info(tag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		Log.info(tag, "onDestroyView");
		super.onDestroyView();

        // Stops the host from preparing a menu for a view that no longer exists.
        setHasOptionsMenu(false);

        if (null != unselectableProfileTask) {
            // cancel(true) interrupts the worker thread, which loadProfiles checks, and a
            // cancelled AsyncTask does not run onPostExecute.
            unselectableProfileTask.cancel(true);
        }
	}

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void confirmSelection() {
        if (null != collectionAdapter) {
            // The selection is locked while the callback handles it. It is unlocked again if there
            // is no callback or the callback returns false.
            collectionAdapter.lockSelection();

            if ((null == callback) || !callback.onSelectionConfirmed(getContext(), collectionAdapter.getSelectedItems())) {
                collectionAdapter.unlockSelection();
            }
        }
    }

    private void updateConfirmState() {
        // For example, with minSelection 2 and one member selected the button is disabled; with
        // two selected it is enabled. With minSelection 0 only a null adapter disables it.
        boolean enabled = null != collectionAdapter && (minSelection <= 0 || collectionAdapter.getSelectedCount() >= minSelection);
        setConfirmButtonEnabled(enabled);
    }

    private void setConfirmButtonEnabled(boolean enabled) {
        if (null != confirmButton) {
            // A disabled button is dimmed to 30% alpha and fades from its current alpha over 250
            // ms. setEnabled blocks clicks at once, without waiting for the fade.
            float alpha = enabled ? 1.0f : 0.3f;

            ObjectAnimator.ofFloat(confirmButton, "alpha", alpha).setDuration(250).start();
            confirmButton.setEnabled(enabled);
        }
    }

    private void updateParticipantsText() {
        int totalMember = 0;
        int limit = 0;
        if (null != collectionAdapter) {
            // The format string receives the adapter's member count plus its selected count,
            // followed by the selection limit; with no adapter both are 0.
            totalMember = collectionAdapter.getMemberCount() + collectionAdapter.getSelectedCount();
            limit = collectionAdapter.getSelectionLimit();
        }

        String string = getResources().getString(R.string.CONTACTS_YOU_AND_FRIENDS, totalMember, limit);
        participantsText.setText(string);
    }

    private void setupAdapters() {
        iconAdapter = new MemberIconAdapter(getContext());
        memberIconList.setAdapter(iconAdapter);

        collectionAdapter = new MemberCollectionAdapter(getContext(), getChildFragmentManager(), unselectableJids);
        // Only an explicit MAX_SELECTION overrides the adapter's default limit.
        if (maxSelection != -1)
            collectionAdapter.setSelectionLimit(maxSelection);
        collectionAdapter.setExtraCount(baseSelection);
        viewPager.setAdapter(collectionAdapter);

        List<ContactType> contactTypes = new ArrayList<>();
        // ELVAVO is always the first tab; SOCIAL is added only when the Facebook config check is
        // on.
        contactTypes.add(ContactType.ELVAVO); // Always include Elvavo Contact

        if (ConfigUtils.isFacebookEnabled()) {
            contactTypes.add(ContactType.SOCIAL);
        }

        collectionAdapter.setContactTypes(contactTypes);
        // The adapter gets its pager before tabs are bound, and the icon adapter is linked to the
        // collection adapter so both reflect the same selection.
        collectionAdapter.setViewPager(viewPager);
        iconAdapter.setCollectionAdapter(collectionAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // The listener is registered last, after all adapters are linked, so each callback finds
        // the icon adapter and views in place.
        collectionAdapter.addSelectionListener(selectionListener);

        // The current user is added to the icon strip as an item that cannot be selected, taking
        // its name and gender from the stored profile.
        if (includeSelfItem) {
            UserProfile userprofile = ElvavoDatabase$User.getUserProfile();

            MemberIconAdapter.CustomMemberItem userItem = new MemberIconAdapter.CustomMemberItem();
            userItem.setUserId(ElvavoDatabase$User.currentUser.getString());
            userItem.setName(userprofile.getName());
            userItem.setContactType(ContactType.ELVAVO);
            userItem.setGender(Gender.fromName(userprofile.getSex()));
            userItem.setSelectable(false);

            iconAdapter.addItem(userItem);
        }

        // The background lookup starts only when there are JIDs to load.
        if (unselectableJids.size() > 0) {
            unselectableProfileTask = new LoadUnselectableProfileTask(unselectableJids, iconAdapter);
            unselectableProfileTask.execute();
        }
    }

    /**
     * Holds the icon adapter through a WeakReference, so a task that is still running does not
     * keep the adapter alive after the view is destroyed.
     */
    private static class LoadUnselectableProfileTask extends AsyncTask<Void, Void, List<MemberAdapter.MemberItem>> {
        private WeakReference<MemberIconAdapter> adapterRef;
        private List<String> jids;

        public LoadUnselectableProfileTask(List<String> unselectableJids, MemberIconAdapter iconAdapter) {
            adapterRef = new WeakReference<>(iconAdapter);
            jids = unselectableJids;
        }

        @Override
        protected List<MemberAdapter.MemberItem> doInBackground(Void... params) {
            return loadProfiles(params);
        }

        @Override
        protected void onPostExecute(List<MemberAdapter.MemberItem> result) {
            addProfileItems(result);
        }

        protected List<MemberAdapter.MemberItem> loadProfiles(Void... params) {
            List<MemberAdapter.MemberItem> memberItems = new ArrayList<>();

            for (String jid : jids) {
                // Stops early when cancel(true) has interrupted the thread, and returns the items
                // loaded so far.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                // Each JID is looked up in the database and turned into a MemberItem on the worker
                // thread.
                memberItems.add(MemberAdapter.MemberItem.fromUser(ManagedObjectFactory$ElvavoUser.findByJid(jid)));
            }

            return memberItems;
        }

        protected void addProfileItems(List<MemberAdapter.MemberItem> result) {
            // Runs on the main thread. If the adapter has already been collected, the loaded items
            // are discarded.
            if (adapterRef.get() != null) {
                for (MemberAdapter.MemberItem memberItem : result) {
                    adapterRef.get().addItem(memberItem);
                }
            }
        }
    }

    private class MySelectionChangeListener implements MemberAdapter.OnSelectionChangeListener {
        @Override
        public void onItemSelected(MemberAdapter.MemberItem item) {
            // Text and button state are refreshed on each selection change, in either direction.
            updateParticipantsText();
            updateConfirmState();

            if (null != iconAdapter) {
                int length = iconAdapter.getItemCount();

                if (length > 0) {
                    // Scrolls to the last icon so the newly added member is visible; with 5 icons
                    // it scrolls to position 4.
                    memberIconList.scrollToPosition(length - 1);
                }
            }
        }

        @Override
        public void onItemDeselected(String username) {
            updateParticipantsText();
            updateConfirmState();
        }

        @Override
        public void onSelectionBlocked() {
            // The selection is at its limit; no dialog without an activity.
            if (null != getActivity() && null != collectionAdapter) {
                // The message shows the adapter's current selection limit.
                Dialog elvavoDialog = ElvavoDialogFactory.getInstance().buildFromTexts(getActivity(),
                        getString(R.string.channel_limit_reached),
                        getString(R.string.channel_limit_reached_message, collectionAdapter.getSelectionLimit())).create();
                elvavoDialog.show();
            }
        }
    }

    private class MyQueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true consumes the submit; filtering already happens on each text change.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Stored so that a search view rebuilt in onPrepareOptionsMenu starts with this text.
            query = newText;

            if (null != collectionAdapter) {
                // Every keystroke filters the adapter's lists; an empty string is passed through
                // unchanged.
                collectionAdapter.setQueryText(newText);
            }

            return true;
        }
    }
}
