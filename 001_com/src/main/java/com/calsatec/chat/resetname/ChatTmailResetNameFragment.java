/*
 * Edits the display name stored for one temail account. The account comes from the "myTmail"
 * argument in initDataFromFront. onCreateContentView builds a single-line input and starts
 * loadCurrentName, which reads the stored name on a background task and fills the input on the
 * main thread. Every text change runs refreshSaveButton, which enables the navigation bar's right
 * button only while canSave holds. save writes the trimmed text in the background, then on the
 * main thread either shows an error toast or hands the name to the host activity and finishes it.
 */
package com.calsatec.chat.resetname;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThreadPool;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.customviews.ClearEditText;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.services.NativeApiServices;
import com.calsatec.common.view.AfterTextChangedWatcher;

/**
 * 修改我的 temail 昵称（参数 myTmail）：输入框里是当前昵称（账号设置 display_name），
 * 改动后"保存"才可点；保存成功后把新昵称作为结果交回打开者（结果标记为打开时的 requestAction，
 * 如 RESET_NICK_NAME_ACTION）并关闭本页，失败时提示并留在本页。
 */
public class ChatTmailResetNameFragment extends BaseTitleFragment {

    /**
     * Private-setting key: loadCurrentName reads it and save writes it. RESULT_TAG labels the
     * value passed to the host's onFragmentResult.
     */
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String RESULT_TAG = "RESET_NICK_NAME_ACTION";
    /**
     * 昵称长度上限（字符）
     */
    public static final int MAX_LENGTH = 20;

    private String mMyTmail;
    /**
     * Holds the name loaded from the account, and canSave compares the input against it. It starts
     * empty, so until the load finishes any non-blank input counts as a change.
     */
    private String mOldName = "";
    private ClearEditText mEditText;

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        // Without arguments mMyTmail stays null, and then loadCurrentName and save both return
        // without doing anything.
        if (getArguments() != null) {
            mMyTmail = getArguments().getString("myTmail");
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        // The right button starts disabled; refreshSaveButton turns it on once the input differs
        // from the loaded name.
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT)
                .setTitle("设置昵称")
                .setRight("保存")
                .setRightEnable(false)
                .setNavigationBarListener(new FragmentBackListener(this) {
                    @Override
                    public void onRightClick() {
                        save();
                    }
                });
        return builder;
    }

    @Override
    public View onCreateContentView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        IMSkinUtils.setViewBgColor(root, "backgroundColor_dark");
        mEditText = new ClearEditText(getContext());
        mEditText.setSingleLine(true);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mEditText.setHint("请输入昵称");
        // Caps the input at MAX_LENGTH characters, so longer pasted text is cut to 20.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        mEditText.setPadding(ScreenUtil.dp2px(16), 0, ScreenUtil.dp2px(16), 0);
        IMSkinUtils.setViewBgColor(mEditText, "list_background_color");
        IMSkinUtils.setEditTextColor(mEditText, "text_main_color", "text_placeholder_color");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dp2px(50));
        lp.topMargin = ScreenUtil.dp2px(10);
        root.addView(mEditText, lp);
        mEditText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshSaveButton();
            }
        });
        // Runs only after the input and its watcher exist, because the posted result writes into
        // mEditText and relies on the watcher firing.
        loadCurrentName();
        return root;
    }

    private void loadCurrentName() {
        if (TextUtils.isEmpty(mMyTmail)) {
            return;
        }
        // Copied to a final local so the background task works with a fixed account.
        final String tmail = mMyTmail;
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                final String name = NativeApiServices.ContactServer.getPrivateSetting(tmail, KEY_DISPLAY_NAME);
                ThreadPool.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips filling in when the user has already typed something, so the typed
                        // text is not overwritten. In that case mOldName also stays empty.
                        if (mEditText == null || !TextUtils.isEmpty(mEditText.getText())) {
                            return;
                        }
                        // A null setting is kept as "", so canSave never compares against null.
                        mOldName = name == null ? "" : name;
                        mEditText.setText(mOldName);
                        // Puts the cursor after the last character.
                        mEditText.setSelection(mEditText.length());
                        refreshSaveButton();
                    }
                });
            }
        });
    }

    /**
     * 输入的昵称（去掉首尾空白）不空且与原昵称不同时才能保存
     */
    boolean canSave() {
        // Example: with the loaded name "Tom", the input " Tom " trims to "Tom" and equals
        // mOldName, so the button stays disabled. The input "   " trims to empty and is also
        // disabled.
        String name = mEditText == null ? "" : mEditText.getText().toString().trim();
        return !TextUtils.isEmpty(name) && !TextUtils.equals(name, mOldName);
    }

    private void refreshSaveButton() {
        // Before the navigation bar exists there is no button to update.
        if (mNavigationBar == null) {
            return;
        }
        if (canSave()) {
            mNavigationBar.enableRight();
        } else {
            mNavigationBar.disableRight();
        }
    }

    private void save() {
        // Checks again, so a click never saves a blank or unchanged name or saves without an
        // account.
        if (!canSave() || TextUtils.isEmpty(mMyTmail)) {
            return;
        }
        final String name = mEditText.getText().toString().trim();
        final String tmail = mMyTmail;
        // Both the success path and the failure path below dismiss this dialog on the main thread.
        showLoadingDialog(false);
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                final CdtpError error = NativeApiServices.ContactServer.setPrivateSetting(tmail, KEY_DISPLAY_NAME, name);
                ThreadPool.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // A null error counts as a failure, as does any code other than
                        // ERROR_NO_ERROR. The page stays open with the input unchanged, so the
                        // user can press save again.
                        if (error == null || error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
                            ToastUtil.showErrorToast("昵称保存失败");
                            return;
                        }
                        finishWithName(name);
                    }
                });
            }
        });
    }

    private void finishWithName(String name) {
        // Returns null once the fragment is detached; the result is then dropped and nothing is
        // closed.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        KeyBoardUtil.hideSoftInput(activity);
        // Only a SingleFragmentActivity host receives the new name; any other host is simply
        // finished.
        if (activity instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) activity).onFragmentResult(RESULT_TAG, name);
        }
        activity.finish();
    }
}
