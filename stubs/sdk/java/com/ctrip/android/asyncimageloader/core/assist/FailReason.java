// Stand-in for the maker's re-package of Universal Image Loader
// (com.ctrip.android.asyncimageloader, served by no registry): why a load failed, as Universal
// Image Loader reports it.
package com.ctrip.android.asyncimageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
