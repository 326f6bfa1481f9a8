/*
 * Chooses and builds an ad-network adapter from a numeric SDK code held in the static ACTIVE_SDK,
 * so setActiveSDK must run before the static handle. That handle maps the code to an adapter class
 * name in getAdapter, which goes ahead only if the network's own SDK class loads. It then builds
 * the adapter by reflection through its public (AdstirView, Context) constructor and calls the
 * adapter's instance handle. getAdapterExist probes the same nine codes and reports 1 or 0 for
 * each. Subclasses reach their view through adstirViewReference and read per-spot settings through
 * getSdkInitialPreference.
 */
package com.bribefen.adstir.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * メディエーション用の基底クラス
 *
 */
public abstract class AdapterBase {
	/** ログ用のタグ */
	private static String TAG = "AdapterBase";

	/** コンテキスト */
	protected static Context context;
	/** adstirViewの弱参照 */
	protected final WeakReference<AdstirView> adstirViewReference;
	/** 選択されたSDK */
	private static String ACTIVE_SDK;

	/**
	 * メディエーション用AdapterBaseのコンストラクタ
	 *
	 * @param adstirView
	 *            AdstirView
	 * @param context
	 *            コンテキスト
	 */
	public AdapterBase(AdstirView adstirView, Context context) {
		// AdstirViewをweakReferenceにする
		adstirViewReference = new WeakReference<AdstirView>(adstirView);
	}

