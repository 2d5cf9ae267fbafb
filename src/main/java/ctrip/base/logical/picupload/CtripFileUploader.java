/*
 * Uploads lists of image, audio or video files to an HTTP file service and reports results for
 * each file and for the whole batch to an UploadFileListCallBack. Each public list method turns
 * its options into InternalUploadOption entries and passes them to internalUploadFileList, which
 * starts every file at once when ExtraConfig.isConcurrent is set and only the first file
 * otherwise. Each file then goes through getToken, then internalUploadImageFile (which
 * recompresses JPEG or PNG into a temp folder and reads the bytes), then uploadImage, which posts
 * the bytes and, on a 206 answer, asks getUploadOffset where to resume. Every outcome ends in
 * mInternalUploadCallBack, which gathers results in a list owned by the instance, starts the next
 * file in sequential mode and fires complete once all files have reported. The HTTP client, the
 * client id and the A/B host bucket are static, so all instances share them.
 */
package ctrip.base.logical.picupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.activity.task.UiHandler;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.vbooking.link.vbk.util.pic.support.GalleryHelper;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * <p>
 * CtripFileUploader 上传任意类型的文件,特别是文件类型为图片的.
 */

public class CtripFileUploader {
    /**
     * Scratch folder for recompressed images, set in the static block below; cleanUp deletes it.
     */
    private static String TEMP_FOLDER = "";
    private final String TAG = "CtripFileUploader";
    /**
     * Read once when the class loads and sent with every token request.
     */
    private static String clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
    /**
     * One client for all instances; every constructor call resets its timeouts.
     */
    private static CtripHTTPClient mUploadClient = CtripHTTPClient.getNewClient();
    /**
     * Host A/B bucket, loaded from preferences by the first constructor call. "B" switches the
     * production host in getUrl, and every trace log carries this value.
     */
    private static String mUploadHostABTest = "";

    /**
     * 120000 ms, i.e. 120 seconds, used for the connect, read and write timeouts and for each
     * async request.
     */
    private final int DEFAULT_TIMEOUT = 120000;

    /**
     * Caps the 206 resume loop: a file is posted at most three times, because the third offset
     * fetch ends in failure.
     */
    private final int DEFAULT_RETRY_TIMES = 3;


    static {
        TEMP_FOLDER = FileUtil.FOLDER + "pickertemp_upload";
    }

    public CtripFileUploader() {
        // Because mUploadClient is static, these timeouts apply to the uploads of every instance.
        mUploadClient.getOkHttpClient().setConnectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        mUploadClient.getOkHttpClient().setReadTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        mUploadClient.getOkHttpClient().setWriteTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        // Must run before getUrl or any log reads mUploadHostABTest; otherwise the production host
        // stays on the default branch and logs carry an empty bucket.
        getUploadHostABResult(CtripBaseApplication.getInstance());
    }

    /**
     * Overrides the environment URL when non-empty; set through setUrl.
     */
    private String mUrl;

    /**
     * Uploads of this uploader go to the given API base URL (ending in "/", e.g.
     * ".../image/v1/api/") instead of the environment's default for the file type.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    private String baseUrl(FileType fileType) {
        // An empty string counts as unset, so setUrl("") falls back to the environment URL.
        return mUrl != null && mUrl.length() > 0 ? mUrl : getUrl(fileType);
    }

    /**
     * Picks the API base for a file type from the build environment. FAT, LPT and UAT each have
     * fixed hosts, and every other environment uses proHost, which is swapped for the B host when
     * the bucket is "B". A type outside the three branches yields an empty string. Every non-empty
     * result ends in "/", so callers append an action name such as "upload" directly.
     */
    private static String getUrl(FileType fileType) {
        ConfigSettingUtil.EnvType envType = ConfigSettingUtil.getEnvironment();
        String proHost = "http://files.example";
        if ("B".equals(mUploadHostABTest)) {
            proHost = "http://files-b.example";
        }
        String url = "";
        if (fileType == FileType.IMAGE) {
            //图片
            switch (envType) {
                case FAT:
                    url = "http://image.fat.example/image/v1/api/";
                    break;
                case LPT:
                    url = "http://image.lpt.example/image/v1/api/";
                    break;
                case UAT:
                    url = "http://image.uat.example/image/v1/api/";
                    break;
                // Any environment not listed above, production included, lands here.
                default:
                    url = proHost + "/image/v1/api/";
                    break;
            }
        } else if (fileType == FileType.AUDIO) {
            //音频
            switch (envType) {
                case FAT:
                    url = "http://voice.fat.example/voice/v1/api/";
                    break;
                case LPT:
                    url = "http://voice.lpt.example/voice/v1/api/";
                    break;
                case UAT:
                    url = "http://voice.uat.example/voice/v1/api/";
                    break;
                default:
                    url = proHost + "/voice/v1/api/";
                    break;
            }
        } else if (fileType == FileType.VIDEO) {
            //视频
            switch (envType) {
                case FAT:
                    url = "http://video.fat.example/video/v1/api/";
                    break;
                case LPT:
                    url = "http://video.lpt.example/video/v1/api/";
                    break;
                case UAT:
                    url = "http://video.uat.example/video/v1/api/";
                    break;
                default:
                    url = proHost + "/video/v1/api/";
                    break;
            }
        }
        return url;
    }

