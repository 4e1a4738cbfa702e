/*
 * Process-wide store for anti-theft state, kept in a private preferences file and reached through
 * a synchronized singleton that needs a context only the first time. The constructor first moves
 * settings over from a legacy preferences file; after that, paired getters and setters give each
 * flag, token, counter and number its own key and default. It also builds the user and device JSON
 * used in server requests, wraps device admin checks, and forwards license results from the
 * command handler to registered CodeCallback listeners as codes 715 and 716. Every setter commits
 * its change at once.
 */
package com.lantavia.antitheft.sdk;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.HashAlgorithm;
import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.LicenseProdActivator;
import com.bd.android.shared.ResultCallback;
import com.lantavia.applock.sdk.AppLockSdk;

final class InternalSettingsManager implements ResultCallback
{
	private static InternalSettingsManager instance = null;
	private Context context = null;
	private SharedPreferences preferences = null;
	private AppLockSdk appLockManager = null;
	private DevicePolicyManager devicePolicyManager = null;
	private LicenseActivator commandHandler = null;
	private ComponentName adminComponent = null;
	public String alarmSoundAsset = null;
	/**
	 * Registered CodeCallback objects in insertion order; a callback added twice is notified
	 * twice.
	 */
	private LinkedList listeners = null;

	private InternalSettingsManager(Context context)
	{
		this.context = context;
		preferences = context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", Context.MODE_PRIVATE);
		try
		{
			devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			// If this fails, adminComponent stays null, and isAdminActive and disableDeviceAdmin
			// then return early.
			adminComponent = new ComponentName(context, DeviceAdminStatusReceiver.class);
		} catch (Exception x)
		{
			ErrorReporter.logError("ATSDK - InternalSettingsManager - InternalSettingsManager: Could not instantiate device admin component.");
		}
		listeners = new LinkedList();
		// Migrates the settings kept in the legacy preferences file
		SharedPreferences legacyPreferences = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
		// Migration runs when any legacy key remains or this file still holds PREF_DEVICE_NAME;
		// the legacy keys are removed below, so they are never migrated twice.
		if (legacyPreferences != null
				&& (legacyPreferences.contains("bd_account_type") || legacyPreferences
						.contains("bd_user_credential_enc")
						|| legacyPreferences.contains("bd_user_credential")
						|| legacyPreferences.contains("bd_user_name")
						|| legacyPreferences.contains("bd_user_token")
						|| legacyPreferences.contains("C2DM_TOKEN")
						|| legacyPreferences.contains("DEVICE_ADMIN_ENABLED")
						|| legacyPreferences.contains("DEVICE_LOCKED")
						|| legacyPreferences.contains("PHONE_NAME")
						|| legacyPreferences.contains("GEOLOCATE_ENABLED")
						|| legacyPreferences.contains("LOCK_ENABLED")
						|| legacyPreferences.contains("USER_LOGGED_IN")
						|| legacyPreferences.contains("WIPE_ENABLED") || preferences
						.contains("PREF_DEVICE_NAME")))
		{
			String phoneName = legacyPreferences
					.getString("PHONE_NAME", null);
			boolean loggedIn = legacyPreferences.getBoolean(
					"USER_LOGGED_IN", false);
			String userEmail = legacyPreferences
					.getString("bd_user_name", "");
			String md5Pass = legacyPreferences.getString(
					"bd_user_credential", null);
			// A plain stored credential is hashed with MD5 before it is kept as PREF_PASSWORD_MD5.
			if (md5Pass != null)
			{
				md5Pass = BDHashing.digest(
						HashAlgorithm.MD5, md5Pass, false);
			} else
			{
				String credential = legacyPreferences.getString(
						"bd_user_credential_enc", "");
			}

			String userToken = legacyPreferences
					.getString("bd_user_token", "");
			String accountType = legacyPreferences
					.getString("bd_account_type", "");
			String c2dmToken = legacyPreferences.getString("C2DM_TOKEN",
					"");

			boolean geolocateE = legacyPreferences.getBoolean(
					"GEOLOCATE_ENABLED", false);
			boolean wipeE = legacyPreferences.getBoolean(
					"WIPE_ENABLED", false);
			boolean lockE = legacyPreferences.getBoolean(
					"LOCK_ENABLED", false);
			boolean devLocked = legacyPreferences.getBoolean(
					"DEVICE_LOCKED", false);
			// Legacy keys are removed whether or not the user was logged in, so a logged-out
			// user's values are dropped rather than moved.
			legacyPreferences.edit().remove("bd_user_credential")
					.remove("bd_user_token").remove("bd_account_type")
					.remove("bd_user_credential_enc")
					.remove("bd_user_name").remove("USER_LOGGED_IN")
					.remove("PHONE_NAME").remove("GEOLOCATE_ENABLED")
					.remove("WIPE_ENABLED").remove("LOCK_ENABLED")
					.remove("DEVICE_ADMIN_ENABLED")
					.remove("DEVICE_LOCKED").remove("C2DM_TOKEN").commit();

			// Only a logged-in user's flags, push token and account are copied; saveUserAccount
			// also sets the user key to the legacy phone name and marks AntiTheftManager
			// activated.
			if (loggedIn)
			{
				setLocateEnabled(geolocateE);
				setWipeEnabled(wipeE);
				setLockEnabled(lockE);
				setDeviceLocked(devLocked);
				saveC2dmToken(c2dmToken, null);
				saveUserAccount(userEmail, userToken, accountType,
						phoneName, getClientId());
				if (md5Pass != null)
					preferences.edit().putString("PREF_PASSWORD_MD5", md5Pass).commit();
			}

			// PREF_DEVICE_NAME moves from this file into the user key. Example: a logged-in user
			// with phone name P and no PREF_DEVICE_NAME gives deviceName null, getUserKey returns
			// P, and P is set again.
			String deviceName = preferences.getString(
					"PREF_DEVICE_NAME", null);
			preferences.edit().remove("PREF_DEVICE_NAME").commit();
			if (deviceName == null || deviceName.length() == 0)
				deviceName = AppUtils.getUserKey();
			AppUtils.setUserKey(deviceName);
		}

	}

