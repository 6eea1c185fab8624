/*
 * A click handler that sets forcedPartial on the screenshot activity and then starts a partial
 * capture with the selector view held in the shared ref.
 */
package app.screenshot;

import android.view.View;

import com.velnedor.controlcenter.screenshottile.activities.TakeScreenshotActivity;

import kotlin.jvm.internal.Ref;

public final class ForcedPartialCaptureClickListener implements View.OnClickListener {
    public final TakeScreenshotActivity activity;
    public final Ref.ObjectRef selectorView;

    @Override
    public final void onClick(View it) {
        TakeScreenshotActivity screenshotActivity = activity;
        Ref.ObjectRef selectorRef = selectorView;
        // The flag is set before startCapturePartial, so that call already sees it.
        screenshotActivity.forcedPartial = true;
        Object element = selectorRef.element;
        // The ref is read at click time, and the cast fails if it does not hold a View.
        screenshotActivity.startCapturePartial((View) element);
    }

    public ForcedPartialCaptureClickListener(TakeScreenshotActivity activity, Ref.ObjectRef selectorView) {
        this.activity = activity;
        this.selectorView = selectorView;
    }
}
