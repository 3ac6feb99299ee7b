/*
 * Runs lookups against the local database through DBDataStorage.executeQuery and builds each SQL
 * statement by concatenation, passing text values through escape. Each query-backed getter reads
 * only the first row of its cursor, closes the cursor and returns null when no row matched.
 * zlaExists chains several of these getters: it resolves an ici to its CRM_KPO id, org and okr,
 * then asks CRM_ZLA_VIEW whether any row applies to a product code.
 */
package sk.galsato.esocrm.util;

import android.content.Context;
import android.database.Cursor;

import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.db.DBDataStorage;

/**
 * Objednavky utility class.
 */
public class ObjUtil 
{
/**
 * Looks up the ici of the CRM_OBJ row whose _ID is idorg, then hands off to the ici-based check.
 */
public static boolean zlaExists(String oprod, Long idorg, DBDataStorage dbDataStorage) 
{
  String ici = ObjUtil.getIci(idorg, dbDataStorage);

  return zlaExists(oprod, ici, dbDataStorage);
}

/**
 * Three separate queries resolve the KPO id, the org and the okr for the ici before the main query
 * string is complete.
 */
public static boolean zlaExists(String oprod, String ici, DBDataStorage dbDataStorage) 
{
            // matches the KPO itself, or general rows (IDKPO=0) for its ORG/OKR or for all
            Cursor cursor = dbDataStorage.executeQuery("select _ID, IDLOKZLA from CRM_ZLA_VIEW where (IDKPO = " + ObjUtil.getIdKpo(ici,dbDataStorage) + " or (IDKPO=0 and (IDORG= "+ ObjUtil.getIdorg(ici, dbDataStorage)+" or IDORG=0 or IDORG IS NULL )"
                                                            + "and (IDOKR= " + ObjUtil.getIdokr(ici, dbDataStorage) + " or IDOKR=0 or IDOKR IS NULL ))) "
                                                            + "and KPROD = '" + escape(oprod) + "'");

	try {
		// Result rule: exactly one row whose IDLOKZLA (column 1) is 0 gives false, and any other
		// non-empty result gives true. For example, one row with IDLOKZLA 0 gives false, one row
		// with IDLOKZLA 4 gives true, and two rows give true whatever their IDLOKZLA values.
		Integer count = cursor.getCount();

		//potential zla for all
		if (count.intValue() == 1 &&
		    cursor.moveToFirst() &&
		    cursor.getLong(1) == 0)
		  return false;

		if (count.intValue() > 0)
		  return true;
		else
		  return false;
	}
	finally {
		// Runs in finally, so the cursor is closed on every return path.
		cursor.close();
	}
}

public static Long getIdKProd(String kprod, DBDataStorage dbDataStorage) 
{
  Cursor cursor = dbDataStorage.executeQuery("select _ID from CRM_KPROD where KPROD = '" + escape(kprod) + "'");

  // Returns the first matching _ID, or null when no CRM_KPROD row has this code.
  Long idKprod = cursor.moveToFirst() ? cursor.getLong(0) : null;

  cursor.close();

  return idKprod;
}

public static String getKdphUr(String kprod, DBDataStorage dbDataStorage)
  {
    Cursor cursor=dbDataStorage.executeQuery("select KDPHUR from CRM_KPROD where KPROD = '" + escape(kprod) + "'");

    String kprodKdphUr=cursor.moveToFirst() ? cursor.getString(0): null;

    cursor.close();
    
    return kprodKdphUr;
  }

public static String getIci(Long idorg,DBDataStorage dbDataStorage)
{
   // The argument is matched against CRM_OBJ._ID; the result is that row's ici, or null.
   Cursor cursor = dbDataStorage.executeQuery("select ici from CRM_OBJ where _ID = " + idorg);
   String ici = null;

   if (cursor.moveToFirst()) {
     ici = cursor.getString(0);
   }
      
   cursor.close();

   return ici;  
}

public static Long getIdKpo(String ici, DBDataStorage dbDataStorage) 
{
   // Returns the _ID of the first CRM_KPO row with this ici, or null.
   Cursor cursor = dbDataStorage.executeQuery("select _ID from CRM_KPO where ICI = '" + escape(ici) + "'");
   Long idKpo = cursor.moveToFirst() ? cursor.getLong(0) : null;

   cursor.close();

   return idKpo;
}

public static Long getIdokr(String ici, DBDataStorage dbDataStorage) 
{
  Cursor cursor = dbDataStorage.executeQuery("select idokr from CRM_KPO where ICI = '" + escape(ici) + "'");
  Long idokr = cursor.moveToFirst() ? cursor.getLong(0) : null;

  cursor.close();

  return idokr;
}
public static Long getIdorg(String ici, DBDataStorage dbDataStorage) 
{
	Cursor cursor = dbDataStorage.executeQuery("select idorg from CRM_KPO where ICI = '" + escape(ici) + "'");
	Long idorg = cursor.moveToFirst() ? cursor.getLong(0) : null;

	cursor.close();

	return idorg;
}


public static String getPriceDateColumn(Context context) 
{
  String type = GlobalSettings.getPriceDate(context);
  // Any value other than "R", null included, selects dtvys.
  String column = "R".equals(type) ? "dtroz" : "dtvys";

  return column;
}


public static String getDtPrice(Long idObj, String priceDateColumn, DBDataStorage storage) 
{
  // The column name goes into the SQL unquoted and unescaped, so it must be a real CRM_OBJ column,
  // such as one returned by getPriceDateColumn. ici is selected, but only column 1 is read.
  Cursor cursor = storage.executeQuery("select ici, " + priceDateColumn + " from CRM_OBJ where _ID = " + idObj);
  String dtPrice = null;

  if (cursor.moveToFirst())
    dtPrice = cursor.getString(1);

  cursor.close();

  return dtPrice;
}

// doubles single quotes for use inside an SQL string literal
private static String escape(String value) 
{
  // For example, O'Neil becomes O''Neil. A null value stays null, and the string concatenation
  // then puts the text null inside the quotes.
  return value == null ? null : value.replace("'", "''");
}
}
