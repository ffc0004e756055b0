/*
 * Lazily created singleton whose getMain builds and loads a new Main screen for the current
 * RecommandAppActivity on every call.
 */
package com.tv.filemanager.libs.apprecomand;

import com.tv.filemanager.libs.apprecomand.screen.Main;

public class Manager {
	private Main main;
	private static Manager instance;
	
	public static Manager getInstance() {
		if (instance == null) {
			instance = new Manager();
		}
		return instance;
	}
	
	public Main getMain() {
		main = new Main(RecommandAppActivity.getInstance());
		main.loadData();
		return main;
	}
}
