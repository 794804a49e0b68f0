/*
 * Shows an account list of letter-header rows and account rows in a vertical RecyclerView, with a
 * letter index drawn over it by LetterIndexItemDecoration. Callers push a flat row list and a map
 * from letter to row position through updata, and the adapter reads both straight from this view's
 * fields. When the decoration asks ContactsAdapter.getIndex for a letter, the header holder bound
 * to that letter is recoloured and remembered in mPreHighLightHead and mPreHighLightAccount.
 * ContactsHolder.bind keeps mHeadHolders current as holders are recycled, so a lookup reaches the
 * header view that now shows the letter.
 */
package com.syvero.taccount.ui;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvero.taccount.entitys.TaipAccountItem;
import com.syvero.taccount.ui.component.letterindex.LetterIndexItemDecoration;
import com.syvero.taccount.ui.component.listview.BaseRecyclerAdapter;
import com.syvero.taccount.ui.component.listview.BaseRecyclerViewHolder;
import com.syvero.taccount.utils.AccountTheme;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.LayoutHelper;
import com.syvero.tutils.ThemeUtil;
import com.syvero.tutils.font.FontConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountListContentView extends FrameLayout {
    /**
     * Read once when the view is created; getIndex uses it to colour the header of the selected
     * letter.
     */
    @ColorInt
    private int highlightColor = AccountTheme.getColor(AccountTheme.COLOR_TEXT_PRIMARY);

    private List<TaipAccountItem> mDatas = new ArrayList<>();
    /**
     * Letter to the adapter position of that letter's header row, as supplied by updata; getIndex
     * hands these values back unchanged.
     */
    private Map<String, Integer> mIndexs = new HashMap<>();
    /**
     * Letter to the holder bound to that header, filled in bind, so a letter whose header has
     * never been bound has no entry.
     */
    private Map<String, ContactsHolder> mHeadHolders = new HashMap<>();
    /**
     * Header holder and row item picked by the last getIndex call that found a holder; the item
     * lets bind reapply the colour after the holder is recycled.
     */
    private ContactsHolder mPreHighLightHead;
    private TaipAccountItem mPreHighLightAccount;
    private final ContactsAdapter mAdapter;

    public AccountListContentView(@NonNull Context context) {
        super(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        mAdapter = new ContactsAdapter();
        mAdapter.bindRecyclerView(recyclerView);
        // The adapter is passed in because it implements LetterIndexInterface, so the decoration
        // can resolve a letter through getIndex.
        LetterIndexItemDecoration letterIndex = new LetterIndexItemDecoration(recyclerView, mAdapter);
        letterIndex.setTextColor(ThemeUtil.getColor("text_main_color"));
        letterIndex.setTextLightColor(AccountTheme.getColor(AccountTheme.COLOR_TEXT_PRIMARY));
        letterIndex.setMiddleOffsetY(AndroidUtils.dp(24));
        recyclerView.addItemDecoration(letterIndex);
        recyclerView.setAdapter(mAdapter);
        this.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -1.0F));
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        mAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Keeps the given list by reference rather than copying it, so later edits by the caller reach
     * the adapter; a null list empties the current one instead. The index map is stored as given
     * and must match the list, since getIndex returns its values as row positions and reads mDatas
     * at them.
     */
    public void updata(List<TaipAccountItem> datas, Map<String, Integer> indexs) {
        if (datas == null) {
            mDatas.clear();
        } else {
            mDatas = datas;
        }
        mIndexs = indexs;
        mAdapter.notifyDataSetChanged();
    }

    public List<TaipAccountItem> getDatas() {
        return mDatas;
    }

    private class ContactsHolder extends BaseRecyclerViewHolder<TaipAccountItem> {

        private View line;
        private AppCompatTextView title;
        private AppCompatTextView head;

        ContactsHolder(View itemView) {
            super(itemView);
            // getHead builds a header as a bare AppCompatTextView and getContentView builds an
            // account row as a FrameLayout, so the root type tells which fields to fill; the tags
            // must match those set in getContentView.
            if (itemView instanceof AppCompatTextView) {
                head = (AppCompatTextView) itemView;
            } else {
                line = itemView.findViewWithTag("line");
                title = itemView.findViewWithTag("title");
            }
        }

        @Override
        public void bind(TaipAccountItem item) {
            // item type 1 is a letter header row
            if (item.getItemType() == 1) {
                head.setText(item.getTitle());
                // Identity comparison with the item picked by getIndex restores the colour when a
                // recycled header is bound again.
                head.setTextColor(item == mPreHighLightAccount ?
                        ThemeUtil.getColor("txt_button_Color") : ThemeUtil.getColor("text_main_color"));
                // A recycled holder may still be stored under the letter it showed before;
                // dropping that mapping first keeps the old letter from resolving to a holder now
                // showing another letter.
                mHeadHolders.values().remove(this);
                mHeadHolders.put(item.getTitle(), this);
            } else {
                // Reads the row above, so a content row must never be at position 0; the list has
                // to start with a header. Example: rows header, A1, A2 give no separator on A1
                // (row above is a header) and a separator on A2.
                int preType = mDatas.get(getAdapterPosition() - 1).getItemType();
                line.setVisibility(preType == getItemViewType() ? View.VISIBLE : View.GONE);
                title.setText(item.getTitle());
            }
        }

        public void setHeadColor(@ColorInt int color) {
            head.setTextColor(color);
        }
    }

    private class ContactsAdapter extends BaseRecyclerAdapter<TaipAccountItem, ContactsHolder>
            implements LetterIndexItemDecoration.LetterIndexInterface {

        @Override
        public TaipAccountItem getItem(int position) {
            return mDatas.get(position);
        }

        @NonNull
        @Override
        public ContactsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ContactsHolder holder;
            // The view type is the item's own type; 1 builds a header, 2 an account row, and any
            // other value falls back to a header.
            switch (viewType) {
                case 1:
                    holder = getHead();
                    break;
                case 2:
                    holder = getContentView();
                    break;
                default:
                    holder = getHead();
                    break;
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mDatas.get(position).getItemType();
        }

        /**
         * Example: with indexs {"B": 7} and letter "B", it resets the old header's colour, and if
         * a holder is registered for "B" it colours it with highlightColor and remembers row 7's
         * item, then returns 7. An unknown letter returns null and only resets the old header.
         */
        @Override
        public Integer getIndex(String letter) {
            Integer index = mIndexs.get(letter);
            if (index != null) {
                if (mPreHighLightHead != null) {
                    mPreHighLightHead.setHeadColor(ThemeUtil.getColor("text_main_color"));
                }
                ContactsHolder holder = mHeadHolders.get(letter);
                if (holder != null) {
                    holder.setHeadColor(highlightColor);
                    mPreHighLightHead = holder;
                    mPreHighLightAccount = mDatas.get(index);
                }
            } else {
                if (mPreHighLightHead != null) {
                    mPreHighLightHead.setHeadColor(ThemeUtil.getColor("text_main_color"));
                }
            }
            return index;
        }
    }

    /**
     * Header row: 28dp tall, full width, 17sp text on the dark background, padded 16dp on the
     * left.
     */
    private ContactsHolder getHead() {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp(28)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setBackgroundColor(ThemeUtil.getColor("backgroundColor_dark"));
        textView.setTextColor(ThemeUtil.getColor("text_main_color"));
        textView.setPadding(AndroidUtils.dp(16), 0, 0, 0);
        return new ContactsHolder(textView);
    }

    /**
     * Account row: 50dp tall with 16dp side padding; the title and the 1px separator are tagged
     * "title" and "line" so ContactsHolder can find them. With no gravity set the separator sits
     * at the top of the row, which is why bind decides its visibility from the row above.
     */
    private ContactsHolder getContentView() {
        FrameLayout content = new FrameLayout(getContext());
        content.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp(50)));
        content.setPadding(AndroidUtils.dp(16), 0, AndroidUtils.dp(16), 0);
        AppCompatTextView textView = new AppCompatTextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontConvertUtil.getRealIntValue("DX1", 16));
        textView.setTextColor(ThemeUtil.getColor("text_main_color"));
        textView.setTag("title");
        content.addView(textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -1.0F));
        View line = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(params);
        line.setBackgroundColor(ThemeUtil.getColor("separator_color"));
        line.setTag("line");
        content.addView(line);

        return new ContactsHolder(content);
    }
}
