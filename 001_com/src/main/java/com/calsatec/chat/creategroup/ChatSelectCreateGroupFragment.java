/*
 * Shows a menu of group types and opens the creation screen for the one picked.
 * onCreateContentView inflates the layout and finds the three option rows. It makes this fragment
 * their click listener, reads the caller's mailbox address from the "myTmail" argument, and then
 * applies theme colours. Tapping the friend or open row forwards the stored address, with a
 * group_type of 0 or 1, to ChatCreateGroupFragment.
 */
package com.calsatec.chat.creategroup;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.module.MessageModel;

public class ChatSelectCreateGroupFragment extends BaseTitleFragment implements View.OnClickListener {

    private View llselgroupfriend;
    private View llselgroupcooperate;
    private View llselgroupopen;
    private String temail;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (null == builder) {
            builder = new NavigationBuilder();
        }
        // The back arrow hands off to the host activity, and the null check covers a fragment that
        // is no longer attached.
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE).setTitle(
                getString(R.string.chat_single_begin_group)).
                setNavigationBarListener(new INavigationBarBackListener() {
                    @Override
                    public void onBackClick() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
        return builder;
    }

    @Override
    public View onCreateContentView() {
        View inflateView = View.inflate(getContext(), R.layout.fragment_chat_select_create_group, null);
        llselgroupfriend = inflateView.findViewById(R.id.ll_sel_group_friend);
        llselgroupcooperate = inflateView.findViewById(R.id.ll_sel_group_cooperate);
        llselgroupopen = inflateView.findViewById(R.id.ll_sel_group_open);
        // initListener reads the three row fields, so it must run after the findViewById calls
        // above.
        initListener();
        initData();

        IMSkinUtils.setViewBgColor(inflateView, "backgroundColor");
        // The open row's background is restyled only when it is a GradientDrawable, getting a
        // 0.5dp themed border and a themed fill. That one drawable object is then set on all three
        // rows, so they share a single instance.
        if (llselgroupopen.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) llselgroupopen.getBackground();
            drawable.setStroke(ScreenUtil.dp2px(0.5f), ThemeConfigUtil.getColor("card_border_color"));
            drawable.setColor(ThemeConfigUtil.getColor("card_background_color2"));
            llselgroupfriend.setBackground(drawable);
            llselgroupopen.setBackground(drawable);
            llselgroupcooperate.setBackground(drawable);
        }
        // Each option has a title label and a description label; titles get the main text colour
        // and descriptions get the subtitle colour.
        TextView openGroup = (TextView) inflateView.findViewById(R.id.label_open_group);
        TextView openGroupDesc = (TextView) inflateView.findViewById(R.id.label_open_group_desc);
        IMSkinUtils.setTextColor(openGroup, "text_main_color2");
        IMSkinUtils.setTextColor(openGroupDesc, "text_subtitle_color");


        TextView cooperate = (TextView) inflateView.findViewById(R.id.label_cooperate_group);
        TextView cooperateDesc = (TextView) inflateView.findViewById(R.id.label_cooperate_group_desc);
        IMSkinUtils.setTextColor(cooperate, "text_main_color2");
        IMSkinUtils.setTextColor(cooperateDesc, "text_subtitle_color");

        TextView friendGroup = (TextView) inflateView.findViewById(R.id.label_friend_group);
        TextView friendGroupDesc = (TextView) inflateView.findViewById(R.id.label_friend_group_desc);
        IMSkinUtils.setTextColor(friendGroup, "text_main_color2");
        IMSkinUtils.setTextColor(friendGroupDesc, "text_subtitle_color");


        TextView groupType = (TextView) inflateView.findViewById(R.id.label_group_type_select);
        IMSkinUtils.setTextColor(groupType, "text_main_color2");
        return inflateView;
    }

    private void initData() {
        // Without arguments, temail stays null and is forwarded as null to the next screen.
        if (getArguments() != null) {
            temail = getArguments().getString("myTmail");
        }
    }

    private void initListener() {
        View[] viewArr = {llselgroupcooperate, llselgroupfriend, llselgroupopen};
        for (View view : viewArr) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap that the utility judges too soon after the last one on the same id is dropped, so
        // a double tap cannot open the screen twice.
        if (NoticeFastClickUtils.isFastClick(id)) {
            return;
        }

        // The cooperate row has a listener but returns here, so tapping it has no effect.
        if (id == R.id.ll_sel_group_cooperate) {
            return;
        } else if (id == R.id.ll_sel_group_friend) {
            createFriendGroup();
        } else if (id == R.id.ll_sel_group_open) {
            createOpenGroup();
        }

    }

    private void createOpenGroup() {
        Bundle bundle = new Bundle();
        // chooseType is 2 for both group kinds. Only group_type differs: 1 here and 0 for a friend
        // group.
        bundle.putInt("chooseType", 2);
        bundle.putString("myTmail", temail);
        bundle.putInt("group_type", 1);
        MessageModel.getInstance().openSingleFragment(getContext(), "", bundle, ChatCreateGroupFragment.class);
    }

    private void createFriendGroup() {
        Bundle bundle = new Bundle();
        bundle.putInt("chooseType", 2);
        bundle.putString("myTmail", temail);
        bundle.putInt("group_type", 0);
        MessageModel.getInstance().openSingleFragment(getContext(), "", bundle, ChatCreateGroupFragment.class);
    }
}
