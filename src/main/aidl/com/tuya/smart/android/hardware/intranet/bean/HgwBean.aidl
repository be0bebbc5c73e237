package com.tuya.smart.android.hardware.intranet.bean;

parcelable HgwBean;
