package com.meldarex.security;

import android.content.Context;

import com.bd.android.shared.AppUtils;
import com.lantavia.antitheft.sdk.AntiTheftManager;

import org.json.JSONObject;

/**
 * Builds a JSON object holding the account token, account name and device id.
 */
public final class PhoneInfoSerializer {
	private Context context = null;
	
	public PhoneInfoSerializer(Context context) {
		this.context = context;
	}
	
	/**
	* Method to retrieve device info
	*/
	public final JSONObject toJson() {
		// Every failure, including a missing context or an inactive account, reaches the caller as
		// the original exception, unchecked.
		try {		
			// a context is needed to read device data
			if (context == null)
				throw new Exception(
						"no context set in GetPhoneInfoSerialized. Can not acces device data");

			// get object which contain user token
			JSONObject devInfo = new JSONObject();

			// get antitheft sdk
			AntiTheftManager antiTheftSdk = AntiTheftManager.requireInstance();

			// check if has credentials
			if (!antiTheftSdk.isActivated())
				throw new Exception("no user credentials!");

			// feed with user credentials
			devInfo.put("USER_TOKEN", antiTheftSdk.getAccountToken());
			devInfo.put("USER_NAME", antiTheftSdk.getAccountName());
			devInfo.put("CLID", "YOUR_CLIENT_ID");
			
			// feed with device id
			devInfo.put("DEVICE_ID_MD5",
					AppUtils.getDeviceId2(context));

			// return result
			return devInfo;
		} catch (final Exception ex) {
			// sneakyThrow never returns; the throw only lets this branch end without a return
			// value.
			throw sneakyThrow(ex);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the cast is unchecked and the
		// exception keeps its real type.
		throw (T) thrown;
	}
}
