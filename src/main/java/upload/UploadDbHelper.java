/*
 * Keeps a process-wide "packages" database through the shared DbHelper, holding a not_uploaded
 * table of package names and file flags. initialize must be called before getInstance returns
 * non-null. After that, insert adds a row, getAll reads every row back as UploadData,
 * deleteByPackage removes one name and count reports the row total. SQL errors in onCreate, getAll
 * and count are logged through ErrorReporter rather than thrown.
 */
package upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bd.android.shared.DbCallback;
import com.bd.android.shared.DbHelper;
import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;

public final class UploadDbHelper implements DbCallback {
	private DbHelper dbHandler = null;
	private static UploadDbHelper instance = null;

	
	private UploadDbHelper(Context ctx){
		dbHandler = new DbHelper(ctx,"packages",this);
	}
	
	/**
	 * Only the first call creates the helper; later calls keep it, even when they pass another
	 * Context.
	 */
	public static void initialize(Context ctx){
		if(instance == null){
			instance = new UploadDbHelper(ctx);
		}
	}
	
	public static UploadDbHelper getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {

			// PKGNAME is unique, so a second insert of the same package name is rejected by the
			// constraint instead of adding a duplicate row.
			db.execSQL("CREATE TABLE IF NOT EXISTS not_uploaded(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "PKGNAME TEXT unique,ISFILE INTEGER" + ")");

		} catch (SQLException ex) {
			ErrorReporter.logError("SCAN SDK - DBHandler " + ex.toString());
		}
	}

	@Override
	public void onUpgrade() {
		//Nothing
	}
	
	public void insert(String pkgname, int isfile) {

		if (dbHandler != null) {
			ContentValues cv = new ContentValues();

			cv.put("PKGNAME", pkgname);
			cv.put("ISFILE", isfile);

			dbHandler.insert("not_uploaded", cv);
		}
	}

	/**
	 * Returns null when dbHandler is null, an empty list when the table is empty, and the rows
	 * read so far if an SQLException stops the loop. Columns are read by position (0 is ID, 1 is
	 * PKGNAME, 2 is ISFILE), so reordering the CREATE TABLE columns changes this mapping.
	 */
	public ArrayList<UploadData> getAll() {
		ArrayList<UploadData> list = null;

		if (dbHandler != null) {
			list = new ArrayList<UploadData>();
			Cursor cursor = null;
			try {
				cursor = dbHandler.query("SELECT  * FROM not_uploaded");
				if (cursor.moveToFirst()) {
					do {
						list.add(new UploadData(cursor.getString(1), cursor.getInt(2)));

					} while (cursor.moveToNext());
				}
			} catch (SQLException ex) {
				ErrorReporter.logError("SCAN SDK - DBHandler " + ex.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		return list;
	}

	public void deleteByPackage(String pckg) {
		if (dbHandler != null) {
			// quotes are doubled so the value stays a single SQL string literal
			String escaped = pckg != null ? pckg.replace("'", "''") : null;
			// For example, O'Neil becomes O''Neil, giving the condition PKGNAME='O''Neil'; a null
			// name yields PKGNAME='null', which matches only the literal text null.
			dbHandler.delete("not_uploaded", "PKGNAME=" + "'" + escaped + "'");
		}
	}

	/**
	 * Counts by fetching every row. Returns -1 when the query or the count throws; a null
	 * dbHandler's NullPointerException is caught here too and also gives -1.
	 */
	public int count() {
		int res = -1;
		Cursor cur = null;
		try{
			cur = dbHandler.query("SELECT * FROM not_uploaded");
			res = cur.getCount();
		}catch(Exception ex){
			ErrorReporter.logError("SCAN SDK - DBHandler " + ex.toString());
		} finally{
			if(cur != null){
				cur.close();
			}
		}
		return res;
	}
}
