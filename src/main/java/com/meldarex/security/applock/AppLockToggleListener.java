/*
 * Turns a click on a lock toggle into a lock change: the view's tag gives the package name and its
 * checked state gives the new setting, both passed to the owning adapter's lock manager, followed
 * by a lock or unlock analytics event. Exceptions from either step are swallowed.
 */
package com.meldarex.security.applock;

import android.view.View;
import android.widget.CompoundButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

final class AppLockToggleListener implements android.view.View.OnClickListener {

    final ApplockListAdapter owner;

    AppLockToggleListener(ApplockListAdapter applocklistadapter) {
        super();
        owner = applocklistadapter;
    }

    public final void onClick(View view) {
        // These casts sit outside the try, so a tag that is not a String, or a view that is not a
        // CompoundButton, throws from onClick.
        String s = (String) view.getTag();
        boolean locked = ((CompoundButton) view).isChecked();
        try {
            owner.appLockManager.setLocked(s, locked);

            EasyTracker analyticstracker = EasyTracker.getInstance(owner.context);
            if (analyticstracker != null) {
                String action;
                if (locked)
                    action = "lock";
                else
                    action = "unlock";
                analyticstracker.send(MapBuilder.createEvent("applock", action, s, null).build());
            }
        } catch (Exception exception) {
        }
    }
}
