/*
 * Shows the settings screen for one mailbox, whose address comes in the "targetTmail" argument.
 * The screen has a column of rows (mailbox, blacklist, display name, user space, phone-findable
 * switch, QR code), a list of cards and a remove button. When the content view is created, the
 * fragment binds itself to ActionDispatcher for MyTmailAction, builds the rows and dispatches
 * three queries: nickname, user space and phone status. Their answers come back through the
 * @ActionResolve/@ActionReject methods and the Promise resolve/reject pair. Card work goes through
 * MyTmailPresenter, which answers through showCardListView. The card list is reloaded on every
 * onResume, and the dispatcher binding is dropped in onDestroyView.
 */
package com.calsatec.chat.temailsetting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.toon.view.tdialog.TCommonDialogView;
import com.syvero.toon.view.tdialog.TDialogUtils;
import com.syvero.tutils.NetworkUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.adapter.TmailCardAdapter;
import com.calsatec.chat.contract.MyTmailContract;
import com.calsatec.chat.customviews.NoScrollListView;
import com.calsatec.chat.itemholder.itemView.ItemLine;
import com.calsatec.chat.itemholder.itemView.ItemLineArrow;
import com.calsatec.chat.itemholder.itemView.ItemLineRightImage;
import com.calsatec.chat.itemholder.itemView.ItemLineSwitch;
import com.calsatec.chat.presenter.MyTmailPresenter;
import com.calsatec.chat.resetname.ChatTmailResetNameFragment;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.UISizeChangeUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.annotations.ActionReject;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.notification.setting.TmailSettingAction;
import com.calsatec.payspace.UserSpaceManagerFragment;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.ArrayList;
import java.util.List;

public class MyTmailFragment extends BaseTitleFragment implements MyTmailContract.View,Promise {

    private static final int REQUEST_CODE_ADD_CARD = 101;
    private NoScrollListView lvCardList;
    private View intervalline;
    private MyTmailContract.Presenter mPresenter;
    /**
     * Mailbox address from the arguments. It stays null if no arguments were given. Every
     * dispatched action and every presenter call uses it.
     */
    private String beVisitTmail;
    LinearLayout rlCreateCard;
    private ItemLineArrow.Builder showNameItem;
    private ItemLineSwitch.Builder phoneSwitchItem;
    private TmailCardAdapter mTmailCardAdapter;
    private View viewDriverTop;
    private ItemLineArrow.Builder userSpaceManager;
    private View spaceLine;
    private View userSpaceView;
    private NavigationBuilder mNavigationBuilder;

