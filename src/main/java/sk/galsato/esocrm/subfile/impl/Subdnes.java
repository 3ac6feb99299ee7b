/*
 * Subfile that colors each row from its status and its start and end columns. When the filterDnes
 * property turns on, it limits rows to today or later. Its resume returns a shared list that holds
 * only the refresh handler.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.subfile.handlers.RefreshSH;
import sk.galsato.esocrm.subfile.handlers.SubfileHandler;
import sk.galsato.esocrm.util.DateTimeUtil;

public class Subdnes extends Subfile {

	    // Static
	    private static ArrayList<SubfileHandler> lst = new ArrayList<SubfileHandler>();
	    static { lst.add(RefreshSH.getSingleton()); }
	    
	@Override
	public void init(Activity act, InitRequest initReq, String wsOption) {
		super.init(act, initReq, wsOption);
	}
	
	@Override
	public int getRowTextColor(Row row) {		
		// sts_exp "E" gives black before any other check; otherwise zac with kon gives red, zac
		// alone gives green, and no zac gives blue.
		Object zac = row.getValue(getSubfileDataInfo().getColumnIndex("zac"));
		Object kon = row.getValue(getSubfileDataInfo().getColumnIndex("kon"));
		String sts = (String) row.getValue(getSubfileDataInfo().getColumnIndex("sts_exp"));
		if ("E".equals(sts)) return R.color.black;
		else if (zac != null) {
			if (kon != null) {
				return R.color.red;
			} else return R.color.green;
		}
		
		return R.color.blue;
	}
	
	/**
	 * Instance field, so separate subfiles do not share one formatter.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void propertyChanged(PropertyChangeEvent prCh) {
		if ("filterDnes".equals(prCh.getPropertyName())) {
			if ((Boolean)prCh.getNewValue()) {
				String t = sdf.format(DateTimeUtil.getSystemDate());
				
				// On: filterDnes becomes datum >= today's yyyy-MM-dd text; off: passing null
				// removes that filter.
				setCustomFilter("filterDnes", new BinExpression(new Reference("datum"), new Value(t), Operator.GREATER_EQUAL));
			} else setCustomFilter("filterDnes", null);
		}
	}
	
	@Override
	public List<SubfileHandler> resume() {
		return lst;
	}
}
