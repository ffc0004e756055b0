// Stand-in for the Dalsaria ad SDK (euthenia): the ad manager. There is no ad service here, so an
// opened exit-ad container reports at once to its listener that it has no ad.
package com.dalsaria.euthenia.manager;

import android.content.Context;

import com.dalsaria.euthenia.ui.IAdContainer;

public class DalsariaAdManager {
    private static DalsariaAdManager instance;
    private int openContainers;

    public static DalsariaAdManager getInstance() {
        if (instance == null) {
            instance = new DalsariaAdManager();
        }
        return instance;
    }

    public boolean isExitOrSplashShowing() {
        return openContainers > 0;
    }

    public IAdContainer createExitAdContainer(Context context) {
        return new IAdContainer() {
            private OnAdDisplayListenerAdapter listener;

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListenerAdapter listener) {
                this.listener = listener;
            }

            @Override
            public void open(boolean flag) {
                openContainers++;
                try {
                    if (listener != null) {
                        listener.onFailed(new IllegalStateException("no exit ad"));
                    }
                } finally {
                    openContainers--;
                }
            }
        };
    }
}
