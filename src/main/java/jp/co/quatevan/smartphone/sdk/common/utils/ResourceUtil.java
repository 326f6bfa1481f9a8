/*
 * Looks the name up through the class loader that loaded this class, so it finds files packed with
 * the SDK's classes; the caller closes the stream.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import android.app.Activity;

import java.io.InputStream;

/**
 * SDK に同梱されたファイルを読み込む
 */
public class ResourceUtil {

	/** クラスパス上のファイルを開く。無い場合は null */
	public static InputStream getResourceAsStream(Activity activity, String name) {
		return ResourceUtil.class.getClassLoader().getResourceAsStream(name);
	}
}
