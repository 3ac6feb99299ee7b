/*
 * Opens the app database through SQLAdapter and acts as its version manager. The current and
 * minimum schema versions are read from the datamodel element of the sql XML resource at
 * construction, and both are passed to the adapter. The per-version SQL scripts are parsed from
 * the same resource only when a version accessor is first called. Static helpers copy the database
 * file to and from a fixed backup file in the first OBB directory. Other helpers convert values
 * between Java types and their stored text form.
 */
package sk.galsato.esocrm.db;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.ParserUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;

public class DBAccess implements DBVersionManager {

	public static String TAG_DATAMODEL = "datamodel";
	public static String ATTR_VERSION = "version";
	public static String ATTR_MIN_VERSION = "minversion";
	public static String TAG_DB = "db";
	public static String TAG_SQL = "sql";
	
	/**
	 * File name used both by the adapter and by getDatabasePath in backup and import; changing it
	 * points both at a different file.
	 */
	private static String dbName = "ESOCRM";
	
	private Context context;
	private SQLAdapter db;
	private int version;
	private int minVersion;
	
	private boolean versionsLoaded = false;
	/**
	 * Maps each db version number to its SQL statements in document order; filled once by
	 * loadSQLDefinitions.
	 */
	private Map<Integer, List<String>> versionSqls;
	
	public DBAccess(Context context) {
		this.context = context;
		// Both versions must be known before the adapter is built because they go into its
		// constructor; a missing or unparsable attribute yields 1.
		this.version = checkSQLDataModelAttr(context, ATTR_VERSION);
		this.minVersion = checkSQLDataModelAttr(context, ATTR_MIN_VERSION);
		this.db = new SQLAdapter(context,this, dbName,version,minVersion);
	}
	
	public Cursor executeQuery(String sql) {
		return db.executeQuery(sql);
	}
	
	public void executeUpdate(String sql) {
		db.executeUpdate(sql);
	}
	
	public void close() {
		db.close();
	}

	/**
	 * Copies the database file in 1 KB chunks into EsoCRM_DB in the first OBB directory,
	 * overwriting an earlier backup.
	 */
	public static void backupDatabase(Context context) throws IOException {
		//Open your local db as the input stream
		String inFileName= context.getDatabasePath(dbName).getPath();
		File dbFile = new File(inFileName);
		FileInputStream fis = new FileInputStream(dbFile);

		// Path to the backup file
		String outFileName = ContextCompat.getObbDirs(context)[0].getPath() + File.separator + "EsoCRM_DB";
		//Open the backup file as the output stream
		OutputStream output = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of file, which ends the loop.
		while ((length = fis.read(buffer))>0){
		    output.write(buffer, 0, length);
		}
		//Close the streams
		output.flush();
		output.close();
		fis.close();
	}

