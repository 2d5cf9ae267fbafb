/*
 * Starts album or camera image picks for an activity, and turns images from a path, Uri or Bitmap
 * into JPEG bytes or Base64 text. Both pick methods start an activity for result with
 * Photo_FROM_ALBUM or Photo_FROM_CAMERA, so the caller's onActivityResult must match those codes.
 * A camera shot is written to NAME_CAMERA_IMG, which getBase64ByPath can then read. The Base64
 * helpers compress a Bitmap toward a 200 KB limit with compressImage, which recycles that Bitmap,
 * and then encode the bytes through StringUtil.encodeByte.
 */
package ctrip.vbooking.link.vbk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import ctrip.vbooking.link.vbk.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoUtil {
    public static final String MAKE_SURE_SD_EXISTS = "请确认已经插入SD卡";
    public static final String NAME_IMAGE = "ctrip_vbooking_image.jpg";
    public static final int Photo_FROM_ALBUM = 101;
    public static final int Photo_FROM_CAMERA = 102;
    /**
     * Resolved once at class load from the external storage root. The camera output path below is
     * built from it.
     */
    public static final String PATH_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String NAME_CAMERA_IMG = PATH_DIR + "/" + NAME_IMAGE;

    /**
     * 获取图片，从相册中获取
     *
     * @param mContext 上下文
     */
    public static void getPhotoFromAlbum(MainActivity mContext) {
        //判断系统版本
        if (Build.VERSION.SDK_INT < 19) {
            //获取图片
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            mContext.startActivityForResult(intent, PhotoUtil.Photo_FROM_ALBUM);
        } else {
            // From API 19 the image is picked directly from the external image store. The older
            // branch uses a generic content chooser restricted to the image MIME types.
            Intent intent =
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mContext.startActivityForResult(intent, PhotoUtil.Photo_FROM_ALBUM);
        }
    }

    /**
     * 获取图片，用相机拍照获取
     *
     * @param mContext 上下文
     */
    public static void getPhotoFromCarema(Activity mContext) {
        //是否存在SD卡
        if (hasSdcard()) {
            // With EXTRA_OUTPUT set, the captured image is written to NAME_CAMERA_IMG, and the
            // caller reads it from that path after the result arrives.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //将拍摄的照片保存到SD卡路径下
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(NAME_CAMERA_IMG)));
            mContext.startActivityForResult(intent, Photo_FROM_CAMERA);
        } else {
            Toast.makeText(mContext, MAKE_SURE_SD_EXISTS, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 判断当前SD卡的可用性
     *
     * @return true可用 false不可用
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 始终返回null
     *
     * @return null
     */
    public static String getCaremaBase64() {
        return null;
    }

    /**
     * 把Bitmap压缩后转为base64字符串
     *
     * @param bitmap bitmap
     * @return str
     */
    public static String getBase64ByBitmap(Bitmap bitmap) {
        String base64 = null;
        if (null != bitmap) {
            // compressImage recycles the passed Bitmap, so the caller must not draw it afterwards.
            byte[] bta = compressImage(bitmap, 200);
            if (null != bta) {
                base64 = StringUtil.encodeByte(bta);
            }
        }
        return base64;
    }

    /**
     * 获取路径获取Base64的字符串
     *
     * @param path path
     * @return str
     */
    public static String getBase64ByPath(String path) {
        String base64 = null;
        // A missing or undecodable file gives a null Bitmap and therefore a null result.
        Bitmap bitmap = readBitmap(path);
        if (null != bitmap) {
            byte[] bta = compressImage(bitmap, 200);
            if (null != bta) {
                base64 = StringUtil.encodeByte(bta);
            }
        }
        return base64;
    }

    /**
     * 压缩图片并回收原Bitmap
     *
     * @param image image
     * @param limit 大小上限(KB)
     * @return byte
     */
    public static byte[] compressImage(Bitmap image, int limit) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bt = null;
        try {
            int options = 100;
            // The first pass at quality 80 measures the output size in whole kilobytes.
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            int keep = baos.toByteArray().length / 1024;
            if (keep > limit) {
                // Quality is scaled by limit over size. A 500 KB first pass with limit 200 gives
                // 200*100/500 = 40. A result of 0 is raised to 1 in the next call.
                options = limit * 100 / keep;
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options <= 0 ? 1 : options, baos);
            }
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect.
            baos.close();
            // The input Bitmap is recycled only when both compress calls complete without an
            // exception.
            image.recycle();
            bt = baos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bt;
    }

    /**
     * 根据路径读取BitMap
     *
     * @param imgPath imgPath
     * @return bitmap
     */
    public static Bitmap readBitmap(String imgPath) {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null, rather than throwing, for an unreadable or non-image file.
            bitmap = BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Uri转Bitmap
     *
     * @param context context
     * @param uri     uri
     * @return bitmap
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            // Failures such as a missing resource behind the Uri are printed and give null.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 加载本地图片
     *
     * @param path path
     * @return bitmap
     */
    public static Bitmap getLoacalBitmap(String path) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            // A missing file prints the trace and returns null. A file that is not an image also
            // yields null from decodeStream.
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