    /**
     * The builder is kept so that showTmailTitle can later rebuild the bar with the nickname as
     * its title. Until then the title is empty.
     */
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        buildNavigation(navigationBuilder, "");
        mNavigationBuilder = navigationBuilder;
        return navigationBuilder;
    }

    /**
     * initView reads beVisitTmail for the mailbox row and for every query it dispatches, so those
     * only carry the address if this has run before onCreateContentView.
     */
    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        Bundle bundle = getArguments();
        if (bundle != null) {
            beVisitTmail = bundle.getString("targetTmail");
        }
    }

    @Override
    public View onCreateContentView() {
        View v = View.inflate(getActivity(), R.layout.activity_detail, null);
        // Binding comes before initView so that results of the queries dispatched inside initView
        // can be routed to this fragment. The presenter is created only after initView, which is
        // why the click handlers check mPresenter for null.
        ActionDispatcher.getInstance().bind(MyTmailAction.class,MyTmailViewState.class,this);
        initView(v);
        mPresenter = new MyTmailPresenter(this);
        IMSkinUtils.setViewBgColor(v, "backgroundColor_dark");
        return v;
    }

    private void initView(View v) {

        LinearLayout itemContainer = (LinearLayout)v.findViewById(R.id.item_container);

        ItemLineArrow.Builder mailboxItem = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.tmail_mailbox))
                .setMarginTop(ScreenUtil.dp2px(0))
                .setRightArrowVisible(View.GONE)
                .setRightContent(beVisitTmail);
        itemContainer.addView(mailboxItem.build());
        itemContainer.addView(new ItemLine.Builder(getActivity(),itemContainer).setMarginLeft(ScreenUtil.dp2px(16)).build());

        itemContainer.addView(new ItemLine.Builder(getActivity(),itemContainer).setMarginLeft(ScreenUtil.dp2px(16)).build());

        ItemLineArrow.Builder blackList = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.activity_detail_blacklist))
                .setMarginTop(0)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View view,String value) {
                        if(mPresenter!=null){
                            mPresenter.showBlackList(beVisitTmail);
                        }
                    }
                });
        itemContainer.addView(blackList.build());

        // The nickname query is sent before showNameItem exists. showTmailTitle therefore checks
        // the builder for null before setting its right content.
        ActionDispatcher.getInstance().dispatch(MyTmailAction.getNickNameAction(beVisitTmail));
        showNameItem = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.activity_detail_show_name))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View view,String value) {
                        jumpTmailTitleSetting();
                    }
                });
        itemContainer.addView(showNameItem.build());

        spaceLine = new ItemLine.Builder(getActivity(),itemContainer).setMarginLeft(ScreenUtil.dp2px(16)).build();
        itemContainer.addView(spaceLine);

        // The answer arrives through resolve or reject, which show or hide spaceLine and
        // userSpaceView, so both views depend on this query's result.
        ActionDispatcher.getInstance().dispatch(MyTmailAction.getUserSpaceInfoAction(beVisitTmail));
        userSpaceManager = new ItemLineArrow.Builder(getActivity())
                .setLeftContent(getString(R.string.user_space_manager))
                .setMarginTop(ScreenUtil.dp2px(0))
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View view,String value) {
                        jumpUserSpaceManager();
                    }
                });
        userSpaceView = userSpaceManager.build();
        itemContainer.addView(userSpaceView);

        // The phone switch row is only revealed once this status query resolves. A rejected query
        // keeps it hidden.
        ActionDispatcher.getInstance().dispatch(MyTmailAction.getPhoneFindableStatus(beVisitTmail));
        phoneSwitchItem = new ItemLineSwitch.Builder(getActivity())
                .setLeftText(getString(R.string.findable_phone))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemViewSwitchListener() {
                    @Override
                    public void onItemSwitch(View view, boolean isChecked) {
                        // Every toggle immediately dispatches an update carrying the new checked
                        // state. Nothing here reverts the switch if the update fails.
                        ActionDispatcher.getInstance().dispatch(MyTmailAction.updatePhoneFindableStatus(beVisitTmail, isChecked));
                    }
                });
        // The row starts hidden. togglePhoneSwitch later sets visibility through the same build()
        // call when the status answer arrives.
        phoneSwitchItem.build().setVisibility(View.GONE);
        itemContainer.addView(phoneSwitchItem.build());


        ItemLineRightImage.Builder myQrcode = new ItemLineRightImage.Builder(getActivity())
                .setLeftContent(getString(R.string.my_qrcode))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setRightImage(R.drawable.myqe_icon)
                .setOnItemClickListener(new ItemLineRightImage.OnItemArrowViewClickListener(){
                    @Override
                    public void onItemClick(View view) {
                        if(mPresenter!=null){
                            mPresenter.showQRCode(beVisitTmail);
                        }
                    }
                });
        itemContainer.addView(myQrcode.build());

        itemContainer.addView(new ItemLine.Builder(getActivity(),itemContainer).setMarginLeft(ScreenUtil.dp2px(16)).build());

        RelativeLayout rl_create_card = (RelativeLayout) v.findViewById(R.id.rl_create_card);
        TextView my_temail_vcard_des = (TextView) v.findViewById(R.id.my_temail_vcard_des);
        UISizeChangeUtils.changeTextSize(my_temail_vcard_des,"DX1",16);
        TextView tv_card_add = (TextView) v.findViewById(R.id.tv_card_add);
        IMSkinUtils.setViewBgColor(rl_create_card, "list_background_color");
        IMSkinUtils.setTextColor(my_temail_vcard_des, "text_main_color");
        UISizeChangeUtils.changeTextSize(tv_card_add,"DX1",16);
        rlCreateCard = (LinearLayout) v.findViewById(R.id.ll_add_card);
        rlCreateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPresenter!=null){
                    mPresenter.createVcard(beVisitTmail);
                }
            }
        });
        intervalline = v.findViewById(R.id.intervalline);
        lvCardList = (NoScrollListView) v.findViewById(R.id.lv_card_list);
        viewDriverTop = v.findViewById(R.id.view_driver_top);

        // The divider uses the list background colour at a height of 16dp, so cards are separated
        // by a gap of background rather than by a visible line.
        int color = ThemeConfigUtil.getColor("list_background_color");
        lvCardList.setDivider(new ColorDrawable(color));
        lvCardList.setDividerHeight(ScreenUtil.dp2px(16));

        IMSkinUtils.setViewBgColor(intervalline, "separator_color");
        IMSkinUtils.setViewBgColor(lvCardList, "list_background_color");
        IMSkinUtils.setViewBgColor(viewDriverTop, "list_background_color");
        mTmailCardAdapter = new TmailCardAdapter(getContext());
        lvCardList.setAdapter(mTmailCardAdapter);
        // adapterItemClickListener is a field initializer, so it is already set when the fragment
        // is constructed, long before this line runs.
        mTmailCardAdapter.setOnItemClickListener(adapterItemClickListener);

        View vcardBottomDivider = v.findViewById(R.id.vcard_bottom_divider);
        IMSkinUtils.setViewBgColor(vcardBottomDivider,"backgroundColor");

        TextView mTmailRemove = (TextView) v.findViewById(R.id.my_temail_remove);
        IMSkinUtils.setViewBgColor(mTmailRemove, "list_background_color");

        UISizeChangeUtils.changeTextSize(mTmailRemove,"DX1",16);
        mTmailRemove.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View view) {
                removeMyTemail(beVisitTmail);
            }
        });

    }

    /**
     * Shows a confirm/cancel dialog. Only a callback value of 1 dispatches the removal, and only
     * when mPresenter has been created; any other value does nothing. The result comes back in
     * removeTemail.
     */
    private void removeMyTemail(final String temail) {
        MessageModel.getInstance().showDialogWithTitleAndButtons(getContext(),getString(R.string.my_temail_remove_title),getString(R.string.my_temail_remove_sub),
                getString(R.string.my_temail_remove_confirm),getContext().getResources().getColor(R.color.c1),
                getString(R.string.cancel),getContext().getResources().getColor(R.color.c8), new Resolve<Integer>() {
                    @Override
                    public void call(Integer param) {
                        if(param == 1 && mPresenter!=null){
                            ActionDispatcher.getInstance().dispatch(MyTmailAction.removeTemailAction(temail));
                        }
                    }
                });
    }

    /**
     * Left empty: the presenter is assigned directly in onCreateContentView instead.
     */
    @Override
    public void setPresenter(MyTmailContract.Presenter presenter) {

    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Returns the hosting activity, which is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * A null or empty nickname falls back to ChatUtils.getTmailSuffix(beVisitTmail). For example,
     * an empty nickname from the rename screen shows the suffix of the mailbox address. The same
     * text goes to the display-name row and to the navigation title.
     */
    @Override
    public void showTmailTitle(String nickName) {
        if(TextUtils.isEmpty(nickName)){
            nickName = ChatUtils.getTmailSuffix(beVisitTmail);
        }
        if(showNameItem!=null){
            showNameItem.setRightContent(nickName);
            showNameItem.build().invalidate();
        }

        buildNavigation(mNavigationBuilder, nickName);
    }

    /**
     * Does nothing when mNavigationBar is null. A null builder is replaced by a new one. The back
     * button calls onBackPressed only while an activity is attached.
     */
    private void buildNavigation(NavigationBuilder navigationBuilder,String nickName) {
        if (mNavigationBar != null) {
            if (navigationBuilder == null) {
                navigationBuilder = new NavigationBuilder();
            }
            navigationBuilder
                    .setTitle(nickName)
                    .setType(NavigationBuilder.TYPE_BACK_TITLE);
            //添加回调监听
            navigationBuilder.setNavigationBarListener(new INavigationBarBackListener() {
                @Override
                public void onBackClick() {
                    if(getActivity()!=null){
                        getActivity().onBackPressed();
                    }
                }
            });
            //初始化固定属性
            mNavigationBar.init(navigationBuilder);
        }
    }

    /**
     * When visibility is false, the row is hidden and isOpen is ignored, so the check state is
     * left as it was. When true, the row is shown and checked according to isOpen.
     */
    private void togglePhoneSwitch(boolean visibility,boolean isOpen){
        if(phoneSwitchItem!=null){
            phoneSwitchItem.build().setVisibility(visibility? View.VISIBLE:View.GONE);
            if(visibility){
                phoneSwitchItem.setCheckStatus(isOpen);
            }
            phoneSwitchItem.build().invalidate();
        }
    }

    /**
     * Closes the loading dialog opened by onDefault. With exactly one card, deleting is disabled
     * so the last card can't be removed from here; with two or more it is enabled. A null or empty
     * list clears the adapter and hides the top divider. The cast requires the presenter to pass
     * an ArrayList; any other List type throws ClassCastException.
     */
    @Override
    public void showCardListView(List<CdtpCard> list) {
        dismissLoadingDialog();
        showCreateVcard(list);
        if(mTmailCardAdapter!=null){
            if(list!=null && !list.isEmpty()){
                viewDriverTop.setVisibility(View.VISIBLE);
                if(list.size()==1){
                    mTmailCardAdapter.setDeleteAble(false);
                }else{
                    mTmailCardAdapter.setDeleteAble(true);
                }
                mTmailCardAdapter.setList((ArrayList<CdtpCard>)list);
            }else{
                mTmailCardAdapter.clear();
                viewDriverTop.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showErrorToast(message);
    }

    /**
     * Only the RESET_NICK_NAME_ACTION key is acted on. jumpTmailTitleSetting passes that key when
     * opening the rename screen, and object is cast to String as the new nickname. Empty keys and
     * other keys are ignored.
     */
    @Override
    public void onFragmentResult(String resId, Object object) {
        if (!TextUtils.isEmpty(resId)) {
            switch (resId) {
                case "RESET_NICK_NAME_ACTION":
                    showTmailTitle((String)object);
                    break;
                default:
                    break;
            }
        }
    }

    public void jumpTmailTitleSetting() {
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", beVisitTmail);
        MessageModel.getInstance().openSingleFragment(getActivity(), "", "RESET_NICK_NAME_ACTION", bundle, ChatTmailResetNameFragment.class);
    }

    /**
     * Card callbacks from TmailCardAdapter: open, set default, edit and delete, each passing the
     * card concerned.
     */
    private TmailCardAdapter.OnItemClickListener adapterItemClickListener = new TmailCardAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CdtpCard card) {

            if(mPresenter!=null){
                mPresenter.openVcardReader(beVisitTmail,card);
            }

        }

        // Setting a default card needs the network. Without it, only a prompt is shown and the
        // presenter is not called. The loading dialog shown here is closed by showCardListView.
        @Override
        public void onDefault(CdtpCard card) {

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtil.showTextViewPrompt(getActivity().getString(R.string.message_no_net_hint));
            } else {
                if(mPresenter!=null){
                    showLoadingDialog(false);
                    mPresenter.setDefaultCard(card);
                }
            }

        }

        @Override
        public void onEdit(CdtpCard card) {
            if(mPresenter!=null){
                mPresenter.openEditCard(beVisitTmail,card);
            }

        }

        // Deleting is never done directly; it first goes through the confirmation in
        // showDeleteDialog.
        @Override
        public void onDelete(CdtpCard card) {
            showDeleteDialog(card);
        }
    };

    private void jumpUserSpaceManager() {
        Bundle data = new Bundle();
        data.putString("myTmail", beVisitTmail);
        MessageModel.getInstance().openSingleFragment(getActivity(), data, UserSpaceManagerFragment.class);
    }

    /**
     * Only the confirm button reaches mPresenter.showDeleteDialog. Cancel and dismiss do nothing,
     * so the card is kept.
     */
    private void showDeleteDialog(final CdtpCard card) {
        TCommonDialogBean dialogBean = new TCommonDialogBean();
        dialogBean.setContent(getString(R.string.tmail_card_delete_tip));
        dialogBean.setLeftButText(getString(R.string.dialog_cancel));
        dialogBean.setRightButText(getString(R.string.dialog_confirm));
        dialogBean.setRightButColor(getResources().getColor(R.color.c1));

        TDialogUtils tDialogUtils = new TDialogUtils();
        tDialogUtils.createCommonDialogDir(getContext(), dialogBean, new TCommonDialogView.TDialogListener() {
            @Override
            public void doConfirm(String tag) {
                if(mPresenter!=null){
                    mPresenter.showDeleteDialog(card);
                }
            }

            @Override
            public void doCancel(String tag) {
            }

            @Override
            public void doDismiss(String tag) {
            }
        });
    }

    /**
     * Reloads the cards on every resume, so cards added or edited on other screens appear on
     * return. This is skipped when the address is empty or the presenter has not been created yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(beVisitTmail) && mPresenter!=null){
            mPresenter.getCardList(beVisitTmail);
        }
    }

    /**
     * The create-card entry is visible unless at least one card is an organisation card. A null or
     * empty list keeps it visible. For example, [personal, org] hides it, while [personal,
     * personal] shows it.
     */
    private void showCreateVcard(List<CdtpCard> cdtpCards) {
        if (rlCreateCard != null) {
            boolean visible = true;
            if (cdtpCards != null && cdtpCards.size() > 0) {
                for (CdtpCard card : cdtpCards) {
                    if (card.isOrg()) {
                        visible = false;
                        break;
                    }
                }
            }
            if (visible) {
                rlCreateCard.setVisibility(View.VISIBLE);
            } else {
                rlCreateCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unbinding before the views are torn down stops later results from reaching handlers that
     * touch views which no longer exist.
     */
    @Override
    public void onDestroyView() {
        ActionDispatcher.getInstance().unBind(MyTmailAction.class,this);
        super.onDestroyView();
    }

    /**
     * Unboxing the S_LOGIN_OUT_SUCCESS value requires the result to carry a boolean there; a
     * missing value throws NullPointerException. On success the screen is left, and actions are
     * dispatched to refresh the mailbox list, the menu and the sessions.
     */
    @ActionResolve(MyTmailAction.REMOVE_MY_TEMAIL_ACTION)
    public void removeTemail(LightBundle payload){
        boolean isSuccess = (boolean) payload.getValue(MyTmailAction.Keys.S_LOGIN_OUT_SUCCESS);
        if(isSuccess){
            ToastUtil.showOkToast(getString(R.string.my_temail_remove_success));
            getActivity().onBackPressed();
            ActionDispatcher.getInstance().dispatch(TmailSettingAction.getTemailListAction());
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.clickMenuAction(getContext()));
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(new LightBundle()));
        }else{
            ToastUtil.showErrorToast(getString(R.string.my_temail_remove_failure));
        }
    }

    @ActionResolve(MyTmailAction.GET_NIKE_NAME_ACTION)
    public void getNickName(LightBundle bundle){
        String nickName = (String) bundle.getValue(MyTmailAction.Keys.A_NIKE_NAME);
        showTmailTitle(nickName);
    }

    @ActionResolve(MyTmailAction.GET_PHONE_FINDABLE_STATUS)
    public void getPhoneFindableStatus(LightBundle bundle){
        // The status result must carry a boolean under K_PHONE_FINDABLE_STATUS; unboxing a missing
        // value throws.
        boolean isOpen = (boolean) bundle.getValue(MyTmailAction.Keys.K_PHONE_FINDABLE_STATUS);
        togglePhoneSwitch(true,isOpen);
    }

    /**
     * On failure the switch row stays hidden. The true passed here has no effect because
     * togglePhoneSwitch ignores isOpen when hiding.
     */
    @ActionReject(MyTmailAction.GET_PHONE_FINDABLE_STATUS)
    public void getPhoneFindableStatusFail(int code,String message){
        togglePhoneSwitch(false,true);
    }

    @Override
    public void resolve(String action, LightBundle args) {
        if(MyTmailAction.ACTION_GET_USER_SPACE_INFO.equals(action)){
            spaceLine.setVisibility(View.VISIBLE);
            userSpaceView.setVisibility(View.VISIBLE);
            String key =(String) args.getValue(MyTmailAction.Keys.K_USER_SPACE_INFO);
            if(key!=null){
                String string = getString(R.string.my_tmail_setting_free_space);
                userSpaceManager.setRightText(String.format(string,key));
            }
        }
    }

    /**
     * A failed user-space query hides both the row and its separator line, so the screen shows no
     * empty space entry.
     */
    @Override
    public void reject(String action, int errorCode, String errorMessage) {
        if(MyTmailAction.ACTION_GET_USER_SPACE_INFO.equals(action)){
            spaceLine.setVisibility(View.GONE);
            userSpaceView.setVisibility(View.GONE);
        }
    }
}
