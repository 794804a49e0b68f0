/*
 * Shows a text chat message in a link-aware text view. Bracketed expression tokens are converted
 * through MessageModel, then matchUrl marks URLs. Empty or missing text clears the view.
 */
package com.calsatec.chat.customviews.msgitemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.email.t.message.R;
import com.syvero.tutils.ThemeConfigUtil;
import com.calsatec.chat.customviews.AutoLinkTextView;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.body.CommonBody;

public class ItemTextView extends ItemBaseView<CommonBody.TextBody> {

    private CommonBody.TextBody mBody;
    private AutoLinkTextView mTextView;

    public ItemTextView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View buildItemView() {
        mTextView = new AutoLinkTextView(mContext);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTextView.setTextColor(mContext.getResources().getColor(R.color.color_F8F9FB));
        // Skin colors are applied after the fixed defaults, so they override them. If the theme
        // lookup throws, the defaults stay and a warning is logged.
        initSkin();
        return mTextView;
    }

    private void initSkin(){
        try{
            IMSkinUtils.setTextColor(mTextView, "text_main_color");
            mTextView.setLinkTextColor(ThemeConfigUtil.getColor("msg_text_ownerUrl_color"));
        }catch (Exception e){
            IMLog.log_w("MessageTextItem", "initSkin is failed");
        }
    }

    @Override
    public void bindData(CommonBody.TextBody textBody) {
        mBody = textBody;

        if (mBody != null && !TextUtils.isEmpty(mBody.getText())) {
            // Matches one to three characters in square brackets with no brackets inside, such as
            // "[ab]"; "[abcd]" and "[]" do not match.
            String zhengze = "\\[[^\\[\\]]{1,3}\\]";
            try {
                SpannableString string = mTextView.matchUrl(MessageModel.getInstance().getExpressionString(mBody.getText(), zhengze, null, null));

                mTextView.setText(string);
            } catch (Exception e) {
                SpannableString string = mTextView.matchUrl(new SpannableString(mBody.getText()));
                mTextView.setText(string);
            }
        } else {
            mTextView.setText("");
        }
    }
}
