/*
 * Describes the grid layout of each share panel: rows, columns, assets per grid box and cell size
 * in dp. It also picks the adapter class that fills a page of that panel. Adapters multiply the
 * dimension by the screen density to get pixels.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.widget.BaseAdapter;

import com.elvavo.asset.dto.IAssetPackage;

public enum SharePanelType {
    /**
     * Arguments are rows, columns, items per box, dimension; emoticon gives 8 × 6 = 48 items per
     * page.
     */
    emoticon(8, 6, 1, 37),//6*8
    recent(8, 6, 1, 37),//6*8
    sticker(2, 4, 1, 60),//4*2
    animation(2, 2, 1, 110),
    voice_sticker(2, 2, 1, 110)
    ;

    private final int rowSize;
    private final int columnSize;
    private final int itemsPerGridBox;
    private final int dimension;

    SharePanelType(int rowSize, int columnSize, int itemsPerGridBox, int dimension) {
        this.rowSize = rowSize;
        this.columnSize = columnSize;
        this.itemsPerGridBox = itemsPerGridBox;
        this.dimension = dimension;
    }

    public int getRowSize() {
        return rowSize;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public int getNumberOfItemInEachGridBox() {
        return itemsPerGridBox;
    }

    /**
     * @return The dimension of the item images.
     */
    public int getDimension() {
        return dimension;
    }

    /**
     * For example, sticker gives 2 × 4 = 8 per page, which base adapters use to find a page's
     * first asset.
     */
    public int getItemPerPage() {
        return getRowSize() * getColumnSize();
    }

    public BaseAdapter createAdapter(Context context, IAssetPackage assetPackage, int pageIndex) {
        BaseAdapter adapter;

        // The emoticon adapter takes neither the package nor the page index. The recent type falls
        // through to default and yields null, so callers must handle a null adapter.
        switch (this) {
            case emoticon:
                adapter = new EmoticonSharePanelGridViewAdapter(context, this);
                break;
            case animation:
            case voice_sticker:
                adapter = new PlayableItemSharePanelGridViewAdapter(context, assetPackage, this, pageIndex);
                break;
            case sticker:
                adapter = new SimpleSharePanelGridViewAdapter(context, assetPackage, this, pageIndex);
                break;
            default:
                adapter = null;
        }
        return adapter;
    }
}
