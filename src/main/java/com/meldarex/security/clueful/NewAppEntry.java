package com.meldarex.security.clueful;

/**
 * NewAppsDatabase stores only packageName; checked is never persisted.
 */
public final class NewAppEntry
{
	public String packageName;
	public boolean checked;
}
