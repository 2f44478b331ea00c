/*
 * Shows the signed-in user's PIN as a QR code and lets the user save or share that image. When the
 * view is created, the PIN attribute is read from the stored provisional information. The QR
 * bitmap is rendered on a background executor and then posted to the image view. Save and share
 * both need the write-storage permission. When it is missing, MainActivity is asked for it and a
 * local broadcast receiver resumes the pending action. Error dialogs shown while loading pop the
 * fragment off the navigation stack when dismissed.
 */
package com.elvavo.elvavo.ui.addfriends.qr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.MediaUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Collection;
import com.elvavo.database.ElvavoDatabase$System;

public class ShowQrCodeFragment extends ElvavoFragmentBase {

    private static final String TAG = ShowQrCodeFragment.class.getSimpleName();

    /**
     * The bitmap set on this view is the one that saveOrShareQrCode later reads back to save or
     * share.
     */
    ImageView qrCodeImage;
    ProgressBar progressBar;
    private BroadcastReceiver permissionReceiver;
    /**
     * 1 means save and 2 means share. This is set before each permission request and read by the
     * receiver when the result arrives.
     */
    private int pendingRequestCode;

    /**
     * Used only by saveBitmap. A progress report is treated as a failure and shows the "not found"
     * message rather than the success one.
     */
    private final FileUtil.FileCallback fileCallback = new FileUtil.FileCallback() {
        @Override
        public void onResult(String path) {
            showSaveResult(true);
        }

        @Override
        public void onProgress(int progress) {
            showSaveResult(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the save and share items would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_show, container, false);

        qrCodeImage = (ImageView) view.findViewById(R.id.qr_code_show);
        progressBar = (ProgressBar) view.findViewById(R.id.qr_code_generating);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image stays hidden behind the progress bar until a bitmap has been posted.
        qrCodeImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Collection<MUMSAttribute> attributes = ElvavoDatabase$System.getProvisionalInformation().getAttributes();

        if (attributes != null) {
            boolean pinFound = false;
            // Each attribute named as the PIN starts its own background render. pinFound records
            // whether any such attribute was seen.
            for (final MUMSAttribute attribute : attributes) {
                if (attribute.getName().equals("com.elvavo.user.pin")) {
                    pinFound = true;
                    // Generate the QR code of the user's PIN off the main thread
                    ElvavoServiceExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The PIN is encoded in upper case.
                                final String qrCodeContent = attribute.getValue().toUpperCase();
                                final Bitmap bitmap = generateQrBitmap(qrCodeContent);
                                if (bitmap == null) {
                                    postErrorDialog();
                                } else {
                                    // The render can finish after the fragment is detached, so it
                                    // is only shown while the fragment is added. Posting through
                                    // the view moves the UI update onto the main thread.
                                    if (isAdded() && qrCodeImage != null) {
                                        qrCodeImage.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                qrCodeImage.setVisibility(View.VISIBLE);
                                                qrCodeImage.setImageBitmap(bitmap);
                                            }
                                        });
                                    }
                                }
                            } catch (WriterException e) {
                                postErrorDialog();
                            }
                        }
                    });
                }
            }
            // With no PIN there is nothing to encode, so the error dialog closes the screen.
            if (!pinFound) {
                showErrorDialog();
            }
        } else {
            showErrorDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "My QR Code screen", TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity activity = (MainActivity) getActivity();
        // The menu is left untouched unless this fragment is current or the start drawer is open.
        if (!isCurrentFragment() && !activity.isDrawerOpen(Gravity.START)) return;

        // Clearing first replaces any items other fragments have added, rather than appending to
        // them.
        menu.clear();
        inflater.inflate(R.menu.menu_qr_code_preview, menu);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.qr_code);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity activity = (MainActivity) getActivity();
        switch (item.getItemId()) {
            case R.id.menu_qr_code_save: {
                if (activity.hasAllPermissions(PermissionRequestAction.WriteExternal)) {
                    saveOrShareQrCode(false);
                } else {
                    // 1: save after the permission is granted
                    requestWritePermission(1);
                }

                return true;
            }
            case R.id.menu_qr_code_share: {
                if (activity.hasAllPermissions(PermissionRequestAction.WriteExternal)) {
                    saveOrShareQrCode(true);
                } else {
                    // 2: share after the permission is granted
                    requestWritePermission(2);
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (permissionReceiver != null) {
            // The receiver is registered lazily in requestWritePermission. Resetting it to null
            // lets a new view register a fresh one.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
    }

    private void requestWritePermission(final int requestCode) {
        // The receiver is created once but reads this field when it fires, so a save followed by a
        // share acts on the latest request.
        pendingRequestCode = requestCode;
        if (permissionReceiver == null) {
            permissionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final int receivedCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
                    final boolean permissionsResult = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
                    // 1000 is the code this fragment requests the permission with
                    if (1000 == receivedCode) {
                        if (permissionsResult) {
                            // A granted permission resumes the stored action: share for 2, save
                            // otherwise.
                            saveOrShareQrCode(pendingRequestCode == 2);
                        } else {
                            String permission = PermissionRequestAction.WriteExternal.getPermissions()[0];
                            // A denial only leads to the explanatory dialog while the permission
                            // is still not granted.
                            if (!(((MainActivity) getActivity()).isPermissionGranted(permission))) {
                                ElvavoDialogFactory.getInstance().showPermissionRequestDialog(getContext(), permission);
                            }
                        }
                    }
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
        }

        ((MainActivity) getActivity()).requestPermissionAction(PermissionRequestAction.WriteExternal, 1000);
    }

    private void shareImage(String path) {
        // The file path is turned into a content Uri and access is granted to it before the
        // chooser is offered. A null Uri shows a generic error instead.
        Uri shareImageUri = FileProvider.getContentUriForFile(Uri.parse(path), FileProvider.MediaType.image);
        if (shareImageUri != null) {   //Sharing using provider
            FileProvider.grantAccessForUri(shareImageUri);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            startActivity(Intent.createChooser(intent, getString(R.string.SHARE_IMAGE_INTENT)));
        } else {
            Log.error(TAG, "cant find file for this image");
            AlertDialog dialog = ElvavoDialogFactory.getInstance().createRequestErrorDialog(getContext(), ElvavoError.UNKNOWN.getCode());
            dialog.show();
        }
    }

    private void saveOrShareQrCode(boolean share) {
        Drawable drawable = qrCodeImage.getDrawable();

        // Before the background render has posted its bitmap the view has no BitmapDrawable, so
        // the action is silently dropped.
        if (!(drawable instanceof BitmapDrawable)) {
            Log.debug(TAG, "Image bitmap is not set to the view yet");
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        if (bitmap == null) {
            Log.debug(TAG, "bitmap is null");
            AlertDialog dialog = ElvavoDialogFactory.getInstance().createRequestErrorDialog(getContext(), ElvavoError.UNKNOWN.getCode());
            dialog.show();
            return;
        }

        if (share) {
            shareBitmap(bitmap);
        } else {
            saveBitmap(bitmap);
        }
    }

    private void saveBitmap(final Bitmap bitmap) {
        // Saving runs on the executor. The dialog that follows is posted to the main thread from
        // fileCallback.
        ElvavoServiceExecutor.submit(() -> MediaUtils.saveBitmap(bitmap, "DemoAppQrCode.jpeg", fileCallback));
    }

    private void shareBitmap(final Bitmap bitmap) {
        // Sharing first writes the same file, then hands the saved path to shareImage on the main
        // thread. Both callbacks do nothing once the fragment is no longer visible.
        ElvavoServiceExecutor.submit(() -> MediaUtils.saveBitmap(bitmap, "DemoAppQrCode.jpeg", new FileUtil.FileCallback() {
            @Override
            public void onResult(final String savedFilePath) {
                if (isVisible()) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            shareImage(savedFilePath);
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress) {
                if (isVisible()) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ElvavoDialogFactory.getInstance().buildFromResIds(getContext(), R.string.POPUP_WISPI, R.string.error_general).show();
                        }
                    });
                }
            }
        }));
    }

    private void showSaveResult(boolean success) {
        // File callbacks arrive off the main thread, so the dialog is posted through the view.
        qrCodeImage.post(() ->
                ElvavoDialogFactory.getInstance()
                        .buildFromResIds(getContext(), R.string.POPUP_WISPI, success ? R.string.qr_code_preview_saved : R.string.qr_code_not_found)
                        .show());
    }

    /**
     * Used for loading failures. Dismissing the dialog pops this fragment off the navigation
     * stack, so the user is never left on an empty QR screen.
     */
    final void showErrorDialog() {
        AlertDialog dialog = ElvavoDialogFactory.getInstance().createRequestErrorDialog(getContext(), ElvavoError.UNKNOWN.getCode());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) getActivity()).getNavigationManager().popBackStack();
            }
        });
        dialog.show();
    }

    private void postErrorDialog() {
        // Lets the background render task show the error dialog on the main thread.
        ElvavoServiceExecutor.postToMainThread(() -> showErrorDialog());
    }

    private Bitmap generateQrBitmap(String qrCodeContent) throws WriterException {
        BitMatrix matrix;
        try {
            // Requests a 512 by 512 QR matrix. An IllegalArgumentException from the encoder yields
            // null, and the caller treats that as an error. A WriterException is passed on to the
            // caller, which also shows the error dialog.
            matrix = new MultiFormatWriter().encode(qrCodeContent, BarcodeFormat.QR_CODE, 512, 512, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            // Pixels are stored row by row, so the pixel at (x, y) sits at index y * width + x.
            int offset = y * width;
            for (int x = 0; x < width; ++x) {
                // Set modules are drawn black and all other cells white, using the platform colour
                // resources.
                pixels[offset + x] = matrix.get(x, y) ? getResources().getColor(android.R.color.black) : getResources().getColor(android.R.color.white);
            }
        }

        // ARGB_4444 uses two bytes per pixel, which is enough for a two-colour image.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, 512, 0, 0, width, height);
        return bitmap;
    }

}
