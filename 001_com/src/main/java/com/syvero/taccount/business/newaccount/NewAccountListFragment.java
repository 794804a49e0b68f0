/*
 * Shows the list of accounts that can be added, grouped under letter headers, with a search bar
 * and an add button. onCreate binds this fragment as the Promise for NewAccountListActions handled
 * by NewAccountListViewState, and onDestroy unbinds it. onViewCreated dispatches loadData.
 * Resolved results come back through the @ActionResolve methods, matched by action name, and
 * failures come back through reject. Tapping an account opens its stored entry page, opens a plain
 * http URL, or dispatches addTaipUrl with "getProxyInfo" appended to the account's URL.
 */
package com.syvero.taccount.business.newaccount;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvero.taccount.R;
import com.syvero.taccount.RouterApi;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.syvero.taccount.archframework.layout.BaseFragment;
import com.syvero.taccount.business.AddAccountActivity;
import com.syvero.taccount.business.CreateAccountActivity;
import com.syvero.taccount.business.accountmanager.AccountManagerFragment;
import com.syvero.taccount.business.searchaccount.SearchAccountFragment;
import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.entitys.TaipAccountItem;
import com.syvero.taccount.ui.AccountListContentView;
import com.syvero.taccount.ui.component.listview.BaseRecyclerAdapter;
import com.syvero.taccount.utils.ALog;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.Condition;
import com.syvero.taccount.utils.LayoutHelper;
import com.syvero.taccount.utils.ViewUtils;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeUtil;
import com.solbeto.router.Resolve;

import java.util.List;
import java.util.Map;

public class NewAccountListFragment extends BaseFragment implements Promise {
    /**
     * Holds the displayed rows; the search bar hands its current data to the search screen.
     */
    private AccountListContentView contactsView;
    /**
     * Kept as a field so changeHeadShow can hide or show it later.
     */
    private View searchBar;

