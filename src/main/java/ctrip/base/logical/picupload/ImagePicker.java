/*
 * Each open call first stores its options and callback in fields through prepare. It then starts a
 * camera or gallery intent from a headless fragment, found or added under a fixed tag. The
 * fragment passes matching results to onResult. onResult copies, compresses and optionally uploads
 * on a new thread, then gives the list to the callback on the main thread. The options live in
 * fields, so a second open call before the first result arrives replaces the first call's settings
 * and callback. Every file the picker creates is recorded until cleanUp.
 */
package ctrip.base.logical.picupload;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures for a screen: from the camera (openCamera), from the gallery (openImagePicker), or
 * from the gallery followed by an upload (openImageUpload). Results come back through a small
 * fragment the picker adds to the activity, so the screen needs no onActivityResult code. Each
 * picked picture is copied into a temp folder (originImagePath) and, when a size limit is given,
 * also compressed (imagePath). cleanUp deletes the temp files.
 */
public class ImagePicker {

    public static class ImageInfo {
        /** Path to send: the compressed copy, or the original copy when no compression was needed. */
        public String imagePath = "";
        /** Path of the full-size copy. */
        public String originImagePath = "";
        /** Server address after an upload ("" when not uploaded or the upload failed). */
        public String servicePath = "";
    }

    /**
     * ResultFragment checks these codes, so other results that reach the fragment are ignored.
     */
    static final int REQUEST_CAMERA = 0x5101;
    static final int REQUEST_GALLERY = 0x5102;
    private static final String FRAGMENT_TAG = "ctrip_image_picker_result";

    private final Activity activity;
    /**
     * Bound to the main looper, so callbacks and uploader creation run on the UI thread, whichever
     * thread finishes the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only files this picker created. Picked file: URIs are used in place and never added
     * here, so cleanUp does not delete them.
     */
    private final List<File> tempFiles = new ArrayList<File>();
    private CtripFileUploader uploader;

