package com.tuya.smart.android.network.bean;

/**
 * Result of calls whose answer carries nothing the caller reads (e.g. logout).
 */
public class ResultBean {
}
