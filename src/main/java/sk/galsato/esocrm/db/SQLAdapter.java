/*
 * Opens the app's SQLite database and builds or migrates its schema from scripts held by a
 * DBVersionManager, where each version has an indexed list of SQL statements. Creation runs the
 * scripts of every version. An upgrade runs only the versions after the stored one, unless the
 * stored one is older than minVersion.
 */
package sk.galsato.esocrm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import sk.galsato.esocrm.util.StringUtil;

public class SQLAdapter extends SQLiteOpenHelper {
    DBVersionManager vm;
	private int minVersion;
	
	public SQLAdapter(Context context, DBVersionManager versionManager, String aDBName, int aVersion, int aMinVersion) {
		super(context, aDBName, null, aVersion);
		this.vm=versionManager;
		minVersion = aMinVersion;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		List<Integer> versions = vm.getVersions();

		if (versions == null) {
		  return;
		}
		// Versions run in the order getVersions returns them, and the statements of a version run
		// by index.
		for(int version : versions) {
		  for(int i=0; i<vm.getSqlCount(version); i++) {
			if (!(StringUtil.isNullOrBlank(vm.getSql(version, i))) && !("\n".equals(vm.getSql(version, i)))) {
			  database.execSQL(vm.getSql(version, i));
			}
		  }
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database this old is not migrated step by step. The full creation scripts run on the
		// existing database instead.
		if (oldVersion < minVersion) {
			this.onCreate(db);
			return;
		}
		// Going from 3 to 5 runs the scripts of versions 4 and 5, because version 3's scripts
		// count as already applied.
		for (int v = oldVersion + 1; v <= newVersion; ++v) {
			for(int i = 0; i < this.vm.getSqlCount(v); ++i) {
				// As in onCreate, blank or null statements and a lone newline are skipped.
				if (!(StringUtil.isNullOrBlank(this.vm.getSql(v, i))) && !("\n".equals(this.vm.getSql(v, i)))) {
					db.execSQL(vm.getSql(v, i));
				}
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
		// SQLite leaves foreign key enforcement off for each connection, so it is switched on at
		// every open. Read-only connections skip this.
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}		
	}
	
	public Cursor executeQuery(String statement) {
		// No bind arguments are passed, so the statement must already hold its values, as SQL
		// builds them.
		return this.getReadableDatabase().rawQuery(statement, new String[]{});
	}
	
	public void executeUpdate(String statement) {
		SQLiteDatabase write_db = getWritableDatabase();
		write_db.execSQL(statement);
	}
}
