package com.calsatec.chat.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.chat.utils.xmlparse.FontConvertUtil;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 按用户选的字号档位（{@link FontConvertUtil}，key 为尺寸类别，如 "DX1"）放大或缩小列表中的文字与图片。
 */
public class UISizeChangeUtils {

    private UISizeChangeUtils() {
    }

    /**
     * 文字大小：标准档为 standardDp（dp），按档位换算
     */
    public static void changeTextSize(TextView view, String key, int standardDp) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontConvertUtil.getRealIntValue(key, standardDp));
        }
    }

    /**
     * 图片（或任意 view）宽高：标准档为 standardDp 见方，按档位换算
     */
    public static void changeImageSize(View view, String key, int standardDp) {
        if (view == null) {
            return;
        }
        int size = Math.round(FontConvertUtil.getRealFloatValue(key, ScreenUtil.dp2px(standardDp)));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(size, size);
        } else {
            params.width = size;
            params.height = size;
        }
        view.setLayoutParams(params);
    }
}
