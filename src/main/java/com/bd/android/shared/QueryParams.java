/*
 * Collects name/value pairs in insertion order and renders them as a UTF-8 form-encoded query
 * string for HttpManager.executeGet.
 */
package com.bd.android.shared;

import java.util.LinkedList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class QueryParams {

	final HttpManager owner;

	private LinkedList params = null;

	public QueryParams(HttpManager owner) {
		this.owner = owner;		
		this.params = new LinkedList();
	}

	public final void addParam(String name, String value) {
		this.params.add(new BasicNameValuePair(name, value));
	}

	public final String toQueryString() {
		// An empty list gives just "?".
		return "?" + URLEncodedUtils.format(this.params,  "UTF-8");
	}
}
