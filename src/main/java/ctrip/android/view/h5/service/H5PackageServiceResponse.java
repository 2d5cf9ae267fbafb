/*
 * Holds the package entries returned for a list request; its service code matches the V2 request,
 * 95009702.
 */
package ctrip.android.view.h5.service;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * Answer to both package list requests.
 */
public class H5PackageServiceResponse extends CtripBusinessBean {
    public ArrayList<H5PackageModel> hybridPackageModels = new ArrayList<H5PackageModel>();

    public H5PackageServiceResponse() {
        this.realServiceCode = "95009702";
    }
}
