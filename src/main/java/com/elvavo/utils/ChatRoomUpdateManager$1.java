package com.elvavo.utils;

class ChatRoomUpdateManager$1 {
}
