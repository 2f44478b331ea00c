package com.elvavo.elvavo.utils.asset;

/**
 * An animation asset played in a web view over the chat.
 */
public class Animation extends Asset {

    /**
     * The file to play: the manifest's "playableFile" (an HTML page or image sequence) in the
     * asset folder.
     */
    public String getPlayableFilePath() {
        Object file = getAttribute("playableFile");
        return file == null ? null : getBasePath() + file;
    }
}