    /**
     * Passing null to the list methods gives a default instance with isConcurrent false, i.e. one
     * file at a time.
     */
    public static class ExtraConfig {
        public boolean isConcurrent; // 是否支持多张并发上传
    }


    /**
     * Used by uploadVideoFileList. mediaType is sent as given, and it also decides recompression
     * in internalUploadImageFile.
     */
    public static class VideoUploadOption {
        public String filePath; //文件路径
        public String channel; //业务线上传通道
        public boolean isPublic; //是否公开链接 默认false
        public MediaType mediaType; //媒体类型
    }

    public static class ImageUploadOption {
        public String filePath; //文件路径
        public String channel; //业务线上传通道
        public boolean isPublic; //是否公开链接 默认false
        public boolean needExif; //是否需要exif信息 默认false
        /**
         * This initial value is always replaced in the constructor, which decides by the network
         * type at construction time.
         */
        public int maxSize = 200 * 1024; //图片max大小 WIFI默认700k 其余200k

        public ImageUploadOption() {
            // The network is sampled once, when the option is created, not when it is uploaded.
            String networkTypeInfo = NetworkStateUtil.getNetworkTypeInfo();
            if ("WIFI".equals(networkTypeInfo)) {
                maxSize = 700 * 1024;
            } else {
                maxSize = 200 * 1024;
            }
        }
    }

    /**
     * Used by uploadAudioFileList; mediaType goes to the server as given.
     */
    public static class FileUploadOption {
        public String filePath; //文件路径
        public String channel; //业务线上传通道
        public boolean isPublic; //是否公开链接 默认false
        public MediaType mediaType; //媒体类型
    }

    /**
     * Send state for one file: the whole file sits in content, and the next request sends the
     * window from offset of length byteCount. A fresh instance per file keeps retryFlags from
     * carrying over between files.
     */
    private static class InternalUploadConf {
        MediaType mediaType;
        byte[] content;
        long byteCount;
        int offset; // 断点续传的偏移量
        final ArrayList<String> retryFlags = new ArrayList<>(); // offsets fetched for this file so far (its retries)
        String token;
        String channel;
        String isPublic;
    }

    /**
     * Internal form of any public option. actualSize and startTime are filled only once the bytes
     * are read in internalUploadImageFile.
     */
    private static class InternalUploadOption {
        String filePath;
        /**
         * Stays at 200 KB on 2G whatever the caller's option says; see uploadImageFileList.
         */
        int maxSize = 200 * 1024;
        String channel;
        boolean isPublic;
        boolean needExif;
        MediaType mediaType;
        FileType fileType;
        /**
         * Size in KB of the bytes actually sent, e.g. 512000 bytes gives 500.0.
         */
        double actualSize;
        long startTime;
    }

    /**
     * Selects the service path in getUrl, the Crc header (every type but IMAGE) and media-type
     * sniffing (IMAGE only).
     */
    private enum FileType {
        IMAGE,
        AUDIO,
        VIDEO
    }

