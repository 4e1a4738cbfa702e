/*
 * Lets a details view fetch its current app and forward two button actions.
 */
package com.meldarex.security.clueful;

import com.lantavia.clueful.sdk.AppRecord;

public abstract interface AppDetailsHost
{
	public abstract AppRecord getApp();

	public abstract void onPrimaryAction();

	public abstract void onSecondaryAction();
}
