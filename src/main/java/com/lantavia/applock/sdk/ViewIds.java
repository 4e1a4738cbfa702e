/*
 * Short names for three lock screen R.id values, read when the class is first loaded.
 */
package com.lantavia.applock.sdk;

import com.meldarex.security.R;

/**
 * View ids in the lock screen layout.
 */
final class ViewIds {
	static final int pinField = R.id.applock_pin_field;
	static final int keypad = R.id.applock_keypad;
	static final int appIcon = R.id.applock_app_icon;
}
