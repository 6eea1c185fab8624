/*
 * Builds the full-screen overlay background for the sidebar, all in the constructor. It inflates
 * the background view and routes its touches through a SidebarTouchListener into a
 * GestureDetector, whose SidebarGestureListener reports closes to a GestureCallbackAdapter. It
 * also prepares window layout parameters sized to the screen. Finally it makes the background
 * image: the wallpaper is center-cropped to the screen's aspect ratio, drawn into a screen-sized
 * bitmap, shrunk, blurred with RenderScript and slightly darkened. The constructor does not add
 * the view to windowManager; the caller uses the public fields for that.
 */
package app.sidebar;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.calvovo.util.DeviceHelper;

import com.velnedor.controlcenter.freegg.R;

import app.overlay2.SidebarController;

/**
 * The floating Control Center sidebar background, showing a blurred and darkened wallpaper.
 */
public final class FloatingSidebar {

    public final WindowManager windowManager;

    public final OverlayListener host;

    /**
     * Inflated view whose background receives the darkened blur and whose touches feed
     * gestureDetector.
     */
    public RelativeLayout background;

    /**
     * Created before the touch listener is attached, so it is already set when the first touch
     * event reaches SidebarTouchListener.
     */
    public GestureDetector gestureDetector;

    public WindowManager.LayoutParams layoutParams;

