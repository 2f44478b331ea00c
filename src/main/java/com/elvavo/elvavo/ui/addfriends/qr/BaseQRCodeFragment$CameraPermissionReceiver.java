package com.elvavo.elvavo.ui.addfriends.qr;
