package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.tms.android.lib.Util;
import com.tms.android.lib.activities.ThumbListActivity;

/**
 * An edit box with a lookup ("thumb") button beside it. The button is a separate view of the
 * layout handed over with setThumbBox; it shows in edit and search modes and hides in display
 * mode. getIntent() is the picker to start from the button: ThumbListActivity with the "kind"
 * and "title" extras set by setThumbKind (CustomCityEdit points it at the city search instead).
 */
public class CustomThumbEdit extends CustomEdit {

	/**
	 * The picker intent. Callers add extras such as "param", "data" or "isMultiSelect".
	 */
	protected Intent mIntent = new Intent();

	private ImageButton mThumbBox;
	private OnClickListener mButtonOnClickListener;

	/** Set by setThumbVisible(false): the button then stays hidden whatever the mode. */
	private boolean mThumbHidden = false;

	public CustomThumbEdit(Context context) {
		this(context, null);
	}

	public CustomThumbEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The application context keeps the intent from holding on to the screen.
		mIntent.setClass(context.getApplicationContext(), ThumbListActivity.class);
	}

	public Intent getIntent() {
		return mIntent;
	}

	/**
	 * The lookup kind (for example "CUSTOMER") and the picker's title.
	 */
	public void setThumbKind(String kind, String title) {
		mIntent.putExtra("kind", kind);
		mIntent.putExtra("title", title);
	}

	/**
	 * Attaches the lookup button. A listener set earlier is moved onto it, and its visibility
	 * follows the current mode.
	 */
	public void setThumbBox(ImageButton thumbBox) {
		mThumbBox = thumbBox;
		if (mThumbBox != null) {
			if (mButtonOnClickListener != null) {
				mThumbBox.setOnClickListener(mButtonOnClickListener);
			}
			updateThumb();
		}
	}

	public void setButtonOnClickListener(OnClickListener listener) {
		mButtonOnClickListener = listener;
		if (mThumbBox != null) {
			mThumbBox.setOnClickListener(listener);
		}
	}

	/**
	 * Null until a listener was set, so callers can set one only once.
	 */
	public OnClickListener getButtonOnClickListener() {
		return mButtonOnClickListener;
	}

	public void setButtonEnabled(boolean enabled) {
		if (mThumbBox != null) {
			mThumbBox.setEnabled(enabled);
		}
	}

	/**
	 * false hides the button until true is passed, whatever the mode; true shows it again as far
	 * as the mode allows.
	 */
	public void setThumbVisible(boolean visible) {
		mThumbHidden = !visible;
		updateThumb();
	}

	/**
	 * Cuts an "id : description" text back to the id, as sent in update XML. "ABC : Acme" becomes
	 * "ABC".
	 */
	public void setUpdateText() {
		String text = getText().toString();
		if (!Util.isEmptyString(text)) {
			String[] tokens = text.split(" : ");
			setText(tokens[0]);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setButtonEnabled(enabled);
	}

	@Override
	public void setEditMode() {
		super.setEditMode();
		updateThumb();
	}

	@Override
	public void setDisplayMode() {
		super.setDisplayMode();
		updateThumb();
	}

	@Override
	public void setSearchMode() {
		super.setSearchMode();
		updateThumb();
	}

	/**
	 * Shows the button in edit and search modes unless it was hidden, and enables it with it.
	 */
	private void updateThumb() {
		if (mThumbBox == null) {
			return;
		}
		boolean show = !mThumbHidden && (mEditMode || mSearchMode);
		mThumbBox.setVisibility(show ? View.VISIBLE : View.GONE);
		mThumbBox.setEnabled(show);
	}
}
