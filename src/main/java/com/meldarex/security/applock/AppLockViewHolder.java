/*
 * Groups the icon, title, description and toggle views of one app lock list row with the adapter
 * that owns the row, so code in the package can reach a row's widgets through one object.
 */
package com.meldarex.security.applock;

import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.security.ui.BDToggleButton;

final class AppLockViewHolder {

    ImageView icon;
    TextView titleText;
    TextView descriptionText;
    BDToggleButton toggleButton;

    final ApplockListAdapter parent;

    private AppLockViewHolder(ApplockListAdapter applocklistadapter) {
        super();
        parent = applocklistadapter;
    }

    AppLockViewHolder(ApplockListAdapter applocklistadapter, byte byte0) {
        this(applocklistadapter);
    }
}
