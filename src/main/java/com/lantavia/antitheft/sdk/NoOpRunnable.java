/*
 * Runnable whose run does nothing; it only holds the service and message given to it.
 */
package com.lantavia.antitheft.sdk;

final class NoOpRunnable implements Runnable {
	final BateryStateService service;
	final String message;
	NoOpRunnable(BateryStateService owner , String message) {
		this.service = owner;
		this.message = message;
	}
	public final void run() {
		//do nothing
	}
}
