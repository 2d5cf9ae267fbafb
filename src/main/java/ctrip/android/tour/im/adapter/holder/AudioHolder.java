/*
 * Caches the views of one audio chat row: recording length frame, duration text, animation view
 * and unread marker.
 */
package ctrip.android.tour.im.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class AudioHolder extends BaseHolder{
        public FrameLayout recorderLengthLayout;
        public TextView recorderTimeTv;
        public View recorderAnimV;
        public TextView text;
        public ImageView audio_unread_message;
}
