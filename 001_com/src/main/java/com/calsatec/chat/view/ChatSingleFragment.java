/*
 * One-to-one chat screen. It decides whether the user gets the input bar or a pair of block and
 * add-friend buttons above the list, based on contact and session state. The header gets the
 * peer's avatar and an arrow that toggles a per-person operation panel: new topic, video call,
 * dial, SMS and contact card. The arrow drawable and the host's divider follow the panel's
 * visibility. The peer's contact is cached in a field shared by setHeadOperation and the header
 * click handler. setChatViewHeader must run before setHeadOperation or setOperationView, because
 * both use the arrow it creates.
 */
package com.calsatec.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.panel.widgets.MessageHelperView;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.bean.ChatPersonOperation;
import com.calsatec.chat.contract.ChatSingleContract;
import com.calsatec.chat.presenter.ChatSinglePresenter;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.message.CTNSession;

public class ChatSingleFragment extends ChatBaseFragment implements ChatSingleContract.ChatSingleView {

    /**
     * Built lazily in showHandleView and inserted at index 0 of the list container. After that it
     * is only shown or hidden, never rebuilt.
     */
    private LinearLayout mHandelChatView;
    private LinearLayout mLlChatList;
    /**
     * Divider placed at index 1, directly under the action bar, with the same lazy show/hide
     * lifecycle.
     */
    private View mLine;
    private ChatSingleContract.ChatSinglePresenter mChatSinglePresenter;
    /**
     * Both arrows are tinted with the theme's choose color. The up arrow means the panel is open
     * and the down arrow means it is closed.
     */
    private Drawable drawable_up;
    private Drawable drawable_down;
    /**
     * Created in setChatViewHeader. setHeadOperation and setOperationView dereference it without a
     * null check, so the header must be set up first.
     */
    private ImageView arrowsImage;
    /**
     * Filled by setHeadOperation, or lazily by the header click if still null.
     */
    private CdtpContact cdtpContact;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mLlChatList = (LinearLayout) contentView.findViewById(R.id.ll_list_chat);
        drawable_up = ThemeConfigUtil.getDrawableWithColor("operation_up", "choose_icon_color");
        drawable_down = ThemeConfigUtil.getDrawableWithColor("operation_down", "choose_icon_color");
        // The listener receives panel item clicks and blank-area taps.
        operationView.setInterfacts(operationlistener);

    }

    @Override
    public void showHandleView(String myTmail, String talkerTmail) {
        // Checks run in a fixed order. Friendly domain shows the input. Otherwise an email-address
        // talker shows the input. Otherwise an existing non-stranger session shows the input
        // unless a relationship is pending. Anything else, such as a stranger or no stored
        // session, shows the block and add-friend buttons and hides the input.
        if (ContactManager.getInstance().isFriendlyDomin(myTmail, talkerTmail)) {
            // 通讯录内朋友直接可以聊天
            hideHandleView(true);
        } else {
            // 判断是否可以发消息
            if (ChatUtils.getInstance().isEmailAddress(talkerTmail)) {
                hideHandleView(true);
            } else {
                BusinessNoticeModel businessModel = new BusinessNoticeModel();
                String sessionId = ChatUtils.getSession(0, myTmail, talkerTmail);
                CTNSession session = businessModel.getSession(sessionId);
                if (session != null && !session.isStranger()) {
                    // When isRelationing is true, this passes false and hides the input. Otherwise
                    // the input is shown.
                    hideHandleView(session.isRelationing() ? false : true);
                } else {
                    // Built only on the first stranger result. Later calls just make the existing
                    // bar visible again, so repeated calls do not add duplicate bars.
                    if (mHandelChatView == null) {
                        mHandelChatView = new LinearLayout(getActivity());
                        mHandelChatView.setOrientation(LinearLayout.HORIZONTAL);

                        TextView black = new TextView(getActivity());
                        black.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        black.setTextColor(getResources().getColor(R.color.color_222222));
                        black.setText(R.string.chat_set_talker_black);
                        black.setBackgroundResource(R.drawable.button_bg_chat_apply_corner);
                        black.setGravity(Gravity.CENTER);
                        black.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Blocking the talker is delegated to the presenter.
                                mChatSinglePresenter.setBlackStatus();
                            }
                        });
                        // A zero width with weight 1 splits the row equally between the two
                        // buttons. With margins of 10 dp on the outer edges and 5 dp on each inner
                        // edge, the gap between the buttons is 10 dp.
                        LinearLayout.LayoutParams mLikeParams = new LinearLayout.LayoutParams(0, ScreenUtil.dp2px(44f));
                        mLikeParams.weight = 1;
                        mLikeParams.topMargin = ScreenUtil.dp2px(10f);
                        mLikeParams.bottomMargin = ScreenUtil.dp2px(10f);
                        mLikeParams.leftMargin = ScreenUtil.dp2px(10f);
                        mLikeParams.rightMargin = ScreenUtil.dp2px(5f);
                        mHandelChatView.addView(black, mLikeParams);

                        TextView friend = new TextView(getActivity());
                        friend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        friend.setTextColor(getResources().getColor(R.color.c20));
                        friend.setText(R.string.chat_set_talker_friend);
                        friend.setBackgroundResource(R.drawable.button_bg_chat_apply_solid_corner);
                        friend.setGravity(Gravity.CENTER);
                        friend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The add-friend action asks the presenter to create the contact,
                                // passing null and true.
                                mChatSinglePresenter.createContact(null, true);
                            }
                        });
                        LinearLayout.LayoutParams mUnlikeParams = new LinearLayout.LayoutParams(0, ScreenUtil.dp2px(44f));
                        mUnlikeParams.weight = 1;
                        mUnlikeParams.topMargin = ScreenUtil.dp2px(10f);
                        mUnlikeParams.bottomMargin = ScreenUtil.dp2px(10f);
                        mUnlikeParams.leftMargin = ScreenUtil.dp2px(5f);
                        mUnlikeParams.rightMargin = ScreenUtil.dp2px(10f);
                        mHandelChatView.addView(friend, mUnlikeParams);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                                , LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Index 0 keeps the bar above the list content, which lets the divider go
                        // at index 1 just below it.
                        mLlChatList.addView(mHandelChatView, 0, params);
                    } else {
                        mHandelChatView.setVisibility(View.VISIBLE);
                    }
                    if (mLine == null) {
                        mLine = new View(getActivity());
                        mLine.setBackgroundResource(R.color.color_e1e1e1);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(0.3f));
                        mLlChatList.addView(mLine, 1, params);
                    } else {
                        mLine.setVisibility(View.VISIBLE);
                    }

                    // The input bar stays hidden while the stranger buttons are offered.
                    setInputBarVisible(false);
                }
            }
        }
    }

    @Override
    public void hideHandleView(boolean isShowInput) {
        // isShown is false when the view or any of its ancestors is not visible. In that case the
        // view is left as it is rather than set to GONE.
        if (mHandelChatView != null && mHandelChatView.isShown()) {
            mHandelChatView.setVisibility(View.GONE);
        }
        if (mLine != null && mLine.isShown()) {
            mLine.setVisibility(View.GONE);
        }
        // Input visibility is always applied, even when no bar or divider was ever built.
        setInputBarVisible(isShowInput);
    }

    @Override
    public void setHeadOperation(final String talkerTmail, final String myTemail) {
        // The lookup is cached in the field so that the header click can reuse it without querying
        // again.
        cdtpContact = ContactManager.getInstance().getContact(talkerTmail, myTemail);
        if (cdtpContact != null) {
            CdtpVCardInfo vCardInfo = ContactManager.getInstance().parseVcard(cdtpContact.getCardContent());
            // The bar title is replaced only by a non-blank vCard name. Otherwise the existing
            // title stays.
            if (vCardInfo != null && vCardInfo.N != null && !TextUtils.isEmpty(vCardInfo.N.m_value)) {
                if(mChatFragment != null && mChatFragment.getNavigationBar() != null) {
                    mChatFragment.getNavigationBar().refreshTitle(vCardInfo.N.m_value);
                }
            }
            String phone = "";
            // Only the first TEL entry is considered. If it is blank, phone stays "" even when
            // later entries have numbers.
            if (vCardInfo != null && vCardInfo.TEL != null
                    && !vCardInfo.TEL.isEmpty() && !TextUtils.isEmpty(vCardInfo.TEL.get(0).m_value)) {
                phone = vCardInfo.TEL.get(0).m_value;
            }
            // The arrow is shown unless the talker is an email address with no phone number.
            if (!ChatUtils.getInstance().isEmailAddress(talkerTmail)) {
                arrowsImage.setVisibility(View.VISIBLE);
            } else if (ChatUtils.getInstance().isEmailAddress(talkerTmail) && TextUtils.isEmpty(phone)) {
                arrowsImage.setVisibility(View.GONE);
            } else if (ChatUtils.getInstance().isEmailAddress(talkerTmail) && !TextUtils.isEmpty(phone)) {
                arrowsImage.setVisibility(View.VISIBLE);
            }
            // The phone, possibly "", goes to the panel along with both addresses.
            operationView.initRecycleView(talkerTmail, myTemail, phone);
        }
    }

    @Override
    public void cancelHeadOperationView(boolean cancelView) {
        // The flag is not read; this just runs setOperationView.
        setOperationView();
    }

    @Override
    protected void initChatInfo() {
        // The presenter is created and registered before the base initialization runs.
        mChatSinglePresenter = new ChatSinglePresenter(this);
        setPresenter(mChatSinglePresenter);
        super.initChatInfo();
    }

    /**
     * 清空聊天对话框
     */
    @Override
    public void clearChatMessages() {
        super.clearChatMessages();
        // After the base class clears the view, the presenter is reinitialized with a null message
        // list.
        mChatSinglePresenter.initChatMessages(null);
    }

    @Override
    public void setChatViewHeader(String myTmail, String talkerTmail, String tittle, String iconId) {
        NavigationBar mNavigationBar = mChatFragment.getNavigationBar();
        // The arrow starts hidden. setHeadOperation later decides its visibility once the contact
        // is known.
        arrowsImage = new ImageView(getContext());
        arrowsImage.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dp2px(4f), 0, 0, 0);
        arrowsImage.setLayoutParams(layoutParams);
        arrowsImage.setImageDrawable(drawable_down);
        if (mNavigationBar != null) {
            mNavigationBar.addViewRtOfTitle(arrowsImage);
            if (mNavigationBar.getShapeImageView() != null) {
                ShapeImageView imageView = mNavigationBar.getShapeImageView();
                MessageModel.getInstance().showAvatar(iconId, 4, talkerTmail, imageView);
                // The avatar and the arrow each get their own HeaderView with the same addresses,
                // so both behave identically.
                imageView.setOnClickListener(new HeaderView( talkerTmail,myTmail));
                arrowsImage.setOnClickListener(new HeaderView( talkerTmail,myTmail));
            }
        }
        // An empty title falls back to a fixed one-to-one chat label.
        tittle = TextUtils.isEmpty(tittle) ? "单聊" : tittle;
        setChatViewHeadTitle(tittle);

    }

    @Override
    public void setPanelAvatar(String avatarId, String myTmail) {
    }

    @Override
    protected View buildHelperCustomView(int inputType, String myTemail, String talkerTemail) {
        // Single chats supply no custom helper view.
        return null;
    }

    @Override
    public boolean setOperationView() {
        // When the panel reports no jump, the arrow and divider are synced to its new visibility.
        // A hidden panel shows the divider and the down arrow; a visible one hides the divider and
        // shows the up arrow. When it reports a jump, nothing changes here, and HeaderView opens
        // the contact card instead.
        boolean isjump = operationView.setOperationView();
        if (!isjump) {
            mChatFragment.getNavigationBar();
            if (operationView.getVisibility() == View.GONE) {
                if (mChatFragment != null) {
                    mChatFragment.setDividerVisibility(View.VISIBLE);
                }
                arrowsImage.setImageDrawable(drawable_down);
            } else {
                if (mChatFragment != null) {
                    mChatFragment.setDividerVisibility(View.GONE);
                }

                arrowsImage.setImageDrawable(drawable_up);
            }
        }

        return isjump;
    }

    @Override
    public void initCommonView(int chatType, String myTemail, String talkerTemail) {
        super.initCommonView(chatType, myTemail, talkerTemail);
        if (mChatFragment != null) {
            NavigationBar navigationBar = mChatFragment.getNavigationBar();
            NavigationBuilder navigationBuilder = mChatFragment.getNavigationBuilder();
            if (navigationBuilder != null) {
                // The right button is enabled and its icon is switched to the chat-settings icon.
                navigationBuilder.setRightShow(true);
                mChatFragment.updateNavigation(navigationBuilder);
            }

            if (navigationBar != null) {
                navigationBar.refreshRightIcon("icon_navigation_chat_setting");
            }
        }
    }

    @Override
    protected int getInputType() {
        // A non-email talker gets the single-chat input. An email talker, or a missing host
        // fragment, gets the common input.
        return mChatFragment != null && !ChatUtils.getInstance().isEmailAddress(mChatFragment.getTalkerTmail()) ?
                MessageHelperView.CONTTROL_SINGLE_TYPE : MessageHelperView.CONTTROL_COMMON_TYPE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the contact, title, arrow and phone in the header panel, whatever
        // the request code.
        if (resultCode == Activity.RESULT_OK) {
            setHeadOperation(mChatFragment.getTalkerTmail(),mChatFragment.getMyTmail());
        }
    }

    /**
     * A null bean is ignored. Every handled item, including a type that matches no branch, ends
     * with setOperationView so the panel state and arrow are resynced.
     */
    private ChatPersonOperationView.operationOnClick operationlistener = new ChatPersonOperationView.operationOnClick() {
        @Override
        public void opirstionitemOnClick(ChatPersonOperation bean) {
            if (bean != null) {
                if (bean.getType() == ChatPersonOperationView.TYPE_NEW_TOPIC) {
                    if (mChatSinglePresenter != null) {
                        mChatSinglePresenter.jumpNewTopic(bean.getmTemail(), bean.getTalkerTemail());
                    }
                } else if (bean.getType() == ChatPersonOperationView.TYPE_VIDEO_CALL) {
                    //如果是视频
                    mChatSinglePresenter.openVideoCall();
                }else if(bean.getType() == ChatPersonOperationView.TYPE_DIAL){
                    if(getActivity() != null){
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getPhone()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                }else if(bean.getType() == ChatPersonOperationView.TYPE_SMS){
                    if(getActivity() != null){
                        Intent it = new Intent(Intent.ACTION_SENDTO);
                        // The smsto: URI addresses the composer to the phone, with an empty body.
                        it.setData(Uri.parse("smsto:"+bean.getPhone()));
                        it.putExtra("sms_body","");
                        getActivity().startActivity(it);
                    }
                }else if(bean.getType() == ChatPersonOperationView.TYPE_CARD){
                    CdtpContact contact = ContactManager.getInstance().getContact(bean.getTalkerTemail(), bean.getmTemail());
                    // The contact is looked up fresh here rather than taken from the cache. Card
                    // content falls back to "" when there is no contact.
                    mChatSinglePresenter.onGoCardDetail(bean.getTalkerTemail(),contact != null ? contact.getCardContent() : "" ,contact,true);
                }
                setOperationView();
            }
        }

        @Override
        public void blankOnClick() {
            // A tap on the panel's blank area runs the same visibility sync as an item click.
            setOperationView();
        }
    };

    /**
     * Click handler for the avatar and arrow. It carries the addresses captured when the header
     * was built.
     */
    private class HeaderView implements View.OnClickListener {

        private String talkerTmail;
        private String myTemail;

        public HeaderView(String talkerTmail, String myTemail) {
            this.talkerTmail = talkerTmail;
            this.myTemail = myTemail;
        }

        @Override
        public void onClick(View v) {
            // If setOperationView reports a jump, the contact card opens instead of the panel. It
            // uses the cached contact, or a fresh lookup when none is cached.
            boolean isjump = setOperationView();
            if (isjump) {
                if(cdtpContact == null){
                    cdtpContact = ContactManager.getInstance().getContact(talkerTmail, myTemail);
                }
                mChatSinglePresenter.onGoCardDetail(talkerTmail, cdtpContact != null ? cdtpContact.getCardContent() : "", cdtpContact, true);
            }
        }
    }
}
