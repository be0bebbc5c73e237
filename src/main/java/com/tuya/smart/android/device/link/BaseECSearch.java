package com.tuya.smart.android.device.link;

import android.content.Context;

import com.tuya.smart.android.mvp.presenter.BasePresenter;

/**
 * Base of the EZ searches. A search reports each gateway it finds to the ActiveGWListener.
 */
public abstract class BaseECSearch extends BasePresenter {
    public interface ActiveGWListener {
        void activeGW(String gwId);
    }

    protected ActiveGWListener mActiveListener;

    public BaseECSearch(Context context) {
        super(context);
    }

    public void setActiveGWListener(ActiveGWListener listener) {
        mActiveListener = listener;
    }

    public abstract void startSearch();

    public abstract void stopSearch();
}
