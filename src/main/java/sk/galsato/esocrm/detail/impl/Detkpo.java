/*
 * Detail for CRM_KPO records. onInit first handles the "$actionDnesZak" action by loading the row
 * named by kpo_ici into the transfer object, or by queuing a close when that id is blank. It then
 * always queues the KPO statistics handler before the base init. Insert and update default a
 * missing stav to "N", and completion requires kpo_ici and kpo_naz.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Locale;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;
import sk.galsato.esocrm.util.StringUtil;

public class Detkpo extends Detail {

	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
	
	@Override
	public DataTransfer onInit(String action, DataTransfer dt)
			throws DBException {
		dt = initForStat(action, dt);
		dt.addDTHandler(DTHandlers.GENERATE_KPO_STAT);
		return super.onInit(action, dt);
	}
	
    /**
     * Any other action returns dt unchanged. With a filled id, the loaded values are shown with
     * their fields disabled.
     */
    private DataTransfer initForStat(String action, DataTransfer dt) {
        if ("$actionDnesZak".equals(action)) {
            String id = (String) dt.getObjValue("kpo_ici");
            if (!StringUtil.isNullOrBlank(id)) {
                dt = setVaulesToDt(dt, id); 
                setGroupId("kpo");
                disableFields(dt);
            } else {
                dt.addDTHandler(DTHandlers.CLOSE);  
            }
        }
        return dt;
    }
	
	@Override
    protected DataTransfer insert(DataTransfer dt) throws DBException {
		checkNoOfRowsForDemoVariant("CRM_KPO");
		if (dt.getObjValue("stav") == null) {
			dt.setObjValue("stav", "N");
		}
		return super.insert(dt);
	}
	
	
	
	@Override
	protected DataTransfer update(DataTransfer dt) throws DBException {
		if (dt.getObjValue("stav") == null) {
			dt.setObjValue("stav", "N");
		}
		
		return super.update(dt);
	}

	@Override
    protected void completeData(DataTransfer dt) throws RequiredException {
		checkRequired(dt, "kpo_ici");
		checkRequired(dt, "kpo_naz");
		
		
		super.completeData(dt);
	}
	
	private DataTransfer setVaulesToDt(DataTransfer dt, String id) {
        // Single quotes in the id are doubled so it stays inside one SQL string literal, for
        // example O'K becomes 'O''K'.
        String s = " Select * from CRM_KPO where ici = '" + id.replace("'", "''") + "'";
        Cursor cur = storage.executeQuery(s);
        if (cur.moveToFirst()) {
        	dt.setObjValue("idKpo",null);
            String[] fNames = dt.getObjNames().toArray(new String[0]);
            for (String fName : fNames) {
            	// idKpo sa berie z prveho stlpca
            	if("idKpo".equals(fName)) {
            		dt.setObjValue(fName, cur.getLong(0));
            	}
            	else {
            		// The lookup tries the upper-cased field name first, then the part after the
            		// first underscore, for example kpo_naz becomes NAZ. Only columns after the
            		// first are copied here.
            		int inx = cur.getColumnIndex(fName.toUpperCase());
            		if(inx < 0 && fName.indexOf("_") > 0) {
            			inx = cur.getColumnIndex(fName
            					.substring(fName.indexOf("_"))
            					.replace("_", "")
            					.toUpperCase()
            					);
            		}
            		if (inx > 0) {
            			dt.setObjValue(fName, cur.getString(inx));
                    }
            	}
            }
        }
        cur.close();
        return dt;
    }
	

}
