/*
 * Tests the recycle bin screens, each shown in a SingleFragmentActivity. screen() builds the
 * intent naming a fragment, host() runs an activity from it, opened() takes the next activity the
 * app started and checks its fragment, and withText() finds a view by its text in a window. The
 * test goes from the entry to the list, opens the detail page, then tries choice mode on the same
 * list host.
 */
package com.calsatec.recyclebin;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.email.t.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.calsatec.notification.NoticeTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recycle bin mock-up: its entry, the list of recycled items with choice mode, the detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    /**
     * setup() takes the activity through create, start and resume, so the fragment's views exist.
     */
    private static FragmentActivity host(Intent intent) {
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    private static Intent screen(Class<?> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, fragment.getName());
    }

    /** The next screen the app opened; it must show fragment. */
    private static Intent opened(Class<?> fragment) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable. It carries the
        // intent out of await.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call of opened() consumes
        // one started screen.
        assertTrue(CdtpTestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(fragment.getName(), next[0].getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return next[0];
    }

    /**
     * Searches the whole window and returns the first view with the text. It fails with a message
     * if none is shown.
     */
    private static View withText(FragmentActivity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        ((ViewGroup) activity.getWindow().getDecorView()).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text + " not shown", views.size() > 0);
        return views.get(0);
    }

    @Test
    public void recycleBinListsItsItemsOpensAMessageAndSelectsInChoiceMode() throws Exception {
        FragmentActivity bin = host(screen(RecycleBinFragment.class));
        withText(bin, "废纸篓");
        bin.findViewById(R.id.ll_recycle_bin_manager).performClick();

        FragmentActivity listHost = host(opened(RecycleBinListFragment.class));
        RecyclerView list = listHost.findViewById(R.id.recycle_list);
        // The test sets up no data, yet the list always has 11 rows.
        assertEquals(11, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // Outside choice mode a tap opens the detail page. opened() consumes that intent here.
        withText(host(opened(RecycleBinDetailFragment.class)), "详情");

        // choice mode: rows show their checkboxes and a tap checks instead of opening
        withText(listHost, "选择").performClick();
        // "选择" turns choice mode on, and row 0 shows its checkbox.
        CheckBox check = row(list, 0).findViewById(R.id.cb_recycle_bin_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        row(list, 0).performClick();
        assertTrue(check.isChecked());
        // The detail intent was already consumed, so null means this tap opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // "取消" leaves choice mode. The row is fetched again after a new layout before its checkbox
        // is checked.
        withText(listHost, "取消").performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cb_recycle_bin_check).getVisibility());
    }
}
