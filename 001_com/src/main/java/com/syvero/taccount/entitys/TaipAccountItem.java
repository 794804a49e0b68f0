/*
 * Represents one row of the account directory list. The itemType fixed at construction picks the
 * row layout, and the mutable fields carry the header letter or the account data that the list
 * fills in afterwards.
 */
package com.syvero.taccount.entitys;

import android.support.annotation.NonNull;

import com.syvero.taccount.ui.component.listview.RecyclerViewListType;

import java.io.Serializable;

/**
 * 账号目录列表的一行：类型 1 是字母标题（title 为字母），类型 2 是一个账号（名称、TAIP 地址、英文名及编号）。
 * 按英文名（pinyin，不分大小写）排序。
 */
public class TaipAccountItem implements RecyclerViewListType, Comparable<TaipAccountItem>, Serializable {

    /**
     * A fixed serial version keeps serialized rows readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Final so a row's view type cannot change after the adapter has seen it.
     */
    private final int itemType;
    private String title;
    private String taipUrl;
    private String pinyin;
    private String accountId;
    private String id;

    public TaipAccountItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaipUrl() {
        return taipUrl;
    }

    public void setTaipUrl(String taipUrl) {
        this.taipUrl = taipUrl;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int compareTo(@NonNull TaipAccountItem other) {
        // A null pinyin compares as the empty string, so it sorts before any non-empty pinyin, and
        // two nulls compare equal. For example, null against "abc" becomes
        // "".compareToIgnoreCase("abc"), which is below 0.
        String mine = pinyin == null ? "" : pinyin;
        String theirs = other.pinyin == null ? "" : other.pinyin;
        return mine.compareToIgnoreCase(theirs);
    }
}
