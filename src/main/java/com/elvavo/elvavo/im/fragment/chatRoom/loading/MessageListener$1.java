package com.elvavo.elvavo.im.fragment.chatRoom.loading;
