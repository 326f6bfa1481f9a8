/*
 * Robolectric tests of QuateVanLayout against a local AdServer. start puts 枠ID 18 in the manifest,
 * serves settings with the given gpsFlag and builds the layout. It then swaps in a WebView that
 * throws when called off the main thread. nextAd waits for a new loadDataWithBaseURL, and rotate
 * advances the paused main looper by the 5 second interval. The tests cover the first ad and its
 * rotation, a missing spot ID, a location reaching the next URL, and timeout or no provider.
 */
package jp.co.quatevan.smartphone.sdk;

import static jp.co.quatevan.smartphone.sdk.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class QuateVanLayoutTest {

	AdServer server;
	Activity activity;
	LocationManager locationManager;
	ShadowLocationManager locations;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Granted so that requesting location updates is allowed.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		locations = shadowOf(locationManager);
	}

	@After
	public void stopServer() {
		// Null when a test never started a server, as in needsTheSpotIdInTheManifest.
		if (server != null) {
			server.stop();
		}
	}

	/** Throws for a call off the main thread, as WebView does for apps that target SDK 18 or more. */
	static class MainThreadWebView extends WebView {
		MainThreadWebView(Context context) {
			super(context);
		}

		static void checkThread() {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView called on " + Thread.currentThread().getName());
			}
		}

		@Override
		public void addJavascriptInterface(Object object, String name) {
			checkThread();
			super.addJavascriptInterface(object, name);
		}

		@Override
		public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
				String historyUrl) {
			checkThread();
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	/** The host app's manifest gives 枠ID 18; the stand-in server answers these settings. */
	QuateVanLayout start(String gpsFlag) throws Exception {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putInt("枠ID", 18);
		server = new AdServer("{\"backgroundColor\":\"#112233\",\"gpsFlag\":\"" + gpsFlag
				+ "\",\"rotationInterval\":\"5\",\"androidIdFlag\":\"0\",\"subscriberId\":\"SUB1\"}");
		QuateVanLayout layout = new QuateVanLayout(activity);
		// The settings task's result waits for the paused main looper, so start has not run yet
		// and will use this WebView.
		layout.removeView(layout.webView);
		layout.addView(layout.webView = new MainThreadWebView(activity));
		activity.setContentView(layout);
		return layout;
	}

	static ShadowWebView.LoadDataWithBaseURL nextAd(QuateVanLayout layout,
			ShadowWebView.LoadDataWithBaseURL previous) throws Exception {
		final ShadowWebView webView = shadowOf(layout.webView);
		// Compares by identity with the previous load, since every rotation loads the same HTML.
		waitFor(() -> webView.getLastLoadDataWithBaseURL() != null
				&& webView.getLastLoadDataWithBaseURL() != previous);
		return webView.getLastLoadDataWithBaseURL();
	}

	static void rotate() {
		// Five seconds matches the served rotationInterval, so the next AdTask is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void showsTheSpotsAdAndRotates() throws Exception {
		QuateVanLayout layout = start("0");
		ShadowWebView.LoadDataWithBaseURL ad = nextAd(layout, null);
		// The page echoes the request query, which proves the served subscriber ID and spot 18
		// were sent.
		assertEquals("<html><body>ad subscriberId=SUB1 spotId=18</body></html>", ad.data);
		// "#112233" parses with full alpha, giving 0xFF112233.
		assertEquals(0xFF112233, ((ColorDrawable) layout.getBackground()).getColor());
		// The shared mad object must be exposed to the page as "mad".
		assertSame(layout.mad, shadowOf(layout.webView).getJavascriptInterface("mad"));

		rotate();
		// The same ad comes back, but as a new load.
		assertEquals(ad.data, nextAd(layout, ad).data);
	}

	@Test
	public void needsTheSpotIdInTheManifest() {
		try {
			// This activity has no 枠ID, so the constructor throws before any request.
			new QuateVanLayout(activity);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("枠ID"));
		}
	}

	@Test
	public void locationFixGoesOnTheNextAdUrl() throws Exception {
		QuateVanLayout layout = start("1");
		ShadowWebView.LoadDataWithBaseURL ad = nextAd(layout, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.68);
		fix.setLongitude(139.76);
		locations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// After one location the listeners are removed, so location logic makes only one reading
		// per request.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());

		rotate();
		ad = nextAd(layout, ad);
		// The reading is appended to the next ad's base URL as lat and lon.
		assertTrue(ad.baseUrl, ad.baseUrl.endsWith("&lat=35.68&lon=139.76"));
	}

	@Test
	public void adsGoOnWithoutLocationOnTimeoutOrNoProvider() throws Exception {
		QuateVanLayout layout = start("1");
		ShadowWebView.LoadDataWithBaseURL ad = nextAd(layout, null);
		// Thirty seconds is BetterLocationManager's TIMEOUT, so the timeout path runs and removes
		// the listeners.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(layout.locationLogic.beTimeout);
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		ad = nextAd(layout, ad);
		assertFalse(ad.baseUrl.contains("lat="));

		for (String provider : locationManager.getAllProviders()) {
			locations.setProviderEnabled(provider, false);
		}
		// With every provider disabled, a new request registers no listener.
		layout.locationLogic.requestUpdate(activity);
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		rotate();
		// Ads keep rotating without coordinates.
		assertFalse(nextAd(layout, ad).baseUrl.contains("lat="));
	}
}
