package app.tiles;

import android.content.Context;

/**
 * Receives the result of a tethering start; TetheringProxyHandler routes the platform's two result
 * calls to onStarted and onFailed.
 */
public abstract class TetheringCallback {

    // set to the application context before tethering is started
    public Object source;

    public TetheringCallback() {

    }
    public TetheringCallback(Context source){
        this.source = source;
    }

    public abstract void onStarted();
    public abstract void onFailed();
}
