/*
 * Sends HTTP GET and POST requests and turns each reply into an HttpResult that carries a body or
 * a status code. Endpoint posts build one URL per configured server base. When an attempt fails,
 * they rotate to the next base and keep the endpoint path. Raw posts and gets always go to the
 * single host given at construction. Every request is tried up to four times through one lazily
 * built HttpClient that is cached per manager. Requests carry the shared client id and, in debug
 * mode, a benchmark header. Failures are reported as negative status codes.
 */
package com.bd.android.shared;

import java.io.File;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpManager {
	
	/**
	 * Chooses https or http URLs for endpoint posts, and decides whether the TLS socket factory is
	 * registered when the client is first built. performPost also sets it whenever a target URL is
	 * https.
	 */
	private boolean secure = true;
	private boolean byteStream = false;
	/**
	 * When set, endpoint posts go to the bare server base with the multi-JSON content type,
	 * leaving out service and action.
	 */
	private boolean multiJson = false;
	
	/**
	 * Connection timeout in milliseconds; the builder's -1 becomes 10000. Reads have a separate
	 * fixed limit of 33000 ms.
	 */
	private int timeout = 0;	
	/**
	 * Position in httpUrls/httpsUrls for the host rotation. It is reset to 0 at the start of each
	 * endpoint post.
	 */
	private int urlIndex = 0;
	
	/**
	 * Built once by getHttpClient and reused for every later request.
	 */
	private HttpClient client = null;	
	BlockingQueue pendingRequests = new LinkedBlockingQueue();
	BlockingQueue completedRequests = new LinkedBlockingQueue();
	private final String[] baseHosts = AppUtils.getServerHosts();
	private String[] httpUrls = null;	
	private String[] httpsUrls = null;
	private String host = null;
		
	/**
	 * Shared by all managers; ids start at 1.
	 */
	private static int requestCounter = 1;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SS");
	/**
	 * Set by every HttpManagerBuilder constructor and sent as X-Nimbus-ClientId on the requests of
	 * all managers.
	 */
	static String clientId = null;
	
	ResponseListener listener = null;
	/**
	 * Guarded by its own lock. cancelAll cancels the tasks in it, and RequestTask removes itself
	 * when done.
	 */
	LinkedList runningTasks = new LinkedList();
	
	HttpManager(boolean secure, boolean byteStream, String host, int timeout, ResponseListener listener) {
		this.secure = secure;
		this.byteStream = byteStream;
		// A byte-stream body is the scanner's batch of multi-JSON envelopes, posted to the host root.
		this.multiJson = byteStream;
		this.host = host;
		this.listener = listener;
		this.timeout = timeout;
		
		if (-1 == this.timeout) {
			this.timeout = 10000;
		}
	}
	
	/**
	 * With lookingForMoreTimes false, resets the rotation and returns the first base with no path.
	 * With true, it advances to the next base, wrapping around, and appends the given path. With
	 * three bases, successive retries use index 1, 2, 0, then 1.
	 */
	private String nextHttpUrl(boolean lookingForMoreTimes, String req_postfix_url) {
		String current_url = null;
		if (lookingForMoreTimes) {
			this.urlIndex++;
			this.urlIndex %= this.httpUrls.length;
			current_url = this.httpUrls[this.urlIndex] + req_postfix_url;
		} else {
			this.urlIndex = 0;
			current_url = this.httpUrls[this.urlIndex];
		}

		return current_url;
	}

	/**
	 * Same rotation as nextHttpUrl, but over the https bases; both share urlIndex.
	 */
	private String nextHttpsUrl(boolean lookingForMoreTimes, String req_postfix_url) {
		String current_url = null;
		if (lookingForMoreTimes) {
			this.urlIndex++;
			this.urlIndex %= this.httpsUrls.length;
			current_url = this.httpsUrls[this.urlIndex] + req_postfix_url;
		} else {
			this.urlIndex = 0;
			current_url = this.httpsUrls[this.urlIndex];
		}
		
		return current_url;
	}

	/**
	 * Posts the string to the endpoint on the configured servers and moves to another server when
	 * an attempt fails.
	 */
	public final HttpResult postString(ServiceEndpoint endpoint, String jsonRequest) {
		RequestData requestData = new RequestData(this); 
				
		requestData.type = DataType.DATA_STRING;
		requestData.value = jsonRequest;
		
		return executeEndpoint(endpoint, requestData);
	}

	/**
	 * Posts the file's contents to the endpoint. File bodies are never written to the request log.
	 */
	public final HttpResult postFile(ServiceEndpoint endpoint, File fileRequest) {
		RequestData requestData = new RequestData(this); 
				
		requestData.type = DataType.DATA_FILE;
		requestData.value = fileRequest;
				
		return executeEndpoint(endpoint, requestData);
	}
	
	/**
	 * Sends a GET to the host, with the encoded query appended when one is given.
	 */
	public final HttpResult get(QueryParams queryString) {
		return executeGet(queryString, null);
	}
	
	final HttpResult executeGet(QueryParams queryString, HeaderList headerList) {
		
		String requestUrl = this.host;
		if (queryString != null) {
			// For example, params a=1 and b=x y append "?a=1&b=x+y".
			requestUrl += queryString.toQueryString();
		}
		
		HttpResult result = null;
		if (headerList != null) {
			result = performGet(requestUrl, headerList.headers);
		} else {
			result = performGet(requestUrl, null);
		}
		
		return result;
	}

	/**
	 * Posts to the host exactly as given, with no host rotation and only the default content-type
	 * header.
	 */
	public final HttpResult postRawString(String jsonRequest) {
		RequestData requestData = new RequestData(this); 
		
		requestData.type = DataType.DATA_STRING;
		requestData.value = jsonRequest;
		
		return executePost(requestData, null);
	}
	
	public final HttpResult postRawFile(File file) {
		RequestData requestData = new RequestData(this); 
				
		requestData.type = DataType.DATA_FILE;
		requestData.value = file;
				
		return executePost(requestData, null);
	}	
	
	final HttpResult executePost(RequestData data, HeaderList headerList) {
		
		String url = this.host;
		HttpResult result = null;
		if (headerList != null) {
			result = performPost(data, url, headerList.headers, false);
		} else {
			result = performPost(data, url, null, false);
		}
		
		return result;
	}
	
	final HttpResult executeEndpoint(ServiceEndpoint endpoint, RequestData data) {
	
		// Both arrays are rebuilt on every call so they match baseHosts. A base that already has a
		// scheme is copied unchanged into both.
		this.httpsUrls = new String[this.baseHosts.length];
		this.httpUrls = new String[this.baseHosts.length];
		for (int i = 0; i < this.baseHosts.length; i++) {
			String hostDomain = this.baseHosts[i];
			if (!hostDomain.startsWith("http://") && !hostDomain.startsWith("https://")) {
				this.httpUrls[i] = "http://" + hostDomain;
				this.httpsUrls[i] = "https://" + hostDomain;
			} else {
				this.httpUrls[i] = hostDomain;
				this.httpsUrls[i] = hostDomain;
			}
		}
	
		String url;
		if (true == secure) {
			// Passing false resets urlIndex to 0, so each endpoint post starts from the first
			// server.
			url = nextHttpsUrl(false, null);
		} else {
			url = nextHttpUrl(false, null);
		}
	
		//Do not provide service and action while using multiJson
		if (false == multiJson) {
			url += "/";
			url += endpoint.service;
			url += "/";
			url += endpoint.action;
		}
		
		HttpResult result = null;
		LinkedList headers = new LinkedList();
		// The headers are given in full here, so performPost adds no default content type.
		headers.add(new BasicHeader("Nimbus-Key", "YOUR_NIMBUS_KEY"));
		if (true == multiJson) {
			headers.add(new BasicHeader("Content-Type", "application/x-multi-json"));
		} else if (true == this.byteStream) {
			headers.add(new BasicHeader("Content-Type", "application/byte-stream"));
		} else {
			headers.add(new BasicHeader("Content-Type", "application/json"));
		}
		
		// servicePost true makes each failed attempt move to the next server.
		result = performPost(data, url, headers, true);
		
		return result;
	}

	/**
	 * Sends a POST with up to four attempts and maps the outcome to an HttpResult. An https URI
	 * switches the manager to secure before the client is built. When an attempt fails, an
	 * endpoint post retargets the next base plus the original path, while a plain post retries the
	 * same URI.
	 */
	private HttpResult performPost(RequestData data, String url, LinkedList headers, boolean servicePost) {		
		HttpResult result = new HttpResult(this);
		
		try {
			Header procListHeader = null;		
			int iRetryTimes = 4;
			HttpClient httpClient = null; 
			Exception exception = null;
			HttpResponse response = null;
			
			URI uri = new URI(url);
			
			if ("https".equals(uri.getScheme())) {
				this.secure = true;
			}

			HttpPost post = new HttpPost();
			post.setURI(uri);
			if (headers != null) {
				Iterator headerIterator = headers.iterator();
				while(headerIterator.hasNext()) {
					BasicHeader header = ((BasicHeader)headerIterator.next());
					post.addHeader(header);
				}
			} else {
				if (this.byteStream) {
					post.addHeader(new BasicHeader("Content-Type", "application/byte-stream"));
				} else {
					post.addHeader(new BasicHeader("Content-Type", "application/json"));
				}
			}
			// Caller headers take precedence: the client id is added only if the caller supplied
			// none.
			if (clientId != null && post.getHeaders("X-Nimbus-ClientId").length == 0) {
				post.addHeader("X-Nimbus-ClientId", clientId);
			}
			if (Preferences.isDebugMode()) {
				if (post.getHeaders("x-benchmark").length == 0) {
					post.addHeader("x-benchmark", "true");
				}
			}
			
			httpClient = getHttpClient();

			// A failed client build surfaces as status -111.
			if (httpClient == null) {
				throw new InvalidParameterException();
			}

			StringEntity stringEntity = null;					
			if (DataType.DATA_STRING == data.type) { 
				String value = (String) data.value; 
				stringEntity = new StringEntity(value , "UTF-8");
			}

			FileEntity fileEntity = null;
			if (DataType.DATA_FILE == data.type) {
				File fileValue = (File) data.value;
				fileEntity = new FileEntity(fileValue, "UTF-8");
			}

			// Exactly one entity is built, chosen by data.type. A String value must pair with
			// DATA_STRING and a File with DATA_FILE, or the cast fails.
			HttpEntity entity = (null != stringEntity) ? stringEntity : fileEntity;
			post.setEntity(entity);	
			int requestId = nextRequestId();

			while (iRetryTimes != 0) {
				try {										
					// String entities can be read more than once, so logging the body does not
					// consume what is sent.
					if (data.type != DataType.DATA_FILE) {
						AppUtils.logError("HTTPManager2", "REQUEST POST: " + EntityUtils.toString(entity, "UTF-8"));
					}
					response = httpClient.execute(post);
					// Breaking out skips the decrement, so iRetryTimes stays above 0 on success.
					break;
				} catch (Exception ex) {
					
					AppUtils.logToExternalFile("Error HTTP: " + ex.toString() + " iRetryTimes = " + iRetryTimes);
					if (true == servicePost) {
						if (true == secure) {
							// uri is always the first target, so every retry keeps its path, for
							// example /jose/clueful, on the next base.
							post.setURI(new URI(nextHttpsUrl(true, uri.getPath())));
						}
						else {
							post.setURI(new URI(nextHttpUrl(true, uri.getPath())));
						}						
					}
					exception = ex;
				}
				iRetryTimes--;
			}

			// All four attempts failed. Rethrowing the last exception lets the outer catches map
			// it: UnknownHostException becomes -109, NoHttpResponseException -110, and anything
			// else -108.
			if (iRetryTimes == 0) {
				ErrorReporter.logErrorNoStackTrace("HTTPManager2 Exception httpPost: " + exception.toString());
				throw exception;
			}
			
			procListHeader = response.getLastHeader("X-Processors-List");
			if (procListHeader != null) {
				String procList = procListHeader.getValue();
			}
			result = toResult(response);
			
		} catch (InvalidParameterException ipe) {
			result.error = ipe.toString();
			result.statusCode = -111; //Application error
		} catch (UnknownHostException uhe) {
			result.error = uhe.toString();
			result.statusCode = -109; //Unknow host
		} catch (NoHttpResponseException nre) {
			result.error = nre.toString();
			result.statusCode = -110; //The target server failed to respond
		} catch (Exception ex) {
			AppUtils.logToExternalFile("ERROR in HttpManager2 - PerformRawPOST : " + ex.toString());
			result.error = ex.toString();
			result.statusCode = -108; //Internal error
		}
		
		return result;
	
	}

	/**
	 * Works like performPost, except that every retry repeats the same URL and attempts are not
	 * logged one by one. An exhausted retry loop rethrows into the same status-code mapping.
	 */
	private HttpResult performGet(String url, LinkedList headers) {
		
		HttpResult result = new HttpResult(this);

		try {
			HttpClient httpClient = null;
			int iRetryTimes = 4;
			Exception exception = null;
			HttpResponse response = null;
			
			HttpGet get = new HttpGet(url);
			if (headers != null) {
				Iterator headerIterator = headers.iterator();
				while(headerIterator.hasNext()) {
					get.addHeader((BasicHeader)headerIterator.next());
				}
			}
			if (clientId != null && get.getHeaders("X-Nimbus-ClientId").length == 0) {
				get.addHeader("X-Nimbus-ClientId", clientId);
			}
			if (Preferences.isDebugMode()) {
				if (get.getHeaders("x-benchmark").length == 0) {
					get.addHeader("x-benchmark", "true");
				}
			}

			httpClient = getHttpClient();

			if (httpClient == null) {
				throw new InvalidParameterException();
			}
		
			int requestId = nextRequestId();

			while (iRetryTimes != 0) {
				try {
					response = httpClient.execute(get);					
					break;
				} catch (Exception ex) {
					exception = ex;
				}
				iRetryTimes--;
			}
			
			if (iRetryTimes == 0) {
				ErrorReporter.logErrorNoStackTrace("HTTPManager2 Exception httpGet: " + exception.toString());
				throw exception;
			}

			result = toResult(response);
			
		} catch (InvalidParameterException ipe) {
			result.error = ipe.toString();
			result.statusCode = -111; //Application error
		} catch (UnknownHostException uhe) {
			result.error = uhe.toString();
			result.statusCode = -109; //Unknow host
		} catch (NoHttpResponseException nre) {
			result.error = nre.toString();
			result.statusCode = -110; //The target server failed to respond
		} catch (Exception ex) {
			AppUtils.logToExternalFile("ERROR in HttpManager2 - PerformRawGET : " + ex.toString());
			result.error = ex.toString();
			result.statusCode = -108; //Internal error
		}
		
		return result;
	}

	/**
	 * cancel(true) may interrupt a request that is already running. Tasks are not removed from the
	 * list here.
	 */
	public final void cancelAll() {
		synchronized(this.runningTasks) {
			Iterator iterator = runningTasks.iterator();
			while (iterator.hasNext()) {
				RequestTask task = (RequestTask) iterator.next();
				task.cancel(true);
			}
		}
	}
	
	/**
	 * A 200 with a readable body yields its text. A 200 whose body is missing or unreadable gives
	 * -107. Any other status is passed through, with content left null.
	 */
	private HttpResult toResult(HttpResponse response) {
		HttpResult result = new HttpResult(this);
		
		int GetRequestStatusCode = response.getStatusLine().getStatusCode();
		AppUtils.logToExternalFile("Received in HttpManager2 - GetRequestStatusCode : " + GetRequestStatusCode);
		if (200 == GetRequestStatusCode) {
			String content = readBody(response);
			if (content != null) {
				result.content = content;
				result.statusCode = 200; //OK
			} else {
				result.statusCode = -107; //The response content is null
			}
		} else {
			result.statusCode = GetRequestStatusCode;
			// Reading the body gives its pooled connection back.
			readBody(response);
		}
		
		return result;
	}

	private HttpClient getHttpClient() {

		try {
			if (this.client == null) {
				BasicHttpParams params = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(params, timeout);
				HttpConnectionParams.setSoTimeout(params, 33000);
				// The secure flag at the time of the first build fixes the scheme setup for as
				// long as the cached client is kept.
				if (true == this.secure) {
					SchemeRegistry registry = new SchemeRegistry();
					registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

					// register implementation of HTTPS
					TlsSocketFactory socketFactory = new TlsSocketFactory();
					registry.register(new Scheme("https", socketFactory, 443));
					// The thread-safe pool lets the one cached client serve concurrent requests.
					ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
					this.client = new DefaultHttpClient(manager, params);
				}
				else {
					this.client = new DefaultHttpClient(params);
				}
				
			}
		} catch (Exception ex) {
			ErrorReporter.logError("HTTPManager2 - error in GetStandardHTTPClient : " + ex.toString());

			// Returning null makes the callers report status -111.
			this.client = null;
		}

		return this.client;
	}

	/**
	 * Returns null when there is no entity or when reading fails. Reading to the end consumes the
	 * entity.
	 */
	private static String readBody(HttpResponse response) {
		String responseBody = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception ignore) {
		}

		return responseBody;
	}
	
	/**
	 * Returns the current counter value and then increments it, so the first id is 1.
	 */
	private synchronized int nextRequestId() {
		int id = HttpManager.requestCounter;
		
		HttpManager.requestCounter++;
		
		return id;
	}	
}
