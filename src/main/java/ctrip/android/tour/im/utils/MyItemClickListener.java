/*
 * Callback reporting a clicked item view and its list position.
 */
package ctrip.android.tour.im.utils;

import android.view.View;

public interface MyItemClickListener {  
	  
    public void onItemClick(View view, int postion);  
}
