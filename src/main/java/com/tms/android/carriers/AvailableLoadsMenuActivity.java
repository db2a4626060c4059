/*
 * Menu screen with two buttons that both open AvailableLoadsSearch. The only difference is the
 * boolean extra "isStateSearch": true for state search, false for ship radius.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.lib.views.SubMenuButton;

public class AvailableLoadsMenuActivity extends LmeCarrierActivity {

	public final String functionalArea = "D";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent class's three-argument setContentView receives the "D" area code.
		setContentView(R.layout.activity_available_loads_menu, false, functionalArea);

		SubMenuButton btnStateSearch = (SubMenuButton) findViewById(R.id.btnStateSearch);
		btnStateSearch.setIcon(R.attr.menuIconMap);

		SubMenuButton btnShipRadius = (SubMenuButton) findViewById(R.id.btnShipRadius);
		btnShipRadius.setIcon(R.attr.menuIconPosition);

		// Both listeners share one Intent. Each click overwrites the extra just before starting
		// the Activity, so the last value set always wins.
		final Intent searchIntent = new Intent();
		searchIntent.setClass(getApplicationContext(),
				AvailableLoadsSearch.class);

		btnStateSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchIntent.putExtra("isStateSearch", Boolean.TRUE);
				startActivity(searchIntent);
			}
		});

		btnShipRadius.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchIntent.putExtra("isStateSearch", Boolean.FALSE);
				startActivity(searchIntent);
			}
		});
	}
}
