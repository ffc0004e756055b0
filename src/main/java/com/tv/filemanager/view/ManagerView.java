/*
 * Holds the single shared set of screen objects, meaning the main screen and the three page views,
 * reachable through getInstance. The constructor stores itself as the instance before building
 * MainScreen, so a getInstance call made during MainScreen's construction gets this object instead
 * of creating a second one. It also sets Config.state to 1 before the page views are created.
 */
package com.tv.filemanager.view;

import com.tv.filemanager.screen.MainScreen;
import com.tv.filemanager.tools.Config;

public class ManagerView{
	
	private static ManagerView instance;
	
	public static ManagerView getInstance() {
		if(instance == null){
			instance = new ManagerView();
		}
		return instance;
	}
	/** 页面需要分享操作的视图. */
	private ShareView shareView;
	/** 页面提示语视图. */
	private ShareMessageView shareMessageView;

	private FirstView firstView;
	private SecondView secondView;
	private ThirdView thirdView;
	/** 主界面 */
	private MainScreen mainScreen;

	public ShareView getShareView() {
		return shareView;
	}

	public ShareMessageView getShareMessageView() {
		return shareMessageView;
	}

	public FirstView getFirstView() {
		return firstView;
	}

	public SecondView getSecondView() {
		return secondView;
	}

	public ThirdView getThirdView() {
		return thirdView;
	}

	public MainScreen getMainScreen() {
		return mainScreen;
	}

	public ManagerView(){
		
		instance = this;
		
		mainScreen = new MainScreen(this);
		
		Config.state = 1;

		firstView = new FirstView();
		secondView = new SecondView();
		thirdView = new ThirdView();
	}

}
