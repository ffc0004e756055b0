/*
 * Hosts the app-recommendation screen and routes key presses and focus to it. On the first
 * creation in a process it picks a storage folder, clears stale files after a version change and
 * starts the download service. Every creation then installs the view of a newly built Main screen.
 * Focus moves through the KeyHandler of the current screen, either from key presses or from
 * waitFocus/setFocus by view tag. quit stops downloads, deletes downloaded package and temp files
 * along with the download database, and finishes.
 */
package com.tv.filemanager.libs.apprecomand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tv.filemanager.BaseActivity;
import com.tv.filemanager.libs.apprecomand.cache.ImageCache;
import com.tv.filemanager.libs.apprecomand.config.Config;
import com.tv.filemanager.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.filemanager.libs.apprecomand.download.filedl.service.DownloadService;
import com.tv.filemanager.libs.apprecomand.screen.Focus;
import com.tv.filemanager.libs.apprecomand.screen.KeyHandler;
import com.tv.filemanager.libs.apprecomand.screen.Screen;
import com.tv.filemanager.libs.apprecomand.util.Axis;
import com.tv.filemanager.libs.apprecomand.util.SDPermission;
import com.tv.filemanager.libs.apprecomand.util.SaveSet;
import com.tv.filemanager.libs.apprecomand.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecommandAppActivity extends BaseActivity {
    private Screen curScr;
    private static RecommandAppActivity instance;
    /**
     * Never reassigned in this class, so quit always runs its deletion branch.
     */
    private boolean isDeleteAll = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the screen is built, because Manager.getMain passes getInstance() to the new
        // Main.
        instance = this;
        Axis.init();
        ImageCache.init();

        // 如果SD卡还没获取到路径，就设置（第一次创建时进入）
        if (Config.SD_PATH == null) {
            // Config fields are static, so this block runs only while SD_PATH is still null,
            // normally once per process.
            Config.sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            Config.sdCardPer = SDPermission.checkFsWritable(); // SD卡读写权限

            // Mounted, writable storage gets a jbbXX folder on external storage, created if
            // absent; otherwise the app's private cache directory is used.
            if (Config.sdcardExist) {
                if (! Config.sdCardPer) {
                    Config.SD_PATH = getCacheDir().toString();
                }  else {
                    Config.SD_PATH = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/jbbXX/";
                    File jbb = new File(Config.SD_PATH);
                    if (!jbb.exists()) jbb.mkdirs();
                }
            } else {
                Config.SD_PATH = getCacheDir().toString();
            }

            // 检查清理上次数据
            checkClearData();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置intent的Flag
            String file = "/mnt/sdcard/zjbb/a.apk";
            Uri uri = Uri.fromFile(new File(file));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            RecommandAppActivity.getInstance().getPackageManager().resolveActivity(intent, PackageManager.GET_INTENT_FILTERS);

            DownloadService.getInstance(); // 去开启启动服务

            new Thread(new Runnable() {
                public void run() {
                    Tool.testAdb();
                }
            }).start();
        }

        curScr = Manager.getInstance().getMain();
        View view = curScr.getView();
        // A View can have only one parent, so it is detached from any earlier container before
        // becoming this activity's content; setContentView would otherwise throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        super.setContentView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Returns the most recently created activity, or null before the first onCreate; it is not
     * cleared when the activity finishes.
     */
    public static RecommandAppActivity getInstance() {
        return instance;
    }

    public Screen getCurScr() {
        return curScr;
    }

    public void waitFocus(final String tag) {
        // Polls every 50 ms from time 0 on a Timer thread, with the view lookup done on the UI
        // thread. The timer stops once the tagged view is shown and focused, or once the activity
        // is gone or finishing; until then it keeps polling.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    Activity act = RecommandAppActivity.getInstance();
                    if (act == null || act.isFinishing()) {// 页面已关闭
                        timer.cancel();
                        return;
                    }
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            KeyHandler kHandler = curScr.getKeyHandler();
                            // A missing handler or handler screen means the screen is not ready
                            // yet, so this tick is skipped and the next one retries.
                            if (kHandler == null || kHandler.getScr() == null) {
                                return;
                            }
                            // 判断要焦点的view是否存在，如果有就cancel
                            boolean exist = false;
                            View tagV = curScr.getView().findViewWithTag(tag);
                            if (tagV != null && tagV.isShown()) {
                                exist = true;
                            }
                            if (exist) {
                                setFocus(tag);
                                timer.cancel();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 50);
    }

    /**
     * Returns true after moving focus to the view with this tag. Returns false for a null tag, an
     * unknown tag, the view that already has focus, a view that is not a Focus, or any exception.
     */
    public boolean setFocus(String tag) {
        // Locks the same monitor as onKeyDown, so key handling and focus changes do not
        // interleave; the inner block re-enters the same lock.
        synchronized (this) {
            try {
                synchronized (this) {
                    if (tag == null) {
                        return false;
                    }
                    View view = curScr.getView().findViewWithTag(tag);
                    KeyHandler keyHandler = curScr.getKeyHandler();
                    View last = keyHandler.getCur();
                    if (view == null || view == last) {
                        return false;
                    }
                    if (!(view instanceof Focus)) {
                        return false;
                    }
                    Focus focus = (Focus) view;
                    // The old view is unfocused and laid out again before the new one, so only one
                    // view shows focus.
                    if (keyHandler != null && last != null) {
                        ((Focus) last).focusChanged(false);
                        last.requestLayout();
                    }
                    focus.focusChanged(true);
                    view.requestLayout();
                    if (keyHandler != null) {
                        keyHandler.setCur(view);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base activity sees every key first, whether or not the screen consumes it.
        BaseActivity.getInstance().onKeyDown(keyCode);
        if (curScr == null) {
            return super.onKeyDown(keyCode, event);
        }

        synchronized (this) {
            KeyHandler keyHandler = curScr.getKeyHandler();
            if (keyHandler == null) {
                return super.onKeyDown(keyCode, event);
            }
            boolean ret = false;
            try {
                // A key consumed by the screen's handler stops here; unhandled keys and handler
                // exceptions fall through to the default Activity handling.
                ret = keyHandler.handle(keyCode);
                if (ret) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在关闭的时候清理数据
     */
    public void quit() {
        // 每次退出的时候停掉所有下载
        DownloadService.getInstance().onDestroy();
        // With isDeleteAll true this branch always runs. Only direct children ending in .apk,
        // .temp or .dalsaria are removed.
        if ((!Config.sdcardExist || !Config.sdCardPer || isDeleteAll)) {
            File file = new File(Config.SD_PATH);
            // list() returns null when the path is not a readable directory, leaving nothing to
            // delete.
            String[] children = file.list();
            if (children != null && children.length != 0) {
                for (int i = 0; i < children.length; i++) {
                    file = new File(Config.SD_PATH, children[i]);
                    if (file.exists()) {
                        // Locale.CHINA fixes the lowercase rules, so A.APK matches .apk whatever
                        // the device locale.
                        String name = file.getName().toLowerCase(Locale.CHINA);
                        if (name.endsWith(".apk") || name.endsWith(".temp") || name.endsWith(".dalsaria")) {
                            file.delete();
                        }
                    }
                }
            }
            // 在退出的时候清空下载数据库
            DownloadApkEntityDao dao = new DownloadApkEntityDao(RecommandAppActivity.getInstance().getApplicationContext());
            dao.deleteAll();
        }

        finish();
    }

    /**
     * 检查上一次清理数据的情况，检查上次清理数据状态
     */
    private void checkClearData() {
        // 检查其之前是否做过版本清理，没有就开始清理并保存
        String saveClear = SaveSet.get(this, "clear");
        // A stored value that differs from the current version code, or no stored value at all,
        // triggers a full clear. For example, stored "12" with current code 13 clears, then "13"
        // is saved so the next start skips it. A failed version lookup yields "0".
        String nowClear = String.valueOf(getVersionCode(this));
        if (saveClear == null || !saveClear.equals(nowClear)) {
            clearData(true);
            SaveSet.save(this, "clear", nowClear);
        }
    }

    /*
     * 清理数据
     */
    public void clearData(boolean all) {
        // Deletes direct children of SD_PATH except the fixed names and those ImageCache marks to
        // keep; names starting with dalsaria survive only when all is false. File.delete removes a
        // subfolder only if it is empty.
        File file = new File(Config.SD_PATH);
        String[] children = file.list();
        // 有些不能删除
        HashSet<String> noRemove = ImageCache.getNoRemove();
        if (children != null && children.length != 0) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].equals("acc") ||
                        children[i].equals("uid") ||
                        children[i].equals("dignore") ||
                        children[i].equals("jingpind") ||
                        children[i].equals("yingyind") ||
                        children[i].equals("yingyongd") ||
                        children[i].equals("youxid") ||
                        (children[i].startsWith("dalsaria") && (!all)) ||
                        children[i].equals("dns") ||
                        children[i].equals("gb") ||
                        noRemove.contains(children[i])) {
                    continue;
                }
                file = new File(Config.SD_PATH, children[i]);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // 当清理数据时，清空下载数据库
        DownloadApkEntityDao dao = new DownloadApkEntityDao(this);
        // The download database is emptied whether or not any file was deleted.
        dao.deleteAll();
    }

    /**
     * 获取当前应用的版本号 code
     * @param context
     * @return 失败返回0
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            // Reads this package's own versionCode; any failure is printed and 0 is returned.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
