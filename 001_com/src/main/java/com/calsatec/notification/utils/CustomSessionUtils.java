/*
 * Keeps custom session rows in two pieces of class-wide state: the raw JSON text sData, mirrored
 * to SP, and the parsed list sCells. putCustomSessionData sets the text, buildCustomSessionList
 * parses it into rows, and removeCustomSession drops one session id from both. All three methods
 * are synchronized on the class, so their updates do not interleave. Rows change only when
 * buildCustomSessionList runs, since putCustomSessionData does not parse anything.
 */
package com.calsatec.notification.utils;

import android.text.TextUtils;

import com.calsatec.notification.bean.TNNoticeCustomCell;
import com.syvero.tutils.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义会话行（TNNoticeCustomCell）的数据：其他模块交来的 JSON 数组，每项
 * {sessionId, customViewName, content, cellHeight(dp), title, lastTime}；数据保存在 SP
 * （custom_session_data），用户删掉的行从中去掉。
 */
public class CustomSessionUtils {

    /**
     * SP key holding the last raw JSON text. Clearing writes an empty string rather than removing
     * the key.
     */
    static final String SP_KEY = "custom_session_data";

    /**
     * Null until the first putCustomSessionData call. TextUtils.isEmpty treats null like an empty
     * string, so building before then yields no rows.
     */
    private static String sData;
    private static final List<TNNoticeCustomCell> sCells = new ArrayList<>();

    private CustomSessionUtils() {
    }

    /**
     * 设定自定义会话数据。data 不为 null 时用它并保存；为 null 时，fromCache 为 true 用上次保存的数据，
     * 否则清空。之后调用 buildCustomSessionList 得到行。
     */
    public static synchronized void putCustomSessionData(String data, boolean fromCache) {
        if (data != null) {
            sData = data;
            SPUtils.getInstance().put(SP_KEY, data);
        } else if (fromCache) {
            // A missing key reads as an empty string, which builds no rows.
            sData = SPUtils.getInstance().getString(SP_KEY, "");
        } else {
            sData = "";
            SPUtils.getInstance().put(SP_KEY, "");
        }
    }

    /**
     * 由当前数据建出各行（缺会话 id 或视图类名的项跳过），并作为当前的自定义行返回。
     */
    public static synchronized List<TNNoticeCustomCell> buildCustomSessionList() {
        // Cleared first so that empty or unparseable text leaves no stale rows from the previous
        // build.
        sCells.clear();
        if (!TextUtils.isEmpty(sData)) {
            try {
                JSONArray array = new JSONArray(sData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null || TextUtils.isEmpty(item.optString("sessionId"))
                            || TextUtils.isEmpty(item.optString("customViewName"))) {
                        continue;
                    }
                    TNNoticeCustomCell cell = new TNNoticeCustomCell();
                    cell.setSessionId(item.optString("sessionId"));
                    cell.setCustomViewName(item.optString("customViewName"));
                    cell.setContent(item.optString("content"));
                    // cellHeight falls back to 64 when the field is absent or not a number.
                    cell.setCellHeight((float) item.optDouble("cellHeight", 64));
                    cell.setTitle(item.optString("title"));
                    cell.setLastTime(item.optLong("lastTime"));
                    sCells.add(cell);
                }
            } catch (JSONException e) {
                // Inside this try only the JSONArray constructor can throw, so reaching here means
                // no rows were added.
                sCells.clear();
            }
        }
        // A copy is returned, so callers cannot change sCells through the list they get.
        return new ArrayList<>(sCells);
    }

    /**
     * 用户删掉了这一行：从当前行与保存的数据中去掉（按会话 id）。
     */
    public static synchronized void removeCustomSession(TNNoticeCustomCell cell) {
        if (cell == null || TextUtils.isEmpty(cell.getSessionId())) {
            return;
        }
        // Walks backwards so removing by index does not skip the following element. Every row with
        // that id is removed, not only the first.
        for (int i = sCells.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(sCells.get(i).getSessionId(), cell.getSessionId())) {
                sCells.remove(i);
            }
        }
        if (TextUtils.isEmpty(sData)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(sData);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Array items that are not JSON objects are left out of the saved text as well,
                // along with the matching session.
                if (item != null && !TextUtils.equals(item.optString("sessionId"), cell.getSessionId())) {
                    kept.put(item);
                }
            }
            sData = kept.toString();
            SPUtils.getInstance().put(SP_KEY, sData);
        } catch (JSONException e) {
            // 数据已坏：连同它一起清掉
            sData = "";
            SPUtils.getInstance().put(SP_KEY, "");
        }
    }
}
