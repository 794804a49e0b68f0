/*
 * Opens the operate and common dialogs through the router with a plain Activity as context and
 * collects every answer in one list. The test taps the second item of the operate dialog and
 * presses confirm on the common dialog. Each step idles the main looper so the dialog appears and
 * its answer is delivered. Both answers are expected to be 1.
 */
package com.syvero.toon.view.provider;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.calsatec.chat.ChatScreens;
import com.calsatec.customView.CommonDialogView;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Resolve;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.bean.TDialogBean;
import com.syvero.toon.view.bean.TOperateDialogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs behind toon://tviewProvider, reached through the router as MessageModel reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class TViewProviderTest {

    @Test
    public void operateDialogAnswersTappedIndexAndConfirmAnswersOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> answers = new ArrayList<>();
        // Each answer the router resolves is appended in arrival order.
        Resolve<Object> collect = new Resolve<Object>() {
            @Override
            public void call(Object value) {
                answers.add(value);
            }
        };

        TOperateDialogBean operate = new TOperateDialogBean();
        operate.setListStr(Arrays.asList(item("拍照"), item("从相册选择")));
        Map<String, Object> params = new HashMap<>();
        params.put("context", activity);
        params.put("operateBean", operate);
        // Idling after call lets the dialog be shown before it is looked up as the latest dialog.
        AndroidRouter.open("toon", "tviewProvider", "/operateDialogs", params).call(collect);
        shadowOf(Looper.getMainLooper()).idle();
        // "从相册选择" is the second item, so its answer is its zero-based index, 1.
        clickText(ShadowDialog.getLatestDialog(), "从相册选择");

        TCommonDialogBean common = new TCommonDialogBean();
        common.setContent("内容");
        common.setRightButText("知道了");
        // The same params map is reused, so the operate bean is removed and only the context and
        // common bean remain.
        params.remove("operateBean");
        params.put("commonBean", common);
        AndroidRouter.open("toon", "tviewProvider", "/commonDialogs", params).call(collect);
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialogView dialog = (CommonDialogView) ShadowDialog.getLatestDialog();
        // The confirm view is clicked directly, and the idle that follows lets the answer reach
        // collect.
        dialog.confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first 1 is the tapped index and the second is the confirm answer.
        assertEquals(Arrays.<Object>asList(1, 1), answers);
    }

    private static TDialogBean item(String name) {
        TDialogBean bean = new TDialogBean();
        bean.setName(name);
        return bean;
    }

    /**
     * Finds the view showing the text inside the dialog's decor view, clicks it, and idles the
     * main looper so the answer is delivered.
     */
    private static void clickText(Dialog dialog, String text) {
        View view = ChatScreens.text(dialog.getWindow().getDecorView(), text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
