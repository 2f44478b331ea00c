package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

class MainAlbumActivity$AlbumAdapterLoader
    implements Runnable
{

    MainAlbumActivity$AlbumAdapterLoader(MainAlbumActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Builds a new adapter over the shared albums list on each load, then hands the attach step to
     * the UI thread.
     */
    public void run()
    {
        activity.imageAdapter = new ImageAdapter(activity);
        activity.imageAdapter.setItems(activity.albums);
        activity.runOnUiThread(new MainAlbumActivity$AlbumAdapterLoader$AttachAdapterTask(this));
    }

    final MainAlbumActivity activity;
}
