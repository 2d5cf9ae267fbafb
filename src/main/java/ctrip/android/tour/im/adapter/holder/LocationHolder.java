/*
 * Adds a location row's image, address text and otherLocationUid text to the base row views.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class LocationHolder extends BaseHolder {
    public TextView otherLocationUid;
    public ImageView ivLocation;
    public TextView tvLocationAddress;
}
