/*
 * Queues and runs app package downloads, keeping at most mTaskNum active and the rest in a
 * first-in, first-out waiting list, with each task's state mirrored through DownloadApkEntityDao
 * (0 for downloading, 1 for waiting). The constructor reloads saved rows, restarts or requeues
 * them, and then registers two receivers whose callbacks reach onCancel, onPause and onResume.
 * Each active task runs on its own thread with a FileDownloader tracked by download url. When a
 * task ends, is paused or is cancelled, getNextWaitingTask promotes the head of the waiting list.
 * Finished files are renamed to .apk, made readable with chmod and passed to AndroidUtil.install,
 * while start and progress events go to the current screen of RecommandAppActivity.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.service;

import android.content.Context;
import android.util.Log;

import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;
import com.tv.filemanager.libs.apprecomand.config.Config;
import com.tv.filemanager.libs.apprecomand.download.filedl.core.DownloadProgressListener;
import com.tv.filemanager.libs.apprecomand.download.filedl.core.FileDownloader;
import com.tv.filemanager.libs.apprecomand.download.filedl.database.DownloadApkEntity;
import com.tv.filemanager.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.filemanager.libs.apprecomand.download.filedl.receiver.AppInstallOrUnInstallListener;
import com.tv.filemanager.libs.apprecomand.download.filedl.receiver.AppInstallOrUnInstallReceiver;
import com.tv.filemanager.libs.apprecomand.download.filedl.receiver.DownloadServiceListener;
import com.tv.filemanager.libs.apprecomand.download.filedl.receiver.DownloadServiceReceiver;
import com.tv.filemanager.libs.apprecomand.util.AndroidUtil;
import com.tv.filemanager.tools.http.Complete;
import com.tv.filemanager.tools.http.JSONDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reached through getInstance, and also the listener for install/uninstall events and for the
 * cancel, pause and resume commands delivered by DownloadServiceReceiver.
 */
public class DownloadService implements AppInstallOrUnInstallListener, DownloadServiceListener {

    private Context mContext;
    /**
     * Thread count per download, passed to every FileDownloader and stored with each saved row.
     */
    private int threadNum = 1;
    /**
     * Cap on concurrent downloads: with 2 active, a third request goes to mWaitingDownloadLists
     * until a slot frees.
     */
    private int mTaskNum = 2;

    private static DownloadService instance;

    /**
     * 当前正在下载的lists download/waiting download
     */
    private ArrayList<HashMap<String, String>> mCurrentDownloadingLists = null;
    /**
     * 等待下载的lists
     */
    private ArrayList<HashMap<String, String>> mWaitingDownloadLists = null;

    /**
     * Live downloaders keyed by download url. Weak references let a loader be collected, so each
     * lookup checks get() for null and falls back to starting a new download.
     */
    private HashMap<String, WeakReference<FileDownloader>> mDownloaderLists = null;

    private DownloadApkEntityDao dao = null;

