/*
 * Builds the settings screen for a one-to-one chat: a header showing the talker's avatar, name and
 * address, followed by switch and action rows whose toggles and clicks are forwarded to a
 * ChatSingleOperateContract presenter along with both addresses and, for most actions, the session
 * id. The addresses and session id read from the arguments in initDataFromFront are what
 * onCreateContentView, the row listeners and the stored burn-flag lookup all use. The presenter
 * reports back through the View methods, which set switch states, supply the talker detail, show
 * toasts and drive the loading dialog. The stored detail is reused by onShow and by the
 * clear-history dialog, and leaving the view tears the presenter down and drops held references.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.ThreadPool;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.contract.ChatSingleOperateContract;
import com.calsatec.chat.itemholder.itemView.ItemLineArrow;
import com.calsatec.chat.itemholder.itemView.ItemLineRightImage;
import com.calsatec.chat.itemholder.itemView.ItemLineSwitch;
import com.calsatec.chat.presenter.ChatSingleOperatePresenter;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.entitys.CdtpTemail;

/**
 * 单聊操作页面
 */
public class ChatSingleOperateFragment extends BaseTitleFragment implements ChatSingleOperateContract.View {
    private ChatSingleOperateContract.Presenter mPresenter;

    /**
     * Reset to zero each time the arguments are read in initDataFromFront.
     */
    private int mClickCount = 0;
    private ShapeImageView mTmailAvatatImageVIew;
    private TextView mTmailNickNameTextView;
    private TextView mTemailView;
    private String mMyTmail;

