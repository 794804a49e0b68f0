/*
 * Mutable, chainable configuration that NavigationBar reads when init is called. Its fields are
 * package-private because NavigationBar reads them directly, and its refresh methods write back
 * into them. Nothing here validates the type or the combination of settings; the bar decides at
 * build time which parts to show.
 */
package com.syvero.toon.view.navigationBar;

import android.view.View;

/**
 * 标题栏的配置，设置方法可链式调用，交给 {@link NavigationBar#init(NavigationBuilder)} 生效。
 * <ul>
 * <li>类型：{@link #TYPE_BACK_TITLE}（返回+标题，默认）、{@link #TYPE_TITLE}（只有标题）、
 * {@link #TYPE_BACK_TITLE_RIGHT} / {@link #TYPE_BACK_TITLE_RIGHT_TEXT}（返回+标题+右侧按钮）、
 * {@link #TYPE_CUSTOM_LEFT_TITLE}（自定义左侧+标题）、{@link #TYPE_AVATAR_TITLE_RIGHT}
 * （返回+头像+标题+右侧按钮，聊天页）；</li>
 * <li>右侧按钮为文字（{@link #setRight}）或图标（{@link #setRightResName}，图片名），
 * 文字颜色为皮肤颜色名 {@link #setRightColorResName}；</li>
 * <li>标题省略方式 {@link #setTitleEs}：0 开头、1 中间、2 结尾（默认）、3 跑马灯。</li>
 * </ul>
 */
public class NavigationBuilder {

    /**
     * Type values are not consecutive, and NavigationBar compares against them directly. Only
     * TYPE_TITLE, TYPE_BACK_TITLE and TYPE_AVATAR_TITLE_RIGHT change what it builds; the others
     * behave alike.
     */
    public static final int TYPE_BACK_TITLE = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_BACK_TITLE_RIGHT = 3;
    public static final int TYPE_BACK_TITLE_RIGHT_TEXT = 4;
    public static final int TYPE_CUSTOM_LEFT_TITLE = 6;
    public static final int TYPE_AVATAR_TITLE_RIGHT = 8;

    int type = TYPE_BACK_TITLE;
    String title;
    /**
     * 2 maps to END truncation in NavigationBar.ellipsize.
     */
    int titleEs = 2;
    String back;
    String right;
    String rightResName;
    String rightColorResName;
    boolean rightShow = true;
    boolean rightEnable = true;
    /**
     * When set, it overrides back text and the arrow for any type except TYPE_TITLE, and it gets
     * no automatic back click.
     */
    View customLeft;
    /**
     * Typed as the base interface; NavigationBar checks for the wider sub-interfaces on each tap,
     * so title and right taps need those types. When null, back finishes the hosting activity.
     */
    INavigationBarBackListener listener;

    public NavigationBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public NavigationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public NavigationBuilder setTitleEs(int titleEs) {
        this.titleEs = titleEs;
        return this;
    }

    /**
     * 返回按钮显示为文字（如“取消”）而不是箭头。
     */
    public NavigationBuilder setBack(String back) {
        // Ignored when a custom left view is set.
        this.back = back;
        return this;
    }

    public NavigationBuilder setRight(String right) {
        // Used only when no icon name is set, since the icon takes precedence.
        this.right = right;
        return this;
    }

    public NavigationBuilder setRightResName(String rightResName) {
        this.rightResName = rightResName;
        return this;
    }

    public NavigationBuilder setRightColorResName(String rightColorResName) {
        // A skin color name, not a resource id. It applies only while the button is enabled and no
        // color override from NavigationBar.refreshRightColorName is active.
        this.rightColorResName = rightColorResName;
        return this;
    }

    public NavigationBuilder setRightShow(boolean rightShow) {
        // Read when the right view is built and again on disableRight.
        this.rightShow = rightShow;
        return this;
    }

    /**
     * false 时右侧按钮以不可用的颜色显示；点击仍回调给监听者，由其判断是否处理。
     */
    public NavigationBuilder setRightEnable(boolean rightEnable) {
        this.rightEnable = rightEnable;
        return this;
    }

    public NavigationBuilder setCustomLeft(View customLeft) {
        this.customLeft = customLeft;
        return this;
    }

    public NavigationBuilder setNavigationBarListener(INavigationBarBackListener listener) {
        this.listener = listener;
        return this;
    }
}
