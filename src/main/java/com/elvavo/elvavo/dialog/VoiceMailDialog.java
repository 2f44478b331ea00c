/*
 * A dialog with separate audio and video buttons and an error text line. The constructor builds
 * the views, and callers then attach click handlers and an optional message through the setters.
 */
package com.elvavo.elvavo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.welvetra.wispiapp.R;

public class VoiceMailDialog extends Dialog {

    private View audioButton;
    private View videoButton;
    private TextView errorText;

    public VoiceMailDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        init();
    }

    /**
     * This must run before any setter, because it fills the three view fields. The no-title
     * feature is requested before setContentView because Android rejects window features once
     * content has been set.
     */
    public final void init() {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.voice_mail_dialog);

        audioButton = findViewById(R.id.voice_mail_btn_audio);
        videoButton = findViewById(R.id.voice_mail_btn_video);
        errorText = (TextView) findViewById(R.id.voip_error);
    }


    public void setAudioClickListener(View.OnClickListener listener)
    {
        audioButton.setOnClickListener(listener);
    }

    public void setVideoClickListener(View.OnClickListener listener)
    {
        videoButton.setOnClickListener(listener);
    }

    public void setErrorMessage(String message)
    {
        // Null or empty input hides the error line (GONE, so it takes no space) and logs an error
        // instead of showing blank text.
        if(!Strings.isNullOrEmpty(message))
        {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.error(this.getClass().getName(), "the message is null");
            errorText.setVisibility(View.GONE);
        }
    }


}