    private String mTalkerTmail;
    /**
     * Set only when the presenter delivers a non-null detail. Its presence gates the header
     * refresh in onShow and supplies the name shown in the clear-history dialog.
     */
    private CdtpTemail mTalkerTmailDetail;
    /**
     * True when DataProvider reports that the two addresses are not friends.
     */
    private boolean mStranger = false;
    private ItemLineSwitch.Builder mChatVIPItem;
    private ItemLineSwitch.Builder mChatNoDisturbItem;
    private ItemLineRightImage.Builder mChatMessageRecordItem;
    private ItemLineSwitch.Builder mChatTopCheckItem;
    private ItemLineSwitch.Builder mChatBlackCheckItem;
    private ItemLineArrow.Builder mDeleteOldMsgItem;
    /**
     * Passed to most presenter calls and joined to BURN_SP_PREFIX to form the stored burn-flag
     * key.
     */
    private String mSessionId;
    public static final String SINGLE_OPERATE_ACTION = "SINGLE_OPERATE_ACTION";
    public static final String SINGLE_OPERATE_CLEAR_ACTION = "SINGLE_OPERATE_CLEAR_ACTION";
    /**
     * Plain string concatenation with the session id, so session "abc" gives the key
     * "burn_prefixabc" and a null id gives "burn_prefixnull".
     */
    public static final String BURN_SP_PREFIX = "burn_prefix";


    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        // A fresh builder is created when none is passed in, so the title, back listener and type
        // always have a target.
        if (navigationBuilder == null) {
            navigationBuilder = new NavigationBuilder();
        }
        navigationBuilder.setTitle(getString(R.string.setting));
        navigationBuilder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                // A back click can arrive after the fragment has detached, and getActivity() would
                // then be null.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        return navigationBuilder;
    }

    @Override
    public View onCreateContentView() {
        // Inflated without a parent. The root is later cast to LinearLayout to append rows, so the
        // layout's root must be a LinearLayout.
        View contentView = View.inflate(getActivity(), R.layout.chat_single_operate_view, null);
        IMSkinUtils.setViewBgColor(contentView.findViewById(R.id.rl_tmail_info), "list_background_color");
        IMSkinUtils.setViewBgColor(contentView, "backgroundColor_dark");
        // The presenter must exist before the detail request below. The row listeners only read
        // mPresenter when clicked.
        mPresenter = new ChatSingleOperatePresenter(this);
        initView(contentView);
        mPresenter.getTMailDetail(mMyTmail, mTalkerTmail);
        // Reads the locally stored burn flag for this session through SPUtils and hands it to the
        // view setter.
        boolean isOpenBurn = SPUtils.getInstance().getBoolean(BURN_SP_PREFIX + mSessionId);
        setChatBurnStatus(isOpenBurn);
        return contentView;
    }

    private void initView(View contentView) {
        View tmailInfoLayout = contentView.findViewById(R.id.rl_tmail_info);
        mTmailAvatatImageVIew = (ShapeImageView) contentView.findViewById(R.id.img_icon);
        mTmailNickNameTextView = (TextView) contentView.findViewById(R.id.txt_name);
        mTemailView = (TextView) contentView.findViewById(R.id.text_temail);
        // The raw talker address is shown at once. The name and avatar follow when the presenter
        // delivers the detail.
        mTemailView.setText(mTalkerTmail);

        tmailInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入t群架构
                mPresenter.onGoGroupFrame(mMyTmail, mTalkerTmail);
            }
        });

        IMSkinUtils.setTextColor(mTmailNickNameTextView, "text_main_color");
        IMSkinUtils.setTextColor(mTemailView, "text_subtitle_color");

        // Rows appear below the header in the order their addView calls run. A builder that is
        // never added still receives state through its setter.
        mChatVIPItem = new ItemLineSwitch.Builder(getActivity())
                .setLeftText(getString(R.string.setting_group_vip))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemViewSwitchListener() {
                    @Override
                    public void onItemSwitch(View v, boolean curCheck) {
                        // curCheck is the switch's new state, forwarded with the addresses and
                        // session id.
                        mPresenter.setVIPStatus(mMyTmail, mTalkerTmail, mSessionId, curCheck);
                    }
                });


        ((LinearLayout) contentView).addView(mChatVIPItem.build());

        mChatNoDisturbItem = new ItemLineSwitch.Builder(getActivity())
                .setLeftText(getString(R.string.setting_group_no_disturb))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemViewSwitchListener() {
                    @Override
                    public void onItemSwitch(View v, boolean curCheck) {
                        mPresenter.setDisturbStatus(mMyTmail, mTalkerTmail, mSessionId, curCheck);
                    }
                });


        mChatMessageRecordItem = new ItemLineRightImage.Builder(getActivity())
                .setLeftContent(getString(R.string.setting_message_record))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setOnItemClickListener(new ItemLineRightImage.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        mPresenter.openSearch(mMyTmail, mTalkerTmail, mSessionId);
                    }
                });

        ((LinearLayout) contentView).addView(mChatMessageRecordItem.build());


        mChatTopCheckItem = new ItemLineSwitch.Builder(getActivity())
                .setLeftText(getString(R.string.chat_set_top))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemViewSwitchListener() {
                    @Override
                    public void onItemSwitch(View v, boolean curCheck) {
                        mPresenter.setTopChat(mMyTmail, mTalkerTmail, curCheck);
                    }
                });


        mChatBlackCheckItem = new ItemLineSwitch.Builder(getActivity())
                .setLeftText(getString(R.string.setting_blacklist))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemViewSwitchListener() {
                    @Override
                    public void onItemSwitch(View v, boolean curCheck) {
                        mPresenter.setBlackStatus(mMyTmail, mTalkerTmail, mSessionId, curCheck);
                    }
                });

        ((LinearLayout) contentView).addView(mChatBlackCheckItem.build());


        // Uses getContext(), which this class overrides to return the host activity.
        mDeleteOldMsgItem = new ItemLineArrow.Builder(getContext())
                .setCenterContent(getString(R.string.setting_clean_chat))
                .setMarginTop(ScreenUtil.dp2px(10))
                .setRightArrowVisible(View.GONE)
                .setOnItemClickListener(new ItemLineArrow.OnItemArrowViewClickListener() {
                    @Override
                    public void onItemClick(View v, String curText) {
                        showDeleteMessagePop();
                    }
                });

        ((LinearLayout) contentView).addView(mDeleteOldMsgItem.build());

        setViewListener();
    }

    @Override
    public void initDataFromFront() {

        mClickCount = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMyTmail = bundle.getString("myTmail");
            mTalkerTmail = bundle.getString("talkerTmail");
            // Evaluated only when arguments exist, so without them mStranger keeps its false
            // default.
            mStranger = DataProvider.isMyFriend(mMyTmail, mTalkerTmail) ? false : true;
            mSessionId = bundle.getString("session_id");

        }

    }

    private void setViewListener() {

    }

    /**
     * This and the following setters push presenter-reported states into the matching switch
     * builders. They dereference those builders, so initView must have run first.
     */
    @Override
    public void setChatVIPStatus(boolean isOpen) {
        mChatVIPItem.setCheckStatus(isOpen);
    }

    @Override
    public void setChatCheckStatus(boolean isOpen) {
        mChatNoDisturbItem.setCheckStatus(isOpen);
    }

    @Override
    public void setChatTopStatus(boolean isTop) {
        mChatTopCheckItem.setCheckStatus(isTop);
    }

    @Override
    public void setChatBlackStatus(boolean isOpen) {
        mChatBlackCheckItem.setCheckStatus(isOpen);
    }

    @Override
    public void setChatBurnStatus(boolean isTop) {

    }

    @Override
    public void setChatOperateHeadInfo(final CdtpTemail detail) {

        // A null detail is ignored, and any detail already stored is kept.
        if (detail != null) {
            //显示在群人员头部信息
            final String[] info = ChatUtils.getTmailRNT(mMyTmail, mTalkerTmail);
            if (getActivity() != null) {
                // View updates are posted to the UI thread, so the presenter may call this from
                // any thread. The detail is still stored even when the activity is gone.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tmail = detail.getTemail();
                        MessageModel.getInstance().showAvatar(info[1], 4, tmail, mTmailAvatatImageVIew);
                        mTmailNickNameTextView.setText(info[0]);
                    }
                });
            }

            this.mTalkerTmailDetail = detail;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The header is refreshed only after a detail has arrived once. The pool task immediately
        // hops back to the UI thread, so getTmailRNT runs there, unlike in setChatOperateHeadInfo.
        if (mTalkerTmailDetail != null) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] info = ChatUtils.getTmailRNT(mMyTmail, mTalkerTmail);
                                // Uses the avatar overload that takes no address, unlike the
                                // initial header load.
                                MessageModel.getInstance().showAvatar(info[1], 4, mTmailAvatatImageVIew);
                                mTmailNickNameTextView.setText(info[0]);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void showToast(int status, String text) {
        // Empty text shows nothing. Status -1 shows an error toast, 1 a success toast and 0 a
        // plain prompt, and any other status shows nothing.
        if (!TextUtils.isEmpty(text)) {
            switch (status) {
                case -1:
                    ToastUtil.showErrorToast(text);
                    break;
                case 1:
                    ToastUtil.showOkToast(text);
                    break;
                case 0:
                    ToastUtil.showTextViewPrompt(text);
                    break;
            }
        }
    }

    @Override
    public void showOperateLoadingDialog(String content) {
        showLoadingDialog(true);
    }

    @Override
    public void cancelOperateLoadingDialog() {
        dismissLoadingDialog();
    }

    @Override
    public void setPresenter(ChatSingleOperateContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null once the fragment is detached.
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed and nulled before the base teardown. Later dialog results,
        // fragment results and back presses check for null and then skip presenter work.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }

        destroyView();
        super.onDestroyView();
    }

    /**
     * 显示清除聊天记录提示框并设置点击事件
     */
    private void showDeleteMessagePop() {
        // Falls back to an empty name when no detail has been loaded.
        String tmailName = "";
        if (mTalkerTmailDetail != null) {
            tmailName = mTalkerTmailDetail.getTemail();
        }
        if (getActivity() != null) {
            MessageModel.getInstance().showDialogWithTitleAndButtons(getActivity(),
                    "", getString(R.string.clear_chat_single_record_hint, tmailName),
                    getString(R.string.delete), getResources().getColor(R.color.c1)
                    , getString(R.string.cancel), getResources().getColor(R.color.c8), new Resolve<Integer>() {
                        @Override
                        public void call(Integer type) {
                            // Only a dialog result of 1 clears the history, and only while the
                            // presenter is alive. Any other value does nothing.
                            if (1 == type && mPresenter != null) {
                                mPresenter.onClearSingleChatMessages(mMyTmail, mTalkerTmail);
                            }
                        }
                    });
        }
    }

    @Override
    public void onFragmentResult(String action, Object param) {
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                // The chosen background is handed to the presenter, and then this screen pops
                // itself through the activity's back handling.
                case "CHAT_BACK_GROUND_ACTION":
                    if (mPresenter != null) {
                        mPresenter.setChatBgObject(param);
                    }
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // While the presenter is alive it records the result and false is returned without calling
        // the base handler. The base handler runs only after the presenter has been destroyed.
        if (mPresenter != null) {
            mPresenter.setResult();
            return false;
        }
        return super.onBackPress();
    }

    private void destroyView() {
        // Clearing the detail makes a later onShow skip its header refresh, and the dialog fall
        // back to an empty name.
        mTalkerTmailDetail = null;
        mDeleteOldMsgItem = null;
    }
}
