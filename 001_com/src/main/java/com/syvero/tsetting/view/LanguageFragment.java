/*
 * Offers each code in CODES as a single-choice row named by the matching entry of NAMES. A row is
 * checked when its code equals MultilingualUtil.currentLanguage(). A click stores the code,
 * reapplies the language to the activity and finishes it.
 */
package com.syvero.tsetting.view;

import com.email.t.message.R;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.tutils.SPUtils;
import com.syvero.vcard.view.ItemListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言设置页：简体中文或 English，当前语言打勾；点一个即保存（SPUtils 的 "multilingual_language"，
 * MultilingualUtil 从这里读）、应用到界面并关闭。
 */
public class LanguageFragment extends ItemListFragment {

    /**
     * Parallel arrays: index i pairs a code with its label, so both must keep the same length and
     * order.
     */
    private static final String[] CODES = {"zh", "en"};
    private static final int[] NAMES = {R.string.tsetting_lang_zh, R.string.tsetting_lang_en};

    @Override
    protected String getTitle() {
        return getString(R.string.tsetting_language);
    }

    @Override
    protected boolean isSingleChoice() {
        return true;
    }

    @Override
    protected List<Item> loadItems() {
        String current = MultilingualUtil.currentLanguage();
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < CODES.length; i++) {
            Item item = new Item(getString(NAMES[i]), null, CODES[i]);
            // A current value outside these codes, or null, leaves no row checked.
            item.checked = CODES[i].equals(current);
            items.add(item);
        }
        return items;
    }

    @Override
    public void clickItem(int position) {
        super.clickItem(position);
        if (position < 0 || position >= mItems.size() || getActivity() == null) {
            return;
        }
        // Saved before initLanguage so that it reads the new code.
        SPUtils.getInstance().put(MultilingualUtil.KEY_LANGUAGE, (String) mItems.get(position).data);
        MultilingualUtil.initLanguage(getActivity());
        getActivity().finish();
    }
}
