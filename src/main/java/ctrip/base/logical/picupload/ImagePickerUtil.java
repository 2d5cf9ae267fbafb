/*
 * Reads a picture's pixel size without decoding its pixels and decides whether it needs shrinking
 * at all. If it does, it decodes at a power-of-two sample, scales exactly to the side limit, and
 * re-encodes as JPEG at falling quality until the byte limit is met. The bytes are written to dst,
 * and copyOrientation runs only after that file is closed. Every failure path, out-of-memory
 * included, hands back src, so the caller always gets a path back.
 */
package ctrip.base.logical.picupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import ctrip.foundation.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks pictures for upload.
 */
public class ImagePickerUtil {

    /** Longest side of a compressed picture, in pixels. */
    public static final int MAX_SIDE = 1280;

    /**
     * Writes a JPEG copy of src to dst, scaled down so its longest side is at most MAX_SIDE and
     * re-encoded at falling quality until it fits maxSize bytes (or quality reaches 30).
     * needExif copies the orientation tag. A picture already small enough in both bytes and
     * pixels is returned as src; on any failure src is returned too.
     */
    public static String compressImageByScaleSize(String src, String dst, int maxSize, boolean needExif) {
        if (src == null || dst == null) {
            return src;
        }
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            return src;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; a file
            // that isn't a decodable image leaves them non-positive, which the next check catches.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, bounds);
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            if (longest <= 0) {
                return src;
            }
            // A maxSize of zero or less means no byte limit, so only the pixel size decides.
            if ((maxSize <= 0 || srcFile.length() <= maxSize) && longest <= MAX_SIDE) {
                return src;
            }
            int sample = 1;
            // Doubles the sample only while the halved image would still be at least MAX_SIDE, so
            // the decode never drops below the target. Example: longest 4000 gives 4000/2=2000 ≥
            // 1280, so sample becomes 2; 4000/4=1000 < 1280 stops the loop, and the decode is
            // about 2000 pixels long.
            while (longest / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
            if (bitmap == null) {
                return src;
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Exact scaling to MAX_SIDE; continuing the example, 2000×1500 times 0.64 becomes
            // 1280×960.
            if (side > MAX_SIDE) {
                float scale = MAX_SIDE / (float) side;
                // Math.max(1, …) keeps a very thin picture from rounding a side to 0, which
                // createScaledBitmap rejects.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can return the same bitmap; recycling it then would destroy
                // the bitmap still in use.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            int quality = 90;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Steps 90, 80, … down to 30 at most, so a picture still over maxSize at 30 is written
            // anyway; with no limit only the quality-90 encode runs.
            while (maxSize > 0 && out.size() > maxSize && quality > 30) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            bitmap.recycle();
            File dstFile = new File(dst);
            // Creates missing folders for dst; a bare file name with no parent skips this.
            if (dstFile.getParentFile() != null) {
                dstFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(dstFile);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            // Bitmap.compress writes no EXIF data, so without this a photo that relies on its
            // orientation tag would appear rotated.
            if (needExif) {
                copyOrientation(src, dst);
            }
            return dst;
        } catch (Throwable e) {
            LogUtil.e("ImagePickerUtil", "compress failed: " + e);
            return src;
        }
    }

    /**
     * Copies only the orientation tag into the already written dst; a missing tag leaves dst
     * untouched, and a failure is only logged, so the caller still returns dst.
     */
    private static void copyOrientation(String src, String dst) {
        try {
            String orientation = new ExifInterface(src).getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                ExifInterface target = new ExifInterface(dst);
                target.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                target.saveAttributes();
            }
        } catch (Exception e) {
            LogUtil.e("ImagePickerUtil", "exif copy failed: " + e);
        }
    }
}
