/*
 * Shows one image full screen, chosen from the launching intent. An image URI wins over a chat
 * room id; with only an id, that room's cover is loaded, and with neither, only an error is
 * logged. Content URIs from native contacts are first decoded to a bitmap, and a failed decode
 * falls back to the scaled display path that every other URI uses.
 */
package com.elvavo.elvavo.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.elvavo.Log;
import com.elvavo.elvavo.main.LocaleCompatActivity;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.utils.FileUriUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

/**
 * Activity to display image album
 */
public class ImageAlbumActivity extends LocaleCompatActivity {

    private static final String TAG = ImageAlbumActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature request has to come before setContentView, since Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.image_album_layout);

        final Intent intent = getIntent();
        Uri imageUri = intent.getParcelableExtra("image_uri_key");
        String imageId = intent.getStringExtra("chatroom_id_key");

        final ElvavoImageView imageHolder = (ElvavoImageView) findViewById(R.id.image_to_display);
        if (imageUri != null) {
            UserContactType type = (UserContactType) intent.getSerializableExtra("contact_type");
            // A missing contact type counts as ELVAVO_NATIVE, which sends content URIs down the
            // bitmap-decoding path.
            if (type == null)
                type = UserContactType.ELVAVO_NATIVE;
            loadImage(imageHolder, imageUri, type);
        } else if (!TextUtils.isEmpty(imageId)) {
            ImageManager.getInstance().loadCover(imageHolder, imageId);
        } else {
            Log.error(TAG, "no data passed to show image");
        }
    }

    private void loadImage(final ElvavoImageView imageView, final Uri imageUri, final UserContactType userContactType) {
        // Only the native-contact type combined with a content URI is decoded to a bitmap. For
        // example, a content URI with any other contact type, or a file URI with any type, goes
        // straight to the FIT_CENTER display.
        if (userContactType == UserContactType.ELVAVO_NATIVE && FileUriUtils.isContentUri(imageUri)) {
            ImageManager.getInstance().loadBitmapFromUri(imageUri.toString(), bitmap -> displayBitmap(imageView, bitmap, imageUri));
        } else {
            ImageManager.getInstance().displayScaledImage(imageView, imageUri, ScalingUtils.ScaleType.FIT_CENTER);
        }
    }

    private void displayBitmap(final ElvavoImageView imageView, final Bitmap bitmap, final Uri fallbackImageUri) {
        // Posting to the main thread keeps the view update there, whichever thread the decode
        // callback runs on. A null bitmap retries the same URI through the scaled display.
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (bitmap == null) {
                ImageManager.getInstance().displayScaledImage(imageView, fallbackImageUri, ScalingUtils.ScaleType.FIT_CENTER);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

}
