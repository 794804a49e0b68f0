package com.calsatec.chat.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.sdk.body.CommonBody;
import com.email.t.message.R;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 选择要发送的文件：里面是手机文档列表（{@link ChatDocFileFragment}），勾选（RxBus 上的 FileBody，状态 2 选中、
 * -2 取消）记在这里，最多 {@link #MAX_FILES} 个；"发送(n)"把选中的文件（FileBody 列表）作为页面结果
 * （打开时的 requestAction，如 CHOOSE_FILE_ACTION）交回并关闭本页。
 */
public class ChatChooseFileFragment extends BaseTitleFragment {

    public static final int MAX_FILES = 9;

    private final ArrayList<CommonBody.FileBody> mSelected = new ArrayList<>();
    private NavigationBuilder mBuilder;
    private Subscription mSubscription;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT)
                .setTitle("选择文件")
                .setRight("发送")
                .setRightShow(true)
                .setNavigationBarListener(new FragmentBackListener(this) {
                    @Override
                    public void onRightClick() {
                        sendSelected();
                    }
                });
        mBuilder = builder;
        return builder;
    }

    @Override
    public View onCreateContentView() {
        if (getActivity() == null) {
            return null;
        }
        FrameLayout container = new FrameLayout(getActivity());
        container.setId(R.id.fragment_content);
        mSubscription = RxBus.getInstance().toObservable(CommonBody.FileBody.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommonBody.FileBody>() {
                    @Override
                    public void call(CommonBody.FileBody fileBody) {
                        onFileToggled(fileBody);
                    }
                });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, new ChatDocFileFragment())
                .commit();
        return container;
    }

    /**
     * 一个文件被选中（状态 2）或取消
     */
    void onFileToggled(CommonBody.FileBody fileBody) {
        if (fileBody == null) {
            return;
        }
        for (int i = mSelected.size() - 1; i >= 0; i--) {
            if (mSelected.get(i) == fileBody || TextUtils.equals(mSelected.get(i).getLocalPath(), fileBody.getLocalPath())) {
                mSelected.remove(i);
            }
        }
        if (fileBody.getStatus() == 2) {
            mSelected.add(fileBody);
        }
        if (mBuilder != null) {
            mBuilder.setRight(mSelected.isEmpty() ? "发送" : "发送(" + mSelected.size() + ")");
            updateNavigationBar(mBuilder);
        }
    }

    /**
     * 已选满（再选会超过上限）
     */
    public boolean isOverSendLimit() {
        return mSelected.size() >= MAX_FILES;
    }

    void sendSelected() {
        Activity activity = getActivity();
        if (mSelected.isEmpty() || activity == null) {
            return;
        }
        if (activity instanceof SingleFragmentActivity) {
            String action = activity.getIntent().getStringExtra(SingleFragmentActivity.EXTRA_REQUEST_ACTION);
            ((SingleFragmentActivity) activity).onFragmentResult(TextUtils.isEmpty(action) ? "CHOOSE_FILE_ACTION" : action,
                    new ArrayList<>(mSelected));
        }
        activity.finish();
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroy();
    }
}
