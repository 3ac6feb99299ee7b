// Stand-in for Google Play services' ConnectionResult (not served by any registry): only the
// SUCCESS status code, which BarCodeReader compares GoogleApiAvailability's answer with.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
