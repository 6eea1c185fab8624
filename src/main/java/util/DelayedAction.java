/*
 * Wraps a deferred background selection as a Runnable. The three public fields are fixed by the
 * constructor, and run passes the stored item to the stored adapter's selectItem without ever
 * reading mode.
 */
package util;

import background.BackgroundAdapter;
import background.BackgroundItem;

/**
 * Posted by BackgroundAdapter.selectWithDelay: when it runs, the item becomes the selected
 * background. mode is kept as the caller passes it.
 */
public final class DelayedAction implements Runnable {
    public final BackgroundAdapter adapter;
    public final int mode;
    public final BackgroundItem item;

    public DelayedAction(BackgroundAdapter adapter, int mode, BackgroundItem item) {
        this.adapter = adapter;
        this.mode = mode;
        this.item = item;
    }

    @Override
    public void run() {
        adapter.selectItem(item);
    }
}
