/*
 * Walks the activity's view tree depth first from the decor view and calls terminate on every
 * AdstirView it meets; the children of an AdstirView are not searched further.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Activityの画面にあるAdstirViewの広告表示を止める。
 */
public class AdstirTerminate {

	public AdstirTerminate(Activity activity) {
		terminate(activity.getWindow().getDecorView());
	}

	private void terminate(View view) {
		if (view instanceof AdstirView) {
			((AdstirView) view).terminate();
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				terminate(group.getChildAt(i));
			}
		}
	}
}
