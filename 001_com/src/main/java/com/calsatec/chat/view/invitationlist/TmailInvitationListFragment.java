/*
 * Lists a group's members who are waiting on an invitation, in a RecyclerView. The user's tmail
 * and the group's tmail come from the fragment arguments. onCreateContentView shows a loading
 * dialog and dispatches TmailInvitationListAction, which TmailInvitationListState answers from
 * local storage. The member list arrives in refreshListView, which fills the adapter, and
 * refreshListView, resolve and reject each close the loading dialog.
 */
package com.calsatec.chat.view.invitationlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBTListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.adapter.InviteListAdapter;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.customviews.ClearEditText;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;

import java.util.List;

public class TmailInvitationListFragment extends BaseTitleFragment implements Promise {

    public TmailInvitationListFragment() {
    }

    private String mMyTmail, groupTmail, groupId;
    private ClearEditText cet_tmail_search_input;
    private View search_line;
    private RecyclerView rv_tmail_invite_result;
    private InviteListAdapter adapter;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // Binding and argument reading happen here; onCreateContentView depends on both, because
        // it dispatches the action using these fields. The matching unbind is in onDestroyView.
        ActionDispatcher.getInstance().bind(TmailInvitationListAction.class,TmailInvitationListState.class,this);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mMyTmail = bundle.getString("myTmail");
            // The group's tmail is read from talkerTmail, and this is the value sent with the
            // action.
            groupTmail = bundle.getString("talkerTmail");
            groupId = bundle.getString("session_id");
        }
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE)
                .setTitle(getString(R.string.group_setting_invitation_title))
                .setNavigationBarListener(new INavigationBarBTListener() {
                    @Override
                    public void onBackClick() {
                        if (null != getActivity()){
                            getActivity().onBackPressed();
                        }
                    }
                    @Override
                    public void onTitleClick(String title) {
                    }
                });
        mNavigationBar.init(builder);
        return builder;
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();

    }

    @Override
    public View onCreateContentView() {
        adapter = new InviteListAdapter(getContext());
        // The adapter and its click listener are set up before the RecyclerView receives the
        // adapter.
        adapter.setOnclicklistener(inviteOnclickListener);
        View view = View.inflate(getContext(), R.layout.tmail_invite_fragment, null);
        cet_tmail_search_input = (ClearEditText) view.findViewById(R.id.cet_tmail_search_input);
        search_line = view.findViewById(R.id.search_line);
        rv_tmail_invite_result = (RecyclerView) view.findViewById(R.id.rv_tmail_invite_result);
        rv_tmail_invite_result.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_tmail_invite_result.setAdapter(adapter);
        mDivideLine.setVisibility(View.GONE);
        IMSkinUtils.setViewBgColor(cet_tmail_search_input,"navBar_searchBackgroundColor");
        // Shown before the dispatch; refreshListView, resolve and reject each dismiss it.
        showLoadingDialog(true);
        // Uses mMyTmail and groupTmail as read from the arguments; both are null when no arguments
        // were given.
        ActionDispatcher.getInstance().dispatch(TmailInvitationListAction.getInviteData(mMyTmail,groupTmail));
        mDivideLine.setVisibility(View.GONE);
        return view;
    }

    @ActionResolve("TmailInvitationListAction_myInviteData")
    public void refreshListView(LightBundle bundleInvite){
        // The list is replaced only for a non-empty bundle holding a non-empty list under
        // KEY_INVITE_DATA. When no members are found, the state resolves without that key, so the
        // adapter keeps whatever it showed before. The dialog is dismissed in every case.
        if (bundleInvite != null && bundleInvite.size() > 0 && bundleInvite.containsKey(TmailInvitationListAction.KEY_INVITE_DATA)){
            List<TNPGroupChatMember> groupChats = (List<TNPGroupChatMember>) bundleInvite.getValue(TmailInvitationListAction.KEY_INVITE_DATA);
            if (groupChats != null && !groupChats.isEmpty()){
                adapter.setDataList(groupChats);
            }
        }
        dismissLoadingDialog();
    }

    @Override
    public void resolve(String actionTag, LightBundle actionData) {
        dismissLoadingDialog();
    }

    @Override
    public void reject(String actionTag, int errorCode, String errorMessage) {
        dismissLoadingDialog();
        // Shown for any rejected tag; the state rejects when it receives an empty bundle.
        ToastUtil.showErrorToast(getResources().getString(R.string.error_get_my_vcard));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateNavigationBarByBuilder.
        ActionDispatcher.getInstance().unBind(TmailInvitationListAction.class,this);
    }

    private InviteListAdapter.InviteListener inviteOnclickListener = new InviteListAdapter.InviteListener() {
        @Override
        public void inviteOnClickListener(TNPGroupChatMember bean) {
        }
    };
}
