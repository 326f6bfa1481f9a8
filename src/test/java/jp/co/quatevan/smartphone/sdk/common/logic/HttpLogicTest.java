/*
 * Robolectric tests of HttpLogic against a local AdServer on port 18080. GET and POST return the
 * body only for a 200, and an empty string for other statuses or a failed connection. In the test
 * environment, requests reach the local server through the configured proxy.
 */
package jp.co.quatevan.smartphone.sdk.common.logic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class HttpLogicTest {

	AdServer server;
	HttpLogic http = new HttpLogic();

	@Before
	public void startServer() throws Exception {
		server = new AdServer("{\"a\":1}");
	}

	@After
	public void stopServer() {
		server.stop();
		// Resets the static env so that later tests load the default settings.
		SettingsUtil.env = "";
	}

	@Test
	public void getAndPostReturnTheBodyOfA200Only() {
		assertEquals("{\"a\":1}", http.doGet("http://localhost:18080/settings", ""));
		assertEquals("{\"a\":1}", http.doPost("http://localhost:18080/settings", ""));
		// doGet appends its second argument to the URL, giving the query "spotId=a=1", which the
		// page echoes.
		assertEquals("<html><body>ad spotId=a=1</body></html>",
				http.doGet("http://localhost:18080/ad?spotId=", "a=1"));
		// The server has no /missing context, so the non-200 answer gives "".
		assertEquals("", http.doGet("http://localhost:18080/missing", ""));
		assertEquals("", http.doPost("http://localhost:18080/missing", ""));
		// Nothing listens on port 1, so the connection fails and gives "".
		assertEquals("", http.doGet("http://localhost:1/", ""));
	}

	@Test
	public void debugModeGoesThroughTheProxy() {
		// A .invalid host never resolves, so without the proxy the request fails.
		assertEquals("", http.doGet("http://ad.invalid/settings", ""));
		SettingsUtil.env = "test";
		// Settings must be reloaded after env changes before the proxy takes effect.
		SettingsUtil.load(Robolectric.buildActivity(Activity.class).get());
		assertEquals("{\"a\":1}", http.doGet("http://ad.invalid/settings", ""));
		assertEquals("{\"a\":1}", http.doPost("http://ad.invalid/settings", ""));
	}
}
