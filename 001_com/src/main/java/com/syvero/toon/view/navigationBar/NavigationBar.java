/*
 * Rebuilds the whole bar from a NavigationBuilder on each init, creating the left, center and
 * right children in code and keeping references to them so the refresh methods can change them
 * later. Refresh calls write their new values back into the same builder, so the builder and the
 * bar state agree, and a later init reproduces them. Clicks are sent to builder.listener, checking
 * its sub-interface on each tap, so a plain back listener silently ignores title and right taps.
 * The right button's color comes from a chain: explicit override, then disabled color, then
 * builder color, then a default that depends on whether the button is an icon or text.
 */
package com.syvero.toon.view.navigationBar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeConfigUtil;

/**
 * 页面顶部的标题栏：左侧返回（箭头、文字或自定义视图），居中标题（聊天页还有头像，
 * 标题右侧可追加视图），右侧文字或图标按钮。按 {@link NavigationBuilder} 构建，
 * 点击回调给构建器中的监听者（按其类型回调返回、标题、右侧）；没有监听者时返回键结束所在页面。
 * 颜色取皮肤颜色（navBar_*）。
 */
public class NavigationBar extends RelativeLayout {

    private static final String COLOR_RIGHT_DEFAULT = "navBar_rightTitleColor";
    private static final String COLOR_RIGHT_DISABLE = "navBar_titleDisableColor";

