/*
 * Hosts a menu of post types above a composer area and swaps the composer fragment when the user
 * picks a type. A menu click goes through onItemClick and handleItemClick to
 * requestSwitchPostType, which can let the Callback decide on the change by handing it a
 * SwitchPostTypeRequest; the callback later calls dispatch or cancel on that request. When the
 * callback is not asked, applyItemSelection and setComposerType apply the change at once. While a
 * request is outstanding, sendOrQueueMessage holds back one message for the composer, which
 * EventHandler delivers on the main looper. setFragmentManager must be called before any composer
 * is looked up, created or removed, and setAdapter before a menu click.
 */
package com.elvavo.elvavo.ui.channel.createpost;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelPostComposer;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;

public class ChannelCreatePostLayout extends LinearLayout
                                     implements ChannelCreatePostMenu.OnItemClickListener {

    /**
     * Handle given to Callback.onSwitchPostTypeRequested; the callback answers by calling dispatch
     * to go ahead or cancel to drop the switch, along with any message queued in the meantime.
     */
    public static class SwitchPostTypeRequest {
        private ChannelCreatePostLayout layout;

        public SwitchPostTypeRequest(ChannelCreatePostLayout layout) {
            this.layout = layout;
        }

        /**
         * A negative index, or an item whose switchesComposer is set, changes the composer through
         * applyItemSelection with newType. Otherwise the composer stays, the request is closed and
         * the queued message is sent, and the callback is told the item's own composerType rather
         * than newType.
         */
        public void dispatch(int itemIndex, ChannelComposerType newType) {
            boolean doSelectComposer;
            ChannelComposeMenuItemInfo item = null;
            if (itemIndex >= 0) {
                item = layout.adapter.getItem(itemIndex);
            }

            if (item == null || item.switchesComposer) {
                doSelectComposer = true;
            } else {
                doSelectComposer = false;
                layout.switchRequest = null;
                if (layout.pendingMessage != null) {
                    layout.eventHandler.sendMessage(layout.pendingMessage);
                    layout.pendingMessage = null;
                }
                if (layout.callback != null) {
                    layout.callback.onPostTypeSelected(itemIndex, item.composerType);
                }
            }

            if (doSelectComposer) {
                layout.applyItemSelection(itemIndex, newType);
            }
        }

        /**
         * Also drops the queued message, so it is never delivered to any composer.
         */
        public void cancel() {
            layout.clearPendingState();
        }

    }

    /**
     * Lets the host add, remove and find composer fragments; the composer lives in
     * R.id.composer_area and is added with its class's canonical name as tag.
     */
    public static interface FragmentManager {
        void addFragment(Fragment fragment, int id, String tag);
        void removeFragment(Fragment fragment);
        Fragment findFragmentById(int id);
    }

    /**
     * Extends ComposersCallback, so the same object can also serve each composer through
     * getComposerCallback.
     */
    public static interface Callback extends ComposersCallback {
        void onPostTypeSelected(int itemIndex, ChannelComposerType newType);
        void onSwitchPostTypeRequested(int newItemIndex, ChannelComposerType currentType,
                                       ChannelComposerType newType,
                                       SwitchPostTypeRequest request);
        void onReadyToPublishChanged(boolean isReady);
        void onLayoutSettled();
    }

    /**
     * Besides supplying menu items, decides whether a switch may be handed to the callback and
     * builds the composer fragment for a type.
     */
    public abstract static class Adapter implements ChannelCreatePostMenu.Adapter {
        public abstract boolean canSwitchType(int currentItemIndex, ChannelComposerType currentType,
                                              ChannelComposerType newType);
        public abstract ChannelPostComposer createComposer(ChannelComposerType type);
    }

    /**
     * Keeps only the composer type across recreation; setFragmentManager reconnects an existing
     * composer fragment to the layout.
     */
    public static class SavedState extends BaseSavedState {
        private ChannelComposerType composerType;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Stores the enum ordinal, with -1 for no type; reading maps it back through values(),
            // so the enum order must be the same when saving and restoring.
            out.writeInt(composerType == null ? -1 : composerType.ordinal());
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
        };

        protected SavedState(Parcel in) {
            super(in);

            int t = in.readInt();
            composerType = (t == -1) ? null : ChannelComposerType.values()[t];
        }

    }

    /**
     * Holds the layout weakly so a queued message does not keep it alive, and passes each message
     * to whatever composer is current when it is handled; if the layout or composer is gone, the
     * message is dropped.
     */
    private static class EventHandler extends Handler {
        WeakReference<ChannelCreatePostLayout> layoutRef;

        public EventHandler(ChannelCreatePostLayout layout) {
            super(Looper.getMainLooper());
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            if (layoutRef != null && layoutRef.get() != null && layoutRef.get().getCurrentComposer() != null) {
                layoutRef.get().getCurrentComposer().handleMessage(msg);
            }
        }
    }

    private ChannelCreatePostMenu menu;

    private FragmentManager fragmentManager;
    private Callback callback;
    private Adapter adapter;
    private ChannelComposerType composerType;
    /**
     * Non-null while a switch awaits the callback's answer; sendOrQueueMessage checks it to hold
     * messages back.
     */
    private SwitchPostTypeRequest switchRequest;
    /**
     * At most one message held back during a switch; later ones are dropped until this one is sent
     * or cleared.
     */
    private Message pendingMessage;
    private Handler eventHandler = new EventHandler(this);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the height b - t from the first changed layout, or 0 before that; onLayout and
     * isCompact compare against it.
     */
    private int layoutWidth = 0;

    protected String channelId;

    public ChannelCreatePostLayout(Context context) {
        super(context);
        init();
    }

    public ChannelCreatePostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChannelCreatePostLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so the menu exists and this layout listens to it before any
     * setter runs.
     */
    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.layout_createpostlayout, this);
        menu = (ChannelCreatePostMenu) findViewById(R.id.menu);
        menu.setOnItemClickListener(this);
    }

    public ChannelPostComposer getCurrentComposer() {
        // Asks the fragment manager on each call instead of caching, so it reflects whatever
        // fragment currently occupies R.id.composer_area.
        return (ChannelPostComposer) fragmentManager.findFragmentById(R.id.composer_area);
    }

    public ChannelComposerType getCurrentComposerType() { return composerType; }

    public void setChannelId(String channelId) { this.channelId = channelId; }

    public String getChannelId() { return channelId; }

    /**
     * With a non-empty adapter, the item at the menu's current selection picks the initial
     * composer; setComposerType does nothing if that type is already current, for instance one
     * restored from saved state.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            menu.setAdapter(adapter);
            if (adapter.getCount() > 0) {
                setComposerType(adapter.getItem(menu.getSelectedPosition()).composerType);
            }
        }
    }

    public int getCurrentSelectedPosition() {
        return menu.getSelectedPosition();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The first height is remembered; returning to it means the layout has settled.
        if (changed) {
            // For example, if the first layout spans t=0 to b=1200, layoutWidth becomes 1200; a
            // later change to 700 reports nothing, and a change back to 1200 calls
            // onLayoutSettled.
            if (layoutWidth == 0) {
                layoutWidth = b - t;
            } else if (b - t == layoutWidth) {
                callback.onLayoutSettled();
            }
        }
    }

    /**
     * Clears the request first so the menu-selected message from notifyMenuSelected is sent
     * straight away instead of queued. That message is handled later on the main looper by
     * whichever composer is current then. A negative index skips the menu update and the
     * onPostTypeSelected call, changing only the composer.
     */
    private void applyItemSelection(int itemIndex, ChannelComposerType newType) {
        switchRequest = null;

        if (itemIndex >= 0) {
            notifyMenuSelected(itemIndex);
        }

        setComposerType(newType);

        if (callback != null && itemIndex >= 0) {
            callback.onPostTypeSelected(menu.getSelectedPosition(), newType);
        }

        // Delivers the message held back while the switch awaited the callback.
        if (pendingMessage != null) {
            eventHandler.sendMessage(pendingMessage);
            pendingMessage = null;
        }
    }

    private void clearPendingState() {
        pendingMessage = null;
        switchRequest = null;
    }

    public void setReadyToPublish(boolean isReady) {
        callback.onReadyToPublishChanged(isReady);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        if (this.fragmentManager.findFragmentById(R.id.composer_area) != null) {
            ((ChannelPostComposer) this.fragmentManager.findFragmentById(R.id.composer_area)).setCreatePostLayout(this);
        }
    }

    /**
     * Request to switch item.
     *
     * @return - true if the switch request was handed to the callback, else false if the layout
     *           should handle.
     */
    public boolean switchPostType() {
        return requestSwitchPostType(-1, null);
    }

    /**
     * Returns false without asking the callback when the current composer reports itself hidden,
     * the adapter forbids the change, or no callback is set; the caller then applies the change
     * itself. Otherwise the new request becomes switchRequest, which makes sendOrQueueMessage hold
     * messages until dispatch or cancel.
     */
    public boolean requestSwitchPostType(int newItemIndex, ChannelComposerType newType) {
        if (getCurrentComposer().isComposerHidden()
                || !adapter.canSwitchType(newItemIndex, composerType, newType)
                || callback == null) {
            return false;
        }

        switchRequest = new SwitchPostTypeRequest(this);
        callback.onSwitchPostTypeRequested(newItemIndex, composerType, newType, switchRequest);
        return true;
    }

    /**
     * Selects a menu item and its composer directly, with no switch request and no
     * onPostTypeSelected call.
     */
    public void selectItem(int itemIndex) {
        ChannelComposeMenuItemInfo menuItem = adapter.getItem(itemIndex);
        switchRequest = null;

        if (itemIndex >= 0) {
            notifyMenuSelected(itemIndex);
        }

        setComposerType(menuItem.composerType);

    }

    /**
     * Clicking the already selected item only re-reports it. For another item, if the callback was
     * not handed the switch, an item with switchesComposer changes composer at once, and any other
     * item is only reported through onPostTypeSelected.
     */
    public void handleItemClick(int itemIndex) {
        ChannelComposeMenuItemInfo menuItem = adapter.getItem(itemIndex);
        if (itemIndex != menu.getSelectedPosition()) {
            if (!requestSwitchPostType(itemIndex, menuItem.composerType)) {
                if (menuItem.switchesComposer) {
                    applyItemSelection(itemIndex, menuItem.composerType);
                } else if (callback != null){
                    callback.onPostTypeSelected(itemIndex, menuItem.composerType);
                }
            }
        } else {
            callback.onPostTypeSelected(itemIndex, menuItem.composerType);
        }
    }

    /**
     * Index -1 marks a type change not tied to a menu item; when the layout handles it itself, the
     * composer is swapped without moving the menu selection.
     */
    public void selectComposerType(ChannelComposerType type) {
        if (composerType != type) {
            if (!requestSwitchPostType(-1, type)) {
                setComposerType(type);
            }
        }
    }

    public void applyComposerType(ChannelComposerType type) {
        setComposerType(type);
    }

    /**
     * NO_COMPOSER and the current type are ignored. The type is recorded even with no adapter, but
     * only an adapter can create the fragment; null removes the current composer.
     */
    private void setComposerType(ChannelComposerType type) {
        if (composerType != type && type != ChannelComposerType.NO_COMPOSER) {
            composerType = type;
            if (adapter != null) {
                setComposer(type != null ? adapter.createComposer(type) : null);
            }
        }
    }

    /**
     * The new composer gets this layout before it is added, so it can call back into it, as
     * ChannelAssetPostComposer does with setReadyToPublish.
     */
    private void setComposer(ChannelPostComposer composer) {
        if (composer != null) {
            composer.setCreatePostLayout(this);
            fragmentManager.addFragment(composer, R.id.composer_area, composer.getClass().getCanonicalName());
        } else {
            fragmentManager.removeFragment(getCurrentComposer());
        }
    }

    @Override
    public void onItemClick(int itemIndex) {
        // Clicks on disabled items are ignored entirely.
        ChannelComposeMenuItemInfo menuItem = adapter.getItem(itemIndex);
        if (menuItem.enabled) {
            handleItemClick(itemIndex);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.composerType = composerType;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Only the type is restored and no composer is created here, so a later setAdapter
            // with the same type does not add a second one.
            composerType = ss.composerType;
        }
    }

    /**
     * True when the measured height is below the first recorded height, e.g. 700 against 1200;
     * before any layout, layoutWidth is 0 and this is false.
     */
    public boolean isCompact() {
        return getMeasuredHeight() < layoutWidth;
    }

    /**
     * With no switch pending, the message goes out at once. During a switch only the first message
     * is kept and later ones are dropped; dispatch or applyItemSelection sends it, and cancel
     * clears it.
     */
    public void sendOrQueueMessage(int event, Object data) {
        if (switchRequest == null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(event, data));
        } else if (pendingMessage == null) {
            pendingMessage = eventHandler.obtainMessage(event, data);
        }
    }

    private void notifyMenuSelected(int position) {
        menu.setSelection(position);
        // 101: menu item selected event
        sendOrQueueMessage(101, position);
    }

    public void hideMenu() {
        menu.setVisibility(View.GONE);
    }

    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    public <Callback> Callback getComposerCallback() {
        try {
            return (Callback) callback;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Composer Callback not implement ", e);
        }
    }
}
