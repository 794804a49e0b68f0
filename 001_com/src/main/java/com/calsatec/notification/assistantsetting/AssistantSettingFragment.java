/*
 * Lets the user choose whether the assistant sits at the bottom or the top right. The stored
 * position is read when the content view is built. Taps only change mSelPosition and swap the two
 * check images. The value is written through AssistantSettingHelper only when the right-hand
 * finish button is pressed, so the back button leaves the stored value unchanged.
 */
package com.calsatec.notification.assistantsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.notification.utils.IMThemeUtil;

/**
 * 设置助手位置
 */
public class AssistantSettingFragment extends BaseTitleFragment implements View.OnClickListener {
    private View mTopRightSetting;
    private View mBottomSetting;
    // 右下角的位置被选中
    private ImageView mBottomSelImage;
    // 顶部右边的位置被选中
    private ImageView mTopRightSelImage;

    /**
     * Starts as BOTTOM's value 1 and is replaced by the stored position in onCreateContentView.
     */
    private int mSelPosition = 1;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        if (null == navigationBuilder) {
            navigationBuilder = new NavigationBuilder();
        }
        navigationBuilder.setTitle(getString(R.string.tmail_setting_assistant_location));
        navigationBuilder.setRight(getString(R.string.finish));
        navigationBuilder.setNavigationBarListener(new INavigationBarRightListener() {
            @Override
            public void onRightClick() {
                // Saves before closing so the choice persists; leaving with back discards pending
                // taps.
                AssistantSettingHelper.setPosition(mSelPosition);
                // getActivity may be null once the fragment is detached, so the close is skipped
                // then.
                if (null != getActivity()) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onTitleClick(String title) {

            }

            @Override
            public void onBackClick() {
                if (null != getActivity()) {
                    getActivity().onBackPressed();
                }
            }
        });
        navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT);
        return navigationBuilder;
    }

    @Override
    public View onCreateContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_assistant_setting, null);
        mBottomSetting = view.findViewById(R.id.assistant_setting_bottom_layout);
        mTopRightSetting = view.findViewById(R.id.assistant_setting_top_right_layout);
        mBottomSelImage = (ImageView) view.findViewById(R.id.assistant_setting_bottom_sel_image);
        mTopRightSelImage = (ImageView) view.findViewById(R.id.assistant_setting_top_right_sel_image);
        TextView bottom = (TextView) view.findViewById(R.id.assistant_setting_bottom_text);
        TextView topRight = (TextView) view.findViewById(R.id.assistant_setting_top_right_text);

        mBottomSetting.setOnClickListener(this);
        mTopRightSetting.setOnClickListener(this);
        // A stored value other than the two locations leaves both check images unset, though
        // mSelPosition still holds it and would be saved on finish.
        mSelPosition = AssistantSettingHelper.getPosition();
        if (mSelPosition == AssistantSettingHelper.Location.TOP_RIGHT) {
            topRightSelected();
        } else if (mSelPosition == AssistantSettingHelper.Location.BOTTOM) {
            bottomSelected();
        }

        IMSkinUtils.setViewBgColor(view, "backgroundColor_dark");
        IMSkinUtils.setTextColor(bottom, "text_main_color");
        IMSkinUtils.setTextColor(topRight, "text_main_color");
        return view;
    }

    @Override
    public void onClick(View v) {
        // Matching by the layout ids works because this listener is attached only to these two
        // views.
        if (v.getId() == mBottomSetting.getId()) {
            bottomSelected();
            mSelPosition = AssistantSettingHelper.Location.BOTTOM;
        } else if (v.getId() == mTopRightSetting.getId()) {
            topRightSelected();
            mSelPosition = AssistantSettingHelper.Location.TOP_RIGHT;
        }
    }

    /**
     * Both helpers use the same selected drawable and the unchecked card drawable, just swapped
     * between the two images, each recolored with "choose_icon_color".
     */
    private void bottomSelected() {
        mBottomSelImage.setImageDrawable(IMThemeUtil.getDrawableWithColor(getResources().getDrawable(R.drawable.icon_bottom_right_corner_select), "choose_icon_color"));
        mTopRightSelImage.setImageDrawable(IMThemeUtil.getDrawableWithColor(getResources().getDrawable(R.drawable.card_uncheck), "choose_icon_color"));
    }

    private void topRightSelected() {
        mBottomSelImage.setImageDrawable(IMThemeUtil.getDrawableWithColor(getResources().getDrawable(R.drawable.card_uncheck), "choose_icon_color"));
        mTopRightSelImage.setImageDrawable(IMThemeUtil.getDrawableWithColor(getResources().getDrawable(R.drawable.icon_bottom_right_corner_select), "choose_icon_color"));
    }
}
