package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

class MainAlbumActivity$AlbumAdapterLoader$AttachAdapterTask
    implements Runnable
{

    MainAlbumActivity$AlbumAdapterLoader$AttachAdapterTask(MainAlbumActivity$AlbumAdapterLoader loader)
    {
        super();
        outer = loader;
    }

    public void run()
    {
        // Runs on the UI thread, where setAdapter must be called.
        outer.activity.gridView.setAdapter(outer.activity.imageAdapter);
    }

    final MainAlbumActivity$AlbumAdapterLoader outer;
}
