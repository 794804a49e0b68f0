/*
 * Group member screen that reuses ChooseWithSearchFragment. It hides the inherited letter index
 * and search bar and adds a five-column GridView of members. The inherited RecyclerView is kept
 * only for search results. initDataFromFront reads the group and user ids from the arguments, and
 * each onStart asks the presenter to load the group. The presenter calls back setMemberSize,
 * setMemberTmail, showSearchResult and the dialog and toast methods. Those callbacks toggle the
 * grid, the result list and the empty view so that one of them is visible. The fragment registers
 * as a session listener in initView and unregisters in onDestroy; sync notices for this group
 * reload it.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.syvero.tutils.ui.ViewHolder;
import com.calsatec.chat.adapter.ChatChooseSendSearchAdapter;
import com.calsatec.chat.bean.SearchGroupInfoBean;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.contract.ChatGroupMemberContract;
import com.calsatec.chat.presenter.ChatGroupMemberPresenter;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.contract.OnNoticeEventListener;
import com.calsatec.sdk.message.MessageDocker;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

/**
 * Acts both as the member-contract view and as a notice listener, so presenter results and group
 * sync events arrive at the same fragment.
 */
public class ChatGroupMembersFragment extends ChooseWithSearchFragment implements ChatGroupMemberContract.View, OnNoticeEventListener {
    /**
     * Both ids come from the arguments. mMyTmail can also be replaced by changeMyTmail, and both
     * are nulled in onDestroy.
     */
    private String mGroupTmail;
    private String mMyTmail;
    private GridView mGridView;
    /**
     * Created lazily on the first non-empty member list, then reused.
     */
    private ChatGroupMemberAdapter mAdapter;