	/**
	 * 選択されたメディエーションSDKに対するAdapter返す。
	 *
	 * @param adstirView
	 * @param selectionSdk
	 *            選択されたSDKの番号
	 * @return SDK用Adapter、該当しない場合はnull
	 */
	private static AdapterBase getAdapter(AdstirView adstirView,
			String selectionSdk) {

		try {
			// The code arrives as a string and is parsed here; a null or non-numeric value throws
			// NumberFormatException, which the final catch turns into a null result. Only codes 2,
			// 3, 4, 5, 7, 9, 10, 12 and 26 have cases; any other number falls to default and also
			// yields null.
			switch (Integer.valueOf(selectionSdk)) {
			case 2: // AdMob
				// Class.forName throws ClassNotFoundException when this network's SDK is not
				// bundled with the app, which ends in the catch below with null. So an adapter is
				// built only when its SDK class can be loaded.
				if (Class.forName("com.google.ads.AdView") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.AdMobAdapter",
							adstirView);
				} else {
					return null;
				}
			case 3: // Adsta
				if (Class.forName("com.bribefen.adsta.AdView") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.AdstaAdapter",
							adstirView);
				} else {
					return null;
				}
			case 4: // AdMaker
				if (Class.forName("jp.co.nobot.libAdMaker.libAdMaker") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.AdMakerAdapter",
							adstirView);
				} else {
					return null;
				}
			case 5: // AdLantis
				if (Class.forName("jp.Adlantis.Android.AdlantisView") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.AdLantisAdapter",
							adstirView);
				} else {
					return null;
				}
			case 7: // AdServer
				if (Class
						.forName("com.bribefen.adserver.AdServerView") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.AdServerAdapter",
							adstirView);
				} else {
					return null;
				}
			case 9: // nend
				if (Class.forName("net.nend.android.NendAdView") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.NendAdapter",
							adstirView);
				} else {
					return null;
				}
			case 10: // i-mobile
				if (Class.forName("jp.co.imobile.android.AdView") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.I_MobileAdapter",
							adstirView);
				} else {
					return null;
				}
			case 12: // AMoAd
				if (Class.forName("jp.co.cyberagent.AMoAdView") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.AMoAdAdapter",
							adstirView);
				} else {
					return null;
				}
			case 26: // MedibaAd
				// Code 26 needs two classes to load, the network SDK view and the bridge listener
				// class, before its adapter is built; getAdapterExist applies the same pair of
				// checks.
				if (Class.forName("mediba.ad.sdk.android.openx.MasAdView") != null
						&& Class.forName("com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener") != null) {
					return getNetworkAdapter(
							"com.bribefen.adstir.adapters.MedibaAdAdapter",
							adstirView);
				} else {
					return null;
				}
			default:
				return null;
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
			return null;
		} catch (Exception e) {
			// Exceptions thrown inside getNetworkAdapter, and parse errors from the switch, are
			// logged here and reported to the caller as a null adapter.
			Log.e(TAG, "getAdapterException", e);
			return null;
		}
	}

	/**
	 * networkAdapterを取得する。
	 *
	 * @param networkName
	 *            選択されたSDK名
	 * @param adstirView
	 *            AdstirViewオブジェクト
	 * @return {@code AdapterBase} SDK用Adapter
	 */
	private static AdapterBase getNetworkAdapter(String networkName,
			AdstirView adstirView) {
		// Loads the adapter class by its full name, looks up the public constructor taking
		// (AdstirView, Context) and calls it. Each checked failure is logged and leaves
		// adapterBase as null, so callers test for null rather than catch exceptions. Example:
		// "com.bribefen.adstir.adapters.NendAdapter" gives a new NendAdapter for adstirView.
		AdapterBase adapterBase = null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends AdapterBase> adapterClass = (Class<? extends AdapterBase>) Class
					.forName(networkName);

			Constructor<? extends AdapterBase> networkConstructor = null;
			Class<?>[] cArg = new Class[2];
			cArg[0] = AdstirView.class;
			cArg[1] = Context.class;
			try {
				networkConstructor = adapterClass.getConstructor(cArg);
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException", e);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "NoSuchMethodException", e);
			} catch (Exception e) {
				Log.e(TAG, "getNetworkAdapterException", e);
			}
			try {
				// The second argument is the static context field, not a context passed in by the
				// caller; the caller's context only reaches the adapter later, through its
				// instance handle.
				adapterBase = networkConstructor.newInstance(adstirView,
						context);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException", e);
			} catch (InstantiationException e) {
				Log.e(TAG, "InstantiationException", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "InvocationTargetException", e);
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
		}
		return adapterBase;
	}

	/**
	 * メディエーション用のコントローラ
	 */
	public static void handle(AdstirView adstirView, Context context)
			throws Throwable {
		// ACTIVE_SDK is static, so the code last set by setActiveSDK applies to every AdstirView.
		// Example: after setActiveSDK("9"), getAdapter takes case 9, builds a NendAdapter and its
		// handle is called with this context.
		AdapterBase adapterBase = getAdapter(adstirView, ACTIVE_SDK);
		if (adapterBase != null) {
			// The adapter does its own work from here, usually posting its ad view through the
			// AdstirView handler; this method returns once that call returns.
			adapterBase.handle(context);
		} else {
			Log.e(TAG, "Invalid Adapter.");
		}
	}

	
	protected SharedPreferences getSdkInitialPreference(Context appcontext) {
		// The preferences file name comes from AdstirUtil and the view's spot number, so each spot
		// keeps its own settings. Adapters then read one entry keyed by their network code as a
		// string, such as "9" or "26".
		AdstirView adstirView = adstirViewReference.get();
        SharedPreferences pref = appcontext.getSharedPreferences(AdstirUtil.getPreferenceSdkInitialKey(adstirView.getSpotNo()), Context.MODE_PRIVATE);
		return pref;
	}

	/**
	 * デフォルトのコントローラ コンテンツ広告を表示するようにオーバーライドする。
	 */
	public abstract void handle(Context context);

	/*
	 * 選択されたSDKをセットする。
	 *
	 * @param sdkName (String) 選択されたSDK
	 */
	public static void setActiveSDK(String sdkName) {
		ACTIVE_SDK = sdkName;
	}
	
	/*
	 * 各SDKのクラスの存在チェックを行う
	 */
	public static Map<Integer, Integer> getAdapterExist(AdstirView adstirView) {
		// Builds a map from each of the nine network codes to 1 or 0, and every code gets an
		// entry. The value is 1 only when the network SDK class loads and the matching adapter can
		// actually be constructed for adstirView. Each probe creates a real adapter instance,
		// which runs that adapter's constructor, and then throws it away.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		if (classCheck("com.google.ads.AdView")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.AdMobAdapter", adstirView)) {
				map.put(2, 1);
				Log.i("NETWORK_ADMOB", "ExistSDK");
			} else {
				map.put(2, 0);
				Log.i("NETWORK_ADMOB", "NotExistSDK");
			}
		} else {
			map.put(2, 0);
			Log.i("NETWORK_ADMOB", "NotExistSDK");
		}
		if (classCheck("com.bribefen.adsta.AdView")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.AdstaAdapter", adstirView)) {
				map.put(3, 1);
				Log.i("NETWORK_ADSTA", "ExistSDK");
			} else {
				map.put(3, 0);
				Log.i("NETWORK_ADSTA", "NotExistSDK");
			}
		} else {
			map.put(3, 0);
			Log.i("NETWORK_ADSTA", "NotExistSDK");
		}
		if (classCheck("jp.co.nobot.libAdMaker.libAdMaker")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.AdMakerAdapter", adstirView)) {
				map.put(4, 1);
				Log.i("NETWORK_ADMAKER", "ExistSDK");
			} else {
				map.put(4, 0);
				Log.i("NETWORK_ADMAKER", "NotExistSDK");
			}
		} else {
			map.put(4, 0);
			Log.i("NETWORK_ADMAKER", "NotExistSDK");
		}
		if (classCheck("jp.Adlantis.Android.AdlantisView")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.AdLantisAdapter", adstirView)) {
				map.put(5, 1);
				Log.i("NETWORK_ADLANTIS", "ExistSDK");
			} else {
				map.put(5, 0);
				Log.i("NETWORK_ADLANTIS", "NotExistSDK");
			}
		} else {
			map.put(5, 0);
			Log.i("NETWORK_ADLANTIS", "NotExistSDK");
		}
		if (classCheck("com.bribefen.adserver.AdServerView")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.AdServerAdapter", adstirView)) {
				map.put(7, 1);
				Log.i("NETWORK_ADSTIR", "ExistSDK");
			} else {
				map.put(7, 0);
				Log.i("NETWORK_ADSTIR", "NotExistSDK");
			}
		} else {
			map.put(7, 0);
			Log.i("NETWORK_ADSTIR", "NotExistSDK");
		}
		if (classCheck("net.nend.android.NendAdView")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.NendAdapter", adstirView)) {
				map.put(9, 1);
				Log.i("NETWORK_NEND", "ExistSDK");
			} else {
				map.put(9, 0);
				Log.i("NETWORK_NEND", "NotExistSDK");
			}
		} else {
			map.put(9, 0);
			Log.i("NETWORK_NEND", "NotExistSDK");
		}	
		if (classCheck("jp.co.cyberagent.AMoAdView")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.AMoAdAdapter", adstirView)) {
				map.put(12, 1);
				Log.i("NETWORK_AMOAD", "ExistSDK");
			} else {
				map.put(12, 0);
				Log.i("NETWORK_AMOAD", "NotExistSDK");
			}
		} else {
			map.put(12, 0);
			Log.i("NETWORK_AMOAD", "NotExistSDK");
		}
		if (classCheck("jp.co.imobile.android.AdView")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.I_MobileAdapter", adstirView)) {
				map.put(10, 1);
				Log.i("NETWORK_I_MOBILE", "ExistSDK");
			} else {
				map.put(10, 0);
				Log.i("NETWORK_I_MOBILE", "NotExistSDK");
			}
		} else {
			map.put(10, 0);
			Log.i("NETWORK_I_MOBILE", "NotExistSDK");
		}
		// As in getAdapter, code 26 is checked against both the SDK view class and the bridge
		// listener class.
		if (classCheck("mediba.ad.sdk.android.openx.MasAdView") && classCheck("com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener")) {
			if (getNetworkAdapterExist(
					"com.bribefen.adstir.adapters.MedibaAdAdapter", adstirView)) {
				map.put(26, 1);
				Log.i("NETWORK_MEDIBAAD", "ExistSDK");
			} else {
				map.put(26, 0);
				Log.i("NETWORK_MEDIBAAD", "NotExistSDK");
			}
		} else {
			map.put(26, 0);
			Log.i("NETWORK_MEDIBAAD", "NotExistSDK");
		}
		return map;
	}

	/**
	 * networkAdapterが生成できるかを確認する。
	 * @param networkName
	 *            選択されたSDK名
	 * @param adstirView
	 *            AdstirViewオブジェクト
	 * @return 生成できればtrue
	 */
	private static boolean getNetworkAdapterExist(String networkName,
			AdstirView adstirView) {
		// Follows the same steps as getNetworkAdapter but returns false at each failure instead of
		// null, and returns true without keeping the instance it builds.
		try {
			@SuppressWarnings("unchecked")
			Class<? extends AdapterBase> adapterClass = (Class<? extends AdapterBase>) Class
					.forName(networkName);

			Constructor<? extends AdapterBase> networkConstructor = null;
			Class<?>[] cArg = new Class[2];
			cArg[0] = AdstirView.class;
			cArg[1] = Context.class;
			try {
				networkConstructor = adapterClass.getConstructor(cArg);
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException", e);
				return false;
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "NoSuchMethodException", e);
				return false;
			} catch (Exception e) {
				Log.e(TAG, "getNetworkAdapterExistException", e);
				return false;
			}
			try {
				// Success only shows that the constructor ran without throwing. An exception
				// thrown inside the adapter constructor comes back wrapped in
				// InvocationTargetException and gives false.
				networkConstructor.newInstance(adstirView,context);
				return true;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException", e);
				return false;
			} catch (InstantiationException e) {
				Log.e(TAG, "InstantiationException", e);
				return false;
			} catch (IllegalAccessException e) {
				Log.e(TAG, "IllegalAccessException", e);
				return false;
			} catch (InvocationTargetException e) {
				Log.e(TAG, "InvocationTargetException", e);
				return false;
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
			return false;
		}
	}
	/*
	 * クラスが読み込めるかを確認する
	 */	
	private static boolean classCheck(String className){
		try {
			// True only when the named class can be loaded; a missing class gives false rather
			// than an exception.
			if(Class.forName(className) == null) return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
}
