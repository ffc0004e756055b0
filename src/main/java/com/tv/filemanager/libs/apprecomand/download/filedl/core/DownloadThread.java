/*
 * Downloads one fixed-size byte range of a shared file over HTTP and writes it at the matching
 * offset, resuming from an already downloaded length. Thread n covers bytes (n-1)*block through
 * n*block-1. It reports progress in batches to its FileDownloader through append and update, and
 * to its listener. pauseThread blocks the loop on lock after the current buffer, and resumeThread
 * or finishThread wakes it. On failure downLength becomes -1, which the owner's poll loop answers
 * by starting a replacement thread.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.core;

import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;
import com.tv.filemanager.libs.apprecomand.config.Config;
import com.tv.filemanager.libs.apprecomand.util.CustomizeToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private File saveFile;
	private URL downUrl;
	private int block;
	private int threadId = -1;
	/**
	 * Counts the bytes of this range already written, including those from earlier sessions; it is
	 * -1 after a failure.
	 */
	private int downLength;
	private boolean finish = false;
	private boolean isPause = false;
	private DownloadProgressListener listener;
	private FileDownloader downloader;

	public DownloadThread(FileDownloader downloader, URL downUrl,
			File saveFile, int block, int downLength, int threadId,
			DownloadProgressListener listener) {
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downloader = downloader;
		this.threadId = threadId;
		this.downLength = downLength;
		this.listener = listener;
	}

	@Override
	public void run() {
		// If the range is already complete, run returns at once.
		if (downLength < block) {// 未下载完成
			try {
				HttpURLConnection http = (HttpURLConnection) downUrl
						.openConnection();
				http.setConnectTimeout(5 * 1000);
				// Requests sent to another host, such as a mirror IP, still carry the fixed Host
				// header.
				if (downUrl.toString().indexOf("app.znds.com") < 0) {
					http.addRequestProperty("Host", "app.znds.com");
				}
				http.setRequestMethod("GET");
				// Example: block 1000, thread 2 and 300 bytes done give Range bytes=1300-1999.
				int start = downLength + (threadId - 1) * block;
				http.setRequestProperty("Range", "bytes=" + start + "-"
						+ ((threadId - 1) * block + block - 1));
				http.setRequestProperty("Connection", "Keep-Alive");

				InputStream inStream = http.getInputStream();
				byte[] buffer = new byte[4096];
				int offset = 0;
				int len = 0;
				int copyLen = 0;
				RandomAccessFile threadFile = new RandomAccessFile(saveFile, "rw");
				//修改文件权限 
				if(!Config.sdcardExist || !Config.sdCardPer){
	                try {
	                    Runtime.getRuntime().exec("chmod 644 " + saveFile.getPath());
	                } catch (IOException ex) {
	                    ex.printStackTrace();
	                }
				}
				// Seeking to the resume point keeps each thread inside its own region of the
				// preallocated file.
				threadFile.seek(start);
				int index = 0;
				while (!finish && (offset = inStream.read(buffer)) != -1) {// 读到文件结束
					threadFile.write(buffer, 0, offset);
					downLength += offset;
					len += offset;
					copyLen += offset;
					// Flushes on the first read, then every 20th read, and on the read that
					// completes the range. len accumulates bytes between flushes.
					if (index % 20 == 0 || downLength == block) {
						downloader.append(copyLen);
						downloader.update(threadId, downLength);
						listener.onDownloadSize(len);
						len = 0;
						index = 0;
					}
					index++;
					copyLen = 0;
					// The pause flag is checked after each buffer; wait releases lock until
					// resumeThread or finishThread calls notifyAll.
					synchronized (lock) {
						if (isPause) {
							lock.wait();
						}
					}
				}
				// 剩余的
				downloader.update(threadId, downLength);
				listener.onDownloadSize(len);
				try {
					inStream.close();
					threadFile.close();
				} catch (Exception e) {
				}
				// finish is also set when the stream ends early or finishThread stops the loop,
				// and the owner counts the thread as done.
				finish = true;
			} catch (IOException e) {
				e.printStackTrace();
				downLength = -1;// FileDownloader 见到负数就重开这条线程
				listener.onError();
				RecommandAppActivity.getInstance().runOnUiThread(
						new Runnable() {
							public void run() {
								CustomizeToast.toast(RecommandAppActivity
										.getInstance(), "空间不足，请清理后再试");
							}
						});
				return;
			} catch (Exception e) {
				e.printStackTrace();
				downLength = -1;
				listener.onError();
				return;
			}
		}
	}

	/**
	 * The paused download loop waits on this object.
	 */
	private final Object lock = new Object();

	/**
	 * 下载是否完成
	 */
	public boolean isFinish() {
		return finish;
	}

	/**
	 * 完成
	 */
	public void finishThread() {
		// Wakes a paused thread so its loop can see finish and stop at its next check.
		if (isPause) {
			isPause = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		finish = true;
	}

	public void pauseThread() {
		isPause = true;
	}

	public void resumeThread() {
		isPause = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 已经下载的内容大小
	 */
	public long getDownLength() {
		// Holds the int count widened to long; a negative value marks failure.
		return downLength;
	}
}
