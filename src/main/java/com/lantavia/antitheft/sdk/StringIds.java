/*
 * Holds the anti-theft string resource ids, assigned in a static block from the app's generated R
 * class when StringIds is first used. Callers pass them to Context.getString, and commandList
 * takes the help text as its format argument.
 */
package com.lantavia.antitheft.sdk;

import com.meldarex.security.R;

public final class StringIds {
	public static final int deviceAdminExplanation;
	public static final int defaultMessage;
	public static final int disableAdminWarning;
	public static final int locationUnavailable;
	public static final int locationReport;
	public static final int commandList;

	static {
		deviceAdminExplanation = R.string.antitheft_device_admin_explanation;
		defaultMessage = R.string.antitheft_default_message;
		disableAdminWarning = R.string.antitheft_disable_admin_warning;
		locationUnavailable = R.string.bd_sms_locate_null_response;
		locationReport = R.string.bd_sms_locate_response;
		commandList = R.string.bd_sms_list_response;
	}
}
