package com.meldarex.security.applock;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.google.analytics.tracking.android.au;
import com.google.analytics.tracking.android.p_2;

/**
 * Click handler for a lock toggle. The view's tag holds the package name, and its checked state
 * becomes the new lock state.
 */
final class AppLockToggleListener implements android.view.View.OnClickListener {

    final ApplockListAdapter owner;

    AppLockToggleListener(ApplockListAdapter applocklistadapter) {
        super();
        owner = applocklistadapter;
    }

    public final void onClick(View view) {
        String s = (String) view.getTag();
        boolean locked = ((CompoundButton) view).isChecked();
        try {
            // The lock is applied before the analytics call, so a null tracker never stops it. An
            // exception from either step is caught and dropped.
            owner.appLockManager.setLocked(s, locked);

            p_2 analyticstracker = p_2.a((Context) owner.context);
            if (analyticstracker != null) {
                String action;
                if (locked)
                    action = "lock";
                else
                    action = "unlock";
                analyticstracker.a(au.a("applock", action, s, null).a());
            }
        } catch (Exception exception) {
        }
    }
}
