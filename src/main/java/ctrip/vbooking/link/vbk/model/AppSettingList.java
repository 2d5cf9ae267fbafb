/*
 * Holds one app setting: a string key and its version payload.
 */
package ctrip.vbooking.link.vbk.model;

public class AppSettingList {
    public String Key = "";
    public versionModel Value;
}
