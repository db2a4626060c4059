/*
 * Draws a divider after each RecyclerView child and reserves the same space for it. The
 * constructor reads the theme's listDivider drawable once, falling back to a ColorDrawable.
 * getItemOffsets adds thickness() below each item for a vertical list, or to its right for a
 * horizontal one, and onDraw paints the drawable into that gap. The orientation picks which
 * intrinsic size is the thickness and which draw routine runs.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android:listDivider) between the rows of a RecyclerView, below
 * each row for a vertical list and to the right of each item for a horizontal one. The
 * orientation is LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * There is a single attribute, so index 0 below is listDivider.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

	/** Used when the theme gives no divider: a 1-pixel light grey line. */
	private static final int FALLBACK_COLOR = 0x1F000000;

	private final Drawable mDivider;
	private int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		Drawable divider = a.getDrawable(0);
		// The TypedArray is pooled and has to be recycled once the drawable has been read.
		a.recycle();
		mDivider = divider != null ? divider : new ColorDrawable(FALLBACK_COLOR);
		setOrientation(orientation);
	}

	public void setOrientation(int orientation) {
		// Only 0 and 1 are accepted; any other value throws, also when it comes through the
		// constructor.
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("Invalid orientation: " + orientation);
		}
		mOrientation = orientation;
	}

	private int thickness() {
		// A drawable without an intrinsic size, such as the ColorDrawable fallback, reports -1, so
		// the thickness becomes 1 pixel.
		int size = mOrientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
		return size > 0 ? size : 1;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	private void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider follows translationY so it moves with an animating row; for example,
			// bottom 120, margin 8 and no translation with a 1-pixel divider draw rows 128 to 129.
			final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			mDivider.setBounds(left, top, right, top + thickness());
			mDivider.draw(c);
		}
	}

	private void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
			mDivider.setBounds(left, top, left + thickness(), bottom);
			mDivider.draw(c);
		}
	}

	/**
	 * Leaves room for the divider after each item.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			// These offsets use the same thickness as the drawing code, so each divider lands in
			// the gap that was reserved for it.
			outRect.set(0, 0, 0, thickness());
		} else {
			outRect.set(0, 0, thickness(), 0);
		}
	}
}
