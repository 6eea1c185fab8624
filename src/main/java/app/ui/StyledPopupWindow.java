/*
 * PopupWindow that applies two styled attributes at construction: an overlap-anchor flag and a
 * background drawable. The background is loaded through AppCompatResources when given as a
 * resource ID. The show and update overrides only delegate to super and are marked final.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.PopupWindowCompat;

public final class StyledPopupWindow extends PopupWindow
{
    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff)
    {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff, int gravity)
    {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public final void update(View anchor, int x, int y, int width, int height)
    {
        super.update(anchor, x, y, width, height);
    }

    public StyledPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attributes are resolved from attrs, then from defStyleAttr and defStyleRes, as usual for
        // styled views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupWindow, defStyleAttr, defStyleRes);
        // The overlap flag is set only when the attribute is present, so the window keeps its
        // default otherwise.
        if (a.hasValue(2))
        {
            boolean overlapAnchor = a.getBoolean(2, false);
            PopupWindowCompat.setOverlapAnchor(this, overlapAnchor);
        }
        Drawable drawable;
        // A resource ID at index 0 is loaded through AppCompatResources. Otherwise the raw attribute
        // value is used, and an absent one gives a null background.
        if (a.hasValue(0))
        {
            int res = a.getResourceId(0, 0);
            if (res != 0)
            {
                drawable = AppCompatResources.getDrawable(context, res);
            }
            else
            {
                drawable = a.getDrawable(0);
            }
        }
        else
        {
            drawable = a.getDrawable(0);
        }
        // Always replaces any background set by the super constructor, even with null.
        this.setBackgroundDrawable(drawable);
        // Recycled only after every read, since the TypedArray cannot be used once it is returned
        // to the pool.
        a.recycle();
    }
}
