/*
 * Fetches search suggestions for a query over HTTP through a single shared instance.
 * fetchSuggestions builds the suggest URL, sends a GET through the shared client, decodes the body
 * as UTF-8, parses it into a list and passes the list to the callback. Failures are routed through
 * FailureLogger. The returned RequestHandle lets the caller cancel a request that has been
 * overtaken.
 */
package com.evrovan.wxhline.search;

import android.content.Context;

import com.evrovan.wxhline.base.http.FailureLogger;
import com.evrovan.wxhline.base.http.HttpClientHolder;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.SearchUrls;
import com.wlx.common.async.http.handler.StringResponseHandler;
import com.wlx.common.net.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionFetcher {

	static SuggestionFetcher getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The holder class creates the instance on first use of getInstance, relying on class
	 * initialization for one-time, thread-safe creation.
	 */
	private static class InstanceHolder {
		private static final SuggestionFetcher instance = new SuggestionFetcher();
	}

	public RequestHandle fetchSuggestions(Context context,
			final String query, final HttpCallback<List<String>> callback) {

		String url = SearchUrls.buildSuggestUrl(query);

		return HttpClientHolder.getInstance().get(context, url,
				new StringResponseHandler("utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						List<String> result = parseSuggestions(responseBody);
						// A null callback is allowed: the response is parsed and then dropped.
						if (callback != null) {
							callback.onSuccess(result);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {

						FailureLogger.dispatchFailure(statusCode, error,
								callback);

					}

				});
	}

	/**
	 * Keeps the "sugg" value of each "data" entry whose "type" is 0. optInt gives 0 when the field
	 * is missing, so entries without a type are kept too. For example,
	 * [{"type":0,"sugg":"x"},{"type":1,"sugg":"y"}] gives ["x"]. Malformed JSON yields an empty
	 * list, and a non-object entry stops the loop but keeps the entries already added.
	 */
	private List<String> parseSuggestions(String json) {
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(json);

			jsonObject.optString("key");

			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (jsonArray != null) {
				if (jsonArray.length() > 0) {
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						if (obj != null && obj.optInt("type") == 0) {
							list.add(obj.optString("sugg"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
