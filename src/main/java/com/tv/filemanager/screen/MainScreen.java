/*
 * Translates remote-control key codes into navigation for a three-level file browser, branching
 * every action on the shared Config.state value (1, 2 or 3). handle picks the action. In state 2
 * the arrow actions compute a new focus index from SecondView's current one and pass it to
 * moveFocus. ok in state 2 loads the chosen list into the third view, then passes through
 * handlerRunnable, third_run and the UI thread to make that view the content and set state 3. back
 * walks the levels in reverse, and from state 1 shows an exit ad whose completion or failure
 * finishes the activity.
 */
package com.tv.filemanager.screen;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListenerAdapter;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.tv.filemanager.MainActivity;
import com.tv.filemanager.PopupActivity;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.KeyHandler;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.view.DiskItem;
import com.tv.filemanager.view.ManagerView;
import com.tv.filemanager.view.ThirdView;
import com.tv.filemanager.view.ViewTank;

public class MainScreen implements KeyHandler {
    private ManagerView view;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this screen; ok() posts handlerRunnable through it.
     */
    private Handler handler = new Handler();
    /**
     * Sends message 1 to Config.pd_handler before starting the thread for third_run, so that
     * message goes out before the view swap is even scheduled.
     */
    private Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = Config.pd_handler.obtainMessage();
            message.what = 1;
            Config.pd_handler.sendMessage(message);
            new Thread(MainScreen.this.third_run).start();
        }
    };
    private Runnable third_run = new Runnable() {
        @Override
        public void run() {
            // The worker thread only hands the swap back to the UI thread, because views may only
            // be changed on that thread.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = MainScreen.this.thirdView.getView();
                    // A View can have only one parent, and adding one that still has a parent
                    // throws IllegalStateException, so it is detached from any earlier container
                    // before setContentView.
                    ViewGroup vg = (ViewGroup) v.getParent();
                    if (vg != null) {
                        vg.removeView(v);
                    }
                    // Setting state 3 routes later keys to the third-view branches; for example
                    // back() then calls ThirdView.onBack().
                    Config.state = 3;
                    MainActivity.getInstance().setContentView(v);
                }
            });
        }
    };

    /**
     * Assigned in ok() before handlerRunnable is posted, and read later by third_run.
     */
    private ThirdView thirdView;

    public MainScreen(ManagerView view) {
        this.view = view;
    }

    /**
     * Clears the old highlight, records cur as SecondView's focus index, then highlights the
     * target. Positions 0 to 4 are DiskItems marked with their own focus flag and redrawn with
     * invalidate, while 5 is the message view and takes real Android focus. Any other value
     * records the index but highlights nothing.
     */
    public void moveFocus(int cur) {
        view.getSecondView().delFocus();
        view.getSecondView().setFocusCur(cur);
        switch (cur) {
            case 0:
                DiskItem di = view.getSecondView().getDi_all();
                di.setFocus(true);
                di.invalidate();
                break;
            case 1:
                di = view.getSecondView().getDi_apk();
                di.setFocus(true);
                di.invalidate();
                break;
            case 2:
                di = view.getSecondView().getDi_video();
                di.setFocus(true);
                di.invalidate();
                break;
            case 3:
                di = view.getSecondView().getDi_pic();
                di.setFocus(true);
                di.invalidate();
                break;
            case 4:
                di = view.getSecondView().getDi_music();
                di.setFocus(true);
                di.invalidate();
                break;
            case 5:
                View tv = view.getSecondView().getMessageView().getMainMessageView();
                tv.setFocusable(true);
                tv.requestFocus();
                tv.requestFocusFromTouch();
                break;
            default:
                break;
        }
    }

    /**
     * Only state 2 acts; states 1 and 3 just log.
     */
    public void ok() {
        L.Debug("ok()");
        switch (Config.state) {
            case 1:
                break;
            case 2:
                L.Debug("CNT_SECOND_STATE ok()");
                int cur = view.getSecondView().getFocusCur();
                thirdView = view.getThirdView();
                // The focus index selects the list from Config.total and is passed along with it,
                // so focus 3 hands over Config.total[3] and 3.
                thirdView.setCurList(Config.total[cur], cur);
				// The view switch is posted rather than done here, so it runs after this key event
				// has returned.
				handler.post(handlerRunnable);
                break;
            case 3:
                L.Debug("CNT_THIRD_STATE ok()");
                break;
        }
    }

    /**
     * In state 1 focus drops to the tank view. In state 2, 1 goes to 3, 2 goes to 4 and 5 (the
     * message view) goes to 0, while 0, 3 and 4 keep their index.
     */
    public void down() {
        L.Debug("CNT_FIRST_STATE down()");
        switch (Config.state) {
            case 1:
                ViewTank tank = view.getFirstView().getTankView();
                if (tank != null) {
                    tank.setFocusable(true);
                    tank.requestFocus();
                    tank.setFocus();
                }
                break;
            case 2:
                int curFocus = view.getSecondView().getFocusCur();
                switch (curFocus) {
                    case 5:
                        curFocus = 0;
                        break;
                    case 0:
                        break;
                    case 4:
                        break;
                    case 1:
                        curFocus = 3;
                        break;
                    case 2:
                        curFocus = 4;
                        break;
                    case 3:
                        break;
                }
                // moveFocus runs even when the index is unchanged, which re-applies the current
                // highlight.
                moveFocus(curFocus);
                break;
        }
    }

    /**
     * Mirror of down(): in state 1 focus moves from the tank view to the setting view; in state 2,
     * 3 goes to 1 and 4 goes to 2.
     */
    public void up() {
        switch (Config.state) {
            case 1:
                ViewTank tank = view.getFirstView().getTankView();
                if (tank != null) {
                    tank.clearFocus();
                }
                TextView tv = view.getFirstView().getSettingView();
                if (tv != null) {
                    tv.requestFocus();
                }
                break;
            case 2:
                int curFocus = view.getSecondView().getFocusCur();
                switch (curFocus) {
                    case 3:
                        curFocus = 1;
                        break;
                    case 4:
                        curFocus = 2;
                        break;
                    // From 0, 1 or 2 focus climbs to the message view only while it is visible;
                    // otherwise the index stays and moveFocus re-highlights the same item.
                    case 0:
                    case 1:
                    case 2:
                        View messageView = view.getSecondView().getMessageView().getMainMessageView();
                        if (messageView != null && messageView.getVisibility() == View.VISIBLE) {
                            curFocus = 5;
                        }
                        break;
                    case 5:
                        break;
                }
                L.Debug("up(2)" + curFocus);
                moveFocus(curFocus);
                break;
            default:
                break;
        }
    }

    /**
     * Moves within a row: 0 goes to 1, 1 goes to 2 and 3 goes to 4; 2, 4 and 5 keep their index.
     */
    public void right() {
        switch (Config.state) {
            case 1:
                L.Debug("CNT_FIRST_STATE right");
                break;
            case 2:
                int curFocus = view.getSecondView().getFocusCur();
                switch (curFocus) {
                    case 0:
                    case 1:
                        curFocus++;
                        break;
                    case 2:
                        break;
                    case 3:
                        curFocus = 4;
                        break;
                    case 4:
                        break;
                    case 5:
                        curFocus = 5;
                        break;
                }
                moveFocus(curFocus);
                break;
            case 3:
                break;
        }
    }

    /**
     * Moves back within a row: 2 goes to 1, 1 goes to 0, 4 goes to 3 and 3 goes to 0, so 0 is the
     * left neighbour of both rows; 0 and 5 keep their index.
     */
    public void left() {
        switch (Config.state) {
            case 1:
                L.Debug("CNT_FIRST_STATE left");
                break;
            case 2:
                int curFocus = view.getSecondView().getFocusCur();
                switch (curFocus) {
                    case 2:
                        curFocus--;
                        break;
                    case 3:
                        curFocus = 0;
                        break;
                    case 4:
                        curFocus = 3;
                        break;
                    case 1:
                        curFocus = 0;
                        break;
                    case 5:
                        curFocus = 5;
                        break;
                    default:
                        break;
                }
                moveFocus(curFocus);
                break;
            case 3:
                break;
        }
    }

    /**
     * Goes up one level per press: state 1 asks for the exit ad, state 2 returns to the first
     * view, and state 3 lets the third view handle it.
     */
    public void back() {
        L.Debug("back()");
        switch (Config.state) {
            case 1:
                L.Debug("CNT_FIRST_STATE back()()");
                requestExitAd();
                break;
            case 2:
                L.Debug("CNT_SECOND_STATE back()()");
                // Leaving the second view resets Config.isUsb before the first view is shown
                // again.
                Config.isUsb=false;
                // Both views are detached from their current parents, since a view still attached
                // elsewhere cannot be added to a new container.
                View v2 = view.getSecondView().getView();
                ViewGroup vg2 = (ViewGroup) v2.getParent();
                if (vg2 != null) {
                    vg2.removeView(v2);
                }
                View v1 = view.getFirstView().getView4();
                ViewGroup vg1 = (ViewGroup) v1.getParent();
                if (vg1 != null) {
                    vg1.removeView(v1);
                }
                MainActivity.getInstance().setCurScreen(v1,1);
                break;
            case 3:
                L.Debug("CNT_THIRD_STATE back()()");
                view.getThirdView().onBack();
                break;
        }
    }

    /**
     * Only state 3 reacts, by opening PopupActivity over MainActivity.
     */
    public void menu() {
        switch (Config.state) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                Intent intent = new Intent();
                intent.setClass(MainActivity.getInstance(), PopupActivity.class);
                MainActivity.getInstance().startActivity(intent);
                break;
        }
    }

    /**
     * Returns true for each key it routes and for HOME, which is consumed without any action;
     * other keys return false. If an action throws, the stack trace is printed and ret is still
     * false, so a failing back() leaves BACK reported as unhandled.
     */
    public boolean handle(int keyCode) {
        boolean ret = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                back();
                ret = true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                menu();
                ret = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                left();
                ret = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                right();
                ret = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                up();
                ret = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                down();
                ret = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                ok();
                ret = true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                ret = true;// block home key
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 请求退出广告
     */
    private void requestExitAd() {
        // Skipped while an exit or splash ad is already showing, so repeated back presses do not
        // stack ad containers.
        if (!DalsariaAdManager.getInstance().isExitOrSplashShowing()) {
            IAdContainer adContainer =
                    DalsariaAdManager.getInstance().createExitAdContainer(MainActivity.getInstance());
            // Only onFinished and onFailed close the activity; the other callbacks leave it open.
            adContainer.setOnAdDisplayListener(new OnAdDisplayListenerAdapter() {
                @Override
                public void onFinished() {
                    MainActivity.getInstance().finish();
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    MainActivity.getInstance().finish();
                }

                @Override
                public void onClosed() {

                }

                @Override
                public void onTerminated() {

                }

                @Override
                public void onSkipped() {

                }

                @Override
                public void onTriggered() {

                }
            });
            adContainer.open(false);
        }
    }
}
