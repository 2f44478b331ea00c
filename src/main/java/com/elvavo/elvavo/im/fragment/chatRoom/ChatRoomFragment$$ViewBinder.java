/*
 * Connects ChatRoomFragment's view fields and click handlers to a view tree, then undoes that
 * connection. bind looks up each required id in source through the Butter Knife Finder, casts the
 * view and stores it on a target field. It then wires four clickable views to target.onClick
 * through DebouncingOnClickListener and records those views on an InnerUnbinder. The returned
 * unbinder is the only object able to reverse the work later: unbind nulls every field bind set
 * and detaches the four listeners. unbind may run once per bind; a second call throws
 * IllegalStateException.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.Space;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.extended.InterceptFrameLayout;
import com.welvetra.wispiapp.R;

/**
 * T is bounded by ChatRoomFragment, so a subclass of the fragment can use these bindings for the
 * fields it inherits.
 */
public class ChatRoomFragment$$ViewBinder<T extends ChatRoomFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before any lookup so each click view can be recorded on it as soon as
    // it is wired; clearFields relies on all four being set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Scratch variable, reused for every lookup whose result must be kept past one statement.
    View view;
    // findRequiredView throws when the id is absent from source; the quoted text names the field
    // in that error, so a missing id in the layout fails here at bind time instead of as a later
    // NullPointerException.
    view = finder.findRequiredView(source, R.id.icons_panel_space, "field 'mIconsPanelSpace'");
    // castView casts the found view to the declared type of the field, failing with the same field
    // name in the message if the layout holds a different view class.
    target.mIconsPanelSpace = finder.castView(view, R.id.icons_panel_space, "field 'mIconsPanelSpace'");
    view = finder.findRequiredView(source, R.id.dynamic_layer, "field 'mDynamicLayer'");
    target.mDynamicLayer = finder.castView(view, R.id.dynamic_layer, "field 'mDynamicLayer'");
    view = finder.findRequiredView(source, R.id.turtorial_layer, "field 'mTutorialLayer'");
    target.mTutorialLayer = finder.castView(view, R.id.turtorial_layer, "field 'mTutorialLayer'");
    view = finder.findRequiredView(source, R.id.turtorial_event_layer, "field 'mTutorialEventLayerFrameLayout'");
    target.mTutorialEventLayerFrameLayout = finder.castView(view, R.id.turtorial_event_layer, "field 'mTutorialEventLayerFrameLayout'");
    view = finder.findRequiredView(source, R.id.chat_room_list_parent, "field 'mChatListParent'");
    target.mChatListParent = finder.castView(view, R.id.chat_room_list_parent, "field 'mChatListParent'");
    view = finder.findRequiredView(source, R.id.chat_room_background, "field 'mChatRoomBg'");
    target.mChatRoomBg = finder.castView(view, R.id.chat_room_background, "field 'mChatRoomBg'");
    view = finder.findRequiredView(source, R.id.sms_panel, "field 'mSmsPanel'");
    target.mSmsPanel = finder.castView(view, R.id.sms_panel, "field 'mSmsPanel'");
    view = finder.findRequiredView(source, R.id.balance_icon, "field 'mBalanceIcon'");
    target.mBalanceIcon = finder.castView(view, R.id.balance_icon, "field 'mBalanceIcon'");
    view = finder.findRequiredView(source, R.id.balance_cost, "field 'mBalanceCost'");
    target.mBalanceCost = finder.castView(view, R.id.balance_cost, "field 'mBalanceCost'");
    view = finder.findRequiredView(source, R.id.balance_cost_local_currency, "field 'mBalanceCostLocal'");
    target.mBalanceCostLocal = finder.castView(view, R.id.balance_cost_local_currency, "field 'mBalanceCostLocal'");
    view = finder.findRequiredView(source, R.id.real_time_sms_cost, "field 'mRealTimeSmsCost'");
    target.mRealTimeSmsCost = finder.castView(view, R.id.real_time_sms_cost, "field 'mRealTimeSmsCost'");
    view = finder.findRequiredView(source, R.id.real_time_sms_cost_local_currency, "field 'mRealTimeSmsCostLocal'");
    target.mRealTimeSmsCostLocal = finder.castView(view, R.id.real_time_sms_cost_local_currency, "field 'mRealTimeSmsCostLocal'");
    view = finder.findRequiredView(source, R.id.count_msg, "field 'mCountMsg'");
    target.mCountMsg = finder.castView(view, R.id.count_msg, "field 'mCountMsg'");
    view = finder.findRequiredView(source, R.id.shared_view_panel_tab_host, "field 'mShareViewPanel'");
    target.mShareViewPanel = finder.castView(view, R.id.shared_view_panel_tab_host, "field 'mShareViewPanel'");
    view = finder.findRequiredView(source, R.id.unknown_user_dialog, "field 'mUnknownUserView'");
    // Stored as returned with no castView call, unlike the other fields.
    target.mUnknownUserView = view;
    // From here each lookup and cast is nested in one statement; the effect is the same as the
    // two-step form above.
    target.mMessageContent = finder.castView(finder.findRequiredView(source, R.id.message_content, "field 'mMessageContent'"), R.id.message_content, "field 'mMessageContent'");
    target.mEditText = finder.castView(finder.findRequiredView(source, R.id.chat_edit_text, "field 'mEditText'"), R.id.chat_edit_text, "field 'mEditText'");
    target.mInterceptFrameLayout = finder.castView(finder.findRequiredView(source, R.id.content_frame_layout, "field 'mInterceptFrameLayout'"), R.id.content_frame_layout, "field 'mInterceptFrameLayout'");
    target.mEditBgPanel = finder.castView(finder.findRequiredView(source, R.id.audio_panel, "field 'mEditBgPanel'"), R.id.audio_panel, "field 'mEditBgPanel'");
    target.mInfoPanel = finder.castView(finder.findRequiredView(source, R.id.chat_room_info_panel, "field 'mInfoPanel'"), R.id.chat_room_info_panel, "field 'mInfoPanel'");
    target.mInfoPanelContentType = finder.castView(finder.findRequiredView(source, R.id.chat_room_info_content_type, "field 'mInfoPanelContentType'"), R.id.chat_room_info_content_type, "field 'mInfoPanelContentType'");
    target.mInfoPanelContentImage = finder.castView(finder.findRequiredView(source, R.id.chat_room_info_content_image, "field 'mInfoPanelContentImage'"), R.id.chat_room_info_content_image, "field 'mInfoPanelContentImage'");
    target.mInfoPanelContentTitle = finder.castView(finder.findRequiredView(source, R.id.chat_room_info_content_title, "field 'mInfoPanelContentTitle'"), R.id.chat_room_info_content_title, "field 'mInfoPanelContentTitle'");
    target.mInfoPanelContentSubTitle = finder.castView(finder.findRequiredView(source, R.id.chat_room_info_content_sub_title, "field 'mInfoPanelContentSubTitle'"), R.id.chat_room_info_content_sub_title, "field 'mInfoPanelContentSubTitle'");
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.chat_room_list, "field 'mListView'"), R.id.chat_room_list, "field 'mListView'");
    target.mEmptyStubView = finder.castView(finder.findRequiredView(source, R.id.chat_room_empty_stub, "field 'mEmptyStubView'"), R.id.chat_room_empty_stub, "field 'mEmptyStubView'");
    // This is the last plain field binding; everything below binds click handlers, not fields.
    target.mScrollToButton = finder.castView(finder.findRequiredView(source, R.id.chat_room_fab_scroll_to, "field 'mScrollToButton'"), R.id.chat_room_fab_scroll_to, "field 'mScrollToButton'");
    // The "method 'onClick'" text marks the view as needed for a handler; it is not stored on
    // target, only on the unbinder, so its listener can be removed later.
    view = finder.findRequiredView(source, R.id.add_user, "method 'onClick'");
    unbinder.addUserView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a fast double tap reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four click views call the same target.onClick, so the fragment has to tell them
        // apart by the id of v.
        target.onClick(v);
      }
    });
    // Same wiring as above, for the block button.
    view = finder.findRequiredView(source, R.id.block_user, "method 'onClick'");
    unbinder.blockUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Same wiring, for the close button of the unknown-user view.
    view = finder.findRequiredView(source, R.id.unknown_user_close_btn, "method 'onClick'");
    unbinder.unknownUserCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Same wiring, for the cancel control of the info panel.
    view = finder.findRequiredView(source, R.id.chat_room_info_content_cancel, "method 'onClick'");
    unbinder.chatRoomCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The caller must keep this unbinder and call unbind when the views go away; nothing else
    // clears the references made above.
    return unbinder;
  }

  /**
   * Overridable factory so a subclass binder can return an InnerUnbinder subclass that also clears
   * its own extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the fragment and the four click views from one bind call until unbind runs.
   */
  protected static class InnerUnbinder<T extends ChatRoomFragment> implements Unbinder {
    /**
     * Not final: unbind sets it to null, and that null is what marks the bindings as already
     * cleared.
     */
    private T target;

    /**
     * The four click views are kept only so clearFields can remove their listeners; they are never
     * assigned to target.
     */
    View addUserView;

    View blockUserView;

    View unknownUserCloseView;

    View chatRoomCancelView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // This guard makes unbind single-use; without it a second call would reach clearFields with
      // a null target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Fields are cleared while target is still set, and only then is the reference dropped.
      clearFields(target);
      target = null;
    }

    /**
     * Protected so a subclass unbinder can extend the clearing; it takes the target as a parameter
     * because unbind nulls the field right after.
     */
    protected void clearFields(T target) {
      // Every field assigned in bind is set back to null here, so the fragment holds no views
      // after unbind; a field added to bind needs a matching line here.
      target.mIconsPanelSpace = null;
      target.mDynamicLayer = null;
      target.mTutorialLayer = null;
      target.mTutorialEventLayerFrameLayout = null;
      target.mChatListParent = null;
      target.mChatRoomBg = null;
      target.mSmsPanel = null;
      target.mBalanceIcon = null;
      target.mBalanceCost = null;
      target.mBalanceCostLocal = null;
      target.mRealTimeSmsCost = null;
      target.mRealTimeSmsCostLocal = null;
      target.mCountMsg = null;
      target.mShareViewPanel = null;
      target.mUnknownUserView = null;
      target.mMessageContent = null;
      target.mEditText = null;
      target.mInterceptFrameLayout = null;
      target.mEditBgPanel = null;
      target.mInfoPanel = null;
      target.mInfoPanelContentType = null;
      target.mInfoPanelContentImage = null;
      target.mInfoPanelContentTitle = null;
      target.mInfoPanelContentSubTitle = null;
      target.mListView = null;
      target.mEmptyStubView = null;
      target.mScrollToButton = null;

      // Each listener captures target, so a view that outlives the fragment would otherwise keep
      // it reachable; setting null breaks that link.
      addUserView.setOnClickListener(null);
      blockUserView.setOnClickListener(null);
      unknownUserCloseView.setOnClickListener(null);
      chatRoomCancelView.setOnClickListener(null);
    }
  }
}
