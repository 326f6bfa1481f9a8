/*
 * Robolectric tests of settings helpers: the properties SettingsUtil loads for the default and
 * test environments, the defaults Settings keeps for blank or bad values, MetaDataUtil's lookup
 * order and its error, StringUtil's emptiness rule, and SubscriberIdUtil's choice of ID.
 */
package jp.co.quatevan.smartphone.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings.Secure;

import com.bribefen.adstir.AdstirsdkActivity;

import jp.co.quatevan.smartphone.sdk.common.utils.MetaDataUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.SubscriberIdUtil;
import jp.co.quatevan.smartphone.sdk.entity.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Built without lifecycle calls; the helpers only need its context and package.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).get();

	@After
	public void resetEnv() {
		// env is static, so it is reset to keep later tests on the default properties.
		SettingsUtil.env = "";
	}

	@Test
	public void settingsUtilLoadsTheEnvironmentsFile() {
		SettingsUtil.load(activity);
		assertEquals("30", SettingsUtil.get("rotationInterval"));
		// An unknown key gives "", not null.
		assertEquals("", SettingsUtil.get("unknown"));
		SettingsUtil.env = "test";
		SettingsUtil.load(activity);
		// The test environment names proxy port 18080, the port AdServer binds.
		assertEquals("18080", SettingsUtil.get("proxyPort"));
	}

	/** The settings API's answer with these values; gpsFlag and androidIdFlag both take flag. */
	static Settings load(String colour, String flag, String interval) {
		Settings settings = new Settings();
		settings.load("{\"backgroundColor\":\"" + colour + "\",\"gpsFlag\":\"" + flag
				+ "\",\"rotationInterval\":\"" + interval + "\",\"androidIdFlag\":\"" + flag
				+ "\",\"subscriberId\":\"S\"}");
		return settings;
	}

	@Test
	public void settingsLoadKeepsDefaultsForBlankOrInvalidValues() {
		SettingsUtil.load(activity);
		// "null" falls back to #FFFFFF and an interval of 0 falls back to 30, while flag "1" turns
		// both flags on.
		Settings settings = load("null", "1", "0");
		assertEquals("#FFFFFF", settings.backgroundColor);
		assertEquals(30, settings.rotationInterval);
		assertTrue(settings.gpsFlag && settings.isEffectiveAndroidId);

		// An empty colour and the non-number "x" also fall back to the defaults, and "0" turns
		// both flags off.
		settings = load("", "0", "x");
		assertEquals("#FFFFFF", settings.backgroundColor);
		assertEquals(30, settings.rotationInterval);
		assertFalse(settings.gpsFlag || settings.isEffectiveAndroidId);

		settings = load("#000000", "0", "7");
		assertEquals("#000000", settings.backgroundColor);
		assertEquals(7, settings.rotationInterval);
	}

	@Test
	public void metaDataOfTheActivityComesBeforeTheApplications() {
		Activity demo = Robolectric.buildActivity(AdstirsdkActivity.class).get();
		// The demo declares spot 1, and the value is returned as the String "1".
		assertEquals("1", MetaDataUtil.getInt(demo, "AdstirSpotNo"));

		ActivityInfo info = new ActivityInfo();
		info.name = AdstirsdkActivity.class.getName();
		info.packageName = demo.getPackageName();
		info.metaData = new Bundle();
		info.metaData.putInt("AdstirSpotNo", 5);
		// Once the activity's own meta-data gives 5, it wins over the application's 1.
		shadowOf(demo.getPackageManager()).addOrUpdateActivity(info);
		assertEquals("5", MetaDataUtil.getInt(demo, "AdstirSpotNo"));

		try {
			// A missing key throws IllegalStateException with a message naming the key.
			MetaDataUtil.getInt(demo, "枠ID");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("AndroidManifest.xmlに枠IDを設定してください", e.getMessage());
		}
	}

	@Test
	public void stringUtilCountsFullWidthSpaceAsEmpty() {
		// A string of an ASCII space and a full-width space is blank, while a tab is not.
		assertTrue(StringUtil.isEmpty(" 　"));
		assertFalse(StringUtil.isEmpty("\t"));
	}

	@Test
	public void subscriberIdIsTheAndroidIdOrTheKeptServerId() {
		Secure.putString(activity.getContentResolver(), Secure.ANDROID_ID, "ANDROID1");
		// The order matters because preferences persist across these calls. An allowed ANDROID_ID
		// is returned without being saved, so the next call finds nothing kept. Then "S1" is
		// saved, and an empty answer returns the kept "S1".
		assertEquals("ANDROID1", SubscriberIdUtil.put(activity, "15", "S1", true));
		assertEquals("", SubscriberIdUtil.put(activity, "15", "", false));
		assertEquals("S1", SubscriberIdUtil.put(activity, "15", "S1", false));
		assertEquals("S1", SubscriberIdUtil.put(activity, "15", "", false));
	}
}
