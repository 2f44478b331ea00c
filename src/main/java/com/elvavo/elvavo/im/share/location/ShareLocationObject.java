package com.elvavo.elvavo.im.share.location;

/**
 * A location the user chose to share, as OnLocationSelectedListener receives it. Nothing builds
 * or reads one, so it has no members.
 */
public class ShareLocationObject {
}
