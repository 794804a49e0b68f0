/*
 * Base page for picking one of my cards. It reads the temail from its arguments, lets the subclass
 * build the adapter, and reloads the cards on every onResume, so a card made in the create-card
 * page appears on return. Each load asks the subclass which cards are selected, appends an empty
 * card as the create entry, and passes the list to refreshAdapter. Clicks come back through
 * onCardClick, which routes to the create page or to the subclass's onCardSelected. Both
 * subclasses' refreshAdapter use the adapter stored by createAdapter, so the content view must be
 * created before the first onResume.
 */
package com.calsatec.notification.selectvcard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.email.t.message.R;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择我的名片的页面基类（参数 "tmail" 为我的 temail）：列出该 temail 的名片，最后一项是“新建名片”；
 * 选中一张名片交给子类（onCardSelected），点“新建名片”打开建名片页，回到本页时重新读取名片。
 */
public abstract class TmailSelectVcardBaseFragment extends BaseTitleFragment {

    /**
     * Request code handed to openCreateCard. The new card shows up because onResume rebuilds the
     * list when the user returns.
     */
    static final int REQUEST_CREATE_CARD = 2001;

    protected String mTmail;

    @Override
    public void initDataFromFront() {
        Bundle args = getArguments();
        if (args != null) {
            // Stays null without arguments. loadCards then lists no cards, only the create entry.
            mTmail = args.getString("tmail");
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, getString(R.string.notice_select_vcard_title), this);
    }

    @Override
    public View onCreateContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notice_fragment_list, null);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.notice_list_recycler);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; the real cards arrive with the first loadCards call from onResume.
        listView.setAdapter(createAdapter(new ArrayList<CdtpCard>()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up cards created in the create-card page.
        loadCards();
    }

    /**
     * 读出名片（isSelected 为 true 的标为选中），末尾加“新建名片”（没有 temail 的空名片）。
     */
    void loadCards() {
        List<CdtpCard> cards = new ArrayList<>();
        if (!TextUtils.isEmpty(mTmail)) {
            cards.addAll(ContactManager.getInstance().getMyCardsOfTmail(mTmail));
        }
        for (CdtpCard card : cards) {
            card.setSelect(isSelected(card));
        }
        // Appended after the selection pass, so isSelected is never asked about the create entry.
        cards.add(new CdtpCard());
        refreshAdapter(cards);
    }

    /**
     * 名片 vCard 中的 UID，没有时为 null。
     */
    protected static String cardUid(CdtpCard card) {
        // A null card, content that parseVcard cannot turn into info, and a card without a UID all
        // give null.
        CdtpVCardInfo info = card == null ? null : ContactManager.getInstance().parseVcard(card.getContent());
        return info != null && info.UID != null ? info.UID.m_value : null;
    }

    /**
     * 列表项的点击：isCreate 时打开建名片页，否则交给子类。
     */
    protected void onCardClick(CdtpCard card, boolean isCreate) {
        Activity activity = getActivity();
        // A detached fragment drops the click, since both branches need an activity.
        if (activity == null) {
            return;
        }
        // A null card is also routed to the create page, never to the subclass.
        if (isCreate || card == null) {
            MessageModel.getInstance().openCreateCard(activity, mTmail, REQUEST_CREATE_CARD);
        } else {
            onCardSelected(activity, card);
        }
    }

    protected abstract RecyclerView.Adapter createAdapter(List<CdtpCard> cards);

    protected abstract void refreshAdapter(List<CdtpCard> cards);

    protected abstract boolean isSelected(CdtpCard card);

    protected abstract void onCardSelected(Activity activity, CdtpCard card);
}
