/*
 * Background service that watches removable-media broadcasts. On each mount it reads the drive's
 * info, sends message 35 to the first view's handler and shows a system-overlay category picker;
 * on removal it clears that drive's cached disk_Map entry and sends message 36. Each picker button
 * stores a category in Config.usb_type and then polls Config.isReadEnd, which a worker thread
 * started by showDialog sets once the second view's getUsbInfo returns. When reading is done, the
 * third view gets the chosen list and MainActivity opens, unless the list is empty. State is
 * shared through static Config fields and the static path, instance and usb_num.
 */
package com.tv.filemanager.tools;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.tv.filemanager.MainActivity;
import com.tv.filemanager.R;
import com.tv.filemanager.view.ManagerView;
import com.tv.filemanager.view.ThirdView;

public class UsbStartService extends Service {
	/**
	 * Debounce timestamps: time_end is stamped after every handled broadcast, and an event that
	 * starts within 50 ms of it is dropped.
	 */
	private long time_start;
	private long time_end ;
	private TvBuildConfig mTvBuildConfig;
	/**
	 * Path of the most recent mounted or removed volume, taken from the intent's data URI;
	 * showDialog copies it into Config.disk_path.
	 */
	public static String path;
	/**
	 * Set in onCreate; used as the dialog's context and for toasts from the poll loop.
	 */
	public static UsbStartService instance;
	private ManagerView view;
	private Handler handler;
	private ThirdView thirdView;
	BroadcastReceiver mReceiver;
	private ImageView iv_loading;
	private AlertDialog alertDialog;
	/**
	 * Mounts minus removals; reset to zero before an event is counted if it has gone negative.
	 */
	public static int usb_num=0;
	/**
	 * The views come from the ManagerView singleton when the service is built, so mount messages
	 * go to the handler that existed then, while removal events look the handler up again each
	 * time.
	 */
	public UsbStartService() {
		view=ManagerView.getInstance();
		thirdView=view.getThirdView();
		handler=view.getFirstView().getHandler();
	}
/**
 * 启动接收检测USB U盘广播
 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("BroadCastTest", "oncreate");
		instance=this;
		// Placeholder so iv_loading is non-null before showDialog swaps in the dialog's own
		// ImageView.
		iv_loading=new ImageView(this);
		getSharedPreferences("usb_info", Context.MODE_PRIVATE);
		mTvBuildConfig=TvBuildConfig.getInstance(this);
		// Media broadcasts are only listened for when this build flag is off; a failure to
		// register is reported as a toast rather than crashing onCreate.
		if(!mTvBuildConfig.isRemoveUpanInstall()){
			try {
				startReceive();
			} catch (Exception e) {
				L.showToast(UsbStartService.this, "startReceive()启动异常");
			}
		}

	}


	public void startReceive(){
		 mReceiver =new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				L.Debug("UsbStartService BroadcastReceiver");
				if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
					L.Debug("UsbStartService ACTION_MEDIA_MOUNTED");
					if(usb_num<=0) usb_num=0;
					time_start = System.currentTimeMillis();
					// Example: previous event ended at t=1000 and this one starts at t=1030; 30 ≤
					// 50, so it is skipped, and because the return also skips the time_end update,
					// the window stays anchored at 1000.
					if(time_start-time_end<=50) return;
					path = intent.getData().getPath();
					L.Debug("BroadCastTest","path:"+path);
					//读取磁盘信息
					Config.readUsb(path);
					Message m = new Message();
					m.obj = path;
					m.what = 35;
					// Message 35 carries the mounted path to the first view's handler.
					handler.sendMessage(m);
					usb_num++;

					MainActivity mainActivity = MainActivity.getInstance();
					// With no MainActivity instance the picker always shows; otherwise it shows
					// only when Config.isBackground reports true.
					if(mainActivity==null){
						showDialog();
					}else{
						boolean isBackground = Config.isBackground(mainActivity);
						if(isBackground){
							try {
								showDialog();
							} catch (Exception e) {
								L.Debug("showDialog Exception");
								L.showToast(context, "弹出对话框异常");
							}
						}
					}
				}
				// All three detach actions are handled alike.
				if(intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
						||intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
						||intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
					Handler h = ManagerView.getInstance().getFirstView().getHandler();
					time_start = System.currentTimeMillis();
					L.Debug("UsbStartService ACTION_MEDIA_REMOVED");
					if(usb_num<=0) usb_num=0;
					if(time_start-time_end<=50) return;
					L.Debug("UsbStartService ACTION_MEDIA_REMOVED usb_num--");
					usb_num--;
					path = intent.getData().getPath();
					// The last path segment is the disk_Map key, e.g. /mnt/usb/sda1 gives sda1.
					String[] sz = path.split("/");
					String s = sz[sz.length-1];
					if(Config.disk_Map.get(s)!=null){
						Config.disk_Map.get(s).clear();
					}
					// sd 卡有变化，通知 ui 刷新界面
					Message m = new Message();
					m.obj = path;
					m.what = 36;
					// Message 36 carries the removed path.
					h.sendMessage(m);

				}
				// Reached by every broadcast that did not return early, including USB_STATE, which
				// matches neither branch but can still suppress a mount arriving within the next
				// 50 ms.
				time_end = System.currentTimeMillis();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// A filter with no data scheme would not match these intents, because they carry a file:
		// URI.
		filter.addDataScheme("file");
		registerReceiver(mReceiver, filter);
		// Second filter for USB_STATE, which carries no file: data and so could not share the
		// first filter.
		IntentFilter filter2 = new IntentFilter();
		filter2.setPriority(1000);
		filter2.addAction("android.hardware.usb.action.USB_STATE");
		registerReceiver(mReceiver, filter2);

	}

    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        Log.v("TrafficService", "startCommand");
		L.Debug("UsbStartService", "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;  
    }  
    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
      
    @Override    
    public void onDestroy() {
		L.Debug("UsbStartService", "onDestroy");
		// One unregister call removes the receiver from both filters it was registered with.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
        super.onDestroy();  
        stopForeground(true);  
    }

	public void OnTimer(){
		// The Handler binds to the calling thread's looper; the buttons call this from the main
		// thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
				@Override
				public synchronized void run() {
					// Polls every 5 ms until the worker thread from showDialog sets isReadEnd,
					// then consumes the flag.
					if(Config.isReadEnd){
						Config.isReadEnd = false;
						iv_loading.setVisibility(View.GONE);
						h.removeCallbacks(this);
						//读取列表文件数据
						thirdView.setCurList(Config.total[Config.usb_type], Config.usb_type);
						if (Config.list.size() == 0) {
							L.showToast(UsbStartService.instance, Config.noRes[Config.usb_type]);
							// 读到的数据仍有效，对话框里再选别的分类时不必重读
							Config.isReadEnd = true;
							return;
						}
						openMainActivity();
					}else{
						iv_loading.setVisibility(View.VISIBLE);
						h.postDelayed(this,5);

					}
				}
			}, 5); //每隔5毫秒检查读取是否完成

	}
	public void openMainActivity(){
			Intent it = new Intent(this,
					MainActivity.class);
			// NEW_TASK is required to start an activity from a service context.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(it);
			// Requires showDialog to have run, since alertDialog is only assigned there.
			alertDialog.dismiss();
	}
	public void showDialog(){
		// Snapshots the current drive's path and sizes into Config before the dialog uses them.
		Config.disk_path=path;
		Config.cur_dk_all=Config.usb_size;
		Config.cur_dk_used=Config.used_usb_size;
		// Reads drive info off the main thread; isReadEnd flips to true only after getUsbInfo
		// returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Config.isReadEnd =false;
				ManagerView.getInstance().getSecondView().getUsbInfo();
				Config.isReadEnd = true;
			}
		}).start();
		alertDialog = new AlertDialog.Builder(instance).create();
		// A service has no activity window, so the dialog needs an overlay window type; from API
		// 26 TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT.
		alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) alertDialog.getWindow().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_usb_select, null);
		alertDialog.setView(view, 0, 0, 0, 0);
		final Button b1 = (Button) view.findViewById(R.id.b1);
		// Replaces the placeholder so OnTimer toggles the dialog's spinner.
		iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
		iv_loading.setBackgroundResource(R.drawable.loading_anim);
		AnimationDrawable anim = (AnimationDrawable) iv_loading.getBackground();
		anim.start();
		// Buttons b1 to b5 set usb_type to 0, 3, 2, 4 and 1 respectively, set isUsb, then start
		// polling.
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.usb_type = 0;
				Config.isUsb = true;
				OnTimer();
			}
		});
		// Focused buttons get the border drawable and blue text; unfocused ones get white text on
		// a fully transparent background.
		b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					b1.setBackgroundResource(R.drawable.btn_selector_border);
					b1.setTextColor(Color.parseColor("#0077dd"));
				} else {
					b1.setTextColor(Color.WHITE);
					b1.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
		});
		final Button b2 = (Button) view.findViewById(R.id.b2);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.isUsb = true;
				Config.usb_type = 3;
				OnTimer();
			}
		});
		b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					b2.setBackgroundResource(R.drawable.btn_selector_border);
					b2.setTextColor(Color.parseColor("#0077dd"));
				} else {
					b2.setTextColor(Color.WHITE);
					b2.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
		});
		final Button b3 = (Button) view.findViewById(R.id.b3);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.isUsb = true;
				Config.usb_type = 2;
				OnTimer();
			}
		});
		b3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					b3.setBackgroundResource(R.drawable.btn_selector_border);
					b3.setTextColor(Color.parseColor("#0077dd"));
				} else {
					b3.setTextColor(Color.WHITE);
					b3.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
		});
		final Button b4 = (Button) view.findViewById(R.id.b4);
		b4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.isUsb = true;
				Config.usb_type = 4;
				OnTimer();
			}
		});
		b4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					b4.setBackgroundResource(R.drawable.btn_selector_border);
					b4.setTextColor(Color.parseColor("#0077dd"));
				} else {
					b4.setTextColor(Color.WHITE);
					b4.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
		});
		final Button b5 = (Button) view.findViewById(R.id.b5);
		b5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.isUsb = true;
				Config.usb_type = 1;
				OnTimer();
			}
		});
		b5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					b5.setBackgroundResource(R.drawable.btn_selector_border);
					b5.setTextColor(Color.parseColor("#0077dd"));
				} else {
					b5.setBackgroundColor(Color.parseColor("#00000000"));
					b5.setTextColor(Color.WHITE);
				}
			}
		});
		alertDialog.getCurrentFocus();
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning false leaves every key to the dialog's default handling.
			return false;
			}
		});
		alertDialog.show();

	}
}
