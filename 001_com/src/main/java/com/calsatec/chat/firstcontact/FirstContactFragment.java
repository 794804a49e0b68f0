/*
 * Screen for starting a conversation with a new contact: the user enters a recipient address,
 * picks one of their own cards as sender, and edits a prefilled greeting before confirming from
 * the navigation bar's right button. The fragment binds itself as the Promise for
 * FirstContactAction in onCreate and dispatches an init action from onViewCreated. The resolved
 * result fills the sender card list and the known domain list, and confirming is ignored until
 * those domains exist. On confirm, a recipient whose domain is in that list goes through a
 * dispatched send action whose outcome returns through resolve or reject. Any other recipient is
 * sent as a text topic through NewTopicHelper, and the Rx subscription opens the chat itself. The
 * disableRight flag, the address field listeners and the popups share state and decide when the
 * confirm button counts as active and when the greeting is rewritten.
 */
package com.calsatec.chat.firstcontact;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.topic.TopicBuilder;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.dialog.FirstEnterTipDialog;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.register.ListCdtpCardCheckPopupWindow;
import com.calsatec.register.ListCheckPopupWindow;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.message.CTNMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as both the view for the first-contact flow and the Promise that receives
 * FirstContactAction results; clicks on the sender card row come through onClick.
 */
public class FirstContactFragment extends BaseTitleFragment implements Promise, View.OnClickListener {

    /**
     * Preference key for whether the first-entry tip dialog still has to be shown; it reads as
     * true until showTipDialog stores false, so the tip appears once per install.
     */
    private static final String KEY_IS_SHOW_TIP_DIALOG = "KEY_" + FirstContactFragment.class.getSimpleName();
    private NewTopicHelper mHelper;
    private View llMyTemailCard;
    private EditText etMessage;
    private ShapeImageView imgAvatar;
    private TextView txtMyName;
    private TextView txtTemail;
    private EditText etTemailAddress;
    private ImageView imgIndicator;
    private List<CdtpCard> cdtpCardList;
    private ListCheckPopupWindow listCheckPopupWindow;
    private ListCdtpCardCheckPopupWindow cdtpCardCheckPopupWindow;
    private View mViewContainer;
    /**
     * Starts true; cleared when the address passes validation, is picked from suggestions or comes
     * from arguments, and set again when validation fails. onRightClick returns early while it is
     * true, and updateTitleBtnStatus colours the button from it.
     */
    private boolean disableRight = true;
    /**
     * Stays null until the init result arrives in resolve; checkTMailAddress and getTipTmailList
     * iterate it without a null check, so their callers test it first.
     */
    private List<CdtpDomain> cdtpDomains;
    /**
     * Sender card used for every send; set to the first card on init and replaced when the user
     * picks another card.
     */
    private CdtpCard currSelCdtp;
    private InputMethodManager mInputManager;
    private NavigationBuilder naviBuilder;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (null == builder) {
            builder = new NavigationBuilder();
        }
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setBack(getString(R.string.cancel))
                .setTitle(getString(R.string.new_contact))
                .setRight(getString(R.string.create_new_chat_title_ok))
                .setRightEnable(false)
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        // Checks run in this order: button state and loaded domains, double-tap
                        // guard, network, then address format, so the loading dialog is only shown
                        // once a send really starts.
                        if (disableRight || cdtpDomains == null) {
                            return;
                        }
                        if (mNavigationBar != null && NoticeFastClickUtils.isFastClick(mNavigationBar.getId())) {
                            return;
                        }
                        if (!NetWorkUtils.isNetworkAvailable(TAppManager.getContext())) {
                            ToastUtil.showVerboseToast(getActivity().getString(R.string.message_no_net_hint));
                            return;
                        }
                        // Lowercased so the domain comparison in checkTMailAddress, which is exact
                        // and case-sensitive, matches domains written in lowercase.
                        String receiver = etTemailAddress.getText().toString().toLowerCase();
                        if (!checkEmailAddress(receiver)) {
                            ToastUtil.showErrorToast(getString(R.string.err_mail_address));
                            // A failed check switches the button back to inactive, so the user has
                            // to edit the address before another attempt counts.
                            disableRight = true;
                            updateTitleBtnStatus();
                            return;
                        }

