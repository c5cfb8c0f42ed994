/*
 * Downloads an APK over HTTP into a ".tmp" file in the "apk" folder under the SD path, resumes
 * from a byte offset saved through a DAO, then renames the file to ".apk" and opens the package
 * installer. start() runs init, startTask and down in that order on a new thread. init opens the
 * connection and either records new download info or loads the saved offset and adds a Range
 * header; startTask starts a timer that reports progress to the caller's handler; down streams the
 * bytes. The volatile state field is shared by the download thread, the timer and callers of pause
 * or reset.
 */
package com.daldara.game.common.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ApkDownLoadManager {
	/**
	 * Suffixes for the partial file and the finished file; down treats an existing ".apk" as a
	 * completed download.
	 */
	private static String APK = ".apk";
	private static String TMP = ".tmp";
	private HttpURLConnection connection;
	private Timer timer;
	String urlString;
	private String iconUrl;
	private String apkName;
	private String saveFilePath;
	private ThreadInfo threadinfo;
	private DownLoadDAO downLoadApkDAO;
	private int apkSize;
	private InputStream inputStream;
	private final static int INIT = 1;
	private final static int DOWNLOADING = 2;
	private final static int PAUSE = 3;
	private final static int FINISH = 4;

	/**
	 * Volatile because pause and reset write it from other threads while the download loop and
	 * timer task read it.
	 */
	private volatile int state = INIT;
	/**
	 * Total bytes written to the ".tmp" file, including earlier runs; it is the seek offset, the
	 * Range start and the saved resume point.
	 */
	private int beforedownload_all_size;
	private int downloadSpeed = 0;
	/**
	 * Bytes received since the last timer tick; DownTask turns it into KB per tick and resets it
	 * to zero.
	 */
	private int downloadSize;
	private int downloadPercent = 0;
	private Handler downloadHandler;
	Context context;
	public int downType;

	/**
	 * Only what == 1 shows the low-storage toast; init sends 0, which shows nothing.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(context, "SD存储卡空间不足", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public ApkDownLoadManager() {
	}

	public ApkDownLoadManager(Context context, String iconUrl, String urlString, String name, int downType, Handler handler) {
		this.urlString = urlString;
		this.iconUrl = iconUrl;
		this.apkName = name;
		downLoadApkDAO = new DownLoadDAOImpl(context);
		saveFilePath = CommonUtils.getInstance().getSDPath() + "/apk/";
		File dir = new File(saveFilePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		this.context = context;
		this.downType = downType;
		this.downloadHandler = handler;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				init();
				startTask();
				down(urlString);
			}
		}.start();

	}

	/**
	 * On a connect timeout it disconnects and calls itself again, with no retry limit.
	 */
	final synchronized void init() {
		try {
			connection = null;
			beforedownload_all_size = 0;
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);
			if (isFirstDownload()) {
				apkSize = connection.getContentLength();
				threadinfo = new ThreadInfoImpl(iconUrl, urlString, 0, 0, apkSize, 0, 0, apkName, apkSize);
				threadinfo.setDownLoadManager(this);
				downLoadApkDAO.saveApkInfo(threadinfo);
				toastHandler.sendEmptyMessage(0);
			} else {
				// resume from the offset saved by the previous run
				threadinfo = downLoadApkDAO.getThreadInfos(urlString);
				apkSize = threadinfo.getSize();
				beforedownload_all_size = threadinfo.getBeforedownload_size();
				// A saved offset of 1000 and a size of 5000 give "bytes=1000-5000".
				connection.setRequestProperty("Range", "bytes=" + String.valueOf(beforedownload_all_size) + "-" + String.valueOf(apkSize));
			}
			File localFile = new File(saveFilePath + apkName + TMP);
			if (!localFile.exists()) {
				localFile.createNewFile();
				BufferedRandomAccessFile bufferedRandomAccessFile = new BufferedRandomAccessFile(localFile, "rwd");
				bufferedRandomAccessFile.close();
			}
		} catch (IOException e) {
			if (timer != null) {
				timer.cancel();
			}
			if (e.toString().contains("org.apache.http.conn.ConnectTimeoutException")) {
				connection.disconnect();
				init();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Returns early when free storage is smaller than apkSize; freeSdCardSize shows the toast.
	 */
	public void down(String url) {
		if (!freeSdCardSize(apkSize)) {
			return;
		}
		// A finished ".apk" skips the network: the record and ".tmp" file are removed and the
		// installer opens.
		if (!new File(saveFilePath + apkName + APK).exists()) {
			if (threadinfo != null) {
				// Stops a second concurrent call from streaming; state becomes DOWNLOADING before
				// any read.
				if (state == DOWNLOADING) {
					return;
				} else {
					state = DOWNLOADING;
				}
			}
			inputStream = null;
			boolean isdownload = true;
			RandomAccessFile randomAccessFile = null;
			try {
				inputStream = connection.getInputStream();
				randomAccessFile = new RandomAccessFile(saveFilePath + apkName + TMP, "rwd");
				randomAccessFile.seek(beforedownload_all_size);
				byte[] buffer = new byte[1024 * 50];
				int length = -1;
				// apkSize is -1 when the server sends no length, so the loop then runs to end of
				// stream; otherwise it stops once the offset reaches apkSize.
				while ((length = inputStream.read(buffer)) != -1 && (apkSize < 0 || beforedownload_all_size < apkSize)) {
					randomAccessFile.write(buffer, 0, length);
					downloadSize += length;
					System.out.println("==downloadSize======" + downloadSize);
					beforedownload_all_size += length;
					// Checked after the write, so the chunk just written is included in the saved
					// offset.
					if (state == PAUSE || state == INIT) {
						downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0, urlString);
						isdownload = false;
						break;
					}
				}
				if (isdownload) {
					downFinished();
				} else {
					return;
				}
			} catch (IOException e) {
				downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0, urlString);
				timer.cancel();
				state = PAUSE;
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {

			if (timer != null) {
				timer.cancel();
			}
			delete(context, urlString, apkName);
			notifyInstalled();
		}
	}

	public int getDownSpeed() {
		return downloadSpeed;
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}

	/**
	 * Cancels the timer first, so no progress tick follows the final what == 1 message at 100
	 * percent; the DAO record is updated, then deleted.
	 */
	private void downFinished() {
		timer.cancel();
		state = FINISH;
		File preFile = new File(saveFilePath + apkName + TMP);
		File downFile = new File(saveFilePath + apkName + APK);
		preFile.renameTo(downFile);
		Message message = downloadHandler.obtainMessage();
		message.arg1 = 0;
		message.arg2 = 100;
		message.what = 1;
		message.obj = new Object[] { urlString, apkSize, apkSize, apkName };
		downloadHandler.sendMessage(message);
		downLoadApkDAO.updateInfo(0, beforedownload_all_size, 1, urlString);
		downLoadApkDAO.delete(urlString);
		notifyInstalled();
	}

	/**
	 * Creates a file named apkName with no suffix and presizes it to size bytes.
	 */
	public void createFile(int size) {
		File file = new File(saveFilePath + apkName);
		if (!file.exists()) {
			try {
				file.createNewFile();
				RandomAccessFile bufferedRandomAccessFile = new RandomAccessFile(file, "rwd");
				bufferedRandomAccessFile.setLength(size);
				bufferedRandomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isDownloading() {
		if (state == DOWNLOADING) {
			return true;
		}
		return false;
	}

	public boolean isPause() {
		if (state == PAUSE) {
			return true;
		}
		return false;
	}

	private boolean isFirstDownload() {
		return downLoadApkDAO.getApkInfo(urlString);
	}

	public void pause() {
		timer.cancel();
		state = PAUSE;
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * Static, so a record and its ".tmp" file can be cleared without a manager instance.
	 */
	public static void delete(Context context, String fkey, String name) {
		new DownLoadDAOImpl(context).delete(fkey);
		try {
			String localPath = CommonUtils.getInstance().getSDPath() + "/apk/" + name + TMP;
			File localFile = new File(localPath);
			if (localFile.exists()) {
				localFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The product is computed as a double because 4096-byte blocks times 1,000,000 blocks is
	 * 4,096,000,000, beyond int range. Unmounted storage returns false with no toast.
	 */
	private boolean freeSdCardSize(int fileSize) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			double sdFreeBytes =  (double)stat.getAvailableBlocks()* stat.getBlockSize();
			if (sdFreeBytes >= fileSize) {
				return true;
			}
			toastHandler.sendEmptyMessage(1);
			return false;
		} else {
			return false;
		}
	}

	/**
	 * FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI;
	 * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
	 */
	public void notifyInstalled() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ApkFileProvider.uriFor(context, apkName + APK),"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	public void startTask() {
		timer = new Timer();
		timer.schedule(new DownTask(), 1000, 1100);
	}

	/**
	 * Runs first after 1000 ms, then every 1100 ms. The percent is computed in long because
	 * 30,000,000 × 100 overflows int; 1,500,000 of 6,000,000 bytes gives 25. A value of 100 is not
	 * sent, since downFinished sends the final message.
	 */
	private class DownTask extends TimerTask {
		@Override
		public void run() {
			if (state != PAUSE) {
				if (state != FINISH) {
					downloadSpeed = downloadSize / 1024;
					downloadPercent = (int) ((100 * (long) beforedownload_all_size) / apkSize);
					downloadSize = 0;
					Message message = downloadHandler.obtainMessage();
					message.arg1 = downloadSpeed;
					message.arg2 = downloadPercent;
					message.what = downType;
					message.obj = new Object[] { urlString, beforedownload_all_size, apkSize, apkName };
					if (downloadPercent != 100) {
						downloadHandler.sendMessage(message);
					}
				}
			}
		}
	}
}
