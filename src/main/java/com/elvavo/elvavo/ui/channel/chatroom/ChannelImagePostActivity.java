/*
 * Full-screen viewer for one channel post, started with the intent from createIntent. onCreate
 * reads the post, channel name and thumbnail extras and fills the time and caption labels. It then
 * loads the media by content type: a zoomable image, a video placeholder with a play button, or
 * nothing. Tapping the image or the bottom panel slides the toolbar and panel in or out, and a
 * slide gesture closes the screen while fading the background. The save menu item asks for write
 * permission when needed and then passes the post to ChannelChatRoomUtil.sendPostMedia with a
 * callback that shows error dialogs.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.elvavo.animator.HeightMovingAnimator;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ChannelThumbnailHelper;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PlaybackUtils;
import com.elvavo.elvavo.utils.SlideToCloseHandler;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.ImageViewTouch;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareScrollable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.elvavo.elvavo.utils.MediaUtils;
import android.support.v4.widget.ViewDragHelper;
import android.view.animation.Interpolator;
import com.r0adkll.slidr.model.SlidrListener;

@Deprecated
public class ChannelImagePostActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String EXTRA_CHANNEL_POST_DATA = "com.elvavo.elvavo.ui.channel.chatroom.ChannelImagePostActivity.EXTRA_CHANNEL_POST_DATA";
    private static final String EXTRA_CHANNEL_NAME = "com.elvavo.elvavo.ui.channel.chatroom.ChannelImagePostActivity.EXTRA_CHANNEL_NAME";
    private static final String EXTRA_THUMBNAIL = "com.elvavo.elvavo.ui.channel.chatroom.ChannelImagePostActivity.EXTRA_THUMBNAIL";

    /**
     * Matched in onRequestPermissionsResult to resume a save that was waiting on the storage
     * permission.
     */
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 101;

    /**
     * Converting milliseconds to milliseconds changes nothing, so this is 200 ms for each show or
     * hide animation.
     */
    private static final long animDuration = TimeUnit.MILLISECONDS.toMillis(200);

    Toolbar toolbar;
    private HeightMovingAnimator heightAnimator;

    View rootView;
    View bottomPanel;
    /**
     * Handed to slide-to-close through a supplier, so each entry can decide whether a touch passes
     * on to the slide gesture.
     */
    private final List<SlidrAwareScrollable> slidableViews = Lists.newArrayList();

    private PostData postData;

    /**
     * One callback per activity, shared by the menu save path and the permission-result save path.
     */
    private final FileUtil.FileCallback fileCallback = new SaveMediaCallback(this);

    /**
     * postData travels as a Parcelable and thumbnailData as a Serializable, matching how onCreate
     * reads them back.
     */
    public static Intent createIntent(Activity activity, PostData postData, String channelName, ChannelThumbnailHelper.ThumbnailData thumbnailData) {
        Intent intent = new Intent(activity, ChannelImagePostActivity.class);

        intent.putExtra(EXTRA_CHANNEL_POST_DATA, postData);
        intent.putExtra(EXTRA_CHANNEL_NAME, channelName);
        intent.putExtra(EXTRA_THUMBNAIL, thumbnailData);

        return intent;
    }

    /**
     * The cast is unchecked, so a view of another type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    private <T> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channel_image_post_fullscreen);


        // The post must be present: it is dereferenced below with no null check.
        postData = getIntent().getParcelableExtra(EXTRA_CHANNEL_POST_DATA);
        String channelName = getIntent().getStringExtra(EXTRA_CHANNEL_NAME);
        // Only the video branch uses this, and it dereferences it without a null check.
        ChannelThumbnailHelper.ThumbnailData thumbnailData = (ChannelThumbnailHelper.ThumbnailData) getIntent().getSerializableExtra(EXTRA_THUMBNAIL);

        TextView timeCreator = findView(R.id.time_creator);
        TextView channelNameText = findView(R.id.channel_name);
        bottomPanel = findView(R.id.bottom_panel);
        bottomPanel.setOnClickListener(this);

        timeCreator.setText(DateUtil.formatTimeAgo(postData.getTimestamp(), this));
        channelNameText.setText(channelName);

        TextView captionView = findView(R.id.caption);
        String textContent = postData.getTextContent();
        // A null caption stays null, and isEmpty treats it as empty, so the caption view is
        // hidden.
        if (textContent != null) {
            textContent = StringUtil.trimNonBreakingSpaces(textContent);
        }
        if (TextUtils.isEmpty(textContent)) {
            captionView.setVisibility(View.GONE);
        } else {
            captionView.setText(textContent);
            captionView.setVisibility(View.VISIBLE);
        }

        // One builder serves every displayImage call. RGB_565 uses two bytes per pixel instead of
        // four, and EXIF orientation is applied.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true);

        ImageLoader imageLoader = ImageLoader.getInstance();

        ImageViewTouch imageView = findView(R.id.full_image);
        imageView.setOnClickListener(this);

        // Touch gestures stay off unless the post is an image
        imageView.setTouchListenersEnabled(false);

        View btnPlay = findViewById(R.id.btn_play);

        switch (postData.getContentType()) {
            case image:
                String iUrl = postData.getPreviewUrl();
                // The disk cache is only consulted when a preview URL exists, and the result is
                // used only to see whether an entry is there.
                Object cachedImage = TextUtils.isEmpty(iUrl) ? null : ImageLoader.getInstance().getDiskCache().get(iUrl);

                // There are three cases. A cached preview is shown from the preview URL. With no
                // cache and an empty caption, the preview URL is still used and may be downloaded.
                // Otherwise the caption value is treated as a local path and shown as a file URL.
                if (cachedImage != null) {
                    imageLoader.displayImage(postData.getPreviewUrl(), imageView, builder.build());
                } else if (TextUtils.isEmpty(postData.getCaption())) {
                    imageLoader.displayImage(postData.getPreviewUrl(), imageView, builder.build());
                } else {
                    imageLoader.displayImage(FileUtil.toFileUrlFromPath(postData.getCaption()), imageView, builder.build());
                }

                // Only the image case enables touch gestures and zoom.
                imageView.setTouchListenersEnabled(true);
                imageView.setZoomMode(ImageViewTouch.ZoomMode.ALLOW);

                break;
            case video:
                btnPlay.setVisibility(View.VISIBLE);
                btnPlay.setOnClickListener(this);
                imageView.setZoomMode(ImageViewTouch.ZoomMode.DISABLED);

                // With no placeholder the image view is left empty, and only the play button
                // shows.
                String placeHolder = thumbnailData.getPlaceHolderUri();

                if (placeHolder != null) {
                    ImageDownloader.getInstance().display(imageView, placeHolder);
                }

                break;
            // Any other content type loads no media and cannot be zoomed.
            default:
                imageView.setZoomMode(ImageViewTouch.ZoomMode.DISABLED);
                break;
        }


        rootView = findViewById(R.id.root_view);
        // The lambda returns this same list, so views added to it later are also seen by
        // slide-to-close.
        // The picture counts as being at every edge while it is not zoomed in, so slide-to-close
        // only starts when no pan of the zoomed picture could take the gesture.
        slidableViews.add(position -> imageView.canPassTouch(null));
        // The same interpolator instance shapes the slide itself and the background fade in
        // SlideToCloseListener.
        AccelerateInterpolator interpolator = new AccelerateInterpolator();

        SlideToCloseHandler.attachSlideToClose(this, interpolator,
                new SlideToCloseListener(this, interpolator),
                () -> slidableViews);

        setupToolbar();
        enterFullscreen();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        // The window is laid out without limits in enterFullscreen, so the toolbar's top padding
        // grows by the status bar height to keep its content below the bar. It runs once per
        // onCreate, so the padding is added a single time.
        toolbar.setPadding(toolbar.getPaddingLeft(),
                toolbar.getPaddingTop() + UiUtils.getStatusBarHeight((Context) this),
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        // The viewer holds a single item, so the title is always "1 of 1".
        toolbar.setTitle(String.format(Locale.ENGLISH, "%d of %d", 1, 1));
        setSupportActionBar(toolbar);

        // toggleChrome relies on this animator. It is created during onCreate, before any click
        // can arrive.
        heightAnimator = new HeightMovingAnimator(new AccelerateDecelerateInterpolator());
    }

    private void closeActivity() {
        // Finishing after the transition lets a shared-element return transition play instead of
        // closing at once.
        supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View view) {
        // Taps on the image and on the bottom panel do the same thing, so either one toggles the
        // chrome.
        switch (view.getId()) {
            case R.id.full_image:
            case R.id.bottom_panel:
                toggleChrome();
                break;
            case R.id.btn_play:
                playVideo();
                break;
        }
    }

    private void toggleChrome() {
        // The toolbar's enabled flag stores whether the chrome is shown. Views start enabled, so
        // the first tap gives visible = false and hides both bars.
        boolean visible = !toolbar.isEnabled();

        // The toolbar moves up and the bottom panel moves down, so both leave the screen toward
        // their nearest edge.
        heightAnimator.animateHeight(toolbar, visible, heightAnimator.getDirectionUp(), animDuration);
        heightAnimator.animateHeight(bottomPanel, visible, heightAnimator.getDirectionDown(), animDuration);

        toolbar.setEnabled(visible);
    }

    private void playVideo() {
        // The caption value is passed as the video location, the same field the image branch
        // treats as a local path.
        PlaybackUtils.playVideo(this, postData.getCaption());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        }
        getMenuInflater().inflate(R.menu.menu_media_paging, menu);

        // The shared menu is trimmed to the items this screen supports, which leaves menu_save
        // visible.
        menu.findItem(R.id.menu_gallery).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);

        return true;
    }

    private void enterFullscreen() {
        Window window = getWindow();
        final View decorView = window.getDecorView();
        // Only the status bar is hidden, and the navigation bar stays, which is why the bottom
        // panel is padded below.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // On API 19 and up, FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // The bottom padding grows by the navigation bar height so the panel's content is not
        // covered by it.
        bottomPanel.setPadding(bottomPanel.getPaddingLeft(), bottomPanel.getPaddingTop(), bottomPanel.getPaddingRight(),
                bottomPanel.getPaddingBottom() + UiUtils.getNavigationBarHeight((Context) this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.debug("onOptionsItemSelected item: " + item);

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_save:
                // With the permission already granted, the save starts at once. Otherwise it
                // resumes in onRequestPermissionsResult under WRITE_EXTERNAL_REQUEST_CODE.
                if (hasAllPermissions(PermissionRequestAction.WriteExternal)) {
                    ChannelChatRoomUtil.sendPostMedia(postData, fileCallback);
                } else {
                    checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_REQUEST_CODE);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_REQUEST_CODE) {
            // A denial saves nothing and shows a dialog with the permission_save_to_gallery
            // string.
            if (allGranted(grantResults)) {
                ChannelChatRoomUtil.sendPostMedia(postData, fileCallback);
            } else {
                ElvavoDialogFactory.getInstance().buildFromResIds(this, 0, R.string.permission_save_to_gallery).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Holds an explicit reference to the activity so the error dialog has a host. The int passed
     * to onProgress is treated as an error code, and a successful result path is ignored.
     */
    static class SaveMediaCallback implements FileUtil.FileCallback {
       final ChannelImagePostActivity activity;

       SaveMediaCallback(ChannelImagePostActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onProgress(int error) {
          MediaUtils.showErrorDialog(this.activity, error);
       }

       @Override
       public void onResult(String filePath) {
       }
    }

    /**
     * Slide callbacks that hide the chrome while the slide is moving and set the background from
     * the slide offset.
     */
    static class SlideToCloseListener implements SlidrListener {
        final ChannelImagePostActivity activity;
        final Interpolator interpolator;

        SlideToCloseListener(ChannelImagePostActivity activity, Interpolator interpolator) {
            this.activity = activity;
            this.interpolator = interpolator;
        }

        @Override
        public void onSlideStateChanged(int state) {
            // Hide the toolbar and bottom panel while the slider is not idle
            int visibility = state == ViewDragHelper.STATE_IDLE ? View.VISIBLE : View.INVISIBLE;
            activity.bottomPanel.setVisibility(visibility);
            activity.toolbar.setVisibility(visibility);
        }

        @Override
        public void onSlideChange(float offsetPercent) {
            // AccelerateInterpolator with its default factor squares its input, so an offset of
            // 0.5 gives 0.25. That factor becomes the first component passed to argbToInt, with
            // the other three at zero.
            float offsetFactor = interpolator.getInterpolation(offsetPercent);
            activity.rootView.setBackgroundColor(UiUtils.argbToInt(offsetFactor, 0.0F, 0.0F, 0.0F));
        }

        @Override
        public void onSlideOpened() {
        }

        @Override
        public void onSlideClosed() {
        }
    }
}
