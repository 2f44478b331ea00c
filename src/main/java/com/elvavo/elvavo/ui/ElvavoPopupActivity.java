/*
 * An activity themed as a dialog that shows one popup, chosen by the "popup_type" intent extra,
 * and finishes itself once that popup goes away. onCreate maps the type to a factory method,
 * stores the result in currentDialog and shows it if it is not null. For each dialog that is
 * built, its buttons dismiss it and its dismiss listener calls finish(). The voice-mail popup
 * saves jid, socialId and socialType into fields, because they are needed later. Its audio choice
 * swaps currentDialog for a recording dialog, and its video choice starts the camera, whose result
 * onActivityResult sends to the matching chat room. launchWithMessage is a static entry point that
 * opens the verify popup.
 */
package com.elvavo.elvavo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.camera.video.VideoCameraResultHelper;
import com.elvavo.elvavo.dialog.AudioRecordDialog;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.VerifyDialog;
import com.elvavo.elvavo.dialog.VoiceMailDialog;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

/**
 * Popup host whose lifetime is bound to the dialog it shows: closing the dialog closes the
 * activity.
 */
public class ElvavoPopupActivity extends ElvavoConnectActivity {
    final static String TAG = ElvavoPopupActivity.class.getSimpleName();
    /**
     * The dialog now on screen. The button handlers dismiss it, and the voice-mail audio handler
     * replaces it with the recording dialog.
     */
    Dialog currentDialog = null;

    /**
     * jid, socialId and socialType are only set by createVoiceMailDialog. They stay null for every
     * other popup type, yet createAudioRecordDialog and onActivityResult read them.
     */
    private String jid = null;
    private String socialId = null;
    private String socialType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        // The theme and the no-title feature are applied before super.onCreate, because
        // requestWindowFeature must run before any content is added to the window.
        this.setTheme(R.style.CustomDialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        final Intent intent = getIntent();
        // A missing extra defaults to 100, the info popup. Any value not listed below leaves
        // currentDialog null, so nothing is shown.
        final int popupType = intent.getIntExtra("popup_type", 100);
        switch (popupType) {
            case 100:
                currentDialog = createInfoDialog(intent);
                break;
            case 200:
                currentDialog = createVoiceMailDialog(intent);
                break;
            case 500:
                currentDialog = createOpenPathDialog(intent);
                break;
            // createCallRateDialog returns null, so type 400 shows no dialog.
            case 400:
                currentDialog = createCallRateDialog(intent);
                break;
            case 300:
                // The message is optional. When it is absent, the verify dialog keeps its own
                // text.
                String msg = intent.getStringExtra("extra_msg");
                currentDialog = createVerifyDialog();
                if (null != msg && currentDialog instanceof VerifyDialog) {
                    ((VerifyDialog) currentDialog).setVerifyMessage(msg);
                }
                break;
            case 600:
                currentDialog = createUninstallDialog(intent);
                break;
            default:
                break;
        }

        // currentDialog is null for unknown types, for type 400, and whenever a factory could not
        // make a builder.
        if (currentDialog != null) {
            currentDialog.show();
        }

        Log.debug(TAG, "onCreate End");
    }

