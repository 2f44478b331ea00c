/*
 * Debug dialog that lets a tester change settings and trigger maintenance actions through toggles,
 * a radio group and a set of buttons. onViewCreated restores each control from stored preferences
 * and then attaches the listeners. onClick sends four buttons straight to handleAction and passes
 * the others to the inherited showConfirmDialog instead. handleAction matches the button id and
 * runs that one action; some actions finish with a toast and some open a further dialog. The
 * actions work through shared preferences, the local database, media caches and the connect
 * service, and none of them keep state in this fragment other than the inherited alertDialog
 * field.
 */
package com.elvavo.elvavo.ui.debug;

import android.text.TextUtils;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase$Contact;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.CallReport;
import com.elvavo.elvavo.call.TerminateCodeEnum;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.debug.Logback;
import com.elvavo.elvavo.debug.NativeWrapper;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoSurveyUtil;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.ElvavoImageUtil$RequestType;

/**
 * Dialog fragment for debug application
 */
public class DebugAppFragment extends ElvavoDebugDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    static final String logTag = "DebugAppFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.debug_app_layout, container);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // When no log level is set, this return comes before any listener is attached, so the
        // inflated layout shows but none of its toggles, buttons or radio buttons do anything.
        if (!Log.isLogLevelSet()) {
            return;
        }

        final ToggleButton vibrationButton = (ToggleButton) view.findViewById(R.id.vibration_button);
        // The toggle shows on for any stored vibrate option other than DISABLED, so a non-default
        // option that is still enabled also shows as on.
        vibrationButton.setChecked(NotificationsPrefStore.getVibrateOptions(false) != NotificationsPrefStore.VibrateOptions.DISABLED);
        vibrationButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enum ordinal is what gets stored, so reordering
                // NotificationsPrefStore.VibrateOptions would change what existing stored values
                // mean. Turning the toggle back on always writes DEFAULT, so any other enabled
                // option the user had chosen is replaced.
                PrefStore.putInt("com.elvavo.setting.notification.message.vibrate",
                        (isChecked ? NotificationsPrefStore.VibrateOptions.DEFAULT : NotificationsPrefStore.VibrateOptions.DISABLED).ordinal());
                Toast.makeText(getActivity(), "Vibration is turned " + (isChecked ? "on!" : "off!"), Toast.LENGTH_SHORT).show();
            }
        });

        final ToggleButton traceButton = (ToggleButton) view.findViewById(R.id.toggle_trace_queries);
        traceButton.setChecked(PrefStore.getBoolean2("com.elvavo.setting.debug.trace.db.queries", false));
        // The flag is saved and Logback is switched right away, so tracing changes for the current
        // process without a restart.
        traceButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefStore.putBoolean("com.elvavo.setting.debug.trace.db.queries", isChecked);
            Toast.makeText(getContext(), "Trace DB queries " + (isChecked ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
            if (isChecked) {
                Logback.enableDbTrace();
            } else {
                Logback.disableDbTrace();
            }
        });

        // All of these buttons share this fragment's onClick, which sorts them by id into direct
        // actions and confirmed actions.
        view.findViewById(R.id.device_info_button).setOnClickListener(this);
        view.findViewById(R.id.reset_earn_credit_button).setOnClickListener(this);
        view.findViewById(R.id.deactivate_user_button).setOnClickListener(this);
        view.findViewById(R.id.delete_themes_button).setOnClickListener(this);
        view.findViewById(R.id.clear_ram_button).setOnClickListener(this);
        view.findViewById(R.id.clear_disk_button).setOnClickListener(this);
        view.findViewById(R.id.clear_ram_disk_button).setOnClickListener(this);
        view.findViewById(R.id.corrupt_disk_button).setOnClickListener(this);
        view.findViewById(R.id.generate_native_crash_button).setOnClickListener(this);
        view.findViewById(R.id.reset_roster_button).setOnClickListener(this);
        view.findViewById(R.id.export_db_button).setOnClickListener(this);
        view.findViewById(R.id.redo_db_update_button).setOnClickListener(this);
        view.findViewById(R.id.call_end_timeout_button).setOnClickListener(this);
        view.findViewById(R.id.get_user_profile_pic_link_button).setOnClickListener(this);
        view.findViewById(R.id.generate_survey_log_button).setOnClickListener(this);
        view.findViewById(R.id.delete_user_maaiime_video_button).setOnClickListener(this);

        // The stored mode uses the same 0/1/2 codes that onCheckedChanged writes back. Any other
        // value falls through the switch and leaves no button checked.
        int testChatroomType = DebugUtils.getChatroomTestMode();
        RadioGroup videoRadioGroup = (RadioGroup) view.findViewById(R.id.video_integration_radiogroup);

        // 0 = YouTube, 1 = Youku, 2 = normal
        switch (testChatroomType) {
            case 0:
                RadioButton youTubeBtn = (RadioButton) videoRadioGroup.findViewById(R.id.youtube_radioButton);
                youTubeBtn.setChecked(true);
                break;
            case 1:
                RadioButton youkuBtn = (RadioButton) videoRadioGroup.findViewById(R.id.youkou_radioButton);
                youkuBtn.setChecked(true);
                break;
            case 2:
                RadioButton normalBtn = (RadioButton) videoRadioGroup.findViewById(R.id.normal_radioButton);
                normalBtn.setChecked(true);
                break;
            default:

        }

        // The listener is attached only after the initial check above, so restoring the stored
        // mode does not call applyChatroomTestSetting again.
        videoRadioGroup.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(final View v) {
        Log.debug(logTag, "onClick");
        final int buttonId = v.getId();
        // Device info, DB export, end-call timeout and profile-link actions are harmless reads or
        // prompts, so they run right away. Every id in the second group goes to showConfirmDialog,
        // and ids in neither list are ignored.
        if (buttonId == R.id.device_info_button || buttonId == R.id.export_db_button || buttonId == R.id.call_end_timeout_button
                || buttonId == R.id.get_user_profile_pic_link_button) {
            handleAction(buttonId);
        } else if (buttonId == R.id.reset_earn_credit_button ||
                buttonId == R.id.deactivate_user_button ||
                buttonId == R.id.delete_themes_button ||
                buttonId == R.id.clear_ram_button ||
                buttonId == R.id.clear_disk_button ||
                buttonId == R.id.clear_ram_disk_button ||
                buttonId == R.id.corrupt_disk_button ||
                buttonId == R.id.generate_native_crash_button ||
                buttonId == R.id.reset_roster_button ||
                buttonId == R.id.redo_db_update_button ||
                buttonId == R.id.generate_survey_log_button ||
                buttonId == R.id.delete_user_maaiime_video_button) {
            showConfirmDialog(buttonId);
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Only changes in the video integration group are handled. A checked id that matches none
        // of the three buttons changes nothing.
        int groupId = group.getId();

        if (groupId == R.id.video_integration_radiogroup) {

            if (checkedId == R.id.youtube_radioButton) {
                DebugUtils.applyChatroomTestSetting(0);
            } else if (checkedId == R.id.youkou_radioButton) {
                DebugUtils.applyChatroomTestSetting(1);
            } else if (checkedId == R.id.normal_radioButton) {
                DebugUtils.applyChatroomTestSetting(2);
            }
        }
    }

    /**
     * Runs the action for one button id as a chain of id checks, so an id with no branch does
     * nothing. Most branches work synchronously on the calling thread, but the delete-video branch
     * finishes in a ProgressListener callback from the connect service.
     */
    @Override
    protected void handleAction(int buttonId) {

        // Device Info Button
        if (buttonId == R.id.device_info_button) {
            // The dialog is stored in the inherited alertDialog field and is not shown here.
            alertDialog = DebugUtils.createDeviceInfoDialog(getActivity());
            // Reset Earn Credit Button
        } else if (buttonId == R.id.reset_earn_credit_button) {
            SettingUtil.resetEarnCreditPreferences();
            Toast.makeText(getActivity(), "Complete", Toast.LENGTH_SHORT).show();
            // Deactivate User Button
        } else if (buttonId == R.id.deactivate_user_button) {
            DebugUtils.deactivateUser(getActivity());
            // Delete Themes Button
        } else if (buttonId == R.id.delete_themes_button) {
            DebugUtils.showThemeDeleteDialog(getActivity());
            Toast.makeText(getActivity(), "Complete", Toast.LENGTH_SHORT).show();
        } else if (buttonId == R.id.clear_ram_button) {
            // Each cache button passes its own mode code to clearMediaCache: 1 for RAM, 2 for
            // disk, 0 for both and 3 for the corrupt button. Only DebugUtils gives these codes a
            // meaning.
            DebugUtils.clearMediaCache(1);
            Toast.makeText(getActivity(), "Complete", Toast.LENGTH_SHORT).show();
        } else if (buttonId == R.id.clear_disk_button) {
            DebugUtils.clearMediaCache(2);
            Toast.makeText(getActivity(), "Complete", Toast.LENGTH_SHORT).show();
        } else if (buttonId == R.id.clear_ram_disk_button) {
            DebugUtils.clearMediaCache(0);
            Toast.makeText(getActivity(), "Complete", Toast.LENGTH_SHORT).show();
        } else if (buttonId == R.id.corrupt_disk_button) {
            DebugUtils.clearMediaCache(3);
            Toast.makeText(getActivity(), "Complete", Toast.LENGTH_SHORT).show();
        } else if (buttonId == R.id.generate_native_crash_button) {
            NativeWrapper.generateNativeCrash();
        } else if (buttonId == R.id.reset_roster_button) {
            // The roster is fetched again in full on the next sync: the stored users and the
            // roster version are dropped.
            ManagedObjectFactory$ElvavoUser.deleteAll();
            ElvavoDatabase$Contact.rosterVersion.setString(null);

            // The flag is removed from the default shared preferences, not from PrefStore, so a
            // later read sees it as unset.
            String VERSION_2_1_5_CONTACT_SYNCED = "Version_2.1.5_contact_synced";
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationClass.getInstance());
            sharedPref.edit().remove(VERSION_2_1_5_CONTACT_SYNCED).apply();
        } else if (buttonId == R.id.export_db_button) {
            exportDatabase();
        } else if (buttonId == R.id.redo_db_update_button) {
            // The upgrade step into the current version is run again by starting from one version
            // lower. For example, a database at version 12 calls upgradeFrom(11) and the toast
            // reads "Updated DB from 11 to 12".
            int currentVersion = ElvavoDB.openReadableDatabase().getVersion();

            int prevVersion = currentVersion - 1;

            ElvavoDB.upgradeFrom(prevVersion);
            Toast.makeText(getActivity(), "Updated DB from " + prevVersion + " to " + currentVersion, Toast.LENGTH_LONG).show();
        } else if (buttonId == R.id.call_end_timeout_button) {
            final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getContext());
            builder.setTitle("Title");
            final EditText textInput = new EditText(ApplicationClass.getInstance());
            textInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The preference holds milliseconds and the field shows whole seconds, so the default
            // 8000 shows as "8" and 8500 would show as "8" as well.
            final int millis = PrefStore.getIntOrDefault("end_call.dialog.auto.destroy_time", 8000);
            textInput.setText(String.valueOf(millis / 1000));
            builder.setView(textInput);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    final String text = textInput.getText().toString();
                    if (text == null) {
                        Toast.makeText(getActivity(), "Please input something", Toast.LENGTH_LONG).show();
                    } else {
                        // Input "5" stores 5000, and "0" or "-3" stores 0. Although the field
                        // allows a decimal point, "2.5" makes Integer.valueOf throw
                        // NumberFormatException, which lands in the catch and leaves the stored
                        // value unchanged.
                        try {
                            // Convert the input to integer
                            int seconds = Integer.valueOf(text);

                            // Non-positive input is stored as 0
                            if (seconds <= 0) {
                                PrefStore.putInt("end_call.dialog.auto.destroy_time", 0);
                            } else {
                                PrefStore.putInt("end_call.dialog.auto.destroy_time", seconds * 1000);
                            }
                        } catch (Exception e) {
                            Log.error(logTag, "Error on converting the input to integer", e);
                            Toast.makeText(getActivity(), "Input format incorrect!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else if (buttonId == R.id.get_user_profile_pic_link_button) {
            final FragmentActivity activity = getActivity();
            final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getContext());
            builder.setTitle("Link");
            TextView link = new TextView(activity);
            // The image URL comes from the profile of the current user's JID. A missing profile or
            // a null image both show the literal text "null".
            DBUserProfile myProfile = ManagedObjectFactory$UserProfile.findByJid(ElvavoDatabase$User.currentUser.getString());
            String url = myProfile == null ? null : myProfile.getImage();
            final SpannableString s = new SpannableString(url == null ? "null" : url);
            Linkify.addLinks(s, Linkify.WEB_URLS);
            // Linkify only marks the web URLs as spans. LinkMovementMethod is what makes a tap on
            // them open the link.
            link.setMovementMethod(LinkMovementMethod.getInstance());
            link.setText(s);
            builder.setView(link);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else if (buttonId == R.id.generate_survey_log_button) {
            // Submits a Log survey built from a call report with fixed values: a canceled outgoing
            // call with an UNDEFINED terminate code. Both setters discard what they are given.
            ElvavoSurveyUtil.submitSurvey(ElvavoSurveyUtil.SurveyType.Log, new CallReport() {
                @Override
                public CallResult getCallResult() {
                    return CallResult.Canceled;
                }

                @Override
                public void setCallResult(CallResult callResult) {

                }

                @Override
                public long getCreateTime() {
                    return 0;
                }

                @Override
                public long getRingingDelay() {
                    return 2;
                }

                @Override
                public long getEndTime() {
                    return 4;
                }

                @Override
                public long getDuration() {
                    return 5;
                }

                @Override
                public int getTerminateCode() {
                    return TerminateCodeEnum.UNDEFINED.getCode();
                }

                @Override
                public void setTerminateCode(int terminateCode) {

                }

                @Override
                public String getRemoteIdentifier() {
                    return "+2@chat.example";
                }

                @Override
                public boolean isOutgoing() {
                    return true;
                }

                @Override
                public String getServerAddress() {
                    return "sip://0.0.0.0:0";
                }
            });
        } else if (buttonId == R.id.delete_user_maaiime_video_button) {
            final IElvavoConnect connectService = ApplicationClass.getInstance().getElvavoConnect();
            // Without a connected service and network, the button returns silently, with no toast
            // and no local change.
            if (connectService == null || !connectService.isConnected() || !ElvavoNetworkUtil.isNetworkConnected()) {
                return;
            }

            final File cacheDir = FileUtil.getDirectory(FileUtil.FileType.Cache);
            if (cacheDir != null) {
                final File tempDir = new File(cacheDir, "ElvavoMeTemp");
                // The temp directory is created if it is missing, and the action stops if that
                // fails. Its contents are then cleared before the server deletion starts.
                if (!tempDir.exists() && !tempDir.mkdirs()) {
                    return;
                }

                deleteRecursively(tempDir);
                // The request is asynchronous and only onComplete acts on the result. The local
                // changes happen in that callback, not when this call returns.
                connectService.deleteProfileVideo(new ProgressListener() {
                    @Override
                    public void onStart(String message, long totalBytes) {
                    }

                    @Override
                    public void onProgress(long percentage) {
                    }

                    @Override
                    public void onComplete(int statusCode, String type, String path, Map<String, String> metaData) {
                        // The local thumbnail and cached ElvavoMe are cleared only while the
                        // profile still has a maaiime_video image. onError and progress events are
                        // ignored.
                        DBUserProfile myProfile = ManagedObjectFactory$UserProfile.findByJid(ElvavoDatabase$User.currentUser.getString());
                        if (myProfile != null && !TextUtils.isEmpty(myProfile.getVideo())) {
                            ElvavoImageUtil.getInstance().setDummyPhotoFromFile(null, ElvavoDatabase$User.currentUser.getString(), ElvavoImageUtil$RequestType.ElvavoMeThumbnail);
                            ElvavoMediaUtil.getInstance().cacheUserElvavoMe(null);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                    }
                });
            }
        }
    }

    /**
     * Walks the tree depth first and deletes only regular files, so directories, including the one
     * passed in, are left in place. Nothing is returned, so the result of each delete is not
     * checked.
     */
    private void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                Log.debug(logTag, "Deleting -> " + file.getAbsolutePath());
                file.delete();
            } else if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * Copies the app's "maaiiconnect.db" file byte for byte to external storage and reports the
     * result in a toast. An IOException at any step logs the error and shows the failure toast.
     */
    private void exportDatabase() {
        final ApplicationClass app = ApplicationClass.getInstance();

        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(ApplicationClass.getInstance().getDatabasePath("maaiiconnect.db"));
            // The target is the root of external storage, named after the capitalized app name
            // with ".db" added, so each export overwrites the previous one.
            output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name_capitalized) + ".db");

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. Each pass writes only the
            // length bytes that were actually read into the 1024-byte buffer.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            Toast.makeText(app, app.getString(R.string.app_name_capitalized) + " DB exported", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.error(logTag, e);
            Toast.makeText(app, app.getString(R.string.app_name_capitalized) + " DB export failed", Toast.LENGTH_SHORT).show();
        } finally {
            // Each stream is closed on its own and close errors are ignored, so a failed input
            // close never stops the output from being closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
