/*
 * Image view that shows one rotated bitmap, fits it to the view, and supports one-finger drag and
 * two-finger pinch zoom through its own image matrix. setImage and onSizeChanged both call
 * fitImageToView, which rebuilds the matrix from the rotation and view size and records the fit
 * scale as minScale. onTouchEvent then edits that matrix. A touch-down records how far the image
 * overflows each edge so that drags stay within it, a second pointer switches to zoom, and lifting
 * a finger after a zoom slides the image to close gaps at the edges. Callers read the edge flags
 * set at each touch-down.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public final class ZoomImageView extends ImageView {
    /**
     * Upper bound for pinch zoom; the lower bound is minScale from the last fit.
     */
    private static final float maxScale = 4.0f;

    /**
     * Owned here: a replaced or cleared bitmap is recycled, so it must not be drawn anywhere else
     * afterwards.
     */
    private Bitmap bitmap;
    private PointF midPoint;
    /**
     * Values stored in touchMode to say which gesture is running.
     */
    private final int MODE_DRAG = 1;
    private final int MODE_NONE = 0;
    private final int MODE_ZOOM = 2;
    /**
     * Scratch buffer for the nine matrix values read during a zoom.
     */
    private float[] matrixValues;
    /**
     * Set at each touch-down: true when nothing of the image is hidden past that side of the view.
     */
    private boolean atLeftEdge;
    private boolean atRightEdge;
    /**
     * Scale that fits the whole rotated image in the view; a pinch below it is refused.
     */
    private float minScale;
    /**
     * Set at touch-down. Right and bottom are zero or negative, and left and top are zero or
     * positive, which matches the sign rules of clampTranslation.
     */
    private float overflowRight;
    private float overflowBottom;
    private float overflowLeft;
    private float overflowTop;
    /**
     * Degrees passed to setImage; odd multiples of 90 swap width and height in the fit.
     */
    private int rotation;
    /**
     * Position at touch-down; drag offsets are measured from it, not from the previous move.
     */
    private PointF lastTouch;
    /**
     * Bitmap bounds in its own pixels; mappedRect receives them after the matrix is applied.
     */
    private RectF imageRect;
    private RectF mappedRect;
    /**
     * imageMatrix is the live matrix. savedMatrix snapshots it at the start of a gesture, so each
     * move applies one total offset. tempMatrix holds a trial zoom until its scale is accepted.
     */
    private Matrix imageMatrix;
    private Matrix savedMatrix;
    private Matrix tempMatrix;
    /**
     * Finger distance when the second pointer went down; the zoom ratio is the current spacing
     * divided by this.
     */
    private float startSpacing;
    private int touchMode;
    /**
     * Last size from onSizeChanged. It is zero before layout, so a fit made then computes a scale
     * of 0.
     */
    private int viewHeight;
    private int viewWidth;

    public ZoomImageView(Context context) {
        super(context);
        this.touchMode = this.MODE_NONE;
        this.imageRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.mappedRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.imageMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.tempMatrix = new Matrix();
        this.matrixValues = new float[9];
        this.lastTouch = new PointF();
        this.midPoint = new PointF();
        // With the MATRIX scale type, the view draws with the matrix passed to setImageMatrix
        // instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    // Rotates the bitmap and scales it to fit the view, centred.
    private void fitImageToView() {
        // Without a bitmap the call does nothing, so a resize before setImage leaves the matrix
        // unchanged.
        if (this.bitmap != null) {
            this.imageMatrix.reset();
            int bitmapWidth = this.bitmap.getWidth();
            int bitmapHeight = this.bitmap.getHeight();
            this.imageRect.set(0.0f, 0.0f, bitmapWidth, bitmapHeight);
            int rotatedHeight;
            int rotatedWidth;
            if (this.rotation != 0) {
                // Rotates about the bitmap centre; integer division rounds the pivot down for odd
                // sizes.
                this.imageMatrix.postRotate(this.rotation, bitmapWidth / 2, bitmapHeight / 2);
                // At 90 or 270 the rotated bounds are shifted so their top-left sits at the
                // origin, and width and height swap: a 400x300 bitmap at 90 becomes 300 wide and
                // 400 high.
                if (((this.rotation / 90) % 2) == 1) {
                    this.imageMatrix.mapRect(this.mappedRect, this.imageRect);
                    this.imageMatrix.postTranslate(-this.mappedRect.left, -this.mappedRect.top);
                    rotatedHeight = this.bitmap.getWidth();
                    rotatedWidth = bitmapHeight;
                } else {
                    // A 180 turn about the centre keeps the same bounds, so no shift is needed.
                    rotatedHeight = bitmapHeight;
                    rotatedWidth = bitmapWidth;
                }
            } else {
                rotatedHeight = bitmapHeight;
                rotatedWidth = bitmapWidth;
            }
            float heightScale;
            float heightOffset;
            float widthScale;
            float widthOffset;
            // An axis smaller than the view keeps scale 1 and is centred, using integer division;
            // a larger axis gets a shrink factor.
            if (rotatedHeight < this.viewHeight) {
                heightOffset = (this.viewHeight - rotatedHeight) / 2;
                heightScale = 1.0f;
            } else {
                heightScale = ((float) this.viewHeight) / rotatedHeight;
                heightOffset = 0.0f;
            }
            if (rotatedWidth < this.viewWidth) {
                widthOffset = (this.viewWidth - rotatedWidth) / 2;
                widthScale = 1.0f;
            } else {
                widthScale = ((float) this.viewWidth) / rotatedWidth;
                widthOffset = 0.0f;
            }
            // The smaller scale wins so the whole image fits, and the other axis is re-centred
            // with it. View 1080x1920, image 2000x1000: widthScale 0.54, heightScale 1, so 0.54 is
            // used, giving 1080x540 and a height offset of (1920-540)/2 = 690.
            if (widthScale > heightScale) {
                widthOffset = (this.viewWidth - (rotatedWidth * heightScale)) / 2.0f;
                this.minScale = heightScale;
                this.imageMatrix.postScale(heightScale, heightScale);
            } else {
                heightOffset = (this.viewHeight - (rotatedHeight * widthScale)) / 2.0f;
                this.minScale = widthScale;
                this.imageMatrix.postScale(widthScale, widthScale);
            }
            // The translation comes after scaling, so the offsets are in view pixels.
            this.imageMatrix.postTranslate(widthOffset, heightOffset);
            setImageMatrix(this.imageMatrix);
        }
    }

    public final void clearImage() {
        if (this.bitmap != null) {
            // The bitmap is detached from the view before it is recycled, so the view does not
            // draw a recycled bitmap; a second call does nothing because bitmap is then null.
            setImageBitmap(null);
            destroyDrawingCache();
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public final void setImage(Bitmap bitmap, int rotation) {
        // The old bitmap is recycled before the new one is shown.
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        this.rotation = rotation;
        setImageBitmap(bitmap);
        // The refit uses the new rotation and the current view size.
        fitImageToView();
    }

    public final boolean isAtLeftEdge() {
        return this.atLeftEdge;
    }

    public final boolean isAtRightEdge() {
        return this.atRightEdge;
    }

    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Refits on every resize, which drops any zoom or pan the user has made.
        fitImageToView();
    }

    // Limits a drag so that the image edge does not move past the view edge.
    private static float clampTranslation(float delta, float maxLeft, float maxRight) {
        // maxLeft is how far the image may still move right (positive), and maxRight how far it
        // may move left (negative). A positive delta is capped at maxLeft and a negative one at
        // maxRight, and a move toward a side with nothing hidden gives 0: delta 50 with maxLeft 30
        // returns 30, delta -20 with maxRight 0 returns 0.
        if (delta > 0.0f) {
            if (!(maxLeft > 0.0f)) {
                return 0.0f;
            }
            if (delta > maxLeft) {
                return maxLeft;
            }
        } else {
            if (!(maxRight < 0.0f)) {
                return 0.0f;
            }
            if (delta < maxRight) {
                return maxRight;
            }
        }
        return delta;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        float newSpacing;
        // Masking drops the pointer index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Snapshots the matrix and measures the overflow: a 2000-wide image at left -300 in a
            // 1080 view gives overflowLeft 300 and overflowRight 1080-1700 = -620.
            case MotionEvent.ACTION_DOWN:
                this.savedMatrix.set(this.imageMatrix);
                this.imageMatrix.mapRect(this.mappedRect, this.imageRect);
                this.overflowLeft = this.mappedRect.left < 0.0f ? -this.mappedRect.left : 0.0f;
                this.overflowRight = this.mappedRect.right > this.viewWidth ? this.viewWidth - this.mappedRect.right : 0.0f;
                this.overflowTop = this.mappedRect.top < 0.0f ? -this.mappedRect.top : 0.0f;
                this.overflowBottom = this.mappedRect.bottom > this.viewHeight ? this.viewHeight - this.mappedRect.bottom : 0.0f;
                this.lastTouch.set(event.getX(), event.getY());
                // An edge flag is true when that side of the image is fully in view, which the
                // fling listener checks before paging.
                this.atLeftEdge = this.overflowLeft == 0.0f;
                this.atRightEdge = this.overflowRight == 0.0f;
                this.touchMode = this.MODE_DRAG;
                return true;
            case MotionEvent.ACTION_UP:
            // Lifting one of two fingers also sets the mode to none, so the remaining finger does
            // not drag until a fresh touch-down.
            case MotionEvent.ACTION_POINTER_UP:
                // After a zoom, the image slides so that gaps at the edges close; a drag needs
                // nothing more.
                if (this.touchMode == this.MODE_ZOOM) {
                    this.imageMatrix.mapRect(this.mappedRect, this.imageRect);
                    float xOffset = centerOffset(this.mappedRect.left, this.mappedRect.right, this.viewWidth);
                    float yOffset = centerOffset(this.mappedRect.top, this.mappedRect.bottom, this.viewHeight);
                    this.imageMatrix.postTranslate(xOffset, yOffset);
                    setImageMatrix(this.imageMatrix);
                }
                this.touchMode = this.MODE_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == this.MODE_DRAG) {
                    // Offsets are measured from the touch-down point and applied to savedMatrix,
                    // so the image follows the finger instead of adding up small steps.
                    float dx = event.getX() - this.lastTouch.x;
                    float dy = event.getY() - this.lastTouch.y;
                    // The horizontal limits come from overflowLeft and overflowRight, the vertical
                    // ones from top and bottom, all fixed at touch-down.
                    float tx = clampTranslation(dx, this.overflowLeft, this.overflowRight);
                    float ty = clampTranslation(dy, this.overflowTop, this.overflowBottom);
                    if (tx != 0.0f || ty != 0.0f) {
                        this.imageMatrix.set(this.savedMatrix);
                        this.imageMatrix.postTranslate(tx, ty);
                        setImageMatrix(this.imageMatrix);
                        break;
                    }
                } else if (this.touchMode == this.MODE_ZOOM) {
                    newSpacing = spacing(event);
                    // A spacing of 10 px or less leaves the matrix unchanged.
                    if (newSpacing > 10.0f) {
                        this.tempMatrix.set(this.savedMatrix);
                        // The ratio is taken against the spacing at the second touch-down and
                        // applied to savedMatrix, so it is the total zoom for the gesture: fingers
                        // going from 200 to 300 px apart give 1.5 times the starting scale, about
                        // the midpoint.
                        float ratio = newSpacing / this.startSpacing;
                        this.tempMatrix.postScale(ratio, ratio, this.midPoint.x, this.midPoint.y);
                        this.tempMatrix.getValues(this.matrixValues);
                        // Indexes 0 and 3 are MSCALE_X and MSKEW_Y: their length is the zoom
                        // whatever the image's rotation. A step taking it outside minScale to 4 is
                        // dropped rather than clamped.
                        float scale = (float) Math.hypot(this.matrixValues[0], this.matrixValues[3]);
                        if (scale >= this.minScale && scale <= maxScale) {
                            this.imageMatrix.set(this.tempMatrix);
                            setImageMatrix(this.imageMatrix);
                            break;
                        }
                    }
                }
                break;
            // Zoom starts only when the first two fingers are more than 10 px apart; otherwise the
            // mode stays as it was, usually drag.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.startSpacing = spacing(event);
                if (spacing(event) > 10.0f) {
                    this.savedMatrix.set(this.imageMatrix);
                    // The pivot stays at the starting midpoint and does not follow the fingers.
                    this.midPoint.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                    this.touchMode = this.MODE_ZOOM;
                    break;
                }
                break;
        }
        // Every event is reported as consumed, so the view receives the rest of the gesture.
        return true;
    }

    // Offset that moves a zoomed image back so it fills the gap at either edge.
    private static float centerOffset(float minEdge, float maxEdge, float viewDimension) {
        // endOverflow is how far the far edge passes the view; minEdge > 0 means there is a gap at
        // the near edge.
        float endOverflow = maxEdge - viewDimension;
        if (minEdge > 0.0f) {
            if (endOverflow > 0.0f) {
                // If the far end sticks out by at least the gap, the image slides back by the gap:
                // left 40, right 1200 in a 1080 view gives endOverflow 120 and returns -40.
                if (endOverflow >= minEdge) {
                    return -minEdge;
                }
                // A smaller far overflow ends centred: left 100 with 40 over returns -70, leaving
                // 30 px on each side.
                return -(((minEdge - endOverflow) / 2.0f) + endOverflow);
            }
            // Gaps at both ends also centre the image: left 20, right 1040 in 1080 gives
            // endOverflow -40 and returns 10, making each gap 30.
            return -(minEdge + endOverflow) / 2.0f;
        } else if (maxEdge < viewDimension) {
            if (endOverflow >= minEdge) {
                return -endOverflow;
            }
            return -(((endOverflow - minEdge) / 2.0f) + minEdge);
        } else {
            // The image covers both edges, so it does not move.
            return 0.0f;
        }
    }

    /**
     * Distance between pointers 0 and 1, so at least two pointers must be down when it is called.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }
}
