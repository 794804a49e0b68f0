/*
 * Flattens two result lists into one RecyclerView by rebuilding mRows, a table of {row type,
 * value} pairs, on each setSearchResult. getItemViewType, getItemCount and onBindViewHolder only
 * read that table. Contact and group rows index back into mContacts and mGroups. A section with no
 * results gets no rows at all, and contacts always come before groups.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.bean.SearchGroupInfoBean;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发、分享时"选择发送对象"的搜索结果：键 1 为联系人（TmailDetail），键 2 为群（SearchGroupInfoBean），
 * 各自一节，节首是标题。每节最多显示 {@link #MAX_SHOW} 条，超出时节尾有"查看更多"，点它把这一节的
 * 全部结果交给 onGoChooseContact / onGoChooseChatGroup。点一条联系人或群即 onChatSendMessage。
 */
public class ChatChooseSendSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int MAX_SHOW = 3;
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTACT = 1;
    private static final int TYPE_GROUP = 2;
    private static final int TYPE_MORE = 3;

    private final Context mContext;
    private String mSearchContent;
    private List<TmailDetail> mContacts = new ArrayList<>();
    private List<SearchGroupInfoBean> mGroups = new ArrayList<>();
    /**
     * 每一行：{类型, 在该节中的下标}
     */
    private final List<int[]> mRows = new ArrayList<>();
    private OnChatSendSearchListener mListener;

    public interface OnChatSendSearchListener {
        void onGoChooseContact(List<TmailDetail> contacts);

        void onGoChooseChatGroup(List<SearchGroupInfoBean> groups);

        void onChatSendMessage(TmailDetail tmailDetail, TNPGroupChat groupChat);
    }

    public ChatChooseSendSearchAdapter(Context context) {
        mContext = context;
    }

    public void setChatSendSearchListener(OnChatSendSearchListener listener) {
        mListener = listener;
    }

    /**
     * 搜索词，用于高亮
     */
    public void setSearchContent(String searchContent) {
        mSearchContent = searchContent;
    }

    @SuppressWarnings("unchecked")
    public void setSearchResult(SparseArray<List> lists) {
        // Fresh lists are made each time, so a list already handed to onGoChooseContact or
        // onGoChooseChatGroup is not changed by a later search.
        mContacts = new ArrayList<>();
        mGroups = new ArrayList<>();
        if (lists != null) {
            // Other keys are ignored, and a missing key or a null value leaves that section empty.
            if (lists.get(1) != null) {
                mContacts.addAll((List<TmailDetail>) lists.get(1));
            }
            if (lists.get(2) != null) {
                mGroups.addAll((List<SearchGroupInfoBean>) lists.get(2));
            }
        }
        mRows.clear();
        // Example: 5 contacts and 2 groups give 8 rows. These are the contact title, three
        // contacts, the contact more row, the group title and two groups. The group section gets
        // no more row because 2 does not exceed MAX_SHOW.
        addSection(TYPE_CONTACT, mContacts.size());
        addSection(TYPE_GROUP, mGroups.size());
        notifyDataSetChanged();
    }

    private void addSection(int type, int size) {
        if (size == 0) {
            return;
        }
        // Title and more rows keep the section type, TYPE_CONTACT or TYPE_GROUP, as their second
        // value instead of an index.
        mRows.add(new int[]{TYPE_TITLE, type});
        // Only the first MAX_SHOW entries get rows; the rest are reachable only through the more
        // row.
        for (int i = 0; i < Math.min(size, MAX_SHOW); i++) {
            mRows.add(new int[]{type, i});
        }
        // Exactly MAX_SHOW results produce no more row; one result beyond that adds it.
        if (size > MAX_SHOW) {
            mRows.add(new int[]{TYPE_MORE, type});
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position)[0];
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Contact and group rows share the FeedContactRow layout; title and more rows are plain
        // TextViews built in code.
        if (viewType == TYPE_CONTACT || viewType == TYPE_GROUP) {
            return FeedContactRow.create(parent);
        }
        TextView textView = new TextView(mContext);
        // Titles are 32dp tall with 13dp text; more rows are 44dp tall with 14dp text.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dp2px(viewType == TYPE_TITLE ? 32 : 44)));
        textView.setPadding(ScreenUtil.dp2px(15), 0, ScreenUtil.dp2px(15), 0);
        textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, viewType == TYPE_TITLE ? 13 : 14);
        if (viewType == TYPE_TITLE) {
            IMSkinUtils.setTextColor(textView, "text_subtitle_color");
            IMSkinUtils.setViewBgColor(textView, "backgroundColor_dark");
        } else {
            IMSkinUtils.setTextColor(textView, "txt_button_Color");
            IMSkinUtils.setViewBgColor(textView, "list_background_color");
        }
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is final so the click listeners below can capture it.
        final int[] row = mRows.get(position);
        switch (row[0]) {
            case TYPE_TITLE:
                ((TextView) holder.itemView).setText(row[1] == TYPE_CONTACT ? "联系人" : "群聊");
                break;
            case TYPE_MORE:
                ((TextView) holder.itemView).setText(row[1] == TYPE_CONTACT ? "查看更多联系人" : "查看更多群聊");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener == null) {
                            return;
                        }
                        // The fields are read at click time, so the whole current section is
                        // passed, not just the rows shown.
                        if (row[1] == TYPE_CONTACT) {
                            mListener.onGoChooseContact(mContacts);
                        } else {
                            mListener.onGoChooseChatGroup(mGroups);
                        }
                    }
                });
                break;
            case TYPE_CONTACT:
                // The title falls back to the address when the nickname is empty. The address also
                // serves as the subtitle and as the temail for the avatar.
                final TmailDetail contact = mContacts.get(row[1]);
                ((FeedContactRow) holder).bind(TextUtils.isEmpty(contact.getNickname()) ? contact.getTmail()
                                : contact.getNickname(), contact.getTmail(), contact.getAvatar(), 4,
                        contact.getTmail(), mSearchContent, isNotLastOfSection(position));
                ((FeedContactRow) holder).root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // A contact goes as the first argument with a null group; group rows
                            // do the reverse.
                            mListener.onChatSendMessage(contact, null);
                        }
                    }
                });
                break;
            case TYPE_GROUP:
                final TNPGroupChat group = mGroups.get(row[1]).getGroupChat();
                // A bean without a group still gets a row, with empty texts and a click that does
                // nothing.
                String name = group == null ? "" : group.getGroupChatName();
                ((FeedContactRow) holder).bind(name, group == null ? "" : group.getGroupTmail(),
                        group == null ? "" : group.getGroupChatHeadImage(), 12,
                        group == null ? "" : group.getGroupTmail(), mSearchContent, isNotLastOfSection(position));
                ((FeedContactRow) holder).root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null && group != null) {
                            mListener.onChatSendMessage(null, group);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The divider is drawn only when the next row has the same type. So the last entry of a
     * section has none, whether a more row, a title row or the list end follows it. Example: with
     * 5 contacts, row 3 is followed by the more row and gets no divider.
     */
    private boolean isNotLastOfSection(int position) {
        return position + 1 < mRows.size() && mRows.get(position + 1)[0] == mRows.get(position)[0];
    }
}
