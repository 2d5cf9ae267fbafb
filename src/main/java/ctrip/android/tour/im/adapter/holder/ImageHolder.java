/*
 * Adds an image chat row's OverlayImageView and otherImageUid text to the base row views.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.TextView;

import ctrip.android.tour.im.utils.OverlayImageView;

public class ImageHolder extends BaseHolder {
        public OverlayImageView image;
        public TextView otherImageUid;
}
