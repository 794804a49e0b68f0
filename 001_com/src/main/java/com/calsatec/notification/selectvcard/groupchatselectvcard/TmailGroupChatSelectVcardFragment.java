/*
 * Group-chat card picker built on the base page. It reads the UID of the card currently in use and
 * marks every card whose UID matches it. A pick posts the card on RxBus and closes the activity.
 * The adapter made in createAdapter is kept so that refreshAdapter can reload it.
 */
package com.calsatec.notification.selectvcard.groupchatselectvcard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.calsatec.notification.adapter.TmailSelectVcardAdapter;
import com.calsatec.notification.selectvcard.TmailSelectVcardBaseFragment;
import com.calsatec.sdk.entitys.CdtpCard;
import com.syvero.toon.scan.utils.RxBus;

import java.util.List;

/**
 * 选我在群里使用的名片（参数 "tmail" 我的 temail，"uid" 当前所用名片的 UID，该名片标为选中）：
 * 选中的名片经 RxBus 发出（群设置页收到后更新我在群里的名片），页面随即关闭。
 */
public class TmailGroupChatSelectVcardFragment extends TmailSelectVcardBaseFragment {

    private TmailSelectVcardAdapter mAdapter;
    private String mUid;

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        Bundle args = getArguments();
        if (args != null) {
            // A missing uid leaves no card marked as selected.
            mUid = args.getString("uid");
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<CdtpCard> cards) {
        mAdapter = new TmailSelectVcardAdapter(getActivity(), cards, new TmailSelectVcardAdapter.OnTmailQRListItemClickListener() {
            @Override
            public void onItemClick(CdtpCard card, boolean isClickCreate) {
                onCardClick(card, isClickCreate);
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
        // Checking for an empty mUid first matters because TextUtils.equals(null, null) is true,
        // so a card without a UID would otherwise be marked whenever no uid was passed.
        return !TextUtils.isEmpty(mUid) && TextUtils.equals(mUid, cardUid(card));
    }

    @Override
    protected void onCardSelected(Activity activity, CdtpCard card) {
        // Posted before finish. RxBus subscribers receive the CdtpCard instance itself.
        RxBus.getInstance().send(card);
        activity.finish();
    }
}
