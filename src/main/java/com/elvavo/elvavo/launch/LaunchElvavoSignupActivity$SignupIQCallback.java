package com.elvavo.elvavo.launch;

import android.os.Bundle;
import android.os.Message;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.type.ElvavoError;

import java.lang.ref.WeakReference;

/**
 * Connect-path callback that holds the activity weakly. Results reach the activity only through
 * its handler, and nothing is delivered once it is collected or finishing.
 */
class LaunchElvavoSignupActivity$SignupIQCallback implements ElvavoIQCallback {
   private final WeakReference<LaunchElvavoSignupActivity> activityRef;
   private final String phoneNumber;

   LaunchElvavoSignupActivity$SignupIQCallback(LaunchElvavoSignupActivity activity, String phoneNumber) {
      this.activityRef = new WeakReference<>(activity);
      this.phoneNumber = phoneNumber;
   }

   private void handleSignupError(ElvavoError errorType, String message) {
      LaunchElvavoSignupActivity activity = this.activityRef.get();
      if(activity != null && !activity.isFinishing()) {
         // VALIDATION_NEEDED becomes 1400 with the number. Both invalid-number errors become 1800.
         // Everything else becomes 1300 with the int code.
         switch(errorType) {
         case VALIDATION_NEEDED: {
            Message msg = new Message();
            msg.what = 1400;
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", this.phoneNumber);
            msg.setData(bundle);
            activity.handler.sendMessage(msg);
            break;
         }
         case INVALID_NUMBER_FORMAT:
         case INVALID_NUMBER_TYPE: {
            activity.handler.sendEmptyMessage(1800);
            break;
         }
         default: {
            Message msg = new Message();
            msg.what = 1300;
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", errorType.getCode());
            // Stored for completeness. handleSignupMessage reads only errorCode for 1300.
            bundle.putString("message", message);
            msg.setData(bundle);
            activity.handler.sendMessage(msg);
            break;
         }
         }
      } else {
         Log.error(LaunchElvavoSignupActivity.TAG, "Got sign up error callback but LaunchElvavoSignupActivity is released.");
      }
   }

   @Override
   public void onResult(String node, ElvavoIQ iq) {
      LaunchElvavoSignupActivity activity = this.activityRef.get();
      if(activity != null && !activity.isFinishing()) {
         // A failed cast or parse leaves response null, and it is reported as UNKNOWN instead of
         // thrown.
         MUMSUserSignupResponse response = null;
         try {
            ElvavoResponse elvavoResponse = (ElvavoResponse)iq;
            response = elvavoResponse.readAs(MUMSUserSignupResponse.class);
            activity.saveSignupResponse(response);
         } catch (Exception e) {
            Log.error(LaunchElvavoSignupActivity.TAG, e);
         }

         if(response == null) {
            this.handleSignupError(ElvavoError.UNKNOWN, "Response format is not correct:" + iq.toXML());
         } else {
            Message msg = activity.handler.obtainMessage(1000);
            msg.obj = response.getUsername();
            activity.handler.sendMessage(msg);
            LanguageUtil.initDefaultLanguage();
         }
      } else {
         Log.error(LaunchElvavoSignupActivity.TAG, "Got sign up complete callback but LaunchElvavoSignupActivity is released.");
      }

   }

   @Override
   public void onError(ElvavoIQ iq) {
      ElvavoPacketError packetError = iq.getPacketError();
      // An error IQ without a packet error is ignored, so the dialog stays until the timer hides
      // it.
      if(packetError != null) {
         ElvavoError errorType = packetError.getError();
         String message = packetError.getMessage();
         this.handleSignupError(errorType, message);
      }

   }
}
