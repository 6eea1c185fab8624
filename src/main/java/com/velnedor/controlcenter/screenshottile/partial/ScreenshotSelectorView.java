/*
 * Dims the whole view, and during a drag dims everything but the rectangle from the touch-down
 * point to the finger, which it frames in white. Each move recomputes the rectangle through
 * select, which orders and clamps the corners. When the finger lifts, a copy goes to
 * onShapeSelected if the rectangle has an area; a cancel clears the selection. reset lets the host
 * start over with the same view.
 */
package com.velnedor.controlcenter.screenshottile.partial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Lets the user drag out a rectangle over the captured picture. When the finger lifts, a rectangle
 * with an area is handed to onShapeSelected.
 */
public final class ScreenshotSelectorView extends View {
    /**
     * Set by the host; while it is null, a finished selection is dropped.
     */
    public Function1<? super Rect, Unit> onShapeSelected;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect selection = new Rect();
    private float startX, startY;

    public ScreenshotSelectorView(Context context) {
        this(context, null);
    }

    public ScreenshotSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black with alpha 119 of 255; the border is 3 dp, which is 6 px on a density
        // of 2.0.
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    /** Clears the selection for a new one. */
    public void reset() {
        selection.setEmpty();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // With nothing selected, the whole view is dimmed, as it is before the first drag.
        if (selection.isEmpty()) {
            canvas.drawRect(0, 0, width, height, dimPaint);
            return;
        }
        canvas.drawRect(0, 0, width, selection.top, dimPaint);
        canvas.drawRect(0, selection.bottom, width, height, dimPaint);
        canvas.drawRect(0, selection.top, selection.left, selection.bottom, dimPaint);
        canvas.drawRect(selection.right, selection.top, width, selection.bottom, dimPaint);
        canvas.drawRect(selection, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Each new touch starts a fresh selection and drops the old one.
                selection.setEmpty();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                select(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                select(event.getX(), event.getY());
                // A tap without movement gives a zero-width rectangle, which counts as empty and
                // is not reported; passing a copy means later drags cannot change the rectangle
                // the receiver holds.
                if (!selection.isEmpty() && onShapeSelected != null) {
                    onShapeSelected.invoke(new Rect(selection));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return false;
        }
    }

    /** The selection spans from the touch-down point to (x, y), kept inside the view. */
    private void select(float x, float y) {
        // Min and max make any drag direction work: a drag from (300, 400) to (100, 500) gives
        // left 100, top 400, right 300 and bottom 500; the sides are then cut to the view and
        // rounded.
        int left = Math.round(Math.max(0f, Math.min(startX, x)));
        int top = Math.round(Math.max(0f, Math.min(startY, y)));
        int right = Math.round(Math.min(getWidth(), Math.max(startX, x)));
        int bottom = Math.round(Math.min(getHeight(), Math.max(startY, y)));
        selection.set(left, top, right, bottom);
        invalidate();
    }
}
