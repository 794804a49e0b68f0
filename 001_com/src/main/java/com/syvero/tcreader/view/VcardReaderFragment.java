/*
 * Shows one business card taken from the fragment arguments. initDataFromFront loads the bean and
 * parses its vCard text into mCard. onCreateContentView then builds a scrolling column with the
 * name and each labelled field that has a value. Below that it adds at most one button, because
 * the send and edit conditions test isIsmSelf in opposite ways. Send routes to the mail chat
 * screen, and edit routes to the card editor with the original vCard text. getTargetTmail is used
 * by both the display check and sendMessage, so both see the same address.
 */
package com.syvero.tcreader.view;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.email.t.message.R;
import com.solbeto.router.AndroidRouter;
import com.syvero.tcreader.bean.VcardReaderBean;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.vcard.bean.EditVcardParams;
import com.syvero.vcard.utils.VCards;

import java.util.HashMap;
import java.util.Map;

/**
 * 名片阅读页：名片的姓名、职位、公司、电话、邮箱与简介。别人的名片可“发消息”（按往来记录打开聊天
 * 或初次联系，tmail://message/accordingRecordOpenChat）；自己可编辑的名片可“编辑”
 * （toon://tcardProvider/openEditVCard）。
 */
public class VcardReaderFragment extends BaseTitleFragment {

    /**
     * Argument key under which the caller stores a Serializable VcardReaderBean.
     */
    public static final String ARG_BEAN = "reader_bean";
    /**
     * Passed as requestCode to openEditVCard, so any result handling for the edit screen has to
     * match 101.
     */
    static final int REQUEST_EDIT = 101;

    private VcardReaderBean mBean;
    private CdtpVCardInfo mCard;

    @Override
    public void initDataFromFront() {
        // Missing arguments or a missing key fall back to a new empty bean, so every later mBean
        // access runs on a non-null object.
        mBean = getArguments() == null ? null : (VcardReaderBean) getArguments().getSerializable(ARG_BEAN);
        if (mBean == null) {
            mBean = new VcardReaderBean();
        }
        // Parsed once here; the rows, getTargetTmail and edit all read their fields from this same
        // mCard.
        mCard = VCards.parse(mBean.getVcardInfo());
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, getString(R.string.tcreader_title), this);
    }

    @Override
    public View onCreateContentView() {
        // The view is built in code; the ScrollView gets the single LinearLayout as its only
        // child, which lets long cards scroll.
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The 16dp padding is converted to pixels and applied to all four sides.
        int pad = ScreenUtil.dp2px(16);
        list.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The name is always added, even when N is empty, unlike the rows added by addRow.
        name.setText(VCards.get(mCard, "N"));
        list.addView(name);
        // Rows appear in this fixed order, and each is skipped when its field is empty.
        addRow(list, R.string.tcreader_title_label, "TITLE");
        addRow(list, R.string.tcreader_org_label, "ORG");
        addRow(list, R.string.tcreader_tel_label, "TEL");
        addRow(list, R.string.tcreader_email_label, "EMAIL");
        addRow(list, R.string.tcreader_note_label, "NOTE");
        final String target = getTargetTmail();
        // Send needs another person's card and both ends of the chat: a target address (given, or
        // taken from the card) and the user's own temail.
        if (!mBean.isIsmSelf() && !TextUtils.isEmpty(target) && !TextUtils.isEmpty(mBean.getMyTemail())) {
            Button send = new Button(getContext());
            send.setText(R.string.tcreader_send_message);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
            list.addView(send);
        }
        // Edit needs the user's own card, edit permission and a positive card id; a card id of 0
        // hides the button.
        if (mBean.isIsmSelf() && mBean.isEdit() && mBean.getCardid() > 0) {
            Button edit = new Button(getContext());
            edit.setText(R.string.tcreader_edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit();
                }
            });
            list.addView(edit);
        }
        scroll.addView(list);
        return scroll;
    }

    /**
     * Adds "label：value" with a full-width colon, e.g. label text X and value 123 become "X：123";
     * a null or empty value adds nothing.
     */
    private void addRow(LinearLayout list, int label, String key) {
        String value = VCards.get(mCard, key);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextView row = new TextView(getContext());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setPadding(0, ScreenUtil.dp2px(6), 0, ScreenUtil.dp2px(6));
        row.setText(getString(label) + "：" + value);
        list.addView(row);
    }

    /**
     * 对方的 temail：参数给出的，否则名片的邮箱。
     */
    String getTargetTmail() {
        // A null or empty argument address falls back to the card's EMAIL field. Whitespace counts
        // as present, since TextUtils.isEmpty does not trim.
        return !TextUtils.isEmpty(mBean.getTargetTmail()) ? mBean.getTargetTmail() : VCards.get(mCard, "EMAIL");
    }

    void sendMessage() {
        Map<String, Object> params = new HashMap<>();
        params.put("activity", getActivity());
        // Recomputed here rather than kept from the display check; the result is the same while
        // mBean and mCard are unchanged.
        params.put("talkerTmail", getTargetTmail());
        params.put("mTmail", mBean.getMyTemail());
        // sessionType and backType are sent as a fixed 0.
        params.put("sessionType", 0);
        params.put("backType", 0);
        // The route is fired with call(), and its outcome is not observed here.
        AndroidRouter.open("tmail", "message", "/accordingRecordOpenChat", params).call();
    }

    void edit() {
        EditVcardParams params = new EditVcardParams();
        // The edit screen gets the user's temail, or the card's EMAIL field when that is empty.
        params.setTemail(!TextUtils.isEmpty(mBean.getMyTemail()) ? mBean.getMyTemail() : VCards.get(mCard, "EMAIL"));
        params.setCardId(mBean.getCardid());
        // The bean's original vCard text is passed on, not anything rebuilt from mCard.
        params.setVcardInfo(mBean.getVcardInfo());
        params.setDefault(mBean.isDefault());
        Map<String, Object> route = new HashMap<>();
        route.put("activity", getActivity());
        route.put("params", params);
        route.put("requestCode", REQUEST_EDIT);
        AndroidRouter.open("toon", "tcardProvider", "/openEditVCard", route).call();
    }
}
