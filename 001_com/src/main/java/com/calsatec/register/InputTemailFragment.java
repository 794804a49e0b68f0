/*
 * Runs the address-entry screen. It binds itself to InputTemailViewState through the action
 * dispatcher in onCreate, unbinds in onDestroy, and receives every result through resolve and
 * reject. Creating the view requests the domain list. Pressing Next sends the lowercased address
 * to be checked, and the returned activation status decides whether to open the code screen, show
 * an error, or start account recovery. Recovery returns through onActivityResult, which prepares
 * the recovered addresses with a TmailInitManager; the later login result uses that manager to
 * finish signing in and open the main activity.
 */
package com.calsatec.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.customviews.EditTextWithDel;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.entitys.CdtpDomain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：邮箱账号输入界面
 */

public class InputTemailFragment extends BaseTitleFragment implements View.OnClickListener, Promise {

    private ImageView img_back;
    private EditTextWithDel etInputTemail;
    private TextView txtInputNext;
    private GradientDrawable enbleDrawable;
    private GradientDrawable unEnableDrawable;
    private TmailInitManager initManager;
    /**
     * Matched against the status the view state puts under KEY_CHECK_ACTIVATION_STATUS; 2 marks a
     * suspended account.
     */
    public static final int STATUS_ACTIVATION_NEED_ACTIVATE = 0;    //需要验证码注册
    public static final int STATUS_ACTIVATION_UNVAILABLE = -1;      //账户不可用
    public static final int STATUS_ACTIVATION_HAS_ACTIVATED = 1;    //需要直接恢复
    public static final int STATUS_ACTIVATION_SUSPENDED = 2;

    /**
     * Request code passed to recoverTmail and matched in onActivityResult to recognise the
     * recovery result.
     */
    private static final int REQUEST_HAS_ACCOUNT_RECOVER_CODE = 1002;

