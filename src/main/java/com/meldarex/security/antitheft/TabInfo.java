/*
 * Holds one pager tab's tag and the fragment class it creates.
 */
package com.meldarex.security.antitheft;

import android.os.Bundle;

final class TabInfo{
	
	private final String tag;
	final Class fragmentClass;
	final Bundle args;
		
	TabInfo(String tag, Class fragmentClass) {
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		// Always null, so fragments built from this entry get no arguments.
		args = null;
		}
}
