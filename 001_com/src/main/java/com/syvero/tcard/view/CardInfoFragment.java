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
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.email.t.message.R;
import com.syvero.tcard.provider.CardStore;
import com.syvero.tcard.provider.CardFields;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.vcard.utils.Screens;
import com.syvero.vcard.utils.VCards;

import org.json.JSONException;

/**
 * 别人名片的信息页：名片各字段与邮箱；好友的名片且允许时可编辑备注，“保存”后记下备注
 * （名片模块的本地数据），以 RESULT_OK 和 {@link #RESULT_REMARK} 返回。
 */
public class CardInfoFragment extends BaseTitleFragment {

    public static final String ARG_CARD_ID = "card_id";
    public static final String ARG_VCARD = "vcard";
    public static final String ARG_FRIEND = "is_friend";
    public static final String ARG_REMARK = "is_remark";
    public static final String RESULT_REMARK = "remark";

    /**
     * Key for the remark in CardStore; it stays 0 when no arguments were given.
     */
    private long mCardId;
    /**
     * True only when both the friend flag and the remark flag are set.
     */
    private boolean mEditable;
    private CdtpVCardInfo mCard;
    private EditText mRemark;

    @Override
    public void initDataFromFront() {
        if (getArguments() != null) {
            mCardId = getArguments().getLong(ARG_CARD_ID);
            mCard = VCards.parse(getArguments().getString(ARG_VCARD));
            mEditable = getArguments().getBoolean(ARG_FRIEND) && getArguments().getBoolean(ARG_REMARK);
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // The listener is attached even when the page is not editable; save checks mEditable
        // itself.
        builder.setType(mEditable ? NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT : NavigationBuilder.TYPE_BACK_TITLE)
                .setTitle(getString(R.string.tcard_card_info))
                .setNavigationBarListener(new FragmentBackListener(this) {
                    @Override
                    public void onRightClick() {
                        save();
                    }
                });
        if (mEditable) {
            builder.setRight(getString(R.string.tcard_save));
        }
        return builder;
    }

    @Override
    public View onCreateContentView() {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = ScreenUtil.dp2px(16);
        list.setPadding(pad, pad, pad, pad);
        // A missing card, or one VCards.parse gave null for, shows a placeholder instead of field
        // rows, but the remark part still follows.
        if (mCard == null) {
            TextView none = new TextView(getContext());
            none.setText(R.string.tcard_no_card);
            list.addView(none);
        } else {
            try {
                for (String[] field : CardFields.load()) {
                    addRow(list, field[1], VCards.get(mCard, field[0]));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The email row comes after the configured fields under its own label.
            addRow(list, getString(R.string.tcard_email), VCards.get(mCard, "EMAIL"));
        }
        if (mEditable) {
            TextView label = new TextView(getContext());
            label.setText(R.string.tcard_remark);
            list.addView(label);
            mRemark = new EditText(getContext());
            // The box is prefilled with the stored remark, so saving the text unchanged keeps it.
            mRemark.setText(CardStore.getRemark(mCardId));
            list.addView(mRemark);
        } else {
            // Read-only remark row; addRow drops it when the remark is empty.
            addRow(list, getString(R.string.tcard_remark), CardStore.getRemark(mCardId));
        }
        scroll.addView(list);
        return scroll;
    }

    private void addRow(LinearLayout list, String label, String value) {
        // Null or empty values add no row, so unset fields take no space.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextView row = new TextView(getContext());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setPadding(0, ScreenUtil.dp2px(6), 0, ScreenUtil.dp2px(6));
        row.setText(label + "：" + value);
        list.addView(row);
    }

    /**
     * 记下备注并返回；不可编辑时不做什么。
     */
    public void save() {
        // mRemark is created by onCreateContentView only when editable, so this also covers a save
        // before the view exists.
        if (!mEditable || mRemark == null) {
            return;
        }
        String remark = mRemark.getText().toString().trim();
        // An empty remark is stored as empty rather than skipped.
        CardStore.setRemark(mCardId, remark);
        Intent data = new Intent();
        data.putExtra(RESULT_REMARK, remark);
        Screens.finishWithResult(this, data);
    }
}
