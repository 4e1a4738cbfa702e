package com.meldarex.security.applock;

import com.meldarex.security.antitheft.VerifyCallback;

final class NotificationToggleCallback implements VerifyCallback
{
    final AppLockSettingsActivity activity;

    NotificationToggleCallback(AppLockSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDone()
    {
        // Re-applies the flip that onClick undid, then enables or disables new-app notifications to match.
        activity.notificationToggle.setChecked(!activity.notificationToggle.isChecked());
        activity.appLockSdk.setNotificationsEnabled(activity.notificationToggle.isChecked());
    }
}
