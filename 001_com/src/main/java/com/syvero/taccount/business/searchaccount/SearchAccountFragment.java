/*
 * Builds a search screen entirely in code: a themed search bar with an input, a clear icon and a
 * cancel label, above a SearchContentView that lists results. Each text change posts a filter pass
 * to the main thread that clears the shared filter list, refills it from originDatas and hands it
 * to the content view with the keyword. Clicking a result either opens a web page or dispatches an
 * addTaipUrl action, depending on a locally stored account and the URL prefix. onViewCreated hides
 * the list head and shows the keyboard, and onDestroyView restores the head, detaches the watcher
 * and hides the keyboard.
 */
package com.syvero.taccount.business.searchaccount;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvero.taccount.R;
import com.syvero.taccount.RouterApi;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.syvero.taccount.archframework.layout.BaseFragment;
import com.syvero.taccount.business.CreateAccountActivity;
import com.syvero.taccount.business.newaccount.NewAccountListActions;
import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.entitys.TaipAccountItem;
import com.syvero.taccount.ui.SearchContentView;
import com.syvero.taccount.ui.component.listview.BaseRecyclerAdapter;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taccount.utils.AccountTheme;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.Condition;
import com.syvero.taccount.utils.DispatcherProxy;
import com.syvero.taccount.utils.LayoutHelper;
import com.syvero.taccount.utils.SystemServiceManager;
import com.syvero.taccount.utils.ViewUtils;
import com.syvero.tutils.ChangeCursorUtils;
import com.syvero.tutils.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索账号
 */
public class SearchAccountFragment extends BaseFragment implements TextWatcher {

    private AppCompatEditText input;
    private AppCompatImageView deleteIcon;
    private AppCompatTextView cancel;

    /**
     * Starts empty so a filter pass before setDatas yields an empty result rather than failing;
     * setDatas replaces this reference, so the caller's list is the one read on every later pass.
     */
    private List<TaipAccountItem> originDatas = new ArrayList<>();
    /**
     * One instance, created in onCreate, is cleared and refilled on every pass and passed to
     * searchContentView.updata each time.
     */
    private List<TaipAccountItem> filter;

    private SearchContentView searchContentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout content = new LinearLayout(getContext());
        content.setClickable(true);//防止穿透
        content.setOrientation(LinearLayout.VERTICAL);

