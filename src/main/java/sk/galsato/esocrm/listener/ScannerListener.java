/*
 * Logs the current text at info level through Log in all three TextWatcher callbacks, so each edit
 * writes three entries; the text itself is not changed.
 */
package sk.galsato.esocrm.listener;

import android.text.Editable;
import android.text.TextWatcher;

import sk.galsato.esocrm.logging.Log;

public class ScannerListener implements TextWatcher  {
	
	 public ScannerListener(){
	 }
	 
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	
	Log.info(this,s.toString());
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.info(this,s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.info(this,s.toString());
		
	}
}
