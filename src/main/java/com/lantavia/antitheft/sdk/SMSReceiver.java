/*
 * Turns an incoming SMS into a remote command. It first checks that SMS commands are allowed. It
 * then matches the text against COMMANDS_REGEXP, splits out the PIN and command word, and compares
 * the PIN's MD5 hash with the stored app-lock secret. A matching message is hidden from other
 * receivers and handed to GeoLocationService for LOCATE or to BDIntentService for anything else.
 */
package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.BDHashing;

public class SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		if (AppUtils.debugEnabled) {
			Log.d("BDAPP", "antitheft.SMSReceiver onReceive");
		}

		final InternalSettingsManager settings = InternalSettingsManager
				.getInstance(context);
		// Nothing happens unless the shared app state is ready, SMS commands are on and
		// handleCommand accepts the SMS command code.
		if (!AppUtils.isReady() || !settings.isSmsEnabled()
				|| !settings.handleCommand(6080)) {
			return;
		}

		final SmsMessage[] messages = SmsUtils.extractSmsMessages(intent);
		if (messages == null || messages.length == 0) {
			return;
		}

		final String password = settings.getAppLockSecret();
		// With no stored secret no PIN can match, so every command is ignored.
		if (password.length() == 0) {
			return;
		}

		// Only the first PDU is read, so text in later parts of a multipart message is ignored.
		String message = messages[0].getDisplayMessageBody();
		String sourceNumber = messages[0].getOriginatingAddress();
		if (sourceNumber == null) {
			sourceNumber = messages[0].getDisplayOriginatingAddress();
		}

		message = message.trim();

		if (!Pattern.compile(ConstantsHolder.COMMANDS_REGEXP).matcher(message)
				.matches()) {
			return;
		}

		String pin = null;
		String commandName = null;

		// The PIN is the text after "BD-" up to the first space, and the command is the rest,
		// trimmed. "BD-1234 locate" gives PIN "1234" and command "locate"; with no space the whole
		// tail is the PIN and the command is empty.
		int pos = message.indexOf(" ");
		if (pos == -1) {
			pos = message.length();
		}
		pin = message.substring(3, pos);
		commandName = message.substring(pos, message.length()).trim();

		if (pin == null || pin.length() == 0) {
			return;
		}

		if (!BDHashing.md5Hash(pin).equals(password)) {
			return;
		}

		// Runs only after the PIN matches, so only authenticated command texts are withheld from
		// lower-priority receivers of the ordered SMS broadcast.
		abortBroadcast();

		commandName = commandName.toUpperCase(Locale.ENGLISH);
		// ANSWER is dropped on Jelly Bean or newer, the same rule CommandList follows for its help
		// text.
		if (commandName.equals("ANSWER") && AppUtils.isJellyBeanOrNewer()) {
			return;
		}

		Intent serviceIntent = null;
		if (commandName != null && commandName.equals("LOCATE")) {
			serviceIntent = new Intent(context, GeoLocationService.class);
		} else {
			serviceIntent = new Intent(context, BDIntentService.class);
		}

		serviceIntent.setAction(ConstantsHolder.SMS_COMMAND_RECEIVED);

		// Only LOCK carries the PIN on, and only when it has at least MIN_PIN_LENGTH characters;
		// "BD-12 lock" sends LOCK without a PIN.
		if (commandName != null && pin != null
				&& pin.length() >= ConstantsHolder.MIN_PIN_LENGTH
				&& commandName.equals("LOCK")) {
			serviceIntent.putExtra(ConstantsHolder.EXTRA_COMMAND_LOCK_PIN, pin);
		}
		serviceIntent.putExtra(ConstantsHolder.EXTRA_COMMAND_NAME, commandName);
		serviceIntent.putExtra(ConstantsHolder.EXTRA_COMMAND_SOURCE_NUMBER,
				sourceNumber);

		context.startService(serviceIntent);
	}
}
