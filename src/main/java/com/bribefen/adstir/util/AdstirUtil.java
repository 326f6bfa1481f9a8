/*
 * Holds the field delimiter and the preference file name used when spot settings are saved; spot 1
 * saves to adstir_sdk_initial_1.
 */
package com.bribefen.adstir.util;

/**
 * メディエーション用のユーティリティ
 */
public class AdstirUtil {

	/** SDK設定の各項目の区切り文字 (String.split に渡すので正規表現の特殊文字は使わない) */
	public static final String DELIMITER = ",";

	/**
	 * スポットごとのSDK設定を保存するPreferenceのファイル名
	 *
	 * @param spotNo スポット番号
	 */
	public static String getPreferenceSdkInitialKey(String spotNo) {
		return "adstir_sdk_initial_" + spotNo;
	}
}
