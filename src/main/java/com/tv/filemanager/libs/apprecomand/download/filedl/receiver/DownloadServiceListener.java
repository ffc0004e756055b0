package com.tv.filemanager.libs.apprecomand.download.filedl.receiver;

/**
 * Callbacks for cancel, pause and resume broadcasts sent to DownloadServiceReceiver.
 */
public interface DownloadServiceListener
{
	void onCancel(String url, String packageName);

	void onPause(String packageName);

	void onResume(String packageName, int state);
}
