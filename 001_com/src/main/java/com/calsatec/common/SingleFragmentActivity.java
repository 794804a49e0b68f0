/*
 * Hosts one BaseTitleFragment per activity. A static list of weak references to live instances
 * lets addFragment find pages to close. open builds the intent, picks which pages to finish,
 * starts the new page, and only then finishes the old ones. A page opened with a requestAction
 * from an activity is started for a result. Results return through onActivityResult with
 * REQUEST_CODE_FRAGMENT and are given to the hosted fragment under a tag. They are forwarded
 * upward when that tag equals this page's own requestAction.
 */
package com.calsatec.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.calsatec.common.view.BaseActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 承载单个 {@link BaseTitleFragment} 的页面（标题栏由 Fragment 自己创建）。
 * <ul>
 * <li>{@link #addFragment} 打开一个页面：flag 为 {@link #FLAG_FROM_MAIN}（从主页打开）或
 * {@link #FLAG_PUSH}（压在当前页面之上）时保留已打开的页面，{@link #FLAG_CLEAR} 时关闭其余所有
 * 本类页面（返回直接回到主页）；sweepRemove 为 true 时关闭承载同一 Fragment 类的旧页面。可在任意线程调用。</li>
 * <li>requestAction 非空且从 Activity 打开时，新页面通过 {@link #onFragmentResult(String, Object)}
 * 设置的结果（或 Fragment 自己 setResult 的 Intent）在它关闭后交给打开它的页面中 Fragment 的
 * {@link BaseTitleFragment#onFragmentResult(String, Object)}，标记为结果给出的名字（没有时为 requestAction）；
 * 结果名字与本页自己的 requestAction 相同时，继续交给再上一级页面。</li>
 * <li>返回键先交给 Fragment 的 {@link BaseTitleFragment#onBackPress()}，返回 true 时不关闭；
 * 页面结果（onActivityResult）、onNewIntent、显示/隐藏（onShow/onHide）都转给 Fragment。</li>
 * </ul>
 */
public class SingleFragmentActivity extends BaseActivity {

    private static final String TAG = "SingleFragmentActivity";

    public static final int FLAG_FROM_MAIN = 1000;
    public static final int FLAG_PUSH = 1001;
    public static final int FLAG_CLEAR = 1002;

    public static final String EXTRA_FRAGMENT_CLASS = "single_fragment_class";
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "single_fragment_arguments";
    public static final String EXTRA_REQUEST_ACTION = "single_fragment_request_action";
    public static final String EXTRA_FLAG = "single_fragment_flag";
    /** 结果 Intent 中的结果对象。 */
    public static final String EXTRA_RESULT = "single_fragment_result";

    /**
     * Fits in 16 bits, so onActivityResult can tell it apart from requests started by support
     * fragments, whose codes have a non-zero upper half.
     */
    static final int REQUEST_CODE_FRAGMENT = 0x5f01;
    /**
     * Tag used to find the fragment the framework restored after recreation, instead of adding a
     * second one.
     */
    private static final String FRAGMENT_TAG = "single_fragment";
    /**
     * Saved so that a result arriving after recreation still has its pending tag.
     */
    private static final String STATE_PENDING_ACTION = "single_fragment_pending_action";

    /** 存活的本类页面，按打开顺序（只在主线程访问）。 */
    private static final List<WeakReference<SingleFragmentActivity>> sActivities = new ArrayList<>();

    /**
     * Set in onCreate, either restored or newly created; stays null only when onCreate finishes
     * early.
     */
    private BaseTitleFragment mFragment;
    /**
     * Tag this page was opened with; a result carrying the same tag is passed on to this page's
     * own opener.
     */
    private String mRequestAction;
    /** 本页以 requestAction 打开、尚未返回结果的页面所用的 requestAction。 */
    private String mPendingRequestAction;

    /**
     * 打开承载 fragmentClass 的页面，bundle 为其参数。
     */
    public static void addFragment(final Context context, final String requestAction, final Bundle bundle,
                                   final Class<? extends BaseTitleFragment> fragmentClass, final int flag,
                                   final boolean sweepRemove) {
        // Both arguments are required; otherwise the call only logs and returns.
        if (context == null || fragmentClass == null) {
            Log.w(TAG, "addFragment: context and fragment class are required");
            return;
        }
        Runnable open = new Runnable() {
            @Override
            public void run() {
                open(context, requestAction, bundle, fragmentClass, flag, sweepRemove);
            }
        };
        // Starting activities and touching sActivities happen on the main thread, so calls from
        // other threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            open.run();
        } else {
            new Handler(Looper.getMainLooper()).post(open);
        }
    }

    private static void open(Context context, String requestAction, Bundle bundle,
                             Class<? extends BaseTitleFragment> fragmentClass, int flag, boolean sweepRemove) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        // Arguments are optional; without them the new fragment is created with no arguments.
        if (bundle != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, bundle);
        }
        intent.putExtra(EXTRA_REQUEST_ACTION, requestAction);

        // 先记下要关闭的旧页面，新页面打开之后再关闭，避免中间露出下层页面
        List<SingleFragmentActivity> toFinish = new ArrayList<>();
        // FLAG_CLEAR finishes every live page; any other flag finishes only pages hosting the same
        // class, and only when sweepRemove is set. FLAG_FROM_MAIN and FLAG_PUSH therefore behave
        // the same here.
        for (SingleFragmentActivity activity : liveActivities()) {
            boolean sameFragment = activity.mFragment != null && activity.mFragment.getClass() == fragmentClass;
            if (flag == FLAG_CLEAR || (sweepRemove && sameFragment)) {
                toFinish.add(activity);
            }
        }

        if (context instanceof Activity) {
            Activity from = (Activity) context;
            // A result is awaited only when there is a tag and the caller is not among the pages
            // about to be finished.
            if (!TextUtils.isEmpty(requestAction) && !toFinish.contains(from)) {
                // Remembered so onActivityResult can fall back to this tag when the returned
                // intent carries none.
                if (from instanceof SingleFragmentActivity) {
                    ((SingleFragmentActivity) from).mPendingRequestAction = requestAction;
                }
                from.startActivityForResult(intent, REQUEST_CODE_FRAGMENT);
            } else {
                from.startActivity(intent);
            }
        } else {
            // A non-activity context cannot start an activity in its own task, so the page opens
            // in a new task and no result comes back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // A caller that is itself in toFinish is also finished here, after the new page was
        // started.
        for (SingleFragmentActivity activity : toFinish) {
            activity.finish();
        }
    }

    private static List<SingleFragmentActivity> liveActivities() {
        List<SingleFragmentActivity> live = new ArrayList<>();
        // Walks backwards so that removing cleared or finishing entries does not shift indexes
        // still to visit, while inserting at the front keeps opening order; e.g. [A, cleared, B]
        // yields [A, B].
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            SingleFragmentActivity activity = sActivities.get(i).get();
            if (activity == null || activity.isFinishing()) {
                sActivities.remove(i);
            } else {
                live.add(0, activity);
            }
        }
        return live;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(com.tmailview.R.id.single_fragment_container);
        setContentView(container);
        // Registered before the early finishes below; onDestroy removes the entry again.
        sActivities.add(new WeakReference<>(this));

        Intent intent = getIntent();
        mRequestAction = intent.getStringExtra(EXTRA_REQUEST_ACTION);
        // After recreation the framework has already restored the fragment under FRAGMENT_TAG, so
        // it is reused rather than replaced.
        if (savedInstanceState != null) {
            mPendingRequestAction = savedInstanceState.getString(STATE_PENDING_ACTION);
            Fragment restored = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (restored instanceof BaseTitleFragment) {
                mFragment = (BaseTitleFragment) restored;
            }
        }
        if (mFragment == null) {
            String className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
            // Without a class name there is nothing to host, so the page closes.
            if (className == null) {
                Log.w(TAG, "no fragment class given");
                finish();
                return;
            }
            // Intent arguments become the fragment's arguments; a class that cannot be
            // instantiated throws here.
            Fragment fragment = Fragment.instantiate(this, className, intent.getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS));
            if (!(fragment instanceof BaseTitleFragment)) {
                Log.w(TAG, className + " is not a BaseTitleFragment");
                finish();
                return;
            }
            mFragment = (BaseTitleFragment) fragment;
            // commitNow attaches the fragment synchronously, so it is in place before
            // onConfigStatusBarColor and the first onResume.
            getSupportFragmentManager().beginTransaction()
                    .replace(com.tmailview.R.id.single_fragment_container, mFragment, FRAGMENT_TAG)
                    .commitNow();
        }
        mFragment.onConfigStatusBarColor(this);
    }

    /**
     * 设置本页返回给打开者的结果：名字 tag 与结果对象（Intent、Parcelable 或 Serializable），
     * 本页关闭后交给打开者的 Fragment。
     */
    public void onFragmentResult(String tag, Object result) {
        // The tag stored under EXTRA_REQUEST_ACTION marks this as a tagged result; the opener's
        // onActivityResult checks for that extra to tell it from an Intent the fragment set
        // itself.
        Intent data = new Intent();
        data.putExtra(EXTRA_REQUEST_ACTION, tag);
        if (result instanceof Parcelable) {
            data.putExtra(EXTRA_RESULT, (Parcelable) result);
        } else if (result instanceof Serializable) {
            data.putExtra(EXTRA_RESULT, (Serializable) result);
        } else if (result != null) {
            Log.w(TAG, "result of type " + result.getClass().getName() + " cannot be returned");
        }
        // Each call replaces the previous result, so the last call wins.
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Support fragments start requests with their index in the upper 16 bits; super has
        // already routed those, so they are skipped.
        if ((requestCode >> 16) != 0) {
            // Fragment 自己发起的请求，父类已经交给它
            return;
        }
        if (requestCode == REQUEST_CODE_FRAGMENT) {
            String pending = mPendingRequestAction;
            // Cleared before checking the result code, so a cancelled child does not leave a stale
            // tag.
            mPendingRequestAction = null;
            if (resultCode != RESULT_OK) {
                return;
            }
            // A tagged result gives its tag and the object under EXTRA_RESULT. Any other intent is
            // handed over whole, tagged with the pending requestAction, and a null intent gives a
            // null result.
            String tag = data != null && data.hasExtra(EXTRA_REQUEST_ACTION)
                    ? data.getStringExtra(EXTRA_REQUEST_ACTION) : pending;
            Object result = data == null ? null
                    : data.hasExtra(EXTRA_REQUEST_ACTION) ? data.getExtras().get(EXTRA_RESULT) : data;
            if (mFragment != null) {
                mFragment.onFragmentResult(tag, result);
            }
            // Chains the result: when the tag equals this page's own requestAction, the same data
            // becomes this page's result, so it reaches this page's opener when this page closes.
            if (!TextUtils.isEmpty(tag) && TextUtils.equals(tag, mRequestAction)) {
                setResult(RESULT_OK, data);
            }
            return;
        }
        // Any other request code belongs to the hosted fragment and is passed through unchanged.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true consumes the back press and keeps the page open.
        if (mFragment != null && mFragment.onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFragment != null) {
            mFragment.onShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFragment != null) {
            mFragment.onHide();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mFragment != null) {
            mFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (mFragment != null) {
            mFragment.onUserLeaveHint();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept across recreation, alongside the fragment that onCreate restores.
        outState.putString(STATE_PENDING_ACTION, mPendingRequestAction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this page's entry and any cleared references; entries of other live pages stay.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            SingleFragmentActivity activity = sActivities.get(i).get();
            if (activity == null || activity == this) {
                sActivities.remove(i);
            }
        }
    }
}
