/*
 * Lists the app name and version, then three page entries. Each entry's data holds the string
 * resource id of its title, and onItemClick maps that id to the matching TSettingProvider call.
 */
package com.syvero.tsetting.view;

import com.email.t.message.R;
import com.syvero.tsetting.provider.TSettingProvider;
import com.syvero.tutils.TAppManager;
import com.syvero.vcard.view.ItemListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于页：应用名称与版本，及新功能介绍、用户协议、隐私政策的入口。
 */
public class AboutFragment extends ItemListFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.tsetting_about);
    }

    @Override
    protected List<Item> loadItems() {
        List<Item> items = new ArrayList<>();
        // The version row has null data, so clicking it does nothing.
        items.add(new Item(getString(R.string.app_name), getString(R.string.tsetting_version, TAppManager.getVersion()), null));
        items.add(new Item(getString(R.string.tsetting_new_features), null, R.string.tsetting_new_features));
        items.add(new Item(getString(R.string.tsetting_user_agreement), null, R.string.tsetting_user_agreement));
        items.add(new Item(getString(R.string.tsetting_privacy), null, R.string.tsetting_privacy));
        return items;
    }

    @Override
    protected void onItemClick(Item item) {
        // Also guards against a click arriving after the fragment is detached.
        if (item.data == null || getActivity() == null) {
            return;
        }
        TSettingProvider provider = new TSettingProvider();
        int page = (Integer) item.data;
        if (page == R.string.tsetting_new_features) {
            provider.openNewFeature(getActivity());
        } else if (page == R.string.tsetting_user_agreement) {
            provider.openTemailProtocol(getActivity());
        } else {
            provider.openPrivacyAgreement(getActivity());
        }
    }
}
