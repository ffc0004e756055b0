/*
 * Builds the prompt text and bottom message area. A ShareMessageView is always added; a
 * MainMessageView is added and filled from FlamesManager unless the build configuration removes
 * messages. Any exception during setup is caught and printed, so the view may keep only some of
 * its children. getMainMessageView returns null when messages are removed or when creation failed
 * before that field was set.
 */
package com.tv.filemanager.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalsaria.flames.FlamesManager;
import com.dalsaria.flames.provider.bll.application.configuration.message.IFlamesMessageListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.ui.main.view.MainMessageView;
import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.tv.filemanager.R;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.TvBuildConfig;

/**
 * 提示语和底部消息
 * @ PackageName:com.tv.filemanager.view
*/
public class MessageView extends GonRelativeLayout {

	private MainMessageView mainMessageView;

	private ShareMessageView shareMessageView;

	public MessageView(Context context) {
		// Every constructor ends in the three-argument form, which builds the children.
		this(context,null);
	}

	public MessageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	private void initView(Context context) {
		try {
			shareMessageView = new ShareMessageView(context);
			addView(shareMessageView);

			if(!TvBuildConfig.getInstance(context).isRemoveMessage()){
				//底部消息调用
				mainMessageView = new MainMessageView(context);
				mainMessageView.setCenterFocus(R.drawable.msg_focus);
				mainMessageView.setCenterNormal(R.drawable.msg_normal);
				mainMessageView.setCenterWidth(285);
				mainMessageView.setItemLeftMargin(60);
				mainMessageView.setMessageFocus(R.drawable.lantern_point_item);
				mainMessageView.setMessageNormal(R.drawable.point_item);
				mainMessageView.setFocusable(true);
				mainMessageView.setMessageWidth(986);
				mainMessageView.setCenterWidth(285);
				// Full width, aligned right, with a scaled right margin of 231 and a scaled top
				// margin of 12.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(START_OF);
				params.setMargins(0, Config.scaleY(12), Config.scaleX(231), 0);
				addView(mainMessageView,params);
				mainMessageView.setGonHeight(120);
				// The callback fills the message view whenever data arrives; mainMessageView is
				// already assigned by the time this request is made.
				FlamesManager.getInstance().getMessageDataList(new IFlamesMessageListener() {
					@Override
					public void onRequestAllMessage(ALLMessagePageData allMessagePageData) {
						mainMessageView.setMessageData(allMessagePageData);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public ShareMessageView getShareMessageView() {
		return shareMessageView;
	}

	public MainMessageView getMainMessageView() {
		return mainMessageView;
	}
}