    /**
     * Created in initView. onStart, refreshAdapter, onBackPress and onActivityResult dereference
     * it without a check, so they need initView to have run and onDestroy not to have run yet.
     */
    private ChatGroupMemberContract.Presenter mPresenter;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        // The base class may pass null, in which case a fresh builder is used.
        if (navigationBuilder == null) {
            navigationBuilder = new NavigationBuilder();
        }
        navigationBuilder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                // getActivity() is null once the fragment is detached, so the back press is
                // skipped then.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
        navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        return navigationBuilder;
    }

    @Override
    void initView(View view) {
        // The inherited alphabet index and search bar are not used on this screen.
        mLetterListView.setVisibility(View.GONE);
        mRlSearch.setVisibility(View.GONE);
        // The grid is built in code with 5 columns and 12dp padding on the left, right and bottom
        // but none on top.
        mGridView = new GridView(getActivity());
        mGridView.setNumColumns(5);
        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setPadding(ScreenUtil.dp2px(12.0F), 0, ScreenUtil.dp2px(12.0F), ScreenUtil.dp2px(12.0F));
        mGridView.setBackgroundResource(R.color.c20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewGroup.addView(mGridView, params);
        // The search adapter stays attached but hidden until showSearchResult has matches.
        mRecyclerView.setAdapter(mSearchAdapter);
        mRecyclerView.setVisibility(View.GONE);
        mPresenter = new ChatGroupMemberPresenter(getActivity(), this);
        // Paired with unRegisterSessionListener in onDestroy.
        MessageDocker.getInstance().registerSessionListener(this);
        IMSkinUtils.setViewBgColor(mGridView, "backgroundColor");
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        // Only onChatSendMessage acts. The contact and group choosing callbacks are left empty.
        mSearchAdapter.setChatSendSearchListener(new ChatChooseSendSearchAdapter.OnChatSendSearchListener() {
            @Override
            public void onGoChooseContact(List<TmailDetail> contacts) {
            }

            @Override
            public void onGoChooseChatGroup(List<SearchGroupInfoBean> group) {

            }

            @Override
            public void onChatSendMessage(TmailDetail contact, TNPGroupChat tnpGroupChat) {
                // Null-checked because onDestroy clears the presenter.
                if (mPresenter != null) {
                    mPresenter.onGoToFrame(mMyTmail, contact);
                }
            }
        });
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        // Without arguments both ids stay null and are passed to the presenter as null.
        if (getArguments() != null) {
            mGroupTmail = getArguments().getString("talkerTmail");
            mMyTmail = getArguments().getString("myTmail");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        clearOnFocus();
        // Reloads the group each time the fragment starts, so the grid is refreshed whenever the
        // screen becomes visible again.
        mPresenter.getChatGroup(mGroupTmail, mMyTmail);
    }

    @Override
    public void showGetMemberLoadingDialog(String content) {
        showSearchLoadingDialog(content);
    }

    @Override
    public void cancelGetMemberLoadingDialog() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String content) {
        ToastUtil.showTextViewPrompt(content);
    }

    @Override
    public void setMemberSize(int size) {
        // For example, a size of 8 gives the title "群成员(8)".
        mNavigationBar.refreshTitle("群成员(" + size + ")");
    }

    @Override
    public void setMemberTmail(List<TmailDetail> data) {
        // An empty or null list hides the grid and shows the empty view with flag false. A
        // non-empty list hides the empty view and the search list.
        if (data == null || data.size() == 0) {
            mGridView.setVisibility(View.GONE);
            showEmptyView(false, R.string.chat_empty_contact, 0);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            // The first list creates and attaches the adapter. Later lists swap the data on the
            // same adapter and notify it.
            if (mAdapter == null) {
                mAdapter = new ChatGroupMemberAdapter(getActivity(), data);
                mGridView.setAdapter(mAdapter);
            } else {
                mAdapter.setData(data);
            }
        }
    }

    @Override
    public void showSearchResult(String content, List<TmailDetail> data) {
        // An empty result shows the empty view with flag true, unlike the flag false used for an
        // empty member list.
        if (data == null || data.size() == 0) {
            mGridView.setVisibility(View.GONE);
            showEmptyView(true, R.string.chat_empty_contact, 0);
        } else {
            // Results are applied only if the search box still holds the queried text. A reply for
            // "al" that arrives after the user has typed "ali" is dropped.
            if (TextUtils.equals(content, mEtSearch.getText().toString())) {
                mSearchAdapter.setSearchContent(content);
                //组成员的只搜索tmail，所以是搜联系人
                mSearchAdapter.setSearchResult(1, data);
                mEmptyView.setVisibility(View.GONE);
                mGridView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mLetterListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void resetAdapter() {
        // After the base reset, the grid replaces the search list as the visible view.
        super.resetAdapter();
        mLetterListView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshAdapter() {
        // Reloads only the member list, whereas onStart and the sync notices reload the whole
        // group.
        mPresenter.getGroupMembers(mGroupTmail, mMyTmail);
    }

    /**
     * Grid adapter that holds the given list reference without copying it; item ids are the
     * positions.
     */
    private class ChatGroupMemberAdapter extends BaseAdapter {

        private Context mContext;
        private List<TmailDetail> mData;

        ChatGroupMemberAdapter(Context context, List<TmailDetail> data) {
            mContext = context;
            mData = data;
        }

        public void setData(List<TmailDetail> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public List<TmailDetail> getData() {
            return mData;
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_group_operate_member, null);
            }
            final ShapeImageView icon = (ShapeImageView) ViewHolder.get(convertView, R.id.img_icon);
            final TextView tvName = (TextView) ViewHolder.get(convertView, R.id.txt_name);
            IMSkinUtils.setTextColor(tvName, "text_main_color2");
            final ImageView createIcon = (ImageView) ViewHolder.get(convertView, R.id.chat_group_create_icon);
            final TmailDetail member = (TmailDetail) getItem(position);
            if (member != null) {
                // Members whose tmail is "-3" or "-6" get a fixed circular icon and no creator
                // badge. Their name is INVISIBLE rather than GONE, so the cell keeps the same
                // layout space as a real member.
                if (TextUtils.equals(member.getTmail(), "-3")) {//添加成员
                    tvName.setVisibility(View.INVISIBLE);
                    createIcon.setVisibility(View.GONE);
                    icon.changeShapeType(ShapeImageView.SHAPE_CIRCLE);
                    icon.setImageResource(R.drawable.chat_group_operate_add);
                } else if (TextUtils.equals(member.getTmail(), "-6")) {//移除成员
                    tvName.setVisibility(View.INVISIBLE);
                    createIcon.setVisibility(View.GONE);
                    icon.changeShapeType(ShapeImageView.SHAPE_CIRCLE);
                    icon.setImageResource(R.drawable.chat_group_operate_remove);
                } else {//这里判断是否是群主，mPresenter 判断是否有群权限
                    tvName.setVisibility(View.VISIBLE);
                    // The creator badge shows only while a presenter exists and it reports this
                    // tmail as the group creator.
                    createIcon.setVisibility(mPresenter != null && mPresenter.isChatGroupCreate(member.getTmail()) ? View.VISIBLE : View.GONE);
                    // Index 0 is the display name and index 1 is the avatar id. A null result
                    // leaves both empty.
                    String[] detail = ChatUtils.getTmailRNT(mMyTmail, member.getTmail());
                    String displayName = "";
                    String imageId = "";
                    if (detail != null) {
                        displayName = detail[0];
                        imageId = detail[1];
                    }
                    tvName.setText(displayName);
                    MessageModel.getInstance().showAvatar(imageId, 4, icon);
                }
                // The listener is set again on every bind and captures this position's member, so
                // a recycled cell never acts for its previous member. The "-3" and "-6" entries
                // pass the whole current list to the presenter.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals(member.getTmail(), "-3")) {//添加成员
                            mPresenter.onGoToChooseContact(mMyTmail, mGroupTmail, mData);
                        } else if (TextUtils.equals(member.getTmail(), "-6")) {//移除成员
                            mPresenter.onGoToRemoveMember(mMyTmail, mGroupTmail, mData);
                        } else {
                            mPresenter.onGoFrame(mGroupTmail, member.getTmail());
                        }
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public void changeMyTmail(String myTmail) {
        mMyTmail = myTmail;
    }

    @Override
    public void setPresenter(ChatGroupMemberContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean onBackPress() {
        // The presenter is told first, before the base class handles the back press.
        mPresenter.setBack();
        return super.onBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result together with the current ids, so the presenter knows which group it
        // concerns.
        mPresenter.onActivityResult(mMyTmail, mGroupTmail, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // After this, the null-guarded paths (search send, creator badge, sync notices) become
        // no-ops. The ids are cleared and the listener unregistered before the base onDestroy.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        mMyTmail = null;
        mGroupTmail = null;
        mAdapter = null;
        MessageDocker.getInstance().unRegisterSessionListener(this);
        super.onDestroy();
    }

    @Override
    public void onSessionChanged(String s) {

    }

    @Override
    public void onUnreadChanged(String s) {

    }

    @Override
    public void onSyncGroutNotice(String nodeId) {
        // Notices for other groups are ignored. Group notices and member notices for this group
        // both reload the whole group.
        if (TextUtils.equals(nodeId, mGroupTmail) && mPresenter != null) {
            mPresenter.getChatGroup(mGroupTmail, mMyTmail);
        }
    }

    @Override
    public void onSyncGroutMemberNotice(String nodeId) {
        if (TextUtils.equals(nodeId, mGroupTmail) && mPresenter != null) {
            mPresenter.getChatGroup(mGroupTmail, mMyTmail);
        }
    }

    @Override
    public void onImportantMessageEvent(int count) {

    }

    @Override
    public void onAddressChange() {

    }
}
