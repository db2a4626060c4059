/*
 * Gives carrier screens their shared shell. It swaps in the carrier drawer layout before the
 * parent builds the view, then attaches the navigation drawer to that layout. It also wires a
 * toolbar toggle so that opening the drawer dismisses the soft keyboard.
 */
package com.tms.android.drivers;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tms.android.R;
import com.tms.android.carriers.CarrierNavigationDrawer;
import com.tms.android.lib.activities.LmeActivity;

public class LmeCarrierActivity extends LmeActivity
{
	@Override
	public void setContentView(int layoutResID, boolean showTabs, String functionalArea)
	{
		// Set before the super call so the parent builds the carrier layout; the cast to
		// DrawerLayout below depends on this layout's root being a DrawerLayout.
		mRootResourceId = R.layout.activity_carrier_base;

		super.setContentView(layoutResID, showTabs, functionalArea);

		DrawerLayout drawerLayout = (DrawerLayout)mRootView;
		CarrierNavigationDrawer navigationDrawerFragment = (CarrierNavigationDrawer)drawerLayout.findViewById(R.id.navigation_view);

		navigationDrawerFragment.setDrawerLayout(drawerLayout);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				InputMethodManager inputMethodManager = (InputMethodManager)LmeCarrierActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
				super.onDrawerOpened(drawerView);
			}
		};
		drawerLayout.setDrawerListener(actionBarDrawerToggle);
		// Matches the toggle icon to the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();
	}
}