    /**
     * Non-null from construction, so the refresh methods work even before init; they update this
     * default builder until init replaces it.
     */
    private NavigationBuilder mBuilder = new NavigationBuilder();
    private View mLeftView;
    private LinearLayout mCenterLayout;
    private TextView mTitleView;
    private ShapeImageView mShapeImageView;
    private View mRightView;
    /**
     * Overrides every other right-color source while non-null; enableRight and disableRight reset
     * it to null.
     */
    private String mRightColorName;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forced to 48dp when the parent does not fix the height; see onMeasure.
        setMinimumHeight(dp(48));
        setBackgroundColor(ThemeConfigUtil.getColor("navBar_backgroundColor"));
    }

    /**
     * 按构建器重建标题栏；null 时按默认配置（返回+空标题）。
     */
    public void init(NavigationBuilder builder) {
        // The passed builder is kept by reference, not copied, so later refresh calls also change
        // the caller's builder.
        mBuilder = builder != null ? builder : new NavigationBuilder();
        // Without clearing first, a second init would stack new children over the old ones.
        clearNavBarAllView();
        buildLeft();
        buildCenter();
        buildRight();
    }

    /**
     * 清空标题栏上的全部视图（之后需再次 init）。
     */
    public void clearNavBarAllView() {
        // Fields are nulled together with the views, so refresh calls after this touch no stale
        // child.
        removeAllViews();
        mLeftView = null;
        mCenterLayout = null;
        mTitleView = null;
        mShapeImageView = null;
        mRightView = null;
    }

    public void refreshTitle(String title) {
        // Stored in the builder as well, so a later init keeps the new title.
        mBuilder.title = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * 右侧按钮改用皮肤颜色 colorName（文字颜色或图标着色）。
     */
    public void refreshRightColorName(String colorName) {
        // The override is kept until enableRight or disableRight resets it to the state-based
        // color.
        mRightColorName = colorName;
        applyRightColor();
    }

    /**
     * 右侧按钮改为名为 drawableName 的图标。
     */
    public void refreshRightIcon(String drawableName) {
        // Rebuilding is needed because the right view may change from text to icon. It still does
        // nothing for TYPE_BACK_TITLE and TYPE_TITLE, where buildRight returns at once.
        mBuilder.rightResName = drawableName;
        if (mRightView != null) {
            removeView(mRightView);
            mRightView = null;
        }
        buildRight();
    }

    public void enableRight() {
        mBuilder.rightEnable = true;
        // Drops any override so the enabled builder color or the default applies again.
        mRightColorName = null;
        applyRightColor();
    }

    public void disableRight() {
        mBuilder.rightEnable = false;
        mRightColorName = null;
        applyRightColor();
        // Only visibility from rightShow is reapplied here; enableRight leaves visibility
        // unchanged.
        if (mRightView != null) {
            mRightView.setVisibility(mBuilder.rightShow ? VISIBLE : GONE);
        }
    }

    /**
     * 在标题右侧追加一个视图（如下拉箭头）。
     */
    public void addViewRtOfTitle(View view) {
        // Before init, or after clearNavBarAllView, there is no center layout and the view is
        // dropped.
        if (mCenterLayout == null || view == null) {
            return;
        }
        // A view can have only one parent, so it is detached from its old one before being added.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCenterLayout.addView(view);
    }

    /**
     * 标题左侧的头像（仅聊天页类型有），没有时为 null。
     */
    public ShapeImageView getShapeImageView() {
        return mShapeImageView;
    }

    private void buildLeft() {
        // TYPE_TITLE has no left view at all, so back handling is left to the system.
        if (mBuilder.type == NavigationBuilder.TYPE_TITLE) {
            return;
        }
        View left;
        // A custom left view wins over back text and the arrow, whatever the type; it is detached
        // from any previous parent so it can be re-added on re-init.
        if (mBuilder.customLeft != null) {
            left = mBuilder.customLeft;
            if (left.getParent() instanceof ViewGroup) {
                ((ViewGroup) left.getParent()).removeView(left);
            }
        } else if (!TextUtils.isEmpty(mBuilder.back)) {
            TextView back = new TextView(getContext());
            back.setText(mBuilder.back);
            back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            back.setTextColor(ThemeConfigUtil.getColor("navBar_backButtonTintColor"));
            back.setGravity(Gravity.CENTER_VERTICAL);
            back.setPadding(dp(16), 0, dp(12), 0);
            left = back;
        } else {
            ImageView back = new ImageView(getContext());
            back.setScaleType(ImageView.ScaleType.CENTER);
            back.setImageDrawable(tinted("ic_back_white", "navBar_backButtonTintColor"));
            back.setPadding(dp(12), 0, dp(12), 0);
            left = back;
        }
        // A custom left view keeps its own click handling and never triggers onBackClick.
        if (mBuilder.customLeft == null) {
            left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        // A custom view's own width and margins survive instead of being replaced by the default
        // wrap_content with no margins.
        if (left.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams old = (MarginLayoutParams) left.getLayoutParams();
            lp.width = old.width;
            lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
        }
        mLeftView = left;
        addView(left, lp);
    }

    private void buildCenter() {
        mCenterLayout = new LinearLayout(getContext());
        mCenterLayout.setOrientation(LinearLayout.HORIZONTAL);
        mCenterLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Only the chat type gets the 30dp avatar, which sits left of the title and 6dp from it.
        if (mBuilder.type == NavigationBuilder.TYPE_AVATAR_TITLE_RIGHT) {
            mShapeImageView = new ShapeImageView(getContext());
            LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(30), dp(30));
            avatarLp.rightMargin = dp(6);
            mCenterLayout.addView(mShapeImageView, avatarLp);
        }
        mTitleView = new TextView(getContext());
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(ellipsize(mBuilder.titleEs));
        // A marquee scrolls only when the TextView is selected; -1 repeats it without end.
        if (mBuilder.titleEs == 3) {
            mTitleView.setSelected(true);
            mTitleView.setMarqueeRepeatLimit(-1);
        }
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTextColor(ThemeConfigUtil.getColor("navBar_centerTitleColor"));
        // Caps the title at the screen width minus 180dp. Example: 1080px at density 3 leaves 1080
        // - 540 = 540px, so long titles are cut per titleEs instead of covering the side buttons.
        mTitleView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(180));
        mTitleView.setText(mBuilder.title);
        mCenterLayout.addView(mTitleView);
        // The whole center area, avatar included, is the tap target. It reports the title shown at
        // tap time, so refreshTitle changes are reflected.
        mCenterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.listener instanceof INavigationBarBTListener) {
                    ((INavigationBarBTListener) mBuilder.listener).onTitleClick(mTitleView.getText().toString());
                }
            }
        });
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(mCenterLayout, lp);
    }

    private void buildRight() {
        int type = mBuilder.type;
        // Only these two types never have a right button; every other type, including the custom
        // left type, gets one when an icon or text is set.
        if (type == NavigationBuilder.TYPE_BACK_TITLE || type == NavigationBuilder.TYPE_TITLE) {
            return;
        }
        View right;
        // An icon name wins over text. If neither is set, no view is created and mRightView stays
        // null.
        if (!TextUtils.isEmpty(mBuilder.rightResName)) {
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageDrawable(drawable(mBuilder.rightResName));
            right = icon;
        } else if (!TextUtils.isEmpty(mBuilder.right)) {
            TextView text = new TextView(getContext());
            text.setText(mBuilder.right);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setGravity(Gravity.CENTER_VERTICAL);
            right = text;
        } else {
            return;
        }
        right.setPadding(dp(12), 0, dp(16), 0);
        right.setVisibility(mBuilder.rightShow ? VISIBLE : GONE);
        // Taps are forwarded even when rightEnable is false; the listener must check the state
        // itself.
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.listener instanceof INavigationBarRightListener) {
                    ((INavigationBarRightListener) mBuilder.listener).onRightClick();
                }
            }
        });
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        mRightView = right;
        addView(right, lp);
        // Runs after mRightView is assigned, because applyRightColor picks the text or icon path
        // from it.
        applyRightColor();
    }

    private void applyRightColor() {
        String colorName = mRightColorName;
        // Priority: override name, then disabled color, then the builder color, then a default by
        // view kind. Example: a disabled icon with a builder color set still gets
        // navBar_titleDisableColor.
        if (colorName == null) {
            if (!mBuilder.rightEnable) {
                colorName = COLOR_RIGHT_DISABLE;
            } else if (!TextUtils.isEmpty(mBuilder.rightColorResName)) {
                colorName = mBuilder.rightColorResName;
            } else {
                colorName = mRightView instanceof ImageView ? "navBar_rightButtonTintColor" : COLOR_RIGHT_DEFAULT;
            }
        }
        if (mRightView instanceof TextView) {
            ((TextView) mRightView).setTextColor(ThemeConfigUtil.getColor(colorName));
        } else if (mRightView instanceof ImageView) {
            ImageView icon = (ImageView) mRightView;
            // The drawable is reloaded by name and tinted on every call, so repeated color changes
            // never tint an already tinted image.
            icon.setImageDrawable(ThemeConfigUtil.getDrawableWithColor(drawable(mBuilder.rightResName), colorName));
        }
    }

    private void onBackClick() {
        // A listener fully replaces the default, so it must finish the page itself if needed.
        if (mBuilder.listener != null) {
            mBuilder.listener.onBackClick();
            return;
        }
        Activity activity = activity(getContext());
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private static Activity activity(Context context) {
        // Views are often given a ContextThemeWrapper around the Activity, so wrappers are
        // unwrapped until an Activity is found; an application or other non-wrapper context yields
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static TextUtils.TruncateAt ellipsize(int titleEs) {
        // 2 and any unknown value fall through to END, matching the builder default of 2.
        switch (titleEs) {
            case 0:
                return TextUtils.TruncateAt.START;
            case 1:
                return TextUtils.TruncateAt.MIDDLE;
            case 3:
                return TextUtils.TruncateAt.MARQUEE;
            default:
                return TextUtils.TruncateAt.END;
        }
    }

    private Drawable drawable(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Context context = getContext();
        // getIdentifier returns 0 when no drawable has that name in the app package, giving null
        // instead of throwing.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    private Drawable tinted(String name, String colorName) {
        return ThemeConfigUtil.getDrawableWithColor(drawable(name), colorName);
    }

    /**
     * 父布局未给定高度时固定为 48dp（子控件都是 match_parent，wrap_content 会撑满父布局）。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dp(float value) {
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values. Example:
        // 6dp at density 2.625 is 15.75, plus 0.5 gives 16.25, which truncates to 16.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
