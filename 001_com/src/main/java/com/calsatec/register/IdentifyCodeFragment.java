/*
 * Activation-code screen for a new Tmail. In onCreate it binds itself as the promise for
 * IdentifyTemailAction through IdentifyTemailViewState, and it unbinds in onDestroy. When the code
 * view reports a complete code, it dispatches an activate action with the address from the
 * "temail" argument. For both handled action names, resolve prepares the Tmail, marks login,
 * registers notifications and adds the contact, then opens phone verification or the personal-info
 * screen. reject shows the message and resets the code input.
 */
package com.calsatec.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.utils.NoticeCommonUtil;

/**
 * 验证码激活页面
 */
public class IdentifyCodeFragment extends BaseTitleFragment implements Promise {
    //标题文本
    private TextView hintText;
    //输入验证码文本
    private IdentifyCodeView identifyCodeView;
    //返回点击事件
    private ImageView img_back;
    //账号展示
    private TextView active_account;
    //Tmail账号
    private String temail;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return builder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.temail = getArguments().getString("temail");
        }
        // Bound before the view exists, so results can arrive at any point in the fragment's life;
        // the matching unBind is in onDestroy.
        ActionDispatcher.getInstance().bind(IdentifyTemailAction.class, IdentifyTemailViewState.class, this);
    }

    @Override
    public View onCreateContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_identify_code, null, false);
        // Hidden because the layout supplies its own back image.
        mNavigationBar.setVisibility(View.GONE);
        identifyCodeView = view.findViewById(R.id.identify_code_view);
        hintText = view.findViewById(R.id.hintText);
        active_account = view.findViewById(R.id.txt_active_account);

        IMSkinUtils.setTextColor(hintText, "text_main_color2");
        IMSkinUtils.setTextColor(active_account, "text_disable_color");

        identifyCodeView.setInputCompleteListener(new IdentifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String code) {
                // temail comes from the arguments read in onCreate and is null if none were
                // passed.
                ActionDispatcher.getInstance().dispatch(IdentifyTemailAction.makeTmailActivateAction(getContext(), temail, code));
            }
        });
        img_back = view.findViewById(R.id.img_back);
        Drawable tempDrawable = getContext().getResources().getDrawable(R.drawable.ic_back_white);
        // Tints the back icon with the theme's choose_icon_color.
        Drawable drawable = ThemeConfigUtil.getDrawableWithColor(tempDrawable, "choose_icon_color");
        img_back.setImageDrawable(drawable);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        active_account.setText(temail);
        return view;
    }

    @Override
    public void resolve(String action, LightBundle bundle) {

        // Action names are compared as literal strings, so they must match the names
        // IdentifyTemailViewState resolves with.
        if ("IdentifyTemailAction_identify_tmail_activate".equals(action)) {
            new TmailInitManager().prepareTmail(getContext(), temail, "123");
            new TmailInitManager().loginSuccess(temail);
            NoticeCommonUtil.registerOrActivation(temail);
            //加通信录
            MessageModel.getInstance().addCP(temail);
            // The activation path ends at phone verification for this address.
            MessageModel.getInstance().openPhoneVerify(getActivity(), temail);
        } else if ("IdentifyTemailAction_create_vcard_succeed".equals(action)) {
            new TmailInitManager().prepareTmail(getContext(), temail, "123");
            new TmailInitManager().loginSuccess(temail);
            NoticeCommonUtil.registerOrActivation(temail);
            //加通信录
            MessageModel.getInstance().addCP(temail);

            // PersonInfoFragment receives the address under "myTmail".
            Bundle bundle1 = new Bundle();
            bundle1.putString("myTmail", temail);
            MessageModel.getInstance().openSingleFragment(getActivity(), bundle1, PersonInfoFragment.class);
        }
    }

    @Override
    public void reject(String action, int code, String message) {
        // Both handled actions fail the same way: the message is shown and the code input is reset
        // for another attempt.
        if ("IdentifyTemailAction_identify_tmail_activate".equals(action)) {
            ToastUtil.showErrorToast(message);
            identifyCodeView.resetAllFocus();
        } else if ("IdentifyTemailAction_create_vcard_succeed".equals(action)) {
            ToastUtil.showErrorToast(message);
            identifyCodeView.resetAllFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding stops later results from reaching this destroyed fragment.
        ActionDispatcher.getInstance().unBind(IdentifyTemailAction.class, this);
    }

}
