// Stand-in for Google Play services' Api (not served by any registry): the handle of an API that a
// GoogleApiClient.Builder adds (AppIndex.API).
package com.google.android.gms.common.api;

public final class Api {
}
