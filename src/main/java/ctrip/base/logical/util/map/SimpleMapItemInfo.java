/*
 * Plain serializable holder, so a list of points can travel inside an intent extra.
 */
package ctrip.base.logical.util.map;

import java.io.Serializable;

/**
 * One point of interest shown on a map screen.
 */
public class SimpleMapItemInfo implements Serializable {
    public double latitude;
    public double longitude;
    public String title;
    public String subTitle;
}