    /**
     * Task maps hold three string keys, "downloadurl", "appId" and "packName", and list
     * contains/remove rely on HashMap equality of all three entries.
     */
    public DownloadService(Context con) {
        try {
            mContext = con;

            mCurrentDownloadingLists = new ArrayList<HashMap<String, String>>(
                    mTaskNum);
            mWaitingDownloadLists = new ArrayList<HashMap<String, String>>();
            mDownloaderLists = new HashMap<String, WeakReference<FileDownloader>>();
            dao = new DownloadApkEntityDao(mContext);
            // Every distinct state 0 row is restarted here without checking mTaskNum.
            List<DownloadApkEntity> list = dao.queryForEq("state", 0);
            if (list != null && !list.isEmpty()) {
                int tempId = -1;
                for (DownloadApkEntity temp : list) {

                    // Only adjacent rows with the same appId are skipped: appIds 5,5,7 yield two
                    // tasks, but 5,7,5 yield three.
                    if (tempId != temp.getAppId()) {
                        tempId = temp.getAppId();
                    } else {
                        continue;
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("downloadurl", temp.getDownloadUrl());
                    map.put("appId", String.valueOf(temp.getAppId()));
                    map.put("packName", temp.getPackName());

                    mCurrentDownloadingLists.add(map);

                    start(map);
                }
            }

            List<DownloadApkEntity> listWaiting = dao.queryForEq("state", 1);
            if (listWaiting != null && !listWaiting.isEmpty()) {
                int tempId = -1;
                for (DownloadApkEntity temp : listWaiting) {

                    if (tempId != temp.getAppId()) {
                        tempId = temp.getAppId();
                    } else {
                        continue;
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("downloadurl", temp.getDownloadUrl());
                    map.put("appId", String.valueOf(temp.getAppId()));
                    map.put("packName", temp.getPackName());

                    // Waiting rows fill free slots first: with one restored download and mTaskNum
                    // 2, the first waiting row starts and the next one waits.
                    if (!mCurrentDownloadingLists.isEmpty() && mCurrentDownloadingLists
                            .size() >= mTaskNum) {
                        mWaitingDownloadLists.add(map);
                    } else {
                        mCurrentDownloadingLists.add(map);
                        start(map);
                    }
                }

            }

            // Receivers are registered last, after the lists and dao that their callbacks use
            // exist.
            AppInstallOrUnInstallReceiver.register(mContext, this);

            DownloadServiceReceiver.register(mContext, this);

        } catch (Exception e) {
            // Any failure, including a database one, is only printed, and the service keeps
            // whatever was set up before it.
            e.printStackTrace();
        }

    }

    /**
     * A null package or one that already has a database row is ignored, so a package is queued at
     * most once until a cancel deletes its rows.
     */
    public void onStartCommand(String packName, int appId, String downloadUrl, boolean isSilentDownload) {
        if (packName == null) {
            return;
        }
        try {
            List<DownloadApkEntity> temps = dao.queryForEq("packName", packName);
            if (temps == null || temps.isEmpty()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("downloadurl", downloadUrl);
                map.put("appId", String.valueOf(appId));
                map.put("packName", packName);
                addToList(map, isSilentDownload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the task as downloading and starts it while fewer than mTaskNum are active,
     * otherwise saves it as waiting. Being synchronized, the slot check and list change happen
     * atomically with the other queue updates.
     */
    private synchronized void addToList(HashMap<String, String> map, boolean isSilentDownload) {

        if (map == null || mCurrentDownloadingLists.contains(map) || mWaitingDownloadLists.contains(
                map)) {
            return;
        }
        String url = map.get("downloadurl");
        int appId = Integer.parseInt(map.get("appId"));
        String packName = map.get("packName");

        if (mCurrentDownloadingLists.size() < mTaskNum) {
            if (mCurrentDownloadingLists.contains(map)) {
                return;
            }
            mCurrentDownloadingLists.add(map);
            dao.saveInDownloadingState(url, appId, packName, threadNum, isSilentDownload);
            start(map);
        } else {
            if (mCurrentDownloadingLists.contains(map) || mWaitingDownloadLists.contains(map)) {
                return;
            }
            mWaitingDownloadLists.add(map);
            dao.saveInWaitingState(url, appId, packName, threadNum, isSilentDownload);
        }

    }

    /**
     * Unregisters both receivers, cancels every live downloader and drops the lists. Clearing
     * instance makes the next getInstance build a new service that reloads the saved rows.
     */
    public void onDestroy() {
        AppInstallOrUnInstallReceiver.unregister(mContext);
        DownloadServiceReceiver.unregister(mContext);
        if (mCurrentDownloadingLists != null) {
            mCurrentDownloadingLists.clear();
        }
        mCurrentDownloadingLists = null;
        if (mWaitingDownloadLists != null) {
            mWaitingDownloadLists.clear();
        }
        mWaitingDownloadLists = null;
        if (mDownloaderLists != null) {
            for (WeakReference<FileDownloader> ref : mDownloaderLists.values()) {
                FileDownloader loader = ref.get();
                if (loader != null) {
                    loader.cancelTask();
                }
            }
            mDownloaderLists.clear();
        }
        mDownloaderLists = null;

        instance = null;
    }

    private void start(final HashMap<String, String> map) {

        // Each task gets its own thread. The downloader is registered under the service lock
        // because getNextWaitingTask, onPause, onResume and onCancel read mDownloaderLists while
        // holding it.
        new Thread(new Runnable() {
            public void run() {

                try {
                    FileDownloader loader = new FileDownloader(mContext, Config.SD_PATH, threadNum,
                            map);

                    synchronized (DownloadService.this) {
                        mDownloaderLists.put(map.get("downloadurl"), new WeakReference<FileDownloader>(
                                loader));
                    }

                    startdown(loader, map);
                    // 下载结束却没有走到 onEnd（出错了），让出位置给等待的任务
                    if (removeCurrent(map)) {
                        getNextWaitingTask();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Promotes the oldest waiting task (index 0) when a slot is free and sets its row back to
     * state 0. A still-live loader, such as one paused earlier, is resumed with resumeTask(0);
     * otherwise a fresh download starts.
     */
    protected synchronized void getNextWaitingTask() {
        if (mWaitingDownloadLists != null && !mWaitingDownloadLists.isEmpty()
                && mCurrentDownloadingLists.size() < mTaskNum) {
            HashMap<String, String> map = mWaitingDownloadLists.get(0);
            mCurrentDownloadingLists.add(map);
            dao.updateState(Integer.parseInt(map.get("appId")), 0);
            mWaitingDownloadLists.remove(0);

            String url = map.get("downloadurl");
            if (mDownloaderLists != null && !mDownloaderLists.isEmpty()
                    && mDownloaderLists.containsKey(url)) {
                FileDownloader loader = mDownloaderLists.get(url).get();
                if (loader != null) {
                    loader.resumeTask(0);
                } else {
                    start(map);
                }
            } else {
                start(map);
            }

        }

    }

    /**
     * False when the list was dropped by onDestroy or the map was already removed.
     */
    private synchronized boolean removeCurrent(HashMap<String, String> map) {
        return mCurrentDownloadingLists != null && mCurrentDownloadingLists.remove(map);
    }

    /**
     * onError is empty, so after an error only the cleanup in start frees the slot.
     */
    private void startdown(FileDownloader loader, final HashMap<String, String> map) {
        loader.download(new DownloadProgressListener() {
            public void onEnd(File file) {
                // The rename, chmod and install below run only for the caller that removed the
                // map.
                if (removeCurrent(map)) {
                    getNextWaitingTask();
                    // Posts the appId with type 4 to a remote endpoint. The completion handler is
                    // empty.
                    JSONDownloader.post("http://down.example/apinew/downnum.php",
                            "type=4&appid=" + map.get("appId"),
                            new Complete() {
                                public void complete(Object data) {

                                }

                            });

                    // replace changes every ".temp" in the absolute path, for example /sd/app.temp
                    // becomes /sd/app.apk.
                    File outFile = new File(file.getAbsolutePath().replace(".temp", ".apk"));
                    file.renameTo(outFile);

                    // Mode 644 makes the file readable by all users. The 400 ms sleep follows the
                    // chmod and comes before the install call.
                    String[] chmod = {"chmod", "644", outFile.getPath()};
                    // 安装前修改文件权限
                    try {
                        Runtime.getRuntime().exec(chmod).waitFor();
                        Thread.sleep(400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String packName = map.get("packName");

                    // Uses the singleton's context; if onDestroy cleared instance, getInstance
                    // builds a new service at this point.
                    AndroidUtil.install(getInstance().mContext, outFile, packName);
                    try {
                        // Screen updates sit in empty catches, so a missing activity or screen
                        // does not interrupt the download flow.
                        RecommandAppActivity.getInstance().getCurScr().onEnd(packName);
                    } catch (Exception e) {
                    }
                }

            }

            public void onDownloadSize(int size) {
                try {
                    String packName = map.get("packName");
                    // Forwards the size reported by the downloader to the current screen, keyed by
                    // package name.
                    RecommandAppActivity.getInstance().getCurScr().onDownloadSize(packName, size);
                } catch (Exception e) {
                }
            }

            public void onError() {
            }

            public void onStart(int fileSize) {
                try {
                    String packName = map.get("packName");
                    // Tells the current screen the total file size when the download starts.
                    RecommandAppActivity.getInstance().getCurScr().onStart(packName, fileSize);
                } catch (Exception e) {
                }

            }
        });
    }

    /***
     * 取消下载任务
     *
     * @param url           下载的url
     * @param packName      包名
     * @param deleteMessage 是否删除数据库相关信息
     */
    private void onCancel(String url, String packName, boolean deleteMessage) {
        // A registered url means the task was started: the loader is cancelled and removed from
        // the active list by package name and from mDownloaderLists, and a waiting task is
        // promoted. Otherwise the task can only be queued, so it is dropped from the waiting list
        // by url. Callers hold the service lock through the synchronized public onCancel.
        Log.d("DownloadService", "onCancle ==>" + url);
        if (mDownloaderLists != null && mDownloaderLists.containsKey(url)) {
            FileDownloader loader = mDownloaderLists.get(url).get();
            if (loader != null) {
                loader.cancelTask();
            }

            HashMap<String, String> t = null;
            for (int i = 0; i < mCurrentDownloadingLists.size(); i++) {
                HashMap<String, String> item = mCurrentDownloadingLists.get(i);
                if (packName.equals(item.get("packName"))) {
                    t = item;
                    break;
                }
            }
            if (t != null) {
                mCurrentDownloadingLists.remove(t);
            }
            mDownloaderLists.remove(url);

            mDownloaderLists.remove(url);

            getNextWaitingTask();
        } else if (mWaitingDownloadLists != null) {
            int index = -1;
            for (int i = 0; i < mWaitingDownloadLists.size(); i++) {
                HashMap<String, String> t = mWaitingDownloadLists.get(i);
                if (url.equals(t.get("downloadurl"))) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                mWaitingDownloadLists.remove(index);
            }
        }

        // Removing every row for the package also lets onStartCommand queue it again.
        if (deleteMessage) {
            dao.deleteForEq("packName", packName);
        }
    }

    /**
     * A cancel from the receiver always deletes the database rows as well.
     */
    @Override
    public synchronized void onCancel(String url, String packName) {
        onCancel(url, packName, true);
    }

    /**
     * Frees the slot and promotes a waiting task. The loader stays in mDownloaderLists so onResume
     * can reuse it, and the database state is not changed here. A loader that was already
     * collected is ignored.
     */
    @Override
    public synchronized void onPause(String url) {
        if (mDownloaderLists != null && mDownloaderLists.containsKey(url)) {
            FileDownloader f = mDownloaderLists.get(url).get();
            if (f != null) {
                f.pauseTask();
                mCurrentDownloadingLists.remove(f.getMap());
                getNextWaitingTask();
            }
        }
    }

    /**
     * With a live loader, state 0 puts it back in the active list and resumes it, and state 1
     * queues it and persists waiting. Any other state leaves the loader untouched but still
     * returns.
     */
    @Override
    public synchronized void onResume(String url, int state) {
        if (mDownloaderLists != null && mDownloaderLists.containsKey(url)) {
            FileDownloader loader = mDownloaderLists.get(url).get();
            if (loader != null) {
                if (state == 0) {
                    if (!mCurrentDownloadingLists.contains(loader.getMap())) {
                        mCurrentDownloadingLists.add(loader.getMap());
                    }
                    loader.resumeTask(state);
                } else if (state == 1) {

                    mWaitingDownloadLists.add(loader.getMap());
                    dao.updateState(Integer.parseInt(loader.getMap().get("appId")), state);

                }
                return;
            }
        }
        //否则强制启动
        List<DownloadApkEntity> temps = dao.queryForEq("downloadUrl", url);
        HashMap<String, String> map = new HashMap<String, String>();
        if (temps != null && !temps.isEmpty()) {
            DownloadApkEntity temp = temps.get(0);
            map.put("downloadurl", temp.getDownloadUrl());
            map.put("appId", String.valueOf(temp.getAppId()));
            map.put("packName", temp.getPackName());

            if (state == 0) {
                mCurrentDownloadingLists.add(map);
                dao.updateState(temp.getAppId(), state);
                start(map);

            } else if (state == 1) {
                mWaitingDownloadLists.add(map);
                dao.updateState(temp.getAppId(), state);
            }

        }

    }

    /**
     * Creates the singleton lazily, using whatever RecommandAppActivity.getInstance() returns at
     * that moment as the context.
     */
    public static DownloadService getInstance() {
        if (instance == null) {
            instance = new DownloadService(RecommandAppActivity.getInstance());
        }
        return instance;
    }

}
