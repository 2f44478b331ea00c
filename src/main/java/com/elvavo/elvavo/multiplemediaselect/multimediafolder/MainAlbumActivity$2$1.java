package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

class MainAlbumActivity$2$1
    implements Runnable
{

    MainAlbumActivity$2$1(MainAlbumActivity$2 loader)
    {
        super();
        outer = loader;
    }

    public void run()
    {
        // Runs on the UI thread, where setAdapter must be called.
        outer.activity.gridView.setAdapter(outer.activity.imageAdapter);
    }

    final MainAlbumActivity$2 outer;
}
