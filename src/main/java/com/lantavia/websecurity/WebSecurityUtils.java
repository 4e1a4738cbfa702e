package com.lantavia.websecurity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseActivator;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

final class WebSecurityUtils {
	/**
	 * Parses the status_code and status_message back-end responses for a check 
	 * url request and generates correspondent threat definitions in an array.
	 * 
	 * @param result
	 * @return
	 */
	static ArrayList parseStatusCodes(final String result) {		
		// The list is empty for an unparseable body, a missing status_code, or any code other than
		// 0 and 1.
		ArrayList<Integer> threats = new ArrayList<Integer>();

		try {			
			JSONObject jo = (JSONObject) new JSONTokener(result).nextValue();
			if (jo.has("status_code")) {
				int status = jo.getInt("status_code");
			
				switch (status) {
				case 0:
					threats.add(1);
					break;
				case 1:
					// One message can match several keywords, and each adds its code in check
					// order. For example, "malware, phishing" gives [4, 5].
					String threat = jo.optString("status_message", null);
					if (threat != null) {
						if (threat.contains("fraud"))
							threats.add(6);
						if (threat.contains("infected"))
							threats.add(2);
						if (threat.contains("malware"))
							threats.add(4);
						if (threat.contains("phishing"))
							threats.add(5);
						if (threat.contains("untrusted"))
							threats.add(3);
						if (threat.contains("spam"))
							threats.add(7);
					}
					break;
				} // switch
			} // if
		} catch (Exception e) { // catches JSONException
			ErrorReporter.logError("WebSecuritySDK" + " - " + "Utils" + " - " + "getStatusUrl" + ": " + e.toString());
		}

		return threats;
	} // parseStatusCodes()
	
