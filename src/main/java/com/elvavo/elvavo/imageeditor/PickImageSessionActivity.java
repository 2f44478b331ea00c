/*
 * Runs a PickMediaSession handed in through the launching intent and turns its outcome into this
 * activity's own result. onCreate takes the session from the extras, attaches this activity and
 * the listener to it, and starts its task only on a fresh launch. Instance state carries the
 * session across recreation, where it is reattached instead of restarted. Activity results go to
 * the session first; when there is no session or it does not take the result, the result is passed
 * straight back and the activity finishes.
 */
package com.elvavo.elvavo.imageeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class PickImageSessionActivity extends Activity {

    PickMediaSession session;

    PickMediaSession.Listener listener = new PickMediaSession.Listener() {
        @Override
        public void onResult(int requestCode, File file, Intent data) {

            Intent intent = new Intent();
            // The caller gets the file's absolute path and, under the same key it was sent with,
            // the session itself.
            intent.putExtra("PICK_MEDIA_READY_KEY", file.getAbsolutePath());
            intent.putExtra("PICK_MEDIA_SESSION_KEY", session);

            // Without returned data only the path and session are sent; otherwise the data's URI,
            // MIME type and extras are copied so the caller sees them as well.
            if (data != null) {
                intent.setDataAndType(data.getData(), data.getType());
                if (data.getExtras() != null) {
                    intent.putExtras(data.getExtras());
                }
            }

            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onCancelled(int requestCode) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            session = (PickMediaSession) getIntent().getExtras().getParcelable("PICK_MEDIA_SESSION_KEY");
            session.setActivity(this);
            session.setListener(listener);
        }
        // A saved state means the activity was recreated; the session then comes back through
        // onRestoreInstanceState, and starting it here again would run its task twice.
        if (savedInstanceState == null) {
            startSession();
        }
    }

    private void startSession() {
        session.startTask();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        session = intent.getParcelableExtra("PICK_MEDIA_SESSION_KEY");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstance) {
        if (savedInstance != null && savedInstance.get("PICK_MEDIA_SESSION_KEY") != null) {
            session = savedInstance.getParcelable("PICK_MEDIA_SESSION_KEY");
            session.setActivity(this);
            session.setListener(listener);
        }
        super.onRestoreInstanceState(savedInstance);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the session so it can be restored after the activity is recreated
        if (session != null) {
            outState.putParcelable("PICK_MEDIA_SESSION_KEY", session);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode,  int resultCode,  Intent resultData) {
        // A session that returns true from onActivityResult has handled the result and is left to
        // finish the activity through the listener.
        if (session == null || !session.onActivityResult(this, requestCode, resultCode, resultData)) {
            setResult(resultCode, resultData);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        session = null;
        super.onDestroy();
    }
}
