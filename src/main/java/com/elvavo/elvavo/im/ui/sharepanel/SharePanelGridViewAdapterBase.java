/*
 * Base for paged grid adapters over one asset package. Each page starts at pageIndex times the
 * panel type's items per page, and each asset spans getNumberOfItemInEachGridBox grid positions.
 * getItem maps a position to its asset and builds the four-element array also made by
 * RecentsAdapter, with resource id 0. bindItemView tags the view with that array and loads the
 * preview bitmap. Subclasses supply getView and may override configureImageView or
 * getPreviewIconPath.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.elvavo.utils.ImageUtils;

public abstract class SharePanelGridViewAdapterBase extends BaseAdapter {

    protected final float density;
    protected final SharePanelType panelType;
    private static final String TAG = SharePanelGridViewAdapterBase.class.getSimpleName();
    private final int firstItemIndex;
    private final int itemCount;
    private final IAssetPackage assetPackage;
    private final Context context;

    public SharePanelGridViewAdapterBase(Context context, IAssetPackage assetPackage, SharePanelType panelType, int pageIndex) {
        this.context = context;
        this.panelType = panelType;
        this.assetPackage = assetPackage;
        // For example, sticker page 2 starts at 2 × (2 × 4) = 16.
        firstItemIndex = pageIndex * panelType.getItemPerPage();
        density = context.getResources().getDisplayMetrics().density;
        if (this.assetPackage == null) {
            Log.error(TAG, "no items into the group ");
            itemCount = 0;
        } else {
            // Counts assets from the page's first index to the package end; with 20 assets,
            // sticker page 2 gives 20 − 16 = 4.
            itemCount = this.assetPackage.size() - firstItemIndex;
        }
    }

    @Override
    public int getCount() {
        // Every shown panel type uses one item per box, so this equals itemCount.
        return itemCount * panelType.getNumberOfItemInEachGridBox();
    }

    @Override
    public Object getItem(int position) {
        // Integer division maps consecutive positions to one asset: with 2 per box, positions 4
        // and 5 both give index 2.
        int index = position / panelType.getNumberOfItemInEachGridBox();
        int itemPosition = firstItemIndex + index;

        // Resource id is always 0, since package assets are drawn from file paths; the layout
        // matches what click handlers read from RecentsAdapter tags.
        return new Object[]{assetPackage.getAssetId(itemPosition), assetPackage.getPackageId(), getPreviewIconPath(position), 0};
    }

    @Override
    public long getItemId(int position) {
        return SharePanelActionType.SendMessage.ordinal();
    }

    /**
     * getItem and bindItemView both call this, so a subclass override changes the icon in both the
     * tag and the image.
     */
    protected String getPreviewIconPath(int position) {
        int index = position / panelType.getNumberOfItemInEachGridBox();
        int itemPosition = firstItemIndex + index;
        return assetPackage.getPreviewIconPath(itemPosition);
    }

    protected ImageView createImageView() {
        ImageView imageView = new ImageView(context);
        configureImageView(imageView);
        int padding = (int) (2 * density);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * Kept apart from createImageView so a subclass can change cell size while the 2 dp padding
     * stays the same.
     */
    protected void configureImageView(ImageView imageView) {
        imageView.setLayoutParams(new AbsListView.LayoutParams((int) (panelType
                .getDimension() * density), (int) (panelType.getDimension() * density)));
    }

    protected void bindItemView(int position, ImageView imageView) {
        Object[] item = (Object[]) getItem(position);
        imageView.setTag(item);
        String iconPath = getPreviewIconPath(position);
        // The tag is still set on a hidden cell.
        if (iconPath == null) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            Bitmap bitmap;

            // Both sizes are 0 before layout, so new views load the full bitmap and recycled ones
            // get a scaled copy.
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();

            if (viewWidth > 0 && viewHeight > 0) {
                Log.debug(TAG, "Use resized bitmap");
                bitmap = ImageUtils.loadScaledBitmap(iconPath, viewWidth, viewHeight);
                // A failed load leaves whatever image the view already had.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                Log.debug(TAG, "Use original bitmap");
                bitmap = ImageUtils.loadBitmap(iconPath);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
