/*
 * Downloads images on a fixed pool of three threads into files under Config.SD_PATH, named by the
 * URL's last path segment without its extension, then repaints the requesting view. A download
 * writes hash.temp and renames it to hash once complete. A task that finds the .temp already
 * present adds its view to the shared views map and stops; the task doing the download later
 * invalidates every view waiting on that hash. A download starts only when ImageCache.load(hash)
 * returns null.
 */
package com.tv.filemanager.tools.http;

import android.view.View;

import com.tv.filemanager.libs.apprecomand.cache.ImageCache;
import com.tv.filemanager.libs.apprecomand.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageDownloader {
    
    
    /**
     * Any exception is swallowed and null is returned; load then fails on in.read and goes down
     * its retry path.
     */
    public static class HttpUtils {
        /**
         * URL地址 转换为输入流
         * @param url
         * @return
         */
    	
        public static InputStream getStreamFromURL(String url) {
            InputStream in = null;
            try {
                URL myURL = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) myURL.openConnection();
                in = connection.getInputStream();
            } catch (Exception e1) {
            }
            return in;
        }

    }

	private static ImageDownloader instance;
	private ThreadPoolExecutor pool;
	/**
	 * Views waiting on a download already in progress, keyed by hash. The map is shared by all
	 * pool threads, so it is synchronized.
	 */
	private static Map<String, ArrayList<WeakReference<View>>> views = Collections.synchronizedMap(new HashMap<String, ArrayList<WeakReference<View>>>());
	/**
	 * With 1000 tasks queued, DiscardOldestPolicy drops the oldest waiting task to admit the new
	 * one.
	 */
	private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(1000);

	private ImageDownloader() {
		pool = new ThreadPoolExecutor(3, 3, 120000, TimeUnit.MILLISECONDS,
				workQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
	}
	
	
	public void start(String url, View imageview){
		try {
			pool.execute(new AsyncImageTask(url, imageview)); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ImageDownloader getInstance(){
		
		if(instance == null){
			instance = new ImageDownloader();
		}
		
		return instance;
	}
	
	private final class AsyncImageTask implements Runnable {
		/**
		 * Up to five extra load attempts, one second apart.
		 */
		private int retry = 5;
		private boolean waiting;// 另一个任务正在下载这张图，由它重绘
		private String url;
		private WeakReference<View> v;
		
		public AsyncImageTask(String url, View v) {
			this.url = url;
			this.v = new WeakReference<View>(v);
		}
		
		@Override
		public void run() {
			// Example: a URL ending in /img/abc.png gives hash abc; if the last dot comes before
			// the last slash, as in /a.b/xyz, pos becomes the length and the hash is xyz.
			int pos = url.lastIndexOf('.');

			int pos2 = url.lastIndexOf('/');
			
			if (pos < 0 || pos < pos2) {
				pos = url.length();
			}

			String hash = url.substring(pos2 + 1, pos);

			try {
				View v = this.v == null ? null : this.v.get();
				
				if (ImageCache.load(hash) == null) {
					load();
					// Another task owns the download and will repaint this view.
					if (waiting) {
						return;
					}
					
					Thread.sleep(100);
					
					ImageCache.load(hash);
					ImageCache.remove(hash);
					if (v != null) {
						v.postInvalidate();
					}
					
					// Repaints every view that queued on this hash while the download ran.
					ArrayList<WeakReference<View>> al = views.remove(hash);
					if (al != null) {
						for (WeakReference<View> ref : al) {
							View vv = ref.get();
							
							if (vv != null) {
								vv.postInvalidate();
							}
						}
					}
					return;
				}

				// Already available: repaint now, plus any views still queued.
				if (v != null) {
					v.postInvalidate();
				}
				
				ArrayList<WeakReference<View>> al = views.remove(hash);
				if (al != null) {
					for (WeakReference<View> ref : al) {
						View vv = ref.get();
						
						if (vv != null) {
							vv.postInvalidate();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void load() {
			InputStream in = null;
			FileOutputStream out = null;
			File f = null;
			try {
				int pos = url.lastIndexOf('.');
	
				int pos2 = url.lastIndexOf('/');
				
				if (pos < 0 || pos < pos2) {
					pos = url.length();
				}
	
				String hash = url.substring(pos2 + 1, pos);
				in = HttpUtils.getStreamFromURL(url);
				// The .temp file's existence acts as an in-progress marker shared across tasks.
				f = new File(Config.SD_PATH, hash + ".temp");
				if (!f.exists()) {
					f.createNewFile();
					out = new FileOutputStream(f);
					int len = 0;
					byte[] buf = new byte[1024];
					
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						// Pauses 10 ms after each chunk of at most 1024 bytes, capping throughput
						// near 100 KB/s.
						Thread.sleep(10);
					}
					
					out.flush();
					try {
						out.close();
					} catch (Exception e) {
						
					}
					
					// The rename publishes the finished file under its final name.
					f.renameTo(new File(Config.SD_PATH, hash));
					
				} else {
					// Locking the synchronized map makes the get-then-put atomic, so two waiters
					// never create separate lists.
					synchronized (views) {
						ArrayList<WeakReference<View>> al = views.get(hash);
						if (al == null) {
							al = new ArrayList<WeakReference<View>>();
							views.put(hash, al);
						}
						
						al.add(v);
					}
					waiting = true;
				}
				
			} catch (Exception e) {
				// 下载失败时关掉并删去没下完的 .temp，不然重试和以后的请求都只会等它
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex) {
					}
					f.delete();
				}
				// Each retry re-runs the whole of load, including the .temp existence check.
				if (retry > 0) {
					retry--;
					try {Thread.sleep(1000);} catch (Exception ex) {}
					load();
				}
				
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
