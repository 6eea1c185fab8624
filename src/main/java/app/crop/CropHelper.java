/*
 * Computes how a crop window follows a drag on one of its handles. The constructor fixes the
 * grabbed handle, derives window size limits from the CropConfig, and records the offset from the
 * touch point to the grabbed corner, edge or centre. Each move call adds that offset to the new
 * touch point and hands off to the per-edge adjust methods or moveCenter, which write into the
 * caller's RectF in place. Drags past the view or bounds are damped by shrinking the step and
 * changing anchorOffset, so that offset is state shared across a gesture. Two static helpers
 * reshape a rect to a ratio inside bounds.
 */
package app.crop;

import android.graphics.PointF;
import android.graphics.RectF;

import crop.CropConfig;

/**
 * Util for adjusting crop rect.
 */
public final class CropHelper {
    /**
     * Handle id as passed in. The constructor reads it as 1 to 9 by switching on anchor - 1, while
     * move matches it against the CropConfig handle constants.
     */
    public final int anchor;
    /**
     * Distance from the touch point to the grabbed edge or corner, added to every touch in move so
     * the edge does not jump to the finger. The adjust methods and moveCenter change it whenever a
     * drag is damped, so it carries over between calls on one helper.
     */
    public final PointF anchorOffset = new PointF();
    /**
     * Window-space size limits read by every adjust method. Each minimum is the larger of two
     * lower limits and each maximum the smaller of two upper limits.
     */
    public final float minWidth, minHeight, maxWidth, maxHeight;
    public CropHelper(int handle, CropConfig crop, float touchX, float touchY) {
        anchor = handle;
        // Result limits are converted to window units by dividing by the scale. Example:
        // minWindowWidth 50, minResultWidth 200 and scaleX 2 give max(50, 100) = 100.
        minWidth = Math.max(crop.minWindowWidth, crop.minResultWidth / crop.scaleX);
        minHeight = Math.max(crop.minWindowHeight, crop.minResultHeight / crop.scaleY);
        maxWidth = Math.min(crop.maxWindowWidth, crop.maxResultWidth / crop.scaleX);
        maxHeight = Math.min(crop.maxWindowHeight, crop.maxResultHeight / crop.scaleY);
        RectF rect = crop.getRect();
        // anchors are numbered from 1
        if (anchor == 0) {
            // Throwing null raises a NullPointerException, so a helper is never built for handle
            // 0.
            throw null;
        }

        // An axis the handle does not control keeps an offset of 0.
        float offsetX = 0f, offsetY = 0f;
        // Cases 0 to 3 are corners (left/top, right/top, left/bottom, right/bottom), cases 4 to 7
        // are edges (left, top, right, bottom), and case 8 is the centre; any other anchor leaves
        // both offsets at 0. Example: rect.left 100 and touchX 110 give offsetX -10, so a later
        // touch at x 150 asks for a left edge of 140.
        switch (anchor - 1) {
            case 0: {
                offsetX = rect.left - touchX;
                offsetY = rect.top - touchY;
                break;
            }
            case 1: {
                offsetX = rect.right - touchX;
                offsetY = rect.top - touchY;
                break;
            }
            case 2: {
                offsetX = rect.left - touchX;
                offsetY = rect.bottom - touchY;
                break;
            }
            case 3: {
                offsetX = rect.right - touchX;
                offsetY = rect.bottom - touchY;
                break;
            }

            case 4: {
                offsetX = rect.left - touchX;
                break;
            }
            case 5: {
                offsetY = rect.top - touchY;
                break;
            }
            case 6: {
                offsetX = rect.right - touchX;
                break;
            }
            case 7: {
                offsetY = rect.bottom - touchY;
                break;
            }

            case 8: {
                offsetX = rect.centerX() - touchX;
                offsetY = rect.centerY() - touchY;
                break;
            }
        }

        anchorOffset.x = offsetX;
        anchorOffset.y = offsetY;
    }
    /**
     * Keeps the height and vertical position and resizes the width to height × scaleRatio around
     * the current centre; inset with a negative amount grows the rect. Example: a 100 × 200 rect
     * with ratio 0.75 wants width 150, so each side moves out by 25. The shifts that follow keep
     * the width, and the right check runs last, so a rect wider than bounds ends flush with
     * bounds.right.
     */
    public static void fitHorizontally(RectF rect, RectF bounds, float scaleRatio) {
        float width = rect.height() * scaleRatio;
        rect.inset((rect.width() - width) / 2f, 0f);
        if (rect.left < bounds.left) {
            rect.offset(bounds.left - rect.left, 0f);
        }
        if (rect.right > bounds.right) {
            rect.offset(bounds.right - rect.right, 0f);
        }
    }

