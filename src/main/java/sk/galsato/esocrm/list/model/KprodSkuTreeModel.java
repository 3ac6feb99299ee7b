/*
 * Builds a two-level tree from the CRM_KPROD table: each distinct SKUNAZPAR value becomes a
 * header, and its children are the distinct SKUNAZ values for that parent, sorted by name.
 */
package sk.galsato.esocrm.list.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.db.DBAccess;

public class KprodSkuTreeModel extends  ExpendableListModel {

	@Override
	public void inititalize(Context context) {
		// Parent values are gathered into a list first so the parent cursor is fully read before
		// it is closed and replaced by the child queries.
		List<String> parslist = new ArrayList<String>();
			DBAccess dba = new DBAccess(context);
			Cursor res = null;
		   try {
							res = dba.executeQuery("select distinct(SKUNAZPAR) from CRM_KPROD ");
            	   while (res.moveToNext()) {
                   parslist.add(res.getString(0)); 
                    }
            
            	   for (String pitem: parslist) {
            		   // escape single quotes for the SQL string literal
            		   String escaped = pitem != null ? pitem.replace("'", "''") : null;
            		   res.close();
            		   res = dba.executeQuery("select distinct(SKUNAZ) from CRM_KPROD where SKUNAZPAR = '" + escaped+ "' order by SKUNAZ");
            		   List<String> linkedChildItems = new ArrayList<String>();
                       while (res.moveToNext()) {
                    	   linkedChildItems.add(res.getString(0));  
                       }
                       // Headers are added in the order the distinct parent query returned them,
                       // after the VSETKY header that the base constructor puts first.
                       add(pitem, linkedChildItems);
            	   }		
            } finally {
            	// The last cursor assigned to res is closed here; earlier cursors
            	// are closed before res is replaced.
            	dba.close(res);	
           }											     	
	}

}
