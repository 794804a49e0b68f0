/*
 * Chat screen for group notices, built on ChatBaseFragment with a ChatGroupNoticePresenter. On
 * resume it disables the parent ChatFragment's control bar. Header data goes to the base class and
 * then to the presenter. showGroupNoticeSetPop counts calls; once the count passes 20 it opens
 * TmailDBDataActivity for the current ids and resets. Each call then offers a one-item menu whose
 * confirmed choice clears the notices in the presenter and on screen.
 */
package com.calsatec.chat.view;

import android.content.Intent;
import android.text.TextUtils;

import com.email.t.message.R;
import com.solbeto.router.Resolve;
import com.calsatec.chat.contract.ChatGroupNoticeContract;
import com.calsatec.chat.presenter.ChatGroupNoticePresenter;
import com.calsatec.module.MessageModel;
import com.calsatec.module.view.TmailDBDataActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupNoticeFragment extends ChatBaseFragment implements ChatGroupNoticeContract.View {
    private ChatGroupNoticeContract.Presenter mPresenter;
    /**
     * Lives as long as the fragment instance and is reset only after the data screen has been
     * opened.
     */
    private int mClickCount = 0;

    @Override
    public void onResume() {
        // When a parent fragment exists, it must be a ChatFragment, or the cast throws.
        if (getParentFragment() != null) {
            ((ChatFragment) getParentFragment()).disableControlBar();
        }
        super.onResume();
    }

    @Override
    protected void initChatInfo() {
        // The presenter is set before super.initChatInfo(), so base callbacks into
        // setChatViewHeader can reach it.
        mPresenter = new ChatGroupNoticePresenter(this);
        setPresenter(mPresenter);
        super.initChatInfo();
    }

    @Override
    public void setChatViewHeader(String myTemail, String talkerTmail, String title, String avatarId) {
        super.setChatViewHeader(myTemail, talkerTmail, title, avatarId);
        // Runs the base header setup first, then passes the title and avatar id to the presenter.
        if (mPresenter != null) mPresenter.setGroupNoticeTitle(title, avatarId);
    }

    @Override
    public void showGroupNoticeSetPop(final String myTmail, String talkerTmail) {
        if (getActivity() != null) {
            mClickCount++;
            //点击超过20次进入数据查看页面
            if(mClickCount > 20){
                Intent intent = new Intent(getActivity(), TmailDBDataActivity.class);
                intent.putExtra("myTmail",myTmail);
                intent.putExtra("talkerTmail",talkerTmail);
                intent.putExtra("chatType",50);
                getActivity().startActivity(intent);
                mClickCount = 0;
            }
            // The menu is still shown on the call that opened the data screen.
            final List<String> items = new ArrayList<>();
            items.add(getString(R.string.notice_clear_totle_msg_button_title));
            MessageModel.getInstance().showOperateDialog(getActivity(), items, null,
                    1, false, new Resolve<Integer>() {
                        @Override
                        public void call(Integer position) {
                            // A null or negative position is ignored.
                            if (position == null || position < 0) {
                                return;
                            }
                            String content = items.get(position);
                            // The choice is matched by label text rather than by index.
                            if (TextUtils.equals(content, getString(R.string.notice_clear_totle_msg_button_title))) {
                                MessageModel.getInstance().showDialogWithNoTitle(getActivity(), getString(R.string.clear_notice_msg_tip),
                                        getString(R.string.cancel), getString(R.string.ok),
                                        new Resolve<Integer>() {
                                            @Override
                                            public void call(Integer index) {
                                                // Only confirm index 1 clears. The presenter clears
                                                // its notice data first, then clearChatMessages
                                                // empties the screen.
                                                if (1 == index && mPresenter != null) {
                                                    mPresenter.onClearGroupNoticeMessage();
                                                    clearChatMessages();
                                                }
                                            }
                                        });
                            }
                        }
                    });

        }
    }
}
