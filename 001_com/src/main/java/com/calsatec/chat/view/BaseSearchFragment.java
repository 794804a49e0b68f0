package com.calsatec.chat.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.chat.adapter.ABaseSearchAdapter;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.view.AfterTextChangedWatcher;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.List;

/**
 * 列表加本地搜索的页面基类：上面是搜索框，下面是子类的列表（contactList）与右侧字母索引（letterView）；
 * 输入关键字后由子类搜（{@link #obtainSearchResult(String)}），结果经 {@link #setSearchData(String, List)}
 * 显示在搜索结果列表（子类的 {@link #getSearchAdapter()}）中，没有结果时显示"无结果"；清空关键字回到列表。
 * 搜索框得到焦点时隐藏标题栏（{@link #storeTitleView(NavigationBar)} 记下的），失去焦点后恢复。
 */
public abstract class BaseSearchFragment extends BaseTitleFragment {

    static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    protected EditText searchEdit;
    protected ListView contactList;
    protected View letterView;
    protected RecyclerView searchList;
    protected TextView emptyView;
    private NavigationBar mTitleView;

    /**
     * 记下标题栏，搜索时隐藏它
     */
    protected void storeTitleView(NavigationBar titleView) {
        mTitleView = titleView;
    }

    @Override
    public View onCreateContentView() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setHint("搜索");
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        int pad = ScreenUtil.dp2px(12f);
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.setMargins(pad, pad / 2, pad, pad / 2);
        root.addView(searchEdit, searchParams);

        FrameLayout body = new FrameLayout(context);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        contactList = new ListView(context);
        body.addView(contactList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        letterView = buildLetters(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectLetterStr(((TextView) v).getText().toString());
            }
        });
        body.addView(letterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        searchList = new RecyclerView(context);
        searchList.setLayoutManager(new LinearLayoutManager(context));
        searchList.setVisibility(View.GONE);
        body.addView(searchList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("无结果");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(ThemeConfigUtil.getColor("text_placeholder_color"));
        emptyView.setVisibility(View.GONE);
        body.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        initView(root);
        return root;
    }

    /**
     * 右侧字母索引（A-Z 与 #，各一个 TextView）；点一个字母时 onLetter 收到那个 TextView。
     */
    static View buildLetters(Context context, View.OnClickListener onLetter) {
        LinearLayout letters = new LinearLayout(context);
        letters.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < LETTERS.length(); i++) {
            TextView view = new TextView(context);
            view.setText(String.valueOf(LETTERS.charAt(i)));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(onLetter);
            letters.addView(view, new LinearLayout.LayoutParams(ScreenUtil.dp2px(20f), 0, 1f));
        }
        return letters;
    }

    /**
     * 建好内容之后：子类先调 super 再设置自己的列表
     */
    protected void initView(View view) {
        searchList.setAdapter(getSearchAdapter());
        searchEdit.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = s == null ? "" : s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    showList();
                } else {
                    obtainSearchResult(key);
                }
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mTitleView != null) {
                    mTitleView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void showList() {
        searchList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contactList.setVisibility(View.VISIBLE);
    }

    /**
     * 显示搜索结果；没有结果时显示"无结果"
     */
    public void setSearchData(String keyword, List searchData) {
        ABaseSearchAdapter adapter = getSearchAdapter();
        if (adapter != null) {
            adapter.setSearchData(keyword, searchData);
        }
        boolean empty = searchData == null || searchData.isEmpty();
        contactList.setVisibility(View.GONE);
        searchList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * 点了右侧字母索引
     */
    protected abstract void onSelectLetterStr(String letter);

    protected abstract ABaseSearchAdapter getSearchAdapter();

    /**
     * 按关键字（非空）搜，结果交给 setSearchData
     */
    protected abstract void obtainSearchResult(String key);
}
