/*
 * Supplies image cells for the recently used emoticons or stickers, with the panel type given at
 * construction choosing which RecentsProvider list is read. getItem exposes each entry as a
 * four-slot array that bindView reads and also stores as the view's tag. getView reuses an
 * ImageView passed back in or creates one sized from the panel's dimension times the screen
 * density. Emoticons bind a drawable resource and stickers load a bitmap from a file path, and
 * empty entries are kept invisible.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.ImageUtils;

import java.util.List;

public class EmotionRecentsAdapter extends BaseAdapter {
    private static final String logTag = EmotionRecentsAdapter.class.getSimpleName();

    /**
     * Assigned only for the emoticon and sticker panel types.
     */
    private List<RecentItem> recentItems;
    private Context context;
    private SharePanelType panelType;

    /**
     * Converts dp to pixels: 48 dp at density 2.0 gives 96 px.
     */
    private final float density;

    public EmotionRecentsAdapter(SharePanelType type, Context context) {
        panelType = type;

        if (panelType == SharePanelType.emoticon) {
            recentItems = RecentsProvider.getInstance().getEmoticonItems();
        } else if (panelType == SharePanelType.sticker) {
            recentItems = RecentsProvider.getInstance().getStickerItems();
        }

        this.context = context;
        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return recentItems.size();
    }

    @Override
    public Object getItem(int position) {
        RecentItem recentItem = recentItems.get(position);

        // Slot order is panel type, asset id, icon path, resource id. bindView reads slots 2 and 3
        // by index, so any reordering must be matched there.
        Object[] typeAndFilePath = new Object[4];
        typeAndFilePath[0] = recentItem.getPanelType();
        typeAndFilePath[1] = recentItem.getAssetId();
        typeAndFilePath[2] = recentItem.getIconPath();
        typeAndFilePath[3] = recentItem.getResourceId();

        return typeAndFilePath;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the SendMessage action's ordinal as its id, rather than an id for
        // each item.
        return SharePanelActionType.SendMessage.ordinal();
    }

    protected void bindView(int position, final ImageView view) {

        Object[] typeAndFilePath = (Object[]) getItem(position);

        view.setTag(typeAndFilePath);
        // Made visible first because a reused view may have been hidden for an earlier empty
        // entry.
        view.setVisibility(View.VISIBLE);

        if (panelType == SharePanelType.emoticon) {
            int resourceId = (Integer) typeAndFilePath[3];

            // A resource id of 0 marks an empty entry. INVISIBLE rather than GONE keeps the cell's
            // space in the grid.
            if (resourceId == 0) {
                view.setVisibility(View.INVISIBLE);
                return;
            }

            view.setImageResource(resourceId);
        } else if (panelType == SharePanelType.sticker) {
            String stickerPath = (String) typeAndFilePath[2];

            if (stickerPath == null) {
                view.setVisibility(View.INVISIBLE);
                return;
            }

            // Before layout both sizes are 0, so a new view loads the full-size bitmap. A reused,
            // laid-out view gets a bitmap scaled to its size.
            final int viewWidth = view.getWidth();
            final int viewHeight = view.getHeight();
            Bitmap image = null;

            if (viewWidth > 0 && viewHeight > 0) {
                Log.debug(logTag, "Use resized bitmap");
                image = ImageUtils.loadScaledBitmap(stickerPath, viewWidth, viewHeight);
            } else {
                Log.debug(logTag, "Use original bitmap");
                image = ImageUtils.loadBitmap(stickerPath);
            }

            // When loading returns null the view keeps whatever bitmap it already had.
            if (image != null) {
                view.setImageBitmap(image);
            }
        }

        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    protected ImageView createItemView() {
        final ImageView view = new ImageView(context);
        // Square cell of getDimension() dp plus 2 dp padding on each side: a dimension of 60 at
        // density 3.0 gives 180 px and 6 px padding.
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                (int) (panelType.getDimension() * density), (int) (panelType.getDimension() * density));
        view.setLayoutParams(params);
        final int paddingValue = (int) (2 * density);
        view.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // instanceof already rules out null, so any non-ImageView view is replaced by a new one.
        if (convertView != null && (convertView instanceof ImageView)) {
            imageView = (ImageView) convertView;
        } else {
            imageView = createItemView();
        }

        bindView(position, imageView);

        return imageView;
    }
}
