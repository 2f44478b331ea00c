/*
 * Lets the user pick contacts and turns the selection into either a one-to-one chat or a group
 * details page. When the done menu item is chosen, createChatRoom builds the member list inside a
 * runnable handed to ElvavoServiceExecutor.c, then passes a second runnable to
 * ElvavoServiceExecutor.a that chooses where to go by member count. onPrepareOptionsMenu stores
 * the action bar in a field, and updateActionBarTitle uses that field to show the selected count,
 * so the count title stays untouched until the menu has been prepared once.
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
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.im.fragment.chatContacts.CreateGroupDetailsFragment;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.select.MultiSelectUserFragment;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CreateChatRoomFragment extends MultiSelectUserFragment {

    private static final String logTag = CreateChatRoomFragment.class.getSimpleName();

    /**
     * Set only by onPrepareOptionsMenu, and only when shouldDisplayOptionsMenu() is true; until
     * then it is null and updateActionBarTitle leaves the count out.
     */
    private ActionBar actionBar;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (shouldDisplayOptionsMenu()) {
            AppCompatActivity parentActivity = (AppCompatActivity) getActivity();

            // This local shadows the actionBar field, so styling the bar here does not make the
            // count title available; that waits for onPrepareOptionsMenu.
            ActionBar actionBar = parentActivity.h();
            if (actionBar != null) {
                actionBar.c(R.drawable.ic_arrow_left_white_24dp);
                actionBar.d(false);
                actionBar.c(true);
                actionBar.b(R.string.CONTACT_CREATE_CHAT);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (shouldDisplayOptionsMenu()) {
            AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
            // Stored before super.onPrepareOptionsMenu runs; when the menu is not shown, the
            // superclass hook is skipped as well.
            actionBar = parentActivity.h();

            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.select_menu_done:
                // The done item is consumed here and never reaches the superclass handler.
                createChatRoom();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void createChatRoom() {
        ElvavoServiceExecutor.c(new Runnable() {
            @Override
            public void run() {
                // Final so the nested runnable can read the list once this loop has filled it.
                final List<ElvavoChatMember> members = new ArrayList<ElvavoChatMember>();
                for (ContactItem item : getSelectedContacts()) {
                    // ELVAVO_SOCIAL contacts get the Facebook social contact looked up and a
                    // FACEBOOK member type. Every other contact becomes a member from its jid
                    // alone.
                    ElvavoChatMember member = (item.getContactType() == UserContactType.ELVAVO_SOCIAL)
                            ? new ElvavoChatMember(item.getJid(),
                            ManagedObjectFactory.SocialContact.b(item.getJid(), SocialNetworkType.FACEBOOK).m(),
                            ElvavoChatType.FACEBOOK, item.getName())
                            : new ElvavoChatMember(item.getJid());
                    members.add(member);
                }
                ElvavoServiceExecutor.a(new Runnable() {
                    @Override
                    public void run() {
                        // Navigation is skipped when the fragment is no longer visible by the time
                        // this runnable runs, so a selection made just before leaving the screen
                        // opens nothing.
                        if (isVisible()) {
                            // Exactly one member opens a direct chat. Any other count goes to the
                            // group details page, including zero when nothing was selected. For
                            // example, two selected contacts open group details.
                            if (members.size() == 1) {
                                openSingleChat(members);
                            } else {
                                openGroupDetails(members);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Members are handed over as a HashSet, so duplicates (by ElvavoChatMember equality) reach the
     * details page only once.
     */
    private void openGroupDetails(final List<ElvavoChatMember> members) {
        //Open the Create group details page
        ((MainActivity) getActivity()).getFragmentNavigationManager().newRequest().setFragmentInfo(FragmentInfo.CREATE_GROUP_DETAILS).setProcessor(new FragmentNavigationManager.FragmentProcessor() {
            // The cast assumes the navigation manager builds a CreateGroupDetailsFragment for
            // FragmentInfo.CREATE_GROUP_DETAILS.
            @Override
            public void process(Fragment fragment, FragmentInfo fragmentInfo) {
                ((CreateGroupDetailsFragment) fragment).addMembers(new HashSet<>(members));
            }
        }).start();
    }

    private void openSingleChat(List<ElvavoChatMember> list) {
        // Only called with a one-element list, so index 0 is the sole selected member.
        final ElvavoChatMember elvavoFriend = list.get(0);
        Log.c(logTag, "create singleChat for " + elvavoFriend.f());
        ElvavoChatRoom room = ElvavoChatRoom.a(elvavoFriend);

        MainActivity activity = (MainActivity) getActivity();
        // clearBackStack runs before openChatRoom, so the room opens without the earlier fragments
        // kept behind it.
        activity.getFragmentNavigationManager().clearBackStack();
        activity.openChatRoom(room);
    }

    @Override
    protected void updateActionBarTitle() {
        super.updateActionBarTitle();

        // Selected count out of the participant limit
        if (actionBar != null) {
            // The limit is written into the text. For example, three selected contacts show 3/199.
            actionBar.b(selectedItems.size() + "/199");
        }
    }
}
