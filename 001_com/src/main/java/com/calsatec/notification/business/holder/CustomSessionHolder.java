/*
 * Binds a custom session cell by building, through reflection, the view class named in the cell
 * and placing it in the row's container. The class needs a public constructor taking a Context and
 * an int pixel height, and it must extend TNNoticeCustomView; otherwise nothing is added. The base
 * holder's bind runs first, so the row always gets its click and long-click listeners. Reflection
 * failures are only logged, and they leave the container as it was.
 */
package com.calsatec.notification.business.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.email.t.message.R;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.notification.bean.TNNoticeCustomCell;
import com.calsatec.notification.business.BusinessNoticeAdapter;
import com.calsatec.notification.view.TNNoticeCustomView;
import com.calsatec.sdk.message.CTNSession;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomSessionHolder extends SessionViewHolder {
    private static final String TAG = CustomSessionHolder.class.getSimpleName();
    private LinearLayout mContainerView;

    public CustomSessionHolder(Context context, View itemView, BusinessNoticeAdapter.OnSessionAdapterListener listener) {
        super(context, itemView, listener);
        mContainerView = (LinearLayout) itemView.findViewById(R.id.ll_custom_session_content);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, CTNSession bean) {
        super.onBindViewHolder(holder, bean);
        // A session that is not a custom cell gets only the base listeners, and its container is
        // left untouched.
        if (bean instanceof TNNoticeCustomCell) {
            TNNoticeCustomCell cellBean = (TNNoticeCustomCell) bean;
            // The cell height is given in dp and converted to pixels, so the constructor and the
            // layout params receive the same pixel value.
            int cellHeight = ScreenUtil.dp2px(cellBean.getCellHeight());//自定义cell的高度
            String content = cellBean.getContent();
            String customViewName = cellBean.getCustomViewName();
            try {
                // customViewName must be a fully qualified class name; a null name makes
                // Class.forName throw NullPointerException, which none of the catch blocks below
                // handle.
                Class<?> mClass = Class.forName(customViewName);
                Constructor<?> mConstructor = mClass.getConstructor(Context.class, int.class);
                Object mView = mConstructor.newInstance(mContext, cellHeight);
                if (mView instanceof TNNoticeCustomView) {
                    TNNoticeCustomView customView = (TNNoticeCustomView) mView;

                    customView.setTag(cellBean);
                    customView.setCustomContent(content);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
                    param.topMargin = ScreenUtil.dp2px(14.0F);
                    param.bottomMargin = ScreenUtil.dp2px(14.0F);
                    customView.setLayoutParams(param);
                    // Old children are cleared first because a recycled holder may still show the
                    // view built for an earlier cell.
                    mContainerView.removeAllViews();
                    mContainerView.addView(customView);
                    mContainerView.setTag(customView);
                    mContainerView.setVisibility(View.VISIBLE);
                }
            } catch (ClassNotFoundException e) {
                IMLog.log_i(TAG, "ClassNotFoundException---" + e.getMessage());
            } catch (NoSuchMethodException e) {
                IMLog.log_i(TAG, "NoSuchMethodException---" + e.getMessage());
            } catch (InstantiationException e) {
                IMLog.log_i(TAG, "InstantiationException---" + e.getMessage());
            } catch (InvocationTargetException e) {
                IMLog.log_i(TAG, "InvocationTargetException---" + e.getMessage());
            } catch (IllegalAccessException e) {
                IMLog.log_i(TAG, "IllegalAccessException---" + e.getMessage());
            }
        }

    }
}
