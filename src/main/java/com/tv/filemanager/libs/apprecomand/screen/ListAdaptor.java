/*
 * Adapter that owns ready-made views and hands each one back unchanged, so the count is simply the
 * number of addItem calls.
 */
package com.tv.filemanager.libs.apprecomand.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 推荐应用网格的适配器，每一项就是加进来的格子 View
 */
public class ListAdaptor extends BaseAdapter {
	private ArrayList<View> items = new ArrayList<View>();

	public void addItem(View view) {
		items.add(view);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position returns its own stored view, so no view is
		// recycled between positions.
		return items.get(position);
	}
}
