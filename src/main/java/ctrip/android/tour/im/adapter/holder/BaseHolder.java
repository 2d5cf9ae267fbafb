/*
 * Caches the views shared by chat rows: avatar, text, status icon and the avatardirector layout.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseHolder {
        public ImageView avatar;
        public TextView text;
        public ImageView status;
        public LinearLayout avatardirector;
}
