/*
 * Plain holder with public fields; strings start empty and both flags false, so an unfilled model
 * reads as no update.
 */
package ctrip.business.viewmodel;

/**
 * What the boot service reported at start: server time and whether a newer app version exists.
 */
public class BootServiceDataModel {
    public String localDateTime = "";
    public String serverVersion = "";
    public String updateRemark = "";
    public String updateURL = "";
    public String remarkTitle = "";
    public boolean isNeedUpdate = false;
    public boolean isForceUpdate = false;
}
