/*
 * Renders contact search results, where each item is either a TmailDetail or an
 * ITmailRelationDetail whose passive tmail is shown. onCreateViewHolder looks up a row's views
 * once into a ContactSearchHolder. onBindViewHolder resolves the item to a TmailDetail, and
 * showContact fills the nickname (or a remark fallback) and the tmail, highlights mSearchKey in
 * both, loads the avatar and wires taps to clickCallBack. syncData rewrites passive nicknames and
 * avatars of relation items on a ThreadPool thread, then posts a full refresh to the main thread.
 * dataList, mSearchKey and clickCallBack are not declared here and come from ABaseSearchAdapter.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ThreadPool;
import com.calsatec.chat.interfaces.ITmailRelationDetail;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.TextHighLightUtils;
import com.calsatec.chat.utils.UISizeChangeUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.message.TmailDetail;

public class SearchContactAdapter extends ABaseSearchAdapter {
    /**
     * The inherited mContext set here is what onCreateViewHolder inflates with.
     */
    public SearchContactAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_feed_contact, parent, false);
        ContactSearchHolder holderContact = new ContactSearchHolder(view);
        holderContact.mContainerView = view.findViewById(R.id.feed_contact_root);
        // Row background comes from the theme key "list_background_color", with R.color.c20 as
        // fallback.
        holderContact.mContainerView.setBackgroundColor(ThemeConfigUtil.getColor("list_background_color", R.color.c20));
        holderContact.mAvatar = view.findViewById(R.id.iv_item_view_feed_contact_avatar);
        holderContact.mTitle = view.findViewById(R.id.tv_item_view_feed_contact_basic_name);
        holderContact.mSubtitle = view.findViewById(R.id.tv_item_view_feed_contact_basic_subtitle);
        holderContact.mLineShort = view.findViewById(R.id.v_item_view_feed_contact_divider_short);
        holderContact.mRightFeedIcon = view.findViewById(R.id.iv_item_view_feed_contact_other_avatar);
        holderContact.mRightFeedLin = view.findViewById(R.id.ll_item_view_feed_contact_right);
        return holderContact;
    }

    @Override
    public void onBindViewHolder(@Nullable RecyclerView.ViewHolder holder, final int position) {
        // Guards against binding before data arrives or after it is cleared.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        if (holder == null) {
            return;
        }
        Object obj = dataList.get(position);
        if (obj == null) {
            return;
        }
        if(holder instanceof ContactSearchHolder) {
            // The divider is hidden only on the final row, e.g. with 5 results position 4 has
            // none.
            boolean isLast = (position == getItemCount() - 1);
            ((ContactSearchHolder)holder).mLineShort.setVisibility(isLast ? View.GONE : View.VISIBLE);
            ((ContactSearchHolder)holder).mLineShort.setBackgroundColor(ThemeConfigUtil.getColor("separator_color", R.color.c36));
            TmailDetail tmailDetail = null;
            // Items of any other type leave tmailDetail null, so showContact is not called for
            // them.
            if(obj instanceof TmailDetail) {
                tmailDetail = (TmailDetail) obj;
            } else if(obj instanceof ITmailRelationDetail) {
                tmailDetail = ((ITmailRelationDetail)obj).getPassiveTmail();
            }
            if(tmailDetail != null) {
                showContact(position, tmailDetail, (ContactSearchHolder) holder);
            }
        }
    }
    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    private void showContact(final int position, TmailDetail tmailDetail, final ContactSearchHolder holderContact) {
        if (tmailDetail == null || holderContact == null) {
            return;
        }
        String title = "";
        String subTitle = "";
        String avatar = "";
        // The item is read again to tell a relation from a plain detail; only a relation supplies
        // an avatar URL, and a plain detail leaves avatar empty.
        Object obj = dataList.get(position);
        if(obj != null && obj instanceof ITmailRelationDetail) {
            ITmailRelationDetail iTmailRelationDetail = ((ITmailRelationDetail)obj);
            if(iTmailRelationDetail.getPassiveTmail() != null) {
                // An empty nickname falls back to ChatUtils.getTmailRemark with an empty first
                // argument and the tmail.
                if (TextUtils.isEmpty(iTmailRelationDetail.getPassiveTmail().getNickname())) {
                    title = ChatUtils.getTmailRemark("", iTmailRelationDetail.getPassiveTmail().getTmail());
                } else {
                    title = iTmailRelationDetail.getPassiveTmail().getNickname();
                }
                avatar = iTmailRelationDetail.getPassiveTmail().getAvatar(); //头像
                subTitle = iTmailRelationDetail.getPassiveTmail().getTmail(); //email
            }

        } else {
            if (TextUtils.isEmpty(tmailDetail.getNickname())) {
                title = ChatUtils.getTmailRemark("", tmailDetail.getTmail());
            } else {
                title = tmailDetail.getNickname();
            }
            subTitle = tmailDetail.getTmail(); //email
        }
        //昵称
        if (holderContact.mTitle != null) {
            if (TextUtils.isEmpty(title)) {
                holderContact.mTitle.setVisibility(View.GONE);
            } else {
                holderContact.mTitle.setVisibility(View.VISIBLE);
                // Highlights occurrences of mSearchKey with the "txt_button_Color" theme colour; a
                // null result falls back to plain text.
                Spannable sp1 = TextHighLightUtils.matcherSearchContent(title, new String[]{mSearchKey}, ThemeConfigUtil.getColor("txt_button_Color"));
                if (sp1 == null) {
                    holderContact.mTitle.setText(title);
                } else {
                    holderContact.mTitle.setText(sp1);
                }
                // Title uses base size 16 under key "DX1", the subtitle 14 and the avatar 46, each
                // scaled by UISizeChangeUtils.
                UISizeChangeUtils.changeTextSize(holderContact.mTitle, "DX1", 16);
                holderContact.mTitle.setTextColor(ThemeConfigUtil.getColor("text_main_color", R.color.color_222222));
            }
        }

        //user id
        if (holderContact.mSubtitle != null) {
            // An empty tmail hides the subtitle instead of showing a blank line.
            if (TextUtils.isEmpty(subTitle)) {
                holderContact.mSubtitle.setVisibility(View.GONE);
            } else {
                holderContact.mSubtitle.setVisibility(View.VISIBLE);
                Spannable sp2 = TextHighLightUtils.matcherSearchContent(subTitle, new String[]{mSearchKey}, ThemeConfigUtil.getColor("txt_button_Color"));
                if (sp2 == null) {
                    holderContact.mSubtitle.setText(subTitle);
                } else {
                    holderContact.mSubtitle.setText(sp2);
                }
                UISizeChangeUtils.changeTextSize(holderContact.mSubtitle, "DX1", 14);
                holderContact.mSubtitle.setTextColor(ThemeConfigUtil.getColor("text_subtitle_color", R.color.c37));
            }
        }
        //头像
        if (holderContact.mAvatar != null) {
            // The tmail is passed alongside the possibly empty avatar, with type argument 4 as it
            // stands.
            MessageModel.getInstance().showAvatar(avatar, 4, tmailDetail.getTmail(), holderContact.mAvatar);
            UISizeChangeUtils.changeImageSize(holderContact.mAvatar, "DX1", 46);
        }

        if (holderContact.mContainerView != null) {
            // Listeners capture the bound position; the size check stops an out-of-range get if
            // dataList shrank before the tap.
            holderContact.mContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallBack != null && dataList != null && dataList.size() > position) {
                        Object object = dataList.get(position);
                        clickCallBack.onItemClick(object, position);
                    }
                }
            });
            holderContact.mContainerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when the callback ran, so without a callback the long
                    // press is left unconsumed.
                    boolean result = false;
                    if (clickCallBack != null && dataList != null && dataList.size() > position) {
                        Object object = dataList.get(position);
                        clickCallBack.onItemLongClick(object, position);
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    protected void syncData() {
        // Nothing runs for a null or empty list, and no refresh is posted then.
        if(dataList != null && dataList.size() > 0) {

            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads dataList.size() on each pass from the pool thread, so items are
                    // updated in place on the shared objects that binding also reads.
                    for(int index = 0; index < dataList.size(); index++) {
                        Object object = dataList.get(index);
                        if(object instanceof ITmailRelationDetail) {
                            ITmailRelationDetail iTmailRelationDetail = (ITmailRelationDetail) object;
                            if(iTmailRelationDetail.getPassiveTmail() != null ) {
                                // Passive tmails of type 6 are left as they are, and a relation
                                // needs a non-empty active tmail to be rewritten.
                                if(iTmailRelationDetail.getPassiveTmail().getTmailtype() != 6
                                        && iTmailRelationDetail.getActiveTmail() != null
                                        && !TextUtils.isEmpty(iTmailRelationDetail.getActiveTmail().getTmail())) {
                                    // getTmailRNT is keyed by the active and passive tmails; index
                                    // 0 becomes the nickname and index 1 the avatar.
                                    String[] rnt = ChatUtils.getTmailRNT(iTmailRelationDetail.getActiveTmail().getTmail(), iTmailRelationDetail.getPassiveTmail().getTmail());
                                    iTmailRelationDetail.getPassiveTmail().setAvatar(rnt[1]);
                                    iTmailRelationDetail.getPassiveTmail().setNickname(rnt[0]);
                                }
                            }
                        }
                    }
                    // The refresh is posted to the main handler because RecyclerView must be
                    // notified on the UI thread.
                    ThreadPool.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    class ContactSearchHolder extends RecyclerView.ViewHolder {
        ShapeImageView mAvatar;
        TextView mTitle;
        TextView mSubtitle;
        ShapeImageView mRightFeedIcon;
        LinearLayout mRightFeedLin;
        View mLineShort;
        RelativeLayout mContainerView;

        ContactSearchHolder(View itemView) {
            super(itemView);
        }
    }
}
