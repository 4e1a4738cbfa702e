/*
 * Mutable record of one statistics row, holding a text payload, a numeric type code and a time,
 * which StatsDbHelper.saveEntry stores in STATS.
 */
package stats;

public final class StatsEntry {
	public String data;
	public int type;
	public long time;
}
