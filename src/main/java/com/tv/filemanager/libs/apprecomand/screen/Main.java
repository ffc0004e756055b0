/*
 * Builds the app-recommendation screen: a ShareView header with an "item n of total" counter, a
 * hidden error tip, and a five-column GridView of tiles. loadData() reads the activity's
 * "recomandApps" intent extra and adds at most ten tiles. Tiles that need installing or updating
 * come first, then installed ones. Each tile is tagged "ap-N" by grid index. The anonymous
 * KeyHandler parses that tag from the current view to find the neighbour index, asks
 * RecommandAppActivity to focus it, scrolls the grid and updates the counter. Download and install
 * callbacks reach tiles through the tiles map, keyed by package name.
 */
package com.tv.filemanager.libs.apprecomand.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.filemanager.R;
import com.tv.filemanager.bean.AppBean;
import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;
import com.tv.filemanager.libs.apprecomand.cache.ImageCache;
import com.tv.filemanager.libs.apprecomand.factory.Factory;
import com.tv.filemanager.libs.apprecomand.util.Axis;
import com.tv.filemanager.tools.http.ImageDownloader;
import com.tv.filemanager.view.ShareView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 软件推荐
 */
public class Main extends RelativeLayout implements Screen {
	private final int ITEM_WIDTH = Axis.scaleX(312);
	private final int ITEM_HEIGHT = Axis.scaleY(385);
	/**
	 * Keyed by package name. A duplicate package name overwrites the earlier tile, so only the
	 * last one gets callbacks.
	 */
	private HashMap<String, Tile> tiles = new HashMap<String, Tile>();
	private ListAdaptor adapter;
	private KeyHandler keyhandler;
    private ShareView shareView;
    /**
     * Set by loadData and shown as the total in every counter update from the key handlers.
     */
    private int totalCount;
    private GridView grid;

    /**
     * When true, the scroll listener does not move the grid selection to the focused tile.
     */
    public static boolean isMouse;

    public static String[] ip;
 
	public Main(Context context) {
		super(context);

		shareView = new ShareView(context);
		shareView.setTitle("应用推荐");
		shareView.setSize("");
		super.addView(shareView);

		TextView text = new TextView(context);
		text.setText("获取网络数据失败");
		text.setTextColor(Color.WHITE);
		text.setTextSize(50.0F);

		ImageView img = new ImageView(context);
		img.setImageBitmap(ImageCache.readImage("rec.png"));

		// tip is declared as a field further down and must exist before reload or loadData change
		// its visibility.
		tip = new LinearLayout(context);
		tip.setOrientation(LinearLayout.VERTICAL);
		tip.setVisibility(View.INVISIBLE);
		tip.addView(text);
		tip.addView(img);

		// 0x100 | 0x200：水平、垂直居中
		super.addView(tip, Factory.createAnchorParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0,
                0x100 | 0x200));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This is the screen width less a scaled 220 and five item widths, split into six gaps.
		// With width 1920, a scaled 220 and items of 312: (1920 - 220 - 1560) / 6 = 23.
		int spacing = (Axis.getWidth() - Axis.scaleX(220)  - ITEM_WIDTH*5) / 6;//上下左右边距，和空余空间平均到中间间距

        grid = (GridView) inflater.inflate(R.layout.appreco_main_grid, null);
		grid.setFocusable(false);// 按键由 keyhandler 处理，网格不能拿走焦点
		grid.setColumnWidth(ITEM_WIDTH);
		grid.setNumColumns(5);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops under key control, the selection is put back on the focused
                // tile. The tag "ap-7" splits on "-" into index 7. A tag not in that form throws
                // here, uncaught.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && keyhandler.getCur()!=null && !isMouse){
                    int position = Integer.parseInt(((String) keyhandler.getCur().getTag()).split("-")[1]);
                    grid.setSelection(position);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
		// The grid's box is 110,180 by 1700x900 before scaling.
		super.addView(grid, Factory.createRelativeLayoutParams(110, 180, 1700, 900));

