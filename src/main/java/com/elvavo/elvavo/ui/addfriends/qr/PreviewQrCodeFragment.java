/*
 * Shows a picked image file, looks for a QR code in it, and passes the first code's raw value to
 * SearchFriendDecorator to find the friend. The file path arrives in the arguments under
 * QR_CODE_URI, put there by setQrCodeUri, and onCreate throws without it. Each resume decodes the
 * file on ElvavoServiceExecutor with a BarcodeDetector limited to QR codes, then pushes the first
 * match into barcodeSubject, whose subscription delivers it on the main thread. When the file
 * gives no bitmap or no code, a dialog offers only to go back.
 */
package com.elvavo.elvavo.ui.addfriends.qr;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Preview QR code from gallery
 */
public class PreviewQrCodeFragment extends ElvavoFragmentBase {
    /**
     * Used as a filesystem path: it is decoded with BitmapFactory.decodeFile and wrapped in a
     * File.
     */
    String qrCodeUri;

    /**
     * Its searchFriend call runs on the main thread from the doOnNext in subscribeBarcodes.
     */
    SearchFriendDecorator searchDecorator;
    private Disposable disposable;
    /**
     * Replaced on each subscribeBarcodes call. The background detection emits into whichever
     * instance is current when it finishes.
     */
    PublishSubject<Barcode> barcodeSubject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle cannot be null");
        }

        final String uri = bundle.getString("QR_CODE_URI");
        if (uri == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }
        qrCodeUri = uri;
        // The wrapper gets this fragment so that search results can show dialogs and navigate from
        // it.
        searchDecorator = new SearchFriendDecorator(new SearchFriendContextWrapper(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_code_preview, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (!isCurrentFragment() && !mainActivity.isDrawerOpen(Gravity.START)) {
            return;
        }

        menu.clear();

        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.ss_preview);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = view.findViewById(R.id.qr_code_preview);
        // FileUtil turns the path into a uri the ImageView can load.
        imageView.setImageURI(FileUtil.getFileUri(getContext(), new File(qrCodeUri)));

        // Subscribing before onResume starts detection matters because a PublishSubject drops
        // items that have no subscriber.
        subscribeBarcodes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the subscription from onViewCreated is still live. After a pause it
        // is disposed and is made again here.
        if (disposable == null || disposable.isDisposed()) {
            subscribeBarcodes();
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. decodeFile returns null when the file is missing or
                // cannot be decoded as an image.
                Bitmap myBitmap = BitmapFactory.decodeFile(qrCodeUri);

                if (myBitmap == null) {
                    showQrNotFound();
                    return;
                }

                // initialize barcode detector
                BarcodeDetector detector = new BarcodeDetector.Builder(getContext())
                        .setBarcodeFormats(Barcode.QR_CODE).build();

                // Detect barcode from bitmap
                Frame frame = new Frame.Builder().setBitmap(myBitmap).build();
                SparseArray<Barcode> barcodes = detector.detect(frame);
                // The detector serves this one frame only and is released right away.
                detector.release();

                // When the image holds several codes, only the one at index 0 is used.
                if (barcodes.size() > 0) {
                    barcodeSubject.onNext(barcodes.valueAt(0));
                } else {
                    showQrNotFound();
                }
            }
        });

        Analytics.logScreen(getActivity(), "Preview QR Code screen", PreviewQrCodeFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The subscription is made in onViewCreated. Once disposed here, it is made again on the
        // next resume.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Replaces the whole arguments bundle. onCreate reads QR_CODE_URI from it, so this must run
     * before the fragment is created.
     */
    void setQrCodeUri(String qrCodeUri) {
        Bundle bundle = new Bundle();
        bundle.putString("QR_CODE_URI", qrCodeUri);
        setArguments(bundle);
    }

    final void showQrNotFound() {
        View view = getView();
        // The detection thread calls this, so the dialog is posted to the view's thread, and only
        // while the fragment still has a view and is added.
        if (view != null && isAdded()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ElvavoDialogFactory.getInstance()
                            .buildFromResIdsWithListener(getContext(), R.string.POPUP_WISPI, R.string.qr_code_not_found, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    if (mainActivity != null) {
                                        mainActivity.getNavigationManager().popBackStack();
                                    }
                                }
                            }).setCancelable(false).show();
                }
            });
        }
    }

    private void subscribeBarcodes() {
        barcodeSubject = PublishSubject.create();

        // A code that stays in front of the camera is decoded again and again; only the first
        // result in each 250 ms window starts a search.
        disposable = barcodeSubject
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(250L, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Barcode>() {
                    @Override
                    public void accept(Barcode barcode) throws Exception {
                        searchDecorator.searchFriend(barcode.rawValue);
                    }
                }).subscribe();
    }
}
