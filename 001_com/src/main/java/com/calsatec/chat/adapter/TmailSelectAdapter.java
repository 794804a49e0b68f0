/*
 * Shows a list of TmailDetail contacts in a RecyclerView, with an optional header row, optional
 * check marks, search-term highlighting and filtering by address. The constructor and replaceList
 * copy the caller's list into mFilterList and call syncData. syncData refreshes each entry's
 * nickname and avatar on a pool thread, then redraws on the main thread. getItem and binding read
 * mFilterList. MyFilter rebuilds mFilterList from mRawList and copies the result into the base
 * adapter's list. searchKey is shared state: while it is empty and a header view is set, position
 * 0 is the header and data positions shift down by one.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.calsatec.common.adapter.BaseViewHolder;
import com.syvero.toon.view.alphabetical.ClassifyBaseAdapter;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.syvero.tutils.ThreadPool;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.xmlparse.FontConvertUtil;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.utils.IMThemeUtil;
import com.calsatec.notification.utils.TmailSearchHighlightUtil;
import com.calsatec.notification.utils.TmailSearchUtil;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TmailSelectAdapter extends ChatClassifyBaseAdapter<TmailDetail> implements Filterable {

    /**
     * Entries currently shown and indexed by getItem. The filter swaps in a new list object rather
     * than editing this one, so never hold on to this reference.
     */
    private List<TmailDetail> mFilterList = new ArrayList<>();
    /**
     * Search text. While it is empty, the header row counts as an item. It is also passed to the
     * highlighter when binding.
     */
    private String searchKey;
    /**
     * The caller's list reference itself, not a copy. The filter always starts from this list.
     */
    private List<TmailDetail> mRawList;
    private Filter mFilter;
    protected boolean mChangeBackground;
    private String mMyTmail;

    private ClassifyBaseAdapter.ContactsSectionIndexer mSectionIndex;

    /**
     * syncData starts a refresh only while this is false. The main-thread callback sets it back to
     * false, and volatile makes that write visible to later checks.
     */
    private volatile boolean mIsSync = false;

    /**
     * Maps a tmail address to its checked state. It is read only when mIsShowCheckView is true,
     * and the Boolean is unboxed, so every shown entry needs a non-null value there.
     */
    private Map<String, Boolean> mCheckList;

    private boolean mIsShowCheckView;

    public void setChangeBackground(boolean changeBackground) {
        mChangeBackground = changeBackground;
    }

    private View mHeaderView;

    /**
     * The header uses view type 1 and data rows use 0.
     */
    private int CUSTOM_VIEW_TYPE = 1;
    private int NORMAL_VIEW_TYPE = 0;

    /**
     * The base adapter and mRawList receive the same list object, while mFilterList gets its own
     * copy. A null list leaves mFilterList empty and starts no refresh.
     */
    public TmailSelectAdapter(Context context, String myTmail, List<TmailDetail> list,
                              Map<String, Boolean> checkList, boolean isShowCheckView) {
        super(context, list);
        this.mRawList = list;
        this.mMyTmail = myTmail;
        mFilterList.clear();
        if (list != null) {
            mFilterList.addAll(list);
            syncData();
        }
        mIsShowCheckView = isShowCheckView;
        mCheckList = checkList;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    /**
     * The check map and raw list are swapped first, so rows bound after the base adapter's refresh
     * read the new state.
     */
    public void replaceList(List<TmailDetail> list, Map<String, Boolean> checkList) {
        this.mCheckList = checkList;
        this.mRawList = list;
        mFilterList.clear();
        if (list != null) {
            mFilterList.addAll(list);
            syncData();
        }
        super.replaceList(list);
    }

    public void setOtherData(ClassifyBaseAdapter.ContactsSectionIndexer sectionIndex) {
        this.mSectionIndex = sectionIndex;
    }

    @Override
    public int getItemCount() {
        // For example, with 5 entries and a header view: no search gives 6 rows, and search "ab"
        // gives 5, because the header is dropped during a search.
        int size = mFilterList == null ? 0 : mFilterList.size();
        if (TextUtils.isEmpty(searchKey)) {
            return mHeaderView != null ? size + 1 : size;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && TextUtils.isEmpty(searchKey)) {
            return mHeaderView != null ? CUSTOM_VIEW_TYPE : NORMAL_VIEW_TYPE;
        }
        return NORMAL_VIEW_TYPE;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every header holder wraps the same view instance passed to setHeaderView.
        if (viewType == CUSTOM_VIEW_TYPE && mHeaderView != null) {
            return new RecyclerViewHolder(mHeaderView);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_tmail_contact_forum;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // The header row gets no data binding and no click listeners.
        if (getItemViewType(position) != CUSTOM_VIEW_TYPE) {
            // the header occupies the first row, so shift to the data index
            if (TextUtils.isEmpty(searchKey) && mHeaderView != null) {
                position--;
            }
            // Listeners receive this data index, not the adapter position, and null for the
            // parent-view argument. For example, adapter position 3 with a header shown reports 2.
            final int finalPosition = position;
            onBindViewHolder(holder.getViewHolder(), position);
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(null, v, finalPosition, holder.getItemId());
                    }
                });
            }
            if (onItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClickListener.onItemLongClick(null, v, finalPosition, holder.getItemId());
                        // Returning true marks the long press as consumed.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ImageView checkedIV = (ImageView) holder.get(R.id.iv_item_feed_contact_forum_checked);
        ShapeImageView imageView = (ShapeImageView) holder.get(R.id.iv_item_feed_contact_forum_avatar);
        ImageView ivExchange = (ImageView) holder.get(R.id.iv_item_feed_contact_forum_exchange);
        ShapeImageView ivAvatar = (ShapeImageView) holder.get(R.id.iv_item_feed_contact_forum_other_avatar);
        TextView nickTV = (TextView) holder.get(R.id.tv_item_feed_contact_forum_name);
        TextView subscribeTV = (TextView) holder.get(R.id.tv_item_feed_contact_forum_subtitle);
        View shortDiv = holder.get(R.id.v_item_feed_contact_forum_divider_short);
        // position is already a data index here, so getItem reads mFilterList directly.
        TmailDetail data = getItem(position);
        // A null element in the list leaves the recycled row's views exactly as they were.
        if (data == null) {
            return;
        }

        if (mChangeBackground) {
            holder.getConvertView().setBackgroundResource(R.drawable.tab_contacts_layout);
        }
        ViewGroup.LayoutParams checkViewParams = checkedIV.getLayoutParams();
        // Each size is converted from dp to px and passed through FontConvertUtil with key "DX2",
        // then rounded. Sizes are set again on every bind, so recycled rows pick up the current
        // scale.
        int checkViewParamsWH = Math.round(FontConvertUtil.getRealFloatValue("DX2", ScreenUtil.dp2px(22f)));
        checkViewParams.height = checkViewParamsWH;
        checkViewParams.width = checkViewParamsWH;
        checkedIV.setLayoutParams(checkViewParams);

        ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();
        int imageViewParamsWH = Math.round(FontConvertUtil.getRealFloatValue("DX2", ScreenUtil.dp2px(50f)));
        imageViewParams.height = imageViewParamsWH;
        imageViewParams.width = imageViewParamsWH;
        imageView.setLayoutParams(imageViewParams);

        // Text sizes apply key "DX1" to plain dp numbers with no pixel conversion, then round to a
        // whole dip.
        nickTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.round(FontConvertUtil.getRealFloatValue("DX1", 16f)));

        subscribeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.round(FontConvertUtil.getRealFloatValue("DX1", 13f)));
        ViewGroup.LayoutParams exchangeParams = ivExchange.getLayoutParams();
        exchangeParams.height = Math.round(FontConvertUtil.getRealFloatValue("DX2", ScreenUtil.dp2px(12f)));
        exchangeParams.width = Math.round(FontConvertUtil.getRealFloatValue("DX2", ScreenUtil.dp2px(20f)));
        ivExchange.setLayoutParams(exchangeParams);

        ViewGroup.LayoutParams ivAvatarParams = ivAvatar.getLayoutParams();
        int ivAvatarParamsWH = Math.round(FontConvertUtil.getRealFloatValue("DX2", ScreenUtil.dp2px(32f)));
        ivAvatarParams.height = ivAvatarParamsWH;
        ivAvatarParams.width = ivAvatarParamsWH;
        ivAvatar.setLayoutParams(ivAvatarParams);

        if (mIsShowCheckView) {
            // Unboxes the Boolean stored for this entry's tmail. A missing key throws a
            // NullPointerException.
            if (mCheckList.get(data.getTmail())) {
                checkedIV.setImageDrawable(IMThemeUtil.getDrawableWithThemeColor(mContext.getResources().getDrawable(R.drawable.icon_select_right_corner_blue)));
            } else {
                checkedIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_feed_corner_uncheck));
            }
            checkedIV.setVisibility(View.VISIBLE);
        } else {
            checkedIV.setVisibility(View.GONE);
        }

        // isShowHeader comes from the base adapter. When it is set, no row shows the short
        // divider. Otherwise only the last entry hides it: with 4 entries, position 3 hides it.
        if (isShowHeader) {
            shortDiv.setVisibility(View.GONE);
        } else {
            if (position == mFilterList.size() - 1) {
                shortDiv.setVisibility(View.GONE);
            } else {
                shortDiv.setVisibility(View.VISIBLE);
            }
        }

        // The highlighter always receives a non-null key, and the field itself is normalized to
        // "".
        searchKey = (searchKey == null ? "" : searchKey);
        // When the nickname is empty, the name falls back to the remark from
        // ChatUtils.getTmailRemark for the owner and contact addresses.
        TmailSearchHighlightUtil.setHighLightLocal(TextUtils.isEmpty(data.getNickname()) ?
                        ChatUtils.getTmailRemark(mMyTmail, data.getTmail()) : data.getNickname(), nickTV,
                "", searchKey, true, false);
        subscribeTV.setVisibility(View.VISIBLE);
        TmailSearchHighlightUtil.setHighLightLocal(data.getTmail(), subscribeTV,
                "", searchKey, true, false);

        MessageModel.getInstance().showAvatar(data.getAvatar(), 4, imageView);
        // The base binding runs last, after this row's own views are set.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public ContactsSectionIndexer getSectionIndexer() {
        return mSectionIndex;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every caller shares one filter.
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }

    @Override
    public TmailDetail getItem(int position) {
        // No header shift is applied. Indices outside mFilterList throw, as ArrayList.get does.
        return mFilterList.get(position);
    }

    /**
     * Only stores the key. It neither filters nor notifies, yet it changes the item count and
     * header row, so the list has to be refreshed afterwards.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    // refreshes nickname and avatar of each entry in the background, then redraws
    private void syncData() {
        // Skips when there is nothing to refresh or a refresh is already marked as running.
        if (mFilterList != null && mFilterList.size() > 0 && !mIsSync) {
            // The snapshot shields the loop from the filter replacing mFilterList. It holds the
            // same TmailDetail objects, so updates also reach the shown entries.
            final List<TmailDetail> syncList = new ArrayList<>(mFilterList);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < syncList.size(); i++) {
                        TmailDetail data = syncList.get(i);
                        // Entries are skipped while no owner address is set.
                        if (data != null && !TextUtils.isEmpty(mMyTmail)) {
                            // Index 0 is stored as the nickname and index 1 as the avatar.
                            String[] infos = ChatUtils.getTmailRNT(mMyTmail, data.getTmail());
                            data.setAvatar(infos[1]);
                            data.setNickname(infos[0]);
                        }
                    }
                    // The redraw and flag reset are posted to the main handler, so they run on the
                    // UI thread after all lookups finish.
                    ThreadPool.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            mIsSync = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Filters by substring on the contact address. performFiltering writes the result into
     * mFilterList, and publishResults mirrors it into the base adapter's list.
     */
    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must be non-null. An empty one keeps every raw entry.
            String charString = constraint.toString();
            if (charString.isEmpty()) {

                // An empty constraint restores every raw entry into a new list.
                mFilterList = mRawList == null ? new ArrayList<TmailDetail>()
                        : new ArrayList<TmailDetail>(mRawList);

            } else {

                List<TmailDetail> filteredList = new ArrayList<>();

                for (TmailDetail row : mRawList) {
                    String title = TmailSearchUtil.removeMailSuffix(row.getTmail());
                    // String.contains is case-sensitive, so "Al" does not match an address
                    // starting with "al".
                    if(title.contains(charString)){
                        filteredList.add(row);
                    }
                }

                // This replaces the list reference instead of editing it, like the empty branch.
                mFilterList = filteredList;
            }

            FilterResults filterResults = new FilterResults();
            // The result is the same list object that mFilterList now refers to.
            filterResults.values = mFilterList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills the base adapter's list, so afterwards it holds the same entries
            // as mFilterList.
            getList().clear();
            if (results.values != null) {
                getList().addAll((List<TmailDetail>) results.values);
            }
            notifyDataSetChanged();
        }
    }
}
