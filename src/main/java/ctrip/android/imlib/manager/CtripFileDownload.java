/*
 * Downloads a URL through CtripHttpClient.excuteDownload, streams the response body into a new
 * file in a folder on external storage, and reports the outcome through CTChatResultCallBack with
 * a DownResultInfo. Each outcome goes through downloadCallBack: SUCCESS carries the local path and
 * the url, and FAILED carries null for both. File names are a random UUID plus the url's
 * extension, so downloading the same url twice creates two separate files.
 */
package ctrip.android.imlib.manager;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 文件下载类
 * 
 */
public class CtripFileDownload {
	private final String TAG = "CtripFileUploader";
	/**
	 * The folder path is computed once, when the class loads.
	 */
	private static String FOLDER = Environment.getExternalStorageDirectory()
			.getPath() + "/Ctrip/im/";

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param callback
	 */
	public static void downloadFile(final String url,
			final CTChatResultCallBack<DownResultInfo> callback) {
		// A null or empty url fails at once on the caller's thread, with no network request.
		if (TextUtils.isEmpty(url)) {
			downloadCallBack(null, null, false, callback, null);
		} else {
			CtripHttpClient.excuteDownload(url, new CtripHTTPCallback() {
				@Override
				public void onFailure(Request request, IOException e) {
					downloadCallBack(null, null, false, callback, null);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (!response.isSuccessful()) {
						downloadCallBack(null, null, false, callback, null);
						// The body is closed here because saveFile, which closes its stream in
						// finally, is not reached on this path.
						response.body().close();
						return;
					}
					saveFile(url, response, callback);
				}
			});
		}
	}

	/**
	 * 下载结果回调
	 * 
	 * @param localFilePath
	 * @param remoteFilePath
	 * @param downResult
	 * @param callback
	 * @param e
	 */
	private static void downloadCallBack(String localFilePath,
			String remoteFilePath, boolean downResult,
			CTChatResultCallBack<DownResultInfo> callback, Exception e) {
		// Every call in this class passes null for the exception, so callers never receive one.
		DownResultInfo downResultInfo = new DownResultInfo();
		downResultInfo.downResult = downResult;
		downResultInfo.localFilePath = localFilePath;
		downResultInfo.remoteFilePath = remoteFilePath;
		if (downResult) {
			// The callback is used without a null check, so it must not be null.
			callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, downResultInfo, e);
		} else {
			callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, downResultInfo, e);
		}

	}

	/**
	 * 保存文件
	 * 
	 * @param url
	 * @param response
	 * @param callback
	 */
	private static void saveFile(String url, Response response,
			CTChatResultCallBack<DownResultInfo> callback) {
		InputStream is = null;
		byte[] buf = new byte[1024];
		int len = 0;
		FileOutputStream fos = null;
		try {
			is = response.body().byteStream();
			// 文件总长度
			long total = response.body().contentLength();
			// total may be -1 when the length is unknown; both it and sum are only logged or
			// counted and do not affect the result.
			Log.d("downFile", "total:" + total);
			long sum = 0;
			File dir = new File(FOLDER);

			if (!dir.exists()) {
				// The result of mkdirs is not checked; if the folder cannot be made, creating the
				// FileOutputStream throws and the catch reports FAILED.
				dir.mkdirs();
			}
			String fileName = generalFileName(url);
			File file = new File(dir, fileName);
			fos = new FileOutputStream(file);
			while ((len = is.read(buf)) != -1) {
				sum += len;
				fos.write(buf, 0, len);
			}
			fos.flush();
			downloadCallBack(file.getAbsolutePath(), url, true, callback, null);
		} catch (Exception e) {
			// Any failure while writing, including one from file creation, is reported as FAILED
			// with no exception and no paths.
			downloadCallBack(null, null, false, callback, null);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {

				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {

				}
			}
		}

	}

	/**
	 * 生成下载上传的文件名
	 * 
	 * @param url
	 */
	private static String generalFileName(String url) {
		String filePath = "";
		String end = url.substring(url.lastIndexOf("."));
		if (end.indexOf('/') >= 0 || end.indexOf('\\') >= 0) {
			end = "";
		}
		filePath = UUID.randomUUID().toString() + end;
		return filePath;
	}

	/**
	 * 判断指定地址的文件是否存在
	 * 
	 * @param fileUrl
	 */
	public static boolean isExistFile(String fileUrl) {
		boolean isExistFile = false;
		try {
			// A null fileUrl makes the File constructor throw NullPointerException, which is
			// caught, so the method returns false.
			File flie = new File(fileUrl);
			isExistFile = flie.exists();
		} catch (Exception e) {
			LogUtils.d("File exits" + e.getMessage());
			e.printStackTrace();
		}
		return isExistFile;
	}

	public static class DownResultInfo {
		public boolean downResult;
		public String localFilePath;
		public String remoteFilePath;
	}

}
