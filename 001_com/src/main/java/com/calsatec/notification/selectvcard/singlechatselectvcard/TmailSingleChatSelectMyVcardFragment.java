/*
 * Card picker for sending one of my cards in a chat. No card is pre-selected, and a pick is handed
 * to the hosting SingleFragmentActivity under RESULT_TAG before the activity closes.
 */
package com.calsatec.notification.selectvcard.singlechatselectvcard;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.notification.adapter.TmailSelectMyVcardAdapter;
import com.calsatec.notification.selectvcard.TmailSelectVcardBaseFragment;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.List;

/**
 * 在聊天或新话题里选一张我的名片发出去（参数 "tmail"）：选中的名片作为本页结果
 * （标记 select_my_vcard，CdtpCard）交回打开者，页面随即关闭。
 */
public class TmailSingleChatSelectMyVcardFragment extends TmailSelectVcardBaseFragment {

    /**
     * Tag under which the picked card is passed to onFragmentResult.
     */
    public static final String RESULT_TAG = "select_my_vcard";

    private TmailSelectMyVcardAdapter mAdapter;

    @Override
    protected RecyclerView.Adapter createAdapter(List<CdtpCard> cards) {
        mAdapter = new TmailSelectMyVcardAdapter(getActivity(), cards, new TmailSelectMyVcardAdapter.OnTmailQRListItemClickListener() {
            @Override
            public void onItemClick(CdtpCard bean, boolean isClickCreate) {
                onCardClick(bean, isClickCreate);
            }
        });
        return mAdapter;
    }

    @Override
    protected void refreshAdapter(List<CdtpCard> cards) {
        mAdapter.refreshData(cards);
    }

    @Override
    protected boolean isSelected(CdtpCard card) {
        // Sending a card has no current choice, so every card is listed unselected.
        return false;
    }

    @Override
    protected void onCardSelected(Activity activity, CdtpCard card) {
        // Any other host gets no result, but the activity is still finished.
        if (activity instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) activity).onFragmentResult(RESULT_TAG, card);
        }
        activity.finish();
    }
}
