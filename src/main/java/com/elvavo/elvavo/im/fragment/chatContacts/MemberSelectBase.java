/*
 * Base for the member-picking screens. It loads a contacts cursor through LoaderManager, shows it
 * in listView or an empty state, and sets a count header. onCreateLoader builds a
 * ChatContactsCursorWorker from contactType, selectedHolders, searchKeyword and filterKey.
 * onLoadFinished either shows the empty view or passes the cursor to postCursor, which holds it
 * until the enter animation has ended. Subclasses supply listView, adapter, emptyViewStub and
 * countHeaderView, and the two menu ids are shared with them.
 */
package com.elvavo.elvavo.im.fragment.chatContacts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.social.FacebookHelper;
import com.elvavo.elvavo.ui.contacts.ChatContactsCursorWorker;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base fragment for selecting chat members.
 */
@Deprecated
public abstract class MemberSelectBase extends ElvavoFragmentBase
        implements LoaderManager.LoaderCallbacks<Cursor>,
        ChatContactsAdapter.FragmentFunctionsInterface,
        MainActivity.IOnBackPressedInterceptor {

    private final static String TAG = MemberSelectBase.class.getSimpleName();

    protected final int selectItemId = 144;
    /**
     * Menu item id for the done action that subclasses add, as CreateGroupDetailsFragment does.
     */
    protected final int doneItemId = 155;

    protected ListView listView;

    protected View inviteButton = null;
    protected TextView inviteButtonText = null;
    protected ImageView inviteImageView;

    protected ChatContactsAdapter adapter;

    /**
     * Picks the loader query, the empty-state texts and the count strings. It starts as ELVAVO.
     */
    protected ContactType contactType = ContactType.ELVAVO;
    protected View headerView = null;
    protected View footerView = null;
    protected View countHeaderView;
    protected String filterKey = null;
    private boolean filterEnabled = false;
    protected String searchKeyword;

    protected ViewStub emptyViewStub;
    protected View emptyView;
    protected TextView emptyText;

    /**
     * Cleared when a load starts and set once postCursor applies a cursor.
     */
    protected boolean cursorApplied;
    protected boolean animationDone;

    /**
     * A loaded cursor that arrived before animationDone. onFragmentAnimationEnd applies it.
     */
    protected Cursor pendingCursor;

    /**
     * Searched by findGroupMembersHolder. Only chatId and contact type matter for a match.
     */
    protected final List<GroupChatMembersHolder> holders = new ArrayList<>();
    protected final Set<ElvavoChatMember> memberSet = new HashSet<>();

    private FacebookHelper facebookHelper;

    /**
     * 200 until onCreate replaces it with ChatRoomUtil.getPageSize().
     */
    protected int pageSize = 200;

    /**
     * Passed to the cursor worker. It is created lazily in onCreateLoader and never handed over
     * empty.
     */
    protected List<GroupChatMembersHolder> selectedHolders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // facebookHelper stays null unless Facebook is enabled. The empty-state code reads it only
        // behind the same config checks.
        if (ConfigUtils.isFacebookEnabled()) {
            facebookHelper = FacebookHelper.getInstance(getActivity().getApplicationContext());
        }

        pageSize = ChatRoomUtil.getPageSize();
    }

    @Override
    public void onElvavoServiceResume(IElvavoConnect elvavoConnect) {
        //not used
    }

    @Override
    public GroupChatMembersHolder findGroupMembersHolder(long chatId, ContactType type) {
        GroupChatMembersHolder result = null;
        if (this.holders.size() > 0) {
            int index = this.holders.indexOf(new GroupChatMembersHolder(chatId, null, type, null));
            if (index != -1) {
                result = this.holders.get(index);
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are also forwarded to facebookHelper, so a connect started from the empty view
        // can finish here.
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.debug(TAG, "onCreateLoader");
        // Cleared for the new load; postCursor sets it once a cursor of this load is applied.
        cursorApplied = false;
        if (selectedHolders == null) selectedHolders = new ArrayList<>();
        // With nothing selected, a NATIVE holder with chatId -1 and one default member is added,
        // so the worker always gets a non-empty list.
        if (selectedHolders.size() == 0) {
            ElvavoChatMember member = ElvavoChatMember.createDefault();
            List<ElvavoChatMember> members = new ArrayList<>();
            members.add(member);
            GroupChatMembersHolder groupChatMembersHolder = new GroupChatMembersHolder(-1, members, ContactType.NATIVE, null);
            selectedHolders.add(groupChatMembersHolder);
        }
        return new ChatContactsCursorWorker(getActivity(), contactType, selectedHolders, searchKeyword, filterKey, true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //Cursor updated
        Log.debug(TAG, "onLoaderFinished");

        // Results that come in while the fragment is being removed, or before listView exists, are
        // ignored.
        if (isRemoving()) return;
        if (listView == null) return;

        // An empty result hides the list and shows the empty state; the count header is not
        // updated then.
        if (data.getCount() == 0) {
            showEmptyState(contactType);
            listView.setVisibility(View.GONE);
        } else {
            //Show listview and attach adapter when cursor is not empty
            listView.setVisibility(View.VISIBLE);

            //Set View Visibility
            if (emptyView != null) {
                emptyView.setVisibility(View.INVISIBLE);
            }

            //reload cursor
            adapter.setHighlight(filterEnabled, searchKeyword);
            postCursor(data);
            updateCountText(data.getCount());
        }
    }

    @Override
    public boolean onFragmentAnimationEnd(Animation transit, int enter) {
        // Applies any cursor that arrived during the animation. If none is pending, the call only
        // stores null again.
        this.animationDone = true;
        postCursor(pendingCursor);
        return true;
    }

    // Applies the cursor once the fragment animation has ended; otherwise keeps it for later
    private void postCursor(final Cursor cursor) {
        // A cursor is applied only after the enter animation. Otherwise it waits in pendingCursor
        // for onFragmentAnimationEnd. Later results from the same loader are applied as they
        // arrive, so the adapter never keeps a cursor the loader has closed.
        if (animationDone && cursor != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateCursor(contactType, cursor);
                    adapter.notifyDataSetChanged();
                }
            });
            // Set at once rather than inside the runnable. Updates queued by later calls run in
            // order, so the newest cursor is applied last.
            cursorApplied = true;
            pendingCursor = null;
        } else {
            pendingCursor = cursor;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Reset Cursor
        Log.debug(TAG, "onLoaderReset");

        // On reset the adapter lets go of the cursor, so it no longer refers to one the loader is
        // about to close.
        if (adapter != null) {
            adapter.setHighlight(filterEnabled, searchKeyword);
            adapter.updateCursor(null, null);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Inflates the empty view on first use and shows it. ELVAVO shows "no result" with an invite
     * button. SOCIAL, with Facebook and Facebook login enabled, shows a connect prompt while
     * disconnected and hides the button once connected. Other cases show the view with its texts
     * unchanged.
     */
    protected void showEmptyState(ContactType contactType) {

        if (emptyView == null) {
            initEmptyView();
        }

        //Show Emptyview
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setClickable(true);

        //Change Empty state text
        if (contactType == ContactType.ELVAVO) {

            emptyText.setText(getString(R.string.No_result));
            inviteButtonText.setText(R.string.ss_invite_friends);

            inviteButton.setVisibility(View.VISIBLE);
            inviteImageView.setImageResource(R.drawable.ico_add_friend);

            return;
        }

        if (contactType == ContactType.SOCIAL) {
            if (ConfigUtils.isFacebookEnabled()
                    && ConfigUtils.isFacebookLoginEnabled()) {

                if (!facebookHelper.isConnected()) {
                    //Facebook is not connected
                    emptyText.setText(R.string.TABLE_EMPTY_CONTACTS_FACEBOOK_DISCONNECTED);
                    inviteButtonText.setText(R.string.FACEBOOK_CONNECT);

                    inviteButton.setVisibility(View.VISIBLE);
                    inviteImageView.setImageResource(R.drawable.ico_facebook_user);

                } else {
                    //Facebook has been connected
                    emptyText.setText(R.string.TABLE_EMPTY_CONTACTS_FACEBOOK_CONNECTED);

                    inviteButton.setVisibility(View.GONE);
                }
            }
            return;
        }
    }

    /**
     * Picks the singular string for 1 and the formatted plural for more, per contact type: 1
     * NATIVE contact gives the one-phonebook text, and 12 gives the phonebook text formatted with
     * 12. A count of 0 or an unknown type leaves the text as it is.
     */
    private void updateCountText(int count) {

        if (countHeaderView != null) {

            // Nothing is written when the subclass has not set countHeaderView.
            TextView contactListCount = (TextView) countHeaderView.findViewById(R.id.contacts_count);

            if (contactType == ContactType.NATIVE) {
                if (count == 1) {
                    //If Contact List is equal to 1, single contact header
                    contactListCount.setText(R.string.ss_contact_count_one_phonebook);
                } else if (count > 1) {
                    //If Contact List more than 1, multiple contact header
                    contactListCount.setText(getString(R.string.ss_contact_count_phonebook, count));
                }
            } else if (contactType == ContactType.ELVAVO) {
                if (count == 1) {
                    //If Contact List is equal to 1, single contact header
                    contactListCount.setText(R.string.ss_contact_count_one_elvavo);
                } else if (count > 1) {
                    //If Contact List more than 1, multiple contact header
                    contactListCount.setText(getString(R.string.ss_contact_count_elvavo, count));
                }
            } else if (contactType == ContactType.SOCIAL) {
                if (count == 1) {
                    //If Contact List is equal to 1, single contact header
                    contactListCount.setText(R.string.ss_contact_count_one_facebook);
                } else if (count > 1) {
                    //If Contact List more than 1, multiple contact header
                    contactListCount.setText(getString(R.string.ss_contact_count_facebook, count));
                }
            }
        }
    }

    /**
     * Inflates the stub once. showEmptyState calls this only while emptyView is null, because a
     * stub cannot inflate a second time.
     */
    protected void initEmptyView() {
        emptyView = emptyViewStub.inflate();
        emptyView.setClickable(true);

        emptyText = (TextView) emptyView.findViewById(R.id.contacts_empty);
        inviteButton = emptyView.findViewById(R.id.dialog_invite_friends_btn);
        inviteButtonText = (TextView) emptyView.findViewById(R.id.dialog_invite_friends_btn_text);
        inviteImageView = (ImageView) emptyView.findViewById(R.id.dialog_invite_friends_btn_image);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //If account contact list - Proceed with action
                if (contactType == ContactType.SOCIAL) {
                    if (ConfigUtils.isFacebookEnabled()
                            && ConfigUtils.isFacebookLoginEnabled()) {

                        if (!facebookHelper.isConnected()) {
                            //Facebook is not connected
                            Log.debug(TAG, "Facebook not Connected. ");
                            facebookHelper.connect(MemberSelectBase.this);

                        } else {
                            Log.error(TAG, "Facebook already connected");
                        }
                    }
                }
            }
        });
    }

}
