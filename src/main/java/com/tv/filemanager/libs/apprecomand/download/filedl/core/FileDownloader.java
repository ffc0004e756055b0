/*
 * Splits one HTTP file into equal ranges, one per DownloadThread, and downloads them in parallel
 * into a single preallocated .temp file. Each range's position is saved through the DAO so that a
 * later instance can resume. The constructor picks a reachable mirror, reads the size, loads saved
 * progress and computes block. download() starts threads for unfinished ranges, then polls every
 * second until all finish or the task is cancelled, restarting failed threads. pauseTask,
 * resumeTask and cancelTask act on the running threads and on the flags that loop polls.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.core;

import android.content.Context;

import com.tv.filemanager.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.filemanager.libs.apprecomand.screen.Main;
import com.tv.filemanager.libs.apprecomand.util.TestUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载器 支持多线程断点下载
 * 
 */
public class FileDownloader {
	private URL url;
	private File saveFile;
	/**
	 * Maps each 1-based thread id to the bytes done in its range; threads update it while download
	 * reads it.
	 */
	private Map<Integer, Integer> data;// 存放继点
	private int block;// 每条线程下载的大小
	private String downloadUrl;// 下载路径
	private String fileName;// 存储文件名字
	private DownloadApkEntityDao dao;
	private int fileSize = 0;// 文件大小
	private DownloadThread[] threads;// 下载线程
	/**
	 * downloadSize is seeded from saved progress and advanced by append. downloadedSize is the
	 * total reported to the listener and is guarded by mLock.
	 */
	private int downloadSize = 0;// 下载大小
	private int downloadedSize = 0;// 下载大小
	/**
	 * The constructor reads the keys downloadurl, appId and packName from this map.
	 */
	private HashMap<String, String> map;
	private int mAppId;
	private String packName;
	private boolean isCancel = false;
	private boolean isPause = false;

