/*
 * Thin wrappers over android.util.Log that put one fixed tag on every SDK message, so all of them
 * can be filtered together.
 */
package jp.co.quatevan.smartphone.sdk.common.log;

import android.util.Log;

/**
 * SDK共通のログ出力
 */
public class MLog {

	private static final String TAG = "QuateVanSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String msg, Throwable t) {
		Log.d(TAG, msg, t);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
