/*
 * Binds album entries to grid tiles that show the album name and a thumbnail. Each new view is
 * inflated once and keeps its child views in a holder stored as the view's tag, which is reused
 * when a view is recycled. On every bind the thumbnail is reset to a placeholder colour and a
 * ProcessMediaFile task is started to load the album's thumbnail from its path and media type.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import com.elvavo.elvavo.multiplemediaselect.multimediafile.ProcessMediaFile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

class ImageAdapter extends CommonAdapter<GalleryPhotoAlbum> {
	private Context context;

    ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation only happens when there is no recycled view; otherwise the holder saved in the
		// tag is used.
		ViewHolder holder = null;
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = vi.inflate(R.layout.list_item_gallery, parent, false);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.imgThumbnail);
			holder.albumName = (TextView) convertView
					.findViewById(R.id.txtAlbumname);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.albumName.setText(getItem(position).getBucketName());
		
		// The placeholder clears whatever a recycled view showed before, until the task below sets
		// the new thumbnail.
		holder.thumbnail.setImageResource(R.color.gallery_defalut);
		
		String path = getItem(position).getPath();
		// A new task starts on every bind, including binds of recycled views.
		new  ProcessMediaFile(holder.thumbnail,path,getItem(position).getMediaType()).execute();
		
		return convertView;
	}

	public static class ViewHolder
	{

	    TextView albumName;
	    ImageView thumbnail;

	    public ViewHolder()
	    {
	    }
	}
}
