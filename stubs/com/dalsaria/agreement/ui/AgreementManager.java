// Stand-in for the Dalsaria agreement library: its settings page. There is no agreement service
// here, so the page is a plain dialog over the current activity.
package com.dalsaria.agreement.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.tv.filemanager.BaseActivity;

public class AgreementManager {
    private static AgreementManager instance;

    public static AgreementManager getInstance() {
        if (instance == null) {
            instance = new AgreementManager();
        }
        return instance;
    }

    public void showSettingPage() {
        Activity activity = BaseActivity.getInstance();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("设置")
                .setMessage("用户协议与隐私政策：本版本未接入协议服务，没有可更改的设置。")
                .setPositiveButton("确定", null)
                .show();
    }
}
