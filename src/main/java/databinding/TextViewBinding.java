/*
 * Wraps the inflated root of the countdown layout. bind rejects a null root and casts the root to
 * TextView, so a root of any other type throws ClassCastException.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

/**
 * View binding of layout activity_delay, whose root is the countdown TextView itself.
 */
public final class TextViewBinding {
    /** The layout root, which is the countdown text. */
    public final View view;

    private TextViewBinding(TextView rootView) {
        this.view = rootView;
    }

    public static TextViewBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new TextViewBinding((TextView) rootView);
    }
}
