/*
 * Loads an ad on an AsyncTask background thread by passing the first QuateVanJs argument and the
 * held WebView to AdLogic.loadAd.
 */
package jp.co.quatevan.smartphone.sdk.task;

import android.os.AsyncTask;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import jp.co.quatevan.smartphone.sdk.QuateVanJs;
import jp.co.quatevan.smartphone.sdk.logic.AdLogic;

/**
 * 広告取得をバックグランドで行う処理。
 */
public class AdTask extends AsyncTask<QuateVanJs, Integer, Void> {

	/**
	 * Held weakly so the task does not keep the WebView alive, so get() may yield null.
	 */
	WeakReference<WebView> webViewRef;
	AdLogic adLogic = new AdLogic();
	String encryptKey;

	/**
	 * コンストラクタ。
	 * 
	 * @param webView 表示ターゲット
	 */
	public AdTask(WebView webView){
		this.webViewRef = new WeakReference<WebView>(webView);
		
	
	}

	protected Void doInBackground(QuateVanJs... param) {

		// Only the first argument is used.
		QuateVanJs ad = param[0];
		adLogic.loadAd(webViewRef.get(),ad);

		

		return null;

	}

}