        content.addView(getSearchBar(), LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 56));

        searchContentView = new SearchContentView(getContext());

        content.addView(searchContentView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return content;
    }

    /**
     * Assigns the cancel, deleteIcon and input fields that onViewCreated attaches listeners to, so
     * it has to run from onCreateView first.
     */
    private View getSearchBar() {

        FrameLayout search = new FrameLayout(getContext());
        search.setBackgroundColor(ThemeUtil.getColor("navBar_backgroundColor"));

        View view = new View(getContext());
        // Rounded background drawn as its own view behind the input; its right margin of 66 leaves
        // room for the cancel label at the end.
        search.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                36,
                Gravity.CENTER_VERTICAL,
                16,
                0,
                66,
                0));
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setColor(ThemeUtil.getColor("navBar_searchBackgroundColor"));
        drawable1.setCornerRadius(AndroidUtils.dp(4));
        view.setBackground(drawable1);

        cancel = new AppCompatTextView(getContext());
        search.addView(cancel, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL,
                0,
                0,
                12,
                0));
        cancel.setText(R.string.name_cancel);
        cancel.setTextColor(ThemeUtil.getColor("navBar_rightTitleColor"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        AppCompatImageView searchIcon = new AppCompatImageView(getContext());
        // Icon spans 24 to 40 from the left edge, which is why the input below starts at 46.
        search.addView(searchIcon, LayoutHelper.createFrame(16, 16, Gravity.CENTER_VERTICAL, 24, 0, 0, 0));
        searchIcon.setImageResource(R.drawable.taccount_ic_search);

        deleteIcon = new AppCompatImageView(getContext());
        // With a right margin of 72 and a width of 16 the icon covers 72 to 88 from the right,
        // matching the input's right margin of 88 so typed text never runs under it.
        search.addView(deleteIcon, LayoutHelper.createFrame(16, 16, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 72, 0));
        deleteIcon.setImageResource(R.drawable.taccount_ic_cancel);
        // Hidden until afterTextChanged sees non-empty text.
        deleteIcon.setVisibility(View.GONE);

        input = new AppCompatEditText(getContext());
        input.setBackground(null);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        input.setHint(R.string.name_search);
        input.setHintTextColor(ThemeUtil.getColor("navBar_searchPlaceholderColor"));
        input.setTextColor(ThemeUtil.getColor("text_main_color"));
        ChangeCursorUtils.setCursorDrawableColor(input);
        input.setSingleLine(true);
        ViewUtils.setCursorColor(input, AccountTheme.getColor(AccountTheme.COLOR_TEXT_ACCENT));

        search.addView(input, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL, 46, 0, 88, 0));

        /* 下边界 */
        View line = new View(getContext());
        line.setBackgroundColor(ThemeUtil.getColor("navBar_separatorColor"));
        // FrameLayout.LayoutParams takes raw pixels, so this separator is exactly one pixel high.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.BOTTOM;
        line.setLayoutParams(params);
        search.addView(line);

        return search;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Hides the list head while searching; onDestroyView dispatches the matching true.
        ActionDispatcher.getInstance().dispatch(NewAccountListActions.changeHeadShow(false));

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher, so the list resets to every
                // non-type-1 item and the icon hides again.
                input.setText("");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared before leaving the screen; the cast needs the host to be a
                // CreateAccountActivity, otherwise it throws ClassCastException.
                ViewUtils.clearFocus(input);
                if (getActivity() != null) {
                    ((CreateAccountActivity) getActivity()).popBackStack();
                }
            }
        });
        input.addTextChangedListener(this);
        searchContentView.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TaipAccountItem>() {
            @Override
            public void onItemClick(View view, int position, TaipAccountItem item) {
                // A stored account with a non-empty indexNaap takes priority over the item's own
                // URL.
                NewAccount account = AccountLocalStore.getExistsAccount(item.getTaipUrl());
                if (account != null) {
                    String indexNaap = account.getIndexNaap();
                    if (!Condition.isEmpty(indexNaap)) {
                        // A full http or https indexNaap is opened as is; any other value is
                        // appended to the stored taipUrl, so indexNaap "abc" opens taipUrl +
                        // "?naap=abc".
                        if (indexNaap.startsWith("http")) {
                            RouterApi.openWeb(getActivity(), indexNaap);
                            return;
                        }
                        String taipUrl = account.getRequestTaipUrlWithNaap(indexNaap);
                        RouterApi.openWeb(getActivity(), taipUrl);
                        return;
                    }
                }

                //如果这个url是http开头的就走web打开页面
                if (item.getTaipUrl().startsWith("http")) {
                    RouterApi.openWeb(getActivity(), item.getTaipUrl());
                } else {
                    // Reached only when no stored naap applies and the URL is not http-based.
                    ActionDispatcher.getInstance().dispatch(NewAccountListActions.addTaipUrl(getActivity(), item.getTaipUrl()));
                }
            }
        });
        // A tap on the results area that no item handles behaves exactly like pressing cancel.
        searchContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.performClick();
            }
        });

        SystemServiceManager.showIME(input);
    }

    public void setDatas(List<TaipAccountItem> datas){
        this.originDatas = datas;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {

        // The pass runs later on the main thread, not inside the callback, and rebuilds the list
        // from scratch, so only the latest pass decides what is shown.
        DispatcherProxy.postMain(new Runnable() {
            @Override
            public void run() {
                String keyword = s.toString();
                filter.clear();
                for (TaipAccountItem originData : originDatas) {
                    // Items of type 1 are skipped whatever the keyword, even when it is empty.
                    if(originData.getItemType() == 1){
                        continue;
                    }
                    // The match is case-sensitive: keyword "Acc" keeps "My Account" but drops "my
                    // account"; an empty keyword keeps every remaining item.
                    if (Condition.isEmpty(keyword) || originData.getTitle().contains(keyword)) {
                        filter.add(originData);
                    }
                }

                searchContentView.updata(filter, keyword);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Delete icon shows only while the field holds text.
        deleteIcon.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActionDispatcher.getInstance().dispatch(NewAccountListActions.changeHeadShow(true));
        // Detaches this fragment as the watcher so a view that is being destroyed no longer
        // triggers filter passes, then hides the keyboard.
        input.removeTextChangedListener(this);
        SystemServiceManager.hideIME(input);
    }
}
