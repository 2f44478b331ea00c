package com.elvavo.elvavo.ui.contacts;
