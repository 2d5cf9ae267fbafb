/*
 * Inflates its layout straight into itself and sizes itself as a square a quarter of the screen
 * wide. The check state is kept in mChecked and mirrored to the mark's selected state, not a
 * checked state.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.vbooking.link.vbk.R;

/**
 * One cell of the picture grid: the picture and a check mark that the select panel toggles.
 */
public class CheckedGridItemView extends FrameLayout {

    private ImageView mImageView;
    private ImageView mCheckView;
    private boolean mChecked;

    public CheckedGridItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.checked_grid_item, this, true);
        int size = context.getResources().getDisplayMetrics().widthPixels / 4;
        // AbsListView.LayoutParams means this cell belongs in a GridView or another AbsListView.
        // On a screen 1080 pixels wide, each cell is 270 by 270.
        setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
        mImageView = (ImageView) findViewById(R.id.album_cover);
        mCheckView = (ImageView) findViewById(R.id.itinerary_album_select_hint);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        mCheckView.setSelected(checked);
    }

    public boolean isChecked() {
        return mChecked;
    }
}
