/*
 * Callbacks through which DownloadServiceReceiver hands on cancel, pause and resume requests.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.receiver;

public interface DownloadServiceListener
{
	void onCancel(String url, String packageName);

	void onPause(String url);

	void onResume(String url, int state);
}
