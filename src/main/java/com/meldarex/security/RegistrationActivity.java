/*
 * Settings screen for the account, licence, anti-theft password and feature toggles; its views are
 * built only when AppSettings reports a connection, and launch extras can then open the key-entry
 * or extend dialogs. Dialogs use the Activity's showDialog/onCreateDialog id scheme: 4 is the
 * extend offer, 5 key entry, 6 and 7 progress, 1 to 3 purchase alerts and 4357 help. A typed key
 * goes to BDApplication.activateSerial with callback2. onResult closes the dialog 6 progress and,
 * on 200, resets settings and returns to BDMain.
 */
package com.meldarex.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseListener;
import com.lantavia.antitheft.sdk.AuthCallback;
import com.lantavia.scanner.ApkScanner;
import com.meldarex.security.antitheft.BaseAntitheftActivity;
import com.meldarex.security.ui.HelpDialog;

public class RegistrationActivity extends BaseAntitheftActivity implements CompoundButton.OnCheckedChangeListener, AuthCallback
{
	/**
	 * Taken in onCreate and used there without a null check, so an AppSettings instance must
	 * already exist when this screen starts.
	 */
	AppSettings settings = null;
	private LicenseManager licenseManager2 = null;

	// Account Info
	private TextView accountSection = null;
	private TextView emailText = null;
	private TextView deviceNameText = null;
	private Button logoutButton = null;

	// License Info
	private TextView licenseSection = null;
	private TextView antiTheftSection = null;
	private TextView licenseText = null;
	private TextView licenseButton = null;
	private View licenseButtonContainer = null;
	private Button passwordButton = null;
	/**
	 * Set only when dialog 5 is first built. onClick reads it, so validation can only run after
	 * that dialog exists.
	 */
	EditText keyEditText = null;
	/**
	 * Any task stored here is cancelled and cleared by a successful onResult.
	 */
	AsyncTask task = null;
	private ApkScanner scanner = null;
	/**
	 * Package-visible flag read from the START_FOR_EXTEND extra; a true value opens dialog 4 in
	 * onCreate.
	 */
	boolean startedForExtend = false;
	private boolean extendTrialExpired = false;
	/**
	 * Visible only while logged in; updateAccountInfo switches it.
	 */
	private View aboutItemsContainer = null;

	/**
	 * Static helpers for the listener classes. dismissDialog throws IllegalArgumentException for
	 * an id that was never shown; the catch turns that into a no-op.
	 */
	static void dismissHaveKeyDialog(RegistrationActivity activity)
	{
		try
		{
			activity.dismissDialog(5);
		}
		catch (IllegalArgumentException ilie)
		{
			// the dialog is not created yet
		}
	}

	/**
	 * Dismisses dialog 5 in the same way as dismissHaveKeyDialog and ignores an id that was never
	 * created.
	 */
	static void closeHaveKeyDialog(RegistrationActivity activity)
	{
		try
		{
			activity.dismissDialog(5);
		}
		catch (IllegalArgumentException ilie)
		{
			// the dialog is not created yet
		}
	}

	/**
	 * Closes the dialog 7 validation progress that onClick shows before activateSerial; a missing
	 * dialog is ignored.
	 */
	static void dismissActivationProgress(RegistrationActivity activity)
	{
		try
		{
			activity.dismissDialog(7);
		}
		catch (IllegalArgumentException ilie)
		{
			// the dialog is not created yet
		}
	}

