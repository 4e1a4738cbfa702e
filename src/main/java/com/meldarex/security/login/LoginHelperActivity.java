/*
 * Validates an email and password, or takes a ready credential, then shows a progress dialog and
 * calls AntitheftSdk.registerAsync with this activity as the callback. onResult receives the SDK
 * status. On 200 it keeps the progress visible and activates the serial through BDApplication,
 * which reports back to onLicenseResult. There, success opens WelcomeActivity, schedules license
 * checks and turns on web security and APK scanning. Every other code ends in a toast, and
 * subclasses plug in through setControlsEnabled.
 */
package com.meldarex.security.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ConfigException;
import com.bd.android.shared.HashAlgorithm;
import com.bd.android.shared.LicenseListener;
import com.lantavia.antitheft.sdk.AntitheftSdk;
import com.lantavia.antitheft.sdk.AuthCallback;
import com.lantavia.antitheft.sdk.GoogleLoginTask;
import com.lantavia.scanner.ApkScanner;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.AlarmReceiver;
import com.meldarex.security.AppUtils;
import com.meldarex.security.BDApplication;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;
import com.meldarex.security.ui.SimpleProgressDialog;
import stats.StatsReporter;

public class LoginHelperActivity extends BaseHelpActivity implements LicenseListener, AuthCallback
{
	/**
	 * Intent extra keys, plus the action that LinkMyBDExistingActivity checks to prefill the email
	 * after a 401 during account creation.
	 */
	protected final String usernameKey = "username";
	protected final String credentialKey = "credential";
	protected final String fromCreateAccountAction = "com.meldarex.security.login.FROM_CREATE_ACCOUNT";
	protected final String deviceNameKey = "mDeviceName";
	
	/**
	 * Guards progressDialog, which onStop dismisses and clears.
	 */
	Object lock = new Object();
	
	protected final int progressDialogId = 1;
	/**
	 * requestStartTime is stamped when the request is sent; onLicenseResult sets requestDuration
	 * to the elapsed milliseconds on success.
	 */
	protected long requestStartTime = 0;
	protected long requestDuration = 0;

	protected AsyncTask loginTask = null;
	protected GoogleLoginTask googleLoginTask = null;
	/**
	 * Reset at the start of each attempt and read again after showProgress, so anything that sets
	 * it before that check stops registerAsync from being called.
	 */
	protected boolean cancelled = false;
	
	ProgressDialog progressDialog = null;
	/**
	 * Holds the username passed to login(); onResult uses it to prefill the link screen.
	 */
	private String email;
	
	@Override 
	protected void onResume() {
		super.onResume();
		setupHeader(false, 0, 0);
	}
	
	/**
	 * For a credential that is already prepared: it checks the network and the email format but
	 * not the credential itself, and passes the credential to registerAsync unchanged.
	 */
	protected final void login (String username, String credential) {
		
		cancelled = false;
		
		//try to start the login process (a lot of checks first)	
		//network available?
		email = username;
		if ( !com.bd.android.shared.AppUtils.isNetworkAvailable(this)) {
			
			AppUtils.showToast(this, getString(R.string.LoginActivity_NoInternet), true, false);
			return;
		}
		
		//check username
		if (username.length() == 0) {
			
			AppUtils.showToast(this, getString(R.string.LoginActivity_empty_username), false, false);
			return;
		} else if ( !com.bd.android.shared.AppUtils.isValidEmail(username)) {
			
			AppUtils.showToast(this, getString(R.string.login_invalid_email_address), false, false);
			return;
		}

		//all tests passed; we can start the "waiting" process
		showProgress();
	
		//if user did not press cancel
		if ( !cancelled ) {

			requestStartTime = System.currentTimeMillis();
			requestDuration = 0;
			
			loginTask = AntitheftSdk.getInstance(this).registerAsync(username, credential, com.bd.android.shared.AppUtils.getUserKey(), null, "totaldefense", this);
		}

	}
	
