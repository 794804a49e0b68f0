/*
 * Reads meta.code and meta.message from a reply, then lets the subclass parse the rest; a
 * JSONException is only logged, leaving code 0.
 */
package com.syvero.taip.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

abstract class TaipMeta {

	private int code;
	private String message;

	TaipMeta(String json) {

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject meta = jsonObject.getJSONObject("meta");
			code = meta.getInt("code");
			message = meta.getString("message");
			// Runs inside super(), before subclass field initializers, so a subclass field given
			// an initializer would overwrite what parseJson set.
			parseJson(jsonObject);
		} catch (JSONException e) {
			Log.e("taipMeta", "json parse fail.", e);
		}
	}

	protected abstract void parseJson(JSONObject jobj) throws JSONException;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
