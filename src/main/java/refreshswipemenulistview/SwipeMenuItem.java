package refreshswipemenulistview;

import android.content.Context;

/**
 * One button of a row's swipe menu in a PullToRefreshSwipeMenuListView: a background, a width in
 * pixels and an icon (see swipemenulistview.SwipeMenuItem).
 */
public class SwipeMenuItem extends swipemenulistview.SwipeMenuItem {
    public SwipeMenuItem(Context context) {
        super(context);
    }
}
