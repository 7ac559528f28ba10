/*
 * Downloads one media file over HTTP into its target directory and resumes from a partial
 * temporary file when one is left over. start() runs the whole job on the calling thread: it
 * returns early when the final file already exists, ensures the directory, creates or measures the
 * temp file, requests bytes from the temp file's length onward, streams the body into it, checks
 * the total and renames it to the final name. Each failure is sent to the QOS analytics error
 * call, to the listener's onDownloadError and to a logcat extraction file, and then start()
 * returns. stop() and destroy() only change fields that start() reads while it runs.
 */
package com.easefun.polyvsdk.download;

import android.util.Log;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvLogFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * 视频文件下载工具类
 *
 */
public class PolyvVideoDownloader {

	private static final String TAG = "PolyvVideoDownloader";
	/**
	 * Every callback site checks this for null, so a null listener makes the download run
	 * silently.
	 */
	private DownloadListener listener = null;
	private final Multimedia multimedia;//当前要下载的多媒体文件
	/**
	 * Volatile so that a stop() call made from another thread is seen by the read loop while
	 * start() is blocked in it.
	 */
	private volatile boolean isStop = false;
	private final String playId;//当前的播放id
	private final String videoId;//当前的视频id

	/**
	 * 构造函数
	 * @param multimedia 需要下载的多媒体文件
	 */
	public PolyvVideoDownloader(String playId, String videoId, Multimedia multimedia) {
		this.playId = playId;
		this.videoId = videoId;
		this.multimedia = multimedia;
	}

	/**
	 * 设置下载监听器,
	 * <p>如果传入为空,则表示停止监听</p>
	 * @param downloadListener 下载监听器
	 */
	public void addDownloadListener(DownloadListener downloadListener) {
		// Replaces any earlier listener; there is only ever one.
		this.listener = downloadListener;
	}

	/**
	 * 设置下载停止,不会调用下载监听器
	 */
	public void stop() {
		// The flag is read after the response code arrives and before each chunk is written. When
		// it is set, start() returns without any callback and without renaming, so the temp file
		// keeps its bytes and a later start() resumes from its length.
		isStop = true;
	}

