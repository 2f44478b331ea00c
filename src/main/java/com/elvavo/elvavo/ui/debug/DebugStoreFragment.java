/*
 * Debug dialog for resetting store state: store preview files, the storefront memory cache, the
 * transaction and asset tables, asset files, a sync flag and the default-package version pref. It
 * also lets you choose the purchase-flow debug flag. onClick routes each tap. The two cache clears
 * call handleAction at once. The other five resets go through the inherited showConfirmDialog,
 * which calls handleAction only after the positive button. The flag button opens a list dialog
 * whose callback relabels flagButton, so that field is held from onViewCreated until
 * onDestroyView.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.database.DBStoreItemPackage;
import com.elvavo.database.DBStorePackageAssetRelationship;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransactionCategory;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$Store$PurchaseFlowDebugFlag;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.elvavo.database.ElvavoDatabase$Store.debugPurchaseFlag;
import static com.elvavo.database.ElvavoDatabase$Store.getMyApplyingSynced;
import static com.elvavo.elvavo.utils.FileUtil.FileType.Asset;

public class DebugStoreFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {

    private static final String logTag = DebugStoreFragment.class.getSimpleName();

    /**
     * Set in onViewCreated and cleared in onDestroyView; the showFlagDialog callback writes to it,
     * so that callback relies on the view still existing.
     */
    Button flagButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.debug_store_layout, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requested here because a window feature has to be set before the dialog gets its content
        // view, which DialogFragment adds after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        flagButton = (Button)view.findViewById(R.id.store_debug_flag_button);
        flagButton.setOnClickListener(this);
        // A null stored value means no flag has been chosen, so the label falls back to the name
        // Normal; otherwise it shows the stored name saved by showFlagDialog.
        String value = debugPurchaseFlag.getString();
        flagButton.setText(value == null? ElvavoDatabase$Store$PurchaseFlowDebugFlag.Normal.name() : value);

        view.findViewById(R.id.delete_store_preview_button).setOnClickListener(this);
        view.findViewById(R.id.clear_store_memory_cache_button).setOnClickListener(this);
        view.findViewById(R.id.clear_all_transactions_button).setOnClickListener(this);
        view.findViewById(R.id.reset_get_my_applying_sync_button).setOnClickListener(this);
        view.findViewById(R.id.clear_store_asset_db_button).setOnClickListener(this);
        view.findViewById(R.id.clear_store_asset_files_button).setOnClickListener(this);
        view.findViewById(R.id.reset_loaded_default_package_flag_button).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener and dropping the reference keeps the fragment from holding the
        // destroyed view's button until the next onViewCreated.
        flagButton.setOnClickListener(null);
        flagButton = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // cache clearing runs right away, destructive resets ask for confirmation first
        if (id == R.id.delete_store_preview_button ||
                id == R.id.clear_store_memory_cache_button) {
            handleAction(id);

        } else if (id == R.id.clear_all_transactions_button ||
                id == R.id.reset_get_my_applying_sync_button ||
                id == R.id.clear_store_asset_db_button ||
                id == R.id.clear_store_asset_files_button ||
                id == R.id.reset_loaded_default_package_flag_button) {
            showConfirmDialog(id);
        } else if (id == R.id.store_debug_flag_button) {
            showFlagDialog();
        }
    }

    /**
     * Runs the reset matching a clicked view id, called straight from onClick or from the confirm
     * dialog's positive button; an id with no branch does nothing. Each toast uses the application
     * context rather than the activity.
     */
    @Override
    protected void handleAction(int action) {
        if (action == R.id.delete_store_preview_button) {
            clearStorePreviews();

        } else if (action == R.id.clear_store_memory_cache_button) {
            ApplicationClass.getInstance().getStorefrontManager().clearCache();
            Toast.makeText(ApplicationClass.getInstance(), "Cleared Elvavo store memory caches", Toast.LENGTH_SHORT).show();

        } else if (action == R.id.clear_all_transactions_button) {
            // The transaction table and then its category table are recreated, each through its
            // own writable handle from ElvavoDB.
            DBStoreTransaction.recreateTable(ElvavoDB.openWritableDatabase());
            DBStoreTransactionCategory.recreateTable(ElvavoDB.openWritableDatabase());
            Toast.makeText(ApplicationClass.getInstance(), "Cleared all Transaction records", Toast.LENGTH_SHORT).show();

        } else if (action == R.id.reset_get_my_applying_sync_button) {
            // Stores false so later reads of getMyApplyingSynced see the sync as not done.
            getMyApplyingSynced.setBoolean(false);
            Toast.makeText(ApplicationClass.getInstance(), "Reset GetMyApplyingSynced", Toast.LENGTH_SHORT).show();

        } else if (action == R.id.clear_store_asset_db_button) {
            DBStoreItemPackage.recreateTable(ElvavoDB.openWritableDatabase());
            DBStorePackageAssetRelationship.recreateTable(ElvavoDB.openWritableDatabase());
            Toast.makeText(ApplicationClass.getInstance(), "Cleared all Asset data from DB", Toast.LENGTH_SHORT).show();

        } else if (action == R.id.clear_store_asset_files_button) {
            AssetUtils.deleteAllAssets();
            Toast.makeText(ApplicationClass.getInstance(), "Cleared all Asset files and DB data", Toast.LENGTH_SHORT).show();

        } else if (action == R.id.reset_loaded_default_package_flag_button) {
            // Writing 0 to this version key resets the recorded default-package version, which the
            // toast reports as the loaded flag.
            PrefStore.putInt("com.elvavo.store.defaultpackage.version", 0);
            Toast.makeText(ApplicationClass.getInstance(), "Reset default packages loaded flag.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes each entry directly under the asset previews directory, using deleteFile for files
     * and deleteRecursively for subdirectories. listFiles gives null when the directory is missing
     * or unreadable, and then the count stays 0. Entries that are neither file nor directory are
     * skipped and not counted. The count goes up per entry handled, without looking at what the
     * delete calls return. Example: two files plus one folder give "... - 3".
     */
    private void clearStorePreviews() {
        int cleanCount = 0;
        File[] files = FileUtil.getFile(Asset, "previews").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    FileUtil.deleteFile(file);
                    cleanCount++;

                } else if (file.isDirectory()) {
                    FileUtil.deleteRecursively(file);
                    cleanCount++;
                }
            }
        }

        Toast.makeText(ApplicationClass.getInstance(), "Cleared Elvavo store item previews caches - " + cleanCount, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the PurchaseFlowDebugFlag names in values() order, so the tapped row index maps
     * straight back through values()[which]. Example: tapping the first row stores
     * values()[0].name() in debugPurchaseFlag and shows that name on flagButton.
     */
    private void showFlagDialog() {
        List<String> flagList = new ArrayList<>();

        for (ElvavoDatabase$Store$PurchaseFlowDebugFlag flag : ElvavoDatabase$Store$PurchaseFlowDebugFlag.values()) {
            flagList.add(flag.name());
        }

        ElvavoDialogFactory
                .getInstance()
                .newBuilder(getActivity())
                .setTitle("IAB debug flag")
                .setItems(flagList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ElvavoDatabase$Store$PurchaseFlowDebugFlag flag = ElvavoDatabase$Store$PurchaseFlowDebugFlag.values()[which];

                        debugPurchaseFlag.setString(flag.name());

                        flagButton.setText(flag.name());
                    }
                })
                .show();
    }
}
