package com.elvavo.elvavo.ui.textlink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEvent;
import com.elvavo.elvavo.utils.BrowserUtils;
import com.elvavo.json.ElvavoURLSpan;

/**
 * A link in a message was touched (TagLinkMovementMethod posts it on the RxEventBus).
 * type is the gesture: 0 a tap (open the link), 1 a long press (show the link options).
 * kind is what the link is: 0 a phone number or an app (wispiapp://) link, 1 an in-app action link
 * (inapp://), 2 any other link (a web page).
 */
public class TagLinkEvent extends RxEvent {

    public static final int KIND_APP = 0;
    public static final int KIND_IN_APP_ACTION = 1;
    public static final int KIND_WEB = 2;

    private static final String TAG = TagLinkEvent.class.getSimpleName();

    public final int type;
    public final int kind;
    public final String url;

    public TagLinkEvent(int type, int kind, String url) {
        this.type = type;
        this.kind = kind;
        this.url = url;
    }

    /**
     * Opens the link of the event: an in-app action through the in-app responder, a web page in a
     * custom tab, and a phone number or app link through the system (the app's own links come back
     * to this app).
     */
    public static void openLink(Context context, TagLinkEvent event) {
        if (context == null || event == null || event.url == null) {
            return;
        }
        switch (event.kind) {
            case KIND_IN_APP_ACTION:
                if (ElvavoURLSpan.doInApp(event.url)) {
                    return;
                }
                break;
            case KIND_WEB:
                if (BrowserUtils.openUrlInCustomTab(context, event.url)) {
                    return;
                }
                break;
            default:
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.url));
        if (event.kind == KIND_APP && !event.url.startsWith("tel:")) {
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.warn(TAG, "No activity opens " + event.url);
        }
    }
}
