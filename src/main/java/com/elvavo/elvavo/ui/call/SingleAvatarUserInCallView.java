/*
 * Shows one call participant as a swipeable pager. It always has an avatar page, plus a
 * profile-video page when the participant has a name and settings allow it. setUsers must run
 * first: it inflates the layout and creates viewHolder, which the page listener and release rely
 * on. The VideoView is built once, muted and looping. It starts either when a URI is set while it
 * is visible, or when it becomes visible after a URI was set. release removes the video page and
 * empties the dot row.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.elvavo.Log;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.List;

public class SingleAvatarUserInCallView extends LinearLayout implements IAvatarUserInCallView {
    private static final String TAG = SingleAvatarUserInCallView.class.getSimpleName();

    private View videoContainer;
    private View avatarView;
    ViewHolder viewHolder;
    private VideoView videoView;
    private boolean videoPathSet = false;
    /**
     * Moves the highlighted dot as pages change. It reads viewHolder, so it is only attached after
     * setUsers has created one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                @Override
                public void onPageSelected(int position) {
                    UiHelper.selectDot(getContext(), viewHolder.dotsLayout, position);
                }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

        @Override
    public View getRootAvatarView() {
        return (View) this;
    }

    @Override
    public boolean setUsers(List<CallUser> users) {
        // Exactly one user is accepted. Any other count returns false and leaves the current views
        // untouched.
        if (users.size() == 1){
            // Each accepted call replaces the content with a freshly inflated layout and a new
            // ViewHolder.
            removeAllViews();
            addView(getView());
            setItemUserData(users.get(0).getParticipant());
            return true;
        }
        return false;
    }

    @Override
    public void updateStatus(ICallParticipant participant, IVoipCallView.IVoipCallPresenter.CallStatus status, String durationText) {

    }

    @Override
    public void reset() {
        // Only a video that is currently playing is stopped and hidden; otherwise nothing changes.
        if (videoView != null && videoView.isPlaying()){
            // Undoes the z-order flags set in initViews before hiding the surface.
            videoView.setZOrderMediaOverlay(false);
            videoView.setZOrderOnTop(false);
            videoView.setVisibility(View.INVISIBLE);
            videoView.stopPlayback();
        }
    }

    @Override
    public void setVideoAndStart(Uri uriPath) {
        Log.debug(TAG, "setVideoAndStart  -> " + uriPath);
        if (uriPath == null)
            return;

        if (videoView != null) {
            videoView.setVideoURI(uriPath);
            // videoPathSet lets setVisibleAndStart start playback later if the view is hidden now.
            videoPathSet = true;
            if (videoView.getVisibility() == View.VISIBLE){
                videoView.start();
            }
        }
    }

    @Override
    public void release() {
        UiHelper.bindPager(viewHolder.pager, (AvatarPagerAdapter)viewHolder.pager.getAdapter(), viewHolder.dotsLayout);
    }

    @Override
    public void setVisibleAndStart(boolean visible) {
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        setVisibility(visible? VISIBLE : INVISIBLE);
        Log.debug(TAG, " setVisible = " + visible + "; mIsVideoPathSet = " + videoPathSet);
        if (videoView != null){
            videoView.setVisibility(visible? VISIBLE : INVISIBLE);
            // Playback needs both visibility and a previously set URI.
            if (visible && videoPathSet){
                videoView.start();
            }
        }
    }

    @Override
    public IAvatarUserInCallView.ViewType getType() {
        return IAvatarUserInCallView.ViewType.SINGLE;
    }

    public SingleAvatarUserInCallView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        avatarView = UiHelper.inflateAvatarView(getContext());
        videoContainer = UiHelper.inflateVideoView(getContext());
        videoView = UiHelper.findVideoView(videoContainer);
        // Puts the video surface above the window's other content so it is not hidden behind the
        // pager.
        videoView.setZOrderMediaOverlay(true);
        videoView.setZOrderOnTop(true);
        // Once prepared, the profile video loops with both channels at zero volume.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mp.setVolume(0, 0);
        });
    }

    private View getView() {
        // Inflated with attachToRoot false; setUsers adds the returned view itself.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.single_user_avatar_in_call, this, false);
        viewHolder = new ViewHolder(this, root);
        return root;
    }

    private AvatarPagerAdapter pagerAdapter;
    /**
     * Builds a new adapter for each call from the avatar and video views made once in initViews,
     * then loads the participant's photo into the avatar page.
     */
    private void setItemUserData(ICallParticipant iUser) {

        ElvavoImageView imageView = UiHelper.findPhotoView(avatarView);
        pagerAdapter = new AvatarPagerAdapter();
        UiHelper.addAvatarView(pagerAdapter, avatarView);
        //play profile video
        if (!TextUtils.isEmpty(iUser.getName()) && SettingUtil.shouldDisplayProfileVideo()){
            Log.debug(TAG, "play profile video for " + iUser.getName());
            UiHelper.addVideoView(pagerAdapter, videoContainer);
        }

        ImageManager.getInstance().loadCallParticipantAvatar(imageView, iUser);
        // Dots are built from the adapter's page count, so they must be added after all pages are
        // registered.
        UiHelper.addDots(getContext(), viewHolder.dotsLayout, pagerAdapter);
        setupViewPager(getContext());
    }

    private void setupViewPager(Context context) {
        if (context == null)
            return;
        // Removing before adding keeps repeated setUsers calls from registering the listener
        // twice.
        viewHolder.pager.removeOnPageChangeListener(pageChangeListener);
        viewHolder.pager.addOnPageChangeListener(pageChangeListener);

        viewHolder.pager.setAdapter(pagerAdapter);
        UiHelper.selectDot(context, viewHolder.dotsLayout, viewHolder.pager.getCurrentItem());
    }

    /**
     * Holds the pager and dot row found in the inflated layout, so later calls skip repeated
     * lookups.
     */
    static class ViewHolder {
        ViewPager pager;
        final SingleAvatarUserInCallView owner;
        LinearLayout dotsLayout;

        ViewHolder(SingleAvatarUserInCallView singleAvatarUserInCallView, View root) {
            owner = singleAvatarUserInCallView;
            pager = (ViewPager) root.findViewById(R.id.avatar_view_pager);
            dotsLayout = (LinearLayout) root.findViewById(R.id.viewpager_dots);
        }
    }
}
