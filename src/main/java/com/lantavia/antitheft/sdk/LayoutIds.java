/*
 * Holds the layout resource id that ShowMessageActivity inflates, set in a static initializer.
 */
package com.lantavia.antitheft.sdk;

public final class LayoutIds {
	public static final int showMessageLayout;

	static {
		showMessageLayout = 2130903060;
	}
}
