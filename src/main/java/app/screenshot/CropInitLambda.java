/*
 * A Kotlin one-argument function that receives the selection Rect and moves the screenshot
 * activity from the selector to the crop overlay. It hides the selector held in the shared ref and
 * sizes the overlay to the container. It then places the crop window on the given rect or on a
 * centred default window. Last, it registers the change listener and calls onCropReady.
 */
package app.screenshot;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.velnedor.controlcenter.screenshottile.activities.TakeScreenshotActivity;
import com.velnedor.controlcenter.screenshottile.partial.CropOverlayView;
import com.velnedor.controlcenter.screenshottile.partial.ScreenshotSelectorView;

import crop.CropConfig;
import crop.CropOptions;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;


public final class CropInitLambda extends Lambda implements Function1 {
    public final TakeScreenshotActivity activity;
    /**
     * The ref is read only when invoke runs, so it holds whatever selector view was assigned after
     * this lambda was built.
     */
    public final Ref.ObjectRef<ScreenshotSelectorView> selectorView;

    public CropInitLambda(TakeScreenshotActivity activity, Ref.ObjectRef<ScreenshotSelectorView> selectorView) {
        // Arity 1 matches Function1.
        super(1);
        this.activity = activity;
        this.selectorView = selectorView;
    }

    @Override
    public final Object invoke(Object value) {
        // Any other type throws ClassCastException, while a null argument passes the cast and
        // leads to the centred default window below.
        Rect it = (Rect) value;
        activity.cropRect = it;
        Ref.ObjectRef<ScreenshotSelectorView> selectorRef = this.selectorView;
        selectorRef.element.setVisibility(View.GONE);

        // Fall back to the measured size, then to the default size, when the layout has no size yet
        int visibleWidth = activity.containerLayout.getWidth();
        int visibleHeight = activity.containerLayout.getHeight();
        if (visibleWidth == 0) {
            visibleWidth = activity.containerLayout.getMeasuredWidth();
        }

        // For example, a width of 0 before layout with a measured width of 1080 gives 1080, and if
        // both are 0 the activity's defaultWidth is used.
        if (visibleWidth == 0) {
            visibleWidth = activity.defaultWidth;
        }

        if (visibleHeight == 0) {
            visibleHeight = activity.containerLayout.getMeasuredHeight();
        }

        if (visibleHeight == 0) {
            visibleHeight = activity.defaultHeight;
        }

        activity.cropOverlayView.setVisibility(View.VISIBLE);
        CropOptions cropOptions = new CropOptions();

        CropOverlayView overlay = activity.cropOverlayView;
        overlay.setInitialAttributeValues(cropOptions);

        overlay = activity.cropOverlayView;
        float visibleBitmapWidth = visibleWidth;
        float visibleBitmapHeight = visibleHeight;
        CropConfig cropConfig = overlay.cropConfig;
        cropConfig.maxWindowWidth = visibleBitmapWidth;
        cropConfig.maxWindowHeight = visibleBitmapHeight;
        // Unit scale on both axes, with the maximum window set to the visible container size.
        cropConfig.scaleX = 1.0F;
        cropConfig.scaleY = 1.0F;
        // Corners clockwise from top-left: (0,0), (w,0), (w,h), (0,h).
        float[] points = {0.0F, 0.0F, visibleBitmapWidth, 0.0F, visibleBitmapWidth, visibleBitmapHeight, 0.0F, visibleBitmapHeight};
        // Runs only when the size changed, and copies into the existing cropPoints array, which
        // must hold at least 8 floats.
        if (!Arrays.equals(overlay.cropPoints, points)) {
            System.arraycopy(points, 0, overlay.cropPoints, 0, 8);
            overlay.viewWidth = visibleWidth;
            overlay.viewHeight = visibleHeight;
            RectF cropWindowRect = cropConfig.getRect();
            float width = cropWindowRect.width();
            // The window is initialised only when its current rect is empty in either dimension.
            if (width == 0.0F || cropWindowRect.height() == 0.0F) {
                overlay.initCropWindow();
            }
        }

        if (activity.cropRect != null) {
            overlay = activity.cropOverlayView;
            int left = activity.cropRect.left;
            int top = activity.cropRect.top;
            int right = activity.cropRect.right;
            int bottom = activity.cropRect.bottom;
            // The integer selection is used as is, only widened to float.
            overlay.setCropWindowRect(new RectF(left, top, right, bottom));
        } else {
            // Centre a window of half the visible size
            float initSize = visibleBitmapWidth / 2.0F;
            float halfHeight = visibleBitmapHeight / 2.0F;
            // For example, in a 1080x1920 container the window is 540x960 with left 270 and top
            // 480, so right is 810 and bottom is 1440.
            float left = (visibleBitmapWidth - initSize) / 2.0F;
            float top = (visibleBitmapHeight - halfHeight) / 2.0F;
            float right = left + initSize;
            float bottom = top + halfHeight;

            overlay = activity.cropOverlayView;
            overlay.setCropWindowRect(new RectF(left, top, right, bottom));
        }

        overlay = activity.cropOverlayView;
        overlay.setCropWindowChangeListener(activity::onCropWindowChanged);
        // onCropReady comes last, after the window is placed and the listener is registered.
        activity.onCropReady();
        return Unit.INSTANCE;
    }
}
