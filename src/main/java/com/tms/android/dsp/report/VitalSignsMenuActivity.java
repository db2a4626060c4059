/*
 * Shows a menu with two vital-signs buttons, colors them alike, and wires each one to open its
 * profile screen. A button is hidden instead when the screen-access metadata is loaded and denies
 * its screen. The layout must be set before ButterKnife.bind, because the generated binder finds
 * the buttons in it. Pressing back returns to LoadMaster rather than to whatever was below this
 * menu.
 */
package com.tms.android.dsp.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.SubMenuButton;

public class VitalSignsMenuActivity extends LmeActivity {
	
	/**
	 * Filled in by the generated view binder during ButterKnife.bind; null before that call.
	 */
	@Bind(R.id.assetvitalSigns) SubMenuButton btnVitalSigns;
	@Bind(R.id.brokerageVitalSigns) SubMenuButton btnBrokerageVitalSigns;
	
	// Functional area of this screen
	public final String functionalArea = "R";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_vital_signs_menu, Boolean.FALSE, functionalArea);
		ButterKnife.bind(this);
		
		// Set menu button colors
		int vitalsignsColor = getResources().getColor(R.color.appBarColorRapidAlertVitalSigns);
		
		btnVitalSigns.setIcon(R.attr.menuIconVitalSign);
		btnVitalSigns.setBackgroundColor(vitalsignsColor);
		btnVitalSigns.setTextColor(Color.WHITE);
		
		btnBrokerageVitalSigns.setIcon(R.attr.menuIconBrokVitalSign);
		btnBrokerageVitalSigns.setBackgroundColor(vitalsignsColor);
		btnBrokerageVitalSigns.setTextColor(Color.WHITE);
		
		// Set behavior of the buttons
		final Intent intent = new Intent();
		
		// Check screen access roles
		// if no access hide button
		if (ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDailySnapshot")) {
			// Hidden only when the metadata exists and refuses this screen; with no metadata
			// loaded, the button stays visible and clickable.
			btnVitalSigns.setVisibility(View.GONE);
		} else {
			btnVitalSigns.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both listeners share one Intent, so the target class is set on every click;
					// setting it once outside would send both buttons to the same screen.
					intent.setClass(getApplicationContext(), DailySnapshotProfileActivity.class);
					startActivity(intent);
				}
			});
		}
		
		if (ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot")) {
			btnBrokerageVitalSigns.setVisibility(View.GONE);
		} else {
			btnBrokerageVitalSigns.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent.setClass(getApplicationContext(), DailyBrokProfileActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// Default back handling runs first, then LoadMaster is started; CLEAR_TOP brings an
		// existing LoadMaster forward and drops the activities above it instead of stacking a new
		// copy.
		super.onBackPressed();
		
		// Take user back to LoadMaster when they press the back button
		Intent intent = new Intent(this, LoadMaster.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
