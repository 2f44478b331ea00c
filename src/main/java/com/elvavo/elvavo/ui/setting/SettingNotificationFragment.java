/*
 * Shows and edits the app's notification preferences as a list of rows, and keeps those
 * preferences in step with the system notification channels. On start (Oreo and later) it first
 * copies the private and group channel state from the system into preferences. It then builds an
 * adapter whose rows each pair a preference key and default with one of five callbacks: the change
 * path reads the preference into the row, and the click path edits it. Edits are written to
 * preferences and pushed to the matching channels through pushChannelUpdate. Sound choices go out
 * to the system ringtone picker and come back in onActivityResult. The adapter's item-click
 * listener starts a background reset to defaults, and a local broadcast then refreshes the rows
 * and clears the syncInProgress guard.
 */
package com.elvavo.elvavo.ui.setting;

import android.text.TextUtils;
import android.media.Ringtone;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference.Notification.NotificationType;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationChannelUpdateParam;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.ui.setting.adapters.SettingNotificationAdapter;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationItemColorBinder;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationItemUriBinder;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationItemViewBinder;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationItemViewBinder.Category;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationItemViewBinder.KeyType;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationItemViewBinderCallback;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationOptionsBinder;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationSwitchBinder;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationViewBinder;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.NotificationsPrefStore.KeyDefaultValuePair;
import com.elvavo.elvavo.utils.NotificationsPrefStore.LEDColorOptions;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.elvavo.elvavo.utils.PrefStore.getBoolean2;
import static com.elvavo.elvavo.utils.PrefStore.getInt2;
import static com.elvavo.elvavo.utils.PrefStore.getIntOrDefault;
import static com.elvavo.elvavo.utils.PrefStore.getStringOrDefault;
import static com.elvavo.elvavo.utils.PrefStore.putBoolean;
import static com.elvavo.elvavo.utils.PrefStore.putInt;
import static com.elvavo.elvavo.utils.PrefStore.putString2;

