/*
 * Shows a popup column of file actions (paste, copy, cut, delete, new, rename, rescan) over the
 * file grid, builds the buttons in code, and carries out the chosen action on the shared lists in
 * Config. Copy and cut only record the source in static fields (temp, pasteMode, isShowPaste), so
 * that a later popup instance can paste it. Paste and rescan do the file work on worker threads.
 * Paste posts to ok_hdr, and rescan uses runOnUiThread; either way Config.list and the grid
 * adapter are updated on the UI thread. The add, cut, rename and delete paths also keep all_list
 * and the picture, apk, music and video lists in step.
 */
package com.tv.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tv.filemanager.bean.FileBean;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.Factory;
import com.tv.filemanager.tools.FileTool;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.tools.MultiMediaType;
import com.tv.filemanager.view.ManagerView;
import com.tv.filemanager.view.SecondView;
import com.tv.filemanager.view.ThirdView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Popup action menu; every dialog it opens uses MainActivity's instance as its context, and the
 * popup calls finish() around showing it.
 */
public class PopupActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private Context context;
	private RelativeLayout rl;
	private Button paste, copy, cut, del, newfile, rename, rescan;
	private SecondView second;
	private ThirdView third;
	private ThirdView.GridAdapter gridAdapter;

	/**
	 * Source file of the last copy or cut; static so it survives into the next popup instance.
	 * Rename and rescan also overwrite it.
	 */
	public static File temp = null;
	/**
	 * Destination of the current paste, first the same name in the shown directory, then replaced
	 * by getNewFile's free name.
	 */
	private static File targetFile = null;// 复制的目标文件
	/**
	 * Paste behaviour chosen by the last copy (1) or cut (2); pasteFile switches on it.
	 */
	private static int pasteMode;// 区分复制和剪切
	/**
	 * True once a copy or cut is pending; static so the next popup's getView can show the paste
	 * button. It is reset only after a cut is pasted.
	 */
	private static boolean isShowPaste = false;
	/**
	 * Position in Config.list of the item being acted on, read from the third view's cursor.
	 */
	private int index;
	/**
	 * Directory shown in the third view at paste time; the paste worker threads read it.
	 */
	private File nowDirectory;// 当前目录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		second = ManagerView.getInstance().getSecondView();
		third = ManagerView.getInstance().getThirdView();
		gridAdapter = third.getGridAdapter();
		// Must run after second, third and gridAdapter are set, because getView reads the focus
		// and tv_none state from them.
		setContentView(getView());

		// The disk key is the last path segment of Config.disk_path, e.g. "/mnt/usb/sda1" gives
		// "sda1"; all_list is then pointed at that disk's file list.
		String[] sps = Config.disk_path.split("/");
		String disk_name = sps[sps.length - 1];
		Config.all_list = Config.disk_Map.get(disk_name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public RelativeLayout getView() {
		rl = new RelativeLayout(context);
		paste = new Button(context);
		copy = new Button(context);
		cut = new Button(context);
		del = new Button(context);
		newfile = new Button(context);
		rename = new Button(context);
		rescan = new Button(context);
		
		// These fixed ids 17 to 23 are the keys that onClick and onFocusChange switch on.
		paste.setId(17);
		copy.setId(18);
		cut.setId(19);
		del.setId(20);
		newfile.setId(21);
		rename.setId(22);
		rescan.setId(23);
		
		paste.setBackgroundResource(R.drawable.paste_normal);
		copy.setBackgroundResource(R.drawable.copy_normal);
		cut.setBackgroundResource(R.drawable.cut_normal);
		del.setBackgroundResource(R.drawable.delete_normal);
		newfile.setBackgroundResource(R.drawable.new_normal);
		rename.setBackgroundResource(R.drawable.rename_normal);
		rescan.setBackgroundResource(R.drawable.rescan_normal);
		
		// Paste is visible only when a copy or cut is pending and category 0 is focused. When
		// paste is hidden, copy gets its top-edge background so it reads as the first button of
		// the column.
		if (isShowPaste && second.getFocusCur() == 0) {// 在本地磁盘中
			paste.setVisibility(View.VISIBLE);
			copy.setBackgroundResource(R.drawable.copy_normal);
		} else {
			paste.setVisibility(View.INVISIBLE);
			copy.setBackgroundResource(R.drawable.copy_top_normal);
		}
		
		paste.setOnFocusChangeListener(this);
		copy.setOnFocusChangeListener(this);
		cut.setOnFocusChangeListener(this);
		del.setOnFocusChangeListener(this);
		newfile.setOnFocusChangeListener(this);
		rename.setOnFocusChangeListener(this);
		rescan.setOnFocusChangeListener(this);
		paste.setOnClickListener(this);
		copy.setOnClickListener(this);
		cut.setOnClickListener(this);
		del.setOnClickListener(this);
		newfile.setOnClickListener(this);
		rename.setOnClickListener(this);
		rescan.setOnClickListener(this);
		
		// Buttons are 486 px wide and centred: with Config.width 1920, btnx = (1920 - 486) / 2 =
		// 717. Rows are 111 px tall from y = 200, so row n sits at 200 + 111n.
		int btnx = (Config.width - 486) / 2;
		// Layout depends on tv_none. If it is visible with category 0 focused: paste, new, rescan.
		// If it is visible with any other category: rescan alone in row 1. If it is invisible with
		// a category above 0: six buttons without new. Otherwise: all seven. Paste is added even
		// when invisible, so its row stays empty.
		if (third.getTv_none() != null
				&& third.getTv_none().getVisibility() == View.VISIBLE) {
			if (second.getFocusCur() == 0) {
				rl.addView(paste, Factory.createRelativeLayoutParams(btnx, 200,
						486, 111));
				rl.addView(newfile, Factory.createRelativeLayoutParams(btnx,
						311, 486, 111));
				rl.addView(rescan, Factory.createRelativeLayoutParams(btnx, 422,
						486, 111));
			} else {
				// Rescan starts with its standalone focused look because it is the only button
				// here; onFocusChange keeps using the standalone pair for this case.
				rescan.setBackgroundResource(R.drawable.rescan_alone_focus);
				rl.addView(rescan, Factory.createRelativeLayoutParams(btnx, 311,
						486, 111));
			}
		} else if (third.getTv_none() != null
				&& third.getTv_none().getVisibility() == View.INVISIBLE
				&& second.getFocusCur() > 0) {

			rl.addView(paste, Factory.createRelativeLayoutParams(btnx, 200,
					486, 111));
			rl.addView(copy, Factory.createRelativeLayoutParams(btnx, 311, 486,
					111));
			rl.addView(cut, Factory.createRelativeLayoutParams(btnx, 422, 486,
					111));
			rl.addView(del, Factory.createRelativeLayoutParams(btnx, 533, 486,
					111));
			rl.addView(rename, Factory.createRelativeLayoutParams(btnx, 644,
					486, 111));
			rl.addView(rescan, Factory.createRelativeLayoutParams(btnx, 755,
					486, 111));

		} else {

			rl.addView(paste, Factory.createRelativeLayoutParams(btnx, 200,
					486, 111));
			rl.addView(copy, Factory.createRelativeLayoutParams(btnx, 311, 486,
					111));
			rl.addView(cut, Factory.createRelativeLayoutParams(btnx, 422, 486,
					111));
			rl.addView(del, Factory.createRelativeLayoutParams(btnx, 533, 486,
					111));
			rl.addView(newfile, Factory.createRelativeLayoutParams(btnx, 644,
					486, 111));
			rl.addView(rename, Factory.createRelativeLayoutParams(btnx, 755,
					486, 111));
			rl.addView(rescan, Factory.createRelativeLayoutParams(btnx, 866,
					486, 111));

		}
		return rl;
	}

	/**
	 * Swaps each button between its normal and focused drawable by id.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		L.Debug("btn.getId():" + v.getId());
		switch (v.getId()) {
		case 17:
			v.setBackgroundResource(hasFocus ? R.drawable.paste_focus
					: R.drawable.paste_normal);
			break;
		case 18:
			// Picks the copy drawable pair by paste's visibility, so it matches the background
			// chosen in getView.
			if(paste.getVisibility()==View.INVISIBLE){
				v.setBackgroundResource(hasFocus ? R.drawable.copy_top_focus : R.drawable.copy_top_normal);
			}else{
				v.setBackgroundResource(hasFocus ? R.drawable.copy_focus : R.drawable.copy_normal);
			}
			break;
		case 19:
			v.setBackgroundResource(hasFocus ? R.drawable.cut_focus
					: R.drawable.cut_normal);
			break;
		case 20:
			v.setBackgroundResource(hasFocus ? R.drawable.delete_focus
					: R.drawable.delete_normal);
			break;
		case 21:
			v.setBackgroundResource(hasFocus ? R.drawable.new_focus
					: R.drawable.new_normal);
			break;
		case 22:
			v.setBackgroundResource(hasFocus ? R.drawable.rename_focus
					: R.drawable.rename_normal);
			break;
		case 23:
			// Uses the standalone rescan drawables under the same condition as the single-button
			// layout in getView.
			if (third.getTv_none().getVisibility() == View.VISIBLE) {
				if (second.getFocusCur() == 0) {
					v.setBackgroundResource(hasFocus ? R.drawable.rescan_focus
							: R.drawable.rescan_normal);
				} else {
					v.setBackgroundResource(hasFocus ? R.drawable.rescan_alone_focus
							: R.drawable.rescan_alone_normal);
				}
			} else {
				v.setBackgroundResource(hasFocus ? R.drawable.rescan_focus
						: R.drawable.rescan_normal);
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case 17:
			pasteFile();
			break;
		case 18:
			copyFile();
			break;
		case 19:
			cutFile();
			break;
		case 20:
			delFile();
			break;
		case 21:
			newFile();
			break;
		case 22:
			renameFile();
			break;
		case 23:
			// Rescan closes the popup and shows the progress dialog on MainActivity, so the dialog
			// outlives this activity.
			finish();
			pd = ProgressDialog
					.show(MainActivity.getInstance(), "提示", "正在扫描...",
							true);
			// 扫描线程要重建表格用的列表，扫描期间表格先用一份副本
			gridAdapter.setList(new ArrayList<FileBean>(Config.list));
			new Thread(scan_run).start();
			
			break;
		}
	}

	private ProgressDialog pd;
	/**
	 * Rebuilds the current disk's file list off the UI thread, then rebinds the grid on the UI
	 * thread.
	 */
	private Runnable scan_run = new Runnable() {

		public void run() {

			String[] sps = Config.disk_path.split("/");
			String disk_name = sps[sps.length - 1];
			// all_list here is still the disk map's list, so clearing it also empties the map
			// entry before the map is rebuilt.
			Config.all_list.clear();
			Config.pic_list.clear();
			Config.apk_list.clear();
			Config.music_list.clear();
			Config.video_list.clear();
			// A fresh synchronized list is filled by second.getAllFiles walking the whole disk
			// from Config.disk_path.
			List<File> all_list = Collections
					.synchronizedList(new ArrayList<File>());
			second.getAllFiles(new File(Config.disk_path), all_list);
			// The map is cleared first, so afterwards it holds only the current disk's entry.
			Config.disk_Map.clear();
			Config.disk_Map.put(disk_name, all_list);

			Config.all_list = Config.disk_Map.get(disk_name);
			// Captured once on the worker thread; the UI-thread block below switches on this
			// value, not on a fresh read.
			final int type = second.getFocusCur();
			// For category 0 the shown directory is reloaded. If the list is empty, that is
			// third's parent file. Otherwise it is the parent of the item at index, which is 0
			// unless an earlier action on this instance set it.
			if (type == 0) {
				if (Config.list.size() == 0) {
					index = third.getCurPos();
					File tmp = third.getParentFile();
					third.dirOperate2(tmp);
				} else {

					PopupActivity.temp = Config.list.get(index).getFile();
					File tmp = PopupActivity.temp.getParentFile();
					third.dirOperate2(tmp);
				}
			}

			

			// Categories 1 to 4 point Config.list at the apk, video, picture or music list.
			// Category 0 leaves Config.list as it is, and the adapter is then rebound from the
			// snapshot copy to Config.list.
			MainActivity.getInstance().runOnUiThread(new Runnable() {

				public void run() {
					switch (type) {
					case 0:
						break;
					case 1:
						Config.list = Config.apk_list;
						break;
					case 2:
						Config.list = Config.video_list;
						break;
					case 3:
						Config.list = Config.pic_list;
						break;
					case 4:
						Config.list = Config.music_list;
						break;
					default:
						break;
					}
					
					gridAdapter.setList(Config.list);
					gridAdapter.notifyDataSetChanged();
					if (pd != null) {
						pd.dismiss();
					}
				}
			});
		}
	};

	/**
	 * Shows a non-cancelable alert with a single OK button that only closes it.
	 */
	private void showMessageDialog(String title, String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
		dialog.setTitle(title);
		dialog.setMessage(content);

		dialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}

	/**
	 * Suffix counter for getNewFile, raised once per call. The copy paths reset it to 0 before
	 * calling, and ok_hdr case 1 reuses it as an insert offset.
	 */
	private int num = 0;

	/**
	 * Returns targetd joined with a name that does not match an entry of targetd, adding "(num)"
	 * on a clash. For example, "a.txt" becomes "a(1).txt", "x.tar.gz" becomes "x.tar(1).gz", and
	 * "readme" or a directory "dir" becomes "readme(1)" and "dir(1)". If nothing matches,
	 * targetf's name is kept.
	 */
	public File getNewFile(File targetd, File source, File targetf) {
		File[] f = targetd.listFiles();
		num++;
		File fs = targetf;
		if (f != null) {

			for (int i = 0; i < f.length; i++) {
				if (f[i].getName().equals(fs.getName())) {
					if (source.isDirectory()) {

						// Directories never get an extension split; the suffix goes at the end of
						// the whole name.
						fs = new File(source.getName() + "(" + num + ")");

					} else {
						String[] mc = source.getName().split("\\.");
						// split drops trailing empty strings, so a name made only of dots yields
						// an empty array and gets the suffix on the whole name.
						if (mc.length == 0) {
							String s = source.getName();
							fs = new File(s + "(" + num + ")");
						} else {
							String newName = "";
							for (int j = 0; j < mc.length; j++) {
								if (mc.length > 1) {
									// The suffix attaches to the second-to-last part, just before
									// the final extension, and the parts are rejoined with dots.
									if (j == mc.length - 2) {
										mc[j] = mc[j] + "(" + num + ")";
									}

									if (j == mc.length - 1) {
										newName = newName + mc[j];
									} else {
										newName = newName + mc[j] + ".";
									}
								} else {
									newName = mc[j] + "(" + num + ")";

								}
							}
							fs = new File(newName);
						}

					}
					// fs is only a bare name, not a path inside targetd. When renaming it onto
					// itself reports false, isSameFile checks targetd. On a hit the method
					// recurses with num raised, rebuilding from source's name, e.g. "a(1).txt" is
					// taken, so it tries "a(2).txt", and suffixes never stack.
					if (!fs.renameTo(fs)) {
						boolean same = isSameFile(targetd, fs);
						if (same) {
							fs = getNewFile(targetd, source, fs);
						}
					}
				}
			}
		}
		return new File(targetd, fs.getName());
	}

	/**
	 * Returns true when any entry name in targetd ends with fs's name; this is a suffix match, not
	 * equality.
	 */
	public boolean isSameFile(File targetd, File fs) {
		File[] f = targetd.listFiles();

		for (int i = 0; i < f.length; i++) {

			if (f[i].getName().endsWith(fs.getName())) {

				return true;
			}
		}
		return false;
	}

	private void renameFile() {
		// The popup closes first; the rename dialog then shows over MainActivity.
		finish();
		index = third.getCurPos();
		final FileBean fb = Config.list.get(index);
		PopupActivity.temp = Config.list.get(index).getFile();
		final EditText edit = new EditText(MainActivity.getInstance());
		edit.setText(fb.getName());
		new AlertDialog.Builder(
				MainActivity.getInstance())
				.setTitle("重命名")
				.setMessage("请输入新名字")
				.setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String tmp_name = edit.getText().toString().trim();
						if (!tmp_name.equals("")) {

							// The new name stays in the same parent directory. A blank or
							// all-space entry is ignored by the check above.
							File p = new File(temp.getParentFile().getAbsoluteFile(), tmp_name);
							// java.io.File is immutable, so temp still holds the old path after
							// the rename; editList uses it to find media entries by their old
							// name.
							if (PopupActivity.temp.renameTo(p)) {
								fb.setFile(p);
								fb.setName(tmp_name);
								L.Debug("rename temp name:" + p.getName());
								editList(PopupActivity.temp, fb);
								gridAdapter.notifyDataSetChanged();
							}
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void newFile() {
		finish();
		index = third.getCurPos();
		// With an empty list, tmp is the shown directory itself. Otherwise it is the selected
		// item, and the new entry goes into that item's parent.
		final File tmp=Config.list.size() == 0 ? third.getParentFile():Config.list.get(index).getFile();
		final EditText new_edit = new EditText(MainActivity.getInstance());
		new_edit.setText("");
		new AlertDialog.Builder(
				MainActivity.getInstance())
				.setTitle("新建")
				.setMessage("请输入新建文件/文件夹名字")
				.setView(new_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String tmp_name = new_edit.getText().toString().trim();
						File p;
						if (!tmp_name.equals("")) {
							// A name with text after a dot makes a file, anything else a folder.
							// For example, "a.txt" and ".hidden" split into two parts and make
							// files, while "abc" and "abc." split into one part and make folders.
							String[] adds = tmp_name.split("\\.");
							if (adds.length > 1) {
								L.Debug("tmp_name.length>1");
								p = new File(tmp.getParentFile()
										.getAbsolutePath() + "/" + tmp_name);
								if(Config.list.size()==0){
									p = new File(tmp.getAbsolutePath() + "/" + tmp_name);
								}
								boolean created = false;
								try {
									// createNewFile returns false when the file already exists;
									// the toast below tells existence apart from other failures.
									created = p.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								L.Debug("file path:" + p.getPath());
								if (!created) {
									L.showToast(MainActivity.getInstance(),
											p.exists() ? "文件已存在" : "文件创建失败");
									return;
								}

								FileBean fb = new FileBean();
								fb.setFile(p);
								fb.setName(p.getName());
								// The new bean goes right after the selected item, or at position
								// 0 (with the cursor moved there) when the list was empty.
								if(Config.list.size()==0){
									third.setCurPos(0);
									Config.list.add(third.getCurPos(), fb);
								}else{
									Config.list.add(third.getCurPos() + 1, fb);
								}
								
								gridAdapter.notifyDataSetChanged();
								gridAdapter.notifyDataSetInvalidated();
								third.gridShow();
								L.showToast(MainActivity.getInstance(),
										"文件创建成功");
							} else {
								p = new File(tmp.getParentFile(), tmp_name);
								if(Config.list.size()==0){
									p = new File(tmp.getAbsolutePath()+"/" + tmp_name);
								}
								
								// An existing path of either kind blocks creation and only shows a
								// toast.
								if (!p.exists()) {

									if (!p.mkdir()) {
										L.showToast(MainActivity.getInstance(),
												"文件夹创建失败");
										return;
									}

									FileBean fb = new FileBean();
									fb.setFile(p);
									fb.setName(p.getName());
									if(Config.list.size()==0){
										third.setCurPos(0);
										Config.list.add(third.getCurPos(), fb);
									}else{
										Config.list.add(third.getCurPos() + 1, fb);
									}
									gridAdapter.notifyDataSetChanged();
									gridAdapter.notifyDataSetInvalidated();
									third.gridShow();
									L.showToast(MainActivity.getInstance(),
											"文件夹创建成功");
								} else {

									L.showToast(MainActivity.getInstance(),
											"文件夹已存在");

								}

							}

						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void delFile() {
		finish();
		index = third.getCurPos();
		// Read before the dialog, so the item deleted is the one selected when the popup opened.
		final File f = Config.list.get(index).getFile();
		new AlertDialog.Builder(
				MainActivity.getInstance())
				.setTitle("提示")
				.setMessage("是否删除")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (f == null) {
							L.showToast(MainActivity.getInstance(), "文件删除失败");

						} else {
							FileTool.deleteAll(f);
							
							// Removes by position, then clamps the cursor to the new last item.
							// For example, deleting index 4 of 5 leaves size 4 and cursor 3. An
							// emptied list hides the grid instead.
							Config.list.remove(index);
							if (Config.list.size() > 0) {
								if (index > Config.list.size() - 1) {
									index = Config.list.size() - 1;
								}
								third.setCurPos(index);
								gridAdapter.notifyDataSetChanged();
							} else if (Config.list.size() == 0) {
								third.gridNotShow();
							}
							// Off the UI thread, removes from all_list and from each media list
							// the first entry whose path equals the deleted file's path exactly.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									for(int j=0;j<Config.all_list.size();j++){
										String path = Config.all_list.get(j).getPath();
										if(f.getPath().equals(path)){
											Config.all_list.remove(j);
											System.out.println("del all_list:"+Config.all_list.size());
											break;
										}
									}
									
									
									for(int i=0;i<Config.pic_list.size();i++){
										String path = Config.pic_list.get(i).getFile().getPath();
										if(f.getPath().equals(path)){
											Config.pic_list.remove(i);
											break;
										}
									}
									
									for(int k=0;k<Config.apk_list.size();k++){
										String path = Config.apk_list.get(k).getFile().getPath();
										if(f.getPath().equals(path)){
											Config.apk_list.remove(k);
											break;
										}
									}
									
									for(int m=0;m<Config.music_list.size();m++){
										String path = Config.music_list.get(m).getFile().getPath();
										if(f.getPath().equals(path)){
											Config.music_list.remove(m);
											break;
										}
									}
									
									for(int n=0;n<Config.video_list.size();n++){
										String path = Config.video_list.get(n).getFile().getPath();
										if(f.getPath().equals(path)){
											Config.video_list.remove(n);
											break;
										}
									}
								}
							}).start();

						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Records the selected item as the cut source and sets pasteMode 2. The file itself is not
	 * touched until it is pasted.
	 */
	private void cutFile() {
		index = third.getCurPos();
		isShowPaste = true;
		if (isShowPaste && second.getFocusCur() == 0) {// 在本地磁盘中
			paste.setVisibility(View.VISIBLE);
			copy.setBackgroundResource(R.drawable.copy_normal);
		} else {
			paste.setVisibility(View.INVISIBLE);
			copy.setBackgroundResource(R.drawable.copy_top_normal);
		}
		// A new File built from the absolute path, so later list edits cannot change the recorded
		// source.
		temp = new File(Config.list.get(index).getFile().getAbsolutePath());
		pasteMode = 2;
		finish();
		L.showToast(MainActivity.getInstance(), "剪切成功");
	}

	private void copyFile() {
		index = third.getCurPos();
		isShowPaste = true;
		if (isShowPaste && second.getFocusCur() == 0) {// 在本地磁盘中
			paste.setVisibility(View.VISIBLE);
			copy.setBackgroundResource(R.drawable.copy_normal);
		} else {
			paste.setVisibility(View.INVISIBLE);
			copy.setBackgroundResource(R.drawable.copy_normal);
		}
		
		// Guards the index; if it is out of range, temp keeps whatever it held before while
		// pasteMode still becomes 1.
		if(index<Config.list.size()){
			temp = Config.list.get(index).getFile();
		}
		
		pasteMode = 1;
		finish();
		L.showToast(MainActivity.getInstance(), "复制成功");
	}

	/**
	 * Pastes temp into the shown directory. A missing record or a source that no longer exists
	 * only shows a message. Otherwise the work runs on a thread, and the popup finishes at the end
	 * whatever the mode.
	 */
	private void pasteFile() {
		if (temp == null) {
			showMessageDialog("提示", "没有进行复制或剪切操作");
		} else {
			if (!temp.exists()) {
				showMessageDialog("提示", "此文件不存在");
				return;
			} else {
				nowDirectory = third.getParentFile();
				String targetpath = nowDirectory.getPath();
				targetFile = new File(targetpath, temp.getName());
				switch (pasteMode) {
				case 1:
					// Copying into the source's own directory always produces a suffixed name, so
					// the user must confirm first.
					if (targetpath.equals(temp.getParentFile().getPath())) {
						new AlertDialog.Builder(
								MainActivity.getInstance())
								.setTitle("提示")
								.setMessage("是否创建同名文件/文件夹")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												pd = ProgressDialog
														.show(MainActivity
																.getInstance(),
																"提示",
																"正在复制...",
																true);
												new Thread(new Runnable() {
													public void run() {
														// num is reset so the first clash gives "(1)".
														num = 0;
														targetFile = getNewFile(
																nowDirectory,
																temp,
																targetFile);
														FileTool.copyFile(
																temp,
																targetFile);
														// The worker thread gets a Looper only to quit it at
														// once, so Looper.loop() returns immediately and the
														// thread ends. The message goes to ok_hdr's thread
														// regardless.
														Looper.prepare();
														Message msg = ok_hdr
																.obtainMessage(1);
														ok_hdr.sendMessage(msg);
														Looper.myLooper().quit();
														Looper.loop();
													}
												}).start();
											}
										}).setNegativeButton("取消", null).show();
					} else {
						pd = ProgressDialog.show(MainActivity.getInstance(),
								"提示", "正在复制...", true);
						new Thread(new Runnable() {
							public void run() {
								num = 0;
								targetFile = getNewFile(nowDirectory, temp,
										targetFile);
								FileTool.copyFile(temp, targetFile);
								Looper.prepare();
								Message msg = ok_hdr.obtainMessage(1);
								ok_hdr.sendMessage(msg);
								Looper.myLooper().quit();
								Looper.loop();
							}
						}).start();

					}

					break;
				case 2:
					pd = ProgressDialog.show(MainActivity.getInstance(), "提示",
							"正在剪切...", true);
					new Thread(new Runnable() {
						public void run() {
							System.out.println("cut temp path:"+temp.getPath());
							System.out.println("cut targetFile path:"+targetFile.getPath());
							// Unlike the copy paths, num is not reset here; the cut copies to the
							// free name, then removes the source with deleteAll.
							targetFile = getNewFile(nowDirectory, temp,
									targetFile);
							FileTool.copyFile(temp, targetFile);
							PopupActivity.deleteAll(temp);
							Looper.prepare();
							Message msg = ok_hdr.obtainMessage(2);
							ok_hdr.sendMessage(msg);
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();

					break;
				}
				finish();
			}

		}
	}

	/**
	 * Created while the activity is built on the main thread, so the no-argument Handler binds to
	 * that thread's looper and handleMessage updates lists and views on the UI thread.
	 */
	private Handler ok_hdr = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (pd != null) {
					pd.dismiss();
				}
				FileBean fb = new FileBean();
				fb.setFile(targetFile);
				fb.setName(targetFile.getName());

				if(Config.list.size()==0){
					Config.list.add(fb);
				}else{
					// Inserts at cursor + num, or appends when that passes the end. For example,
					// cursor 3, num 1 and size 10 insert at 4, while cursor 9, num 1 and size 10
					// append at 10.
					if (third.getCurPos() + num >= Config.list.size()) {
						Config.list.add(Config.list.size(), fb);
					} else {
						Config.list.add(third.getCurPos() + num, fb);
					}
				}
				addList(fb.getFile());
				gridAdapter.notifyDataSetInvalidated();
				gridAdapter.notifyDataSetChanged();
				third.gridShow();
				L.showToast(MainActivity.getInstance(), "粘贴成功");
				break;
			case 2:
				if (pd != null) {
					pd.dismiss();
				}
				FileBean fb1 = new FileBean();
				fb1.setFile(targetFile);
				fb1.setName(targetFile.getName());
				// For a cut, the media lists are patched in place, the bean is appended at the end
				// of Config.list, and isShowPaste is cleared so the next popup hides paste.
				cutList(PopupActivity.temp, fb1);
				Config.list.add(fb1);
				gridAdapter.notifyDataSetInvalidated();
				gridAdapter.notifyDataSetChanged();
				third.gridShow();
				isShowPaste = false;
				L.showToast(MainActivity.getInstance(), "粘贴成功");
				break;
			}
		}
	};

	/**
	 * Deletes a file or directory tree. It tries a plain delete first; if that fails, it recurses
	 * into subdirectories, deletes each child, then retries the directory. Both a missing file and
	 * a final failure throw IOException, which is caught and dropped, so callers get no signal.
	 */
	public static void deleteAll(File file) {
		try {
			if (!file.exists())// 判断是否存在
			{
				throw new IOException("指定目录不存在:" + file.getName());
			}
			boolean rslt = true;// 保存中间结果
			if (!(rslt = file.delete()))// 直接删除失败时按目录处理
			{
				File[] subs;
				subs = file.listFiles();// 获得由其下级目录所有项目组成的File数组
				for (int i = 0; subs != null && i <= subs.length - 1; i++)// 遍历
				{
					if (subs[i].isDirectory())// 判断是否为下级目录，如果是，则递归调用
						deleteAll(subs[i]);
					subs[i].delete();// 删除元素
				}
				rslt = file.delete();// 删除此目录
			}
			if (!rslt)// 判断删除是否失败
			{
				throw new IOException("无法删除:" + file.getName());
			}
		} catch (IOException ex) {

		}
	}

	/**
	 * Adds a pasted file to all_list and to every media list whose type test it passes, so one
	 * file can land in several. Videos ending in ".dat" or ".DAT" are left out.
	 */
	public void addList(File f) {
		Config.all_list.add(f);
		// 按类型加入各媒体列表
		String filePath = f.getPath();
		MultiMediaType mt = new MultiMediaType();
		mt.getMediaFileType(filePath);
		if (mt.isImageFile(f)) {
			FileBean fb = new FileBean();
			fb.setFile(f);
			fb.setName(f.getName());
			Config.pic_list.add(fb);

		}
		if (mt.isApkFile(f)) {

			FileBean fb = new FileBean();
			fb.setFile(f);
			fb.setName(f.getName());
			Config.apk_list.add(fb);

		}
		if (mt.isAudioFile(f)) {
			FileBean fb = new FileBean();
			fb.setFile(f);
			fb.setName(f.getName());
			Config.music_list.add(fb);
		}
		if (mt.isVideoFile(f)) {
			if (!(f.getName()).endsWith(".dat")) {
				if (!(f.getName()).endsWith(".DAT")) {
					FileBean fb = new FileBean();
					fb.setFile(f);
					fb.setName(f.getName());
					Config.video_list.add(fb);
				}
			}
		}
	}

	/**
	 * Off the UI thread, replaces each media-list entry whose file name equals the pasted bean's
	 * name with that bean. The category is judged from the new file.
	 */
	public void cutList(final File oldFile, final FileBean nowFile) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				File f = nowFile.getFile();
				String filePath = f.getPath();
				MultiMediaType mt = new MultiMediaType();
				mt.getMediaFileType(filePath);
				if (mt.isImageFile(f)) {
					for (int i = 0; i < Config.pic_list.size(); i++) {
						String name = Config.pic_list.get(i).getFile().getName();
						if (name.equals(nowFile.getName())) {
							Config.pic_list.set(i, nowFile);
						}
					}
				}
				if (mt.isApkFile(f)) {
					for (int i = 0; i < Config.apk_list.size(); i++) {
						String name = Config.apk_list.get(i).getFile().getName();
						if (name.equals(nowFile.getName())) {
							Config.apk_list.set(i, nowFile);
						}
					}
				}
				if (mt.isAudioFile(f)) {
					for (int i = 0; i < Config.music_list.size(); i++) {
						String name = Config.music_list.get(i).getFile().getName();
						if (name.equals(nowFile.getName())) {
							Config.music_list.set(i, nowFile);
						}
					}
				}
				if (mt.isVideoFile(f)) {
					if (!(f.getName()).endsWith(".dat")) {
						if (!(f.getName()).endsWith(".DAT")) {
							for (int i = 0; i < Config.video_list.size(); i++) {
								String name = Config.video_list.get(i).getFile().getName();
								if (name.equals(nowFile.getName())) {
									Config.video_list.set(i, nowFile);
								}
							}
						}
					}
				}
			}
		}).start();
		
	}

	/**
	 * Off the UI thread, replaces media-list entries whose file name equals the old name with the
	 * renamed bean. The category is judged from the new name, so a rename that changes the type
	 * looks in the new type's list.
	 */
	public void editList(final File oldFile, final FileBean nowFile) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				File f = nowFile.getFile();
				String filePath = f.getPath();
				MultiMediaType mt = new MultiMediaType();
				mt.getMediaFileType(filePath);
				if (mt.isImageFile(f)) {
					for (int i = 0; i < Config.pic_list.size(); i++) {
						String name = Config.pic_list.get(i).getFile().getName();
						if (name.equals(oldFile.getName())) {
							Config.pic_list.set(i, nowFile);
						}
					}
				}
				if (mt.isApkFile(f)) {
					for (int i = 0; i < Config.apk_list.size(); i++) {
						String name = Config.apk_list.get(i).getFile().getName();
						if (name.equals(oldFile.getName())) {
							Config.apk_list.set(i, nowFile);
						}
					}
				}
				if (mt.isAudioFile(f)) {
					for (int i = 0; i < Config.music_list.size(); i++) {
						String name = Config.music_list.get(i).getFile().getName();
						if (name.equals(oldFile.getName())) {
							Config.music_list.set(i, nowFile);
						}
					}
				}
				if (mt.isVideoFile(f)) {
					if (!(f.getName()).endsWith(".dat")) {
						if (!(f.getName()).endsWith(".DAT")) {
							for (int i = 0; i < Config.video_list.size(); i++) {
								String name = Config.video_list.get(i).getFile().getName();
								if (name.equals(oldFile.getName())) {
									Config.video_list.set(i, nowFile);
								}
							}
						}
					}
				}
			}
		}).start();
		
	}
}
