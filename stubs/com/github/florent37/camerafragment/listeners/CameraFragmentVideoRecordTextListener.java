// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): the recording duration and size texts.
package com.github.florent37.camerafragment.listeners;

public interface CameraFragmentVideoRecordTextListener {
    void setRecordDurationText(String text);

    void setRecordSizeText(long size, String text);

    void setRecordSizeTextVisible(boolean visible);

    void setRecordDurationTextVisible(boolean visible);
}
