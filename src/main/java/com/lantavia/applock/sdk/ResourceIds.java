package com.lantavia.applock.sdk;

/**
 * Resource ids.
 */
public final class ResourceIds {
	/** Layout id resource. */
	public static final int layoutId = 0x7f030015;
}
