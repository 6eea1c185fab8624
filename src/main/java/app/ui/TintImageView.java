package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import g.DrawableLoader;
import app.ui.b1_2;

/**
 * ImageView that reapplies the background and image tint after every change of drawable, bitmap,
 * URI, resource or drawable state.
 */
public class TintImageView extends ImageView
{
    public final BackgroundTintHelper backgroundHelper;
    public final ImageTintHelper imageHelper;
    public boolean levelOverridden = false;

    public TintImageView(Context context)
    {
        this(context, null, 0);
    }

    /**
     * The helpers are assigned only after super returns. Overridden setters called from the
     * ImageView constructor run while they are still null, hence the null checks in every
     * override.
     */
    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        AppCompatInit.init(context);
        ViewInit.initView(getContext(), this);

        backgroundHelper = new BackgroundTintHelper(this);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);

        imageHelper = new ImageTintHelper(this);
        imageHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public final boolean hasOverlappingRendering()
    {
        final Drawable background = imageHelper.view.getBackground();
        // Reports no overlapping rendering whenever the background is a RippleDrawable; otherwise
        // defers to ImageView.
        return !(background instanceof RippleDrawable) && super.hasOverlappingRendering();
    }

    @Override
    public final void drawableStateChanged()
    {
        // Tint is reapplied after the state change so a state-dependent ColorStateList picks the
        // color for the new state.
        super.drawableStateChanged();
        if (backgroundHelper != null)
        {
            backgroundHelper.applySupportBackgroundTint();
        }
        if (imageHelper != null)
        {
            imageHelper.applySupportImageTint();
        }
    }

    public ColorStateList getSupportBackgroundTintList()
    {
        return backgroundHelper != null ? backgroundHelper.getSupportBackgroundTintList() : null;
    }

    public void setSupportBackgroundTintList(ColorStateList tint)
    {
        if (backgroundHelper != null)
        {
            backgroundHelper.setSupportBackgroundTintList(tint);
        }
    }

    public PorterDuff.Mode getSupportBackgroundTintMode()
    {
        return backgroundHelper != null ? backgroundHelper.getSupportBackgroundTintMode() : null;
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode)
    {
        if (backgroundHelper != null)
        {
            backgroundHelper.setSupportBackgroundTintMode(tintMode);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background)
    {
        super.setBackgroundDrawable(background);
        if (backgroundHelper != null)
        {
            backgroundHelper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void setBackgroundResource(int resId)
    {
        super.setBackgroundResource(resId);
        if (backgroundHelper != null)
        {
            backgroundHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        if (imageHelper != null)
        {
            imageHelper.applySupportImageTint();
        }
    }

    public ColorStateList getSupportImageTintList()
    {
        ColorStateList tint = null;
        if (imageHelper != null && imageHelper.tintInfo != null)
        {
            tint = imageHelper.tintInfo.tintList;
        }
        return tint;
    }

    public void setSupportImageTintList(ColorStateList tint)
    {
        if (imageHelper != null)
        {
            // Tint info is created lazily. hasTintList marks the list as set explicitly, even when
            // tint is null.
            if (imageHelper.tintInfo == null)
            {
                imageHelper.tintInfo = new b1_2();
            }
            imageHelper.tintInfo.tintList = tint;
            imageHelper.tintInfo.hasTintList = true;
            imageHelper.applySupportImageTint();
        }
    }

    public PorterDuff.Mode getSupportImageTintMode()
    {
        PorterDuff.Mode tintMode = null;

        if (imageHelper != null && imageHelper.tintInfo != null)
        {
            tintMode = imageHelper.tintInfo.tintMode;
        }

        return tintMode;
    }

    public void setSupportImageTintMode(PorterDuff.Mode tintMode)
    {
        if (imageHelper != null)
        {
            if (imageHelper.tintInfo == null)
            {
                // hasTintMode marks an explicit mode, including null, so it is told apart from
                // never set.
                imageHelper.tintInfo = new b1_2();
            }
            imageHelper.tintInfo.tintMode = tintMode;
            imageHelper.tintInfo.hasTintMode = true;
            imageHelper.applySupportImageTint();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        // Keeps the incoming drawable's level, then reapplies it to the shown drawable after
        // tinting. Once setImageLevel has been called, levels are no longer carried over.
        if (imageHelper != null && drawable != null && !levelOverridden)
        {
            imageHelper.level = drawable.getLevel();
        }

        super.setImageDrawable(drawable);

        if (imageHelper != null)
        {
            imageHelper.applySupportImageTint();
            if (!levelOverridden && imageHelper.view.getDrawable() != null)
            {
                imageHelper.view.getDrawable().setLevel(imageHelper.level);
            }
        }
    }

    @Override
    public void setImageResource(int resId)
    {
        // Resource 0 clears the image instead of loading one. While imageHelper is still null,
        // nothing is shown.
        Drawable d = null;
        if (imageHelper != null)
        {
            final ImageView view = imageHelper.view;
            if (resId != 0)
            {
                d = DrawableLoader.getDrawable(view.getContext(), resId);
                if (d != null)
                {
                    SettingsFragment.applyTint(d);
                }
            }
            // Routed through setImageDrawable so the level handling there also applies to
            // resources.
            view.setImageDrawable(d);
            imageHelper.applySupportImageTint();
        }
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        if (imageHelper != null)
        {
            imageHelper.applySupportImageTint();
        }
    }

    @Override
    public void setImageLevel(int level)
    {
        super.setImageLevel(level);
        // Stays true for the life of the view.
        levelOverridden = true;
    }
}
