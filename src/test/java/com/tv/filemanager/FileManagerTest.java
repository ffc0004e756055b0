/*
 * Robolectric tests that drive the main activity with remote-control keys through the disk cabinet
 * (state 1), a disk's kind tiles (state 2) and the file grid (state 3), plus USB mount broadcasts,
 * then check lower-level rules directly. setUp writes a fixed tree into a temporary internal
 * folder and a USB folder, registers their sizes with ShadowStatFs and clears the app's static
 * state. The start, key and idle helpers move the app and then wait for the main looper and any
 * new threads to settle. Every started controller is recorded so tearDown can destroy what a test
 * leaves open.
 */
package com.tv.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tv.filemanager.bean.Disk;
import com.tv.filemanager.bean.DiskBean;
import com.tv.filemanager.bean.FileBean;
import com.tv.filemanager.screen.MainScreen;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.tools.MultiMediaType;
import com.tv.filemanager.tools.TvBuildConfig;
import com.tv.filemanager.tools.UsbStartService;
import com.tv.filemanager.view.DiskItem;
import com.tv.filemanager.view.ManagerView;
import com.tv.filemanager.view.SecondView;
import com.tv.filemanager.view.ShareView;
import com.tv.filemanager.view.ThirdView;
import com.tv.filemanager.view.ViewTank;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The three screens, USB and exit as the user drives them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = TvTouchMode.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller that start builds, so tearDown can close activities a test leaves
     * open.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    /**
     * Threads alive before the test began; idle ignores these and waits only for threads started
     * since.
     */
    private final Set<Thread> baseline = new HashSet<>();
    private File internal;
    private File usb;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Taken first, before any app code runs, so every thread the app starts later counts as
        // new.
        baseline.addAll(Thread.getAllStackTraces().keySet());
        internal = tmp.newFolder("storage");
        usb = tmp.newFolder("sda1");
        // Internal storage gets seven files, one per kind plus others. Its top level holds six
        // entries (Movies, Music, Pictures, docs, app.apk, readme.txt), which is the count the
        // full-list tests expect.
        for (String path : new String[] {"Movies/m.mp4", "Movies/v.dat", "Music/s.mp3", "Pictures/a.png", "docs/sub/n.txt",
                "app.apk", "readme.txt"}) {
            file(internal, path);
        }
        // The USB folder's only image sits inside a subfolder, so reading the disk must descend.
        // Its top level has three entries.
        for (String path : new String[] {"photos/p.png", "u.apk", "x.mkv"}) {
            file(usb, path);
        }
        ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
        // Total, free and available block counts that StatFs will report for each folder.
        ShadowStatFs.registerStats(internal, 1000, 500, 400);
        ShadowStatFs.registerStats(usb, 2000, 1000, 1000);
        // Config, UsbStartService and the singletons below keep static state that would otherwise
        // carry over from the previous test.
        Config.tank_list.clear();
        Config.disk_Map.clear();
        Config.isUsb = false;
        UsbStartService.usb_num = 0;
        // Nulling each instance field keeps any object from an earlier test from being reused
        // through it.
        for (Class<?> c : new Class<?>[] {ManagerView.class, MainActivity.class, TvBuildConfig.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(Config.class, "pd", null);
        ReflectionHelpers.setStaticField(L.class, "toast", null);
    }

    @After
    public void tearDown() throws Exception {
        // Pauses, stops and destroys, in lifecycle order, only the activities that are not already
        // destroyed.
        for (ActivityController<MainActivity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The tank view is reached through the ManagerView singleton, and its isRun field is
        // cleared before the final idle.
        ViewTank tank = ManagerView.getInstance().getFirstView().getTankView();
        if (tank != null) {
            ReflectionHelpers.setField(tank, "isRun", false);
        }
        idle();
    }

    private static void file(File dir, String path) throws Exception {
        File f = new File(dir, path);
        // Parent folders are made first; each file's content is its own relative path, so no file
        // is empty.
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(path);
        }
    }

    private MainActivity start(Intent intent) {
        // setup takes the activity from create through resume and makes it visible; the window
        // focus change is then given as a device would give it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true);
        started.add(c);
        main = c.get();
        idle();
        return main;
    }

    /** Down and up to the activity; the cabinet reads keys on its own thread, so wait a few of its ticks. */
    private void key(int... codes) throws Exception {
        for (int code : codes) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // The state is read after the key is handled, so a key that leaves the cabinet gets no
            // pause.
            Thread.sleep(Config.state == 1 ? 250 : 0);
            idle();
        }
    }

    /** Runs the main looper until the app's worker threads are done. */
    private void idle() {
        // Stops after four passes in a row with no busy new thread, or after 200 passes. Each pass
        // runs 100 ms of main-looper time and then sleeps 20 ms of real time so worker threads can
        // progress.
        for (int quiet = 0, i = 0; quiet < 4 && i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // A thread is busy only if it started after setUp's baseline, is not this test
                // thread and is RUNNABLE; blocked or waiting workers count as quiet.
                busy |= !baseline.contains(t) && t != Thread.currentThread() && t.getState() == Thread.State.RUNNABLE;
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private ManagerView views() {
        return ManagerView.getInstance();
    }

    /** The header of the first or third screen. */
    private ShareView header() {
        ViewGroup content = main.findViewById(android.R.id.content);
        // The header is the first child of the screen the activity placed in its content view.
        return (ShareView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileBean bean : Config.list) {
            names.add(bean.getName());
        }
        return names;
    }

    private void select(String name) {
        // Sets the grid cursor straight to the entry's index in Config.list, without any key
        // presses.
        views().getThirdView().setCurPos(names().indexOf(name));
    }

    private void mount(String action, File dir) {
        // The broadcast carries the mount point as a file URI.
        app.sendBroadcast(new Intent(action, Uri.fromFile(dir)));
        idle();
    }

    private static Dialog dialog() {
        // Only a dialog that is still showing counts, so a dismissed one reads as null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    // ---- what the user does ----

    @Test
    public void startShowsTheCabinetWithInternalStorage() {
        start(null);
        assertEquals(1, Config.state);
        // At start the cabinet holds only internal storage, and the header's count text matches
        // that one entry.
        assertEquals(1, Config.tank_list.size());
        assertEquals(internal.getPath(), Config.tank_list.get(0).getPath());
        assertEquals("共有1设备", header().getSize());
        assertEquals("设置", views().getFirstView().getSettingView().getText().toString());
        assertTrue(views().getFirstView().getTankView().isFocused());
    }

    @Test
    public void upReachesSettingsAndOkOpensIt() throws Exception {
        start(null);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(views().getFirstView().getSettingView().isFocused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("设置", shadowOf((AlertDialog) dialog()).getTitle());
    }

    @Test
    public void rightAndOkOpenTheFocusedDisk() throws Exception {
        start(null);
        // The USB folder is put in the cabinet directly, without a mount broadcast, so RIGHT can
        // reach its tile.
        views().getFirstView().addItem(usb.getPath());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, Config.state);
        assertEquals(usb.getPath(), Config.disk_path);
        assertEquals("sda1", views().getSecondView().getMessageView().getShareMessageView().getTitle());
        assertNull(dialog());
    }

    @Test
    public void upTakesTheUsbDiskOffButNotInternalStorage() throws Exception {
        start(null);
        views().getFirstView().addItem(usb.getPath());
        // UP on the USB tile removes it. The second UP, after DOWN, leaves the one internal entry
        // in place.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, Config.tank_list.size());
        key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, Config.tank_list.size());
        assertEquals(internal.getPath(), Config.tank_list.get(0).getPath());
    }

    @Test
    public void usbMountedAndRemovedWhileRunning() {
        start(null);
        Robolectric.buildService(UsbStartService.class).create();
        // A mounted broadcast adds a second cabinet entry without any dialog while the app is in
        // front; unmounting takes the count back to one.
        mount(Intent.ACTION_MEDIA_MOUNTED, usb);
        assertEquals(2, Config.tank_list.size());
        assertEquals("共有2设备", header().getSize());
        assertNull(dialog());
        mount(Intent.ACTION_MEDIA_UNMOUNTED, usb);
        assertEquals(1, Config.tank_list.size());
        assertEquals("共有1设备", header().getSize());
    }

    @Test
    public void usbMountedInTheBackgroundOpensTheChosenList() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        Robolectric.buildService(UsbStartService.class).create();
        first.pause().stop();
        // Reports this process at background importance, so the app sees itself in the background
        // when the mount arrives.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(info));
        mount(Intent.ACTION_MEDIA_MOUNTED, usb);
        // a service shows it over other apps
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog().getWindow().getAttributes().type);

        // The USB folder has no audio, so this button only shows a toast and the dialog stays up.
        // b2 then opens a list holding the one image, p.png, found in the subfolder.
        dialog().findViewById(R.id.b4).performClick();
        idle();
        assertEquals("没有音乐", ShadowToast.getTextOfLatestToast());
        dialog().findViewById(R.id.b2).performClick();
        idle();
        assertNull(dialog());
        // Robolectric records the started activity without launching it, so the test starts it and
        // expects the earlier activity to be finishing.
        start(shadowOf(app).getNextStartedActivity());
        assertEquals(3, Config.state);
        assertEquals(Arrays.asList("p.png"), names());
        assertTrue(first.get().isFinishing());

        // BACK from that list lands on the USB disk's tiles, not on the cabinet.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, Config.state);
        assertEquals("sda1", views().getSecondView().getMessageView().getShareMessageView().getTitle());
    }

    @Test
    public void theUsbReadWalksTheMountedDisk() {
        start(null);
        Config.disk_path = internal.getPath();
        UsbStartService.path = usb.getPath();
        // Called directly with the USB path set. The map gets sda1's three top-level entries, and
        // the picture list gets the image found one folder down.
        views().getSecondView().getUsbInfo();
        assertEquals(3, Config.disk_Map.get("sda1").size());
        assertEquals("p.png", Config.pic_list.get(0).getName());
    }

    @Test
    public void messages32And33ShowTheCabinetTiles() {
        start(null);
        int[] shown = new int[2];
        for (int what : new int[] {32, 33}) {
            // Sends each message to the first screen's handler and counts the tile views left
            // visible: one after 32, two after 33.
            views().getFirstView().getHandler().sendEmptyMessage(what);
            idle();
            ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < screen.getChildCount(); i++) {
                shown[what - 32] += screen.getChildAt(i) instanceof DiskItem && screen.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        assertEquals(1, shown[0]);
        assertEquals(2, shown[1]);
    }

    @Test
    public void aTileDrawsItsNameAndInfoWithoutAFocusImage() {
        start(null);
        DiskBean bean = new DiskBean();
        bean.setBg("video_bg.png");
        // An empty focus image name must not stop drawing. The Canvas subclass records each
        // drawText call, and only the name followed by the info line is expected.
        bean.setFocus_bg("");
        bean.setDisk("视频");
        DiskItem item = new DiskItem(main, bean);
        item.setFocus(true);
        item.setInfo("1个视频");
        final List<String> texts = new ArrayList<>();
        item.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertEquals(Arrays.asList("视频", "1个视频"), texts);
    }

    @Test
    public void secondScreenShowsTheDiskAndItsKinds() throws Exception {
        start(null);
        // OK on the focused internal tile opens its kind tiles. There are seven files in all, and
        // the .dat video is not counted in the video tile.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SecondView second = views().getSecondView();
        assertEquals(2, Config.state);
        assertEquals("本地磁盘", second.getMessageView().getShareMessageView().getTitle());
        assertEquals("共7个文件", second.getMessageView().getShareMessageView().getSize());
        assertEquals("1个安装包", second.getDi_apk().getInfo());
        assertEquals("1个视频", second.getDi_video().getInfo());
        assertEquals("1张图片", second.getDi_pic().getInfo());
        assertEquals("1首音乐", second.getDi_music().getInfo());
        assertNull(dialog());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, second.getFocusCur());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, Config.state);
    }

    @Test
    public void eachTileOpensItsList() throws Exception {
        // no recommendation server here: the apk list has no "更多应用" entry
        ReflectionHelpers.setField(TvBuildConfig.getInstance(app), "isRemoveTuijian", true);
        start(null);
        // Two OKs: one opens the disk, the other opens the first tile, whose list is the disk's
        // six top-level entries.
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, Config.state);
        assertEquals(6, Config.list.size());
        assertEquals("第1个/共6个", header().getSize());
        // After each BACK, focus is back on the tile just opened. So RIGHT, RIGHT, DOWN and LEFT
        // reach tiles 1, 2, 4 and 3, which are the package, video, audio and picture lists.
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("app.apk"), names());
        assertEquals("安装包", header().getTitle());
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("m.mp4"), names());
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("s.mp3"), names());
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("a.png"), names());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, Config.state);
        assertEquals("1个安装包", views().getSecondView().getDi_apk().getInfo());
    }

    @Test
    public void foldersOpenGoBackAndFilesGoToTheSystem() throws Exception {
        start(null);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        // docs holds only sub, which holds only n.txt. Each BACK climbs one level until the six
        // top entries show again.
        select("docs");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("sub"), names());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("n.txt"), names());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("sub"), names());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(6, Config.list.size());

        select("Movies");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        select("m.mp4");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertTrue(intent.getData().getPath().endsWith("Movies/m.mp4"));

        // The first BACK leaves Movies; the second leaves the grid for the tiles.
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
        assertEquals(2, Config.state);
    }

    @Test
    public void backOnTheCabinetClosesTheApp() throws Exception {
        start(null);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void defaultChannelKeepsEverythingOn() throws Exception {
        TvBuildConfig conf = TvBuildConfig.getInstance(app);
        // With no field changed, all three channel switches are off, so the message bar gets
        // built.
        assertFalse(conf.isRemoveTuijian() || conf.isRemoveUpanInstall() || conf.isRemoveMessage());
        start(null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(views().getSecondView().getMessageView().getMainMessageView());
    }

    @Test
    public void upFromTheTopTilesReachesTheMessageBar() throws Exception {
        start(null);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP);
        // Index 5 is the message bar. It consumes OK, so the state stays 2 and focus stays on it,
        // and DOWN goes back to tile 0.
        assertEquals(5, views().getSecondView().getFocusCur());
        assertTrue(views().getSecondView().getMessageView().getMainMessageView().hasFocus());
        // the bar takes OK itself; it has no message page to open here
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertEquals(2, Config.state);
        assertTrue(views().getSecondView().getMessageView().getMainMessageView().hasFocus());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, views().getSecondView().getFocusCur());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, Config.state);
    }

    // ---- rules ----

    @Test
    public void mediaKindsComeFromTheExtension() {
        MultiMediaType type = new MultiMediaType();
        // Case never matters, and dots in the folder part never count, so /a.png/readme is not an
        // image.
        assertTrue(type.isVideoFile(new File("/a/b.MKV")));
        assertTrue(type.isVideoFile(new File("/a/vcd.Dat")));
        assertTrue(type.isAudioFile(new File("/a/b.flac")));
        assertTrue(type.isImageFile(new File("/a/b.JPG")));
        assertTrue(type.isImageFile(type.getMediaFileType("/a/b.png")));
        assertTrue(type.isApkFile(new File("/a/b.apk")));
        assertFalse(type.isImageFile(type.getMediaFileType("/a.png/readme")));
        assertFalse(type.isVideoFile(new File("/a/b.txt")));
    }

    @Test
    public void diskInfoIsAvailableThenTotal() {
        File disk = new File("/mnt/usb/sdb1");
        // 2.0G is 524288 blocks of 4096 bytes and 512.0M is 131072 of them. The text puts
        // available before total, and used is the 1.5G difference.
        ShadowStatFs.registerStats(disk, 2 * 262144, 2 * 65536, 131072);
        assertEquals("512.0M-2.0G", Config.getDiskInfo(disk.getPath()));
        Config.readUsb(disk.getPath());
        assertEquals("2.0G", Config.usb_size);
        assertEquals("512.0M", Config.availsd_usb_size);
        assertEquals("1.5G", Config.used_usb_size);
        assertEquals(2147483648L, Config.disk_size);
        assertEquals(536870912L, Config.disk_avail);
    }

    @Test
    public void gridListsFoldersApksVideosImagesAudioThenOthers() {
        // Uses its own ManagerView rather than the singleton. sortFile files each bean by kind,
        // and totalList writes them out in the asserted order.
        ThirdView third = new ManagerView().getThirdView();
        third.clearListItem();
        for (String name : new String[] {"readme.txt", "Music/s.mp3", "Pictures/a.png", "Movies/m.mp4", "app.apk", "docs"}) {
            FileBean bean = new FileBean();
            bean.setName(name);
            bean.setFile(new File(internal, name));
            third.sortFile(bean);
        }
        // totalList writes into Config.list, so the list is replaced with a fresh one first.
        Config.list = new ArrayList<>();
        third.totalList();
        assertEquals(Arrays.asList("docs", "app.apk", "Movies/m.mp4", "Pictures/a.png", "Music/s.mp3", "readme.txt"), names());
    }

    @Test
    public void secondScreenFocusMoves() {
        start(null);
        // Builds the tile screen without key presses. moveFocus puts the cursor on the start tile
        // before every key, so each move is checked on its own.
        views().getSecondView().getView();
        MainScreen screen = views().getMainScreen();
        Config.state = 2;
        // from each tile 0..5: right, left, down, up (5 is the message bar)
        int[][] moves = {{1, 0, 0, 5}, {2, 0, 3, 5}, {2, 1, 4, 5}, {4, 0, 3, 1}, {4, 3, 4, 2}, {5, 5, 0, 5}};
        int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_UP};
        for (int from = 0; from < moves.length; from++) {
            for (int k = 0; k < keys.length; k++) {
                screen.moveFocus(from);
                assertTrue(screen.handle(keys[k]));
                assertEquals("from " + from + " key " + k, moves[from][k], views().getSecondView().getFocusCur());
            }
        }
    }

    @Test
    public void withoutTheMessageBarUpStaysOnTheTiles() throws Exception {
        TvBuildConfig conf = TvBuildConfig.getInstance(app);
        // With the message bar switched off it is never built, and UP from tile 0 leaves focus
        // there.
        ReflectionHelpers.setField(conf, "isRemoveMessage", true);
        start(null);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP);
        assertNull(views().getSecondView().getMessageView().getMainMessageView());
        assertEquals(0, views().getSecondView().getFocusCur());
    }

    @Test
    public void internalStorageStaysFirstAndASegmentCountsOnce() {
        start(null);
        views().getFirstView().addItem(usb.getPath());
        // A second folder also named sda1 is not added, so the last path segment decides
        // duplicates. delItem2(0) then leaves internal storage in first place.
        views().getFirstView().addItem(new File(tmp.getRoot(), "other/sda1").getPath());
        assertEquals(2, Config.tank_list.size());
        views().getFirstView().getTankView().delItem2(0);
        idle();
        assertEquals(2, Config.tank_list.size());
        Disk first = Config.tank_list.get(0);
        assertEquals(internal.getPath(), first.getPath());
    }
}
