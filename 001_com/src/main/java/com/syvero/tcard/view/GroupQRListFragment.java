package com.syvero.tcard.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.sdk.chat.ContactManager;
import com.email.t.message.R;
import com.syvero.tcard.provider.TCardProvider;
import com.syvero.vcard.utils.Screens;
import com.syvero.vcard.view.ItemListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群（我所有 temail 加入的群）列表，点一个群打开它的二维码页。
 */
public class GroupQRListFragment extends ItemListFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.tcard_qr_group_title);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.tcard_no_group);
    }

    @Override
    protected List<Item> loadItems() {
        List<Item> items = new ArrayList<>();
        List<String> temails = ContactManager.getInstance().getMyTemailList();
        // A null temail list gives an empty list, while a null group list skips only that temail.
        if (temails == null) {
            return items;
        }
        for (String temail : temails) {
            List<TNPGroupChat> groups = ContactManager.getInstance().getMyGroupList(temail);
            if (groups == null) {
                continue;
            }
            for (TNPGroupChat group : groups) {
                // A group without a name is titled by its group temail; groups are not
                // de-duplicated, so a group joined from two temails shows twice.
                String name = !TextUtils.isEmpty(group.getGroupChatName()) ? group.getGroupChatName() : group.getGroupTmail();
                items.add(new Item(name, group.getGroupTmail(), group));
            }
        }
        return items;
    }

    @Override
    protected void onItemClick(Item item) {
        // Every item built by loadItems carries its TNPGroupChat as data, which makes this cast
        // hold.
        TNPGroupChat group = (TNPGroupChat) item.data;
        Bundle args = new Bundle();
        args.putString(QRCodeFragment.ARG_TITLE, item.title);
        args.putString(QRCodeFragment.ARG_MESSAGE, group.getGroupTmail());
        args.putString(QRCodeFragment.ARG_ICON, group.getGroupChatHeadImage());
        args.putInt(QRCodeFragment.ARG_TYPE, TCardProvider.QR_TYPE_GROUP);
        Screens.open(getActivity(), QRCodeFragment.class, args, -1);
    }
}
