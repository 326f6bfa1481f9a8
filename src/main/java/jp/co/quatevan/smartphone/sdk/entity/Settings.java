/*
 * Holds ad display settings: the constructor seeds defaults from SettingsUtil and load overlays
 * values parsed from a JSON response. Callers read the public fields directly, and loaded is only
 * ever set from outside, so a new instance reports false.
 */
package jp.co.quatevan.smartphone.sdk.entity;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {

	public static String BACKGROUND_COLOR = "backgroundColor";
	public static String GPS_FLG = "gpsFlag";
	public static String ROTATION_INTERVAL = "rotationInterval";
	public static String ANDROID_ID_FLG = "androidIdFlag";
	public static String SUBSCRIBER_ID = "subscriberId";

	public String backgroundColor = "";
	public boolean gpsFlag = false;
	public int rotationInterval = 10;
	public String subscriberId;
	public boolean isEffectiveAndroidId = false;

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	boolean loaded = false;

	public Settings() {
		backgroundColor = SettingsUtil.get(BACKGROUND_COLOR);
		gpsFlag = Boolean.valueOf(SettingsUtil.get(GPS_FLG));
		// A non-integer configured value makes Integer.valueOf throw here, failing the
		// constructor; the initializer value of 10 is always overwritten.
		rotationInterval = Integer.valueOf(SettingsUtil
				.get(ROTATION_INTERVAL));
	}

	public void load(String response) {
		MLog.d(response);
		try {
			// All five keys are read before any field changes, so a missing one throws
			// JSONException and leaves the object untouched.
			JSONObject obj = new JSONObject(response);
			String backgroundColor = obj.getString(BACKGROUND_COLOR);
			String gpsFlag = obj.getString(GPS_FLG);
			String rotationInterval = obj.getString(ROTATION_INTERVAL);
			String androidIdFlag = obj.getString(ANDROID_ID_FLG);
			subscriberId = obj.getString(SUBSCRIBER_ID);

			// Empty values and the literal string "null" keep the default colour.
			if (StringUtil.isNotEmpty(backgroundColor) && !"null".equals(backgroundColor)) {
				this.backgroundColor = backgroundColor;
			}
			// Only "1" means true; any other value, including "true", gives false.
			this.gpsFlag = "1".equals(gpsFlag) ? true : false;
			try {
				int interval = Integer.valueOf(rotationInterval);
				// Zero or a non-numeric value keeps the current interval: "30" sets 30, while "0"
				// keeps the default.
				if (interval != 0) {
					this.rotationInterval = interval;
				}
			} catch (NumberFormatException e) {
				MLog.e("NumberFormartException on rotationInterval. rotationInterval=" +
						rotationInterval, e);
			}
			isEffectiveAndroidId = "1".equals(androidIdFlag) ? true : false;
		} catch (JSONException e) {
			MLog.e("failed to parse json.", e);
		}
	}

	@Override
	public String toString() {
		return "Settings [backgroundColor=" + backgroundColor + ", gpsFlag=" +
				gpsFlag + ", rotationInterval=" + rotationInterval +
				", subscriberId=" + subscriberId + ", isEffectiveAndroidId=" +
				isEffectiveAndroidId + ", loaded=" + loaded + "]";
	}

}
