/*
 * Shows a two-row list of invite methods (SMS, then email) and starts the contact-invite flow for
 * the tapped one. A tap sets inviteMode, directly for email or after the SMS charges dialog is
 * confirmed. inviteContacts then checks the contacts permission on the hosting MainActivity. With
 * permission it opens the invite screen with that mode; without it, it requests permission with
 * code 100. When a granted result for code 100 arrives, the local-broadcast receiver registered in
 * onCreate calls inviteContacts again, and inviteMode carries the chosen method across that round
 * trip.
 */
package com.elvavo.elvavo.ui.addfriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.InviteUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.util.List;

public class AddFriendsInviteFragment extends ElvavoFragmentBase implements AdapterView.OnItemClickListener {
    private static final String TAG = "AddFriendsInviteFragment";

    private ListView methodList;

    /**
     * Each constant pairs the icon and the label string resource that InviteAdapter.getView shows
     * for its row.
     */
    enum InviteMethod {
        SMS(R.drawable.ic_find_friends_invite_sms, R.string.EARN_CREDIT_TYPE_INVITE_NATIVE_SMS),
        EMAIL(R.drawable.ic_find_friends_invite_email, R.string.EARN_CREDIT_TYPE_INVITE_EMAIL);


        private int drawableRes;
        private int displayNameRes;

        public int getDrawable() {
            return drawableRes;
        }

        public int getDisplayName() {
            return displayNameRes;
        }


        InviteMethod(int drawableRes, int displaynameRes) {
            this.drawableRes = drawableRes;
            this.displayNameRes = displaynameRes;
        }
    }

    // 10: SMS invite, 20: email invite
    int inviteMode = 10;
    private InviteAdapter inviteAdapter = null;

    /**
     * Backs the method list with a fixed list of InviteMethod values; getItem returns the enum
     * itself, which onItemClick casts back.
     */
    class InviteAdapter extends BaseAdapter {
        private List<InviteMethod> methods;

        public InviteAdapter(List<InviteMethod> methods) {
            this.methods = methods;
        }

        @Override
        public int getCount() {
            return methods.size();
        }

        @Override
        public Object getItem(int position) {
            return methods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView icon;
            TextView name;
            // A row is inflated only when the ListView offers no recycled view. The icon and label
            // are looked up and set again on every call, so a reused row never keeps the previous
            // method's content.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.add_freinds_invite_friends_item, parent, false);
            }
            icon = (ImageView) convertView.findViewById(R.id.invite_method_icon);
            name = (TextView) convertView.findViewById(R.id.invite_method_name);
            icon.setImageResource(methods.get(position).getDrawable());
            name.setText(methods.get(position).getDisplayName());
            return convertView;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so a permission result can still
        // reach the fragment while only its view is destroyed. Only broadcasts with exactly this
        // action reach permissionReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.add_friends_invite, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.info(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Invite screen", TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and drops the ListView reference so the fragment does not hold the
        // destroyed view hierarchy; setupList rebuilds both when a new view is created.
        methodList.setAdapter(null);
        methodList.setOnItemLongClickListener(null);
        methodList = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering needs a Context, so this step is skipped when no activity is attached.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
        }
    }

    @Override
    public void onConnected(IElvavoConnect iElvavoConnect) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes straight from the list and indexes the adapter's methods in the order
        // setupList added them: 0 is SMS and 1 is email.
        InviteMethod selected = (InviteMethod) inviteAdapter.getItem(position);
        if (selected != null) {
            switch (selected) {
                case EMAIL:
                    inviteMode = 20;
                    inviteContacts();
                    break;

                case SMS:
                    // For SMS, inviteMode and the invite flow are only reached when the dialog
                    // invokes this listener, so until then both the mode and the screen stay as
                    // they were.
                    InviteUtils.showSmsChargesDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            inviteMode = 10;
                            inviteContacts();
                        }
                    });
                    break;
            }
        }
    }

    public void setupList(View v) {
        methodList = (ListView) v.findViewById(R.id.add_friends_method_list);
        List<InviteMethod> inviteList = Lists.newArrayList();
        inviteList.add(InviteMethod.SMS);
        inviteList.add(InviteMethod.EMAIL);
        inviteAdapter = new InviteAdapter(inviteList);
        methodList.setAdapter(inviteAdapter);
        methodList.setOnItemClickListener(this);

    }

    /**
     * Can run twice per invite: once from a tap and again from permissionReceiver after the
     * contacts permission is granted, each time reading the current inviteMode. It returns without
     * doing anything if no activity is attached, and the host must be a MainActivity or the cast
     * fails.
     */
    final void inviteContacts() {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        //  Ask for contacts access before inviting.
        if (activity.hasAllPermissions(PermissionRequestAction.AccessContact)) {
            InviteUtils.showInviteFriendsFragment(activity, inviteMode);
        } else {
            // Request code 100 is the value permissionReceiver checks, so the two must stay equal.
            activity.requestPermissionAction(PermissionRequestAction.AccessContact, 100);
        }
    }

    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to -1 and false, which both fail the check below, so an
            // incomplete broadcast is ignored. Example: code 100 with granted true re-enters
            // inviteContacts, while code 100 with granted false does nothing and leaves the user
            // on this list.
            final int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            final boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);

            if (requestCode != 100 || !granted) {
                return;
            }
            inviteContacts();
        }
    };
}
