/*
 * Robolectric tests of AdstirView inside the demo activity. Each test starts a local AdServer with
 * chosen network lines and builds the activity. It takes the last child of layout_main as the
 * AdstirView, then polls with waitFor while the main looper runs until an ad appears. The tests
 * cover picking the first network that has an SDK, saving every line, falling back after a failed
 * network, terminate, and how AdapterBase handles unusable numbers.
 */
package com.bribefen.adstir;

import static jp.co.quatevan.smartphone.sdk.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.adapters.MedibaAdAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;
import mediba.ad.sdk.android.openx.MasAdView;
import net.nend.android.NendAdView;

@RunWith(RobolectricTestRunner.class)
public class AdstirsdkActivityTest {

	AdServer server;
	ActivityController<AdstirsdkActivity> controller;

	/**
	 * AdServer binds a fixed port, so each test's server must be stopped or the next test cannot
	 * bind.
	 */
	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the demo app with the stand-in server answering these networks; returns its AdstirView. */
	AdstirView start(String... networks) throws Exception {
		server = new AdServer("{}", networks);
		controller = Robolectric.buildActivity(AdstirsdkActivity.class).setup();
		LinearLayout main = controller.get().findViewById(R.id.layout_main);
		// Relies on the demo layout adding the AdstirView as the last child of layout_main.
		return (AdstirView) main.getChildAt(main.getChildCount() - 1);
	}

	static String ad(AdstirView view) {
		// Gives null until the AdstirView holds a network view with at least one child; that first
		// child is read as a TextView.
		if (view.getChildCount() == 0 || ((ViewGroup) view.getChildAt(0)).getChildCount() == 0) {
			return null;
		}
		return ((TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/**
	 * Dumps the view tree, one line per view indented two spaces per level, with TextView text
	 * quoted.
	 */
	static String describe(View view, String indent) {
		String line = indent + view.getClass().getSimpleName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "") + "\n";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				line += describe(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
		return line;
	}

	/** The README's start: the demo app's screen, printed. */
	@Test
	public void demoAppStarts() throws Exception {
		final AdstirView adstirView = start("26,AUID1");
		// The ad arrives from a background thread, so the test polls rather than asserting at
		// once.
		waitFor(() -> ad(adstirView) != null);
		AdstirsdkActivity activity = controller.get();
		System.out.print(describe(activity.findViewById(R.id.layout_main), ""));

		Button button2 = activity.findViewById(R.id.button2);
		assertEquals("終了(のときに呼ばれるメソッド実行)", button2.getText().toString());
		// The demo's button1 is expected to log "clicked." at debug level under the
		// AdstirSDKActivity tag.
		activity.findViewById(R.id.button1).performClick();
		assertTrue(ShadowLog.getLogsForTag("AdstirSDKActivity").stream()
				.anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("clicked.")));
	}

	@Test
	public void mediationShowsFirstAvailableNetwork() throws Exception {
		// AdMob (2) has no SDK here and is skipped
		final AdstirView adstirView = start("2,admob", "9,123,abc", "26,AUID1");
		waitFor(() -> ad(adstirView) != null);
		// Network 9 is the first line with an SDK, so its view is shown; its text joins the saved
		// fields.
		assertTrue(adstirView.getChildAt(0) instanceof NendAdView);
		assertEquals("nend ad 123 abc", ad(adstirView));

		// The demo's spot number is 1, so the lines are saved under
		// getPreferenceSdkInitialKey("1").
		SharedPreferences pref = controller.get().getSharedPreferences(
				"adstir_sdk_initial_1", Context.MODE_PRIVATE);
		// Even the skipped network 2 is saved, and each value is the line after its first comma.
		assertEquals("admob", pref.getString("2", null));
		assertEquals("123,abc", pref.getString("9", null));
		assertEquals("AUID1", pref.getString("26", null));
	}

	@Test
	public void networkWithNoAdFallsBackToTheNext() throws Throwable {
		// Network 26 comes first with empty fields. The test expects its failure to be logged,
		// after which network 9's ad appears.
		final AdstirView adstirView = start("26,", "9,123,abc");
		waitFor(() -> ad(adstirView) != null);
		assertEquals("nend ad 123 abc", ad(adstirView));
		assertTrue(ShadowLog.getLogsForTag("MedibaAdAdapter").stream()
				.anyMatch(l -> l.msg.equals("onFailedMedibaAd")));

		// a failure that arrives after the AdstirView was collected is only logged
		MedibaAdAdapter adapter = new MedibaAdAdapter(adstirView, controller.get());
		// The adapter's weak reference is cleared by reflection to act as a collected AdstirView.
		// The failure callback must then return without throwing.
		Field reference = AdapterBase.class.getDeclaredField("adstirViewReference");
		reference.setAccessible(true);
		((WeakReference<?>) reference.get(adapter)).clear();
		adapter.new ProxyListener().invoke("onFailedToReceiveAd", null, null);
	}

	@Test
	public void terminateStopsTheAdstirView() throws Exception {
		final AdstirView adstirView = start("26,AUID1", "9,123,abc");
		waitFor(() -> ad(adstirView) != null);
		// Network 26 is first and has an SDK, so its view is shown.
		assertTrue(adstirView.getChildAt(0) instanceof MasAdView);

		// After the demo's button2, both the stockOver retry and a queued ViewAdRunnable must
		// leave the view empty.
		controller.get().findViewById(R.id.button2).performClick();
		adstirView.stockOver("26");
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView,
				new FrameLayout(controller.get())));
		// The sleep gives stockOver's thread time to run before the main looper drains the posted
		// runnable.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, adstirView.getChildCount());
		controller.pause().stop().destroy();
	}

	@Test
	public void adapterBaseShowsNothingForUnknownOrAbsentNetworks() throws Throwable {
		// No lines are served, so the view has no candidates and shows nothing of its own.
		AdstirView adstirView = start();
		// null, a non-number, an unknown number and a network without an SDK must each log
		// "Invalid Adapter.".
		for (String no : new String[] { null, "x", "99", "2" }) {
			ShadowLog.clear();
			AdapterBase.setActiveSDK(no);
			AdapterBase.handle(adstirView, controller.get());
			assertTrue(no, ShadowLog.getLogsForTag("AdapterBase").stream()
					.anyMatch(l -> l.msg.equals("Invalid Adapter.")));
		}
		shadowOf(Looper.getMainLooper()).idle();
		// None of those calls may post a view.
		assertEquals(0, adstirView.getChildCount());
	}
}
