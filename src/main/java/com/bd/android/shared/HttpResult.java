/*
 * Outcome of one request: the body on success, an HTTP or negative status, and the error text.
 */
package com.bd.android.shared;

public final class HttpResult {

	public String content = null;
	
	public int statusCode;
	
	public String error = null;

	final HttpManager owner;
	
	public HttpResult(HttpManager owner) {
		this.owner = owner;
	}
}
