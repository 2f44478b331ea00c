package com.elvavo.elvavo.im.fragment.chatRoom.base;

import android.view.Menu;

import com.google.android.gms.maps.model.LatLng;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBNativeContact;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.im.fragment.chatRoom.actionmode.IActionModeView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;
import com.elvavo.elvavo.im.ui.input.IInputView;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.List;

/**
 * The chat room screen as RoomPresenter and the room decorators drive it. Every call comes on the
 * main thread.
 */
public interface IRoomView {

    IInputView getInputView();

    IActionModeView getActionModeView();

    /**
     * Shows the room's unread count beside the back arrow; null hides it.
     */
    void showTitle(String unreadCount);

    /**
     * Leaves the room screen.
     */
    void close();

    boolean isAtBottom();

    void refreshSelection();

    void updateSelection(int[] added, int[] removed);

    void clearSelection();

    /**
     * An action was picked for these selected messages in the action mode toolbar.
     */
    void showMessageAction(int actionId, List<RoomStateMessage> messages);

    /**
     * Puts the room's options into this (action mode) menu.
     */
    void resetMenu(Menu menu);

    /**
     * Sets the action mode of the toolbar (for example 5 for the state list).
     */
    void setActionMode(int mode);

    void showLoading();

    void hideLoading();

    void setRefreshing(boolean refreshing);

    void setLoadingEnabled(boolean enabled);

    /**
     * Redraws the room after its input state was reset.
     */
    void refreshView();

    void scrollToLatest();

    void scrollToPosition(int position);

    void setScrollEnabled(boolean enabled);

    void setScrollLocked(boolean locked);

    void setScrollStrategy(IScrollStrategy scrollStrategy);

    void addMessages(List<RoomStateMessage> messages, int position, boolean isReload);

    void insertItems(int position, List<RoomStateMessage> messages);

    void updateItem(int position, RoomStateMessage message, int action);

    void showKeyboard();

    void hideKeyboard();

    boolean isInputFocused();

    void clearInputFocus();

    void setInputEnabled(boolean enabled);

    void setSendEnabled(boolean enabled);

    void resetInput();

    void setInputPanelType(int type);

    void hideAttachPanel();

    boolean hasPermission(PermissionRequestAction action);

    void requestPermissions(PermissionRequestAction[] actions);

    void hideRetryBanner();

    /**
     * Opens another room (for example the one-to-one room of a group member).
     */
    void showRoom(ElvavoChatRoom room);

    /**
     * Shows the result of a request as an error code (ElvavoError) or a progress percentage.
     */
    void showNewMessageCount(int value);

    /**
     * The delete-for-everyone window of the selected messages has passed.
     */
    void showDeleteExpired();

    /**
     * Lets the user pick the room to forward these messages to.
     */
    void showStateMessages(List<RoomStateMessage> messages);

    /**
     * Shows the input header of this kind (4 edit, 6 reply).
     */
    void showUnreadCount(int headerType);

    void showEmpty();

    /**
     * Saves this media file to the device's gallery or music.
     */
    void showInfo(String localPath);

    /**
     * Shows the profile of a user known from the address book.
     */
    void showContactCard(String jid, String number, DBNativeContact contact);

    /**
     * Shows the profile of a user not in the address book.
     */
    void showWarning(String jid, String number);

    /**
     * Plays a music file message.
     */
    void showPlaceholder(String content);

    /**
     * Plays a voice file message.
     */
    void showHint(String content);

    /**
     * Opens the message's info (delivery and read state).
     */
    void showSubtitle(String messageId);

    /**
     * Shows an image sent as raw bytes by this message.
     */
    void showImageBytes(String messageId, byte[] data);

    /**
     * Opens the reply of this message.
     */
    void showBanner(String messageId);

    void showLocation(LatLng location, String title);

    /**
     * Opens an asset (sticker, animation) full size.
     */
    void showAlert(String path);

    void playAudio(String path, AudioPlayerEventListener listener);

    /**
     * Shows the profile of this message's sender.
     */
    void showStateMessage(RoomStateMessage message);

    /**
     * Opens the channel a forwarded post came from.
     */
    void showNotice(String channelNode);

    /**
     * Starts a call with this party.
     */
    void showCallControls(String jid, boolean skipInsert, ICallSession.Media... medias);

    void showStateMessageWithIndexes(RoomStateMessage message, List<Integer> hiddenActions);

    void removeStateMessages(RoomStateMessage message, List<Integer> hiddenActions);

    void addStateMessage(RoomStateMessage message, List<Integer> changedStates);

    void updateStateMessage(RoomStateMessage message, List<Integer> changedStates);

    void updateStateCount(int count, boolean visible);
}