    @Override public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Must be paired with the unBind in onDestroy, or the dispatcher keeps delivering results
        // to a destroyed fragment.
        ActionDispatcher.getInstance().bind(NewAccountListActions.class, NewAccountListViewState.class, this);
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        LinearLayout content = new LinearLayout(getContext());
        content.setClickable(true);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ThemeUtil.getColor("backgroundColor"));

        NavigationBar navigationBar = new NavigationBar(getContext());
        navigationBar.init(new NavigationBuilder()
                .setTitle(getString(R.string.name_add_account))
                .setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setRightResName("taccount_ic_add")
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        startActivity(new Intent(getActivity(), AddAccountActivity.class));
                    }

                    @Override
                    public void onBackClick() {
                        if (getActivity() != null) getActivity().onBackPressed();
                    }

                    @Override
                    public void onTitleClick(String text) {

                    }
                }));
        content.addView(navigationBar, LayoutHelper.createLinear(-1, 48));
        searchBar = getSearchBar();
        content.addView(searchBar, LayoutHelper.createLinear(-1, 56));
        View line = new View(getContext());
        line.setBackgroundColor(ThemeUtil.getColor("separator_color"));
        content.addView(line, LayoutHelper.createFrame(-1, 1f, Gravity.CENTER_VERTICAL,
                0f, 0f, 0f, 2f));
        contactsView = new AccountListContentView(getContext());
        content.addView(contactsView, LayoutHelper.createLinear(-1, -1));

        return content;
    }

    /**
     * Builds a search bar that only looks like one: a rounded background view with a centered
     * label and icon. Tapping it opens SearchAccountFragment instead of accepting typed text.
     */
    private View getSearchBar() {
        FrameLayout search = new FrameLayout(getContext());
        search.setBackgroundColor(ThemeUtil.getColor("backgroundColor"));
        search.setPadding(AndroidUtils.dp(16), AndroidUtils.dp(10), AndroidUtils.dp(16), AndroidUtils.dp(10));
        View view = new View(getContext());
        search.addView(view);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeUtil.getColor("navBar_searchBackgroundColor"));
        drawable.setCornerRadius(AndroidUtils.dp(4));
        view.setBackground(drawable);

        AppCompatTextView title = new AppCompatTextView(getContext());
        search.addView(title, LayoutHelper.createFrame(-2, -2f, Gravity.CENTER, 16f, 0f, 0f, 0f));
        title.setText(R.string.name_search);
        title.setTextColor(ThemeUtil.getColor("navBar_searchPlaceholderColor"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        AppCompatImageView icon = new AppCompatImageView(getContext());
        search.addView(icon, LayoutHelper.createFrame(16, 16f, Gravity.CENTER, 0f, 0f, 16f, 0f));
        icon.setImageResource(R.drawable.taccount_ic_search);

        // The listener is on the inner background view, which fills the frame inside its padding,
        // not on the frame itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAccountFragment searchAccountFragment = new SearchAccountFragment();
                // Hands over the rows already loaded, so the search screen starts from the same
                // list.
                searchAccountFragment.setDatas(contactsView.getDatas());
                // The host activity is cast to CreateAccountActivity; any other host throws
                // ClassCastException here.
                if (getActivity() != null) ((CreateAccountActivity) getActivity()).addFragment(searchAccountFragment, false);
            }
        });
        return search;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        contactsView.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TaipAccountItem>() {
            @Override
            public void onItemClick(View view, int position, TaipAccountItem taipAccountItem) {
                // only account rows (type 2) react, letter headers are type 1
                if (taipAccountItem.getItemType() == 2) {
                    // An account already in local storage with a non-empty indexNaap takes
                    // priority. An indexNaap starting with "http" is opened as is, and any other
                    // value is combined with the account's URL by getRequestTaipUrlWithNaap.
                    NewAccount existsAccount = AccountLocalStore.getExistsAccount(taipAccountItem.getTaipUrl());
                    if (existsAccount != null) {
                        String indexNaap = existsAccount.getIndexNaap();
                        if (!Condition.isEmpty(indexNaap)) {
                            if (indexNaap.startsWith("http")) {
                                RouterApi.openWeb(getActivity(), indexNaap);
                            } else {
                                RouterApi.openWeb(getActivity(), existsAccount.getRequestTaipUrlWithNaap(indexNaap));
                            }
                            return;
                        }
                    }
                    if (taipAccountItem.getTaipUrl().startsWith("http")) {
                        RouterApi.openWeb(getActivity(), taipAccountItem.getTaipUrl());
                    } else {
                        ActionDispatcher.getInstance().dispatch(NewAccountListActions.addTaipUrl(getActivity(), taipAccountItem.getTaipUrl() + "getProxyInfo"));
                    }
                }
            }
        });
        // Starts the first load; the result arrives in loadData below, or reject on failure.
        ActionDispatcher.getInstance().dispatch(NewAccountListActions.loadData());
    }

    @Override public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        ActionDispatcher.getInstance().unBind(NewAccountListActions.class);
    }

    /**
     * Receives the flat list of header and account rows plus a map from letter to header position,
     * both built by NewAccountListViewState.loadData. The list update is scheduled 100 ms later
     * through TaskDispatcher.postMainDelayed.
     */
    @ActionResolve("NewAccountActions_LOAD_DATA")
    public void loadData(LightBundle payload) {
        final List<TaipAccountItem> datas = (List<TaipAccountItem>) payload.getValue("S_ACCOUNT_LIST");
        final Map<String, Integer> indexs = (Map<String, Integer>) payload.getValue("S_ACCOUNT_LETTER_INDEXS_MAP");
        TaskDispatcher.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                    contactsView.updata(datas, indexs);
            }
        }, 100);
    }

    @ActionResolve("NewAccountActions_CHANGE_HEAD_SHOW")
    public void changeHeadShow(LightBundle payload) {
        // Defaults to showing the search bar when the payload has no flag.
        boolean show = payload.getBoolean("A_CHANGE_HEAD_SHOW", true);
        searchBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @ActionResolve("ADD_TAIP_URL")
    public void addTaipUrl(LightBundle payload) {
        // Both flags default to false when the payload lacks them.
        boolean isSuc = payload.getBoolean("S_ADD_TAIP_STATE", false);
        boolean isAutoAuth = payload.getBoolean("S_IS_AUTO_AUTH", false);
        String text = isSuc ? getString(R.string.taip_add_succeed) : getString(R.string.taip_add_fail);
        // If the activity is null with auto auth and success, this branch is skipped. The else-if
        // then shows the toast, and its own null check skips the pop.
        if (isAutoAuth && isSuc && getActivity() != null) {
            ((CreateAccountActivity) getActivity()).popBackStackTo(AccountManagerFragment.class);
        } else if (isSuc) {
            ViewUtils.showCenterToast(text);
            if (getActivity() != null) ((CreateAccountActivity) getActivity()).popBackStackTo(AccountManagerFragment.class);
        }
    }

    @Override
    public void resolve(String identify, LightBundle result) {

    }

    /**
     * Maps error codes to user feedback. -1080 is the code the view state uses when there is no
     * network. 404 reports a bad URL. -90000 asks the user through userQuitNoPassword, and a
     * result of 1 logs out and closes the activity. Any other code is shown as "code : message".
     * Every rejection is also logged.
     */
    @Override
    public void reject(String identify, int errorCode, String message) {
        if (errorCode == -1080) {
            ViewUtils.showCenterToast(getString(R.string.net_no_work));
        } else if (errorCode == 404) {
            ViewUtils.showCenterToast(getString(R.string.taip_url_error));
        } else if (errorCode == -90000) {
            RouterApi.userQuitNoPassword(new Resolve<Integer>() {
                @Override public void call(Integer result) {
                    if (1 == result) {
                        RouterApi.logout(getActivity());
                        if (getActivity() != null) getActivity().finish();
                    }
                }
            });
        } else {
            ViewUtils.showCenterToast(errorCode + " : " + message);
        }
        ALog.e("NewAccountListFragment", "Action Reject : " + message);
    }
}
