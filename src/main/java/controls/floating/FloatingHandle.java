/*
 * Shows a small draggable overlay handle on the screen edge, built from an inflated layout and
 * added as a 32 by 100 dp window whose side comes from a stored position preference. Each touch
 * goes first to a gesture detector: a long press enters drag mode, and a fling made without
 * dragging records a direction and calls openSidebar. While dragging, the touch listener moves the
 * window with the finger. On release, a HandleSnapTask runs every 30 ms on a Timer and posts each
 * step to the handler, easing the window toward the edge and then saving the final y. The position
 * preference, leftEdge and mWindowParams are shared by the listeners and the snap task.
 */
package controls.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.calvovo.util.DeviceHelper;
import app.display.DensityUtils;
import app.overlay2.OverlayController;
import app.overlay2.OverlayController.ControlCenterServiceListener;
import floating.FloatingPreferences;

import com.velnedor.controlcenter.freegg.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public final class FloatingHandle {
    public final WindowManager windowManager;
    public final FloatingHandleCallback callback;
    public final Context context;
    public ImageView handleView;
    /**
     * Set by a long press, and gates every branch of the touch listener.
     */
    public boolean isDragging = false;
    /**
     * Window geometry of the overlay; dragging and snapping change x and y in place and push them
     * with updateViewLayout.
     */
    public WindowManager.LayoutParams mWindowParams;
    /**
     * Raw screen coordinates of the previous drag event, so each move applies only the change
     * since the last one.
     */
    public int lastX;
    public int lastY;
    public RelativeLayout mRootView;
    public RelativeLayout.LayoutParams mHandleLayoutParams;
    /**
     * Bound to the Looper of the thread that constructs the handle; snap steps are posted through
     * it because the Timer runs its tasks on a thread of its own.
     */
    public final Handler handler = new Handler();
    /**
     * snapTimer and mSnapTask are assigned together, so a non-null mSnapTask means snapTimer is
     * non-null too.
     */
    public Timer snapTimer;
    public HandleSnapTask mSnapTask;
    public final int screenWidth;
    public final int screenHeight;
    public final GestureDetector gestureDetector;
    /**
     * -1 means no direction; onFling sets 0 or 1, and a drag that ends while this is not -1 is
     * dropped without snapping.
     */
    public int pendingDirection = -1;
    /**
     * Raw x where the current drag began, compared with the release x to decide whether leftEdge
     * flips.
     */
    public int downX;
    /**
     * Chooses the snap target x, and is read only when a HandleSnapTask is constructed.
     */
    public boolean leftEdge = true;

    public FloatingHandle(
            Context ctx,
            WindowManager windowManager,
            FloatingHandleCallback callback
    ) {
        this.context = ctx;
        this.windowManager = windowManager;
        this.callback = callback;
        gestureDetector = new GestureDetector(ctx, new HandleGestureListener());
        // The callback must be non-null and implement ControlCenterServiceListener here, or the
        // cast or getOverlay call throws; the screen size comes from the overlay's context.
        ControlCenterServiceListener listener = (ControlCenterServiceListener) callback;
        Context overlayContext = listener.getOverlay().context;
        Point size = DeviceHelper.getScreenSize(overlayContext);
        screenWidth = size.x;
        screenHeight = size.y;
        @SuppressLint("InflateParams")
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(ctx)
                .inflate(R.layout.fw_sidebar_handle_layout, null);
        this.mRootView = root;
        handleView = root.findViewById(R.id.btnFloating);
        handleView.setAlpha(0.5f);
        updateIcon();
        handleView.setOnTouchListener(new HandleTouchListener());
        handleView.setOnLongClickListener(view -> {
            isDragging = true;
            return false;
        });
        // The child size matches the window size, and the handle is centered vertically in the
        // root.
        mHandleLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(32, ctx.getResources()), DensityUtils.dpToPx(100, ctx.getResources()));
        mHandleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        handleView.setLayoutParams(mHandleLayoutParams);
        // TYPE_APPLICATION_OVERLAY is required from Android O onward; older releases use
        // TYPE_PHONE.
        int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input go to other windows, and FLAG_LAYOUT_NO_LIMITS lets
        // the window be placed past the screen bounds.
        mWindowParams = new WindowManager.LayoutParams(DensityUtils.dpToPx(32, ctx.getResources()), DensityUtils.dpToPx(100, ctx.getResources()), overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        // Position 0 pins the window to the top-left corner and position 2 to the right edge at
        // screenWidth minus the 32 dp width; any other stored value keeps the default placement.
        if (getPosition() == 0) {
            mWindowParams.gravity = Gravity.TOP | Gravity.START;
            mWindowParams.x = 0;
            mWindowParams.y = 0;
        } else if (getPosition() == 2) {
            mWindowParams.gravity = Gravity.TOP | Gravity.START;
            mWindowParams.x = screenWidth - DensityUtils.dpToPx(32, ctx.getResources());
            mWindowParams.y = 0;
        }
    }

    /**
     * Opens the sidebar. A null callback makes this a no-op.
     */
    public static void openSidebar(FloatingHandle handle) {
        // Calls setHidden(true) on the callback's overlay, so the callback must implement
        // ControlCenterServiceListener.
        FloatingHandleCallback callback = handle.callback;
        if (callback != null) ((ControlCenterServiceListener) callback).getOverlay().setHidden(true);
    }

    /**
     * Defaults to 0 when nothing is stored; every call reads the preference again, so a side
     * written at the end of a drag is seen by the snap task on its next tick.
     */
    public final int getPosition() {
        return (int) FloatingPreferences.getValue(context, "com.velnedor.controlcenter.freegg.FLOATING_HANDLE_POSITION", 0);
    }

    /**
     * Values other than 0 and 2 leave the current image in place.
     */
    public final void updateIcon() {
        if (getPosition() == 0) {
            handleView.setImageResource(R.drawable.fw_ic_sidebar_handle_left);
        } else if (getPosition() == 2) {
            handleView.setImageResource(R.drawable.fw_ic_sidebar_handle_right);
        }
    }

    public final class HandleGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Enters drag mode, so the touch listener moves the window from the next move event on.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            isDragging = true;
            // The drag starts where the finger is held.
            downX = lastX = (int) e.getRawX();
            lastY = (int) e.getRawY();
            FloatingHandleCallback callback = FloatingHandle.this.callback;
            if (callback != null) {
                OverlayController overlay = ((ControlCenterServiceListener) callback).getOverlay();
                Vibrator vibrator = overlay.vibrator;
                // An ongoing vibration is cancelled before the 50 ms pulse so that pulses don't
                // stack.
                if (vibrator != null) {
                    vibrator.cancel();
                    overlay.vibrator.vibrate(50L);
                }
            }
            super.onLongPress(e);
        }

        /**
         * Counts only when not dragging and when the gesture moves at least half the 32 dp width
         * on some axis; at 3x density that is 96 px, so the threshold is 48 px, and a gesture of
         * 30 px across and 20 px down only resets pendingDirection. Returns true either way.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isDragging) return false;
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            int thresh = DensityUtils.dpToPx(32, context.getResources()) / 2;
            Log.d("ControlCenter_FloatingHandle", "ACTION_UP thresh = " + thresh + ", velocityX = " + velocityX);
            if (Math.abs(dx) < thresh && Math.abs(dy) < thresh) {
                pendingDirection = -1;
            } else {
                // Ending right of half the screen width selects direction 0, otherwise 1. The
                // handle is hidden in both cases.
                if (e2.getX() > screenWidth / 2) {
                    Log.d("ControlCenter_FloatingHandle", "play animation right");
                    pendingDirection = 0;
                } else {
                    Log.d("ControlCenter_FloatingHandle", "play animation left");
                    pendingDirection = 1;
                }
                FloatingHandle.openSidebar(FloatingHandle.this);
            }
            return true;
        }

        /**
         * Clears pendingDirection at the start of each gesture, so a direction never carries over
         * from an earlier fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("ControlCenter_FloatingHandle", "onDown");
            pendingDirection = -1;
            return true;
        }
    }

    public final class HandleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            int x;
            int y;
            boolean sideChanged = false;
            // The detector sees each event before isDragging is checked, so a long press turns on
            // drag mode within the same event stream; outside drag mode events are consumed and
            // ignored.
            gestureDetector.onTouchEvent(event);
            if (isDragging) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();

                        switch (action) {
                            // A new press in drag mode leaves drag mode and stops any running snap
                            // so the timer can't move the window under the finger, then records
                            // the new origin.
                            case MotionEvent.ACTION_DOWN: {
                                isDragging = false;
                                if (mSnapTask != null) {
                                    mSnapTask.cancel();
                                    snapTimer.cancel();
                                }
                                downX = x;
                                lastX = x;
                                lastY = y;
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                if (isDragging) {
                                    float dx = x - lastX;
                                    float dy = y - lastY;
                                    // The window moves by the finger's raw delta; with window x 0,
                                    // lastX 100 and a new x of 130, the window x becomes 30.
                                    mWindowParams.x = (int) (mWindowParams.x + dx);
                                    mWindowParams.y = (int) (mWindowParams.y + dy);
                                    lastX = x;
                                    lastY = y;
                                    windowManager.updateViewLayout(mRootView, mWindowParams);
                                    handleView.setImageResource(R.drawable.fw_ic_sidebar_handle_left);
                                }
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                Log.e("ControlCenter_FloatingHandle", "ACTION_UP x = " + mWindowParams.x + ", y = " + mWindowParams.y);
                                Log.e("ControlCenter_FloatingHandle", "ACTION_UP mIsHandleMove = " + isDragging);
                                // Not dragging does nothing, and a pending fling direction ends
                                // the drag without snapping; otherwise the window snaps.
                                if (!isDragging) {
                                    isDragging = false;
                                } else if (pendingDirection != -1) {
                                    isDragging = false;
                                    pendingDirection = -1;
                                } else {
                                    // With leftEdge true, downX 500 and a release at x 300, 300 -
                                    // 500 = -200 is not above 0, so leftEdge becomes false.
                                    if ((leftEdge && x - downX <= 0) || (!leftEdge && x - downX >= 0)) {
                                        leftEdge = !leftEdge;
                                    }
                                    // On a 1080 px screen halfWidth is 540, so a release at x 600
                                    // from side 0 stores side 2.
                                    int halfWidth = screenWidth / 2;
                                    if (x >= halfWidth && getPosition() == 0) {
                                        FloatingPreferences.putValue(context, "com.velnedor.controlcenter.freegg.FLOATING_HANDLE_POSITION", 2);
                                        sideChanged = true;
                                    } else if (x < halfWidth && getPosition() == 2) {
                                        FloatingPreferences.putValue(context, "com.velnedor.controlcenter.freegg.FLOATING_HANDLE_POSITION", 0);
                                        sideChanged = true;
                                    }
                                    if (sideChanged) {
                                        FloatingPreferences.putValue(context, "com.velnedor.controlcenter.freegg.FLOATING_HANDLE_POSITION", getPosition());
                                        updateIcon();
                                    }
                                    // The side and leftEdge must be settled before this point: the
                                    // new task fixes targetX from leftEdge when it is built and
                                    // reads the side on every tick, which starts at once and
                                    // repeats every 30 ms.
                                    mSnapTask = new HandleSnapTask();
                                    snapTimer = new Timer();
                                    snapTimer.schedule(mSnapTask, 0L, 30L);
                                }
                                break;
                            }
                        }
                        break;
                }
            }
            // Every event is consumed, whether or not drag mode is on.
            return true;
        }
    }

    // Moves the handle step by step toward its resting place at the screen edge.
    public final class HandleSnapTask extends TimerTask {
        /**
         * Minus a sixth of the root width when leftEdge is set, otherwise minus the handle width;
         * both are read from the laid-out views when the task is built.
         */
        public final int targetX = leftEdge ? -mRootView.getWidth() / 6 : -handleView.getWidth();
        public final int targetY;

        public HandleSnapTask() {
            // Clamps y between a twentieth of the screen height and nineteen twentieths minus six
            // root widths; with a 2000 px screen, a 96 px root and y 40, the bounds are 100 and
            // 1324, so targetY is 100.
            int min = Math.max(screenHeight / 20, mWindowParams.y);
            targetY = Math.min(min, (screenHeight * 19) / 20 - mRootView.getWidth() * 6);
        }

        @Override
        public void run() {
            handler.post(() -> {
                int position = getOuter().getPosition();
                int nextX;
                if (position == 0) {
                    // On side 0 each tick keeps two thirds of the gap; with x 300 and targetX -16,
                    // (316 * 2) / 3 = 210, then 194.
                    nextX = ((getOuter().mWindowParams.x - targetX) * 2) / 3 + targetX;
                } else if (getOuter().getPosition() == 2) {
                    // On side 2 the gap grows by a ninth; with x 900 and targetX -96, (996 * 10) /
                    // 9 = 1106, then 1010, which the clamp caps at screenWidth minus the handle
                    // width.
                    nextX = ((getOuter().mWindowParams.x - targetX) * 10) / 9 + targetX;
                } else {
                    nextX = 0;
                }
                // x stays within 0 and screenWidth minus the 32 dp width, so reaching either bound
                // also ends the loop.
                int notBelowZero = Math.max(nextX, 0);
                int handleWidth = DensityUtils.dpToPx(32, getOuter().context.getResources());
                int clampedX = Math.min(notBelowZero, getOuter().screenWidth - handleWidth);
                getOuter().mWindowParams.x = clampedX;
                // y keeps two thirds of its gap each tick; 40 moving toward 100 gives (-60 * 2) /
                // 3 = -40, then 60.
                int nextY = (getOuter().mWindowParams.y - targetY) * 2 / 3 + targetY;
                getOuter().mWindowParams.y = nextY;
                getOuter().windowManager.updateViewLayout(getOuter().mRootView, getOuter().mWindowParams);
                int currentX = getOuter().mWindowParams.x;
                // Once both axes are within 2 px of the target, or x sits on a clamp bound, stores
                // y, restores the side icon and cancels both the task and the timer.
                if ((Math.abs(currentX - this.targetX) < 2
                        && Math.abs(getOuter().mWindowParams.y - targetY) < 2)
                        || clampedX == 0
                        || clampedX == getOuter().screenWidth - handleWidth) {
                    FloatingPreferences.putValue(getOuter().context, "com.velnedor.controlcenter.freegg.Y_AXIS_FLOATING_POSITION", getOuter().mWindowParams.y);
                    getOuter().updateIcon();
                    cancel();
                    getOuter().snapTimer.cancel();
                }
            });
        }

        private FloatingHandle getOuter() {
            return FloatingHandle.this;
        }
    }
}
