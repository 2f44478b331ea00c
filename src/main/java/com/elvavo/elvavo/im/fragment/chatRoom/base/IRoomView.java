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
 * The chat room screen (RoomFragment) as RoomPresenter and the room decorators drive it. Every
 * call comes on the main thread. The names are the ones the presenter calls; several do something
 * other than the name says, as documented on each.
 */
public interface IRoomView {

    IInputView getInputView();

    IActionModeView getActionModeView();

    /**
     * Shows the room's unread count beside the back arrow; null hides it.
     */
    void showTitle(String unreadCount);

    /**
     * The room's theme changed (another member picked it): shows it behind the messages.
     */
    void showTheme(String theme);

    /**
     * Leaves the room screen.
     */
    void close();

    /**
     * Whether messages are being selected (the toolbar is in multi-select mode).
     */
    boolean isAtBottom();

    /**
     * The selection changed: redraws the messages.
     */
    void refreshSelection();

    void updateSelection(int[] added, int[] removed);

    /**
     * The room's title was clicked: shows the room's info (the group or the other user).
     */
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
     * Switches the input bar to this state (5 forward).
     */
    void setActionMode(int mode);

    /**
     * The input got the focus: closes the share and attach panels.
     */
    void showLoading();

    /**
     * Opens the store.
     */
    void hideLoading();

    void setRefreshing(boolean refreshing);

    /**
     * True once every message of the room is loaded, so no more pages are asked for.
     */
    void setLoadingEnabled(boolean enabled);

    /**
     * The input state was reset after a send: closes the attach panel.
     */
    void refreshView();

    void scrollToLatest();

    /**
     * A voice recording started (true) or ended (false).
     */
    void setScrollEnabled(boolean enabled);

    /**
     * The room has no messages (true) or has some again (false).
     */
    void setScrollLocked(boolean locked);

    void setScrollStrategy(IScrollStrategy scrollStrategy);

    /**
     * The first page of messages, newest first, with the position to show and whether every
     * message is loaded.
     */
    void addMessages(List<RoomStateMessage> messages, int position, boolean isReload);

    /**
     * Messages added at the head (0), at the tail (1) or replacing the list (2).
     */
    void insertItems(int insertType, List<RoomStateMessage> messages);

    /**
     * One message inserted (4), changed (5) or removed (6) at this position.
     */
    void updateItem(int action, RoomStateMessage message, int position);

    void showKeyboard();

    void hideKeyboard();

    /**
     * Closes an open share or attach panel; true when one was open (the back press is used up).
     */
    boolean isInputFocused();

    void clearInputFocus();

    void setInputEnabled(boolean enabled);

    /**
     * The room's user was blocked (true) or unblocked (false).
     */
    void setSendEnabled(boolean enabled);

    /**
     * The room's info changed: sets the input bar's state again.
     */
    void resetInput();

    void setInputPanelType(int type);

    void hideAttachPanel();

    boolean hasPermission(PermissionRequestAction action);

    void requestPermissions(PermissionRequestAction[] actions);

    /**
     * The room was left: leaves the room screen.
     */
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
     * Switches the input bar to this state (4 edit, 6 reply).
     */
    void showUnreadCount(int headerType);

    /**
     * Opens the screen to buy credit.
     */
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
     * Opens the media of this message full screen.
     */
    void showSubtitle(String messageId);

    /**
     * Shows an ephemeral image (its decrypted bytes) while its bubble is held; the removal of the
     * message hides it again.
     */
    void showImageBytes(String messageId, byte[] data);

    /**
     * Starts a reply to this message.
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

    /**
     * A message was tapped: offers these actions (MessageActionType ids) for it.
     */
    void showStateMessageWithIndexes(RoomStateMessage message, List<Integer> actions);

    /**
     * A message was long-pressed, or tapped while selecting: selects or deselects it; the actions
     * are the ones it allows.
     */
    void removeStateMessages(RoomStateMessage message, List<Integer> actions);

    /**
     * Asks whether to delete this many messages, offering to delete them for everyone when
     * visible.
     */
    void updateStateCount(int count, boolean visible);
}
