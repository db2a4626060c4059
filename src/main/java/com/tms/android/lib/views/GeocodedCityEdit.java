/*
 * A horizontal composite of a GeocodedEdit text field and a search image button, used to show or
 * pick a city and to open a map for an attached Geocodable. setSearchMode, setDisplayMode and
 * setUpdateMode set text colour, button visibility and whether a tap on the text opens the map.
 * Only display mode, where the button is hidden, reaches the map. setCity shows the city's text
 * and copies its fields into the row given by setRow, so setRow must be called first. Saved state
 * carries the text, both mode flags, geo and city, while the child views save nothing of their
 * own.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.models.Geocodable;
import com.tms.android.lib.models.GeocodedPosition;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;

/**
 * Ui element class that reflects a latitude/longitude edit text
 */

@Deprecated
public class GeocodedCityEdit extends LinearLayout {

    protected Context context;
    protected EditText _text;
    protected ImageButton _button;
    protected AttributeSet attrs;             // Passed along to GeocodedEdit
    protected View.OnClickListener listener;  // On Click Listener for Button
    /**
     * Row that receives the city's fields in setRowValues; only a RowStop is written to.
     */
    private TableRow row;
    protected Geocodable geo; // Geocodable for GeocodedEdit
    /**
     * Currently chosen city, set by setCity or restored from saved state; null means none.
     */
    protected RowCity city;

    protected Intent i = new Intent();          // Intent for launching the search activity
    protected boolean searchMode;               // Boolean for search mode
    /**
     * True only after setUpdateMode; while set, the button is visible and launchMap does nothing.
     */
    protected boolean updateMode;

    public GeocodedCityEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;

        // The intent is the search activity
        i.setClass(context.getApplicationContext(), CitySearchActivity.class);

