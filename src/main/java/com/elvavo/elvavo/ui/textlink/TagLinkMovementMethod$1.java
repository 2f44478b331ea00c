package com.elvavo.elvavo.ui.textlink;
