/*
 * Turns the thumb-edit field into a city field whose intent targets CitySearchActivity. setCity
 * shows the city's text and, when the row given by setRow is a RowStop, copies the city's id,
 * name, state and zip code into it. Clicking outside search and edit modes opens a map for the
 * attached Geocodable, or requests geocoding when it has no latitude yet.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.tms.android.lib.Util;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.models.Geocodable;
import com.tms.android.lib.models.GeocodedPosition;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;

public class CustomCityEdit extends CustomThumbEdit {

	private RowCity mRowCity;
	private TableRow mTableRow;
	private Geocodable mGeocodable;

	public CustomCityEdit(Context context) {
		this(context, null);
	}

	public CustomCityEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		// mIntent comes from the superclass; only its target class is set here, using the
		// application context.
		mIntent.setClass(context.getApplicationContext(), CitySearchActivity.class);

		if (!isInEditMode()) {
			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					launchMap();
				}
			});
		}
	}

	@Override
	public Intent getIntent() {
		return this.mIntent;
	}
	
	public void setGeocodable(Geocodable geo) {
		mGeocodable = geo;
	}

	public RowCity getCity() {
		return this.mRowCity;
	}

	public void setCity(RowCity city) {
		mRowCity = city;
		// Clearing first means a null city leaves the field empty.
		this.setText("");
		if (city != null)
			this.setText(city.toString());
		// The row is only written for a non-null city, so clearing the city leaves the row's
		// earlier city values in place.
		setRowValues();
	}
	
	private void setRowValues() {
		if (mTableRow instanceof RowStop && mRowCity != null) {
			mTableRow.setString("city_id", mRowCity.getString("id"));
			mTableRow.setString("city_name", mRowCity.getString("name"));
			mTableRow.setString("state", mRowCity.getString("state_id"));
			mTableRow.setString("zip_code", mRowCity.getString("zip_code"));
		}
	}
	
	private void launchMap() {
		// mSearchMode and mEditMode come from the superclass; in either mode a click does nothing
		// here.
		if (!mSearchMode && !mEditMode) {

			// A non-empty latitude means the position is known and the map opens directly;
			// otherwise geocoding is requested and any exception message is shown as a toast.
			if (mGeocodable != null && !Util.isEmptyString(mGeocodable.getLatitude())) {
				GeocodedPosition.launchMap(getContext(), mGeocodable);
			} else if (mGeocodable != null) {
					Toast.makeText(getContext(), "Getting map position...", Toast.LENGTH_SHORT).show();
	
					try {
						GeocodedPosition.callGeocodeService(getContext(), mGeocodable);
					} catch (Exception ex) {
						Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
				
			} else {
				Toast.makeText(getContext(), "Could not get position information.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Storing the row does not copy anything into it; the city values are written on the next
	 * setCity call.
	 */
	public void setRow(TableRow row) {
		mTableRow = row;

	}
}
