/*
 * Keeps a process-wide statistics database named "stats" through the shared DbHelper, which calls
 * back into onCreate to build the STATS and EVENTS tables. initialize must run before getInstance
 * returns anything but null; saveEntry then writes one StatsEntry per call as a STATS row. Table
 * definitions are flat lists of name and type strings that buildCreateSql turns into CREATE TABLE
 * statements.
 */
package stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bd.android.shared.DbCallback;
import com.bd.android.shared.DbHelper;
import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;

public final class StatsDbHelper implements DbCallback {
	/**
	 * Set only by initialize and null until then, so callers of getInstance must handle null.
	 */
	private static StatsDbHelper instance = null;
	private DbHelper dbHandler;
	
	private StatsDbHelper(Context ctx) {
		dbHandler = new DbHelper(ctx, "stats", this);
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; later calls keep the first
	 * Context and ignore their own.
	 */
	public static synchronized void initialize(Context ctx) {
		if (instance == null) {
			instance = new StatsDbHelper(ctx);
		}
	}

	public static StatsDbHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			
			// table name followed by column name / column type pairs
			ArrayList<String> sts = new ArrayList<String>();
			sts.add("STATS");
			sts.add("_id");
			sts.add("integer primary key autoincrement");
			sts.add("DATA");
			sts.add("text");
			sts.add("TYPE");
			sts.add("integer");
			sts.add("TIME");
			sts.add("integer");
			
			
			// IF NOT EXISTS lets this run again on an existing database without failing.
			db.execSQL( buildCreateSql(sts));
			
			ArrayList<String> evs = new ArrayList<String>();
			evs.add("EVENTS");
			evs.add("_id");
			evs.add("integer primary key autoincrement");
			evs.add("DATA");
			evs.add("text");
			evs.add("TIMESTAMP");
			evs.add("text");
			evs.add("TYPE");
			evs.add("integer");
			

			db.execSQL(buildCreateSql(evs));
			
		} catch (SQLException ex) {
			// Failures are logged, not thrown; if the STATS statement fails, the EVENTS statement
			// is never attempted.
			ErrorReporter.logError("BDAndroidShared - DBHandler " + ex.toString());
		}
	}
	
	/**
	 * Element 0 is the table name, and each following pair is a column name and its type, joined
	 * with commas. For [T, a, int, b, text], the loop visits i=1 and i=3 and yields CREATE TABLE
	 * IF NOT EXISTS T ( a int , b text);. A trailing unpaired element is dropped by the i < size-1
	 * bound. A null list, or one with fewer than two items, returns null.
	 */
	private static String buildCreateSql(ArrayList<String> s){
		String sql = null;
		
		if(s != null && s.size() > 1){
			sql = "CREATE TABLE IF NOT EXISTS "+s.get(0)+ " ( ";
			boolean isFirst = true;
			for (int i = 1; i < s.size() - 1; i = i + 2) {
                String tmp = s.get(i) + " " + s.get(i + 1);
                if (!isFirst){
                    tmp = " , " + tmp;
                }else{
                    isFirst = false;
                }
                sql += tmp;
            }
            sql += ");";
		}
		
		return sql;
	}

	@Override
	public void onUpgrade() {
		Log.e("BMS", "DBSTATS adapter  - onupgrade");

	}
	
	

	/**
	 * Synchronized so inserts from several threads run one at a time; a null entry is ignored, and
	 * TIME stores the entry's long value as given.
	 */
	public synchronized void saveEntry(StatsEntry se) {

        if (dbHandler != null && se != null) {
            ContentValues cv = new ContentValues();

            cv.put("DATA", se.data);
            cv.put("TYPE", se.type);
            cv.put("TIME", se.time);

            dbHandler.insert("STATS", cv);
        }
    }

}
