/*
 * Singleton that answers licensing questions from the production license activator and app
 * settings. Static helpers read remaining days, expiry and trial type straight from the activator,
 * while isLicensed and isFeatureAllowed also require the shared connection check and, for
 * features, a passed splash screen. AppSettings must already exist when this is first created,
 * since it is fetched without a context.
 */
package com.meldarex.security;

import android.content.Context;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.LicenseProdActivator;
import com.lantavia.antitheft.sdk.AntiTheftManager;

public final class LicenseManager {
	
	private static LicenseManager instance = null;
	
	protected static AntiTheftManager antiTheftSdk = null;
	
	private Context	context;
	
	private AppSettings settings;
	
	/**
	 * Any exception here is swallowed, so fields may stay null after construction.
	 */
	private LicenseManager(Context context) {
		try {
			this.context = context;
			antiTheftSdk = AntiTheftManager.requireInstance();
			settings = AppSettings.getExistingInstance();
		}
		catch(Exception e) {
		}
	}
	
	public static synchronized LicenseManager getInstance(Context context) {
		if(instance == null) {
			instance = new LicenseManager(context);
		}
		
		return 	instance;
	}
	
	public static synchronized LicenseManager getExistingInstance() {
		return instance;
	}
	
	/**
	 * Returns 0 when no activator instance exists, which makes isWithinOneYear true.
	 */
	public static int getRemainingLicenseDays() {
		LicenseProdActivator licenseActivator = LicenseProdActivator.getInstance();

		if (licenseActivator == null)
			return 0;

		return licenseActivator.getRemainingDays();
	}
	
	public static boolean isWithinOneYear() {
		return LicenseManager.getRemainingLicenseDays() <= 365;
	}
	
	/**
	 * Expired when the activator reports zero or fewer remaining days or verification returns code
	 * 202, otherwise active; verifyLicense runs on every call, before the days check.
	 */
	public static LicenseStatus getLicenseStatus() {
		LicenseStatus result = LicenseStatus.BD_LICENSE_ACTIVE;
		
		int resultCode = LicenseProdActivator.getInstance().verifyLicense();
		
		if(LicenseProdActivator.getInstance().getRemainingDays() <= 0) {
			result = LicenseStatus.BD_LICENSE_EXPIRED;
		} else if(resultCode == 202) {
			result = LicenseStatus.BD_LICENSE_EXPIRED;
		}
		
		return result;
	}
	
	/**
	 * Without a connection this is false without checking the license; an exception during the
	 * status check is logged and also yields false.
	 */
	public final boolean isLicensed() {
		boolean allowed = false;
		
		if (settings.hasConnection()) {
			try {
				allowed = (!getLicenseStatus().equals(LicenseStatus.BD_LICENSE_EXPIRED)) ? true : false;				
			}
			catch(Exception e) {
				ErrorReporter.logError(e.toString());
			}
		}
		
		return allowed;
	}
	
	public final boolean isFeatureAllowed(int featureCode) {
		boolean allowed = false;
		
		try {
			if (settings.hasConnection() && settings.isSplashScreenPast() && getLicenseStatus() == LicenseStatus.BD_LICENSE_ACTIVE) {
				allowed = LicenseActivator.getInstance(context).isFeatureAllowed(featureCode);
			}
		}
		catch(Exception e) {
			ErrorReporter.logError(e.toString());
		}
		
		return allowed;
	}
	
	/**
	 * Counts as trial when no activator exists or it reports no type; otherwise only the exact
	 * type "trial" does.
	 */
	public static boolean isTrialLicense() {
		boolean isTrial = true;
		LicenseProdActivator licenseActivator =  LicenseProdActivator.getInstance();
		if (licenseActivator != null) {
			String type = licenseActivator.getLicenseType();
			if(type != null) {
				isTrial =  type.equals("trial");
			}
		}
		return isTrial;
	}
}
