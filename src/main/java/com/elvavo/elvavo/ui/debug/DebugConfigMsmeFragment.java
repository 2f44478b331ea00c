/*
 * Shows a debug dialog for editing call configuration. When the view is created, each
 * CallConfiguration value is copied into check boxes, number fields and two radio groups. OK first
 * checks that every number field parses, then writes all values back. Reset clears the call
 * preferences. Both buttons then log the call manager out, start it again and dismiss the dialog.
 * The audio and video shaping modes are stored as longs 0 to 3 and map to radio buttons in both
 * directions.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallConfiguration;
import com.elvavo.elvavo.call.CallManager;
import com.welvetra.wispiapp.R;
import com.elvavo.database.ElvavoDatabase$System;

public class DebugConfigMsmeFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {
    private static final String logTag = DebugConfigMsmeFragment.class.getSimpleName();
    
    @Override
    protected void handleAction(final int actionId) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        // The two-argument inflate attaches the layout to container whenever container is
        // non-null.
        return inflater.inflate(R.layout.debug_config_msme_layout, container);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
    	
    	// A window feature must be requested before the dialog's content is set, so it is done
    	// here, right after the dialog is built.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	return dialog;
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        
        // The fields are filled before the buttons get listeners, so OK always has loaded values
        // to save.
        loadSettings(view);
                
        view.findViewById(R.id.msme_ok_but).setOnClickListener(this);
        view.findViewById(R.id.msme_reset_but).setOnClickListener(this);
    }
    
    @Override
    public void onClick(final View v) {
    	final int id = v.getId();
    	final CallManager callManager = CallManager.getInstance();
    	
    	if(id == R.id.msme_ok_but) {
    		// getView() is passed, not v, because v is the button and the fields live in the
    		// fragment's root view.
    		saveSettings(getView());
    		
    		// The call manager is logged out and started only after the new values are stored, so
    		// the restart runs with the saved configuration.
    		callManager.logout();
    		callManager.start();
    		
    		dismiss();
    	} else if(id == R.id.msme_reset_but) {
    		// The fields are not reloaded after the reset because the dialog is dismissed right
    		// away.
    		resetSettings();
    		
    		callManager.logout();
    		callManager.start();
    		
    		dismiss();
    	}
    }
    
    private void saveSettings(final View view) {
    	// getView() returns null once the fragment's view is gone; then nothing is saved, but the
    	// caller still restarts the call manager and dismisses.
    	if(view == null) {
    		Log.warn(logTag, "Fragment released!");
    		return;
    	}
    	
    	// The check covers every numeric field before any setter runs. One bad field therefore
    	// leaves every setting unchanged, check boxes included. An empty field fails too, because
    	// Integer.valueOf("") throws NumberFormatException.
    	if(!areIntegers(view, R.id.msme_ec_level, R.id.msme_ns_value, R.id.msme_opus_frame_size_value,
    			R.id.msme_bit_rate_value, R.id.msme_bit_rate_min_value, R.id.msme_bit_rate_max_value,
    			R.id.msme_complexity_value, R.id.msme_bitrate_steps_value, R.id.msme_drop_bitrate_score_value,
    			R.id.msme_boost_bitrate_score_value, R.id.msme_jitter_tolerance_value,
    			R.id.msme_smooth_br_transitions_value, R.id.msme_round_trip_time_slope_value)) {
    		Log.warn(logTag, "Invalid numeric value, settings not saved");
    		return;
    	}
    	
    	CallConfiguration.setVideoCallSupported(((CheckBox)view.findViewById(R.id.msme_support_video_call_feature)).isChecked());
    	CallConfiguration.setThreeWayCallSupported(((CheckBox)view.findViewById(R.id.msme_support_three_way_call_feature)).isChecked());
    	
    	// areIntegers above has already checked every numeric field read here, so none of the
    	// Integer.valueOf calls below throws part way through the save.
    	CallConfiguration.setEcLevel(Integer.valueOf(((EditText)view.findViewById(R.id.msme_ec_level)).getText().toString()));
    	CallConfiguration.setAgcEnabled(((CheckBox)view.findViewById(R.id.msme_agc_box)).isChecked());
    	CallConfiguration.setSpkFirEnabled(((CheckBox)view.findViewById(R.id.msme_spkfir_box)).isChecked());
    	CallConfiguration.setOpusDtxEnabled(((CheckBox)view.findViewById(R.id.msme_opus_dtx_box)).isChecked());
    	
    	// Shaping modes: 0 disabled, 1 headers, 2 payload size, 3 both
    	final RadioGroup audioModesGrp = (RadioGroup)view.findViewById(R.id.msme_audio_shaping_mode_group);
    	final long audioShapingMode;
    	// An empty group returns -1 and falls to default, so no selection is saved as 0
    	// (disabled); choosing "both" saves 3.
    	switch(audioModesGrp.getCheckedRadioButtonId()) {
    	case R.id.audio_shaping_headers:
    		audioShapingMode = 1L;
    		break;
    	case R.id.audio_shaping_size:
    		audioShapingMode = 2L;
    		break;
    	case R.id.audio_shaping_both:
    		audioShapingMode = 3L;
    		break;
    	case R.id.audio_shaping_disabled:
    	default:
    			audioShapingMode = 0L;
    			break;
    	}
    	CallConfiguration.setAudioShapingMode(audioShapingMode);
    	
    	final RadioGroup videoModesGrp = (RadioGroup)view.findViewById(R.id.msme_video_shaping_mode_group);
    	final long videoShapingMode;
    	// This uses the same mapping as audio: no selection or disabled gives 0, headers 1, size
    	// 2, both 3.
    	switch(videoModesGrp.getCheckedRadioButtonId()) {
    	case R.id.video_shaping_headers:
    		videoShapingMode = 1L;
    		break;
    	case R.id.video_shaping_size:
    		videoShapingMode = 2L;
    		break;
    	case R.id.video_shaping_both:
    		videoShapingMode = 3L;
    		break;
    	case R.id.video_shaping_disabled:
    	default:
    			videoShapingMode = 0L;
    			break;
    	}
    	CallConfiguration.setVideoShapingMode(videoShapingMode);
    	
    	CallConfiguration.setNsLevel(Integer.valueOf(((EditText)view.findViewById(R.id.msme_ns_value)).getText().toString()));
    	CallConfiguration.setOpusFrameSize(Integer.valueOf(((EditText)view.findViewById(R.id.msme_opus_frame_size_value)).getText().toString()));
    	CallConfiguration.setOpusBitrate(Integer.valueOf(((EditText)view.findViewById(R.id.msme_bit_rate_value)).getText().toString()));
    	CallConfiguration.setOpusBitrateMin(Integer.valueOf(((EditText)view.findViewById(R.id.msme_bit_rate_min_value)).getText().toString()));
    	CallConfiguration.setOpusBitrateMax(Integer.valueOf(((EditText)view.findViewById(R.id.msme_bit_rate_max_value)).getText().toString()));
    	CallConfiguration.setOpusComplexity(Integer.valueOf(((EditText)view.findViewById(R.id.msme_complexity_value)).getText().toString()));
    	CallConfiguration.setBitrateSteps(Integer.valueOf(((EditText)view.findViewById(R.id.msme_bitrate_steps_value)).getText().toString()));
    	CallConfiguration.setDropBitrateScore(Integer.valueOf(((EditText)view.findViewById(R.id.msme_drop_bitrate_score_value)).getText().toString()));
    	CallConfiguration.setBoostBitrateScore(Integer.valueOf(((EditText)view.findViewById(R.id.msme_boost_bitrate_score_value)).getText().toString()));
    	CallConfiguration.setJitterTolerance(Integer.valueOf(((EditText)view.findViewById(R.id.msme_jitter_tolerance_value)).getText().toString()));
    	CallConfiguration.setSmoothBrTransitions(Integer.valueOf(((EditText)view.findViewById(R.id.msme_smooth_br_transitions_value)).getText().toString()));
    	CallConfiguration.setRoundTripTimeSlope(Integer.valueOf(((EditText)view.findViewById(R.id.msme_round_trip_time_slope_value)).getText().toString()));
    	CallConfiguration.setBeginTalkingUponRtp(((CheckBox)view.findViewById(R.id.msme_report_talking_upon_rtp_box)).isChecked());
    	CallConfiguration.setSrtpEnabled(((CheckBox)view.findViewById(R.id.msme_srtp_box)).isChecked());
    }
    
    private void resetSettings() {
    	CallConfiguration.clearCallPreferences();
    }
    
    /**
     * Returns false at the first field that does not parse and true otherwise; with no ids it
     * returns true. "-5" passes, while "12a", "" and "3000000000" (beyond int range) fail.
     */
    private static boolean areIntegers(final View view, final int... ids) {
    	for(final int fieldId : ids) {
    		try {
    			Integer.valueOf(((EditText)view.findViewById(fieldId)).getText().toString());
    		} catch(NumberFormatException e) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * A null view only logs a warning, and the fields keep their layout values.
     */
    private void loadSettings(final View view) {
    	if(view == null) {
    		Log.warn(logTag, "Fragment released!");
    		return;
    	}
    	
    	((CheckBox)view.findViewById(R.id.msme_support_video_call_feature)).setChecked(CallConfiguration.isVideoCallSupported());
    	((CheckBox)view.findViewById(R.id.msme_support_three_way_call_feature)).setChecked(CallConfiguration.isThreeWayCallSupported());
    	
    	((EditText)view.findViewById(R.id.msme_ec_level)).setText(String.valueOf(CallConfiguration.getEcLevel()));
    	((CheckBox)view.findViewById(R.id.msme_agc_box)).setChecked(CallConfiguration.isAgcEnabled());
    	((CheckBox)view.findViewById(R.id.msme_spkfir_box)).setChecked(CallConfiguration.isSpkFirEnabled());
    	((CheckBox)view.findViewById(R.id.msme_opus_dtx_box)).setChecked(CallConfiguration.isOpusDtxEnabled());
    	
    	final RadioGroup audioModesGrp = (RadioGroup)view.findViewById(R.id.msme_audio_shaping_mode_group);
    	// A stored mode outside 0 to 3 matches no branch, so the group keeps whatever button the
    	// layout had checked.
    	final long audioShapingMode = CallConfiguration.getAudioShapingMode(); 
    	if(audioShapingMode == 0L) {
    		audioModesGrp.check(R.id.audio_shaping_disabled);
    	} else if(audioShapingMode == 1L) {
    		audioModesGrp.check(R.id.audio_shaping_headers);
    	} else if(audioShapingMode == 2L) {
    		audioModesGrp.check(R.id.audio_shaping_size);
    	} else if(audioShapingMode == 3L) {
    		audioModesGrp.check(R.id.audio_shaping_both);
    	}
    	
    	final RadioGroup videoModesGrp = (RadioGroup)view.findViewById(R.id.msme_video_shaping_mode_group);
    	// Video uses the same 0 to 3 mapping, with the same fall-through for other values.
    	final long videoShapingMode = CallConfiguration.getVideoShapingMode(); 
    	if(videoShapingMode == 0L) {
    		videoModesGrp.check(R.id.video_shaping_disabled);
    	} else if(videoShapingMode == 1L) {
    		videoModesGrp.check(R.id.video_shaping_headers);
    	} else if(videoShapingMode == 2L) {
    		videoModesGrp.check(R.id.video_shaping_size);
    	} else if(videoShapingMode == 3L) {
    		videoModesGrp.check(R.id.video_shaping_both);
    	}
    	
    	((EditText)view.findViewById(R.id.msme_ns_value)).setText(String.valueOf(CallConfiguration.getNsLevel()));
    	((EditText)view.findViewById(R.id.msme_opus_frame_size_value)).setText(String.valueOf(CallConfiguration.getOpusFrameSize()));
    	((EditText)view.findViewById(R.id.msme_bit_rate_value)).setText(String.valueOf(CallConfiguration.getOpusBitrate()));
    	((EditText)view.findViewById(R.id.msme_bit_rate_min_value)).setText(String.valueOf(CallConfiguration.getOpusBitrateMin()));
    	((EditText)view.findViewById(R.id.msme_bit_rate_max_value)).setText(String.valueOf(CallConfiguration.getOpusBitrateMax()));
    	((EditText)view.findViewById(R.id.msme_complexity_value)).setText(String.valueOf(CallConfiguration.getOpusComplexity()));
    	((EditText)view.findViewById(R.id.msme_bitrate_steps_value)).setText(String.valueOf(CallConfiguration.getBitrateSteps()));
    	((EditText)view.findViewById(R.id.msme_drop_bitrate_score_value)).setText(String.valueOf(CallConfiguration.getDropBitrateScore()));
    	((EditText)view.findViewById(R.id.msme_boost_bitrate_score_value)).setText(String.valueOf(CallConfiguration.getBoostBitrateScore()));
    	((EditText)view.findViewById(R.id.msme_jitter_tolerance_value)).setText(String.valueOf(CallConfiguration.getJitterTolerance()));
    	((EditText)view.findViewById(R.id.msme_smooth_br_transitions_value)).setText(String.valueOf(CallConfiguration.getSmoothBrTransitions()));
    	((EditText)view.findViewById(R.id.msme_round_trip_time_slope_value)).setText(String.valueOf(CallConfiguration.getRoundTripTimeSlope()));
    	((CheckBox)view.findViewById(R.id.msme_report_talking_upon_rtp_box)).setChecked(CallConfiguration.isBeginTalkingUponRtpEnabled());
    	((CheckBox)view.findViewById(R.id.msme_srtp_box)).setChecked(CallConfiguration.isSrtpEnabled());
    	
    	TextView textView = (TextView) view.findViewById(R.id.msme_elvavo_server_settings);
    	// The text the layout already shows is passed as the argument to getStringOrDefault, and
    	// the result replaces it.
    	textView.setText(ElvavoDatabase$System.voipDefaultSettings.getStringOrDefault(textView.getText().toString()));
    }
}