	/**
	 * Dismisses dialog 5 in the same way as dismissHaveKeyDialog.
	 */
	static void hideHaveKeyDialog(RegistrationActivity activity)
	{
		try
		{
			activity.dismissDialog(5);
		}
		catch (IllegalArgumentException ilie)
		{
			// the dialog is not created yet
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without a connection no layout is set and every view field stays null; only the intent
		// extras below are handled.
		settings = AppSettings.getExistingInstance();
		Intent intent = getIntent();
		if (settings.hasConnection())
		{
			try
			{
				// ApkScanner must be configured before this screen opens. A ConfigException shows
				// a toast and finishes the activity before any view is built.
				scanner = ApkScanner.getInstance();
			}
			catch (ConfigException e)
			{
				Toast.makeText(this, getString(R.string.app_init_error), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			licenseManager2 = LicenseManager.getExistingInstance();

			setContentView(R.layout.registrationactivity);
			setupHeader(true, R.drawable.icon_settings_titlebar, R.string.registration_title);
			aboutItemsContainer = findViewById(R.id.about_items_container);

			// Account Info items
			accountSection = (TextView) findViewById(R.id.registration_about_section).findViewById(R.id.section_header_title);
			accountSection.setText(getString(R.string.registration_account_information));

			emailText = (TextView) findViewById(R.id.registration_email_text);
			deviceNameText = (TextView) findViewById(R.id.registration_device_name_text);
			logoutButton = (Button) findViewById(R.id.registration_logout_button);
			logoutButton.setText(R.string.registration_button_logout);
			// The activity itself listens for the logout, licence and password clicks, and onClick
			// routes them by view id.
			logoutButton.setOnClickListener(RegistrationActivity.this);

			// License Info items
			licenseSection = (TextView) findViewById(R.id.registration_license_section).findViewById(R.id.section_header_title);
			licenseSection.setText(R.string.registration_license_section);

			licenseText = (TextView) findViewById(R.id.registration_license_text);
			licenseButton = (TextView) findViewById(R.id.registration_license_button);
			licenseButtonContainer = findViewById(R.id.registration_license_button_container);
			licenseButtonContainer.setOnClickListener(RegistrationActivity.this);

			// Anti-Theft items
			View antiTheftSectionContainer = findViewById(R.id.registration_antitheft_pin_section);
			// Each section header is an included layout with its own section_header_title, so the
			// title is looked up inside that header's container rather than from the activity.
			antiTheftSection = (TextView) antiTheftSectionContainer.findViewById(R.id.section_header_title);
			antiTheftSection.setText(R.string.registration_anti_theft_section);

			passwordButton = (Button) findViewById(R.id.registration_password_button);
			passwordButton.setOnClickListener(RegistrationActivity.this);

			// On API level 7 and below, the anti-theft PIN section and its button are hidden.
			if (Build.VERSION.SDK_INT <= 7)
			{
				antiTheftSectionContainer.setVisibility(View.GONE);
				passwordButton.setVisibility(View.GONE);
			}

			View cluefullHeader = findViewById(R.id.clueful_settings_header);
			((TextView) cluefullHeader.findViewById(R.id.section_header_title)).setText(R.string.privacy_advisor_title);

			View katastifHeader = findViewById(R.id.katastif_settings_header);
			TextView katastifHeaderTitle = (TextView) katastifHeader.findViewById(R.id.section_header_title);
			katastifHeaderTitle.setText(R.string.app_upload);

			// The toggles are null-checked because the layout may lack them. Each found toggle
			// gets its stored state before its listener is attached, so this first setChecked does
			// not reach onCheckedChanged.
			ToggleButton cluefulNotificationsToggle = (ToggleButton) findViewById(R.id.settings_clueful_notifications_toggle);
			if (cluefulNotificationsToggle != null)
			{
				cluefulNotificationsToggle.setChecked(settings.isCluefulNotificationsEnabled());
				cluefulNotificationsToggle.setOnCheckedChangeListener(this);
			}
			ToggleButton scannerToggle = (ToggleButton) findViewById(R.id.settings_katastif_toggle);
			if (scannerToggle != null)
			{
				scannerToggle.setChecked(scanner.isUploadEnabled());
				scannerToggle.setOnCheckedChangeListener(RegistrationActivity.this);
			}

			// Active subscriptions hide the licence button, so the extend offer cannot be opened
			// from this row.
			if (settings.hasActiveSubscriptions() == true)
			{
				licenseButtonContainer.setVisibility(View.GONE);
			}
			else
			{
				licenseButtonContainer.setVisibility(View.VISIBLE);
			}

			// lockscreen
			ToggleButton lockscreenToggle = (ToggleButton) findViewById(R.id.lockscreen_delay_button);
			if (lockscreenToggle != null)
			{
				lockscreenToggle.setChecked(antiTheftSdk.isAppLockActive());
				lockscreenToggle.setOnCheckedChangeListener(RegistrationActivity.this);
			}

			updateLicenseView();
		}

		// The extras are checked one after another and several can apply. START_FOR_HAVE_KEY opens
		// dialog 5. START_FOR_UPSELL goes through showExtendDialog's checks. The two extend flags
		// open dialog 4 directly, without those checks.
		if (intent != null)
		{
			if (intent.getBooleanExtra("START_FOR_HAVE_KEY", false))
			{
				showHaveKeyDialog();
			}

			if (intent.getBooleanExtra("START_FOR_UPSELL", false))
			{
				showExtendDialog();
			}

			if (intent.hasExtra("START_FOR_EXTEND"))
			{
				startedForExtend = intent.getBooleanExtra("START_FOR_EXTEND", false);
				if (startedForExtend)
				{
					showDialog(4);
				}
			}

			if (intent.hasExtra("START_FOR_EXTEND_TRIAL_EXPIRED"))
			{
				extendTrialExpired = intent.getBooleanExtra("START_FOR_EXTEND_TRIAL_EXPIRED", false);
				if (extendTrialExpired)
				{
					showDialog(4);
				}
			}

		}

	}

	/**
	 * Refreshes the account, licence and password rows from LicenseManager's static state. It
	 * needs the views that onCreate builds on its connected path.
	 */
	final void updateLicenseView()
	{
		updateAccountInfo();

		LicenseStatus licenseStatus = LicenseManager.getLicenseStatus();
		int remainingDays = LicenseManager.getRemainingLicenseDays();
		boolean isTrialLic = LicenseManager.isTrialLicense();

		// A trial license shows the upgrade label with its star icon, and an active non-trial
		// licence shows extend with no icon. Any other status leaves the button unchanged.
		if (isTrialLic)
		{
			Drawable drawableStar = getResources().getDrawable(R.drawable.icons_upgradebtn);
			licenseButton.setCompoundDrawablesWithIntrinsicBounds(drawableStar, null, null, null);
			licenseButton.setText(R.string.RegistrationActivity_upgrade_premium);
		}
		else if (licenseStatus == LicenseStatus.BD_LICENSE_ACTIVE)
		{
			licenseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			licenseButton.setText(getString(R.string.RegistrationActivity_extend_premium));
		}

		// Zero or negative days show the free-user text. One day uses the singular string and
		// larger counts use the plural string, with the count filled in.
		if (remainingDays <= 0)
		{
			licenseText.setText(getString(R.string.RegistrationActivity_user_free));
		}
		else if (remainingDays == 1)
		{
			String txt = getString(R.string.RegistrationActivity_user_premium_1_day, remainingDays);
			// Highlight the text between the "##" markers and drop the markers
			int tagLength = "##".length();
			// For "Premium for ##1 day##" the first marker is at 12, so start becomes 14 and end
			// 19. The span covers "1 day". The closing marker (19 to 21) is deleted before the
			// opening one (12 to 14), so the earlier offsets stay valid.
			int start = txt.indexOf("##");
			start += tagLength;
			int end = txt.indexOf("##", start);

			SpannableStringBuilder sb = new SpannableStringBuilder(txt);

			// With no marker, indexOf gives -1, start becomes 1 and end is -1; with only one
			// marker, end is also -1. Either way highlighting is skipped and the raw text is
			// shown.
			if (start >= 0 && end >= 0)
			{
				sb.setSpan(new ForegroundColorSpan(Color.rgb(247, 148, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.delete(end, end + tagLength);
				sb.delete(start - tagLength, start);
			}

			licenseText.setText(sb);
		}
		else
		{
			String txt = getString(R.string.RegistrationActivity_user_premium_x_days, remainingDays);
			// Highlight the text between the "##" markers and drop the markers
			int tagLength = "##".length();
			// Same marker handling as in the one-day branch, applied to the plural string.
			int start = txt.indexOf("##");
			start += tagLength;
			int end = txt.indexOf("##", start);

			SpannableStringBuilder sb = new SpannableStringBuilder(txt);

			if (start >= 0 && end >= 0)
			{
				sb.setSpan(new ForegroundColorSpan(Color.rgb(247, 148, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.delete(end, end + tagLength);
				sb.delete(start - tagLength, start);
			}

			licenseText.setText(sb);
		}

		updatePasswordButton();
	}

	/**
	 * The label depends only on whether the anti-theft SDK is active: it shows change when active
	 * and set otherwise.
	 */
	private void updatePasswordButton()
	{
		if (antiTheftSdk.isActive() == true)
		{
			passwordButton.setText(R.string.registration_button_password_change);
		}
		else
		{
			passwordButton.setText(R.string.registration_button_password_set);
		}
	}

	private void updateAccountInfo()
	{
		// When logged in, this fills the email from the anti-theft account and the device row from
		// AppUtils.getUserKey, then shows the container. When logged out it only hides the
		// container, leaving the old texts in place.
		if (true == settings.isLoggedIn())
		{
			String email = antiTheftSdk.getAccountName();
			emailText.setText(email);

			logoutButton.setText(getString(R.string.AntiTheftActivity_logout));

			String deviceName = com.bd.android.shared.AppUtils.getUserKey();
			deviceNameText.setText(deviceName);

			aboutItemsContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			aboutItemsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Called once per id on the first showDialog for it; the Activity then reuses that dialog, so
	 * listeners and keyEditText set here stay bound to the first instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id)
		{
			// Ids 1 to 3 are alerts that cannot be cancelled and are closed only by OK.
			case 1:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.inapp_cannot_connect_title).setIcon(android.R.drawable.stat_sys_warning)
						.setMessage(R.string.inapp_cannot_connect_message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, null);
				dialog = builder.create();
				break;
			case 2:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.inapp_billing_not_supported_title).setIcon(android.R.drawable.stat_sys_warning)
						.setMessage(R.string.inapp_billing_not_supported_message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, null);
				dialog = builder.create();
				break;
			case 3:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.inapp_purchase_pending_title).setIcon(android.R.drawable.stat_sys_warning)
						.setMessage(R.string.inapp_purchase_pending_message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, null);
				dialog = builder.create();
				break;

			// Ids 6 and 7 are indeterminate progress dialogs that cannot be cancelled.
			case 6:
				dialog = ProgressDialog.show(this, "", getString(R.string.LoginActivity_logout_please_wait), true);
				break;
			case 7:
				dialog = ProgressDialog.show(this, "", getString(R.string.LicenseActivity_validating_please_wait), true);
				break;
			case 4:
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				dialog.setContentView(R.layout.create_extend_license);
				TextView extendDialogHeaderText = (TextView) dialog.findViewById(R.id.header_text);
				if (extendDialogHeaderText != null)
				{
					extendDialogHeaderText.setText(R.string.RegistrationActivity_extend_dialog_title);
				}
				// The have-key button routes back to onClick, which replaces dialog 4 with dialog
				// 5.
				View haveKeyButton = dialog.findViewById(R.id.extend_license_have_key);
				haveKeyButton.setOnClickListener(this);
				break;
			case 5:
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				dialog.setContentView(R.layout.create_have_key_alert);
				TextView header = (TextView) dialog.findViewById(R.id.popup_header_text);
				ImageView headerImage = (ImageView) dialog.findViewById(R.id.popup_header_image);
				if (header != null)
				{
					header.setText(R.string.RegistrationActivity_extend_dialog_title);
				}
				if (headerImage != null)
				{
					headerImage.setBackgroundResource(R.drawable.icons_upgrade_hover);
					headerImage.setVisibility(View.VISIBLE);
				}
				// Validate starts disabled; LicenseKeyWatcher receives the button so it can react
				// to the typed text.
				Button validateButton = (Button) dialog.findViewById(R.id.have_key_button_validate);
				validateButton.setOnClickListener(this);
				validateButton.setEnabled(false);
				keyEditText = (EditText) dialog.findViewById(R.id.have_key_edit_text);
				// The LengthFilter caps the key at 7 characters and cuts longer pasted input.
				final int maxLength = 7;
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(maxLength);
				keyEditText.setFilters(FilterArray);
				keyEditText.addTextChangedListener(new LicenseKeyWatcher(this, validateButton));
				dialog.setOnCancelListener(new RegistrationCancelListener(this));
				dialog.setOnDismissListener(new RegistrationDismissListener(this));
				break;
			// HelpDialog shows the help by itself, and dialog stays null for this id.
			case 4357:
				HelpDialog.showHelpDialog(this, getString(R.string.help_registration_title),
						getString(R.string.help_registration_activity));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.extend_license_have_key:
				showHaveKeyDialog();
				break;
			case R.id.have_key_button_validate:

				try
				{
					// With no network the click stops at a toast. If the check itself throws, the
					// error is logged and validation goes on.
					if (com.bd.android.shared.AppUtils.isNetworkAvailable(this) == false)
					{
						AppUtils.showToast(this,
								getString(R.string.RegistrationActivity_NoInternet),
								true, false);

						return;
					}
				}
				catch (Exception e)
				{
					ErrorReporter.logError(e.toString());
				}

				try
				{
					String key = keyEditText.getText().toString();

					// An empty key only shows a toast. Otherwise dialog 7 is shown before
					// activateSerial is called with callback2.
					if (key == null || key.length() == 0)
					{
						AppUtils.showToast(this, getString(R.string.LicenseEmptyKey), true, false);
					}
					else
					{
						showDialog(7);
						BDApplication.instance.activateSerial(key, callback2, true);
					}
				}
				catch (Exception e)
				{
					// A failure while starting activation closes dialog 7 if it was shown and
					// shows an unknown-error toast.
					ErrorReporter.logError(e.toString());

					try
					{
						dismissDialog(7);
					}
					catch (IllegalArgumentException ilie)
					{
						// the dialog is not created yet
					}
					final String msg = getString(R.string.LoginActivity_error_unknown);

					AppUtils.showToast(this, msg, true, false);
				}

				break;

			// Logout and password change both call verify(true, ...), each with a listener object
			// that receives this activity.
			case R.id.registration_logout_button:
				verify(true, new AntiTheftDialogListener(this));
				break;
			case R.id.registration_license_button_container:
				showExtendDialog();
				break;
			case R.id.registration_password_button:
				verify(true, new PasswordStartListener(this));
				break;
			default:
				// Other ids fall through to the base activity's click handling.
				super.onClick(view);
				break;
		}
	}

	/**
	 * Closes dialog 4 if it exists and then shows dialog 5, so the have-key choice replaces the
	 * extend offer instead of stacking on top of it.
	 */
	private void showHaveKeyDialog()
	{
		try
		{

			dismissDialog(4);
		}
		catch (IllegalArgumentException ilie)
		{
			// the dialog is not created yet
		}
		showDialog(5);
	}

	/**
	 * Dialog 4 opens only when LicenseManager.isWithinOneYear is true and the network is up. Each
	 * failed check shows its own toast.
	 */
	private void showExtendDialog()
	{
		if (LicenseManager.isWithinOneYear())
		{
			if (com.bd.android.shared.AppUtils.isNetworkAvailable(this) == false)
			{
				AppUtils.showToast(
						this,
						getString(R.string.RegistrationActivity_NoInternet),
						true, false);
			}
			else
			{
				showDialog(4);
			}
		}
		else
		{
			AppUtils.showToast(
					this,
					getString(R.string.RegistrationActivity_purchase_more_one_year),
					true, false);
		}
	}

	/**
	 * This field initializer runs before onCreate's body, so callback2 is ready by the time
	 * onClick can fire.
	 */
	private LicenseListener callback2 = new LicenseResultCallback(this);

	/**
	 * Closes the dialog 6 progress if present. Result 200 cancels notification 397473, resets
	 * three settings, refreshes the account rows and brings BDMain forward, then cancels any
	 * stored task. Any other result shows the failure toast.
	 */
	@Override
	public final void onResult(int result)
	{
		try
		{
			dismissDialog(6);
		}
		catch (IllegalArgumentException ilie)
		{
			// the dialog is not created yet
		}

		if (result == 200)
		{
			AppUtils.cancelNotification(397473);
			AppSettings appSettings = AppSettings.getExistingInstance();
			// The settings resets are skipped when no settings instance exists.
			if (appSettings != null)
			{
				appSettings.setLastPremiumNotificationDay(-6546);
				appSettings.setEmailActivated(false);
				appSettings.setWizardDone(false);
			}
			updateAccountInfo();

			Intent i = new Intent(this, BDMain.class);
			// CLEAR_TOP removes the activities above an existing BDMain in the task, this screen
			// included.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			if (task != null)
			{
				task.cancel(true);
				task = null;
			}
		}
		else
		{
			final String msg = getString(R.string.LoginActivity_logout_failed);
			AppUtils.showToast(this, msg, true, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Request 6 with RESULT_OK re-reads the password label; other requests go to the base
			// class.
			case 6:
				if (resultCode == Activity.RESULT_OK)
				{
					updatePasswordButton();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	public final void showMessage(String message)
	{
		AppUtils.showToast(this, message, true, false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Each toggle writes its setting at once. Lockscreen goes to the anti-theft app lock,
		// clueful notifications to AppSettings, and the upload toggle to the scanner's history
		// flag. Other ids are ignored.
		switch (buttonView.getId())
		{
			case R.id.lockscreen_delay_button:
				antiTheftSdk.setAppLockEnabled(isChecked);
				break;
			case R.id.settings_clueful_notifications_toggle:
				settings.setCluefulNotifications(isChecked);
				break;
			case R.id.settings_katastif_toggle:
				scanner.setHistoryEnabled(isChecked);
				break;
		}
	}

	/**
	 * Left empty, so these callbacks have no effect on this screen.
	 */
	@Override
	public final void onError(int code)
	{
	}

	@Override
	public final void onUserActionRequired(Intent intent)
	{
	}
}