public class SettingNotificationFragment
    extends CommitSettingsFragment
    implements AbsRecyclerViewAdapter.OnItemClickListener {

    /**
     * Action of the local broadcast that resetReceiver listens for; it is registered in
     * onCreateView and unregistered in onDestroy.
     */
    private static final String RESET_BROADCAST_KEY = "com.elvavo.setting.notification.broadcast.reset";

    // Request codes of the ringtone picker
    private static final int REQUEST_GROUP_SOUND_PICK = 200;
    private static final int REQUEST_MESSAGE_SOUND_PICK = 201;
    private static final int REQUEST_RINGTONE_PICK = 202;

    /**
     * Each sound kind keeps two preferences: the NAME key holds the title shown in the row, and
     * the PATH key holds the sound URI as a string.
     */
    private static final String NOTIFICATION_GROUP_SOUND_NAME_KEY = "com.elvavo.setting.notification.group.sound.name";
    private static final String NOTIFICATION_GROUP_SOUND_PATH_KEY = "com.elvavo.setting.notification.group.sound.path";
    private static final String NOTIFICATION_MESSAGE_SOUND_NAME_KEY = "com.elvavo.setting.notification.message.sound.name";
    private static final String NOTIFICATION_MESSAGE_SOUND_PATH_KEY = "com.elvavo.setting.notification.message.sound.path";
    private static final String NOTIFICATION_VOICE_RINGTONE_NAME_KEY = "com.elvavo.setting.notification.voice.ringtone.name";
    private static final String NOTIFICATION_VOICE_RINGTONE_PATH_KEY = "com.elvavo.setting.notification.voice.ringtone.path";
    /**
     * Stored under a PATH key in place of a URI string when the picker returns no URI.
     */
    private static final String NOTIFICATION_SOUND_SILENT = "com.elvavo.setting.notification.NOTIFICATION_SOUND_SILENT";

    RecyclerView recyclerView;
    Snackbar snackbar;
    /**
     * Set by onItemClick and cleared only by resetReceiver or onCreate, so further item clicks are
     * ignored until the reset broadcast arrives.
     */
    boolean syncInProgress = false;

    /**
     * Built by loadOptionLists in enum declaration order, so a stored int index equals the
     * option's ordinal and picks its label directly.
     */
    private List<String> vibrateOptionLabels;
    private List<String> popupOptionLabels;
    private List<String> priorityOptionLabels;
    private List<Integer> ledColorResIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        titleRes = R.string.notifications;
        // The label lists must exist before onStart creates the adapter and binds any option row.
        loadOptionLists();

        syncInProgress = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_notifications, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_settings_recycler_view);
        // The snackbar is created once here and is only shown later, from resetReceiver.
        createSnackbar((CoordinatorLayout) view.findViewById(R.id.root_layout));
        setupRecyclerView();

        // The receiver dereferences recyclerView and snackbar, so it is registered only after both
        // are set above.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resetReceiver, new IntentFilter(RESET_BROADCAST_KEY));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // System channel state is copied into preferences before the adapter is created, so
        // freshly bound rows show values the user may have changed in system settings; a new
        // adapter is built on every start.
        syncFromSystem();
        recyclerView.setAdapter(createAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Notification Settings screen", SettingNotificationFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resetReceiver);
    }


    @Override
    public void onItemClick(View view, int position) {
        // A click while a reset is pending is dropped; the flag stays set until resetReceiver
        // runs.
        if(syncInProgress)
            return;
        syncInProgress = true;
        // The reset runs off the main thread; the rows are refreshed only when the reset broadcast
        // comes back.
        ElvavoServiceExecutor.submit(() -> NotificationsPrefStore.resetToDefaults());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker changes nothing. With RESULT_OK the picked URI is null when the user
        // chose no sound, and ringtoneTitle then returns noSoundName as the title.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String title = ringtoneTitle(
                getActivity(), uri, NotificationsPrefStore.noSoundName);

            // One param carrying only the sound is reused for every channel pushed in the chosen
            // case.
            NotificationChannelUpdateParam param = new NotificationChannelUpdateParam();
            switch (requestCode) {
                // The group sound goes to the group, in-app group and CHANNELS channels; the
                // message case swaps the first two for the private ones, so CHANNELS ends up with
                // whichever of the two sounds was picked last.
                case REQUEST_GROUP_SOUND_PICK:
                    saveRingtonePref(uri, requestCode, title,
                        NOTIFICATION_GROUP_SOUND_NAME_KEY,
                        NOTIFICATION_GROUP_SOUND_PATH_KEY);
                    param.setSound(uri);
                    pushChannelUpdate(NotificationChannelType.GROUPS, param);
                    pushChannelUpdate(NotificationChannelType.IN_APP_GROUPS, param);
                    pushChannelUpdate(NotificationChannelType.CHANNELS, param);
                    break;
                case REQUEST_MESSAGE_SOUND_PICK:
                    saveRingtonePref(uri, requestCode, title,
                        NOTIFICATION_MESSAGE_SOUND_NAME_KEY,
                        NOTIFICATION_MESSAGE_SOUND_PATH_KEY);
                    param.setSound(uri);
                    pushChannelUpdate(NotificationChannelType.PRIVATE, param);
                    pushChannelUpdate(NotificationChannelType.IN_APP_PRIVATE, param);
                    pushChannelUpdate(NotificationChannelType.CHANNELS, param);
                    break;
                // The voice ringtone reaches only the calls channel.
                case REQUEST_RINGTONE_PICK:
                    saveRingtonePref(uri, requestCode, title,
                        NOTIFICATION_VOICE_RINGTONE_NAME_KEY,
                        NOTIFICATION_VOICE_RINGTONE_PATH_KEY);
                    param.setSound(uri);
                    pushChannelUpdate(NotificationChannelType.CALLS, param);
                    break;
                // Request code 0, which launchRingtonePicker uses for other categories, lands here
                // and only refreshes the list.
                default:
                    break;
            }

            // Rebinding makes each sound row re-read its NAME preference and show the new title.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void saveRingtonePref(Uri uri, int requestCode, String title,
                                  String titleKey, String pathKey) {
        // Every caller passes a constant key, so the title and path are always written together. A
        // null uri stores the silent marker as the path; otherwise resolveSoundValue decides the
        // path.
        if (titleKey != null) {
            putString2(titleKey, title);
            String soundValue = ((uri!=null)? (resolveSoundValue(uri, title, requestCode)):NOTIFICATION_SOUND_SILENT);
            putString2(pathKey, soundValue);
        }
    }

    private String resolveSoundValue(Uri uri, String title, int requestCode) {
        // Example: a title equal to defaultThemeName with REQUEST_RINGTONE_PICK (202) stores
        // defaultRingtoneUri; with 200 or 201 it stores defaultMessageSoundUri instead, whatever
        // URI was picked.
        if (NotificationsPrefStore.defaultThemeName.equalsIgnoreCase(title)) {
            return (requestCode == REQUEST_RINGTONE_PICK ?
                NotificationsPrefStore.defaultRingtoneUri.toString()
                : NotificationsPrefStore.defaultMessageSoundUri.toString());
        }

        // A title equal to noSoundName stores null as the path even though a URI came back; any
        // other title stores the URI's string form.
        return (NotificationsPrefStore.noSoundName.equalsIgnoreCase(title) ? null:
            ((uri!=null)?uri.toString():null));
    }

    private void createSnackbar(CoordinatorLayout root) {
        // The white colour is applied to the design library's snackbar_text view inside the bar.
        snackbar = Snackbar.make(root, R.string.reset_notification_gray_bubble, Snackbar.LENGTH_SHORT);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
    }

    private void setupRecyclerView() {
        // Change animations are off, so rows rebound by notifyDataSetChanged after a reset or a
        // pick are redrawn in place instead of cross-fading.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Runs when the reset broadcast arrives: it rebinds every row from the reset preferences,
     * shows the snackbar unless it is already visible, and reopens item clicks.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recyclerView.getAdapter().notifyDataSetChanged();
            if (!snackbar.isShown()) {
                snackbar.show();
            }
            syncInProgress = false;
        }
    };

    /******************** Adapter ********************/

    private RecyclerView.Adapter createAdapter() {
        // Rows appear in the order of these calls: private, groups and channels, in-app, voice
        // call, then events. Each row is a binder holding its category, key type, preference
        // key/default pair and callback.
        List<NotificationItemViewBinder> itemList = new ArrayList<>();
        addPrivateItems(itemList);
        addGroupItems(itemList);
        addInAppItems(itemList);
        addVoiceItems(itemList);
        addEventItems(itemList);
        SettingNotificationAdapter adapter = new SettingNotificationAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    /**
     * All five callbacks share one pattern: onItemChange is the bind path (readMode true, show the
     * stored value) and onItemClick is the edit path (readMode false, change and save it). Switch
     * rows go through handleSwitchChange.
     */
    private NotificationItemViewBinderCallback switchCallback =
        new NotificationItemViewBinderCallback<SwitchCompat>() {

            @Override
            public void onItemChange(NotificationItemViewBinder data, SwitchCompat holder) {
                bindSwitch(data, holder);
            }

            @Override
            public void onItemClick(NotificationItemViewBinder data, SwitchCompat holder) {
                saveSwitch(data, holder);
            }

            public void bindSwitch(NotificationItemViewBinder data,
                                   SwitchCompat switchCompat) {
                handleSwitchChange(data, switchCompat, true);
            }

            public void saveSwitch(NotificationItemViewBinder data,
                                   SwitchCompat switchCompat) {
                handleSwitchChange(data, switchCompat, false);
            }
        };

    /**
     * Used for vibrate and popup rows; handleOptionChange picks the label list from the row's key
     * type.
     */
    private NotificationItemViewBinderCallback<TextView> optionCallback =
        new NotificationItemViewBinderCallback<TextView>() {
            @Override
            public void onItemChange(NotificationItemViewBinder data, TextView view) {
                bindText(data, view);
            }

            @Override
            public void onItemClick(NotificationItemViewBinder data, TextView view) {
                saveText(data, view);
            }

            public void bindText(NotificationItemViewBinder data, TextView view) {
                handleOptionChange(data, view, true);
            }

            public void saveText(NotificationItemViewBinder data, TextView view) {
                handleOptionChange(data, view, false);
            }
        };

    /**
     * Used for LED colour rows, which map a stored index to a swatch in handleColorChange.
     */
    private NotificationItemViewBinderCallback<ElvavoImageView> colorCallback =
        new NotificationItemViewBinderCallback<ElvavoImageView>() {
            @Override
            public void onItemChange(NotificationItemViewBinder data, ElvavoImageView view) {
                bindImage(data, view);
            }

            @Override
            public void onItemClick(NotificationItemViewBinder data, ElvavoImageView view) {
                saveImage(data, view);
            }

            public void bindImage(NotificationItemViewBinder data, ElvavoImageView view) {
                handleColorChange(data, view, true);
            }

            public void saveImage(NotificationItemViewBinder data, ElvavoImageView view) {
                handleColorChange(data, view, false);
            }
        };

    /**
     * Used for sound and ringtone rows; a click opens the system ringtone picker, whose answer
     * returns in onActivityResult.
     */
    private NotificationItemViewBinderCallback<TextView> uriCallback =
        new NotificationItemViewBinderCallback<TextView>() {
            @Override
            public void onItemChange(NotificationItemViewBinder data, TextView view) {
                bindText(data, view);
            }

            @Override
            public void onItemClick(NotificationItemViewBinder data, TextView view) {
                saveText(data, view);
            }

            public void bindText(NotificationItemViewBinder data, TextView view) {
                handleTextChange(data, view, true);
            }

            public void saveText(NotificationItemViewBinder data, TextView view) {
                handleTextChange(data, view, false);
            }
        };

    /**
     * Advanced rows have nothing to bind; only a click does anything, and it opens a channel's
     * system settings.
     */
    private NotificationItemViewBinderCallback<View> advancedCallback =
        new NotificationItemViewBinderCallback<View>() {
            @Override
            public void onItemChange(NotificationItemViewBinder data, View view) {
                handleAdvancedClick(data, view, true);
            }

            @Override
            public void onItemClick(NotificationItemViewBinder data, View view) {
                handleAdvancedClick(data, view, false);
            }
        };

    /**
     * Private-message rows; the last one, advanced settings, is added only on Oreo and later.
     */
    private void addPrivateItems(List<NotificationItemViewBinder> list) {
        list.add(new NotificationSwitchBinder(Category.PRIVATE,
                                              KeyType.ALERT, KeyDefaultValuePair.MESSAGE_ALERT, switchCallback));
        list.add(new NotificationSwitchBinder(Category.PRIVATE,
                                              KeyType.MESSAGE_PREVIEW, KeyDefaultValuePair.MESSAGE_PREVIEW, switchCallback));
        list.add(new NotificationItemColorBinder(Category.PRIVATE,
                                                 KeyType.LED_COLOR, KeyDefaultValuePair.MESSAGE_LED_COLOR, colorCallback));
        list.add(new NotificationOptionsBinder(Category.PRIVATE,
                                               KeyType.VIBRATE, KeyDefaultValuePair.MESSAGE_VIBRATE, optionCallback));
        list.add(new NotificationOptionsBinder(Category.PRIVATE,
                                               KeyType.POPUP_NOTIFICATIONS, KeyDefaultValuePair.MESSAGE_POPUP, optionCallback));
        list.add(new NotificationItemUriBinder(Category.PRIVATE,
                                               KeyType.SOUND, KeyDefaultValuePair.MESSAGE_SOUND_NAME, uriCallback));
        addAdvancedItem(Category.PRIVATE, KeyDefaultValuePair.MESSAGE_ADVANCED, list);
    }

    private void addGroupItems(List<NotificationItemViewBinder> list) {
        list.add(new NotificationSwitchBinder(Category.GROUPS_AND_CHANNELS,
                                              KeyType.ALERT, KeyDefaultValuePair.GROUP_ALERT, switchCallback));
        list.add(new NotificationSwitchBinder(Category.GROUPS_AND_CHANNELS,
                                              KeyType.MESSAGE_PREVIEW, KeyDefaultValuePair.GROUP_PREVIEW, switchCallback));
        list.add(new NotificationItemColorBinder(Category.GROUPS_AND_CHANNELS,
                                                 KeyType.LED_COLOR, KeyDefaultValuePair.GROUP_LED_COLOR, colorCallback));
        list.add(new NotificationOptionsBinder(Category.GROUPS_AND_CHANNELS,
                                               KeyType.VIBRATE, KeyDefaultValuePair.GROUP_VIBRATE, optionCallback));
        list.add(new NotificationOptionsBinder(Category.GROUPS_AND_CHANNELS,
                                               KeyType.POPUP_NOTIFICATIONS, KeyDefaultValuePair.GROUP_POPUP, optionCallback));
        list.add(new NotificationItemUriBinder(Category.GROUPS_AND_CHANNELS,
                                               KeyType.SOUND, KeyDefaultValuePair.GROUP_SOUND_NAME, uriCallback));
        addAdvancedItem(Category.GROUPS_AND_CHANNELS, KeyDefaultValuePair.GROUP_ADVANCED, list);
    }

    /**
     * Voice call rows: vibrate options and the call ringtone, both applied to the calls channel.
     */
    private void addVoiceItems(List<NotificationItemViewBinder> list) {
        list.add(new NotificationOptionsBinder(Category.VOICE_CALL,
                                               KeyType.VIBRATE, KeyDefaultValuePair.VOICE_VIBRATE, optionCallback));
        list.add(new NotificationItemUriBinder(Category.VOICE_CALL,
                                               KeyType.RINGTONE, KeyDefaultValuePair.VOICE_RINGTONE_NAME, uriCallback));
    }

    /**
     * In-app switches; saving any of the first three also pushes channel updates in
     * applyInAppSetting, while the in-chat sound only changes its preference.
     */
    private void addInAppItems(List<NotificationItemViewBinder> list) {
        list.add(new NotificationSwitchBinder(Category.IN_APP,
                                              KeyType.IN_APP_SOUNDS, KeyDefaultValuePair.INAPP_SOUNDS, switchCallback));
        list.add(new NotificationSwitchBinder(Category.IN_APP,
                                              KeyType.IN_APP_VIBRATE, KeyDefaultValuePair.INAPP_VIBRATE, switchCallback));
        list.add(new NotificationSwitchBinder(Category.IN_APP,
                                              KeyType.IN_APP_PREVIEW, KeyDefaultValuePair.INAPP_PREVIEW, switchCallback));
        list.add(new NotificationSwitchBinder(Category.IN_APP,
                                              KeyType.IN_CHAT_SOUND, KeyDefaultValuePair.INCHAT_SOUND, switchCallback));
    }

    /**
     * Event rows carry a null key and null default. handleSwitchChange must keep catching these
     * key types in their own cases, because its default branch unboxes the default value.
     */
    private void addEventItems(List<NotificationItemViewBinder> list) {
        list.add(new NotificationSwitchBinder(Category.EVENTS,
                                              KeyType.CONTACTS_JOINED, new Pair<>(null, null), switchCallback));
        list.add(new NotificationSwitchBinder(Category.EVENTS,
                                              KeyType.WISPI_UPDATES, new Pair<>(null, null), switchCallback));
    }

    private void addAdvancedItem(NotificationItemViewBinder.Category category, Pair keyDefValuePair, List<NotificationItemViewBinder> list) {
        // Channel settings screens only exist on Oreo and later, where notification channels
        // exist, so older devices get no advanced row.
        if (DeviceInfoUtil.isOreoOrLater())
            list.add(new NotificationViewBinder(category,
                                                KeyType.ADVANCED_SETTINGS, keyDefValuePair, advancedCallback));
    }

    /******************** Handlers ********************/


    private void handleSwitchChange(NotificationItemViewBinder data, SwitchCompat holder, boolean readMode) {
        // On the edit path this state is taken as the new value; a failed commit restores its
        // opposite.
        boolean value = holder.isChecked();
        boolean changed;
        switch (data.getKeyType()) {
            case CONTACTS_JOINED:
                if (readMode) {
                    // The switch shows on only when the stored primary notification type equals
                    // the ordinal of NotificationType.BOTH; any other value shows it off.
                    changed  = SettingUtil.getPrimaryNotificationType() ==
                        NotificationType.BOTH.ordinal();
                    holder.setChecked(changed);
                }
                else if (!tryCommit(value, holder, SettingBaseFragment.SettingType.NewJoiner)) {
                    holder.setChecked(!value);
                }
                break;
            case WISPI_UPDATES: // Could merge with newjoiner
                if (readMode) {
                    // Same rule as the contacts case, read from the secondary notification type.
                    changed  = SettingUtil.getSecondaryNotificationType() ==
                        NotificationType.BOTH.ordinal();
                    holder.setChecked(changed);
                }
                else if (!tryCommit(value, holder, SettingBaseFragment.SettingType.ElvavoUpdates)) {
                    holder.setChecked(!value);
                }
                break;

            default:
                if (readMode) {
                    // Reads the switch preference with the binder's boolean default; event rows
                    // never reach this branch.
                    value = getBoolean2(data.getKey(), (boolean)data.getValue());
                    holder.setChecked(value);
                } else {
                    // The preference is stored first; only in-app key types then push anything to
                    // channels, and every other key type just changes the preference.
                    putBoolean(data.getKey(), value);
                    applyInAppSetting(data.getKeyType(), readMode, value);
                }
                break;
        }
    }

    private void handleOptionChange(NotificationItemViewBinder data, TextView view, boolean readMode) {
        // Example: a vibrate row whose stored index is 2 shows vibrateOptionLabels.get(2), the
        // label of the third VibrateOptions constant.
        List<String> optionLabels = getOptionsFor(data);
        int index = getIntOrDefault(data.getKey(), (int)data.getValue());
        // Key types with no label list leave the row untouched.
        if (optionLabels == null)
            return;
        if(readMode) {
            view.setText(optionLabels.get(index));
        } else {
            // The dialog opens with the current index preselected. A negative selection is
            // ignored; any other selection updates the label and the preference together, and for
            // vibrate rows the channels as well.
            ElvavoDialogFactory.showSingleSelectionDialog(getContext(), optionLabels,
                data.getKeyType().getStringResId(), index, selectedIndex -> {
                    if (selectedIndex >= 0) {
                        view.setText(optionLabels.get(selectedIndex));
                        putInt(data.getKey(), selectedIndex);
                        // For now, we only handle vibrate
                        if(data.getKeyType() == KeyType.VIBRATE)
                            applyVibrateToChannels(data.getCategory());
                    }
                });
        }
    }
    

    private void handleTextChange(NotificationItemViewBinder data, TextView view, boolean readMode) {
        // value is the stored sound title (defaulting from the binder) and is shown as the row
        // text; on click it also tells the picker whether the sound is currently silent.
        String value = getStringOrDefault(data.getKey(), (String)data.getValue());
        if(readMode) {
            view.setText(value);
        } else {
            launchRingtonePicker(data, value);
        }
    }

    private void handleAdvancedClick(NotificationItemViewBinder data, View view, boolean readMode) {
        if(!readMode) {
            // Only PRIVATE and GROUPS_AND_CHANNELS are handled, matching the two categories that
            // get an advanced row.
            NotificationManager mgr = NotificationManager.getInstance();
            switch(data.getCategory()) {
                case PRIVATE:
                    openChannelSettings(mgr.getChannelDescription(NotificationChannelType.PRIVATE));
                    break;
                case GROUPS_AND_CHANNELS:
                    openChannelSettings(mgr.getChannelDescription(NotificationChannelType.GROUPS));
                    break;
            }
        }
    }

    private void launchRingtonePicker(NotificationItemViewBinder data, String value) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Voice rows list ringtones and every other sound row lists notification sounds; the
        // picker also offers a Default entry.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
            (data.getKeyType() == KeyType.RINGTONE? RingtoneManager.TYPE_RINGTONE:
                RingtoneManager.TYPE_NOTIFICATION));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        int requestCode;
        // The default URI starts as the message sound, and only voice calls switch it to the
        // default ringtone.
        Uri defaultUri = NotificationsPrefStore.defaultMessageSoundUri;

        switch (data.getCategory()) {
            case PRIVATE:
                requestCode = REQUEST_MESSAGE_SOUND_PICK;
                break;
            case GROUPS_AND_CHANNELS:
                requestCode = REQUEST_GROUP_SOUND_PICK;
                break;
            case VOICE_CALL:
                requestCode = REQUEST_RINGTONE_PICK;
                defaultUri = NotificationsPrefStore.defaultRingtoneUri;
                break;
            default:
                // A code of 0 matches no case in onActivityResult, so a result from such a picker
                // saves nothing.
                requestCode = 0;
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri);
        // Preselects the current sound in the picker, or nothing when getExistingRingtoneUri
        // returns null.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getExistingRingtoneUri(data, value));
        // Open it up to the user to pick new sound
        startActivityForResult(intent, requestCode);
    }

    private Uri getExistingRingtoneUri(NotificationItemViewBinder data, String value) {
        // A stored title equal to noSoundName means silent, so the picker opens with nothing
        // selected.
        if (NotificationsPrefStore.noSoundName.equals(value))
            return null;

        Pair kdvPair = null;
        switch (data.getCategory()) {
            case PRIVATE:
                kdvPair = KeyDefaultValuePair.MESSAGE_SOUND_PATH;
                break;
            case GROUPS_AND_CHANNELS:
                kdvPair = KeyDefaultValuePair.GROUP_SOUND_PATH;
                break;
            case VOICE_CALL:
                kdvPair = KeyDefaultValuePair.VOICE_RINGTONE_PATH;
                break;
        }

        if(kdvPair == null)
            return null;

        // The pair's first element is the path key and its second the default Uri; the stored path
        // string is parsed back to a Uri, and a null string gives null.
        String stringOrDefault = getStringOrDefault((String) kdvPair.first, ((Uri) kdvPair.second).toString());
        return stringOrDefault != null ? Uri.parse(stringOrDefault) : null;
    }

    private void handleColorChange(final NotificationItemViewBinder data, final ElvavoImageView imageView, boolean readMode) {
        // index is the stored LEDColorOptions ordinal, which also indexes ledColorResIds.
        int index = getIntOrDefault(data.getKey(), (int)data.getValue());
        if(readMode) {
            // isColorOptionInvalid decides when no swatch is shown; otherwise the swatch takes the
            // colour resource at the same index.
            if(NotificationsPrefStore.isColorOptionInvalid(index)) { // No notification led
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                setColorBackground(imageView, ledColorResIds.get(index));
            }
        } else {
            ElvavoDialogFactory.showLedColorDialog(
                Objects.requireNonNull(getContext()), data.getKeyType().getStringResId(), index,
                selectedIndex -> {
                    // Don't apply to channel if it is not a change.
                    if (selectedIndex == -2) { // No notification led
                        imageView.setVisibility(View.GONE);
                        selectedIndex = 0; // Default mapping
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        setColorBackground(imageView, ledColorResIds.get(selectedIndex));
                    }

                    // Example: choosing no LED hides the swatch and maps the selection to 0. If 0
                    // is already stored, nothing is written or pushed; otherwise 0 is saved and
                    // the category's channels get the new LED colour.
                    if (getInt2(data.getKey()) != selectedIndex) {
                        putInt(data.getKey(), selectedIndex);
                        applyLedToChannels(data.getCategory());
                    }
                });
        }
    }

    private void applyVibrateToChannels(NotificationItemViewBinder.Category category) {
        // The same param goes to the in-app channels inside the switch and then to channelType
        // after it. Only PRIVATE, GROUPS_AND_CHANNELS and VOICE_CALL set a pattern; any other
        // category leaves channelType at INVALID and the param empty.
        NotificationChannelType channelType = NotificationChannelType.INVALID;
        NotificationChannelUpdateParam param = new NotificationChannelUpdateParam();
        switch (category) {
            case PRIVATE:
                channelType = NotificationChannelType.PRIVATE;
                // false selects the private-message vibrate preference and true the group one, as
                // in buildChannelParam.
                param.setVibratePattern(NotificationsPrefStore.getVibrateOptions(false).getPattern());
                pushChannelUpdate(NotificationChannelType.IN_APP_PRIVATE, param);
                break;
            case GROUPS_AND_CHANNELS:
                channelType = NotificationChannelType.GROUPS;
                param.setVibratePattern(NotificationsPrefStore.getVibrateOptions(true).getPattern());
                pushChannelUpdate(NotificationChannelType.IN_APP_GROUPS, param);
                pushChannelUpdate(NotificationChannelType.CHANNELS, param);
                break;
            case VOICE_CALL:
                channelType = NotificationChannelType.CALLS;
                param.setVibratePattern(NotificationsPrefStore.getVoiceVibrateOptions().getPattern());
                break;
        }

        pushChannelUpdate(channelType, param);
    }

    private void applyLedToChannels(NotificationItemViewBinder.Category category) {
        // Same shape as applyVibrateToChannels; voice calls have no LED row, so only the private
        // and group categories are mapped here.
        NotificationChannelType channelType = NotificationChannelType.INVALID;
        NotificationChannelUpdateParam param = new NotificationChannelUpdateParam();
        switch (category) {
            case PRIVATE:
                channelType = NotificationChannelType.PRIVATE;
                param.setLedColor(NotificationsPrefStore.getLedColor(false));
                pushChannelUpdate(NotificationChannelType.IN_APP_PRIVATE, param);
                break;
            case GROUPS_AND_CHANNELS:
                channelType = NotificationChannelType.GROUPS;
                param.setLedColor(NotificationsPrefStore.getLedColor(true));
                pushChannelUpdate(NotificationChannelType.IN_APP_GROUPS, param);
                pushChannelUpdate(NotificationChannelType.CHANNELS, param);
                break;
        }
        pushChannelUpdate(channelType, param);
    }

    /**
     * The lint suppression covers the IMPORTANCE_DEFAULT constant used below.
     */
    @SuppressLint("InlinedApi")
    private void applyInAppSetting(NotificationItemViewBinder.KeyType keyType, boolean readMode, boolean value) {
        // handleSwitchChange calls this only on its edit path, with readMode false.
        if (readMode) // We do nothing for now
            return;

        // One param is reused: its field is set again before each of the two pushes, so the group
        // value goes to the in-app group channel and the private value to the in-app private
        // channel.
        NotificationChannelUpdateParam param = new NotificationChannelUpdateParam();
        switch (keyType) {
            case IN_APP_SOUNDS: {
                Uri soundGroup  = NotificationsPrefStore.getSoundUri(true);
                Uri soundPrivate  = NotificationsPrefStore.getSoundUri(false);
                // Turning in-app sounds off clears the sound; turning them on restores each
                // category's stored sound.
                param.setSound((!value) ? null : soundGroup);
                pushChannelUpdate(NotificationChannelType.IN_APP_GROUPS, param);
                param.setSound((!value) ? null : soundPrivate);
                pushChannelUpdate(NotificationChannelType.IN_APP_PRIVATE, param);
            }
            break;
            case IN_APP_VIBRATE:{
                long[] vibrateGroups = NotificationsPrefStore.getVibrateOptions(true).getPattern();
                long[] vibratePrivate = NotificationsPrefStore.getVibrateOptions(false).getPattern();
                // Turning in-app vibration off pushes the DISABLED pattern rather than leaving the
                // pattern unset.
                param.setVibratePattern((!value)? NotificationsPrefStore.VibrateOptions.DISABLED.getPattern() : vibrateGroups);
                pushChannelUpdate(NotificationChannelType.IN_APP_GROUPS, param);
                param.setVibratePattern((!value)? NotificationsPrefStore.VibrateOptions.DISABLED.getPattern() : vibratePrivate);
                pushChannelUpdate(NotificationChannelType.IN_APP_PRIVATE, param);
            }
            break;
            case IN_APP_PREVIEW: {
                // With preview on, the in-app group channel takes the importance declared for
                // GROUPS; with it off, it drops to IMPORTANCE_DEFAULT. The private channel follows
                // the same rule with PRIVATE.
                param.setImportance(value ? NotificationChannelType.GROUPS.importance : android.app.NotificationManager.IMPORTANCE_DEFAULT);
                pushChannelUpdate(NotificationChannelType.IN_APP_GROUPS, param);
                param.setImportance(value ? NotificationChannelType.PRIVATE.importance : android.app.NotificationManager.IMPORTANCE_DEFAULT);
                pushChannelUpdate(NotificationChannelType.IN_APP_PRIVATE, param);
            }
            break;
            default:
                break;
        }
    }

    /******************** Helpers ********************/

    private void loadOptionLists() {
        // Application resources are used, so the lists can be built in onCreate before any view or
        // context is attached.
        Resources resources = ApplicationClass.getInstance().getResources();

        vibrateOptionLabels = new ArrayList<>();
        for (NotificationsPrefStore.VibrateOptions vibrateOption : NotificationsPrefStore.VibrateOptions.values()) {
            vibrateOptionLabels.add(resources.getString(vibrateOption.getStringResId()));
        }

        popupOptionLabels = new ArrayList<>();
        for (NotificationsPrefStore.PopupOptions popupOption : NotificationsPrefStore.PopupOptions.values()) {
            popupOptionLabels.add(resources.getString(popupOption.getStringResId()));
        }

        priorityOptionLabels = new ArrayList<>();
        for (NotificationsPrefStore.PriorityOptions priorityOption : NotificationsPrefStore.PriorityOptions.values()) {
            priorityOptionLabels.add(resources.getString(priorityOption.getStringResId()));
        }

        ledColorResIds = new ArrayList<>();
        for (NotificationsPrefStore.LEDColorOptions ledColor: NotificationsPrefStore.LEDColorOptions.values()) {
            ledColorResIds.add(ledColor.getIdResColor());
        }
    }

    /**
     * Returns null for any other key type, which handleOptionChange treats as nothing to show.
     */
    private List<String> getOptionsFor(NotificationItemViewBinder binder) {
        switch(binder.getKeyType()) {
            case VIBRATE: return vibrateOptionLabels;
            case POPUP_NOTIFICATIONS: return popupOptionLabels;
            case PRIORITY: return priorityOptionLabels;
        }
        return null;
    }

    private void setColorBackground(ElvavoImageView view, int colorResId) {
        // Resolves the colour resource against the fragment's context, so the fragment must be
        // attached.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    private void openChannelSettings(String channelId) {
        // Opens the system screen for a single channel of this app; addAdvancedItem adds the row
        // that leads here only on Oreo and later.
        Intent settings = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        settings.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        settings.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        startActivity(settings);
    }

    private void pushChannelUpdate(NotificationChannelType channelType, NotificationChannelUpdateParam param) {
        // Every channel change in this fragment goes through this one call to the app's
        // NotificationManager singleton.
        NotificationManager.getInstance().updateChannel(channelType, param);
    }

    private void syncFromSystem() {
        // Before Oreo there are no channels, so preferences stay as stored.
        if(!DeviceInfoUtil.isOreoOrLater()) {
            return;
        }

        NotificationManager mgr = NotificationManager.getInstance();
        // Only the private and group channels are read back; the in-app, CHANNELS and calls
        // channels keep their stored values.
        syncPrivateChannel(mgr);
        syncGroupChannel(mgr);

    }

    private void syncPrivateChannel(NotificationManager mgr) {
        NotificationChannelUpdateParam serverParam, localParam;

        // Sync private
        serverParam  = mgr.getChannelParam(NotificationChannelType.PRIVATE);
        // The local param is built from preferences and given the server's importance, so
        // importance alone cannot make the two params differ.
        localParam = buildChannelParam(false);
        localParam.setImportance(serverParam.getImportance());
        if (!localParam.equals(serverParam)) {
            // Each server value is mapped back to what the rows store: a null colour option stores
            // 0, the vibrate pattern is matched with DEFAULT passed as the fallback, and the sound
            // is kept both as a title and as a URI string.
            LEDColorOptions colorOption = LEDColorOptions.fromColorOrDefault(serverParam.getLedColor(), KeyDefaultValuePair.MESSAGE_LED_COLOR.second);
            VibrateOptions vibrateOption = VibrateOptions.fromPattern(serverParam.getVibratePattern(), NotificationsPrefStore.VibrateOptions.DEFAULT);
            putInt(KeyDefaultValuePair.MESSAGE_VIBRATE.first, vibrateOption.ordinal());
            putInt(KeyDefaultValuePair.MESSAGE_LED_COLOR.first, colorOption == null? 0 : colorOption.ordinal());

            Uri uri = serverParam.getSound();
            // defaultThemeName is the fallback title passed for the channel's sound. A channel
            // with no sound gives a null title, which is stored as noSoundName.
            String ringTone = uri == null ? null : ringtoneTitle(getActivity(), uri, NotificationsPrefStore.defaultThemeName);
            putString2(KeyDefaultValuePair.MESSAGE_SOUND_NAME.first, ringTone != null?  ringTone : NotificationsPrefStore.noSoundName);
            putString2(KeyDefaultValuePair.MESSAGE_SOUND_PATH.first, uri != null? uri.toString() : null);
        }
    }

    private void syncGroupChannel(NotificationManager mgr) {
        NotificationChannelUpdateParam serverParam;
        NotificationChannelUpdateParam localParam;
        // Sync group
        serverParam  = mgr.getChannelParam(NotificationChannelType.GROUPS);
        // Same comparison and write-back as syncPrivateChannel, against the GROUPS channel and the
        // group preference keys.
        localParam = buildChannelParam(true);
        localParam.setImportance(serverParam.getImportance());
        if (!localParam.equals(serverParam)) {
            LEDColorOptions colorOption = LEDColorOptions.fromColorOrDefault(serverParam.getLedColor(), KeyDefaultValuePair.GROUP_LED_COLOR.second);
            VibrateOptions vibrateOption = VibrateOptions.fromPattern(serverParam.getVibratePattern(), NotificationsPrefStore.VibrateOptions.DEFAULT);
            putInt(KeyDefaultValuePair.GROUP_VIBRATE.first, vibrateOption.ordinal());
            putInt(KeyDefaultValuePair.GROUP_LED_COLOR.first, colorOption == null? 0 : colorOption.ordinal());

            Uri uri = serverParam.getSound();
            String ringTone = uri == null ? null : ringtoneTitle(getActivity(), uri, NotificationsPrefStore.defaultThemeName);
            putString2(KeyDefaultValuePair.GROUP_SOUND_NAME.first, ringTone != null? ringTone : NotificationsPrefStore.noSoundName);
            putString2(KeyDefaultValuePair.GROUP_SOUND_PATH.first, uri != null? uri.toString() : null);
        }
    }

    private NotificationChannelUpdateParam buildChannelParam(boolean group) {
        // group true reads the group preferences and false the private-message ones; importance is
        // left unset for the caller to fill.
        NotificationChannelUpdateParam param = new NotificationChannelUpdateParam();
        param.setVibratePattern(NotificationsPrefStore.getVibrateOptions(group).getPattern());
        param.setSound(NotificationsPrefStore.getSoundUri(group));
        param.setLedColor(NotificationsPrefStore.getLedColor(group));
        return param;
    }

    /**
     * The title the system gives the picked sound. No URI (the picker's "None") or a sound
     * without a title gives the fallback name.
     */
    static String ringtoneTitle(Context context, Uri uri, String fallback) {
        // getActivity() returns null once the fragment is detached, so callers then get the
        // fallback.
        if (context == null || uri == null) {
            return fallback;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // RingtoneManager.getRingtone can return null for a URI it cannot open, so a title is read
        // only when a ringtone exists.
        String title = ringtone != null ? ringtone.getTitle(context) : null;
        return TextUtils.isEmpty(title) ? fallback : title;
    }
}
