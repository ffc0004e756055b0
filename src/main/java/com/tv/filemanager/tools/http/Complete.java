/*
 * Callback that JSONDownloader invokes with the response body or null.
 */
package com.tv.filemanager.tools.http;

public interface Complete {
	public void complete(Object result);
}
