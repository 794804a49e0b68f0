/*
 * Base list screen in which a subclass supplies the title, items and optional right-button text,
 * and this class builds the navigation bar, a full-screen ListView with an empty-text view laid
 * over it, and every row view. After the views exist, onViewCreated calls reload, which pulls
 * items from loadItems into mItems, the list that getView reads by position, and carries checks
 * over from the old items. Row taps go to clickItem, which either forwards the item to onItemClick
 * or toggles its check; in single-choice mode it first clears the other enabled items. The right
 * button passes getCheckedItems to onRightClick.
 */
package com.syvero.vcard.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;
import com.calsatec.common.BaseTitleFragment;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 各模块列表页的公共部分：标题栏（可带右侧文字按钮）、一个两行文字的列表（可带勾选框）和空列表提示。
 * 子类给出标题与条目，处理点击与右侧按钮；勾选由本类完成（单选时只保留一项），不可用的条目不能勾选。
 */
public abstract class ItemListFragment extends BaseTitleFragment {

    /**
     * 一个条目：标题、副标题、是否勾选、是否可用，以及子类自己的数据。
     */
    public static class Item {
        public String title;
        public String subtitle;
        /**
         * Set by clickItem, and carried across reload to a new item that has the same title and
         * subtitle.
         */
        public boolean checked;
        /**
         * A disabled item keeps its checked flag through single-choice clearing, but
         * getCheckedItems leaves it out.
         */
        public boolean enabled = true;
        /**
         * Payload for the subclass; this class never reads it.
         */
        public Object data;

        public Item(String title, String subtitle, Object data) {
            this.title = title;
            this.subtitle = subtitle;
            this.data = data;
        }
    }

    /**
     * getView reads this list by position, so reload clears and refills the same list object.
     */
    protected final List<Item> mItems = new ArrayList<>();
    protected ListView mListView;
    /**
     * Laid over the list in the same FrameLayout; reload shows it only when mItems is empty.
     */
    private TextView mEmptyView;
    /**
     * Stays null until onCreateContentView runs; reload checks it to tell whether the views exist
     * yet.
     */
    private BaseAdapter mAdapter;

    protected abstract String getTitle();

    /**
     * 条目；每次显示页面时重新读取。
     */
    protected abstract List<Item> loadItems();

    /**
     * Checkboxes appear, and clicks toggle checks, whenever this returns true; by default that
     * happens only in single-choice mode, so a multi-choice subclass must override this too.
     */
    protected boolean isCheckable() {
        return isSingleChoice();
    }

    /**
     * When true, checking an item first unchecks every other enabled item.
     */
    protected boolean isSingleChoice() {
        return false;
    }

    /**
     * 右侧按钮文字，null 时没有右侧按钮。
     */
    protected String getRightText() {
        return null;
    }

    /**
     * Shown centred in place of the list when loadItems returns no items.
     */
    protected String getEmptyText() {
        return "";
    }

    /**
     * Called only when isCheckable is false; checkable lists toggle the check instead.
     */
    protected void onItemClick(Item item) {
    }

    /**
     * Receives the enabled, checked items as they are at the moment the right button is tapped.
     */
    protected void onRightClick(List<Item> checked) {
    }

    protected void onBackClick() {
        // Does nothing when the fragment has no activity.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // Creates a builder when the superclass passes none.
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        String right = getRightText();
        // A null text gives only back and title; any other text, even an empty one, adds the right
        // text button, and the text is read only once here.
        builder.setType(right == null ? NavigationBuilder.TYPE_BACK_TITLE : NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT)
                .setTitle(getTitle())
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        // Checks are collected at click time, so the callback sees the current
                        // state.
                        ItemListFragment.this.onRightClick(getCheckedItems());
                    }

                    @Override
                    public void onTitleClick(String title) {
                    }

