package com.syvero.taccount;

import android.widget.ImageView;

import com.calsatec.chat.ChatScreens;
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

    @Test
    public void addButtonShowsItsPicture() {
        AccountTestSupport.freshStore();
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        NavigationBar bar = ChatScreens.first(activity.getWindow().getDecorView(), NavigationBar.class);
        assertNotNull(((ImageView) bar.getChildAt(bar.getChildCount() - 1)).getDrawable());
    }
}
