/*
 * Holds the view ids that ShowMessageActivity looks up for its message text and OK button.
 */
package com.lantavia.antitheft.sdk;

public final class ViewIds {
	public static final int messageTextId;
	public static final int okButtonId;

	static {
		okButtonId = 2131493001;
		messageTextId = 2131493000;
	}
}
