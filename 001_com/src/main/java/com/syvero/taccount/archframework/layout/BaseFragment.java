/*
 * Base fragment that gets its view from the overridable onFragmentCreateView and pads that view
 * below the status bar unless the subclass opts into an immersive layout. It also offers helpers
 * for one dialog and one empty-state view. The protected status-bar and navigation-bar helpers
 * record the window state before they change it, and resetStatusBar puts that state back when the
 * view is destroyed. The empty view is attached to a FrameLayout ancestor found by an id that
 * setRootViewId sets once for every instance, so that id must be set before showEmpty can attach
 * anything. onFragmentResume and onFragmentPause are log hooks that a host calls itself, because
 * onResume and onPause do not call them.
 */
package com.syvero.taccount.archframework.layout;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syvero.taccount.utils.ALog;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.LayoutHelper;
import com.syvero.taccount.utils.ViewUtils;

@SuppressWarnings({"unused"})
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    // Only the dialog from the latest showDialog call is held, and dismissDialog acts on that one.
    private Dialog mDialog;
    // Set on the first successful attach in showEmpty. Later calls only make this view visible
    // again, even if a different view is passed.
    private View mEmptyPlace;

    // 状态栏
    private int preStatusBarColor = -1;
    // The changed flag tells resetStatusBar to act. preStatusBarShowing holds whether the
    // fullscreen flag was clear before the latest show or hide call, so only that latest prior
    // state is kept.
    private boolean statusbarStateChanged;
    private boolean preStatusBarShowing = true;

    // 导航栏
    private boolean navigationStateChanged;
    private boolean preNavigationShowing = true;

    // Static, so one id serves every BaseFragment. It stays 0 until setRootViewId is called.
    private static int sRootLayoutId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses supply their view by overriding onFragmentCreateView. The default returns
        // null, which gives the fragment no view, so onViewCreated is not called.
        return onFragmentCreateView(inflater, container, savedInstanceState);
    }

    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A clickable root consumes touches, so taps do not fall through to fragments stacked
        // beneath it in the same container.
        view.setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!immersiveAble()) {
                // Pushes the content below the status bar. For example, a top padding of 8 plus a
                // status bar height of 24 gives 32.
                int fitPaddingTop = view.getPaddingTop() + AndroidUtils.sStatusBarHeight;
                view.setPadding(view.getPaddingLeft(), fitPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Window changes made through the helpers below are undone when this fragment's view goes
        // away.
        resetStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Not called from onResume. Hosts such as CreateAccountActivity call it when this fragment
    // becomes the top of their history.
    public void onFragmentResume() {
        ALog.i(TAG, "[onFragmentResume] " + this.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onFragmentPause() {
        ALog.i(TAG, "[onFragmentPause] " + this.toString());
    }

    // The dialog must be non-null. A dialog held from an earlier call is replaced here, not
    // dismissed.
    public void showDialog(Dialog dialog, boolean cancelable) {
        mDialog = dialog;
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void showEmpty(View empty) {
        if (empty != null) {
            View fragmentView = getView();
            // First attach needs a live view and no empty view yet. When an empty view already
            // exists, the else branch shows it again, whether or not the fragment's view is
            // present.
            if (fragmentView != null && mEmptyPlace == null) {
                ViewGroup parent = ViewUtils.findParentById(fragmentView, sRootLayoutId);
                // If the ancestor is anything other than a FrameLayout, nothing is added and
                // mEmptyPlace stays null, so a later call tries again.
                if (parent instanceof FrameLayout) {
                    mEmptyPlace = empty;
                    FrameLayout root = (FrameLayout) parent;
                    // Added as a centered wrap-content child, so it overlays the root content.
                    root.addView(empty, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
            } else if (mEmptyPlace != null) {
                mEmptyPlace.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideEmpty() {
        if (mEmptyPlace != null) {
            if (mEmptyPlace.getVisibility() == View.VISIBLE) {
                // The view is hidden, not removed, so the next showEmpty only has to set it
                // visible.
                mEmptyPlace.setVisibility(View.GONE);
            }
        }
    }

    // Static: one id applies to every BaseFragment.
    public static void setRootViewId(@IdRes int layoutId) {
        sRootLayoutId = layoutId;
    }

    // Subclasses return true to draw under the status bar, which skips the top padding in
    // onViewCreated.
    protected boolean immersiveAble() {
        return false;
    }

    /**
     * 显示状态栏
     */
    protected void showStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusbarStateChanged = true;
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            // The prior state is captured before the flag is cleared, so resetStatusBar can go
            // back to it.
            preStatusBarShowing = (uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            // Clears only the fullscreen bit and keeps the other system UI flags.
            uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 隐藏状态栏
     */
    protected void hideStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusbarStateChanged = true;
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            preStatusBarShowing = (uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            // Sets only the fullscreen bit and keeps the other flags.
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 显示导航栏
     */
    protected void showNavigationBar() {
        // Requires M, while resetStatusBar runs from Lollipop. On Lollipop these flags are never
        // touched, so the navigation part of the reset has nothing to do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navigationStateChanged = true;
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            // Here "showing" means the translucent-navigation flag was absent.
            preNavigationShowing = (attributes.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 隐藏导航栏
     */
    protected void hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navigationStateChanged = true;
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            preNavigationShowing = (attributes.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 改变状态栏颜色(5.0以上生效)
     */
    protected void changeStateBarColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // Each call overwrites the saved color, so only the color from before the latest call
            // is restored.
            preStatusBarColor = window.getStatusBarColor();
            window.setStatusBarColor(color);
        }
    }

    private void resetStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // 重置状态栏显示
            if (statusbarStateChanged) {
                View decorView = window.getDecorView();
                int uiOptions = decorView.getSystemUiVisibility();
                // Sets the fullscreen bit back to what was recorded. The changed flag is then
                // cleared so a second reset does nothing.
                if (preStatusBarShowing) {
                    uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                } else {
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                decorView.setSystemUiVisibility(uiOptions);
                statusbarStateChanged = false;
            }
            // 重置导航栏显示
            if (navigationStateChanged && preNavigationShowing) {
                navigationStateChanged = false;
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else if (navigationStateChanged) {
                navigationStateChanged = false;
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            // 重置状态栏颜色
            if (-1 != preStatusBarColor) {
                window.setStatusBarColor(preStatusBarColor);
                // Goes back to the "nothing recorded" marker so the color is restored only once.
                preStatusBarColor = -1;
            }
        }
    }
}
