// Stand-in for the Dalsaria message service (flames): there is no message service here, so every
// request gets an empty page.
package com.dalsaria.flames;

import com.dalsaria.flames.provider.bll.application.configuration.message.IFlamesMessageListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;

public class FlamesManager {
    private static FlamesManager instance;

    public static FlamesManager getInstance() {
        if (instance == null) {
            instance = new FlamesManager();
        }
        return instance;
    }

    public void getMessageDataList(IFlamesMessageListener listener) {
        listener.onRequestAllMessage(new ALLMessagePageData());
    }
}
