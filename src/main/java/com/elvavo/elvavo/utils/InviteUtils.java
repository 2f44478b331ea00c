/*
 * Builds and launches invitation messages for the app. showInviteDialog shows a two-item chooser.
 * Item 0 first shows an SMS-charges reminder, and its OK button sends an SMS invite; item 1 sends
 * an email invite straight away; each send is logged to Analytics. The create*Intent methods build
 * ACTION_SENDTO intents that carry the same localized greeting with the mobile URL, and the send*
 * methods start them, the email one through a system chooser. showInviteFriendsFragment separately
 * navigates to the invite-friends screen.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.common.base.Joiner;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.InviteFriendsFragment;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InviteUtils {
    public static void sendEmailInvite(final Context context, final Set<String> recipients) {
        // Wrapping the intent in a chooser lets the user pick among the apps that handle the
        // mailto intent, under the SELECT_ACTION title.
        context.startActivity(Intent.createChooser(createEmailIntent(context, recipients), context.getString(R.string.SELECT_ACTION)));
    }

    public static Intent createEmailIntent(final Context context, final Set<String> recipients) {
        String to = "";

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", to, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.elvavo_right_now));
        // The body is ss_hi_i_am formatted with the mobile URL string as its single argument.
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.ss_hi_i_am, context.getString(R.string.conf_company_mobile_url)));
        // Recipients go in as a BCC array, which keeps their addresses hidden from one another. A
        // null or empty set adds no BCC extra at all.
        if (recipients != null && !recipients.isEmpty()) {
            emailIntent.putExtra(Intent.EXTRA_BCC, recipients.toArray(new String[recipients.size()]));
        }
        return emailIntent;
    }

    public static void sendSmsInvite(final Context context, final Set<String> recipients) {
        context.startActivity(createSmsIntent(context, recipients));
    }

    public static Intent createSmsIntent(final Context context, final Set<String> recipients) {
        // Recipients are joined into the smsto: URI itself, so the messaging app receives them as
        // the target addresses.
        String to = joinRecipients(recipients);

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        // This is the same greeting as the email body. sms_body is the extra key that messaging
        // apps read for prefilled text.
        smsIntent.putExtra("sms_body", String.format(context.getString(R.string.ss_hi_i_am), context.getString(R.string.conf_company_mobile_url)));
        return smsIntent;
    }

    private static String joinRecipients(final Set<String> recipients) {
        String to = "";
        // The separator comes from PhoneUtil.getBrandSeparator. skipNulls drops null entries,
        // where Joiner would otherwise throw. For example, with ";" as the separator, two numbers
        // and a null become the two numbers joined by a single ";".
        final Joiner joiner = Joiner.on(PhoneUtil.getBrandSeparator()).skipNulls();
        if (recipients != null && !recipients.isEmpty()) {
            to =joiner.join(recipients);
        }
        return to;
    }

    /**
     * The chooser indexes follow the order in which showInviteMethodDialog adds its items: 0 is
     * SMS and 1 is email.
     */
    public static void showInviteDialog(final Fragment fragment, final Set<String> recipients) {
        // getActivity returns null when the fragment is detached. The null check in
        // showInviteMethodDialog then makes the whole call a no-op, and the click handlers check
        // again because they run later.
        final FragmentActivity activity = fragment.getActivity();
        InviteUtils.showInviteMethodDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case 0:
                        InviteUtils.showSmsChargesDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity != null) {
                                    InviteUtils.sendSmsInvite(activity, recipients);
                                    Analytics.logEvent(EventCategories.EarnCredit.Single.inviteBySms);
                                }
                            }
                        });
                        break;
                    case 1:
                        if (activity != null) {
                            // Email invites pass null recipients, so the intent carries no BCC and
                            // the user picks addresses in the mail app.
                            InviteUtils.sendEmailInvite(activity, null);
                            Analytics.logEvent(EventCategories.EarnCredit.Single.inviteByEmail);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private static void showInviteMethodDialog(final Context context, final DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }

        final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(
                context, R.string.ss_invite_to_elvavo, 0, 0);
        final List<String> items = new ArrayList<>();
        items.add(0, context.getString(R.string.VERIFICATION_SMS));
        items.add(1, context.getString(R.string.via_email_invitation));
        // The listener receives the clicked index as which, and showInviteDialog switches on that
        // value.
        builder.setItems(items.toArray(new String[items.size()]), listener);
        builder.create().show();
    }

    public static void showSmsChargesDialog(final Context context, final DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }

        final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(
                context, R.string.reminder, R.string.SMS_charges_reminder, 0);
        // Only OK runs the listener. Cancel has a null listener, so it just dismisses the dialog
        // and nothing is sent.
        builder.setPositiveButton(R.string.ALERT_POPUP_OK, listener);
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.show();
    }

    public static void showInviteFriendsFragment(final MainActivity activity, final int type) {
        if (activity != null) {
            // Replaces the current screen with InviteFriendsFragment for the given type, using the
            // ADD back-stack strategy. A null activity does nothing.
            activity.getNavigationManager().beginTransaction()
                    .replace(InviteFriendsFragment.newInstance(type))
                    .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                    .commit();
        }
    }
}
