/*
 * Fetches a spot's settings from the settings API and resolves the subscriber ID. When the
 * response is empty, loadSettings returns a Settings holding defaults with loaded false. Otherwise
 * it returns the parsed values, marked loaded only when SubscriberIdUtil yields a non-empty ID.
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.app.Activity;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.logic.HttpLogic;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.SubscriberIdUtil;
import jp.co.quatevan.smartphone.sdk.entity.Settings;

public class SettingsApiLogic {

	HttpLogic httpLogic = new HttpLogic();

	public Settings loadSettings(Activity activity, String spotId) {
		MLog.d("@@@ loading settings.");

		// 初期化
		Settings settings = new Settings();

		// 設定情報取得API
		String key = "settingsurl";
		String settingsUrl = SettingsUtil.get(key);

		String os = Build.VERSION.RELEASE;
		String model = Build.MODEL;

		String url;
		try {
			// The OS release and model are URL-encoded, so a model "AB 12" is sent as "AB+12";
			// spotId is inserted as is.
			url = String.format(settingsUrl, spotId, // spotId
					URLEncoder.encode(os, "UTF-8"), // OS
					URLEncoder.encode(model, "UTF-8")); // 機種

		} catch (UnsupportedEncodingException e) {
			MLog.e("エンコードに失敗しました");
			throw new RuntimeException(e);
		}
		MLog.d(url);

		// 設定情報を取得
		String response = httpLogic.doGet(url, "");
		if (StringUtil.isEmpty(response)) {
			MLog.e("設定情報が取得できませんでした");
			return settings;
		}

		settings.load(response);

		// 端末IDの設定
		settings.subscriberId = SubscriberIdUtil.put(activity, os,
				settings.subscriberId, settings.isEffectiveAndroidId);
		// Only a non-empty ID from SubscriberIdUtil, which replaces the parsed value, marks the
		// settings loaded.
		if (StringUtil.isNotEmpty(settings.subscriberId)) {
			settings.setLoaded(true);
		}

		MLog.d("@@@ loaded settings. " + settings);
		return settings;
	}
}
