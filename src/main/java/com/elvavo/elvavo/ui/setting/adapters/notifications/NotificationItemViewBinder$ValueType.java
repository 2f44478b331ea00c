package com.elvavo.elvavo.ui.setting.adapters.notifications;
