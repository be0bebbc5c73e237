package swipemenulistview;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * The swipe-menu part shared by SwipeMenuListView and
 * refreshswipemenulistview.PullToRefreshSwipeMenuListView. It wraps the list's adapter so that
 * every row carries its menu, and turns a horizontal drag on a row into opening or closing that
 * row's menu. The list forwards its touch events here first; while a call returns true the
 * gesture is the menu's and the list must not act on it.
 */
public abstract class SwipeMenuSupport {
    private static final int UNDECIDED = 0, SWIPING = 1, OTHER = 2, CLOSING = 3;
    private final ListView mList;
    private final int mSlop;
    private int mMode;
    private float mDownX, mDownY;
    private int mStartOffset;
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuSupport(ListView list) {
        mList = list;
        mSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /** A new menu filled by the list's creator, or null while the list has none. */
    protected abstract SwipeMenu createMenu();

    /** A tap on item index of the menu of the row at this list position (header views counted). */
    protected abstract void onMenuItemClick(int position, SwipeMenu menu, int index);

    public ListAdapter wrap(final ListAdapter adapter) {
        return new WrapperListAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SwipeMenuLayout row = (SwipeMenuLayout) convertView;
                if (row == null) {
                    row = new SwipeMenuLayout(mList.getContext());
                } else {
                    // A recycled view now shows another item, so it starts closed.
                    if (row == mOpenRow) {
                        mOpenRow = null;
                    }
                    row.setOffset(0);
                }
                row.setContent(adapter.getView(position, row.getContent(), parent));
                // Looked up here, not in setAdapter: the callers set the creator after the adapter.
                if (row.getMenu() == null) {
                    SwipeMenu menu = createMenu();
                    if (menu != null) {
                        row.setMenu(menu, mMenuClick);
                    }
                }
                return row;
            }

            @Override
            public ListAdapter getWrappedAdapter() {
                return adapter;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return adapter.areAllItemsEnabled();
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public boolean isEmpty() {
                return adapter.isEmpty();
            }
        };
    }

    private final View.OnClickListener mMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            SwipeMenuLayout row = (SwipeMenuLayout) button.getParent().getParent();
            row.smoothOpen(false);
            mOpenRow = null;
            onMenuItemClick(mList.getPositionForView(row), row.getMenu(), (Integer) button.getTag());
        }
    };

    /** Takes a drag that has turned horizontal away from the row's children (the menu buttons). */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return move(ev);
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // A touch anywhere but on a menu button closes the open menu, and does nothing else.
                if (mOpenRow != null) {
                    mOpenRow.smoothOpen(false);
                    mOpenRow = null;
                    mMode = CLOSING;
                }
                return mMode == CLOSING;
            case MotionEvent.ACTION_MOVE:
                return move(ev) || mMode == CLOSING;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == SWIPING) {
                    boolean open = mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2;
                    mTouchRow.smoothOpen(open);
                    mOpenRow = open ? mTouchRow : null;
                }
                boolean used = mMode == SWIPING || mMode == CLOSING;
                mMode = UNDECIDED;
                return used;
        }
        return mMode == SWIPING || mMode == CLOSING;
    }

    private void down(MotionEvent ev) {
        mMode = UNDECIDED;
        mDownX = ev.getX();
        mDownY = ev.getY();
        int position = mList.pointToPosition((int) mDownX, (int) mDownY);
        View child = mList.getChildAt(position - mList.getFirstVisiblePosition());
        mTouchRow = position != ListView.INVALID_POSITION && child instanceof SwipeMenuLayout
                && ((SwipeMenuLayout) child).getMenu() != null ? (SwipeMenuLayout) child : null;
        mStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
    }

    private boolean move(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (mMode == UNDECIDED && mTouchRow != null) {
            if (Math.abs(ev.getY() - mDownY) > mSlop) {
                mMode = OTHER;
            } else if (Math.abs(dx) > mSlop) {
                mMode = SWIPING;
                mList.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mMode != SWIPING) {
            return false;
        }
        mTouchRow.setOffset((int) (mStartOffset - dx));
        return true;
    }
}
