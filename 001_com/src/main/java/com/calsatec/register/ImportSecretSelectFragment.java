/*
 * Shows the import-secret selection screen as a plain inflated layout with the title bar hidden.
 */
package com.calsatec.register;

import android.view.LayoutInflater;
import android.view.View;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.common.BaseTitleFragment;

public class ImportSecretSelectFragment extends BaseTitleFragment{
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        return navigationBuilder;
    }

    @Override
    public View onCreateContentView() {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_import_secret_select, null, false);
        // Hides the base class's navigation bar, so the bar built from the builder above stays out
        // of view.
        mNavigationBar.setVisibility(View.GONE);

        return rootView;
    }
}