	/**
	 * 执行下载
	 */
	public void start() {
		// With no media to fetch, the error goes to analytics and to the listener but no log file
		// is extracted, unlike the other failures.
		if (multimedia == null) {
			Log.e(TAG, "没有视频文件下载");
			PolyvQOSAnalytics.error(playId, videoId, "download_type_mulitimedia_empty", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
			if (listener != null)
				listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.MULTIMEDIA_EMPTY, new Throwable("没有视频文件下载")));
			return;
		}
		File file = new File(multimedia.getFileDir(), multimedia.getFileName());
		// A finished file needs no network: the listener gets progress 1 of 1 and success, and the
		// temp file is never touched.
		if (file.exists()) {
			if (listener != null)
				listener.onDownloadProgress(1, 1);
			if (listener != null)
				listener.onDownloadSuccess();
			return;
		}
		File dir = new File(multimedia.getFileDir());
		boolean isMkdir = false;
		// The mount-info helper is tried first, and plain File.mkdirs() is used only when it
		// returns false; either an exception or a false result ends the download as CAN_NOT_MKDIR.
		if(!PolyvDevMountInfo.getInstance().mkdirs(dir)) {
			try {
				isMkdir = dir.mkdirs();
			} catch (Exception e) {
				String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(TAG, msg);
				PolyvQOSAnalytics.error(playId, videoId, "download_type_can_not_mkdir", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), dir.getAbsolutePath());
				if (listener != null)
					listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CAN_NOT_MKDIR, new Throwable(msg)));
				ArrayList<String> msgList = new ArrayList<>();
				msgList.add(msg);
				ArrayList<String> paramList = new ArrayList<>();
				paramList.add(dir.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
				return;
			}
			if (!isMkdir) {
				String msg = "解压目录创建失败:" + dir.getAbsolutePath();
				Log.e(TAG, msg);
				PolyvQOSAnalytics.error(playId, videoId, "download_type_can_not_mkdir", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), dir.getAbsolutePath());
				if (listener != null)
					listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CAN_NOT_MKDIR, new Throwable(msg)));
				ArrayList<String> msgList = new ArrayList<>();
				msgList.add(msg);
				ArrayList<String> paramList = new ArrayList<>();
				paramList.add(dir.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
				return;
			}
		}
		// The temp name is the file name cut at its first dot, e.g. "abc.mp4" gives "abc", so the
		// name must contain a dot.
		File tempFile = new File(multimedia.getFileDir(), multimedia.getFileName().substring(0, multimedia.getFileName().indexOf(".")));
		long videoLength = 0;
		// A leftover temp file's length becomes the Range start, e.g. 100 bytes already saved
		// sends "bytes=100-".
		if (tempFile.exists()) {
			videoLength = tempFile.length();
		} else {
			try {
				// isMkdir is reused here to hold the createNewFile() result.
				isMkdir = tempFile.createNewFile();
			} catch (Exception e) {
				String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(TAG, msg);
				PolyvQOSAnalytics.error(playId, videoId, "download_type_create_video_tmp_file_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), tempFile.getAbsolutePath());
				if (listener != null)
					listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_TMP_FILE_ERROR, new Throwable(msg)));
				ArrayList<String> msgList = new ArrayList<>();
				msgList.add(msg);
				ArrayList<String> paramList = new ArrayList<>();
				paramList.add(multimedia.getUrl());
				paramList.add(multimedia.getFileDir());
				paramList.add(multimedia.getFileName());
				PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
				return;
			}
			if (!isMkdir) {
				String msg = "视频临时文件创建失败:" + tempFile.getAbsolutePath();
				Log.e(TAG, msg);
				PolyvQOSAnalytics.error(playId, videoId, "download_type_create_video_tmp_file_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), tempFile.getAbsolutePath());
				if (listener != null)
					listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_TMP_FILE_ERROR, new Throwable(msg)));
				ArrayList<String> msgList = new ArrayList<>();
				msgList.add(msg);
				ArrayList<String> paramList = new ArrayList<>();
				paramList.add(multimedia.getUrl());
				paramList.add(multimedia.getFileDir());
				paramList.add(multimedia.getFileName());
				PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
				return;
			}
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			URL url = new URL(multimedia.getUrl());
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + videoLength + "-");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk2.0.5-20170906");

			int responseCode = conn.getResponseCode();

			// Nothing has been written yet, so stopping here leaves the temp file exactly as it
			// was.
			if (isStop) // 需要中止下载
				return;

			if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {

				Map<String, String> responseHeader = PolyvSDKUtil.getHttpResponseHeader(conn);
				String contentRange = "";
				// Content-Range has the form "bytes 100-999/1000"; the part after the slash, 1000,
				// is the full file size. Without it, only the body length is known, which equals
				// the full size when the response carries the whole file.
				if(responseHeader.containsKey("Content-Range")){
					contentRange = responseHeader.get("Content-Range");
				}
				long videoFileLength = conn.getContentLength();
				if(!contentRange.equals("")){
					videoFileLength = Long.valueOf(contentRange.split("/")[1]);
				}

				is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				// Appends when earlier bytes exist and truncates when starting from zero, so the
				// file offset matches the Range that was sent. A 200 carries the whole file, which
				// starts again from zero.
				if (responseCode == HttpURLConnection.HTTP_OK)
					videoLength = 0;
				fos = new FileOutputStream(tempFile, videoLength != 0);
				bos = new BufferedOutputStream(fos, 1024);
				final int BUFFER_SIZE = 1024;
				byte[] buf = new byte[BUFFER_SIZE];
				int size = 0;
				long lastRefreshUiTime = System.currentTimeMillis();
				long currentTimeMillis;
				// read() returns -1 only at end of stream; each chunk is written, added to the
				// running total and reported through onByte.
				while ((size = bis.read(buf, 0, BUFFER_SIZE)) >= 0) {
					if (isStop) // 需要中止下载
						return;

					bos.write(buf, 0, size);
					videoLength += size;

					if (listener != null)//文件下载监听
						listener.onByte(size);

					currentTimeMillis = System.currentTimeMillis();
					// Progress is sent at most once per second no matter how small the chunks are,
					// and the final chunk may go unreported.
					if (currentTimeMillis - lastRefreshUiTime >= 1000) {
						lastRefreshUiTime = currentTimeMillis;
						if (listener != null)//下载进度回调
							listener.onDownloadProgress(videoLength, videoFileLength);
					}
				}
				// videoLength started at the resume offset, so for a 1000-byte file resumed at 100
				// the 900 bytes read bring it to exactly 1000; any other total is treated as a
				// broken transfer and the temp file is kept.
				if (videoLength != videoFileLength) {
					String msg = "下载长度不正确，下载的长度:" + videoLength + "，需要下载的长度:" + videoFileLength;
					Log.e(TAG, msg);
					PolyvQOSAnalytics.error(playId, videoId, "download_type_download_video_file_length_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), msg);
					if (listener != null)
						listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_VIDEO_FILE_LENGTH_ERROR, new Throwable(msg)));
					ArrayList<String> msgList = new ArrayList<>(1);
					msgList.add(msg);
					ArrayList<String> paramList = new ArrayList<>(1);
					paramList.add(tempFile.getAbsolutePath());
					paramList.add("下载的长度:" + videoLength);
					paramList.add("需要下载的长度:" + videoFileLength);
					PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
					return;
				}
			} else if (responseCode == 416) {//已经下载完成
				if (listener != null)//文件下载回调
					listener.onDownloadSuccess();
			} else {
				// Any other status, including redirects, is reported as an HTTP code error.
				String msg = "http code error " + responseCode;
				Log.e(TAG, msg);
				PolyvQOSAnalytics.error(playId, videoId, "download_type_video_http_code_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), responseCode + "");
				if (listener != null)
					listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_HTTP_CODE_ERROR, new Throwable(msg)));
				ArrayList<String> msgList = new ArrayList<>();
				msgList.add(msg);
				ArrayList<String> paramList = new ArrayList<>();
				paramList.add(multimedia.getUrl());
				paramList.add(responseCode+"");
				PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
				return;
			}
		} catch (Exception e) {
			String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			Log.e(TAG, msg);
			PolyvQOSAnalytics.error(playId, videoId, "download_type_video_download_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
			if (listener != null)
				listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_DOWNLOAD_ERROR, e));
			ArrayList<String> msgList = new ArrayList<>();
			msgList.add(msg);
			ArrayList<String> paramList = new ArrayList<>();
			paramList.add(multimedia.getUrl());
			PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
			return;
		} finally {
			// The buffered stream is closed first so its pending bytes reach the file before the
			// underlying FileOutputStream is closed; the connection itself is not disconnected
			// here.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
		}

		// Reached only after the byte counts matched or after a 416, since every other path
		// returns earlier. On success the final name appears only once all bytes are on disk,
		// which is what the existence check at the top depends on.
		if (!tempFile.renameTo(file)) {
			String msg = "重命名失败从" +  tempFile.getAbsolutePath() + "到" + file.getAbsolutePath();
			Log.e(TAG, msg);
			PolyvQOSAnalytics.error(playId, videoId, "download_type_video_rename_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), msg);
			if (listener != null)
				listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_RENAME_ERROR, new Throwable(msg)));
			ArrayList<String> msgList = new ArrayList<>();
			msgList.add(msg);
			ArrayList<String> paramList = new ArrayList<>();
			paramList.add(tempFile.getAbsolutePath());
			paramList.add(file.getAbsolutePath());
			PolyvLogFile.extractLogcat2File(playId, videoId, msgList, paramList);
		}else if (listener != null) //文件下载回调
			listener.onDownloadSuccess();
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		// Only drops the listener; a download still in progress keeps running unless stop() is
		// also called.
		listener = null;
	}
}
