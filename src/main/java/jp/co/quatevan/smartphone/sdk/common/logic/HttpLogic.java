/*
 * Sends one GET or POST, with the URL-encoded params string appended to the given URL. It returns
 * the UTF-8 response body when the status is 200, and an empty string for any other status or any
 * exception caught during the request. Each call builds its own client and routes it through the
 * proxy from SettingsUtil only when a non-empty env is set. The client is shut down before the
 * method returns.
 */
package jp.co.quatevan.smartphone.sdk.common.logic;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.UserAgentUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HttpクライアントLogic
 */
public class HttpLogic {

	/** HttpクライアントのGET */
	public String doGet(String url, String params) {
		String encodedParams = null;
		try {
			// The whole params string is encoded, separators included, so "a=1&b=2" is appended as
			// "a%3D1%26b%3D2". Nothing is inserted between url and the encoded text, so any "?" or
			// key must already be in url.
			encodedParams = URLEncoder.encode(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new RuntimeException(e1);
		}
		url += encodedParams;
		MLog.d(url);
		HttpGet method = new HttpGet(url);

		DefaultHttpClient client = new DefaultHttpClient();
		if (SettingsUtil.isDebugg()) {
			String proxyHost = SettingsUtil.get("proxyHost");
			String proxyPort = SettingsUtil.get("proxyPort");
			if (StringUtil.isNotEmpty(proxyHost) && StringUtil.isNotEmpty(proxyPort)) {
				// Integer.valueOf runs before the try below, so a non-numeric proxyPort throws
				// NumberFormatException to the caller instead of giving an empty string.
				HttpHost proxy = new HttpHost(proxyHost, Integer.valueOf(proxyPort));
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				MLog.d("proxy HostName=" + proxy.getHostName() + " Port=" + proxy.getPort());
			}
		}

		method.setHeader(HTTP.USER_AGENT, UserAgentUtil.getUserAgent());
		HttpResponse response;
		try {
			response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// The entity is read fully into a string here, before the finally block shuts the
				// connection manager down.
				String body = EntityUtils.toString(entity, "UTF-8");
				return body;
			} else {
				MLog.e("status[" + status + "]"
						+ response.getStatusLine().getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			MLog.e("ClientProtocolException", e);
		} catch (IOException e) {
			MLog.e("IOException ネットワークに接続できません");
			MLog.d("", e);
		} catch (Exception e) {
			MLog.e("その他のエラー", e);
		} finally {
			// Runs on every path, including the successful return, and releases the connections of
			// this per-call client.
			client.getConnectionManager().shutdown();
		}
		// Reached after a non-200 status or a caught exception, so callers cannot tell these apart
		// from an empty 200 body.
		return "";
	}
	
	/** HttpクライアントのPOST */
	public String doPost(String url, String params) {
		String encodedParams = null;
		try {
			encodedParams = URLEncoder.encode(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
		// As in doGet, params travel in the URL; no request entity is set, so the POST body is
		// empty.
		url += encodedParams;
		MLog.d(url);
		HttpPost method = new HttpPost(url);

		DefaultHttpClient client = new DefaultHttpClient();
		if (SettingsUtil.isDebugg()) {
			String proxyHost = SettingsUtil.get("proxyHost");
			String proxyPort = SettingsUtil.get("proxyPort");
			if (StringUtil.isNotEmpty(proxyHost) && StringUtil.isNotEmpty(proxyPort)) {
				HttpHost proxy = new HttpHost(proxyHost, Integer.valueOf(proxyPort));
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				MLog.d("proxy HostName=" + proxy.getHostName() + " Port=" + proxy.getPort());
			}
		}

		method.setHeader(HTTP.USER_AGENT, UserAgentUtil.getUserAgent());
		HttpResponse response;
		try {
			response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String body = EntityUtils.toString(entity, "UTF-8");
				return body;
			} else {
				MLog.e("status[" + status + "]"
						+ response.getStatusLine().getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			MLog.e("ClientProtocolException", e);
		} catch (IOException e) {
			MLog.e("IOException ネットワークに接続できません");
			MLog.d("", e);
		} catch (Exception e) {
			MLog.e("その他のエラー", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "";
	}
}
