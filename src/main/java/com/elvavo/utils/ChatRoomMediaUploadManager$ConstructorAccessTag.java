package com.elvavo.utils;

/**
 * Empty class that declares no fields, methods or supertypes.
 */
class ChatRoomMediaUploadManager$ConstructorAccessTag {
}
