/*
 * Registers a new account: the user types a name, picks a domain suffix, and a live label shows
 * the resulting lower-cased address. onCreateContentView wires the views and dispatches a
 * domain-list request. Answers come back through resolve and reject, routed by action string. A
 * successful register runs prepareTmail; the matching login answer dispatches default-card
 * creation, whose answer opens the profile screen. The volatile animationMayStart flag is shared
 * by clicks, delayed runnables and onLayoutChange, and decides whether keyboard-driven layout
 * changes slide the form up or down.
 */
package com.calsatec.register;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.common.view.RippleView;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.utils.NoticeCommonUtil;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.entitys.CdtpError;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//add new temail
public class AddNewTemailFragment extends BaseTitleFragment implements Promise, View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Passed to recoverTmail and matched in onActivityResult to recognise the recovery screen's
     * answer.
     */
    private static final int RECOVER_REQUEST_CODE = 1001;
    /**
     * Static, so the two-second window in isClick is shared by every instance of this fragment;
     * onResume resets it to zero.
     */
    private static long lastClickTime = 0L;
    /**
     * Minimum gap in milliseconds between two accepted register clicks.
     */
    private static int spaceTime = 2000;
    /**
     * Suffix appended to the typed name in the preview label; afterTextChanged treats null as an
     * empty suffix.
     */
    private String currSuffix;
    private EditText etvAddress;
    private View imgMsgSeal;
    private RippleView rippleView;
    private View llLoginFrame;
    private ValueAnimator animator;
    private TextView helpText;
    private TextView register_title;
    private TextView txtReadPolicy;
    private TextView regTmailAddress;
    /**
     * Fallback suffixes; only the first is used, as the label text until the server's domain list
     * arrives.
     */
    private String[] addressSuffix = {"@t.email", "@temail.com", "@msgseal.com"};
    /**
     * Server domains, each normalised to start with "@"; the suffix picker opens only when this
     * holds more than one entry.
     */
    private List<String> regSuffixList = new ArrayList<>();
    /**
     * Lower-cased full address sent with the register action; a login answer is acted on only when
     * its address equals this value.
     */
    private String userTemail;
    private boolean animationRunning = false;
    /**
     * Gate for onLayoutChange: cleared before navigating away or changing the suffix, and set
     * again by animatorMayStart after 500 ms.
     */
    private volatile boolean animationMayStart = false;
    /**
     * Handler bound to the looper of the thread that builds the fragment; it runs the delayed gate
     * and slide-back runnables.
     */
    private Handler handler = new Handler();
    private ImageView imgBack;
    /**
     * Text before the latest edit, restored when the user types "@".
     */
    private String beforeStr = "";
    /**
     * Created lazily and filled from regSuffixList only on creation.
     */
    ListCheckPopupWindow checkPopupWindow;
    private LinearLayout operationLayout;
    private View operationView;
    TextView toonImport;
    TextView has_temail;
    /**
     * Kept so onDestroy can remove this exact listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The version check runs on every attach, before any view exists.
        MessageModel.getInstance().checkVersion(getActivity());
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return builder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding in onCreate, before onCreateContentView dispatches the domain request, makes
        // this fragment the Promise that receives the AddNewTemailAction results.
        ActionDispatcher.getInstance().bind(AddNewTemailAction.class, AddNewTemailViewState.class, this);
    }

    @Override
    public View onCreateContentView() {
        mNavigationBar.setVisibility(View.GONE);
        View view = View.inflate(getActivity(), R.layout.fragment_get_add_temail, null);
        register_title = (TextView) view.findViewById(R.id.register_title);
        register_title.setText(setRegisterText());
        register_title.getPaint().setFakeBoldText(true);
        helpText = (TextView) view.findViewById(R.id.helpText);
        helpText.setOnClickListener(this);
        IMSkinUtils.setTextColor(helpText, "reverseColor");
        imgMsgSeal = view.findViewById(R.id.img_msg_seal);
        mDivideLine.setVisibility(View.GONE);
        regTmailAddress = (TextView) view.findViewById(R.id.tv_tmail_register_address_suffix);
        regTmailAddress.setOnClickListener(this);
        // Shows the first fallback suffix until the domain answer replaces it; currSuffix mirrors
        // the label.
        regTmailAddress.setText(addressSuffix[0]);
        currSuffix = regTmailAddress.getText().toString();
        rippleView = (RippleView) view.findViewById(R.id.rv_get_user_tmail);
        rippleView.setOnClickListener(this);
        // Stays disabled until updateRippleView sees at least three characters.
        rippleView.setClickable(false);
        etvAddress = (EditText) view.findViewById(R.id.et_input_user_name);
        etvAddress.addTextChangedListener(new EditChangedListener());
        etvAddress.setOnClickListener(this);
        IMSkinUtils.setEditTextCursor(etvAddress, "com_cursorColor");
        txtReadPolicy = (TextView) view.findViewById(R.id.txt_user_policy);
        txtReadPolicy.setText(getSpannableUserPolicyString());
        txtReadPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        llLoginFrame = view.findViewById(R.id.ll_login_frame);
        // Rebuilds the animator on every global layout pass: it moves llLoginFrame from 0 to 80 dp
        // upward over 300 ms. A tap on the input starts it, and hiding the keyboard reverses it.
        // The field stays null until the first layout pass.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animator = ValueAnimator.ofInt(ScreenUtil.dp2px(0), -ScreenUtil.dp2px(80)).setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int position = (int) animation.getAnimatedValue();
                        llLoginFrame.setTranslationY(position);
                    }
                });
            }
        };
        llLoginFrame.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        imgBack.setImageDrawable(ThemeConfigUtil.getDrawableWithColor("ic_back_white", "reverseColor"));

        // The back arrow is visible only when the caller passes "from" equal to "Setting"; with no
        // arguments the layout's own visibility is kept.
        if (getArguments() != null) {
            String from = getArguments().getString("from", "");
            if (!TextUtils.isEmpty(from) && from.equals("Setting")) {
                imgBack.setVisibility(View.VISIBLE);
            } else {
                imgBack.setVisibility(View.INVISIBLE);

            }
        }
        operationLayout = (LinearLayout) view.findViewById(R.id.operationLayout);
        operationView = view.findViewById(R.id.operationView);
        toonImport = (TextView) view.findViewById(R.id.txt_toon_cloud_import);
        toonImport.setOnClickListener(this);
        has_temail = (TextView) view.findViewById(R.id.txt_has_temail);
        has_temail.setOnClickListener(this);
        // Requests the server domains; the answer arrives in resolve as the get_domain action.
        ActionDispatcher.getInstance().dispatch(AddNewTemailAction.makeGetTmailListAction(getContext()));
        // Decor view layout changes are the only signal used to notice the keyboard opening or
        // closing.
        getActivity().getWindow().getDecorView().addOnLayoutChangeListener(this);

        // Arms the keyboard animation 500 ms later, so layout passes during the screen's first
        // display are ignored.
        animatorMayStart();
        return view;
    }
    /**
     * Builds the title as intro text, a clickable middle part that opens the user agreement, then
     * trailing text. The span covers the whole middle string.
     */
    private SpannableStringBuilder setRegisterText() {

        String register_text = getString(R.string.apply_tmail_account_d);
        String register_new = getString(R.string.apply_tmail_account_e);
        String register_email = getString(R.string.apply_tmail_account_f);


        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(register_text);

        SpannableString spannableString = new SpannableString(register_new);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Clearing the gate first keeps layout changes caused by leaving the screen from
                // moving the form.
                animationMayStart = false;
                MessageModel.getInstance().openTemailUserAgreement(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_b00028));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 0, register_new.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString);
        stringBuilder.append(register_email);


        return stringBuilder;
    }

    /**
     * Builds the policy line: intro, clickable service terms, a connector, clickable privacy
     * policy. Clicks reach the spans only because LinkMovementMethod is set on the view.
     */
    private SpannableStringBuilder getSpannableUserPolicyString() {
        String userPolicy = getString(R.string.reg_user_policy3);
        String strAnd = getString(R.string.policy_str_and);
        String policy1 = getString(R.string.msgseal_service);
        String policy2 = getString(R.string.privacy_policy);


        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(userPolicy);

        SpannableString spannableString = new SpannableString(policy1);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                animationMayStart = false;
                MessageModel.getInstance().openTemailUserAgreement(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_b00028));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 0, policy1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString);
        stringBuilder.append(strAnd);

        SpannableString spannableString1 = new SpannableString(policy2);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                animationMayStart = false;
                MessageModel.getInstance().openPrivacy(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_b00028));
                ds.setUnderlineText(false);
            }
        };
        spannableString1.setSpan(clickableSpan1, 0, policy2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString1);

        return stringBuilder;
    }


    /**
     * 选择邮箱地址后缀
     */
    private void showHideTmailAddressSuffix() {
        final String currAddress = (String) regTmailAddress.getText();
        if (checkPopupWindow == null) {
            checkPopupWindow = ListCheckPopupWindow.getInstance(getActivity());
            checkPopupWindow.addAllData(regSuffixList);
        }

        checkPopupWindow.showHidePopupWindow(regTmailAddress, currAddress, new ListCheckPopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(String select) {
                animationMayStart = false;
                String[] tmails = currAddress.split("@");
                String adr;
                if (tmails != null && tmails.length == 2) {
                    adr = tmails[0] + select;
                } else {
                    adr = select;
                }
                regTmailAddress.setText(adr);
                currSuffix = select;
                // Re-armed at once here, unlike animatorMayStart's delayed set.
                animationMayStart = true;
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each time the screen is shown again, the gate opens 500 ms later.
        animatorMayStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        // Per-view fast-click filter; the register button also passes through isClick's two-second
        // window.
        if (NoticeFastClickUtils.isFastClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.tv_tmail_register_address_suffix) {
            if (regSuffixList.size() > 1) {
                showHideTmailAddressSuffix();
            }
        } else if (v.getId() == R.id.rv_get_user_tmail) {
            if (isClick()) {
                attempRegister();
            }

        } else if (v.getId() == R.id.txt_toon_cloud_import) {
            animationMayStart = false;
            MessageModel.getInstance().recoverTmail(getActivity(), null, RECOVER_REQUEST_CODE);

        } else if (v.getId() == R.id.txt_has_temail) {
            animationMayStart = false;
            MessageModel.getInstance().openSingleFragment(getContext(), null, InputTemailFragment.class);
        } else if (v.getId() == R.id.img_back) {
            if (getActivity() != null) {
                animationMayStart = false;
                getActivity().onBackPressed();
                KeyBoardUtil.hideSoftInput(getActivity());
            }
        } else if (v.getId() == R.id.et_input_user_name) {
            // If the keyboard is not up yet, slides the form up and hides the seal image;
            // onLayoutChange reverses both when the keyboard closes.
            if (!isSoftShowing()) {
                animator.start();
                imgMsgSeal.setVisibility(View.INVISIBLE);
            }
            etvAddress.setCursorVisible(true);//再次点击显示光标
        }else if (v.getId() == R.id.helpText){
            // The help page is a bundled asset chosen by the current language code.
            String url = "file:///android_asset/help_" + MultilingualUtil.currentLanguage() + ".html";
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            MessageModel.getInstance().openSingleFragment(getContext(), bundle, AddNewTemailHelpFragment.class);
        }
    }

    /**
     * 当输入了tmail用户名时，进行注册操作
     */
    private void attempRegister() {
        // Checks the network, a non-empty input and the validation rules, then dispatches the
        // register action. The address sent is taken from the preview label, not the input. The
        // result arrives in resolve or reject.
        boolean hasNetWork = NetWorkUtils.isNetworkAvailable(getContext());
        if (!hasNetWork) {
            ToastUtil.showTextViewPrompt(R.string.no_net_notice);
        } else {
            if (!TextUtils.isEmpty(etvAddress.getText())) {
                // Spaces are stripped before validation, the same way afterTextChanged strips them
                // for the label.
                String userInputInfo = etvAddress.getText().toString().replace(" ", "");
                if (!checkUserTemailInput(userInputInfo)) {
                    return;
                }
                userTemail = regTmailAddress.getText().toString();
                // The label already holds the lower-cased name; this also lower-cases the suffix.
                userTemail = userTemail.toLowerCase();
                showLoadingDialog(true);
                animationMayStart = false;
                if (getActivity() != null) {
                    KeyBoardUtil.hideSoftInput(getActivity());
                }
                ActionDispatcher.getInstance().dispatch(AddNewTemailAction.makeRegisterAction(getContext(), userTemail));
            }
        }
    }

    /**
     * 控制按钮的点击二次时间
     */
    private boolean isClick() {
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        if (currentTime - lastClickTime > spaceTime) {
            isAllowClick = true;
            lastClickTime = currentTime;
        } else {
            isAllowClick = false;
        }
        return isAllowClick;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the first register click after returning to the screen through.
        lastClickTime = 0L;
    }

    /**
     * Input shorter than 3 characters gets the first tip. Otherwise the pattern demands a letter
     * or digit first, then 2 to 17 letters, digits, "_", "." or "-", so 3 to 18 characters in all.
     * The anchors make find a whole-string match. For example, "_abc" fails, "a.b-c" passes, and
     * 19 characters fail.
     */
    private boolean checkUserTemailInput(String tmail) {
        boolean isValid = false;
        if (tmail.length() < 3) {
            ToastUtil.showTextViewPrompt(getString(R.string.register_tmail_check_tip1));
        } else {
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z][0-9a-zA-Z_.-]{2,17}$");
            Matcher matcher = pattern.matcher(tmail);
            if (!matcher.find()) {
                ToastUtil.showTextViewPrompt(getString(R.string.register_tmail_check_tip));
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Acts only while the gate is open and the animator exists. With the keyboard up, only the
        // seal is hidden.
        if (!animationRunning && animationMayStart) {
            if (animator != null) {
                if (isSoftShowing()) {
                    if (imgMsgSeal != null) {
                        imgMsgSeal.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // After 300 ms, reverses the slide only if the seal is hidden, which marks the
                    // form as slid up; this avoids reversing a slide that never ran.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (imgMsgSeal != null) {
                                if (imgMsgSeal.getVisibility() != View.VISIBLE) {
                                    animator.reverse();
                                }
                                imgMsgSeal.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                }
            }
        }

    }

    /**
     * Counts raw characters, spaces included. For example, "a b" enables the button, but after
     * stripping, "ab" fails the length check in checkUserTemailInput.
     */
    private void updateRippleView() {
        if (etvAddress.getText().length() >= 3) {
            rippleView.setBackgroundResource(R.drawable.bg_register_finish_red);
            rippleView.setClickable(true);
        } else {
            rippleView.setBackgroundResource(R.drawable.bg_register_finish_gray);
            rippleView.setClickable(false);
        }
    }

    private void jumpFragment() {
        MessageModel.getInstance().openMainActivity(getContext());
    }

    /**
     * The profile screen gets the new address under "myTmail" and is opened through
     * openSingleFragmentClear.
     */
    private void jumpPersonInfoFragment(String userTemail) {
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", userTemail);
        MessageModel.getInstance().openSingleFragmentClear(getActivity(), bundle, PersonInfoFragment.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The decor view belongs to the activity, so the layout listener is removed here along
        // with the dispatcher binding.
        ActionDispatcher.getInstance().unBind(AddNewTemailAction.class, this);
        getActivity().getWindow().getDecorView().removeOnLayoutChangeListener(this);
        if (llLoginFrame != null)
            llLoginFrame.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK answer to the recovery request counts, and it leads to the main screen only
        // when "successList" holds at least one address.
        if (requestCode == RECOVER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            List<String> temails = data.getStringArrayListExtra("successList");
            if (temails == null || temails.size() == 0) {
                return;
            }
            jumpFragment();
        }
    }

    @Override
    public void resolve(String action, LightBundle args) {

        // Every answer closes the loading dialog first; the register branch reopens it while the
        // account is prepared.
        dismissLoadingDialog();
        TmailInitManager initManager = new TmailInitManager();
        // Every branch reads the address from "key_my_temail", using an empty string when it is
        // absent.
        String temail = args.getString("key_my_temail", "");
        if ("AddNewTemailAction_action_add_new_tmail_register".equals(action)) {
            if (!TextUtils.isEmpty(temail)) {
                showLoadingDialog(true);
                // Set before prepareTmail, whose login answer MQReceiver routes by this mode. The
                // login branch below and the login reject both reset it to "".
                TmailInitManager.sLogin_mode = "register_new_account_login";
                // The login answer from this preparation comes back later as the login action
                // handled below.
                initManager.prepareTmail(getContext(), temail, "123");
                MessageModel.getInstance().addCP(temail);
                NoticeCommonUtil.registerOrActivation(temail);
            }
        } else if ("AddNewTemailAction_action_need_activate".equals(action)) {
            jumpIdentifyCodeFragment(temail);
        } else if ("AddNewTemailAction_action_add_new_tmail_login".equals(action)) {
            String actionTmail = args.getString("key_my_temail", "");
            // Answers for any address other than the one this screen registered are ignored; the
            // comparison is exact, so case must match the lower-cased userTemail.
            if (!TextUtils.isEmpty(actionTmail) && TextUtils.equals(actionTmail, userTemail)) {
                initManager.loginSuccess(temail);
                TmailInitManager.sLogin_mode = "";
                // The default card's answer opens the profile screen through the
                // create_default_card branch.
                ActionDispatcher.getInstance().dispatch(AddNewTemailAction.makeCreateDefaultCardAction(temail));
            }
        } else if ("AddNewTemailAction_action_add_new_tmail_create_default_card".equals(action)) {
            jumpPersonInfoFragment(temail);
        } else if ("AddNewTemailAction_action_add_new_tmail_get_domain".equals(action)) {
            setBtnLocation();
            if (regSuffixList.size() > 0) {
                // Cleared so a repeated domain answer does not duplicate suffixes.
                regSuffixList.clear();
            }
            List<CdtpDomain> domains = (List<CdtpDomain>) args.getValue("domainList");
            if (domains != null) {
                String suffix;
                if (domains.size() > 0) {
                    for (int i = 0; i < domains.size(); i++) {
                        suffix = domains.get(i).getDomain();
                        // For example, a domain "x.com" is stored as "@x.com".
                        if (!suffix.startsWith("@")) {
                            regSuffixList.add("@" + suffix);
                        } else {
                            regSuffixList.add(suffix);
                        }
                    }
                    if (regSuffixList.size() > 0) {
                        String str = regTmailAddress.getText().toString();
                        // A label starting with "@" has no name yet, so it becomes the first
                        // suffix. Otherwise it is rebuilt as the stripped, lower-cased input plus
                        // that suffix. An empty server list falls back to the first built-in
                        // suffix, and a null list changes nothing.
                        if (!TextUtils.isEmpty(str) && str.startsWith("@")) {
                            regTmailAddress.setText(regSuffixList.get(0));
                            currSuffix = regSuffixList.get(0);
                        } else if (!TextUtils.isEmpty(str) && !str.startsWith("@")) {
                            regTmailAddress.setText(etvAddress.getText().toString().replace(" ", "").toLowerCase() + regSuffixList.get(0));
                            currSuffix = regSuffixList.get(0);
                        }
                    }
                } else {
                    regTmailAddress.setText("@t.email");
                    currSuffix = regTmailAddress.getText().toString();
                }
            }
        }
    }

    /**
     * The code entry screen gets the address under "temail".
     */
    private void jumpIdentifyCodeFragment(String temail) {
        Bundle bundle = new Bundle();
        bundle.putString("temail", temail);
        MessageModel.getInstance().openSingleFragment(AddNewTemailFragment.this.getActivity(), bundle, IdentifyCodeFragment.class);
    }


    @Override
    public void reject(String action, int code, String message) {
        // On a register failure, shows the already-registered text or the server's message,
        // re-arms the gate, then slides the form back down after 300 ms the same way
        // onLayoutChange does.
        dismissLoadingDialog();
        if ("AddNewTemailAction_action_add_new_tmail_register".equals(action)) {
            if (code == CdtpError.ErrorCode.ERROR_ALREADY_REGISTERED) {
                ToastUtil.showErrorToast(getString(R.string.account_has_register));
            } else {
                ToastUtil.showErrorToast(message);
            }
            animatorMayStart();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (imgMsgSeal != null) {
                        if (imgMsgSeal.getVisibility() != View.VISIBLE) {
                            animator.reverse();
                        }
                        imgMsgSeal.setVisibility(View.VISIBLE);
                    }
                }
            }, 300);
        } else if ("AddNewTemailAction_action_add_new_tmail_login".equals(action)) {
            // A failed login also clears the login mode, so later login answers are not routed as
            // this registration.
            TmailInitManager.sLogin_mode = "";
            ToastUtil.showErrorToast(getString(R.string.login_failed));

        } else if ("AddNewTemailAction_action_add_new_tmail_get_domain".equals(action)) {
            // On a domain failure, the label keeps the fallback suffix.
            ToastUtil.showErrorToast(getString(R.string.login_domain_failed));
        }
    }

    private void animatorMayStart() {
        // The 500 ms delay lets pending layout passes finish before keyboard handling resumes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationMayStart = true;
            }
        }, 500);
    }

    /**
     * Treats the keyboard as open when more than a fifth of the decor height is hidden below the
     * visible frame. For example, with height 2000, a visible bottom of 1400 hides 600, over 400,
     * so it is open; a bottom of 1900 hides only 100, so it is not. Without an activity the result
     * is false.
     */
    private boolean isSoftShowing() {
        boolean isShowing = false;
        if (getActivity() != null) {
            //获取当屏幕显示的大小
            int screenHeight = getActivity().getWindow().getDecorView().getHeight();

            Rect rect = new Rect();

            //获取View可见区域的bottom
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            //可见区域下方被遮挡的高度超过屏幕的五分之一时视为软键盘弹出
            if (screenHeight - rect.bottom > screenHeight / 5) {
                isShowing = true;
            }
        }
        return isShowing;
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captured before each edit so afterTextChanged can roll back.
            beforeStr = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (currSuffix == null) {
                currSuffix = "";
            }
            String text = s.toString();
            if(!TextUtils.isEmpty(text)) {
                if (text.contains("@")) {
                    // setText re-enters this watcher with the previous text, which has no "@", so
                    // the label is refreshed there before this call returns and shows the dialog.
                    etvAddress.setText(beforeStr);
                    int len = etvAddress.getText().length();
                    final TCommonDialogBean tDailogBean = new TCommonDialogBean();
                    tDailogBean.setContent(getResources().getString(R.string.register_error_hint));
                    tDailogBean.setContentColor(ThemeConfigUtil.getColor("tabbar_itemTitleNormalColor"));
                    tDailogBean.setRightButColor(ThemeConfigUtil.getColor("txt_button_Color"));
                    tDailogBean.setRightButText(getResources().getString(R.string.register_error_btn));
                    MessageModel.getInstance().NoTitleDialog(getContext(),tDailogBean).call();
                    return;
                } else {
                    // Typed text is left-aligned, and an empty field is centred.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.LEFT;
                    etvAddress.setLayoutParams(lp);
                }

            }else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                etvAddress.setLayoutParams(lp);
            }
            regTmailAddress.setText(text.replace(" ", "").toLowerCase() + currSuffix);
            updateRippleView();
        }

    }

    /**
     * Repositions the bottom buttons for any message it receives.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlers = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            setBtnLocation();
        }
    };

    /**
     * Acts only when fewer than three button heights remain below the form. It then puts both
     * buttons in one horizontal row centred in that space. Outer margins equal the form's left
     * offset.
     */
    private void setBtnLocation() {
        if (llLoginFrame == null){
            return;
        }
        int[] location=new int[2];
        llLoginFrame.getLocationOnScreen(location);
        int x = location[0] ;
        int y = location[1] ;
        int height = llLoginFrame.getHeight();
        int width = ScreenUtil.widthPixels;
        int screenHeight = ScreenUtil.heightPixels;
        int btnW = has_temail.getWidth();
        int btnH = has_temail.getHeight();
        int i;
        int back_gauge = x;
        int btnSpace;
        if (screenHeight - (y + height) < btnH * 3) {
            // Buttons keep their width when they fit. For example, width 1080, offset 60 and
            // button width 300: 600 is less than 960, so the inner gap is (1080-120-600)/2 = 180,
            // and 60+300+180+180+300+60 = 1080.
            if (btnW * 2 < width - back_gauge * 2) {
                btnSpace = (width - back_gauge * 2 - btnW * 2) / 2;
                LinearLayout.LayoutParams talp = (LinearLayout.LayoutParams) has_temail.getLayoutParams();
                talp.setMargins(back_gauge, 0, btnSpace, 0);
                has_temail.setLayoutParams(talp);
                LinearLayout.LayoutParams tblp = (LinearLayout.LayoutParams) toonImport.getLayoutParams();
                tblp.setMargins(btnSpace, 0, back_gauge, 0);
                toonImport.setLayoutParams(tblp);
            } else {
                // Otherwise, uses a 10 px gap and shrinks each button. For example, width 1080 and
                // offset 60 give (1080-120-20)/2 = 470 per button.
                btnSpace = 10;
                btnW = (width - back_gauge * 2 - btnSpace * 2) / 2;
                LinearLayout.LayoutParams talp = new LinearLayout.LayoutParams(btnW, btnH);
                talp.setMargins(back_gauge, 0, btnSpace, 0);
                has_temail.setLayoutParams(talp);
                LinearLayout.LayoutParams tblp = new LinearLayout.LayoutParams(btnW, btnH);
                tblp.setMargins(btnSpace, 0, back_gauge, 0);
                toonImport.setLayoutParams(tblp);
            }
            operationView.setVisibility(View.GONE);
            // The top margin starts at the form's bottom, measured below the status bar, and
            // centres the row in the rest. For example, screen 1920, status bar 60, form bottom
            // 1700 and button height 100: i = 1640, remaining is 220, so i becomes 1640 + 60 =
            // 1700.
            i = y + height - ScreenUtil.getStatusBarHeight();
            int remaining_Height = screenHeight - ScreenUtil.getStatusBarHeight() - i;
            if (remaining_Height > btnH)
                i = i + (remaining_Height - btnH) / 2;
            LinearLayout.LayoutParams ollp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ollp.setMargins(0, i, 0, 0);
            operationLayout.setOrientation(LinearLayout.HORIZONTAL);
            operationLayout.setLayoutParams(ollp);
        }
    }
}
