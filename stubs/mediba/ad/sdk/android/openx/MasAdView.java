/*
 * Stand-in for the MedibaAd SDK's view (an outside ad SDK, not rebuilt here): only the members that
 * MedibaAdAdapter calls. start() answers later on the main thread, as a network would: no ad for an
 * empty auID, else a placeholder ad naming the auID.
 */
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MasAdView extends FrameLayout {

	private String auid;
	private MasAdListener listener;

	public MasAdView(Context context) {
		super(context);
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public void setAdListener(MasAdListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (auid == null || auid.isEmpty()) {
					listener.onFailedToReceiveAd();
					return;
				}
				TextView ad = new TextView(getContext());
				ad.setText("MedibaAd ad " + auid);
				addView(ad);
				listener.onReceiveAd();
			}
		});
	}
}
