/*
 * Handles the response of the city lookup sent by AdApiClient.requestCity. When the JSON status is
 * 0, it reads content.address_detail.city and stores it under the "adcity" preference. requestCity
 * checks that preference before asking again, and addCommonParams sends it as the city parameter.
 */
package com.dalsaria.ad;

import com.dalsaria.ad.http.HttpResponseHandler;
import com.dalsaria.ad.util.Logger;
import com.dalsaria.ad.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市查询
 *
 */
final class CityLookupCallback extends HttpResponseHandler {
	private AdApiClient owner;

	CityLookupCallback(AdApiClient owner) {
		this.owner = owner;
	}

	private void parseCity(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			int status = jo.optInt("status");  //若status=0则获取。
			if (status == 0) {
				String resReturn = new JSONObject(response).optJSONObject("content").optJSONObject("address_detail")
						.optString("city");
				Logger.debug("city:" + resReturn);
				PrefsHelper.put(owner.context, "adcity", resReturn);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onSuccess(Object message) {
		String response = (String)message;
		try {
			// A missing status reads as 0 and is treated like success. A body that is not JSON is
			// only printed and the stored city stays unchanged, so a later requestCity asks again
			// if none is cached.
			JSONObject jo = new JSONObject(response);
			int status = jo.optInt("status");  //若status=0则获取。
			if (status == 0) {
				String resReturn = new JSONObject(response).optJSONObject("content").optJSONObject("address_detail")
						.optString("city");
				Logger.debug("city:" + resReturn);
				PrefsHelper.put(owner.context, "adcity", resReturn);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
