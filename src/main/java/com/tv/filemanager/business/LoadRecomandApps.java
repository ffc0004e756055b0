/*
 * Fetches a list of recommended apps from a remote endpoint and reports it to a listener.
 * startLoadApps signals the start and posts the channel value read from the app's metadata. The
 * Complete callback then parses the JSON reply into AppBean objects. Each app goes to the listener
 * as soon as it is built, and the full list follows at the end. A missing reply, a server
 * switch-off flag or any parse failure ends the run with an error type instead.
 */
package com.tv.filemanager.business;

import android.text.TextUtils;

import com.tv.filemanager.MainActivity;
import com.tv.filemanager.bean.AppBean;
import com.tv.filemanager.tools.AppManager;
import com.tv.filemanager.tools.http.Complete;
import com.tv.filemanager.tools.http.HttpErrorType;
import com.tv.filemanager.tools.http.JSONDownloader;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoadRecomandApps {

    private  static LoadRecomandApps instance;

    /**
     * Lazy singleton; creation happens under the class lock, so concurrent first calls share one
     * instance.
     */
    public static LoadRecomandApps getInstance() {
        synchronized (LoadRecomandApps.class) {
            if (instance == null) {
                instance = new LoadRecomandApps();
            }
            return instance;
        }
    }

    public void startLoadApps(final OnLoadRecomandAppsBack listener) {
        if (listener != null) {
            listener.onLoadAppsBegin();
        }

        String channel = AppManager.getUmengMeta(MainActivity.getInstance());
        System.out.println(channel);
        String url ="http://apps.example/api/app_zjbb.php?";
        String param ="chanel=" + channel;

        JSONDownloader.post(url, param, new Complete() {
            public void complete(Object result) {
                // A null result is reported as a request error, and no end callback follows.
                if (result == null) {
                    if (listener != null) {
                        listener.onLoadAppsError(HttpErrorType.HTTP_REQUEST_ERROR);
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // Only an explicit isopen of 0 stops the load; a reply without isopen is
                    // parsed normally.
                    if (jsonObject.has("isopen") && jsonObject.getInt("isopen") == 0) {
                        if (listener != null) {
                            listener.onLoadAppsError(HttpErrorType.HTTP_SERVER_TOGGLE_OFF);
                        }
                        return;
                    }

                    int count = jsonObject.getInt("allnum");
                    ArrayList<AppBean> appList = new ArrayList<AppBean>();
                    // Apps sit under the keys "1" to allnum, and a missing key is skipped, so
                    // allnum 3 with only keys "1" and "3" yields two apps.
                    for (int i = 0; i < count; i++) {
                        String tag = String.valueOf(i + 1);
                        if (jsonObject.has(tag)) {
                            JSONObject object = jsonObject.getJSONObject(tag);
                            String appIco = object.getString("appico");
                            String appTitle = object.getString("apptitle");
                            String dburl = object.optString("dburl");
                            // optString gives an empty string when dburl is absent, so the
                            // required downurl is used instead.
                            if (dburl == null || TextUtils.isEmpty(dburl)) {
                                dburl = object.getString("downurl");
                            }
                            String packName =  object.getString("packname");
                            int appid = object.getInt("appid");
                            String appcode =  object.getString("appcode");
                            String appver = object.getString("appver");

                            AppBean appBean = new AppBean();
                            appBean.setAppid(appid);
                            appBean.setAppCode(appcode);
                            appBean.setAppVer(appver);
                            appBean.setDbUrl(dburl);
                            appBean.setPackName(packName);
                            appBean.setIconUrl(appIco);
                            appBean.setTitle(appTitle);
                            appList.add(appBean);

                            if (listener != null) {
                                listener.onLoadAppsProgress(appBean);
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onLoadAppsEnd(appList);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onLoadAppsError(HttpErrorType.HTTP_DATA_PARSER_ERROR);
                    }

                }
            }
        });
    }


    public interface OnLoadRecomandAppsBack {
        public void onLoadAppsBegin();

        public void onLoadAppsProgress(AppBean appBean);

        public void onLoadAppsEnd(ArrayList<AppBean> appList);

        public void onLoadAppsError(HttpErrorType error);
    }
}
