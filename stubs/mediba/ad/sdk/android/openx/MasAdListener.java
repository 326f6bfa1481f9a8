/*
 * Stand-in for the MedibaAd SDK's listener (an outside ad SDK, not rebuilt here): the callbacks
 * that the stand-in MasAdView makes.
 */
package mediba.ad.sdk.android.openx;

public interface MasAdListener {

	void onReceiveAd();

	void onFailedToReceiveAd();
}
