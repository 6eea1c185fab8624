/*
 * Handles a tap on a background image. A built-in item or a filled custom slot is selected through
 * the adapter's delayed selection, while an empty custom slot asks the callback to pick an image
 * for slot position - size + 3.
 */
package background;

import android.view.View;

import com.velnedor.controlcenter.activity.SelectBackgroundActivity.BackgroundPickCallback;

public final class ImageClickListener implements View.OnClickListener {
    public final BackgroundAdapter adapter;
    /**
     * Fixed when the row is bound.
     */
    public final int position;

    public ImageClickListener(BackgroundAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.items.get(this.position).type != 101 || adapter.items.get(this.position).bitmap != null) {
            adapter.selectWithDelay(adapter.items.get(this.position));
        } else {
            // empty custom slot: let the user pick an image for it
            ((BackgroundPickCallback) adapter.listener).pickCustomBackground(this.position - adapter.items.size() + 3);
        }
    }
}
