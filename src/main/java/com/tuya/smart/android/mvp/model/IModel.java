/*
 * Declares onDestroy, the one method each IModel implementation provides.
 */
package com.tuya.smart.android.mvp.model;

public interface IModel {
    void onDestroy();
}
