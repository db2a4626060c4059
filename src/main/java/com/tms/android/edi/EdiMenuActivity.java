/*
 * Shows the EDI menu with two colored buttons that both open EdiSearchActivity. The
 * express-profile button passes "isExpressSearch" true and the manual-search button passes false.
 * The layout is set before ButterKnife.bind so the bound buttons exist. Pressing back returns to
 * LoadMaster.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.SubMenuButton;

public class EdiMenuActivity extends LmeActivity {
	
	@Bind(R.id.btnUseExpressProfile) SubMenuButton btnUseExpressProfile;
	@Bind(R.id.btnSearchManually)    SubMenuButton btnSearchManually;

	// Functional area of this screen
	public final String functionalArea = "E";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edi_menu, Boolean.FALSE, functionalArea);
		ButterKnife.bind(this);
			
		// Set menu button colors
		int ediColor = getResources().getColor(R.color.appBarColorEDI);
		
		btnUseExpressProfile.setIcon(R.attr.menuIconExpress);
		btnUseExpressProfile.setBackgroundColor(ediColor);
		btnUseExpressProfile.setTextColor(Color.WHITE);
		
		btnSearchManually.setIcon(R.attr.menuIconSearch);
		btnSearchManually.setBackgroundColor(ediColor);
		btnSearchManually.setTextColor(Color.WHITE);
		
		// Set behavior of the buttons
		final Intent intentSearch = new Intent();

		// Both listeners reuse one Intent. Each click overwrites the "isExpressSearch" extra
		// before starting, so the flag matches the button just pressed.
		intentSearch.setClass(getApplicationContext(), EdiSearchActivity.class);
		
		btnUseExpressProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intentSearch.putExtra("isExpressSearch", true);
				startActivity(intentSearch);
			}
		});

		btnSearchManually.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intentSearch.putExtra("isExpressSearch", false);
				startActivity(intentSearch);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Take user back to LoadMaster when they press the back button
		Intent intent = new Intent(this, LoadMaster.class);
		// CLEAR_TOP brings an existing LoadMaster forward and drops the activities above it, and
		// finish then removes this menu.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
