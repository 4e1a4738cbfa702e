/*
 * Runnable posted by scheduleSpeakerphone that switches the speakerphone on when it runs.
 */
package com.lantavia.antitheft.sdk;

final class SpeakerphoneTask implements Runnable
{

	SpeakerphoneTask(InternalSettingsManager manager)
	{
		target = manager;
	}

	@Override
	public final void run()
	{
		target.enableSpeakerphone();
	}

	final InternalSettingsManager target;
}
