package com.syvero.tcard.view;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.email.t.message.R;
import com.syvero.tcard.provider.CardFields;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.syvero.vcard.utils.Screens;
import com.syvero.vcard.utils.VCards;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建或编辑我的名片：按名片字段配置列出输入框（邮箱固定为名片所属 temail），“保存”后写入
 * 名片库（ContactManager），以 RESULT_OK 和 {@link #RESULT_CARD_ID} 返回。姓名必填。
 */
public class CardEditFragment extends BaseTitleFragment {

    public static final String ARG_TEMAIL = "temail";
    public static final String ARG_CARD_ID = "card_id";
    public static final String ARG_VCARD = "vcard";
    public static final String RESULT_CARD_ID = "cardId";

    /**
     * Inputs keyed by field key in CardFields order; the LinkedHashMap carries that order into the
     * saved values.
     */
    private final Map<String, EditText> mInputs = new LinkedHashMap<>();
    private String mTemail;
    /**
     * Positive means edit an existing card; 0, the value when the argument is absent, means
     * create.
     */
    private int mCardId;
    /**
     * Parsed from the vcard argument and read through VCards.get, both for the prefill and for the
     * photo that save carries over.
     */
    private CdtpVCardInfo mOld;

    @Override
    public void initDataFromFront() {
        mTemail = getArguments() == null ? null : getArguments().getString(ARG_TEMAIL);
        mCardId = getArguments() == null ? 0 : getArguments().getInt(ARG_CARD_ID);
        mOld = VCards.parse(getArguments() == null ? null : getArguments().getString(ARG_VCARD));
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // The title depends on mCardId being set by initDataFromFront, and the right-hand text
        // triggers save.
        return builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT)
                .setTitle(getString(mCardId > 0 ? R.string.tcard_edit_card : R.string.tcard_create_card))
                .setRight(getString(R.string.tcard_save))
                .setNavigationBarListener(new FragmentBackListener(this) {
                    @Override
                    public void onRightClick() {
                        save();
                    }
                });
    }

    @Override
    public View onCreateContentView() {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = ScreenUtil.dp2px(16);
        form.setPadding(pad, pad, pad, pad);
        List<String[]> fields;
        try {
            // A malformed field configuration is rethrown unchecked, so the screen fails instead
            // of showing a partial form.
            fields = CardFields.load();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Index 0 of each field is the vCard key used both for the prefill and as the save key;
        // index 1 is the label.
        for (String[] field : fields) {
            form.addView(label(field[1]));
            EditText input = new EditText(getContext());
            input.setTag(field[0]);
            input.setText(VCards.get(mOld, field[0]));
            form.addView(input);
            mInputs.put(field[0], input);
        }
        // The email is shown read-only; save always writes mTemail for it.
        form.addView(label(getString(R.string.tcard_email)));
        TextView email = new TextView(getContext());
        email.setText(mTemail);
        form.addView(email);
        scroll.addView(form);
        return scroll;
    }

    private TextView label(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setPadding(0, ScreenUtil.dp2px(8), 0, 0);
        return label;
    }

    /**
     * 写入名片库并返回；姓名为空或写入失败时提示，留在本页。
     */
    public void save() {
        // The name comes only from the N field; if the configuration has no N field, the name is
        // empty and saving is refused.
        String name = mInputs.containsKey("N") ? mInputs.get("N").getText().toString().trim() : "";
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showTextViewPrompt(getString(R.string.tcard_name_required));
            return;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, EditText> e : mInputs.entrySet()) {
            values.put(e.getKey(), e.getValue().getText().toString().trim());
        }
        // Added after the loop, so it overrides any input stored under the same key.
        values.put("EMAIL#WORK", mTemail);
        // The photo cannot be edited here; the old card's value is carried into both the vCard and
        // the avatar.
        String photo = VCards.get(mOld, "PHOTO");
        values.put("PHOTO", photo);
        CdtpCard card = new CdtpCard();
        card.setTemail(mTemail);
        card.setName(name);
        card.setAvatar(photo);
        // TITLE and ORG exist only when configured. A missing key becomes an empty string, because
        // String.valueOf(null) would give the text "null".
        card.setTitle(String.valueOf(values.get("TITLE") == null ? "" : values.get("TITLE")));
        card.setOrg(String.valueOf(values.get("ORG") == null ? "" : values.get("ORG")));
        card.setContent(VCards.build(values, null));
        int cardId = mCardId;
        if (cardId > 0) {
            card.setCardId(cardId);
            CdtpError error = ContactManager.getInstance().updateMyCard(card);
            // A null error counts as success; only an error with a code other than no-error keeps
            // the page open.
            if (error != null && error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
                ToastUtil.showTextViewPrompt(getString(R.string.tcard_save_failed));
                return;
            }
        } else {
            // createMyCard returns the new id, and zero or below means the create failed.
            cardId = ContactManager.getInstance().createMyCard(card);
            if (cardId <= 0) {
                ToastUtil.showTextViewPrompt(getString(R.string.tcard_save_failed));
                return;
            }
        }
        // Both paths return an id: the existing one after an update, the new one after a create.
        Intent data = new Intent();
        data.putExtra(RESULT_CARD_ID, cardId);
        Screens.finishWithResult(this, data);
    }
}
