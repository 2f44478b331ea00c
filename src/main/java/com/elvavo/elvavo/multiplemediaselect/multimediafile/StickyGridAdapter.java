/*
 * Backs a sticky-header grid of one album's media with multi-selection. getView builds each cell
 * in code as a frame with a center-cropped thumbnail and a check mark, reuses cells through a
 * ViewHolder tag and loads thumbnails with ProcessMediaFile. getHeaderId groups items by year and
 * day of their modified time, and getHeaderView labels each group with that date. Selection is an
 * ordered list without duplicates; only setSelectedItems calls notifyDataSetChanged, so after
 * toggling, clearing or switching selection mode the caller must refresh the grid itself.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafile;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.multiplemediaselect.multimediafile.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Grid of the photos or videos of one album with multi-selection; items are grouped by the day
 * they were taken. Selection is kept in pick order. In selection mode a cell shows whether it is
 * picked.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /** Cached child views of one cell, kept as the cell's tag. */
    public static class ViewHolder {
        public ImageView imageView;
        public View checkMark;
        /**
         * The item the cell last showed; getView compares it with the new item to decide whether
         * the thumbnail may stay.
         */
        public MediaObject mediaObject;
    }

    private final Context context;
    private final List<MediaObject> items;
    private final boolean isVideo;
    /**
     * Insertion order is pick order; membership uses MediaObject.equals, so items match by id, or
     * by path when the id is -1.
     */
    private final ArrayList<MediaObject> selectedItems = new ArrayList<>();
    private boolean selectionMode;
    private boolean loadingEnabled = true;
    private boolean scrolling;

    public StickyGridAdapter(Context context, List<MediaObject> items, boolean isVideo) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0; a non-null list is kept as
        // given, so outside changes show after notifyDataSetChanged.
        this.items = items != null ? items : new ArrayList<MediaObject>();
        this.isVideo = isVideo;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items from outside the media store all return -1, so several items can share an id.
        return items.get(position).getId();
    }

    /** Replaces the selection; null clears it. */
    public void setSelectedItems(List<MediaObject> selected) {
        selectedItems.clear();
        if (selected != null) {
            for (MediaObject item : selected) {
                // Duplicates in the given list are skipped, e.g. [a, b, a] selects a, then b.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<MediaObject> getSelectedItems() {
        // Returns a copy, so callers may change it without touching the selection.
        return new ArrayList<>(selectedItems);
    }

    public boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isSelected(MediaObject item) {
        return selectedItems.contains(item);
    }

    /** @return whether the item is selected now */
    public boolean toggleSelection(MediaObject item) {
        // remove returns true only if the item was selected: a selected item is dropped and false
        // returned, otherwise it is appended and true returned.
        if (selectedItems.remove(item)) {
            return false;
        }
        selectedItems.add(item);
        return true;
    }

    /** Drops the selection and leaves selection mode. */
    public void clearSelection() {
        selectedItems.clear();
        selectionMode = false;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * While off, a cell that still shows the same item keeps its thumbnail instead of loading it
     * again.
     */
    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    /** Video frames are decoded only while the grid rests (the activity starts them then). */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            FrameLayout cell = new FrameLayout(context);
            // Row height is a third of the screen width in pixels, e.g. 1080 px wide gives 360 px
            // rows; the width fills the grid column.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView check = new ImageView(context);
            check.setImageResource(R.drawable.ic_check_white_24dp);
            cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            holder.checkMark = check;
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaObject item = items.get(position);
        // A new holder has no item yet, so equals gives false and a fresh cell always loads.
        boolean sameItem = item.equals(holder.mediaObject);
        holder.mediaObject = item;

        if (!sameItem || loadingEnabled) {
            // The placeholder goes in before the load starts, so a recycled cell never shows the
            // previous item's bitmap meanwhile.
            holder.imageView.setImageResource(R.color.gallery_defalut);
            // A video cell drawn during a scroll keeps only the placeholder; it gets a frame only
            // when getView runs for it again once scrolling has stopped.
            if (!isVideo || !scrolling) {
                new ProcessMediaFile(holder.imageView, item.getPath(), item.getMediaType()).execute();
            }
        }

        boolean selected = isSelected(item);
        // Outside selection mode no cell is marked, even if items are still in the selection.
        holder.checkMark.setVisibility(selectionMode && selected ? View.VISIBLE : View.GONE);
        holder.imageView.setAlpha(selectionMode && selected ? 0.6f : 1f);
        return convertView;
    }

    /** Items taken on the same day share a header. */
    @Override
    public long getHeaderId(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(items.get(position).getModifiedTime());
        // Year times 1000 plus day of year (1 to 366) gives each day its own id, e.g. day 45 of
        // 2023 gives 2023045; days follow the default time zone.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused only if it is a TextView; anything else is replaced by a new
        // one.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setTextColor(Color.WHITE);
        // Shows only date and year, matching the per-day grouping of getHeaderId.
        header.setText(DateUtils.formatDateTime(context, items.get(position).getModifiedTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        return header;
    }
}
