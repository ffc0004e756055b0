/*
 * Sends an HTTP POST with an optional body on a background thread and passes the response text to
 * a Complete callback.
 */
package com.tv.filemanager.tools.http;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONDownloader {

	/**
	 * Posts on a new thread. The callback runs on that thread and gets the UTF-8 body as a String,
	 * or null when the request or the reading fails.
	 */
	public static void post(final String url, final String data, final Complete callback){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			
				InputStream in = null;
				String ret = null;
				
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					
					con.setRequestMethod("POST");

					// Only the connect timeout is set; reading the response has no timeout here.
					int timeout=1000;//连接超时时间1秒钟
					con.setDoInput(true);  // 设置该连接允许读取
					con.setDoOutput(true); // 设置该连接允许写入
					con.setConnectTimeout(timeout);
					
					if(data != null){
						OutputStream out = con.getOutputStream();
						// getBytes uses the platform default charset, while the response is
						// decoded as UTF-8.
						out.write(data.getBytes());
						out.flush();
						try {
							out.close();
						} catch (Exception e) {
						}
					}
					in = con.getInputStream();
					InputStreamReader r = new InputStreamReader(in, "UTF-8");
					StringWriter sWriter = new StringWriter();
					char[] buf = new char[1024];
					int i = 0;
					while((i = r.read(buf)) > 0){
						sWriter.write(buf, 0, i);
						// Pauses 10 ms after each read of up to 1024 chars.
						Thread.sleep(10);
					}
					ret = sWriter.getBuffer().toString();
					if(callback != null) callback.complete(ret);
				} catch (Exception e) {
					try{
						// 回调自己抛出时已经拿到了结果，不再报失败
						if(callback != null && ret == null) callback.complete(null);
					}catch (Exception ex) {
						ex.printStackTrace();
					}
					
					e.printStackTrace();
					return;
				}
				// Reached only on success; the catch path returns before this close.
				try{
					in.close();
				}catch (Exception e) {
				}
				
				}
		}).start();
	}
}
