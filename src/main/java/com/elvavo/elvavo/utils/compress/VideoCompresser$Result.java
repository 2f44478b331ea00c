package com.elvavo.elvavo.utils.compress;

import java.io.File;
import java.io.Serializable;

/**
 * Outcome of a successful compression: the output file plus the width and height after scaling.
 */
public class VideoCompresser$Result
    implements Serializable
{

    VideoCompresser$Result(File file, int width, int height)
    {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public final File file;
    public final int width;
    public final int height;
}
