/*
 * Image view for chat image bubbles that sizes itself from its bitmap and paints a nine-patch
 * overlay on top. onMeasure keeps the bitmap's aspect ratio while clamping its longer side to
 * between 100dp and 180dp, and gives nine-patch drawables a fixed 100dp square. onDraw draws the
 * image first and then stretches the overlay across the whole view.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ctrip.android.tour.R;

/**
 * 因为需要对消息气泡的 原图气泡进行蒙层处理，所以自定义imageView
 * 虽然这里的Overlay可以自定义，但不建议进行代码调用自定义。
 */
public class OverlayImageView extends ImageView{
	/**
	 * The overlay drawable comes from a layout attribute and defaults to a gray bubble. onDraw
	 * casts it to NinePatchDrawable, so it must be a nine-patch.
	 */
	private int overImageResId;

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//增加自定义缺省的overlay图片
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.cttour_chat_OverlayImageView);
        //识别并获取所有属性
		overImageResId = array.getResourceId(R.styleable.cttour_chat_OverlayImageView_cttour_chat_overlay_src, R.drawable.cttour_chat_chat_bg_image_gray_message);
        array.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//定义单边最大最小值
		final float MAX_SIZE = 180f;
		final float MIN_SIZE = 100f;
		int newWidth = 0;
		int newHeight = 0;		
		
		Drawable drawable = this.getDrawable();
		if (drawable == null) { 
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else {
			if (drawable instanceof BitmapDrawable) { 
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				//源图宽度和高度
				float originWidth = bitmap.getWidth();
				float originHeight = bitmap.getHeight();
				// At density 2, maxSize is 360 px and minSize is 200 px.
				float maxSize = MAX_SIZE * getResources().getDisplayMetrics().density; // 180dp对应的pixel
				float minSize = MIN_SIZE * getResources().getDisplayMetrics().density;
				//最大 宽或高180dp 最小宽或高100dp
				if (originWidth >= originHeight) {
					//最大宽度 180dp
					if (originWidth > maxSize) {
						// Scaling follows the longer side. At density 2, an 800x600 bitmap becomes
						// 360x270 and a 100x50 bitmap becomes 200x100.
						newWidth = (int)(maxSize + 0.5f);
						newHeight = (int)(maxSize/originWidth*originHeight + 0.5f);
					}
					//最小宽度 100dp
					if (originWidth < minSize) {
						newWidth = (int)(minSize + 0.5f);
						newHeight = (int)(minSize/originWidth*originHeight + 0.5f);
					}
				}
				else {
					//最大高度
					if (originHeight > maxSize) {
						newHeight = (int)(maxSize + 0.5f);
						newWidth = (int)(originWidth/originHeight*maxSize + 0.5f);
					}
					//最小高度
					if (originHeight < minSize) {
						newHeight = (int)(minSize + 0.5f);
						newWidth = (int)(originWidth/originHeight*minSize + 0.5f);
					}
				}
				
				// Both values still zero means the longer side is already in range, so default
				// measuring applies. The incoming measure specs are ignored whenever a clamped
				// size is set.
				if (newWidth == 0 && newHeight == 0)
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				else
					setMeasuredDimension(newWidth, newHeight);
			}
			else if (drawable instanceof NinePatchDrawable) {
				//点九图固定为100dp见方
				int size = (int) (getResources().getDisplayMetrics().density * 100 + 0.5f);
				setMeasuredDimension(size, size);
			}
			else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        Paint paint = new Paint();  
        // The overlay is painted into an offscreen bitmap the size of the view, then drawn at the
        // origin on top of the image that super.onDraw has already drawn.
        Bitmap stickerBmp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_4444);  
        Canvas canvasTemp = new Canvas(stickerBmp);  
        NinePatchDrawable drawable = (NinePatchDrawable) getResources().getDrawable(overImageResId);  
        drawable.setBounds(0,0, this.getWidth(), this.getHeight());  
  
        drawable.draw(canvasTemp);  
  
        Matrix matrix = new Matrix();  
        matrix.postScale(1, 1);  
        canvas.drawBitmap(stickerBmp, matrix, paint);  
    }
}
