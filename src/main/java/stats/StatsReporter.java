/*
 * Static helpers that record statistics: reportResult stores a result code as a JSON row of type 6
 * in the STATS table, and markNotificationsEnabled sets a flag in the private STATS preferences.
 */
package stats;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsReporter {
	/**
	 * Cached by the first call that finds StatsDbHelper initialized; until then, each call asks
	 * getInstance again.
	 */
	private static StatsDbHelper statsDb = null;
	
	/**
	 * Does nothing until StatsDbHelper is initialized.
	 */
	public static void reportResult(int state) {
		if (statsDb == null) {
			statsDb = StatsDbHelper.getInstance();
		}
		if (statsDb != null) {
			JSONObject js = new JSONObject();

			// If put throws, the exception is swallowed and the row is still saved with whatever
			// the object then holds.
			try {
				js.put("RESULT", state);
			} catch (JSONException ex) {
			}

			StatsEntry se = new StatsEntry();
			se.type = 6;
			se.time = System.currentTimeMillis();
			se.data = js.toString();
			statsDb.saveEntry(se);
			
		}
	}
	
	public static void markNotificationsEnabled(Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("STATS", Context.MODE_PRIVATE).edit();
		editor.putBoolean("NOTIFICATIONS", true);
		// commit writes the change synchronously before returning.
		editor.commit();
	}
}
