package com.tuya.smart.android.base;

import android.view.View;

/**
 * Holds one row view of a BaseListArrayAdapter; subclasses find their child views in it and fill
 * them in initData.
 */
public abstract class ViewHolder<T> {
    protected final View mContentView;

    public ViewHolder(View contentView) {
        mContentView = contentView;
    }

    public abstract void initData(T data);
}
