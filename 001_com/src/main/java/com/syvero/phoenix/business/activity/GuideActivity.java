/*
 * Shows guide screens paged horizontally, with a row of dot indicators below them. The user leaves
 * through the router by paging past the last screen or by tapping the adapter's button.
 * initBusiness fills the page list. showView binds that list to the adapter and builds one dot per
 * page. A snap helper intercepts each fling. It either moves the selected dot or, at index
 * data.size(), opens the completion route, which finishes the activity once it resolves. Back
 * presses are ignored.
 */
package com.syvero.phoenix.business.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvero.phoenix.basic.frame.LauncherBasicActivity;
import com.syvero.phoenix.business.adapter.GuideAdapter;
import com.syvero.phoenix.business.bean.GuideBean;
import com.syvero.phoenix.business.contract.GuideContract;
import com.syvero.phoenix.business.utils.TCShape;
import com.syvero.tsplash.R;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Resolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideActivity extends LauncherBasicActivity implements GuideContract.View {
    public static final String TAG = GuideActivity.class.getSimpleName();
    /**
     * Drawable builders for the selected and unselected dots. Each is created on first use and
     * then reused.
     */
    private TCShape checkPoint;
    private TCShape defaultPoint;
    private RecyclerView rcvGuide;
    private LinearLayout llPoint;
    private List<GuideBean> data;
    private GuideAdapter guideAdapter;

    @Override
    protected void initStart() {
        super.initStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected View initLayout() {
        return View.inflate(this, R.layout.tsplash_activity_guide, null);
    }

    @Override
    protected void initView() {
        super.initView();
        rcvGuide = (RecyclerView) findViewById(R.id.rcv_tsplash_guide);
        llPoint = (LinearLayout) findViewById(R.id.ll_tsplash_guide_point);
        rcvGuide.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // No adapter is set yet; showView attaches one later.
        rcvGuide.setAdapter(null);
        rcvGuide.setHasFixedSize(true);
        //中间view停留器
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                // A target equal to data.size() is one past the last guide page and ends the
                // guide. Any other target moves the highlighted dot. With three pages, snapping to
                // 3 calls jumpMain.
                if (position == data.size()){
                    jumpMain();
                }else {
                    changePoint(position);
                }
                return position;
            }
        };
        pagerSnapHelper.attachToRecyclerView(rcvGuide);
    }

    private void changePoint(int index) {
        // Every dot is repainted on each call: the dot at index gets the checked shape and all
        // others get the default shape. An index outside the dot range leaves every dot default.
        for (int i = 0; i < llPoint.getChildCount(); i++) {
            ImageView imageView = (ImageView) llPoint.getChildAt(i);
            if (i == index) {
                if (checkPoint == null) {
                    checkPoint = new TCShape(this);
                    checkPoint.setSolid(R.color.tsplash_c2);
                    checkPoint.setSize(ScreenUtil.dp2px(7.0F), ScreenUtil.dp2px(7.0F));
                    checkPoint.setShape(GradientDrawable.OVAL);
                }
                // Both branches build a 7 dp oval, and only the color resource differs.
                imageView.setBackgroundDrawable(checkPoint.createDrawable());
            } else {
                if (defaultPoint == null) {
                    defaultPoint = new TCShape(this);
                    defaultPoint.setSolid(R.color.tsplash_c1);
                    defaultPoint.setSize(ScreenUtil.dp2px(7.0F), ScreenUtil.dp2px(7.0F));
                    defaultPoint.setShape(GradientDrawable.OVAL);
                }
                imageView.setBackground(defaultPoint.createDrawable());
            }
        }
    }

    protected void initPoint(int size) {

        llPoint.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llPoint.getLayoutParams();
        // The bottom margin is 4.5% of the screen height; for example, 1920 px gives 86 px.
        layoutParams.setMargins(0,0,0,(int)(ScreenUtil.heightPixels * 0.045));
        llPoint.setLayoutParams(layoutParams);

        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2px(7.0F),ScreenUtil.dp2px(7.0F));
            // Spacing is added only between dots, so n dots take n*7 + (n-1)*10 dp. Three dots
            // span 41 dp.
            if (i > 0){
                params.leftMargin = ScreenUtil.dp2px(10.0F);
            }
            iv.setLayoutParams(params);
            llPoint.addView(iv);
        }
        // Starts with the first dot selected, matching the list's initial position.
        changePoint(0);
    }

    private void jumpMain(){
        HashMap<String,Object> params = new HashMap();
        // The activity goes to the route inside the params map. finish runs only after the route
        // resolves.
        params.put("activity",this);
        AndroidRouter.open("toon","splash","/displayCompletion",params).call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                finish();
            }
        });
    }

    @Override
    public void showView() {
        // The adapter and its button listener are created once. Later calls just replace the list
        // and rebuild the dots.
        if (guideAdapter == null){
            guideAdapter = new GuideAdapter(this,data);
            guideAdapter.setOnBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpMain();
                }
            });
            rcvGuide.setAdapter(guideAdapter);
        }else {
            guideAdapter.replaceList(data);
        }
        initPoint(data.size());
    }

    @Override
    public void initBusiness() {
        data = new ArrayList<>();
        //判断语言
        boolean isEnglish = TextUtils.equals(MultilingualUtil.currentLanguage(),"en");
        GuideBean guideBean = new GuideBean();
        guideBean.setCenterId(R.drawable.tsplash_guide_first_center_bg);
        guideBean.setTitleUrl(isEnglish ? "drawable://" + R.drawable.tsplash_guide_first_title_en
                : "drawable://" + R.drawable.tsplash_guide_first_title);
        guideBean.setCenterUrl("drawable://" + R.drawable.tsplash_guide_first_center_bg);
        data.add(guideBean);

        GuideBean guideBean1 = new GuideBean();
        guideBean1.setCenterId(R.drawable.tsplash_guide_second_center_bg);
        guideBean1.setTitleUrl(isEnglish ? "drawable://" + R.drawable.tsplash_guide_second_title_en
                :"drawable://" + R.drawable.tsplash_guide_second_title);
        guideBean1.setCenterUrl("drawable://" + R.drawable.tsplash_guide_second_center_bg);
        data.add(guideBean1);

        GuideBean guideBean2 = new GuideBean();
        guideBean2.setCenterId(R.drawable.tsplash_guide_third_center_bg);
        guideBean2.setTitleUrl(isEnglish ? "drawable://" + R.drawable.tsplash_guide_third_title_en
                :"drawable://" + R.drawable.tsplash_guide_third_title);
        guideBean2.setCenterUrl("drawable://" + R.drawable.tsplash_guide_third_center_bg);
        data.add(guideBean2);
    }

    @Override
    protected void destroyView() {
        dismissLoading();
    }


    @Override
    public Context getContext() {
        return this;
    }


    /**
     * This empty override discards every activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Left empty so back cannot leave the guide; the only way out is jumpMain.
     */
    @Override
    public void onBackPressed() {

    }
}
