/*
 * A horizontal composite of a plain EditText and a search button for choosing thumb values through
 * ThumbListActivity. setThumbKind and setTitle store their values and also write them as "kind"
 * and "title" extras on the intent, which callers retrieve with getIntent and start themselves,
 * typically from the listener they give setButtonOnClickListener. Display mode hides the button
 * and blocks focus on the text. Search mode shows the button and lets the text take focus, and
 * edit mode behaves the same way. Saved state holds the title, whether the button was shown and
 * the text, while the children save nothing themselves.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.ThumbListActivity;

/**
 * This is used to search by dropdown thumb on activities
 */

@Deprecated
public class ThumbEdit extends LinearLayout {
    private EditText _text;            // Text View
    private ImageButton _button;       // Button to launch activity
    private OnClickListener listener;  // On Click Listener for Button
    private Intent i = new Intent();   // Intent for launching the search activity
    private String thumbKind;          // Kind of thumb data
    private String title;              // Title to give to view

    public ThumbEdit(Context context) {
        super(context);

        // The intent is the thumb list activity
        i.setClass(context.getApplicationContext(), ThumbListActivity.class);

        // The intent target is set before the children are built, the same as in the other
        // constructor.
        createChildControls(context);
    }

    public ThumbEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The intent is the thumb list activity
        i.setClass(context.getApplicationContext(), ThumbListActivity.class);

        createChildControls(context);
    }

    public String getThumbKind() {
        return thumbKind;
    }

    public void setThumbKind(String kind) {
        thumbKind = kind;
        // The extra is overwritten on each call, so the last kind set is the one the activity
        // receives.
        i.putExtra("kind", kind);
    }

    public void setTitle(String title) {
        this.title = title;
        // Stored both in the field, which is saved and restored, and in the intent extra.
        i.putExtra("title", title);
    }

    public String getText() {
        return _text.getText().toString();
    }

    public void setText(String str) {
        _text.setText(str);
    }

    public Intent getIntent() {
        return i;
    }

    public void setEditEnabled(boolean enabled) {
        _text.setEnabled(enabled);
    }

    public void setButtonEnabled(boolean enabled) {
        _button.setEnabled(enabled);
    }

    public void setFocusable(boolean enabled) {
        _button.setFocusable(enabled);
        _text.setFocusable(enabled);
        // The button never takes focus from a touch, so a tap clicks it; the text follows the flag
        // in touch mode too.
        _button.setFocusableInTouchMode(false);
        _text.setFocusableInTouchMode(enabled);
    }

    public void setEnabled(boolean enabled) {
        // Overridden so that both of the views that comprise this control
        // are enabled/disabled
        setEditEnabled(enabled);
        setButtonEnabled(enabled);
    }

    public void setButtonOnClickListener(OnClickListener listener) {
        this.listener = listener;
        _button.setOnClickListener(listener);
    }

    /**
     * Returns the button's listener, not a listener set on this layout.
     */
    public OnClickListener getOnClickListener() {
        return listener;
    }

    public EditText getEditText() {
        return _text;
    }

    public ImageButton getButton() {
        return _button;
    }

    public void setThumbVisible(boolean on) {
        if (!on) {
            // GONE rather than INVISIBLE, so the text takes the button's width.
            _button.setVisibility(View.GONE);
        } else {
            _button.setVisibility(View.VISIBLE);
        }
    }

    public void setDisplayMode() {
        setThumbVisible(false);
        _text.setFocusable(false);
        _text.setFocusableInTouchMode(false);
    }

    public void setSearchMode() {
        setThumbVisible(true);
        _text.setFocusable(true);
        _text.setFocusableInTouchMode(true);
    }

    public void setEditMode() {
        // Edit mode currently shows exactly the same state as search mode.
        setSearchMode();
    }

    public void setUpdateText() {
        if (!Util.isEmptyString(getText())) {
            // Keeps the part before the first " : ". For example, "AB : Long name" becomes "AB",
            // while text without the separator stays unchanged.
            String[] tokens = getText().split(" : ");
            _text.setText(tokens[0]);
        }
    }

    private void createChildControls(Context context) {
        // Set the view to transparent
        this.setBackgroundColor(getResources().getColor(R.color.full_alpha));

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Text View
        _text = new EditText(context);
        // Copies whatever tag this layout has during construction; later setTag calls on the
        // layout do not reach the child.
        _text.setTag(this.getTag());
        _text.setSingleLine();
        _text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // setRawInputType replaces the input type integer reported to the keyboard without
        // changing the display state set by the call above.
        _text.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _text.setImeOptions(-4);
        // Weight 1 lets the text take all width not used by the button.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        addView(_text, params);

        _button = new ImageButton(context);
        _button.setImageResource(R.drawable.ic_search_black_active);
        _button.setAdjustViewBounds(true);
        // An alpha of 65 out of 255 leaves the button background mostly transparent.
        _button.getBackground().setAlpha(65);

        _button.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
        buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());
        addView(_button, buttonParams);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // isShown is also false when this view or an ancestor is hidden at save time, in which
        // case the restored button is GONE.
        SavedState ss = new SavedState(superState, this.title, _button.isShown(), _text.getText().toString());

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        _text.setText(ss.getText());
        // Only the title field is restored; the intent's "title" extra is not rewritten here.
        this.title = ss.getTitle();

        if (ss.isButtonVisible()) {
            _button.setVisibility(View.VISIBLE);
        } else {
            _button.setVisibility(View.GONE);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray container) {
        // Freezes only this view's own state; the children are skipped, and their text and
        // visibility travel in SavedState.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray container) {
        super.dispatchThawSelfOnly(container);
    }

    protected static class SavedState extends BaseSavedState {
        private String title;              // Title to give to view
        private boolean isButtonVisible;   // Boolean for whether the button is visible or not
        private String text;               // Current text in the Edit

        /**
         * Read order must match writeToParcel: title, button visibility as an int of 1 or 0, then
         * text.
         */
        public SavedState(Parcel source) {
            super(source);
            this.title = source.readString();
            this.isButtonVisible = (source.readInt() == 1) ? true : false;
            this.text = source.readString();
        }

        public SavedState(Parcelable source, String title, boolean isButtonVisible, String text) {
            super(source);
            this.title = title;
            this.isButtonVisible = isButtonVisible;
            this.text = text;
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeString(title);
            destination.writeInt(isButtonVisible ? 1 : 0);
            destination.writeString(text);
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isButtonVisible() {
            return this.isButtonVisible;
        }

        public String getText() {
            return this.text;
        }

        /**
         * Android uses CREATOR to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }
}
