/*
 * Second form of the package list request: it adds an environment code and, per product, the
 * built-in and newest downloaded package ids, and is sent under service code 95009702.
 */
package ctrip.android.view.h5.service;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * Hybrid package list request with the per-product package ids the app holds.
 */
public class H5PackageServiceRequestV2 extends CtripBusinessBean {
    public int dataVersion;
    public int originalDataVersion;
    public String buildId = "";
    public String envCode = "";
    public ArrayList<H5RequestPackageModel> requestList = new ArrayList<H5RequestPackageModel>();

    public H5PackageServiceRequestV2() {
        this.realServiceCode = "95009702";
    }
}