    @Override
    protected void onStart() {
        Log.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Builds a plain alert from the "title", "info" and "button" extras. Empty or missing title
     * and info are left unset, and a missing button label falls back to the ALERT_POPUP_OK string.
     * Both button variants only dismiss the dialog and close the activity.
     */
    private Dialog createInfoDialog(final Intent intent) {
        final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);
        final String title = intent.getStringExtra("title");
        final String info = intent.getStringExtra("info");
        final String button = intent.getStringExtra("button");
        // The "no_icon" extra clears any icon already on the factory builder.
        if (intent.getBooleanExtra("no_icon", false)) {
            builder.setIcon((Drawable) null);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(info)) {
            builder.setMessage(info);
        }
        // The two branches differ only in the button label: a string resource here, the caller's
        // text below.
        if (TextUtils.isEmpty(button))
            builder.setPositiveButton(R.string.ALERT_POPUP_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (currentDialog != null) {
                                // Dismissing also fires the dismiss listener set below, so
                                // finish() is reached both from there and from the next line.
                                currentDialog.dismiss();
                            }
                            finish();
                        }
                    });
        else
            builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    finish();
                }
            });

        final AlertDialog dialog = builder.create();
        // Both dismiss and cancel finish the activity, so closing the popup by back press or an
        // outside touch also ends it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        return dialog;
    }

    /**
     * Builds the verify popup. Its "verify now" action opens MainActivity at the account slide
     * menu, and any dismissal finishes this activity.
     */
    private Dialog createVerifyDialog() {
        final VerifyDialog dialog = new VerifyDialog(this);

        final View.OnClickListener createGotoVerifyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElvavoPopupActivity.this, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity instead of
                // stacking a new one. NEW_TASK lets the popup, which may run in its own task,
                // start it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The slide-menu choice is passed as the enum ordinal, so MainActivity must read
                // it back as an int.
                intent.putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_ACCOUNT.ordinal());
                startActivity(intent);
                // This dismiss fires the dismiss listener, which closes the popup after
                // MainActivity has been started.
                dialog.dismiss();
            }
        };

        dialog.setVerifyNowListener(createGotoVerifyListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        return dialog;
    }

    private Dialog createCallRateDialog(final Intent intent) {
        Log.debug(TAG, "call rate dialog");
        // Only logs and yields null, so onCreate shows nothing for this type.
        return null;
    }

    /**
     * Same layout as the info popup, plus an in-app path from the "maaiipath" extra. When a path
     * is given, the button opens it after the popup closes.
     */
    private Dialog createOpenPathDialog(final Intent intent) {
        final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);

        // A null builder means a null dialog, and onCreate then shows nothing.
        if (builder == null) {
            Log.wtf("Cannot create a Elvavo Dialog popup!");
            return null;
        }

        final String title = intent.getStringExtra("title");
        final String info = intent.getStringExtra("info");
        final String button = intent.getStringExtra("button");
        final String elvavo_path = intent.getStringExtra("maaiipath");

        if (intent.getBooleanExtra("no_icon", false)) {
            builder.setIcon((Drawable) null);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(info)) {
            builder.setMessage(info);
        }

        if (TextUtils.isEmpty(button))
            builder.setPositiveButton(R.string.ALERT_POPUP_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                            }

                            // doInApp runs one second later through a Handler made on the UI
                            // thread. Dismissing currentDialog has already triggered finish()
                            // through the dismiss listener, so the posted runnable runs after the
                            // activity is closing.
                            if (!Strings.isNullOrEmpty(elvavo_path)) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        ElvavoURLSpan.doInApp(elvavo_path);
                                    }
                                }, 1000);
                            } else {
                                // With no path, this is the only effect besides the dismiss.
                                finish();
                            }
                        }
                    });
        else
            builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }

                    if (!Strings.isNullOrEmpty(elvavo_path)) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ElvavoURLSpan.doInApp(elvavo_path);
                            }
                        }, 1000);
                    } else {
                        finish();
                    }
                }
            });

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        return dialog;
    }

    /**
     * Popup whose button opens the system app-details screen for the package named in "app_pkg",
     * from which the user can uninstall it.
     */
    private Dialog createUninstallDialog(Intent intent) {
        final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);

        if (builder == null) {
            Log.wtf("Cannot create a Elvavo Dialog popup!");
            return null;
        }
        final String title = intent.getStringExtra("title");
        final String info = intent.getStringExtra("info");
        final String button = intent.getStringExtra("button");
        final String appPackage = intent.getStringExtra("app_pkg");
        if (intent.getBooleanExtra("no_icon", false)) {
            builder.setIcon((Drawable) null);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(info)) {
            builder.setMessage(info);
        }
        if (TextUtils.isEmpty(button))
            builder.setPositiveButton(R.string.ALERT_POPUP_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                            }

                            try {
                                Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The settings screen picks its app from a "package:" URI built
                                // from the package name.
                                appIntent.setData(Uri.fromParts("package", appPackage, null));
                                startActivity(appIntent);
                            } catch (ActivityNotFoundException e) {
                                Log.warn(TAG, "Activity not found for uninstalling application!");
                            }
                        }
                    });
        else
            builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }

                    try {
                        Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appIntent.setData(Uri.fromParts("package", appPackage, null));
                        startActivity(appIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.warn(TAG, "Activity not found for uninstalling application!");
                    }
                }
            });

        // Not cancelable, so back and outside touches do nothing and the button is the only way
        // out.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        return dialog;
    }

    /**
     * Stores the contact fields for later steps and offers two replies: record audio, or record
     * video.
     */
    private Dialog createVoiceMailDialog(final Intent intent) {
        jid = intent.getStringExtra("jid");
        socialType = intent.getStringExtra("socialType");
        socialId = intent.getStringExtra("socialId");
        final String info = intent.getStringExtra("info");
        final VoiceMailDialog dialog = ElvavoDialogFactory.getInstance().createVoiceMailDialog(this);

        // The "info" extra is shown as the dialog's error text.
        dialog.setErrorMessage(info);
        dialog.setAudioClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener is removed first, so this dismiss does not finish the
                // activity before the recording dialog replaces it.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                // If the factory yields null, the activity is closed, because no dialog would
                // remain.
                currentDialog = createAudioRecordDialog();

                if (currentDialog != null) {
                    currentDialog.show();
                } else {
                    finish();
                }
            }
        });
        dialog.setVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is detached here too, since the activity must stay alive to receive
                // the camera result in onActivityResult.
                dialog.setOnDismissListener(null);
                dialog.dismiss();

                if (VideoCameraHelper.hasCamera(ElvavoPopupActivity.this)) {
                    VideoCameraHelper.launchNativeCamera(ElvavoPopupActivity.this);
                } else {
                    // Without a camera, a reminder alert is shown instead, and dismissing it
                    // finishes the activity.
                    final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance()
                            .buildFromResIds(ElvavoPopupActivity.this,
                                    R.string.reminder,
                                    R.string.CAMERA_NONE_AVAILABLE);
                    if (builder != null) {
                        final AlertDialog noCameraDialog = builder.create();
                        noCameraDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                finish();
                            }
                        });
                        noCameraDialog.show();
                    } else {
                        // With no builder, no dialog could be shown, so the activity closes at
                        // once.
                        Log.error("Null AlertDialog.Builder!");
                        finish();
                    }
                }
            }
        });

        // Used only while the voice-mail dialog itself is dismissed without choosing audio or
        // video.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        return dialog;
    }

    /**
     * Opens the verify popup (type 300) from any Context, with an optional message.
     */
    public static void launchWithMessage(final Context context, final String message) {
        // The application context is used, so the caller's own context is not tied to the new
        // intent.
        final Intent intent = new Intent(context.getApplicationContext(), ElvavoPopupActivity.class);
        intent.putExtra("popup_type", 300);

        if (null != message) {
            intent.putExtra("extra_msg", message);
        }

        // NEW_TASK is needed when starting from a non-activity context. EXCLUDE_FROM_RECENTS keeps
        // the popup out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 114 is handled. Any other result falls straight
        // through to finish().
        if (resultCode == Activity.RESULT_OK && requestCode == 114) {
            // The helper reads the camera result. A null helper means nothing usable came back, so
            // the popup closes.
            final VideoCameraResultHelper videoResultHelper = new VideoCameraResultHelper.Builder(this)
                    .withActivityResult(requestCode, resultCode, data)
                    .build();

            if (videoResultHelper == null) {
                finish();
                return;
            }

            // The helper's own result code can be RESULT_CANCELED even after an OK activity
            // result, and in that case the video is sent with the self-deletion flag set.
            boolean isSelfDeletion = videoResultHelper.getResultCode() == Activity.RESULT_CANCELED;
            final String filePath = videoResultHelper.getFilePath();
            // The duration is a float that is cast to int when sent, so 12.7 seconds becomes 12.
            final float videoDuration = videoResultHelper.getDuration();

            if (filePath == null) {
                Log.error(TAG, "Error retrieving returned Data. String extra is null");
                finish();
                return;
            }
            final File videoFile = new File(filePath);
            Log.debug(TAG, filePath);
            if (videoFile.exists()) {
                Log.debug(TAG, "Video file Exists");
                final Bitmap videoThumbnail = videoResultHelper.getThumbnail();
                // create a temp member object
                ElvavoChatType eChatType = null;
                // A null socialType throws on toUpperCase, and a name matching no constant throws
                // from valueOf. Both are swallowed, which leaves eChatType null.
                try {
                    eChatType = ElvavoChatType.valueOf(socialType.toUpperCase());
                } catch (Exception e) {
                    // empty
                }
                ElvavoChatMember member;
                // A social member needs both a chat type and a social id. Otherwise only the jid
                // is used, as it is for plain contacts.
                if (eChatType != null && socialId != null) {
                    member = new ElvavoChatMember(jid, socialId, eChatType, "");
                } else {
                    member = new ElvavoChatMember(jid);
                }
                // get or create social chat room
                ElvavoChatRoom room = ElvavoChatRoom.getRoomById(member.describe());
                if (room == null) {
                    room = ElvavoChatRoom.getRoomByMember(member);
                }
                // create upload item from file
                UploadItem item;
                try {
                    item = UploadItem.fromPath(videoFile.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    Log.error(TAG, e.getMessage());
                    finish();
                    return;
                }
                // start upload
                room.sendVideoItemWithMime(item,
                        videoThumbnail,
                        (int) videoDuration,
                        isSelfDeletion,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                // The toast follows the send call, not the end of the upload.
                Toast.makeText(this, getResources().getString(R.string.VIDEO_SENT), Toast.LENGTH_LONG).show();
            } else {
                // A missing file is only logged, and the activity still finishes below.
                Log.error(TAG, "File does not exist");
            }
        }
        // Every path through the result handling, handled or not, ends by closing the popup.
        finish();
    }

    /**
     * Builds the recording dialog for the contact saved by createVoiceMailDialog. Its dismissal
     * finishes the activity, because it is the last step in that flow.
     */
    final Dialog createAudioRecordDialog() {
        final AudioRecordDialog recordDialog = ElvavoDialogFactory.getInstance().createAudioRecordDialog(this, jid, socialId, socialType);

        recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        return recordDialog;
    }
}
