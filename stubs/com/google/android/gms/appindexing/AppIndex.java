// Stand-in for Google Play services' App Indexing AppIndex (not served by any registry): only the
// API handle that EsoCRMActivity adds to its GoogleApiClient.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

	public static final Api API = new Api();

	private AppIndex() {
	}
}
