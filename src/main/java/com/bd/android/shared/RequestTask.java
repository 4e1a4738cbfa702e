/*
 * Runs one HttpManager request off the main thread, chosen by requestType, and removes itself from
 * the owner's running list when it finishes.
 */
package com.bd.android.shared;

import android.os.AsyncTask;

final class RequestTask extends AsyncTask {

	HttpManager owner = null;
	
	public RequestType requestType; // cloud, get, post
	
	public ServiceEndpoint endpoint = null;
	public QueryParams params = null;
	public RequestData data = null;
	public String url;
	public HeaderList headers = null;
				
	@Override
	protected final void onPreExecute() {
	}
	
	@Override
	protected final Object doInBackground(Object[] arg) {		
		HttpResult result = null;
		
		// Cloud requests need both an endpoint and data; otherwise the task returns null.
		if (this.requestType == RequestType.CLOUD) { 
			if ((this.endpoint == null) || (this.data == null)) {
				return result;
			}		
			
			result = this.owner.executeEndpoint(this.endpoint, this.data);			
		}
		
		if (this.requestType == RequestType.GET) {
			result = this.owner.executeGet(this.params, this.headers);  		
		}
		
		if (this.requestType == RequestType.POST) {
			// The url must be set, but the post itself goes to the owner's host.
			if (this.url == null) {
				return result;
			}		
			
			result = this.owner.executePost(this.data, this.headers);
		}
		
		return result;		
	}

	@Override
	protected final void onPostExecute(Object result) {
		
		// Uses the same lock as cancelAll, so this removal cannot collide with its iteration.
		synchronized (this.owner.runningTasks) {
			this.owner.runningTasks.remove(this);	
		}	
		ResponseListener listener = this.owner.listener;
	}			
}
