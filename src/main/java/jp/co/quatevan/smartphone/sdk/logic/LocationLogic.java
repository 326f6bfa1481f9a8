/*
 * Gets one fresh location fix and stores it on the layout's mad, which AdLogic appends to the ad
 * request. requestUpdate starts an MLocationManager once, and its callbacks feed setLocation. The
 * first non-null fix, or a timeout, calls removeUpdate, which stops updates and clears requested
 * so a later request can start again. The layout is held weakly so this object does not keep it
 * alive.
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.lang.ref.WeakReference;

import jp.co.quatevan.smartphone.sdk.QuateVanLayout;
import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.logic.BetterLocationManager;

public class LocationLogic {

	MLocationManager locManager;

	Location location;
	String provider;
	public boolean beTimeout = false;

	WeakReference<QuateVanLayout> layoutRef;

	/**
	 * Guards requestUpdate: while this is true, repeated calls return without starting the manager
	 * again.
	 */
	public Boolean requested = false;

	public LocationLogic(QuateVanLayout layout) {
		layoutRef = new WeakReference<QuateVanLayout>(layout);
	}

	public void requestUpdate(Context context) {
		MLog.d("requestUpdate");

		synchronized (requested) {
			if (requested)
				return;
			requested = true;
		}

		try {
			// The manager is built once and reused across requests; last-known locations are
			// disabled so only fresh fixes reach setLocation.
			if (locManager == null) {
				LocationManager manager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				locManager = new MLocationManager(manager);
				locManager.setUseLastKnownLocation(false);
			}
			locManager.start();

		} catch (Exception e) {
			MLog.e("failed to requestUpdate. " + e.getMessage());
			MLog.d(" stacktrace", e);
		}
	}

	public void removeUpdate() {
		MLog.d("removeUpdates");
		synchronized (requested) {
			requested = false;
		}
		try {
			if (locManager == null)
				return;
			locManager.stop();
		} catch (Exception e) {
			MLog.e("failed to removeUpdate. " + e.getMessage());
			MLog.d(" stacktrace", e);
		}
	}

	void setLocation(Location location) {
		if (location == null) {
			MLog.d("location == null");
			return;
		}

		QuateVanLayout layout = layoutRef.get();
		// If the layout is gone, the fix is dropped and updates keep running.
		if (layout == null) {
			MLog.d("QuateVanLayoutが取得できませんでした");
			return;
		}
		layout.mad.latitude = location.getLatitude();
		layout.mad.longitude = location.getLongitude();
		MLog.d("latitude=" + layout.mad.latitude + " longitude="
				+ layout.mad.longitude);

		removeUpdate();
	}

	class MLocationManager extends BetterLocationManager {

		public MLocationManager(LocationManager locationManager) {
			super(locationManager);
		}

		@Override
		protected void onUpdateLocation(Location location, int updateCount) {
			MLog.d("update location.");
			setLocation(location);
		}

		@Override
		protected void onLocationTimeout() {
			MLog.d("location timeout.");
			removeUpdate();
			// beTimeout stays true afterwards; nothing here resets it.
			beTimeout = true;
		}

		@Override
		protected void onLocationProgress(long msg) {
			MLog.d("location progress... " + msg);
		}

		@Override
		protected void onLocationProviderNotAvailable() {
			// do nothing.
		}
	}
}
