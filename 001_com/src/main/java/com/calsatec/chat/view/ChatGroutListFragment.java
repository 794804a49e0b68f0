/*
 * Lists the user's group chats for picking, with two modes chosen by the "selectType" argument.
 * When selectType is 1, the navigation bar has no right button, and tapping a group asks the
 * presenter to show a send-message dialog for the CTNMessage passed in. In any other mode, taps
 * toggle each group's checked state. The right "send" button then resolves the router promise
 * found by "promiseTag" with the checked groups and closes the screen. The presenter loads the
 * data and calls back refreshChatGroupListView and checkTitleBtnStatus.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.email.t.message.R;
import com.syvero.toon.view.alphabetical.ClassifyRecyclerView;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.VPromise;
import com.calsatec.chat.adapter.TmailGroupListAdapter;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.contract.ChatGroupListContract;
import com.calsatec.chat.presenter.ChatGroupListPresenter;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.sdk.message.CTNMessage;

import java.util.List;

public class ChatGroutListFragment extends BaseTitleFragment implements
        ChatGroupListContract.View,AdapterView.OnItemClickListener {

    private ClassifyRecyclerView mListView;

    private String mTmail;

    private ChatGroupListContract.Presenter mPresenter;

    private TmailGroupListAdapter mAdapter;

    private String promiseTag;
    private NavigationBuilder mNavBuilder;
    /**
     * Despite the name, true means the right button is active; checkTitleBtnStatus stores its
     * enable argument here.
     */
    private boolean disableRight;
    private CTNMessage message;
    private int selectType;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // The arguments must include "mTmail", "selectType", "CTNMessage" and "promiseTag"; the
        // fields set here are used by the content view and the click handlers.
        Bundle bundle = getArguments();
        mTmail = bundle.getString("mTmail");
        selectType = bundle.getInt("selectType");
        message = (CTNMessage)bundle.getSerializable("CTNMessage");
        promiseTag = bundle.getString("promiseTag");

        if (builder == null){
            builder = new NavigationBuilder();
        }
        builder.setType(selectType == 1 ? NavigationBuilder.TYPE_BACK_TITLE : NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setTitle(getString(R.string.tmail_select_chatgroups))
                .setRight(getString(R.string.create_new_chat_title_send))
                .setRightColorResName("navBar_titleDisableColor")
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onBackClick() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onRightClick() {
                        // Clicks are ignored until checkTitleBtnStatus(true) has run. When no
                        // promise is registered under the tag, the screen still closes without
                        // delivering a result.
                        if(disableRight){
                            if (!TextUtils.isEmpty(promiseTag) && mPresenter != null) {
                                VPromise mVPromise = AndroidRouter.findPromiseByTag(promiseTag);
                                if (mVPromise != null) {
                                    List<TNPGroupChat> list = mPresenter.getCheckedTNPGroupChat();
                                    mVPromise.resolve(list);
                                }
                            }
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }

                    @Override
                    public void onTitleClick(String title) {

                    }
                });
        mNavigationBar.init(builder);
        mNavBuilder= builder;
        return mNavBuilder;
    }

    @Override
    public View onCreateContentView() {
        // The presenter is created here, not passed through setPresenter, which is left empty. The
        // button starts disabled, and the loading dialog stays up while the presenter loads groups
        // for mTmail.
        mPresenter = new ChatGroupListPresenter(this);
        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.activity_chat_group_list, null);
        mListView = (ClassifyRecyclerView) rootView.findViewById(R.id.chat_group_list);
        checkTitleBtnStatus(false);
        showLoadingDialog(true);
        mPresenter.initCharGroutData(mTmail);
        return rootView;
    }

    @Override
    public void refreshChatGroupListView(List<TNPGroupChat> datalist) {
        // A null or empty result leaves whatever adapter is already set, so an earlier list stays
        // on screen.
        if(datalist == null || datalist.size() == 0){
            return;
        }
        // A new adapter is built on every refresh, with selectType passed on so it can draw the
        // matching mode.
        mAdapter = new TmailGroupListAdapter(getContext(),
                datalist,selectType);

        mAdapter.setOnItemClickListener(this);

        mListView.setAdapter(mAdapter);

        mAdapter.replaceList( datalist );
    }

    @Override
    public void setPresenter(ChatGroupListContract.Presenter presenter) {

    }

    @Override
    public void checkTitleBtnStatus(boolean enable) {
        // In single-select mode there is no right button to recolour, so the call returns early if
        // the navigation bar is not ready yet.
        if(selectType == 1 && (mNavBuilder==null || mNavigationBar == null)){
            return;
        }
        disableRight = enable;
        if (!enable) {
            mNavigationBar.refreshRightColorName("navBar_titleDisableColor");
        } else {
            mNavigationBar.refreshRightColorName("navBar_rightTitleColor");
        }
    }

    @Override
    public void showLoadingDialog(boolean show) {
        super.showLoadingDialog(show);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is what the adapter receives as its context.
        return getActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TNPGroupChat bean;
        List<TNPGroupChat>mNoInstallDataList = mAdapter.getList();
        if( mNoInstallDataList!=null && mNoInstallDataList.size()>0 ){
            // The position indexes the adapter's current list. In multi-select mode the flipped
            // item is written back so its row redraws, then handed to the presenter to track the
            // batch selection.
            bean = mNoInstallDataList.get(position);
            if (bean != null) {
                if (selectType == 1) {
                    mPresenter.showSendMessageDialog(bean, mTmail, message);
                } else {
                    bean.setChecked(!bean.isChecked());
                    mAdapter.replaceItem(bean,position);
                    mPresenter .setBatchInvite(bean);
                }
            }
        }


    }
}
