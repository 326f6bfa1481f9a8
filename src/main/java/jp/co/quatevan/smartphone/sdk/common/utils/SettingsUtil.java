/*
 * Holds one process-wide Properties table loaded from a resource chosen by env, and answers
 * lookups from it; HttpLogic reads its proxy settings here. Set env before load, since it picks
 * the file name and turns on the key dump.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;

/**
 * 環境別の設定値を取得する
 * 
 * envが空でない場合は"settings_{env}.properties"を読み込む
 */
public class SettingsUtil {

	/**
	 * An empty or blank value means settings.properties and no debug mode; "dev" selects
	 * settings_dev.properties.
	 */
	public static String env = "";

	static Properties settings = new Properties();

	/** デバッグモードか？ */
	public static boolean isDebugg() {
		return StringUtil.isNotEmpty(env);
	}

	/**
	 * 設定情報から取得する
	 * 
	 * 定義されていないkeyを指定した場合は
	 * MLog.wで警告ログを出力し、空文字を返す
	 * 
	 * @param key
	 */
	public static String get(String key) {
		// Calls made before load, or for absent keys, return "" rather than null.
		if (!settings.containsKey(key)) {
			MLog.w("key[" + key + "]が定義されていません。");
			return "";
		}
		return settings.getProperty(key);
	}

	/**
	 * settings.properties
	 * もしくは
	 * settings_xxx.properties
	 * をロードする
	 * envが空の場合はsettings.properties
	 * 
	 * @param activity
	 */
	public static void load(Activity activity) {

		// 環境別設定情報ロード
		String propName = "settings_" + env + ".properties";

		if (StringUtil.isEmpty(env)) {
			propName = "settings.properties";
			MLog.d("load settings.properties...");
		} else {
			MLog.d("load " + propName + "...");
		}

		InputStream is = ResourceUtil.getResourceAsStream(activity, propName);
		try {
			// Properties.load adds to the existing table without clearing it, so a second load
			// keeps earlier keys unless the new file overrides them.
			settings.load(is);
			if (isDebugg()) {
				Set<Object> keyset = settings.keySet();
				for (Object key : keyset) {
					MLog.d("  ->" + key + "=" + settings.getProperty(key.toString()));
				}
			}
		} catch (IOException e) {
			MLog.e("定義ファイルの読み込みに失敗しました。", e);
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// 読み込みは済んでいる
			}
		}
	}
}
