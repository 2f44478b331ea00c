package com.elvavo.chat;