                    @Override
                    public void onBackClick() {
                        ItemListFragment.this.onBackClick();
                    }
                });
        if (right != null) {
            builder.setRight(right);
        }
        return builder;
    }

    @Override
    public View onCreateContentView() {
        FrameLayout root = new FrameLayout(getContext());
        mListView = new ListView(getContext());
        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickItem(position);
            }
        });
        root.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the list, so it draws on top of it and covers it while visible; its text is
        // read only once here.
        mEmptyView = new TextView(getContext());
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(getEmptyText());
        root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items load after the views exist, so reload can notify the adapter and set the empty
        // view.
        reload();
    }

    /**
     * 重新读取条目并刷新列表，保留已勾选条目（按标题与副标题对应）的勾选。
     */
    public void reload() {
        // Example: if the old item "A"/"x" was checked and loadItems returns a new "A"/"x", the
        // new one is checked too; TextUtils.equals treats two null subtitles as equal, and
        // unchecked old items never clear a check.
        List<Item> fresh = loadItems();
        for (Item item : fresh) {
            for (Item old : mItems) {
                if (old.checked && TextUtils.equals(old.title, item.title) && TextUtils.equals(old.subtitle, item.subtitle)) {
                    item.checked = true;
                }
            }
        }
        mItems.clear();
        mItems.addAll(fresh);
        // Before the content view is created, only mItems changes; the adapter and empty view are
        // touched only once they exist.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 点击第 position 个条目：可勾选时切换勾选，否则交给 {@link #onItemClick(Item)}。
     */
    public void clickItem(int position) {
        // Out-of-range positions, such as header or footer rows, are ignored.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        Item item = mItems.get(position);
        // Non-checkable lists forward every click, including clicks on disabled items.
        if (!isCheckable()) {
            onItemClick(item);
            return;
        }
        // Disabled items cannot be toggled.
        if (!item.enabled) {
            return;
        }
        boolean check = !item.checked;
        // Single-choice example: with A checked, tapping B clears A and checks B; tapping B again
        // only unchecks it, leaving nothing checked. Disabled items keep their check.
        if (check && isSingleChoice()) {
            for (Item other : mItems) {
                if (other.enabled) {
                    other.checked = false;
                }
            }
        }
        item.checked = check;
        mAdapter.notifyDataSetChanged();
    }

    public List<Item> getCheckedItems() {
        // Returns a new list in display order, skipping disabled items even when they are checked.
        List<Item> checked = new ArrayList<>();
        for (Item item : mItems) {
            if (item.checked && item.enabled) {
                checked.add(item);
            }
        }
        return checked;
    }

    /**
     * Builds rows in code: a horizontal layout holding a vertical title-and-subtitle pair with
     * weight 1, followed by a checkbox.
     */
    private class ItemAdapter extends ArrayListAdapter<Item> {

        ItemAdapter() {
            super(getContext(), mItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is taken to be one built below, since its children are read back by
            // index.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // 16 dp of horizontal padding and 8 dp of vertical padding.
                int pad = ScreenUtil.dp2px(16);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                LinearLayout texts = new LinearLayout(parent.getContext());
                texts.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(parent.getContext());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
                TextView subtitle = new TextView(parent.getContext());
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                subtitle.setTextColor(Color.GRAY);
                texts.addView(title);
                texts.addView(subtitle);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                CheckBox box = new CheckBox(parent.getContext());
                // The checkbox takes neither clicks nor focus, so taps reach the ListView row and
                // go through clickItem.
                box.setClickable(false);
                box.setFocusable(false);
                row.addView(box);
            }
            Item item = mItems.get(position);
            LinearLayout texts = (LinearLayout) row.getChildAt(0);
            ((TextView) texts.getChildAt(0)).setText(item.title);
            TextView subtitle = (TextView) texts.getChildAt(1);
            subtitle.setText(item.subtitle);
            // A null or empty subtitle hides the second line.
            subtitle.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);
            CheckBox box = (CheckBox) row.getChildAt(1);
            // Visibility, check and enabled state are set on every bind, because a recycled row
            // still carries the previous item's values.
            box.setVisibility(isCheckable() ? View.VISIBLE : View.GONE);
            box.setChecked(item.checked);
            box.setEnabled(item.enabled);
            return row;
        }
    }
}
