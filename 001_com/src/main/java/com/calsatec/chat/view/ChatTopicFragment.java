/*
 * Adapts the shared chat screen into a topic list view. It installs a ChatTopicPresenter before
 * the base chat setup runs, then replaces the chat fragment's action area with a separator line
 * and a single button that opens NewTopicFragment. The header is rebuilt from the user's own
 * default card and titled with that card's name, or with the address suffix when the name is
 * empty. getFirstTopicMessage exposes the first message held by the base class's message helper.
 */
package com.calsatec.chat.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.contract.ChatTopicContract;
import com.calsatec.chat.presenter.ChatTopicPresenter;
import com.calsatec.chat.topic.NewTopicFragment;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;

/**
 * 话题列表聊天页面
 */
public class ChatTopicFragment extends ChatBaseFragment implements ChatTopicContract.ChatTopicView {
    private ChatTopicContract.ChatTopicPresenter mPresenter;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
    }

    @Override
    protected void initChatInfo() {
        // The presenter is created and registered before the base initialisation so it is already
        // in place there. The topic button is built only afterwards, once mChatFragment can be
        // checked.
        mPresenter = new ChatTopicPresenter(this);
        setPresenter(mPresenter);
        super.initChatInfo();
        buildTopicView();
    }

    @Override
    public void setChatViewHeader(String myTmail, String talkerTmail, String headTitle, String avatarId) {
        // The title comes from the user's own default card. A missing card yields an empty name,
        // which initHeader replaces with the address suffix.
        CdtpCard cdtpCard = NativeApiServices.ContactServer.jGetDefultCard(myTmail);
        String nickName = cdtpCard == null ? "" : cdtpCard.getName();
        initHeader(myTmail, nickName);
    }

    /**
     * 话题相关界面调整
     */
    private void buildTopicView() {
        // Without a chat fragment or an activity, the action area is left as it is.
        if (null == mChatFragment || null == getActivity()) {
            return;
        }
        ViewGroup topicView = mChatFragment.getActionContainer();
        // Only a LinearLayout container is rebuilt. Any other container keeps its existing
        // actions.
        if (topicView instanceof LinearLayout) {
            LinearLayout buttonLayout = (LinearLayout) topicView;
            // Existing actions are cleared first, so repeated calls do not stack separators or
            // buttons.
            buttonLayout.removeAllViews();

            View topSplitLineView = new View(getActivity());
            IMSkinUtils.setViewBgColor(topSplitLineView, "separator_color");
            LinearLayout.LayoutParams lineParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(1));
            buttonLayout.addView(topSplitLineView, lineParams);

            TextView topicCheckTv = new TextView(getActivity());
            topicCheckTv.setText(getString(R.string.notice_more_new_topic));
            topicCheckTv.setTextColor(getResources().getColor(R.color.color_F8F9FB));
            topicCheckTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            topicCheckTv.setGravity(Gravity.CENTER);
            topicCheckTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // These two values are the arguments NewTopicFragment is opened with.
                    bundle.putInt("publish_type", 2);
                    bundle.putInt("variable_parameter", 1);
                    MessageModel.getInstance().openSingleFragment(getActivity(), "", bundle, NewTopicFragment.class);
                }
            });
            IMSkinUtils.setViewBgColor(topicCheckTv, "button_MainColor");
            // The button is 44dp tall, with 10dp top and bottom and 16dp side margins. Each value
            // goes through ScreenUtil.dp2px, so the pixel sizes scale with screen density.
            LinearLayout.LayoutParams buttonParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(44));
            buttonParams.topMargin = ScreenUtil.dp2px(10);
            buttonParams.bottomMargin = ScreenUtil.dp2px(10);
            buttonParams.leftMargin = ScreenUtil.dp2px(16);
            buttonParams.rightMargin = ScreenUtil.dp2px(16);
            buttonLayout.addView(topicCheckTv, buttonParams);
        }
    }

    /**
     * 初始化头部
     */
    private void initHeader(String myTmail, String nickName) {
        // Unlike buildTopicView, this dereferences mChatFragment without a null check, so the chat
        // fragment must already exist.
        NavigationBar bar = mChatFragment.getNavigationBar();
        bar.clearNavBarAllView();
        NavigationBuilder builder = mChatFragment.getNavigationBuilder();
        if (builder != null) {
            builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT);
            builder.setRightShow(false);
            // For example, an empty nickname makes the title the suffix of myTmail followed by
            // "的话题栏", while nickname "Li" gives "Li的话题栏".
            String title = TextUtils.isEmpty(nickName) ? ChatUtils.getTmailSuffix(myTmail) : nickName;
            builder.setTitle(title + "的话题栏");
            bar.init(builder);
        }
    }

    @Override
    public CTNMessage getFirstTopicMessage() {
        // Returns null when the base class has no message helper yet.
        return mChatMessageHelper != null ? mChatMessageHelper.getFirstMessage() : null;
    }
}
