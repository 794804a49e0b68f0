/*
 * Builds the new-friends prompt from a layout and routes taps on it. The constructor inflates the
 * view and wires both the root view and the close button to this class's onClick. A tap on the
 * root either goes to the registered listener or, when none is set, opens the new-friends list.
 * Closing always marks phone contacts as read before notifying the listener. Import status and
 * navigation are delegated to NewFriendsProvider.
 */
package com.calsatec.notification.business.newfriends;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import com.email.t.message.R;
import com.calsatec.sdk.chat.ContactManager;

public class NewFriendsPrompt implements View.OnClickListener, INewFriendsPrompt {

    private Context mContext;
    private View rootView;
    private AppCompatTextView promptNum;
    private View btnClose;
    private INewFriendsPromptClickEvent eventListner;
    private NewFriendsProvider provider;

    /**
     * The provider is created before the view because later calls (import check, entering the
     * list) rely on it.
     */
    public NewFriendsPrompt(Context context) {
        mContext = context;
        provider = new NewFriendsProvider();
        // initEvent must follow createView, since it attaches listeners to rootView and btnClose,
        // which createView assigns.
        createView(context);
        initEvent();
    }

    private void createView(Context context) {
        // Inflated with a null parent, so the caller must add getView() to its own container.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_notice_newfriends, null);
        promptNum = (AppCompatTextView) rootView.findViewById(R.id.tv_notice_friends_num);
        btnClose = rootView.findViewById(R.id.btn_new_friends_prompt_close);
    }

    private void initEvent() {
        rootView.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void showPrompt(int newFriendsCount) {
        // A count of zero or less leaves the text unchanged, so it still shows the previous count
        // or the layout's default. Example: showPrompt(3) formats the string resource with 3.
        if (newFriendsCount > 0) {
            String numStr = mContext.getResources().getString(R.string.new_friends_increase_prompt);
            promptNum.setText(String.format(numStr, newFriendsCount));
        }
    }

    @Override
    public void setClickListener(INewFriendsPromptClickEvent listener) {
        eventListner = listener;
    }

    @Override
    public boolean isMobileImported() {
        return provider.isImportedMobile();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The root view's click arrives here and is matched by its layout id.
        if (vId == R.id.rl_new_friends_prompt) {
            if (eventListner != null) {
                eventListner.onClickEnter();
            }else {
                // Without a listener, a tap still opens the list, using the root view's context.
                enterNewFriendsList(getView().getContext());
            }
        } else if (vId == R.id.btn_new_friends_prompt_close) {
            //关闭时将手机联系人全部标记为已读
            ContactManager.getInstance().readAllPhoneContacts();
            // The listener is notified only after contacts are marked read, so it sees the updated
            // state.
            if (eventListner != null) {
                eventListner.onClickClose();
            }
        }
    }

    @Override
    public void enterNewFriendsList(Context context) {
        provider.openNewFriendsActivity(context);
    }
}
