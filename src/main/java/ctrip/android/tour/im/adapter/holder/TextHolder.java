/*
 * Adds the otherUid text view to the base views for text rows.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.TextView;

public class TextHolder extends BaseHolder{
    public TextView otherUid;
}
