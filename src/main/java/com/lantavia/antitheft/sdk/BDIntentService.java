/*
 * onHandleIntent routes each intent by its action to one of three handlers, and IntentService runs
 * them one after another on its worker thread. Cloud commands must pass two gates:
 * settings.handleCommand with a command bit, and the matching enabled flag. Each cloud command
 * sends its outcome back through CloudMessageManager. SMS commands act directly, and only HELP
 * sends a reply. Registration stores the push token in settings and forwards it.
 */
package com.lantavia.antitheft.sdk;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Carries out, one at a time on a worker thread, the commands that reach the device: SMS commands
 * (SMSReceiver), cloud commands pushed through GCM (GCMReceiver) and push registrations
 * (GcmRegistrationReceiver, or the c2dm REGISTRATION broadcast through GCMReceiver).
 *
 * Push payload, the extras of com.google.android.c2dm.intent.RECEIVE (GCM data values are strings):
 *   action  - "locate", "lock", "wipe" or "message": the names the results go back under;
 *   pin     - lock: the new screen-lock password (none: locked without one);
 *   message - message: the text to show (none: the default text);
 *   sound   - lock, message: "true" to play the alarm as well.
 * Registration extras: registration_id, or (c2dm) error / unregistered.
 */
public class BDIntentService extends IntentService {
	/**
	 * The first name is the app's own registration broadcast and the other two are the standard
	 * c2dm intents. Both registration forms go to handleRegistration.
	 */
	static final String ACTION_REGISTRATION = "com.lantavia.antitheft.gcm.intent.REGISTRATION";
	static final String ACTION_C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public BDIntentService() {
		super("BDIntentService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Without an action there is nothing to route.
		if (intent == null || intent.getAction() == null) {
			return;
		}
		final InternalSettingsManager settings = InternalSettingsManager.getInstance(this);
		final String action = intent.getAction();
		if (action.equals(ConstantsHolder.SMS_COMMAND_RECEIVED)) {
			handleSmsCommand(settings, intent);
		} else if (action.equals(ACTION_C2DM_RECEIVE)) {
			handleCloudCommand(settings, intent);
		} else if (action.equals(ACTION_REGISTRATION) || action.equals(ACTION_C2DM_REGISTRATION)) {
			handleRegistration(settings, intent);
		}
	}

	private void handleRegistration(final InternalSettingsManager settings, final Intent intent) {
		// Checked in this order: a token wins over the unregistered and error extras. When none of
		// the three is present, nothing is stored.
		final String token = intent.getStringExtra("registration_id");
		if (token != null) {
			// kept even when logged out: the login sends it then
			settings.saveC2dmToken(token, null);
			CloudMessageManager.sendC2DM(token);
		} else if (intent.hasExtra("unregistered")) {
			// The token is cleared, and the second argument carries the reason: unregistered or
			// the error text.
			settings.saveC2dmToken(null, "unregistered");
		} else if (intent.getStringExtra("error") != null) {
			settings.saveC2dmToken(null, intent.getStringExtra("error"));
		}
	}

	private void handleSmsCommand(final InternalSettingsManager settings, final Intent intent) {
		final String command = intent.getStringExtra(ConstantsHolder.EXTRA_COMMAND_NAME);
		final String source = intent.getStringExtra(ConstantsHolder.EXTRA_COMMAND_SOURCE_NUMBER);
		if ("LOCK".equals(command)) {
			// The lock result is not sent anywhere, and sound is always off for an SMS lock.
			LockManager.getInstance().lockDevice(
					intent.getStringExtra(ConstantsHolder.EXTRA_COMMAND_LOCK_PIN), false);
		} else if ("WIPE".equals(command)) {
			new DeviceWiper().wipeData();
		} else if ("SCREAM".equals(command)) {
			LockManager.getInstance().startAlarm();
			// A null message makes ShowMessageActivity show its default text, with sound on.
			showMessage(null, true, ConstantsHolder.SMS_COMMAND);
		} else if ("CALLME".equals(command)) {
			// Dials back the number the SMS came from. The new-task flag is required to start an
			// activity from a service.
			final Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + source));
			call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(call);
			// Posted to the main looper because this worker thread stops once the intent queue
			// drains.
			new Handler(Looper.getMainLooper()).post(new SpeakerphoneScheduler(settings));
		} else if ("HELP".equals(command)) {
			// The command help text is formatted into the commandList string and sent back to the
			// source number.
			SmsUtils.sendSms(this, source,
					getString(StringIds.commandList, CommandList.getCommandHelpText()));
		} else if ("ANSWER".equals(command)) {
			// The number is only stored here. BDIntentReceiver and AutoAnswerService then answer
			// the next call from it.
			settings.setAnswerToNumber(source);
		}
	}

	private void handleCloudCommand(final InternalSettingsManager settings, final Intent intent) {
		final String command = intent.getStringExtra("action");
		// parseBoolean gives true only for "true" in any letter case. A missing extra gives false.
		final boolean sound = Boolean.parseBoolean(intent.getStringExtra(ConstantsHolder.EXTRA_SOUND));
		if ("locate".equals(command)) {
			// Both the command bit and the locate flag must pass, or else GEO_OFF is sent at once.
			if (settings.handleCommand(8192) && settings.isLocateEnabled()) {
				// no source number: the fix goes to the cloud only
				startService(new Intent(this, GeoLocationService.class));
			} else {
				CloudMessageManager.sendLocateResult("GEO_OFF", null);
			}
		} else if ("lock".equals(command)) {
			// 709 stays when either gate fails. Otherwise lockDevice's own result is sent.
			int result = 709;
			if (settings.handleCommand(32768) && settings.isLockEnabled()) {
				result = LockManager.getInstance().lockDevice(intent.getStringExtra("pin"), sound);
			}
			CloudMessageManager.sendLockResult(this, result);
		} else if ("wipe".equals(command)) {
			final DeviceWiper wiper = new DeviceWiper();
			// The gates are checked before device admin, so a disabled wipe reports WIPE_OFF even
			// when admin is also off.
			if (!settings.handleCommand(16384) || !settings.isWipeEnabled()) {
				CloudMessageManager.sendWipeResult("WIPE_OFF");
			} else if (!wiper.isAdminActive()) {
				CloudMessageManager.sendWipeResult("DEVICE_ADMIN_OFF");
			} else {
				// reported first: nothing is sent once the wipe has begun
				CloudMessageManager.sendWipeResult("WIPE_OK");
				wiper.wipeData();
			}
		} else if ("message".equals(command)) {
			// The code sent is showMessage's 200 or 706.
			CloudMessageManager.sendScreamResult(showMessage(
					intent.getStringExtra(ConstantsHolder.EXTRA_MESSAGE), sound, "cloud"));
		}
	}

	/** Shows ShowMessageActivity; 200 when it could be started. */
	private int showMessage(final String message, final boolean sound, final String source) {
		final Intent show = new Intent(this, ShowMessageActivity.class);
		show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		show.putExtra(ConstantsHolder.EXTRA_MESSAGE, message);
		show.putExtra(ConstantsHolder.EXTRA_SOUND, sound);
		show.putExtra(ConstantsHolder.EXTRA_SOURCE, source);
		try {
			// Only ActivityNotFoundException becomes 706. Any other failure propagates to the
			// caller.
			startActivity(show);
			return 200;
		} catch (ActivityNotFoundException e) {
			return 706;
		}
	}
}