    public FloatingSidebar(Context base, WindowManager windowManager, OverlayListener host) {
        this.windowManager = windowManager;
        this.host = host;

        // The host must be a SidebarController, or this cast throws ClassCastException; its
        // overlay supplies the context for the screen size and the handle for the sidebar
        // position.
        SidebarController controller = (SidebarController) host;
        Context context = controller.overlay.context;

        Point screenSize = DeviceHelper.getScreenSize(context);

        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        // Inflated without a parent, so the layout root's own size params are ignored and the
        // window layoutParams below decide its size.
        background = (RelativeLayout) LayoutInflater.from(base).inflate(R.layout.fw_sidebar_background_layout, null);

        int sidebarPosition = controller.overlay.handle.getPosition();

        // The position is handed to the gesture listener, which only logs it.
        SidebarGestureListener gestureListener = new SidebarGestureListener(sidebarPosition);
        gestureListener.callback = new GestureCallbackAdapter(this);

        gestureDetector = new GestureDetector(base, gestureListener);

        background.setOnTouchListener(new SidebarTouchListener(this));

        WindowManager.LayoutParams layoutParams;

        // From Android O on, apps cannot add TYPE_PHONE windows, so TYPE_APPLICATION_OVERLAY is
        // used there. Both branches share the same size, flags and translucent format.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // noinspection deprecation
            layoutParams = new WindowManager.LayoutParams(
                    screenWidth, screenHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            // noinspection deprecation
            layoutParams = new WindowManager.LayoutParams(
                    screenWidth, screenHeight,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT
            );
        }

        // Position 0 puts the window's left edge at screenWidth, entirely past the right side of
        // the screen; position 2 puts it at the top-left corner, covering the screen. Any other
        // value leaves gravity, x and y unchanged.
        switch(sidebarPosition) {
            case 0:
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                layoutParams.x = screenWidth;
                layoutParams.y = 0;
                break;

            case 2:
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                layoutParams.x = 0;
                layoutParams.y = 0;
                break;
        }

        this.layoutParams = layoutParams;

        // blur background from here
        Bitmap screenBitmap;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(base);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        Bitmap wallpaper;
        Rect cropRect;
        // A bitmap-backed wallpaper is used directly; any other drawable is rendered into a new
        // ARGB_8888 bitmap at its intrinsic size, or into a 1x1 bitmap when that size is not
        // positive.
        if(wallpaperDrawable instanceof BitmapDrawable && ((BitmapDrawable) wallpaperDrawable).getBitmap() != null) {
            wallpaper = ((BitmapDrawable) wallpaperDrawable).getBitmap();
        } else {
            // wallpaper may not be a bitmap (e.g. a live wallpaper), draw it into one
            if (wallpaperDrawable.getIntrinsicWidth() > 0 && wallpaperDrawable.getIntrinsicHeight() > 0) {
                wallpaper = Bitmap.createBitmap(wallpaperDrawable.getIntrinsicWidth(), wallpaperDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                //Cannot determine wallpaper bitmap size.
                wallpaper = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(wallpaper);
            wallpaperDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            wallpaperDrawable.draw(canvas);
        }

        // crop the wallpaper to the screen's aspect ratio, centered
        int wallpaperWidth = wallpaper.getWidth();
        int wallpaperHeight = wallpaper.getHeight();
        // Both ratios are height over width. Example: a 1080x2340 screen gives 2.167 and a
        // 1440x2560 wallpaper gives 1.778, so the screen is relatively taller and the next branch
        // crops the sides.
        float screenRatio = (float) screenHeight / screenWidth;
        float wallpaperRatio = wallpaperHeight / (float) wallpaperWidth;
        // Only exactly equal floats match here; nearly equal ratios go to one of the branches
        // below, which then trim only a few pixels.
        if (screenRatio == wallpaperRatio) {
            cropRect = new Rect(0, 0, wallpaperWidth, wallpaperHeight);
        } else if (screenRatio > wallpaperRatio) {
            // Keeps the full height and a centered strip of width height/screenRatio. In the
            // example, 2560/2.167 gives 1181, extraWidth is 259, and the crop spans x from 129 to
            // 1311.
            int stripWidth = (int) (wallpaperHeight / screenRatio);
            int extraWidth = wallpaperWidth - stripWidth;
            cropRect = new Rect(extraWidth / 2, 0, (wallpaperWidth - extraWidth / 2), wallpaperHeight);
        } else {
            // Keeps the full width and a centered band of height width*screenRatio. A 1080x1920
            // screen (1.778) and a 1000x3000 wallpaper give 1777 rows, extraHeight 1223, and a
            // crop from y 611 to 2389.
            int stripHeight = (int) (wallpaperWidth * screenRatio);
            int extraHeight = wallpaperHeight - stripHeight;
            cropRect = new Rect(0, extraHeight / 2, wallpaperWidth, (wallpaperHeight - extraHeight / 2));
        }

        screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenBitmap);
        // The cropped region is stretched to fill the whole screen-sized bitmap.
        canvas.drawBitmap(wallpaper, cropRect, new RectF(0, 0, screenBitmap.getWidth(), screenBitmap.getHeight()), null);

        Resources resources = base.getResources();
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25. The blur runs on a 5% copy, so a
        // radius of 10 spreads across roughly 200 full-size pixels once the result is stretched
        // back over the view.
        float radius = 10;

        float scaleFactor = 0.05f;
        // At 5%, a 1080x2340 bitmap becomes 54x117, which keeps the blur cheap; filter false asks
        // for nearest-neighbour scaling.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(screenBitmap,
                Math.round(screenBitmap.getWidth() *scaleFactor),
                Math.round(screenBitmap.getHeight()*scaleFactor), false);
        // Output target with the same size and config as the input; copyTo below writes the
        // blurred pixels into it.
        Bitmap blurredBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(base);


        // U8_4 matches the four bytes per pixel of the ARGB_8888 bitmaps the allocations wrap.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation blurInput = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation blurOutput = Allocation.createFromBitmap(rs, blurredBitmap);

        blurScript.setRadius(radius);
        blurScript.setInput(blurInput);
        blurScript.forEach(blurOutput);

        blurOutput.copyTo(blurredBitmap);
        // The RenderScript context, script and allocations are released once the blur is copied.
        blurInput.destroy();
        blurOutput.destroy();
        blurScript.destroy();
        rs.destroy();

        int darken = 10;

        // Keeps alpha and subtracts 10 from red, green and blue, clamped at 0: (100, 150, 200)
        // becomes (90, 140, 190) and (5, 5, 5) becomes black.
        ColorMatrix darkenMatrix = new ColorMatrix(
                new float[]
                        {
                                1,0,0,0,-darken,
                                0,1,0,0,-darken,
                                0,0,1,0,-darken,
                                0,0,0,1,0
                        });

        // Create new bitmap with ColorMatrixColorFilter applied
        Bitmap result = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), blurredBitmap.getConfig());
        Canvas darkCanvas = new Canvas(result);
        Paint darkPaint = new Paint();
        darkPaint.setColorFilter(new ColorMatrixColorFilter(darkenMatrix));
        darkCanvas.drawBitmap(blurredBitmap, 0, 0, darkPaint);

        // The blurred copy is no longer needed once it has been drawn into result. The drawable
        // keeps result, so result must stay alive.
        blurredBitmap.recycle();
        BitmapDrawable blurredDrawable = new BitmapDrawable(resources, result);

        try {
            // The full-size intermediates are recycled to free memory. A failure here or below is
            // only logged, so construction still completes.
            if(!screenBitmap.isRecycled()) {
                screenBitmap.recycle();
            }
        } catch (RuntimeException e) {
            Log.d("ControlCenter_FloatingUtil", "getBlueWallpaper scaleBitmap " + e.toString());
        }

        try {
            if(!wallpaper.isRecycled()) {
                wallpaper.recycle();
            }
        } catch (RuntimeException e) {
            Log.d("ControlCenter_FloatingUtil", "getBlueWallpaper bm " + e.toString());
        }

        // The small darkened bitmap is stretched by the drawable to the background view's bounds.
        background.setBackground(blurredDrawable);
    }
}
