/*
 * Shows the utilities menu, whose application-locks button opens LockManagerActivity. The button
 * is styled with the utilities app-bar colour, white text and a lock icon. It is hidden when the
 * screen check refuses the lock manager panel.
 */
package com.tms.android.sysadmin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.SubMenuButton;

public class UtilitiesMenuActivity extends LmeActivity {

	@Bind(R.id.toolbar) Toolbar mToolbar;
	@Bind(R.id.btnApplicationLocks) SubMenuButton btnApplicationLocks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utilities_menu);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		int optionsColor = this.getResources().getColor(R.color.appBarColorUtilities);
		
		btnApplicationLocks.setIcon(R.attr.menuIconLock);
		btnApplicationLocks.setBackgroundColor(optionsColor);
		btnApplicationLocks.setTextColor(Color.WHITE);
		
		// --------------------------------------------
		// Setup button on-click listeners
		final Intent intent = new Intent();

		// When isScreenAllowed returns false only visibility changes; the click listener below is
		// still attached.
		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.lib.PanelLockManager"))
		{
			btnApplicationLocks.setVisibility(View.GONE);
		}
		
		btnApplicationLocks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// One Intent is reused for every click; setClass just retargets it, so each click
				// starts LockManagerActivity again.
				intent.setClass(getApplicationContext(), LockManagerActivity.class);
				UtilitiesMenuActivity.this.startActivity(intent);
			}
		});		
	}
}
