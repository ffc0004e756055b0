/*
 * Tests the recommended-apps feature end to end against a `RecommendServer` on a free loopback
 * port, which the app reaches because `serve` and `proxy` set the HTTP proxy properties.
 * User-level tests open the third view's apk category and press OK on its last entry to start
 * `RecommandAppActivity`, then press keys through `key` and read results from tiles found by tag,
 * from the texts they draw, and from the install intents they start. Downloads and loads run on
 * real threads, so checks poll with `waitFor`, which idles the main looper between tries. `setUp`
 * clears app statics by reflection because the sandbox keeps them between tests.
 */
package com.tv.filemanager.libs.apprecomand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tv.filemanager.MainActivity;
import com.tv.filemanager.bean.AppBean;
import com.tv.filemanager.bean.FileBean;
import com.tv.filemanager.business.LoadRecomandApps;
import com.tv.filemanager.libs.apprecomand.config.Config;
import com.tv.filemanager.libs.apprecomand.download.filedl.core.DownloadProgressListener;
import com.tv.filemanager.libs.apprecomand.download.filedl.core.DownloadThread;
import com.tv.filemanager.libs.apprecomand.download.filedl.core.FileDownloader;
import com.tv.filemanager.libs.apprecomand.download.filedl.database.DownloadAPkDatabaseHelper;
import com.tv.filemanager.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.filemanager.libs.apprecomand.download.filedl.service.DownloadService;
import com.tv.filemanager.libs.apprecomand.screen.Tile;
import com.tv.filemanager.tools.http.HttpErrorType;
import com.tv.filemanager.tools.http.ImageDownloader;
import com.tv.filemanager.view.ManagerView;
import com.tv.filemanager.view.ThirdView;

