/*
 * Holds the views of one contact row and fills them in one call. bind sets both texts, the avatar
 * and the divider, and bindMember maps a group member onto bind. Skin colours are applied once,
 * when the holder is created, not on each bind.
 */
package com.calsatec.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.chat.bean.TNPGroupChatMember;
import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeConfigUtil;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.TextHighLightUtils;
import com.calsatec.module.MessageModel;

/**
 * 联系人一行（布局 item_view_feed_contact）：头像、标题、副标题、短分割线；标题与副标题中的搜索词高亮。
 * 供本包的几个联系人列表适配器共用。
 */
class FeedContactRow extends RecyclerView.ViewHolder {

    final View root;
    final ShapeImageView avatar;
    final TextView title;
    final TextView subtitle;
    final View divider;

    FeedContactRow(View itemView) {
        super(itemView);
        // Views are looked up once per holder, so binding does no findViewById.
        root = itemView.findViewById(R.id.feed_contact_root);
        avatar = itemView.findViewById(R.id.iv_item_view_feed_contact_avatar);
        title = itemView.findViewById(R.id.tv_item_view_feed_contact_basic_name);
        subtitle = itemView.findViewById(R.id.tv_item_view_feed_contact_basic_subtitle);
        divider = itemView.findViewById(R.id.v_item_view_feed_contact_divider_short);
        IMSkinUtils.setViewBgColor(root, "list_background_color");
        IMSkinUtils.setTextColor(title, "text_main_color");
        IMSkinUtils.setTextColor(subtitle, "text_subtitle_color");
        IMSkinUtils.setViewBgColor(divider, "separator_color");
    }

    static FeedContactRow create(ViewGroup parent) {
        // Inflated with attachToRoot false; the RecyclerView or ListView attaches the row itself.
        return new FeedContactRow(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_feed_contact, parent, false));
    }

    /**
     * avatarType 为 MessageModel.showAvatar 的头像类型；副标题为空时隐藏
     */
    void bind(String titleText, String subtitleText, String avatarUrl, int avatarType, String temail,
              String searchKey, boolean showDivider) {
        setText(title, titleText, searchKey);
        setText(subtitle, subtitleText, searchKey);
        MessageModel.getInstance().showAvatar(avatarUrl, avatarType, temail, avatar);
        // GONE rather than INVISIBLE, so a row without a divider reserves no space for it.
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * 群成员：群昵称（没有时用成员标题）与地址
     */
    void bindMember(TNPGroupChatMember member, String searchKey, boolean showDivider) {
        // The member address is both the subtitle and the temail handed to the avatar loader.
        bind(TextUtils.isEmpty(member.getNickname()) ? member.getTitle() : member.getNickname(),
                member.getMemberTmail(), member.getHeadImage(), 4, member.getMemberTmail(), searchKey, showDivider);
    }

    private static void setText(TextView view, String text, String key) {
        // Empty text hides the whole view instead of showing an empty one.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        // The view is set visible again because a reused holder may have hidden it for an earlier
        // item.
        view.setVisibility(View.VISIBLE);
        // Highlighting uses the theme colour txt_button_Color. Plain text is set when there is no
        // key or when matcherSearchContent returns null.
        Spannable span = TextUtils.isEmpty(key) ? null : TextHighLightUtils.matcherSearchContent(text,
                new String[]{key}, ThemeConfigUtil.getColor("txt_button_Color"));
        if (span == null) {
            view.setText(text);
        } else {
            view.setText(span);
        }
    }
}
