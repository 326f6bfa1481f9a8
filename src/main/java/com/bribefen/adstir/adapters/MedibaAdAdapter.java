/*
 * Shows the MedibaAd network (code 26) inside an AdstirView, doing every SDK call by reflection.
 * handle builds the SDK view on the calling thread: it sets the auid read from the spot's
 * preferences, attaches a bridge listener that carries a ProxyListener, and calls start. It then
 * posts the view to the AdstirView handler wrapped in a ViewAdRunnable. Failure callbacks that
 * reach ProxyListener report network 26 through stockOver.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * MedibaAdメディエーションを行う場合のアダプター
 *
 */
public class MedibaAdAdapter extends AdapterBase {
	/** ログ用のタグ */
	private String TAG = "MedibaAdAdapter";

	public MedibaAdAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);

		// getAdapterExist also runs this constructor when probing, so it should not start any ad
		// work; here it only stores the activity taken from the view.
		Activity activity = adstirView.activityReference.get();
		this.activity = activity;
	}

	/** MedibaAdのクラスパス */
	private static final String ClassName = "mediba.ad.sdk.android.openx.MasAdView";
	/** MedibaAdのブリッジリスナーのクラスパス*/
	private static final String BridgeListenerClassName = "com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener";
	/** MedibaAdのリスナーのクラスパス*/
	private static final String ListenerClass = "mediba.ad.sdk.android.openx.MasAdListener";

	private Activity activity;

	private Method start;

	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();

		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank.");
			return;
		}

		Activity activity = adstirView.activityReference.get();
		if (activity == null) {
			Log.e(TAG, "activity is blank.");
			return;
		}

		// The SDK view is built and started on the calling thread, and only the ViewAdRunnable
		// goes through the handler. When setup fails before the view exists, the value posted is
		// null.
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView,
				(ViewGroup) setUpMedibaAdRequest(context)));
	}

	/**
	 * MedibaAdのViewを生成して広告取得を開始する。
	 * @param context
	 * @return 生成したView、失敗時はnull
	 */
	private Object setUpMedibaAdRequest(Context context) {
		Log.d(TAG, "create MedibaAdRequest.");

		// Preferenceのオブジェクトの取得
		SharedPreferences pref = getSdkInitialPreference(context);
		Log.d(TAG, "call Preference Object.");
		// The entry is keyed by the network code "26" and split on AdstirUtil.DELIMITER; only the
		// first field, the auid, is used below.
		String[] medibaAdInfo = pref.getString(
				Integer.toString(26), "").split(
				AdstirUtil.DELIMITER);

		if (medibaAdInfo == null ) {
			Log.e(TAG, "medibaAdInfo is NULL.");
		}
		// for bridge MedibaAds SDK.
		// SHARED PREFERENCEにauIDを保存している。
		// それを読み出す。
		String auID = medibaAdInfo[0];

		// MedibaAdViewを生成する。
		Object medibaAdView = null;
		Class<?> medibaAdClass = null;
		try {

			medibaAdClass = Class.forName(ClassName);

			if (medibaAdClass != null) {
				// Viewの生成
				Class<?>[] argClasses = new Class[] { Context.class };
				Constructor<?> constructor = medibaAdClass.getConstructor(argClasses);
				Object[] argObj = new Object[] { context };
				medibaAdView = constructor.newInstance(argObj);

				Class<?> adClass = medibaAdView.getClass();
				// auidを設定
				Method setAuidMethod = adClass.getMethod("setAuid", new Class[]{String.class});
				setAuidMethod.invoke(medibaAdView, new Object[]{auID});

				// リスナの生成
				Class<?> medibaAdListenerClass = Class.forName(BridgeListenerClassName);
				// The bridge listener is made with its no-argument constructor and given
				// ProxyListener as an InvocationHandler, so SDK callbacks routed through the
				// bridge reach ProxyListener.invoke.
				Object medibaAdListener =  medibaAdListenerClass.newInstance();
				Method adListenerMethod = medibaAdListenerClass.getMethod("setAdListener", new Class[] { InvocationHandler.class });
				InvocationHandler mInvocationHandler = new ProxyListener();
				adListenerMethod.invoke(medibaAdListener, new Object[] { mInvocationHandler });

				// リスナの設定
				Method medibaAdListenerMethod = adClass.getMethod("setAdListener", new Class[]{Class.forName(ListenerClass)});
				// setAdListener is looked up with the SDK's listener type as the parameter type,
				// so the bridge object has to be assignable to that type for the invoke to
				// succeed.
				medibaAdListenerMethod.invoke(medibaAdView, new Object[]{medibaAdListener});

				// スタート
				start = adClass.getMethod("start", new Class[] {});
				start.invoke(medibaAdView, new Object[] {});
			}

		} catch (Exception e) {
			// Any reflective failure is logged here. If it happens after the constructor ran, the
			// view already made is still returned, configured only up to the failing step.
			Log.e(TAG, "Exception", e);
		}


		return medibaAdView;
	}

	/**
	 * リフレクションを使用するためのCallBack用のハンドラ クラス
	 * {@code InvocationHandler}を実装
	 */
	public class ProxyListener implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method m, Object[] args)
				throws Throwable {

				// Only the failure names act, by marking network 26 through stockOver while the view is
				// still reachable. The success names do nothing, and the result is always null.
				Object result = null;
				// 広告画像の取得成功
				if (proxy.toString().equals("onReceiveAd") || proxy.toString().equals("onReceiveReceiveAd")) {
				}
				// 広告画像の取得失敗
				else if (proxy.toString().equals("onFailedToReceiveAd") || proxy.toString().equals("onFailedToReceiveRefreshedAd")) {
					Log.w(TAG, "onFailedMedibaAd");

					// The view is looked up when the callback fires; if the weak reference has
					// been cleared by then, the failure is only logged.
					AdstirView adstirView = adstirViewReference.get();
					if (adstirView != null) {
						adstirView.stockOver(Integer.toString(26));
					}
				}
				return result;
		}
	}
}
