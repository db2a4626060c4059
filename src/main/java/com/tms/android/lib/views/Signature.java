package com.tms.android.lib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tms.android.lib.Util;

/**
 * A pad to sign on with a finger. Strokes are drawn in black; save() renders the pad's container
 * into a bitmap that getBitmap() then returns. The view fills its container (signLayout) whatever
 * layout size it is given; the other view is the screen that holds the pad.
 */
public class Signature extends View {

	private static final float STROKE_WIDTH = 5f;

	private final ViewGroup mSignLayout;
	private final View mParentView;
	private final Paint mPaint = new Paint();
	private final Path mPath = new Path();

	private Bitmap mBitmap;
	private boolean mHasDrawing = false;
	private float mLastX;
	private float mLastY;

	public Signature(Context context, AttributeSet attrs, ViewGroup signLayout, View parentView) {
		super(context, attrs);
		mSignLayout = signLayout;
		mParentView = parentView;

		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(STROKE_WIDTH);
	}

	/**
	 * True once a stroke has been drawn since the pad was created or cleared.
	 */
	public boolean hasDrawing() {
		return mHasDrawing;
	}

	/**
	 * Wipes the pad.
	 */
	public void clear() {
		mPath.reset();
		mHasDrawing = false;
		mBitmap = null;
		invalidate();
	}

	/**
	 * Renders the given view (the pad's container) into the bitmap returned by getBitmap(). Views
	 * not laid out yet are rendered at the pad's own size.
	 */
	public void save(View v) {
		View source = v != null ? v : this;
		int width = source.getWidth() > 0 ? source.getWidth() : getWidth();
		int height = source.getHeight() > 0 ? source.getHeight() : getHeight();
		if (width <= 0 || height <= 0) {
			Log.e(Util.getTag(), "Signature.save: nothing to save, the pad has no size.");
			mBitmap = null;
			return;
		}
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		canvas.drawColor(Color.WHITE);
		source.draw(canvas);
	}

	/**
	 * The bitmap made by the last save(), or null.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fill the container when it has a size; otherwise measure as usual.
		if (mSignLayout != null && mSignLayout.getWidth() > 0 && mSignLayout.getHeight() > 0) {
			setMeasuredDimension(mSignLayout.getWidth(), mSignLayout.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keep the screen behind from scrolling while signing.
				if (mParentView != null && mParentView.getParent() != null) {
					mParentView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				mPath.moveTo(x, y);
				mLastX = x;
				mLastY = y;
				return true;

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Replay the batched points so fast strokes stay smooth.
				int historySize = event.getHistorySize();
				for (int i = 0; i < historySize; i++) {
					mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				mPath.lineTo(x, y);
				if (Math.abs(x - mLastX) > 0 || Math.abs(y - mLastY) > 0 || event.getAction() == MotionEvent.ACTION_UP) {
					mHasDrawing = true;
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;

			default:
				return false;
		}
	}
}