    /**
     * Vertical counterpart of fitHorizontally: the height becomes width / scaleRatio around the
     * centre, then the rect is shifted inside bounds with the bottom check last.
     */
    public static void fitVertically(RectF rect, RectF bounds, float scaleRatio) {
        float height = rect.width() / scaleRatio;
        rect.inset(0f, (rect.height() - height) / 2f);
        if (rect.top < bounds.top) {
            rect.offset(0f, bounds.top - rect.top);
        }
        if (rect.bottom > bounds.bottom) {
            rect.offset(0f, bounds.bottom - rect.bottom);
        }
    }

    /**
     * Writes only dstRect.left and keeps the right edge fixed. snapMargin is the snap
     * distance to bounds.left. A scaleRatio of 0 or less means no fixed ratio. The flags tell
     * whether the height is measured up from the bottom, down from the top, or must fit bounds.
     */
    public final void adjustLeft(RectF dstRect, float newLeft, RectF bounds, float snapMargin, float scaleRatio,  boolean performAdjustBottom, boolean performAdjustTop) {
        float left = newLeft;
        // Past the view's left edge, left is pulled toward 0 and anchorOffset.x grows, so the same
        // touch next time lands further right and the edge lags the finger. Example: newLeft -21
        // gives left -20 and adds about 18.2 to the offset.
        if (left < 0f) {
            left /= 1.05f;
            anchorOffset.x -= left / 1.1f;
        }
        // Beyond bounds.left, half the overshoot is added to the offset. Example: bounds.left 10
        // and left 4 add 3.
        if (left < bounds.left) {
            anchorOffset.x -= (left - bounds.left) / 2f;
        }
        // The difference is negative for any left outside bounds, so this also pulls an
        // overshooting edge back onto bounds.left.
        if (left - bounds.left < snapMargin) {
            left = bounds.left;
        }
        // The right edge stays fixed, so the size limits move left. The max check runs second and
        // wins if minWidth exceeds maxWidth.
        if (dstRect.right - left < minWidth) {
            left = dstRect.right - minWidth;
        }
        if (dstRect.right - left > maxWidth) {
            left = dstRect.right - maxWidth;
        }
        // Snaps again because the minWidth step can push left past bounds.left, so bounds take
        // priority over minWidth.
        if (left - bounds.left < snapMargin) {
            left = bounds.left;
        }

        // A positive ratio derives the height as width / scaleRatio and moves left until that
        // height fits the limits, never past bounds.left. Example: ratio 1.5, right 400, minHeight
        // 100 and left 300 give a height of about 66.7, so left becomes max(bounds.left, 250).
        if (scaleRatio > 0f) {
            float width = (dstRect.right - left);
            float height = width / scaleRatio;

            if (height < minHeight) {
                left = Math.max(bounds.left, dstRect.right - minHeight * scaleRatio);
                width = dstRect.right - left;
                height = width / scaleRatio;
            }
            if (height > maxHeight) {
                left = Math.max(bounds.left, dstRect.right - maxHeight * scaleRatio);
                width = dstRect.right - left;
                height = width / scaleRatio;
            }

            // With both flags the height may use all of bounds.height(), which caps the width at
            // bounds.height() × scaleRatio; Math.max only ever moves left rightward.
            if (performAdjustBottom && performAdjustTop) {
                left = Math.max(left, Math.max(bounds.left, dstRect.right - bounds.height() * scaleRatio));
            } else {
                // With the bottom fixed, the height grows upward, so it is capped at
                // dstRect.bottom - bounds.top.
                if (performAdjustBottom) {
                    if (dstRect.bottom - height < bounds.top) {
                        left = Math.max(bounds.left, dstRect.right - (dstRect.bottom - bounds.top) * scaleRatio);
                        width = dstRect.right - left;
                        height = width / scaleRatio;
                    }
                }
                // With the top fixed, the height grows downward and is capped at bounds.bottom -
                // dstRect.top.
                if (performAdjustTop) {
                    if (dstRect.top + height > bounds.bottom) {
                        left = Math.max(left, Math.max(bounds.left, dstRect.right - (bounds.bottom - dstRect.top) * scaleRatio));
                    }
                }
            }
        }
        dstRect.left = left;
    }
    /**
     * Mirror of adjustLeft for the right edge, with the left edge fixed. Damping starts at
     * imageWidth rather than 0, and the limits are applied with Math.min.
     */
    public final void adjustRight(RectF dstRect, float newRight, RectF bounds, int imageWidth, float snapMargin, float ratio,  boolean performAdjustBottom, boolean performAdjustTop) {
        float right = newRight;
        // The offset change uses the already reduced right. Example: imageWidth 1000 and newRight
        // 1021 give right 1020 and subtract about 18.2 from anchorOffset.x.
        if (right > imageWidth) {
            right = imageWidth + (right - imageWidth) / 1.05f;
            anchorOffset.x -= (right - imageWidth) / 1.1f;
        }
        if (right > bounds.right) {
            anchorOffset.x -= (right - bounds.right) / 2f;
        }
        // The difference is negative for any right beyond bounds.right, so an overshoot is pulled
        // back as well.
        if (bounds.right - right < snapMargin) {
            right = bounds.right;
        }
        if (right - dstRect.left < minWidth) {
            right = dstRect.left + minWidth;
        }
        if (right - dstRect.left > maxWidth) {
            right = dstRect.left + maxWidth;
        }
        // Repeated because the minWidth step can push right past bounds.right.
        if (bounds.right - right < snapMargin) {
            right = bounds.right;
        }

        // Example: ratio 2, left 100, minHeight 50 and right 160 give a height of 30, so right
        // becomes min(bounds.right, 200).
        if (ratio > 0f) {
            float width = (right - dstRect.left);
            float height = width / ratio;
            if (height < minHeight) {
                right = Math.min(bounds.right, dstRect.left + minHeight * ratio);
                width = (right - dstRect.left);
                height = width / ratio;
            }
            if (height > maxHeight) {
                right = Math.min(bounds.right, dstRect.left + maxHeight * ratio);
                width = (right - dstRect.left);
                height = width / ratio;
            }

            if (performAdjustBottom && performAdjustTop) {
                right = Math.min(right, Math.min(bounds.right, dstRect.left + bounds.height() * ratio));
            } else {
                if (performAdjustBottom) {
                    if (dstRect.bottom - height < bounds.top) {
                        right = Math.min(bounds.right, dstRect.left + (dstRect.bottom - bounds.top) * ratio);
                        width = (right - dstRect.left);
                        height = width / ratio;
                    }
                }
                if (performAdjustTop) {
                    if (dstRect.top + height > bounds.bottom) {
                        right = Math.min(right, Math.min(bounds.right, dstRect.left + (bounds.bottom - dstRect.top) * ratio));
                    }
                }
            }
        }
        dstRect.right = right;
    }
    /**
     * Vertical counterpart of adjustLeft: the bottom stays fixed, only dstRect.top is written, and
     * with a positive ratio the width is height × scaleRatio. The flags say whether that width
     * grows leftward from the right edge, rightward from the left edge, or must fit
     * bounds.width().
     */
    public final void adjustTop(RectF dstRect, float newTop, RectF bounds, float snapMargin, float scaleRatio, boolean performAdjustLeft, boolean performAdjustRight) {
        float top = newTop;
        // Same damping as adjustLeft, measured against y 0.
        if (top < 0f) {
            top /= 1.05f;
            anchorOffset.y -= top / 1.1f;
        }
        if (top < bounds.top) {
            anchorOffset.y -= (top - bounds.top) / 2f;
        }
        if (top - bounds.top < snapMargin) {
            top = bounds.top;
        }
        if (dstRect.bottom - top < minHeight) {
            top = dstRect.bottom - minHeight;
        }
        if (dstRect.bottom - top > maxHeight) {
            top = dstRect.bottom - maxHeight;
        }
        // Repeated because the minHeight step can push top above bounds.top.
        if (top - bounds.top < snapMargin) {
            top = bounds.top;
        }

        if (scaleRatio > 0f) {
            float height = dstRect.bottom - top;
            float width = height * scaleRatio;

            // Example: ratio 0.5, bottom 500, minWidth 100 and top 400 give a width of 50, so top
            // becomes max(bounds.top, 300).
            if (width < minWidth) {
                top = Math.max(bounds.top, dstRect.bottom - minWidth / scaleRatio);
                height = dstRect.bottom - top;
                width = height * scaleRatio;
            }
            if (width > maxWidth) {
                top = Math.max(bounds.top, dstRect.bottom - maxWidth / scaleRatio);
                height = dstRect.bottom - top;
                width = height * scaleRatio;
            }

            if (performAdjustLeft && performAdjustRight) {
                top = Math.max(top, Math.max(bounds.top, dstRect.bottom - bounds.width() / scaleRatio));
            } else {
                // With the right edge fixed, the width grows leftward, so the height is capped at
                // (dstRect.right - bounds.left) / scaleRatio.
                if (performAdjustLeft) {
                    if (dstRect.right - width < bounds.left) {
                        top = Math.max(bounds.top, dstRect.bottom - (dstRect.right - bounds.left) / scaleRatio);
                        height = dstRect.bottom - top;
                        width = height * scaleRatio;
                    }
                }
                if (performAdjustRight) {
                    if (dstRect.left + width > bounds.right) {
                        top = Math.max(top, Math.max(bounds.top, dstRect.bottom - (bounds.right - dstRect.left) / scaleRatio));
                    }
                }
            }
        }
        dstRect.top = top;
    }
    /**
     * Mirror of adjustTop for the bottom edge, with the top fixed. Damping starts at imageHeight,
     * and the limits use Math.min.
     */
    public final void adjustBottom(RectF dstRect, float newBottom, RectF bounds, int imageHeight, float snapMargin, float ratio,  boolean performAdjustLeft, boolean performAdjustRight) {
        float bottom = newBottom;
        // Example: imageHeight 2000 and newBottom 2021 give bottom 2020 and subtract about 18.2
        // from anchorOffset.y.
        if (bottom > imageHeight) {
            bottom = imageHeight + (bottom - imageHeight) / 1.05f;
            anchorOffset.y -= (bottom - imageHeight) / 1.1f;
        }
        if (bottom > bounds.bottom) {
            anchorOffset.y -= (bottom - bounds.bottom) / 2f;
        }
        if (bounds.bottom - bottom < snapMargin) {
            bottom = bounds.bottom;
        }
        if (bottom - dstRect.top < minHeight) {
            bottom = dstRect.top + minHeight;
        }
        if (bottom - dstRect.top > maxHeight) {
            bottom = dstRect.top + maxHeight;
        }
        // Repeated because the minHeight step can push bottom below bounds.bottom.
        if (bounds.bottom - bottom < snapMargin) {
            bottom = bounds.bottom;
        }

        if (ratio > 0f) {
            float height = (bottom - dstRect.top);
            float width = height * ratio;
            // Example: ratio 0.5, top 100, minWidth 100 and bottom 250 give a width of 75, so
            // bottom becomes min(bounds.bottom, 300).
            if (width < minWidth) {
                bottom = Math.min(bounds.bottom, dstRect.top + minWidth / ratio);
                height = (bottom - dstRect.top);
                width = height * ratio;
            }
            if (width > maxWidth) {
                bottom = Math.min(bounds.bottom, dstRect.top + maxWidth / ratio);
                height = (bottom - dstRect.top);
                width = height * ratio;
            }

            if (performAdjustLeft && performAdjustRight) {
                bottom = Math.min(bottom, Math.min(bounds.bottom, dstRect.top + bounds.width() / ratio));
            } else {
                // With the right edge fixed, the width grows leftward, capping the height at
                // (dstRect.right - bounds.left) / ratio.
                if (performAdjustLeft) {
                    if (dstRect.right - width < bounds.left) {
                        bottom = Math.min(bounds.bottom, dstRect.top + (dstRect.right - bounds.left) / ratio);
                        height = (bottom - dstRect.top);
                        width = height * ratio;
                    }
                }
                if (performAdjustRight) {
                    if (dstRect.left + width > bounds.right) {
                        bottom = Math.min(bottom, Math.min(bounds.bottom, dstRect.top + (bounds.right - dstRect.left) / ratio));
                    }
                }
            }
        }
        dstRect.bottom = bottom;
    }

