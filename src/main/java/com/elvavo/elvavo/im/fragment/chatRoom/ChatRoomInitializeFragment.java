/*
 * Deprecated ChatRoomFragment variant that does its setup in lifecycle callbacks: receivers and
 * message counts in onCreate, views and missing profiles in onViewCreated, a theme check in
 * onStart, while refreshAll does nothing.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.os.Bundle;
import android.view.View;

@Deprecated
public class ChatRoomInitializeFragment extends ChatRoomFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceivers();
        loadMessageCounts();
    }

    @Override
    protected void refreshAll() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        loadMissingUserProfiles();
    }

    @Override
    public void onStart() {
        super.onStart();
        checkThemeChange();
    }
}
