/*
 * Shows the signed-in user's own account as a header plus a scrolling list of stored extra
 * accounts with an add row, and lets a long press sign either kind out. onCreate binds the
 * fragment to AccountManagerViewState, and onActivityCreated dispatches a load whose result comes
 * back to loadData as the stored list. The header and every account row share one long-press
 * listener, and the view that was pressed is handed to showQuitAccountDialog, whose tag picks how
 * sign-out is done. The cached phone number in toonCloud drives the header subtitle and whether
 * sign-out is offered at all.
 */
package com.syvero.taccount.business.accountmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prinoren.core.LegoConfigService;
import com.syvero.taccount.R;
import com.syvero.taccount.RouterApi;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.syvero.taccount.archframework.layout.BaseFragment;
import com.syvero.taccount.business.CreateAccountActivity;
import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.entitys.ToonAccountInfo;
import com.syvero.taccount.interfaces.NoClickTwiceWrapper;
import com.syvero.taccount.ui.HeadTitleView;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taccount.utils.AccountTheme;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.LayoutHelper;
import com.syvero.taccount.utils.NetworkUtils;
import com.syvero.taccount.utils.ViewUtils;
import com.syvero.taip.Taip;
import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.toon.view.ToastUtils;
import com.syvero.toon.view.navigationBar.INavigationBarBTListener;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeUtil;
import com.syvero.tutils.font.FontConvertUtil;
import com.solbeto.router.Resolve;

import java.util.List;

public class AccountManagerFragment extends BaseFragment implements Promise {
    private HeadTitleView headTitleView;

    private LinearLayout thirdContent;
    private ThirdAccountView addNewThirdAccount;

    private String toonCloud;

