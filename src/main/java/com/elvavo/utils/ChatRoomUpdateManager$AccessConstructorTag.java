package com.elvavo.utils;

class ChatRoomUpdateManager$AccessConstructorTag {
}
