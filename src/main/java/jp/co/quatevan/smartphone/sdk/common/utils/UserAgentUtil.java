/*
 * Returns the http.agent system property, or when it is unset, a string of the form "Android
 * <release>; <model>".
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.os.Build;

/**
 * HTTP リクエストの User-Agent
 */
public class UserAgentUtil {

	/** 端末の既定の User-Agent、無ければ OS と機種から作る */
	public static String getUserAgent() {
		return System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL);
	}
}
