package jp.co.quatevan.smartphone.sdk.common.utils;

/**
 * Stringユーティリティ
 */
public class StringUtil {
	/**
	 * 対象が「空」か判定する
	 * 「空」＆「半角空白」＆「全角空白」
	 * 
	 * @param s 判定対象の文字列
	 * @return 判定結果
	 */
	public static boolean isEmpty(String s) {
		if (s == null || "".equals(s)) {
			return true;
		}
		for (char c : s.toCharArray()) {
			// Only the ASCII space and the full-width space U+3000 count as blank, so "\t" is not
			// empty.
			if (c == ' ' || c == '　') {
				continue;
			}
			return false;
		}
		return true;
	}

	/** 対象が「空でない」か判定する */
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
	
	/**
	 * 対象の文字列中のoldStringをすべてnewStringに置換します。
	 * 
	 * @param replaceString 変換する対象文字列
	 * @return 変換済みの文字列
	 */
	public static String replaceString(String replaceString, String oldString, String newString) {
		// This is a literal replace of every occurrence, with no regex.
		return replaceString.replace(oldString, newString);
	}
}
