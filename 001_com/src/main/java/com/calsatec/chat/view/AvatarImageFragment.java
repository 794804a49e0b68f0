package com.calsatec.chat.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;
import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;

/**
 * 看大头像（群头像等）：参数 avatar_url 为头像地址（网址或本地路径），铺满黑底显示，点一下返回。
 */
public class AvatarImageFragment extends BaseTitleFragment {

    private String mAvatarUrl;

    @Override
    public void initDataFromFront() {
        Bundle bundle = getArguments();
        mAvatarUrl = bundle == null ? null : bundle.getString("avatar_url");
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, "头像", this);
    }

    @Override
    public View onCreateContentView() {
        if (getActivity() == null) {
            return null;
        }
        ImageView image = new ImageView(getActivity());
        image.setId(android.R.id.icon);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ToonDisplayImageConfig config = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_head_chatgroup)
                .showImageForEmptyUri(R.drawable.default_head_chatgroup)
                .showImageOnFail(R.drawable.default_head_chatgroup)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ToonImageScaleType.EXACTLY)
                .build();
        MessageModel.getInstance().showAvatar(urlOf(mAvatarUrl), image, config);
        return image;
    }

    /**
     * 本地路径补上 file://，其他原样
     */
    static String urlOf(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return "";
        }
        return avatar.startsWith("/") ? "file://" + avatar : avatar;
    }
}