		adapter = new ListAdaptor();
		grid.setAdapter(adapter);

		keyhandler = new KeyHandler(this) {

			@SuppressLint("NewApi")
			@Override
			public void down() {
                // With nothing focused yet, any direction key just focuses the first tile.
                if(cur==null){
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                int position = Integer.parseInt(((String) cur.getTag()).split("-")[1]);

                // The move happens only if a next row exists. With 10 tiles, position 4 moves to
                // 9, but position 5 (5 < 5 is false) stays. The counter is 1-based, hence +1.
                if(position<adapter.getCount()-5 /*下一行存在，每行显示5列*/){
                    RecommandAppActivity.getInstance().waitFocus("ap-"+(position+5));
                    grid.smoothScrollToPosition(position+5);
                    showChosenItem(position+5+1, totalCount, false);
                }
			}

			@SuppressLint("NewApi")
			@Override
			public void up() {
                if(cur==null){
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                int position = Integer.parseInt(((String) cur.getTag()).split("-")[1]);

                // Positions 0 to 4 are the top row, so up does nothing there.
                if(position>=5){
                    RecommandAppActivity.getInstance().waitFocus("ap-"+(position-5));
                    grid.smoothScrollToPosition(position-5);
                    showChosenItem(position-5+1, totalCount, false);
                }
			}

			@SuppressLint("NewApi")
			@Override
			public void right() {
                if(cur==null){
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                int position = Integer.parseInt(((String) cur.getTag()).split("-")[1]);

                // The index only grows by one, so right from the last column goes to the first
                // tile of the next row (4 to 5).
                if(position<adapter.getCount()-1){
                    RecommandAppActivity.getInstance().setFocus("ap-"+(position+1));
                    grid.smoothScrollToPosition(position+1);
                    showChosenItem(position+1+1, totalCount, false);
                }
			}

			@SuppressLint("NewApi")
			@Override
			public void left() {
                if(cur==null){
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                int position = Integer.parseInt(((String) cur.getTag()).split("-")[1]);
                if(position>0){
                    RecommandAppActivity.getInstance().setFocus("ap-"+(position-1));
                    grid.smoothScrollToPosition(position-1);
                    // position+1-1 is the 1-based label of position-1. Moving left from index 3
                    // shows 3.
                    showChosenItem(position+1-1, totalCount, false);
                }
			}

			@Override
			public void ok() {
				// After a failed load, OK retries loading instead of acting on a tile.
				if( nodata ){
					reload();
				}else{
					if(cur == null){
						RecommandAppActivity.getInstance().setFocus("ap-0");
					}else if(cur instanceof Tile){
                        ((Tile) cur).doClick();
					}
				}
			}

			@Override
			public void back() {
                RecommandAppActivity.getInstance().quit();
			}
			
		};
	}

    private LinearLayout tip;
    protected boolean nodata;

    /**
     * The new adapter drops the old tile views. The tiles map is not cleared, so an entry is
     * replaced only when its package is loaded again.
     */
    protected void reload(){
        nodata = false;
        tip.setVisibility(View.INVISIBLE);
        adapter = new ListAdaptor();
        grid.setAdapter(adapter);
        loadData();
    }

	public void loadData() {
		// Only a missing extra counts as no data. An empty list adds no tiles and sets totalCount
		// to 0.
		ArrayList<AppBean> recomandApps = RecommandAppActivity.getInstance().getIntent().getParcelableArrayListExtra("recomandApps");
		if (recomandApps == null) {
            nodata = true;
			tip.setVisibility(View.VISIBLE);
			return;
		}
        // Installed apps with no update wait here and fill any slots left after the others.
        ArrayList<Tile> temp = new ArrayList<Tile>();//旧应用
        int num = 0;
		for (int i = 0, len = recomandApps.size(); i < len; i++) {
			AppBean app = recomandApps.get(i);
			Tile tile = new Tile(RecommandAppActivity.getInstance());
			String icon = app.getIconUrl();
			// The icon name is the text after the last "/": ".../a/b.png" gives "b.png". A URL
			// with no "/" keeps the whole string.
			tile.setIcon(icon.substring(icon.lastIndexOf("/")+1));
			ImageDownloader.getInstance().start(icon, tile);
			tile.setName(app.getTitle());
			tile.setUrl(app.getDbUrl());
			tile.setId(app.getAppid());
			tile.setPackname(app.getPackName());
			tile.setAppCode(app.getAppCode());
			tile.setVer(app.getAppVer());

            // Tiles for apps not installed or needing an update are tagged ap-0, ap-1 and so on in
            // list order. Installed, current ones are deferred.
            if(tile.checkInstalled() && !tile.isUpdate()){
                temp.add(tile);
            }else{
                RelativeLayout layout = new RelativeLayout(RecommandAppActivity.getInstance());
                layout.addView(tile,
                        new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
                num = num + 1;
                tile.setTag("ap-"+(num-1));
                addTile(layout);
                tiles.put(tile.getPackname(), tile);
                // Stops at ten. Later list entries are never examined, not even for temp.
                if(num==10){
                    break;
                }
            }
		}

        if(num<10){//过滤旧应用后不足数量的情况
            // i runs from num+1 to 10, and the tag i-1 continues the numbering. With num=7 and
            // five deferred tiles, three are added as ap-7, ap-8 and ap-9. The other two get no
            // tag and are not entered in tiles.
            for(int i = num+1, j=0; i<=10 && j<temp.size(); i++, j++){
                Tile tile = temp.get(j);
                tile.setTag("ap-"+(i-1));

                RelativeLayout layout = new RelativeLayout(RecommandAppActivity.getInstance());
                layout.addView(tile, new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
                addTile(layout);

                tiles.put(tile.getPackname(), tile);
            }
        }

        // This matches the number of tiles added: 7 + 5 = 12 gives 10.
        totalCount = Math.min(10, num + temp.size());
        // isDelay true selects postInvalidate, which the platform allows off the UI thread.
        showChosenItem(1, totalCount, true);

		RecommandAppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // This is posted through runOnUiThread like addTile, so when loadData runs off the
                // UI thread it comes after the tiles have been added.
                RecommandAppActivity.getInstance().waitFocus("ap-0");
			}
		});
        nodata = false;
	}

	/**
	 * 在UI线程更新
	 */
	protected void addTile(final View view) {
		RecommandAppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // The adapter field is read when the runnable runs, so after reload the view goes
                // to the new adapter.
                adapter.addItem(view);

                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public KeyHandler getKeyHandler() {
		return keyhandler;
	}

	@Override
	public void onStart(String key, int size) {
		// key is a package name. Keys with no tile are ignored, as in the callbacks below.
		Tile tile = tiles.get(key);
        if(tile != null){
            tile.onStart(size);
        }
	}

	@Override
	public void onDownloadSize(String key, int pos) {
        Tile tile = tiles.get(key);
        if(tile != null){
            tile.onDownloadSize(pos);
        }
	}

	@Override
	public void onEnd(String key) {
        Tile tile = tiles.get(key);
        if(tile != null){
            tile.onEnd();
        }
	}

	public void installed(String packname){
        Tile tile = tiles.get(packname);
		if(tile != null){
			tile.installed();
		}
	}

	public void uninstalled(String packname){
        Tile tile = tiles.get(packname);
        if(tile != null){
            tile.uninstalled();
        }
	}

    /**
     * item is 1-based: item 3 of 10 gives "第3个/共10个". isDelay chooses postInvalidate over
     * invalidate.
     */
    private void showChosenItem(int item, int total, boolean isDelay) {
        shareView.setSize(String.format("%s%d%s%d%s", "第", Integer.valueOf(item), "个/共",
                Integer.valueOf(total), "个"));
        if(isDelay){
            shareView.postInvalidate();
        }else{
            shareView.invalidate();
        }
    }

    @Override
    public View getView() {
        return this;
    }

	/**
	 * This is the tag of the first tile loadData creates.
	 */
	public String getDefaultFocus() {
		return "ap-0";
	}
}
