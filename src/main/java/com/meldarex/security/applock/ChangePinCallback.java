/*
 * After the settings screen's verify step calls onDone, opens PasswordActivity with request code
 * 6, which AppLockSettingsActivity's onActivityResult consumes.
 */
package com.meldarex.security.applock;

import android.content.Intent;

import com.meldarex.security.antitheft.PasswordActivity;
import com.meldarex.security.antitheft.VerifyCallback;

final class ChangePinCallback implements VerifyCallback
{
    final AppLockSettingsActivity activity;

    ChangePinCallback(AppLockSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDone()
    {
        Intent i = new Intent(activity, PasswordActivity.class);
        activity.startActivityForResult(i, 6);
    }
}
