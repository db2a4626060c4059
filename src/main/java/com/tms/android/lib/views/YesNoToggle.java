/*
 * Pairs two toggle buttons so that checking one unchecks the other, and mirrors each button's
 * checked state into a TableRow field keyed by the view's tag. Callers link the pair with
 * addCompanionToggle and then bind a row with setMasterRow, which loads the stored value and
 * clears the changed flag. Every checked-state change goes through the overridden setChecked,
 * which also recolours the background. It then pushes the opposite state to the companion through
 * setPreCheck, which stops there so the two buttons do not update each other forever.
 */
package com.tms.android.lib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;

public class YesNoToggle extends ToggleButton {

    /**
     * Set true by the checked-change listener on every state change, including changes pushed from
     * the companion; only setMasterRow and outside callers reset it.
     */
    private boolean mHasChanged = false;
    /**
     * While null, state changes are not written anywhere; once set, the view's tag must be
     * non-null because its string is the field key.
     */
    private TableRow mMasterRow = null;
    private YesNoToggle mCompanionToggle;

    public YesNoToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public YesNoToggle(Context context) {
        super(context, null);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YesNoToggle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YesNoToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Only the first call on each toggle takes effect, so a pair cannot be re-linked to a third
     * toggle. Passing null throws on the link-back call.
     */
    public void addCompanionToggle(YesNoToggle view) {
        if (mCompanionToggle == null) {
            mCompanionToggle = view;
            // link back; the null check above stops the recursion
            mCompanionToggle.addCompanionToggle(this);
        }

    }

    /**
     * A ToggleButton flips its own state before its click listener runs, so this turns a click on
     * an already checked button back to checked; only checking the companion can uncheck it.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {

            // a click always checks this toggle
            YesNoToggle.this.setChecked(true);

        } // end onClick(View v)
    };
    /**
     * Fires for changes from setChecked and setPreCheck alike, so the companion's row field is
     * also written when the pair switches over.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (mMasterRow != null)
                mMasterRow.setBoolean(getTag().toString(), isChecked());

            setHasChanged(true);

        }
    };

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setHasChanged(boolean newState) {
        mHasChanged = newState;
    }

    public boolean getHasChanged() {
        return mHasChanged;
    }

    /**
     * Exact, case-sensitive comparison with the text shown at the time of the call.
     */
    public boolean isYesButton() {
        return this.getText().equals("Yes");
    }

    /**
     * The setChecked call fires the listener, which writes the same value back and sets the
     * changed flag, so the flag is cleared only afterwards. The stored value defaults to false
     * when the key is absent, which checks the companion.
     */
    public void setMasterRow(TableRow tableRow) {
        mMasterRow = tableRow;
        this.setChecked(mMasterRow.getBoolean(getTag().toString(), false));
        this.setHasChanged(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            this.setTextColor(Util.getTextColorPrimary(getContext()));
        } else {
            this.setTextColor(Util.getTextColorDisabled(getContext()));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Example: checked=true gives this button the accent colour and its companion
        // checked=false with the button colour.
        this.setBackgroundColor(getBooleanColor(checked));

        // set companion to the opposite state
        if (mCompanionToggle != null)
            mCompanionToggle.setPreCheck(!checked);
    }

    /**
     * Sets state and colour without touching the companion, which ends the mutual update that
     * setChecked starts.
     */
    private void setPreCheck(boolean checked) {
        // bypass the companion update in setChecked
        super.setChecked(checked);
        this.setBackgroundColor(getBooleanColor(checked));
    }

    private int getBooleanColor(boolean yesNo) {
        return yesNo
                ? getResources().getColor(R.color.colorAccent)
                : getResources().getColor(R.color.colorButton);
    }
}
