/*
 * Robolectric tests for the file operations of the popup that MENU opens on the grid: copy, cut,
 * paste, delete, new, rename and rescan. Each operation is driven through real keys and dialog
 * buttons, then checked on disk and in the app's static lists. The helpers walk from the cabinet
 * to the grid, build the popup from the intent the grid started, and answer its dialogs. Because
 * copying and list updates finish on other threads, waitFor and waitToast poll until the expected
 * state appears. The last tests call PopupActivity's naming and list helpers directly.
 */
package com.tv.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tv.filemanager.bean.FileBean;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.FileTool;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.tools.TvBuildConfig;
import com.tv.filemanager.view.ManagerView;
import com.tv.filemanager.view.ThirdView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The MENU popup of the third screen, from the grid to the disk and back. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = TvTouchMode.class)
public class PopupActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File disk;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        disk = tmp.newFolder("disk");
        ShadowEnvironment.setExternalStorageDirectory(disk.toPath());
        ShadowStatFs.registerStats(disk, 1000, 500, 500);
        // Config's lists and flags are static, so each is emptied to keep one test's files out of
        // another's; PopupActivity.temp is reset as well.
        Config.list = new ArrayList<FileBean>();
        for (List<?> l : new List<?>[] {Config.all_list, Config.all_first_list, Config.pic_list, Config.apk_list,
                Config.music_list, Config.video_list, Config.tank_list}) {
            l.clear();
        }
        Config.disk_Map.clear();
        Config.isUsb = false;
        PopupActivity.temp = null;
        for (Class<?> c : new Class<?>[] {ManagerView.class, MainActivity.class, TvBuildConfig.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(L.class, "toast", null);
    }

    @After
    public void tearDown() {
        // Needed only once openGrid has built an activity; it clears the tank view's isRun field.
        if (main != null) {
            ReflectionHelpers.setField(ManagerView.getInstance().getFirstView().getTankView(), "isRun", false);
        }
    }

    // ---- the flow: cabinet -> tile -> grid -> MENU -> popup ----

    private File file(String path) throws Exception {
        File f = new File(disk, path);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(path);
        }
        return f;
    }

    /** Starts the app, opens the disk and, after the given keys on the tiles, the third screen. */
    private void openGrid(int... tileKeys) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The state change is polled for rather than expected right after the key.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Config.state == 2;
            }
        });
        // Tile keys move focus from tile 0 before the final OK. With no keys the grid lists the
        // whole disk, and RIGHT then DOWN reach tile 3, the picture list.
        for (int code : tileKeys) {
            key(code);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Config.state == 3;
            }
        });
    }

    private ThirdView third() {
        return ManagerView.getInstance().getThirdView();
    }

    private void key(int code) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Moves the grid cursor to the entry with that name. */
    private void select(String name) {
        int target = names(Config.list).indexOf(name);
        // Moves one key at a time toward the target and asserts that each key moves the cursor. A
        // name that is missing (index -1) therefore fails the test instead of looping.
        while (third().getCurPos() != target) {
            int before = third().getCurPos();
            key(before < target ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            assertTrue(third().getCurPos() != before);
        }
    }

    /** MENU on the grid, then the popup the app started, then a click on one of its buttons. */
    private PopupActivity menu(int button) {
        key(KeyEvent.KEYCODE_MENU);
        // Robolectric only records started activities, so the popup is built from that intent
        // before the button is clicked.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().windowFocusChanged(true).get();
        popup.findViewById(button).performClick();
        idle();
        return popup;
    }

    /**
     * Ids passed to findViewById to reach the popup's buttons.
     */
    private static final int PASTE = 17, COPY = 18, CUT = 19, DEL = 20, NEW = 21, RENAME = 22, RESCAN = 23;

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void answer(String text) {
        AlertDialog d = (AlertDialog) dialog();
        // A null text confirms the dialog without typing anything.
        if (text != null) {
            edit(d.getWindow().getDecorView()).setText(text);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // Depth-first search of the view tree for the first EditText; returns null when there is
        // none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs one 100 ms pass of the main looper; threads are waited for separately through
        // waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times, each time with a looper pass and a 20 ms sleep, then asserts, so
        // a condition that is never met fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into the text null, so equals is never
                // called on null.
                return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
    }

    private static List<String> names(List<FileBean> list) {
        List<String> names = new ArrayList<String>();
        for (FileBean fb : list) {
            names.add(fb.getName());
        }
        return names;
    }

    // ---- operations ----

    @Test
    public void copyPastesIntoAnotherFolder() throws Exception {
        file("a.txt");
        new File(disk, "d").mkdir();
        openGrid();
        select("a.txt");
        // Copies a.txt from the top level and pastes it into the empty folder d, whose grid shows
        // the empty text until the paste.
        menu(COPY);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        select("d");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, third().getTv_none().getVisibility());
        menu(PASTE);
        waitToast("粘贴成功");
        // the worker that copied is gone
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any stack frame from an inner class of PopupActivity counts as the worker still
                // running.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    for (StackTraceElement e : t.getStackTrace()) {
                        if (e.toString().contains("PopupActivity$")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        assertTrue(new File(disk, "d/a.txt").isFile());
        assertTrue(new File(disk, "a.txt").isFile());
        // The source stays in place, and d's grid now lists the copy and hides the empty text.
        assertEquals(List.of("a.txt"), names(Config.list));
        assertEquals(View.INVISIBLE, third().getTv_none().getVisibility());
    }

    @Test
    public void copyPastedIntoItsOwnFolderAsksAndNumbers() throws Exception {
        file("a.txt");
        openGrid();
        menu(COPY);
        // Pasting where the name already exists asks first, and each confirmation numbers the
        // copy: a(1), then a(2).
        menu(PASTE);
        assertEquals("是否创建同名文件/文件夹", shadowOf((AlertDialog) dialog()).getMessage());
        answer(null);
        waitToast("粘贴成功");
        assertTrue(new File(disk, "a(1).txt").isFile());
        // Cleared so that waitToast waits for the second paste's toast rather than seeing the
        // first one.
        ShadowToast.reset();
        menu(PASTE);
        answer(null);
        waitToast("粘贴成功");
        assertTrue(new File(disk, "a(2).txt").isFile());
        // a.txt and its two copies.
        assertEquals(3, Config.list.size());
    }

    @Test
    public void cutPasteMovesTheFileAndTheCategoryList() throws Exception {
        File src = file("p.jpg");
        new File(disk, "d").mkdir();
        openGrid();
        select("p.jpg");
        // Cut then paste into d moves the file. The picture list entry takes the new path on
        // another thread, hence the wait below.
        menu(CUT);
        assertEquals("剪切成功", ShadowToast.getTextOfLatestToast());
        select("d");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        menu(PASTE);
        waitToast("粘贴成功");
        final File moved = new File(disk, "d/p.jpg");
        assertFalse(src.exists());
        assertTrue(moved.isFile());
        assertEquals(List.of("p.jpg"), names(Config.list));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Config.pic_list.get(0).getFile().equals(moved);
            }
        });
    }

    @Test
    public void deleteAsksThenKeepsTheCursorInRangeAndShowsAnEmptyFolder() throws Exception {
        file("a.txt");
        file("b.txt");
        openGrid();
        // b.txt sits at index 1, so after it is deleted the cursor must come back to 0, the last
        // index left.
        select("b.txt");
        menu(DEL);
        assertEquals("是否删除", shadowOf((AlertDialog) dialog()).getMessage());
        answer(null);
        assertFalse(new File(disk, "b.txt").exists());
        assertEquals(List.of("a.txt"), names(Config.list));
        assertEquals(0, third().getCurPos());
        menu(DEL);
        answer(null);
        assertFalse(new File(disk, "a.txt").exists());
        // Deleting the last file shows the empty-folder text.
        assertEquals(View.VISIBLE, third().getTv_none().getVisibility());
        assertEquals("没有内容显示", third().getTv_none().getText().toString());
    }

    @Test
    public void newMakesFilesAndFoldersAndRefusesExistingOnes() throws Exception {
        new File(disk, "d").mkdir();
        openGrid();
        // OK on folder d opens it, so new entries are made inside it.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        menu(NEW);
        answer("n.txt");
        assertEquals("文件创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(disk, "d/n.txt").isFile());
        menu(NEW);
        answer("sub");
        assertEquals("文件夹创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(disk, "d/sub").isDirectory());
        menu(NEW);
        answer("sub");
        assertEquals("文件夹已存在", ShadowToast.getTextOfLatestToast());
        menu(NEW);
        answer("n.txt");
        assertEquals("文件已存在", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menu(NEW);
        // A name made only of spaces is refused without any toast, and d ends up holding just
        // n.txt and sub.
        answer("  ");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(2, new File(disk, "d").list().length);
        assertEquals(2, Config.list.size());
    }

    @Test
    public void renameFollowsOnDiskInTheGridAndTheCategoryList() throws Exception {
        file("p.jpg");
        // RIGHT then DOWN reach the picture tile, so both the grid and pic_list hold p.jpg.
        openGrid(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        menu(RENAME);
        // A blank name leaves the file as it is.
        answer(" ");
        assertTrue(new File(disk, "p.jpg").exists());
        menu(RENAME);
        answer("q.jpg");
        final File renamed = new File(disk, "q.jpg");
        assertTrue(renamed.isFile());
        assertFalse(new File(disk, "p.jpg").exists());
        assertEquals(List.of("q.jpg"), names(Config.list));
        // pic_list follows the rename on another thread, hence the wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Config.pic_list.get(0).getFile().equals(renamed);
            }
        });
    }

    @Test
    public void rescanRebuildsTheListsFromTheDisk() throws Exception {
        file("a.txt");
        openGrid();
        // b.mp3 is written after the lists were built, so only a rescan can find it; audio sorts
        // before other files.
        file("b.mp3");
        menu(RESCAN);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(List.of("b.mp3", "a.txt"), names(Config.list));
        assertEquals(1, Config.music_list.size());
        assertEquals(2, Config.all_list.size());
        // The tile screen's file count follows the rescan.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, Config.state);
        assertEquals("共2个文件", ManagerView.getInstance().getSecondView().getMessageView().getShareMessageView().getSize());
    }

    @Test
    public void rescanLeavesTheGridItsListUntilTheScanIsDone() throws Exception {
        file("p.jpg");
        openGrid(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        // q.jpg is added after the grid opened, so the rescan must find it.
        file("q.jpg");
        key(KeyEvent.KEYCODE_MENU);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Snapshot of the threads alive before the click; each new thread is joined for up to 5
        // seconds so the scan has finished before the grid is checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(PopupActivity.class, intent).setup().get().findViewById(RESCAN).performClick();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(5000);
            }
        }
        // the scan is done but the UI thread has not yet taken its lists
        assertEquals(1, third().getGridAdapter().getCount());
        // Only after the main looper runs does the grid take the new list.
        idle();
        assertEquals(2, third().getGridAdapter().getCount());
    }

    @Test
    public void anUnreadableFolderCopiesEmptyAndAFailedDeleteKeepsTheFile() throws Exception {
        // A folder whose listFiles returns null; copyFile must still make the target folder, left
        // empty.
        File dir = new File(disk, "d") {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        dir.mkdir();
        FileTool.copyFile(dir, new File(disk, "e"));
        assertTrue(new File(disk, "e").isDirectory());
        // A file whose delete reports failure; after deleteAll it must still be on disk.
        File kept = new File(file("a.txt").getPath()) {
            @Override
            public boolean delete() {
                return false;
            }
        };
        PopupActivity.deleteAll(kept);
        assertTrue(kept.exists());
    }

    @Test
    public void pasteWithNothingCopiedOrAfterTheSourceWasDeleted() throws Exception {
        file("a.txt");
        file("b.txt");
        openGrid();
        // Paste before any copy or cut shows a dialog instead of pasting.
        menu(PASTE);
        assertEquals("没有进行复制或剪切操作", shadowOf((AlertDialog) dialog()).getMessage());
        dialog().dismiss();
        select("b.txt");
        menu(COPY);
        // The copied file is deleted before the paste, so the paste reports that the file no
        // longer exists.
        menu(DEL);
        answer(null);
        menu(PASTE);
        assertEquals("此文件不存在", shadowOf((AlertDialog) dialog()).getMessage());
    }

    // ---- getNewFile's naming rules ----

    /** Makes the entry (a trailing "/" makes a folder), then asks a fresh popup for a name for source. */
    private File newName(String existing, String source) throws Exception {
        if (existing.endsWith("/")) {
            new File(disk, existing).mkdir();
        } else {
            new File(disk, existing).createNewFile();
        }
        File src = new File(disk, source);
        // The target is a same-named entry in the disk folder, so a name that is already taken
        // must be numbered.
        return new PopupActivity().getNewFile(disk, src, new File(disk, src.getName()));
    }

    @Test
    public void getNewFileNumbersBeforeTheLastExtension() throws Exception {
        // The number goes before the last dot, so a.b.txt becomes a.b(1).txt. A leading dot counts
        // as the extension, so .hidden becomes (1).hidden. With nothing after the last dot, as in
        // ..., or with no dot at all, the number goes at the end. A folder also gets it at the end
        // even when its name has a dot.
        assertEquals("free.txt", newName("a.txt", "free.txt").getName());
        assertEquals("a(1).txt", newName("a.txt", "a.txt").getName());
        assertEquals("a.b(1).txt", newName("a.b.txt", "a.b.txt").getName());
        assertEquals("(1).hidden", newName(".hidden", ".hidden").getName());
        assertEquals("...(1)", newName("...", "...").getName());
        assertEquals("noext(1)", newName("noext", "noext").getName());
        assertEquals("dir.x(1)", newName("dir.x/", "dir.x/").getName());
    }

    @Test
    public void getNewFileSkipsATakenNumberWhateverTheListingOrder() throws Exception {
        final File a = new File(disk, "a.txt");
        final File a1 = new File(disk, "a(1).txt");
        a.createNewFile();
        a1.createNewFile();
        // This folder lists a(1).txt before a.txt; the answer must still be a(2).txt whatever
        // order listFiles gives.
        File listedA1First = new File(disk.getPath()) {
            @Override
            public File[] listFiles() {
                return new File[] {a1, a};
            }
        };
        assertEquals("a(2).txt", new PopupActivity().getNewFile(listedA1First, a, a).getName());
        assertEquals(new File(disk, "a(2).txt"), newName("a.txt", "a.txt"));
    }

    // ---- list updates ----

    @Test
    public void addListPutsAFileInEveryListOfItsKind() throws Exception {
        PopupActivity popup = new PopupActivity();
        // v.dat reaches all_list but no kind list, and the upper-case .PNG still counts as an
        // image; all five files land in all_list.
        popup.addList(new File(disk, "m.mp4"));
        popup.addList(new File(disk, "v.dat"));
        popup.addList(new File(disk, "p.PNG"));
        popup.addList(new File(disk, "x.apk"));
        popup.addList(new File(disk, "s.flac"));
        assertEquals(5, Config.all_list.size());
        assertEquals(List.of("m.mp4"), names(Config.video_list));
        assertEquals(List.of("p.PNG"), names(Config.pic_list));
        assertEquals(List.of("x.apk"), names(Config.apk_list));
        assertEquals(List.of("s.flac"), names(Config.music_list));
    }

    private static FileBean bean(File f) {
        // A bean whose name is its file's name, like the entries the lists hold.
        FileBean fb = new FileBean();
        fb.setFile(f);
        fb.setName(f.getName());
        return fb;
    }

    @Test
    public void cutListReplacesEntriesWithTheSameNameAndEditListThoseWithTheOldName() throws Exception {
        final FileBean moved = bean(new File(disk, "d/p.jpg"));
        final FileBean renamed = bean(new File(disk, "q.mp3"));
        Config.pic_list.add(bean(new File(disk, "p.jpg")));
        Config.pic_list.add(bean(new File(disk, "other.jpg")));
        Config.music_list.add(bean(new File(disk, "s.mp3")));
        PopupActivity popup = new PopupActivity();
        // cutList swaps the p.jpg entry for the moved bean, and editList swaps s.mp3 for the
        // renamed one. Both finish on another thread, and other.jpg keeps its place at index 1.
        popup.cutList(new File(disk, "p.jpg"), moved);
        popup.editList(new File(disk, "s.mp3"), renamed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Config.pic_list.get(0) == moved && Config.music_list.get(0) == renamed;
            }
        });
        assertEquals("other.jpg", Config.pic_list.get(1).getName());
    }
}
