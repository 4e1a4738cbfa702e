package com.lantavia.antitheft.sdk;

final class NoOpRunnable implements Runnable {
	final BateryStateService service;
	final String message;
	NoOpRunnable(BateryStateService owner , String str) {
		this.service = owner;
		this.message = str;
	}
	/**
	 * The fields are stored, but nothing here reads them.
	 */
	public final void run() {
		//do nothing
	}
}
