/*
 * Window plugin that supplies a MineFragment as its window and an app-home tab view with an icon
 * and a title. getWindow saves the context and creates the fragment. getTabView inflates the tab
 * and colours it with highlight and normal selectors from ThemeConfigUtil. changeThemeUI
 * re-applies those colours and drawables, and it runs from getTabView and from onShow.
 * onWindowEvent re-applies them for event type 1 and only logs for the other handled types. The
 * icon drawable rebuilt in changeThemeUI and onWindowEvent uses the context saved by getWindow.
 */
package syvero.com.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appui.systoon.com.appui_project.R;

import com.prinoren.framework.UITemplateEvent;
import com.prinoren.framework.WindowPlugin;
import com.syvero.tutils.ThemeConfigUtil;

import syvero.com.appui.util.DrawableSelectorUtils;

public class AppHomeManager extends WindowPlugin {
    Context mContext;
    private MineFragment mineFragment;
    private ImageView imageView;
    private TextView textView;
    private View mTabView;
    private final String TAG = AppHomeManager.class.getSimpleName();

    /**
     * The icon and title each use a selector that pairs a highlighted tint with a normal tint. The
     * tab starts unselected, so it shows the normal state until it is selected.
     */
    @SuppressLint("ResourceType")
    public View getTabView(Context context) {
        mTabView = View.inflate(context, R.layout.layout_tab_apphome, null);
        imageView = (ImageView) mTabView.findViewById(R.id.main_tab_icon);
        imageView.setImageDrawable(DrawableSelectorUtils.getDrawableSelector(context,
                ThemeConfigUtil.getDrawableWithColor("main_app_contact_blue", "tabbar_itemImageHightLightTintColor"),
                ThemeConfigUtil.getDrawableWithColor("main_app_contact_gray", "tabbar_itemImageNormalTintColor")));
        textView = (TextView) mTabView.findViewById(R.id.main_tab_text);
        textView.setText(R.string.appui_title_app_home);
        textView.setTextColor(ThemeConfigUtil.getColorSelectedSelector("tabbar_itemTitleHightLightColor", "tabbar_itemTitleNormalColor"));
        changeThemeUI();
        mTabView.setSelected(false);
        return mTabView;
    }

    /**
     * Its null checks let it run before getTabView has created the views. It ends in
     * changeTabbarByConfig, whose body is empty.
     */
    private void changeThemeUI() {
        Log.d(TAG, "onTabClick");
        if (textView != null) {
            textView.setTextColor(ThemeConfigUtil.getColorSelectedSelector("tabbar_itemTitleHightLightColor", "tabbar_itemTitleNormalColor"));
        }
        if (imageView != null) {
            imageView.setImageDrawable(DrawableSelectorUtils.getDrawableSelector(mContext,
                    ThemeConfigUtil.getDrawableWithColor("main_app_contact_blue", "tabbar_itemImageHightLightTintColor"),
                    ThemeConfigUtil.getDrawableWithColor("main_app_contact_gray", "tabbar_itemImageNormalTintColor")));
        }
        changeTabbarByConfig();
    }

    public void onTabClick() {

    }

    public void onTabDoubleClick() {

    }

    /**
     * The check on mineFragment has an empty body, so only the theme refresh has any effect here.
     */
    public void onShow() {
        if (mineFragment != null) {
        }
        changeThemeUI();
    }

    public void onHide() {
        Log.d(TAG, "onHide");
    }

    public boolean onKeyDownClickFun(int keyCode, KeyEvent event) {
        return false;
    }

    public void onActivityResultFun(int requestCode, int resultCode, Intent data) {
        if (mineFragment != null) {
            Log.d(TAG, "onActivityResultFun");
        }
    }

    public void sendMessage(String type) {

    }

    private void changeTabbarByConfig() {
    }


    /**
     * Each call creates a new MineFragment and replaces the earlier reference, along with the
     * saved context.
     */
    @Override
    public Object getWindow(Context context) {
        mContext = context;
        mineFragment = new MineFragment();
        return mineFragment;
    }

    @Override
    public int getWindowType() {
        return 1;
    }

    /**
     * The base class handles the event first. This method then branches on the event type, and
     * only type 1 changes the UI, rebuilding the same selectors as changeThemeUI.
     */
    @Override
    public void onWindowEvent(UITemplateEvent event) {
        super.onWindowEvent(event);
        if (event.getEventType() == 3) {
            if (mineFragment != null) {
            }
        } else if (event.getEventType() == 2) {
            Log.d(TAG, "onTabDoubleClick");
        } else if (event.getEventType() == 4) {
            Log.d(TAG, "onHide");
        } else if (event.getEventType() == 1) {
            Log.d(TAG, "onTabClick");
            if (textView != null) {
                textView.setTextColor(ThemeConfigUtil.getColorSelectedSelector("tabbar_itemTitleHightLightColor", "tabbar_itemTitleNormalColor"));
            }
            if (imageView != null) {
                imageView.setImageDrawable(DrawableSelectorUtils.getDrawableSelector(mContext,
                        ThemeConfigUtil.getDrawableWithColor("main_app_contact_blue", "tabbar_itemImageHightLightTintColor"),
                        ThemeConfigUtil.getDrawableWithColor("main_app_contact_gray", "tabbar_itemImageNormalTintColor")));
            }
        }
    }

    /**
     * Returns false for every key, as onKeyDownClickFun also does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
