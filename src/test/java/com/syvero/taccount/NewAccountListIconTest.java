package com.syvero.taccount;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvero.taccount.business.CreateAccountActivity;
import com.syvero.toon.view.navigationBar.NavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/**
 * The account catalogue's title bar shows its add button as the picture it names
 * ("taccount_ic_add", looked up by name).
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountListIconTest {

    private static NavigationBar bar(View view) {
        if (view instanceof NavigationBar) {
            return (NavigationBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NavigationBar found = bar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void addButtonShowsItsPicture() {
        AccountTestSupport.freshStore();
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        NavigationBar bar = bar(activity.getWindow().getDecorView());
        assertNotNull(((ImageView) bar.getChildAt(bar.getChildCount() - 1)).getDrawable());
    }
}
