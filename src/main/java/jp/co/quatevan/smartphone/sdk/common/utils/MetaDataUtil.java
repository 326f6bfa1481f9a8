/*
 * Reads a manifest meta-data value by key. It looks first at the activity whose class is the
 * runtime class of the given context, then at the application element. If neither holds a usable
 * value, it throws IllegalStateException. All three getters repeat this two-step lookup and differ
 * only in how they read the Bundle and what counts as present. A NameNotFoundException at the
 * activity step is ignored, while one at the application step throws the same exception as a
 * missing key.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

/**
 * AndroidManifest.xml に定義された値を取得するユーティリティ
 */
public class MetaDataUtil {

	/**
	 * 整数値を取得する。
	 * 
	 * @param context
	 *            呼び出し元のContext
	 * @param key
	 *            <meta-data android:name="アプリID" android:value="18"/> なら
	 *            "アプリID"
	 * @return AndroidManifest.xml に設定された値
	 */
	public static String getInt(Context context, String key) {
		String packageName = context.getPackageName();
		// The context's runtime class is taken as the activity class. When the context is not a
		// declared activity, such as an Application, the lookup below throws NameNotFoundException
		// and control falls through to the application step.
		String className = context.getClass().getName();
		PackageManager manager = context.getPackageManager();

		// 1. Activity より設定情報を取得する。
		try {
			ComponentName cName = new ComponentName(packageName, className);
			ActivityInfo info = manager.getActivityInfo(cName,
					PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null && bundle.containsKey(key)) {
				// A meta-data value such as "18" is stored as an integer, so this returns "18". If
				// the key holds a string instead, Bundle.getInt gives 0 and the method returns "0"
				// rather than falling through.
				int value = bundle.getInt(key);
				return String.valueOf(value);
			}
		} catch (NameNotFoundException e) {
		}

		// 2. Application より設定情報を取得する。
		try {
			ApplicationInfo info = manager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null && bundle.containsKey(key)) {
				int value = bundle.getInt(key);
				return String.valueOf(value);
			}
		} catch (NameNotFoundException e) {
			// Failing to find this app's own package is reported with the same message as a
			// missing key.
			throw new IllegalStateException("AndroidManifest.xmlに" + key
					+ "を設定してください");
		}

		// 3. それでも設定されていない場合は例外
		throw new IllegalStateException("AndroidManifest.xmlに" + key
				+ "を設定してください");
	}

	/**
	 * 真偽値を取得する。
	 * 
	 * @param context
	 *            呼び出し元のContext
	 * @param key
	 *            meta-data の名前
	 * @param defaultValue
	 *            値が真偽値でない場合の既定値
	 * @return AndroidManifest.xml に設定された値
	 */
	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		PackageManager manager = context.getPackageManager();

		// 1. Activity より設定情報を取得する。
		try {
			ComponentName cName = new ComponentName(packageName, className);
			ActivityInfo info = manager.getActivityInfo(cName,
					PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null && bundle.containsKey(key)) {
				// A key that is present with a non-boolean value gives defaultValue. A key missing
				// from both places still throws.
				return bundle.getBoolean(key, defaultValue);
			}
		} catch (NameNotFoundException e) {
		}

		// 2. Application より設定情報を取得する。
		try {
			ApplicationInfo info = manager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null && bundle.containsKey(key)) {
				return bundle.getBoolean(key, defaultValue);
			}
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("AndroidManifest.xmlに" + key
					+ "を設定してください");
		}

		// 3. それでも設定されていない場合は例外
		throw new IllegalStateException("AndroidManifest.xmlに" + key
				+ "を設定してください");
	}

	/**
	 * 文字列を取得する
	 * 
	 * @param context
	 *            呼び出し元のContext
	 * @param key
	 *            <meta-data android:name="パッケージ名"
	 *            android:value="SDK"/> なら "パッケージ名"
	 * @return AndroidManifest.xml に設定された値
	 */
	public static String getString(Context context, String key) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		PackageManager manager = context.getPackageManager();

		// 1. Activity より設定情報を取得する。
		try {
			ComponentName cName = new ComponentName(packageName, className);
			ActivityInfo info = manager.getActivityInfo(cName,
					PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null) {
				// There is no containsKey check here. A missing key, a non-string value such as a
				// manifest number, or a value of only half- or full-width spaces all count as
				// empty. In each case the lookup moves on and may end in the exception.
				String value = bundle.getString(key);
				if (StringUtil.isNotEmpty(value)) {
					return value;
				}
			}
		} catch (NameNotFoundException e) {
		}

		// 2. Application より設定情報を取得する。
		try {
			ApplicationInfo info = manager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null) {
				String value = bundle.getString(key);
				// The same emptiness rule applies, so a key set to " " at both levels throws
				// rather than returning the blank.
				if (StringUtil.isNotEmpty(value)) {
					return value;
				}
			}
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("AndroidManifest.xmlに" + key
					+ "を設定してください");
		}

		// 3. それでも設定されていない場合は例外
		throw new IllegalStateException("AndroidManifest.xmlに" + key
				+ "を設定してください");
	}
}
