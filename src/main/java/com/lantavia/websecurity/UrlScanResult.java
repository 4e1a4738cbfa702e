package com.lantavia.websecurity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Public class used to wrap up the results of a scan.
 * 
 */
public final class UrlScanResult implements Serializable {
	/**
	 * URL being scanned.
	 */
	public String url;
	
	/**
	 * Package name of the browser the URL came from. It is null in error results.
	 */
	public String browserPackage;
	
	/**
	 * HTTP status of the check, or an error code.
	 */
	public int status;
	
	/**
	 * The integer codes of the found threats, if any; 1 marks a clean URL.
	 */
	public ArrayList threatTypes;
}
//UrlScanResult
