/*
 * Builds an add-account screen in code: a navigation bar, a single-line URL field with a clear
 * icon, a divider and a confirm button. onCreateView assigns the input, confirm, deleteIcon and
 * confirmDrawable fields, and onViewCreated then attaches listeners to them, so that order is
 * required. The text watcher enables or disables confirm based only on whether the field is empty.
 * On click, the text is accepted only if it parses with scheme "taip" and a non-empty host, and it
 * is then dispatched through ActionDispatcher as an addTaipUrl action. Any other text gets an
 * error toast.
 */
package com.syvero.taccount.business.addaccount;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvero.taccount.R;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.syvero.taccount.archframework.layout.BaseFragment;
import com.syvero.taccount.business.newaccount.NewAccountListActions;
import com.syvero.taccount.interfaces.NoClickTwiceWrapper;
import com.syvero.taccount.utils.AccountTheme;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.Condition;
import com.syvero.taccount.utils.LayoutHelper;
import com.syvero.taccount.utils.SystemServiceManager;
import com.syvero.taccount.utils.ViewUtils;
import com.syvero.toon.view.navigationBar.INavigationBarBTListener;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ChangeCursorUtils;
import com.syvero.tutils.ThemeUtil;

public class AddAccountFragment extends BaseFragment implements TextWatcher {

    private static final String APP = "taip://account.vendor.example/taip/V20/GETSOURCE/authentication";
    private static final String THIRD_APP = "taip://172.31.54.33:8082/V20/ORG/authentication";
    /**
     * Background of the confirm button; recoloring this one drawable in afterTextChanged repaints
     * the button without setting a new background.
     */
    private GradientDrawable confirmDrawable;
    private AppCompatImageView deleteIcon;
    private AppCompatEditText input;
    private AppCompatTextView confirm;

    @Override public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Returns a vertical column of navigation bar, input row, divider and confirm button; the
     * helper methods it calls fill the fields that onViewCreated uses.
     */
    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getContext());
        // A clickable root consumes touches, so taps on empty space do not reach views stacked
        // beneath this fragment.
        content.setClickable(true);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ThemeUtil.getColor("backgroundColor"));

        NavigationBar navigationBar = new NavigationBar(getContext());
        navigationBar.init(new NavigationBuilder()
                .setTitle(getString(R.string.name_add_account))
                .setType(NavigationBuilder.TYPE_BACK_TITLE)
                .setNavigationBarListener(new INavigationBarBTListener() {
                    @Override
                    public void onBackClick() {
                        ViewUtils.clearFocus(input);
                        if (getActivity() != null) getActivity().onBackPressed();
                    }

                    @Override
                    public void onTitleClick(String text) {

                    }
                }));
        content.addView(navigationBar, LayoutHelper.createLinear(-1, 48));

        content.addView(getInputView(), LayoutHelper.createLinear(-1, 54, 0, 24, 12, 24, 0));

        View line = new View(getContext());
        line.setBackgroundColor(0xffe1e1e1);
        content.addView(line, LayoutHelper.createLinear(-1, 1, 0, 24, 0, 24, 0));

        content.addView(getConfirmView(), LayoutHelper.createLinear(-1, 50, 0, 24, 24, 24, 0));

        return content;
    }

    /**
     * The edit text and the clear icon share one FrameLayout; the icon sits at the end, over the
     * text area.
     */
    private View getInputView() {
        FrameLayout inputContainer = new FrameLayout(getContext());

        input = new AppCompatEditText(getContext());
        inputContainer.addView(input);
        input.setHint(R.string.name_taip_input_hint);
        ChangeCursorUtils.setCursorDrawableColor(input);

        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        input.setSingleLine(true);
        input.setHintTextColor(ThemeUtil.getColor("text_placeholder_color"));
        input.setTextColor(ThemeUtil.getColor("text_main_color"));
        // Removing the default background drops the field's own underline; the 1px divider added
        // in onCreateView is drawn instead.
        input.setBackground(null);
        // Right padding of 32dp keeps typed text from running under the 16dp clear icon aligned to
        // the end.
        input.setPadding(0, 0, AndroidUtils.dp(32), 0);
        input.setGravity(Gravity.CENTER_VERTICAL);
        ViewUtils.setCursorColor(input, AccountTheme.getColor(AccountTheme.COLOR_TEXT_ACCENT));

        deleteIcon = new AppCompatImageView(getContext());
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(16,
                16, Gravity.CENTER_VERTICAL | Gravity.END);
        inputContainer.addView(deleteIcon, layoutParams);
        deleteIcon.setImageResource(R.drawable.taccount_ic_cancel);
        // Hidden while the field is empty; afterTextChanged shows it once text exists.
        deleteIcon.setVisibility(View.GONE);

        return inputContainer;
    }

    private View getConfirmView() {
        confirm = new AppCompatTextView(getContext());
        confirm.setText(R.string.name_taip_confirm);
        confirm.setTextColor(Color.WHITE);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        confirm.setGravity(Gravity.CENTER);

        confirmDrawable = new GradientDrawable();
        // Starts in the disabled color because the field starts empty.
        confirmDrawable.setColor(AccountTheme.getColor(AccountTheme.COLOR_UNABLECOLOR));
        confirmDrawable.setCornerRadius(AndroidUtils.dp(2));
        confirm.setBackgroundDrawable(confirmDrawable);

        return confirm;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        input.addTextChangedListener(this);
        confirm.setOnClickListener(new NoClickTwiceWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = input.getText().toString();
                Uri uri = Uri.parse(url);
                if (!"taip".equals(uri.getScheme()) || Condition.isEmpty(uri.getHost())) {
                    ViewUtils.showCenterToast(getString(R.string.taip_url_error));
                    return;
                }
                // The current activity is passed along with the URL to the dispatcher.
                ActionDispatcher.getInstance().dispatch(NewAccountListActions.addTaipUrl(getActivity(), url));
            }
        }));
        // setOnClickListener makes a view clickable, so the button is made non-clickable after the
        // listener is attached to match the empty field.
        confirm.setClickable(false);

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which hides this icon
                // and disables confirm again.
                input.setText("");
            }
        });

        // Opens the keyboard on the field when the screen appears; onDestroyView hides it again.
        SystemServiceManager.showIME(input);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SystemServiceManager.hideIME(input);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watcher is detached in onDestroy, later than the view teardown, while the input
        // field still holds the widget.
        input.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Only emptiness is checked here. A single space enables confirm, and the click handler then
     * rejects it because it has no "taip" scheme.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() == 0) {
            confirm.setClickable(false);
            deleteIcon.setVisibility(View.GONE);
            confirmDrawable.setColor(AccountTheme.getColor(AccountTheme.COLOR_UNABLECOLOR));
        } else {
            confirm.setClickable(true);
            deleteIcon.setVisibility(View.VISIBLE);
            confirmDrawable.setColor(AccountTheme.getColor(AccountTheme.COLOR_TEXT_PRIMARY));
        }
    }
}
