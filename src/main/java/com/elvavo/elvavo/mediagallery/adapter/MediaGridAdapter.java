/*
 * Shows media items in a grid grouped under date headers, with headers and media sharing one run
 * of adapter positions. `rebuildWithHeaders` fills two SparseArrays keyed by position: `headers`
 * for header titles and `items` for media. Every position in the range falls in exactly one of the
 * two. `getItemViewType`, `getItemId` and each holder's `bind` resolve a position by looking it up
 * in those arrays. Photo and video cells load a square thumbnail, and tapping one reports the
 * `MediaItem` to the `OnImageClickListener`.
 */
package com.elvavo.elvavo.mediagallery.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemClickListener;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.List;

public class MediaGridAdapter extends AbsRecyclerViewAdapter<AbsViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(MediaItem selected);

    }

    private final static int ITEM_TYPE_PHOTO = 1;
    private final static int ITEM_TYPE_VIDEO = 2;
    private final static int ITEM_TYPE_HEADER = 3;

    private final LayoutInflater inflater;
    /**
     * Maps adapter position to media item; positions that hold a header are absent here.
     */
    final SparseArray<MediaItem> items = new SparseArray<>();
    /**
     * Maps adapter position to header title; its keys never overlap those of `items`.
     */
    final SparseArray<String> headers = new SparseArray<>();
    final OnImageClickListener listener;

    public MediaGridAdapter(Context context, OnImageClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_PHOTO:
                return new ImageHolder(inflater.inflate(R.layout.media_grid_image_item, parent, false));
            case ITEM_TYPE_VIDEO:
                return new VideoHolder(inflater.inflate(R.layout.media_grid_video_item, parent, false));
            case ITEM_TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.media_grid_header_item, parent, false));
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first because a position is in only one of the two maps.
        if (headers.get(position) != null) {
            return ITEM_TYPE_HEADER;
        }

        MediaItem item = items.get(position);
        if (item != null && item.getContentType() == IM800Message.MessageContentType.image) {
            return ITEM_TYPE_PHOTO;
        }
        // Any position that is neither a header nor an image item, including one with no item,
        // gets the video cell.
        return ITEM_TYPE_VIDEO;
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Positions run from 0 to items plus headers minus one, because both arrays are filled
        // with consecutive keys.
        return items.size() + headers.size();
    }

    @Override
    public long getItemId(int position) {
        String header = headers.get(position);
        if (header != null) {
            // Stable ids come from string hashes, so equal header titles or colliding ids give
            // equal ids; 0 is the fallback when there is no id.
            return header.hashCode();
        }

        MediaItem item = items.get(position);
        if (item != null) {
            String id = item.getId();
            if (id != null) {
                return id.hashCode();
            }
        }
        return 0;
    }

    public int getMediaCount() {
        return items.size();
    }

    public void appendItems(List<MediaItem> data) {
        // SparseArray `valueAt` walks keys in ascending order, so existing items are copied in
        // display order before the new ones follow.
        List<MediaItem> combined = Lists.newArrayList();
        for(int i = 0; i < items.size(); i++) {
            combined.add(items.valueAt(i));
        }

        combined.addAll(data);
        rebuildWithHeaders(combined);
    }

    private void rebuildWithHeaders(List<MediaItem> combined) {
        // Clear existing data
        if(items.size() > 0) {
            items.clear();
            headers.clear();
        }

        // Group items by date in ranges of items
        long lastDate = 0;
        for (int i = 0; i < combined.size(); i++) {
            MediaItem item = combined.get(i);

            // First item or item is on new range
            long newDate = item.getDate();
            // A header starts when there is no current range yet (`lastDate` 0) or the item's date
            // is at or before the start of the current range. `lastDate` then moves to the range
            // start of this item.
            if (newDate <= lastDate || lastDate == 0) {
                lastDate = DateUtil.getRangeStart(newDate);
                // The key is the item index plus the headers placed so far. For items a, b, c
                // where a and c open ranges, the layout is header 0, a 1, b 2, header 3, c 4.
                headers.append(i+headers.size(), DateUtil.formatHeaderDate(newDate));
            }

            // The header count is read after any header was appended, so the item lands right
            // after its header.
            items.append(i+headers.size(), item);
        }
    }

    class ImageHolder extends AbsViewHolder implements OnItemClickListener {
        private final ElvavoImageView thumbnail;

        ImageHolder(View itemView) {
            super(itemView);
            thumbnail = (ElvavoImageView) itemView.findViewById(R.id.media_thumbnail);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // The holder registers itself on each bind, so a click reports the position the holder
            // currently shows.
            setOnItemClickListener(this);

            MediaItem item = items.get(position);
            if(item != null) {
                loadThumbnail(item);
            }
        }

        @Override
        public void onItemClick(View itemView, int position) {
            listener.onImageClick(items.get(position));
        }

        private void loadThumbnail(MediaItem item) {
            File file = MediaItem.getFile(item);
            if(file != null && file.exists()) {
                // The image is decoded at the grid cell size in both dimensions, so thumbnails are
                // requested as squares.
                int dimen = thumbnail.getResources().getDimensionPixelOffset(R.dimen.media_grid_item_size);
                ImageManager.getInstance().displayResizedImage(thumbnail, FileUtil.getFileUri(thumbnail.getContext(), file), ScalingUtils.ScaleType.CENTER_CROP, new ResizeOptions(dimen, dimen));
            }
            else {
                // With no file on disk, a placeholder drawable is shown instead, centred without
                // cropping.
                thumbnail.setImageResource(R.drawable.android_channel_create_post_gallery_on);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    class VideoHolder extends ImageHolder {
        private final TextView durationView;

        VideoHolder(View itemView) {
            super(itemView);
            durationView = (TextView) itemView.findViewById(R.id.media_video_duration);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // `super.bind` already loaded the thumbnail; this adds the duration overlay for the
            // same position.
            bindDuration(items.get(position));
        }

        private void bindDuration(MediaItem item) {
            // Non-image, non-video items also use this holder, so the duration view is hidden for
            // them.
            if(item.getContentType() != IM800Message.MessageContentType.video) {
                durationView.setVisibility(View.GONE);
            }
            else {
                // The duration is cast to int before formatting, so values beyond the int range
                // wrap.
                durationView.setText(String.valueOf(DateUtil.formatDuration((int) item.getDuration())));
                durationView.setVisibility(View.VISIBLE);
            }
        }
    }

    class HeaderHolder extends AbsViewHolder {
        private final TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.media_text_header);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            titleView.setText(headers.get(position));
        }
    }

}
