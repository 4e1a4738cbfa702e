/*
 * After ApplockListActivity's verify step calls onDone, opens PasswordActivity with request code
 * 6, the same code the list screen uses when started with set_pin.
 */
package com.meldarex.security.applock;

import android.content.Intent;

import com.meldarex.security.antitheft.PasswordActivity;
import com.meldarex.security.antitheft.VerifyCallback;

final class PinRequestCallback implements VerifyCallback
{
    final ApplockListActivity activity;

    PinRequestCallback(ApplockListActivity activity)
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
