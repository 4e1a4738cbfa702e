/*
 * Sends text messages, as one SMS or split into parts when too long, and rebuilds SmsMessage
 * objects from a received SMS broadcast's "pdus" extra.
 */
package com.lantavia.antitheft.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;

final class SmsUtils {
	static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII")
			.newEncoder();

	public static void sendSms(final Context ctx, final String number,
			final String message) {
		// A null or empty message or number only logs a warning; nothing is sent.
		if (message == null || message.length() == 0 || number == null
				|| number.length() == 0) {
			Log.w("BDSMS", "SMS not sent, invalid message or number");
			return;
		}

		// Both PendingIntents use request code 0 and no flags, and the same pair is reused for
		// every part.
		final PendingIntent sentIntent = PendingIntent
				.getBroadcast(ctx, 0, new Intent(
						"SMS_SENT"), 0);
		final PendingIntent deliveredIntent = PendingIntent.getBroadcast(
				ctx, 0,
				new Intent("SMS_DELIVERED"), 0);
		final SmsManager sms = SmsManager.getDefault();

		boolean singleSms = true;

		// Element 0 is the number of SMS parts the text needs. A 160-character GSM text gives 1
		// and is sent as one message; 161 characters gives 2 and takes the multipart path.
		int segments[] = SmsMessage.calculateLength(message, false);
		if (segments != null && segments[0] == 1) {
			singleSms = true;
		} else {
			singleSms = false;
		}

		// the message fits in one SMS, send it as a SINGLE SMS
		if (singleSms) {
			sms.sendTextMessage(number, null, message, sentIntent,
					deliveredIntent);
		} else {
			// too long for one SMS, send it as a multipart SMS
			final ArrayList<String> messagesList = sms.divideMessage(message);
			final ArrayList<PendingIntent> sentIntentsList = new ArrayList<PendingIntent>(
					messagesList.size());
			final ArrayList<PendingIntent> deliveredIntentsList = new ArrayList<PendingIntent>(
					messagesList.size());
			// The multipart call expects one sent and one delivered intent per part, so the shared
			// pair is added once for each part.
			for (int i = 0; i < messagesList.size(); i++) {
				sentIntentsList.add(sentIntent);
				deliveredIntentsList.add(deliveredIntent);
			}
			sms.sendMultipartTextMessage(number, null, messagesList,
					sentIntentsList, deliveredIntentsList);
		}
	}

	public static final SmsMessage[] extractSmsMessages(final Intent intent) {
		// Returns null when the extra is missing or empty. Otherwise each entry is cast to byte[]
		// and parsed in order, so index 0 is the first part received.
		final Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");

		if (pdus == null || pdus.length == 0) {
			return null;
		}

		final byte[][] pduObjs = new byte[pdus.length][];

		for (int i = 0; i < pdus.length; i++) {
			pduObjs[i] = (byte[]) pdus[i];
		}
		final byte[][] pdusAux = new byte[pduObjs.length][];
		SmsMessage[] messages = new SmsMessage[pdusAux.length];

		for (int idx = 0, max = pdusAux.length; idx < max; idx++) {
			pdusAux[idx] = pduObjs[idx];
			messages[idx] = SmsMessage.createFromPdu(pdusAux[idx]);
		}

		return messages;
	}

}
