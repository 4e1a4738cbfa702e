/*
 * Acts as the app's entry screen, and onCreate picks one of three paths from the license state:
 * the EULA page, the splash screen started for result, or the dashboard with a feature grid, a
 * threat list inside a drawer and an orange trial or renewal banner. On the dashboard path the
 * activity registers with MalwareDatabase, so onListChanged posts a MalwareListRefresher to the UI
 * thread while the activity is resumed, and refreshMalwareStatus derives a threat bit mask that
 * drives the status text, colour and list pruning. Feature taps are gated by
 * LicenseActivator.isFeatureAllowed and fall back to a premium dialog. The EULA and splash results
 * come back through onActivityResult, which calls restartActivity so that onCreate runs again
 * against the new state.
 */
package com.meldarex.security;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.LicenseListener;
import com.lantavia.scanner.ApkScanner;
import com.lantavia.scanner.DeviceUtils;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.antimalware.MalwareActivity;
import com.meldarex.security.antimalware.MalwareDatabase;
import com.meldarex.security.antimalware.MalwareEntry;
import com.meldarex.security.antimalware.MalwareListAdapter;
import com.meldarex.security.antimalware.MalwareListListener;
import com.meldarex.security.antimalware.ScanNotifier;
import com.meldarex.security.antitheft.AntitheftActivityNew;
import com.meldarex.security.applock.ApplockListActivity;
import com.meldarex.security.clueful.CluefulIntroActivity;
import com.meldarex.security.websecurity.WebSecurityActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import license.PromoNotification;

import org.acra.ACRA;

