/*
 * Draws a darkened backdrop with a framed crop window over the picture, and lets a drag reshape or
 * move that window. The host fills cropPoints, viewWidth and viewHeight, then calls
 * setInitialAttributeValues to turn the options into pixel sizes and paints. It then calls
 * initCropWindow or setCropWindowRect; both pass the window through fixToRules, which checks it
 * against the picture bounds from getBounds, and store it in cropConfig. A touch that lands on a
 * handle creates a CropHelper, which reshapes the window on every move, and the listener hears of
 * each step and of the end of the drag. onDraw reads the window back from cropConfig every frame.
 */
package com.velnedor.controlcenter.screenshottile.partial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.crop.CropHelper;

import crop.CropConfig;
import crop.CropOptions;

/**
 * Shows the crop window over the captured picture: the area outside it is darkened, and its
 * corners, edges and centre can be dragged.
 */
public final class CropOverlayView extends View {
    /** Told when the crop window changes: inProgress is true while a drag goes on. */
    public interface CropWindowChangeListener {
        void onCropWindowChanged(boolean inProgress);
    }

    /**
     * Holds the current window and the size limits; drawing, touch handling and the setters all
     * read and write the window through it, so they share one state.
     */
    public final CropConfig cropConfig = new CropConfig();
    /** The picture's corners in view coordinates, clockwise from top-left (x, y pairs). */
    public final float[] cropPoints = new float[8];
    /** The size of the visible picture. */
    public int viewWidth, viewHeight;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    /**
     * Pixel sizes set by setInitialAttributeValues: snapRadius goes to the drag helper,
     * touchRadius to the handle lookup, and cornerLength caps the corner marks; all three stay 0
     * until that call.
     */
    private float snapRadius, touchRadius, cornerLength;
    /**
     * Non-null only while a drag that began on a handle is going on.
     */
    private CropHelper moveHelper;
    private CropWindowChangeListener listener;

