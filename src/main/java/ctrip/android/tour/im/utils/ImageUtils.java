/*
 * Turns image files into scaled JPEG files for chat thumbnails and uploads. Each public path
 * follows the same steps: it reads the source size with getImageOpts, decodes the file, and
 * shrinks it with resizeBitmapPixel or a centre crop. It then passes the bitmap to
 * saveBitmap2File, which lowers JPEG quality until the bytes fit a limit and writes the file.
 * Source bitmaps are recycled once a resized copy exists, and saveBitmap2File recycles the bitmap
 * it is given, so no bitmap may be reused after it is passed down.
 */
package ctrip.android.tour.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  图片处理工具类
 */
public class ImageUtils {
	/**
	 * A folder directly under the external storage root.
	 */
	public static final String FILDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "ctrip";
	public static final int DEFAULT_MAX_UPLOAD_SIZE = 200 * 1024;// 上传时的图片限制大小
	public static final int DEFAULT_MAX_THUMBNAIL_SIZE = 80 * 1024;// 缩略图的图片限制大小

	/**
	 * 根据原图获取指定尺寸的缩略图
	 * 
	 * @param originImagePath
	 * @param thumbnailPath
	 * @param widthOrHeight
	 *            宽或高的边
	 * @return
	 */
	public static String createThumbnail(String originImagePath, String thumbnailPath, int widthOrHeight) {
		BitmapFactory.Options opts = getImageOpts(originImagePath);
		// 按照像素大小设置samplerate
		int maxen = Math.max(opts.outWidth, opts.outHeight);
		// The sample rate is the longer side divided by the target, truncated. For example,
		// 4000x3000 with widthOrHeight 1000 gives 4, so about 1000x750 is decoded. A source
		// smaller than the target gives 0, which is raised to 1.
		int samplerate = (int) ((float) maxen / (float) widthOrHeight);
		if (samplerate <= 0) {
			samplerate = 1;
		}
		opts.inSampleSize = samplerate;
		// getImageOpts returns with bounds-only mode still on, so it must be switched off here or
		// decodeFile returns no bitmap.
		opts.inJustDecodeBounds = false;
		Bitmap en = BitmapFactory.decodeFile(originImagePath, opts);
		// 指定尺寸限制大小缩小
		if (saveBitmap2File(en, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE))
			return thumbnailPath;
		// Falls back to the original path when the thumbnail cannot be saved within the 80K limit.
		return originImagePath;
	}
	
	/**
	 * Landscape sources are scaled to 360 px wide. All other sources are scaled to 200 px wide
	 * and, if still taller than 360 px, squeezed vertically to 360. For example, 1000x2000 becomes
	 * 200x400, then a height scale of 0.9 gives 200x360. thumbnailPath is returned whatever the
	 * save result.
	 */
	public static String createThumbnail(String originImagePath, String thumbnailPath) {
		BitmapFactory.Options opts = getImageOpts(originImagePath);
		int maxWidth = opts.outWidth;
		int maxHeight = opts.outHeight;
		Bitmap morebit = null;
		if(maxWidth > maxHeight) {
			maxWidth = 360;
			// For example, 1440x1080 gives a scale of 0.25 and a 360x270 result.
			float scale = (float)maxWidth / opts.outWidth;
			morebit = BitmapFactory.decodeFile(originImagePath);
			morebit = resizeBitmapPixel(morebit, 0, 0, scale, scale);	//按比例进行裁切
		} else {
			maxWidth = 200;
			maxHeight = 360;
			float scale = (float)maxWidth / opts.outWidth;
			morebit = BitmapFactory.decodeFile(originImagePath);
			morebit = resizeBitmapPixel(morebit, 0, 0, scale, scale);	//按比例进行裁切 
			if(morebit.getHeight() > maxHeight) {
				scale = (float)maxHeight / morebit.getHeight();
				morebit = resizeBitmapPixel(morebit, 0, 0, 1, scale);	//按比例剪切宽高
			}
		}
		
		// 指定尺寸限制大小缩小
		if (saveBitmap2File(morebit, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE)){
		}
		return thumbnailPath;
	}
	
