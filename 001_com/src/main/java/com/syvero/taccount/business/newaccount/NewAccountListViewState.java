/*
 * Handles the actions bound by NewAccountListFragment, finishing each one by resolving or
 * rejecting the ActionPromise it is given. Loading and adding first check connectivity and reject
 * with -1080 when offline. loadData turns the server's account list into type-2 rows, sorts them
 * and buckets them by the first letter of the English name. It then flattens the buckets into one
 * list with a type-1 header before each group, and records where each header sits. Adding a URL
 * opens it through RouterApi.openWeb using the activity and URL from the payload.
 */
package com.syvero.taccount.business.newaccount;

import android.app.Activity;

import com.syvero.taccount.RouterApi;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.syvero.taccount.entitys.TaipAccountItem;
import com.syvero.taccount.entitys.net.AccountInfoOut;
import com.syvero.taccount.modules.BusinessModule;
import com.syvero.taccount.net.HttpCallback;
import com.syvero.taccount.utils.NetworkUtils;
import com.syvero.taip.Taip;
import com.syvero.taip.interfaces.TaipObserverAdapt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAccountListViewState extends AbstractViewState {

    private static final String NEW_ACCOUNT = "NEW_ACCOUNT";
    private static final String REQUEST_TAIP_URL = "REQUEST_TAIP_URL";
    private boolean isAutoAuth = true;
    private volatile TaipObserverAdapt mTaipObserverAdapt;

    /**
     * Each view-state instance gets its own BusinessModule from newInstance.
     */
    private final BusinessModule businessModule;

    public NewAccountListViewState() {
        businessModule = BusinessModule.newInstance();
    }

    /**
     * Echoes the payload back unchanged, so the fragment reads A_CHANGE_HEAD_SHOW from the same
     * bundle the action was sent with.
     */
    @Action("NewAccountActions_CHANGE_HEAD_SHOW")
    public void changeHeadShow(LightBundle payload, ActionPromise promise) {
        promise.resolve(payload);
    }

    @Action("NewAccountActions_LOAD_DATA")
    public void loadData(final LightBundle payload, final ActionPromise promise) {
        if (!NetworkUtils.isConnected()) {
            promise.reject(-1080, "");
            return;
        }
        businessModule.getListAccountInfo(new HttpCallback<List<AccountInfoOut>>() {
            @Override public void onResponse(List<AccountInfoOut> accountOuts) {
                ArrayList<TaipAccountItem> datas = new ArrayList<>();
                for (AccountInfoOut out : accountOuts) {
                    TaipAccountItem accountItem = new TaipAccountItem(2);
                    accountItem.setTitle(out.getAccountName());
                    accountItem.setTaipUrl(out.getTaipURL());
                    // the English account name drives sorting and letter grouping
                    accountItem.setPinyin(out.getAccountEName());
                    accountItem.setAccountId(out.getAccountId());
                    accountItem.setId(out.getId());
                    datas.add(accountItem);
                }
                // Sorting before grouping keeps each letter bucket in the items' natural order,
                // because clearData appends items in iteration order.
                Collections.sort(datas);
                HashMap<String, List<TaipAccountItem>> clearMap = clearData(datas);
                ArrayList<String> letters = new ArrayList<>(clearMap.keySet());
                // Letters sort alphabetically with "#" forced last, so keys {"#", "B", "A"} become
                // A, B, #.
                Collections.sort(letters, new Comparator<String>() {
                    @Override public int compare(String s, String t1) {
                        return "#".equals(s) ? 1 : "#".equals(t1) ? -1 : s.compareTo(t1);
                    }
                });
                ArrayList<TaipAccountItem> clearAccout = new ArrayList<TaipAccountItem>();
                Map<String, Integer> letterIndexs = new HashMap<>();
                for (String letter : letters) {
                    // Records each letter's header position in the flat list. With two A accounts
                    // and one B account, A maps to 0 and B to 3, and "#" would map to 5.
                    letterIndexs.put(letter, clearAccout.size());
                    TaipAccountItem head = new TaipAccountItem(1);
                    head.setTitle(letter);
                    clearAccout.add(head);
                    clearAccout.addAll(clearMap.get(letter));
                }
                // These two keys are the ones NewAccountListFragment.loadData reads back.
                payload.putValue("S_ACCOUNT_LIST", clearAccout);
                payload.putValue("S_ACCOUNT_LETTER_INDEXS_MAP", letterIndexs);
                promise.resolve(payload);
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable err) {
                // The server's error code is passed through, so the fragment's reject can map
                // codes such as 404.
                promise.reject(errCode, errMsg);
            }
        });
    }

    @Action("ADD_TAIP_URL")
    public void addTaipUrl(LightBundle payload, ActionPromise promise) {
        if (!NetworkUtils.isConnected()) {
            promise.reject(-1080, "");
            return;
        }
        processTaipUrlRequest(payload);
    }

    /**
     * Reads the URL, defaulting to "", and the activity from the payload, then opens the URL in a
     * web view through RouterApi.
     */
    private void processTaipUrlRequest(LightBundle payload) {
        String taipUrl = payload.getString("A_TAIP_URL", "");
        Activity activity = (Activity) payload.getValue("A_ACTIVITY");
        RouterApi.openWeb(activity, taipUrl);
    }

    /**
     * Groups items by the uppercased first character of the English name. Letters A to Z get their
     * own key, and anything else goes under "#". For example, "alpha" goes to "A", while "3d" and
     * "éclair" go to "#", since 'É' is outside A to Z. Null or empty input returns an empty map.
     */
    private HashMap<String, List<TaipAccountItem>> clearData(List<TaipAccountItem> datas) {
        HashMap<String, List<TaipAccountItem>> map = new HashMap<>();
        if (datas == null || datas.size() == 0) return map;
        for (TaipAccountItem data : datas) {
            char code = data.getPinyin().toUpperCase().charAt(0);
            if (code >= 'A' && code <= 'Z') {
                List<TaipAccountItem> items = map.get(String.valueOf(code));
                if (items == null) {
                    items = new ArrayList<>();
                    map.put(String.valueOf(code), items);
                }
                items.add(data);
            } else {
                List<TaipAccountItem> items = map.get("#");
                if (items == null) {
                    items = new ArrayList<>();
                    map.put("#", items);
                }
                items.add(data);
            }
        }
        return map;
    }

    /**
     * Unregisters the Taip event observer when the view state is torn down.
     */
    @Override public void cleanUp() {
        super.cleanUp();
        Taip.unregistTaipEventObserver(mTaipObserverAdapt);
    }
}
