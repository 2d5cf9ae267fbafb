/*
 * Holds three strings, named fat, uat and prd, set by the constructor.
 */
package ctrip.android.tour.config;

public class Env {
    public String fat, uat, prd;

    public Env(String fat, String uat, String prd) {
        this.fat = fat;
        this.uat = uat;
        this.prd = prd;
    }
}
