/*
 * Wraps each row layout in a vertical container with a hidden group header and four hidden 1px
 * lines, all found later by tag. On bind, the subclass's ContactsSectionIndexer decides whether a
 * position starts or ends its group, and the matching views are shown. The indexer turns per-group
 * counts into start positions and maps a position back with binary search.
 */
package com.syvero.toon.view.alphabetical;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calsatec.common.adapter.BaseRecyclerAdapter;
import com.calsatec.common.adapter.BaseViewHolder;
import com.calsatec.common.adapter.RecyclerViewHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 按字母分组的列表适配器基类。每一项外面包一层：分组标题（{@link #isShowHeader} 为 true 时在每组
 * 第一项上方显示字母）与四条带 tag 的分割线（"topLongLine"、"normalLine"、"shortLine"、
 * "belowLongLine"），由 {@link #onBindViewHolder(BaseViewHolder, int)} 按所在分组决定显示哪条；
 * 子类先绑定自己的数据再调用 super，可按 tag 再隐藏不需要的线。分组由 {@link #getSectionIndexer()} 给出。
 */
public abstract class ClassifyBaseAdapter<T> extends BaseRecyclerAdapter<T> {

    private static final String TAG_TOP_LONG_LINE = "topLongLine";
    private static final String TAG_NORMAL_LINE = "normalLine";
    private static final String TAG_SHORT_LINE = "shortLine";
    private static final String TAG_BELOW_LONG_LINE = "belowLongLine";
    private static final String TAG_SECTION_HEADER = "sectionHeader";

    /** 是否在每组第一项上方显示分组字母。 */
    protected boolean isShowHeader;

    public ClassifyBaseAdapter(Context context, List<T> list) {
        super(context, list);
    }

    /**
     * 当前数据的分组（可为 null，表示不分组）。
     */
    public abstract ContactsSectionIndexer getSectionIndexer();

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = context.getResources().getDisplayMetrics().density;

        TextView header = new TextView(context);
        header.setTag(TAG_SECTION_HEADER);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        header.setTextColor(Color.parseColor("#8E8E93"));
        header.setPadding((int) (16 * density), 0, 0, 0);
        header.setVisibility(View.GONE);
        // The header is 28dp tall with a 16dp text inset. Container order is header, top line,
        // item, normal line, short line, below line.
        container.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (28 * density)));

        container.addView(line(context, TAG_TOP_LONG_LINE, 0));
        // Inflated against the container without attaching, so the item keeps its XML layout
        // params, then it is added explicitly.
        View item = LayoutInflater.from(context).inflate(onCreateViewLayoutID(viewType), container, false);
        container.addView(item);
        container.addView(line(context, TAG_NORMAL_LINE, 0));
        // The short line is indented 16dp, the same as the header text.
        container.addView(line(context, TAG_SHORT_LINE, (int) (16 * density)));
        container.addView(line(context, TAG_BELOW_LONG_LINE, 0));
        return new RecyclerViewHolder(container);
    }

    private static View line(Context context, String tag, int marginLeft) {
        View line = new View(context);
        line.setTag(tag);
        line.setBackgroundColor(Color.parseColor("#E1E1E1"));
        line.setVisibility(View.GONE);
        // The height is 1 raw pixel, not 1dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = marginLeft;
        line.setLayoutParams(lp);
        return line;
    }

    /**
     * 分组标题与分割线：组内第一项上方显示标题与上长线（显示标题时），组内各项之间是短线，
     * 每组最后一项下方是下长线，整个列表最后一项下方是普通线。
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        View convertView = holder.getConvertView();
        if (convertView == null) {
            return;
        }
        ContactsSectionIndexer indexer = getSectionIndexer();
        // Without an indexer the whole list is one group: position 0 starts it and the last
        // position ends it.
        boolean firstInSection = position == 0;
        boolean lastInSection = position == getItemCount() - 1;
        String sectionTitle = null;
        if (indexer != null && indexer.getSections().length > 0) {
            int section = indexer.getSectionForPosition(position);
            firstInSection = indexer.getPositionForSection(section) == position;
            // A position is last in its group when the next group starts right after it. Because
            // getPositionForSection returns mCount past the end, the final group also ends. With
            // counts {2,3}: position 1 is next to start 2 and ends group 0; position 4 is next to
            // mCount 5 and ends group 1.
            lastInSection = indexer.getPositionForSection(section + 1) == position + 1 || lastInSection;
            Object[] sections = indexer.getSections();
            if (section >= 0 && section < sections.length) {
                sectionTitle = String.valueOf(sections[section]);
            }
        }
        // A position outside the indexer gets section -1 and no title, so no header is shown.
        boolean showHeader = isShowHeader && firstInSection && sectionTitle != null;
        TextView header = (TextView) convertView.findViewWithTag(TAG_SECTION_HEADER);
        if (header != null) {
            header.setText(sectionTitle);
            header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        }
        // With counts {2,3}: positions 0, 2 and 3 get the short line, position 1 the below line,
        // and position 4 the normal line.
        boolean lastItem = position == getItemCount() - 1;
        setVisible(convertView, TAG_TOP_LONG_LINE, showHeader);
        setVisible(convertView, TAG_SHORT_LINE, !lastInSection);
        setVisible(convertView, TAG_BELOW_LONG_LINE, lastInSection && !lastItem);
        setVisible(convertView, TAG_NORMAL_LINE, lastItem);
    }

    private static void setVisible(View convertView, String tag, boolean visible) {
        // Searches the whole row, including the subclass's item views; a missing tag is ignored.
        View view = convertView.findViewWithTag(tag);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 分组索引：分组名与每组项数（按列表顺序排列）。
     */
    public static class ContactsSectionIndexer implements SectionIndexer {

        /**
         * mSections is kept as passed, so later changes to that array show up in getSections.
         */
        private final String[] mSections;
        /**
         * The start position of each group, computed as a running sum of the counts.
         */
        private final int[] mPositions;
        private final int mCount;

        public ContactsSectionIndexer(String[] sections, int[] counts) {
            if (sections == null || counts == null || sections.length != counts.length) {
                throw new IllegalArgumentException("sections and counts must have the same length");
            }
            mSections = sections;
            mPositions = new int[counts.length];
            int position = 0;
            // For example, counts {3,0,2} give starts {0,3,3} and mCount 5.
            for (int i = 0; i < counts.length; i++) {
                mPositions[i] = position;
                position += counts[i];
            }
            mCount = position;
        }

        @Override
        public Object[] getSections() {
            return mSections;
        }

        /**
         * 该组第一项的位置；超出范围时为列表长度（最后一组之后）或 -1。
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0) {
                return -1;
            }
            if (section >= mSections.length) {
                return mCount;
            }
            return mPositions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= mCount) {
                return -1;
            }
            // When the position is not found, binarySearch returns -(insertion point) - 1, so
            // -index - 2 is the group that starts before it. With starts {0,3,3}, position 4 gives
            // -4, which maps to group 2.
            int index = Arrays.binarySearch(mPositions, position);
            // 有空组时同一位置可能出现多次，取最后一个（项真正所在的组）
            if (index >= 0) {
                while (index + 1 < mPositions.length && mPositions[index + 1] == position) {
                    index++;
                }
                return index;
            }
            return -index - 2;
        }
    }
}
