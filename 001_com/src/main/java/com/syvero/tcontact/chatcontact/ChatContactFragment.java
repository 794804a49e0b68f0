package com.syvero.tcontact.chatcontact;

import android.text.TextUtils;

import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.TmailDetail;
import com.email.t.message.R;
import com.solbeto.router.AndroidRouter;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.vcard.view.ItemListFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人页。打开时有等待中的选择请求（{@link SelectContactHelper}）就是选择页：列出 all_list
 * （没有或为空时为 my_tmail 的联系人），selected_list 中的已选（勾选且不可改），item_select_type 为 1 时单选；
 * “确定”时把选中联系人（TmailDetail 列表）的 JSON 交给请求的监听，没确定就返回时通知监听。
 * 否则列出我所有 temail 的联系人，点一个按往来记录打开聊天。
 */
public class ChatContactFragment extends ItemListFragment {

    /**
     * Taken from the helper only while null, so calling initDataFromFront again keeps the same
     * request instead of taking another.
     */
    private SelectContactHelper.Request mRequest;
    /** 确定过之后关闭页面不再算“返回” */
    private boolean mConfirmed;

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        if (mRequest == null) {
            mRequest = SelectContactHelper.getInstance().take();
        }
    }

    @Override
    protected String getTitle() {
        // The request's title comes first, then the tmail_title argument, then the default text.
        String title = mRequest == null ? null : str(mRequest.data.get("title"));
        if (TextUtils.isEmpty(title) && getArguments() != null) {
            title = getArguments().getString("tmail_title");
        }
        return TextUtils.isEmpty(title) ? getString(R.string.tcontact_contacts) : title;
    }

    @Override
    protected String getRightText() {
        // Confirm text appears only in picker mode; browse mode gets null.
        return mRequest == null ? null : getString(R.string.tcontact_confirm);
    }

    @Override
    protected boolean isCheckable() {
        return mRequest != null;
    }

    @Override
    protected boolean isSingleChoice() {
        Object type = mRequest == null ? null : mRequest.data.get("item_select_type");
        // Only a numeric 1 means single choice; the string "1" does not pass the instanceof check.
        return type instanceof Number && ((Number) type).intValue() == 1;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.tcontact_no_contact);
    }

    @Override
    protected List<Item> loadItems() {
        // A LinkedHashMap keyed by temail keeps first-seen order and drops repeats.
        Map<String, TmailDetail> candidates = new LinkedHashMap<>();
        List<String> selected = new ArrayList<>();
        if (mRequest != null) {
            String my = str(mRequest.data.get("my_tmail"));
            Object all = mRequest.data.get("all_list");
            // A non-empty all_list gives the candidates; otherwise the contacts of my_tmail are
            // used.
            if (all instanceof Collection && !((Collection<?>) all).isEmpty()) {
                for (String tmail : tmails((Collection<?>) all)) {
                    // Each listed temail is looked up as a contact of my, and an unknown one gets
                    // a bare detail holding only the temail.
                    candidates.put(tmail, detail(tmail, my));
                }
            } else {
                addContacts(candidates, my);
            }
            Object chosen = mRequest.data.get("selected_list");
            if (chosen instanceof Collection) {
                // A selected_list that is not a Collection is ignored, which leaves nothing
                // preselected.
                selected = tmails((Collection<?>) chosen);
            }
        } else {
            // Browse mode collects the contacts of every own temail; the first temail that lists a
            // contact supplies its details.
            List<String> mine = ContactManager.getInstance().getMyTemailList();
            if (mine != null) {
                for (String my : mine) {
                    addContacts(candidates, my);
                }
            }
        }
        List<Item> items = new ArrayList<>();
        for (TmailDetail detail : candidates.values()) {
            // The temail stands in for an empty nickname.
            String name = TextUtils.isEmpty(detail.getNickname()) ? detail.getTmail() : detail.getNickname();
            Item item = new Item(name, detail.getTmail(), detail);
            // Preselected items are checked and disabled so the user cannot uncheck them.
            if (selected.contains(detail.getTmail())) {
                item.checked = true;
                item.enabled = false;
            }
            items.add(item);
        }
        return items;
    }

    private void addContacts(Map<String, TmailDetail> candidates, String my) {
        // An empty my falls back to the first own temail, and when there is none nothing is added.
        if (TextUtils.isEmpty(my)) {
            List<String> mine = ContactManager.getInstance().getMyTemailList();
            my = mine == null || mine.isEmpty() ? null : mine.get(0);
        }
        List<CdtpContact> contacts = my == null ? null : ContactManager.getInstance().getContactList(my);
        if (contacts == null) {
            return;
        }
        for (CdtpContact contact : contacts) {
            // Null contacts, empty temails and temails already present are skipped, so earlier
            // sources win.
            if (contact != null && !TextUtils.isEmpty(contact.getTemail()) && !candidates.containsKey(contact.getTemail())) {
                candidates.put(contact.getTemail(), toDetail(contact));
            }
        }
    }

    @Override
    protected void onItemClick(Item item) {
        TmailDetail detail = (TmailDetail) item.data;
        // The chat always opens from the first own temail, whichever temail's list held the
        // contact.
        List<String> mine = ContactManager.getInstance().getMyTemailList();
        Map<String, Object> params = new HashMap<>();
        params.put("activity", getActivity());
        params.put("talkerTmail", detail.getTmail());
        params.put("mTmail", mine == null || mine.isEmpty() ? null : mine.get(0));
        params.put("sessionType", 0);
        params.put("backType", 0);
        AndroidRouter.open("tmail", "message", "/accordingRecordOpenChat", params).call();
    }

    @Override
    protected void onRightClick(List<Item> checked) {
        if (mRequest == null || mRequest.listener == null) {
            return;
        }
        List<TmailDetail> details = new ArrayList<>();
        for (Item item : checked) {
            details.add((TmailDetail) item.data);
        }
        // Set before the listener is called, so a later back press does not also report a cancel.
        mConfirmed = true;
        mRequest.listener.onRightConfirmButtonAction(JsonConversionUtil.toJson(details), getActivity());
    }

    @Override
    public boolean onBackPress() {
        // A cancel is reported only when no confirm happened; the base back handling runs in every
        // case.
        if (mRequest != null && mRequest.listener != null && !mConfirmed) {
            mRequest.listener.onLeftBackButtonAction();
        }
        return super.onBackPress();
    }

    private static TmailDetail detail(String tmail, String my) {
        // Without my no lookup is made, and the caller gets a bare detail.
        CdtpContact contact = TextUtils.isEmpty(my) ? null : ContactManager.getInstance().getContact(tmail, my);
        if (contact != null) {
            return toDetail(contact);
        }
        TmailDetail detail = new TmailDetail();
        detail.setTmail(tmail);
        return detail;
    }

    private static TmailDetail toDetail(CdtpContact contact) {
        TmailDetail detail = new TmailDetail();
        detail.setTmail(contact.getTemail());
        detail.setNickname(contact.getName());
        detail.setNicknamespell(contact.getNamePinyin());
        detail.setAvatar(contact.getAvartar());
        return detail;
    }

    /**
     * temail 列表：元素为 temail 字符串或群成员。
     */
    private static List<String> tmails(Collection<?> list) {
        List<String> tmails = new ArrayList<>();
        for (Object o : list) {
            // Group members and TmailDetail objects give their temail; any other element falls
            // back to its string form.
            String tmail = o instanceof TNPGroupChatMember ? ((TNPGroupChatMember) o).getMemberTmail()
                    : o instanceof TmailDetail ? ((TmailDetail) o).getTmail() : str(o);
            // Empty and repeated temails are dropped, and the first occurrence is kept.
            if (!TextUtils.isEmpty(tmail) && !tmails.contains(tmail)) {
                tmails.add(tmail);
            }
        }
        return tmails;
    }

    private static String str(Object o) {
        // Keeps null as null instead of turning it into the text "null".
        return o == null ? null : String.valueOf(o);
    }
}
