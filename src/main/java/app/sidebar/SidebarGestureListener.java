/*
 * Turns gestures on the sidebar background into close requests sent through SwipeCallback. A
 * single tap always closes the sidebar. A fling closes it when it travels more than 750 px
 * vertically, or when it moves at most 50 px on both axes. The sidebar position is stored but used
 * only in logging.
 */
package app.sidebar;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Background detection of gestures like a swipe on the sidebar.
 */
public final class SidebarGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final String TAG = "ControlCenter_BackgroundGesture";

    public final int sidebarPosition;

    /**
     * Distances are raw pixels: horizontal limit 250, vertical limit 500, tolerance 50.
     */
    public final int threshold = 500;

    public SwipeCallback callback;

    public SidebarGestureListener(int sidebarPosition) {
        this.sidebarPosition = sidebarPosition;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap anywhere on the sidebar also closes it.
        if(callback != null) {
            callback.closeSidebar();
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int disX = (int) (e2.getX() - e1.getX());
        int threshX = (int) (threshold * 0.5);
        int threshY = threshold;

        int tolerance = (int) (threshold * 0.1);

        int disY = (int) (e2.getY() - e1.getY());

        Log.d(TAG, "onFling() disX: " + disX + ", disY: " + disY + ", threshX: " + threshX + ", threshY: " + threshY + ", sidebar pos: " + sidebarPosition);

        // A clear horizontal fling, such as disX 300 with disY 100, skips this block and closes
        // nothing.
        if(Math.abs(disX) < threshX || Math.abs(disY) > threshY) {
            if(Math.abs(disY) > threshY * 1.5) {
                if(callback != null) {
                    callback.closeSidebar();
                }
                return true;
            }
            // disX 100 with disY 30 returns here without closing; disX 30 with disY 40 falls
            // through and closes.
            if(Math.abs(disX) > tolerance || Math.abs(disY) > tolerance) {
                return true;
            }
            if(callback != null) {
                callback.closeSidebar();
            }
            return true;
        }

        return true;
    }

    /**
     * Used for communication between this listener implementation
     * and its user.
     */
    public interface SwipeCallback {
        void closeSidebar();
    }
}
