/*
 * Binds a list of MediaObject entries to grid cells on an editing screen. An entry of type ADD
 * shows an add cell. Any other type shows a thumbnail cell with a delete button, a play overlay
 * for VIDEO, and a border when it is the selected position. Cells are recycled through a
 * ViewHolder stored as the view's tag. Delete taps are forwarded to an onDeleteClickListener with
 * the cell position, so callers set that listener and replace the list through setItems.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;

public class GridViewEditAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>();
    private LayoutInflater inflater;
    /**
     * Position that gets the border; it starts at 0, so the first item is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition;

    protected GridViewEditAdapter(Context c, ArrayList<MediaObject> objects)
    {
        context = c;
        // The list is held by reference, so changes the caller makes to it show up on the next
        // refresh.
        mediaObjects = objects;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<MediaObject> objects)
    {
        this.mediaObjects = objects;
        // Redraws the grid so the new list is bound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the grid draws no cells.
        if (null == mediaObjects)
        {
            return 0;
        }
        return mediaObjects.size();
    }

    @Override
    public Object getItem(int pos)
    {
        if (null == mediaObjects)
        {
            return null;
        }
        return mediaObjects.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        // Ids are the positions themselves, e.g. the item at position 3 has id 3.
        return pos;
    }
    
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder viewHolder;
        
        // Child views are inflated and looked up only when no recycled view is offered; otherwise
        // the holder saved in the tag is reused, which avoids repeated findViewById lookups.
        if (view == null)
        {
            view = inflater.inflate(R.layout.edit_image_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.container = (RelativeLayout) view.findViewById(R.id.grid_image_item);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.grid_item);
            viewHolder.videoPlay = (FrameLayout) view.findViewById(R.id.video_play);
            viewHolder.deleteView = (ImageView) view.findViewById(R.id.image_delete);
            viewHolder.addItem = (RelativeLayout) view.findViewById(R.id.grid_add_item);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        final MediaType type = mediaObjects.get(position).getType();
        
        // Every visibility is set in both branches because a recycled view may still show the
        // state of the item it last held.
        if (type == MediaType.ADD)
        {
            viewHolder.container.setVisibility(View.GONE);
            viewHolder.addItem.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.addItem.setVisibility(View.GONE);
            String mediaPath = mediaObjects.get(position).getPath();

            if (type == MediaType.VIDEO)
            {
                viewHolder.videoPlay.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.videoPlay.setVisibility(View.GONE);
            }
            
            if (selectedPosition == position)
            {
                viewHolder.imageView.setBackgroundResource(R.drawable.edit_image_border);
            }
            else
            {
                viewHolder.imageView.setBackgroundResource(R.color.gallery_defalut);
            }

            // The listener is replaced on each bind so the captured position matches the item now
            // shown in this cell.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    deleteListener.onDelete(position);
                }
            });

            // A new ProcessEditFile task is started on every bind, with this item's views, path
            // and type.
            new ProcessEditFile(viewHolder.imageView, viewHolder.videoPlay, viewHolder.deleteView, mediaPath, type).execute();
        }

        return view;
    }
    
    public void setSelectedPosition(final int pos)
    {
        // This does not notify the adapter, so the border moves only after the grid is redrawn,
        // for example through setItems.
        selectedPosition = pos;
    }

    public static class ViewHolder
    {
        //container in entire item
        public RelativeLayout container;
        // thumbnail
        public ImageView imageView;
        // video play icon
        public FrameLayout videoPlay;
        // delete button
        public ImageView deleteView;
        // add button
        public RelativeLayout addItem;
    }

    /**
     * Implemented by the screen to receive the position whose delete button was tapped.
     */
    interface onDeleteClickListener
    {
        public void onDelete(int position);
    }

    onDeleteClickListener deleteListener;

    public void setOnDeleteClickListener(onDeleteClickListener listener)
    {
        deleteListener = listener;
    }
}
