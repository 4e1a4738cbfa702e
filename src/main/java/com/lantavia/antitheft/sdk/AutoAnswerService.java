/*
 * Runs once for each phone-state broadcast that BDIntentReceiver forwards. A ringing state checks
 * the caller against the stored number. An idle state after an intercepted call hands off to
 * HomeLauncher.
 */
package com.lantavia.antitheft.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

/**
 * Answers on speaker the next call from the number an SMS ANSWER command came from (before Jelly
 * Bean), and when that call ends goes to the home screen and locks the device (HomeLauncher).
 */
public class AutoAnswerService extends Service {
	InternalSettingsManager antiTheft = null;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		antiTheft = InternalSettingsManager.getInstance(this);
		// A null intent reads as no state, so the service just returns START_NOT_STICKY.
		final String state = intent == null ? null : intent
				.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			final String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			final String answerTo = antiTheft.getAnswerToNumber();
			// PhoneNumberUtils.compare tolerates formatting differences such as a country prefix,
			// so both forms of the same number match.
			if (number != null && answerTo != null && PhoneNumberUtils.compare(number, answerTo)) {
				// The number is cleared first, so one command answers only one call. The
				// intercepted flag makes the later idle state go home and lock.
				antiTheft.setAnswerToNumber(null);
				antiTheft.setLastCallIntercepted(true);
				// a headset button press answers the ringing call
				final Intent answer = new Intent(Intent.ACTION_MEDIA_BUTTON);
				answer.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK));
				// Only receivers holding CALL_PRIVILEGED are sent the headset press.
				sendOrderedBroadcast(answer, "android.permission.CALL_PRIVILEGED");
				antiTheft.scheduleSpeakerphone();
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)
				&& antiTheft.wasLastCallIntercepted()) {
			new Handler().post(new HomeLauncher(this));
		}
		return START_NOT_STICKY;
	}
}
