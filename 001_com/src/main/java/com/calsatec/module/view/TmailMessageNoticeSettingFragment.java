/*
 * Settings page with three switches, each bound to a NotificationUtils key. Each switch reads its
 * stored state when it is built, and every toggle writes straight back. refreshEnabled greys out
 * sound and vibration whenever the main switch is off. It runs once after all three switches exist
 * and again after each toggle, so the dependency stays current.
 */
package com.calsatec.module.view;

import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.utils.NotificationUtils;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 新消息通知设置：接收新消息通知、声音、振动三个开关，存入设置（NotificationUtils 发通知时读取）。
 * 关闭接收时声音、振动不可改。
 */
public class TmailMessageNoticeSettingFragment extends BaseTitleFragment {

    private Switch mEnableSwitch;
    private Switch mSoundSwitch;
    private Switch mVibrateSwitch;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, "新消息通知", this);
    }

    @Override
    public View onCreateContentView() {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // The order matters: refreshEnabled reads the sound and vibrate fields, so it is called
        // only after all three switches have been assigned.
        mEnableSwitch = addSwitch(content, "接收新消息通知", NotificationUtils.KEY_NOTICE_ENABLE);
        mSoundSwitch = addSwitch(content, "声音", NotificationUtils.KEY_NOTICE_SOUND);
        mVibrateSwitch = addSwitch(content, "振动", NotificationUtils.KEY_NOTICE_VIBRATE);
        refreshEnabled();
        return content;
    }

    private Switch addSwitch(LinearLayout parent, String label, final String key) {
        Switch view = new Switch(getActivity());
        view.setText(label);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = ScreenUtil.dp2px(15);
        view.setPadding(padding, padding, padding, padding);
        // The stored value is set before the listener is attached, so loading it neither writes it
        // back nor calls refreshEnabled.
        view.setChecked(NotificationUtils.getInstance().isSwitchOn(key));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotificationUtils.getInstance().setSwitch(key, isChecked);
                // This runs for every switch, not only the main one. For sound or vibrate it
                // simply reapplies the same enabled state.
                refreshEnabled();
            }
        });
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void refreshEnabled() {
        // Returns early while either dependent switch is still null, before onCreateContentView
        // has assigned them.
        if (mSoundSwitch == null || mVibrateSwitch == null) {
            return;
        }
        boolean enabled = mEnableSwitch.isChecked();
        // Disabling only blocks changes. The stored sound and vibrate values keep their last
        // state.
        mSoundSwitch.setEnabled(enabled);
        mVibrateSwitch.setEnabled(enabled);
    }
}