    /**
     * On failure both remote fields are empty strings and uploadResult is false.
     */
    public static class UploadResultInfo {
        public String localFilePath; //原始文件路径
        public String remoteFilePath; //服务器文件路径
        public String remoteFileName; //服务器生产的文件名
        public boolean uploadResult; //上传结果
    }

    /**
     * process fires once per file as it finishes. complete fires once per batch with all results,
     * or with null when the option list was null or empty.
     */
    public interface UploadFileListCallBack {
        void process(UploadResultInfo result);

        void complete(ArrayList<UploadResultInfo> result);
    }

    /**
     * Result of a GET helper: succeed carries the body text and HTTP status. failed carries the
     * response when one arrived (null on a network failure) and the exception.
     */
    private interface InternalCallBack {
        void succeed(String response, int responseCode);

        void failed(Response response, Exception exception);
    }

    /**
     * All outcomes for a file funnel into this interface; currentIndex points into options.
     */
    private interface InternalUploadCallBack {
        void internalUploadSucceed(ArrayList<InternalUploadOption> options, ExtraConfig extraConfig, String url, String filename, int currentIndex);

        void internalUploadFailed(Response errorResponse, Exception exception, ArrayList<InternalUploadOption> options, ExtraConfig extraConfig, int currentIndex);
    }

