package com.syvero.toongine.nativeapi.common.refreshView.container;

import android.content.Context;

/**
 * SpringView 的尾部（上拉加载）：与 {@link RotationHeader} 相同，居中的旋转进度圈，高 60dp。
 */
public class RotationFooter extends RotationHeader {

    public RotationFooter(Context context) {
        super(context);
    }
}
