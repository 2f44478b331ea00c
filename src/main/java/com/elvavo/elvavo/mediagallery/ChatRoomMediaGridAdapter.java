/*
 * Supplies grid cells for chat messages read from a cursor, showing each image or video message as
 * a thumbnail decoded from Base64 data stored with the message. The activity swaps the cursor in;
 * getView inflates a cell with a ViewHolder only when no recycled view is offered and then rebinds
 * it by moving the cursor to the requested row. Video cells also get an mm:ss duration badge. A
 * tap on a thumbnail reports the message id through GridImageItemCallback.
 */
package com.elvavo.elvavo.mediagallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBMediaItem;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;

public class ChatRoomMediaGridAdapter extends BaseAdapter {
	/**
	 * Implemented by the grid activity; receives the id of the message whose thumbnail was tapped.
	 */
	protected interface GridImageItemCallback {
		public void onItemClick(String messageId);
	}
	
	private static final String logTag = ChatRoomMediaGridAdapter.class.getSimpleName();
	private Cursor cursor;
	private GridImageItemCallback callback;
	
	protected ChatRoomMediaGridAdapter(GridImageItemCallback callback){
		this.callback = callback;
	}
	
	/**
	 * Only replaces the reference; notifyDataSetChanged makes the grid re-query getCount and
	 * rebind its visible cells.
	 */
	protected void swapCursor(Cursor cursor){
		this.cursor = cursor;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or closed cursor is reported as an empty grid rather than read.
		return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (cursor != null && !cursor.isClosed()) {
			// The cursor is shared with bindView, so every read moves it to its row first.
			cursor.moveToPosition(position);
			return ElvavoMessage.fromCursor(cursor).getMessageId();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when a new cursor reorders rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells already carry the ViewHolder set in createView, so only new cells are
		// inflated.
		if (convertView == null) {
			convertView = createView(parent.getContext());
		}
		bindView(convertView, position);

		return convertView;
	}
	
	public View createView(Context context) {
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so GridView supplies the cell's layout params.
		View layout = inflater.inflate(R.layout.mediagallery_grid_item, null, false);
		holder.imageView = (ImageView) layout.findViewById(R.id.thumb);
		holder.layoutVideoLength = (FrameLayout) layout.findViewById(R.id.layout_video_length);
		holder.videoLength = (TextView) layout.findViewById(R.id.video_length);
		layout.setTag(holder);
		
		return layout;
	}
	
	
	public void bindView(View convertView, int position) {
		if (cursor != null && !cursor.isClosed()) {
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			cursor.moveToPosition(position);
			final ElvavoMessage message = ElvavoMessage.fromCursor(cursor);
			// Rows that are neither image nor video get no binding at all.
			if(IM800Message.MessageContentType.image.equals(message.getContentType()) || IM800Message.MessageContentType.video.equals(message.getContentType())){
				if (IM800Message.MessageContentType.video.equals(message.getContentType())) {	
					holder.layoutVideoLength.setVisibility(View.VISIBLE);
					// Cleared first so a recycled cell never keeps the previous video's duration.
					holder.videoLength.setText("");
					if (message.getEmbeddedFile() != null) {
						float videoDuration = message.getEmbeddedFile().duration;
						// Example: 125.7 s gives "02:05". A zero or missing duration leaves the
						// label empty.
						if (videoDuration > 0.0f) {
							holder.videoLength.setText(String.format("%02d:%02d", (int) (videoDuration / 60.0f),
								(int) (videoDuration % 60.0f)));
						}
					}
				}else{
					// Image cells hide the duration badge.
					holder.layoutVideoLength.setVisibility(View.GONE);
				}
		
				WeakReference<ImageView> refImageView = new WeakReference<ImageView>(holder.imageView);
				final ImageView imageView = refImageView.get();
				if (imageView != null) {
					// Clearing the picture and listener first means a recycled cell without
					// thumbnail data shows nothing and ignores taps.
					imageView.setImageDrawable(null);
					imageView.setOnClickListener(null);
					DBMediaItem mediaItem = message.getMediaItem();
					if (mediaItem != null && mediaItem.getEmbeddedData() != null) {
						String thumbnailData = mediaItem.getEmbeddedData().getData();
						if (thumbnailData != null) {
							// The thumbnail is stored as Base64 encoded image bytes
							byte[] decodedString = Base64.decode(thumbnailData, Base64.DEFAULT);
							// decodeByteArray returns null for bytes it cannot decode, which
							// leaves the cell blank.
							Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
							imageView.setImageBitmap(decodedByte);
							// The listener captures the message bound now, so a tap reports the
							// row this cell was last bound to.
							imageView.setOnClickListener(new View.OnClickListener() {

	                            @Override
	                            public void onClick(View v) {
	                                callback.onItemClick(message.getMessageId());
	                            }
	                        });
						}
					}
					else {
						// Only a missing media item or embedded data is logged; a null thumbnail
						// string just leaves the cell blank.
						Log.warn(logTag, "No media data for the message thumbnail! ID: " + message.getMessageId());
					}
		
				}
			}
		}
	}
	
	/**
	 * Caches the cell's child views in the view's tag so rebinding skips findViewById.
	 */
	protected static class ViewHolder {
		ImageView imageView;
		FrameLayout layoutVideoLength;
		TextView videoLength;
	}
	
}
