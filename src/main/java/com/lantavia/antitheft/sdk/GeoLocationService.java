/*
 * Runs one locate request per start. onStartCommand stores the requesting phone number and the
 * cloud flag, then asks LocationTracker for a fix. onLocationChanged unregisters the listener,
 * texts the result or an "unavailable" message to that number, optionally uploads it through
 * CloudMessageManager, and stops the service.
 */
package com.lantavia.antitheft.sdk;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GeoLocationService extends Service implements LocationCallback {
	private String sourceNumber = null;
	private LocationTracker locationProvider = null;
	private boolean useCloud = true;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		int retCode = START_STICKY;

		// A null intent, as on a sticky restart, ends the service at once and keeps it from being
		// restarted again.
		if (intent == null) {
			stopSelf();
			retCode = START_NOT_STICKY;
		} else {
			// Extras overwrite the fields only when present, so a start without them keeps the
			// number and flag from an earlier start.
			if (intent.hasExtra(ConstantsHolder.EXTRA_COMMAND_SOURCE_NUMBER)) {
				sourceNumber = intent
						.getStringExtra(ConstantsHolder.EXTRA_COMMAND_SOURCE_NUMBER);
			}
			if (intent.hasExtra(ConstantsHolder.EXTRA_COMMAND_USE_CLOUD)) {
				useCloud = intent.getBooleanExtra(
						ConstantsHolder.EXTRA_COMMAND_USE_CLOUD, true);
			}

			locationProvider = LocationTracker.getInstance();
			locationProvider.addListener(this);
			locationProvider.requestLocation();
		}
		return retCode;
	}

	@Override
	public final void onLocationChanged(Location location) {
		if (locationProvider != null) {
			locationProvider.removeListener(this);
		}

		if (sourceNumber != null) {
			if (location == null) {
				SmsUtils.sendSms(this, sourceNumber,
						getString(StringIds.locationUnavailable));
			} else {
				Calendar cal = Calendar.getInstance();
				// The fix time is formatted on a 12-hour clock, for example "3:07 PM", and sent
				// with a maps link built from the location.
				cal.setTimeInMillis(location.getTime());
				String time = new SimpleDateFormat("h:mm a")
						.format(cal.getTime());
				String map = LocationTracker.buildMapsUrl(location);
				SmsUtils.sendSms(this, sourceNumber,
						getString(StringIds.locationReport, time, map));
			}
			// Cleared after replying so that a later fix does not text the same number again.
			sourceNumber = null;
		}

		// The upload runs even when location is null, and passes that null on.
		if (useCloud) {
			CloudMessageManager.sendLocateResult("GEO_NONE",
					location);
		}

		stopSelf();
	}
}
