/*
 * Reads the card field list from a JSON configuration loaded through LegoConfigService; the
 * content must be an object holding a "fields" array of objects.
 */
package com.syvero.tcard.provider;

import com.prinoren.core.LegoConfigService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片的字段配置（lego 配置文件 {@link #VCARD_CONFIG}）：名片编辑与信息页按它列出字段。
 */
public final class CardFields {

    public static final String VCARD_CONFIG = "/com_syvero_tcard/vcard.json";

    private CardFields() {
    }

    /**
     * 每项为 {键（vCard 属性名）, 名称}。
     */
    public static List<String[]> load() throws JSONException {
        // A missing configuration is turned into JSONException, so callers handle it the same way
        // as malformed content.
        String json = LegoConfigService.getJsonLoader(VCARD_CONFIG).getJson();
        if (json == null) {
            throw new JSONException("no card field configuration " + VCARD_CONFIG);
        }
        JSONArray array = new JSONObject(json).getJSONArray("fields");
        List<String[]> fields = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject field = array.getJSONObject(i);
            // The key is required and a missing one throws; the label falls back to the key, so
            // {"key":"TEL"} yields {"TEL", "TEL"}.
            fields.add(new String[]{field.getString("key"), field.optString("label", field.getString("key"))});
        }
        return fields;
    }
}
