package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavo.asset.dto.IAssetPackage;

/**
 * A page of animations or voice stickers. These can be previewed before sending, so a tap on an
 * item asks to play it (PlayAsset) and a second tap on the item that was just played sends it.
 */
public class PlayableItemSharePanelGridViewAdapter extends SharePanelGridViewAdapterBase {

    private int playedPosition = -1;

    public PlayableItemSharePanelGridViewAdapter(Context context, IAssetPackage assetPackage, SharePanelType panelType, int pageIndex) {
        super(context, assetPackage, panelType, pageIndex);
    }

    @Override
    public long getItemId(int position) {
        return position == playedPosition ? SharePanelActionType.SendMessage.ordinal() : SharePanelActionType.PlayAsset.ordinal();
    }

    /**
     * Called by the panel after a tap was handled, so that the next tap on the same item sends it.
     */
    public void onItemHandled(int position, SharePanelActionType action) {
        playedPosition = action == SharePanelActionType.PlayAsset ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView itemView = convertView instanceof ImageView ? (ImageView) convertView : createImageView();
        bindItemView(position, itemView);
        itemView.setSelected(position == playedPosition);
        return itemView;
    }
}
