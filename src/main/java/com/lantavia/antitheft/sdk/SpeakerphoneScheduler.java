/*
 * Runnable wrapper that calls scheduleSpeakerphone on the given settings, so the call can be
 * posted to a Handler.
 */
package com.lantavia.antitheft.sdk;

/**
 * Schedules the speakerphone from the main thread, whose looper outlives the service that asks.
 */
final class SpeakerphoneScheduler implements Runnable {
	final InternalSettingsManager settings;

	SpeakerphoneScheduler(InternalSettingsManager manager) {
		this.settings = manager;
	}

	@Override
	public final void run() {
		settings.scheduleSpeakerphone();
	}
}
