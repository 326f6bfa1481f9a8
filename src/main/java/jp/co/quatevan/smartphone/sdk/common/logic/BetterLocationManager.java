/*
 * Requests updates from every enabled provider at once and reports through four abstract
 * callbacks. start may first report each provider's last known location with count 0, then each
 * live update with a rising count. A main-looper runnable reports the elapsed time every
 * PROGRESS_INTERVAL. At TIMEOUT it stops all updates and reports the timeout. Listener and ticks
 * both run on the main looper. stop cancels both and may be called at any time.
 */
package jp.co.quatevan.smartphone.sdk.common.logic;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

/**
 * 有効なプロバイダすべてに位置情報を要求し、結果・経過・タイムアウトを通知する
 */
public abstract class BetterLocationManager {

	/** 位置情報を待つ時間(ミリ秒) */
	static final long TIMEOUT = 30000;
	/** 経過を通知する間隔(ミリ秒) */
	static final long PROGRESS_INTERVAL = 1000;

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean useLastKnownLocation = true;
	private long startTime;
	/**
	 * Reset by start; the listener pre-increments it, so the first live update is 1 and cached
	 * locations are 0.
	 */
	private int updateCount;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onUpdateLocation(location, ++updateCount);
		}
	};

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			// With a 1000 ms interval and 30000 ms timeout this fires after about 30 ticks. stop
			// runs before onLocationTimeout, so that callback sees updates already removed.
			if (elapsed >= TIMEOUT) {
				stop();
				onLocationTimeout();
				return;
			}
			onLocationProgress(elapsed);
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public BetterLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public void setUseLastKnownLocation(boolean useLastKnownLocation) {
		this.useLastKnownLocation = useLastKnownLocation;
	}

	public void start() {
		// Only enabled providers are returned.
		List<String> providers = locationManager.getProviders(true);
		if (providers.isEmpty()) {
			// Returns before registering or scheduling anything, so no progress or timeout
			// follows.
			onLocationProviderNotAvailable();
			return;
		}
		updateCount = 0;
		if (useLastKnownLocation) {
			for (String provider : providers) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					// Called once per provider that has a cached location, so several count-0
					// reports can come before any live one.
					onUpdateLocation(last, updateCount);
				}
			}
		}
		for (String provider : providers) {
			// A minimum time and distance of 0 delivers every update each provider produces.
			locationManager.requestLocationUpdates(provider, 0, 0, listener,
					Looper.getMainLooper());
		}
		// The clock starts after registration, and the first tick comes one interval later.
		startTime = SystemClock.elapsedRealtime();
		handler.postDelayed(progress, PROGRESS_INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks(progress);
		locationManager.removeUpdates(listener);
	}

	/** 位置情報を受け取った時 */
	protected abstract void onUpdateLocation(Location location, int updateCount);

	/** 時間内に位置情報が得られなかった時 */
	protected abstract void onLocationTimeout();

	/** 待機中、経過時間(ミリ秒)を通知 */
	protected abstract void onLocationProgress(long msg);

	/** 有効なプロバイダが無い時 */
	protected abstract void onLocationProviderNotAvailable();
}
