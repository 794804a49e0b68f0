/*
 * Shows search results as a vertical list of account rows, or an empty-state image and text when
 * there are none. updata stores the keyword, swaps the row list and calls setEmpty to switch
 * between the RecyclerView and the empty-state views. Each bound row passes its title and the
 * stored keyword to HighlightTextView, and getContentView builds every row whatever its item type.
 */
package com.syvero.taccount.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvero.taccount.R;
import com.syvero.taccount.entitys.TaipAccountItem;
import com.syvero.taccount.ui.component.listview.BaseRecyclerAdapter;
import com.syvero.taccount.ui.component.listview.BaseRecyclerViewHolder;
import com.syvero.taccount.utils.AccountTheme;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.LayoutHelper;
import com.syvero.tutils.ThemeUtil;
import com.syvero.tutils.font.FontConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchContentView extends FrameLayout {
    private final RecyclerView recyclerView;
    private final ContactsAdapter mAdapter;
    /**
     * After updata this is the caller's list itself, not a copy.
     */
    private List<TaipAccountItem> mDatas = new ArrayList<>();
    private final AppCompatImageView emptyImg;
    private final AppCompatTextView emptyText;
    /**
     * Last keyword given to updata; it is read at bind time, so rows rebound later use the newest
     * keyword.
     */
    private String mKeyword;

    public SearchContentView(@NonNull Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        // Hidden until updata brings results; the empty-state views start hidden too, so a fresh
        // view shows neither list nor empty state.
        recyclerView.setVisibility(GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mAdapter = new ContactsAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.bindRecyclerView(recyclerView);
        this.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -1.0F));

        emptyImg = new AppCompatImageView(getContext());
        Drawable drawable = getResources().getDrawable(R.drawable.taccount_ic_search_empty);
        AccountTheme.setThemeDrawable(AccountTheme.COLOR_EMPTYCOLOR,drawable);
        emptyImg.setImageDrawable(drawable);
        emptyImg.setVisibility(GONE);
        this.addView(emptyImg, LayoutHelper.createFrame(120, 120, Gravity.CENTER, 0, 0, 0, 46));
        emptyText = new AppCompatTextView(getContext());
        emptyText.setVisibility(GONE);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontConvertUtil.getRealIntValue("DX1", 15));
        // A fixed opaque grey, not a theme colour.
        emptyText.setTextColor(0xff4a4a4a);
        emptyText.setText(R.string.taccount_search_no_result);
        emptyText.setGravity(Gravity.CENTER);
        this.addView(emptyText, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 50, 0, 0));
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener<TaipAccountItem> listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    /**
     * A null or empty list clears the current rows and shows the empty state, returning before
     * notifyDataSetChanged; the hidden list is only notified on a later non-empty call. A
     * non-empty list replaces the empty-state views with the results.
     */
    public void updata(List<TaipAccountItem> datas, String keyword) {
        this.mKeyword = keyword;
        if (datas == null || datas.size() == 0) {
            mDatas.clear();
            setEmpty(true);
            return;
        } else {
            setEmpty(false);
            mDatas = datas;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the theme "backgroundColor" in the empty state and a fixed light colour behind results;
     * the list and the two empty-state views are set to opposite visibility on each call.
     */
    public void setEmpty(boolean empty) {
        this.setClickable(false);
        this.setBackgroundColor(empty ? ThemeUtil.getColor("backgroundColor") : 0xfff8f8fb);
        recyclerView.setVisibility(empty ? GONE : VISIBLE);
        emptyImg.setVisibility(empty ? VISIBLE : GONE);
        emptyText.setVisibility(empty ? VISIBLE : GONE);
    }

    private class ContactsHolder extends BaseRecyclerViewHolder<TaipAccountItem> {

        private View line;
        private HighlightTextView title;
        private AppCompatTextView head;

        ContactsHolder(View itemView) {
            super(itemView);
            // getContentView always returns a FrameLayout root, so holders made by this adapter
            // take the tag lookups and head stays null.
            if (itemView instanceof AppCompatTextView) {
                head = (AppCompatTextView) itemView;
            } else {
                line = itemView.findViewWithTag("line");
                title = itemView.findViewWithTag("title");
            }
        }

        @Override
        public void bind(TaipAccountItem item) {
            // item type 1 is a header row
            if (item.getItemType() == 1) {
                head.setText(item.getTitle());
            } else {
                // The separator is hidden only on the last row: with 3 results, rows 0 and 1 show
                // it and row 2 does not.
                line.setVisibility((mDatas.size() - 1 == getAdapterPosition()) ? GONE : VISIBLE);
                title.setText(item.getTitle(), mKeyword);
            }
        }
    }

    private class ContactsAdapter extends BaseRecyclerAdapter<TaipAccountItem, ContactsHolder> {
        @Override
        public TaipAccountItem getItem(int position) {
            return mDatas.get(position);
        }

        @NonNull
        @Override
        public ContactsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Ignores viewType, so every row gets the same title-plus-separator layout.
            return getContentView();
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mDatas.get(position).getItemType();
        }
    }

    /**
     * Result row: 50dp tall, themed background, 16dp side padding, a HighlightTextView tagged
     * "title" and a 1px separator tagged "line" that ContactsHolder finds by tag. Bottom gravity
     * puts the separator under the text rather than at the top of the row.
     */
    private ContactsHolder getContentView() {
        FrameLayout content = new FrameLayout(getContext());
        content.setBackgroundColor(ThemeUtil.getColor("backgroundColor"));
        content.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp(50)));
        content.setPadding(AndroidUtils.dp(16), 0, AndroidUtils.dp(16), 0);
        HighlightTextView textView = new HighlightTextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontConvertUtil.getRealIntValue("DX1", 16));
        textView.setTextColor(ThemeUtil.getColor("text_main_color"));
        textView.setTag("title");
        content.addView(textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -1.0F));
        View line = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.BOTTOM;
        line.setLayoutParams(params);
        line.setBackgroundColor(ThemeUtil.getColor("separator_color"));
        line.setTag("line");
        content.addView(line);

        return new ContactsHolder(content);
    }
}
