package swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A list row: the adapter's view with the row's menu laid out just past its right edge. Sliding
 * both left by the offset (0 = closed, menu width = open) reveals the menu.
 */
class SwipeMenuLayout extends ViewGroup {
    private View mContent;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private int mMenuWidth;
    private int mOffset;

    SwipeMenuLayout(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    View getContent() {
        return mContent;
    }

    void setContent(View content) {
        if (content == mContent) {
            return;
        }
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        // Keeps the row height the adapter's layout asks for (a fixed height or wrap_content).
        LayoutParams lp = content.getLayoutParams();
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        content.setTranslationX(-mOffset);
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    /** Builds one button per menu item, left to right; each button's tag is its index. */
    void setMenu(SwipeMenu menu, OnClickListener onItemClick) {
        mMenu = menu;
        mMenuView = new LinearLayout(getContext());
        mMenuWidth = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            button.setBackground(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setTag(i);
            button.setOnClickListener(onItemClick);
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView);
        mMenuView.setTranslationX(-mOffset);
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    int getOffset() {
        return mOffset;
    }

    /** Moves the row at once (while dragging, or when the view is bound to another row). */
    void setOffset(int offset) {
        mOffset = Math.max(0, Math.min(mMenuWidth, offset));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
            getChildAt(i).setTranslationX(-mOffset);
        }
    }

    /** Slides the row fully open or closed. */
    void smoothOpen(boolean open) {
        mOffset = open ? mMenuWidth : 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationX(-mOffset).setDuration(150);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mContent.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
        int height = mContent.getMeasuredHeight();
        if (mMenuView != null) {
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContent.layout(0, 0, r - l, b - t);
        if (mMenuView != null) {
            mMenuView.layout(r - l, 0, r - l + mMenuWidth, b - t);
        }
    }
}
