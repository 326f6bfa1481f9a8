/*
 * Stand-in for the nend ad SDK's view (an outside ad SDK, not rebuilt here): only the constructor
 * that NendAdapter calls. It shows a placeholder ad naming the spot ID and API key it was built with.
 */
package net.nend.android;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NendAdView extends FrameLayout {

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		TextView ad = new TextView(context);
		ad.setText("nend ad " + spotId + " " + apiKey);
		addView(ad);
	}
}
