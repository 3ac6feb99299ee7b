/*
 * On click, stores the dnes_ici text and the detail's row id in preferences under "ulohyIci" and
 * "ulohyIdStret", then simulates a click on the fetch_uloha button, so both values are written
 * before that click runs.
 */
package sk.galsato.esocrm.listener;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.impl.Detdnes;
import sk.galsato.esocrm.util.PreferenceUtil;

public class DnesUlohyFetchListener implements View.OnClickListener {
	Detdnes detail ;
	Activity context;
	public DnesUlohyFetchListener(Detdnes detail){
			this.detail = detail;
		    this.context = detail.getContext();
	}
	
	@Override
	public void onClick(View v) {
		TextView ici=(TextView)  	context.findViewById(R.id.dnes_ici);
		String dnesIci = ici.getText().toString();
		String idRow = detail.getRowId();
		// A null row id is stored as null; a non-numeric one makes parseLong throw
		// NumberFormatException.
		Long idStret = idRow != null ? Long.parseLong(idRow):null;		
		PreferenceUtil.putString("ulohyIci",dnesIci , context);
		PreferenceUtil.putLong("ulohyIdStret", idStret , context);
		ImageButton ulohyFetchBtn = (ImageButton) context.findViewById(R.id.fetch_uloha);
		ulohyFetchBtn.performClick();
	}
}
