/*
 * Binds mixed search results (contacts, messages and sessions) into one RecyclerView list and
 * passes taps on a row to an optional listener. refreshData replaces the whole list and stores the
 * keyword that bindContent later highlights in every row. onBindViewHolder looks up the row's
 * views into shared fields and applies theme colours. It then dispatches by search type to
 * bindContract, bindMessage or bindSession, which all finish through bindAvatar and bindContent.
 * Those helpers read the shared view fields, so they work only when called from onBindViewHolder
 * after the lookups.
 */
package com.calsatec.notification.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.DateUtils;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.notification.utils.TmailSearchHighlightUtil;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TmailSearchAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private OnSearchItemListener mSearchListener;
    /**
     * Stays null until the first non-empty refreshData, and getItemCount counts a null list as
     * zero rows.
     */
    private List<TmailSearchBean> mResultList = null;
    private Context mContext;
    /**
     * Passed to every highlight call and set only by refreshData, together with the data it
     * matched.
     */
    private String mKeyword;

    public TmailSearchAdapter(Context context) {
        mContext = context;
    }

    public void setSearchListener(OnSearchItemListener l) {
        this.mSearchListener = l;
    }

    /**
     * A null or empty list returns early, so the previous rows and keyword stay on screen;
     * clearDate is the way to empty the list. Otherwise the items are copied into the adapter's
     * own list, so later changes to the caller's list don't reach it.
     */
    public void refreshData(List<TmailSearchBean> data, String mKeyword) {
        if (data == null || data.isEmpty())
            return;
        if (mResultList == null) {
            mResultList = new ArrayList<>();
        }
        mResultList.clear();
        mResultList.addAll(data);
        this.mKeyword = mKeyword;
        notifyDataSetChanged();
    }

    /**
     * Notifies only when there was something to remove; the keyword is kept for the next refresh.
     */
    public void clearDate() {
        if (mResultList != null && mResultList.size() > 0) {
            mResultList.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tmail_search_result_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * These fields point at the views of whichever row onBindViewHolder is binding right now. Each
     * bind overwrites them, so the bind helpers below must run inside that call.
     */
    private LinearLayout mTop, more;
    private TextView mGroupTitle, tvName, tvTmail, tv_tmail_search_time;
    private RelativeLayout rlInfo, nameview;
    private ShapeImageView ivIcon;
    private View divider;

    @Override
    public int getItemCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        mTop = holder.getViewHolder().get(R.id.search_result_item_container);
        mGroupTitle = holder.getViewHolder().get(R.id.search_group_title);
        rlInfo = holder.getViewHolder().get(R.id.rl_tmail_search_result_item_info);
        ivIcon = holder.getViewHolder().get(R.id.iv_tmail_search_result_icon);
        nameview = holder.getViewHolder().get(R.id.nameview);
        tvName = holder.getViewHolder().get(R.id.tv_tmail_search_result_name);
        tvTmail = holder.getViewHolder().get(R.id.tv_tmail_search_result_address);
        more = holder.getViewHolder().get(R.id.search_result_item_more);
        tv_tmail_search_time = holder.getViewHolder().get(R.id.tv_tmail_search_time);
        divider = holder.getViewHolder().get(R.id.divider_tmail_search);

        TmailSearchBean bean = mResultList.get(position);

        IMSkinUtils.setTextColor(tvName, "text_main_color");
        IMSkinUtils.setTextColor(tvTmail, "text_main_color");
        IMSkinUtils.setTextColor(tv_tmail_search_time, "text_main_color3");
        IMSkinUtils.setViewBgColor(divider, "navBar_separatorColor");

        if (bean != null) {
            // Only the last row hides its divider; for example, with 5 results only position 4 has
            // none.
            if (position == getItemCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // Made visible again because a recycled view may have been hidden by a session row of
            // type 51.
            tvTmail.setVisibility(View.VISIBLE);
            // A search type outside these three cases leaves the texts and avatar as the recycled
            // view last had them.
            switch (bean.getSearchType()) {
                case TmailSearchBean.TYPE_CONTACT:
                    bindContract(bean);
                    break;
                case TmailSearchBean.TYPE_MESSAGE:
                    bindMessage(bean);
                    break;
                case TmailSearchBean.TYPE_SESSION:
                    bindSession(bean);
                    break;
            }
            // Only the info area is clickable. At click time the row is read again from
            // mResultList at the position this bind was given.
            rlInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchListener != null)
                        mSearchListener.onItemListener(mResultList.get(position));
                }
            });
        }
    }

    private void bindSession(final TmailSearchBean bean) {
        // The group header appears only on the result flagged first, so all sessions sit under one
        // heading.
        if (bean.isFirst()) {
            mGroupTitle.setText(mContext.getString(R.string.search_group_session));
            IMSkinUtils.setTextColor(mGroupTitle, "text_main_color");
            IMSkinUtils.setViewBgColor(mTop, "backgroundColor_dark");
            mTop.setVisibility(View.VISIBLE);
        } else {
            mTop.setVisibility(View.GONE);
        }
        CTNSession session = bean.getSession();
        if (session == null) return;

        // Session types map to avatar types: 0 stays 0, 1 stays 1, 51 becomes 10, and any other
        // value falls back to 0.
        int type = 0;
        if (session.getType() == 0) {
            type = 0;
        } else if (session.getType() == 1) {
            type = 1;
        } else if (session.getType() == 51) {
            type = 10;
        }
        // Type 51 sessions show no second line under the title.
        if (session.getType() == 51) {
            tvTmail.setVisibility(View.GONE);
        } else {
            tvTmail.setVisibility(View.VISIBLE);
        }
        //showPic
        bindAvatar(session.getAvatarId(), session.getTalkerTmail(), type);
        //showContent
        bindContent(session.getTitle(), bean.getTalkerTemail());
    }

    private void bindContract(final TmailSearchBean bean) {
        if (bean.isFirst()) {
            mGroupTitle.setText(mContext.getString(R.string.search_group_contract));
            IMSkinUtils.setTextColor(mGroupTitle, "text_main_color");
            IMSkinUtils.setViewBgColor(mTop, "backgroundColor_dark");
            mTop.setVisibility(View.VISIBLE);
        } else {
            mTop.setVisibility(View.GONE);
        }
        CdtpContact contact = bean.getContact();
        if (contact == null) return;
        bindAvatar(contact.getAvartar(), contact.getTemail(), 4);
        bindContent(bean.getTitle(), bean.getTalkerTemail());
    }

    private void bindMessage(final TmailSearchBean bean) {
        TNMessage message = bean.getMessage();
        if (message == null) return;
        // Message type 0 gives avatar type 4, type 1 gives 1, and any other type keeps 0; message
        // rows leave the group header as it was.
        int type = 0;
        if (message.getType() == 0) {
            type = 4;
        } else if (message.getType() == 1) {
            type = 1;
        }
        //showPic
        String avatarId = bean.getAvatar();
        // If the recipient equals the user's own address, the sender is the avatar key;
        // otherwise the recipient is.
        String talkerTemail = TextUtils.equals(bean.getMyTemail(), message.getTo()) ? message.getFrom() : message.getTo();
        bindAvatar(avatarId, talkerTemail, type);
        //showContent
        String content = message.getContent();
        String talkerContent = "";
        // The content is read as a JSON object whose text field becomes the second line. If
        // parsing fails, the stack trace is printed and the line stays empty.
        try {
            JSONObject json = new JSONObject(content);
            talkerContent = json.optString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long timestamp = message.getTimestamp();
        // The time is set only for a positive timestamp; it is turned into a string because
        // DateUtils.getChatTime takes one.
        if (timestamp > 0)
            tv_tmail_search_time.setText(DateUtils.getChatTime(timestamp + ""));
        bindContent(bean.getTitle(), talkerContent);
    }

    /**
     * Hands the id, type and key to MessageModel, which loads the picture into the shared icon
     * view of the current row.
     */
    private void bindAvatar(String avatarId, String avatarKey, int type) {
        MessageModel.getInstance().showAvatar(avatarId, type, avatarKey, ivIcon);
    }

    /**
     * An empty name hides the whole name block; otherwise the name is passed through
     * ChatUtils.getTmailSuffix before highlighting. The content line is always highlighted with
     * the same keyword, even when it is empty.
     */
    private void bindContent(String name, String content) {
        if (!TextUtils.isEmpty(name)) {
            nameview.setVisibility(View.VISIBLE);
            name = ChatUtils.getTmailSuffix(name);
            TmailSearchHighlightUtil.setHighLightLocal(name, tvName, "", mKeyword, true, false);
        } else {
            nameview.setVisibility(View.GONE);
        }
        TmailSearchHighlightUtil.setHighLightLocal(content, tvTmail, "", mKeyword, true, false);
    }

    /**
     * Returns null before any data has been loaded; otherwise List.get throws for an index outside
     * the list.
     */
    public TmailSearchBean getPositionBean(int item) {
        return mResultList == null ? null : mResultList.get(item);
    }

    public interface OnSearchItemListener {
        void onItemListener(TmailSearchBean bean);
    }
}
