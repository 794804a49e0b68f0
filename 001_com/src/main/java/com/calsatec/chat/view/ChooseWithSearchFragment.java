/*
 * Builds a search-and-pick screen entirely in code. A single-line search box sits above a weighted
 * area that stacks three views: a result list, a centered empty hint that starts hidden, and a
 * right-aligned letter index. onCreateContentView creates every shared view and the adapter first,
 * then calls the subclass's initView, then setViewListener, so subclasses can use all fields
 * inside initView. Each edit of the box is trimmed. An empty key resets the results through
 * resetAdapter; any other key goes to onSearchKeyChanged. Letter taps go to onSelectLetter with
 * the tapped text.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatec.chat.adapter.ChatChooseSendSearchAdapter;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.view.AfterTextChangedWatcher;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.List;

/**
 * 带搜索框的选择页基类：上面是搜索框（mRlSearch / mEtSearch），下面的区域（mViewGroup）里是搜索结果列表
 * （mRecyclerView，联系人与群，{@link ChatChooseSendSearchAdapter}）、空结果提示（mEmptyView）和右侧的字母索引
 * （mLetterListView），子类在 {@link #initView(View)} 中往 mViewGroup 里加自己的内容。输入变化时调
 * {@link #onSearchKeyChanged(String)}，清空时 {@link #resetAdapter()} 回到子类自己的内容。
 */
public abstract class ChooseWithSearchFragment extends BaseTitleFragment {

    View mLetterListView;
    RelativeLayout mRlSearch;
    EditText mEtSearch;
    RelativeLayout mViewGroup;
    RecyclerView mRecyclerView;
    TextView mEmptyView;
    /**
     * Created before initView runs, so subclasses can already use it there; resetAdapter and
     * showEmptyView assume the views and this adapter exist.
     */
    SearchAdapter mSearchAdapter;

    /**
     * 搜索结果列表：可按一种结果（1 联系人、2 群）放入
     */
    static class SearchAdapter extends ChatChooseSendSearchAdapter {
        SearchAdapter(Context context) {
            super(context);
        }

        /**
         * Wraps one list in a SparseArray keyed by its type, so a single kind of result can go
         * through the adapter's SparseArray form; e.g. type 2 with three groups becomes one entry
         * {2: three groups}.
         */
        void setSearchResult(int type, List list) {
            SparseArray<List> lists = new SparseArray<>();
            lists.put(type, list);
            setSearchResult(lists);
        }
    }

    @Override
    public View onCreateContentView() {
        Context context = getActivity();
        // Without an attached activity no views can be built, so no content is returned and none
        // of the fields are set.
        if (context == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mRlSearch = new RelativeLayout(context);
        // 8 dp in pixels; the box gets twice that (16 dp) on the left and right and 8 dp on the
        // top and bottom.
        int pad = ScreenUtil.dp2px(8f);
        mRlSearch.setPadding(pad * 2, pad, pad * 2, pad);
        mEtSearch = new EditText(context);
        mEtSearch.setSingleLine(true);
        mEtSearch.setHint("搜索");
        mEtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mRlSearch.addView(mEtSearch, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mRlSearch);

        mViewGroup = new RelativeLayout(context);
        // Height 0 with weight 1 makes this area take all the vertical space left under the search
        // bar.
        root.addView(mViewGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mViewGroup.addView(mRecyclerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(ThemeConfigUtil.getColor("text_placeholder_color"));
        // Stays hidden until showEmptyView makes it visible; resetAdapter hides it again.
        mEmptyView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mViewGroup.addView(mEmptyView, emptyParams);
        // The listener casts the clicked view to TextView, so it must only be set on TextView
        // items.
        mLetterListView = BaseSearchFragment.buildLetters(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectLetter(((TextView) v).getText().toString());
            }
        });
        RelativeLayout.LayoutParams letterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Pinned to the right edge on top of the list, which fills the whole area.
        letterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mViewGroup.addView(mLetterListView, letterParams);

        mSearchAdapter = new SearchAdapter(context);
        // Order matters: initView gets the root only after every shared view and the adapter
        // exist, and the text watcher is added after that.
        initView(root);
        setViewListener();
        return root;
    }

    /**
     * 子类往 mViewGroup 里加自己的内容
     */
    abstract void initView(View view);

    /**
     * 点了字母索引；子类按需定位
     */
    protected void onSelectLetter(String letter) {
    }

    /**
     * 搜索词变了（非空）；子类按需去搜
     */
    protected void onSearchKeyChanged(String key) {
    }

    public void setViewListener() {
        mEtSearch.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that a key of only spaces counts as empty and resets the results
                // instead of starting a search.
                String key = s == null ? "" : s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    resetAdapter();
                } else {
                    onSearchKeyChanged(key);
                }
            }
        });
    }

    /**
     * 回到没有搜索的状态：结果列表清空、空提示隐藏
     */
    protected void resetAdapter() {
        // Clears both the search key held by the adapter and its result data.
        mSearchAdapter.setSearchContent("");
        mSearchAdapter.setSearchResult(null);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 搜索框失去焦点并收起键盘
     */
    public void clearOnFocus() {
        // Returns quietly when called before onCreateContentView has built the box.
        if (mEtSearch == null) {
            return;
        }
        mEtSearch.clearFocus();
        // The keyboard is hidden only while the fragment still has an activity; focus is cleared
        // in either case.
        InputMethodManager imm = getActivity() == null ? null
                : (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    public void showSearchLoadingDialog(String content) {
        showLoadingDialog(true, content);
    }

    /**
     * 显示空结果提示（textRes 为提示文字，iconRes 不为 0 时作提示上方的图标），隐藏结果列表
     */
    public void showEmptyView(boolean isSearch, int textRes, int iconRes) {
        // textRes must be a string resource id; an iconRes of 0 passes no drawable, so no icon is
        // drawn above the text.
        mEmptyView.setText(textRes);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // The letter index is hidden only for search results; otherwise its visibility is left as
        // it was.
        if (isSearch) {
            mLetterListView.setVisibility(View.GONE);
        }
    }
}
