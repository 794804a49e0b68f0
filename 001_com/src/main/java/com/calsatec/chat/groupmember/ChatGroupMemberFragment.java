/*
 * Shows the members of one group chat and lets the user search them and open a member's card. It
 * reads the user's address, the group address and a serialized member list from the fragment
 * arguments. Each member is given a pinyin title if it lacks one before the list goes to an
 * adapter. The navigation bar gets a cancel button and an add-member button that opens a contact
 * chooser. A search fills a reused result list by substring match. Taps on either the full list or
 * the results open that member's card reader.
 */
package com.calsatec.chat.groupmember;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.adapter.ABaseSearchAdapter;
import com.calsatec.chat.adapter.ChatGroupMemberAdapter;
import com.calsatec.chat.adapter.ChatGroupMemberSearchAdapter;
import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.utils.ChooseFriendTmailHelper;
import com.calsatec.chat.utils.PinyinUtils;
import com.calsatec.chat.view.BaseSearchFragment;
import com.calsatec.module.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMemberFragment extends BaseSearchFragment {
    /**
     * Source list for both display and search; null when the fragment has no arguments.
     */
    private List<TNPGroupChatMember> mMemberList;
    /**
     * Created on the first display and then reused, so later calls only swap its data.
     */
    private ChatGroupMemberAdapter mMemberAdapter;
    private String mGroupTmail = "";
    private String mMyTmail = "";
    protected ABaseSearchAdapter mSearchAdapter;
    /**
     * Filled by each search and indexed by search clicks, so its order must match the search
     * adapter's rows.
     */
    private List<TNPGroupChatMember> mSearchList;


    public ChatGroupMemberFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the bar with a custom cancel text on the left, the title in the middle and an add
     * icon on the right.
     */
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        if (navigationBuilder == null) {
            navigationBuilder = new NavigationBuilder();
        }
        super.storeTitleView(mNavigationBar);
        navigationBuilder.setTitle(getString(R.string.group_contact));
        TextView ivBack = new TextView(getActivity());
        ivBack.setId(R.id.member_choose_friend_back_id);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dp2px(70), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dp2px(12), 0, 0, 0);
        ivBack.setLayoutParams(layoutParams);
        ivBack.setGravity(Gravity.LEFT);
        ivBack.setTextColor(ThemeConfigUtil.getColor("navBar_backButtonTintColor"));
        ivBack.setText(getString(R.string.cancel));
        ivBack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The back step runs first, then the shared chooser listener is told, if one
                    // is registered.
                    getActivity().onBackPressed();
                    ChooseFriendTmailHelper.ChooseFriendActionListener mChooseFriendActionListener = ChooseFriendTmailHelper.getInstance().getmChooseFriendActionListener();
                    if (mChooseFriendActionListener != null) {
                        mChooseFriendActionListener.onLeftBackButtonAction();
                    }
                }
            }
        });
        navigationBuilder.setCustomLeft(ivBack);

        TextView tvRight = new TextView(getActivity());
        tvRight.setId(R.id.member_choose_friend_ok_id);
        LinearLayout.LayoutParams layoutRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutRightParams.setMargins(0, 0, ScreenUtil.dp2px(12)
                , 0);
        tvRight.setLayoutParams(layoutRightParams);
        tvRight.setGravity(Gravity.RIGHT);
        tvRight.setBackgroundResource(R.drawable.icon_group_member_add);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the chooser's own activity is sent back; the returned JSON is not
                // read here.
                MessageModel.getInstance().openChooseContact(getActivity(), "", "", 3, 2, "", null, new SelectContactHelper.SelectContactActionListener() {
                    @Override
                    public void onRightConfirmButtonAction(String dataJson, Activity activity) {
                        activity.onBackPressed();
                    }

                    @Override
                    public void onLeftBackButtonAction() {

                    }
                });
            }
        });
        navigationBuilder.setType(NavigationBuilder.TYPE_CUSTOM_LEFT_TITLE);
        return navigationBuilder;
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The letter index is hidden and its selection handler does nothing, so the list relies on
        // search only.
        letterView.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // Without arguments the member list stays null and nothing is shown.
        if (bundle != null) {
            mMyTmail = bundle.getString("myTmail");
            mGroupTmail = bundle.getString("groupTmail");
            mMemberList = (List<TNPGroupChatMember>) bundle.getSerializable("groupMember");
            getMemberPinyin();
            showMemberList(mMemberList);
        }
    }

    /**
     * 获取群成员名称拼音
     */
    private void getMemberPinyin(){
        // Only blank pinyin titles are computed, so values already on a member are kept; this
        // changes the member objects in place.
        if (mMemberList != null && mMemberList.size() > 0){
            for (TNPGroupChatMember groupChatMember : mMemberList) {
                if(TextUtils.isEmpty(groupChatMember.getTitlePinYin())){
                    groupChatMember.setTitlePinYin(PinyinUtils.getIntance().getPinyin(groupChatMember.getTitle()));
                }
            }
        }
    }

    @Override
    protected void onSelectLetterStr(String letter) {

    }

    /**
     * 显示群成员
     */
    public void showMemberList(List<TNPGroupChatMember> memberList){
        // The click listener reads from the adapter, so it follows whatever list replaceList last
        // set.
        if (mMemberAdapter == null){
            mMemberAdapter = new ChatGroupMemberAdapter(getContext(),memberList);
            mMemberAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object obj = mMemberAdapter.getItem(position);
                    if (obj instanceof TNPGroupChatMember){
                        TNPGroupChatMember groupChatMember = (TNPGroupChatMember)obj;
                        openVcardReader(groupChatMember);
                    }
                }
            });
            contactList.setAdapter(mMemberAdapter);
        }
        // Runs on every call, including the first, so a new list replaces the current rows.
        mMemberAdapter.replaceList(memberList);
    }

    /**
     * 打开名片详情
     */
    protected void openVcardReader(TNPGroupChatMember groupChatMember){
        // Members without an address are ignored, since the reader needs a target address.
        if (!TextUtils.isEmpty(groupChatMember.getMemberTmail())){
            ChatReaderBean chatReaderBean = new ChatReaderBean();
            chatReaderBean.setMyTemail(mMyTmail);
            chatReaderBean.setTargetTmail(groupChatMember.getMemberTmail());
            chatReaderBean.setVcardInfo(groupChatMember.getMemberVCard());
            // The card id is cast to int before being passed on.
            chatReaderBean.setCardid((int) groupChatMember.getMemberCardId());
            chatReaderBean.setEdit(false);
            chatReaderBean.setIsmSelf(false);
            chatReaderBean.setSource(4);
            MessageModel.getInstance().openVcardReader(getActivity(),chatReaderBean,null);
        }
    }

    @Override
    protected ABaseSearchAdapter getSearchAdapter() {
        // Built once; its click ignores the passed object and looks up the position in the search
        // results, which must be filled first.
        if (mSearchAdapter == null) {
            mSearchAdapter = new ChatGroupMemberSearchAdapter(getActivity());
            mSearchAdapter.setClickCallBack(new ABaseSearchAdapter.ClickCallBack() {
                @Override
                public void onItemClick(Object obj, int position) {
                    Object clickObj = mSearchList.get(position);
                    if (clickObj instanceof TNPGroupChatMember){
                        TNPGroupChatMember groupChatMember = (TNPGroupChatMember)clickObj;
                        openVcardReader(groupChatMember);
                    }
                }

                @Override
                public void onItemLongClick(Object obj, int position) {

                }
            });
        }
        return mSearchAdapter;
    }

    @Override
    public void setSearchData(String keyword, List searchData) {
        super.setSearchData(keyword, searchData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    }

    @Override
    protected void obtainSearchResult(String key) {
        // The same list is cleared and refilled instead of replaced, so the search adapter may
        // hold the same instance.
        if (mSearchList == null) {
            mSearchList = new ArrayList<>();
        } else {
            mSearchList.clear();
        }
        if (mMemberList != null && mMemberList.size() > 0) {
            for (TNPGroupChatMember groupChatMember : mMemberList) {
                if (groupChatMember == null) {
                    continue;
                }
                // Matches are case-sensitive substrings of the nickname, its pinyin or the member
                // address, e.g. key "li" matches nickname "Alice" but key "LI" does not.
                boolean isContains = (groupChatMember.getNickname() != null
                        && groupChatMember.getNickname().contains(key))
                        || (groupChatMember.getNicknamePinYin() != null
                        && groupChatMember.getNicknamePinYin().contains(key))
                        || (groupChatMember.getMemberTmail() != null
                        && groupChatMember.getMemberTmail().contains(key));

                if (isContains) {
                    mSearchList.add(groupChatMember);
                }
            }
            // The results are handed on only when there are members; with an empty source the
            // previous results stay on screen.
            setSearchData(key, mSearchList);
        }
    }
}
