/*
 * Sticker grid adapter that adds only view recycling to its base: getView reuses an ImageView
 * convert view or builds a new padded one, then binds it.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavo.asset.dto.IAssetPackage;

public class SimpleSharePanelGridViewAdapter extends SharePanelGridViewAdapterBase {

    public SimpleSharePanelGridViewAdapter(Context context, IAssetPackage assetPackage, SharePanelType panelType, int pageIndex) {
        super(context, assetPackage, panelType, pageIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView itemView;

        // Any convert view that is not an ImageView is replaced by a new one from createImageView.
        if (convertView != null && convertView instanceof ImageView) {
            itemView = (ImageView) convertView;
        } else {
            itemView = createImageView();
        }
        bindItemView(position, itemView);

        return itemView;
    }
}
