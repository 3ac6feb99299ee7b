/*
 * Shows the map layout and reads latitude and longitude string extras from the starting intent.
 */
package sk.galsato.esocrm;

import android.os.Bundle;

public class MapActivity extends EsoCRMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mapactivity);
		
		getIntent().getStringExtra(LATITUDE);
		getIntent().getStringExtra(LONGITUDE);
		
	}
	
	/**
	 * True when Double.valueOf accepts the text, for example "48.1", and false for "abc".
	 */
	private boolean isDouble(String x) {
		try {
			Double.valueOf(x);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";  
}
