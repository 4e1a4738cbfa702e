/*
 * Base class for the app's screens. onCreate locks phones to portrait, hides the title bar, makes
 * the window background transparent, sets up the analytics tracker, and loads the settings,
 * app-lock and anti-theft instances; it finishes the activity when settings or anti-theft are
 * unavailable. Subclasses call super.onCreate, then setContentView, then setupHeader, which looks
 * up the header views from that layout; the header help button sends clicks to onClick, which
 * opens a dialog through showDialog. onStart and onStop report visibility to the tracker, and
 * openDeviceAdminSettings opens the system admin screen for a given package.
 */
package com.meldarex.security;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.AppUtils;
import com.lantavia.applock.sdk.AppLockSdk;
import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.bd.android.shared.LicenseActivator;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

/**
 * A base class for all the application activities that need to have
 * a header with the app logo and a button with context-specific help information.
 */
public class BaseHelpActivity
        extends FragmentActivity
        implements View.OnClickListener {
    /* Instance of the Google Analytics tracker. */
    public static EasyTracker analyticsTracker = null;

    /* The header of the app. */
    protected View headerView = null;
    protected ToggleButton headerHelpButton = null;

    /* Application settings. */
    public AppSettings licenseManager = null;

    /**
     * This field is filled when the activity is constructed, before onCreate, so AppManager must
     * already exist; BDApplication.onCreate creates it before any activity starts.
     */
    protected AppManager preferences = AppManager
            .getExistingInstance();

    /* Anti-theft instance object. */
    public AntiTheftManager antiTheftSdk = null;
    
    /* App lock instance object. */
    public AppLockSdk appLockSdk = null;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Force portrait mode on phones. */
        if (AppUtils.isTablet(this) == false) {
            // Tablets keep their default orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        /* Hide the title bar.*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above only works before setContentView, which subclasses call after
        // this method returns.
        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.setBackgroundDrawableResource(R.color.transparent);

        /* Setup the Google Analytics singleton instance. */
        analyticsTracker = EasyTracker.getInstance(this);

        /* Get a instance of the app settings. */
        licenseManager = AppSettings
                .getExistingInstance();
        // Settings are null when the application setup was skipped, and the activity is then
        // finished.
        if (licenseManager == null) {
            finish();
        } else {
            // Initialize the appLockSdk.
            try {
                // An existing app-lock instance is reused; a ConfigException means none exists
                // yet, and one is created with the license activator.
                appLockSdk = AppLockSdk.getInstance();
            } catch (ConfigException ce) {
                appLockSdk = AppLockSdk.init(
                        getApplicationContext(),
                        com.bd.android.shared.LicenseActivator
                                .getInstance(getApplicationContext()));
            }
            try {
                // On failure a toast is shown, the activity is finished, and antiTheftSdk stays
                // null.
                antiTheftSdk = AntiTheftManager.requireInstance();
            } catch (ConfigException ce) {
                Toast.makeText(this, getString(R.string.app_init_error),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // analyticsTracker is static and assigned in onCreate, so it is set before onStart runs.
        analyticsTracker.activityStart(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        analyticsTracker.activityStop(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // Only the header help button is handled here; subclasses handle their own ids and pass
        // the rest up.
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.header_help_button:
                showDialog(4357);
                break;

            default:
                break;
        }
    }

    /**
     * Helper method for starting the Android settings for device administration.
     *
     * @param deviceAdmin Name of the device administration app.
     */
    @SuppressLint("NewApi")
	protected final void openDeviceAdminSettings(final String deviceAdmin) {
        final DevicePolicyManager mManager = (DevicePolicyManager)
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (mManager != null) {
            List<ComponentName> activeAdmins = null;

            /* Get the list of active device admins. */
            if (AppUtils.getSdkVersion() >= 8) {
                activeAdmins = mManager.getActiveAdmins();
            }
            if (activeAdmins != null) {
                for (final ComponentName admin : activeAdmins) {
                    if (admin != null) {
                        // Admins are matched by package name; each match starts the system
                        // DeviceAdminAdd screen with request code 13, so the result arrives in
                        // onActivityResult.
                        if (admin.getPackageName().equals(deviceAdmin)) {
                            final Intent intent = new Intent();
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.DeviceAdminAdd");
                            intent.putExtra(
                                    DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                    admin);
                            startActivityForResult(intent, 13);
                        }
                    }
                }
            }
        }
    }

    /**
     * Helper method for setting up the app header.
     *
     * @param hasHelp true if the current activity has context help.
     * @param res Icon id.
     * @param title String id.
     */
    protected final void setupHeader(final boolean hasHelp, final int res, final int title) {
        // The content view must contain the header layout, so setContentView has to come before
        // this call.
        final View topHeader = findViewById(R.id.header);
        final ImageView icon = ((ImageView) topHeader
                .findViewById(R.id.header_icon));
        if (icon != null) {
            // The default logo is set first; a non-zero res replaces it, and 0 keeps the default.
            icon.setImageResource(R.drawable.b_icon);
            if (res != 0) {
                icon.setImageDrawable(getResources().getDrawable(res));
            }

            final TextView role = ((TextView) topHeader
                    .findViewById(R.id.header_text));

            // A title of 0 keeps the text defined in the layout.
            if (title != 0) {
                role.setText(getString(title));
            }
            final ToggleButton helpButton = ((ToggleButton) topHeader
                    .findViewById(R.id.header_help_button));
            // INVISIBLE keeps the button's space, so the header does not shift on screens without
            // help.
            if (!hasHelp) {
                helpButton.setVisibility(View.INVISIBLE);
            } else {
                helpButton.setOnClickListener(this);
            }
        }
    }
}
