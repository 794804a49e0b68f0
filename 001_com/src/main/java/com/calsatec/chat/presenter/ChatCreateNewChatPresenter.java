/*
 * A presenter for starting a new conversation with one or more receivers. The user can fill
 * receivers from a contact picker, whose JSON result is parsed into the selected tmail list and
 * the view, or by typing; typed input is matched against the locally known domains. sendMessage
 * validates the input and the network, checks every receiver with a regex, then resolves each
 * receiver on a computation thread through the local contact store and, if needed, the server.
 * Each resolved receiver gets a MessageSender that may send the user's card, create a contact, and
 * send the text. mMyTmail is the sender for all of these steps and can be changed with setMyTmail.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.email.t.message.R;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.NetworkUtils;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.bean.CreateChatReceiverBean;
import com.calsatec.chat.contract.ChatCreateNewChatContract;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.message.TmailAddress;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 发起新会话presenter
 */
public class ChatCreateNewChatPresenter implements ChatCreateNewChatContract.Presenter {

    /**
     * The sender tmail used for sending, contact lookup and contact creation; setMyTmail replaces
     * it and onDestroyPresenter sets it to null.
     */
    private String mMyTmail;//更改Tmail后的My_Tmail
    private ChatCreateNewChatContract.View mView;
    /**
     * Rebuilt from the picker's confirm result, but only when that result is non-empty; an empty
     * result keeps the previous selection.
     */
    private List<String> mSelectedTmails;

    public ChatCreateNewChatPresenter(String tmail, ChatCreateNewChatContract.View view) {
        this.mMyTmail = tmail;
        this.mView = view;
        this.mSelectedTmails = new ArrayList<>();
    }

