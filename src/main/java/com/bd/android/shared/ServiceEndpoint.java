/*
 * A service and action pair that becomes the path "/service/action".
 */
package com.bd.android.shared;

public final class ServiceEndpoint {

	public String service = null;
	public String action = null;
	
	public ServiceEndpoint(String service, String action) {
		this.service = service;
		this.action = action;
	}
}
