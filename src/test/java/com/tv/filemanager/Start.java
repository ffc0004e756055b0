/*
 * Runs the app under Robolectric the way a TV host would, drives it with the comma-separated steps
 * from system properties, and prints what the screen shows after each one. `run` launches the
 * manifest's launcher activity, then repeats step → settle → report for every step. Those three
 * share the controller stack in `activities`, whose last entry is the top, with `resumed` and
 * `stopped` marking which lifecycle calls were already made. `settle` must follow every step
 * because its call to `hosted` builds the services and activities the app asked for and closes
 * finished ones. `report` drains the `outside` intents that `hosted` collected.
 */
package com.tv.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays the host that Android is on a TV. It creates the Application and the
 * launcher activity from the manifest, then the activities and services the app starts, and plays the
 * steps of -Dstart.steps (comma separated): LEFT RIGHT UP DOWN OK BACK MENU, TEXT:t, YES, NO,
 * CLICK:t, HOME, MOUNT:dir, UNMOUNT:dir, INSTALLED:pkg[:versionCode], REMOVED:pkg, WAIT.
 * -Dstart.storage=dir is internal storage, -Dstart.proxy=host:port reaches the recommendation
 * server, -Dstart.out=dir gets one PNG of the top window per step. After each step it prints the
 * screen state, its texts, the latest toast, an open dialog and intents for other apps.
 * Run: mvn -q test -Dtest=Start -Dstart.steps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class Start {
    /**
     * The single application object; the package manager, broadcasts and the queues of started
     * intents all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the live activities in launch order: `launch` appends, `hosted` removes
     * finished ones from any position, and the last entry is what `top()` returns.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Activities currently resumed; removing from this set before calling `pause()` keeps an
     * activity from being paused twice.
     */
    private final Set<Activity> resumed = new HashSet<>();
    /**
     * Activities `home()` stopped; `hosted` consumes the mark so it neither stops them again nor
     * resumes them without `restart()`.
     */
    private final Set<Activity> stopped = new HashSet<>();
    private final List<Service> services = new ArrayList<>();
    /**
     * Descriptions of intents aimed at other packages, added by `hosted` and printed then cleared
     * by `report`, so each appears under exactly one step.
     */
    private final List<String> outside = new ArrayList<>();
    /**
     * Threads alive before the app started; `settle` never counts these as app work.
     */
    private final Set<Thread> hostThreads = new HashSet<>();
    /**
     * Directory that receives one numbered PNG per report.
     */
    private File out;
    /**
     * Next PNG number: START writes 00.png, the first step 01.png, and so on.
     */
    private int count;

    @Test
    public void run() throws Exception {
        // Taken first, before any app code runs, so every thread created later counts as the
        // app's.
        hostThreads.addAll(Thread.getAllStackTraces().keySet());
        String storage = System.getProperty("start.storage");
        if (storage != null) {
            File dir = new File(storage).getAbsoluteFile();
            // External storage points at the given real directory, and `realStats` makes StatFs
            // queries on it report that disk's real sizes.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir.getPath()));
            realStats(dir);
        }
        String proxy = System.getProperty("start.proxy");
        if (proxy != null) {
            System.setProperty("http.proxyHost", proxy.split(":")[0]);
            System.setProperty("http.proxyPort", proxy.split(":")[1]);
        }
        out = new File(System.getProperty("start.out", "target/start"));
        // Without `-Dstart.out` the PNGs go to target/start, which is created if missing.
        out.mkdirs();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch mode
        // The launcher intent names this package's main activity, which `launch` builds and
        // resumes.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The first report comes only after settling, so the app's initial loading is visible
        // under START.
        settle();
        report("START");
        // An unset property gives one empty string; with "DOWN,,OK" the blank middle entry is
        // skipped and DOWN and OK run.
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            step(step.trim());
            settle();
            report(step.trim());
        }
    }

    private void step(String step) throws Exception {
        // Only the first colon splits, so "INSTALLED:com.a:7" gives command INSTALLED and arg
        // "com.a:7", which `install` splits again.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
            case "LEFT": key(KeyEvent.KEYCODE_DPAD_LEFT); break;
            case "RIGHT": key(KeyEvent.KEYCODE_DPAD_RIGHT); break;
            case "UP": key(KeyEvent.KEYCODE_DPAD_UP); break;
            case "DOWN": key(KeyEvent.KEYCODE_DPAD_DOWN); break;
            case "OK": key(KeyEvent.KEYCODE_DPAD_CENTER); break;
            case "BACK": key(KeyEvent.KEYCODE_BACK); break;
            case "MENU": key(KeyEvent.KEYCODE_MENU); break;
            // Whatever holds focus in the top window must be an EditText; anything else makes the
            // cast throw.
            case "TEXT": ((EditText) topWindow().findFocus()).setText(arg); break;
            // YES and NO need a showing AlertDialog; the button click runs the dialog's own
            // listener just as a press would.
            case "YES": ((AlertDialog) openDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
            case "NO": ((AlertDialog) openDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); break;
            // Clicks the first shown TextView, depth first, whose whole text equals arg; partial
            // matches do not count.
            case "CLICK": find(topWindow(), arg).performClick(); break;
            case "HOME": home(); break;
            case "MOUNT":
                // Stats are registered before the broadcast, so a receiver that queries the new
                // volume's size gets real numbers.
                realStats(new File(arg).getAbsoluteFile());
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(arg).getAbsoluteFile())));
                break;
            case "UNMOUNT":
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(new File(arg).getAbsoluteFile())));
                break;
            case "INSTALLED": install(arg.split(":")); break;
            case "REMOVED":
                // The package leaves the package manager before the broadcast goes out, so
                // receivers that look it up find it gone.
                shadowOf(app.getPackageManager()).deletePackage(arg);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + arg)));
                break;
            // Sleeps one real second so the app's background threads make progress; the `settle`
            // that follows then runs the work they posted.
            case "WAIT": Thread.sleep(1000); break;
            // An unknown command throws, which fails the whole run.
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Down and up to the focused window; an unconsumed DPAD key moves focus as the system does. */
    private void key(int code) {
        // A showing dialog takes keys before the activity, as the focused window would on a
        // device.
        Dialog dialog = openDialog();
        Activity top = top();
        if (dialog == null && top == null) {
            return; // the app is closed: keys go to the launcher
        }
        // `used` records whether the view tree consumed the down key; the up key goes to the same
        // target and its result is ignored.
        boolean used = dialog != null ? dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))
                : top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Only the four DPAD codes map to a focus direction; OK, BACK and MENU give 0 and never
        // move focus.
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT
                ? View.FOCUS_RIGHT : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        // Focus moves only when the key was not consumed and something already has focus in that
        // window; with nothing to the given side, `findNextFocus` returns null and focus stays.
        if (!used && direction != 0 && root.findFocus() != null) {
            View next = FocusFinder.getInstance().findNextFocus((ViewGroup) root, root.findFocus(), direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    /** The app goes to the background: its activity stops and the system reports the process as such. */
    private void home() {
        // Only the top activity is stopped; it is paused first only if still marked resumed.
        if (!activities.isEmpty()) {
            ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
            if (resumed.remove(top.get())) {
                top.pause();
            }
            top.stop();
            // Marked stopped so `hosted` later skips `stop()` and, if it becomes top again, calls
            // `restart()` before resuming it.
            stopped.add(top.get());
        }
        // Reported as background even when no activity is open.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
    }

    /** What the system reports of the app's process: in the foreground or in the background. */
    private void importance(int importance) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        info.importance = importance;
        // The shadow's process list is replaced by this single entry, so the running-processes
        // query reports exactly this importance for this package and pid.
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** INSTALLED:pkg[:versionCode]: the system installs a package with a launcher activity. */
    private void install(String[] pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg[0];
        // "com.x:3" gives versionCode 3 and a bare "com.x" gives 1; a non-numeric code throws
        // NumberFormatException.
        info.versionCode = pkg.length > 1 ? Integer.parseInt(pkg[1]) : 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg[0];
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher activity named package + ".Main" with a MAIN/LAUNCHER filter lets
        // launch-intent lookups for the new package succeed.
        ComponentName main = new ComponentName(pkg[0], pkg[0] + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg[0])));
    }

    private static void realStats(File dir) {
        // Sizes are converted to counts of `ShadowStatFs.BLOCK_SIZE`-byte blocks, and the integer
        // division drops any partial block.
        ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    private void launch(Intent intent) throws Exception {
        // The component's class is loaded in this process; one that is not an Activity makes
        // `asSubclass` throw ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Pauses the current top before anything is appended, because after `add()` `top()`
        // returns the new activity.
        if (!activities.isEmpty() && resumed.remove(top())) {
            activities.get(activities.size() - 1).pause();
        }
        // Set before the new activity is created, so its own lifecycle code already sees the
        // process in the foreground.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // `setup()` creates, starts, resumes and shows the activity; window focus is then given so
        // key dispatch and focus behave as in a focused window.
        activities.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
        resumed.add(top());
    }

    /** Runs the main looper and waits for the app's threads until nothing is left to do. */
    private void settle() throws Exception {
        // At most 30 s of real time per settle, even if the app never goes quiet.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // Needs 15 busy-free rounds in a row; each takes about 20 ms of real sleep plus 50 ms of
        // looper time, and any busy round resets the count to 0.
        while (quiet < 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Creating or closing any component counts as busy, so whatever that work posts gets
            // more rounds.
            boolean busy = hosted();
            // Threads without Java frames are the graphics host's; the app's own polling threads sleep.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // A sleeping or blocked app thread is not RUNNABLE, so only threads actually
                // computing keep the app busy.
                if (!hostThreads.contains(t) && t != Thread.currentThread() && t.getState() == Thread.State.RUNNABLE
                        && t.getStackTrace().length > 0) {
                    busy = true;
                }
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Creates what the app started and closes finished activities; true when anything changed. */
    private boolean hosted() throws Exception {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each queued service intent is built, created and started with startId 1, 2, 3… in
            // order; services are kept and never destroyed.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get());
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Explicit intents for this package become real activities; implicit ones or those for
            // other packages are only recorded with action, data and MIME type.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                launch(intent);
            } else {
                outside.add("intent " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            }
            changed = true;
        }
        // Walking from the top down keeps the indices of the entries still to be checked valid
        // when one is removed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> done = activities.remove(i);
                if (resumed.remove(done.get())) {
                    done.pause();
                }
                // `stop()` is skipped for an activity already stopped by `home()`, and that mark
                // is consumed here.
                if (!stopped.remove(done.get())) {
                    done.stop();
                }
                done.destroy();
                if (activities.isEmpty()) {
                    // With no activity left, the process is reported at service importance.
                    importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
                }
                // Only when the removed one was the top, e.g. [A, B] with B finishing at i = 1,
                // does the one below (A) come back; if A finishes under B, i = 0 no longer equals
                // the size and B stays as it is.
                if (i == activities.size() && i > 0 && !resumed.contains(top())) {
                    if (stopped.remove(top())) {
                        activities.get(i - 1).restart();
                    }
                    importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    activities.get(i - 1).resume();
                    resumed.add(top());
                }
                changed = true;
            }
        }
        return changed;
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recently created dialog is checked, and only while it is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View topWindow() {
        // Callers must make sure a dialog or an activity exists, otherwise `top()` is null and
        // this throws.
        return openDialog() != null ? openDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        // `isShown()` requires the view and all its ancestors to be visible, so hidden matches are
        // passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the step's line and writes the top window as a PNG, collecting the texts it draws. */
    private void report(String step) throws Exception {
        // Every line begins with the step and the app's current `tools.Config.state`.
        StringBuilder line = new StringBuilder("[" + step + "] state=" + com.tv.filemanager.tools.Config.state);
        List<String> texts = new ArrayList<>();
        if (top() == null && openDialog() == null) {
            line.append(" | closed");
        } else {
            View root = topWindow();
            // Nothing is drawn or written before the window has a size, and then the texts list
            // stays empty; `count` still advances below.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // Drawing into a `TextCanvas` both fills the bitmap and collects the texts in draw
                // order.
                root.draw(new TextCanvas(bitmap, texts));
                try (FileOutputStream png = new FileOutputStream(new File(out, String.format("%02d.png", count)))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
            }
            line.append(" | ").append(top() == null ? "no activity" : top().getClass().getSimpleName()).append(" | texts: ").append(String.join(" / ", texts));
        }
        if (ShadowToast.getLatestToast() != null) {
            // The latest toast is reported at every step until a newer one appears, not only in
            // the step that showed it.
            line.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = openDialog();
        // Only AlertDialogs with a title are described; the message may be missing and prints as
        // empty.
        if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle() != null) {
            CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            line.append(" | dialog: ").append(title == null ? "" : title).append(" - ").append(message == null ? "" : message);
        }
        for (String intent : outside) {
            line.append(" | ").append(intent);
        }
        outside.clear();
        // `count` advances here, after the file is written, so the name printed matches the PNG of
        // this step.
        System.out.println(line + " | png " + String.format("%02d.png", count++));
    }

    /** A bitmap canvas that notes every text drawn on it. */
    private static class TextCanvas extends Canvas {
        /**
         * Shared with the caller, who reads the collected texts after `draw()` returns.
         */
        private final List<String> texts;

        TextCanvas(Bitmap bitmap, List<String> texts) {
            super(bitmap);
            this.texts = texts;
        }

        private void note(CharSequence text) {
            // Texts are trimmed and blank ones dropped.
            if (text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            note(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            // Only the drawn range is noted: ("hello world", 6, 11) gives "world".
            note(text.substring(start, end));
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            note(text.subSequence(start, end));
            // Each override passes the call on unchanged, so the bitmap gets the same pixels as an
            // ordinary canvas.
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            note(new String(text, index, count));
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x,
                float y, boolean isRtl, Paint paint) {
            note(text.subSequence(start, end));
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x,
                float y, boolean isRtl, Paint paint) {
            // Run-drawing calls are caught too, since text may be drawn that way instead of
            // through drawText.
            note(new String(text, index, count));
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }
    }
}
