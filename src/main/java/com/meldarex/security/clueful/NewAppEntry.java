package com.meldarex.security.clueful;

/**
 * NewAppsDatabase stores only packageName; notifyOnResult is never persisted.
 */
public final class NewAppEntry
{
	public String packageName;
	public boolean notifyOnResult;
}
