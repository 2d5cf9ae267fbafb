/*
 * Per-product entry of requestList in the V2 request, naming the product and its two package ids.
 */
package ctrip.android.view.h5.service;

import ctrip.business.CtripBusinessBean;

/**
 * One product in the package list request: the package id built into the APK and the newest one
 * already downloaded.
 */
public class H5RequestPackageModel extends CtripBusinessBean {
    public String productName = "";
    public int packageInfoID;
    public int newestPackageInfoID;
}