    /**
     * Filled by the domain-list result; stays null if that request is rejected.
     */
    private List<CdtpDomain> domainList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here, before onCreateContentView dispatches the domain request, lets this
        // fragment receive that request's result.
        ActionDispatcher.getInstance().bind(InputTemailAction.class, InputTemailViewState.class, this);
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        return navigationBuilder;
    }

    @Override
    public View onCreateContentView() {
        mNavigationBar.setVisibility(View.GONE);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_input_temail, null, false);

        img_back = (ImageView) rootView.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        Drawable ic_back_white = getContext().getResources().getDrawable(R.drawable.ic_back_white);
        Drawable drawableWithColor = ThemeConfigUtil.getDrawableWithColor(ic_back_white, "choose_icon_color");
        img_back.setImageDrawable(drawableWithColor);

        // Both backgrounds are built once and swapped by setInputNextEnable.
        enbleDrawable = ClickableState();
        unEnableDrawable = NotClickableState();

        etInputTemail = (EditTextWithDel) rootView.findViewById(R.id.et_temail_input);
        etInputTemail.addTextChangedListener(new InputTemailWatcher());
        txtInputNext = (TextView) rootView.findViewById(R.id.txt_input_next);
        txtInputNext.setOnClickListener(this);
        // Next starts disabled until the watcher sees at least three non-space characters.
        setInputNextEnable(false);

        etInputTemail.setListener(new EditTextWithDel.OnTextDeleteListener() {
            @Override
            public void onTextDelete() {
                // Clearing the field through the delete control also disables Next.
                setInputNextEnable(false);
            }
        });
        IMSkinUtils.setTextColor(txtInputNext, "button_text_DisableColor");

        IMSkinUtils.setEditTextColor(etInputTemail, "text_main_color", "text_placeholder_color");
        IMSkinUtils.setEditTextCursor(etInputTemail, "com_cursorColor");
        IMSkinUtils.setTextColor((TextView) rootView.findViewById(R.id.txt_label_input_tmail),
                "text_main_color2");
        IMSkinUtils.setViewBgColor(rootView.findViewById(R.id.line1), "separator_color");
        //获取邮箱域名
        ActionDispatcher.getInstance().dispatch(InputTemailAction.makeGetTmailListAction());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyBoardUtil.showKeyBoard(getActivity());
    }

    /**
     * Toggles clickable, enabled, background and text colour together, so the button's look
     * matches whether it reacts to taps.
     */
    private void setInputNextEnable(boolean isEnable) {
        if (isEnable) {
            txtInputNext.setClickable(true);
            txtInputNext.setEnabled(true);
            txtInputNext.setBackground(enbleDrawable);
            IMSkinUtils.setTextColor(txtInputNext, "button_TextColor");
        } else {
            txtInputNext.setClickable(false);
            txtInputNext.setEnabled(false);
            txtInputNext.setBackground(unEnableDrawable);
            IMSkinUtils.setTextColor(txtInputNext, "button_text_DisableColor");
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.img_back) {
            if (getActivity() != null) {
                KeyBoardUtil.hideSoftInput(getActivity());
                getActivity().onBackPressed();
            }
        } else if (id == R.id.txt_input_next) {
            String temail = etInputTemail.getText().toString().toLowerCase();
            // The loading dialog is dismissed in resolve and in reject, whatever the action.
            showLoadingDialog(false);
            ActionDispatcher.getInstance().dispatch(InputTemailAction.makeIsNeedActiveCodeAction(temail));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the recovery screen started with
        // REQUEST_HAS_ACCOUNT_RECOVER_CODE is handled; an empty or missing successList ends here.
        if (requestCode == REQUEST_HAS_ACCOUNT_RECOVER_CODE && resultCode == Activity.RESULT_OK) {
            List<String> datas = data.getStringArrayListExtra("successList");
            if (datas == null || datas.size() == 0) {
                return;
            }
            // Each recovered address maps to the fixed value "123" in the map handed to
            // prepareTmail.
            Map<String, String> tOwners = new HashMap<>();
            for (String data1 : datas) {
                tOwners.put(data1, "123");
            }
            if (initManager == null) {
                initManager = new TmailInitManager();
            }
            initManager = new TmailInitManager();
            // The login mode stays "has_account_login" until the login result clears it in resolve
            // or reject.
            TmailInitManager.sLogin_mode = "has_account_login";
            initManager.prepareTmail(getContext(), tOwners);
        }
    }


    /**
     * 检测用户输入是否正确
     */
    private boolean checkUserTemailInput(String temail) {
        // Accepts everything, so the watcher's length test is the only gate on Next; validation of
        // the address itself happens in InputTemailViewState.
        return true;
    }


    private GradientDrawable ClickableState() {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setColor(ThemeConfigUtil.getColor("button_MainColor"));
        mGradientDrawable.setCornerRadius(ScreenUtil.dp2px(2));
        return mGradientDrawable;
    }

    /**
     * Disabled look: transparent fill with a 1dp outline in the disable colour, and the same 2dp
     * corners as the enabled state.
     */
    private GradientDrawable NotClickableState() {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setColor(getResources().getColor(R.color.transparent));
        mGradientDrawable.setStroke(ScreenUtil.dp2px(1), ThemeConfigUtil.getColor("button_DisableColor"));
        mGradientDrawable.setCornerRadius(ScreenUtil.dp2px(2));
        return mGradientDrawable;
    }

    @Override
    public void resolve(String action, LightBundle args) {
        dismissLoadingDialog();
        if (InputTemailAction.ACTION_GET_DOMAIN.equals(action)) {
            domainList = (List<CdtpDomain>) args.getValue("domainList");
        } else if (InputTemailAction.ACTION_IS_NEED_ACTIVATE_CODE.equals(action)) {
            // A missing status falls back to 0, which opens the code screen.
            int status = args.getInt(InputTemailAction.KEY_CHECK_ACTIVATION_STATUS, STATUS_ACTIVATION_NEED_ACTIVATE);
            // Re-reads the field rather than using the dispatched value; the two match as long as
            // the text was not edited while waiting.
            final String tmail = etInputTemail.getText().toString().toLowerCase();
            switch (status) {
                case STATUS_ACTIVATION_NEED_ACTIVATE:
                    Bundle mBundle = new Bundle();
                    mBundle.putString("temail", tmail);
                    MessageModel.getInstance().openSingleFragment(getActivity(), mBundle, IdentifyCodeFragment.class);
                    break;
                case STATUS_ACTIVATION_UNVAILABLE:
                    ToastUtil.showErrorToast(getString(R.string.activation_status_user_unvailable));
                    break;
                case STATUS_ACTIVATION_HAS_ACTIVATED:
                    // The recovery outcome comes back in onActivityResult under
                    // REQUEST_HAS_ACCOUNT_RECOVER_CODE.
                    MessageModel.getInstance().recoverTmail(getActivity(), tmail, REQUEST_HAS_ACCOUNT_RECOVER_CODE);
                    break;
                case STATUS_ACTIVATION_SUSPENDED:
                    ToastUtil.showErrorToast(getString(R.string.activation_user_suspend));
                    break;
            }

        } else if (InputTemailAction.ACTION_LOGIN.equals(action)) {
            String temail = (String) args.getValue("temail");
            TmailInitManager.sLogin_mode = "";
            // initManager is only assigned in onActivityResult, so this branch expects a recovery
            // result to have been handled first.
            initManager.loginSuccess(temail);
            jumpFragment();
        }
    }

    private void jumpFragment() {
        MessageModel.getInstance().openMainActivity(getContext());
    }

    @Override
    public void reject(String action, int errCode, String errMsg) {
        dismissLoadingDialog();
        // Login failures show the message from the view state, e.g. its text for a non-200 code.
        if (InputTemailAction.ACTION_LOGIN.equals(action)) {
            TmailInitManager.sLogin_mode = "";
            ToastUtil.showErrorToast(errMsg);
        }
        if (InputTemailAction.ACTION_IS_NEED_ACTIVATE_CODE.equals(action)) {
            // Only the two codes from InputTemailAction get a message; other check failures just
            // close the loading dialog.
            if (errCode == InputTemailAction.ERROR_FAILED_EMAIL) {
                ToastUtil.showErrorToast(getString(R.string.valid_email));
            }
            if (errCode == InputTemailAction.ERROR_ACCOUNT_FAILED) {
                ToastUtil.showErrorToast(getString(R.string.error_account));
            }
        }
    }

    private class InputTemailWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A trimmed length of three or more enables Next: "  ab " stays disabled, while "abc"
            // enables it.
            if (s.toString().trim().length() >= 3
                    && checkUserTemailInput(s.toString().trim())) {
                setInputNextEnable(true);
            } else {
                setInputNextEnable(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate.
        ActionDispatcher.getInstance().unBind(InputTemailAction.class, this);
    }
}
