/*
 * Debug dialog for overriding the host, port and TLS state of the IM, SBC, SBC push and FS server
 * allocations, and for editing timeout, retry and channel settings. onViewCreated fills the
 * widgets from ElvavoDatabase$System, the SDK configuration and PrefStore, and only then attaches
 * the enable-box listeners. Toggling a box runs onCheckedChanged, which edits copies of the stored
 * allocations, keeps the originals in PrefStore so a later uncheck can restore them, and writes
 * the batch back. The confirm listener classes read the package-private widgets. Confirm clicks,
 * and allocation writes that report updates, end in showRestartDialog.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collection;

public class DebugServerFragment extends ElvavoDebugDialogFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Used as the log tag and also as the prefix of every PrefStore key below.
     */
    private static final String logTag = "DebugServerFragment";

    /**
     * Three PrefStore keys per server hold the pre-override values: the original primary
     * host:port, the original secondary host:port and the original primary protocol. With the
     * prefix, imPrimary is "DebugServerFragmentIM_SERVER_PRIMARY". A non-null primary key is what
     * onViewCreated reads as an active override for that server.
     */
    private static final String imProtocolKey = logTag + "IM_SERVER_PROTOCOL_KEY";
    private static final String imPrimary = logTag + "IM_SERVER_PRIMARY";
    private static final String imSecondary = logTag + "IM_SERVER_SECONDARY";

    private static final String sbcProtocolKey = logTag + "SBC_SERVER_PROTOCOL_KEY";
    private static final String sbcPrimary = logTag + "SBC_SERVER_PRIMARY";
    private static final String sbcSecondary = logTag + "SBC_SERVER_SECONDARY";

    private static final String sbcPushProtocolKey = logTag + "SBC_PUSH_SERVER_PROTOCOL_KEY";
    private static final String sbcPushPrimary = logTag + "SBC_PUSH_SERVER_PRIMARY";
    private static final String sbcPushSecondary = logTag + "SBC_PUSH_SERVER_SECONDARY";

    private static final String fsProtocolKey = logTag + "FS_SERVER_PROTOCOL_KEY";
    private static final String fsPrimary = logTag + "FS_SERVER_PRIMARY";
    private static final String fsSecondary = logTag + "FS_SERVER_SECONDARY";

    /**
     * Checked means an override is active for that server. These four are the only widgets wired
     * to onCheckedChanged, and their ids choose the branch taken there.
     */
    private CheckBox imEnableBox;
    private CheckBox sbcEnableBox;
    private CheckBox sbcPushEnableBox;
    private CheckBox fsEnableBox;

    /**
     * Show whether the primary protocol ends in s. When an override is switched on, the box state
     * decides whether that suffix is added or stripped.
     */
    private CheckBox imTlsBox;
    private CheckBox sbcTlsBox;
    private CheckBox sbcPushTlsBox;
    private CheckBox fsTlsBox;

    /**
     * Package-private so that TimeoutRetryConfirmListener can read them when its button is
     * clicked.
     */
    EditText signupRetryField;
    EditText numberValidationRetryField;

    /**
     * These fields expect host:port text. Their hints show either the live allocation or, under an
     * active override, the saved original.
     */
    private EditText imPrimaryField;
    private EditText imSecondaryField;

    private EditText sbcPrimaryField;
    private EditText sbcSecondaryField;

    private EditText sbcPushPrimaryField;
    private EditText sbcPushSecondaryField;

    private EditText fsPrimaryField;
    private EditText fsSecondaryField;

    /**
     * Package-private so that ChannelSettingsConfirmListener can read their checked state on
     * click.
     */
    CheckBox verifyCertificatesBox;
    CheckBox channelConnectionBox;

    /**
     * Read by TimeoutRetryConfirmListener. Its three buttons stand for 10000, 30000 and 60000 ms.
     */
    RadioGroup timeoutRadioGroup;

    /**
     * This is the base-class action hook. The fragment acts only through its own listeners, so
     * every id is ignored.
     */
    @Override
    protected void handleAction(int id) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        // The layout must supply every id that onViewCreated looks up. A missing id makes
        // findViewById return null, and the later setText or setChecked call on it throws.
        return inflater.inflate(R.layout.debug_server_layout, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before a dialog's content is set, so this is done
        // right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Retrieve from persistent storage
        String imPrimaryOverride = PrefStore.getString2(imPrimary);
        // Each value is the original host:port saved when that server's override was turned on, or
        // null when no override is active.
        String imSecondaryOverride = PrefStore.getString2(imSecondary);
        String sbcPrimaryOverride = PrefStore.getString2(sbcPrimary);
        String sbcSecondaryOverride = PrefStore.getString2(sbcSecondary);
        String sbcPushPrimaryOverride = PrefStore.getString2(sbcPushPrimary);
        String sbcPushSecondaryOverride = PrefStore.getString2(sbcPushSecondary);
        String fsPrimaryOverride = PrefStore.getString2(fsPrimary);
        String fsSecondaryOverride = PrefStore.getString2(fsSecondary);

        imEnableBox = (CheckBox) view.findViewById(R.id.im_server_enable);
        sbcEnableBox = (CheckBox) view.findViewById(R.id.sbc_server_enable);
        sbcPushEnableBox = (CheckBox) view.findViewById(R.id.sbc_push_server_enable);
        fsEnableBox = (CheckBox) view.findViewById(R.id.fs_server_enable);

        imTlsBox = (CheckBox) view.findViewById(R.id.im_server_tls_enable);
        sbcTlsBox = (CheckBox) view.findViewById(R.id.sbc_server_tls_enable);
        sbcPushTlsBox = (CheckBox) view.findViewById(R.id.sbc_push_server_tls_enable);
        fsTlsBox = (CheckBox) view.findViewById(R.id.fs_server_tls_enable);

        signupRetryField = (EditText) view.findViewById(R.id.usersignup_retry_times);
        numberValidationRetryField = (EditText) view.findViewById(R.id.numbervalidation_retry_times);

        imPrimaryField = (EditText) view.findViewById(R.id.im_primary_server);
        imSecondaryField = (EditText) view.findViewById(R.id.im_secondary_server);

        sbcPrimaryField = (EditText) view.findViewById(R.id.sbc_primary_server);
        sbcSecondaryField = (EditText) view.findViewById(R.id.sbc_secondary_server);

        sbcPushPrimaryField = (EditText) view.findViewById(R.id.sbc_push_primary_server);
        sbcPushSecondaryField = (EditText) view.findViewById(R.id.sbc_push_secondary_server);

        fsPrimaryField = (EditText) view.findViewById(R.id.fs_primary_server);
        fsSecondaryField = (EditText) view.findViewById(R.id.fs_secondary_server);

        timeoutRadioGroup = (RadioGroup) view.findViewById(R.id.timeoutRadioGroup);

        // The debug timeout (backdoor) falls back to the configured one, which in turn falls back to 10000 ms.
        int timeout = ElvavoDatabase$System.connectionTimeoutBackdoor.getIntOrDefault(ElvavoDatabase$System.connectionTimeout.getIntOrDefault(10000));
        // Both retry counts default to 6 when nothing is stored. They are shown as plain decimal
        // text so TimeoutRetryConfirmListener can parse them back with Integer.valueOf.
        int signupRetries = ElvavoDatabase$System.userSignupRetryTimes.getIntOrDefault(6);
        int validationRetries = ElvavoDatabase$System.numberValidationRequestBackdoor.getIntOrDefault(6);

        signupRetryField.setText(String.valueOf(signupRetries));
        numberValidationRetryField.setText(String.valueOf(validationRetries));

        verifyCertificatesBox = (CheckBox) view.findViewById(R.id.verify_certificates);
        channelConnectionBox = (CheckBox) view.findViewById(R.id.channel_connection);
        // Both channel options show as on when the SDK configuration holds no value for them.
        verifyCertificatesBox.setChecked(ElvavoDatabase$SDKConfiguration.verifyCertificates.getBooleanOrDefault(true));
        channelConnectionBox.setChecked(ElvavoDatabase$SDKConfiguration.channelConnectionEnabled.getBooleanOrDefault(true));

        // The confirm buttons store their values only when clicked. Changing the timeout, retry or
        // channel widgets without confirming writes nothing.
        view.findViewById(R.id.confirm_channel_setting).setOnClickListener(new DebugServerFragment$ChannelSettingsConfirmListener(this));

        view.findViewById(R.id.confirm_timeout_and_retry).setOnClickListener(new DebugServerFragment$TimeoutRetryConfirmListener(this));

        // This is the reverse of TimeoutRetryConfirmListener's mapping, and only exactly 30000 or
        // 60000 select the longer buttons. A stored 45000 shows radioBtnOne, and confirming then
        // saves 10000, not 45000.
        if (timeout == 30000) {
            timeoutRadioGroup.check(R.id.radioBtnTwo);
        } else if (timeout == 60000) {
            timeoutRadioGroup.check(R.id.radioBtnThree);
        } else {
            timeoutRadioGroup.check(R.id.radioBtnOne);
        }

        // No IM override is active. The live allocation goes into the hint as host:port, so an
        // empty field still shows the current target, and the fields stay editable for new values.
        // The TLS box is enabled only when a primary allocation exists, because its protocol is
        // what a later check toggles.
        if (imPrimaryOverride == null) {
            imEnableBox.setChecked(false);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.IM, MUMSInstanceAllocation.Priority.MAIN);

            if (primaryAllocation == null) {
                imPrimaryField.setHint("");
                imTlsBox.setEnabled(false);
            } else {
                imPrimaryField.setHint(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                // TLS is read from the protocol's last letter: any protocol ending in s counts as
                // secure.
                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                imTlsBox.setChecked(securityMode);
                imTlsBox.setEnabled(true);
            }

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.IM, MUMSInstanceAllocation.Priority.FALLBACK);
            if (secondaryAllocation == null) {
                imSecondaryField.setHint("");
            } else {
                imSecondaryField.setHint(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }

            imPrimaryField.setEnabled(true);
            imSecondaryField.setEnabled(true);
        } else {
            // An IM override is active. The text shows the overridden allocation now in the
            // database, and the hint shows the original saved in PrefStore, which is the value an
            // uncheck restores. Fields and TLS box stay locked until the box is unchecked.
            imEnableBox.setChecked(true);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.IM, MUMSInstanceAllocation.Priority.MAIN);

            if (primaryAllocation == null) {
                imPrimaryField.setText("");
            } else {
                imPrimaryField.setText(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                imTlsBox.setChecked(securityMode);
            }

            imPrimaryField.setHint(imPrimaryOverride);
            imPrimaryField.setEnabled(false);
            imTlsBox.setEnabled(false);

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.IM, MUMSInstanceAllocation.Priority.FALLBACK);

            if (secondaryAllocation == null) {
                imSecondaryField.setText("");
            } else {
                imSecondaryField.setText(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }

            imSecondaryField.setHint(imSecondaryOverride);
            imSecondaryField.setEnabled(false);
        }

        // The listener is attached only after the setChecked calls above, so filling the dialog
        // does not fire onCheckedChanged and write to the database.
        imEnableBox.setOnCheckedChangeListener(this);

        // The SBC block follows the IM one. In its inactive branch the primary and secondary
        // fields keep whatever enabled state the layout gives them, because no setEnabled(true)
        // call is made here.
        if (sbcPrimaryOverride == null) {
            sbcEnableBox.setChecked(false);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC, MUMSInstanceAllocation.Priority.MAIN);

            if (primaryAllocation == null) {
                sbcPrimaryField.setHint("");
                sbcTlsBox.setEnabled(false);
            } else {
                sbcPrimaryField.setHint(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                sbcTlsBox.setChecked(securityMode);
                sbcTlsBox.setEnabled(true);
            }

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC, MUMSInstanceAllocation.Priority.FALLBACK);
            if (secondaryAllocation == null) {
                sbcSecondaryField.setHint("");
            } else {
                sbcSecondaryField.setHint(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }
        } else {
            sbcEnableBox.setChecked(true);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC, MUMSInstanceAllocation.Priority.MAIN);
            if (primaryAllocation == null) {
                sbcPrimaryField.setText("");
            } else {
                sbcPrimaryField.setText(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                sbcTlsBox.setChecked(securityMode);
            }

            sbcPrimaryField.setHint(sbcPrimaryOverride);
            sbcPrimaryField.setEnabled(false);
            sbcTlsBox.setEnabled(false);

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC, MUMSInstanceAllocation.Priority.FALLBACK);
            if (secondaryAllocation == null) {
                sbcSecondaryField.setText("");
            } else {
                sbcSecondaryField.setText(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }

            sbcSecondaryField.setHint(sbcSecondaryOverride);
            sbcSecondaryField.setEnabled(false);
        }

        sbcEnableBox.setOnCheckedChangeListener(this);
        
        // The SBC push block uses its own keys and allocations, so its override is independent of
        // the plain SBC one.
        if (sbcPushPrimaryOverride == null) {
            sbcPushEnableBox.setChecked(false);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC_PUSH, MUMSInstanceAllocation.Priority.MAIN);

            if (primaryAllocation == null) {
                sbcPushPrimaryField.setHint("");
                sbcPushTlsBox.setEnabled(false);
            } else {
                sbcPushPrimaryField.setHint(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                sbcPushTlsBox.setChecked(securityMode);
                sbcPushTlsBox.setEnabled(true);
            }

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC_PUSH, MUMSInstanceAllocation.Priority.FALLBACK);
            if (secondaryAllocation == null) {
                sbcPushSecondaryField.setHint("");
            } else {
                sbcPushSecondaryField.setHint(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }
        } else {
            sbcPushEnableBox.setChecked(true);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC_PUSH, MUMSInstanceAllocation.Priority.MAIN);
            if (primaryAllocation == null) {
                sbcPushPrimaryField.setText("");
            } else {
                sbcPushPrimaryField.setText(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                sbcPushTlsBox.setChecked(securityMode);
            }

            sbcPushPrimaryField.setHint(sbcPushPrimaryOverride);
            sbcPushPrimaryField.setEnabled(false);
            sbcPushTlsBox.setEnabled(false);

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC_PUSH, MUMSInstanceAllocation.Priority.FALLBACK);
            if (secondaryAllocation == null) {
                sbcPushSecondaryField.setText("");
            } else {
                sbcPushSecondaryField.setText(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }

            sbcPushSecondaryField.setHint(sbcPushSecondaryOverride);
            sbcPushSecondaryField.setEnabled(false);
        }

        sbcPushEnableBox.setOnCheckedChangeListener(this);

        // The FS block is the last of the four, and once it runs every enable box has its
        // listener.
        if (fsPrimaryOverride == null) {
            fsEnableBox.setChecked(false);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.FS, MUMSInstanceAllocation.Priority.MAIN);
            if (primaryAllocation == null) {
                fsPrimaryField.setHint("");
                fsTlsBox.setEnabled(false);
            } else {
                fsPrimaryField.setHint(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                fsTlsBox.setChecked(securityMode);
                fsTlsBox.setEnabled(true);
            }

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.FS, MUMSInstanceAllocation.Priority.FALLBACK);
            if (secondaryAllocation == null) {
                fsSecondaryField.setHint("");
            } else {
                fsSecondaryField.setHint(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }
        } else {
            fsEnableBox.setChecked(true);

            MUMSInstanceAllocation primaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.FS, MUMSInstanceAllocation.Priority.MAIN);
            if (primaryAllocation == null) {
                fsPrimaryField.setText("");
            } else {
                fsPrimaryField.setText(primaryAllocation.getHost() + ":" + primaryAllocation.getPort());

                boolean securityMode = primaryAllocation.getProtocol().endsWith("s");
                fsTlsBox.setChecked(securityMode);
            }

            fsPrimaryField.setHint(fsPrimaryOverride);
            fsPrimaryField.setEnabled(false);
            fsTlsBox.setEnabled(false);

            MUMSInstanceAllocation secondaryAllocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.FS, MUMSInstanceAllocation.Priority.FALLBACK);
            if (secondaryAllocation == null) {
                fsSecondaryField.setText("");
            } else {
                fsSecondaryField.setText(secondaryAllocation.getHost() + ":" + secondaryAllocation.getPort());
            }

            fsSecondaryField.setHint(fsSecondaryOverride);
            fsSecondaryField.setEnabled(false);
        }

        fsEnableBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the references are dropped. onCheckedChanged reads all
        // four enable boxes at its end and would throw on a null one if it fired after this.
        super.onDestroyView();

        if (imEnableBox != null) {
            imEnableBox.setOnCheckedChangeListener(null);
            imEnableBox = null;
        }

        if (sbcEnableBox != null) {
            sbcEnableBox.setOnCheckedChangeListener(null);
            sbcEnableBox = null;
        }

        if (sbcPushEnableBox != null) {
            sbcPushEnableBox.setOnCheckedChangeListener(null);
            sbcPushEnableBox = null;
        }

        if (fsEnableBox != null) {
            fsEnableBox.setOnCheckedChangeListener(null);
            fsEnableBox = null;
        }

        // The listener classes read the retry fields, so their buttons must not fire once these
        // are null.
        signupRetryField = null;
        numberValidationRetryField = null;

        imPrimaryField = null;
        imSecondaryField = null;

        sbcPrimaryField = null;
        sbcSecondaryField = null;

        sbcPushPrimaryField = null;
        sbcPushSecondaryField = null;

        fsPrimaryField = null;
        fsSecondaryField = null;
    }

    /**
     * Applies or reverts a server override when one of the four enable boxes changes. Checking
     * copies the stored allocations, saves their original host:port and protocol to PrefStore,
     * overwrites the copies from the fields and writes them. Unchecking reads the saved values
     * back into the copies, deletes the keys and writes again. Either way the fields and TLS box
     * are locked or reopened to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the pair for the clicked server gets filled; the other six stay null.
        MUMSInstanceAllocation im = null;
        MUMSInstanceAllocation imSec = null;
        MUMSInstanceAllocation sbc = null;
        MUMSInstanceAllocation sbcSec = null;
        MUMSInstanceAllocation sbcPush = null;
        MUMSInstanceAllocation sbcPushSec = null;
        MUMSInstanceAllocation fs = null;
        MUMSInstanceAllocation fsSec = null;

        int id = buttonView.getId();

        // The batch stays null unless the id matches one of the four enable boxes. The end of the
        // method uses that null to skip the database write.
        Collection<MUMSInstanceAllocation> updateBatch = null;

        // This is the IM branch. The SBC, SBC push and FS branches below repeat it step for step
        // with their own keys and widgets.
        if (id == R.id.im_server_enable) {
            updateBatch = new ArrayList<>();
            im = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.IM, MUMSInstanceAllocation.Priority.MAIN);
            imSec = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.IM, MUMSInstanceAllocation.Priority.FALLBACK);

            // Edits go to copies, so the objects returned by getAllocation are left unchanged
            // until updateAllocatedResources runs.
            if (im != null) {
                im = copyAllocation(im);
                updateBatch.add(im);
            }
            if (imSec != null) {
                imSec = copyAllocation(imSec);
                updateBatch.add(imSec);
            }

            if (isChecked) {
                String primary = imPrimaryField.getText().toString();
                String[] primaryValues = primary.split(":");
                boolean setValue = false;

                if (primaryValues.length >= 2 && im != null) {
                    setValue = true;

                    // The original host:port and protocol are saved before the copy is changed, so
                    // the uncheck branch has them to restore.
                    String protocol = im.getProtocol();
                    PrefStore.putString2(imPrimary, im.getHost() + ":" + im.getPort());
                    PrefStore.putString2(imProtocolKey, protocol);

                    im.setHost(primaryValues[0]);
                    im.setPort(primaryValues[1]);

                    // The TLS box is compared with the original protocol. With the box unchecked,
                    // a protocol "xs" becomes "x"; with it checked, "x" becomes "xs". When box and
                    // protocol agree, the protocol is kept as it was.
                    boolean origSecurityMode = protocol.endsWith("s");
                    boolean curSecurityMode = imTlsBox.isChecked();
                    if (origSecurityMode && !curSecurityMode) {
                        im.setProtocol(protocol.substring(0, protocol.length() - 1));
                    } else if (!origSecurityMode && curSecurityMode) {
                        im.setProtocol(protocol + "s");
                    }

                    Log.debug(logTag, "Set IM protocol to " + im.getProtocol());

                    Toast.makeText(getActivity(), "Updated IM primary", Toast.LENGTH_SHORT).show();
                }

                if (!setValue) {
                    Toast.makeText(getActivity(), "Set nothing to IM primary", Toast.LENGTH_SHORT).show();
                }

                // The secondary is checked against the same host:port rule, whether or not the
                // primary was set.
                String secondary = imSecondaryField.getText().toString();
                String[] secondaryValues = secondary.split(":");
                boolean setSecValue = false;

                if (secondaryValues.length >= 2 && imSec != null) {
                    setSecValue = true;
                    // The original secondary is saved before it is overwritten below.
                    PrefStore.putString2(imSecondary, imSec.getHost() + ":" + imSec.getPort());
                    // The primary key marks the override, so it is stored here too when the
                    // primary was left as it is.
                    if (!setValue && im != null) {
                        PrefStore.putString2(imPrimary, im.getHost() + ":" + im.getPort());
                        PrefStore.putString2(imProtocolKey, im.getProtocol());
                    }

                    imSec.setHost(secondaryValues[0]);
                    imSec.setPort(secondaryValues[1]);
                    // The secondary takes the primary copy's protocol, so it follows the TLS
                    // choice made above. If the primary was not changed, it takes the original
                    // primary protocol.
                    imSec.setProtocol(im.getProtocol());

                    Toast.makeText(getActivity(), "Updated IM secondary", Toast.LENGTH_SHORT).show();
                }

                // Even with no new secondary, its current host:port is saved. The uncheck branch
                // then finds a value to restore instead of dropping the copy from the batch.
                if (!setSecValue) {
                    if (imSec != null) {
                        PrefStore.putString2(imSecondary, imSec.getHost() + ":" + imSec.getPort());
                    }

                    Toast.makeText(getActivity(), "Set nothing to IM secondary", Toast.LENGTH_SHORT).show();
                }

                // Locking the fields here matches how onViewCreated shows an active override.
                imPrimaryField.setEnabled(false);
                imSecondaryField.setEnabled(false);
                imTlsBox.setEnabled(false);
            } else {
                // This is the uncheck path. The saved protocol drives both the restore and the TLS
                // box state, and a missing key leaves securityMode false.
                String protocol = PrefStore.getString2(imProtocolKey);
                boolean securityMode = protocol != null && protocol.endsWith("s");
                // Keys are removed as they are read, so a later onViewCreated finds no override
                // for IM.
                PrefStore.remove(imProtocolKey);

                if (im != null) {
                    String primary = PrefStore.getString2(imPrimary);
                    PrefStore.remove(imPrimary);

                    // The saved text was written as host:port by the check branch, so it splits
                    // into two parts here. With no saved primary, the copy is taken out of the
                    // batch and the stored allocation is left as it is.
                    if (primary != null) {
                        String[] primaryValues = primary.split(":");
                        im.setHost(primaryValues[0]);
                        im.setPort(primaryValues[1]);
                        im.setProtocol(protocol);
                    } else {
                        updateBatch.remove(im);
                    }
                }

                if (imSec != null) {
                    String secondary = PrefStore.getString2(imSecondary);
                    PrefStore.remove(imSecondary);
                    if (secondary != null) {
                        String[] secondaryValues = secondary.split(":");
                        imSec.setHost(secondaryValues[0]);
                        imSec.setPort(secondaryValues[1]);
                        // When no protocol was saved, the secondary keeps its current protocol.
                        if (protocol != null) {
                            imSec.setProtocol(protocol);
                        }
                    } else {
                        updateBatch.remove(imSec);
                    }
                }

                // Clearing the text lets the hint set in onViewCreated show again, and the fields
                // reopen for new input.
                imPrimaryField.setText("");
                imPrimaryField.setEnabled(true);

                imSecondaryField.setText("");
                imSecondaryField.setEnabled(true);

                imTlsBox.setChecked(securityMode);
                imTlsBox.setEnabled(true);

                Toast.makeText(getActivity(), "Reset IM", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sbc_server_enable) {
            updateBatch = new ArrayList<>();
            sbc = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC, MUMSInstanceAllocation.Priority.MAIN);
            sbcSec = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC, MUMSInstanceAllocation.Priority.FALLBACK);

            if (sbc != null) {
                sbc = copyAllocation(sbc);
                updateBatch.add(sbc);
            }
            if (sbcSec != null) {
                sbcSec = copyAllocation(sbcSec);
                updateBatch.add(sbcSec);
            }

            if (isChecked) {
                String primary = sbcPrimaryField.getText().toString();
                String[] primaryValues = primary.split(":");
                boolean setValue = false;

                if (primaryValues.length >= 2 && sbc != null) {
                    setValue = true;

                    // Worked cycle: with original "o:2" and protocol "x", field "h:1" and TLS
                    // checked, the prefs get sbcPrimary "o:2" and sbcProtocolKey "x", and the copy
                    // becomes h, 1, "xs". A later uncheck restores o, 2, "x" and removes both
                    // keys.
                    String protocol = sbc.getProtocol();
                    PrefStore.putString2(sbcPrimary, sbc.getHost() + ":" + sbc.getPort());
                    PrefStore.putString2(sbcProtocolKey, protocol);

                    sbc.setHost(primaryValues[0]);
                    sbc.setPort(primaryValues[1]);

                    boolean origSecurityMode = protocol.endsWith("s");
                    boolean curSecurityMode = sbcTlsBox.isChecked();
                    if (origSecurityMode && !curSecurityMode) {
                        sbc.setProtocol(protocol.substring(0, protocol.length() - 1));
                    } else if (!origSecurityMode && curSecurityMode) {
                        sbc.setProtocol(protocol + "s");
                    }

                    Log.debug(logTag, "Set SBC protocol to " + sbc.getProtocol());

                    Toast.makeText(getActivity(), "Updated SBC primary", Toast.LENGTH_SHORT).show();
                }

                if (!setValue) {
                    Toast.makeText(getActivity(), "Set nothing to SBC primary", Toast.LENGTH_SHORT).show();
                }

                String secondary = sbcSecondaryField.getText().toString();
                String[] secondaryValues = secondary.split(":");
                boolean setSecValue = false;

                if (secondaryValues.length >= 2 && sbcSec != null) {
                    setSecValue = true;
                    PrefStore.putString2(sbcSecondary, sbcSec.getHost() + ":" + sbcSec.getPort());
                    // Secondary-only case: the field held "bad", so setValue is false, but the
                    // secondary is "s:3". The primary's current values are still saved here, which
                    // makes onViewCreated treat SBC as overridden.
                    if (!setValue && sbc != null) {
                        PrefStore.putString2(sbcPrimary, sbc.getHost() + ":" + sbc.getPort());
                        PrefStore.putString2(sbcProtocolKey, sbc.getProtocol());
                    }

                    sbcSec.setHost(secondaryValues[0]);
                    sbcSec.setPort(secondaryValues[1]);
                    sbcSec.setProtocol(sbc.getProtocol());

                    Toast.makeText(getActivity(), "Updated SBC secondary", Toast.LENGTH_SHORT).show();
                }

                if (!setSecValue) {
                    if (sbcSec != null) {
                        PrefStore.putString2(sbcSecondary, sbcSec.getHost() + ":" + sbcSec.getPort());
                    }

                    Toast.makeText(getActivity(), "Set nothing to SBC secondary", Toast.LENGTH_SHORT).show();
                }

                sbcPrimaryField.setEnabled(false);
                sbcSecondaryField.setEnabled(false);
                sbcTlsBox.setEnabled(false);
            } else {
                // After unchecking, the SBC keys are gone whatever was saved, so the next check
                // starts from the values then in the database.
                String protocol = PrefStore.getString2(sbcProtocolKey);
                boolean securityMode = protocol != null && protocol.endsWith("s");
                PrefStore.remove(sbcProtocolKey);

                if (sbc != null) {
                    String primary = PrefStore.getString2(sbcPrimary);
                    PrefStore.remove(sbcPrimary);

                    if (primary != null) {
                        String[] primaryValues = primary.split(":");
                        sbc.setHost(primaryValues[0]);
                        sbc.setPort(primaryValues[1]);
                        sbc.setProtocol(protocol);
                    } else {
                        // With no saved primary, the SBC main allocation is left out of the write
                        // entirely rather than rewritten with its own values.
                        updateBatch.remove(sbc);
                    }
                }

                if (sbcSec != null) {
                    String secondary = PrefStore.getString2(sbcSecondary);
                    PrefStore.remove(sbcSecondary);
                    if (secondary != null) {
                        String[] secondaryValues = secondary.split(":");
                        sbcSec.setHost(secondaryValues[0]);
                        sbcSec.setPort(secondaryValues[1]);
                        if (protocol != null) {
                            sbcSec.setProtocol(protocol);
                        }
                    } else {
                        updateBatch.remove(sbcSec);
                    }
                }

                sbcPrimaryField.setText("");
                sbcPrimaryField.setEnabled(true);

                sbcSecondaryField.setText("");
                sbcSecondaryField.setEnabled(true);

                sbcTlsBox.setChecked(securityMode);
                sbcTlsBox.setEnabled(true);

                Toast.makeText(getActivity(), "Reset SBC", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sbc_push_server_enable) {
            updateBatch = new ArrayList<>();
            sbcPush = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC_PUSH, MUMSInstanceAllocation.Priority.MAIN);
            sbcPushSec = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC_PUSH, MUMSInstanceAllocation.Priority.FALLBACK);

            if (sbcPush != null) {
                sbcPush = copyAllocation(sbcPush);
                updateBatch.add(sbcPush);
            }
            if (sbcPushSec != null) {
                sbcPushSec = copyAllocation(sbcPushSec);
                updateBatch.add(sbcPushSec);
            }

            if (isChecked) {
                String primary = sbcPushPrimaryField.getText().toString();
                String[] primaryValues = primary.split(":");
                boolean setValue = false;

                // If the field fails the host:port rule or no SBC push main allocation exists, no
                // primary key is written and the "Set nothing" toast appears.
                if (primaryValues.length >= 2 && sbcPush != null) {
                    setValue = true;

                    String protocol = sbcPush.getProtocol();
                    PrefStore.putString2(sbcPushPrimary, sbcPush.getHost() + ":" + sbcPush.getPort());
                    PrefStore.putString2(sbcPushProtocolKey, protocol);

                    sbcPush.setHost(primaryValues[0]);
                    sbcPush.setPort(primaryValues[1]);

                    boolean origSecurityMode = protocol.endsWith("s");
                    boolean curSecurityMode = sbcPushTlsBox.isChecked();
                    if (origSecurityMode && !curSecurityMode) {
                        sbcPush.setProtocol(protocol.substring(0, protocol.length() - 1));
                    } else if (!origSecurityMode && curSecurityMode) {
                        sbcPush.setProtocol(protocol + "s");
                    }

                    Log.debug(logTag, "Set SBC PUSH protocol to " + sbcPush.getProtocol());

                    Toast.makeText(getActivity(), "Updated SBC Push primary", Toast.LENGTH_SHORT).show();
                }

                if (!setValue) {
                    Toast.makeText(getActivity(), "Set nothing to SBC Push primary", Toast.LENGTH_SHORT).show();
                }

                String secondary = sbcPushSecondaryField.getText().toString();
                String[] secondaryValues = secondary.split(":");
                boolean setSecValue = false;

                if (secondaryValues.length >= 2 && sbcPushSec != null) {
                    setSecValue = true;
                    PrefStore.putString2(sbcPushSecondary, sbcPushSec.getHost() + ":" + sbcPushSec.getPort());
                    if (!setValue && sbcPush != null) {
                        PrefStore.putString2(sbcPushPrimary, sbcPush.getHost() + ":" + sbcPush.getPort());
                        PrefStore.putString2(sbcPushProtocolKey, sbcPush.getProtocol());
                    }

                    sbcPushSec.setHost(secondaryValues[0]);
                    sbcPushSec.setPort(secondaryValues[1]);
                    sbcPushSec.setProtocol(sbcPush.getProtocol());

                    Toast.makeText(getActivity(), "Updated SBC Push secondary", Toast.LENGTH_SHORT).show();
                }

                // The secondary's host:port is saved here even when the primary was not, so the
                // uncheck branch can still restore it.
                if (!setSecValue) {
                    if (sbcPushSec != null) {
                        PrefStore.putString2(sbcPushSecondary, sbcPushSec.getHost() + ":" + sbcPushSec.getPort());
                    }

                    Toast.makeText(getActivity(), "Set nothing to SBC Push secondary", Toast.LENGTH_SHORT).show();
                }

                sbcPushPrimaryField.setEnabled(false);
                sbcPushSecondaryField.setEnabled(false);
                sbcPushTlsBox.setEnabled(false);
            } else {
                String protocol = PrefStore.getString2(sbcPushProtocolKey);
                boolean securityMode = protocol != null && protocol.endsWith("s");
                PrefStore.remove(sbcPushProtocolKey);

                if (sbcPush != null) {
                    String primary = PrefStore.getString2(sbcPushPrimary);
                    PrefStore.remove(sbcPushPrimary);

                    if (primary != null) {
                        String[] primaryValues = primary.split(":");
                        sbcPush.setHost(primaryValues[0]);
                        sbcPush.setPort(primaryValues[1]);
                        sbcPush.setProtocol(protocol);
                    } else {
                        updateBatch.remove(sbcPush);
                    }
                }

                if (sbcPushSec != null) {
                    String secondary = PrefStore.getString2(sbcPushSecondary);
                    PrefStore.remove(sbcPushSecondary);
                    if (secondary != null) {
                        String[] secondaryValues = secondary.split(":");
                        sbcPushSec.setHost(secondaryValues[0]);
                        sbcPushSec.setPort(secondaryValues[1]);
                        if (protocol != null) {
                            sbcPushSec.setProtocol(protocol);
                        }
                    } else {
                        updateBatch.remove(sbcPushSec);
                    }
                }

                sbcPushPrimaryField.setText("");
                sbcPushPrimaryField.setEnabled(true);

                sbcPushSecondaryField.setText("");
                sbcPushSecondaryField.setEnabled(true);

                sbcPushTlsBox.setChecked(securityMode);
                sbcPushTlsBox.setEnabled(true);

                Toast.makeText(getActivity(), "Reset SBC Push", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.fs_server_enable) {
            updateBatch = new ArrayList<>();
            fs = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.FS, MUMSInstanceAllocation.Priority.MAIN);
            fsSec = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.FS, MUMSInstanceAllocation.Priority.FALLBACK);

            if (fs != null) {
                fs = copyAllocation(fs);
                updateBatch.add(fs);
            }
            if (fsSec != null) {
                fsSec = copyAllocation(fsSec);
                updateBatch.add(fsSec);
            }

            if (isChecked) {
                String primary = fsPrimaryField.getText().toString();
                String[] primaryValues = primary.split(":");
                boolean setValue = false;

                // Only the first two parts of the field are used, as host and port, whichever
                // server type this is.
                if (primaryValues.length >= 2 && fs != null) {
                    setValue = true;

                    String protocol = fs.getProtocol();
                    PrefStore.putString2(fsPrimary, fs.getHost() + ":" + fs.getPort());
                    PrefStore.putString2(fsProtocolKey, protocol);

                    fs.setHost(primaryValues[0]);
                    fs.setPort(primaryValues[1]);

                    boolean origSecurityMode = protocol.endsWith("s");
                    boolean curSecurityMode = fsTlsBox.isChecked();
                    if (origSecurityMode && !curSecurityMode) {
                        fs.setProtocol(protocol.substring(0, protocol.length() - 1));
                    } else if (!origSecurityMode && curSecurityMode) {
                        fs.setProtocol(protocol + "s");
                    }

                    Log.debug(logTag, "Set FS protocol to " + fs.getProtocol());

                    Toast.makeText(getActivity(), "Updated FS primary", Toast.LENGTH_SHORT).show();
                }

                if (!setValue) {
                    Toast.makeText(getActivity(), "Set nothing to FS primary", Toast.LENGTH_SHORT).show();
                }

                String secondary = fsSecondaryField.getText().toString();
                String[] secondaryValues = secondary.split(":");
                boolean setSecValue = false;

                if (secondaryValues.length >= 2 && fsSec != null) {
                    setSecValue = true;
                    PrefStore.putString2(fsSecondary, fsSec.getHost() + ":" + fsSec.getPort());
                    // If the primary field failed but the secondary passed, the current FS primary
                    // is saved so the override marker exists.
                    if (!setValue && fs != null) {
                        PrefStore.putString2(fsPrimary, fs.getHost() + ":" + fs.getPort());
                        PrefStore.putString2(fsProtocolKey, fs.getProtocol());
                    }

                    fsSec.setHost(secondaryValues[0]);
                    fsSec.setPort(secondaryValues[1]);
                    fsSec.setProtocol(fs.getProtocol());

                    Toast.makeText(getActivity(), "Updated FS secondary", Toast.LENGTH_SHORT).show();
                }

                if (!setSecValue) {
                    if (fsSec != null) {
                        PrefStore.putString2(fsSecondary, fsSec.getHost() + ":" + fsSec.getPort());
                    }

                    Toast.makeText(getActivity(), "Set nothing to FS secondary", Toast.LENGTH_SHORT).show();
                }

                fsPrimaryField.setEnabled(false);
                fsSecondaryField.setEnabled(false);
                fsTlsBox.setEnabled(false);
            } else {
                // An absent protocol key is possible here, for example when only the secondary was
                // saved while checking.
                String protocol = PrefStore.getString2(fsProtocolKey);
                boolean securityMode = protocol != null && protocol.endsWith("s");
                PrefStore.remove(fsProtocolKey);

                if (fs != null) {
                    String primary = PrefStore.getString2(fsPrimary);
                    PrefStore.remove(fsPrimary);

                    if (primary != null) {
                        String[] primaryValues = primary.split(":");
                        fs.setHost(primaryValues[0]);
                        fs.setPort(primaryValues[1]);
                        fs.setProtocol(protocol);
                    } else {
                        updateBatch.remove(fs);
                    }
                }

                if (fsSec != null) {
                    String secondary = PrefStore.getString2(fsSecondary);
                    PrefStore.remove(fsSecondary);
                    if (secondary != null) {
                        String[] secondaryValues = secondary.split(":");
                        fsSec.setHost(secondaryValues[0]);
                        fsSec.setPort(secondaryValues[1]);
                        if (protocol != null) {
                            fsSec.setProtocol(protocol);
                        }
                    } else {
                        updateBatch.remove(fsSec);
                    }
                }

                fsPrimaryField.setText("");
                fsPrimaryField.setEnabled(true);

                fsSecondaryField.setText("");
                fsSecondaryField.setEnabled(true);

                fsTlsBox.setChecked(securityMode);
                fsTlsBox.setEnabled(true);

                Toast.makeText(getActivity(), "Reset FS", Toast.LENGTH_SHORT).show();
            }
        }

        // The res value counts the rows updateAllocatedResources reports. It stays 0 when no batch
        // was built.
        int res = 0;
        // A null batch happens only when the id matches none of the four enable boxes.
        if (updateBatch == null) {
            Toast.makeText(getActivity(), "Set nothing", Toast.LENGTH_SHORT).show();
        } else {
            // The ignore flag is cleared before the write and set again below only while at least
            // one enable box is checked, so unchecking the last override leaves it false.
            ElvavoDatabase$System.provisionIgnoreUpdate.setBoolean(false);
            // The batch may hold unchanged copies, for example when neither field passed the
            // host:port check. What res reports then is up to updateAllocatedResources.
            res = ElvavoDatabase$System.updateAllocatedResources(updateBatch);
            Toast.makeText(getActivity(), "Updated Values: " + res , Toast.LENGTH_SHORT).show();
        }

        // Keep the override flag on while any server override is active
        if (imEnableBox.isChecked() ||
                sbcEnableBox.isChecked() ||
                sbcPushEnableBox.isChecked() ||
                fsEnableBox.isChecked()) {
            ElvavoDatabase$System.provisionIgnoreUpdate.setBoolean(true);
        }

        // A restart is offered only when at least one update was reported. A res of 0, or a null
        // batch, skips it.
        if (res > 0) {
            showRestartDialog();
        }
    }

    /**
     * Offers an app restart so changed settings take effect, and is called by both confirm
     * listeners and by onCheckedChanged. OK runs RestartConfirmListener; no listener is passed for
     * cancel.
     */
    final void showRestartDialog() {
        // Don't bother if we're already gone...
        if (!isVisible()) {
            return;
        }

        ElvavoDialogFactory.getInstance().buildWithOkCancel(
                getContext(),
                getString(R.string.dialog_restart_app),
                null,
                new DebugServerFragment$RestartConfirmListener(this), null).show();
    }

    // Deep copy of the allocation, including its attributes
    private static MUMSInstanceAllocation copyAllocation(MUMSInstanceAllocation from) {
        MUMSInstanceAllocation to = new MUMSInstanceAllocation();

        // Port, host, expiration, protocol and type are copied one by one. onCheckedChanged then
        // edits host, port and protocol on the copy only.
        to.setPort(from.getPort());
        to.setHost(from.getHost());
        to.setExpiration(from.getExpiration());
        to.setProtocol(from.getProtocol());
        to.setType(from.getType());

        Collection<MUMSAttribute> attributes = from.getAttributes();

        // A null attribute collection is left unset on the copy. Otherwise each attribute becomes
        // a new object with the same name and value, so changes to the copy's attribute objects do
        // not reach the source's.
        if (attributes != null) {
            int attrLength = attributes.size();
            // The list is sized to the source count, since it receives exactly that many
            // attributes.
            Collection<MUMSAttribute> newAttributes = new ArrayList<>(attrLength);

            for (MUMSAttribute attr : attributes) {
                MUMSAttribute newAttr = new MUMSAttribute();

                newAttr.setName(attr.getName());
                newAttr.setValue(attr.getValue());

                newAttributes.add(newAttr);
            }

            to.setAttributes(newAttributes);
        }

        return to;
    }
}
