/*
 * Turns the body of a POST sent by AdApiClient.postWithParams into a callback on the caller's
 * AdCallback. It parses like AdGetCallback but remaps the codes. A non-zero server code becomes
 * 10002 with the server's msg, unparseable JSON becomes 10003, and a transport failure becomes
 * 10001, the same code used when no network is found.
 */
package com.dalsaria.ad;

import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.http.HttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求接口返回结果
 *
 */
final class AdRequestCallback extends HttpResponseHandler {
	private AdApiClient owner;
	private final AdCallback callback;
	private final String url;

	AdRequestCallback(AdApiClient owner,
		final AdCallback callback,
		final String url) {
		this.callback = callback;
		this.url = url;
	}

	private void parseResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int code = json.optInt("code");
			String msg = json.optString("msg");
			if (code == 0) {
				callback.onSuccess(url, response);
			} else {
				callback.onFailure(10002,
						msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFailure(10003,
					"JSON_ERROR");
		}
	}

	@Override
	public final void onSuccess(Object result) {
		String response = (String)result;
		try {
			JSONObject json = new JSONObject(response);
			// A missing or non-numeric "code" reads as 0 and counts as success. The raw body and
			// the request URL go to the caller unchanged.
			int code = json.optInt("code");
			String msg = json.optString("msg");
			if (code == 0) {
				callback.onSuccess(url, response);
			} else {
				callback.onFailure(10002,
						msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFailure(10003,
					"JSON_ERROR");
		}
	}

	@Override
	public final void onFailure(Throwable t, int errorNo, String strMsg) {
		// The HTTP layer's errorNo is not forwarded to the caller. It only goes to the superclass
		// along with the throwable.
		callback.onFailure(10001, strMsg);
		super.onFailure(t, errorNo, strMsg);
	}
}
