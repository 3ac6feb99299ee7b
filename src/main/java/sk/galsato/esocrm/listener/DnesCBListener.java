/*
 * On each click, flips the value stored in DataTransfer under the clicked view's id between "N"
 * and "Y".
 */
package sk.galsato.esocrm.listener;

import android.view.View;

import sk.galsato.esocrm.detail.DataTransfer;

public class DnesCBListener implements View.OnClickListener {

	public DnesCBListener(DataTransfer dt){
		 this.dt=new DataTransfer();
		 this.dt= dt;
		
	}
	private DataTransfer dt;	

	@Override
	public void onClick(View v) {
		String value = dt.getObjValue(""+ v.getId()).toString();
		// Any value other than "N", such as "Y" or "", becomes "N".
		value = "N".equals(value)? "Y":"N";
		dt.setObjValue(""+ v.getId(), value);
	}
}