	/**
	 * Returns -1 when a check fails and a toast has been shown, and 0 once the request has been
	 * started or skipped by cancellation; a valid email with the password 'abc12' fails the
	 * six-character minimum and returns -1.
	 */
	protected final int validateAndLogin(EditText usernameText, EditText passwordText) {
		
		cancelled = false;
		
		//try to start the login process (a lot of checks first)	
		//network available?
		if ( !com.bd.android.shared.AppUtils.isNetworkAvailable(this)) {
			
			AppUtils.showToast(this, getString(R.string.LoginActivity_NoInternet), true, false);
			return -1;
		}
		
		//can we parse the input fields?
		if (usernameText == null || passwordText == null) {
			
			AppUtils.showToast(this, getString(R.string.LoginActivity_FieldsInaccessible), false, false);
			return -1;
		}

		String username = usernameText.getText().toString();
		
		//check username
		if (username.length() == 0) {
			
			AppUtils.showToast(this, getString(R.string.LoginActivity_empty_username), false, false);
			return -1;
		} else if ( !com.bd.android.shared.AppUtils.isValidEmail(username)) {
			
			AppUtils.showToast(this, getString(R.string.login_invalid_email_address), false, false);
			return -1;
		}
		
		String password = passwordText.getText().toString();
		
		//check password
		if (password.length() == 0) {
			
			AppUtils.showToast(this, getString(R.string.LoginActivity_empty_password), false, false);
			return -1;
		} else if (password.length() < 6) {
			
			AppUtils.showToast(this, getString(R.string.LoginActivity_pwd_min_length), true, false);
			return -1;
		}
		
		//when we get here, all checks have passed and we can start the login
		String passwordMd5 = BDHashing.digest(HashAlgorithm.MD5, password, false);
		
		//all tests passed; we can start the "waiting" process
		showProgress();
	
		//if user did not press cancel
		if ( !cancelled ) {

			requestStartTime = System.currentTimeMillis();
			requestDuration = 0;
			
			loginTask = AntitheftSdk.getInstance(this).registerAsync(username, passwordMd5, com.bd.android.shared.AppUtils.getUserKey(), null, "totaldefense", this);
		}
		
		return 0;
	}
	
	@Override
	public void onResult(int resultCode) {
		
		// The progress stays visible on 200 because activation continues and onLicenseResult hides
		// it.
		boolean hideProgress = true;
		
		loginTask = null;
		
		switch (resultCode) {
			case 200:
				hideProgress = false;
				// Passing this as the listener routes the activation outcome to onLicenseResult.
				BDApplication.instance.activateSerial(LicenseState.getSerial(), this, true);
				break;
			
			case 401:
				// From the create-account screen, a 401 opens LinkMyBDExistingActivity with the
				// email and the FROM_CREATE_ACCOUNT action, then finishes; from any other screen
				// it shows an invalid-login toast.
				if (this instanceof CreateAccountActivity) {
					
					Intent linkIntent = new Intent(this, LinkMyBDExistingActivity.class).putExtra(usernameKey, email).setAction(fromCreateAccountAction);
	        		startActivity(linkIntent);
	        		
	        		finish();
					
				} else {

					AppUtils.postToast(this, getString(R.string.LoginActivity_invalid_login));
				}
				
				break;
			
			// -112 produces no toast; only the progress is hidden.
			case -112:
				break;
				
			case 501:
				AppUtils.postToast(this, getString(R.string.LoginActivity_internal_server_error));
				break;
				
			case 400:
				AppUtils.postToast(this, getString(R.string.LoginActivity_bad_request));
				break;
				
			case 503:
				AppUtils.postToast(this, getString(R.string.LoginActivity_service_unavailable));
				break;
				
			case -107: //can not parse response 
				AppUtils.postToast(this, getString(R.string.LoginActivity_malformed_response));
				break;
				
			case -109: //unknown host
				AppUtils.postToast(this, getString(R.string.LoginActivity_unknown_host_error));
				break;
				
			default:
				AppUtils.postToast(this, getString(R.string.LoginActivity_unknown_error));
				break;
		}
		
		if ( hideProgress ) hideProgress();
		
	}
	
