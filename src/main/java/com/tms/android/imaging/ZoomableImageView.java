package com.tms.android.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that shows its whole image fitted and centred, and lets the user pinch to zoom (up
 * to MAX_SCALE times the fitted size), drag the zoomed image, and double-tap to go back to the
 * fitted view. Used by the document previews (PreviewImageActivity_DPHE,
 * SimpleZoomImageActivity_DPHE) and CreateImageActivity.
 */
public class ZoomableImageView extends AppCompatImageView {

    /**
     * Largest zoom, as a multiple of the fitted size.
     */
    private static final float MAX_SCALE = 5f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    /**
     * Scale that fits the whole image into the view; zooming never goes below it.
     */
    private float mFitScale = 1f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = -1;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(mMatrix);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getCurrentScale();
                float factor = detector.getScaleFactor();
                // Keep the total scale between the fitted size and MAX_SCALE times it.
                float target = Math.max(mFitScale, Math.min(current * factor, mFitScale * MAX_SCALE));
                factor = target / current;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepImageInView();
                setImageMatrix(mMatrix);
                return true;
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Fits the whole image into the view, centred. Does nothing until the view has a size and an
     * image.
     */
    public void resetZoom() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }

        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        mFitScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate(
                getPaddingLeft() + (viewWidth - imageWidth * mFitScale) / 2f,
                getPaddingTop() + (viewHeight - imageHeight * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    /**
     * The current scale of the image, 1 being its own pixel size.
     */
    private float getCurrentScale() {
        mMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back so that it leaves no gap at an edge when it is larger than the view,
     * and stays centred along a side where it is smaller.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = left + (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < left + viewWidth) {
            dx = left + viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = top + (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < top + viewHeight) {
            dy = top + viewHeight - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                // Lets a scrolling parent leave the gesture to this view.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // Only drag with one finger; a pinch moves the image through onScale.
                if (!mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastTouchX, y - mLastTouchY);
                    keepImageInView();
                    setImageMatrix(mMatrix);
                }
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the dragging finger lifts, carry on with another one.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId) {
                    int newIndex = (index == 0) ? 1 : 0;
                    mActivePointerId = event.getPointerId(newIndex);
                    mLastTouchX = event.getX(newIndex);
                    mLastTouchY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                performClick();
                mActivePointerId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
