// Stand-in for the Dalsaria ad SDK (euthenia): the container that shows one ad.
package com.dalsaria.euthenia.ui;

import com.dalsaria.euthenia.manager.OnAdDisplayListenerAdapter;

public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListenerAdapter listener);

    void open(boolean flag);
}
