/*
 * Callbacks for a download: start with the total size, progress sizes, failure, and completion
 * with the saved file.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.core;

import java.io.File;

public interface DownloadProgressListener {
	public void onStart(int fileSize);

	public void onDownloadSize(int downloadedSize);

	public void onError();

	public void onEnd(File saveFile);
}
