// Stand-in for Google Play services' GoogleApiClient (not served by any registry): the Builder
// collects the APIs added (EsoCRMActivity adds AppIndex.API) into a client; the app never connects it.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {

	private final Context context;
	private final List<Api> apis;

	private GoogleApiClient(Context context, List<Api> apis) {
		this.context = context;
		this.apis = Collections.unmodifiableList(new ArrayList<Api>(apis));
	}

	public static final class Builder {

		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, apis);
		}
	}
}
