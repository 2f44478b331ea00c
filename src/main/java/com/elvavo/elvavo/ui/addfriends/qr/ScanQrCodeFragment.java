/*
 * Camera scanner screen for adding friends. Its layout supplies the CodeScannerView and two
 * buttons: one opens the screen showing the user's own code, the other opens the gallery through
 * openGallery. Text from a live camera result goes straight to SearchFriendDecorator. A gallery
 * pick's value is handed to a PreviewQrCodeFragment through setQrCodeUri, and that fragment
 * replaces this screen.
 */
package com.elvavo.elvavo.ui.addfriends.qr;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

import java.util.Objects;

/**
 * Check QR code from Android camera and gallery
 */
public class ScanQrCodeFragment extends BaseQRCodeFragment {
    private SearchFriendDecorator searchDecorator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        searchDecorator = new SearchFriendDecorator(new SearchFriendContextWrapper(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_scan, container, false);

        view.findViewById(R.id.qr_code_show_my).setOnClickListener(v ->
                ((MainActivity) Objects.requireNonNull(getActivity()))
                        .getNavigationManager()
                        .beginTransaction()
                        .replace(FragmentInfo.QR_CODE_SHOW)
                        .commit()
        );
        view.findViewById(R.id.qr_code_show_library).setOnClickListener(v -> openGallery());

        return view;
    }

    @Override
    public void handleScanResult(@NonNull Result barcode) {
        // The decoded text itself is the search key.
        searchDecorator.searchFriend(barcode.getText());
    }

    @Override
    public void handleScannedText(String scannedResult) {
        ((MainActivity) Objects.requireNonNull(getActivity()))
                .getNavigationManager()
                .beginTransaction()
                .setFragmentProcessor((fragment, navData) -> ((PreviewQrCodeFragment) fragment).setQrCodeUri(scannedResult))
                .replace(FragmentInfo.QR_CODE_PREVIEW)
                .commit();
    }

    @Override
    public int getPreviewViewId() {
        // Must be the id of the CodeScannerView in fragment_qr_code_scan, since the base class
        // casts the view found here.
        return R.id.preview;
    }
}
