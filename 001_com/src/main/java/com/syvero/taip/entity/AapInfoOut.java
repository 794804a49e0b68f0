/*
 * Holds a proxy-info reply: TaipMeta's constructor parses the meta block and then calls parseJson,
 * which takes name, icon and uiic from the nested data object. taipUrl and targetPath never come
 * from JSON; callers set them, as TaipModel.getProxyInfo does with taipUrl.
 */
package com.syvero.taip.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AapInfoOut extends TaipMeta {

	private String name;
	private String icon;
	private String uiic;

	private String taipUrl;
	private String targetPath;

	public AapInfoOut(String json) {
		super(json);
	}

	@Override
	protected void parseJson(JSONObject jobj) throws JSONException {

		// A missing key throws here; TaipMeta logs it and the fields not yet read stay null.
		JSONObject data = jobj.getJSONObject("data");
		name = data.getString("name");
		icon = data.getString("icon");
		uiic = data.getString("uiic");
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUiic() {
		return uiic;
	}

	public String getTaipUrl() {
		return taipUrl;
	}

	public void setTaipUrl(String taipUrl) {
		this.taipUrl = taipUrl;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
}
