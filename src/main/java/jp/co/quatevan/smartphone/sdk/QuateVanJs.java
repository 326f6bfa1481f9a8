/*
 * A plain holder of ad request values, filled in by QuateVanLayout and handed to every AdTask.
 * haveLocation is true only when both coordinates are set.
 */
package jp.co.quatevan.smartphone.sdk;

/**
 * 広告の取得条件。WebView には "mad" として渡す。
 */
public class QuateVanJs {

	public String spotId;
	public String subscriberId;
	/** 位置情報、未取得なら null */
	public Double latitude;
	public Double longitude;

	public boolean haveLocation() {
		return latitude != null && longitude != null;
	}

	@Override
	public String toString() {
		return "QuateVanJs [spotId=" + spotId + ", subscriberId=" + subscriberId
				+ ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
