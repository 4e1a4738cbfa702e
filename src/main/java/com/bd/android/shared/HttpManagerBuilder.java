/*
 * Collects the options for a new HttpManager. The defaults are https, JSON bodies and the
 * manager's 10000 ms connect timeout.
 */
package com.bd.android.shared;

public final class HttpManagerBuilder {

	private boolean secure = true;
	private boolean byteStream = false;		
	private String host = null;	
	private ResponseListener listener = null;
	
	private int timeout = -1;

	public HttpManagerBuilder() {
		// This refreshes the static client id used by every existing manager.
		HttpManager.clientId = Preferences.currentInstance().getClientId();
	}										
	
	public final HttpManagerBuilder useHttp() {	
		this.secure = false;		
		return this;	
	}
	
	public final HttpManagerBuilder useByteStream() {
		this.byteStream = true;
		return this;
	}
	
	/**
	 * Needed for get and raw posts; endpoint posts ignore it.
	 */
	public final HttpManagerBuilder setHost(String host) {	
		this.host = host;		
		return this;	
	}

	public final HttpManager build() {
		return new HttpManager(this.secure, this.byteStream, this.host, this.timeout, this.listener);		
	}
}
