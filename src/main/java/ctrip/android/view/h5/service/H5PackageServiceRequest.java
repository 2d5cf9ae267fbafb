/*
 * Request bean for the package list, sending the client's data version, original data version and
 * build id under service code 95009701.
 */
package ctrip.android.view.h5.service;

import ctrip.business.CtripBusinessBean;

/**
 * Hybrid package list request: every package newer than dataVersion for this build.
 */
public class H5PackageServiceRequest extends CtripBusinessBean {
    public int dataVersion;
    public int originalDataVersion;
    public String buildId = "";

    public H5PackageServiceRequest() {
        this.realServiceCode = "95009701";
    }
}
