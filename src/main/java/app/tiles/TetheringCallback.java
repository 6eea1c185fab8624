package app.tiles;

import app.core.TetheringException;
import app.core.TileHost;
import app.core.result.TetheringResult;

/**
 * Receives the result of a tethering start; TetheringProxyHandler routes the platform's two result
 * calls to onStarted and onFailed.
 */
public abstract class TetheringCallback {

    // set to the application context before tethering is started
    public Object source;

    public TetheringCallback() {

    }
    public TetheringCallback(TileHost source){
        this.source = source;
    }

    public abstract TetheringResult resolve() throws TetheringException;
    public abstract void onStarted();
    public abstract void onFailed();
}
