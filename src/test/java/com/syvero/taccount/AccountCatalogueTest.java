/*
 * Opens CreateAccountActivity against a local AccountServer loaded with a catalogue JSON file. The
 * tests check the letter-grouped list, filtering in the search view, that a search left open
 * survives activity recreation and still closes, and the message shown when there is no active
 * network. setUp gives each test a fresh account store and a running server, and tearDown stops
 * the server. openCatalogue keeps the controller and activity in fields so that later steps can
 * recreate the activity or search its views.
 */
package com.syvero.taccount;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calsatec.chat.ChatScreens;
import com.syvero.standin.AccountServer;
import com.syvero.taccount.business.CreateAccountActivity;
import com.syvero.taccount.entitys.TaipAccountItem;
import com.syvero.taccount.ui.AccountListContentView;
import com.syvero.taccount.ui.SearchContentView;
import com.syvero.taccount.ui.component.listview.BaseRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account catalogue (CreateAccountActivity -> NewAccountListFragment) filled from the account
 * server stand-in with the example catalogue (stubs/data/catalogue.json), grouped by letter, and
 * searched in SearchAccountFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCatalogueTest {

    private AccountServer server;
    private CreateAccountActivity activity;
    /**
     * Kept so that the recreate test can rebuild the same activity through its controller.
     */
    private ActivityController<CreateAccountActivity> controller;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.freshStore();
        // at the address the manifest names, with the example catalogue the start command gives it
        server = new AccountServer(AccountServer.DEFAULT_PORT).setCatalogue(new File("stubs/data/catalogue.json")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps list order and includes header rows such as "A" and "#".
     */
    private static List<String> titles(List<TaipAccountItem> items) {
        List<String> titles = new ArrayList<>();
        for (TaipAccountItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private AccountListContentView openCatalogue() throws Exception {
        controller = Robolectric.buildActivity(CreateAccountActivity.class).setup();
        activity = controller.get();
        // The catalogue view is found by type anywhere under the window's decor view.
        final AccountListContentView list = ChatScreens.first(activity.getWindow().getDecorView(), AccountListContentView.class);
        AccountTestSupport.waitFor("catalogue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The catalogue arrives asynchronously; the list counts as loaded once it has any
                // item.
                return !list.getDatas().isEmpty();
            }
        });
        return list;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void catalogueIsGroupedByLetterWithOthersLastAndSearchFiltersIt() throws Exception {
        AccountListContentView list = openCatalogue();
        // Each letter header comes before its entries; the two Chinese names follow the "Z"
        // header, and "#" with the digit-led name comes last.
        assertEquals(Arrays.asList("A", "Apple", "Z", "招商银行", "中国银行", "#", "3D打印"), titles(list.getDatas()));

        // The bar is reached by position: the root's first child, then that view's second child.
        // Clicking the bar's first child opens the search, so any change to the layout order
        // breaks this lookup.
        final FrameLayout bar = (FrameLayout) ((ViewGroup) ((ViewGroup) activity.findViewById(com.syvero.taccount.R.id.root))
                .getChildAt(0)).getChildAt(1);
        bar.getChildAt(0).performClick();
        AccountTestSupport.waitFor("search bar hidden", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getVisibility() == View.GONE;
            }
        });
        // The search views exist only once the search has opened, so they are looked up after the
        // bar hides.
        final SearchContentView results = ChatScreens.first(activity.findViewById(com.syvero.taccount.R.id.root), SearchContentView.class);
        final RecyclerView resultList = ChatScreens.first(results, RecyclerView.class);
        EditText input = ChatScreens.first((View) results.getParent(), EditText.class);

        input.setText("银行");
        // The term matches two entries, and the results list must be visible with exactly two
        // items.
        AccountTestSupport.waitFor("results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultList.getVisibility() == View.VISIBLE && resultList.getAdapter().getItemCount() == 2;
            }
        });
        BaseRecyclerAdapter<TaipAccountItem, ?> adapter = (BaseRecyclerAdapter<TaipAccountItem, ?>) resultList.getAdapter();
        assertEquals("招商银行", adapter.getItem(0).getTitle());

        input.setText("保险");
        // A term with no match hides the results list instead of showing it empty.
        AccountTestSupport.waitFor("empty result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultList.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void searchOpenWhenTheScreenIsRecreatedStillClosesWithCancel() throws Exception {
        openCatalogue();
        ((FrameLayout) ((ViewGroup) ((ViewGroup) activity.findViewById(com.syvero.taccount.R.id.root))
                .getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // Lets the fragment transaction commit, so the opened search shows as one back-stack
        // entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The field now holds the recreated instance, whose fragment manager restored the back
        // stack.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel control is found by its visible text.
        ChatScreens.text(activity.findViewById(com.syvero.taccount.R.id.root), "取消").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void offlineCatalogueSaysTheNetworkIsDown() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AccountTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the activity.
        shadowOf(cm).setActiveNetworkInfo(null);

        activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();

        AccountTestSupport.waitFor("toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络不可用".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
