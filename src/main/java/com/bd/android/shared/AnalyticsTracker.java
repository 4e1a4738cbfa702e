package com.bd.android.shared;

public final class AnalyticsTracker
{
    private static AnalyticsTracker instance = null;
    private com.google.android.gms.analytics.f_2 tracker;

	public static AnalyticsTracker getInstance()
	{
		return instance;
	}

	public synchronized void sendEvent(final String sCategory, final String sAction, final String sLabel, final long lValue)
	{
		try
		{
			this.tracker.a(new com.google.android.gms.analytics.c_2(sCategory, sAction).a(sLabel).a(lValue).a());
        }
		catch (Exception e)
		{
			ErrorReporter.logError("BDAndroidShared - AnalyticsTracker " + e.toString());
		}
	}
}
