/*
 * Previews media and returns the caller's choice as an activity result. The PREVIEW_FROM extra
 * selects the mode. CHAT shows the picked image and hands back its URI as result data. The profile
 * modes show the avatar, the cover image or a looping cover video, and their edit menu item opens
 * a media dialog whose selection is returned as USER_CHOOSE and PREVIEW_FROM extras. The mode is
 * read once in onCreate and then steers the layout, the options menu and the handling of selected
 * items.
 */
package com.elvavo.elvavo.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.VideoView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.imageeditor.PickMediaDialog;
import com.elvavo.elvavo.main.LocaleCompatActivity;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.image.FetchUriCallback;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.type.UserProfile;
import com.welvetra.wispiapp.R;

public class ProfileImagePreviewActivity extends LocaleCompatActivity {

    /**
     * Intent extra key holding the Uri to preview; returnImageUri later sends the same Uri back as
     * result data.
     */
    public static String INPUT_URI_EXTRA = "INPUT_URI";

    private Uri imageUri;
    private MenuItem editMenuItem;

    /**
     * Stays CHAT when the launching intent has no PREVIEW_FROM extra.
     */
    PreviewTarget previewTarget = PreviewTarget.CHAT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        if (intent.getStringExtra("PREVIEW_FROM") != null) {
            // The extra must match an enum constant name exactly, as valueOf throws
            // IllegalArgumentException for any other string.
            previewTarget = PreviewTarget.valueOf(intent.getStringExtra("PREVIEW_FROM"));
        }

        setContentView(R.layout.chat_room_image_preview);

        if (intent != null) {
            imageUri = intent.getParcelableExtra(INPUT_URI_EXTRA);
        }

        View bottomControlPanel = findViewById(R.id.preview_bottom_control_panel);
        ElvavoImageView imageView = (ElvavoImageView) findViewById(R.id.image_preview);
        switch (previewTarget) {
            case PROFILE_AVATAR:
            case PROFILE_COVER_IMAGE:
                // Avatar and cover image use the same FIT_CENTER display when a Uri is given.
                // Without one, only the cover mode loads anything, through loadCoverWithCallback,
                // and an avatar preview stays empty.
                if (imageUri != null) {
                    ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_CENTER;
                    ImageManager.getInstance().displayScaledImage(imageView, imageUri, scaleType);
                } else if (previewTarget == PreviewTarget.PROFILE_COVER_IMAGE) {
                    ImageManager.getInstance().loadCoverWithCallback(imageView, (String) null, (FetchUriCallback) null);
                }
                break;
            case PROFILE_COVER_VIDEO:
                // Video mode hides the image view and plays the Uri in the VideoView, with looping
                // turned on once the player is prepared.
                VideoView videoView = (VideoView) findViewById(R.id.video_preview);
                imageView.setVisibility(View.GONE);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(imageUri);
                videoView.start();
                break;
            default:
                // CHAT preview: cancel finishes without setting a result, so the caller sees
                // RESULT_CANCELED, and confirm returns the Uri just as menu item 1001 does.
                if (imageUri != null) {
                    ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_CENTER;
                    ImageManager.getInstance().displayScaledImage(imageView, imageUri, scaleType);
                }

                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnImageUri();
                    }
                });
                break;
        }

        // The bottom control panel is hidden in every mode.
        bottomControlPanel.setVisibility(View.GONE);

        setupToolbar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item id decides the action in onOptionsItemSelected: 1001 in CHAT mode returns
        // the Uri, and 1000 in the profile modes opens the media dialog.
        switch (previewTarget) {
            case CHAT:
                editMenuItem = menu.add(Menu.NONE, 1001, 0, R.string.EDIT);
                editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                editMenuItem.setIcon(R.drawable.ic_profile_save);
                editMenuItem.setVisible(true);
                editMenuItem.setEnabled(true);
                break;
            case PROFILE_AVATAR:
            case PROFILE_COVER_IMAGE:
            case PROFILE_COVER_VIDEO:
                editMenuItem = menu.add(Menu.NONE, 1000, 0, R.string.EDIT);
                editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                editMenuItem.setIcon(R.drawable.profile_edit_white);
                editMenuItem.setVisible(true);
                editMenuItem.setEnabled(true);
                break;
            default:
                // Do nothing
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        // Without the toolbar in the layout, no action bar is set up. With it, the title is
        // blanked and a back arrow is shown as the Up indicator.
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.profile_image_preview_toolbar_bg));

            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle("");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 1000:
                // Decides whether the dialog offers removal. For the cover video it is false when
                // the current user's state is PENDING_NO or SYNCED_NO, and true otherwise. For the
                // avatar and cover image it is true only when a stored thumbnail or cover URL
                // exists for the current user.
                boolean enableRemove = true;

                if (previewTarget == PreviewTarget.PROFILE_COVER_VIDEO) {
                    ElvavoMediaUtil.ElvavoMeState state = ElvavoMediaUtil.getInstance().getElvavoMeState(ElvavoDatabase$User.currentUser.getString());
                    if (state == ElvavoMediaUtil.ElvavoMeState.PENDING_NO || state == ElvavoMediaUtil.ElvavoMeState.SYNCED_NO) {
                        enableRemove = false;
                    }
                } else {
                    enableRemove = !TextUtils.isEmpty(ManagedObjectFactory$UserProfile.getProfileImageUrl(ElvavoDatabase$User.currentUser.getString(), previewTarget == PreviewTarget.PROFILE_AVATAR ? UserProfile.ProfileImageType.profile_thumbnail : UserProfile.ProfileImageType.profile_cover));
                }

                PickMediaDialog.show2(this, enableRemove, previewTarget, new PickMediaDialog.CallBack() {
                    @Override
                    public void onSelect(PickMediaDialog.DialogSelect select) {
                        // The chosen option and the mode travel back as enum names, so the caller
                        // can parse them with valueOf.
                        Intent intent = new Intent();
                        intent.putExtra("USER_CHOOSE", select.name());
                        intent.putExtra("PREVIEW_FROM", previewTarget.name());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                break;
            case 1001:
                returnImageUri();
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * Sets the preview Uri as result data, which is null when the intent carried no INPUT_URI
     * extra, and closes the activity.
     */
    final void returnImageUri() {
        final Intent intent = new Intent();
        intent.setData(imageUri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Constant names are passed between activities as strings in PREVIEW_FROM, so renaming one
     * breaks the valueOf parsing on either side.
     */
    public enum PreviewTarget {
        CHAT,
        PROFILE_AVATAR,
        PROFILE_COVER_IMAGE,
        PROFILE_COVER_VIDEO
    }
}
