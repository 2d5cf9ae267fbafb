/*
 * Caches a goods card's image, title, description and send button with its layout, without the
 * avatar and status views of BaseHolder.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardMsgGoodsHolder {
        public ImageView image;
        public TextView titleText;
        public TextView descText;
        public LinearLayout sendLinear;
        public Button sendBtn;
}
