/*
 * Version-check result: string fields start empty and force starts false; GetVersionSender sets
 * all six.
 */
package ctrip.vbooking.link.vbk.model;

public class versionModel {
    public String timestamp = "";
    public String version = "";
    public String description = "";
    public String url = "";
    public String androidurl = "";
    public boolean force;
}
