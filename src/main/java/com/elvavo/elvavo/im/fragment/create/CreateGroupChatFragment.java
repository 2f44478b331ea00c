/*
 * Lets the user pick contacts for a new conversation and routes the selection once the done item
 * is tapped. registerListeners turns the selected contacts into chat members on a background
 * executor, then posts back to the main thread. There, exactly one member opens a direct chat
 * room, and any other count pushes the group details screen and hands it the members. The action
 * bar is cached in onPrepareOptionsMenu so updateActionBarTitle can write the selection count as a
 * subtitle.
 */
package com.elvavo.elvavo.im.fragment.create;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.select.MultiSelectUserFragment;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Create new group chat fragment with multi-contact selection
 */
public class CreateGroupChatFragment extends MultiSelectUserFragment {

    private final static String logTag = "CreateGroupChatFragment";

    /**
     * Stays null until onPrepareOptionsMenu runs, and updateActionBarTitle skips the subtitle
     * while it is null.
     */
    private ActionBar actionBar = null;

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen(getActivity(), "Group Chat Creation screen", CreateGroupChatFragment.class.getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only the fragment reported as current configures the action bar; any other returns early
        // so it does not overwrite the title of the screen on top.
        if (!isCurrentFragment()) {
            return;
        }

        // The cast assumes the host activity is an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.new_chat);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isCurrentFragment()) {
            return;
        }

        // Re-read on every prepare so the subtitle always goes to the bar of the activity
        // currently hosting the fragment.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isCurrentFragment()) {
            // Returning false lets other handlers process the item while this fragment is not
            // current.
            return false;
        }

        if (item.getItemId() == R.id.select_menu_done) {
            registerListeners();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**************************************
     * Private Methods
     **************************************/

    private void registerListeners() {
        // getSelectedContacts is read on the executor's thread, not the main thread.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<ElvavoChatMember> memberList = new ArrayList<>();

                // Runs on a worker thread and builds one ElvavoChatMember per ContactItem jid.
                for (ContactItem i : getSelectedContacts()) {
                    memberList.add(new ElvavoChatMember(i.jid));
                }

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is built asynchronously, so the fragment may be hidden by the
                        // time this runs; navigation only happens while it is still visible.
                        if (isVisible()) {
                            // One selected contact gives size 1 and opens a direct chat; two or
                            // more, and also an empty selection, fall through to the group details
                            // screen.
                            if (memberList.size() == 1){ //single chat
                                openSingleChat(memberList);
                            } else { //group chat
                                showResults(memberList);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the group details screen, and when the navigation manager reports the new fragment,
     * casts it to CreateGroupNameFragment and passes the members copied into a HashSet. The cast
     * requires CREATE_GROUP_DETAILS to resolve to that class.
     */
    final void showResults(final List<ElvavoChatMember> memberList){
        ((MainActivity) getActivity()).getNavigationManager()
                .beginTransaction()
                .add(FragmentInfo.CREATE_GROUP_DETAILS)
                .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                    @Override
                    public void onFragmentChanged(Fragment result, FragmentInfo tag) {
                        ((CreateGroupNameFragment) result).addMembers(new HashSet<ElvavoChatMember>(memberList));
                    }
                })
                .commit();
    }

    final void openSingleChat(List<ElvavoChatMember> selectedMembers) {
        // Precondition: the list is non-empty; the only caller passes a list of size 1.
        final ElvavoChatMember member = selectedMembers.get(0);
        Log.debug(logTag, "create singleChat for " + member.describe());
        final ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomByMember(member);

        final MainActivity activity = (MainActivity) getActivity();
        final FragmentNavigationManager navigationManager = activity.getNavigationManager();
        // Clearing the navigation back stack before opening the room keeps this selection screen
        // from staying behind it.
        navigationManager.clearBackStack();

        activity.openChatRoom(chatRoom);
    }

    @Override
    protected void updateActionBarTitle() {
        super.updateActionBarTitle();
        if (null != actionBar) {
            // The subtitle shows the selection count out of 199; three selected contacts give
            // "3/199".
            actionBar.setSubtitle(selectedContacts.size() + "/199");
        }
    }
}