	/**
	 * Reverse of backupDatabase: overwrites the database file with the backup. FileInputStream
	 * throws FileNotFoundException when no backup exists yet.
	 */
	public static void importDatabase(Context context) throws IOException {
		//Path to your local db
		String outFileName= context.getDatabasePath(dbName).getPath();

		// Path to the backup file
		String inFileName = ContextCompat.getObbDirs(context)[0].getPath() + File.separator + "EsoCRM_DB";
		File dbFile = new File(inFileName);
		//Open the backup file as the input stream and the local db as the output stream
		FileInputStream fis = new FileInputStream(dbFile);
		OutputStream output = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = fis.read(buffer))>0){
			output.write(buffer, 0, length);
		}
		//Close the streams
		output.flush();
		output.close();
		fis.close();
	}

	/**
	 * Closes the given cursor first, then the adapter.
	 */
	public void close(Cursor cursor) {
		closeCursor(cursor);
		db.close();
	}
	
	public void closeCursor(Cursor cursor) {
		if (cursor!=null) {
			cursor.close();
		}
	}
	
	/**
	 * Scans for the first datamodel start tag and returns the named attribute as an int. A value
	 * that does not parse is logged and gives 1. A parser error, or reaching the end without that
	 * tag, also gives 1.
	 */
	private int checkSQLDataModelAttr(Context context, String attr) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.sql);
		try {
			// The first next steps past the document start, so the loop sees real tags.
			parser.next();
			int event = parser.getEventType();

			while (event != XmlResourceParser.END_DOCUMENT) { 
				if (event == XmlResourceParser.START_TAG) { 
					if (TAG_DATAMODEL.equals(parser.getName())) {
						String sversion = ParserUtil.getAttribute(attr, parser);
						try {
							int version = Integer.parseInt(sversion);
							return version;
						} catch (Exception e) {
							Util.logException(this, e);
							return 1;
						}
					}
				}
				event = parser.next(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 1;
	}

	/**
	 * Same scan as checkSQLDataModelAttr, fixed to the minversion attribute.
	 */
	private int checkMinSQLVersion(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.sql);

		try {
			parser.next();
			int event = parser.getEventType();

			while (event != XmlResourceParser.END_DOCUMENT) { 
				if (event == XmlResourceParser.START_TAG) { 
					if (TAG_DATAMODEL.equals(parser.getName())) {
						String svminversion = ParserUtil.getAttribute(ATTR_MIN_VERSION, parser);
						try {
							int vminversion = Integer.parseInt(svminversion);
							return vminversion;
						} catch (Exception e) {
							Util.logException(this, e);
							return 1;
						}
					}
				}
				event = parser.next(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 1;
	}
	
	/**
	 * Each db start tag opens a new list keyed by its version attribute. Text inside sql elements
	 * is split on semicolons by StringUtil.split and appended to that list. The list is stored
	 * when its db element closes.
	 */
	private void loadSQLDefinitions(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.sql);
		List<String> currSqls = null;
		Integer currVersion = null;
		boolean inSql = false;

		try {
			parser.next();
			int event = parser.getEventType();

			while (event != XmlResourceParser.END_DOCUMENT) { 
				if (event == XmlResourceParser.START_TAG) { 
					if (TAG_DB.equals(parser.getName())) {
						currSqls = new ArrayList<String>();
						String sversion = ParserUtil.getAttribute(ATTR_VERSION, parser);
						// A non-numeric version throws here. The outer catch then stops parsing
						// and keeps only the versions already stored.
						currVersion = new Integer(Integer.parseInt(sversion));
					} else if (TAG_SQL.equals(parser.getName())) {
						inSql = true;
					} 
				} else if (event == XmlResourceParser.END_TAG) {
					if (TAG_DB.equals(parser.getName())) {
						if (versionSqls==null)
							versionSqls = new HashMap<Integer, List<String>>();
						// A repeated version number replaces the earlier list.
						versionSqls.put(currVersion, currSqls);
					} else if (TAG_SQL.equals(parser.getName())) {
						inSql = false;
					}
				} else if (event == XmlResourceParser.TEXT) {
					if (inSql) {
						String sql = parser.getText();
						currSqls.addAll(Arrays.asList(StringUtil.split(sql,";")));
					}
				}
				event = parser.next(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set even after a parse error, so a failed load is not retried and the accessors see what
		// was stored up to that point.
		versionsLoaded = true;
	}
	
	public Context getContext() {
		return context;
	}

	public int getDBVersion() {
		return this.version;
	}

	public int getVersionsCount() {
		if (!versionsLoaded)
			loadSQLDefinitions(getContext());
		// Zero when nothing was loaded.
		return (versionSqls==null)?0:versionSqls.size();
	}

	public List<Integer> getVersions() {
		if (!versionsLoaded)
			loadSQLDefinitions(getContext());
		if (versionSqls==null)
			return null;
		// Ascending order; for example, stored keys 3, 1, 2 are returned as [1, 2, 3].
		List<Integer> set = new ArrayList<Integer>(versionSqls.keySet());
		Collections.sort(set);
		return set;
	}

	public int getSqlCount(int version) {
		if (!versionsLoaded)
			loadSQLDefinitions(getContext());
		// An unknown version counts as 0 statements.
		List<String> sqls = (versionSqls==null)?null:(List<String>)versionSqls.get(new Integer(version));
		return (sqls==null)?0:sqls.size();
	}

	public String getSql(int version, int index) {
		if (!versionsLoaded)
			loadSQLDefinitions(getContext());
		List<String> sqls = (versionSqls==null)?null:(List<String>)versionSqls.get(new Integer(version));	
		// index must be below getSqlCount(version); an unknown version returns null instead.
		return (sqls==null)?null:sqls.get(index);
	}
	
	/**
	 * Date-times are stored as text in the form yyyy-MM-dd HH:mm:ss.
	 */
	public  Calendar getCalendarFromString(String cal) {
		return DateTimeUtil.getCalendarFromString(cal, "yyyy-MM-dd HH:mm:ss");
	}

	public  String  formatCalendarToString(Calendar calendar) {
		return DateTimeUtil.getCalendarToString(calendar,"yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Booleans are stored as Y/N; anything but Y or y, null included, reads as false.
	 */
	public boolean getBooleanFromDB(String value) {
		return "Y".equalsIgnoreCase(value);
	}
	
	/**
	 * Renders a value as a SQL literal. null gives Java null, and strings are quoted with
	 * apostrophes doubled, so it's becomes 'it''s'. Booleans become 'Y' or 'N', a Calendar keeps
	 * only its date as 'yyyy-MM-dd', and anything else uses toString unquoted.
	 */
	public  String getValueForSQL(Object val) {
		if (val==null) {
			return null;
		} else if (val instanceof String) {
			return "'"+StringUtil.replace((String)val,"'","''")+"'";
		} else if (val instanceof Boolean) {
			Boolean b = (Boolean)val;
			return "'"+(Boolean.TRUE.equals(b)?"Y":"N")+"'";
		} else if (val instanceof Calendar) {
			return "'"+DateTimeUtil.getCalendarToString((Calendar)val,"yyyy-MM-dd")+"'";
		} else {
			return val.toString();
		}
	}

	
}
