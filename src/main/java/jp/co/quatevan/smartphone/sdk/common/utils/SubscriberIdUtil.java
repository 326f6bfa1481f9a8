/*
 * Chooses the subscriber ID for ad requests. It is the device ANDROID_ID when the server allows it
 * and one exists. Otherwise it is the server's ID, which is kept in preferences so that an empty
 * server answer falls back to the kept value.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

/**
 * 端末IDを決めて保存する
 */
public class SubscriberIdUtil {

	static final String PREFERENCE_NAME = "quatevan_sdk";
	static final String KEY = "subscriberId";

	/**
	 * サーバーが許可すれば端末の ANDROID_ID、それ以外はサーバーの端末IDを使う。
	 * サーバーの端末IDは保存し、空で返された時は保存済みの値を使う。
	 *
	 * @return 使用する端末ID、無い場合は空文字
	 */
	public static String put(Activity activity, String os, String subscriberId,
			boolean isEffectiveAndroidId) {
		if (isEffectiveAndroidId) {
			String androidId = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
			if (StringUtil.isNotEmpty(androidId)) {
				// Returned without saving, so the preference still holds the last server ID.
				return androidId;
			}
		}
		SharedPreferences pref = activity.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		if (StringUtil.isEmpty(subscriberId)) {
			// Gives "" when no server ID was ever saved.
			return pref.getString(KEY, "");
		}
		// commit writes synchronously before the ID is returned.
		pref.edit().putString(KEY, subscriberId).commit();
		return subscriberId;
	}
}
