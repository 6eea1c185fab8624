/*
 * A plain settings object read by the crop overlay. It holds snap and touch distances, the minimum
 * window size, bounds on the result size, and the colours and widths of the border, the corner
 * marks and the shade outside the window.
 */
package crop;

import android.graphics.Color;

/**
 * The look and the limits of the crop window. Sizes named in dp are converted by the crop overlay;
 * result sizes are in pixels of the cropped picture.
 */
public final class CropOptions {
    /** An edge dragged this close (dp) to the bounds snaps to them. */
    public float snapRadius = 3f;
    /** A touch this close (dp) to a corner or an edge grabs it. */
    public float touchRadius = 24f;

    /** The smallest crop window (dp). */
    public float minCropWindowWidth = 42f;
    public float minCropWindowHeight = 42f;

    /** The smallest and the largest cropped picture (pixels). */
    public int minCropResultWidth = 40;
    public int minCropResultHeight = 40;
    public int maxCropResultWidth = 99999;
    public int maxCropResultHeight = 99999;

    /** The window's border and the marks at its corners (dp and colours). */
    public float borderLineThickness = 2f;
    /**
     * An alpha of 170 out of 255 leaves the white border partly see-through.
     */
    public int borderLineColor = Color.argb(170, 255, 255, 255);
    public float borderCornerThickness = 4f;
    public float borderCornerLength = 16f;
    public int borderCornerColor = Color.WHITE;

    /** Drawn over the picture outside the crop window. */
    public int backgroundColor = Color.argb(119, 0, 0, 0);
}
