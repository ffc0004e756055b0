// Stand-in for the Dalsaria ad SDK (euthenia): the ad display listener with empty defaults.
package com.dalsaria.euthenia.manager;

public class OnAdDisplayListenerAdapter {
    public void onFinished() {
    }

    public void onFailed(Throwable e) {
    }

    public void onClosed() {
    }

    public void onTerminated() {
    }

    public void onSkipped() {
    }

    public void onTriggered() {
    }
}
