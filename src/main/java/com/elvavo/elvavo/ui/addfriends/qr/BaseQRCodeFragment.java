/*
 * Reads a QR code either live from the camera or from a picked gallery image, and leaves what to
 * do with the result to subclasses. When the view is created, the scanner starts at once if the
 * camera permission is held. Otherwise local broadcast receivers are registered, MainActivity is
 * asked for the permission, and the camera starts when the grant arrives with request code 302.
 * Camera results go through a PublishSubject that is subscribed on each resume and disposed on
 * each pause, in step with starting and releasing the scanner. Gallery picks come back through
 * onActivityResult with request code 300, after a permission round trip under 301 when it is
 * needed.
 */
package com.elvavo.elvavo.ui.addfriends.qr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.Result;
import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public abstract class BaseQRCodeFragment extends ElvavoFragmentBase {
    private CodeScannerView scannerView;
    /**
     * Stays null until startCamera runs, and resumeCameraPreview and pauseCameraPreview do nothing
     * while it is null.
     */
    private CodeScanner codeScanner;

    /**
     * Android Broadcast Receivers
     */
    private CameraPermissionReceiver cameraPermissionReceiver;
    /**
     * Created on both setup paths, so a gallery permission grant can reach openGallery whether or
     * not the camera permission was already held.
     */
    private GalleryPermissionReceiver galleryPermissionReceiver;

    /**
     * RxJava subscriptions
     */
    private PublishSubject<Result> resultSubject = PublishSubject.create();
    /**
     * Holds the subscription made in resumeCameraPreview. pauseCameraPreview disposes it so that
     * the next resume subscribes afresh instead of adding a second subscriber to resultSubject.
     */
    private Disposable scanDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can set the QR title on the action bar.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must inflate a layout that holds a CodeScannerView under the id from
        // getPreviewViewId. This base version only throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scanner view can only be found once the view is inflated, so setup runs here and not
        // in onCreate.
        setupScanner(view);
    }

    private void setupScanner(View view) {
        // The id supplied by the subclass must name a CodeScannerView, or this cast throws.
        scannerView = (CodeScannerView) view.findViewById(getPreviewViewId());
        final MainActivity mainActivity = (MainActivity) getActivity();

        // With the permission already held, the camera starts now and only the gallery receiver is
        // needed. Otherwise both receivers wait for the permission result.
        if (mainActivity != null && mainActivity.hasAllPermissions(PermissionRequestAction.UseCamera)) {
            startCamera();
            galleryPermissionReceiver = new GalleryPermissionReceiver(this);
            LocalBroadcastManager.getInstance(mainActivity).registerReceiver(galleryPermissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
        } else {
            startPermissionReceivers();
        }
    }

    /**
     * Creates the code scanner and forwards every decoded result to the result subject.
     */
    final void startCamera() throws SecurityException {
        Log.debug("startCameraSource...");
        // This is the only place the scanner is built, so camera work before a permission grant is
        // skipped.
        codeScanner = new CodeScanner(getActivity(), scannerView);
        // Each decode is pushed into resultSubject. A PublishSubject drops items that arrive while
        // nothing is subscribed, so results between a pause and the next resume are lost.
        codeScanner.setDecodeCallback(result -> {
            Log.debug("On decode Callback Received...");
            resultSubject.onNext(result);
        });

        // Tapping the preview calls startPreview again on the same scanner.
        scannerView.setOnClickListener(view -> codeScanner.startPreview());
    }

    private void startPermissionReceivers() {
        Log.debug("startPermissionReceivers...");
        galleryPermissionReceiver = new GalleryPermissionReceiver(this);
        cameraPermissionReceiver = new CameraPermissionReceiver(this);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        final LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(mainActivity);
        // Both receivers listen on the same action, and each one acts only on its own request
        // code.
        broadcastMgr.registerReceiver(cameraPermissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
        broadcastMgr.registerReceiver(galleryPermissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));

        // 302 is the request code CameraPermissionReceiver checks for before it starts the camera.
        mainActivity.requestPermissionAction(PermissionRequestAction.UseCamera, 302);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        // The action bar is set up only for the current fragment, or while the start drawer is
        // open. Otherwise the menu is left as it is.
        if (!isCurrentFragment() && !mainActivity.isDrawerOpen(Gravity.START)) {
            return;
        }

        // Clears items left by other fragments before the QR title is set.
        menu.clear();

        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.qr_code);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("onActivityResult...");
        // 300 is the request code openGallery passes to PickMediaSession, so other results go
        // straight to super.
        if (resultCode == Activity.RESULT_OK && 300 == requestCode) {
            final Context context = getContext();
            if (context == null) {
                return;
            }

            // A missing intent or missing extra gives null, and null or empty shows the error
            // dialog with code -1.
            final String result = readPickedValue(data);
            if (TextUtils.isEmpty(result)) {
                ElvavoDialogFactory.getInstance().createRequestErrorDialog(context, -1).show();
                return;
            }

            // The subclass receives the picked value itself, not text decoded from a code.
            handleScannedText(result);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private String readPickedValue(Intent intent) {
        if (intent != null && intent.hasExtra("PICK_MEDIA_READY_KEY")) {
            return intent.getStringExtra("PICK_MEDIA_READY_KEY");
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity == null) {
            return;
        }

        // The preview resumes only while the camera permission is held. Right after a grant,
        // CameraPermissionReceiver also calls resumeCameraPreview.
        if (mainActivity.hasAllPermissions(PermissionRequestAction.UseCamera)) {
            resumeCameraPreview();
        }
    }

    final void resumeCameraPreview() {
        Log.debug("Resuming Camera Preview!");
        if (codeScanner == null) {
            Log.debug("mCodeScanner == null");
            return;
        }

        codeScanner.startPreview();

        // A new subscription is made on each resume and disposed in onPause. Results pass a 250 ms
        // throttle and then reach handleScanResult on the main thread.
        scanDisposable = resultSubject
                .subscribeOn(Schedulers.newThread())
                // The scanner decodes a code in view over and over; one result per 250 ms goes on.
                .throttleFirst(250L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBarcode -> {
                    Log.debug("Received Barcode: " + mBarcode.getText());
                    handleScanResult(mBarcode);
                }, throwable -> Log.error("Error Processing Barcode!", throwable));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing frees the camera and ends the result subscription together.
        pauseCameraPreview();
    }

    private void pauseCameraPreview() {
        Log.debug("Pausing Camera Preview!");
        if (codeScanner == null) {
            Log.debug("mCodeScanner == null");
            return;
        }
        // Releases the camera. The next resume reopens it through startPreview.
        codeScanner.releaseResources();

        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        // The receivers are registered from onViewCreated, so they are removed together with the
        // view.
        unregisterReceivers();
        super.onDestroyView();
    }

    /**
     * On select photo from gallery
     */
    public void openGallery() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        if (mainActivity.hasAllPermissions(PermissionRequestAction.ReadExternal)) {
            // The picked result returns through onActivityResult under request code 300.
            PickMediaSession.start(this, new PickMediaSession.Builder().setImageType(PickMediaSession.ImageType.QR_PREVIEW),
                    PickMediaSession.Task.GALLERY, 300);
        } else {
            // 301 is the code GalleryPermissionReceiver waits for. Its onReceive calls openGallery
            // again, so the pick starts once the permission is granted.
            mainActivity.requestPermissionAction(PermissionRequestAction.ReadExternal, 301);
        }
    }

    private void unregisterReceivers() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (cameraPermissionReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cameraPermissionReceiver);
        }

        if (galleryPermissionReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(galleryPermissionReceiver);
        }
    }

    /**
     * Called on the main thread with at most one camera result per 250 ms window.
     */
    public abstract void handleScanResult(@NonNull Result barcode);

    /**
     * Receives the string returned from a gallery pick, as read in onActivityResult.
     */
    public abstract void handleScannedText(String scannedResult);

    public abstract int getPreviewViewId();

    /**
     * Receives permission updates for the camera.
     */
    private static class CameraPermissionReceiver extends BroadcastReceiver {
        /**
         * A static nested class, so the only link to the fragment is this field.
         */
        final BaseQRCodeFragment fragment;

        CameraPermissionReceiver(BaseQRCodeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.debug("Received Camera Permission updates!");
            // Missing extras default to -1 and false, so a broadcast without them is ignored.
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            boolean permissionsGranted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);

            // onResume may already have run while the scanner was still null. Building the scanner
            // and then resuming here starts both the preview and the subscription.
            if (permissionsGranted && 302 == requestCode) {
                fragment.startCamera();
                fragment.resumeCameraPreview();
            }
        }
    }

    /**
     * Receiver permission updates for the gallery.
     */
    private static class GalleryPermissionReceiver extends BroadcastReceiver {
        final BaseQRCodeFragment fragment;

        GalleryPermissionReceiver(BaseQRCodeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.debug("Received Gallery Permission updates!");
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            boolean permissionsGranted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);

            if (permissionsGranted && 301 == requestCode) {
                fragment.openGallery();
            }
        }
    }
}
