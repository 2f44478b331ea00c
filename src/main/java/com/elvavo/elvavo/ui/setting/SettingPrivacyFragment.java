/*
 * Shows the privacy settings as two RecyclerView lists backed by PrivacyAdapter. The first list
 * holds blocked users, last seen and read receipts; the second holds calls, messages and groups
 * from unknown contacts. onCreateView builds the item holders from current ClientPreference values
 * and registers this fragment as the click listener on both adapters. A click on the blocked-users
 * row opens the blocked contact list, and any other row is treated as a switch and handed to the
 * inherited commitSetting. onSettingToggled enables or disables both lists together.
 */
package com.elvavo.elvavo.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.setting.PrivacyAdapter.BaseDataHolder;
import com.elvavo.elvavo.ui.setting.PrivacyAdapter.PrivacyItemClickListener;
import com.elvavo.elvavo.ui.setting.PrivacyAdapter.SwitchDataHolder;
import com.elvavo.elvavo.ui.setting.SettingBaseFragment.SettingType;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;

import proguard.annotation.Keep;

@Keep
public class SettingPrivacyFragment extends CommitSettingsFragment implements PrivacyItemClickListener {

    private ArrayList<BaseDataHolder> chatItems = new ArrayList<>();
    private ArrayList<BaseDataHolder> listItems = new ArrayList<>();

    private PrivacyAdapter chatAdapter;
    private PrivacyAdapter listAdapter;

    private RecyclerView chatRecyclerView;
    private RecyclerView listRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into options-menu callbacks; the title and icon resources set next are inherited
        // fields.
        setHasOptionsMenu(true);
        titleRes = R.string.setting_privacy;
        iconRes = R.drawable.ic_arrow_left_white_24dp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_privacy, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Privacy Settings screen", SettingPrivacyFragment.class.getSimpleName());
    }

    private void initViews(View rootView){
        // The adapters are built first so that each RecyclerView gets an adapter that already
        // holds its items.
        createAdapters();

        chatRecyclerView = (RecyclerView) findView(rootView, R.id.privacy_settings_chat_list);
        chatRecyclerView.setAdapter(chatAdapter);

        listRecyclerView = (RecyclerView) findView(rootView, R.id.privacy_settings_list);
        listRecyclerView.setAdapter(listAdapter);
    }

    private void createAdapters() {

        chatAdapter = new PrivacyAdapter();

        // The blocked-users row is a plain BaseDataHolder rather than a switch, and onItemClick
        // routes it by its BlockedList type.
        chatItems.add(new BaseDataHolder(SettingType.BlockedList, R.string.Blocked_Users, 0));
        // Each switch shows the inverse of its stored preference: when lastSeenHidden is enabled
        // the switch starts off, and when it is disabled the switch starts on.
        chatItems.add(new SwitchDataHolder(SettingType.LastSeen,
                R.string.LAST_SEEN_SETTINGS_SHARE,
                R.string.LAST_SEEN_SETTINGS_NOTE,
                !ClientPreference.lastSeenHidden.isEnabled()));
        chatItems.add(new SwitchDataHolder(SettingType.DisplayedReceipt,
                R.string.settings_send_read_messages_header,
                R.string.settings_send_read_messages_text,
                !ClientPreference.displayedReceiptDisabled.isEnabled()));

        chatAdapter.setItems(chatItems);
        chatAdapter.setItemClickListener(this);

        listAdapter = new PrivacyAdapter();

        // The same inversion applies here: with blockUnknownCall enabled, this switch starts
        // unchecked.
        listItems.add(new SwitchDataHolder(SettingType.CallsFromUnknown,
                R.string.unknown_calls_prevent,
                R.string.unknown_calls_android,
                !ClientPreference.blockUnknownCall.isEnabled()));
        listItems.add(new SwitchDataHolder(SettingType.MessageFromUnknown,
                R.string.unknown_message_prevent,
                R.string.unknown_message_android,
                !ClientPreference.blockUnknownIm.isEnabled()));
        listItems.add(new SwitchDataHolder(SettingType.GroupsByUnknown,
                R.string.unknown_group_prevent,
                R.string.unknown_group_android,
                !ClientPreference.blockUnknownGroup.isEnabled()));

        listAdapter.setItems(listItems);
        listAdapter.setItemClickListener(this);
    }

    @Override
    protected void onSettingToggled(boolean enabled) {

        // The list fields stay null until onCreateView has run initViews, so a toggle before that
        // skips the lists.
        if (chatRecyclerView != null) {
            chatRecyclerView.setEnabled(enabled);
        }

        if (listRecyclerView != null) {
            listRecyclerView.setEnabled(enabled);
        }

    }

    @Override
    public void onItemClick(View view, BaseDataHolder dataHolder) {

        // Only BlockedList is routed by type. Every other type is cast to SwitchDataHolder and the
        // clicked view to SwitchCompat, so a new non-switch row type needs its own case here or
        // these casts throw ClassCastException.
        switch (dataHolder.settingType) {
            case BlockedList:
                openBlockedContacts();
                break;
            default:
                SwitchDataHolder switchItem = (SwitchDataHolder) dataHolder;
                // commitSetting receives the holder's current value together with the clicked
                // switch and its setting type.
                commitSetting(switchItem.value, (SwitchCompat) view, switchItem.settingType);
        }

    }

    /**
     * Requires the host activity to be a MainActivity; its navigation manager replaces the current
     * fragment with the blocked contact list.
     */
    private void openBlockedContacts() {

        ((MainActivity) getActivity())
                .getNavigationManager()
                .beginTransaction()
                .replace(FragmentInfo.BLOCKED_CONTACT_LIST)
                .commit();
    }
}
