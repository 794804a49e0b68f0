/*
 * Builds an account summary header from the item_account_info layout: an avatar, a title line, and
 * either a subtitle or the notLogin text with an arrow. All three constructors end in initView,
 * which inflates the layout, applies theme colours and scaled font sizes, and adds it as this
 * view's only child. Callers then fill it through setTitle, setSubTitle, and setHead for a
 * drawable or loadHead for a URL.
 */
package com.syvero.taccount.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvero.taccount.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeUtil;
import com.syvero.tutils.font.FontConvertUtil;

public class HeadTitleView extends FrameLayout {
    private ShapeImageView headView;
    private TextView title;
    private TextView subTitle;
    private TextView notLogin;
    private View vArrow;
    
    public HeadTitleView(Context context) {
        this(context, null);
    }

    public HeadTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundColor(ThemeUtil.getColor("list_background_color"));
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the layout root's own layout params are dropped and addView
        // gives it this FrameLayout's default match-parent params.
        View view = View.inflate(getContext(), R.layout.item_account_info, null);
        headView = (ShapeImageView) view.findViewById(R.id.siv_account_avatar);
        title = (TextView) view.findViewById(R.id.tv_taccount_name_prompt);
        title.setTextColor(ThemeUtil.getColor("text_main_color"));
        // Each size goes through FontConvertUtil with the same "DX1" key and a base size in sp: 18
        // for the title, 15 for the subtitle, 16 for notLogin.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontConvertUtil.getRealIntValue("DX1", 18));
        subTitle = (TextView) view.findViewById(R.id.tv_taccount_name_description);
        subTitle.setTextColor(ThemeUtil.getColor("text_subtitle_color"));
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontConvertUtil.getRealIntValue("DX1",15));
        notLogin = (TextView) view.findViewById(R.id.tv_taccount_not_login);
        notLogin.setTextColor(ThemeUtil.getColor("text_disable_color"));
        notLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontConvertUtil.getRealIntValue("DX1",16));
        vArrow = view.findViewById(R.id.v_account_info_arrow);
        View line = view.findViewById(R.id.v_item_account_info);
        line.setBackgroundColor(ThemeUtil.getColor("separator_color"));
        this.addView(view);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    @SuppressLint("SetTextI18n")
    public void setSubTitle(String subTitle) {
        // TextUtils.isEmpty treats null and "" alike, so either one shows the notLogin text and
        // arrow and hides the subtitle without clearing it; a non-empty value is shown with the
        // phone_number_sub string appended and hides the other two.
        if(!TextUtils.isEmpty(subTitle)){
            this.subTitle.setVisibility(VISIBLE);
            notLogin.setVisibility(GONE);
            vArrow.setVisibility(GONE);
            this.subTitle.setText(subTitle + getContext().getResources().getString(R.string.phone_number_sub));
        }else{
            this.subTitle.setVisibility(GONE);
            notLogin.setVisibility(VISIBLE);
            vArrow.setVisibility(VISIBLE);
        }
    }

    public void setHead(@DrawableRes int res) {
        headView.setImageResource(res);
    }

    public void loadHead(String url) {
        ToonDisplayImageConfig.Builder builder = new ToonDisplayImageConfig.Builder();
        // Memory and disk caching are both on, and the same person drawable is used for an empty
        // URL, while loading and on failure.
        builder
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ToonImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.taccount_ic_person)
                .showImageOnLoading(R.drawable.taccount_ic_person)
                .showImageOnFail(R.drawable.taccount_ic_person);
        ToonImageLoader.getInstance().displayImage(url, headView, builder.build());
    }

}
