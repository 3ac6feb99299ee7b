package sk.galsato.esocrm.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device position from the GPS and network providers. Creating it asks each enabled provider
 * for a fresh fix; getLocation gives the newest fix known. Without the location permission it
 * gives null and throws nothing.
 */
public class GPSTracker implements LocationListener {

	/**
	 * GPS is asked first; getLocation still keeps whichever fix is newest.
	 */
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Each enabled provider gets one request. A SecurityException on either one stops the
			// requests that are left.
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider)) {
					// On the main looper, so onLocationChanged runs on the main thread whichever
					// thread creates the tracker.
					locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// no permission: no updates
		}
	}

	/**
	 * The newest fix received or last known by a provider, or null.
	 */
	public Location getLocation() {
		// Starts from the fix this listener received; a newer last-known fix from a provider
		// replaces it.
		Location result = location;
		try {
			for (String provider : PROVIDERS) {
				Location last = locationManager.getLastKnownLocation(provider);
				// Compares fix times, so an old GPS fix loses to a newer network one.
				if (last != null && (result == null || last.getTime() > result.getTime())) {
					result = last;
				}
			}
		} catch (SecurityException e) {
			// Without the permission, even a fix already received is not returned.
			return null;
		}
		return result;
	}

	public void stopUsingGPS() {
		// Cancels the pending single requests, so the location manager drops this listener.
		locationManager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		this.location = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
