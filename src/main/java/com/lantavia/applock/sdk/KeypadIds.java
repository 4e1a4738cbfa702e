/*
 * Gives short names to the R.id values of the ten digit keys, delete and back. They are read from
 * the generated R class when KeypadIds is first loaded, so lock screen code can refer to each key
 * by name.
 */
package com.lantavia.applock.sdk;

import com.meldarex.security.R;

/**
 * Key view ids inside the lock screen keypad.
 */
final class KeypadIds {
	static final int key0 = R.id.applock_key0;
	static final int key1 = R.id.applock_key1;
	static final int key2 = R.id.applock_key2;
	static final int key3 = R.id.applock_key3;
	static final int key4 = R.id.applock_key4;
	static final int key5 = R.id.applock_key5;
	static final int key6 = R.id.applock_key6;
	static final int key7 = R.id.applock_key7;
	static final int key8 = R.id.applock_key8;
	static final int key9 = R.id.applock_key9;
	static final int keyDelete = R.id.applock_key_delete;
	static final int keyBack = R.id.applock_key_back;
}
