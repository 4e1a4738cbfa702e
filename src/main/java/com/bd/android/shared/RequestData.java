/*
 * Request body. type decides whether value is cast to String or to File.
 */
package com.bd.android.shared;

final class RequestData {

	public DataType type;

	public Object value;
	
	final HttpManager owner;
	
	RequestData(HttpManager owner) {
		this.owner = owner;		
	}
}
