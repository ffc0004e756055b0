/*
 * Shows the third screen of the file manager: a four-column grid of files for one category, or a
 * directory being browsed, under a header that shows the focused item's type and position. The
 * grid adapter wraps the shared Config.list, which setCurList assigns and dirOperate, dirOperate2
 * and toBackItem rebuild by sorting a directory listing into Config's per-kind lists and joining
 * them. Key and click handlers send OK to onOk, which opens directories or starts the matching
 * player, and BACK to onBack, which climbs the tree or returns to the second screen through
 * toSecond. Type codes are assigned in GridAdapter.getFileIcon while items render, and onOk,
 * okFile and showTitle then read them. setCurList has to run before getView, since the adapter
 * captures whatever list Config.list holds at that moment.
 */
package com.tv.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.filemanager.BaseActivity;
import com.tv.filemanager.MainActivity;
import com.tv.filemanager.PopupActivity;
import com.tv.filemanager.R;
import com.tv.filemanager.bean.AppBean;
import com.tv.filemanager.bean.FileBean;
import com.tv.filemanager.business.LoadRecomandApps;
import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;
import com.tv.filemanager.screen.MainScreen;
import com.tv.filemanager.tools.AsyncImagecLoader;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.Factory;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.tools.MultiMediaType;
import com.tv.filemanager.tools.TvBuildConfig;
import com.tv.filemanager.tools.http.HttpErrorType;
import com.tv.ftp.FtpServerApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThirdView {
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * ThirdView; the grid listeners use it to run showTitle 20 ms later.
	 */
	private Handler		third_hdr	     = new Handler();
	private RelativeLayout view = null;
	
	
	/**
	 * Root of the browse tree, replaced by Config.disk_path in setCurList. onAllBack compares
	 * against it to decide when to leave for the second screen.
	 */
	private String path = "/storage/external_storage/sda4";
	private GridAdapter gridAdapter;
	private GridView grid;
	private MultiMediaType fileType = new MultiMediaType();
	/**
	 * Debounce timestamps for the grid key listener: a key-down is handled only when more than 50
	 * ms have passed since the last handled one.
	 */
	private long time_start, time_end;
	private File parentFile;
	/**
	 * Category index passed to setCurList: 0 browses directories through onAllBack, 1 may get the
	 * extra recommended-apps entry, and 2 to 4 go straight back to the second screen.
	 */
	private int curType;
	private TextView tv_none;
	private ShareView shareView;
	/**
	 * previousPos holds the index that was focused when onOk last ran; toBackItem restores it as
	 * the selection, so after going up the folder that was just left is selected again, provided
	 * the listing order has not changed.
	 */
	private int curPos, previousPos;
	/**
	 * Stays null until the loader returns a non-empty list; once it is set, later setCurList calls
	 * for category 1 append the entry at once instead of loading again.
	 */
	private ArrayList<AppBean> recomandAppList;
	//拉取更多应用，如果服务器返回为服务器关闭，则不再拉取
	private boolean isServerToggleOff = false;
	
	
	/**
	 * 获取第三屏TextView的值
	 * @return
	 */
	public TextView getTv_none() {
		return tv_none;
	}
	/**
	 * 获得第三屏当前目录对应得File
	 * @return
	 */
	public File getParentFile() {
		return parentFile;
	}
	
	/**
	 * 获取第三屏当前焦点位置
	 * @return
	 */
	public int getCurPos()
	{
		return curPos;
	}
	
	/**
	 * 设置第三屏当前焦点位置
	 * @param index
	 */
	public void setCurPos(int index)
	{
		curPos = index;
	}
	
	/**
	 * 获取当前视图menu项的位置
	 * @return
	 */
	public int getCurType()
	{
		return curType;
	}
	
	/**
	 * 清除第三屏各列表数据
	 */
	public void clearListItem() {
		// Empties the six per-kind buckets, so that the next sortFile pass holds only the
		// directory being listed.
		Config.dir_list_item.clear();
		Config.apk_list_item.clear();
		Config.video_list_item.clear();
		Config.pic_list_item.clear();
		Config.music_list_item.clear();
		Config.x_list_item.clear();
	}
	
	public void firstList()
	{
		// Appends without clearing all_first_list, so each call adds the current buckets again.
		Config.all_first_list.addAll(Config.dir_list_item);
		Config.all_first_list.addAll(Config.apk_list_item);
		Config.all_first_list.addAll(Config.video_list_item);
		Config.all_first_list.addAll(Config.pic_list_item);
		Config.all_first_list.addAll(Config.music_list_item);
		Config.all_first_list.addAll(Config.x_list_item);
	}
	
	public void totalList()
	{
		// The join order sets the grid order: directories, then APKs, videos, images, music and
		// other files. For example, a folder holding a.mp3, sub/ and b.apk shows sub, b.apk,
		// a.mp3. Config.list is not cleared here, so callers clear it first.
		Config.list.addAll(Config.dir_list_item);
		Config.list.addAll(Config.apk_list_item);
		Config.list.addAll(Config.video_list_item);
		Config.list.addAll(Config.pic_list_item);
		Config.list.addAll(Config.music_list_item);
		Config.list.addAll(Config.x_list_item);
	}
	
	/**
	 * Puts one bean into exactly one bucket. For files the checks run as audio, then video, then
	 * image, then APK, and the first match wins. A bean already typed 134 also lands in the APK
	 * bucket, and anything unmatched goes to the "other" bucket.
	 */
	public void sortFile(FileBean fileBean)
	{
		
        File file = fileBean.getFile();
        
        if (file.isDirectory()) {
        	// 判断是不是文件夹，如果是文件夹则添加到dir_list_item中
        	Config.dir_list_item.add(fileBean);
        }
        else
        {
        	// Called with the path before the is*File checks, in the same order getFileIcon uses.
        	fileType.getMediaFileType(file.getAbsolutePath());
        	if ( fileType.isAudioFile( file ) ) {
        		Config.music_list_item.add(fileBean);
        		
        	}
        	else if ( fileType.isVideoFile( file ) ) {
        		Config.video_list_item.add(fileBean);
        	}
        	else if ( fileType.isImageFile(file) ) {
        		Config.pic_list_item.add(fileBean);
        	}
        	else if ( fileType.isApkFile(file) || fileBean.getType() == 134) {
        		Config.apk_list_item.add(fileBean);
        	}
        	else {
        		Config.x_list_item.add(fileBean);
        	}
        } 
	}
	
	/**
	 * Takes over the caller's list as Config.list through an unchecked cast, and resets the browse
	 * root and parentFile to Config.disk_path. For category 1, unless the build removes
	 * recommendations, it takes one of three branches: it starts an asynchronous load, it appends
	 * a cached entry, or, when the server is toggled off, it only posts message 2.
	 */
	public void setCurList(Object object, int type)
	{
		curType = type;
		path = Config.disk_path;
		parentFile = new File(path);
		Config.list = (List<FileBean>)object;
		
		TvBuildConfig conf = TvBuildConfig.getInstance(FtpServerApp.getAppInstance());
		if( !conf.isRemoveTuijian() ){
			
			if(curType == 1){
				
				if(recomandAppList == null && !isServerToggleOff){
					// The callbacks send message 2 to Config.pd_handler whether the load ends or
					// fails. When it ends, the entry is added inside runOnUiThread, so both the
					// list change and notifyDataSetChanged happen on the UI thread.
					LoadRecomandApps.getInstance().startLoadApps(new LoadRecomandApps.OnLoadRecomandAppsBack() {
						
						@Override
						public void onLoadAppsProgress(AppBean progressApp) {
							// 当正在加载应用进度时的回调,如果不用监听应用加载进度，可以将此方法空置
							
						}
						
						@Override
						public void onLoadAppsEnd(ArrayList<AppBean> recomandAppList) {
							// 应用加载完成调用的方法
							final Message message = Config.pd_handler.obtainMessage();
							message.what = 2;
							Config.pd_handler.sendMessage(message);
							// A null or empty result leaves recomandAppList null, so the next
							// category-1 call tries loading again unless the server flag has been
							// set.
							if(recomandAppList != null && recomandAppList.size() != 0){
								ThirdView.this.recomandAppList = recomandAppList;
								
								MainActivity.getInstance().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										FileBean fileBean = new FileBean();

										// The entry has no real file; its type 134 is what onOk,
										// getFileIcon and the MENU and BACK handling use to
										// recognise it.
										fileBean.setFile(new File(""));
										fileBean.setName("更多应用");
										fileBean.setType(134);
										Config.list.add(fileBean);
										if(ThirdView.this.getGridAdapter() != null)
											ThirdView.this.getGridAdapter().notifyDataSetChanged();
									}
								});
								
							}
							
						}
						
						@Override
						public void onLoadAppsError(HttpErrorType type) {
							// Once this is set, setCurList neither loads nor appends again, onOk
							// passes a null extra, and onBack skips removing the last entry.
							if(type == HttpErrorType.HTTP_SERVER_TOGGLE_OFF){
								isServerToggleOff = true;

							}
							final Message message = Config.pd_handler.obtainMessage();
							message.what = 2;
							Config.pd_handler.sendMessage(message);
						}
						
						@Override
						public void onLoadAppsBegin() {
							// 开始加载应用数据时的回调函数，如果不用监听应用加载的开始，可以将此方法空置
							
						}
					});
					System.out.println("load recomand app data -- ");
				}else if(recomandAppList != null && !isServerToggleOff){
					// Cached case: the entry is appended synchronously, so it is already in the
					// list when getView builds the adapter.
					FileBean fileBean = new FileBean();

					fileBean.setFile(new File(""));
					fileBean.setName("更多应用");
					fileBean.setType(134);
					Config.list.add(fileBean);
					Config.pd_handler.sendEmptyMessageDelayed(2, 300);
				}else
					Config.pd_handler.sendEmptyMessageDelayed(2, 300);
			}
			
		
			
		}
		// Sent on every path, so for category 1 the handler receives message 2 more than once.
		Config.pd_handler.sendEmptyMessageDelayed(2, 500);

		
	}
	
	public GridAdapter getGridAdapter()
	{
		return gridAdapter;
	}
	
	/**
	 * The argument is used only for the bounds checks and to pick the type label. The "n of total"
	 * text comes from the grid's own selected position, clamped to 0. For example, with the third
	 * of ten items selected it shows 第3个/共10个. Codes 129 and 134 share the install-package label.
	 */
	public void showTitle(int position){
		if(Config.list == null || Config.list.size() == 0)
			return;
		if(position >= Config.list.size()){
			return;
		}
		String typeString = "";
		switch (Config.list.get(position).getType()) {
		case 128:
			typeString = "图片";
			break;
		case 130:
			typeString = "音乐";
			break;
		case 131:
			typeString = "视频";
			break;
		case 132:
			typeString = "文件夹";
			break;
		case 133:
			typeString = "未知文件";
			break;
		case 129:
		case 134:
			typeString = "安装包";
			break;
		default:
			break;
		}
		curPos = grid.getSelectedItemPosition();
		if(curPos < 0)
			curPos = 0;
		String sizeString = "第"+( curPos + 1 ) +"个/"+"共"+Config.list.size()+"个";
		shareView.setTitle(typeString);
		shareView.setSize(sizeString);
		shareView.invalidate();
		
	}
	
	/**
	 * Builds a new layout each time and resets curPos to 0. The adapter wraps the Config.list
	 * reference current at this moment, so code that later changes which list is shown has to call
	 * setList, as dirOperate and toBackItem do.
	 */
	public View getView()
	{
		L.Debug("ThirdView getView()");
		curPos = 0;
		final Context activity = MainActivity.getInstance();
		view = new RelativeLayout(activity);   
		view.setFocusable(true);

		
		shareView = new ShareView(activity);
		view.addView(shareView,Factory.createRelativeLayoutParams(0, 0, Config.width, -1));
		
		grid = new GridView(activity);
		grid.setSelector(R.drawable.layout_select_bg_pic);
		grid.setNumColumns(4);
		grid.requestFocus();
	
		gridAdapter = new GridAdapter(activity,Config.list,grid);
		grid.setAdapter(gridAdapter);

		grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                    int position, long id) {   
           		L.Debug("grid** onItemSelected :"+position);
            	curPos = position;
           		// Delayed so that showTitle reads the grid's selected position after the selection
           		// change has taken effect.
           		third_hdr.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showTitle(curPos);
					}
				}, 20);
           		
           }   
       
           @Override
           public void onNothingSelected(AdapterView<?> parent) { 
        	   L.Debug("grid** onNothingSelected :");
		   }   
       });   
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				curPos = position;
				third_hdr.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showTitle(curPos);
					}
				}, 20);
				// OK follows the same path as a D-pad centre press, after the title update has
				// been queued.
				ThirdView.this.onOk();
			}
		});
		
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
			
		});
		grid.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// BaseActivity.onKeyDown sees every key-down, even those inside the debounce
				// window. For example, with a key handled at t=1000 ms, one at 1030 is passed over
				// and returns false, while one at 1060 is handled.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					BaseActivity.getInstance().onKeyDown(keyCode);
					time_start = System.currentTimeMillis();
					L.Debug("grid keyCode:"+keyCode);
					if (time_start - time_end > 50) {
						time_end = System.currentTimeMillis();
						if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
								|| keyCode == KeyEvent.KEYCODE_ENTER) {
							L.Debug("grid OK");
							ThirdView.this.onOk();
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK) {
							L.Debug("grid BACK");
							ThirdView.this.onBack();
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_MENU) {
							L.Debug("grid KEYCODE_MENU");
							// In category 1 the recommended-apps entry is appended last, so MENU
							// pressed on the last grid index is consumed without opening the
							// popup.
							if(getCurType() == 1){
								int curIndex = getCurPos();
								if(curIndex == getGridAdapter().getCount() - 1 )
									return true;
							}
							Intent it = new Intent();
							it.setClass(activity, PopupActivity.class);
							activity.startActivity(it);
							return true;
						}
					}
				}
				
				L.Debug("onKey curType:"+curType);			
				return false;
			}
		});

		view.addView(grid, Factory.createRelativeLayoutParams(80, 150, Config.width-160,Config.height*4));
		
		tv_none = new TextView(activity);
		tv_none.setText("没有内容显示");
		tv_none.setTextSize(Config.scaleY(35));
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.addView(tv_none,params);
	

		
		// gridShow goes through runOnUiThread, which runs at once when getView is already on the
		// UI thread; the focus calls after it then move focus into the grid at curPos.
		gridShow();
	
		view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		view.clearFocus();
		view.setFocusable(true);
		view.requestFocus();
		grid.clearFocus();
		grid.setFocusable(true);
		grid.requestFocus();
		grid.setSelection(curPos);
		grid.setSelected(false);
		
		// An empty category-1 list is left visible, because the recommended entry may still be
		// appended asynchronously.
		if(Config.list.size() == 0 && curType != 1)
		{
			gridNotShow();
			final Message message = Config.pd_handler.obtainMessage();
			message.what = 2;
			Config.pd_handler.sendMessage(message);
		}
		
		
		
		return view;	
	}  
    
	/**
	 * The item is read from the adapter's list at curPos. A 134 entry in category 1 opens
	 * RecommandAppActivity with the cached app list; any other item becomes parentFile and is
	 * dispatched by its type in okFile.
	 */
	public void onOk()
	{
		
		previousPos = curPos;
        List<FileBean> list = this.gridAdapter.getList();
        // With an empty list, OK only shows the placeholder text.
        if(list.size() == 0) {
        	tv_none.setVisibility(View.VISIBLE);
        }
        else {
        	FileBean fileBean = list.get(curPos);
        	if(curType == 1 && fileBean.getType() == 134){
        		Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");
				it.addCategory("android.intent.category.DEFAULT");
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setClass(MainActivity.getInstance(), RecommandAppActivity.class);
				it.putParcelableArrayListExtra("recomandApps", isServerToggleOff ? null : recomandAppList);
				MainActivity.getInstance().startActivity(it);
				return;
        	}
        	File file = fileBean.getFile();
        	if(file == null)
        		return;
        	// onAllBack relies on this: when the opened folder turns out to be empty, parentFile
        	// is that folder itself.
        	parentFile = file; //将选中的文件信息保存，以便执行返回键时可用
        	okFile(fileBean);
        	
        }
	}
	
	/**
	 * Posted to the UI thread, so dirOperate2 may call it from another thread.
	 */
	public void gridShow()
	{
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				tv_none.setVisibility(View.INVISIBLE);
				grid.setFocusable(true);
				grid.requestFocus();		
				grid.setSelection(curPos);
				grid.setSelected(true);
				grid.setVisibility(View.VISIBLE);
			}
		});
		
		
	}
	
	public void gridNotShow()
	{
		
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The size text is replaced with spaces, so no stale "n of total" stays visible
				// over the empty placeholder.
				shareView.setSize("   ");
				shareView.invalidate();
				tv_none.setVisibility(View.VISIBLE);
				grid.setVisibility(View.INVISIBLE);
			}
		});
		
	}
	
	
	
	
	/**
	 * Relists a directory in place. A null listing, as for a non-directory or an unreadable one,
	 * or an empty listing stores the folder as parentFile, empties Config.list and shows the
	 * placeholder. Otherwise Config.list is rebuilt through the buckets and selection returns to
	 * 0. A progress dialog appears only for more than eight entries: nine files open it, eight do
	 * not.
	 */
	public void dirOperate(final File file)
	{
		File[] files = file.listFiles();
        if(files == null)
        {
        	parentFile = file;
        	// removeAll with the list itself as argument empties it, like clear.
        	Config.list.removeAll(Config.list);
        	gridNotShow();
        	return;
        }
		if(files.length == 0) {
			parentFile = file;
        	Config.list.removeAll(Config.list);
        	gridNotShow();
			return;
        }
		gridShow();
		Config.list.clear();       	
        clearListItem();
        if( files.length > 8 )
        {
        	Config.openProgressDialog();
        }
        for(int i=0; i<files.length; i++) {
        	FileBean temp = new FileBean();
        	temp.setName(files[i].getName());
        	L.Debug("onOk name"+files[i].getName());
        	temp.setFile(files[i]);
        	sortFile(temp);
        }
        totalList();
        
        this.curPos = 0;
        grid.setSelection(0);
		grid.setSelected(true);
        
        // Config.list is the same object that was cleared and refilled, and setList keeps the
        // adapter pointing at it before the redraw.
        gridAdapter.setList(Config.list);
		gridAdapter.notifyDataSetChanged();
		Config.closeProgressDialog();
	}
	
	/**
	 * Same listing as dirOperate, but it neither resets the selection nor notifies the adapter.
	 * Run off the UI thread, the adapter must meanwhile be given another list, as the rescan does.
	 */
	public void dirOperate2(final File file)
	{
		// Unlike dirOperate, it leaves parentFile unchanged and opens no progress dialog, and the
		// empty cases hand gridNotShow to the UI thread.
		File[] files = file.listFiles();
        if(files == null)
        {
        	Config.list.removeAll(Config.list);
        	MainActivity.getInstance().runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				gridNotShow();
    			}
    		});
        	return;
        }
		if(files.length == 0) {
        	Config.list.removeAll(Config.list);
        	MainActivity.getInstance().runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				gridNotShow();
    			}
    		});
			return;
        }
		else
		{
			gridShow();
			Config.list.clear();       	
	        clearListItem();
	        for(int i=0; i<files.length; i++) {
	        	FileBean temp = new FileBean();
	        	temp.setName(files[i].getName());
	        	L.Debug("onOk name"+files[i].getName());
	        	temp.setFile(files[i]);
	        	sortFile(temp);
	        }
	        totalList();
	        
		}
	}
	
	/**
	 * Dispatches on the code set by getFileIcon when the item was drawn; code 134 and unknown
	 * codes do nothing here.
	 */
	public void okFile(FileBean fileBean) {
        int type = fileBean.getType();
        File file = fileBean.getFile();
        switch( type ){
        case 132:						//文件夹
            dirOperate(file);
        	break;
        case 131:					//视频文件
        	Config.playVideo(file);
        	break;
        case 130:					//音频
        	Config.playMusic(file);
        	break;
        case 128:						//图片
            Config.playImage( file );	
        	break;
        case 133:						//未知文件
            Config.openFile( file );
        	break;  
        case 129:					//APK文件
            Config.installApk( file );
        	break;
        default:
        	break;
        }
        
    }
	
	public void onBack() {
		switch( curType )
		{
			case 0:
				onAllBack();
				break;
			case 1:
				// 去掉末尾的“更多应用”项后，与其他分类一样返回
				if(!isServerToggleOff){
					if(Config.list != null && Config.list.size() > 0 && Config.list.get(Config.list.size()-1).getType() == 134)
						Config.list.remove(Config.list.size()-1);
				}
			// There is no break above, so type 1 continues into the shared return after removing
			// that entry.
			case 2:
			case 3:
			case 4:
				onOtherBack();
				break;
			default:
				break;
		}
	}
	
	public void onOtherBack()
	{
		toSecond();
	}
	
	/**
	 * Empty placeholder shown: parentFile is the empty folder itself, so at the root it leaves for
	 * the second screen, and otherwise it lists that folder's parent. Grid shown: the focused
	 * item's path decides. If its parent is the root it leaves; otherwise the last two path
	 * segments are dropped. For example, /storage/external_storage/sda4/a/b/c.txt splits into
	 * seven parts, the loop joins the first five, and it lists /storage/external_storage/sda4/a/.
	 */
	public void onAllBack()
	{
		String temp[];
		File file;
		String parent = "";
		
		if(tv_none.getVisibility() == View.VISIBLE)//返回时如果当前文件夹为空
		{
			gridShow();
			if(parentFile.getPath().equals(path))//如果当前文件夹为根目录则返回第二屏
			{
				toSecond();
				return;
			}
			toBackItem(parentFile.getParentFile());//显示当前文件上级目录
		}
		else
		{
			gridShow();
			List<FileBean> list = this.gridAdapter.getList();
			FileBean fileBean = list.get(curPos);
			file = fileBean.getFile();
			if(file == null)
	        	return;
			//如果当前文件的上级目录为根目录，则返回第二屏菜单
			if(file.getParent().equals(path))
			{
				toSecond();
				return;
			}
			temp = file.getAbsolutePath().split("/");
			for(int n = 0; n < temp.length - 2; n++)
			{
				parent += temp[n] + "/";
			}
			// Stays empty only when the split gives two parts or fewer, and then nothing happens.
			if(parent.equals(""))
	        	return;
			parentFile = new File(parent);
			toBackItem(parentFile);
		}	
	}
	
	/**
	 * Rebuilds Config.list from the given directory's listing and selects previousPos; nothing
	 * happens when the argument is not a directory.
	 */
	public void toBackItem(File file)
	{
		if(file.isDirectory())
        {
			Config.list.clear();       	
	        clearListItem();
	        File[] files = file.listFiles();
	        L.Debug("toBackItem parent:"+file.getPath());
	        for(int i=0; i<files.length; i++) {
	        	FileBean item = new FileBean();
	        	item.setName(files[i].getName());
	        	item.setFile(files[i]);
	        	sortFile(item);
	        }
	        totalList();
	        
	        grid.setSelection(previousPos);
			grid.setSelected(true);
	        
	        gridAdapter.setList(Config.list);
			gridAdapter.notifyDataSetChanged();
        }
	}

	
	/**
	 * Detaches this screen's layout first, so that it can later be added to a parent again. It
	 * then moves focus on the main screen and the second view to the current category, sends
	 * message 57 to the second view's handler and makes the second view the current screen with
	 * index 2.
	 */
	public void toSecond()
	{	
		View v = ThirdView.this.view;
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		SecondView secondView = ManagerView.getInstance().getSecondView();
		MainScreen mainScreen =  ManagerView.getInstance().getMainScreen();
		View view = secondView.getView();
		mainScreen.moveFocus(curType);
		secondView.setFocusCur(curType);
		Message msg = new Message();
		msg.what = 57;
		ManagerView.getInstance().getSecondView().getHandler().sendMessage(msg);
		MainActivity.getInstance().setCurScreen(view, 2);
	}
	
	/**
	 * Keeps a reference to a list rather than a copy, so changes to Config.list show after
	 * notifyDataSetChanged. getItem returns the position itself, not the bean.
	 */
	public class GridAdapter extends BaseAdapter
	{
		private Context context;
		private List<FileBean> list;
		private LayoutInflater inflater; 
		private AsyncImagecLoader asyncImageLoader;
		private GridView gridView;
		
		public GridAdapter(Context context, List<FileBean> list, GridView gridView)
		{
			this.context = context;
			this.list = list;
			this.gridView = gridView;		
			this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			asyncImageLoader = new AsyncImagecLoader();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public List<FileBean> getList()
		{
			return list;
		}
		
		public void setList(List<FileBean> list)
		{
			this.list = list;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, which is why the
			// ViewHolder lint warning is suppressed; the holder is never stored as a tag.
			ViewHolder viewHolder = new ViewHolder();

			FileBean fileBean = list.get(position);			
			
			View view = inflater.inflate(R.layout.layout_image_gridview, null);
	         
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_image_r_main);		
			
			viewHolder.tv_name = (TextView)view.findViewById(R.id.layout_image_g_tv_name);
			viewHolder.iv_icon = (ImageView)view.findViewById(R.id.layout_image_g_iv_icon);
			viewHolder.tv_name.setText(fileBean != null && fileBean.getName() != null ? fileBean.getName():"");
			viewHolder.tv_name.setTextColor(Color.WHITE);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Divides the scaled pixel size by the display density before passing it to
			// setTextSize, which takes sp. For example, 45 px at density 1.5 gives 30.
			viewHolder.tv_name.setTextSize((int)(Config.scaleY(30) / dm.density));
			RelativeLayout.LayoutParams textLayout = (RelativeLayout.LayoutParams)viewHolder.tv_name.getLayoutParams();

			viewHolder.tv_name.setLayoutParams(textLayout);
			RelativeLayout.LayoutParams imgLayout = (RelativeLayout.LayoutParams)viewHolder.iv_icon.getLayoutParams();
			imgLayout.width = Config.scaleX(360);
			imgLayout.height = Config.scaleX(261);
			viewHolder.iv_icon.setLayoutParams(imgLayout);
			getFileIcon(fileBean, viewHolder.iv_icon, position);
			// Rendering item 0 refreshes the header, so it is filled in before any selection event
			// fires.
			if(position == 0)
			{
				showTitle(position);
			}
			return view;
		}
		
		/**
		 * Besides choosing the icon, this sets the bean's type code, and that is where the codes
		 * read by okFile and showTitle come from. Every bean except the category-1 134 entry is
		 * first marked 133, then overwritten with 132 for directories or 130, 131, 128 or 129 for
		 * audio, video, image or APK.
		 */
		@SuppressLint("NewApi")
		public void getFileIcon(FileBean fileBean, ImageView iv_icon, int position) {
			if(curType == 1 && fileBean.getType() == 134){
				iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add_apk_grid));
				return;
			}
			
			File f = fileBean.getFile();
			fileBean.setType(133);
			if (f == null)
				return;
			
			if (f.isDirectory()) {
		        	iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_file_dir));			        	
					fileBean.setType(132);
		    } 
        	else
        	{	            		
        		String filePath = "";
        		fileType.getMediaFileType(f.getPath());
	            if ( fileType.isAudioFile( f ) ) {
	            	iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.qt_nomedia));
	    		    fileBean.setType(130);
	            }
	            else if ( fileType.isVideoFile( f ) ) {
	            	
	            	RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)iv_icon.getLayoutParams();
	    			layout.width = Config.scaleX(360);
	    			layout.height = Config.scaleY(263);
	    			
	    			
	    			iv_icon.setLayoutParams(layout);
	            	filePath = f.getAbsolutePath();
	            	// The path is used as the view tag, so the async callback can find the row by
	            	// that tag; if no view in the grid carries the tag any more, the loaded
	            	// drawable is dropped.
	            	iv_icon.setTag(filePath);
	            	Drawable cachedImage = asyncImageLoader.loadVideoDrawable(filePath, new AsyncImagecLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
		                    if (imageViewByTag != null) {
		                    		imageViewByTag.setImageDrawable(imageDrawable);
		                    }
						}
					});
	            	// When nothing is cached yet, a placeholder shows until the callback sets the
	            	// loaded frame.
	            	if(cachedImage == null)
	            		iv_icon.setImageResource(R.drawable.qt_novideo);
	            	else
	            		iv_icon.setImageDrawable(cachedImage);
	    		    fileBean.setType(131);
	            } 
	            else if ( fileType.isImageFile( f ) ) {
	            	RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)iv_icon.getLayoutParams();
	    			layout.width = Config.scaleX(360);
	    			layout.height = Config.scaleY(263);
	    			iv_icon.setLayoutParams(layout);
	    			filePath = f.getAbsolutePath();
	            	iv_icon.setTag(filePath);
	            	Drawable cachedImage = asyncImageLoader.loadDrawable(filePath, new AsyncImagecLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
		                    if (imageViewByTag != null) {
		                    		imageViewByTag.setImageDrawable(imageDrawable);
		                    }
						}
					});
	            	if(cachedImage == null)
	            		iv_icon.setImageResource(R.drawable.qt_noimage);
	            	else
	            		iv_icon.setImageDrawable(cachedImage);
	    			fileBean.setType(128);
	            } 
	            else if ( fileType.isApkFile(f)) {
	            	RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)iv_icon.getLayoutParams();
	    			layout.width = Config.scaleX(360);
	    			layout.height = Config.scaleY(260);
	    			
	    			// APK icon pipeline: the package icon, or a default one, is turned into a
	    			// bitmap, cut to 200x200, rounded, combined by Config.getCombineBitmap, cut to
	    			// 360x224 and rounded again.
	    			Drawable drawable = fileType.getApkIcon(f.getPath(), context);
	    			if(drawable == null)
	    				drawable = context.getResources().getDrawable(R.drawable.apk_defualt);
	    			Bitmap bitmap = Config.drawableToBitmap(drawable);	
	    			bitmap = ThumbnailUtils.extractThumbnail(bitmap, Config.scaleX(200), Config.scaleY(200));
	    			bitmap = Config.getRoundedCornerBitmap(bitmap, Config.scaleX(20));
	    			bitmap = Config.getCombineBitmap(bitmap);
	    			bitmap = ThumbnailUtils.extractThumbnail(bitmap, Config.scaleX(360), Config.scaleY(224));
	    			bitmap = Config.getRoundedCornerBitmap(bitmap, Config.scaleX(28));

					iv_icon.setImageBitmap(bitmap);
	    			fileBean.setType(129);	            		            	
	            }
        	}
		}
		
		class ViewHolder {
			TextView tv_name;
			ImageView iv_icon;
		}
	}
}
