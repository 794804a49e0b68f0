package com.syvero.taccount.ui.component.listview;

/**
 * 列表数据的条目类型，作为 RecyclerView 的 view type（如 1 字母标题、2 账号）。
 */
public interface RecyclerViewListType {

    int getItemType();
}
