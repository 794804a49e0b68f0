/*
 * Serves both browsing and selecting from one fragment. The ARG_SELECT argument decides which
 * router path supplies the parameter map, and whether rows are checkable with a confirm button.
 * Rows come from ContactManager's source contacts for argId. In select mode the page reports to
 * TContactProvider.finishSelect with the checked temails on confirm, or with null when it is
 * destroyed without confirming.
 */
package com.syvero.tcontact.view;

import android.text.TextUtils;

import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.email.t.message.R;
import com.solbeto.router.AndroidRouter;
import com.syvero.tcontact.provider.TContactProvider;
import com.syvero.vcard.view.ItemListFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原始通讯录页：列出 argId 的原始通讯录联系人（参数经 toon://tcontactProvider/getSourceParams 取得），
 * 点一个按往来记录打开聊天。选择模式（{@link #ARG_SELECT}，参数经 /selectSourceParams）可勾选，
 * “确定”把选中的 temail 交回选择的调用方，返回即取消。
 */
public class SourceContactFragment extends ItemListFragment {

    public static final String ARG_SELECT = "select";

    private Map<String, Object> mParams;
    private boolean mSelect;
    /**
     * Set on confirm so that onDestroy does not turn a finished selection into a cancellation.
     */
    private boolean mDone;

    @Override
    @SuppressWarnings("unchecked")
    public void initDataFromFront() {
        super.initDataFromFront();
        // No arguments means browse mode.
        mSelect = getArguments() != null && getArguments().getBoolean(ARG_SELECT);
        Object params = AndroidRouter.open("toon", "tcontactProvider", mSelect ? "/selectSourceParams" : "/getSourceParams")
                .getValue(null);
        // Anything other than a Map is replaced by an empty map, so getTitle, isSingleChoice and
        // loadItems fall back to their defaults.
        mParams = params instanceof Map ? (Map<String, Object>) params : new HashMap<String, Object>();
    }

    @Override
    protected String getTitle() {
        Object title = mParams.get("showTitle");
        // A null or empty title falls back to the module's default title string.
        return title == null || TextUtils.isEmpty(String.valueOf(title)) ? getString(R.string.tcontact_source) : String.valueOf(title);
    }

    @Override
    protected boolean isCheckable() {
        return mSelect;
    }

    @Override
    protected boolean isSingleChoice() {
        Object type = mParams.get("selectType");
        // Only the number 1 means single choice; 2, a missing value or a non-number all give
        // multiple choice.
        return type instanceof Number && ((Number) type).intValue() == 1;
    }

    @Override
    protected String getRightText() {
        return mSelect ? getString(R.string.tcontact_confirm) : null;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.tcontact_no_contact);
    }

    @Override
    protected List<Item> loadItems() {
        List<Item> items = new ArrayList<>();
        Object argId = mParams.get("argId");
        // A missing argId yields no rows; String.valueOf also accepts an id that is not a string.
        List<CdtpContact> contacts = argId == null ? null : ContactManager.getInstance().getSourceContactList(String.valueOf(argId));
        if (contacts == null) {
            return items;
        }
        List<?> checkList = list(mParams.get("checkList"));
        List<?> selectedList = list(mParams.get("selectedList"));
        for (CdtpContact contact : contacts) {
            // Contacts without a temail are skipped because both rows and results are keyed by
            // temail.
            if (contact == null || TextUtils.isEmpty(contact.getTemail())) {
                continue;
            }
            String name = TextUtils.isEmpty(contact.getName()) ? contact.getTemail() : contact.getName();
            Item item = new Item(name, contact.getTemail(), contact);
            // A temail in selectedList is shown checked and disabled, e.g. selectedList [t1] with
            // checkList [t2] leaves t1 checked and locked and t2 checked and changeable.
            item.checked = checkList.contains(contact.getTemail()) || selectedList.contains(contact.getTemail());
            item.enabled = !selectedList.contains(contact.getTemail());
            items.add(item);
        }
        return items;
    }

    private static List<?> list(Object o) {
        // Copies any collection and turns anything else, null included, into an empty list, so
        // contains can always be called.
        return o instanceof Collection ? new ArrayList<>((Collection<?>) o) : new ArrayList<>();
    }

    @Override
    protected void onItemClick(Item item) {
        CdtpContact contact = (CdtpContact) item.data;
        Map<String, Object> params = new HashMap<>();
        params.put("activity", getActivity());
        params.put("talkerTmail", contact.getTemail());
        // The chat owner here is the page's argId, not the contact's stored owner.
        params.put("mTmail", mParams.get("argId"));
        params.put("sessionType", 0);
        params.put("backType", 0);
        AndroidRouter.open("tmail", "message", "/accordingRecordOpenChat", params).call();
    }

    @Override
    protected void onRightClick(List<Item> checked) {
        // Collects the temails of the checked rows in the order the base class passes them.
        ArrayList<String> temails = new ArrayList<>();
        for (Item item : checked) {
            temails.add(((CdtpContact) item.data).getTemail());
        }
        mDone = true;
        TContactProvider.finishSelect(temails);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without confirming, by back or by any other destruction, rejects the waiting
        // caller with CancellationException.
        if (mSelect && !mDone) {
            TContactProvider.finishSelect(null);
        }
    }
}