import example.RecommendServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recommended apps and downloads, against the server stand-in on a free loopback port
 * that the app reaches through http.proxyHost/http.proxyPort.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class RecommendedAppsTest {
    /**
     * Fresh per test; holds the served catalog and the "sd" folders some tests use.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * What the server serves: `writeCatalog` fills it and `apk(id)` reads the expected bytes back
     * from it.
     */
    private File catalog;
    /**
     * Null when a test starts no server; `tearDown` only stops a server that is still set.
     */
    private RecommendServer server;

    @Before
    public void setUp() throws Exception {
        // app classes keep their statics from one test to the next in the same sandbox
        Config.SD_PATH = null;
        // Nulling the singletons makes the next `getInstance()` build them afresh for this test's
        // activity.
        setStatic(ManagerView.class, "instance", null);
        setStatic(DownloadService.class, "instance", null);
        setStatic(ImageDownloader.class, "instance", null);// a fresh pool, not busy with the last test's icons
        // The database helper is dropped and its usage count set back to zero, so the next DAO
        // opens a new helper.
        setStatic(DownloadAPkDatabaseHelper.class, "helper", null);
        ((AtomicInteger) getStatic(DownloadAPkDatabaseHelper.class, "usageCounter")).set(0);
        ((java.util.Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // A new catalog directory per test, so files deleted or written by one test never reach
        // another.
        catalog = tmp.newFolder("catalog");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Cleared so a later test without `serve` does not reach the previous test's port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // the cabinet's key thread would go on reading the keys of the next test
        ManagerView views = (ManagerView) getStatic(ManagerView.class, "instance");
        // The tank view exists only if the first view was built; `isRun` is set to false by
        // reflection because the field is private.
        if (views != null && views.getFirstView().getTankView() != null) {
            org.robolectric.util.ReflectionHelpers.setField(views.getFirstView().getTankView(), "isRun", false);
        }
    }

    // ---- what the user does ----

    @Test
    public void apkCategoryShowsMoreAppsLastAndOkOpensTenTiles() throws Exception {
        // An empty setting line and 2000-byte apks.
        serve("", 2000);
        RecommandAppActivity act = openScreen();

        // Twelve catalog apps give ten tiles, and the first tile holds key focus with the
        // "第1个/共10个" counter drawn.
        assertEquals(10, tiles(act).size());
        assertTrue(texts(act.getWindow().getDecorView()).contains("第1个/共10个"));
        assertSame(tile(act, 0), act.getCurScr().getKeyHandler().getCur());
    }

    @Test
    public void dpadMovesFocusAndCounter() throws Exception {
        serve("", 2000);
        RecommandAppActivity act = openScreen();

        key(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(tile(act, 1), act.getCurScr().getKeyHandler().getCur());
        assertTrue(texts(act.getWindow().getDecorView()).contains("第2个/共10个"));
        // The test expects the tile below index 1 to be index 6, i.e. five tiles per row;
        // `waitFor` is needed because the move completes only after more looper work.
        key(act, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> act.getCurScr().getKeyHandler().getCur() == tile(act, 6));
        assertTrue(texts(act.getWindow().getDecorView()).contains("第7个/共10个"));
    }

    @Test
    public void okOnTileDownloadsCountsAndHandsWholeApkToInstaller() throws Exception {
        // With the rate setting and a 40000-byte apk, the transfer is slow enough that the "下载中"
        // progress text can be seen.
        serve("rate=40", 40000);
        RecommandAppActivity act = openScreen();

        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> texts(tile(act, 0)).stream().anyMatch(t -> t.startsWith("下载中")));
        // The installer intent must be ACTION_VIEW with the apk MIME type, a content URI from the
        // app's file provider, and a read grant.
        Intent install = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.tv.filemanager.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Read back through the content resolver, the handed-over file must equal app1.apk byte
        // for byte.
        assertArrayEquals(apk(1), read(install.getData()));
        // The server must count exactly one download of app 1.
        waitFor(() -> server.getDownloads("1") == 1);
        waitFor(() -> texts(tile(act, 0)).contains("下载完成"));
    }

    @Test
    public void installBroadcastsChangeTheTileAndOkOpensTheInstalledApp() throws Exception {
        serve("", 2000);
        RecommandAppActivity act = openScreen();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.app1";
        // Installs com.example.app1 with a MAIN/LAUNCHER activity, so the tile's OK can resolve a
        // launch intent.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName launcher = new ComponentName("com.example.app1", "com.example.app1.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app1")));
        // The receiver runs on the main looper, so nothing changes until it is idled.
        idle();
        assertTrue(texts(tile(act, 0)).contains("已安装"));
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(launcher, waitForStarted().getComponent());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app1")));
        idle();
        // After removal the tile again shows the not-installed text with the catalog version 1.5.
        assertTrue(texts(tile(act, 0)).contains("未安装 V1.5"));
    }

    @Test
    public void okDuringDownloadPausesAndAgainResumes() throws Exception {
        // 48 KiB at rate 16 leaves time to press OK a second time mid-transfer.
        serve("rate=16", 48 * 1024);
        RecommandAppActivity act = openScreen();
        DownloadApkEntityDao dao = new DownloadApkEntityDao(app);

        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        // the percentage moves once the download thread runs; 下载中 0% shows before it starts
        waitFor(() -> texts(tile(act, 0)).stream().anyMatch(t -> t.matches("下载中 [1-9].*")));
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        // The second OK must leave some row with state 3 in the download table before the "已暂停"
        // text is checked.
        waitFor(() -> !dao.queryForEq("state", 3).isEmpty());
        assertTrue(texts(tile(act, 0)).stream().anyMatch(t -> t.startsWith("已暂停")));
        // During 3.5 s of waiting nothing may start, so the paused download did not finish on its
        // own.
        Thread.sleep(3500);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        // The third OK resumes the transfer, and the installed file still matches the whole apk.
        assertArrayEquals(apk(1), read(waitForStarted().getData()));
    }

    @Test
    public void aDownloadCutByTheNetworkIsRetriedAndInstalledWhole() throws Exception {
        // With `fail=1` the transfer is interrupted, and the file handed to the installer must
        // still be complete.
        serve("fail=1", 2000);
        RecommandAppActivity act = openScreen();
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        assertArrayEquals(apk(1), read(waitForStarted().getData()));
    }

    @Test
    public void downloadsThatCannotStartGiveTheirPlacesToTheWaitingOne() throws Exception {
        serve("", 2000);
        // Without the first two apks their downloads cannot start, so the third one pressed is the
        // one that reaches the installer.
        new File(catalog, "app1.apk").delete();
        new File(catalog, "app2.apk").delete();
        RecommandAppActivity act = openScreen();
        okOnTheFirstThree(act);
        assertArrayEquals(apk(3), read(waitForStarted().getData()));
    }

    @Test
    public void backStopsDownloadsDeletesTheFilesAndRecordsAndCloses() throws Exception {
        serve("rate=16", 48 * 1024);
        RecommandAppActivity act = openScreen();
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> texts(tile(act, 0)).stream().anyMatch(t -> t.matches("下载中 [1-9].*")));
        // `Config.SD_PATH` was set by the app during `openScreen`, and the partial file lives
        // there as app1.temp.
        assertTrue(new File(Config.SD_PATH, "app1.temp").exists());

        key(act, KeyEvent.KEYCODE_BACK);
        assertTrue(act.isFinishing());
        // BACK must finish the activity, delete the partial file and remove the app's row at once.
        assertFalse(new File(Config.SD_PATH, "app1.temp").exists());
        assertTrue(new DownloadApkEntityDao(app).queryForEq("appId", 1).isEmpty());
        // the rest of the file would take 2 s more; its thread ends well before
        Thread.sleep(1000);
        // One second later no DownloadThread may still be alive.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof DownloadThread && t.isAlive()));
    }

    @Test
    public void serverStoppedGivesNoEntryAndTheScreenShowsTheTipWhereOkRetries() throws Exception {
        // The socket is bound to a free port and closed right away, so the app's requests to that
        // port find nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
        List<FileBean> list = apkCategory();
        Thread.sleep(1000);
        idle();
        // A failed load must not add the "更多应用" entry.
        assertTrue(list.stream().noneMatch(f -> "更多应用".equals(f.getName())));

        RecommandAppActivity act = Robolectric.buildActivity(RecommandAppActivity.class,
                new Intent(app, RecommandAppActivity.class)).setup().get();
        TextView tip = findText(act.getWindow().getDecorView(), "获取网络数据失败");
        assertTrue(tip.isShown());
        // OK retries from the intent, which now carries 12 apps, so ten tiles appear and the tip
        // is hidden.
        act.setIntent(new Intent().putParcelableArrayListExtra("recomandApps", beans(12)));
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> tiles(act).size() == 10);
        assertFalse(tip.isShown());
    }

    @Test
    public void serverSwitchedOffGivesNoEntryAndNoFurtherRequest() throws Exception {
        // `isopen=0` makes the server answer that recommendations are switched off.
        serve("isopen=0", 2000);
        List<FileBean> list = apkCategory();
        Thread.sleep(1000);
        idle();
        assertTrue(list.stream().noneMatch(f -> "更多应用".equals(f.getName())));

        // Although the catalog now says `isopen=1`, asking for the category again still gives no
        // entry.
        writeCatalog("isopen=1", 2000);
        ThirdView third = ManagerView.getInstance().getThirdView();
        third.setCurList(list, 1);
        Thread.sleep(1000);
        idle();
        assertTrue(list.stream().noneMatch(f -> "更多应用".equals(f.getName())));
    }

    // ---- rules ----

    @Test
    public void loadRecomandAppsParsesTheAnswer() throws Exception {
        serve("", 2000);
        // Catalog line "2|应用2|com.example.app2|5|1.5|icon2.png|app2.apk" must turn into the
        // AppBean fields asserted below, with file names expanded to full URLs.
        Object result = load();
        @SuppressWarnings("unchecked")
        List<AppBean> apps = (List<AppBean>) result;
        assertEquals(12, apps.size());
        AppBean a = apps.get(1);
        assertEquals(2, a.getAppid());
        assertEquals("应用2", a.getTitle());
        assertEquals("com.example.app2", a.getPackName());
        assertEquals("5", a.getAppCode());
        assertEquals("1.5", a.getAppVer());
        assertEquals("http://apps.example/files/app2.apk", a.getDbUrl());
        assertEquals("http://apps.example/files/icon2.png", a.getIconUrl());
    }

    @Test
    public void loadRecomandAppsReportsItsThreeErrorKinds() throws Exception {
        serve("isopen=0", 2000);
        // Three error kinds: switched off from `isopen=0`, a parse error from a line whose id is
        // "x", and a request error once the server is stopped.
        assertEquals(HttpErrorType.HTTP_SERVER_TOGGLE_OFF, load());
        Files.write(new File(catalog, "catalog.txt").toPath(), "x|坏的|com.example.bad|5|1.5||bad.apk\n".getBytes("UTF-8"));
        assertEquals(HttpErrorType.HTTP_DATA_PARSER_ERROR, load());
        server.stop();
        assertEquals(HttpErrorType.HTTP_REQUEST_ERROR, load());
        // Nulling the field keeps `tearDown` from stopping the server a second time.
        server = null;
    }

    @Test
    public void loadDataPutsNotInstalledAndOutdatedAppsFirstThenInstalledOnes() throws Exception {
        // Catalog code is "5": app2 at 4 is older, app1 and app5 at 5 are equal, app3 at 6 is
        // newer.
        installed("com.example.app1", 5);
        installed("com.example.app2", 4);
        installed("com.example.app3", 6);
        installed("com.example.app5", 5);
        RecommandAppActivity act = Robolectric.buildActivity(RecommandAppActivity.class,
                new Intent().putParcelableArrayListExtra("recomandApps", beans(12))).setup().get();
        waitFor(() -> tiles(act).size() == 10);

        String[] order = new String[10];
        for (int i = 0; i < 10; i++) {
            order[i] = tile(act, i).getPackname().substring("com.example.".length());
        }
        // The nine apps not installed or older fill tiles 0–8, and the one remaining slot goes to
        // app1, the first installed app; app3 and app5 get no tile.
        assertArrayEquals(new String[] {"app2", "app4", "app6", "app7", "app8", "app9", "app10", "app11", "app12",
                "app1"}, order);
    }

    @Test
    public void fileDownloaderResumesFromSavedRecordsEndsOnceAndReportsAFailedStart() throws Exception {
        serve("rate=4", 30000);
        Config.SD_PATH = tmp.newFolder("sd").getPath() + "/";
        String url = "http://down.example/files/app3.apk";
        DownloadApkEntityDao dao = new DownloadApkEntityDao(app);
        // A saved record for app 3 split over two threads, with 15000 bytes done by thread 1 and
        // 5000 by thread 2.
        dao.saveInDownloadingState(url, 3, "com.example.app3", 2, false);
        HashMap<Integer, Integer> saved = new HashMap<>();
        saved.put(1, 15000);
        saved.put(2, 5000);
        dao.updateDownloadingProgressData("appId", 3, saved);
        // what an earlier run left: the first thread's whole half and 5000 bytes of the second, here zeros
        try (RandomAccessFile part = new RandomAccessFile(new File(Config.SD_PATH, "app3.temp"), "rw")) {
            // For a 30000-byte apk each thread owns 15000 bytes, so the first 20000 bytes count as
            // done and only bytes 20000–29999 are fetched again.
            part.setLength(20000);
        }

        AtomicReference<File> done = new AtomicReference<>();
        AtomicInteger ends = new AtomicInteger();
        AtomicInteger errors = new AtomicInteger();
        DownloadProgressListener listener = new DownloadProgressListener() {
            public void onStart(int fileSize) {
            }

            public void onDownloadSize(int downloadedSize) {
            }

            public void onError() {
                errors.incrementAndGet();
            }

            public void onEnd(File saveFile) {
                done.set(saveFile);
                ends.incrementAndGet();
            }
        };
        // `download()` returns only once the file is complete.
        new FileDownloader(app, Config.SD_PATH, 2, map(url, 3)).download(listener);

        assertNotNull("download() returned before the end", done.get());
        byte[] got = Files.readAllBytes(done.get().toPath());
        byte[] want = apk(3);
        assertEquals(want.length, got.length);
        for (int i = 0; i < want.length; i++) {
            // Bytes below 20000 stay as the zeros written above and the rest equal the apk, which
            // shows the saved ranges were not fetched again.
            assertEquals("byte " + i, i < 20000 ? 0 : want[i], got[i]);
        }
        // The half-second wait would reveal a late second `onEnd` or an error.
        Thread.sleep(500);
        assertEquals(1, ends.get());
        assertEquals(0, errors.get());

        // none.apk is not in the catalog, so the download cannot start and `onError` must fire
        // once.
        new FileDownloader(app, Config.SD_PATH, 1, map("http://down.example/files/none.apk", 4)).download(listener);
        assertEquals(1, errors.get());
    }

    @Test
    public void fewerAppsThanTilesFillTheirTilesOnceEach() throws Exception {
        installed("com.example.app3", 5);
        ArrayList<AppBean> apps = beans(6);
        // The sixth app is renamed to com.example.app1, which is not installed, so app3 (installed
        // at 5) is the only installed one.
        apps.get(5).setPackName("com.example.app1");
        RecommandAppActivity act = Robolectric.buildActivity(RecommandAppActivity.class,
                new Intent().putParcelableArrayListExtra("recomandApps", apps)).setup().get();
        waitFor(() -> tiles(act).size() == 6 && act.getCurScr().getKeyHandler().getCur() != null);

        // The installed app goes to the last tile, and with six apps the counter reads "第1个/共6个".
        assertEquals("com.example.app3", tile(act, 5).getPackname());
        assertTrue(texts(act.getWindow().getDecorView()).contains("第1个/共6个"));
    }

    @Test
    public void anIconAskedForTwiceWhileLoadingRepaintsBothViewsAndAFailedLoadIsTriedAgain() throws Exception {
        serve("", 2000);
        Config.SD_PATH = tmp.newFolder("sd").getPath() + "/";
        com.tv.filemanager.libs.apprecomand.cache.ImageCache.init();
        // A 200×200 PNG of random pixels hardly compresses, so its transfer lasts long enough for
        // the second request to arrive while big.temp still exists.
        BufferedImage noise = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < 200 * 200; i++) {
            noise.setRGB(i % 200, i / 200, random.nextInt());
        }
        ImageIO.write(noise, "png", new File(catalog, "big.png"));
        File big = new File(Config.SD_PATH, "big");
        List<View> repainted = new java.util.concurrent.CopyOnWriteArrayList<>();
        View[] views = new View[2];
        for (int i = 0; i < 2; i++) {
            views[i] = new View(app) {
                @Override
                public void postInvalidate() {
                    // A repaint counts only once the finished file "big" exists, not earlier ones
                    // during the transfer.
                    if (big.exists()) {
                        repainted.add(this);
                    }
                }
            };
        }
        ImageDownloader.getInstance().start("http://apps.example/files/big.png", views[0]);
        waitFor(() -> new File(Config.SD_PATH, "big.temp").exists());
        ImageDownloader.getInstance().start("http://apps.example/files/big.png", views[1]);
        // Both views must be repainted although only one transfer was started.
        waitFor(() -> repainted.contains(views[0]) && repainted.contains(views[1]));

        // the icon is not on the server at the first try
        ImageDownloader.getInstance().start("http://apps.example/files/late.png", views[0]);
        Thread.sleep(500);
        // late.png appears only after the first attempt, so the final "late" file proves the load
        // was tried again.
        ImageIO.write(noise, "png", new File(catalog, "late.png"));
        waitFor(() -> new File(Config.SD_PATH, "late").exists());
    }

    @Test
    public void downloadServiceRunsTwoAtOnceAndTheThirdWaitsAndComesOutWhole() throws Exception {
        serve("rate=16", 16 * 1024);
        RecommandAppActivity act = openScreen();
        okOnTheFirstThree(act);
        DownloadApkEntityDao dao = new DownloadApkEntityDao(app);
        // After three OKs, two rows must have state 0, and the one row with state 1 must be app 3.
        assertEquals(2, dao.queryForEq("state", 0).size());
        assertEquals(3, dao.queryForEq("state", 1).get(0).getAppId());

        HashMap<String, byte[]> got = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            // Each `waitForStarted` takes the next installer intent; files are matched by name
            // since they may finish in any order.
            Uri uri = waitForStarted().getData();
            got.put(uri.getLastPathSegment(), read(uri));
        }
        for (int id = 1; id <= 3; id++) {
            assertArrayEquals(apk(id), got.get("app" + id + ".apk"));
        }
    }

    // ---- helpers ----

    /** Starts the stand-in on a free loopback port with a catalog of 12 apps; every apk has the given size. */
    private void serve(String setting, int apkSize) throws Exception {
        writeCatalog(setting, apkSize);
        // Port 0 binds a free port; `getPort()` returns the one actually bound.
        server = new RecommendServer(catalog, 0);
        server.start();
        proxy(server.getPort());
    }

    private void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Apps 1..12, icons for the even ones, apk i filled from seed i. */
    private void writeCatalog(String setting, int apkSize) throws Exception {
        // The first line is the setting, e.g. "rate=16" or empty.
        StringBuilder text = new StringBuilder(setting).append('\n');
        for (int i = 1; i <= 12; i++) {
            String icon = i % 2 == 0 ? "icon" + i + ".png" : "";
            // For odd i = 3 this writes "3|应用3|com.example.app3|5|1.5||app3.apk", with no icon
            // name.
            text.append(i).append("|应用").append(i).append("|com.example.app").append(i).append("|5|1.5|")
                    .append(icon).append("|app").append(i).append(".apk\n");
            if (!icon.isEmpty()) {
                // Even apps get a 16×16 PNG icon with that name.
                ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(catalog, icon));
            }
            byte[] apk = new byte[apkSize];
            // Apk i is filled from seed i, so its bytes are the same on every run.
            new Random(i).nextBytes(apk);
            Files.write(new File(catalog, "app" + i + ".apk").toPath(), apk);
        }
        // The catalog file is written last, after the files it lists.
        Files.write(new File(catalog, "catalog.txt").toPath(), text.toString().getBytes("UTF-8"));
    }

    private byte[] apk(int id) throws Exception {
        return Files.readAllBytes(new File(catalog, "app" + id + ".apk").toPath());
    }

    /** The first-screen activity and the apk category of its third screen, as MainScreen.ok asks for it. */
    private List<FileBean> apkCategory() {
        // Building MainActivity creates the ManagerView singleton that the third view is taken
        // from.
        Robolectric.buildActivity(MainActivity.class).setup();
        com.tv.filemanager.tools.Config.disk_path = tmp.getRoot().getPath();
        List<FileBean> list = new ArrayList<>();
        // Category 1 is the apk category; the list fills later, from the app's own threads.
        ManagerView.getInstance().getThirdView().setCurList(list, 1);
        return list;
    }

    /** "更多应用" appears last in the apk category; OK on it opens the recommended-apps screen. */
    private RecommandAppActivity openScreen() throws Exception {
        List<FileBean> list = apkCategory();
        waitFor(() -> !list.isEmpty());
        // The recommended-apps entry must be the last item.
        assertEquals("更多应用", list.get(list.size() - 1).getName());
        ThirdView third = ManagerView.getInstance().getThirdView();
        // Makes the third view the current screen (number 3) and selects its last item, so
        // `onOk()` acts on the entry.
        MainActivity.getInstance().setCurScreen(third.getView(), 3);
        third.setCurPos(list.size() - 1);
        third.onOk();
        // `onOk()` only queues the start intent; the activity is built here from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommandAppActivity.class.getName(), intent.getComponent().getClassName());
        RecommandAppActivity act = Robolectric.buildActivity(RecommandAppActivity.class, intent).setup().get();
        // Returns only once all ten tiles exist and one holds key focus.
        waitFor(() -> tiles(act).size() == 10 && act.getCurScr().getKeyHandler().getCur() != null);
        return act;
    }

    private static HashMap<String, String> map(String url, int appId) {
        HashMap<String, String> map = new HashMap<>();
        // The keys `FileDownloader` reads from its map.
        map.put("downloadurl", url);
        map.put("appId", String.valueOf(appId));
        map.put("packName", "com.example.app" + appId);
        return map;
    }

    private static ArrayList<AppBean> beans(int n) {
        ArrayList<AppBean> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            AppBean b = new AppBean();
            b.setAppid(i);
            b.setTitle("应用" + i);
            b.setPackName("com.example.app" + i);
            b.setAppCode("5");
            b.setAppVer("1.5");
            // Unlike `writeCatalog`, every app here has an icon URL, and no server is needed to
            // build these beans.
            b.setIconUrl("http://apps.example/files/icon" + i + ".png");
            b.setDbUrl("http://apps.example/files/app" + i + ".apk");
            list.add(b);
        }
        return list;
    }

    private void installed(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Only a version is registered; there is no launcher activity.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** What LoadRecomandApps hands its listener: the list, or the error kind. */
    private Object load() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Only the end and error callbacks set the result, so `load()` returns the list or the
        // error kind.
        LoadRecomandApps.getInstance().startLoadApps(new LoadRecomandApps.OnLoadRecomandAppsBack() {
            public void onLoadAppsBegin() {
            }

            public void onLoadAppsProgress(AppBean appBean) {
            }

            public void onLoadAppsEnd(ArrayList<AppBean> appList) {
                result.set(appList);
            }

            public void onLoadAppsError(HttpErrorType error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static List<Tile> tiles(RecommandAppActivity act) {
        List<Tile> list = new ArrayList<>();
        // Tags run "ap-0", "ap-1", …; the scan stops at the first missing tag.
        for (int i = 0; ; i++) {
            View v = act.getCurScr().getView().findViewWithTag("ap-" + i);
            if (v == null) {
                return list;
            }
            list.add((Tile) v);
        }
    }

    private static Tile tile(RecommandAppActivity act, int i) {
        // Null when no tile has that index.
        return (Tile) act.getCurScr().getView().findViewWithTag("ap-" + i);
    }

    /** OK on the first tile, RIGHT, OK on the second, RIGHT, OK on the third. */
    private static void okOnTheFirstThree(RecommandAppActivity act) {
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        key(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        key(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static void key(RecommandAppActivity act, int code) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling afterwards lets the work the key handlers posted run before the caller checks.
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so one already true returns without idling.
        while (!condition.call()) {
            // Fails after 20 s of real time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private Intent waitForStarted() throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            // `getNextStartedActivity` removes the intent it returns, so each call waits for a new
            // one.
            started.set(shadowOf(app).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            // The content resolver reaches the file provider named in the URI.
            return in.readAllBytes();
        }
    }

    /** The texts a view draws. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Sized at least 1×1, because a bitmap cannot have zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only this overload is recorded, and nothing is drawn; untrimmed and blank texts
                // are kept.
                texts.add(text);
            }
        };
        view.draw(canvas);
        return texts;
    }

    private static TextView findText(View view, String text) {
        // No visibility check, so a hidden tip is found and its `isShown()` can be tested.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // A null receiver sets the static field; `setAccessible` allows private fields.
        f.set(null, value);
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
