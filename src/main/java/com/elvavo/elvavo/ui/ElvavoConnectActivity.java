/*
 * Base activity that turns off autofill for its window and forwards resume and pause to the
 * app-wide IElvavoConnect object, when one exists.
 */
package com.elvavo.elvavo.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.AutoFillUtils;

public class ElvavoConnectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoFillUtils.disableAutoFill(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume and pause rather than stored, so these calls reach whichever
        // connect object the application holds at that moment; when it is null, nothing is
        // forwarded.
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        if (elvavoConnect != null) {
            elvavoConnect.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        if (elvavoConnect != null) {
            elvavoConnect.onPause();
        }
    }
}
