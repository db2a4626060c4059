package com.tms.android.general;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A GridLayout that moves GONE children behind the visible ones before each layout. Order is kept
 * within each group: A, B (GONE), C becomes A, C, B.
 */
public class ReflowGridLayout extends GridLayout
{

	View []mChild = null;

	public ReflowGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ReflowGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ReflowGridLayout(Context context) {
		this(context, null);
	}

	private void arrangeElements() {
		/* Fetch the children in this layout */
		mChild = new View[getChildCount()];
		for(int i = 0; i < getChildCount(); i++)
			mChild[i] = getChildAt(i);
		/* Remove all the views */
		removeAllViews();
		/* Add nodes that are visible */
		for(int i = 0; i < mChild.length; i++) {
			if(mChild[i].getVisibility() != View.GONE) {
				addView(mChild[i]);
			}
		}
		/* Append nodes that are GONE at the end */
		for(int i = 0; i < mChild.length; i++) {
			if(mChild[i].getVisibility() == View.GONE) {
				addView(mChild[i]);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The reorder must run before super.onLayout so this pass places children in the new
		// order.
		arrangeElements();
		super.onLayout(changed, l, t, r, b);
	}

}
