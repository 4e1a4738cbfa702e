/*
 * Handles three broadcast actions. A wrong-login broadcast clears the stored account token and
 * posts a sticky notification that opens LinkDeviceActivity. A pending-account broadcast records
 * whether the email is activated. The daily license-status alarm either re-arms itself or
 * re-activates the stored serial with an AlarmCallback, then reapplies the web-security state.
 * scheduleLicenseCheck arms that daily alarm. showLicenseNotification maps PromoNotification's
 * current state to a text, then posts or cancels a single notification id; it reads licenseInfo,
 * which only the license-status branch assigns, so it expects that branch to have run first.
 */
package com.meldarex.security;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.LicenseProdActivator;
import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.login.LinkDeviceActivity;

import license.PromoNotification;

/**
 * A broadcast receiver for the login, account and license status alarms.
 * <br>It displays notifications on the status bar for expired logins and license changes.
 */
public class AlarmReceiver
    extends BroadcastReceiver {
    /**
     * Assigned only in the LICENSE_STATUS branch of onReceive, just before the serial is
     * activated; showLicenseNotification reads the remaining days and the license type from it.
     */
    com.bd.android.shared.LicenseProdActivator licenseInfo = null;

    /**
     * Shows the promotional or license expiration notification for the
     * current license state.
     *
     * @param context - valid {@link Context} instance.
     */
    final void showLicenseNotification(final Context context) {
        // This sentinel state returns before anything is stored, posted or cancelled.
        final int state = PromoNotification.getCurrentState();
        if (state == -6546) {
            return;
        }
        final AppSettings settings = AppSettings.getExistingInstance();
        // Despite the getter's name, this holds the state recorded by the previous call, which is
        // compared with the current state below.
        final int lastState = settings.getLastPremiumNotificationDay();
        /* The expired states are checked again each time, other states only when they change. */
        if (lastState != 9 && lastState != 21 && lastState == state) {
            // Example: previous 5 and current 5 returns here; previous 9 and current 9 goes on,
            // and the weekly check in case 9 decides.
            return;
        }
        // The state is saved before any text is chosen, so a state that yields no text is still
        // recorded, and an unchanged state returns early next time.
        settings.setLastPremiumNotificationDay(state);
        String text = null;
        final int daysLeft = licenseInfo.getRemainingDays();
        final String licenseType = licenseInfo.getLicenseType();
        // These diagnostic lines go through the shared logError helper.
        com.bd.android.shared.AppUtils.logError("Notifications", "Days Left: " + daysLeft);
        com.bd.android.shared.AppUtils.logError("Notifications", "Last State Premium Notification: " + lastState);
        com.bd.android.shared.AppUtils.logError("Notifications", "Current State Premium Notification: " + state);

        // Promo mode uses its own set of states (2 to 21); otherwise only the 10x expiration
        // states below produce a text.
        if (PromoNotification.promoEnabled) {
            switch (state) {
                case 2:
                    text = context.getString(R.string.promo_trial_notif_2);
                    break;
                case 3:
                    text = context.getString(R.string.promo_trial_notif_3);
                    break;
                case 4:
                    text = context.getString(R.string.promo_trial_notif_4);
                    break;
                case 5:
                    // daysLeft fills the count in the format string; only states 5, 15, 16, 17,
                    // 102 and 103 use it.
                    text = context.getString(R.string.promo_trial_notif_5, Integer.valueOf(daysLeft));
                    break;
                case 6:
                    text = context.getString(R.string.promo_trial_notif_6);
                    break;
                case 7:
                    text = context.getString(R.string.promo_trial_notif_7);
                    break;
                case 8:
                    text = context.getString(R.string.promo_trial_notif_8);
                    break;
                case 9:
                    /* Show the expired notification at most once a week. */
                    if (Math.abs(System.currentTimeMillis() - settings.getLastZombieNotifTime()) > 604800000L) {
                        // The timestamp changes only when the text is actually shown, so the next
                        // expired notice comes at least 604800000 ms (7 days) later; Math.abs also
                        // treats a clock set backwards as elapsed time.
                        settings.setLastZombieNotifTime(System.currentTimeMillis());
                        text = context.getString(R.string.promo_trial_notif_expired);
                        break;
                    }
                    // Returning instead of breaking skips the cancel further down, so an expired
                    // notification already on screen stays there during the waiting week.
                    return;
                case 11:
                    text = context.getString(R.string.promo_renew_notif_1);
                    break;
                case 12:
                    text = context.getString(R.string.promo_renew_notif_2);
                    break;
                case 14:
                    text = context.getString(R.string.promo_renew_notif_4);
                    break;
                case 15:
                case 16:
                    text = context.getString(R.string.promo_renew_notif_5_6, Integer.valueOf(daysLeft));
                    break;
                case 17:
                    text = context.getString(R.string.promo_renew_notif_7, Integer.valueOf(daysLeft));
                    break;
                case 18:
                    text = context.getString(R.string.promo_renew_notif_8);
                    break;
                case 19:
                    text = context.getString(R.string.promo_renew_notif_9);
                    break;
                case 20:
                    text = context.getString(R.string.promo_renew_notif_10);
                    break;
                case 21:
                    /* Show the expired notification at most once a week. */
                    if (Math.abs(System.currentTimeMillis() - settings.getLastZombieNotifTime()) > 604800000L) {
                        settings.setLastZombieNotifTime(System.currentTimeMillis());
                        text = context.getString(R.string.promo_renew_notif_expired_zombie);
                        break;
                    }
                    return;
                // States with no case leave text null, so the notification is cancelled below.
                default:
                    break;
            }
        } else {
            // The countdown texts appear only for a known, non-trial license type; a null type
            // gets none of them.
            if (licenseType != null && !licenseType.equals("trial")) {
                switch (state) {
                    case 101:
                        text = context.getString(R.string.LicenseNotificationExpiration_1_day);
                        break;
                    case 102:
                    case 103:
                        text = context.getString(R.string.LicenseNotificationExpiration_x_days,
                                Integer.valueOf(daysLeft));
                        break;
                    default:
                        break;
                }
            }
            // This check runs after the switch, so state 105 shows the expired text for any
            // license type, trial included.
            if (state == 105) {
                text = context.getString(R.string.LicenseNotification_status_expired);
            }
        }

        // Cancelling on a null text removes a stale notification once the state no longer maps to
        // a message.
        if (text == null) {
            AppUtils.cancelNotification(397473);
            return;
        }

        // Tapping opens RegistrationActivity in upsell mode. NEW_TASK is required because the
        // activity is started from a non-activity context, and CLEAR_TOP reuses an open instance.
        final Intent upsell = new Intent(context, RegistrationActivity.class);
        upsell.putExtra("START_FOR_UPSELL", true);
        upsell.putExtra("UPSELL_FROM_NOTIFICATION", true);
        upsell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Notification notification = new Notification(
                R.drawable.icon_status, text,
                System.currentTimeMillis());
        // FLAG_CANCEL_CURRENT replaces any pending intent already held for this target, so the
        // extras set above are the ones delivered.
        notification.contentIntent = PendingIntent.getActivity(context,
                0, upsell, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        final RemoteViews contentView = new RemoteViews(
                context.getPackageName(),
                R.layout.custom_notification);
        contentView.setTextViewText(
                R.id.custom_notification_title,
                context.getString(R.string.app_name));
        contentView.setTextViewText(R.id.custom_notification_text,
                text);
        notification.contentView = contentView;

        // Posting under the same id that the cancel above uses means every call replaces the
        // previous license notification rather than adding another.
        BDApplication.instance.notificationManager.notify(397473, notification);
        // The text is also logged, but only in debuggable builds.
        if (com.bd.android.shared.AppUtils.isDebuggable(context)) {
            Log.e("AUTO", text);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        com.bd.android.shared.AppUtils.logError("AlarmReceiver", "main.AlarmReceiver onReceive "
                + intent.getAction());

        /* Handle the wrong login action. */
        if (action.equals("com.bd.android.shared.WRONG_LOGIN")) {
            // Without a username extra the broadcast is ignored and the token is kept.
            final String username = intent.getStringExtra("username");
            if (username != null) {
                String text = null;
                Intent notif = null;
                try {
                    // The token is cleared before anything is shown; if the anti-theft manager is
                    // not configured the method returns and posts no notification.
                    AntiTheftManager.requireInstance().clearAccountToken();
                } catch (ConfigException ce) {
                    return;
                }
                text = context.getString(R.string.notification_password_expired);
                notif = new Intent(context, LinkDeviceActivity.class);
                notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The username goes to LinkDeviceActivity with the tap.
                notif.putExtra("username", username);

                final Notification notification = new Notification(
                        R.drawable.icon_status, text,
                        System.currentTimeMillis());
                notification.contentIntent = PendingIntent.getActivity(context,
                        0, notif, PendingIntent.FLAG_CANCEL_CURRENT);
                // NO_CLEAR keeps this notification through "clear all"; only
                // cancelLoginNotification removes it, using the same id.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                final RemoteViews contentView = new RemoteViews(
                        context.getPackageName(),
                        R.layout.custom_notification);
                contentView.setTextViewText(
                        R.id.custom_notification_title,
                        context.getString(R.string.app_name));
                contentView.setTextViewText(R.id.custom_notification_text,
                        text);
                notification.contentView = contentView;

                BDApplication.instance.notificationManager.notify(
                        667277, notification);
            }
        }

        /* Handle the pending account status. */
        else if (action.equals("com.bd.android.shared.PENDING_ACCOUNT")) {
            // A missing extra defaults to false, which marks the email as activated.
            final boolean pending = intent.getBooleanExtra("pending", false);
            final AppSettings settings = AppSettings.getExistingInstance();
            settings.setEmailActivated(!pending);
        }

        /* Handle daily license checks */
        else if (action.equals("com.meldarex.security.action.LICENSE_STATUS")) {
            final AppSettings appSettings = AppSettings
                    .getExistingInstance();
            com.bd.android.shared.AppUtils.logError("Notifications",
                    "AM PRIMIT RECEIVER NOTIFICARI in ACTION_LICENSE_STATUS");
            // When promo notifications are turned off, the license part is skipped but the
            // web-security step below still runs.
            if (appSettings.isStatusPromoNotification()) {
                if (!PromoNotification
                        .isCheckDue()) {
                    // When no check is due, the alarm is only re-armed, and nothing is activated.
                    scheduleLicenseCheck(context);
                } else {
                    AlarmCallback ac = new AlarmCallback(this, context);
                    // licenseInfo is set here so that showLicenseNotification can read it later;
                    // activation runs only if an instance exists.
                    licenseInfo = LicenseProdActivator
                            .getInstance();
                    if (licenseInfo != null) {
                        // The stored key is re-activated with callgoogle true, and results go to
                        // the AlarmCallback built above.
                        BDApplication.instance.activateSerial(AppSettings
                                .getExistingInstance().getLicenseKey(), ac, true);
                    }
                }
            }
            // This writes the current enabled state back on every daily run; a ConfigException
            // ends the handler quietly.
            try {
                WebSecurityManager
                        .getInstance()
                        .setEnabled(
                                WebSecurityManager.getInstance()
                                        .isEnabled());
            } catch (ConfigException ce) {
                return;
            }
        }
    }

    /**
     * Cancels the notification for reporting account expiration.
     */
    public static void cancelLoginNotification() {
        // Uses the same id as the wrong-login notification posted in onReceive.
        AppUtils.cancelNotification(667277);
    }

    /**
     * Sets the alarm for the daily check of the license status.
     *
     * @param context - valid {@link Context} instance.
     */
    public static void scheduleLicenseCheck(final Context context) {
        final AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0, the same action and this receiver class identify one alarm, and
        // FLAG_CANCEL_CURRENT replaces it, so repeated calls from onCreate and onReceive never
        // stack up alarms.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class)
                        .setAction("com.meldarex.security.action.LICENSE_STATUS"),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC does not wake the device, so a due check runs when the device is next awake. The
        // first run is at getNextCheckTime, then every 86400000 ms (24 hours).
        alarmMgr.setRepeating(AlarmManager.RTC, PromoNotification
                .getNextCheckTime(), 86400000L, alarmIntent);
    }
}