    /**
     * Moves the grabbed handle to the touch point plus anchorOffset and writes the result into
     * rect. The window has no fixed aspect ratio. viewWidth and viewHeight are where damping
     * starts on the right and at the bottom; snapMargin is the snap distance to bounds.
     */
    public final void move(RectF rect, float x, float y, RectF bounds, int viewWidth, int viewHeight, float snapMargin) {
        float adjX = x + anchorOffset.x;
        float adjY = y + anchorOffset.y;
        // Every call passes ratio 0 and false flags, so none of the ratio branches run from here.
        // Without a ratio, each adjust method reads only the opposite edge on its own axis, so a
        // corner case's two calls could run in either order. An anchor that matches no case leaves
        // rect unchanged.
        switch (anchor) {
            case CropConfig.HANDLE_TOP_LEFT:
                adjustTop(rect, adjY, bounds, snapMargin, 0f, false, false);
                adjustLeft(rect, adjX, bounds, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_TOP_RIGHT:
                adjustTop(rect, adjY, bounds, snapMargin, 0f, false, false);
                adjustRight(rect, adjX, bounds, viewWidth, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_BOTTOM_LEFT:
                adjustBottom(rect, adjY, bounds, viewHeight, snapMargin, 0f, false, false);
                adjustLeft(rect, adjX, bounds, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_BOTTOM_RIGHT:
                adjustBottom(rect, adjY, bounds, viewHeight, snapMargin, 0f, false, false);
                adjustRight(rect, adjX, bounds, viewWidth, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_LEFT:
                adjustLeft(rect, adjX, bounds, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_TOP:
                adjustTop(rect, adjY, bounds, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_RIGHT:
                adjustRight(rect, adjX, bounds, viewWidth, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_BOTTOM:
                adjustBottom(rect, adjY, bounds, viewHeight, snapMargin, 0f, false, false);
                break;
            case CropConfig.HANDLE_CENTER:
                moveCenter(rect, adjX, adjY, bounds, viewWidth, viewHeight, snapMargin);
                break;
        }
    }

    /**
     * Moves the whole window so its centre follows the touch. A move past the view or the bounds
     * is damped like an edge drag; then edges near the bounds snap onto them.
     */
    private void moveCenter(RectF rect, float x, float y, RectF bounds, int viewWidth, int viewHeight, float snapMargin) {
        // x and y already include the offset, so dx and dy move the centre onto the adjusted touch
        // point.
        float dx = x - rect.centerX();
        float dy = y - rect.centerY();
        // Any overshoot on an axis divides that step by 1.05 and moves half of it into the offset,
        // so the window trails the finger. Example: dx 21 becomes 20 and anchorOffset.x drops by
        // 10.
        if (rect.left + dx < 0 || rect.right + dx > viewWidth || rect.left + dx < bounds.left || rect.right + dx > bounds.right) {
            dx /= 1.05f;
            anchorOffset.x -= dx / 2f;
        }
        if (rect.top + dy < 0 || rect.bottom + dy > viewHeight || rect.top + dy < bounds.top || rect.bottom + dy > bounds.bottom) {
            dy /= 1.05f;
            anchorOffset.y -= dy / 2f;
        }
        rect.offset(dx, dy);

        // Each check also catches an edge already outside bounds. The right check runs after the
        // left one, so a window too wide to clear both margins ends flush with bounds.right;
        // likewise, bottom wins over top.
        if (rect.left < bounds.left + snapMargin) {
            rect.offset(bounds.left - rect.left, 0f);
        }
        if (rect.top < bounds.top + snapMargin) {
            rect.offset(0f, bounds.top - rect.top);
        }
        if (rect.right > bounds.right - snapMargin) {
            rect.offset(bounds.right - rect.right, 0f);
        }
        if (rect.bottom > bounds.bottom - snapMargin) {
            rect.offset(0f, bounds.bottom - rect.bottom);
        }
    }
}