public class BDMain extends BaseHelpActivity implements AdapterView.OnItemClickListener,
		MalwareListListener {
	private GridView dashboardGrid = null;
	DashboardGridAdapter dashboardAdapter = null;
	Dialog antitheftWarningDialog = null;
	/**
	 * Set in onCreate's licensed branch right after it refreshes, so the first onResume skips a
	 * second refresh; onResume clears it, so only one refresh is skipped.
	 */
	private boolean skipNextRefresh = false;
	/**
	 * Copied from licenseManager.isMalwareListEmpty() in refreshMalwareStatus; with scanDone it
	 * picks the status text and decides whether the threats header toggles the drawer or opens
	 * MalwareActivity.
	 */
	private boolean fullScanNotDone = false;
	private boolean scanDone = false;
	private ListView malwareList = null;
	private Button acceptEulaButton = null;
	private Button refuseEulaButton = null;
	/**
	 * Fetched once when the activity object is built and used for the isLicensed and
	 * isFeatureAllowed checks in onResume, onDestroy and the menu.
	 */
	LicenseManager licenseInfo = LicenseManager.getExistingInstance();
	MalwareListAdapter malwareAdapter = null;
	/**
	 * Holds the list returned by malwareDatabase.getMalwareList(); refreshMalwareStatus and the
	 * uninstall click remove entries from it in place.
	 */
	ArrayList malwareItems = null;
	MalwareDatabase malwareDatabase = null;
	private Drawer dashboardDrawer = null;
	/**
	 * True only between onResume and onPause; onListChanged refreshes only while it is set.
	 */
	private boolean resumed = false;
	private View orangeNotification = null;
	private ImageView orangeNotificationStar = null;
	private ImageButton orangeNotificationDismiss = null;
	private TextView orangeNotificationText = null;
	private ImageView mainStatusImage = null;
	private TextView malwareTitle = null;
	private UiCallback scanListener = null;
	Dialog premiumDialog = null;
	static private boolean sStatusFlag = false;
	private LicenseActivator activator = null;
	/**
	 * Holds the package name of the app whose uninstall was last requested, so onActivityResult
	 * request code 13 can check it again.
	 */
	private String pendingPackagePath = null;
	private ProgressDialog validatingDialog = null;
	/**
	 * Passed to activateSerial when the stored license is not yet licensed; validatingDialog stays
	 * on screen until cancelValidation closes it.
	 */
	private LicenseListener validationListener = new LicenseCheckCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched before any branch because onClick and onItemClick use it on every layout.
		activator = LicenseActivator.getInstance(this);
		if (com.bd.android.shared.AppUtils.isNetworkAvailable(getApplicationContext())) {
			int version = licenseManager.getApiVersion();
			// The report runs only with network, a known stored version (not -1), a logged-in user
			// and a version other than 8; a stored 7 is reported and then saved, while -1 is
			// skipped.
			if (version != -1) {
				if (true == licenseManager.isLoggedIn()) {
					if (version != 8) {
						(new ApiVersionReporter(this)).execute();
						licenseManager.saveApiVersion();
					}
				}
			}
		}

		// cancel notification
		if (!ScanNotifier.isScanServiceRunning(this)) {
			// Notification 8474 is cancelled only when no scan service runs, so a running scan
			// keeps its notification.
			AppUtils.cancelNotification(8474);
		}

		// Three layouts follow: EULA when there is no connection flag, splash when it has not been
		// passed yet, otherwise the dashboard.
		if (licenseManager.hasConnection() == false) {
			// eula not accepted yet

			setContentView(R.layout.eula_first);
			setupHeader(false, 0, 0);
			acceptEulaButton = (Button) findViewById(R.id.btn_acceptEula);
			// Both EULA buttons are handled in onClick; refusing finishes the activity.
			acceptEulaButton.setOnClickListener(this);
			refuseEulaButton = (Button) findViewById(R.id.btn_refuseEula);
			refuseEulaButton.setOnClickListener(this);

			WebView web = (WebView) findViewById(R.id.eula_webView2);
			web.getSettings().setSupportZoom(false);
			web.setOnLongClickListener(new EulaLongClickListener(this));
			// getting the locale
			String lang = Locale.getDefault().getLanguage();
			try {
				AssetManager am = this.getResources().getAssets();
				if (am != null) {
					// am.list("") gives the asset root names; the joined string is searched for
					// "eula_" plus the language, so with language "de" an asset named eula_de.html
					// is loaded and otherwise eula.html. An IOException leaves the page blank.
					String[] files = am.list("");
					if (Arrays.toString(files).contains("eula_" + lang))
						web.loadUrl("file:///android_asset/eula_" + lang
								+ ".html");
					else
						web.loadUrl("file:///android_asset/eula.html");
				}
			} catch (IOException e) {
				// nothing
			}
		} else if (licenseManager.isSplashScreenPast() == false) {
			// eula accepted, show the splash screen first

			Intent splashIntent = new Intent(this, SplashScreenActivity.class);
			// Request code 2 comes back to onActivityResult, which finishes on cancel and
			// otherwise restarts this activity.
			startActivityForResult(splashIntent, 2);

		} else {

			// eula accepted
			setContentView(R.layout.main);
			setupHeader(false, 0, 0);

			// The threats header click goes to onClick's relativeLayoutThreats case.
			findViewById(R.id.relativeLayoutThreats).setOnClickListener(this);

			// dashboard orange notification
			orangeNotification = findViewById(R.id.main_orange_notification);
			orangeNotificationStar = (ImageView) findViewById(R.id.orange_notification_star);
			orangeNotificationDismiss = (ImageButton) findViewById(R.id.orange_notification_dismiss_button);
			orangeNotificationText = (TextView) findViewById(R.id.orange_notification_text);

			final View text_container_notification = findViewById(R.id.orange_notification_textcontainer);
			if (text_container_notification != null) {
				// The banner text container opens RegistrationActivity for an extension through
				// onClick.
				text_container_notification.setOnClickListener(this);
			}

			// The listener added here is removed in onDestroy. In the EULA and splash paths
			// malwareDatabase stays null, which is why onDestroy checks it.
			malwareDatabase = MalwareDatabase.getExistingInstance();
			malwareDatabase.addListener(this);
			dashboardDrawer = (Drawer) findViewById(R.id.main_dashboard_drawer);

			// The list from the database backs the adapter; later changes to malwareItems show up
			// after notifyDataSetChanged.
			malwareItems = malwareDatabase.getMalwareList();
			malwareAdapter = new MalwareListAdapter(this, this, malwareItems);
			malwareList = (ListView) findViewById(R.id.main_malware_list);
			malwareList.setAdapter(malwareAdapter);

			Intent intent = getIntent();
			if (intent != null) {
				// The drawer opens only when the extra is present and true; a missing extra leaves
				// it closed.
				if (intent.hasExtra("START_WITH_DRAWER_OPEN")) {
					boolean startOpen = intent.getBooleanExtra(
							"START_WITH_DRAWER_OPEN", false);
					if (startOpen) {
						dashboardDrawer.open();
					}
				}
			}

			dashboardGrid = (GridView) findViewById(R.id.gridViewMainDashboard);
			dashboardAdapter = new DashboardGridAdapter(this);

			dashboardGrid.setAdapter(dashboardAdapter);
			dashboardGrid.setOnItemClickListener(this);
			dashboardGrid.setVerticalSpacing(1);
			dashboardGrid.setHorizontalSpacing(1);

			// This first refresh runs whether or not the license is valid; the licensed branch
			// refreshes a second time.
			refreshDashboard();

			if (licenseInfo.isLicensed()) {
				// no need for a new check

				// refresh the dashboard
				skipNextRefresh = true;
				refreshDashboard();
				updateTrialNotification();

				try {
					// Each current enabled state is read and written straight back. The upload and
					// scan states are touched only when features 4 and 8 are allowed, and any
					// exception is swallowed so the dashboard still builds.
					boolean isWSEnabled = WebSecurityManager.getInstance()
							.isEnabled();
					WebSecurityManager.getInstance().setEnabled(isWSEnabled);

					if (activator.isFeatureAllowed(4)) {
						boolean isUploadEnabled = ApkScanner.getInstance()
								.isHistoryEnabled();
						ApkScanner.getInstance().setUploadEnabled(
								isUploadEnabled);
					}
					if (activator.isFeatureAllowed(8)) {
						boolean isScanEnabled = ApkScanner.getInstance()
								.isScanEnabled();
						ApkScanner.getInstance()
								.setScanEnabled(isScanEnabled);
					}
				} catch (Exception e) {

				}

				// may need to upgrade the users settings
				if (licenseManager.isFirstRun()) {
					try {
						LicenseActivator activator = LicenseActivator
								.getInstance(BDApplication.instance);
						if (activator.isFeatureAllowed(16)) {
							WebSecurityManager.getInstance().setEnabled(true);
						}
						if (activator.isFeatureAllowed(8)) {
							ApkScanner.getInstance().setScanEnabled(true);
						}
						if (activator.isFeatureAllowed(4)) {
							ApkScanner.getInstance().setUploadEnabled(true);
						}
					} catch (ConfigException e) {
						// do not care...
					} catch (Exception e) {
						// do not care...
					}
					licenseManager.setFirstRunDone(); // mark as upgraded
				}

				// register an ui callback
				scanListener = new UiCallback(this);
				BDApplication.instance.activateSerial(licenseManager.getLicenseKey(),
						scanListener, true);
			} else {
				// When unlicensed, validation needs network: a progress dialog covers the check,
				// and without network only a toast is shown and the dashboard remains.
				if (com.bd.android.shared.AppUtils.isNetworkAvailable(this)) {
					validatingDialog = ProgressDialog.show(this, "",
							getString(R.string.BDMain_validating), true);
					BDApplication.instance.activateSerial(licenseManager.getLicenseKey(),
							validationListener, true);
				} else {
					Toast.makeText(
							this,
							getString(R.string.RegistrationActivity_NoInternet),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Does nothing until refreshMalwareStatus has looked up both views, which happens only on the
	 * dashboard layout.
	 */
	private void applyStatusStyle(ThreatLevel level) {
		if (mainStatusImage == null || malwareTitle == null) {
			return;
		}

		switch (level) {
		case WARNING:
			malwareTitle.setTextColor(getResources().getColor(
					R.color.primary_text_yellow));
			mainStatusImage.setImageResource(R.drawable.stat_issue);
			break;

		case MALWARE:
			malwareTitle.setTextColor(getResources().getColor(
					R.color.primary_text_red));
			mainStatusImage.setImageResource(R.drawable.stat_malware);
			break;

		case OK:
			malwareTitle.setTextColor(getResources().getColor(
					R.color.primary_text_green));
			mainStatusImage.setImageResource(R.drawable.stat_ok);
			break;
		}
	}

	private void updateStatusText(int threatTypeMask) {
		// Bit 1 wins and gives the malware style; otherwise the warning style is set and the text
		// comes from the first set bit in the order 8, 2, 4. For example, mask 6 shows the
		// aggressive adware text, and mask 0 keeps the warning style with the title text
		// unchanged.
		if ((threatTypeMask & 1) != 0) {
			malwareTitle
					.setText(R.string.DashboardListAdapter_device_not_safe);
			applyStatusStyle(ThreatLevel.MALWARE);
		} else {
			applyStatusStyle(ThreatLevel.WARNING);
			if ((threatTypeMask & 8) != 0) {
				// The plural string is chosen when malwareItems holds more than 2 entries.
				malwareTitle
						.setText(malwareItems.size() > 2 ? R.string.DashboardListAdapter_pua_found_n
								: R.string.DashboardListAdapter_pua_found_1);
			} else if ((threatTypeMask & 2) != 0) {
				malwareTitle
						.setText(R.string.DashboardListAdapter_aggressive_adware_found);
			} else if ((threatTypeMask & 4) != 0) {
				malwareTitle.setText(R.string.DashboardListAdapter_adware_found);
			}
		}
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it. The resultCode will be RESULT_CANCELED if the activity explicity
	 * returned that, didn't return any result, or crashed during its operation.
	 * <p>
	 * You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 * <p>
	 * This method is never invoked if your activity sets noHistory to true.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 * @see #RESULT_CANCELED
	 * @see #RESULT_OK
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Requests 1 and 2 end the activity on cancel; any other result restarts it, so onCreate
		// re-reads the license state.
		case 1:
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				restartActivity();
			}
			break;

		case 2: // result code after closing the splash screen
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				restartActivity();
			}
			break;

		// Request 12 only closes the activity on cancel; other results leave it as is.
		case 12:
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;

		case 13:
			// After the device admin round trip, the uninstall starts only if the package is still
			// installed and is no longer a device admin.
			if (DeviceUtils.isPackageInstalled(this, pendingPackagePath)
					&& !AppUtils.isDeviceAdmin(this, pendingPackagePath)) {
				AppUtils.uninstallApp(this, pendingPackagePath);
			}
			break;
		}
	}

	private synchronized void refreshDashboard() {
		// runOnUiThread runs the refresher at once when called on the UI thread and otherwise
		// posts it; the lock covers only the posting.
		runOnUiThread(new MalwareListRefresher(this));
	}

	/**
	 * Makes the banner visible first; each branch below then either sets its text or hides it
	 * again.
	 */
	final void updateTrialNotification() {
		// return if views not instantiated yet
		if (orangeNotification == null || orangeNotificationText == null) {
			return;
		}

		// get notification info params
		orangeNotification.setVisibility(View.VISIBLE);
		if (orangeNotificationStar != null) {
			orangeNotificationStar.setVisibility(View.VISIBLE);
		}
		if (orangeNotificationDismiss != null) {
			orangeNotificationDismiss.setVisibility(View.VISIBLE);
			orangeNotificationDismiss.setOnClickListener(this);
		}
		// daysLeft comes from LicenseManager and trialInfo is the PromoNotification state code
		// that selects the banner text.
		int daysLeft = LicenseManager.getRemainingLicenseDays();
		int trialInfo = PromoNotification.getCurrentState();
		if (PromoNotification.promoEnabled) {
			// With promos enabled, any active subscription hides the banner whatever the state
			// code.
			if (licenseManager.hasActiveSubscriptions()) {
				orangeNotification.setVisibility(View.GONE);
			} else {
				// pick the text by trial status code
				switch (trialInfo) {
				case -1:
				case 1:
				case 2:
				case 3:
				case 4:
					// States -1 to 4 depend on the days left: 1 gives the single-day text, up to
					// 14 gives the count (for example 9 shows 9), and more than 14 hides the
					// banner. Values of 0 or less also reach the count text.
					if (1 == daysLeft) {
						orangeNotificationText
								.setText(getString(R.string.dashboard_notification_trial_2_3_4_1_day));
					} else if (daysLeft <= 14) {
						orangeNotificationText
								.setText(getString(
										R.string.dashboard_notification_trial_2_3_4_x_days,
										daysLeft));
					} else {
						orangeNotification.setVisibility(View.GONE);
					}
					break;

				case 5:
				case 6:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_trial_5_6));
					break;

				case 7:
				case 8:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_trial_7_8));
					break;

				case 9:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_trial_expired));
					break;

				case 11:
				case 13:
				case 14:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_renew_1_3_4));
					break;

				case 12:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_renew_2));
					break;

				case 15:
				case 16:
				case 17:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_renew_5_6_7));
					break;

				case 18:
				case 19:
				case 20:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_renew_8_9_10));
					break;

				case 21:
					orangeNotificationText
							.setText(getString(R.string.dashboard_notification_renew_expired_zombie));
					break;

				// Any state code not listed, for example 10, hides the banner.
				default:
					orangeNotification.setVisibility(View.GONE);
					break;
				}
			}
		} else { // show orange notification when 14 days or less are left on the license
			// Without promos, trial licenses never show the banner; other licenses show it by days
			// left.
			if (!LicenseManager.isTrialLicense()) {
				// Between 1 and 14 days the text counts the days and the star is hidden; at 0 or
				// less the upgrade text shows with the star; above 14 the banner is hidden.
				if (daysLeft > 0 && daysLeft <= 14) {
					orangeNotificationStar.setVisibility(View.GONE);
					orangeNotificationDismiss.setVisibility(View.VISIBLE);
					orangeNotificationDismiss.setOnClickListener(this);
					if (1 == daysLeft) {
						orangeNotificationText
								.setText(getString(R.string.dashboard_notification_days_left_1_day));
					} else {
						orangeNotificationText.setText(getString(
								R.string.dashboard_notification_days_left_x_days,
								daysLeft));
					}
					findViewById(R.id.orange_notification_textcontainer)
							.setOnClickListener(this);
				} else if (daysLeft <= 0) {
					orangeNotificationStar.setVisibility(View.VISIBLE);
					orangeNotificationDismiss.setVisibility(View.VISIBLE);
					orangeNotificationDismiss.setOnClickListener(this);
					orangeNotificationText
							.setText(R.string.dashboard_notification_upgrade_to_premium);
					findViewById(R.id.orange_notification_textcontainer)
							.setOnClickListener(this);
				} else {
					if (orangeNotification != null) {
						orangeNotification.setVisibility(View.GONE);
					}
				}

			} else {
				if (orangeNotification != null) {
					orangeNotification.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the dashboard path registered the listener, so the EULA and splash paths skip this.
		if (malwareDatabase != null)
			malwareDatabase.removeListener(this);

		// When feature 8 is allowed, leaving the activity shows notification 1 on SDK 10 or lower
		// and a toast on newer versions.
		if (licenseInfo.isFeatureAllowed(8)) {
			// show notification for continuous real time background scan
			if (com.bd.android.shared.AppUtils.getSdkVersion() <= 10) {
				PendingIntent l_pendingintentIdle = PendingIntent.getActivity(
						this, 0, new Intent(), 0);
				AppUtils.showNotification(this, 1, l_pendingintentIdle);
			} else {
				AppUtils.showToast(
						this,
						getString(R.string.BDMain_notification_install_scanning_active),
						true, false);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cleared so list changes that arrive while paused do not refresh hidden views.
		resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;

		// Unlicensed states skip the header, refresh and grid update.
		if (true == licenseInfo.isLicensed()) {
			setupHeader(false, 0, 0);

			// For example, after a licensed onCreate the first onResume only clears the flag, and
			// every later onResume refreshes the list and the banner.
			if (skipNextRefresh == false) {
				refreshDashboard();
				updateTrialNotification();
			} else {
				skipNextRefresh = false;
			}

			if (dashboardAdapter != null) {
				// Redraws the grid items after returning from another screen.
				dashboardAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_refuseEula:
			// user did not accept the eula, he has no right to use the
			// application therefore close it
			finish();
			break;
		case R.id.btn_acceptEula:
			try {
				CheckBox acceptSendingReports = (CheckBox) findViewById(R.id.eula_first_accept_checkbox);
				SharedPreferences prefs = ACRA.getACRASharedPreferences();
				SharedPreferences.Editor editor = prefs.edit();
				// The checkbox decides whether crash reporting is on; both branches turn syslog
				// reporting off and commit at once.
				if (acceptSendingReports.isChecked() == true) {
					ErrorReporter.setDebugEnabled(true);
					editor.putBoolean(ACRA.PREF_ENABLE_ACRA, true);
					editor.putBoolean("acra.disable", false);
					editor.putBoolean("acra.syslog.enable", false);
					editor.commit();
				} else {
					ErrorReporter.setDebugEnabled(false);
					editor.putBoolean(ACRA.PREF_ENABLE_ACRA, false);
					editor.putBoolean("acra.disable", true);
					editor.putBoolean("acra.syslog.enable", false);
					editor.commit();
				}
			} catch (Exception ex) {
				// A failure here is only logged; the EULA is still accepted below.
				ErrorReporter
						.logError("Error CheckSendReportToCloud - BDMain: "
								+ ex.toString());
				// no report
			}
			licenseManager.clearDeviceCache();
			// The restart runs onCreate again after clearDeviceCache.
			restartActivity();
			break;
		case R.id.relativeLayoutThreats:
			// Without feature 14 the premium dialog opens with the malware scanner text (code 0).
			if (activator.isFeatureAllowed(14)) {
				// MalwareActivity opens only when no scan is complete and fullScanNotDone is true;
				// every other case toggles the drawer.
				if (true == scanDone || false == fullScanNotDone) {
					Drawer drawer = (Drawer) findViewById(R.id.main_dashboard_drawer);
					if (drawer != null) {
						drawer.toggle();
					}
				} else { // scan needed
					intent = new Intent(this, MalwareActivity.class);
					startActivity(intent);
				}
			} else {
				showPremiumDialog(0);
			}
			break;
		case R.id.orange_notification_textcontainer:
			intent = new Intent(BDMain.this, RegistrationActivity.class);
			intent.putExtra("START_FOR_EXTEND", true);
			startActivity(intent);
			break;
		case R.id.orange_notification_dismiss_button:
			if (orangeNotification != null) {
				orangeNotification.setVisibility(View.GONE);
			}
			break;
		case R.id.btnUninstall:
			// The row position is carried in the view tag; a negative tag is ignored.
			int position = (Integer) v.getTag();
			if (position < 0) {
				break;
			}
			Object tappedListItem = malwareItems.get(position);
			if (tappedListItem == null)
				break;

			// An entry with a file path is a file on storage; an entry without one is an installed
			// app and is uninstalled instead.
			if (((MalwareEntry) malwareItems.get(position)).filePath != null) {
				String filePath = ((MalwareEntry) malwareItems.get(position)).filePath;

				File file = new File(filePath);
				int SdCardState = DeviceUtils.getSdCardState();
				// Storage states 1 and 2 allow a delete. An existing file needs confirmation
				// through DeleteFileClickListener, while a missing file is dropped from the list
				// and the database straight away.
				if (SdCardState == 2 || SdCardState == 1) {
					if (file.exists()) {
						new AlertDialog.Builder(this)
								.setIcon(R.drawable.icon_dialog)
								.setTitle(R.string.app_name)
								.setMessage(
										String.format(
												getString(R.string.MalwareActivity_deleteSDCard_message),
												ScanNotifier.getFileName(filePath)))
								.setPositiveButton(
										getString(R.string.MalwareActivity_deleteSDCard_OK),
										new DeleteFileClickListener(this, file, position, filePath))
								.setNegativeButton(
										getString(R.string.MalwareActivity_deleteSDCard_CANCEL),
										null).show();
					} else {
						malwareItems.remove(position);
						malwareDatabase.deleteMalwareFile(filePath);
						refreshMalwareStatus();
						malwareAdapter.notifyDataSetChanged();
						Toast.makeText(
								this,
								String.format(
										getString(R.string.scan_sd_mount_file_not_exist),
										ScanNotifier.getFileName(filePath)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							this,
							getString(R.string.scan_sd_mount_file_unmounted),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// this is not a file, is an app so uninstall it
				MalwareEntry tappedItem = (MalwareEntry) malwareItems
						.get(position);
				// Kept so onActivityResult can check the package again after the settings screen.
				pendingPackagePath = tappedItem.packageName;
				if (DeviceUtils.isPackageInstalled(this, pendingPackagePath)) {
					// A device admin app opens the device admin settings instead of the
					// uninstaller.
					if (AppUtils.isDeviceAdmin(this, pendingPackagePath)) {
						openDeviceAdminSettings(pendingPackagePath);
					} else {
						AppUtils.uninstallApp(this, pendingPackagePath);
					}
				} else {
					// the item was already uninstalled so remove it from the
					// view
					malwareItems.remove(tappedItem);
					refreshMalwareStatus();
					malwareAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.premium_button_activate:
			intent = new Intent(BDMain.this, RegistrationActivity.class);
			intent.putExtra("START_FOR_UPSELL", true);
			startActivity(intent);
			// premiumDialog was set by the last showPremiumDialog call, whose buttons route here.
			premiumDialog.dismiss();
			break;
		case R.id.premium_button_get_av_free:
			// The package is launched if installed; otherwise the store page opens in a new task.
			if (DeviceUtils.isPackageInstalled(this, "com.lantavia.antivirus")) {
				startActivity(getPackageManager()
						.getLaunchIntentForPackage("com.lantavia.antivirus"));
			} else {
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.lantavia.antivirus&referrer=utm_source%3DBMS%26utm_medium%3DBMS%26utm_campaign%3DBMS"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BDMain.this.startActivity(intent);
			}
			premiumDialog.dismiss();
			break;
		case R.id.premium_button_later:
			premiumDialog.dismiss();
			break;
		default:
			// Ids not handled here go to the parent activity.
			super.onClick(v);
			break;
		}
	}

	/**
	 * Builds a new dialog on each call and keeps it in premiumDialog so the button handlers in
	 * onClick can dismiss it.
	 */
	private void showPremiumDialog(int featureCode) {
		premiumDialog = new Dialog(this);
		premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		premiumDialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent);
		premiumDialog.setContentView(R.layout.create_premium_alert);

		TextView popuphead = (TextView) premiumDialog
				.findViewById(R.id.popup_header_text);
		ImageView popuphead_img = (ImageView) premiumDialog
				.findViewById(R.id.popup_header_image);
		if (popuphead != null) {
			popuphead
					.setText(R.string.RegistrationActivity_extend_dialog_title);
		}
		if (popuphead_img != null) {
			popuphead_img
					.setBackgroundResource(R.drawable.icons_upgrade_hover);
			popuphead_img.setVisibility(View.VISIBLE);
		}

		TextView content = (TextView) premiumDialog
				.findViewById(R.id.premium_content);
		Button later_button = (Button) premiumDialog
				.findViewById(R.id.premium_button_later);
		Button activate_button = (Button) premiumDialog
				.findViewById(R.id.premium_button_activate);
		activate_button.setOnClickListener(this);
		// Set buy button text: "Activate now"/"Trial activated - Buy now"
		String buyButtonText = LicenseManager.isTrialLicense() ? getString(R.string.alert_premium_feature_activate_now_trial)
				: getString(R.string.alert_premium_feature_activate_now_renew);
		activate_button.setText(buyButtonText);
		later_button.setOnClickListener(this);
		premiumDialog.setCanceledOnTouchOutside(true);
		premiumDialog
				.setOnCancelListener(new DialogCancelListener(this));
		premiumDialog.setOnDismissListener(new DialogDismissListener(this));

		// Codes 0 to 3 set the body text; any other code, such as 5 from onItemClick, leaves the
		// layout's own text.
		switch (featureCode) {
		case 0:
			content.setText(R.string.alert_premium_feature_malware_scanner);
			break;
		case 1:
			content.setText(R.string.alert_premium_feature_application_audit);
			break;
		case 2:
			content.setText(R.string.alert_premium_feature_web_security);
			break;
		case 3:
			content.setText(R.string.alert_premium_feature_anti_theft);
			break;
		default:
			break;
		}

		premiumDialog.show();

		// Redraws the grid after the dialog opens.
		if (dashboardAdapter != null) {
			dashboardAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// check if premium features are unlocked

		Integer itemCode = (Integer) parent.getItemAtPosition(position);
		switch (itemCode) {
		case 0:
			if (activator.isFeatureAllowed(14)) {
				Intent intent = new Intent(this, MalwareActivity.class);
				startActivity(intent);
			} else {
				showPremiumDialog(itemCode);
			}
			break;
		case 1:
			if (activator.isFeatureAllowed(32)) {
				Intent intent = new Intent(this, CluefulIntroActivity.class);
				startActivity(intent);
			} else {
				showPremiumDialog(itemCode);
			}
			break;
		case 2:
			if (activator.isFeatureAllowed(16)) {
				Intent intent = new Intent(this, WebSecurityActivity.class);
				startActivity(intent);
			} else {
				showPremiumDialog(itemCode);
			}
			break;
		case 3:
			// On SDK 7 or lower, anti-theft shows a version warning instead, whatever the license
			// allows.
			if (com.bd.android.shared.AppUtils.getSdkVersion() <= 7) {
				antitheftWarningDialog = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				antitheftWarningDialog
						.setContentView(R.layout.antitheft_warning);
				TextView popup_text = (TextView) antitheftWarningDialog
						.findViewById(R.id.antitheft_warning_content);
				popup_text.setText(getString(
						R.string.anti_theft_warning_android_version,
						Build.VERSION.RELEASE));
				Button OK = (Button) antitheftWarningDialog
						.findViewById(R.id.antitheft_OK);
				OK.setOnClickListener(new DialogCloseClickListener(this));
				antitheftWarningDialog.show();
			} else if (activator.isFeatureAllowed(260032)) {
				Intent intent = new Intent(this, AntitheftActivityNew.class);
				startActivity(intent);
			} else {
				showPremiumDialog(itemCode);
			}
			break;
		case 5:
			if (activator.isFeatureAllowed(262144)) {

				Intent intent = new Intent(this, ApplockListActivity.class);
				startActivity(intent);
			} else {
				showPremiumDialog(itemCode);
			}
			break;
		// Code 6 opens the event viewer with no feature check; codes 4 and above 6 do nothing.
		case 6:
			Intent intent = new Intent(this, EventViewerActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Called when a key was pressed down and not handled by any of the views
	 * inside of the activity. So, for example, key presses while the
	 * cursor is inside a TextView will call onKeyDown(int, KeyEvent) as
	 * normal, but will not call this method. If the focused view is
	 * null, this is called directly by the activitys onUserInteraction(),
	 * so that the activity itself will receive a chance to handle it.
	 * 
	 * @return You can return true to prevent this event from being handled by
	 *         your activity's onKeyUp(int, KeyEvent), though you probably will
	 *         not want to.
	 * 
	 * @param keyCode
	 *            The value in event.getKeyCode().
	 * @param event
	 *            Description of the key event.
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true, so the search key and a long-press menu key are consumed without calling
		// the parent.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (!event.isLongPress()) {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open drawer first; only with the drawer closed or absent does back
			// reach the parent.
			if (dashboardDrawer != null) {
				if (dashboardDrawer.isOpened()) {
					dashboardDrawer.close();
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Initialize the contents of the Activity's standard options menu. You
	 * should place your menu items in to <var>menu</var>.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * 
	 * @return You must return true for the menu to be displayed; if you return
	 *         false it will not be shown.
	 * 
	 * @see #onPrepareOptionsMenu
	 * @see #onOptionsItemSelected
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Unlicensed states return false, so no menu is shown.
		if (false == licenseInfo.isLicensed()) {
			return false;
		}

		super.onCreateOptionsMenu(menu);
		// Cleared first so that repeated calls do not add the items twice; ids 0 and 1 match
		// onOptionsItemSelected.
		menu.clear();

		// SDK 10 or lower uses the inverse icons.
		if (com.bd.android.shared.AppUtils.getSdkVersion() <= 10) {
			menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_about).setIcon(
					R.drawable.icon_info_titlebar_inverse);
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_registration)
					.setIcon(R.drawable.icon_settings_titlebar_inverse);
		} else {
			menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_about).setIcon(
					R.drawable.icon_info_titlebar);
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_registration)
					.setIcon(R.drawable.icon_settings_titlebar);
		}
		return true;
	}

	/**
	 * Callback for menu item selection in application main view
	 * 
	 * @see #onPrepareOptionsMenu
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Returns true for any id, including ones not listed.
		switch (item.getItemId()) {
		case 0: // About
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case 1: // Registration
			intent = new Intent(this, RegistrationActivity.class);
			startActivity(intent);
			break;
		}
		return true;
	}

	public final void refreshMalwareStatus() {

		// The mask is taken from the full list before the pruning below removes any entries.
		int threatTypeMask = ScanNotifier.threatTypeMask(malwareItems);

		try {
			// Views are looked up on each call; on the EULA layout they are null and the status
			// part is skipped.
			mainStatusImage = (ImageView) findViewById(R.id.mainImageStatus);
			// skip if the dashboard views are not present
			if (mainStatusImage != null) {
				fullScanNotDone = licenseManager.isMalwareListEmpty();

				scanDone = licenseManager.isOneScanComplete();

				malwareTitle = (TextView) findViewById(R.id.textViewMalwareTitle);
				String lastScanDate = ScanNotifier.getLastScanText(this);
				TextView lastScanView = (TextView) findViewById(R.id.textViewLastScan);

				lastScanView.setText(getString(
						R.string.DashboardListAdapter_last_scan, lastScanDate));

				// Matrix: a complete scan with fullScanNotDone set shows device safe (OK); no
				// complete scan with it set shows full scan not done (WARNING); with it clear, the
				// mask decides through updateStatusText.
				if (scanDone == false) {
					if (fullScanNotDone == false) {
						updateStatusText(threatTypeMask);
					} else { // fullscan was not done
						malwareTitle
								.setText(R.string.DashboardListAdapter_full_scan_not_done);
						applyStatusStyle(ThreatLevel.WARNING);
					}
				} else {
					if (fullScanNotDone == false) {
						updateStatusText(threatTypeMask);
					} else {
						malwareTitle
								.setText(R.string.DashboardListAdapter_device_is_safe);
						applyStatusStyle(ThreatLevel.OK);
					}
				}
			}
		} catch (Exception ex) {
			// proceed
			ErrorReporter
					.logError("Error in SetMalwareCategoryStatus - BDMain: "
							+ ex.toString());
		}

		// For each bit clear in the mask, entries whose threatName equals that category's label
		// are removed; for example, mask 1 drops the PUA, adware and aggressive adware labels.
		// Iterator.remove allows removal during the loop.
		if ((threatTypeMask & 8) == 0) {
			Iterator<MalwareEntry> iterator = malwareItems.iterator();
			while (iterator.hasNext()) {
				MalwareEntry entry = iterator.next();
				if (entry.threatName.equals(getString(R.string.malware_list_pua_apps))) {
					iterator.remove();
				}
			}

		}
		if ((threatTypeMask & 4) == 0) {
			Iterator<MalwareEntry> iterator = malwareItems.iterator();
			while (iterator.hasNext()) {
				MalwareEntry entry = iterator.next();
				if (entry.threatName.equals(getString(R.string.malware_list_adware_apps))) {
					iterator.remove();
				}
			}
		}
		if ((threatTypeMask & 2) == 0) {
			Iterator<MalwareEntry> iterator = malwareItems.iterator();
			while (iterator.hasNext()) {
				MalwareEntry entry = iterator.next();
				if (entry.threatName.equals(getString(R.string.malware_list_aggressive_adware_apps))) {
					iterator.remove();
				}
			}
		}
		if ((threatTypeMask & 1) == 0) {
			Iterator<MalwareEntry> iterator = malwareItems.iterator();
			while (iterator.hasNext()) {
				MalwareEntry entry = iterator.next();
				if (entry.threatName.equals(getString(R.string.malware_list_malicios_apps))) {
					iterator.remove();
				}
			}
		}
		int noOfMalware = malwareItems.size();

		// An empty list locks and closes the drawer and hides its grip; any entry unlocks it and
		// shows the grip.
		dashboardDrawer.setLocked((noOfMalware == 0));
		if (noOfMalware == 0) {
			dashboardDrawer.findViewById(R.id.main_drawer_handle_grip)
					.setVisibility(View.INVISIBLE);
			dashboardDrawer.close();
		} else {
			dashboardDrawer.findViewById(R.id.main_drawer_handle_grip)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called when the malware list changes; refreshes the dashboard while the
	 * activity is resumed.
	 */
	@Override
	public final void onListChanged() {
		// Changes that arrive while paused are not queued; the next onResume refreshes instead.
		if (resumed)
			refreshDashboard();
	}

	final synchronized void cancelValidation() {
		if (validatingDialog != null) {
			validatingDialog.cancel();
			// Nulled after cancel so a second call does nothing.
			validatingDialog = null;
		}
	}

	final void restartActivity() {
		// Reusing the current intent keeps its extras, such as START_WITH_DRAWER_OPEN, for the new
		// instance.
		Intent i = getIntent();
		finish();
		startActivity(i);
	}
}
