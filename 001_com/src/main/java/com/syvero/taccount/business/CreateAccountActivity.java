/*
 * Hosts a stack of fragments in R.id.root, starting with a list fragment. Alongside the
 * FragmentManager back stack it keeps its own ordered history of BaseFragment entries. addFragment
 * puts a fragment on top with a back-stack entry named after its class, popBackStack removes the
 * top one, and popBackStackTo pops back to the first history entry of a given class. Each of these
 * calls onFragmentPause on the fragment losing the top and onFragmentResume on the one gaining it,
 * because added fragments all stay resumed in the framework's sense. The history and the back
 * stack have to change together for these methods to agree.
 */
package com.syvero.taccount.business;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvero.taccount.R;
import com.syvero.taccount.archframework.layout.BaseFragment;
import com.syvero.taccount.archframework.layout.BaseFragmentActivity;
import com.syvero.taccount.business.newaccount.NewAccountListFragment;
import com.syvero.taccount.utils.ALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CreateAccountActivity extends BaseFragmentActivity {

    private static final String TAG = CreateAccountActivity.class.getSimpleName();

    private FragmentManager mFragmentManager;

    /**
     * Set in onCreate and used by addFragment as the container for every added fragment.
     */
    private static int sRootLayoutId;
    /**
     * Index 0 is the root and the last entry is the fragment on top.
     */
    private final List<BaseFragment> mHistory = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_root);

        sRootLayoutId = R.id.root;
        mFragmentManager = getSupportFragmentManager();

        NewAccountListFragment newAccountListFragment = new NewAccountListFragment();
        setRootFragment(savedInstanceState, R.id.root, newAccountListFragment);
        // The root fragment is the first history entry. popBackStack never removes it because it
        // requires more than one entry. A restored activity takes its history from the fragments
        // that the FragmentManager restored, in the order they were added.
        if (savedInstanceState != null && mFragmentManager.findFragmentById(R.id.root) != null) {
            for (Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment instanceof BaseFragment) {
                    mHistory.add((BaseFragment) fragment);
                }
            }
        } else {
            mHistory.add(newAccountListFragment);
        }
    }

    public List<BaseFragment> getHistory() {
        return mHistory;
    }

    public void addFragment(Fragment fragment) {
        // The tag defaults to the class's canonical name, with animation on.
        addFragment(fragment, fragment.getClass().getCanonicalName());
    }

    public void addFragment(Fragment fragment, boolean animation) {
        addFragment(fragment, fragment.getClass().getCanonicalName(), animation);
    }

    public void addFragment(Fragment fragment, String tag) {
        addFragment(fragment, tag, true);
    }

    @SuppressLint("CommitTransaction")
    public void addFragment(Fragment fragment, String tag, boolean animation) {
        // The current top is paused before the new fragment covers it.
        if (mHistory.size() > 0) {
            BaseFragment lastFragment = mHistory.get(mHistory.size() - 1);
            lastFragment.onFragmentPause();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (animation) {
            // The same enter and exit animations are used for adding and for popping.
            transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_out);
        }
        // add, not replace: lower fragments stay in the container under the new one.
        transaction.add(sRootLayoutId, fragment, tag);
        // The back-stack entry is named after the class. popBackStackTo looks entries up by this
        // name.
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        // Committing with state loss allowed does not throw after onSaveInstanceState, but such a
        // transaction may not survive a restore.
        transaction.commitAllowingStateLoss();
        // A fragment that is not a BaseFragment still gets a back-stack entry but no history
        // entry.
        if (fragment instanceof BaseFragment) {
            mHistory.add((BaseFragment) fragment);
        }
    }

    public void popBackStack() {
        List<BaseFragment> fragments = getHistory();
        // With only the root left (size 1), nothing is popped.
        if (fragments.size() > 1) {
            BaseFragment lastFragment = fragments.get(fragments.size() - 1);
            if (lastFragment != null) {
                lastFragment.onFragmentPause();
            }
            BaseFragment preFragment = fragments.get(fragments.size() - 2);
            preFragment.onFragmentResume();

            // The framework pop is asynchronous, while the history is updated right away.
            mFragmentManager.popBackStack();
            fragments.remove(lastFragment);
        }
    }

    @SuppressWarnings("unchecked")
    @SuppressLint({"PrivateApi", "CommitTransaction"})
    public void popBackStackTo(Class wantClass) {
        if (wantClass == null) {
            return;
        }
        // pause current fragment
        List<BaseFragment> fragments = getHistory();
        if (fragments.size() > 0) {
            BaseFragment lastFragment = fragments.get(fragments.size() - 1);
            lastFragment.onFragmentPause();
        }

        // resume want-to fragment
        int wantToIndex = -1;
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment wantToFragment = fragments.get(i);
            // Searches from the bottom and takes the first entry whose class name matches. For
            // example, in the history [List, A, B, C] with A wanted, the index is 1 and A is
            // resumed.
            if (wantClass.getCanonicalName().equals(wantToFragment.getClass().getCanonicalName())) {
                wantToIndex = i;
                wantToFragment.onFragmentResume();
                break;
            }
        }

        // check index
        if (wantToIndex < 0 || wantToIndex >= fragments.size() - 1) {
            return;
        }

        // do pop back
        BaseFragment wantPopFragment = fragments.get(wantToIndex + 1);
        try {
            // Builds the support library's internal pop action by reflection, with the entry name,
            // id -1, and flags 1, the value of POP_BACK_STACK_INCLUSIVE.
            Class<?> pss = Class.forName("android.support.v4.app.FragmentManagerImpl$PopBackStackState");
            Constructor<?> pssConstructor = pss.getDeclaredConstructor(Class.forName("android.support.v4.app.FragmentManagerImpl"), String.class, int.class, int.class);
            pssConstructor.setAccessible(true);
            Object pssObj = pssConstructor.newInstance(mFragmentManager, wantPopFragment.getClass().getCanonicalName(), -1, 1);

            // Enqueues that action on the FragmentManager through its internal enqueueAction
            // method, passing true as the boolean argument.
            Method enqueueAction = mFragmentManager.getClass().getDeclaredMethod("enqueueAction", Class.forName("android.support.v4.app.FragmentManagerImpl$OpGenerator"), boolean.class);
            enqueueAction.setAccessible(true);
            enqueueAction.invoke(mFragmentManager, pssObj, true);

            // Trims the history to the entries up to and including the target, so [List, A, B, C]
            // becomes [List, A].
            ArrayList<BaseFragment> temp = new ArrayList<>();
            for (int i = 0; i <= wantToIndex; i++) {
                temp.add(fragments.get(i));
            }
            fragments.clear();
            fragments.addAll(temp);
        } catch (Exception e) {
            // If any reflective step throws, the history is left as it was, although the pause and
            // resume calls above have already run.
            ALog.w(TAG, "popBackStack fail : " + wantPopFragment.getClass().getCanonicalName(), e);
        }
    }
}
