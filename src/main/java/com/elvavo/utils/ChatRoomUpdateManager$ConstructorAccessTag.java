package com.elvavo.utils;

class ChatRoomUpdateManager$ConstructorAccessTag {
}
