package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.elvavo.elvavo.multiplemediaselect.multimediafile.ProcessFullScreenImageFile;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.widget.ImageViewTouch;
import com.elvavo.elvavo.widget.ImageViewTouch$ZoomMode;
import com.elvavo.elvavo.widget.ZoomableViewPager$PoliteGentlemanListener;
import com.welvetra.wispiapp.R;

/**
 * Holder for one pager page. It is reused across positions, so every load resets the play button,
 * click listeners and zoom mode.
 */
public class MultiMediaEditAdapter$PageObject implements ZoomableViewPager$PoliteGentlemanListener {
    ImageViewTouch thumbnail;
    protected View playButton;
    ProgressBar progressBar;
    public View view;
    private boolean recycled;

    public MediaObject mediaObject;

    private ObjectAnimator fadeAnimator;

    final MultiMediaEditAdapter owner;

    private ProcessFullScreenImageFile.OnDisplayListener imageListener;

    private ProcessVideoFile$OnDisplayListener videoListener;

    protected int position;

    public int getPosition() {
        return position;
    }

    /**
     * -1 means no media; any other value must be a valid index into the owner's list.
     */
    public void setPosition(int position) {
        this.position = position;
        if (position != -1) {
            mediaObject = owner.mediaObjects.get(position);
        }
    }

    @SuppressLint("NewApi")
    protected MultiMediaEditAdapter$PageObject(MultiMediaEditAdapter owner, View view, int position) {
        this.owner = owner;
        // Starts marked recycled so the first loadFullScreenImage passes its check.
        this.recycled = true;
        imageListener = new MultiMediaEditAdapter$PageObject$ImageReadyListener(this);
        videoListener = new MultiMediaEditAdapter$PageObject$VideoBitmapReadyListener(this);

        setPosition(position);

        playButton = view.findViewById(R.id.pager_item_btn_playvideo);
        thumbnail = (ImageViewTouch) view.findViewById(R.id.media_thumbnail);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Lets the adapter's click handler find this holder from the clicked child.
        thumbnail.setTag(this);
        playButton.setTag(this);

        // ObjectAnimator needs API 11; below that fadeAnimator stays null and no fade runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fadeAnimator = ObjectAnimator.ofFloat(thumbnail, "alpha", 0.0f, 1.0f);
            fadeAnimator.setDuration(500);
        }
    }

    public void recycle() {
        recycled = true;
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        // Tasks are found by this holder's current position, so recycle must run before the
        // position changes. The listener is detached so a late result is not drawn on a holder now
        // showing another item.
        if (owner.pageTasks.get(position) instanceof ProcessFullScreenImageFile) {
            ProcessFullScreenImageFile task = (ProcessFullScreenImageFile) owner.pageTasks.get(position);
            task.setListener(null);
            task.recycleImage();
        }

        if (owner.pageTasks.get(position) instanceof ProcessVideoFile) {
            ProcessVideoFile task = (ProcessVideoFile) owner.pageTasks.get(position);
            task.setListener((ProcessVideoFile$OnDisplayListener) null);
            task.clearBitmap();
        }

        // Clears the old picture so a reused holder shows nothing stale while loading.
        thumbnail.setImageResource(0);
        thumbnail.setImageDrawable(null);
    }

    @Override
    public boolean allowsPagerTouch(MotionEvent ev) {

        // touches outside the image are always left to the pager
        float x = ev.getX();
        float y = ev.getY();

        // Shared rect from the owner; only valid until the next hit test.
        thumbnail.getGlobalVisibleRect(owner.tempRect);
        if (owner.tempRect.contains((int) x, (int) y)) {
            return thumbnail.canPassTouch(ev);
        } else return true;
    }

    public void setZoomMode(final ImageViewTouch$ZoomMode mode) {
        thumbnail.setZoomMode(mode);
    }

    final void loadFullScreenImage() {
        if (!recycled) {
            throw new RuntimeException("Attempting to re-use an alive page object");
        }

        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(null);

        thumbnail.setOnClickListener(owner);

        setZoomMode(ImageViewTouch$ZoomMode.DISABLED);
        ProcessFullScreenImageFile processFullScreenImageFile = null;
        if (owner.pageTasks.get(position) instanceof ProcessFullScreenImageFile) {
            processFullScreenImageFile = (ProcessFullScreenImageFile) owner.pageTasks.get(position);
        }

        // No task, or one that reports an image but returns null: start a new load. Image present:
        // show it now. Still running: take over its listener.
        if (processFullScreenImageFile == null
                || (processFullScreenImageFile.hasImage() && processFullScreenImageFile.getImage() == null)) {

            processFullScreenImageFile = new ProcessFullScreenImageFile(thumbnail.getContext(),mediaObject.getPath(), imageListener);
            processFullScreenImageFile.executeOnExecutor(MultiMediaEditAdapter.executor);
            // Stored by position so a later holder at this position can reuse it.
            owner.pageTasks.put(position, processFullScreenImageFile);

        } else if (processFullScreenImageFile.hasImage()) {
            imageListener.onImageReady(processFullScreenImageFile.getImage());

        } else {
            processFullScreenImageFile.setListener(imageListener);
        }
        setZoomMode(ImageViewTouch$ZoomMode.ALLOW);

        // The version check comes first so getAlpha and the animator are only touched on API 11
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && thumbnail.getAlpha() == 0.0f) {
            // fade in while the image is still transparent
            fadeAnimator.start();
        }
    }

    final void loadVideo() {
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(owner);
        thumbnail.setOnClickListener(owner);
        // Video pages show the play button and only allow zooming out.
        setZoomMode(ImageViewTouch$ZoomMode.ALLOW_ONLY_OUT);

        ProcessVideoFile task = null;

        if (owner.pageTasks.get(position) instanceof ProcessVideoFile) {
            task = (ProcessVideoFile) owner.pageTasks.get(position);
        }

        // Same three cases as for images. The bitmap is held weakly by the task, so it can be gone
        // after a garbage collection.
        if (task == null || (task.hasBitmap() && task.getBitmap() == null)) {

            task = new ProcessVideoFile(mediaObject.getPath(), videoListener);
            task.executeOnExecutor(MultiMediaEditAdapter.executor);
            owner.pageTasks.put(position, task);

        } else if (task.hasBitmap()) {
            videoListener.onBitmapReady(task.getBitmap());

        } else {
            task.setListener(videoListener);
        }
    }

}
