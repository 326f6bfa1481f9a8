/*
 * Shows the nend network (code 9) inside an AdstirView. handle reads a spot id and an API key from
 * the spot's preferences, builds the SDK view by reflection through its (Context, int, String)
 * constructor and posts it to the AdstirView handler in a ViewAdRunnable.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;

/**
 * nendメディエーションを行う場合のアダプター
 * 
 */
public class NendAdapter extends AdapterBase {
	
	/** ログ用のタグ */
	private String TAG = "nendAdapter.";

	public NendAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);

		Activity activity = adstirView.activityReference.get();
		this.activity = activity;
	}

	/** nendのクラスパス */
	private static final String ClassName = "net.nend.android.NendAdView";

	private Activity activity;
	
	/**
	 * Static, so every NendAdapter shares them; handle writes both just before getInstance reads
	 * them.
	 */
	private static int Spotid;
	private static String Apikey;
	
	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();

		if (adstirView == null) {
			return;
		}

		Activity activity = adstirView.activityReference.get();
		if (activity == null) {
			return;
		}

		// Preferenceのオブジェクトの取得
		SharedPreferences pref = getSdkInitialPreference(context);
		String[] id_key = pref.getString(
				Integer.toString(9), "").split(
				AdstirUtil.DELIMITER);
		// The entry under key "9" must split into at least two fields with a numeric first field.
		// For example "123" and "abc" give Spotid 123 and Apikey "abc". A non-numeric first field
		// throws NumberFormatException out of handle, and fewer than two fields throws an array
		// index error.
		Spotid = Integer.valueOf(id_key[0]);
		Apikey = id_key[1];

		
		View view = getInstance(activity);
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView,
				(ViewGroup) view));
	}
	
	/**
	 * nendの広告Viewを生成する。
	 * @param activity
	 * @return 生成したView、失敗時はnull
	 */
	private View getInstance(Activity activity) {
		
		Object nend = null;
		Class<?> nendClass = null;
		try {

			nendClass = Class.forName(ClassName);

			if (nendClass != null) {

				Class<?>[] argClasses = new Class[] { Context.class,
						int.class, String.class };
				Constructor<?> constructor = nendClass
						.getConstructor(argClasses);
				// Spotid is boxed to Integer here, and reflection unboxes it for the int
				// parameter.
				Object[] argObj = new Object[] { activity, Spotid, Apikey };
				nend = constructor.newInstance(argObj);
			}

		} catch (Exception e) {
			// On any failure nend stays null, so handle posts a null view.
			Log.e(TAG, "Exception",e);
		}
		return (View) nend;
	}
}
