/*
 * Holds the crop window rectangle and the size limits a crop overlay enforces while the user drags
 * the window, and maps touches to handles. Each min and max crop size combines a window limit in
 * view pixels with a result limit converted from picture pixels by dividing by scaleX or scaleY;
 * the stricter of the two wins. The rectangle is private and copied in and out, so only setRect
 * can change it.
 */
package crop;

import android.graphics.RectF;

/**
 * The crop window and its limits. The window is in view pixels; the result limits are in pixels
 * of the cropped picture, and scaleX/scaleY give picture pixels per view pixel.
 */
public final class CropConfig {
    /** No handle at the touch point. */
    public static final int HANDLE_NONE = 0;
    /** The handles in CropHelper's numbering: corners, then edges, then the centre. */
    public static final int HANDLE_TOP_LEFT = 1;
    public static final int HANDLE_TOP_RIGHT = 2;
    public static final int HANDLE_BOTTOM_LEFT = 3;
    public static final int HANDLE_BOTTOM_RIGHT = 4;
    public static final int HANDLE_LEFT = 5;
    public static final int HANDLE_TOP = 6;
    public static final int HANDLE_RIGHT = 7;
    public static final int HANDLE_BOTTOM = 8;
    public static final int HANDLE_CENTER = 9;

    private final RectF rect = new RectF();

    public float minWindowWidth, minWindowHeight;
    /** The largest window: the size of the visible picture. */
    public float maxWindowWidth, maxWindowHeight;
    public float minResultWidth, minResultHeight;
    public float maxResultWidth, maxResultHeight;
    /**
     * Both scales must be nonzero, since the result limits are divided by them.
     */
    public float scaleX = 1f, scaleY = 1f;

    /** A copy of the crop window. */
    public RectF getRect() {
        return new RectF(rect);
    }

    public void setRect(RectF rect) {
        this.rect.set(rect);
    }

    public float getMinCropWidth() {
        // Example: minWindowWidth 42, minResultWidth 40 and scaleX 2 give max(42, 20) = 42; with
        // scaleX 0.5 they give max(42, 80) = 80.
        return Math.max(minWindowWidth, minResultWidth / scaleX);
    }

    public float getMinCropHeight() {
        return Math.max(minWindowHeight, minResultHeight / scaleY);
    }

    public float getMaxCropWidth() {
        // Example: maxWindowWidth 1000, maxResultWidth 99999 and scaleX 2 give min(1000, 49999.5)
        // = 1000, so the visible picture is the limit.
        return Math.min(maxWindowWidth, maxResultWidth / scaleX);
    }

    public float getMaxCropHeight() {
        return Math.min(maxWindowHeight, maxResultHeight / scaleY);
    }

    /**
     * The handle a touch at (x, y) grabs: a corner or an edge within radius, else the centre when
     * the touch is inside the window, else HANDLE_NONE.
     */
    public int getHandle(float x, float y, float radius) {
        // Each edge test is independent, so in a window narrower than twice the radius a touch can
        // be near two opposite edges at once. The order of the checks below settles which handle
        // wins.
        boolean nearLeft = Math.abs(x - rect.left) <= radius;
        boolean nearRight = Math.abs(x - rect.right) <= radius;
        boolean nearTop = Math.abs(y - rect.top) <= radius;
        boolean nearBottom = Math.abs(y - rect.bottom) <= radius;
        boolean withinX = x > rect.left && x < rect.right;
        boolean withinY = y > rect.top && y < rect.bottom;

        // Corners are tested before edges, so a touch near a corner takes the corner. Example:
        // rect (100,100,300,300), radius 24 and a touch at (110,290) is near left and near bottom,
        // so it gives HANDLE_BOTTOM_LEFT.
        if (nearLeft && nearTop) {
            return HANDLE_TOP_LEFT;
        }
        if (nearRight && nearTop) {
            return HANDLE_TOP_RIGHT;
        }
        if (nearLeft && nearBottom) {
            return HANDLE_BOTTOM_LEFT;
        }
        if (nearRight && nearBottom) {
            return HANDLE_BOTTOM_RIGHT;
        }
        // An edge counts only when the touch also lies between the two crossing edges. A touch at
        // (100,50) on that rect is near left but not within y, so it grabs nothing.
        if (nearLeft && withinY) {
            return HANDLE_LEFT;
        }
        if (nearTop && withinX) {
            return HANDLE_TOP;
        }
        if (nearRight && withinY) {
            return HANDLE_RIGHT;
        }
        if (nearBottom && withinX) {
            return HANDLE_BOTTOM;
        }
        // This is reached only inside the window and away from every edge, so the whole window
        // moves.
        if (withinX && withinY) {
            return HANDLE_CENTER;
        }
        return HANDLE_NONE;
    }
}