	/**
	 * Returns null when no instance exists yet and context is null; once created, later contexts
	 * are ignored.
	 */
	public static synchronized InternalSettingsManager getInstance(
			Context context)
	{
		if (instance == null)
			if (context == null)
				return null;
			else
				instance = new InternalSettingsManager(context);
		return instance;
	}

	public final void addListener(CodeCallback callback)
	{
		listeners.add(callback);
	}

	public final void removeListener(CodeCallback callback)
	{
		listeners.remove(callback);
	}

	/**
	 * Null entries are skipped; callbacks run on the caller's thread in the order they were added.
	 */
	public final void notifyListeners(int command)
	{
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			CodeCallback callback = (CodeCallback) iterator.next();
			if (callback != null)
				callback.onCodeReceived(command);
		}

	}

	public final void setAppLockManager(AppLockSdk appLockSdk)
	{
		appLockManager = appLockSdk;
	}

	/**
	 * Precondition: setAppLockManager must have been called, here as in isAppLockActive and
	 * setAppLockValue.
	 */
	public final String getAppLockSecret()
	{
		return appLockManager.getPasswordMd5();
	}

	public final void setBuddyNumber(String s)
	{
		if (s == null)
			preferences.edit().remove("PREF_BUDDY_NUMBER").commit();
		else 
			preferences.edit().putString("PREF_BUDDY_NUMBER", s).commit();
	}

	public final String getBuddyNumber()
	{
		return preferences.getString("PREF_BUDDY_NUMBER", "");
	}

	public final ComponentName getAdminComponent()
	{
		return adminComponent;
	}

	/**
	 * Fetches the service again when the constructor could not obtain it.
	 */
	public final DevicePolicyManager getDevicePolicyManager()
	{
		if (devicePolicyManager == null)
			devicePolicyManager = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return devicePolicyManager;
	}

	/**
	 * Registers this object as the handler's result callback so license results reach onResult;
	 * handler must not be null.
	 */
	public final void setCommandHandler(LicenseActivator handler)
	{
		commandHandler = handler;
		commandHandler.addListener(this);
	}

	/**
	 * Returns false while no handler is set; otherwise the handler decides, given 102 and the
	 * command.
	 */
	public final boolean handleCommand(int command)
	{
		if (commandHandler != null)
		{
			return commandHandler.canUse(102,
					command);
		}
		return false;
	}

	/**
	 * Unlike handleCommand this has no null check, so setCommandHandler must come first.
	 */
	public final boolean isCommandEnabled()
	{
		return commandHandler.isFeatureAllowed(260032);
	}

	public final Context getContext()
	{
		return context;
	}

	public final String getAnswerToNumber()
	{
		return preferences.getString("PREF_ANSWER_TO_NUMBER", null);
	}

	/**
	 * A null value removes the key, so the getter returns its default null again.
	 */
	public final void setAnswerToNumber(String s)
	{
		android.content.SharedPreferences.Editor editor = preferences.edit();
		if (s == null)
			editor.remove("PREF_ANSWER_TO_NUMBER");
		else
			editor.putString("PREF_ANSWER_TO_NUMBER", s);
		editor.commit();
	}

	public final boolean hasUserToken()
	{
		return preferences.getString("PREF_BD_USER_TOKEN", null) != null;
	}

	/**
	 * Stores the account and partner id in one commit, puts deviceName into the shared user key
	 * and marks AntiTheftManager activated; a ConfigException there is ignored and the stored
	 * account stays.
	 */
	public final void saveUserAccount(String userEmail, String userToken,
			String accountType, String deviceName, String clientId)
	{
		preferences.edit().putString("PREF_BD_USER_NAME", userEmail)
				.putString("PREF_BD_USER_TOKEN", userToken)
				.putString("PREF_BD_ACCOUNT_TYPE", accountType)
				.putString("PREF_CLIENT_ID", clientId).commit();
		AppUtils.setUserKey(deviceName);

		try
		{
			AntiTheftManager.requireInstance().setActivated(true);
		}
		catch (ConfigException e)
		{
		}
	}

	public final void setUserName(String s)
	{
		preferences.edit().putString("PREF_BD_USER_NAME", s).commit();
	}

	/**
	 * Removes account, password, buddy, answer number and feature flags, so the is*Enabled getters
	 * fall back to their defaults: true for sms, locate, lock and wipe, false for locked. The push
	 * token, SIM serial, alarm volume and unlock counter are kept.
	 */
	public final void clearUserData()
	{
		preferences.edit().remove("PREF_BD_USER_NAME")
				.remove("PREF_BD_USER_TOKEN")
				.remove("PREF_BD_ACCOUNT_TYPE")
				.remove("PREF_PASSWORD_MD5")
				.remove("PREF_BUDDY_NUMBER")
				.remove("PREF_AT_SMS_ENABLED")
				.remove("PREF_AT_DEVICE_LOCKED")
				.remove("PREF_AT_LOCK_ENABLED")
				.remove("PREF_AT_WIPE_ENABLED")
				.remove("PREF_AT_LOCATE_ENABLED")
				.remove("PREF_ANSWER_TO_NUMBER")
				.remove("PREF_CLIENT_ID")
				.commit();
		AppUtils.setUserKey((String) null);

		LicenseProdActivator activator = LicenseProdActivator.getInstance();
		if (activator != null)
		{
			activator.clearAccount();
		}

		try
		{
			AntiTheftManager.requireInstance().setActivated(false);
		}
		catch (ConfigException e)
		{
		}

	}

	public final void setSmsEnabled(boolean flag)
	{
		preferences.edit().putBoolean("PREF_AT_SMS_ENABLED", flag).commit();
	}

	public final boolean isSmsEnabled()
	{
		return preferences.getBoolean("PREF_AT_SMS_ENABLED", true);
	}

	public final void setLocateEnabled(boolean flag)
	{
		preferences.edit().putBoolean("PREF_AT_LOCATE_ENABLED", flag)
				.commit();
	}

	public final boolean isLocateEnabled()
	{
		return preferences.getBoolean("PREF_AT_LOCATE_ENABLED", true);
	}

	public final void setLockEnabled(boolean flag)
	{
		preferences.edit().putBoolean("PREF_AT_LOCK_ENABLED", flag).commit();
	}

	public final boolean isLockEnabled()
	{
		return preferences.getBoolean("PREF_AT_LOCK_ENABLED", true);
	}

	public final void setDeviceLocked(boolean flag)
	{
		preferences.edit().putBoolean("PREF_AT_DEVICE_LOCKED", flag).commit();
	}

	public final boolean isDeviceLocked()
	{
		return preferences.getBoolean("PREF_AT_DEVICE_LOCKED", false);
	}

	public final void setWipeEnabled(boolean flag)
	{
		preferences.edit().putBoolean("PREF_AT_WIPE_ENABLED", flag).commit();
	}

	public final boolean isWipeEnabled()
	{
		return preferences.getBoolean("PREF_AT_WIPE_ENABLED", true);
	}

	/**
	 * A non-null token is stored with its reason. With a null token, reason must not be null; only
	 * the reason "unregistered" also drops the stored token, and other reasons keep it.
	 */
	public final void saveC2dmToken(String token, String reason)
	{
		if (token != null)
			preferences.edit().putString("PREF_BD_C2DM_TOKEN", token).putString("PREF_BD_C2DM_REASON", reason).commit();
		else if (reason.equals("unregistered"))
			preferences.edit().remove("PREF_BD_C2DM_TOKEN").putString("PREF_BD_C2DM_REASON", reason).commit();
		else
			preferences.edit().putString("PREF_BD_C2DM_REASON", reason).commit();
	}

	public final String getC2dmToken()
	{
		return preferences.getString("PREF_BD_C2DM_TOKEN", "");
	}

	/**
	 * Returns null unless both user name and token are stored; partner_id comes from getClientId,
	 * so it is never null.
	 */
	public final synchronized JSONObject getUserJson()
	{
		String userEmail = preferences.getString("PREF_BD_USER_NAME", null);
		String userToken = preferences.getString("PREF_BD_USER_TOKEN", null);

		JSONObject userJson = null;

		String userPartnerId = getClientId();

		if (userToken != null && userEmail != null)
		{
			userJson = new JSONObject();
			try
			{
				userJson.put("user_token", userToken);
				userJson.put("user_email", userEmail);
				userJson.put("partner_id", userPartnerId);
			}
			catch (JSONException ignored)
			{
				userJson = null;
			}
		}
		return userJson;
	}

	/**
	 * Returns null unless name and token are stored, or if reading the device id throws; putOpt
	 * leaves imei out when it is null. The user token itself is not put in this object.
	 */
	public final synchronized JSONObject getDeviceJson()
	{
		String userEmail = preferences.getString("PREF_BD_USER_NAME", null);
		String userToken = preferences.getString("PREF_BD_USER_TOKEN", null);
		String partnerId = getClientId();
		String imei = AppUtils.getImei(context);
		String deviceId = null;
		JSONObject deviceJson = null;

		try
		{
			deviceId = AppUtils.getDeviceId2(context);
			if (userToken != null && userEmail != null && partnerId != null)
			{
				deviceJson = new JSONObject();
				deviceJson.put("device_id", deviceId);
				deviceJson.put("package_name", context.getPackageName());
				deviceJson.put("api_version", ConstantsHolder.API_VERSION);
				deviceJson.putOpt("imei", imei);
			}
			else
			{
				deviceJson = null;
			}
		}
		catch (Exception ignored)
		{
			deviceJson = null;
		}

		return deviceJson;
	}

	/**
	 * Always returns an array, empty on any failure. startScan only requests a scan, so the list
	 * read right after it holds the results the system already has.
	 */
	public final synchronized JSONArray getWifiScanJson()
	{
		JSONArray scanJson = new JSONArray();

		try
		{
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			manager.startScan();
			List<ScanResult> results = manager.getScanResults();

			for (ScanResult result : results)
			{
				JSONObject json = new JSONObject();
				json.put("mac_address", result.BSSID);
				json.put("signal_strength", result.level);
				json.put("ssid", result.SSID);
				scanJson.put(json);
			}
		}
		catch (Exception ignored)
		{
		}

		return scanJson;
	}

	/**
	 * Compares the MD5 of the given password with the stored PREF_PASSWORD_MD5; on a match the
	 * password length is recorded, written only when it differs from the stored one.
	 */
	public final boolean checkPassword(String password)
	{
		String rightHash = BDHashing.md5Hash(password);
		String currentHash = preferences.getString("PREF_PASSWORD_MD5", "");

		boolean result = currentHash.equals(rightHash);

		if (result && (preferences.getInt("PREF_PASSWORD_LEN", -1) != password.length()))
		{
			preferences.edit().putInt("PREF_PASSWORD_LEN", password.length()).commit();
		}

		return result;
	}

	public final String getSimSerial()
	{
		return preferences.getString("PREF_SIM_SERIAL", null);
	}

	public final void setSimSerial(String s)
	{
		if (s != null)
			preferences.edit().putString("PREF_SIM_SERIAL", s).commit();
		else
			preferences.edit().remove("PREF_SIM_SERIAL").commit();
	}

	/**
	 * Yields an empty string when no user name is stored.
	 */
	public final String getUserNameLower()
	{
		return preferences.getString("PREF_BD_USER_NAME", "").toLowerCase();
	}

	public final String getUserToken()
	{
		return preferences.getString("PREF_BD_USER_TOKEN", "");
	}

	public final void clearUserToken()
	{
		preferences.edit().remove("PREF_BD_USER_TOKEN").commit();
	}

	/**
	 * Falls back to the default partner id, so callers never get null.
	 */
	private String getClientId()
	{
		String clientId = preferences.getString("PREF_CLIENT_ID",
				"examplevendor");

		if (clientId == null)
		{
			clientId = "examplevendor";
		}

		return clientId;
	}

	/**
	 * Codes other than 200, 201 and 202 reach no listener.
	 */
	@Override
	public final void onResult(int code)
	{
		switch (code)
		{
			case 200:
				notifyListeners(715);
				break;
			case 201:
			case 202:
				notifyListeners(716);
				break;
		}
	}

	public final boolean wasLastCallIntercepted()
	{
		return preferences.getBoolean("PREF_LAST_CALL_INTERCEPTED", false);
	}

	public final void setLastCallIntercepted(boolean flag)
	{
		preferences.edit().putBoolean("PREF_LAST_CALL_INTERCEPTED", flag)
				.commit();
	}

	public final void setAlarmVolume(int i)
	{
		preferences.edit().putInt("PREF_ALARM_VOLUME", i).commit();
	}

	public final int getAlarmVolume()
	{
		return preferences.getInt("PREF_ALARM_VOLUME", 1);
	}

	public final boolean isSpeakerStateSaved()
	{
		return preferences.getBoolean("PREF_SPEAKER_STATE_2", false);
	}

	/**
	 * The state from before the switch is saved first, so PREF_SPEAKER_STATE_2 holds the earlier
	 * state rather than true.
	 */
	public final void enableSpeakerphone()
	{
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null)
		{
			boolean flag = audioManager.isSpeakerphoneOn();
			preferences.edit().putBoolean("PREF_SPEAKER_STATE_2", flag)
					.commit();
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one; the task fires after 15000 ms, that is 15 seconds.
	 */
	public final void scheduleSpeakerphone()
	{
		android.os.Handler handler = new Handler();
		handler.postDelayed(new SpeakerphoneTask(this),
				15000L);
	}

	public final String getC2dmReason()
	{
		return preferences.getString("PREF_BD_C2DM_REASON", null);
	}
	
	public final String getGcmTokenStatus()
	{
		return preferences.getString("PREF_BD_GCM_TOKEN_STATUS", "unknown");
	}
	
	public final void setGcmTokenStatus(String status)
	{
		preferences.edit().putString("PREF_BD_GCM_TOKEN_STATUS", status).commit();
	}

	public final boolean isHoneycombBugFix()
	{
		return preferences.getBoolean("PREF_HONEYCOMB_BUG", true);
	}

	public final void setHoneycombBugFix(boolean flag)
	{
		preferences.edit().putBoolean("PREF_HONEYCOMB_BUG", flag).commit();
	}

	public final long getLastLocationSync()
	{
		return preferences.getLong("PREF_LOCATION_LAST_SYNC", 0L);
	}

	public final void setLastLocationSync(long l)
	{
		preferences.edit().putLong("PREF_LOCATION_LAST_SYNC", l).commit();
	}

	public final void setLowBatteryLocation(String s)
	{
		if (s == null)
			preferences.edit().remove("location_low_batery").commit();
		else
			preferences.edit().putString("location_low_batery", s).commit();
	}

	public final String getLowBatteryLocation()
	{
		return preferences.getString("location_low_batery", null);
	}

	/**
	 * -1 removes the key; because the getter's default is also -1, storing -1 and clearing read
	 * back the same.
	 */
	public final void setLastFailThreshold(int i)
	{
		if (-1 == i)
			preferences.edit().remove("last_fail_threshol").commit();
		else
			preferences.edit().putInt("last_fail_threshol", i).commit();
	}

	public final int getLastFailThreshold()
	{
		return preferences.getInt("last_fail_threshol", -1);
	}

	public final boolean isAppLockActive()
	{
		return appLockManager.isEnabled();
	}

	public final void setAppLockValue(String s)
	{
		appLockManager.setPin(s);
	}

	public final synchronized void saveApiVersion()
	{
		preferences.edit().putInt("API_VERSION", ConstantsHolder.API_VERSION)
				.commit();
	}

	/**
	 * Returns -1 until saveApiVersion has stored ConstantsHolder.API_VERSION.
	 */
	public final synchronized int getApiVersion()
	{
		return preferences.getInt("API_VERSION", -1);
	}

	/**
	 * The read and the write happen under this object's lock, so two increments on this instance
	 * both count; an unset counter starts from 0.
	 */
	public final synchronized void incrementUnlockFailures()
	{
		preferences.edit()
				.putInt("PREF_SYSTEM_UNLOCK_FAILED_ATTEMPS",
						preferences.getInt(
								"PREF_SYSTEM_UNLOCK_FAILED_ATTEMPS", 0) + 1)
				.commit();
	}

	public final synchronized int getUnlockFailures()
	{
		return preferences.getInt("PREF_SYSTEM_UNLOCK_FAILED_ATTEMPS", 0);
	}

	public final synchronized void resetUnlockFailures()
	{
		preferences.edit().putInt("PREF_SYSTEM_UNLOCK_FAILED_ATTEMPS", 0)
				.commit();
	}

	/**
	 * Returns false without a component or policy manager, or below API 8.
	 */
	public final synchronized boolean isAdminActive()
	{
		if (adminComponent == null)
			return false;
		if (devicePolicyManager == null)
			return false;
		if (Build.VERSION.SDK_INT < 8)
			return false;
		if (devicePolicyManager == null)
			return false;
		boolean result = devicePolicyManager.isAdminActive(adminComponent);
		if (result)
		{
			// A failing policy query means the admin is in a broken state, so it is removed
			try
			{
				devicePolicyManager.isActivePasswordSufficient();
			}
			catch (Exception x)
			{
				disableDeviceAdmin();
				// The second query reports whether the removal took effect.
				result = devicePolicyManager.isAdminActive(adminComponent);
			}
		}

		return result;
	}

	/**
	 * context must be an Activity, since it is cast to start the request; the outcome comes back
	 * to that Activity with request code 7172. The explanation string is read from this context,
	 * not the stored one.
	 */
	public final synchronized void requestDeviceAdmin(Context context)
	{
		Intent intent = new Intent(
				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				context.getString(StringIds.deviceAdminExplanation));
		android.app.Activity act = (Activity) context;
		act.startActivityForResult(intent, 7172);
	}

	/**
	 * Removes the admin only when it is active; a failure is logged and the admin stays.
	 */
	public final synchronized void disableDeviceAdmin()
	{
		if (adminComponent == null)
			return;
		if (devicePolicyManager == null)
			return;
		if (Build.VERSION.SDK_INT < 8)
			return;
		if (devicePolicyManager.isAdminActive(adminComponent))
		{
			try
			{
				devicePolicyManager.removeActiveAdmin(adminComponent);
			}
			catch (Exception exception)
			{
				ErrorReporter
						.logError((new StringBuilder(
								"ATSDK - InternalSettingsManager - disableDeviceAdmin: "))
								.append(exception.toString()).toString());
			}
		}
	}
}
