/*
 * Forwards each SDK callback to the InvocationHandler given by setAdListener, passing the callback
 * name as the proxy argument with null method and arguments. setAdListener must come first. A
 * handler exception comes back wrapped in RuntimeException.
 */
package com.bribefen.adstir.bridge.medibaad;

import java.lang.reflect.InvocationHandler;

import mediba.ad.sdk.android.openx.MasAdListener;

/**
 * MedibaAd SDK のコールバックを、リフレクションで渡されたハンドラに取り次ぐ。
 * ハンドラの第1引数はコールバック名。
 */
public class Adstir2MedibaAdListener implements MasAdListener {

	private InvocationHandler adListener;

	public void setAdListener(InvocationHandler adListener) {
		this.adListener = adListener;
	}

	@Override
	public void onReceiveAd() {
		call("onReceiveAd");
	}

	@Override
	public void onFailedToReceiveAd() {
		call("onFailedToReceiveAd");
	}

	private void call(String name) {
		try {
			adListener.invoke(name, null, null);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