    /**
     * This is read when a result is delivered, not when the intent is started.
     */
    private ImagePickerCallback pendingCallback;
    private File cameraFile;
    private int maxCount = 1;
    /**
     * Zero or less means no compression, and imagePath then equals originImagePath.
     */
    private int maxSize;
    private boolean needExif;
    private boolean upload;
    private String channel = "";
    private boolean isPublic;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param needExif keep the picture's orientation tag in the compressed copy
     */
    public void openCamera(boolean needExif, ImagePickerCallback callback) {
        // The camera always gives at most one picture, uncompressed and not uploaded.
        prepare(1, 0, needExif, false, "", false, callback);
        File folder = getTempFolder();
        // The file is registered before capture, so cleanUp removes it even when the capture is
        // cancelled.
        cameraFile = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        tempFiles.add(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        start(intent, REQUEST_CAMERA);
    }

    /**
     * @param maxCount   most pictures to return
     * @param maxSize    byte limit of each returned picture (0: no compression)
     * @param needExif   keep the orientation tag
     * @param isPublic   unused without upload; kept for the upload variant
     * @param channel    upload channel; unused without upload
     */
    public void openImagePicker(int maxCount, int maxSize, boolean needExif, boolean isPublic, String channel,
                                ImagePickerCallback callback) {
        prepare(maxCount, maxSize, needExif, isPublic, channel, false, callback);
        startGallery();
    }

    /**
     * Like openImagePicker, then uploads the compressed pictures to channel; servicePath holds
     * each picture's server address.
     */
    public void openImageUpload(int maxCount, int maxSize, String channel, boolean isPublic, boolean needExif,
                                ImagePickerCallback callback) {
        prepare(maxCount, maxSize, needExif, isPublic, channel, true, callback);
        startGallery();
    }

    /** Deletes the temp copies and stops a running upload. */
    public void cleanUp() {
        for (File file : tempFiles) {
            if (file.exists()) {
                file.delete();
            }
        }
        tempFiles.clear();
        if (uploader != null) {
            uploader.cleanUp();
            uploader = null;
        }
    }

    private void prepare(int maxCount, int maxSize, boolean needExif, boolean isPublic, String channel,
                         boolean upload, ImagePickerCallback callback) {
        // Counts below 1 become 1. For example, 0 gives single selection in startGallery.
        this.maxCount = maxCount < 1 ? 1 : maxCount;
        this.maxSize = maxSize;
        this.needExif = needExif;
        this.isPublic = isPublic;
        this.channel = channel == null ? "" : channel;
        this.upload = upload;
        this.pendingCallback = callback;
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is only requested. The gallery may return more than maxCount, and
        // onResult then keeps the first ones.
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        start(intent, REQUEST_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        // With no usable activity, the callback gets onPickCancel and no intent is started.
        if (activity == null || activity.isFinishing()) {
            deliverCancel();
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // The fragment is added without UI and reused on later calls through its tag.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // This runs the add at once, so the fragment is attached before startActivityForResult
            // is called on it.
            fm.executePendingTransactions();
        }
        // The fragment serves one picker at a time. When two pickers share an activity, the last
        // one to start a request receives the result.
        fragment.picker = this;
        try {
            // Failures such as no app handling the intent end in onPickCancel instead of an
            // exception.
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtil.e("ImagePicker", "no activity for " + intent + ": " + e);
            deliverCancel();
        }
    }

    /**
     * Receives the camera/gallery result for the picker that started it.
     */
    public static class ResultFragment extends Fragment {
        ImagePicker picker;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The picker reference is not kept if the fragment is recreated, and results then
            // arrive with picker null and are dropped.
            if (picker != null && (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY)) {
                picker.onResult(requestCode, resultCode, data);
            }
        }
    }

    void onResult(final int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed capture or pick reports onPickCancel. The camera file stays in
        // tempFiles.
        if (resultCode != Activity.RESULT_OK) {
            deliverCancel();
            return;
        }
        // Copying and compression happen off the main thread, with a new thread for each result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
                if (requestCode == REQUEST_CAMERA) {
                    // A camera app can return OK without writing the file, so a missing or empty
                    // file gives no picture and ends in cancel.
                    if (cameraFile != null && cameraFile.exists() && cameraFile.length() > 0) {
                        infos.add(buildInfo(cameraFile));
                    }
                } else {
                    for (Uri uri : collectUris(data)) {
                        // The limit counts only successful copies. With maxCount 2 and URIs A, B,
                        // C where B fails to copy, A and C are returned.
                        if (infos.size() >= maxCount) {
                            break;
                        }
                        File copy = copyToTemp(uri);
                        if (copy != null) {
                            infos.add(buildInfo(copy));
                        }
                    }
                }
                // When nothing could be read, the callback gets a cancel, never a success with an
                // empty list.
                if (infos.isEmpty()) {
                    deliverCancel();
                } else if (upload) {
                    uploadThenDeliver(infos);
                } else {
                    deliverSuccess(infos);
                }
            }
        }, "ImagePicker").start();
    }

    private ImageInfo buildInfo(File original) {
        ImageInfo info = new ImageInfo();
        info.originImagePath = original.getAbsolutePath();
        // Compression runs only when maxSize is positive.
        if (maxSize > 0) {
            // The name is derived from the original's name, so distinct originals get distinct
            // compressed files.
            File dst = new File(getTempFolder(), "thumbnail_" + original.getName());
            String path = ImagePickerUtil.compressImageByScaleSize(info.originImagePath, dst.getAbsolutePath(), maxSize, needExif);
            // dst is registered for cleanup only when the compressor returns dst's path. Any other
            // returned path is still used as imagePath, but it is not deleted by cleanUp.
            if (dst.getAbsolutePath().equals(path)) {
                tempFiles.add(dst);
            }
            info.imagePath = path;
        } else {
            info.imagePath = info.originImagePath;
        }
        return info;
    }

    private static List<Uri> collectUris(Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        if (data == null) {
            return uris;
        }
        // Multiple selection arrives as ClipData. When that gives any URIs, getData() is not read.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        // With a single selection only getData() is set. No data at all gives an empty list.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private File copyToTemp(Uri uri) {
        // file: URIs are used directly, without a copy. A path that does not exist gives null, and
        // that picture is skipped.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File f = new File(uri.getPath());
            return f.exists() ? f : null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // nanoTime keeps the copies in one batch distinct. The extension is always .jpg,
            // whatever the source type.
            File copy = new File(getTempFolder(), "pick_" + System.nanoTime() + ".jpg");
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The copy is registered only after the whole stream has been written.
            tempFiles.add(copy);
            return copy;
        } catch (Exception e) {
            LogUtil.e("ImagePicker", "copy failed for " + uri + ": " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void uploadThenDeliver(final ArrayList<ImageInfo> infos) {
        final ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<CtripFileUploader.ImageUploadOption>();
        for (ImageInfo info : infos) {
            CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
            // The upload sends imagePath, the compressed copy when there is one. The results are
            // matched back on this same path.
            option.filePath = info.imagePath;
            option.channel = channel;
            option.isPublic = isPublic;
            option.needExif = needExif;
            // A size limit is set on the option only when compression was requested.
            if (maxSize > 0) {
                option.maxSize = maxSize;
            }
            options.add(option);
        }
        // The uploader is created and started on the main thread. The field keeps it so that
        // cleanUp can stop it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploader = new CtripFileUploader();
                uploader.uploadImageFileList(options, new CtripFileUploader.ExtraConfig(),
                        new CtripFileUploader.UploadFileListCallBack() {
                            @Override
                            public void process(CtripFileUploader.UploadResultInfo result) {
                            }

                            @Override
                            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> results) {
                                // Each successful result is matched to the infos with the same
                                // local path. Failed or unmatched pictures keep servicePath "".
                                if (results != null) {
                                    for (CtripFileUploader.UploadResultInfo result : results) {
                                        for (ImageInfo info : infos) {
                                            if (result != null && result.uploadResult
                                                    && info.imagePath.equals(result.localFilePath)) {
                                                info.servicePath = result.remoteFilePath == null ? "" : result.remoteFilePath;
                                            }
                                        }
                                    }
                                }
                                // Success is reported even when every upload failed, so callers
                                // must check servicePath for each picture.
                                deliverSuccess(infos);
                            }
                        });
            }
        });
    }

    private File getTempFolder() {
        File folder;
        // FileUtil.FOLDER is used when it is set and non-empty. Otherwise the activity's cache
        // directory is used, and the folder is created on first use.
        if (FileUtil.FOLDER != null && FileUtil.FOLDER.length() > 0) {
            folder = new File(FileUtil.FOLDER, "pickertemp");
        } else {
            folder = new File(activity.getCacheDir(), "pickertemp");
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private void deliverSuccess(final ArrayList<ImageInfo> infos) {
        // Uses the callback of the most recent open call, read at delivery time. When the callback
        // is null, the result is dropped without any call.
        final ImagePickerCallback callback = pendingCallback;
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPickSuccess(infos);
            }
        });
    }

    private void deliverCancel() {
        final ImagePickerCallback callback = pendingCallback;
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPickCancel();
            }
        });
    }
}
