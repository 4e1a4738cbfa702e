/*
 * Pending notification record pairing a scan result and an app record for one package, stamped
 * with its creation time.
 */
package com.meldarex.security;

import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.scanner.ResultInfo;

final class NotificationEntry {
	public ResultInfo scanResult;
	
	public AppRecord cluefulResult;
	
	public String packageName;
	
	public long timestamp;
	
	protected boolean handled;
	
	public NotificationEntry() {
		timestamp = System.currentTimeMillis();
	}
}
