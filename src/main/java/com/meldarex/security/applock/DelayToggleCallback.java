/*
 * Completes the app lock toggle after verify: flips the toggle back to the user's choice and
 * stores that state through the activity's antiTheftSdk with setAppLockEnabled.
 */
package com.meldarex.security.applock;

import com.meldarex.security.antitheft.VerifyCallback;

final class DelayToggleCallback implements VerifyCallback
{
    final AppLockSettingsActivity activity;

    DelayToggleCallback(AppLockSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDone()
    {
        activity.delayToggle.setChecked(!activity.delayToggle.isChecked());
        activity.antiTheftSdk.setAppLockEnabled(activity.delayToggle.isChecked());
    }
}
