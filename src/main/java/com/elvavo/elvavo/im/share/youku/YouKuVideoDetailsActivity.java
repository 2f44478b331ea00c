/*
 * The screen is built in code, not from a layout: a vertical LinearLayout holds a WebView and two
 * TextViews. onCreate reads the item and the room id. The options menu offers Send only when a
 * room id came in, and choosing Send posts the message and closes the screen. The WebView is the
 * one resource held across the lifecycle, and onDestroy releases it.
 */
package com.elvavo.elvavo.im.share.youku;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.welvetra.wispiapp.R;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Plays one YouKu video (the "youkuItem" extra) in YouKu's embedded web player, with its title and
 * view count below. Opened from a share list with a "chatroomId" extra, it offers Send, which
 * shares the video into that room as a YouKu message (with "latitude"/"longitude" when the
 * sharer allowed location).
 */
public class YouKuVideoDetailsActivity extends AppCompatActivity {

    private static final String TAG = YouKuVideoDetailsActivity.class.getSimpleName();
    private static final int MENU_SEND = 1001;

    private YouKuItem item;
    private String chatRoomId;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // extras is null when the intent carries none. The item check below covers that case, so
        // later reads of the extras, sendToRoom's included, can assume they exist.
        item = extras == null ? null : (YouKuItem) extras.getSerializable("youkuItem");
        if (item == null) {
            Log.error(TAG, "No YouKu item to show");
            // Returning right after finish keeps the rest of onCreate away from the missing item.
            // webView then stays null, which onDestroy allows for.
            finish();
            return;
        }
        chatRoomId = extras.getString("chatroomId");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        // JavaScript is turned on for the embedded player page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://player.youku.com/embed/" + item.getYoukuID());
        // The player gets a 16:9 height from the screen width, rounded down: a 1080-pixel-wide
        // screen gives 1080 * 9 / 16 = 607 pixels.
        int playerHeight = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight));
        TextView title = new TextView(this);
        title.setText(item.getTitle());
        layout.addView(title);
        TextView views = new TextView(this);
        views.setText(getString(R.string.online_video_views, NumberFormat.getInstance().format(item.getNumOfViews())));
        layout.addView(views);
        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.online_video_details);
        }
        // Without a room id there is nowhere to send, so the screen only plays the video.
        if (!TextUtils.isEmpty(chatRoomId)) {
            menu.add(0, MENU_SEND, 0, R.string.ss_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case MENU_SEND:
                // The item is disabled before sending so it cannot be chosen a second time while
                // the screen closes.
                menuItem.setEnabled(false);
                sendToRoom();
                finish();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void sendToRoom() {
        // If the room id no longer resolves, the error is logged and nothing is sent, but the
        // screen still finishes.
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(chatRoomId);
        if (room == null) {
            Log.error(TAG, "No chat room " + chatRoomId);
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("videoId", item.getYoukuID());
        data.put("videoName", item.getTitle());
        // Numbers are stored as strings in the message data.
        data.put("duration", "" + item.getDurationSec());
        data.put("thumbnail", item.getThumbnailURL());
        data.put("viewCount", "" + item.getNumOfViews());
        Bundle extras = getIntent().getExtras();
        // containsKey tells a missing coordinate from 0.0. A location of 0,0 is still sent, while
        // a missing one goes as null.
        Double latitude = extras.containsKey("latitude") ? extras.getDouble("latitude") : null;
        Double longitude = extras.containsKey("longitude") ? extras.getDouble("longitude") : null;
        room.sendRichResourceWithGeo(IM800Message.MessageContentType.youku, data, latitude, longitude, null);
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate finished early for lack of an item.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
