/*
 * Fetches the spot's network lines on a background thread, saves each line to the spot's
 * preferences and keeps the networks that have an adapter as ordered candidates. It then asks
 * AdapterBase to show the first candidate. A network that gets no ad is dropped through stockOver,
 * which tries the next one on a new thread. The finished ad view reaches the screen through
 * ViewAdRunnable posted to the main-thread handler. After terminate, the flag stops both further
 * network attempts and any queued ViewAdRunnable.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.quatevan.smartphone.sdk.common.logic.HttpLogic;
import jp.co.quatevan.smartphone.sdk.common.utils.MetaDataUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;

/**
 * メディエーション広告のビュー。
 * スポットのネットワーク設定を広告サーバーから取得し、使用できる最初のネットワークの広告を表示する。
 */
public class AdstirView extends FrameLayout {
	/** ログ用のタグ */
	private static final String TAG = "AdstirView";

	/** Activityの弱参照 */
	public final WeakReference<Activity> activityReference;
	/** 広告Viewの追加はメインスレッドで行う */
	public final Handler handler = new Handler();

	/** AndroidManifest.xmlのスポット番号 */
	private final String spotNo;
	/** 表示候補のネットワーク番号(先頭を表示する) */
	private final List<String> networks = new CopyOnWriteArrayList<String>();
	/**
	 * Written by terminate and read by showFirst on background threads and by ViewAdRunnable, so
	 * it is volatile.
	 */
	private volatile boolean terminated = false;

	public AdstirView(Activity activity) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		spotNo = MetaDataUtil.getInt(activity, "AdstirSpotNo");
		SettingsUtil.load(activity);

		// loadSpot blocks on an HTTP GET, so the spot is loaded and the first network is tried
		// here, off the constructing thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadSpot();
				showFirst();
			}
		}).start();
	}

	public String getSpotNo() {
		return spotNo;
	}

	/**
	 * スポットのネットワーク設定(1行に「番号,項目,…」)を取得してPreferenceに保存し、
	 * 使用できるネットワークを順に候補にする。
	 */
	private void loadSpot() {
		// spotNo is a String from the manifest meta-data; for spot 1 it is formatted into the
		// configured URL template.
		String url = String.format(SettingsUtil.get("adstirurl"), spotNo);
		String response = new HttpLogic().doGet(url, "");
		Activity activity = activityReference.get();
		// On failure the candidate list stays empty, so showFirst returns and the view stays
		// blank.
		if (StringUtil.isEmpty(response) || activity == null) {
			Log.e(TAG, "spot settings not loaded.");
			return;
		}
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				AdstirUtil.getPreferenceSdkInitialKey(spotNo), Context.MODE_PRIVATE).edit();
		// Only networks whose entry in this map equals 1 become candidates; a missing entry gives
		// null and is skipped.
		Map<Integer, Integer> exist = AdapterBase.getAdapterExist(this);
		for (String line : response.split("\n")) {
			// The limit of 2 keeps the remaining fields whole: "9,123,abc" gives key "9" and value
			// "123,abc", and "26," gives "26" and "".
			String[] network = line.trim().split(AdstirUtil.DELIMITER, 2);
			// Every line is saved before the candidate check, so a network without an adapter,
			// such as "2,admob", is still stored.
			editor.putString(network[0], network.length > 1 ? network[1] : "");
			try {
				// A line whose first field is not a number, including a blank line, throws
				// NumberFormatException; it is logged and skipped.
				if (Integer.valueOf(1).equals(exist.get(Integer.valueOf(network[0])))) {
					networks.add(network[0]);
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "invalid network: " + line);
			}
		}
		editor.commit();
	}

	/** 候補の先頭のネットワークを表示する(メインスレッド以外で実行) */
	private void showFirst() {
		Activity activity = activityReference.get();
		if (terminated || networks.isEmpty() || activity == null) {
			return;
		}
		// The active network is static state in AdapterBase, so it must be set before handle,
		// which acts on it.
		AdapterBase.setActiveSDK(networks.get(0));
		try {
			AdapterBase.handle(this, activity);
		} catch (Throwable e) {
			Log.e(TAG, "handle", e);
		}
	}

	/**
	 * 広告を取得できなかったネットワークを候補から外し、次のネットワークを表示する。
	 *
	 * @param networkNo ネットワーク番号
	 */
	public void stockOver(String networkNo) {
		// A number that is not in the list changes nothing. When the last candidate is removed,
		// showFirst returns and whatever is already shown stays.
		networks.remove(networkNo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				showFirst();
			}
		}).start();
	}

	/** 広告の表示を止める。以後ネットワークの広告は表示しない */
	void terminate() {
		// The flag is set first, so a showFirst or ViewAdRunnable that runs later does nothing.
		terminated = true;
		removeAllViews();
	}

	/**
	 * ネットワークの広告ViewをAdstirViewに表示する。
	 */
	public static class ViewAdRunnable implements Runnable {
		private final AdstirView adstirView;
		private final ViewGroup adView;

		public ViewAdRunnable(AdstirView adstirView, ViewGroup adView) {
			this.adstirView = adstirView;
			this.adView = adView;
		}

		@Override
		public void run() {
			// Checked when the runnable runs on the handler's thread, not when it was posted, so a
			// view queued before terminate is dropped.
			if (adstirView.terminated) {
				return;
			}
			// Replaces the previous network's view; a null adView just clears the AdstirView.
			adstirView.removeAllViews();
			if (adView != null) {
				adstirView.addView(adView);
			}
		}
	}
}