	public FileDownloader(Context context, String saveDir, int threadNum,
			HashMap<String, String> map) {
		// Any exception in setup is swallowed. If it occurs before saveFile is set, download()
		// throws and reports onError.
		try {
			data = new ConcurrentHashMap<Integer, Integer>();
			this.map = map;
			this.downloadUrl = map.get("downloadurl");
			mAppId = Integer.parseInt(map.get("appId"));
			packName = map.get("packName");
			// The name from TestUtils.getFileName has .apk replaced by .temp, so the partial file
			// is never saved under an .apk name.
			fileName = TestUtils.getFileName(this.downloadUrl).replace(".apk",
					".temp");
			dao = new DownloadApkEntityDao(context);
			// Tries the mirror addresses first and falls back to the original URL if none answers
			// 200.
			url = chooseIp(this.downloadUrl);
			if (url == null) {
				url = new URL(this.downloadUrl);
			}
			File downloadPath = new File(saveDir);
			if (!downloadPath.exists()) {
				downloadPath.mkdirs();
			}
			threads = new DownloadThread[threadNum];
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("Host", "app.znds.com");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", this.downloadUrl);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 获取下载文件的大小
				this.fileSize = conn.getContentLength();
				// A missing (-1) or zero length aborts setup through the catch below.
				if (this.fileSize <= 0) {
					throw new RuntimeException("Unkown file size ");
				}
				this.saveFile = new File(saveDir, fileName);
				Map<Integer, Integer> record = dao.getFilePauseData(
						"downloadUrl", this.downloadUrl);
				if (record.size() > 0) {
					for (Map.Entry<Integer, Integer> entry : record.entrySet()) {
						data.put(entry.getKey(), entry.getValue());
					}
				}
				// Saved progress is summed only when it has one entry per thread; otherwise
				// download() resets every range to zero.
				if (data.size() == threads.length) {
					for (int i = 0; i < threads.length; i++) {
						downloadSize += data.get(i + 1);
					}
				}
				// Rounding up lets the ranges cover the whole file: 1001 bytes over 2 threads
				// gives block 501, so the ranges are 0-500 and 501-1001.
				this.block = (this.fileSize % threads.length) == 0 ? this.fileSize
						/ threads.length
						: this.fileSize / threads.length + 1;
				dao.insertOrUpdateData(data, this.downloadUrl, fileSize,
						mAppId, packName);
			}
			conn.disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * 累加已经下载大小
	 * 
	 * @param size
	 */
	protected synchronized void append(int size) {
		downloadSize += size;
	}

	/**
	 * 更新指定线程最后下载的继点
	 * 
	 * @param threadId
	 *            线程id
	 * @param pos
	 *            最后下载的继点
	 */
	protected synchronized void update(int threadId, int pos) {
		// The whole map goes to the DAO on every flush, so a restart resumes from the last flushed
		// positions.
		data.put(threadId, pos);
		dao.updateDownloadingProgressData("appId", mAppId, data);
	}

	private URL chooseIp(String url) {
		try {
			// Each non-empty entry replaces the default host name in the URL, and the first one
			// that answers 200 is used.
			String[] arr = Main.ip;
			if (arr == null)
				return null;
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null && arr[i].length() > 0) {
					URL connectUrl = isConnect(url.replace("app.znds.com", arr[i]));
					if (connectUrl != null) {
						return connectUrl;
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private synchronized URL isConnect(String url) {
		try {
			if (url != null && url.length() > 0) {
				URL ur = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) ur
						.openConnection();
				// The default host name is sent as Host even when the URL names an IP.
				conn.addRequestProperty("Host", "app.znds.com");
				int code = conn.getResponseCode();
				conn.disconnect();
				if (code == HttpURLConnection.HTTP_OK) {
					return ur;
				} 
				return null;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 开始下载文件
	 * 
	 * @param listener
	 *            监听器
	 * @return 已下载文件大小
	 */
	public int download(final DownloadProgressListener listener) {
		try {
			// Preallocating the full length lets every thread seek to its own offset and write at
			// the same time.
			RandomAccessFile randOut = new RandomAccessFile(this.saveFile, "rw");
			if (this.fileSize > 0) {
				randOut.setLength(this.fileSize);
			}
			randOut.close();
			if (listener != null) {
				listener.onStart(this.fileSize);
			}
			if (url == null) {
				url = chooseIp(downloadUrl);
				if (url == null) {
					url = new URL(downloadUrl);
				}
			}
			// Saved progress that does not match the thread count is dropped, and every range
			// starts from zero.
			if (this.data.size() != this.threads.length) {// 如果原先未曾存在data,新建一个data
				this.data.clear();
				for (int i = 0; i < this.threads.length; i++) {
					this.data.put(i + 1, 0);
				}
			}
			for (int i = 0; i < this.threads.length; i++) {
				// downloadedSize starts from the saved bytes of all ranges, finished ones
				// included, so reported totals cover earlier sessions.
				int downloadedLength = this.data.get(i + 1);
				synchronized (mLock) {
					downloadedSize += downloadedLength;
				}
				// Only unfinished ranges get a thread; a finished range leaves a null slot that
				// the poll loop skips.
				if (downloadedLength < this.block
						&& downloadSize < this.fileSize) {// 该线程未完成下载时，继续下载
					this.threads[i] = new DownloadThread(this, url,
							this.saveFile, this.block, downloadedLength, i + 1,
							new DownloadProgressListener() {
								public void onDownloadSize(int size) {
									synchronized (mLock) {
										downloadedSize += size;
										listener.onDownloadSize(downloadedSize);
										// onEnd fires only on the update that crosses fileSize.
										// With fileSize 1000, an update from 990 to 1000 ends the
										// download, while any later update starting at 1000 does
										// not.
										if (downloadedSize >= fileSize && downloadedSize - size < fileSize) {// 只在刚下完时结束一次
											listener.onEnd(saveFile);
											if (!isCancel) {
												dao.updateState(mAppId, 2);
											} else {
												dao.deleteForEq("appId", mAppId);
											}
										}
									}
								}

								public void onError() {
									listener.onError();
								}

								public void onEnd(File saveFile) {
								}

								public void onStart(int fileSize) {
								}
							});
					this.threads[i].start();
				} else {
					this.threads[i] = null;
				}
			}
			// If saved progress already covers the file, onEnd fires here without any thread
			// running.
			if (listener != null) {
				listener.onDownloadSize(downloadedSize);
				if (downloadedSize >= fileSize) {
					listener.onEnd(saveFile);
				}
			}
			dao.insertOrUpdateData(data, downloadUrl, fileSize, mAppId,
					packName);
			boolean notFinished = true;// 下载未完成
	
			// Blocks the caller until every started thread reports finish or isCancel is set;
			// while paused the loop only sleeps.
			while (notFinished && !isCancel) {// 循环判断所有线程是否完成下载
				if(isPause){
					Thread.sleep(1000);
					continue;
				}
				Thread.sleep(1000);
				notFinished = false;// 假定全部线程下载完成
				for (int i = 0; i < this.threads.length; i++) {
					if (this.threads[i] != null && !this.threads[i].isFinish()) {// 如果发现线程未完成下载
						notFinished = true;// 设置标志为下载没有完成
					}
					// A thread that failed (downLength -1) is replaced by one that resumes from
					// the position last saved in data.
					if (this.threads[i] != null && this.threads[i].getDownLength() < 0) {// 如果下载失败,再重新下载
						this.threads[i] = new DownloadThread(this, url,
								this.saveFile, this.block, this.data
										.get(i + 1), i + 1,
								new DownloadProgressListener() {
									public void onDownloadSize(int size) {
										synchronized (mLock) {
											downloadedSize += size;
											listener
													.onDownloadSize(downloadedSize);
											if (downloadedSize >= fileSize && downloadedSize - size < fileSize) {
												listener.onEnd(saveFile);
												if (!isCancel) {
													dao.updateState(mAppId, 2);
												} else {
													dao.deleteForEq("appId",
															mAppId);
												}
											}
										}
									}

									public void onError() {
										listener.onError();
									}

									public void onEnd(File saveFile) {
									}

									public void onStart(int fileSize) {
									}
								});
						this.threads[i].start();
					}
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError();
			}
		}
		// Returns downloadSize, the saved bytes plus what append added, not the listener total.
		return downloadSize;
	}

	/**
	 * Stops the unfinished threads and deletes the partial file and its stored record; the poll
	 * loop then exits on isCancel.
	 */
	public void cancelTask() {
		isCancel = true;
		for (int i = 0; i < threads.length; i++) {
			if (threads[i] != null && !threads[i].isFinish()) {
				threads[i].finishThread();
				threads[i] = null;
			}
		}
		if (saveFile != null && saveFile.exists()) {
			saveFile.delete();
		}
		dao.deleteForEq("appId", mAppId);
	}

	public void pauseTask() {
		// If the counted size already equals fileSize, only state 2 is stored and no thread is
		// touched.
		if (downloadSize == fileSize) {
			dao.updateState(mAppId, 2);
			return;
		}
		isPause = true;
		for (int i = 0; i < threads.length; i++) {
			if (threads[i] != null && !threads[i].isFinish()) {
				threads[i].pauseThread();
			}
		}
		dao.updateState(mAppId, 3);
	}

	/**
	 * After the threads are woken, type is stored as the new state.
	 */
	public void resumeTask(int type) {
		if (downloadSize == fileSize) {
			dao.updateState(mAppId, 2);
			return;
		}
		isPause = false;
		for (int i = 0; i < threads.length; i++) {
			if (threads[i] != null && !threads[i].isFinish()) {
				threads[i].resumeThread();
			}
		}
		dao.updateState(mAppId, type);
	}

	public HashMap<String, String> getMap() {
		return map;
	}
	
	/**
	 * Guards downloadedSize and the listener calls made from every download thread.
	 */
	private final Object mLock = new Object();
}