	/**
	 * Check if the Web Security SDK can be used. Otherwise send an UrlScanResult to indicate this.
	 * 
	 * @param context
	 * @return
	 */
	static boolean isServiceAvailable(Context context) {
		LicenseActivator sdk = LicenseActivator.getInstance(context);
		// -1000 stands in when there is no license instance. Any status other than 200 is
		// broadcast as an error with a null url.
		int status = sdk == null ? -1000 : sdk.getModuleStatus(103);		
		
		if (200 != status) {				
			WebSecurityUtils.sendErrorResult(context, status, null);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Send an standard error result.
	 * 
	 * @param context
	 * @param errorCode
	 * @param url
	 */
	static void sendErrorResult(Context context, int errorCode, String url) {
		UrlScanResult scanResult = new UrlScanResult();
		scanResult.status = errorCode;
		scanResult.threatTypes = null;
		scanResult.url = url;
		
		WebSecurityUtils.broadcastResult(context, scanResult);		
	}
	
	/**
	 * Broadcast an UrlScanResult result.
	 * 
	 * @param context
	 * @param result
	 */
	static synchronized void broadcastResult(Context context, UrlScanResult result) {
		// Receivers match on this action and read the Serializable extra "URL_RESULT".
		Intent broadcastIntent = new Intent("com.lantavia.websecurity.URL_SCAN_RESULT");
		broadcastIntent.putExtra("URL_RESULT", result);
			
		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Test if the given string represents a valid HTTP or HTTPS URL,
	 * using a simple criteria (protocol prefix).
	 * 
	 * @param url
	 * @return
	 */
	static boolean isHttpUrl(final String url) {		
		// Percent-encoded scheme prefixes are accepted too, for example "http%3A%2F%2Fa.com".
		return url.startsWith("http://") || url.startsWith("https://") || 
						url.startsWith("http%3A%2F%2F") || url.startsWith("https%3A%2F%2F");
	}
	
	/**
	 * Normalizes the received string to be used a a URL for checking.
	 * 
	 * @param rawUrl
	 * @return The URL, normalized for server-side processing.
	 */
	static String normalizeUrl(String rawUrl) {	
		String decodedUrl = null;

		try {
			// Encoding first makes the decode step return the raw text, so an existing "%20" or
			// "+" is not unescaped. Then a space becomes "+" and an apostrophe becomes "%27": "a
			// b's" gives "a+b's" with %27. Returns null if this throws.
			decodedUrl = URLDecoder.decode(Uri.encode((rawUrl)));
			decodedUrl = decodedUrl.replace(" ", "+");
			decodedUrl = decodedUrl.replace("'", "%27");
		} catch (Exception e) {
			ErrorReporter.logError("WebSecuritySDK" + " - " + "Utils" + " - " + "decodeString" + ": " + rawUrl + ". Error: " + e.toString());
		}

		return decodedUrl;
	} // normalizeUrl()
	
	/**
	 * Build the domain corresponding to the given URL.
	 * 
	 * @param rawUrl
	 * @return
	 */
	static String extractDomain(final String rawUrl) {
		String domain = "";
		
		try {
			int wwwIndex = rawUrl.indexOf("//www.");
			int posSlash = -1;
		
			if (wwwIndex != -1) { // we're dealing with WWW pages
				domain = rawUrl.substring(wwwIndex + 6);
				posSlash = domain.indexOf("/");
				if (posSlash != -1) {
					domain = domain.substring(0, posSlash);
				}
			} else {
				int domainIndex = rawUrl.indexOf("//");
			
				if (domainIndex != -1) {
					domain = rawUrl.substring(domainIndex + 2);
					posSlash = domain.indexOf("/");
				 
					if (posSlash != -1) {
						domain = domain.substring(0, posSlash);
					}
				}
			}		
		} catch (Exception e) {
			ErrorReporter.logError("WebSecuritySDK" + " - " + "Utils" + " - " + "getDomainFromUrl" + ": " + e.toString());
			domain = "";
		}
		
		return domain;
	} // extractDomain()
	
	/**
	 * Checks if one of the known system browsers is installed.
	 * 
	 * @param context
	 * @return
	 */
	static boolean hasBrowser(Context context) {
		// getPackageInfo throws for a package that is not installed. The three packages are tried
		// in order until one is found.
		boolean hasBrowser = true;
		
		if(context == null)
			hasBrowser = false;
		else {
				boolean found = false;
				try {
					found = context.getPackageManager().getPackageInfo("com.google.android.browser", 0) != null;
				} catch (Exception e) {
					// do nothing here
				}
				if(!found)
				try {
					found = context.getPackageManager().getPackageInfo("com.android.browser", 0) != null;
				}catch (Exception e) {
					// do nothing here
				}
				if(!found)
				try {
					found = context.getPackageManager().getPackageInfo("com.sec.android.app.sbrowser", 0) != null;
				}catch (Exception e) {
					found = false;
				}
				hasBrowser = found;
			
		}

		return hasBrowser;
	}
	
	/**
	 * Picks the first installed of the known system browsers,
	 * falling back to "com.android.browser".
	 * 
	 * @param context
	 * @return
	 */
	static String getDefaultBrowserPackage(Context context) {
		// The first installed package wins, in this order. "com.android.browser" is the fallback
		// for a null context or when none is installed.
		String packageName = "com.android.browser";
		
		if(context == null)
			packageName = "com.android.browser";
		else {
				try {
					if(context.getPackageManager().getPackageInfo("com.google.android.browser", 0) != null) {
						packageName = "com.google.android.browser";
						return packageName;
					}
				} catch (Exception e) {
					// do nothing here
				}
				
				try {
					if(context.getPackageManager().getPackageInfo("com.android.browser", 0) != null) {
						packageName = "com.android.browser";
						return packageName;
					}
				} 

				catch (Exception e) {
				// do nothing here
				}
				
				try {
					if(context.getPackageManager().getPackageInfo("com.sec.android.app.sbrowser", 0) != null) {
						packageName = "com.sec.android.app.sbrowser";
						return packageName;
					}
				} 

				catch (Exception e) {
				// do nothing here
				}
			
				packageName = "com.android.browser";
		}

		return packageName;
	}
	
}