        // attrs must already be stored at this point, because createChildControls passes it to the
        // GeocodedEdit child.
        createChildControls(context);
    }

    public String getText() {
        return _text.getText().toString();
    }

    public void setText(String text) {
        _text.setText(text);
    }

    /**
     * Returns the same intent object each time; it already targets CitySearchActivity, and callers
     * may add extras before starting it.
     */
    public Intent getIntent() {
        return i;
    }

    public void setEditEnabled(boolean enabled) {
        _text.setEnabled(enabled);
    }

    public void setEditFocusable(boolean enabled) {
        _text.setFocusable(enabled);
    }

    public void setButtonEnabled(boolean enabled) {
        _button.setEnabled(enabled);
    }

    /**
     * Applies the flag to both children without calling super, so this layout's own focusability
     * is left unchanged.
     */
    public void setFocusable(boolean enabled) {
        _button.setFocusable(enabled);
        _text.setFocusable(enabled);
    }

    public void setEnabled(boolean enabled) {
        // Overridden so that both of the views that comprise this control
        // are enabled/disabled
        setEditEnabled(enabled);
        // super.setEnabled is never called, so the layout's own enabled state stays as it was.
        setButtonEnabled(enabled);
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        // Kept in a field so getButtonOnClickListener can hand the same listener back.
        this.listener = listener;
        _button.setOnClickListener(listener);
    }

    public OnClickListener getButtonOnClickListener() {
        return listener;
    }

    public EditText getEditText() {
        return _text;
    }

    public void setCity(RowCity rowCity) {
        city = rowCity;
        // The text is cleared first, so a null city leaves the field empty instead of showing the
        // previous city.
        _text.setText("");

        if (city != null) {
            _text.setText(city.toString());
        }

        // Runs even for a null city, but setRowValues then writes nothing.
        setRowValues();
    }

    public RowCity getCity() {
        return city;
    }

    public void setSearchMode() {
        // Search mode: black text, no button, and taps on the text are ignored by launchMap.
        searchMode = true;
        updateMode = false;
        _text.setTextColor(Color.BLACK);
        _button.setVisibility(View.GONE);
    }

    public void setDisplayMode() {
        searchMode = false;
        updateMode = false;
        // The link colour marks the text as tappable; this is the only mode in which a tap opens
        // the map.
        _text.setTextColor(context.getResources().getColor(R.color.link_blue));
        _button.setVisibility(View.GONE);
    }

    public void setUpdateMode() {
        searchMode = false;
        updateMode = true;
        _text.setTextColor(Color.BLACK);
        _button.setVisibility(View.VISIBLE);
        // In update mode the text no longer takes focus from a touch, so picking a city goes
        // through the visible button.
        _text.setFocusableInTouchMode(false);
    }

    public void setGeocodable(Geocodable geo) {
        this.geo = geo;
    }

    /**
     * If geo already has a latitude, the map opens directly. If geo exists without one, the
     * geocode service is called and any exception message is shown as a toast. With no geo, the
     * user is told position information is unavailable.
     */
    private void launchMap() {
        // Launch the map activity
        if (!searchMode && !updateMode) {
            // isShown is false when the button is GONE, and also when this view or an ancestor is
            // hidden.
            if (!_button.isShown()) {
                if (geo != null && !Util.isEmptyString(geo.getLatitude())) {
                    GeocodedPosition.launchMap(context, geo);
                } else if (geo != null) {
                    Toast.makeText(context, "Getting map position...", Toast.LENGTH_SHORT).show();
                    try {
                        GeocodedPosition.callGeocodeService(context, geo);
                    } catch (Exception ex) {
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Could not get position information.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected void createChildControls(Context context) {
        // Set the view to transparent
        this.setBackgroundColor(getResources().getColor(R.color.full_alpha));
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Text View
        _text = new GeocodedEdit(context, attrs);
        _text.setId(Util.generateViewId());
        _text.setSingleLine();
        _text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // setRawInputType replaces the input type integer reported to the keyboard without
        // changing the display state set by the call above.
        _text.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Weight 1 lets the text take all width not used by the button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        addView(_text, params);

        // This replaces the click listener GeocodedEdit installs in its constructor, so taps
        // follow this class's mode checks rather than calling Util.launchMap directly.
        _text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMap();
            }
        });

        _button = new ImageButton(context);
        _button.setId(Util.generateViewId());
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
        // The children are not saved individually (see dispatchSaveInstanceState), so the text is
        // carried inside SavedState.
        SavedState ss = new SavedState(superState, _text.getText().toString(), searchMode, updateMode, geo, city);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState above.
        SavedState ss = (SavedState) state;

        // Immediately after restoring, we have to reset the onclick listener
        // to the onClick
        super.onRestoreInstanceState(ss.getSuperState());
        _text.setText(ss.getText());
        searchMode = ss.isSearchMode();
        updateMode = ss.isUpdateMode();
        geo = ss.getGeo();
        // Only the fields are restored; text colour and button visibility are not reapplied here.
        city = ss.getCity();

        _text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMap();
            }
        });
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view's own state; children are skipped, and their text travels in
        // SavedState instead.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    public void setRow(TableRow row) {
        this.row = row;
    }

    private void setRowValues() {
        // Only RowStop rows are filled. For example, the city's "state_id" value is stored under
        // the row key "state".
        if (row instanceof RowStop && city != null) {
            row.setString("city_id", city.getString("id"));
            row.setString("city_name", city.getString("name"));
            row.setString("state", city.getString("state_id"));
            row.setString("zip_code", city.getString("zip_code"));
        }
    }

    /**
     * The parcel order must match between the Parcel constructor and writeToParcel: text,
     * searchMode as an int, updateMode as an int, geo, then city.
     */
    protected static class SavedState extends BaseSavedState {
        private String text;
        private boolean searchMode;
        private boolean updateMode;
        private Geocodable geo;
        private RowCity city;

        public SavedState(Parcelable superState, String text, boolean searchMode, boolean updateMode,
                          Geocodable geo, RowCity city) {
            super(superState);
            this.text = text;
            this.searchMode = searchMode;
            this.updateMode = updateMode;
            this.geo = geo;
            this.city = city;
        }

        public SavedState(Parcel source) {
            super(source);
            this.text = source.readString();
            // Booleans are stored as ints, 1 for true and 0 for false, mirroring writeToParcel.
            this.searchMode = (source.readInt() == 1) ? true : false;
            this.updateMode = (source.readInt() == 1) ? true : false;
            this.geo = (Geocodable) source.readSerializable();
            this.city = (RowCity) source.readSerializable();
        }

        public String getText() {
            return text;
        }

        public boolean isSearchMode() {
            return searchMode;
        }

        public boolean isUpdateMode() {
            return updateMode;
        }

        public Geocodable getGeo() {
            return geo;
        }

        public RowCity getCity() {
            return city;
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeString(text);
            destination.writeInt(isSearchMode() ? 1 : 0);
            destination.writeInt(isUpdateMode() ? 1 : 0);
            // geo and city are written through Java serialization, so their types must be
            // Serializable.
            destination.writeSerializable(geo);
            destination.writeSerializable(city);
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
