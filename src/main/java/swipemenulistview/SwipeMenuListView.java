package swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show a menu built by a SwipeMenuCreator. Taps on the row
 * still reach the OnItemClickListener; taps on a menu button reach the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final SwipeMenuSupport mSwipe = new SwipeMenuSupport(this) {
        @Override
        protected SwipeMenu createMenu() {
            if (mMenuCreator == null) {
                return null;
            }
            SwipeMenu menu = new SwipeMenu();
            mMenuCreator.create(menu);
            return menu;
        }

        @Override
        protected void onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
            }
        }
    };

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(mSwipe.wrap(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSwipe.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSwipe.onTouchEvent(ev)) {
            // The list lets go of the gesture (no scroll, no press, no item click).
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