	/**
	 * 根据原图生成指定尺寸的方缩略图
	 * 
	 * @param originImagePath
	 * @param thumbnailPath
	 * @param length  设定边的长度
	 * @return
	 */
	public static String createSquareThumbnail(String originImagePath, String thumbnailPath, int length) {
		Bitmap squareBitmap = createSquareBitmap(originImagePath);
		// A square smaller than length is saved as cropped, with no upscaling. Otherwise both
		// sides are forced to length through the explicit-size mode of resizeBitmapPixel.
		if (squareBitmap.getWidth() < length) {
			saveBitmap2File(squareBitmap, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
		} else {
			Bitmap en = resizeBitmapPixel(squareBitmap, length, length, 0, 0);
			saveBitmap2File(en, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
		}
		return thumbnailPath;
	}
	
	/**
	 * 生成方形图片的bitmap对象
	 * @param originImagePath
	 * @return
	 */
	public static Bitmap createSquareBitmap(String originImagePath) {
		// Returns null for an empty path; otherwise crops the centred square whose side is the
		// shorter dimension.
		if (!TextUtils.isEmpty(originImagePath)) {
			BitmapFactory.Options opts = getImageOpts(originImagePath);
			int maxWidth = opts.outWidth;
			int maxHeight = opts.outHeight;
			// 定义单边的边长
			int wh = Math.min(maxWidth, maxHeight);
			// For example, 1200x800 gives wh 800, retX 200 and retY 0; for 800x1200, retY is 200.
			int retX = maxWidth > maxHeight ? (maxWidth - maxHeight) / 2 : 0;// 基于原图，取正方形左上角x坐标
			int retY = maxWidth > maxHeight ? 0 : (maxHeight - maxWidth) / 2;
			// 从图中截取正中间的正方形部分。
			Bitmap bitmap = BitmapFactory.decodeFile(originImagePath);
			Bitmap bitmapSquare = null;
			if (retX != 0 || retY != 0) {
				bitmapSquare = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} else {
				// The source is already square, so the decoded bitmap is returned as it is.
				bitmapSquare = bitmap;
			}
			return bitmapSquare;
		}
		return null;
	}
	
	/**
	 * 根据原图路径，获取等比缩放后的上传图片
	 * @param originImagePath
	 * @param uploadImagePath
	 * @param maxImageFileSize 上传图片的最大值，传0或负数则默认200K
	 * @return
	 */
	public static String createUploadImage(String originImagePath, String uploadImagePath, int maxImageFileSize) {
		BitmapFactory.Options opts = getImageOpts(originImagePath);
		int maxen = opts.outWidth;
		// Only width is checked. An image wider than 1280 px has both sides scaled so its width
		// becomes 1280, for example 2560x1920 to 1280x960. Narrower images are recompressed at
		// their own size.
		if (maxen > 1280) {
			float scale = (float) 1280 / (float) maxen;
			Bitmap en = BitmapFactory.decodeFile(originImagePath);
			en = resizeBitmapPixel(en, 0, 0, scale, scale);

			// 指定尺寸限制大小缩小
			if (saveBitmap2File(en, uploadImagePath, maxImageFileSize)) {
				return uploadImagePath;
			}
		} else {
			Bitmap en = BitmapFactory.decodeFile(originImagePath);
			if (saveBitmap2File(en, uploadImagePath, maxImageFileSize)) {
				return uploadImagePath;
			}
		}
		// null means the image could not be saved within the size limit.
		return null;
	}

	
	/**
	 * 像素缩放
	 * @param bms 原始的图像
	 * @param width 目标图像的宽度
	 * @param height 目标图像的高度
	 * @param scaleWidth 缩放比例
	 * @param scaleHeight 缩放比例
	 * @return
	 */
	public static Bitmap resizeBitmapPixel(Bitmap bms, int width, int height, float scaleWidth, float scaleHeight) {
		// 得到图片的宽，高
		int w = bms.getWidth();
		int h = bms.getHeight();

		// Two modes. When width and height are both nonzero, they fix the target size and override
		// the scale arguments. Otherwise the scales are used, and a zero scale means unchanged.
		// For example, 800x800 to 120x120 gives 0.15 on both axes.
		if (width != 0 && height != 0) {
			scaleWidth = (float) width / w;
			scaleHeight = (float) height / h;
		}
		if (scaleWidth == 0)
			scaleWidth = 1;
		if (scaleHeight == 0)
			scaleHeight = 1;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bms, 0, 0, w, h, matrix, true);
		// The source is recycled only when a separate copy exists, because createBitmap can return
		// the source itself, which must stay alive.
		if (bms != null && !bms.isRecycled() && newbm != bms) {
			bms.recycle();
		}
		return newbm;
	}

	/**
	 * 获取原生图片的BitmapFactory.Options，里面只包含outWitdh和outHeight
	 * @param iamgePath
	 */
	public static BitmapFactory.Options getImageOpts(String iamgePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 首先我们设置只是解码图片的尺寸而不是将整张图片的信息全部加载到内存中
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		// inJustDecodeBounds is still true on return, so callers that decode with these options
		// must clear it.
		BitmapFactory.decodeFile(iamgePath, opts);
		// 设置默认不压缩，然后压缩质量
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		return opts;
	}

	/**
	 * bitmap保存到指定定文件中，成功返回true，反之false
	 * 
	 * @param bitmap
	 * @param filePath
	 * @param maxImageFileSize 指定文件大小
	 * @return
	 */
	public static boolean saveBitmap2File(Bitmap bitmap, String filePath, int maxImageFileSize) {
		// A limit of zero or less falls back to 200K.
		if (maxImageFileSize <= 0) {
			maxImageFileSize = DEFAULT_MAX_UPLOAD_SIZE;
		}
		int options = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法
		// Quality steps through 100, 80, 60, 40, 20 and 0. If the output is still over the limit
		// at 0, the save fails and nothing is written.
		while (baos.size() > maxImageFileSize) { // 循环判断如果压缩后图片是否大于指定大小,大于继续压缩
			if (options <= 0) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return false;
			}
			options -= 20;// 每次都减少20
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// 保证文件存在后，在向里面写入图片
		File file = new File(filePath);
		// Parent directories are created before writing, so the target folder need not exist
		// beforehand.
		File filFile = new File(file.getParent());
		if (!filFile.exists()) {
			filFile.mkdirs();
		}
		BufferedOutputStream fos = null;
		try {
			fos = new BufferedOutputStream(new FileOutputStream(file));
			fos.write(baos.toByteArray());
			fos.flush();

			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				baos.close();
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			// Runs after both a successful write and a failed one, so the caller's bitmap is
			// always recycled here.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
