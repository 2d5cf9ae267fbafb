/*
 * Adds a card row's views to the base ones: tip, description and type texts, an image, the
 * linkCard layout and otherCardUid.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CardHolder extends BaseHolder{
    public TextView texttips;
    public RelativeLayout linkCard;
    public ImageView image;
    public TextView textdesc;
    public TextView texttype;
    public TextView otherCardUid;
}
