/*
 * Subfile whose rows start filtered to stav = N. When the filterNeplatic property turns on, it
 * adds a raw SQL filter for overdue records.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import java.beans.PropertyChangeEvent;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.ExplExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.util.DateTimeUtil;

public class Subkpo extends Subfile {
       
	@Override
	public void init(Activity act, InitRequest initReq, String wsOption) {
		super.init(act, initReq, wsOption);
		
		// Runs after super.init, so the default stav = N filter is set before init returns.
		initExpression();
	}
	
	protected void initExpression() {
		setCustomFilter("filterStavN", new BinExpression(new Reference("stav"), new Value("N"), Operator.EQUAL));
	}

	@Override
	public void propertyChanged(PropertyChangeEvent prCh) {
		// Turning the property off does not remove filterNeplatic; it sets it back to stav = N.
		if ("filterNeplatic".equals(prCh.getPropertyName())) {
			if ((Boolean)prCh.getNewValue()) {
				// The inner query finds idkpo values of CRM_STAT rows whose kod is FAPOSPL and
				// whose datum2 comes before today's date string. The next line keeps listed rows
				// (alias A) whose CRM_KPO id is in that set.
				String s = "(select YA.idkpo from CRM_STAT YA where YA.datum2 < '"+ DateTimeUtil.getTodayAsString() +"' and YA.kod='FAPOSPL' GROUP BY YA.idkpo having count(YA.idkpo)>0)";
				s = "A._id in (select XA._id from CRM_KPO XA where XA._id in " + s + ")";
				setCustomFilter("filterNeplatic", new ExplExpression(s));
			} else setCustomFilter("filterNeplatic", new BinExpression(new Reference("stav"), new Value("N"), Operator.EQUAL));
		}
	}
}