    public CropOverlayView(Context context) {
        super(context);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the look and the limits from the options; sizes in dp become pixels here. */
    public void setInitialAttributeValues(CropOptions options) {
        // Each dp value is scaled by the screen density, so 24 dp on a density of 2.0 gives 48 px;
        // the result limits below are copied without scaling.
        snapRadius = dp(options.snapRadius);
        touchRadius = dp(options.touchRadius);
        cornerLength = dp(options.borderCornerLength);
        cropConfig.minWindowWidth = dp(options.minCropWindowWidth);
        cropConfig.minWindowHeight = dp(options.minCropWindowHeight);
        cropConfig.minResultWidth = options.minCropResultWidth;
        cropConfig.minResultHeight = options.minCropResultHeight;
        cropConfig.maxResultWidth = options.maxCropResultWidth;
        cropConfig.maxResultHeight = options.maxCropResultHeight;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(options.borderLineThickness));
        borderPaint.setColor(options.borderLineColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(dp(options.borderCornerThickness));
        cornerPaint.setColor(options.borderCornerColor);
        backgroundPaint.setColor(options.backgroundColor);
        invalidate();
    }

    public void setCropWindowChangeListener(CropWindowChangeListener listener) {
        this.listener = listener;
    }

    /** A copy of the crop window, in view coordinates. */
    public RectF getCropWindowRect() {
        return cropConfig.getRect();
    }

    /** Places the crop window, kept inside the picture and within the size limits. */
    public void setCropWindowRect(RectF rect) {
        // Works on a copy, so the caller's rectangle is left as it was.
        RectF window = new RectF(rect);
        fixToRules(window);
        cropConfig.setRect(window);
        invalidate();
    }

    /** Places the crop window over the picture, 10% in from each side. */
    public void initCropWindow() {
        RectF bounds = getBounds();
        RectF window = new RectF(bounds);
        // Insetting by a tenth of the size on each side leaves 80%: bounds of 1000 by 2000 give a
        // window from (100, 200) to (900, 1800).
        window.inset(bounds.width() * 0.1f, bounds.height() * 0.1f);
        fixToRules(window);
        cropConfig.setRect(window);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF window = cropConfig.getRect();
        // Nothing is drawn until a window with an area exists, so the overlay stays clear until
        // initCropWindow or setCropWindowRect has run.
        if (window.width() <= 0 || window.height() <= 0) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // Four bands dim the area outside the window: the top and bottom bands span the full
        // width, and the side bands only the window's height, so no area is painted twice.
        canvas.drawRect(0, 0, width, window.top, backgroundPaint);
        canvas.drawRect(0, window.bottom, width, height, backgroundPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, backgroundPaint);
        canvas.drawRect(window.right, window.top, width, window.bottom, backgroundPaint);

        canvas.drawRect(window, borderPaint);

        // Corner marks are at most half the shorter side, so marks from neighbouring corners never
        // cross: a window 40 px wide with a 60 px corner length gets 20 px marks.
        float length = Math.min(cornerLength, Math.min(window.width(), window.height()) / 2f);
        canvas.drawLine(window.left, window.top, window.left + length, window.top, cornerPaint);
        canvas.drawLine(window.left, window.top, window.left, window.top + length, cornerPaint);
        canvas.drawLine(window.right, window.top, window.right - length, window.top, cornerPaint);
        canvas.drawLine(window.right, window.top, window.right, window.top + length, cornerPaint);
        canvas.drawLine(window.left, window.bottom, window.left + length, window.bottom, cornerPaint);
        canvas.drawLine(window.left, window.bottom, window.left, window.bottom - length, cornerPaint);
        canvas.drawLine(window.right, window.bottom, window.right - length, window.bottom, cornerPaint);
        canvas.drawLine(window.right, window.bottom, window.right, window.bottom - length, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled overlay lets every touch pass to whatever is below it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int handle = cropConfig.getHandle(event.getX(), event.getY(), touchRadius);
                moveHelper = handle != CropConfig.HANDLE_NONE
                        ? new CropHelper(handle, cropConfig, event.getX(), event.getY())
                        : null;
                // If the down event is not taken because no handle was hit, the rest of that
                // gesture is not delivered to this view.
                return moveHelper != null;
            }
            case MotionEvent.ACTION_MOVE:
                if (moveHelper != null) {
                    RectF window = cropConfig.getRect();
                    // The window read from cropConfig goes to the helper with the picture bounds,
                    // the picture size and the snap radius, and is then stored back; the listener
                    // hears inProgress true on every step.
                    moveHelper.move(window, event.getX(), event.getY(), getBounds(), viewWidth, viewHeight, snapRadius);
                    cropConfig.setRect(window);
                    invalidate();
                    if (listener != null) {
                        listener.onCropWindowChanged(true);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that was going on ends with inProgress false; an up or cancel
                // without one is not taken.
                if (moveHelper != null) {
                    moveHelper = null;
                    if (listener != null) {
                        listener.onCropWindowChanged(false);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** The picture's bounds from cropPoints, cut to the view. */
    private RectF getBounds() {
        // Taking the min and max over the four corners gives the box around the picture, whatever
        // the order of the points.
        float left = Math.min(Math.min(cropPoints[0], cropPoints[2]), Math.min(cropPoints[4], cropPoints[6]));
        float top = Math.min(Math.min(cropPoints[1], cropPoints[3]), Math.min(cropPoints[5], cropPoints[7]));
        float right = Math.max(Math.max(cropPoints[0], cropPoints[2]), Math.max(cropPoints[4], cropPoints[6]));
        float bottom = Math.max(Math.max(cropPoints[1], cropPoints[3]), Math.max(cropPoints[5], cropPoints[7]));
        // Left and top are always cut at 0, but right and bottom are cut at the view size only
        // once the view has been laid out, since its size is 0 before that.
        RectF bounds = new RectF(Math.max(0f, left), Math.max(0f, top), right, bottom);
        if (getWidth() > 0 && getHeight() > 0) {
            bounds.right = Math.min(bounds.right, getWidth());
            bounds.bottom = Math.min(bounds.bottom, getHeight());
        }
        return bounds;
    }

    /** Grows the window to the smallest size, shrinks it to the largest, and moves it into the picture. */
    private void fixToRules(RectF window) {
        // The size limits are applied first and the sides are moved inside the bounds after, so a
        // window that fits the limits ends up fully inside the picture.
        RectF bounds = getBounds();
        if (window.width() < cropConfig.getMinCropWidth()) {
            // A negative inset grows the window: width 60 with a minimum of 100 insets by -20,
            // widening each side by 20 to reach 100.
            window.inset((window.width() - cropConfig.getMinCropWidth()) / 2f, 0f);
        }
        if (window.height() < cropConfig.getMinCropHeight()) {
            window.inset(0f, (window.height() - cropConfig.getMinCropHeight()) / 2f);
        }
        if (window.width() > cropConfig.getMaxCropWidth()) {
            window.inset((window.width() - cropConfig.getMaxCropWidth()) / 2f, 0f);
        }
        if (window.height() > cropConfig.getMaxCropHeight()) {
            window.inset(0f, (window.height() - cropConfig.getMaxCropHeight()) / 2f);
        }
        // Left and top are fixed before right and bottom, so a window wider than the bounds ends
        // up against the right edge and the intersect below trims it: with bounds 0 to 300, a
        // window from -10 to 310 moves to 0 to 320, then to -20 to 300, and is cut to 0 to 300.
        if (window.left < bounds.left) {
            window.offset(bounds.left - window.left, 0f);
        }
        if (window.top < bounds.top) {
            window.offset(0f, bounds.top - window.top);
        }
        if (window.right > bounds.right) {
            window.offset(bounds.right - window.right, 0f);
        }
        if (window.bottom > bounds.bottom) {
            window.offset(0f, bounds.bottom - window.bottom);
        }
        window.intersect(bounds);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
