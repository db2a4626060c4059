/*
 * Base activity that wraps every screen's layout in a shared shell with toolbar, tab strip,
 * floating button and progress bar, colors the app bar and status bar by a one-letter functional
 * area code, and shows snackbar banners for offline state and push notifications. onCreate must
 * run first: it picks the shell layout and captures the window that setContentView and the status
 * bar methods then use. Connectivity is rechecked on each resume, and the static
 * ContextWrapper.META row metadata is carried through saved instance state so it survives the
 * activity being recreated.
 */
package com.tms.android.lib.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMetaData;

public class LmeActivity extends AppCompatActivity  {
	public static Bus sBus;

	/**
	 * Creates the bus on the first call and returns the same instance afterwards;
	 * ThreadEnforcer.ANY lets it be used from any thread, not only the main one.
	 */
	public static Bus getBusInstance() {
		if (sBus == null) {
			sBus = new Bus(ThreadEnforcer.ANY);
		}
		return sBus;
	}

	protected ViewGroup mRootView;
	/**
	 * Layout that wraps each screen; onCreate sets it and setContentView inflates it, so it must
	 * be set before that call.
	 */
	protected int mRootResourceId;
	protected FloatingActionButton mFloatingActionButton;
	protected Toolbar mToolbar;
	protected TabLayout mTabLayout;
	protected ProgressBar mProgressBar;
	/**
	 * True when the last updateOfflineIndicator call found an active network that is connected or
	 * connecting.
	 */
	public boolean mIsConnected;
	/**
	 * Set only when the offline snackbar is shown; it stays false while disconnected if the root
	 * view does not exist yet.
	 */
	boolean mIsOffline = false;
	private Snackbar offLineIndicator = null;
	private Snackbar pushNotificationBanner = null;
	/**
	 * Captured in onCreate; the status bar code on API 23 and above dereferences it.
	 */
	private Window mWindow;

	/**
	 * Single-letter functional area codes; setAppBarColorForFunctionalArea maps each to an app bar
	 * color, and any other value gets the Utilities color.
	 */
	public static final String FUNCTIONALAREA_UTILITIES = "U";
	public static final String FUNCTIONALAREA_DISPATCH = "D";
	public static final String FUNCTIONALAREA_CUSTOMER = "C";
	public static final String FUNCTIONALAREA_MOBILECOMM = "O";
	public static final String FUNCTIONALAREA_MASTERFILE = "M";
	public static final String FUNCTIONALAREA_EDI = "E";
	public static final String FUNCTIONALAREA_RAPIDALERTVITALSIGNS = "R";


	@Override
	@Deprecated
	public void setContentView(int layoutResID) {
		// Uses no tabs and the Utilities color.
		setContentView(layoutResID, Boolean.FALSE, FUNCTIONALAREA_UTILITIES);
	}

	@Deprecated
	public void setContentView(int layoutResID, boolean hasTabs) {
		setContentView(layoutResID, hasTabs, FUNCTIONALAREA_UTILITIES);
	}

	@CallSuper
	public void setContentView(int layoutResID, boolean hasTabs, String functionalArea) {
		// Inflates the shell layout with no parent, then inflates the screen's own layout into the
		// shell's activity_content frame, so subclasses get one view tree holding both.
		mRootView = (ViewGroup) getLayoutInflater().inflate(mRootResourceId, null);
		FrameLayout activityContainer = (FrameLayout) mRootView.findViewById(R.id.activity_content);
		getLayoutInflater().inflate(layoutResID, activityContainer, true);
		super.setContentView(mRootView);

		mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
		mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
		// The shell's toolbar becomes the action bar, so title and menu calls land on it.
		setSupportActionBar(mToolbar);
		if(hasTabs) {
			final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
			// With tabs, the toolbar scrolls away with the content and returns as soon as
			// scrolling reverses, leaving the tab strip in place.
			params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		}
		else {
			mTabLayout.setVisibility(View.GONE);
		}
		mFloatingActionButton = (FloatingActionButton) mRootView.findViewById(R.id.fab);

		// The shell may lack a fab; when present it starts hidden until a subclass shows it.
		if (mFloatingActionButton != null) {
			mFloatingActionButton.setVisibility(View.GONE);
		}
		setAppBarColorForFunctionalArea(functionalArea);

		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		// Checks connectivity now that mRootView exists, since the offline banner needs a view to
		// attach to.
		updateOfflineIndicator();
	}

