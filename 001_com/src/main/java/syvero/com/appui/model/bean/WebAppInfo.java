/*
 * Serializable bean for one web app that Gson reads from library responses and config and writes
 * to local storage. Only uid, name, icon, canDelete and local can be changed after parsing; the
 * other fields are set by deserialization.
 */
package syvero.com.appui.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个 Web 应用：应用库接口、配置文件和本地“我的应用”存储都用这个结构（Gson 读写）。
 * levels 是添加时展示给用户的授权说明；canDelete 为 false 的应用（预装、默认）在编辑模式下不能删除。
 */
public class WebAppInfo implements Serializable {

    private String appId;
    private String uid;
    private String name;
    private String icon;
    private String desc;
    private String remark;
    private String url;
    /**
     * Null when the source JSON has no levels; AddWebAppDetailsPresenter checks for this before
     * copying.
     */
    private ArrayList<String> levels;
    /**
     * Starts as true, and Gson keeps that value when the JSON omits the field, because the class
     * has a no-argument constructor that runs the initializer.
     */
    private boolean canDelete = true;
    private boolean local;

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getLevels() {
        return levels;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
