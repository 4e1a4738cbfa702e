/*
 * Hosts the privacy advisor's app list, either in a one-pane layout where details open in
 * AppDetailsActivity or in a two-pane layout with an AppDetailsFragment beside the list. The
 * activity holds the current risk filter and the selected app. AppsFragment reads the filter
 * through getFilter, rebuilds its list and hands it back through setApps, and row taps come back
 * through setApp. Scan start and finish events from CluefulScanManager are forwarded to a Handler
 * as messages, and refreshUpdateLayout shows scan progress or the last scan status. Uninstall
 * results and filter choices return through onActivityResult under request codes 1 and 2.
 */
package com.meldarex.security.clueful;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.clueful.sdk.CluefulSdk;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.meldarex.security.BDApplication;
import com.meldarex.security.R;
import com.meldarex.security.ui.HelpDialog;

import java.util.List;

public class AppsActivity extends FragmentActivity implements AppDetailsHost,
        AppsFragmentCallback, StatusListener {
    private View headerView;
    /**
     * The intent the activity was created with; setApps reads MODE from it, and onNewIntent does
     * not replace it.
     */
    private Intent launchIntent;
    AppDetailsFragment detailsFragment;
    AppsFragment appsFragment;
    /**
     * Receives message 2 on scan start and 1 on scan finish from the listener callbacks, and
     * message 3 from refreshUpdateLayout.
     */
    Handler handler = new AppsActivityHandler(this);
    /**
     * Package name that setApps tries to select first in the two-pane layout; it is cleared once a
     * selection is made there.
     */
    private String pendingPackage;
    int filter;

    /**
     * The app shown in the details view and the target of the uninstall and share actions; null
     * until setApp or setApps picks one.
     */
    private AppRecord selectedApp;
    /**
     * Set while FilterDialog is open so that repeated taps don't start it twice; onActivityResult
     * clears it for any request code.
     */
    private boolean filterDialogOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait; tablets are left unchanged.
        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        CluefulScanManager.instance.loadRiskLevelStrings();

        launchIntent = getIntent();
        // Read before setContentView because the list fragment calls getFilter during creation
        // to get this value. Integer.MAX_VALUE means no filter, which is the same value the "show
        // all" row of FilterDialog carries.
        filter = launchIntent.getIntExtra("APPS_FILTER", Integer.MAX_VALUE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_activity);
        // A null detailsFragment means the layout has only the list pane; setApp, setApps and
        // onActivityResult branch on it.
        appsFragment = (AppsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.apps_activity_fragment);
        detailsFragment = (AppDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.apps_details_fragment);

        headerView = findViewById(R.id.header);
        ((ImageView) headerView.findViewById(R.id.header_icon))
                .setImageResource(R.drawable.icon_privacyadvisor_titlebar);
        ((TextView) headerView.findViewById(R.id.header_text))
                .setText(R.string.privacy_advisor_title);
        headerView.findViewById(R.id.header_help_button).setOnClickListener(
                new AppsDialogListener(this));

        // Paired with removeListener in onDestroy.
        CluefulScanManager.instance.addListener(this);

        // A scan starts only when the SDK is not already running one, so reopening the screen
        // during a scan does not start a second one.
        if (!CluefulSdk.getInstance().isRunning()) {
            CluefulScanManager.instance.startScan();
        }
    }

    @Override
    public void onBackPressed() {
        // Manager state is reset on leaving only when no scan is running; a running scan is left
        // alone.
        if (!CluefulScanManager.scanInProgress) {
            CluefulScanManager.getInstance().reset();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        CluefulScanManager.instance.removeListener(this);
        appsFragment = null;
        detailsFragment = null;

        // In MODE 2 the stored results for the current filter are dropped. Boxing with
        // Integer.valueOf selects remove(Object), so the filter value is matched rather than used
        // as a position.
        int mode = getIntent().getIntExtra("MODE", 1);
        if (mode == 2) {
            CluefulScanManager.getInstance().resultsByRisk
                    .remove(Integer.valueOf(filter));
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUpdateLayout();
        CluefulScanManager.instance.refreshIfExpired();
    }

    /**
     * Shows the update strip while a scan runs, or a one-time status message after it ends; each
     * status message also posts message 3 to the handler after 3000 ms.
     */
    final void refreshUpdateLayout() {
        CluefulScanManager scanManager = CluefulScanManager.instance;
        View updateLayout = findViewById(R.id.apps_activity_update_layout);
        TextView updateMessage = (TextView) updateLayout
                .findViewById(R.id.update_message);

        // scanStatus is not touched during a scan, so its result is reported on the first call
        // after the scan ends.
        if (CluefulScanManager.scanInProgress) {
            updateLayout.setVisibility(View.VISIBLE);
            updateMessage.setText(R.string.cloud_wait);

            View progressImageView = updateLayout
                    .findViewById(R.id.update_loading);
            AnimationDrawable progressAnimation = (AnimationDrawable) progressImageView
                    .getBackground();
            progressAnimation.start();
        } else {
            // Status -2 gets the connect_internet text and any other nonzero status gets
            // server_down; status 0 hides the strip.
            if (scanManager.scanStatus == -2) {
                updateLayout.setVisibility(View.VISIBLE);
                updateMessage.setText(R.string.connect_internet);
                handler.sendEmptyMessageDelayed(3, 3000L);
            } else if (scanManager.scanStatus != 0) {
                updateLayout.setVisibility(View.VISIBLE);
                updateMessage.setText(R.string.server_down);
                handler.sendEmptyMessageDelayed(3, 3000L);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // On API 14 and 15 the strip is not hidden here; message 3 is posted after 100 ms
                // instead.
                handler.sendEmptyMessageDelayed(3, 100L);
            } else {
                updateLayout.setVisibility(View.GONE);
            }
            // Resetting to 0 makes each status message appear once; the next call hides the strip
            // unless a new status has been set.
            scanManager.scanStatus = 0;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the filter is taken from the new intent; launchIntent and getIntent() keep the
        // first one, so MODE still comes from it.
        setFilter(intent.getIntExtra("APPS_FILTER", Integer.MAX_VALUE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        filterDialogOpen = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                // Only the two-pane layout acts on this result; in the one-pane layout a code 1
                // result changes nothing here.
                if (detailsFragment != null) {
                    final EasyTracker tracker = EasyTracker.getInstance(this);
                    // Privacy levels 1 to 3 set a screen name for the uninstall hit; any other
                    // level sends the hit with whatever screen name the tracker already holds.
                    switch (detailsFragment.getPrivacyLevel()) {
                    case 1:
                        tracker.set("&cd", "clueful/uninstall_orange_app");
                        break;
                    case 2:
                        tracker.set("&cd", "clueful/uninstall_half_orange_app");
                        break;
                    case 3:
                        tracker.set("&cd", "clueful/uninstall_red_app");
                        break;
                    default:
                    }
                    tracker.send(MapBuilder.createAppView().build());

                    // Moves the selection to a neighbour of the removed app. With 3 apps, index 2
                    // picks index 1 and index 0 picks index 1; a lone app has no neighbour, so the
                    // activity finishes. An app missing from the list gives index -1, so the first
                    // app is picked.
                    List apps = appsFragment.getApps();
                    int index = apps.indexOf(selectedApp);
                    selectedApp = null;
                    if (index + 1 < apps.size()) {
                        selectedApp = (AppRecord) apps.get(index + 1);
                    } else if (index > 0) {
                        selectedApp = (AppRecord) apps.get(index - 1);
                    }
                    if (selectedApp != null) {
                        appsFragment.setSelectedApp(selectedApp);
                        detailsFragment.populateClues();
                    } else {
                        finish();
                    }
                }

                break;

            case 2:
                // FilterDialog returns the chosen level in FILTER; Integer.MAX_VALUE is the
                // show-all row.
                setFilter(data.getIntExtra("FILTER", Integer.MAX_VALUE));
                break;
            }
        } else {
            // Any result other than RESULT_OK, such as a cancelled uninstall or a dismissed
            // FilterDialog, clears the flag that onPrimaryAction set.
            CluefulScanManager scanManager = CluefulScanManager.instance;
            scanManager.pendingScoreNotify = false;
        }
    }

    @Override
    public final int getFilter() {
        // AppsFragment stores it as filterType.
        return filter;
    }

    @Override
    public final void setApp(AppRecord app) {
        selectedApp = app;

        // One-pane layout: the app is handed over through CluefulScanManager.currentResult rather
        // than an intent extra, and the result comes back under request code 1.
        if (detailsFragment == null) {
            // the app displays 1 fragment and the details are on another
            // activity
            final Intent appIntent = new Intent(BDApplication.instance,
                    AppDetailsActivity.class);

            CluefulScanManager.instance.currentResult = app;
            startActivityForResult(appIntent, 1);
        } else {
            // Two-pane layout: highlight the row and refill the details view in place.
            appsFragment.setSelectedApp(app);
            detailsFragment.populateClues();
        }
    }

    @Override
    public final void onScanStarted() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public final void onScanFinished() {
        handler.sendEmptyMessage(1);
    }

    private void setFilter(int filterLevel) {
        // Stores the level and asks the fragment to rebuild; before the fragment has been found,
        // only the field changes.
        filter = filterLevel;

        if (appsFragment != null) {
            appsFragment.refreshScore();
        }
    }

    @Override
    public final AppRecord getApp() {
        return selectedApp;
    }

    @Override
    public final void onPrimaryAction() {
        CluefulScanManager scanManager = CluefulScanManager.instance;
        // Set before the uninstall screen opens; onActivityResult clears it unless the result is
        // RESULT_OK.
        scanManager.pendingScoreNotify = true;

        // Builds a package: URI from appName for ACTION_DELETE; the result returns under request
        // code 1.
        Uri packageURI = Uri.fromParts("package", selectedApp.appName, null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        try {
            startActivityForResult(uninstallIntent, 1);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onSecondaryAction() {
        ShareHelper.share(0, selectedApp, this);
    }

    @Override
    public final void setApps(List apps) {
        // The selection is reset first, so in the one-pane layout it stays null until setApp is
        // called.
        selectedApp = null;
        if (apps.size() > 0) {
            if (detailsFragment != null) {
                int index = 0;
                // Looks for pendingPackage by appName. For example, with apps a, b, c a pending b
                // gives index 1, while an unknown name runs the index to 3, which equals the size
                // and falls back to 0.
                if (pendingPackage != null) {
                    while (index < apps.size()
                            && !((AppRecord) apps.get(index)).appName
                                    .equals(pendingPackage)) {
                        index++;
                    }
                }
                selectedApp = (AppRecord) apps.get(index == apps.size() ? 0
                        : index);
                appsFragment.setSelectedApp(selectedApp);
                pendingPackage = null;
            }
            // In MODE 2 a non-empty list also starts AppsUpdateRunnable on a new thread.
            if (launchIntent.getIntExtra("MODE", 1) == 2) {
                new Thread(new AppsUpdateRunnable(this)).start();
            }
        }

        // Called even for an empty list, when selectedApp is null.
        if (detailsFragment != null) {
            detailsFragment.populateClues();
        }
    }

    @Override
    public final void showFilterDialog() {
        if (!filterDialogOpen) {
            filterDialogOpen = true;
            Intent filterIntent = new Intent(BDApplication.instance,
                    FilterDialog.class);
            startActivityForResult(filterIntent, 2);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 3 shows the help text through HelpDialog; for every id the return value comes from
        // the superclass.
        switch (id) {
        case 3:
            HelpDialog.showHelpDialog(this, getString(R.string.privacy_advisor_title),
                    getString(R.string.help_clueful_about));

            break;

        default:
            break;
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
