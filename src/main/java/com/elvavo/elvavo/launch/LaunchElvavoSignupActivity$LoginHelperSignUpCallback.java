package com.elvavo.elvavo.launch;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.OkHttpUtil;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.network.HttpError;
import com.elvavo.network.callback.SignUpCallback;
import com.welvetra.wispiapp.R;

import okhttp3.Call;

/**
 * Login-helper sign-up callback. Results go through the activity handler, except the retry text,
 * which updates the dialog directly.
 */
class LaunchElvavoSignupActivity$LoginHelperSignUpCallback extends SignUpCallback {
   final LaunchElvavoSignupActivity activity;

   LaunchElvavoSignupActivity$LoginHelperSignUpCallback(LaunchElvavoSignupActivity activity, Context context) {
      super(context);
      this.activity = activity;
   }

   @Override
   public void onError(Call call, Exception e) {
      // The localized message is "retrying", a numeric HTTP error code, or other text. When it is
      // empty, nothing is sent and the dialog stays until the timer hides it.
      String errorCode = e.getLocalizedMessage();
      if(!TextUtils.isEmpty(errorCode)) {
         if(errorCode.equals("retrying")) {
            this.activity.progressDialog.setMessageResId(R.string.retrying);
         } else {
            try {
               // Verification-required codes send 2050 with the national number as the message.
               // Non-numeric text goes out as 2000 with code "-1".
               if(HttpError.isVerificationRequired(Integer.valueOf(errorCode))) {
                  String phoneNumber = this.activity.nationalNumber;
                  this.activity.sendErrorMessage(2050, phoneNumber, errorCode);
               } else {
                  String errorMessage = OkHttpUtil.getErrorMessage(this.activity, Integer.valueOf(errorCode));
                  this.activity.sendErrorMessage(2000, errorMessage, errorCode);
               }
            } catch (NumberFormatException e1) {
               this.activity.sendErrorMessage(2000, errorCode, "-1");
            }

         }
      }
   }

   @Override
   public void onResponse(MUMSResponse response) {
      if(response instanceof MUMSUserSignupResponse) {
         MUMSUserSignupResponse signupResponse = (MUMSUserSignupResponse)response;
         Log.debug(LaunchElvavoSignupActivity.TAG, "MUMSUserSignupResponse " + signupResponse.toString());
         // The response is saved before the success message is posted.
         this.activity.saveSignupResponse(signupResponse);
         if(signupResponse != null) {
            Message msg = this.activity.handler.obtainMessage(1000);
            msg.obj = signupResponse.getUsername();
            this.activity.handler.sendMessage(msg);
            LanguageUtil.initDefaultLanguage();
         } else {
            String errorMessage = "Response format is not correct:" + response.toString();
            this.activity.sendErrorMessage(2000, errorMessage, "-1");
         }
      }

   }
}
