/*
 * Builds the mail settings screen: a RecyclerView of the user's mail accounts, followed by a
 * column of arrow rows and separator lines that open other screens. The account list loads
 * asynchronously. onCreateContentView binds this fragment with TmailSettingAction and
 * TmailSettingViewState on the ActionDispatcher and dispatches the list action, and the result
 * comes back to getTemailList. onDestroyView removes that binding. Most click handlers share the
 * mClickEnabled flag so one tap opens one screen, and onResume, onShow and onHiddenChanged set it
 * back to true. refreshSkin reapplies theme colours to the fixed views and each row builder, and
 * onResume calls it again only when the theme resource id has changed.
 */
package com.calsatec.notification.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.itemholder.itemView.ItemLine;
import com.calsatec.chat.itemholder.itemView.ItemLineArrow;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.module.view.TmailMessageNoticeSettingFragment;
import com.calsatec.notification.adapter.TmailSettingAdapter;
import com.calsatec.notification.assistantsetting.AssistantSettingFragment;
import com.calsatec.notification.contract.TmailSettingContract;
import com.calsatec.notification.presenter.TmailSettingPresenter;
import com.calsatec.notification.utils.NoticeCommonUtil;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.sdk.message.UserTamil;

import java.util.List;

public class TmailSettingFragment extends BaseTitleFragment implements TmailSettingContract.View, Promise {

    TextView tvAddDes;
    TextView certManager;
    private ImageView mCertTipImage;
    private TextView mCertTipDes;

    /**
     * 此处默认为false，互斥用户某个不正常操作
     */
    private boolean mClickEnabled = false;
    /**
     * Request code handed to openBackupManager when the backup-manager row is tapped; nothing in
     * this class reads it back.
     */
    private static final int REQUEST_CODE_BKM = 1002;

    private TmailSettingAdapter mAdapter;
    private TmailSettingContract.Presenter mPresenter;
    NavigationBuilder mTmailSettingNavigationBuilder;
    /**
     * Separator builders are kept as fields so refreshSkin can recolour them; mTemailSepLines sits
     * under the account list and getTemailList hides it when there are no accounts.
     */
    ItemLine.Builder mTemailSepLines, itemLine1, itemLine3, itemLine5, itemLine6, itemLine7;
    /**
     * Arrow-row builders, kept for refreshSkin; each row's click handler is attached when the row
     * is built in onCreateContentView.
     */
    ItemLineArrow.Builder temailAddItem, notice, skin, language, secretManager, assistantSetting, feedbackView, about;
    View containerView, cpView;
    TextView commonSetting;
    /**
     * Theme resource id recorded by the last refreshSkin; onResume passes it to
     * ThemeConfigUtil.isSkinChange to decide whether colours must be reapplied.
     */
    private String mCurrentResourceId;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(
            NavigationBuilder builder) {
        // A null builder is replaced so the title, back listener and bar type can still be set on
        // something.
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setTitle(getString(R.string.setting));
        builder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                // getActivity is null once the fragment is detached, and the back tap is then
                // ignored.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        // Saved so refreshSkin can re-init the navigation bar with the same title, listener and
        // type after a theme change.
        mTmailSettingNavigationBuilder = builder;
        return mTmailSettingNavigationBuilder;
    }

