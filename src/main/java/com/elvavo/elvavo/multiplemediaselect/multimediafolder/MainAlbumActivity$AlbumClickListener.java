package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvavo.elvavo.multiplemediaselect.multimediafile.MultipleMediaFileActivity;

/**
 * Opens the tapped album with the current media type, room and selection; the result returns under
 * 1001.
 */
class MainAlbumActivity$AlbumClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    MainAlbumActivity$AlbumClickListener(MainAlbumActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // The album is read from the attached adapter, so it matches the tile that was tapped.
        String albumName = ((GalleryPhotoAlbum)parent.getItemAtPosition(position)).getBucketName();
        Intent intent = MultipleMediaFileActivity.createIntent(activity, albumName, ((activity.showingPhotos) ? "photo" : "video"), activity.roomId, Boolean.valueOf(activity.finishOnSelected), null, activity.selectedMedia);
        activity.startActivityForResult(intent, 1001);
    }

    final MainAlbumActivity activity;
}
