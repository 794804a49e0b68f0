/*
 * Shows the full list of one search category, either contacts or group chats, when forwarding a
 * message, and sends that message to the row the user picks. initDataFromFront fills the search
 * text, the message and one result list from the arguments. onCreateContentView builds the list,
 * and onStart hands the search text and the list to the adapter. A row tap opens a confirm dialog,
 * and only on confirm is the message sent. Then the chat is opened if requested, and the chosen
 * target is returned to the host activity as its result before the screen closes.
 */
package com.calsatec.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.adapter.ChatChooseSendSearchAdapter;
import com.calsatec.chat.bean.SearchCommonBean;
import com.calsatec.chat.bean.SearchGroupInfoBean;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.utils.dialog.ChatDialogListener;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

/**
 * "更多"点开后，显示更多匹配项
 */
public class ChatChooseSearchMoreFragment extends BaseTitleFragment {


    /**
     * Argument key for the search text; initDataFromFront reads it and onStart passes it to the
     * adapter.
     */
    public static final String SEARCH_CONTENT = "searchContent"; //查询的内容
    /**
     * Argument key for a serialized SearchCommonBean; an objectType of 1 carries a TmailDetail
     * list and 2 carries a SearchGroupInfoBean list.
     */
    public static final String CHAT_SEARCH_DATA = "chatSearchData"; //会话转发查询的结果
    private RecyclerView mRecyclerView;
    private ChatChooseSendSearchAdapter mAdapter;
    /**
     * Message to forward, read from the "chatMsg" argument; while it is null, taps on rows send
     * nothing.
     */
    private CTNMessage mBean;
    private String mSearchContent;
    /**
     * initDataFromFront fills at most one of these two lists, chosen by the bean's objectType.
     */
    private List<TmailDetail> mContactFeeds = null;
    private List<SearchGroupInfoBean> mGroupChats = null;
    /**
     * Read from the "isOpenChat" argument; when true, a confirmed send also opens the chat screen
     * for the target.
     */
    private boolean mIsOpenChat = false;
    /**
     * Sender tmail for point-to-point sends; group sends use the user's member tmail in that group
     * instead.
     */
    private String mMyTmailId;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        builder.setTitle(getString(R.string.search_result));
        builder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                // The back click goes through the activity's back handling; it is skipped if the
                // fragment is no longer attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        return builder;
    }


    @Override
    public View onCreateContentView() {
        View view = View.inflate(getActivity(), R.layout.activity_chat_relay_search, null);
        // Only results are shown here, so the layout's search header is hidden.
        view.findViewById(R.id.search_header).setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_chat_relay);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ChatChooseSendSearchAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // Called after the adapter is created, because the listener is set on mAdapter.
        setViewListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keys passed to the adapter: 1 for contacts, 2 for groups; if both are non-empty only
        // contacts are added, and if neither is, an empty array is passed.
        mAdapter.setSearchContent(mSearchContent);
        SparseArray<List> lists = new SparseArray<>();
        if (mContactFeeds != null && mContactFeeds.size() > 0) {
            lists.put(1, mContactFeeds);
        } else if (mGroupChats != null && mGroupChats.size() > 0) {
            lists.put(2, mGroupChats);
        }
        mAdapter.setSearchResult(lists);
    }

    private void setViewListener() {
        mAdapter.setChatSendSearchListener(new ChatChooseSendSearchAdapter.OnChatSendSearchListener() {
            @Override
            public void onGoChooseContact(List<TmailDetail> lightSparseArray) {
                //点击查看全部联系人，如上有点击则有此功能
            }

            @Override
            public void onGoChooseChatGroup(List<SearchGroupInfoBean> dataList) {
                //点击查看全部群聊，如上有点击则有此功能
            }

            @Override
            public void onChatSendMessage(TmailDetail tmailDetail, TNPGroupChat groupSetTingBean) {
                //点击发送
                if (mBean == null || (tmailDetail == null && groupSetTingBean == null)) {
                    return;
                }
                String talkerTmail;
                String myFeedId;
                int chatType;
                // A contact tap gives chat type 0 and the group tap gives 1; if both were passed,
                // the contact wins.
                if (tmailDetail != null) {
                    //点对点聊天
                    chatType = 0;
                    myFeedId = mMyTmailId;
                    talkerTmail =tmailDetail.getTmail();
                } else {
                    //点对群聊天
                    chatType = 1;
                    // For a group, the sender is the user's own member tmail in the group and the
                    // talker is the group's tmail.
                    myFeedId = groupSetTingBean.getMyMemberTmail();
                    talkerTmail = groupSetTingBean.getGroupTmail();

                    if (TextUtils.isEmpty(myFeedId)) {
                    }
                }
                // Final copies that the dialog callback captures, since it runs later when the
                // user confirms.
                final String finalMyFeedId = myFeedId;
                final int finalChatType = chatType;
                final String finalTalker = talkerTmail;
                // The dialog only asks for confirmation; sending happens in onConfirmListener.
                new ChatModel().showSendMessageDialog(getActivity(), "发送给:", chatType, myFeedId, talkerTmail,
                        mBean, new ChatDialogListener() {
                            @Override
                            public void onConfirmListener() {
                                // Sends with the same type, sender and talker that the dialog
                                // showed, then shows the "sent" toast.
                                new ChatModel().sendMessage(finalChatType, finalMyFeedId, finalTalker, mBean);
                                ToastUtil.showOkToast("已发送");
                                //进入消息会话
                                if (mIsOpenChat) {
                                    MessageModel.getInstance().openChatFragment(getActivity(), "", finalMyFeedId, finalTalker, finalChatType, 0);
                                }
                                //返回结果
                                setBackResult(finalChatType, finalMyFeedId, finalTalker);
                            }

                            @Override
                            public void onCancelListener() {

                            }
                        });

            }
        });
    }

    /**
     * Puts the target into the extras "chatType", "myTmail" and "talkerTmail", sets RESULT_OK and
     * closes through back handling; a detached fragment sets no result.
     */
    private void setBackResult(int chatType, String myFeedId, String toFeedId) {
        Intent intent = new Intent();
        intent.putExtra("chatType", chatType);
        intent.putExtra("myTmail", myFeedId);
        intent.putExtra("talkerTmail", toFeedId);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void initDataFromFront() {
        // With no arguments every field keeps its default, so the list stays empty and taps return
        // early because mBean is null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSearchContent = bundle.getString(SEARCH_CONTENT);
            mBean = (CTNMessage) bundle.getSerializable("chatMsg");
            SearchCommonBean bean = (SearchCommonBean) bundle.getSerializable(CHAT_SEARCH_DATA);
            if (bean != null) {
                // Any other objectType leaves both lists null.
                if (bean.getObjectType() == 1) {
                    mContactFeeds = (List<TmailDetail>) bean.getObject();
                } else if (bean.getObjectType() == 2) {
                    mGroupChats = (List<SearchGroupInfoBean>) bean.getObject();
                }
            }
            mIsOpenChat = bundle.getBoolean("isOpenChat", false);
            mMyTmailId = bundle.getString("myTmail");
        }
    }
}
