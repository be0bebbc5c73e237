/*
 * Wires a ListView to two touch consumers. SwipeMenuSupport sees events first and owns horizontal
 * drags on rows, and pull() turns vertical drags at either end of the list into header or footer
 * padding. The constructor builds both wrappers once and fixes their heights. The touch code
 * shares mHeaderVisible, mFooterPull, mRefreshing and mLoading with stopRefresh() and
 * stopLoadMore(). Once onRefresh() or onLoadMore() has run, the matching stop call must follow
 * before that pull can fire again.
 */
package refreshswipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldato.inkbirdsmartcontroller.R;

import swipemenulistview.SwipeMenuSupport;

/**
 * A swipe-menu ListView with pull to refresh and pull to load more. Pulling down at the top opens
 * the xlistview_header; let go past its height and onRefresh() runs until stopRefresh(). Pulling
 * up at the end stretches the xlistview_footer; let go past its height and onLoadMore() runs
 * until stopLoadMore(). Item and menu positions are list positions, the header counted (the
 * first item is position 1), so getAdapter().getItem(position) finds the item.
 */
public class PullToRefreshSwipeMenuListView extends ListView {
    /**
     * The states only set what the header or footer shows: the hint before the threshold, the
     * ready hint past it, and the progress bar while the listener's work runs.
     */
    private static final int NORMAL = 0, READY = 1, LOADING = 2;
    /** Pull distance per finger distance. */
    private static final float DRAG_RATE = 1.8f;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private IXListViewListener mListener;
    /**
     * The creator is read each time a row is built, so a null creator leaves rows without a menu.
     * The cast at the click is valid because createMenu builds this package's SwipeMenu.
     */
    private final SwipeMenuSupport mSwipe = new SwipeMenuSupport(this) {
        @Override
        protected swipemenulistview.SwipeMenu createMenu() {
            if (mMenuCreator == null) {
                return null;
            }
            SwipeMenu menu = new SwipeMenu();
            mMenuCreator.create(menu);
            return menu;
        }

        @Override
        protected void onMenuItemClick(int position, swipemenulistview.SwipeMenu menu, int index) {
            if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener.onMenuItemClick(position, (SwipeMenu) menu, index);
            }
        }
    };

    // The inflated layouts sit in plain LinearLayouts whose top (header) or bottom (footer)
    // padding shows them partly, so any xlistview_header / xlistview_footer layout works.
    private final LinearLayout mHeader, mFooter;
    private final View mHeaderContent, mFooterContent, mHeaderArrow, mHeaderProgress, mFooterProgress;
    private final TextView mHeaderHint, mHeaderTime, mFooterHint;
    /**
     * mPulling is true from the first move that stretches the header or footer until the finger
     * lifts, and it keeps the swipe code out of that gesture.
     */
    private boolean mPullRefresh, mPullLoad, mRefreshing, mLoading, mPulling;
    private float mLastY;
    /**
     * Measured once in the constructor, these are the release thresholds and the header's fully
     * open height.
     */
    private final int mHeaderHeight, mFooterHeight;
    /**
     * mHeaderVisible counts the header pixels on screen, and mFooterPull counts the blank pixels
     * added below the footer. Both are kept at zero or above.
     */
    private int mHeaderVisible, mFooterPull;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeader = new LinearLayout(context);
        inflater.inflate(R.layout.xlistview_header, mHeader);
        mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
        mFooter = new LinearLayout(context);
        inflater.inflate(R.layout.xlistview_footer, mFooter);
        mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
        // Measuring with UNSPECIFIED before the views are attached gives each layout's natural
        // height.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeader.measure(unspecified, unspecified);
        mHeaderHeight = mHeader.getMeasuredHeight();
        mFooter.measure(unspecified, unspecified);
        mFooterHeight = mFooter.getMeasuredHeight();
        addHeaderView(mHeader);
        addFooterView(mFooter);
        // A top padding of minus the full height pushes the header out of view.
        setHeaderVisible(0);
        setHeaderState(NORMAL);
        setFooterState(NORMAL);
        setPullRefreshEnable(false);
        setPullLoadEnable(false);
        setRefreshTime(RefreshTime.getRefreshTime(context));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
        // INVISIBLE keeps the header content's size, so the padding arithmetic still fits it,
        // while GONE drops the footer content's space at the list end.
        mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Only the shown text changes. RefreshTime.setRefreshTime stores the value the constructor
     * reads next time.
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /** Closes the header after a refresh. */
    public void stopRefresh() {
        // Without a refresh running, nothing changes, so a header the user is still pulling is not
        // collapsed.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderState(NORMAL);
            setHeaderVisible(0);
        }
    }

    /** Puts the footer back to its hint after a load. */
    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            setFooterState(NORMAL);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(mSwipe.wrap(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here too, because when a child takes the down event this view's
            // onTouchEvent may first see a move, and dy would otherwise jump.
            mLastY = ev.getRawY();
        }
        return mSwipe.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a pull owns the gesture, the swipe code is skipped. Otherwise pull() runs only
        // when the swipe code does not claim the event.
        if ((!mPulling && mSwipe.onTouchEvent(ev)) || pull(ev)) {
            // The list lets go of the gesture (no scroll, no press, no item click).
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Stretches the header or footer while the list sits at its top or end; true while it does. */
    private boolean pull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a finger moving 90 px down gives dy = 90 / 1.8 = 50 px of pull.
                float dy = (ev.getRawY() - mLastY) / DRAG_RATE;
                mLastY = ev.getRawY();
                // Once part of the header shows, upward moves shrink it too. For example, with 40
                // px visible and dy = -50, the clamp sets it to 0.
                if (mPullRefresh && getFirstVisiblePosition() == 0 && (mHeaderVisible > 0 || dy > 0)) {
                    setHeaderVisible((int) (mHeaderVisible + dy));
                    if (!mRefreshing) {
                        // During a refresh, only the height follows the finger, and the hint stays
                        // on loading.
                        setHeaderState(mHeaderVisible > mHeaderHeight ? READY : NORMAL);
                    }
                    // Pins the list to its top, so the growing padding does not scroll it away.
                    setSelection(0);
                    mPulling = true;
                } else if (mPullLoad && getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || dy < 0)) {
                    setFooterPull((int) (mFooterPull - dy));
                    if (!mLoading) {
                        setFooterState(mFooterPull > mFooterHeight ? READY : NORMAL);
                    }
                    setSelection(getCount() - 1);
                    mPulling = true;
                }
                // Stays true for the rest of the gesture even when a later move stretches nothing,
                // so the list keeps being cancelled.
                return mPulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderVisible > 0) {
                    // With a 100 px header, a release at 130 px starts a refresh and settles at
                    // 100 px, while a release at 80 px closes the header to 0.
                    if (mPullRefresh && !mRefreshing && mHeaderVisible > mHeaderHeight) {
                        mRefreshing = true;
                        setHeaderState(LOADING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    setHeaderVisible(mRefreshing ? mHeaderHeight : 0);
                }
                // The footer always springs back to 0, and only its state shows that a load runs.
                if (mFooterPull > 0) {
                    if (mPullLoad && !mLoading && mFooterPull > mFooterHeight) {
                        mLoading = true;
                        setFooterState(LOADING);
                        if (mListener != null) {
                            mListener.onLoadMore();
                        }
                    }
                    setFooterPull(0);
                }
                // Returning true makes onTouchEvent cancel the list's own handling, so releasing a
                // pull does not click the item under the finger.
                boolean pulled = mPulling;
                mPulling = false;
                return pulled;
        }
        return false;
    }

    /** Shows the bottom `height` pixels of the header. */
    private void setHeaderVisible(int height) {
        // For example, a 100 px header with 30 px visible gets a top padding of -70, which shows
        // its bottom 30 px.
        mHeaderVisible = Math.max(0, height);
        mHeader.setPadding(0, mHeaderVisible - mHeaderHeight, 0, 0);
    }

    private void setFooterPull(int height) {
        mFooterPull = Math.max(0, height);
        mFooter.setPadding(0, 0, 0, mFooterPull);
    }

    private void setHeaderState(int state) {
        // The arrow flips in the ready state and gives way to the progress bar while loading.
        mHeaderArrow.setVisibility(state == LOADING ? INVISIBLE : VISIBLE);
        mHeaderArrow.setRotation(state == READY ? 180 : 0);
        mHeaderProgress.setVisibility(state == LOADING ? VISIBLE : INVISIBLE);
        mHeaderHint.setText(state == NORMAL ? R.string.xlistview_header_hint_normal
                : state == READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == LOADING ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the hint's space, so the footer does not jump while the
        // progress bar shows.
        mFooterHint.setVisibility(state == LOADING ? INVISIBLE : VISIBLE);
        mFooterHint.setText(state == READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    /**
     * onRefresh fires once per release past the threshold. Until stopRefresh() is called,
     * mRefreshing blocks any further refresh, and the same holds for onLoadMore and
     * stopLoadMore().
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
