package com.tms.android.lib;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tms.android.lib.activities.LmeActivity;

/**
 * Base of the office user's screens: an LmeActivity whose base layout sits in a DrawerLayout
 * with the UserNavigationDrawer, opened from the toolbar's menu button, to jump between the
 * modules the user may use.
 */
public class LmeUserActivity extends LmeActivity {

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	private UserNavigationDrawer mUserNavigationDrawer;

	@Override
	public void setContentView(int layoutResID, boolean hasTabs, String functionalArea) {
		// Must be set before super.setContentView, which inflates this root and expects in it
		// everything activity_base holds.
		mRootResourceId = R.layout.activity_lme_user;

		super.setContentView(layoutResID, hasTabs, functionalArea);

		mDrawerLayout = (DrawerLayout) mRootView;
		mUserNavigationDrawer = (UserNavigationDrawer) mDrawerLayout.findViewById(R.id.navigation_view);
		mUserNavigationDrawer.setDrawerLayout(mDrawerLayout);

		mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
				R.string.openDrawer, R.string.closeDrawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				// The keyboard would cover the drawer.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
				super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
		mActionBarDrawerToggle.syncState();
	}

	/**
	 * Back closes an open drawer before it leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}