    /**
     * Replaced by every list call, so a batch started before the previous one completes sends the
     * earlier batch's remaining results to the new callback.
     */
    private UploadFileListCallBack mCallBack;
    private InternalUploadCallBack mInternalUploadCallBack = new InternalUploadCallBack() {
        // Owned by this instance and emptied each time a batch completes. Results are appended in
        // the order files finish, which in concurrent mode may differ from input order.
        final ArrayList<UploadResultInfo> resultList = new ArrayList<>();

        @Override
        public void internalUploadSucceed(final ArrayList<InternalUploadOption> innerOptions, final ExtraConfig config, final String url, final String fileName, final int idx) {
            // With no callback set nothing is posted: no result is recorded, and sequential mode
            // never starts the next file.
            if (mCallBack != null) {
                // Result handling runs in a Runnable posted through UiHandler, so resultList is
                // only touched from these posted runnables.
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadResultInfo uploadResultInfo = new UploadResultInfo();
                        uploadResultInfo.localFilePath = innerOptions.get(idx).filePath;
                        uploadResultInfo.remoteFilePath = url;
                        uploadResultInfo.remoteFileName = fileName;
                        uploadResultInfo.uploadResult = true;
                        mCallBack.process(uploadResultInfo);

                        HashMap<String, Object> map = new HashMap<>();
                        // startTime was set when the file's bytes were read, so this covers the
                        // POST and any resume rounds but not the token fetch.
                        double duration = (System.currentTimeMillis() - innerOptions.get(idx).startTime) / 1000.0;
                        InternalUploadOption internalUploadOption = innerOptions.get(idx);
                        if (duration > 0.0 && internalUploadOption != null) {
                            map.put("duration", duration);
                            map.put("BU", internalUploadOption.channel);
                            map.put("size", internalUploadOption.actualSize);
                            map.put("img", internalUploadOption.filePath);
                            map.put("hostAB", mUploadHostABTest);
                            map.put("mediaType", internalUploadOption.fileType);
                            CtripActionLogUtil.logTrace("o_single_img_upload_ok", map);
                        }

                        resultList.add(uploadResultInfo);

                        // The batch is done when every file has reported; with 3 files, the third
                        // result, success or failure, triggers complete. The list is copied before
                        // clearing so the caller keeps its results while resultList is reused.
                        if (resultList.size() == innerOptions.size()) {
                            ArrayList<UploadResultInfo> results = new ArrayList<>(resultList);
                            resultList.clear();
                            mCallBack.complete(results);
                            // Batch duration is measured from the first file's startTime.
                            addCompleteLog(results, internalUploadOption.channel, internalUploadOption.fileType, (System.currentTimeMillis() - innerOptions.get(0).startTime) / 1000.0);
                        } else {
                            // Sequential mode chains here: the next index starts only after this
                            // one has reported. Concurrent mode already started all files.
                            if (!config.isConcurrent) {
                                uploadImageFile(innerOptions, config, mInternalUploadCallBack, idx + 1);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void internalUploadFailed(final Response errorRes, final Exception e, final ArrayList<InternalUploadOption> innerOptions, final ExtraConfig config, final int idx) {
            if (mCallBack != null) {
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadResultInfo uploadResultInfo = new UploadResultInfo();
                        uploadResultInfo.localFilePath = innerOptions.get(idx).filePath;
                        uploadResultInfo.remoteFilePath = "";
                        uploadResultInfo.remoteFileName = "";
                        uploadResultInfo.uploadResult = false;
                        mCallBack.process(uploadResultInfo);

                        HashMap<String, Object> map = new HashMap<>();
                        InternalUploadOption internalUploadOption = innerOptions.get(idx);
                        if (internalUploadOption != null) {
                            map.put("BU", internalUploadOption.channel);
                            map.put("size", internalUploadOption.actualSize);
                            map.put("img", internalUploadOption.filePath);
                            // The reason joins the HTTP status when a response exists with the
                            // exception message and cause when an exception exists; a status-only
                            // failure gives "FailReason : 500".
                            StringBuilder builder = new StringBuilder();
                            builder.append("FailReason : ");
                            if (errorRes != null) {
                                builder.append(errorRes.code());
                            }
                            if (e != null) {
                                builder.append(e.getMessage()).append(" & ").append(e.getCause());
                            }
                            map.put("fail_reason", builder.toString());
                            map.put("hostAB", mUploadHostABTest);
                            map.put("mediaType", internalUploadOption.fileType);
                            CtripActionLogUtil.logTrace("o_single_img_upload_fail", map);
                        }

                        resultList.add(uploadResultInfo);

                        if (resultList.size() == innerOptions.size()) {
                            ArrayList<UploadResultInfo> results = new ArrayList<>(resultList);
                            resultList.clear();
                            mCallBack.complete(results);
                            addCompleteLog(results, internalUploadOption.channel, internalUploadOption.fileType, (System.currentTimeMillis() - innerOptions.get(0).startTime) / 1000.0);
                        } else {
                            if (!config.isConcurrent) {
                                uploadImageFile(innerOptions, config, mInternalUploadCallBack, idx + 1);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * 视频
     */

    public void uploadVideoFileList(ArrayList<VideoUploadOption> currentOptions, ExtraConfig config, UploadFileListCallBack callBack) {
        // Set before the empty check so that an empty request still reaches this callback's
        // complete(null).
        mCallBack = callBack;
        if (currentOptions == null || currentOptions.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> innerOptions = new ArrayList<>();
        // Null entries are skipped, so the batch size and the indices refer to the filtered list.
        for (VideoUploadOption option : currentOptions) {
            if (option != null) {
                InternalUploadOption innerOption = new InternalUploadOption();
                innerOption.filePath = option.filePath;
                innerOption.channel = option.channel;
                innerOption.isPublic = option.isPublic;
                // The caller's media type is used as is; only images get it re-sniffed from the
                // file.
                innerOption.mediaType = option.mediaType;
                innerOption.fileType = FileType.VIDEO;

                innerOptions.add(innerOption);
            }
        }

        if (config == null) {
            config = new ExtraConfig();
        }
        internalUploadFileList(innerOptions, config);
    }

    /**
     * 音频
     */
    public void uploadAudioFileList(ArrayList<FileUploadOption> currentOptions, ExtraConfig config, UploadFileListCallBack callBack) {
        mCallBack = callBack;
        if (currentOptions == null || currentOptions.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> innerOptions = new ArrayList<>();
        for (FileUploadOption option : currentOptions) {
            if (option != null) {
                InternalUploadOption innerOption = new InternalUploadOption();
                innerOption.filePath = option.filePath;
                innerOption.channel = option.channel;
                innerOption.isPublic = option.isPublic;
                innerOption.mediaType = option.mediaType;
                innerOption.fileType = FileType.AUDIO;

                innerOptions.add(innerOption);
            }
        }

        if (config == null) {
            config = new ExtraConfig();
        }
        internalUploadFileList(innerOptions, config);
    }

    /**
     * 图片
     */
    public void uploadImageFileList(List<ImageUploadOption> currentOptions, ExtraConfig config, UploadFileListCallBack callBack) {
        mCallBack = callBack;
        if (currentOptions == null || currentOptions.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> innerOptions = new ArrayList<>();
        for (ImageUploadOption option : currentOptions) {
            if (option != null) {
                InternalUploadOption innerOption = new InternalUploadOption();
                innerOption.filePath = option.filePath;
                innerOption.channel = option.channel;
                innerOption.isPublic = option.isPublic;
                // On 2G the default 200 KB cap is kept whatever the option says. Otherwise a
                // non-positive maxSize also falls back to the cap: maxSize 0 gives 204800 bytes.
                if (!"2G".equals(NetworkStateUtil.getNetworkTypeInfo())) {
                    innerOption.maxSize = option.maxSize <= 0 ? 200 * 1024 : option.maxSize;
                }
                innerOption.needExif = option.needExif;
                innerOption.fileType = FileType.IMAGE;

                innerOptions.add(innerOption);
            }
        }

        if (config == null) {
            config = new ExtraConfig();
        }
        internalUploadFileList(innerOptions, config);
    }

    /**
     * Starts the batch and logs it once. In sequential mode only index 0 starts here, and the rest
     * are chained from mInternalUploadCallBack.
     */
    private void internalUploadFileList(ArrayList<InternalUploadOption> innerOptions, ExtraConfig extraConfig) {
        int start = 0;
        if (extraConfig.isConcurrent) {
            for (int i = 0; i < innerOptions.size(); i++) {
                uploadImageFile(innerOptions, extraConfig, mInternalUploadCallBack, i);
            }
        } else {
            uploadImageFile(innerOptions, extraConfig, mInternalUploadCallBack, start);
        }

        HashMap<String, Object> map = new HashMap<>();
        // The channel and type of the first file stand for the whole batch in this log.
        map.put("BU", innerOptions.get(start).channel);
        map.put("img_count", innerOptions.size());
        map.put("hostAB", mUploadHostABTest);
        map.put("mediaType", innerOptions.get(start).fileType);
        CtripActionLogUtil.logTrace("o_img_upload", map);
    }

    /**
     * First step for each file: log the attempt, fetch a fresh token, then hand over to
     * internalUploadImageFile. A token failure is reported as this file's failure.
     */
    private void uploadImageFile(final ArrayList<InternalUploadOption> options, final ExtraConfig config, final InternalUploadCallBack callBack, final int idx) {
        HashMap<String, Object> map = new HashMap<>();
        InternalUploadOption option = options.get(idx);
        if (option != null) {
            map.put("BU", option.channel);
            // On the first attempt actualSize is still 0.0 here, because it is only measured after
            // the token arrives.
            map.put("size", option.actualSize);
            map.put("img", option.filePath);
            map.put("hostAB", mUploadHostABTest);
            map.put("mediaType", option.fileType);
            CtripActionLogUtil.logTrace("o_single_img_upload", map);
        }

        InternalUploadOption oldOption = options.get(idx);
        getToken(oldOption.fileType, new InternalCallBack() {
            @Override
            public void succeed(String response, int responseCode) {
                // The token is the raw gettoken body text, passed on unchanged.
                internalUploadImageFile(options, config, new String(response), callBack, idx);
            }

            @Override
            public void failed(Response response, Exception exception) {
                if (exception != null) {
                    exception.printStackTrace();
                }
                if (callBack != null) {
                    callBack.internalUploadFailed(response, exception, options, config, idx);
                }
            }
        });
    }

    /**
     * Second step: builds the byte payload and the send state for this file, then calls
     * uploadImage.
     */
    private void internalUploadImageFile(final ArrayList<InternalUploadOption> options, final ExtraConfig config, String token, final InternalUploadCallBack callBack, final int idx) {

        InternalUploadOption option = options.get(idx);
        // The service takes public as "1" or "0".
        String isPublic = "0";
        if (option.isPublic) {
            isPublic = "1";
        }

        final String channel = option.channel;
        String filePath = option.filePath;
        MediaType mediaType = option.mediaType;

        /**
         * 会对图片进行重新压缩
         */
        if (option.fileType == FileType.IMAGE) {
            // For images the caller's media type is ignored and taken from the decoder's MIME
            // sniff of the file.
            mediaType = getMediaType(option.filePath);
        }

        // Only JPEG and PNG are recompressed. The test looks only at the media type, so a
        // non-image option declared as image/jpeg or image/png is recompressed too. The path
        // returned by compressImageByScaleSize replaces the thumbnail path, and that file is the
        // one read below.
        if (mediaType != null && "image".equals(mediaType.type()) && ("jpeg".equals(mediaType.subtype()) || "png".equals(mediaType.subtype()))) {
            String fileName = GalleryHelper.getFileName(filePath);
            filePath = TEMP_FOLDER + "/thumbnail_" + fileName;
            filePath = ImagePickerUtil.compressImageByScaleSize(option.filePath, filePath, option.maxSize, option.needExif);
        }


        //将上传的数据转换为byte[]
        ByteArrayOutputStream os = null;
        FileInputStream fis = null;
        try {
            // Reads the file one byte at a time into memory, where it stays as one array for the
            // upload and any resends.
            fis = new FileInputStream(filePath);
            os = new ByteArrayOutputStream();
            int b;
            while ((b = fis.read()) != -1) {
                os.write(b);
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "internalUploadImageFile Exception");
            callBack.internalUploadFailed(null, e, options, config, idx);
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray below still
        // returns the data.
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                callBack.internalUploadFailed(null, e, options, config, idx);
                return;
            }
        }

        InternalUploadConf internalUploadConf = new InternalUploadConf();
        internalUploadConf.channel = channel;
        internalUploadConf.isPublic = isPublic;
        internalUploadConf.mediaType = mediaType;
        internalUploadConf.token = token;
        internalUploadConf.content = os.toByteArray();
        internalUploadConf.byteCount = internalUploadConf.content.length;
        // Every file starts at offset 0 with its full length.
        internalUploadConf.offset = 0;
        // Measured after recompression, e.g. 307200 bytes gives 300.0 KB.
        option.actualSize = (os.size()) / 1024.0;
        option.startTime = System.currentTimeMillis();

        uploadImage(options, config, internalUploadConf, callBack, idx);
    }

    /**
     * Third step: POSTs byteCount bytes of content starting at offset. A 200 means done and
     * carries url and file_name in JSON. A 206 means only part arrived, so the server's offset is
     * fetched and the rest is resent with the same conf. Any other status is a failure. The
     * recursion ends after three offset fetches.
     */
    private void uploadImage(final ArrayList<InternalUploadOption> options, final ExtraConfig config, final InternalUploadConf imageUploadConf, final InternalUploadCallBack callBack, final int idx) {
        final InternalUploadOption option = options.get(idx);
        String url = baseUrl(option.fileType) + "upload" + "?channel=" + imageUploadConf.channel + "&token=" + imageUploadConf.token + "&public=" + imageUploadConf.isPublic;
        HashMap<String, String> headers = null;
        // Non-image uploads send an MD5 of the whole content in a Crc header; images send none.
        if (option.fileType != FileType.IMAGE) {
            headers = new HashMap<>();
            String md5 = getMd5(imageUploadConf.content);
            headers.put("Crc", md5);
        }
        // The same list object is used by every recursive resend of this file, so it counts all
        // resumes.
        final ArrayList<String> retryFlags = imageUploadConf.retryFlags;
        mUploadClient.asyncPostWithMediaContent(url, imageUploadConf.mediaType,
                imageUploadConf.content, imageUploadConf.offset, (int) imageUploadConf.byteCount, headers,
                new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException exception) {
                        if (callBack != null) {
                            callBack.internalUploadFailed(null, exception, options, config, idx);
                        }
                        LogUtil.d(TAG, "upload Failed : " + idx);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            ResponseBody body = response.body();
                            String content = body.string();
                            // 206: the server kept only part of the bytes, so ask for its current
                            // offset and resend the rest.
                            if (response.code() == 206) {
                                getUploadOffset(option.fileType, imageUploadConf.token, new InternalCallBack() {
                                    @Override
                                    public void succeed(String response, int responseCode) {
                                        retryFlags.add(response);
                                        // First 206 adds one flag and resends, the second makes
                                        // two and resends, the third makes three and fails, so a
                                        // file gets at most three POSTs.
                                        if (retryFlags.size() < DEFAULT_RETRY_TIMES) {
                                            // A non-numeric body throws here; getUploadOffset's
                                            // handler catches the exception and reports failed,
                                            // after the flag was already counted.
                                            int offset = Integer.parseInt(response);
                                            // Content of 1000 bytes with offset 400 resends bytes
                                            // 400 to 999, i.e. 600 bytes.
                                            imageUploadConf.byteCount = imageUploadConf.content.length - offset;
                                            imageUploadConf.offset = offset;
                                            uploadImage(options, config, imageUploadConf, callBack, idx);
                                            LogUtil.d(TAG, "Retry : " + idx);
                                        } else {
                                            if (callBack != null) {
                                                callBack.internalUploadFailed(null, new Exception("Retry times over!"), options, config, idx);
                                            }
                                            LogUtil.d(TAG, "Retry times over : " + idx);
                                        }
                                    }

                                    @Override
                                    public void failed(Response response, Exception exception) {
                                        if (callBack != null) {
                                            callBack.internalUploadFailed(response, exception, options, config, idx);
                                        }
                                        LogUtil.d(TAG, "getOffset failed : " + idx);
                                        if (exception != null) {
                                            exception.printStackTrace();
                                        }
                                    }
                                });

                                LogUtil.d(TAG, "upload Success with 206 : " + idx);
                            } else if (response.code() == 200) {
                                if (callBack != null) {
                                    String url = "";
                                    String fileName = "";
                                    try {
                                        // A body that is not JSON, or lacks the keys, still counts
                                        // as success with an empty url or fileName.
                                        JSONObject result = new JSONObject(content);
                                        if (result != null) {
                                            url = result.optString("url");
                                            fileName = result.optString("file_name");
                                        }
                                    } catch (Exception e) {
                                        if (e != null) {
                                            e.printStackTrace();
                                        }
                                    }

                                    callBack.internalUploadSucceed(options, config, url, fileName, idx);
                                }
                                LogUtil.d(TAG, "upload Success with 200 : " + idx);
                            } else if (callBack != null) {
                                callBack.internalUploadFailed(response, null, options, config, idx);
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.internalUploadFailed(response, e, options, config, idx);
                            }
                            LogUtil.d(TAG, "upload Success ===> Exception : " + idx);
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, DEFAULT_TIMEOUT
        );
    }

    /**
     * Fetches an upload token for the type's base URL; ts makes each URL unique. The whole body
     * text is the token, and any status other than 200 becomes a failure that carries the
     * response.
     */
    private void getToken(FileType fileType, final InternalCallBack callBack) {
        String url = baseUrl(fileType) + "gettoken" + "?clientid=" + clientId + "&ts=" + System.currentTimeMillis();
        mUploadClient.asyncGetWithTimeout(url, null, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                if (callBack != null) {
                    callBack.failed(null, exception);
                }
                LogUtil.d(TAG, "getToken failed !");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    ResponseBody body = response.body();
                    String content = body.string();
                    if (response.code() != 200) {
                        // Thrown only to reach the catch below, which reports failed with the
                        // response.
                        throw new IOException("gettoken answered " + response.code());
                    }
                    if (callBack != null) {
                        callBack.succeed(content, response.code());
                    }
                    LogUtil.d(TAG, "getToken Success !");
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.failed(response, e);
                    }
                    if (e != null) {
                        e.printStackTrace();
                    }
                    LogUtil.d(TAG, "getToken Success ===> Exception !");
                }
            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * Asks how far the server got for this token. Unlike getToken, the status is not checked: the
     * body is passed on with its code, and the caller parses it as an integer.
     */
    private void getUploadOffset(FileType fileType, String token, final InternalCallBack callBack) {
        String url = baseUrl(fileType) + "getoffset" + "?token=" + token + "&ts=" + System.currentTimeMillis();
        mUploadClient.asyncGetWithTimeout(url, null, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                if (callBack != null) {
                    callBack.failed(null, exception);
                }
                LogUtil.d(TAG, "getOffset failed !");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    ResponseBody body = response.body();
                    String content = body.string();
                    if (callBack != null) {
                        callBack.succeed(content, response.code());
                    }
                    LogUtil.d(TAG, "getOffset Success !");
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.failed(response, e);
                    }
                    LogUtil.d(TAG, "getOffset Success ===> Exception !");
                }
            }
        }, DEFAULT_TIMEOUT);
    }

    //获取filePath的媒体类型
    private MediaType getMediaType(String filePath) {
        // Sniffs the type from the file contents without decoding pixels (inJustDecodeBounds), so
        // it does not depend on the extension. A null or empty path yields null, which skips
        // recompression.
        MediaType mediaType;
        if (StringUtil.emptyOrNull(filePath)) {
            mediaType = null;
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            String mediaTypeStr = opts.outMimeType;
            mediaType = MediaType.parse(mediaTypeStr);
        }

        return mediaType;
    }

    /**
     * Deletes the recompressed copies. Uploads read from this folder, so call it only after
     * uploads finish.
     */
    public void cleanUp() {
        File tempFile = new File(TEMP_FOLDER);
        if (tempFile.exists()) {
            FileUtil.deleteFolderAndFile(new File(TEMP_FOLDER));
        }
    }

    /**
     * Logs the batch outcome, "ok" only when every result succeeded; a null or empty list logs
     * nothing.
     */
    private void addCompleteLog(ArrayList<UploadResultInfo> resultList, String bu, FileType fileType, double duration) {

        if (resultList == null || resultList.size() == 0) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("BU", bu);
        map.put("img_count", resultList.size());
        map.put("duration", duration);
        map.put("mediaType", fileType);

        boolean uploadResult = true;
        // The loop stops at the first failure: results [ok, fail, ok] end with uploadResult false
        // after two checks.
        for (int i = 0; i < resultList.size() && uploadResult; i++) {
            if (uploadResult && resultList.get(i).uploadResult) {
                uploadResult = true;
            } else {
                uploadResult = false;
            }
        }

        String keyword = "o_img_upload_ok";
        if (!uploadResult) {
            keyword = "o_img_upload_fail";
        }

        map.put("hostAB", mUploadHostABTest);
        CtripActionLogUtil.logTrace(keyword, map);
    }

    /**
     * Fingerprint for the Crc header. Files over 10 MB (10485760 bytes) hash only their first 5 MB
     * and last 5 MB joined into one 10 MB buffer, so a 12 MB file hashes bytes 0 to 5 MB and 7 MB
     * to 12 MB. The result is 32 lowercase hex chars, or an empty string if MD5 is unavailable.
     */
    private String getMd5(byte[] fileBts) {
        byte[] crcSource;
        if (fileBts.length > 10 * 1024 * 1024) {
            crcSource = new byte[10 * 1024 * 1024];
            System.arraycopy(fileBts, 0, crcSource, 0, 5 * 1024 * 1024);
            System.arraycopy(fileBts, fileBts.length - 5 * 1024 * 1024, crcSource, 5 * 1024 * 1024, 5 * 1024 * 1024);
        } else {
            crcSource = fileBts;
        }
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(crcSource);
            md5 = byte2str(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Lowercase digits indexed by nibble value.
     */
    static char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Encodes each byte as two lowercase hex chars, high nibble first: byte -91 (0xA5) gives "a5".
     * Widening to int sign-extends it to 0xFFFFFFA5, >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA,
     * so negative bytes still index 0 to 15.
     */
    public static String byte2str(byte[] bytes) {
        int len = bytes.length;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < len; i++) {
            byte byte0 = bytes[i];
            result.append(hex[byte0 >>> 4 & 0xf]);
            result.append(hex[byte0 & 0xf]);
        }
        return result.toString();
    }

    /**
     * Loads the bucket only while it is empty, so the first constructor call fixes it for all
     * instances; a missing key gives "A". A stored empty string leaves the bucket empty, so the
     * next construction reads it again.
     */
    private void getUploadHostABResult(Context context) {
        if (StringUtil.emptyOrNull(mUploadHostABTest)) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("HomeABResult", Context.MODE_PRIVATE);
            mUploadHostABTest = sharedPreferences.getString("uploadHostABTest", "A");
        }
    }
}
