/*
 * Sends analytics events through a Google Analytics tracker held by a shared instance; sendEvent
 * is synchronized, so hits go out one at a time, and any failure is logged rather than thrown.
 */
package com.bd.android.shared;

public final class AnalyticsTracker
{
    private static AnalyticsTracker instance = null;
    private com.google.android.gms.analytics.Tracker tracker;

	public static AnalyticsTracker getInstance()
	{
		return instance;
	}

	public synchronized void sendEvent(final String sCategory, final String sAction, final String sLabel, final long lValue)
	{
		try
		{
			this.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder(sCategory, sAction).setLabel(sLabel).setValue(lValue).build());
        }
		catch (Exception e)
		{
			ErrorReporter.logError("BDAndroidShared - AnalyticsTracker " + e.toString());
		}
	}
}
