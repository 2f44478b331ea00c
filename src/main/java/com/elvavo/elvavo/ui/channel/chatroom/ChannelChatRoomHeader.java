/*
 * Drives a collapsing channel chat-room header. init binds the views, reads pixel sizes and
 * registers for AppBarLayout offset changes; each new scroll offset then fades the large icon,
 * swaps the large channel name with the compact action-bar title, and shows or hides the subscribe
 * button. Title and name text is prepared on ElvavoServiceExecutor and applied back on the main
 * thread, and updateHeader looks up the channel name from the database the same way before loading
 * icons. setSubscribeStatus stores the status that the offset logic reads, then re-applies the
 * last offset so the button reflects it at once.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.TextLineHandler;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;

public class ChannelChatRoomHeader implements AppBarLayout.OnOffsetChangedListener {

    private Context context;
    private View rootView;

    private View iconContainer;
    private ViewGroup titleContainer;
    private AppBarLayout appBarLayout;
    private ElvavoImageView channelIcon;
    private TextLineHandler textLineHandler;
    private TextView channelNameView;
    private ElvavoImageView actionBarIcon;
    private View actionBarView;
    private TextView titleView;
    private TextView subtitleView;
    private Button subscribeButton;

    private int iconSize;
    private int iconMargin;
    private int titleHeight;
    private int spacing;
    private int subscribeHeight;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Last offset applied from a scroll callback; it is null until the first one, and in that case
     * refreshLayout treats the header as fully expanded (offset 0).
     */
    private Integer lastOffset = null;

    /**
     * Null, or any value other than Unsubscribed, keeps the subscribe button hidden in
     * applyOffset.
     */
    private ElvavoCCC$SubscribeStatus subscribeStatus = null;

    private interface PrepareTextContentCallback {
        void onTextReady(CharSequence prepared);
    }

    public ChannelChatRoomHeader(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /**
     * setSubtitle and setChannelName use fields set here without null checks, so this must run
     * first.
     */
    public void init() {
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        actionBarView = rootView.findViewById(R.id.actionBarCustomView);
        titleContainer = (ViewGroup) actionBarView.findViewById(R.id.title_container);
        titleView = (TextView) actionBarView.findViewById(com.zalnomex.core.R.id.title);
        subtitleView = (TextView) actionBarView.findViewById(R.id.subtitle);
        channelNameView = (TextView) appBarLayout.findViewById(R.id.channel_name_field);
        actionBarIcon = (ElvavoImageView) actionBarView.findViewById(R.id.channel_icon);
        channelIcon = (ElvavoImageView) appBarLayout.findViewById(R.id.channel_icon);
        iconContainer = appBarLayout.findViewById(R.id.channel_icon_container);
        subscribeButton = (Button) appBarLayout.findViewById(R.id.channel_subscribe_btn);

        setupLayoutTransition();

        ImageSpan mutedImageSpan = new ImageSpan(context, R.drawable.android_appbar_channel_mute);
        textLineHandler = new TextLineHandler(channelNameView, mutedImageSpan);
        channelNameView.addTextChangedListener(textLineHandler);

        showAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        showAnimation.setDuration(200);

        hideAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        hideAnimation.setDuration(200);

        Resources resources = context.getResources();
        iconSize = resources.getDimensionPixelSize(R.dimen.channel_header_icon);
        // The margin below the icon and the spacing below the title are fixed at 5dp and 10dp,
        // converted to pixels so they match the pixel offsets AppBarLayout reports.
        iconMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()));
        titleHeight =  resources.getDimensionPixelSize(R.dimen.channel_header_title_allocated_space_height);
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()));
        subscribeHeight =  resources.getDimensionPixelSize(R.dimen.channel_subscribe_allocated_space_height);

        // The header starts expanded, so the compact action-bar title stays hidden until scrolling
        // collapses the name area.
        actionBarView.setVisibility(View.INVISIBLE);

        // Registered last so the first offset callback finds every view, animation and size
        // already set.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    private void setupLayoutTransition() {
        // Animates children leaving the title container, such as the subtitle going GONE, without
        // animating the parent hierarchy.
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.setAnimateParentHierarchy(false);

        titleContainer.setLayoutTransition(transition);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(expanded, animate);
        }
    }

    /**
     * Text is prepared off the main thread and applied in the callback. A muted channel gets the
     * mute icon drawn at the right of the title; otherwise a transparent drawable takes that slot.
     */
    public void setTitle(final String title, final boolean isMuted) {
        setTextAsync(title, new PrepareTextContentCallback() {
            @Override
            public void onTextReady(CharSequence preparedTitle) {
                if (titleView != null) {
                    titleView.setText(preparedTitle);

                    if (isMuted) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.android_appbar_channel_mute, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.color.transparent, 0);
                    }
                }
            }
        });
    }

    public void setSubtitle(String subtitle) {
        // Null or empty text removes the subtitle from layout with GONE rather than leaving a
        // blank line.
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    public void setChannelName(String channelName, final boolean isMuted) {
        // The line handler gets the mute state at once, before the prepared text arrives
        // asynchronously.
        textLineHandler.setImageSpanEnabled(isMuted);

        setMutedTextAsync(channelName, isMuted, new PrepareTextContentCallback() {
            @Override
            public void onTextReady(CharSequence preparedText) {
                if (channelNameView != null) {
                    channelNameView.setText(preparedText);
                    // titleHeight, first read from resources, is replaced by the name view's
                    // measured height, which shifts where applyOffset swaps the name and the
                    // action-bar title.
                    titleHeight = channelNameView.getHeight();
                }
            }
        });
    }

    /**
     * The channel name is read from the database on a background thread. It falls back to an empty
     * string for an empty channel id, a missing room or a null name, and the icons are then loaded
     * on the main thread with that name.
     */
    public void updateHeader(final String channelId, final String iconUrl, final boolean isMuted) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final String name;

                if (!TextUtils.isEmpty(channelId)) {
                    DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelId);
                    name = room != null && room.getChannelName() != null ? room.getChannelName() : "";
                } else {
                    name = "";
                }

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadIcon(name, iconUrl, channelId);
                    }
                });
            }
        });
    }

    /**
     * Loads the same image into both the compact and the large icon, skipping either one if init
     * has not bound it.
     */
    public void loadIcon(String channelName, String iconUrl, String channelId) {
        if (actionBarIcon != null) {
            ImageManager.getInstance().loadImage(actionBarIcon, channelName, iconUrl, channelId);
        }

        if (channelIcon != null) {
            ImageManager.getInstance().loadImage(channelIcon, channelName, iconUrl, channelId);
        }
    }

    public void setSubscribeStatus(final ElvavoCCC$SubscribeStatus subscribeStatus) {
        this.subscribeStatus = subscribeStatus;

        // Expand the header while unsubscribed, collapse it once subscribed
        if (this.subscribeStatus != null) {
            switch (this.subscribeStatus) {
                case Unsubscribed:
                    setExpanded(true, true);
                    break;
                case Subscribed:
                    setExpanded(false, true);
                    break;
            }
        }

        // Any other status, or null, leaves expansion as it is; refreshLayout runs in every case
        // so the subscribe button follows the new status without waiting for a scroll.
        refreshLayout();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Repeated reports of the same offset are ignored, so the fade animations are not
        // restarted.
        if (lastOffset == null || lastOffset != verticalOffset) {
            applyOffset(verticalOffset);
            lastOffset = verticalOffset;
        }
    }

    public void refreshLayout() {
        applyOffset(lastOffset != null ? lastOffset : 0);
    }

    /**
     * The absolute offset is used up in bands: iconSize for the icon, then after iconMargin
     * titleHeight for the name, then after spacing subscribeHeight for the button. With iconSize
     * 60, iconMargin 10, titleHeight 40, spacing 20, subscribeHeight 50 and offset -100, the icon
     * alpha is 0; the name band gives 30/40 = 0.75, which hides the name and shows the action bar;
     * the button band gives -30, clamped to 0, so the button stays visible.
     */
    private void applyOffset(int verticalOffset) {
        int offset = Math.abs(verticalOffset);

        if (iconContainer != null) {
            // Alpha falls linearly from 1 at offset 0 to 0 once the offset reaches iconSize; for
            // example, 30 of 60 gives alpha 0.5.
            float offsetCoef = offset / (float) iconSize;
            if (offsetCoef > 1) {
                offsetCoef = 1;
            } else if (offsetCoef < 0) {
                offsetCoef = 0;
            }
            iconContainer.setAlpha(1f - offsetCoef);
        }

        offset -= iconSize + iconMargin;

        if (channelNameView != null) {
            float offsetCoef = offset / (float) titleHeight;
            if (offsetCoef > 1) {
                offsetCoef = 1;
            } else if (offsetCoef < 0) {
                offsetCoef = 0;
            }

            // For coefficients above 0 up to 0.5 neither branch runs, so the name and action bar
            // keep their current state and small moves near the switch point do not toggle them.
            if (offsetCoef == 0) {
                if (channelNameView.getVisibility() != View.VISIBLE) {
                    // Any running fade is cleared first. When showing, the view is made visible
                    // before the fade-in starts; when hiding, the fade-out starts before the view
                    // is set INVISIBLE.
                    channelNameView.clearAnimation();

                    channelNameView.setVisibility(View.VISIBLE);
                    channelNameView.startAnimation(showAnimation);
                }
                if (actionBarView.getVisibility() != View.INVISIBLE) {
                    actionBarView.clearAnimation();

                    actionBarView.startAnimation(hideAnimation);
                    actionBarView.setVisibility(View.INVISIBLE);
                }
            } else if (offsetCoef > 0.5) {
                if (channelNameView.getVisibility() != View.INVISIBLE) {
                    channelNameView.clearAnimation();

                    channelNameView.startAnimation(hideAnimation);
                    channelNameView.setVisibility(View.INVISIBLE);
                }
                if (actionBarView.getVisibility() != View.VISIBLE) {
                    actionBarView.clearAnimation();

                    actionBarView.setVisibility(View.VISIBLE);
                    actionBarView.startAnimation(showAnimation);
                }
            }
        }

        // offset is now measured from the start of the subscribe button's band.
        offset -= titleHeight + spacing;

        if (subscribeButton != null) {
            if (subscribeStatus == ElvavoCCC$SubscribeStatus.Unsubscribed) {
                // Change subscribe button visibility
                float offsetCoef = offset / (float) subscribeHeight;
                if (offsetCoef > 1) {
                    offsetCoef = 1;
                } else if (offsetCoef < 0) {
                    offsetCoef = 0;
                }

                if (offsetCoef == 0) {
                    if (subscribeButton.getVisibility() != View.VISIBLE) {
                        subscribeButton.clearAnimation();

                        subscribeButton.setVisibility(View.VISIBLE);
                        subscribeButton.startAnimation(showAnimation);
                    }
                } else if (offsetCoef > 0.5) {
                    if (subscribeButton.getVisibility() != View.INVISIBLE) {
                        subscribeButton.clearAnimation();

                        subscribeButton.startAnimation(hideAnimation);
                        subscribeButton.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Force-hide the subscribe button
                if (subscribeButton.getVisibility() != View.INVISIBLE) {
                    subscribeButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Only turns null or empty text into an empty string. The work runs on ElvavoServiceExecutor
     * and the callback gets the result on the main thread, or nothing is delivered if the callback
     * is null.
     */
    private void setTextAsync(final String text, final PrepareTextContentCallback callback) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final CharSequence preparedText;

                if (!TextUtils.isEmpty(text)) {
                    preparedText = text;
                } else {
                    preparedText = "";
                }

                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTextReady(preparedText);
                        }
                    });
                }
            }
        });
    }

    /**
     * Muted text gets two trailing spaces with an ImageSpan over the last one, so the mute icon
     * follows the text after a single space; "News" becomes "News  " with the span covering index
     * 5 to 6. Empty muted text yields just the space and the icon, and empty unmuted text yields
     * an empty SpannableString.
     */
    private void setMutedTextAsync(final String text, final boolean isMuted, final PrepareTextContentCallback callback) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final CharSequence preparedText;

                if (!TextUtils.isEmpty(text)) {
                    if (isMuted) {
                        String paddedTitle = text + "  ";

                        SpannableString spannableString = new SpannableString(paddedTitle);
                        spannableString.setSpan(new ImageSpan(context, R.drawable.android_appbar_channel_mute), spannableString.length() - 1, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                        preparedText = spannableString;
                    } else {
                        preparedText = new SpannableString(text);
                    }
                } else {
                    if (isMuted) {
                        SpannableString spannableString = new SpannableString("  ");
                        spannableString.setSpan(new ImageSpan(context, R.drawable.android_appbar_channel_mute), spannableString.length() - 1, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                        preparedText = spannableString;
                    } else {
                        preparedText = new SpannableString("");
                    }
                }

                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTextReady(preparedText);
                        }
                    });
                }
            }
        });
    }
}