                        showLoadingDialog(true);
                        if (checkTMailAddress(receiver))
                            ActionDispatcher.getInstance().dispatch(FirstContactAction.makeSendTmailAction(etTemailAddress.getText().toString().toLowerCase(),
                                    currSelCdtp, etMessage.getText().toString()));
                        else {
                            // Other recipients get one text content body holding the greeting,
                            // sent with a single receiver and an empty cc list.
                            List<TopicBody.TopicContentBody> list = new ArrayList<>();
                            final TopicBody.TopicContentBody contentBody = new TopicBuilder().buildChatText(etMessage.getText().toString());
                            list.add(contentBody);


                            final List<String> receives = new ArrayList<>();
                            receives.add(etTemailAddress.getText().toString().toLowerCase());
                            final List<String> ccs = new ArrayList<>();

                            // The loading dialog is already showing here, so it is dismissed
                            // before reporting failure when no sender card has been loaded.
                            if (currSelCdtp == null) {
                                dismissLoadingDialog();
                                ToastUtil.showTextViewPrompt(R.string.message_file_send_fail);
                                return;
                            }
                            // Subject is built from a string template with the sender card's
                            // address.
                            String subject = String.format(getString(R.string.from_email_templ), currSelCdtp.getTemail());
                            Observable<List<CTNMessage>> sendObservable = mHelper.sendMessage(getActivity(), 1, currSelCdtp, subject,
                                    receives, ccs, list);
                            if (sendObservable != null) {

                                // Waits 500 ms before delivering, works on the computation
                                // scheduler and switches to the main thread so the callbacks can
                                // touch dialogs, toasts and navigation.
                                sendObservable.delay(500, TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.computation())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<List<CTNMessage>>() {
                                            @Override
                                            public void onCompleted() {
                                                dismissLoadingDialog();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                dismissLoadingDialog();
                                                ToastUtil.showTextViewPrompt(R.string.message_file_send_fail);
                                            }

                                            @Override
                                            public void onNext(List<CTNMessage> ctnMessages) {
                                                dismissLoadingDialog();
                                                // An empty or null result counts as a failed send
                                                // even though no error was raised.
                                                if (ctnMessages == null || ctnMessages.isEmpty()) {
                                                    ToastUtil.showTextViewPrompt(R.string.message_file_send_fail);
                                                    return;
                                                }
                                                // With the lists built above (one receiver, no cc)
                                                // this opens the one-to-one chat from the sender
                                                // card to the recipient; the other branch returns to
                                                // the main activity.
                                                if (receives.size() == 1 && (ccs == null || ccs.isEmpty())) {
                                                    MessageModel.getInstance().openChatFragment(getActivity(), "",
                                                            currSelCdtp.getTemail(), receives.get(0), 0, 0);
                                                } else {
                                                    MessageModel.getInstance().openMainActivity(getActivity());
                                                }
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onBackClick() {
                        // Popups are dismissed first so neither stays attached to the window while
                        // the activity goes back.
                        if (cdtpCardCheckPopupWindow != null) {
                            cdtpCardCheckPopupWindow.dismiss();
                        }
                        if (listCheckPopupWindow != null) {
                            listCheckPopupWindow.dismiss();
                        }
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onTitleClick(String title) {
                    }
                });
        naviBuilder = builder;
        return builder;
    }

    /**
     * 判断是否为本域用户
     */
    private boolean checkTMailAddress(String address) {
        // Addresses without "@" can never be in a known domain.
        if (TextUtils.isEmpty(address) || !address.contains("@")) {
            return false;
        }
        String eStr = address.substring(address.lastIndexOf("@"), address.length());
        for (int i = 0; i < cdtpDomains.size(); i++) {
            String demain = "@" + cdtpDomains.get(i).getDomain();
            if (demain.equals(eStr)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here, before onViewCreated dispatches the init action, ensures resolve and
        // reject receive every result; onDestroy undoes it.
        ActionDispatcher.getInstance().bind(FirstContactAction.class, FirstContactViewState.class, this);
    }

    @Override
    public View onCreateContentView() {
        // The helper used by the plain send path is created with the content view, together with
        // the input manager used to hide the keyboard on back.
        mHelper = new NewTopicHelper(getActivity(), null);
        mViewContainer = View.inflate(getContext(), R.layout.fragment_first_contact, null);
        mInputManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return mViewContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etTemailAddress = view.findViewById(R.id.et_temail_address);

        llMyTemailCard = view.findViewById(R.id.ll_my_temail_card);
        imgIndicator = view.findViewById(R.id.img_triple_indicator);
        imgAvatar = view.findViewById(R.id.img_avatar);
        txtMyName = view.findViewById(R.id.txt_my_name);
        txtTemail = view.findViewById(R.id.txt_my_temail);
        etMessage = view.findViewById(R.id.et_message);

        // Applies skin colours by key name to the labels, both edit fields and the separator
        // lines.
        IMSkinUtils.setTextColor(view.findViewById(R.id.txt_label_contact_address), "text_subtitle_color");
        IMSkinUtils.setTextColor(view.findViewById(R.id.txt_label_to_mail_address_card), "text_subtitle_color");
        IMSkinUtils.setEditTextColor(etTemailAddress, "text_main_color", "text_placeholder_color");
        IMSkinUtils.setEditTextColor(etMessage, "text_main_color", "text_placeholder_color");
        IMSkinUtils.setViewBgColor(view.findViewById(R.id.line_split1), "separator_color");
        IMSkinUtils.setViewBgColor(view.findViewById(R.id.line_split2), "separator_color");

        IMSkinUtils.setTextColor(txtMyName, "text_subtitle_color");
        IMSkinUtils.setTextColor(txtTemail, "text_main_color2");

        // Requests the sender cards and known domains; the answer arrives in resolve, which fills
        // the card row and cdtpDomains.
        ActionDispatcher.getInstance().dispatch(FirstContactAction.makeInitDataAction(getActivity()));

        llMyTemailCard.setOnClickListener(this);
        etTemailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only trimmed input longer than three characters is handled, e.g. "bob@" (four
                // characters) opens suggestions while "ab@" does nothing.
                String input = s.toString().trim();
                if (input.length() > 3) {
                    char lastWord = input.charAt(input.length() - 1);
                    // Input ending in "@" shows domain suggestions built from the typed prefix;
                    // any other ending hides them.
                    if (lastWord == '@') {
                        showTipTmailList(input);//输入“@”显示自定义域名
                    } else {
                        dismissTipTmailList();
                        // Addresses beginning "g." are skipped here, so the greeting is not
                        // refilled while one is typed; the test uses the untrimmed text.
                        if (!s.toString().startsWith("g."))
                            updateSendWrap();
                    }
                }
            }
        });
        // Applies the initial inactive colour, since disableRight starts true.
        updateTitleBtnStatus();
        etTemailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when the field loses focus with non-empty text, so an empty
                // field never raises the error toast.
                if (!hasFocus && !TextUtils.isEmpty(etTemailAddress.getText().toString().trim())) {//失去焦点时判断地址的合法性
                    if (!checkEmailAddress(etTemailAddress.getText().toString().trim())) {
                        ToastUtil.showErrorToast(getString(R.string.err_mail_address));
                        disableRight = true;
                        updateTitleBtnStatus();
                    } else {
                        disableRight = false;//输入合法之后可以点击“确定”
                        updateTitleBtnStatus();
                        // A valid "g." address empties the greeting; other valid addresses get the
                        // template greeting.
                        if (etTemailAddress.getText().toString().trim().startsWith("g.")) {
                            etMessage.setText("");
                        } else {
                            updateSendWrap();
                        }
                    }
                    // The suggestion popup is closed on every focus loss with text, whether or not
                    // the address passed.
                    if (listCheckPopupWindow != null) {
                        listCheckPopupWindow.dismiss();
                    }
                }
            }
        });
        // Runs after the listeners are attached, so setting a preset address here also goes
        // through the text watcher above.
        initData();

