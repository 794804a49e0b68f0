/*
 * Parses an AAP reply in two steps: the TaipMeta constructor stores the data field as a raw
 * string, and the caller then passes that string to parseJson(String) to fill the three paths and
 * the cookie list, as TaipModel.getAapWithCallback does.
 */
package com.syvero.taip.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AapOut extends TaipMeta {

	private String authPath;
	private String targetPath;
	private List<String> cookies;
	private String monitorPath;
	private String data;

	public AapOut(String json) {
		super(json);
	}

	@Override
	protected void parseJson(JSONObject jobj) throws JSONException {

		data = jobj.getString("data");
	}

	/**
	 * A JSONException is swallowed and fields read before it keep their values; a missing cookies
	 * array throws after the three paths are set, leaving cookies null.
	 */
	public void parseJson(String json) {
		try {

			JSONObject data = new JSONObject(json);
			authPath = data.optString("authPath", "");
			targetPath = data.optString("targetPath", "");
			monitorPath = data.optString("monitorPath", "");

			JSONArray jArray = data.getJSONArray("cookies");
			if (jArray != null) {
				int length = jArray.length();
				if (length > 0) {
					// An empty array leaves cookies null rather than an empty list.
					cookies = new ArrayList<>();
					for (int i = 0; i < length; i++) {
						String cookiesStr = "";
						JSONObject jobj = jArray.getJSONObject(i);
						Iterator<String> itKeys = jobj.keys();
						while (itKeys.hasNext()) {
							String key = itKeys.next();
							String value = jobj.getString(key);
							// Builds one cookie string per object in keys() order: path and domain
							// are appended, other keys prepended. Example keys sid=1, path=/, a=2
							// give sid=1, then sid=1;path=/, then a=2;sid=1;path=/.
							if ("path".equalsIgnoreCase(key) || "domain".equalsIgnoreCase(key)) {
								cookiesStr = (cookiesStr + (TextUtils.isEmpty(cookiesStr) ? "" : ";") + key + "=" + value);
							} else {
								cookiesStr = (key + "=" + value + (TextUtils.isEmpty(cookiesStr) ? "" : ";") + cookiesStr);
							}
						}
						cookies.add(cookiesStr);
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	public String getAuthPath() {
		return authPath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public String getMonitorPath() {
		return monitorPath;
	}

	public String getData() {
		return data;
	}

	public List<String> getCookies() {
		return cookies;
	}
}
