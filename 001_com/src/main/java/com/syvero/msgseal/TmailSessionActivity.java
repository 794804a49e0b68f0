/*
 * Hosts one notice fragment and passes screen-shown and key events on to it. onCreate inflates the
 * layout, reuses or adds the fragment, subscribes to a string event bus and asks the message model
 * to check the version. When the bus delivers a string equal to the close event, the activity
 * finishes, and the subscription is cleared in onDestroy. A back press does not finish the
 * activity. It launches the home screen instead, which moves the app to the background.
 */
package com.syvero.msgseal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.syvero.toon.scan.utils.RxBus;
import com.calsatec.common.view.BaseActivity;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.business.BusinessNoticeFragment;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class TmailSessionActivity extends BaseActivity {
    private BusinessNoticeFragment businessNoticeFragment;
    /**
     * This bus payload closes the screen, and any other string on the bus is ignored.
     */
    private static final String COLSE_SESSION_EVENT = "close_session_activity";
    /**
     * Holds the bus subscription so onDestroy can drop it. Without this, the activity would keep
     * receiving events after it is destroyed.
     */
    private CompositeSubscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment restored by the fragment manager is reused; a fresh one is built and added
        // only when none exists.
        businessNoticeFragment = (BusinessNoticeFragment) fm.findFragmentById(R.id.fragment_content);
        if (businessNoticeFragment == null) {
            businessNoticeFragment = new BusinessNoticeFragment();
            ft.add(R.id.fragment_content, businessNoticeFragment);
        }
        ft.commit();
        receiveRxBus();
        MessageModel.getInstance().checkVersion(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (businessNoticeFragment != null) {
            // Notifies the fragment on every resume, including a return from the background, not
            // only after creation.
            businessNoticeFragment.onShow();
        }
    }


    private void receiveRxBus() {
        mSubscription = new CompositeSubscription();
        // Only String events are delivered here. TextUtils.equals also accepts a null payload
        // without throwing.
        mSubscription.add(RxBus.getInstance().toObservable(String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (TextUtils.equals(s, COLSE_SESSION_EVENT)) {
                    finish();
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscription.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (businessNoticeFragment != null) {
            // The fragment gets the first chance at each key. If it reports the key as handled,
            // the activity's default key handling is skipped.
            handled = businessNoticeFragment.onKeyDown(keyCode);
            if (handled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is overridden so it never finishes this screen; the task goes behind the launcher
        // instead.
        background();
    }

    private void background() {
        // An ACTION_MAIN intent with CATEGORY_HOME resolves to the launcher. Starting it shows the
        // home screen while this activity stays alive in the background.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

}