        boolean isShowTipDialog = SPUtils.getInstance().getBoolean(KEY_IS_SHOW_TIP_DIALOG, true);
        if (isShowTipDialog) {
            // Shown 300 ms after the view is created, and only while the stored flag is still
            // true.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipDialog();
                }
            }, 300);
        }
    }

    /**
     * Fills the greeting when the address passes the regex and clears it otherwise, then clears
     * disableRight either way; onRightClick still revalidates before sending.
     */
    private void updateSendWrap() {
        if (checkEmailAddress(etTemailAddress.getText().toString())) {
            updateSendContent(txtTemail.getText().toString(), txtMyName.getText().toString());
        } else {
            etMessage.setText("");
        }
        disableRight = false;
        updateTitleBtnStatus();
    }

    /**
     * 隐藏自定义域名列表
     */
    private void dismissTipTmailList() {
        if (listCheckPopupWindow != null) {
            listCheckPopupWindow.dismiss();
        }
    }

    private void showTipDialog() {
        FirstEnterTipDialog.Buidler buidler = new FirstEnterTipDialog.Buidler();
        buidler.setResContent(R.string.tip_first_contact_content)
                .setResImage(R.drawable.tip_first_contact_top_image)
                .setResTitle(R.string.tip_first_contact_title);

        FirstEnterTipDialog dialog = buidler.build(getContext());
        dialog.show();

        // Stored right after the dialog is shown, so later visits skip it.
        SPUtils.getInstance().put(KEY_IS_SHOW_TIP_DIALOG, false);
    }

    private void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // A group address takes precedence over a talker address; either one fixes the
            // recipient.
            String temail = bundle.getString("groupTmail");
            if (TextUtils.isEmpty(temail)) {
                temail = bundle.getString("talkerTmail");
            }
            if (!TextUtils.isEmpty(temail)) {
                etTemailAddress.setText(temail);
                // A preset recipient is locked: the field cannot be edited or focused, and the
                // confirm button counts as active straight away.
                etTemailAddress.setEnabled(false);
                etTemailAddress.setCursorVisible(false);
                etTemailAddress.setFocusable(false);
                etTemailAddress.setFocusableInTouchMode(false);
                disableRight = false;
                updateTitleBtnStatus();
            }
        }
    }

    /**
     * 显示已定义的通信域名列表
     */
    private void showTipTmailList(String input) {
        // Nothing is shown before the init result has provided at least one domain.
        if (TextUtils.isEmpty(input) || cdtpDomains == null || cdtpDomains.size() == 0) {
            return;
        }
        // The popup is created on first use and reused; its dismiss listener resets the showing
        // flag so the next showHidePopupWindow call knows it is closed.
        if (listCheckPopupWindow == null) {
            listCheckPopupWindow = ListCheckPopupWindow.getInstance(getActivity());
            listCheckPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    listCheckPopupWindow.setShowing(false);
                }
            });
        }
        List<String> tmailList = getTipTmailList(input);
        listCheckPopupWindow.addAllData(tmailList);
        listCheckPopupWindow.showHidePopupWindow(etTemailAddress, new ListCheckPopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(String select) {
                // Setting the chosen address fires the text watcher again; since the text no
                // longer ends in "@", the popup is hidden and the greeting may be refilled there
                // as well.
                etTemailAddress.setText(select);
                // Moves the cursor to the end of the inserted address.
                etTemailAddress.setSelection(etTemailAddress.getText().toString().length());
                disableRight = false;
                updateTitleBtnStatus();
                listCheckPopupWindow.setShowing(false);
                // As elsewhere, "g." addresses get an empty greeting instead of the template.
                if (select.startsWith("g.")) {
                    etMessage.setText("");
                } else {
                    updateSendContent(txtTemail.getText().toString(), txtMyName.getText().toString());
                }
            }
        });

    }

    private List<String> getTipTmailList(String first) {
        List<String> dataList = new ArrayList<>();
        for (CdtpDomain domain : cdtpDomains) {
            String strDomain = domain.getDomain();
            if (!TextUtils.isEmpty(strDomain)) {
                dataList.add(first + strDomain);
            }
        }
        return dataList;
    }

    private boolean checkEmailAddress(String address) {
        // Empty or null input is invalid without running the regex.
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String regEx = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
        return Pattern.matches(regEx, address.toLowerCase());
    }

    @Override
    public void resolve(String intentCode, LightBundle resolve) {
        // Every result dismisses the loading dialog, including the init result, which never showed
        // one.
        dismissLoadingDialog();
        switch (intentCode) {
            // Intent codes are the action class name joined to the action name. The cards are
            // shown before cdtpDomains is set, and a null bundle leaves both lists unchanged.
            case "FirstContactActioninit_data_first_contact":
                if (null != resolve) {
                    cdtpCardList = (List<CdtpCard>) resolve.getValue("key_cdtp_cards");
                    updateCdtpToView(cdtpCardList);
                    cdtpDomains = (List<CdtpDomain>) resolve.getValue("key_domain_list");
                }
                break;
            case "FirstContactActionaction_send_tmail_first_contact": {
                if (null != resolve) {
                    CdtpCard cdtpCard = (CdtpCard) resolve.getValue("key_select_cdtp");
                    String receiver = (String) resolve.getValue("key_receive_tmail");
                    // Opens the chat from the chosen sender card to the receiver returned by the
                    // action, then dispatches a session load for the same pair.
                    MessageModel.getInstance().openChatFragment(getContext(), "", cdtpCard.getTemail(), receiver, 0, 0);
                    ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(ChatUtils.getSession(0,
                            cdtpCard.getTemail(), receiver)));
                }
            }
            break;
            case "FirstContactActionaction_apply_group": {
                if (null != resolve) {
                    CdtpCard cdtpCard = (CdtpCard) resolve.getValue("key_select_cdtp");
                    String receiver = (String) resolve.getValue("key_receive_tmail");
                    // Same as the send case except the chat is opened with 1 instead of 0 in the
                    // fourth argument; the session is still built with 0.
                    MessageModel.getInstance().openChatFragment(getContext(), "", cdtpCard.getTemail(), receiver, 1, 0);
                    ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(ChatUtils.getSession(0,
                            cdtpCard.getTemail(), receiver)));
                }
            }
            break;
        }
    }

    @Override
    public void reject(String intentName, int errCode, String data) {
        dismissLoadingDialog();
        switch (intentName) {
            case "FirstContactActionaction_send_tmail_first_contact":
                // Any failure of the dispatched send shows one fixed prompt, whatever the error
                // code.
                ToastUtil.showTextViewPrompt(getString(R.string.valid_email));
                break;
            case "FirstContactActionaction_apply_group":
                // Each known error code maps to its own message; codes not listed here show
                // nothing.
                switch (errCode) {
                    case -3://申请群失败
                        ToastUtil.showErrorToast(getString(R.string.err_apply_failed));
                        break;
                    case -2:
                        ToastUtil.showErrorToast(getString(R.string.err_apply_account_invaild));
                        break;
                    case -6://群ID不存在
                        ToastUtil.showErrorToast(getString(R.string.err_group_not_find));
                        break;
                    case -5:
                        ToastUtil.showErrorToast(getString(R.string.err_group_only_invite));
                        break;
                    case -4:
                        ToastUtil.showErrorToast(getString(R.string.err_group_not_apply));
                        break;
                }
                break;
        }
    }

    private void updateCdtpToView(List<CdtpCard> cdtpCards) {
        // The first card becomes the default sender; with a null or empty list the row and
        // currSelCdtp stay unchanged.
        if (cdtpCards != null && cdtpCards.size() > 0) {
            CdtpCard cdtpCard = cdtpCards.get(0);
            currSelCdtp = cdtpCard;
            // The avatar is loaded here by avatar, size value and address, and then again through
            // updateAvatarImage without the address.
            MessageModel.getInstance().showAvatar(cdtpCard.getAvatar(), 4, cdtpCard.getTemail(), imgAvatar);
            txtMyName.setText(cdtpCard.getName());
            txtTemail.setText(cdtpCard.getTemail());
            updateAvatarImage(cdtpCard);
        }
    }

    /**
     * 根据对方地址类型填充默认消息内容
     *
     * @param temail 发送者的Tmail地址
     * @param name   发送者的名称
     */
    private void updateSendContent(String temail, String name) {
        // Both sender values come from the card row text, so nothing is filled before a card has
        // been shown.
        if (TextUtils.isEmpty(temail) || TextUtils.isEmpty(name)) {
            return;
        }
        String talkerTemail = etTemailAddress.getText().toString();
        if (TextUtils.isEmpty(talkerTemail)) {
            return;
        }
        String tmp;
        // Email-style recipients get the template with sender name and address; others get the
        // template with the name only.
        if (ChatUtils.getInstance().isEmailAddress(talkerTemail)) {
            tmp = String.format(getString(R.string.new_contact_message_email_template), name, temail);
        } else {
            tmp = String.format(getString(R.string.new_contact_message_temail_template), name);
        }
        // An empty formatted result clears the greeting.
        etMessage.setText(TextUtils.isEmpty(tmp) ? "" : tmp);
    }

    private void updateAvatarImage(CdtpCard cdtpCard) {
        MessageModel.getInstance().showAvatar(cdtpCard.getAvatar(), 4, imgAvatar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionDispatcher.getInstance().unBind(FirstContactAction.class, this);
    }

    @Override
    public void onClick(View v) {
        // Taps within 300 ms on the same view are ignored.
        if (NoticeFastClickUtils.isFastClick(v.getId(), 300)) return;
        switch (v.getId()) {
            case R.id.ll_my_temail_card:
                // With no cards loaded the user is sent to create one; otherwise the card chooser
                // opens.
                if (cdtpCardList == null || cdtpCardList.size() == 0) {
                    MessageModel.getInstance().openSingleFragmentClear(getContext(), null, AddNewTemailFragment.class);
                } else {
                    showSelectCardList();
                }
                break;
            default:
                break;
        }
    }

    private void updateTitleBtnStatus() {
        //右上角图标
        if (mNavigationBar != null) {
            if (disableRight) {
                mNavigationBar.refreshRightColorName("navBar_titleDisableColor");
            } else {
                mNavigationBar.refreshRightColorName("navBar_rightTitleColor");
            }
        }
    }

    //  显示通信名片列表
    private void showSelectCardList() {

        // Created once; the card list is added only at that point, so later changes to
        // cdtpCardList are not passed to the popup.
        if (cdtpCardCheckPopupWindow == null) {
            cdtpCardCheckPopupWindow = ListCdtpCardCheckPopupWindow.getInstance(getActivity());
            cdtpCardCheckPopupWindow.addAllData(cdtpCardList);

            cdtpCardCheckPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cdtpCardCheckPopupWindow.setShowing(false);
                }
            });
        }
        // The highlighted entry is the current sender, falling back to the first card.
        CdtpCard cdtpCard = null;
        String curSelCdtpCardId = "";
        if (currSelCdtp != null) {
            cdtpCard = currSelCdtp;
        } else if (cdtpCardList != null && cdtpCardList.size() > 0) {
            cdtpCard = cdtpCardList.get(0);
        }

        if (cdtpCard != null) {
            curSelCdtpCardId = cdtpCard.getName() + cdtpCard.getTemail() + cdtpCard.getCardId();
        }
        cdtpCardCheckPopupWindow.showHidePopupWindow(llMyTemailCard, curSelCdtpCardId, new ListCdtpCardCheckPopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(CdtpCard cdtpCard) {

                //点击创建名片项时不处理
                if (TextUtils.equals(cdtpCard.getTemail(), "create_cdtp_card")) {
                    return;
                }

                txtMyName.setText(cdtpCard.getName());
                txtTemail.setText(cdtpCard.getTemail());

                updateAvatarImage(cdtpCard);
                // Changing the sender also rewrites the greeting, since the template includes the
                // sender's name and address.
                currSelCdtp = cdtpCard;
                cdtpCardCheckPopupWindow.setShowing(false);
                String add = etTemailAddress.getText().toString().trim();
                if (add != null && add.startsWith("g.")) {
                    etMessage.setText("");
                } else {
                    updateSendContent(txtTemail.getText().toString(), txtMyName.getText().toString());
                }
            }
        });
    }

    @Override
    public boolean onBackPress() {
        hideSoftInput();
        // Removing the focus listener first stops the focus loss caused by leaving from running
        // address validation and showing an error toast.
        etTemailAddress.setOnFocusChangeListener(null);
        if (cdtpCardCheckPopupWindow != null) {
            cdtpCardCheckPopupWindow.dismiss();
        }
        if (listCheckPopupWindow != null) {
            listCheckPopupWindow.dismiss();
        }
        // Cleanup happens before the base class handles the back press.
        return super.onBackPress();
    }

    private void hideSoftInput() {
        // Uses the content view's window token; before the view exists there is nothing to hide.
        if (mInputManager != null && mViewContainer != null) {
            mInputManager.hideSoftInputFromWindow(mViewContainer.getWindowToken(), 0);
        }
    }
}
