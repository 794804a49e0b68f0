/*
 * Shows group chats in an alphabetically indexed list, with an avatar, a name and an optional
 * selection tick on each row. A section indexer is built from each item's pinyin header in the
 * constructor and rebuilt in replaceList, and getSectionIndexer hands the current one to the base
 * class. onBindViewHolder fills the row and draws a bottom divider only between neighbours with
 * the same initial. It then calls the superclass bind and hides the tagged divider views that call
 * leaves. selectType sets the row layout: the value 1 hides the tick and pulls the avatar to the
 * left edge, and any other value shows the tick.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.view.ShapeImageView;
import com.calsatec.common.adapter.BaseViewHolder;
import com.syvero.toon.view.alphabetical.ClassifyBaseAdapter;
import com.syvero.tutils.font.FontConvertUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.UISizeChangeUtils;
import com.calsatec.module.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class TmailGroupListAdapter extends ClassifyBaseAdapter<TNPGroupChat> {
    private ClassifyBaseAdapter.ContactsSectionIndexer mSectionIndex;
    private String topLongLine = "topLongLine";
    private String normalLine = "normalLine";
    private String belowLongLine = "belowLongLine";
    private String shortLine = "shortLine";
    private String fp = "-";

    private ToonDisplayImageConfig mOptions;
    /**
     * Only the value 1 is tested, in onBindViewHolder. Every other value takes the branch that
     * shows the tick.
     */
    private int selectType;//0 多选   1单选

    public TmailGroupListAdapter(Context mContext, List<TNPGroupChat> dataList, int selectType) {
        super(mContext, dataList);
        this.selectType = selectType;
        // Built from the base-class list that super has just filled, so the indexer matches the
        // first data set.
        mSectionIndex = createContactsSectionIndexer(mList);

        // The same group head drawable is used when the URI is empty, while the image loads and
        // when loading fails. Images are cached in memory and on disk.
        mOptions = new ToonDisplayImageConfig.Builder()
                .showImageForEmptyUri(R.drawable.default_head_chatgroup)
                .showImageOnLoading(R.drawable.default_head_chatgroup)
                .showImageOnFail(R.drawable.default_head_chatgroup).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.adapter_group_item;
    }

    /**
     * A null argument leaves the list empty. The indexer is rebuilt before notifyDataSetChanged,
     * so section lookups already match the new rows when they redraw.
     */
    public void replaceList(List<TNPGroupChat> data) {
        mList.clear();
        if (data != null) {
            mList.addAll(data);
        }
        mSectionIndex = createContactsSectionIndexer(mList);
        notifyDataSetChanged();
    }

    /**
     * Groups items by header in order of first appearance and counts them, whether or not equal
     * headers are next to each other. For headers A, A, B, A the result is sections [A, B] with
     * counts [3, 1]. An empty list gives two zero-length arrays.
     */
    private ClassifyBaseAdapter.ContactsSectionIndexer createContactsSectionIndexer(List<TNPGroupChat> list) {

        List<String> indexerList = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();

        // 检测所有可用的索引
        for (TNPGroupChat bean : list) {
            // ArrayList.indexOf uses equals and accepts null, so a null header forms its own
            // section.
            int index = indexerList.indexOf(bean.getPinyinHeader());
            if (index == -1) {
                indexerList.add(bean.getPinyinHeader());
                counts.add(1);
            } else {
                int count = counts.get(index);
                counts.set(index, count + 1);
            }
        }

        String[] sections = new String[indexerList.size()];
        int[] section_counts = new int[counts.size()];

        indexerList.toArray(sections);

        for (int i = 0; i < section_counts.length; i++) {
            section_counts[i] = counts.get(i);
        }

        return new ClassifyBaseAdapter.ContactsSectionIndexer(sections, section_counts);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        LinearLayout parentView = (LinearLayout) baseViewHolder.get(R.id.rl_item_feed_address_book_parent);
        ImageView select_icon = (ImageView) baseViewHolder.get(R.id.select_icon);
        ShapeImageView head_pic = (ShapeImageView) baseViewHolder.get(R.id.head_pic);
        TextView group_name = (TextView) baseViewHolder.get(R.id.group_name);

        View bottomline = baseViewHolder.get(R.id.lineview);
        bottomline.setVisibility(View.VISIBLE);

        UISizeChangeUtils.changeTextSize(group_name, "DX1", 17);
        UISizeChangeUtils.changeImageSize(head_pic, "DX3", 46);
        IMSkinUtils.setTextColor(group_name, "text_main_color");
        IMSkinUtils.setViewBgColor(bottomline, "separator_color");

        TNPGroupChat bean = getItem(position);
        if (bean != null) {
            if (bean.isChecked()) {
                select_icon.setImageResource(R.drawable.select_yes);
            } else {
                select_icon.setImageResource(R.drawable.select_no);
            }

            if (!TextUtils.isEmpty(bean.getGroupName())) {
                group_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontConvertUtil.getRealFloatValue("DX1", 17));
                group_name.setText(bean.getGroupName());
            } else {
                group_name.setText("");
            }
            // The divider shows only when the next item has the same initial. For initials A, A,
            // B, positions 0 to 2 give: visible, hidden (the next item is B), hidden (last item).
            if ((position + 1) <= (getList().size() - 1)) {
                if (bean.getInitial_ascii() == getList().get(position + 1).getInitial_ascii()) {
                    bottomline.setVisibility(View.VISIBLE);
                } else {
                    bottomline.setVisibility(View.GONE);
                }
            } else {
                bottomline.setVisibility(View.GONE);
            }
            // Also hides the divider on the last adapter position as getItemCount counts it.
            if (position == getItemCount() - 1) {
                bottomline.setVisibility(View.GONE);
            }
            MessageModel.getInstance().showAvatar(bean.getGroupChatHeadImage(), 1, head_pic);
        }

        // Runs after this row's own binding. The tagged divider views are hidden only after it
        // returns, so GONE is their final state.
        super.onBindViewHolder(baseViewHolder, position);

        // 隐藏基类添加的各类分割线
        View extraLoadView = baseViewHolder.getConvertView();
        if (extraLoadView != null) {
            extraLoadView.findViewWithTag(topLongLine).setVisibility(View.GONE);
            extraLoadView.findViewWithTag(normalLine).setVisibility(View.GONE);
            extraLoadView.findViewWithTag(shortLine).setVisibility(View.GONE);
            extraLoadView.findViewWithTag(belowLongLine).setVisibility(View.GONE);
        }


        int tpspace = ScreenUtil.dp2px(11);
        int lrspace = ScreenUtil.dp2px(16);
        int imagelrspace = ScreenUtil.dp2px(12);
        // Only the left padding is set, 16dp. Top, right and bottom padding become zero.
        parentView.setPadding(lrspace, 0, 0, 0);

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) head_pic.getLayoutParams();
        // In the value-1 case there is no tick, so the avatar has no left margin. Otherwise a 12dp
        // margin keeps the avatar apart from the tick. Both cases use 11dp above and below the
        // avatar.
        if (selectType == 1) {
            select_icon.setVisibility(View.GONE);
            ll.setMargins(0, tpspace, imagelrspace, tpspace);
        } else {
            select_icon.setVisibility(View.VISIBLE);
            ll.setMargins(imagelrspace, tpspace, imagelrspace, tpspace);
        }
        head_pic.setLayoutParams(ll);
    }

    @Override
    public ClassifyBaseAdapter.ContactsSectionIndexer getSectionIndexer() {
        return mSectionIndex;
    }

    /**
     * 处理短分割线的显示
     */
    private void commonDividerLine(int position, View dividerShort) {
        // When headers are shown the short divider is always hidden. Otherwise it is hidden only
        // on the last position.
        if (isShowHeader) {//显示数据上方显示索引图标的时候，分割线的处理
            dividerShort.setVisibility(View.GONE);
        } else {
            if (position == getItemCount() - 1) {
                dividerShort.setVisibility(View.GONE);
            } else {
                dividerShort.setVisibility(View.VISIBLE);
            }
        }
    }

}
