package com.elvavo.elvavo.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventFactory$ChatRoom;

public class ThemePickerActivity$CallBackListener implements View.OnClickListener {
    final ThemePickerActivity activity;

    protected ThemePickerActivity$CallBackListener(ThemePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag is an Integer theme index, already reduced modulo the theme count in
        // instantiateItem. It is returned as SELECTED_POSITION.
        int position = (Integer) v.getTag();
        Analytics.logEvent(EventFactory$ChatRoom.fromChatRoomStyle(activity, position));

        Intent intent = new Intent(); // prepare data
        intent.putExtra("com.elvavo.elvavo.im.fragment.ChatRoomInfo.SELECTED_POSITION", position);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