	protected final void showProgress() {
		// Both helpers post a LoginActionRunnable through runOnUiThread, so they can be called
		// from any thread.
		LoginActionRunnable action = new LoginActionRunnable(this);
		action.action = LoginAction.ACTION_SHOW_DIALOG;
		runOnUiThread(action);
	}
	
	protected final void hideProgress() {
		LoginActionRunnable action = new LoginActionRunnable(this);
		action.action = LoginAction.ACTION_DISMISS_DIALOG;
		runOnUiThread(action);
	}

	@Override
	public void onLicenseResult(int result_code) {
		// The progress is hidden first, whatever the result.
		hideProgress();
		
		String toastText = "";
		switch (result_code) {
			case 200:
				toastText = "";
				requestDuration = (System.currentTimeMillis()- requestStartTime);

				//activation was OK
				if ( LicenseState.isActivated() ) {
					LicenseState.reset();
				}
				
				startActivity(new Intent(this, WelcomeActivity.class));
                AlarmReceiver.cancelLoginNotification();
                AlarmReceiver.scheduleLicenseCheck(this);

                // Enables web security and APK scanning, marks notifications as enabled and sets
                // the licensed flag; an exception skips the remaining steps, and the break still
                // follows.
                try {
                    WebSecurityManager.getInstance().setEnabled(true);
                    ApkScanner.getInstance().setScanEnabled(true);
                    ApkScanner.getInstance().setUploadEnabled(true);
                    ApkScanner.getInstance().setHistoryEnabled(true);

                    StatsReporter.markNotificationsEnabled(this);
                    LicenseState.setLicensed(true);
                } catch (ConfigException e) {

                } catch (Exception e) {

                }
				break;
	
			case 501:
				toastText = getString(R.string.LoginActivity_internal_server_error);
				break;
				
			case 400:
				toastText = getString(R.string.LoginActivity_bad_request);
				break;
				
			case 503:
				toastText = getString(R.string.LoginActivity_service_unavailable);
				break;
				
			case -107: //can not parse response 
				toastText = getString(R.string.LoginActivity_malformed_response);
				break;
				
			case -109: //unknown host
				toastText = getString(R.string.LoginActivity_unknown_host_error);
				break;
				
			default:
				toastText = getString(R.string.LoginActivity_unknown_error);
				break;
		}
		
		// toastText stays empty only for 200, so every other code shows a long toast.
		if (toastText.length() > 0) {
			
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			return;
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog retVal = null;
		
		switch (dialogId) {
			case 746753:
				// This id is the progress dialog that dismissProgressDialog closes, and its cancel
				// listener is LoginCancelListener.
				retVal = SimpleProgressDialog.create(this, new LoginCancelListener(this));
				break;
				
			default:
				retVal = super.onCreateDialog(dialogId);
		}
		
		return retVal;
	}
	
	protected final void dismissProgressDialog() {
		
		try {
			// dismissDialog throws IllegalArgumentException when the dialog was never shown, and
			// that exception is ignored here.
			dismissDialog(746753);
		} catch (IllegalArgumentException e) {}
	}
	
	/**
	 * Subclasses such as LinkMyBDExistingActivity override this to toggle their buttons.
	 */
	protected void setControlsEnabled(boolean enabled) {}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		synchronized (lock) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	@Override
    public final void onError(int googlePlayServicesErrorCode) {
    	// The Play Services error code is handled by PlayServicesErrorRunnable on the UI thread.
    	runOnUiThread(new PlayServicesErrorRunnable(this, googlePlayServicesErrorCode));
	}

	@Override
	public final void onUserActionRequired(Intent startIntent) {
		// Request code 1 is shared with LinkMyBDExistingActivity's forgot-password request.
		startActivityForResult(startIntent, 1);
	}

}
