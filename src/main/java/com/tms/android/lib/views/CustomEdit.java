/*
 * An AppCompat edit text with three modes, edit, display and search, tracked by two flags; each
 * mode is applied by enabling or disabling the box and recolouring its text and background
 * underline. setText and setOnClickListener re-apply the current mode, so a box with a click
 * listener and text behaves as a link. In edit mode that link stays touch-focusable in the primary
 * colour, and in display mode it is enabled but not focusable, in the link colour. Subclasses
 * override setEditMode and setDisplayMode, and the base class calls those overrides whenever it
 * re-applies the mode.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import com.tms.android.lib.Util;

public class CustomEdit extends AppCompatEditText
{
	/**
	 * A new box starts in edit mode with search off.
	 */
	protected boolean mEditMode = Boolean.TRUE;
	protected boolean mSearchMode = Boolean.FALSE;

	/**
	 * Kept so that the mode methods know whether the box should act as a link.
	 */
	private OnClickListener mOnClickListener;

	public CustomEdit(Context context)
	{
		super(context);
	}

	public CustomEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (enabled) {
			this.setTextColor(Util.getTextColorPrimary(getContext()));
			this.setUnderlineColor(Util.getTextColorPrimary(getContext()));
		}
		else {
			this.setTextColor(Util.getTextColorDisabled(getContext()));
			this.setUnderlineColor(Util.getTextColorDisabled(getContext()));
		}
	}

	public Object getParentTag()
	{
		// Requires a parent that is a View; the cast fails for any other parent.
		return ((View)this.getParent()).getTag();
	}

	/**
	 * Only calls with a String argument reach this overload and re-apply the mode.
	 */
	public void setText(String text)
	{
		super.setText(text);

		this.invalidateEditMode();
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		super.setOnClickListener(l);

		mOnClickListener = l;

		this.invalidateEditMode();
	}

	protected void invalidateEditMode()
	{
		// The search flag is tested first because setSearchMode also leaves mEditMode true.
		if (mSearchMode)
			this.setSearchMode();
		else if (mEditMode) {
			this.setEditMode();
		} else {
			this.setDisplayMode();
		}
	}

	public void setEnabledMode(boolean enabled)
	{
		if (enabled)
			this.setEditMode();
		else
			this.setDisplayMode();
	}

	public void setSearchedMode(boolean enabled)
	{
		if (enabled) {
			this.setSearchMode();
		} else {
			this.setDisplayMode();
		}
	}

	public void setEditMode()
	{
		mEditMode = Boolean.TRUE;
		mSearchMode = Boolean.FALSE;
		this.setEnabled(Boolean.TRUE);
		this.setSelectAllOnFocus(Boolean.TRUE);

		if (mOnClickListener != null) {
			// Link styling needs text; an empty box with a listener only becomes focusable by
			// touch.
			if (!Util.isEmptyString(this.getText().toString()))
				this.setLinkEditMode();
			else
				this.setFocusableInTouchMode(Boolean.TRUE);
		}
	}

	public void setDisplayMode()
	{
		mEditMode = Boolean.FALSE;
		mSearchMode = Boolean.FALSE;
		this.setEnabled(Boolean.FALSE);
		this.setSelectAllOnFocus(Boolean.FALSE);

		if (mOnClickListener != null) {
			if (!Util.isEmptyString(this.getText().toString()))
				this.setLinkDisplayMode();
		}
	}

	public void setSearchMode()
	{
		// setEditMode clears mSearchMode, so the flag must be set after it.
		setEditMode();
		mSearchMode = Boolean.TRUE;
	}

	public void setLinkEditMode()
	{
		setFocusableInTouchMode(Boolean.TRUE);
		this.setTextColor(Util.getTextColorPrimary(getContext()));
		this.setUnderlineColor(Util.getTextColorPrimary(getContext()));
	}

	public void setLinkDisplayMode()
	{
		this.setEnabled(Boolean.TRUE); // must be enabled, or no clickeable!
		this.setFocusableInTouchMode(Boolean.FALSE);
		this.setClickable(Boolean.TRUE); // must be clickable, or the dang thing won't cause the popup!
		this.setTextColor(Util.getTextColorLink(getContext()));
		this.setUnderlineColor(Util.getTextColorDisabled(getContext()));
	}

	/**
	 * Sets the color of the background "underline" for this edit box
	 * @param color New color
	 */
	private void setUnderlineColor(int color) {
		Drawable d = getBackground();
		// The background is copied through its constant state, and only the copy gets the colour
		// filter. A background is required, since getBackground's result is used without a null
		// check.
		Drawable nd = d.getConstantState().newDrawable();
		nd.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		this.setBackground(nd);
	}
}
