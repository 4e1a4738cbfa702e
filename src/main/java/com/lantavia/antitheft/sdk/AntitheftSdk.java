/*
 * Entry point holding a process-wide singleton that starts account tasks in the background and
 * sends a logout report synchronously. getInstance must be called with a non-null context before
 * anything else, because it creates the shared settings store that logoutSync and the tasks later
 * fetch without a context. Each async method builds its task, starts it with execute and returns
 * the running task.
 */
package com.lantavia.antitheft.sdk;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import com.bd.android.shared.AppUtils;

public final class AntitheftSdk
{
	private static AntitheftSdk instance = null;
	static Context appContext = null;
	protected String serverUrl = null;
	protected int retryCount = 0;

	private AntitheftSdk()
	{
		retryCount = 0;
	}

	/**
	 * The latest non-null context replaces the stored one and creates the settings store on first
	 * use; a null context just returns the existing instance.
	 */
	public static AntitheftSdk getInstance(Context context)
	{
		if (instance == null)
			instance = new AntitheftSdk();
		if (context != null)
		{
			appContext = context;
			InternalSettingsManager manager = InternalSettingsManager
					.getInstance(context);
			manager.getC2dmToken().length();
		}
		return instance;
	}

	public final GoogleLoginTask loginAsync(Account account,
			String partnerId, AuthCallback authCallback)
	{
		GoogleLoginTask googleLoginTask = new GoogleLoginTask(this, account, partnerId, authCallback);
		googleLoginTask.execute(new Void[0]);
		return googleLoginTask;
	}

	public final AsyncTask registerAsync(String email, String passwordMD5, 
			String phoneName, String accountType, String partnerId, AuthCallback authCallback)
	{
		MobileLoginTask mobileLoginTask = new MobileLoginTask(this, email, passwordMD5, phoneName, accountType, partnerId, authCallback);
		mobileLoginTask.execute(new Void[0]);
		return mobileLoginTask;
	}

	public final AsyncTask logoutAsync(AuthCallback authCallback)
	{
		LogoutTask logoutTask = new LogoutTask(this, authCallback);
		logoutTask.execute(new Void[0]);
		return logoutTask;
	}

	/**
	 * Returns 708 when the settings store was never created, 706 when building or sending fails,
	 * and otherwise whatever sendJson returns. With no stored user, getDeviceJson returns null,
	 * the put on it throws, and the catch leaves 706.
	 */
	static int logoutSync()
	{
		InternalSettingsManager manager = InternalSettingsManager
				.getInstance(null);
		if (manager == null)
			return 708;
		int result = 706;
		
		try
		{
			JSONObject message = manager.getDeviceJson();
			message.put("logged_in", false);
			
			JSONObject params = new JSONObject();
			params.put("device_info", message);
			params.put("nimbus_source", manager.getUserJson());
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", 1);
			jsonObject.put("method", "mobile_feeder");
			jsonObject.put("params", params);
			
			if (AppUtils.debugEnabled)
			{
				// The request carries the user token, so only its method is logged
				Log.d("CloudMessageManager", "logoutSync : " + jsonObject.optString("method"));
			}
			
			result = CloudMessageManager.sendJson(jsonObject);
		}
		catch (Exception exception)
		{
		}
		return result;
	}
}
