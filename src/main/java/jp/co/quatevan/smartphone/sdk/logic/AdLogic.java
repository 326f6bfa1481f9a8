/*
 * Fetches ad HTML for a spot and shows it in a WebView. loadAd checks its inputs, builds the
 * request URL, downloads the markup on the calling thread, then posts only the WebView calls to
 * the main thread. Any failure is logged and the view is left unchanged.
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import jp.co.quatevan.smartphone.sdk.QuateVanJs;
import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.logic.HttpLogic;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;

public class AdLogic {

	HttpLogic httpLogic = new HttpLogic();
	
	public void loadAd(final WebView wv, final QuateVanJs mad) {
		MLog.d("@@@ loading ad." + mad);

		// null値チェック
		if (wv == null) {
			MLog.w("WebViewが取得できませんでした");
			return;
		}
		if (StringUtil.isEmpty(mad.spotId)) {
			MLog.e("AndroidManifest.xmlに枠IDを設定してください");
			return;
		}
		if (StringUtil.isEmpty(mad.subscriberId)) {
			MLog.e("端末IDが取得できていません");
			return;
		}
		try {

			MLog.d(" spotId=" + mad.spotId);
			MLog.d(" subscriberId=" + mad.subscriberId);

			// MicroAd広告API URL
			String adurlPropertyKey = "adurl";
			String adurl = SettingsUtil.get(adurlPropertyKey);
			// The adurl format receives subscriberId in its first placeholder and spotId in its
			// second; latitude and longitude are appended only when mad reports a location.
			String url = String.format(adurl, mad.subscriberId, mad.spotId);

			if (mad.haveLocation()) {
				String locSuffix = "&lat=" + mad.latitude + "&lon="
						+ mad.longitude;
				url += locSuffix;
			}
			MLog.d(url);
			// A final copy is needed for the Runnable because url was reassigned above.
			final String baseUrl = url;

			// MicroAd広告サーバーから広告を取得する
			final String adhtml = httpLogic.doGet(url, "");
			if (StringUtil.isEmpty(adhtml)) {
				MLog.e("広告が取得できませんでした");
				return;
			}

			// 広告表示。WebView はメインスレッドで操作する。
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// 17 未満では公開したオブジェクトの全メソッドが広告のスクリプトから呼べるため渡さない
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						wv.addJavascriptInterface(mad, "mad");
					}
					// Using the ad URL as the base lets relative links and resources inside the
					// markup resolve against the ad server.
					wv.loadDataWithBaseURL(baseUrl, adhtml, "text/html", "UTF-8", null);
				}
			});
		} catch (Exception e) {
			MLog.e("広告取得中にエラーが発生しました");
			MLog.e(" stackgrace", e);
		} finally {
			MLog.d("@@@ finish loading ad.");
		}
	}
}
