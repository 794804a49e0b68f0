/*
 * Launches GuideActivity with the device prepared through StartTestSupport and checks its paging
 * guide and its loading dialog. The first test counts three pages and three dots, checks that Back
 * leaves the activity open, scrolls to the last page and clicks its enter button, then waits for
 * the activity to finish after starting another screen. The second shows the loading dialog and
 * checks that it holds a MoveRoundView and is dismissed once the activity is destroyed.
 */
package com.syvero.phoenix;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.chat.ChatScreens;
import com.calsatec.notification.NoticeTestSupport;
import com.syvero.phoenix.basic.view.dialog.MoveRoundView;
import com.syvero.phoenix.business.activity.GuideActivity;
import com.syvero.tsplash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.syvero.phoenix.StartTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide's three pages with their dots, the enter button on the last page opening the
 * main route, Back blocked, and the launcher frame's spinning loading view.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void threePagesThenTheEnterButtonOpensTheMainRoute() throws Exception {
        device(true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        RecyclerView pages = guide.findViewById(R.id.rcv_tsplash_guide);
        assertEquals(3, pages.getAdapter().getItemCount());
        // One dot per page, so the dot row has as many children as the adapter has items.
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.ll_tsplash_guide_point)).getChildCount());

        guide.onBackPressed();
        // Back is ignored on the guide, so the activity is not finishing afterwards.
        assertFalse(guide.isFinishing());

        pages.scrollToPosition(2);
        // Idling lets the RecyclerView lay out and bind the row at position 2 before it is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView enter = NoticeTestSupport.row(pages, 2).findViewById(R.id.tv_tsplash_guide_btn);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(guide.getString(R.string.tsplash_guide_enter_hint), enter.getText().toString());
        enter.performClick();
        // Finishing happens after the click returns, so the test waits for it before looking for
        // the started screen.
        assertTrue(waitFor(3000, guide::isFinishing));
        assertNotNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void loadingShowsTheSpinningViewUntilTheScreenCloses() {
        device(true);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        controller.get().showLoading(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(ChatScreens.first(dialog.getWindow().getDecorView(), MoveRoundView.class));
        // Runs the rest of the lifecycle down to destroy; the dialog must be dismissed along the
        // way.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