	public void setAppBarColorForFunctionalArea(String functionalArea) {
		Log.d(Util.getTag(), getLocalClassName() + ".setAppBarColorForFunctionalArea() called with: " + "functionalArea = [" + functionalArea + "]");
		int functionColor;

		// A null area throws NullPointerException in this switch on a String. Example: "D" gives
		// the Dispatch color, while "X" falls to default and gives the Utilities color.
		switch(functionalArea) {
			case FUNCTIONALAREA_DISPATCH:
				functionColor = getResources().getColor(R.color.appBarColorDispatch);
				break;
			case FUNCTIONALAREA_CUSTOMER:
				functionColor = getResources().getColor(R.color.appBarColorCustomer);
				break;
			case FUNCTIONALAREA_MASTERFILE:
				functionColor = getResources().getColor(R.color.appBarColorMasterFiles);
				break;
			case FUNCTIONALAREA_MOBILECOMM:
				functionColor = getResources().getColor(R.color.appBarColorMobileComm);
				break;
			case FUNCTIONALAREA_RAPIDALERTVITALSIGNS:
				functionColor = getResources().getColor(R.color.appBarColorRapidAlertVitalSigns);
				break;
			case FUNCTIONALAREA_EDI:
				functionColor = getResources().getColor(R.color.appBarColorEDI);
				break;
			case FUNCTIONALAREA_UTILITIES:
			default:
				functionColor = getResources().getColor(R.color.appBarColorUtilities);
				break;
		}
		mToolbar.setBackgroundColor(functionColor);
		mTabLayout.setBackgroundColor(functionColor);
		// On API 23 and above a visible toolbar sets the status bar to the same color and clears
		// the light-status-bar flag so icons draw light over it; a hidden toolbar reverts to the
		// pale gray bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(mToolbar.getVisibility() == View.GONE){
				resetStatusBarColor();
			}
			else{
				int flags = mWindow.getDecorView().getSystemUiVisibility();
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				mWindow.getDecorView().setSystemUiVisibility(flags);
				mWindow.setStatusBarColor(functionColor);
			}
		}
	}

	public void resetStatusBarColor(){

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int flags = mWindow.getDecorView().getSystemUiVisibility();
			// XOR only when the flag is clear, so the result always has dark icons over the pale
			// gray bar and the other flags are left as they were.
			if((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR){
				mWindow.getDecorView().setSystemUiVisibility(flags ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			mWindow.setStatusBarColor(getColor(R.color.statusBarPaleGray));
		}

	}

	public void setBrandedMenuStatusBarColor(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int flags = mWindow.getDecorView().getSystemUiVisibility();
			// The inverse of resetStatusBarColor: XOR clears the flag only when set, giving light
			// icons over a black bar.
			if((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
				mWindow.getDecorView().setSystemUiVisibility(flags ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			mWindow.setStatusBarColor(getColor(R.color.black));
		}
	}

	public void updateOfflineIndicator() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		mIsConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		if (!mIsConnected && mRootView != null) {
			mIsOffline = true;
			// Each offline check makes a new indefinite snackbar; its Refresh action reruns this
			// method, which shows another banner if still offline or dismisses and clears the
			// stored one once connected.
			offLineIndicator = Snackbar.make(mRootView, "Offline - check signal", Snackbar.LENGTH_INDEFINITE);
			offLineIndicator.setAction("Refresh", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateOfflineIndicator();
				}
			});
			offLineIndicator.show();
		} else {
			mIsOffline = false;
			if (offLineIndicator != null) {
				offLineIndicator.dismiss();
			}
			offLineIndicator = null;
		}
	}

	public void showPushNotificationBanner(String notificationText) {
		// Needs mRootView, so it works only after setContentView. The snackbar view's layout
		// params are cast to FrameLayout params so Gravity.TOP can move the banner to the top, and
		// up to eight text lines fit long messages.
		pushNotificationBanner = Snackbar.make(mRootView, notificationText, Snackbar.LENGTH_INDEFINITE);
		View snackView = pushNotificationBanner.getView();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackView.getLayoutParams();
		params.gravity = Gravity.TOP;
		snackView.setLayoutParams(params);
		((TextView) snackView.findViewById(android.support.design.R.id.snackbar_text)).setMaxLines(8);
		pushNotificationBanner.setAction("Dismiss", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushNotificationBanner.dismiss();
			}
		});
		pushNotificationBanner.show();
	}

	@Override
	@CallSuper
	protected void onCreate(Bundle savedInstance) {
		// Both must be set before subclass code calls setContentView, which inflates
		// mRootResourceId and colors the status bar through mWindow.
		mRootResourceId = R.layout.activity_base;
		mWindow = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Starts with dark status bar icons; setAppBarColorForFunctionalArea clears this flag
			// when it colors the bar.
			mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		super.onCreate(savedInstance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks connectivity each time the screen returns to the foreground, as the network may
		// have changed while it was hidden.
		updateOfflineIndicator();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The static metadata is lost if the process is killed; storing it under "meta" lets
		// onRestoreInstanceState refill it.
		if(ContextWrapper.META != null) {
			outState.putSerializable("meta", ContextWrapper.META);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Fills the static only when it is empty, so metadata already loaded in this process is
		// never replaced by the saved copy.
		if(ContextWrapper.META == null && savedInstanceState.containsKey("meta")) {
			ContextWrapper.META = (RowMetaData)savedInstanceState.getSerializable("meta");
		}
	}

	public FragmentPagerAdapter getPagerAdapter(){
		// No pager by default; subclasses may override to supply one.
		return null;
	}

}