    /**
     * Offered only while a phone number is known. Returning true consumes the long press, so the
     * view's click handler does not also fire. The pressed view v, not the menu text, is passed on
     * so its tag decides the sign-out path.
     */
    private View.OnLongClickListener quitOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!TextUtils.isEmpty(getToonCloud())) {
                AppCompatDialog dialog = new AppCompatDialog(v.getContext());
                AppCompatTextView quit = new AppCompatTextView(v.getContext());
                quit.setText(R.string.name_quit_account);
                quit.setTextColor(getResources().getColor(R.color.tc_2));
                quit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                quit.setGravity(Gravity.CENTER);
                dialog.setContentView(quit, LayoutHelper.createFrame(270, 50.0F));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                quit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showQuitAccountDialog(v);
                        dialog.cancel();
                    }
                });
            }
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here, before onActivityCreated dispatches the first load, lets the view state's
        // results reach this fragment; onDestroy undoes it.
        ActionDispatcher.getInstance().bind(AccountManagerActions.class, AccountManagerViewState.class, AccountManagerFragment.this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(ThemeUtil.getColor("backgroundColor"));
        NavigationBar titleBar = new NavigationBar(getContext());
        NavigationBuilder builder = new NavigationBuilder()
                .setTitle(getString(R.string.name_my_account))
                .setType(NavigationBuilder.TYPE_BACK_TITLE)
                .setNavigationBarListener(new INavigationBarBTListener() {
                    @Override
                    public void onBackClick() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onTitleClick(String text) {

                    }
                });
        titleBar.init(builder);
        contentView.addView(titleBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        // A missing key counts as 1. Any other value leaves headTitleView null, which is why every
        // later use checks it first.
        int mainAccount = LegoConfigService.getJsonLoader("/com_syvero_taccount/account_custom.json").getInt("mainAccount", 1);
        if (mainAccount == 1) {
            headTitleView = new HeadTitleView(getContext());
            contentView.addView(headTitleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 74, 0, 0, 12, 0, 0));
        }
        thirdContent = new LinearLayout(getContext());
        thirdContent.setOrientation(LinearLayout.VERTICAL);
        NestedScrollView scrollView = new NestedScrollView(getContext());
        scrollView.addView(thirdContent);
        contentView.addView(scrollView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 12, 0, 0));

        // The add row goes in first; addAccountItem inserts each account at index 0, so account
        // rows always sit above it.
        addNewThirdAccount = new ThirdAccountView(getContext(), true);
        addNewThirdAccount.setTitle(getString(R.string.name_add_account));
        addNewThirdAccount.setContentDescription("addNewThirdAccount");
        thirdContent.addView(addNewThirdAccount, LayoutHelper.createLinear(-1, 50));
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (headTitleView != null) {
            headTitleView.setTitle(getString(R.string.def_headtitle));
            headTitleView.setSubTitle(getToonCloud());
            // A String tag sends the quit dialog down the phone-logout branch, as does the
            // ToonAccountInfo that updateToonAccountInfo later puts in its place.
            headTitleView.setTag(getToonCloud());
            headTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a number already known, a tap does nothing. A login result of 1 re-runs
                    // onFragmentResume to refresh the subtitle.
                    if (TextUtils.isEmpty(getToonCloud())) {
                        RouterApi.openToonCloudLogin(getActivity(), new Resolve<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                if (integer == 1) {
                                    onFragmentResume();
                                }
                            }
                        });
                    }
                }
            });
            headTitleView.setOnLongClickListener(quitOnLongClickListener);
        }

        addNewThirdAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five or more stored accounts, for example exactly five, only the hint toast
                // shows and no create screen opens.
                if (AccountLocalStore.getAccountList().size() >= 5) {
                    ViewUtils.showCenterToast(getString(R.string.max_account_hint));
                    return;
                }
                startActivity(new Intent(getActivity(), CreateAccountActivity.class));
            }
        });
    }

    private void loadThirdAccount() {
        ActionDispatcher.getInstance().dispatch(AccountManagerActions.loadData());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadThirdAccount();
        // The user info replaces the header's String tag with a ToonAccountInfo; both still lead
        // to the phone sign-out branch.
        RouterApi.getUserInfo(new Resolve<ToonAccountInfo>() {

            @Override
            public void call(ToonAccountInfo userInfo) {
                updateToonAccountInfo(userInfo);
            }
        });
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Re-reads the number each time the fragment is resumed, which also shows the refetched
        // value after toonCloud is cleared by a sign-out.
        if (headTitleView != null) {
            headTitleView.setSubTitle(getToonCloud());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionDispatcher.getInstance().unBind(AccountManagerActions.class);
        ViewUtils.cancelCenterToast();
    }

    /**
     * A 1px separator pinned to the bottom edge; its FrameLayout params only apply inside a
     * FrameLayout such as ThirdAccountView.
     */
    private View getLine() {
        View line = new View(getContext());
        line.setBackgroundColor(ThemeUtil.getColor("separator_color"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.gravity = Gravity.BOTTOM;
        line.setLayoutParams(layoutParams);
        return line;
    }

    /**
     * Builds a 270 x 122 dialog: the message near the top, a divider at 68dp, and two 135-wide
     * buttons along the bottom that together fill the 270 width, split by a vertical line.
     */
    private void showQuitAccountDialog(final View from) {
        final AppCompatDialog dialog = new AppCompatDialog(from.getContext(), R.style.TransparentDialog);
        FrameLayout contentView = new FrameLayout(from.getContext());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AndroidUtils.dp(8.0F));
        background.setColor(Color.WHITE);
        contentView.setBackground(background);
        AppCompatTextView ensure = new AppCompatTextView(from.getContext());
        ensure.setText(R.string.quit_account_ensure);
        ensure.setTextColor(0xff4a4a4a);
        ensure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        ensure.setGravity(Gravity.CENTER);
        contentView.addView(ensure, LayoutHelper.createFrame(212, -2.0F, Gravity.CENTER_HORIZONTAL, 0.0F, 24.0F, 0.0F, 0.0F));

        AppCompatTextView cancel = new AppCompatTextView(from.getContext());
        cancel.setText(R.string.cancel);
        cancel.setTextColor(0xff4a4a4a);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cancel.setGravity(Gravity.CENTER);
        contentView.addView(cancel, LayoutHelper.createFrame(135, 50, Gravity.BOTTOM));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        AppCompatTextView ok = new AppCompatTextView(from.getContext());
        ok.setText(R.string.confirm_ensure);
        ok.setTextColor(AccountTheme.getColor(AccountTheme.COLOR_DIALOG_TEXT_PRIMARY));
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        ok.setGravity(Gravity.CENTER);
        contentView.addView(ok, LayoutHelper.createFrame(135, 50, Gravity.BOTTOM | Gravity.END));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag of the long-pressed view picks the branch: a NewAccount row is revoked
                // remotely, the header's String or ToonAccountInfo is signed out by phone. Any
                // other tag, including none, runs neither branch and the dialog stays open.
                final Object account = from.getTag();
                if (account instanceof NewAccount) {
                    // With no network only a toast shows, and the account is kept.
                    if (!NetworkUtils.isConnected()) {
                        ViewUtils.showCenterToast(getString(R.string.net_no_work));
                    } else {
                        // For example, a taip url ending in "/" gives ".../revokeIC".
                        String url = ((NewAccount) account).getTaipUrl() + "revokeIC";
                        Taip.revokeIC(url, new TaipCallback<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                if (getActivity() != null) {
                                    // The callback may arrive off the UI thread, and logoutAccount
                                    // removes views, so it is posted back to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            logoutAccount((NewAccount) account);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage, Throwable t) {
                                // As with the response, a failure that arrives after the fragment
                                // is detached is dropped.
                                if (getActivity() != null) {
                                    ViewUtils.showCenterToast(getString(R.string.tcloud_logout_error));
                                }
                            }
                        });
                    }
                    // The dialog closes at once, before the revoke reply arrives.
                    dialog.cancel();
                } else if (account instanceof String || account instanceof ToonAccountInfo) {
                    try {
                        RouterApi.logoutTCloud(new Resolve<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                // A result of 0 only adds an error toast; the cached number is
                                // still cleared and the header refreshed, just as when the call
                                // throws.
                                if (integer == 0) {
                                    ToastUtils.showTextToast(getString(R.string.tcloud_logout_error),getContext());
                                }
                                toonCloud = null;
                                dialog.cancel();
                                onFragmentResume();
                            }
                        });
                    } catch (Exception e) {
                        toonCloud = null;
                        dialog.cancel();
                        onFragmentResume();
                    }
                }
            }
        });
        View line = new View(getContext());
        line.setBackgroundColor(0xffd6d6d6);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(0, AndroidUtils.dp(68.0F), 0, 0);
        contentView.addView(line, layoutParams);
        View verticalLine = new View(getContext());
        verticalLine.setBackgroundColor(0xffd6d6d6);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.setMargins(0, AndroidUtils.dp(68.0F), 0, 0);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        contentView.addView(verticalLine, layoutParams2);
        dialog.setContentView(contentView, LayoutHelper.createFrame(270, 122.0F));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    @ActionResolve("AccountManagerActions_LOAD_DATA")
    public void loadData(LightBundle bundle) {
        // The list is the one AccountManagerViewState.loadData put under this key from the local
        // store. Each kept account is inserted at the top, so the last in the list ends up first:
        // [A, B] shows B, A, then the add row.
        List<NewAccount> list = (List<NewAccount>) bundle.getValue("S_ACCOUNT_LIST");
        // Accounts whose taip url is an http address are not listed
        for (NewAccount account : list) {
            if (!account.getTaipUrl().startsWith("http")) {
                addAccountItem(account);
            }
        }
    }

    @ActionResolve("AccountManagerActions_ADD_NEW_ACCOUNT")
    public void addNewAccount(LightBundle bundle) {
        // The view state passes the payload through unchanged, so this is the account the
        // dispatcher put under this key.
        NewAccount account = (NewAccount) bundle.getValue("A_ADD_NEW_ACCOUNT");
        addAccountItem(account);
    }

    private void logoutAccount(NewAccount account) {
        // The store entry is removed first; then the row whose tag is this same object (identity,
        // not equals) is removed. Only the first match goes, which works because the long press
        // passed that row's own tag.
        AccountLocalStore.removeAccount(account);
        final int count = this.thirdContent.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = this.thirdContent.getChildAt(i);
            Object tag = item.getTag();
            if (account == tag) {
                this.thirdContent.removeViewAt(i);
                break;
            }
        }
        ViewUtils.showCenterToast(getString(R.string.quit_success));
    }

    @ActionResolve("AccountManagerActions_UPDATA_ACCOUNT_INFO")
    public void updataAccountInfo(LightBundle args) {
        // A null value is ignored by updateToonAccountInfo, leaving the header as it is.
        ToonAccountInfo toonAccount = (ToonAccountInfo) args.getValue("A_TOON_ACCOUNT_INFO");
        updateToonAccountInfo(toonAccount);

    }

    /**
     * Loads the avatar and makes the account info the header's tag, so later sign-outs from the
     * header take the phone branch.
     */
    public void updateToonAccountInfo(ToonAccountInfo toonAccount) {
        if (toonAccount != null && headTitleView != null) {
            headTitleView.loadHead(toonAccount.getHeadUrl());
            headTitleView.setTag(toonAccount);
        }
    }

    private void addAccountItem(final NewAccount account) {
        final ThirdAccountView item = new ThirdAccountView(getContext(), true);
        // Index 0 puts the new row above existing rows and the add row.
        thirdContent.addView(item, 0, LayoutHelper.createLinear(-1, 50));
        item.setTitle(account.getName());
        item.setTag(account);
        // The wrapper guards the row against a double tap opening two pages.
        item.setOnClickListener(new NoClickTwiceWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String naap = account.getIndexNaap();
                if (!TextUtils.isEmpty(naap)) {
                    // An http index address opens as it is; anything else is first turned into a
                    // full address by the account. An empty one only shows a toast naming the
                    // account.
                    if (naap.startsWith("http")) {
                        RouterApi.openWeb(getActivity(), naap);
                    } else {
                        naap = account.getRequestTaipUrlWithNaap(naap);
                        RouterApi.openWeb(getActivity(), naap);
                    }
                } else {
                    ViewUtils.showCenterToast(String.format(getString(R.string.account_pasted), account.getName()));
                }
            }
        }));
        item.setOnLongClickListener(quitOnLongClickListener);
    }


    @Override
    public void resolve(String action, LightBundle args) {

    }

    /**
     * Failed actions from the bound view state surface only as a toast of their message.
     */
    @Override
    public void reject(String action, int error, String msg) {
        ViewUtils.showCenterToast(msg);
    }

    /**
     * Fetches the phone number only while the cache is null or empty, so clearing toonCloud after
     * sign-out makes the next call fetch again.
     */
    private String getToonCloud() {
        if (TextUtils.isEmpty(toonCloud)) {
            toonCloud = RouterApi.getPhoneNum();
        }
        return toonCloud;
    }

    private class ThirdAccountView extends FrameLayout {
        private final AppCompatTextView title;

        /**
         * With a border, a bottom separator from getLine is added after the title and arrow views.
         */
        public ThirdAccountView(@NonNull Context context, boolean hasBorder) {
            this(context);
            if (hasBorder) {
                addView(getLine());
            }
        }

        public ThirdAccountView(@NonNull Context context) {
            super(context);
            this.setBackgroundColor(ThemeUtil.getColor("list_background_color"));
            title = new AppCompatTextView(getContext());
            title.setTextColor(ThemeUtil.getColor("text_main_color"));
            title.setGravity(Gravity.CENTER_VERTICAL);
            // Text size comes from the font setting, falling back to 16sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontConvertUtil.getRealIntValue("DX1", 16));
            AppCompatImageView jumpView = new AppCompatImageView(getContext());
            jumpView.setImageResource(R.drawable.taccount_ic_jump);
            // The title spans the row with a 16dp left inset; the 6 x 10 arrow sits at the end
            // with a 16dp right inset.
            addView(title, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -1.0F, Gravity.CENTER_VERTICAL, 16.0F, 0.0F, 0.0F, 0.0F));
            addView(jumpView, LayoutHelper.createFrame(6, 10.0F, Gravity.CENTER_VERTICAL | Gravity.END, 0.0F, 0.0F, 16.0F, 0.0F));
        }

        void setTitle(String title) {
            this.title.setText(title);
        }
    }
}
