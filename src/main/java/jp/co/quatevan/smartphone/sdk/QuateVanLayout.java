/*
 * Shows the spot's ads in a WebView. The constructor reads the spot ID from the manifest and loads
 * the spot settings in an AsyncTask. start then runs on the main thread: it applies the colour and
 * subscriber ID, starts location updates if gpsFlag is set, and runs an AdTask at once and again
 * every rotationInterval seconds. The same mad object goes to every AdTask, so values set later
 * are seen by later requests.
 */
package jp.co.quatevan.smartphone.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.utils.MetaDataUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.entity.Settings;
import jp.co.quatevan.smartphone.sdk.logic.LocationLogic;
import jp.co.quatevan.smartphone.sdk.logic.SettingsApiLogic;
import jp.co.quatevan.smartphone.sdk.task.AdTask;

/**
 * 広告を表示するレイアウト。
 * AndroidManifest.xml の meta-data「枠ID」の広告を rotationInterval 秒ごとに読み込む。
 */
public class QuateVanLayout extends FrameLayout {

	public QuateVanJs mad = new QuateVanJs();

	WebView webView;
	Handler handler = new Handler();
	LocationLogic locationLogic = new LocationLogic(this);

	public QuateVanLayout(final Activity activity) {
		super(activity);
		SettingsUtil.load(activity);
		// Throws IllegalStateException when the manifest lacks the key, so no layout can be built
		// without a spot ID.
		mad.spotId = MetaDataUtil.getInt(activity, "枠ID");

		webView = new WebView(activity);
		addView(webView);

		new AsyncTask<Void, Void, Settings>() {
			@Override
			protected Settings doInBackground(Void... params) {
				return new SettingsApiLogic().loadSettings(activity, mad.spotId);
			}

			@Override
			protected void onPostExecute(Settings settings) {
				start(activity, settings);
			}
		}.execute();
	}

	void start(Activity activity, final Settings settings) {
		// Without settings nothing is scheduled: no ads, no colour and no location requests.
		if (!settings.isLoaded()) {
			MLog.e("設定情報が取得できないため広告を表示しません");
			return;
		}
		// Settings falls back to #FFFFFF for blank values; a colour that still does not parse
		// makes parseColor throw.
		setBackgroundColor(Color.parseColor(settings.backgroundColor));
		mad.subscriberId = settings.subscriberId;
		if (settings.gpsFlag) {
			locationLogic.requestUpdate(activity);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The webView field is read on each run, so a WebView swapped in before start is
				// the one used.
				new AdTask(webView).execute(mad);
				// Reposts itself, so with rotationInterval 5 an ad loads every 5000 ms; the long
				// factor keeps the product from overflowing int. This class never removes the
				// callback.
				handler.postDelayed(this, settings.rotationInterval * 1000L);
			}
		});
	}
}
