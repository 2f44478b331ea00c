package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.view.View;

import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.widget.ImageViewTouch;
import com.elvavo.elvavo.widget.ZoomableViewPager;
import com.welvetra.wispiapp.R;

class MultiMediaEditActivity$MSimpleOnPageChangeListener extends ZoomableViewPager.SimpleOnPageChangeListener {

    private final MultiMediaEditActivity activity;

    MultiMediaEditActivity$MSimpleOnPageChangeListener(MultiMediaEditActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onPageSelected(int position) {
        MultiMediaEditAdapter$PageObject p = activity.pageAdapter.getPageObject(position);
        // The page view may not be instantiated yet. In that case the previous thumbnail stays
        // current.
        if (p != null) {
            View v = p.view;
            if (v != null) {
                activity.currentThumbnail = (ImageViewTouch) v.findViewById(R.id.media_thumbnail);
            }
        }

        // Must be set before the caption is refilled below, because the caption watcher writes to
        // the item at currentPosition.
        activity.currentPosition = position;
        activity.gridAdapter.setSelectedPosition(activity.currentPosition);
        activity.gridAdapter.notifyDataSetChanged();

        MediaObject selectedItem = activity.selectedItems.get(activity.currentPosition);
        activity.isPhoto = selectedItem.getType() == MediaType.PHOTO;

        if (!activity.isPhoto && activity.isCompressionAllowed()) {
            // Unsupported compression clears the item's flag so it is not sent with a hidden
            // compress setting.
            if (!VideoCameraHelper.isVideoValid(activity.selectedItems, position)) {
                //Do not need to show the video convert option
                activity.compressCheckBox.setVisibility(View.GONE);
                selectedItem.setCompress(false);
            } else {
                activity.compressCheckBox.setVisibility(View.VISIBLE);
                activity.compressCheckBox.setChecked(selectedItem.isCompress());
            }
        }
        activity.captionText.setText(selectedItem.getCaption());
        activity.invalidateOptionsMenu(); // update menu items immediately
    }
}
