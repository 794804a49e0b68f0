/*
 * Holds one account's taipUrl with any query string stripped, plus its uiic, name, icon and a
 * source map parsed from a JSON string with Gson. updataSource stores the raw string as indexNaap
 * and then prefers an indexNaap or IndexNaap value from the parsed map. getIndexNaap returns the
 * cached value or reads it lazily from the map. The two request methods append "?naap=" and a
 * value to the stripped taipUrl.
 */
package com.syvero.taccount.entitys;

import android.text.TextUtils;

import com.syvero.taccount.utils.ALog;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.Condition;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号的实体，包含账号的主要信息
 */
public class NewAccount {

    private static final String TAG = "NewAccount";

    /**
     * 这个账号的TaipUrl
     */
    private String taipUrl;
    /**
     * 这个账号的uiic
     */
    private String uiic;
    /**
     * 这个账号的名字
     */
    private String name;
    /**
     * 这个账号的图标
     */
    private String icon;
    /**
     * 这个账号的source
     */
    private Map<String, Object> source;

    /**
     * 账号的naap地址，从source中预先解析好
     */
    private String indexNaap;

    public NewAccount(String taipUrl, String uiic, String name, String icon, String source) {
        // Cuts at the first "?", so "a/b?x=1" is stored as "a/b"; a null URL stays null.
        if (taipUrl != null) {
            int index = taipUrl.indexOf("?");
            if (index != -1) {
                //对于已经是带参数的，就需要进行处理了
                taipUrl = taipUrl.substring(0, index);
            }
        }
        this.taipUrl = taipUrl;
        this.uiic = uiic;
        this.name = name;
        this.icon = icon;
        // Set before parsing, so the empty-source branch of updataSource has a map to clear.
        this.source = new HashMap<>();
        updataSource(source);
    }

    /**
     * Leaves every field null; getIndexNaap then returns "".
     */
    public NewAccount() {
    }

    /**
     * 更新source
     */
    public void updataSource(String source) {
        try {
            if (!Condition.isEmpty(source)) {
                // The raw string stays as indexNaap unless the JSON holds an indexNaap or IndexNaap key. If
                // parsing throws, the exception is only logged and the raw string remains the
                // naap.
                indexNaap = source;
                // Parses into a raw Map; a non-string naap value makes the casts below throw,
                // which the catch logs.
                this.source = AndroidUtils.GSON_MAP_OBJ.fromJson(source, Map.class);
                if (this.source != null){
                    if(this.source.containsKey("indexNaap")){
                        indexNaap = (String)this.source.get("indexNaap");
                    }
                    //特殊处理一些返回首字母大写可能性的情况
                    if((TextUtils.isEmpty(indexNaap) || !this.source.containsKey("indexNaap")) && this.source.containsKey("IndexNaap")){
                        indexNaap = (String)this.source.get("IndexNaap");
                    }
                }
            } else if (this.source != null) {
                // An empty source clears the map but leaves the current indexNaap unchanged.
                this.source.clear();
            }
        } catch (Exception e) {
            // Failures are only logged, and anything assigned before the exception stays in place.
            ALog.w(TAG, "updataSource fail.", e);
        }
    }

    public String getTaipUrl() {
        return taipUrl;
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

    /**
     * 获取跟当前账号相关的地址，主要是用于打开这个账号的Url地址
     */
    public String getRequestTaipUrl() {
        // Uses uiic as the naap value; the value is appended without encoding.
        return taipUrl + "?naap=" + uiic;
    }

    /**
     * 根据这各naap，获取这个taipUrl地址
     */
    public String getRequestTaipUrlWithNaap(String naap) {
        return taipUrl + "?naap=" + naap;
    }

    /**
     * 获取这个账号的Source
     */
    public Map<String, Object> getSource() {
        return source;
    }

    public void setTaipUrl(String taipUrl) {
        this.taipUrl = taipUrl;
    }

    public void setUiic(String uiic) {
        this.uiic = uiic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Does not recompute indexNaap; a cached non-empty value still wins in getIndexNaap.
     */
    public void setSource(Map<String, Object> source) {
        this.source = source;
    }

    public void setIndexNaap(String indexNaap) {
        this.indexNaap = indexNaap;
    }

    public String getIndexNaap() {
        // Returns the cached value first; otherwise it reads the map and caches the result, which
        // is null when neither key holds a value, although a null source returns "".
        if(!TextUtils.isEmpty(indexNaap)){
            return indexNaap;
        }
        if (source == null) {
            return "";
        }
        indexNaap = (String) source.get("indexNaap");
        if(TextUtils.isEmpty(indexNaap)){
            indexNaap = (String)source.get("IndexNaap");
        }
        return indexNaap;
    }
}
