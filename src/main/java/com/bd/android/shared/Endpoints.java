/*
 * Fixed service/action pairs for cloud posts. HttpManager.executeEndpoint appends them to a server
 * base as "/service/action"; for example, cluefulEndpoint gives base + "/jose/clueful". In
 * byte-stream mode the pair is left off.
 */
package com.bd.android.shared;

public final class Endpoints {

	public static final ServiceEndpoint statusEndpoint = new ServiceEndpoint("url", "status");
	public static final ServiceEndpoint scannerEndpoint = new ServiceEndpoint("jose", "scanner_v2");	
	public static final ServiceEndpoint cluefulEndpoint = new ServiceEndpoint("jose", "clueful");
	public static final ServiceEndpoint lithiumEndpoint = new ServiceEndpoint("jose", "lithium");
	public static final ServiceEndpoint errorsEndpoint = new ServiceEndpoint("jose", "errors");
	public static final ServiceEndpoint managerEndpoint = new ServiceEndpoint("katastif", "manager");
	public static final ServiceEndpoint automatedEndpoint = new ServiceEndpoint("automated", "jose");
	public static final ServiceEndpoint feederEndpoint = new ServiceEndpoint("antitheft", "feeder");
}
