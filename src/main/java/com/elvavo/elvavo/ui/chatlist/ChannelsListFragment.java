/*
 * Shows the user's channels in a RecyclerView and hands loading, paging and searching to a
 * ChannelDataController that is attached in onViewCreated and detached in onDestroyView. The
 * controller calls back into onItemsLoaded, onSearchResult and onIdle, which fill the
 * ChannelListAdapter and switch between the progress bar, the list and the empty-state layout.
 * Scrolling near the end asks for the next page through OnPageScrollHandler, but only while no
 * search is active. A tap opens the channel, and a long press opens a bottom sheet offering info
 * and either delete (for owned channels) or leave, each behind a confirmation dialog, with
 * failures shown as error dialogs.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChannelSearch;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.ui.bottomsheet.BottomSheetMenu;
import com.elvavo.elvavo.im.ui.bottomsheet.ItemAdapter;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.ChannelNavigationHelper;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.DeleteChannelTask;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.elvavo.chat.ElvavoChatRoom$Callback;

public class ChannelsListFragment extends ChatOrChannelListFragment implements
        OnPageScrollHandler.OnPageScrollListener, ChannelDataController.ChannelListener,
        AbsRecyclerViewAdapter.OnItemClickListener, AbsRecyclerViewAdapter.OnItemLongClickListener {

    private static final String logTag = ChannelsListFragment.class.getSimpleName();

    /**
     * Assigned by ButterKnife.bind in onCreateView, so they are null before the view exists.
     */
    @BindView(R.id.chat_list) protected RecyclerView mChannelList;
    @BindView(R.id.progress_bar) protected View mProgressBar;
    @BindView(R.id.no_chats_dialog) protected View mNoResultsLayout;
    @BindView(com.zalnomex.core.R.id.image) protected ImageView mNoResultsImageView;
    @BindView(R.id.main_text) protected TextView mNoResultsTitleTextView;
    @BindView(R.id.empty_items_text) protected TextView mNoResultsDescTextView;

    private ChannelListAdapter channelListAdapter;
    private OnPageScrollHandler pageScrollHandler;
    private ChannelDataController channelDataController;
    /**
     * Last query received by onSearchQuery; it is null until the first query and is reused by
     * setSearchMode for the adapter's search state.
     */
    private String searchText;

    public ChannelsListFragment() {
        // Created once per fragment instance, so the same controller is attached and detached each
        // time the view is recreated.
        channelDataController = new ChannelDataController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_list_fragment, container, false);
        // Must run before any bound field is used below.
        ButterKnife.bind(this, view);

        channelListAdapter = new ChannelListAdapter(getContext());
        channelListAdapter.setHasStableIds(true);
        mChannelList.setLayoutManager(new LinearLayoutManager(getContext()));
        channelListAdapter.setOnItemClickListener(this);
        channelListAdapter.setOnItemLongClickListener(this);
        mChannelList.setAdapter(channelListAdapter);
        // The handler watches this list's scrolling and calls onNextPage; it begins observing only
        // after onItemsLoaded receives a non-empty page.
        pageScrollHandler = new OnPageScrollHandler(mChannelList, this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached only once the views exist, because every controller callback touches the bound
        // views.
        channelDataController.attach(this);
    }

    @Override
    public void onDestroyView() {
        // Detached before the superclass tears the view down, so no callback reaches views that
        // are being destroyed.
        channelDataController.detach();
        super.onDestroyView();
    }

    @Override
    public void onNextPage() {
        // Search results are not paged, so scroll-triggered loads are ignored during a search.
        if (!isSearchActive()) {
            channelDataController.loadMore();
        }
    }

    @Override
    public void onSearchQuery(String text) {
        // TextUtils.equals treats two nulls as equal, so repeating the current query, or a null
        // query while none is set, starts no new search.
        if (!TextUtils.equals(this.searchText, text)) {
            this.searchText = text;
            // The list and empty state stay hidden behind the progress bar until onSearchResult or
            // onIdle reports back.
            showEmptyState(false);
            mProgressBar.setVisibility(View.VISIBLE);
            channelListAdapter.setLoadingMore(false);
            channelListAdapter.setSearchState(isSearchActive(), text);
            mChannelList.setVisibility(View.INVISIBLE);
            channelDataController.search(text);
        }
    }

    @Override
    public void onSearchCleared() {

    }

    @Override
    public void onSearchResult(List<ChannelRoomItem> results, ChannelDataController.SearchType type) {
        // Results that arrive after the search has ended are dropped so they cannot overwrite the
        // normal list.
        if (isSearchActive()) {
            mProgressBar.setVisibility(View.GONE);
            channelListAdapter.setLoadingMore(true);
            mChannelList.setVisibility(View.VISIBLE);

            // LOCAL results fill the joined section of the adapter; any other type fills the
            // global section.
            if (type == ChannelDataController.SearchType.LOCAL) {
                channelListAdapter.setJoinedItems(results);
            } else {
                channelListAdapter.setGlobalItems(results);
            }
        }
    }

    @Override
    public void onItemsLoaded(List<ChannelRoomItem> results, ActionLoadType type) {
        if (!isSearchActive()) {
            // Any load other than MORE replaces the joined items and clears the global ones left
            // by a search; MORE appends the new page.
            if (type != ActionLoadType.MORE) {
                channelListAdapter.setJoinedItems(results);
                channelListAdapter.setGlobalItems(Collections.<ChannelRoomItem>emptyList());
            } else
                channelListAdapter.appendJoinedItems(results);

            // An empty page does not start observation, so no further page is requested from it.
            if (!results.isEmpty())
                pageScrollHandler.startObserving();
        }
    }

    @Override
    public void onSearchError(ElvavoChannelSearch.SearchParameters searchParameters, ElvavoError error) {

    }

    @Override
    public void onItemClick(View v, int position) {
        // Positions without a room item yield null and the tap is ignored.
        ChannelRoomItem roomItem = channelListAdapter.getRoomItem(position);
        if (roomItem != null)
            openChannel(roomItem.roomId);
    }

    @Override
    protected boolean isListEmpty() {
        // The list counts as empty both before the view is bound and when no adapter is set.
        final RecyclerView.Adapter adapter = mChannelList == null ? null : mChannelList.getAdapter();
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public void onIdle() {
        // Called when the controller has no work in progress; the empty state appears only when
        // the adapter holds no items at all.
        channelListAdapter.setLoadingMore(false);
        mProgressBar.setVisibility(View.GONE);
        showEmptyState(channelListAdapter.getItemCount() == 0);
    }

    @Override
    public void setSearchMode(boolean searchMode) {
        // Ignored while the fragment is not visible. While searching, paging is off; when the
        // search ends, the initial page is requested.
        if (isVisible()) {
            pageScrollHandler.setEnabled(!searchMode);
            channelListAdapter.setSearchState(searchMode, searchText);
            if (!searchMode)
                channelDataController.loadInitial();
        }
    }

    private void openChannel(String channelId) {
        final Activity activity = getActivity();
        // Navigation needs MainActivity; under any other host the tap does nothing.
        if (activity != null && activity instanceof MainActivity) {
            // Hides the keyboard and clears focus before navigating, so a focused search field
            // does not keep the keyboard open over the chat room.
            View focusedView = activity.getCurrentFocus();
            if (focusedView != null) {
                UiUtils.hideKeyboard(activity, focusedView);
                focusedView.clearFocus();
            }
            ChannelNavigationHelper.openChannelChatRoom((MainActivity) activity, channelId);
        }
    }

    private void showEmptyState(boolean show) {

        // INVISIBLE rather than GONE keeps the list's place in the layout while the empty view is
        // shown.
        mChannelList.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

        if (show) {
            // The same call serves both cases: during a search it shows the no-results picture
            // with no description, otherwise the welcome title and the empty-channel text.
            boolean isEmptySearchResult = isSearchActive();
            mNoResultsImageView.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    isEmptySearchResult ? R.drawable.channels_no_results : R.drawable.chats_channels_empty));
            mNoResultsTitleTextView.setText(isEmptySearchResult ? R.string.No_result : R.string.empty_chat_welcome_title);
            mNoResultsDescTextView.setText(isEmptySearchResult ? "" : getResources().getString(R.string.channel_list_is_empty));
            mNoResultsLayout.setVisibility(View.VISIBLE);
        } else {
            mNoResultsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(View v, int position) {

        // Long press only works outside search; returning true consumes the event, false leaves it
        // to normal handling.
        if (!isSearchActive()) {
            // Stops the parent from taking over the touch sequence while the menu is being opened.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            ChannelRoomItem item = channelListAdapter.getRoomItem(position);
            if (item != null)
                showChannelMenu(item);

            return true;
        } else {
            return false;
        }
    }

    private void showChannelMenu(final ChannelRoomItem item) {
        // Copied into finals so the menu callback can use them after this method returns.
        final boolean itemIsOwner = item.owned;
        final String channelId = item.roomId;

        List<ItemAdapter.Item> menuItemList = new ArrayList<>();
        // Ids 1 and 2 are the values matched in the switch below; the second entry's label depends
        // on ownership, but both go through the same id.
        menuItemList.add(new BottomSheetMenu.ItemImpl(1, getString(R.string.ss_info), R.drawable.chats_info));
        menuItemList.add(new BottomSheetMenu.ItemImpl(2,
                itemIsOwner ? getString(R.string.channel_delete) : getString(R.string.leave_channel),
                R.drawable.chats_deleteexit)
        );

        BottomSheetMenu.showMenu(getActivity(), menuItemList, new ItemAdapter.ItemListener<ItemAdapter.Item>() {

            @Override
            public void onItemSelected(ItemAdapter.Item itemClicked) {
                BottomSheetMenu.ItemImpl menuItem = (BottomSheetMenu.ItemImpl) itemClicked;
                switch (menuItem.getId()) {
                    case 1: {
                        openChannelSettings(channelId);
                        break;
                    }
                    case 2: {
                        // Connectivity is checked before asking for confirmation; when offline
                        // only the no-network dialog appears.
                        if (ElvavoNetworkUtil.isNetworkConnected()){
                            confirmChannelAction(itemIsOwner, channelId);
                        } else {
                            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getActivity()).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * Replaces the current fragment with the channel settings screen, tagged with the channel id;
     * the processor puts the id under CHANNEL_ID into the new fragment's arguments when the
     * navigation manager hands it over. getActivity() is cast to MainActivity here without a
     * check.
     */
    private void openChannelSettings(final String channelId) {

        ((MainActivity) getActivity())
                .getNavigationManager()
                .beginTransaction()
                .replace(FragmentInfo.CHANNEL_SETTINGS)
                .setTag(channelId)
                .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                    @Override
                    public void onFragmentChanged(Fragment fragment, final FragmentInfo fragmentInfo) {
                        Bundle bundle = new Bundle();
                        bundle.putString("CHANNEL_ID", channelId);
                        fragment.setArguments(bundle);
                    }
                })
                .commit();
    }

    /**
     * Owners are offered deletion, other members are offered to leave.
     */
    private void confirmChannelAction(boolean itemIsOwner, final String channelId) {
        if (itemIsOwner) {
            showDeleteConfirmation(channelId);
        } else {
            showLeaveConfirmation(channelId);
        }
    }

    private void showDeleteConfirmation(final String channelId) {
        // Skips the dialog when the fragment is no longer visible.
        if (!isVisible()) return;

        String message = getString(R.string.channel_delete_warning);
        ElvavoDialogFactory.getInstance().buildWithOkCancel(getActivity(),
                getString(R.string.POPUP_WISPI),
                message,
                (dialog, which) -> onDeleteConfirmed(channelId, dialog, which),
                null)
                .setCancelable(true).show();
    }

    /**
     * Ignores dialog and which and only forwards the id.
     */
    final void onDeleteConfirmed(final String channelId, DialogInterface dialog, int which) {
        deleteChannel(channelId);
    }

    private void deleteChannel(String channelId) {
        // An empty or null id makes no request.
        if (TextUtils.isEmpty(channelId)) return;

        // Success needs no handling here; only the failure callback logs and shows the error.
        ElvavoCCC.deleteChannel(channelId, new DeleteChannelTask.Callback() {

            @Override
            public void onDeleteSuccess(String channelId) {
            }

            @Override
            public void onDeleteResult(String channelId, ElvavoError error, String errorMessage) {
                Log.warn(logTag,"DeleteChannel error:" + error.getCode() + " " + errorMessage);
                showChannelError(error);
            }

            @Override
            public void onDeleteStarted(String channelId) {

            }
        });
    }

    private void showLeaveConfirmation(final String channelId) {

        if (!isVisible()) {
            Log.warn(logTag, "This fragment has been released.");
            return;
        }

        String message = getString(R.string.leave_channel_dialog_message);
        ElvavoDialogFactory.getInstance().buildWithOkCancel(getActivity(),
                getString(R.string.POPUP_WISPI),
                message,
                (dialog, which) -> onLeaveConfirmed(channelId, dialog, which),
                null)
                .setCancelable(true).show();
    }

    final void onLeaveConfirmed(final String channelId, DialogInterface dialog,
                          int which) {
        leaveChannel(channelId);
    }

    private void leaveChannel(String channelId) {

        if (TextUtils.isEmpty(channelId)) return;

        // Same pattern as deleteChannel: nothing happens on success, and errors are logged and
        // shown.
        ElvavoCCC.unsubscribeChannel(channelId, new ElvavoChatRoom$Callback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ElvavoError error, String errorMessage) {
                Log.error(logTag, "LeaveChannel error:" + error.getCode() + " " + errorMessage);
                showChannelError(error);
            }
        });
    }

    private void showChannelError(ElvavoError error) {
        // Callbacks can arrive after the user has left the screen, so no dialog is shown unless
        // the fragment is visible.
        if (!isVisible()) return;

        // Errors are compared by code; a missing network gets the dedicated no-network dialog,
        // anything else the generic error dialog.
        if (error.getCode() == ElvavoError.NETWORK_NOT_AVAILABLE.getCode()) {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getActivity()).show();
        } else {
            ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), error).show();
        }
    }
}
