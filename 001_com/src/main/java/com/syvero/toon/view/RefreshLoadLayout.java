/*
 * Moves a header and a content view down together by mOffset while the user drags down at the top
 * of the content. Releasing at or past the header height enters refreshing and holds the header
 * open until finishRefresh. Scroll listeners on the content start a load when the end is reached,
 * and for a ListView a footer shows the loading view between tryStartLoad and finishLoad. Refresh
 * and load states share mFlags in separate bit ranges, and each range changes only through its
 * setter, which notifies the listener on real changes. Children are resolved lazily by
 * setupChildren, which runs from inflation, measuring and setAdapter.
 */
package com.syvero.toon.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。布局中有两个子视图时第一个是刷新头、第二个是内容
 * （RecyclerView、ListView 等）；只有一个子视图时它是内容，刷新头用默认的文字头。
 * <p>状态保存在一个整数里：刷新状态在 0xFF00 位（{@link #STATE_PTR_PULL}、
 * {@link #STATE_PTR_RELEASE}、{@link #STATE_PTR_REFRESHING}），加载状态在 0xFF000000 位
 * （{@link #STATE_PTL_LOADING}、{@link #STATE_PTL_NO_MORE}），用 {@link #getFlagMasked} 读取；
 * 状态变化回调给 {@link RefreshListener}/{@link ListLoadListener} 的 onStateChanged(新状态, 旧状态)。
 * 进入刷新或加载后由使用者调用 {@link #finishRefresh()} / {@link #finishLoad(boolean)} 结束。
 */
public class RefreshLoadLayout extends ViewGroup {

    /**
     * The two masks do not overlap, so refresh and load can be active together. For example,
     * refreshing while loading is 0x02000800.
     */
    public static final int MASK_PTR = 0x0000FF00;
    public static final int MASK_PTL = 0xFF000000;
    /**
     * Zero is the idle value for both ranges, so an idle check is always done on the masked value.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PTR_PULL = 0x0100;
    public static final int STATE_PTR_RELEASE = 0x0200;
    public static final int STATE_PTR_REFRESHING = 0x0800;
    public static final int STATE_PTL_LOADING = 0x02000000;
    public static final int STATE_PTL_NO_MORE = 0x04000000;

    /**
     * The header moves half the finger distance: a 100px drag changes the offset by 50px.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * 下拉刷新回调。
     */
    public interface RefreshListener {
        /**
         * 刷新头需要按状态更新时调用；返回 true 表示已自行更新，false 时使用默认文字。
         */
        boolean updateRefreshView(View refreshView, int state);

        /** 进入刷新状态。 */
        void onRefresh(RefreshLoadLayout parent);

        /**
         * Both states are masked refresh values only; load bits are never included.
         */
        void onStateChanged(RefreshLoadLayout parent, int newState, int oldState);
    }

    /**
     * 只关心部分回调时使用的空实现。
     */
    public static class EmptyRefreshListener implements RefreshListener {
        @Override
        public boolean updateRefreshView(View refreshView, int state) {
            return false;
        }

        @Override
        public void onRefresh(RefreshLoadLayout parent) {
        }

        @Override
        public void onStateChanged(RefreshLoadLayout parent, int newState, int oldState) {
        }
    }

    /**
     * 上拉加载回调。
     */
    public interface ListLoadListener {
        /** 列表底部“加载中”视图，返回 null 时用默认的文字。 */
        VH createListLoadViewHolder(ViewGroup parent);

        /** 进入加载状态。 */
        void onLoad(RefreshLoadLayout parent);

        /**
         * Both states are masked load values (idle, loading or no-more) only.
         */
        void onStateChanged(RefreshLoadLayout parent, int newState, int oldState);
    }

    /**
     * 列表底部“加载中”视图的持有者。
     */
    public static class VH {
        /**
         * A null itemView is treated like a null holder, and the default "loading" text is used
         * instead.
         */
        public final View itemView;

        public VH(View itemView) {
            this.itemView = itemView;
        }
    }

    private View mHeaderView;
    private View mContentView;
    /**
     * True only for the TextView built in setupChildren. setRefreshState relies on this before
     * casting the header to TextView.
     */
    private boolean mDefaultHeader;
    /**
     * Refreshed on each measure. It is the release threshold, the open position while refreshing,
     * and one third of the maximum drag.
     */
    private int mHeaderHeight;
    /**
     * Pixels by which header and content are pushed down. At 0 the header sits entirely above the
     * top edge.
     */
    private int mOffset;
    private int mFlags;

    private boolean mEnablePtr = true;
    /**
     * Off by default, so loading never starts until setIsEnablePtlOrPtll(true) is called.
     */
    private boolean mEnablePtl;
    private boolean mAllowLoadWhenRefreshing = true;
    private boolean mAllowRefreshWhenLoading = true;
    private boolean mHasMore = true;

    private RefreshListener mRefreshListener;
    private ListLoadListener mLoadListener;
    private ListAdapter mListAdapter;
    /**
     * Created at most once, and only for ListView content; for other content showFooter does
     * nothing.
     */
    private FrameLayout mFooter;

    private final int mTouchSlop;
    /**
     * mDownY is the start point for the touch-slop check. mLastY is the reference for each move's
     * delta.
     */
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /**
     * Kept so a new offset animation can cancel the running one.
     */
    private ValueAnimator mAnimator;

    public RefreshLoadLayout(Context context) {
        this(context, null);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupChildren();
    }

    private void setupChildren() {
        // Once a content view is found, later calls return here, so the default header is not
        // added twice and scroll watching is not attached twice.
        if (mContentView != null) {
            return;
        }
        if (getChildCount() >= 2) {
            mHeaderView = getChildAt(0);
            // Header is the first child and content the last; any children in between are neither
            // measured nor laid out.
            mContentView = getChildAt(getChildCount() - 1);
        } else if (getChildCount() == 1) {
            mContentView = getChildAt(0);
        }
        if (mHeaderView == null) {
            TextView header = new TextView(getContext());
            header.setGravity(Gravity.CENTER);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            header.setTextColor(0xFF999999);
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(60)));
            mHeaderView = header;
            mDefaultHeader = true;
            // Inserted at index 0 so the child order matches the header-then-content convention of
            // the two-child layout.
            addView(header, 0);
        }
        if (mContentView != null) {
            watchScroll(mContentView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Also runs here so children added in code, without inflation, are still picked up before
        // the first measure.
        setupChildren();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mContentView != null) {
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            // With wrap_content, the height follows the content only. The header is not counted
            // because it is laid out above the content.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = mContentView.getMeasuredHeight();
            }
        }
        if (mHeaderView != null) {
            LayoutParams lp = mHeaderView.getLayoutParams();
            // A header with a fixed positive height is measured exactly; match_parent or
            // wrap_content headers are measured to their natural height.
            int headerSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), headerSpec);
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (mHeaderView != null) {
            // The header's bottom edge follows mOffset. At offset 0 it occupies [-H, 0] and is off
            // screen; at offset H it occupies [0, H].
            mHeaderView.layout(0, mOffset - mHeaderHeight, width, mOffset);
        }
        if (mContentView != null) {
            // The content keeps its measured height and is shifted by mOffset, so its lower part
            // extends past the bottom while the header is open.
            mContentView.layout(0, mOffset, width, mOffset + mContentView.getMeasuredHeight());
        }
    }

    // ---------------------------------------------------------------- 设置

    public void setIsEnablePtr(boolean enable) {
        mEnablePtr = enable;
    }

    public void setIsEnablePtlOrPtll(boolean enable) {
        mEnablePtl = enable;
    }

    public void setAllowLoadWhenRefreshing(boolean allow) {
        mAllowLoadWhenRefreshing = allow;
    }

    public void setAllowRefreshWhenLoading(boolean allow) {
        mAllowRefreshWhenLoading = allow;
    }

    /**
     * Only clears a no-more state. Passing false does not change the state now, but tryStartLoad
     * checks mHasMore and will refuse to load.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (hasMore && (mFlags & MASK_PTL) == STATE_PTL_NO_MORE) {
            setLoadState(STATE_IDLE);
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setListLoadListener(ListLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * 内容是 ListView 时设置其适配器（同时加上底部“加载中”视图）。
     */
    public void setAdapter(ListAdapter adapter) {
        setupChildren();
        mListAdapter = adapter;
        // For non-ListView content the adapter is only stored and returned by getListViewAdapter.
        if (mContentView instanceof ListView) {
            ListView listView = (ListView) mContentView;
            // The footer is attached before the adapter is set, the order older ListView versions
            // require for footers.
            ensureFooter(listView);
            listView.setAdapter(adapter);
        }
    }

    public ListAdapter getListViewAdapter() {
        return mListAdapter;
    }

    /**
     * For example, getFlagMasked(MASK_PTR) == STATE_PTR_REFRESHING tests for an active refresh,
     * whatever the load bits hold.
     */
    public int getFlagMasked(int mask) {
        return mFlags & mask;
    }

    // ---------------------------------------------------------------- 结束

    /**
     * 结束刷新，收起刷新头。
     */
    public void finishRefresh() {
        // The listener is notified only if the state was not already idle, but the header is
        // collapsed either way.
        if ((mFlags & MASK_PTR) != STATE_IDLE) {
            setRefreshState(STATE_IDLE);
        }
        animateOffsetTo(0);
    }

    /**
     * 结束加载；hasMore 为 false 时进入“没有更多”状态，不再触发加载。
     */
    public void finishLoad(boolean hasMore) {
        // Hides the footer before changing state. No-more blocks tryStartLoad, which starts only
        // from idle, until setHasMore(true) resets it.
        mHasMore = hasMore;
        showFooter(false);
        setLoadState(hasMore ? STATE_IDLE : STATE_PTL_NO_MORE);
    }

    // ---------------------------------------------------------------- 下拉

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Decides whether to take the gesture away from the content. Once this returns true, the
        // following events go to onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only on a downward move past the slop, when refresh is allowed and
                // the content is already at its top. Resetting mLastY makes the first drag delta
                // start here, so the header does not jump by the slop distance.
                if (!mDragging && ev.getY() - mDownY > mTouchSlop && canStartRefresh()
                        && (mContentView == null || !mContentView.canScrollVertically(-1))) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN keeps the gesture here when no child consumes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                // New offset = old + delta × 0.5, clamped to [0, 3H]. For example, with H = 180,
                // offset 100 and a 40px move, the result is 120. Dragging back up lowers the
                // offset, but not below 0.
                int offset = (int) (mOffset + (ev.getY() - mLastY) * DRAG_RATE);
                mLastY = ev.getY();
                setOffset(Math.max(0, Math.min(offset, mHeaderHeight * 3)));
                // The state is recomputed on every move. setRefreshState ignores repeats, so the
                // listener sees only the crossings of the header height.
                setRefreshState(mOffset >= mHeaderHeight ? STATE_PTR_RELEASE : STATE_PTR_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                // Release state starts a refresh. Any other state returns to idle and collapses
                // the header.
                if ((mFlags & MASK_PTR) == STATE_PTR_RELEASE) {
                    startRefresh();
                } else {
                    setRefreshState(STATE_IDLE);
                    animateOffsetTo(0);
                }
                return true;
            default:
                return false;
        }
    }

    private boolean canStartRefresh() {
        // No new pull while already refreshing. During a load, a pull is allowed only if
        // mAllowRefreshWhenLoading is set.
        if (!mEnablePtr || (mFlags & MASK_PTR) == STATE_PTR_REFRESHING) {
            return false;
        }
        return mAllowRefreshWhenLoading || (mFlags & MASK_PTL) != STATE_PTL_LOADING;
    }

    private void startRefresh() {
        // The header is animated fully open. The state is set before onRefresh, so the listener
        // already sees refreshing through getFlagMasked.
        animateOffsetTo(mHeaderHeight);
        setRefreshState(STATE_PTR_REFRESHING);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void setRefreshState(int state) {
        int old = mFlags & MASK_PTR;
        if (old == state) {
            return;
        }
        // Replaces only the refresh bits and leaves the load bits as they are.
        mFlags = (mFlags & ~MASK_PTR) | state;
        boolean handled = mRefreshListener != null && mRefreshListener.updateRefreshView(mHeaderView, state);
        // Default text is used only when the listener did not handle the update and the header is
        // the built-in TextView. Idle and pull share the "pull down" text.
        if (!handled && mDefaultHeader) {
            ((TextView) mHeaderView).setText(state == STATE_PTR_REFRESHING ? "正在刷新…"
                    : state == STATE_PTR_RELEASE ? "松开立即刷新" : "下拉刷新");
        }
        if (mRefreshListener != null) {
            mRefreshListener.onStateChanged(this, state, old);
        }
    }

    private void setOffset(int offset) {
        if (offset != mOffset) {
            mOffset = offset;
            // The position is applied in onLayout from mOffset, so a layout pass is needed, not
            // just a redraw.
            requestLayout();
            invalidate();
        }
    }

    private void animateOffsetTo(int target) {
        if (mAnimator != null) {
            // The cancel comes before the equality check, so a running animation stops even when
            // the offset is already at the target.
            mAnimator.cancel();
        }
        if (mOffset == target) {
            return;
        }
        // Animates over 200ms, calling setOffset on every frame.
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    // ---------------------------------------------------------------- 上拉加载

    private void watchScroll(View content) {
        // RecyclerView gets an extra listener alongside its existing ones. For AbsListView,
        // setOnScrollListener replaces any listener set before. Other content types never start a
        // load.
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls (dy > 0) that reach the bottom count, so content that
                    // cannot scroll never starts a load here.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        tryStartLoad();
                    }
                }
            });
        } else if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last item is visible. For example, first 10 + visible 5 >=
                    // total 15 starts a load.
                    if (totalItemCount > 0 && visibleItemCount > 0
                            && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        tryStartLoad();
                    }
                }
            });
        }
    }

    private void tryStartLoad() {
        // Requires the load state to be exactly idle. Loading and no-more both block, so repeated
        // scroll callbacks during a load do not call onLoad again.
        if (!mEnablePtl || !mHasMore || mLoadListener == null || (mFlags & MASK_PTL) != STATE_IDLE) {
            return;
        }
        if (!mAllowLoadWhenRefreshing && (mFlags & MASK_PTR) == STATE_PTR_REFRESHING) {
            return;
        }
        // Shows the footer, sets loading, then calls the listener, so the listener already sees
        // the loading state. finishLoad undoes the first two steps.
        showFooter(true);
        setLoadState(STATE_PTL_LOADING);
        mLoadListener.onLoad(this);
    }

    private void setLoadState(int state) {
        int old = mFlags & MASK_PTL;
        if (old == state) {
            return;
        }
        // Replaces only the load bits and leaves the refresh bits as they are.
        mFlags = (mFlags & ~MASK_PTL) | state;
        if (mLoadListener != null) {
            mLoadListener.onStateChanged(this, state, old);
        }
    }

    private void ensureFooter(ListView listView) {
        if (mFooter != null) {
            return;
        }
        mFooter = new FrameLayout(getContext());
        // The holder is asked for with this layout as parent, even though its view is then placed
        // inside mFooter.
        VH holder = mLoadListener != null ? mLoadListener.createListLoadViewHolder(this) : null;
        View content;
        if (holder != null && holder.itemView != null) {
            content = holder.itemView;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(0xFF999999);
            text.setText("正在加载…");
            text.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
            content = text;
        }
        // Only the inner content is hidden. The footer frame stays in the list and is added as not
        // selectable.
        content.setVisibility(GONE);
        mFooter.addView(content);
        listView.addFooterView(mFooter, null, false);
    }

    private void showFooter(boolean show) {
        // Toggles only the first child. Does nothing when no footer has been created.
        if (mFooter != null && mFooter.getChildCount() > 0) {
            mFooter.getChildAt(0).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates the float. For example, 60dp at density 1.5 gives
        // 90.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
