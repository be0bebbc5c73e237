package refreshswipemenulistview;

/**
 * The buttons of one row's swipe menu in a PullToRefreshSwipeMenuListView (same behaviour as
 * swipemenulistview.SwipeMenu, whose row code both lists share).
 */
public class SwipeMenu extends swipemenulistview.SwipeMenu {
}