    @Override
    public void clickToChooseTmail() {
        if (mView.getContext() != null) {
            // all_list holds every known address with a non-empty tmail; null entries and blank
            // tmails are skipped, and a null address list gives an empty list.
            List<TmailAddress> addresses = DataProvider.getAddressList(null);
            ArrayList<String> allList = new ArrayList<>();
            if (addresses != null) {
                for (TmailAddress tmail : addresses) {
                    if (tmail != null && !TextUtils.isEmpty(tmail.getTmail())) {
                        allList.add(tmail.getTmail());
                    }
                }
            }
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("my_tmail", mMyTmail);
            paramMap.put("operateType", 0);
            paramMap.put("title", mView.getContext().getResources().getString(R.string.chat_create_single_choose_contact));
            paramMap.put("all_list", allList);
            paramMap.put("selected_list", new ArrayList<>());
            paramMap.put("item_select_type", 2);

            // The listener is registered before the contact fragment is opened below, so the
            // picker's confirm button calls back into this presenter.
            SelectContactHelper.getInstance().initDataAndListener(paramMap, new SelectContactHelper.SelectContactActionListener() {

                @Override
                public void onRightConfirmButtonAction(String dataJson, Activity activity) {

                    // The view receives joinTmails even when parsing gives null or an empty list,
                    // so setSelectedTmailContent has to handle both.
                    List<TmailDetail> joinTmails = JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class);
                    if (joinTmails != null && joinTmails.size() > 0) {
                        mSelectedTmails.clear();
                        for (TmailDetail joinTmail : joinTmails) {
                            if (joinTmail != null && !TextUtils.isEmpty(joinTmail.getTmail())) {
                                mSelectedTmails.add(joinTmail.getTmail());
                            }
                        }
                    }

                    mView.setSelectedTmailContent(joinTmails);
                    // Closes the picker Activity once the selection has been applied.
                    activity.onBackPressed();
                }

                @Override
                public void onLeftBackButtonAction() {

                }
            });

            MessageModel.getInstance().openContactFragment(mView.getContext(), "", null);
        }
    }

    @Override
    public void sendMessage(final CdtpCard myCardInfo, String sendContent, final List<String> receiverTmails) {
        // Checks run in order: detached view, missing card, receivers or sender, then network,
        // then receiver format. Each failure shows its own prompt and stops the send.
        if (this.mView == null)
            return;

        if (myCardInfo == null || receiverTmails == null || receiverTmails.isEmpty()
                || TextUtils.isEmpty(mMyTmail)) {
            ToastUtil.showTextViewPrompt(mView.getContext().getString(R.string.data_not_null));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mView.getContext())) {
            ToastUtil.showTextViewPrompt(mView.getContext().getString(R.string.message_no_net_hint));
            return;
        }

        //检查接收者Tmail 是否正确
        for (String receiverTmail : receiverTmails) {
            if (!isMatchReceiver(receiverTmail)) {
                ToastUtil.showTextViewPrompt(mView.getContext().getString(R.string.receiver_tmail_illeagl_remind));
                mView.illegalTmailRemind();
                return;
            }
        }

        // Closed in onNext, onCompleted and onError, so it is dismissed whether resolution
        // succeeds or fails.
        mView.showSendMsgLoadingDialog(true);

        // from emits the receivers one by one; each passes through the map on the computation
        // thread and reaches onNext separately on the main thread.
        Observable.
                from(receiverTmails).
                map(new Func1<String, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            // Plain email addresses are not looked up; they pass through with an
                            // empty key.
                            if (ChatUtils.getInstance().isEmailAddress(s)) {
                                return new Pair<String, String>(s, "");
                            } else {
                                //先从本地查找是否有此接收人,没有再去服务器获取
                                CdtpTemail counterPart = ContactManager.getInstance().getTemailDetail(s);
                                if (counterPart == null || TextUtils.isEmpty(counterPart.getTemail())) {
                                    counterPart = ContactManager.getInstance().getTemailDetailFromServer(s);
                                }
                                if (counterPart != null && !TextUtils.isEmpty(counterPart.getTemail())) {
                                    s = counterPart.getTemail();
                                } else {
                                    // A receiver that cannot be resolved becomes a null first
                                    // element, and onNext answers it with the valid_email prompt.
                                    s = null;
                                }
                                String key = null;
                                if (counterPart != null && !TextUtils.isEmpty(counterPart.getPubKey())) {
                                    key = counterPart.getPubKey();
                                }
                                return new Pair<String, String>(s, key);
                            }
                        }
                        return null;
                    }
                }).
                subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<Pair<String, String>>() {

                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.cancelSendMsgLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.cancelSendMsgLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(Pair<String, String> s) {
                        if (mView != null) {
                            mView.cancelSendMsgLoadingDialog();
                        }
                        if (s != null && !TextUtils.isEmpty(s.first)) {
                            MessageSender mSender = new MessageSender();
                            // A new sender is made for each receiver, with mMyTmail as sender and
                            // the resolved tmail as target.
                            mSender.setSendInfo(0, mMyTmail, s.first);

                            CdtpContact contact = ContactManager.getInstance().getContact(s.first, mMyTmail);
                            // The card is sent and a contact created only when no stored contact
                            // links exactly this sender and this receiver; an existing matching
                            // contact skips both.
                            if (contact == null || !TextUtils.equals(contact.getMyTemail(), mMyTmail) || !TextUtils.equals(contact.getTemail(), s.first)) {
                                //发送名片
                                mSender.sendCard(myCardInfo);
                                createContact(mMyTmail, s.first, myCardInfo);
                            }

                            // Blank text is not sent; for example "   " trims to empty and only
                            // the card, if any, goes out.
                            if (!TextUtils.isEmpty(sendContent) && !TextUtils.isEmpty(sendContent.trim())) {
                                //发送本地消息
                                mSender.sendText(sendContent);
                            }

                            // With one receiver the chat opens using the original input string,
                            // not the resolved one; with several, handleSendSuccess runs once for
                            // each resolved receiver.
                            if (receiverTmails.size() == 1) {
                                MessageModel.getInstance().openChatFragment(mView.getContext(), "", mMyTmail, receiverTmails.get(0), 0, 0);
                            } else {
                                mView.handleSendSuccess();
                            }
                        } else {
                            ToastUtil.showTextViewPrompt(mView.getContext().getString(R.string.valid_email));
                        }
                    }
                });
    }

    private void createContact(String myTemail, String talkerTmail, CdtpCard myCardInfo) {
        if (TextUtils.isEmpty(myTemail) || TextUtils.isEmpty(talkerTmail)) {
            return;
        }
        // The contact is created in the background and the send flow does not wait for it; the
        // subscriber does not act on its result.
        TmailModel.getInstance().createContact(myTemail, talkerTmail, myCardInfo, null).
                subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    /**
     * 根据输入的文本匹配tmailId
     */
    @Override
    public void matchTmail(String receiverInput) {
        // Matching starts only after an "@" is typed. For example "bob@ex" gives the prefix "bob",
        // builds "bob@<domain>" for each local domain, and keeps only the candidates that contain
        // "bob@ex".
        if (receiverInput.contains("@")) {
            int position = receiverInput.indexOf("@");
            String tmailAddress = receiverInput.substring(0, position);
            List<CreateChatReceiverBean> refreshList = getReceiverTmailPanelList(tmailAddress);
            List<CreateChatReceiverBean> filtedList = new ArrayList<>();
            for (CreateChatReceiverBean bean : refreshList) {
                if (bean.getTmailId().contains(receiverInput)) {
                    filtedList.add(bean);
                }
            }
            // An empty filter result is passed as null, the same as when there is no "@".
            if (filtedList.size() > 0) {

                mView.showMatchTmail(filtedList, false);
            } else {
                mView.showMatchTmail(null, false);
            }
        } else {
            mView.showMatchTmail(null, false);
        }

    }

    /**
     * 判断接收者的tmail是否合法
     */
    @Override
    public boolean isMatchReceiver(String receiverTmail) {
        boolean isLegalTmail = false;
        if (TextUtils.isEmpty(receiverTmail))
            return isLegalTmail;

        String legalTmailPattern = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,6}$";
        isLegalTmail = Pattern.matches(legalTmailPattern, receiverTmail);
        return isLegalTmail;
    }

    /**
     * 设置TmailID
     */
    @Override
    public void setMyTmail(String myTmail) {
        this.mMyTmail = myTmail;
    }

    /**
     * 根据首段tmailId将本地域名列表拼装成CreateChatReceiverBean列表
     */
    private List<CreateChatReceiverBean> getReceiverTmailPanelList(String tmailAddress) {
        // Returns one candidate for each local domain, so the caller gets an empty list when no
        // domains are stored.
        List<CreateChatReceiverBean> items = new ArrayList<>();
        List<CdtpDomain> domins = ContactManager.getInstance().getAllDominlist();
        if (domins == null || domins.isEmpty()) {
            return items;
        }
        for (CdtpDomain domain : domins) {
            CreateChatReceiverBean chatReceiverBean = new CreateChatReceiverBean();
            chatReceiverBean.setTmailId(tmailAddress + "@" + domain.getDomain());
            items.add(chatReceiverBean);
        }
        return items;
    }

    private long cardId;

    @Override
    public void onDestroyPresenter() {
        // After this, sendMessage returns right away, and the picker callback would hit a null
        // list.
        this.mView = null;
        this.mMyTmail = null;

        mSelectedTmails = null;
    }

}
