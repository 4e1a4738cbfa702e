/*
 * Collects the package's shared constants: intent actions and extra keys passed between receivers,
 * services and the message activity, command codes given to settings.handleCommand, the SMS
 * command pattern and the minimum lock PIN length.
 */
package com.lantavia.antitheft.sdk;

public final class ConstantsHolder {
	/**
	 * AntiTheftManager compares this with the stored API version to decide whether to upload it
	 * again.
	 */
	static final int API_VERSION = 8;
	static final String SMS_COMMAND = "sms";
	final static String SMS_COMMAND_RECEIVED = "com.lantavia.antitheft.sdk.action.SMS_COMMAND_RECEIVED";
	final static String SERVICE_STATE_CHANGED = "com.lantavia.intent.action.SERVICE_STATE_CHANGED";
	final static String ACTION_UPLOAD_LOCATION = "com.lantavia.antitheft.sdk.UPLOAD_LOCATION";
	final static String ACTION_UNINSTALL_COMMAND = "com.lantavia.antitheft.sdk.action.UNINSTALL";
	static final String EXTRA_FROM_MARKET = "from_market";
	static final String EXTRA_MESSAGE = "message";
	static final String EXTRA_SOUND = "sound";
	static final String EXTRA_SOURCE = "source";
	static final String EXTRA_COMMAND_NAME = "BD_COMMAND_NAME";
	static final String EXTRA_COMMAND_LOCK_PIN = "BD_COMMAND_LOCK_PIN";
	static final String EXTRA_COMMAND_SOURCE_NUMBER = "BD_COMMAND_SOURCE_NUMBER";
	static final String EXTRA_COMMAND_USE_CLOUD = "BD_COMMAND_USE_CLOUD";
	final static int ALARM_COMMAND = 16384;
	final static int WIPE_COMMAND = 32768;
	final static int LOCATE_COMMAND = 8192;
	
	/**
	 * Case-insensitive, and it must match the whole trimmed message: "BD-" plus a non-space token,
	 * optional spaces, then another non-space token. "bd-1234 locate" matches; a message of three
	 * words does not.
	 */
	final static String COMMANDS_REGEXP = "(?i)(BD-\\S+)\\s*(\\S+)";
	/**
	 * SMSReceiver attaches the PIN to a LOCK command only when the PIN has at least this many
	 * characters.
	 */
	final static int MIN_PIN_LENGTH = 4;
}
