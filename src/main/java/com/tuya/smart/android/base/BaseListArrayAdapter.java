package com.tuya.smart.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's list, kept by reference: changes the caller makes to it show
 * after notifyDataSetChanged(). Each row's view is inflated once and its ViewHolder kept as tag.
 */
public abstract class BaseListArrayAdapter<T> extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private List<T> mData;
    private int mCurrentPosition;

    public BaseListArrayAdapter(Context context, int layoutResId, List<T> data) {
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mData = data;
    }

    protected abstract ViewHolder view2Holder(View convertView);

    protected abstract void bindView(ViewHolder holder, T data);

    /**
     * Replaces the rows and redraws.
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Position of the row being bound now.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            holder = view2Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        mCurrentPosition = position;
        bindView(holder, getItem(position));
        return convertView;
    }
}
