/*
 * A plain dialog with no title bar that shows a verification message and a verify-now button.
 * Callers set the text and the click listener after construction.
 */
package com.elvavo.elvavo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

public class VerifyDialog extends Dialog {

	public VerifyDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		// The no-title feature must be requested before setContentView, so these two calls must
		// stay in this order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.emulate_dialog);
	}
	
	public void setVerifyMessage(String msg){
		TextView vmsg = (TextView) this.findViewById(R.id.verify_msg);
		vmsg.setText(msg);
	}
	
	public void setVerifyNowListener(View.OnClickListener listener){
		View verifyButton = this.findViewById(R.id.btn_verifyNow);
		verifyButton.setOnClickListener(listener);
	}

}
