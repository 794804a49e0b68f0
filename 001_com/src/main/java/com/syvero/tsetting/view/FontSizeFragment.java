/*
 * Builds one single-choice row per size name, with the level index as its data, and checks the row
 * matching FontConvertUtil.mLevel. A click applies and stores the chosen level, then finishes the
 * activity.
 */
package com.syvero.tsetting.view;

import com.email.t.message.R;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.font.FontConvertUtil;
import com.syvero.vcard.view.ItemListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 字号设置页：五个档位（FontConvertUtil 的 0~4，1 为标准），当前档位打勾；点一个档位即生效
 * （FontConvertUtil.initConvert，并记在 SPUtils 的 {@link #KEY_FONT_LEVEL}）后关闭。
 */
public class FontSizeFragment extends ItemListFragment {

    public static final String KEY_FONT_LEVEL = "font_size_level";
    /**
     * Order matters: the array index is the level passed to FontConvertUtil, so index 1 must stay
     * the standard size.
     */
    private static final int[] NAMES = {R.string.tsetting_font_small, R.string.tsetting_font_standard,
            R.string.tsetting_font_large, R.string.tsetting_font_larger, R.string.tsetting_font_largest};

    @Override
    protected String getTitle() {
        return getString(R.string.tsetting_font_size);
    }

    @Override
    protected boolean isSingleChoice() {
        return true;
    }

    @Override
    protected List<Item> loadItems() {
        List<Item> items = new ArrayList<>();
        for (int level = 0; level < NAMES.length; level++) {
            Item item = new Item(getString(NAMES[level]), null, level);
            item.checked = level == FontConvertUtil.mLevel;
            items.add(item);
        }
        return items;
    }

    @Override
    public void clickItem(int position) {
        // The base click handling runs first; the range check then rejects bad positions before
        // mItems is indexed.
        super.clickItem(position);
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        int level = (Integer) mItems.get(position).data;
        // The level is passed as text, so 3 becomes "3", while SPUtils stores the int.
        FontConvertUtil.initConvert(getContext(), String.valueOf(level));
        SPUtils.getInstance().put(KEY_FONT_LEVEL, level);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