    @Override
    public View onCreateContentView() {
        containerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_tmail_setting, null);
        // The binding must be in place before the dispatch below, or the get_temail_list result
        // would have nowhere to go; onDestroyView undoes it.
        ActionDispatcher.getInstance().bind(TmailSettingAction.class, TmailSettingViewState.class, this);
        cpView = containerView.findViewById(R.id.setting_cp_manager);
        cpView.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                // Clearing the flag before opening the backup manager makes repeated taps do
                // nothing until onResume, onShow or onHiddenChanged sets it again.
                if (mClickEnabled) {
                    mClickEnabled = false;
                    MessageModel.getInstance().openBackupManager(getActivity(), REQUEST_CODE_BKM);
                }
            }
        });
        certManager = (TextView) containerView.findViewById(R.id.tv_tmail_selected_secret);
        mCertTipImage = (ImageView)containerView.findViewById(R.id.session_secret_tip_icon);
        mCertTipDes = (TextView)containerView.findViewById(R.id.session_secret_tip_des);
        RecyclerView tmailListView = (RecyclerView) containerView.findViewById(R.id.rcv_tmail_setting_cardlist);
        tmailListView.setNestedScrollingEnabled(false);
        tvAddDes = containerView.findViewById(R.id.tmail_setting_add_des);
        LinearLayout mTmailSettingLayout = containerView.findViewById(R.id.tmail_setting_layout);
        tmailListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        TmailSettingAdapter.OnTmailSettingItemClickListener listener = new TmailSettingAdapter.OnTmailSettingItemClickListener() {
            @Override
            public void onItemClick(View v, UserTamil item) {
                // mPresenter is only created in onResume or onShow, so taps on an account before
                // then are dropped.
                if (mPresenter != null) {
                    if (mClickEnabled) {
                        mClickEnabled = false;
                        mPresenter.onItemClick(v, item);
                    }
                }
            }
        };
        mAdapter = new TmailSettingAdapter(getActivity(), listener);
        tmailListView.setAdapter(mAdapter);
        // Starts the asynchronous account load; the list stays empty until getTemailList receives
        // the result.
        ActionDispatcher.getInstance().dispatch(TmailSettingAction.getTemailListAction());

        // Rows are appended to tmail_setting_layout in the order they appear on screen, so moving
        // a block in this method moves the row on the page.
        mTemailSepLines = new ItemLine.Builder(getActivity(), mTmailSettingLayout).setMarginLeft(ScreenUtil.dp2px(16));
        mTmailSettingLayout.addView(mTemailSepLines.build());

        temailAddItem = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.tmail_mailbox_setting_add))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        addTmail();
                    }
                });
        mTmailSettingLayout.addView(temailAddItem.build());

        // Section header built by hand rather than from a builder: 36dp tall, 15dp left padding,
        // 14dp text, vertically centred.
        commonSetting = new TextView(getActivity());
        commonSetting.setGravity(Gravity.CENTER_VERTICAL);
        commonSetting.setText(R.string.tmail_mailbox_common_setting);
        commonSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        commonSetting.setPadding(ScreenUtil.dp2px(15), 0, 0, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(36));
        commonSetting.setLayoutParams(params);
        mTmailSettingLayout.addView(commonSetting);

        notice = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.new_message_notice))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        if (mClickEnabled) {
                            mClickEnabled = false;
                            MessageModel messageModel = MessageModel.getInstance();
                            messageModel.openSingleFragment(getActivity(),"", null, TmailMessageNoticeSettingFragment.class);
                        }
                    }
                });
        mTmailSettingLayout.addView(notice.build());

        itemLine1 = new ItemLine.Builder(getActivity(), mTmailSettingLayout).setMarginLeft(ScreenUtil.dp2px(16));
        mTmailSettingLayout.addView(itemLine1.build());

        skin = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.tmail_mailbox_setting_skin))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        MessageModel.getInstance().openSkinActivity(getActivity());
                    }
                });
        mTmailSettingLayout.addView(skin.build());

        itemLine3 = new ItemLine.Builder(getActivity(), mTmailSettingLayout).setMarginLeft(ScreenUtil.dp2px(16));
        mTmailSettingLayout.addView(itemLine3.build());

        language = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.tmail_mailbox_setting_language))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        if (mClickEnabled) {
                            mClickEnabled = false;
                            MessageModel.getInstance().openSetLanguage(getActivity());
                        }
                    }
                });
        mTmailSettingLayout.addView(language.build());

        itemLine5 = new ItemLine.Builder(getActivity(), mTmailSettingLayout).setMarginLeft(ScreenUtil.dp2px(16));
        mTmailSettingLayout.addView(itemLine5.build());

        secretManager = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.tmail_device_secret_manager))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        if (mClickEnabled) {
                            mClickEnabled = false;
                            MessageModel.getInstance().openSafePwdSetting(getActivity());
                        }
                    }
                });
        mTmailSettingLayout.addView(secretManager.build());

        itemLine6 = new ItemLine.Builder(getActivity(), mTmailSettingLayout).setMarginLeft(ScreenUtil.dp2px(16));
        mTmailSettingLayout.addView(itemLine6.build());

        assistantSetting = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.tmail_setting_assistant_location))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        if (mClickEnabled) {
                            mClickEnabled = false;
                            MessageModel messageModel = MessageModel.getInstance();
                            messageModel.openSingleFragment(getActivity(),null, AssistantSettingFragment.class);
                        }
                    }
                });
        mTmailSettingLayout.addView(assistantSetting.build());

        feedbackView = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.tmail_setting_feedback))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        if (mClickEnabled) {
                            mClickEnabled = false;
                            if (mPresenter != null) {
                                // Feedback goes through the presenter rather than MessageModel, so
                                // it only acts once onResume or onShow has created mPresenter.
                                mPresenter.jumpNewEmail();
                            }
                        }
                    }
                });
        mTmailSettingLayout.addView(feedbackView.build());

        itemLine7 = new ItemLine.Builder(getActivity(), mTmailSettingLayout).setMarginLeft(ScreenUtil.dp2px(16));
        mTmailSettingLayout.addView(itemLine7.build());

        about = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.about_tmail))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        if (mClickEnabled) {
                            mClickEnabled = false;
                            MessageModel.getInstance().openAboutTemail(getActivity());
                        }
                    }
                });
        mTmailSettingLayout.addView(about.build());
        // Colours are first applied here, after every builder exists, so each builder passes its
        // null check in refreshSkin on this call.
        refreshSkin();
        return containerView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again re-enables clicks; being hidden leaves the flag as it is.
        if (!hidden) {
            mClickEnabled = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mClickEnabled = true;
        // The presenter is created lazily here or in onShow, whichever runs first, and initData
        // runs on every resume.
        if (mPresenter == null) {
            mPresenter = new TmailSettingPresenter(this);
        }
        mPresenter.initData();
        // The certificate tip icon and its description are always shown or hidden together.
        if (NoticeCommonUtil.showCertTip()) {
            mCertTipImage.setVisibility(View.VISIBLE);
            mCertTipDes.setVisibility(View.VISIBLE);
        } else {
            mCertTipImage.setVisibility(View.GONE);
            mCertTipDes.setVisibility(View.GONE);
        }
        // Recolours only when the theme has changed since refreshSkin last stored
        // mCurrentResourceId.
        if(ThemeConfigUtil.isSkinChange(mCurrentResourceId)){
            refreshSkin();
        }
    }
    /**
     * Stores the current theme id first, then recolours the fixed views, rebinds the adapter so
     * its rows pick up new colours, and asks each row builder to refresh. After that it re-inits
     * the navigation bar and recolours the divider.
     */
    private void refreshSkin(){
        mCurrentResourceId = ThemeConfigUtil.getCurrentResId();
        IMSkinUtils.setViewBgColor(cpView,"list_background_color");
        IMSkinUtils.setTextColor(certManager,"text_main_color");
        IMSkinUtils.setTextColor(tvAddDes,"text_subtitle_color");
        IMSkinUtils.setViewBgColor(containerView,"backgroundColor_dark");
        IMSkinUtils.setTextColor(commonSetting,"text_subtitle_color");
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        if(mTemailSepLines!=null){
            mTemailSepLines.refreshSkin();
        }
        if(temailAddItem!=null){
            temailAddItem.refreshSkin();
        }
        if(notice!=null){
            notice.refreshSkin();
        }
        if(itemLine1!=null){
            itemLine1.refreshSkin();
        }
        if(skin!=null){
            skin.refreshSkin();
        }
        if(itemLine3!=null){
            itemLine3.refreshSkin();
        }
        if(language!=null){
            language.refreshSkin();
        }
        if(itemLine5!=null){
            itemLine5.refreshSkin();
        }
        if(secretManager!=null){
            secretManager.refreshSkin();
        }
        if(itemLine6!=null){
            itemLine6.refreshSkin();
        }
        if(assistantSetting!=null){
            assistantSetting.refreshSkin();
        }
        if(feedbackView!=null){
            feedbackView.refreshSkin();
        }
        if(itemLine7!=null){
            itemLine7.refreshSkin();
        }
        if(about!=null){
            about.refreshSkin();
        }
        // mNavigationBar and mDivideLine belong to the base class; the bar is rebuilt only when it
        // and the saved builder both exist.
        if(mNavigationBar!=null && mTmailSettingNavigationBuilder!=null){
            mNavigationBar.init(mTmailSettingNavigationBuilder);
        }
        IMSkinUtils.setViewBgColor(mDivideLine,"separator_color");
    }

    @Override
    public void onShow() {
        super.onShow();
        mClickEnabled = true;
        if (mPresenter == null) {
            mPresenter = new TmailSettingPresenter(this);
        }
        // Same presenter setup as onResume, without the certificate tip and skin checks.
        mPresenter.initData();
    }

    @Override
    public void setPresenter(TmailSettingContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        // Returns the host activity, so this is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void refreshTmailDetailListView(List<UserTamil> datalist) {
        // A null or empty list returns early and leaves the adapter's current rows in place;
        // separator visibility is handled only in getTemailList.
        if (datalist == null || datalist.size() == 0)
            return;
        mAdapter.refreshData(datalist);
    }

    @Override
    public void onFragmentResult(String requestCode, Object data) {
        // Empty request codes, and any code other than the nickname reset, are ignored.
        if (TextUtils.isEmpty(requestCode)) {
            return;
        }
        switch (requestCode) {
            case "RESET_NICK_NAME_ACTION":
                // A nickname reset re-dispatches the list action, so the rows are rebuilt with
                // display names read afresh.
                ActionDispatcher.getInstance().dispatch(TmailSettingAction.getTemailListAction());
                break;
        }
    }

    private void addTmail() {
        if (mClickEnabled) {
            mClickEnabled = false;
            Bundle bundle = new Bundle();
            // Passes from=Setting to the add-account screen, which is opened with an empty title.
            bundle.putString("from", "Setting");
            MessageModel.getInstance().openSingleFragment(getContext(), "", bundle, AddNewTemailFragment.class);
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super.onDestroyView means later action results are no longer routed to
        // this fragment once its views are torn down.
        ActionDispatcher.getInstance().unBind(TmailSettingAction.class, this);
        super.onDestroyView();
    }

    @Override
    public void resolve(String actionId, LightBundle payload) {

    }

    @Override
    public void reject(String actionId, int code, String msg) {

    }

    /**
     * Receives the list that TmailSettingViewState stores under s_temail_list. Unlike
     * refreshTmailDetailListView, this method also hands a null or empty list to the adapter, and
     * in that case it hides the separator under the list.
     */
    @ActionResolve("get_temail_list")
    public void getTemailList(LightBundle payload){
        List<UserTamil> userTamilList = payload.getValue("s_temail_list");
        if (mAdapter != null) {
            mAdapter.refreshData(userTamilList);
        }
        if (userTamilList == null || userTamilList.isEmpty()) {
            mTemailSepLines.build().setVisibility(View.GONE);
        } else {
            mTemailSepLines.build().setVisibility(View.VISIBLE);
        }
    }
}
