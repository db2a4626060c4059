/*
 * Shows one driver record in a tabbed pager and lets the user view, create, edit or search
 * drivers, depending on the static MODE read from the launching intent. The activity builds the
 * tabs and the options menu, while the nested DriverGeneralFragment owns the driver fields. The
 * fragment fills the fields from a RowDriver held in the intent's "data" extra or fetched from the
 * server, diffs them against that row into a driver XML element, and PUTs that element to the
 * server. MODE and the activity's edit flag are shared state: the fragment changes both as it
 * moves between display and edit, and the menu is rebuilt from them. Successful loads and saves
 * write the returned row back into the intent, and the menu actions read the driver id from there
 * for the related screens they launch.
 */
package com.tms.android.equip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.LocationActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.general.AutoGenSettings;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class DriverActivity extends LmeUserActivity {
	// 0 = new, 1 = update, 2 = display, 3 = search
	static int MODE;
	/**
	 * Request codes the fragment passes to startActivityForResult for the city and fleet manager
	 * lookups. Its onActivityResult tells the two results apart by these values, so they must stay
	 * distinct.
	 */
	static final int CITY_REQUEST = 1;
	static final int FLEET_MANAGER_REQUEST = 2;
	/**
	 * Static filter arrays built once and shared by every field they are set on. Only setupSearch
	 * attaches them, so date and decimal input is restricted in search mode alone.
	 */
	static InputFilter[] sDateFilter = new InputFilter[] {new DateInputFilter()};
	static InputFilter[] sDecimalFilter = new InputFilter[] {new DecimalInputFilter()};

	/**
	 * Filled by ButterKnife.bind(this) in onCreate, through the generated
	 * DriverActivity$$ViewBinder.
	 */
	@Bind(R.id.view_pager) ViewPager mViewPager;

	public final String functionalArea="M";

	/**
	 * The activity's own copy of the driver from the intent, kept across recreation by the save
	 * and restore pair below. The fragment reads the intent itself and keeps a separate row, so a
	 * save in the fragment does not update this field.
	 */
	private RowDriver mRowDriver;
	private DriverGeneralFragment mDriverGeneralFragment;
	/**
	 * Kept so the add action can reach the contacts or comments fragment behind the selected tab.
	 */
	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * Decides which menu items show. The fragment sets it through setEditMode whenever it enables
	 * or disables the fields, and it is forced to true for a new driver when the menu is built.
	 */
	private boolean mEditMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager, Boolean.TRUE, "M");
		// Must follow setContentView, because the binder looks up view_pager in the inflated
		// layout and fails if it is absent.
		ButterKnife.bind(this);

		mRowDriver = (RowDriver) getIntent().getSerializableExtra("data");

		// When the "mode" extra is missing, the screen opens in display mode (2).
		MODE = getIntent().getIntExtra("mode", 2);
		// setupViewPager reads MODE to decide which tabs to add, so MODE has to be assigned first.
		setupViewPager(mViewPager);
		// The tabs take their titles from the adapter, so the adapter must be set on the pager
		// before this call. mTabLayout comes from the superclass.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * The general fragment is always added first, at index 0. menu_edit relies on that position
	 * when it jumps to the general page.
	 */
	private void setupViewPager(ViewPager viewPager) {
		// We send an adapter to the view pager with all of the fragments in it
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		// For each of the fragments
		mDriverGeneralFragment = new DriverGeneralFragment();
		mViewPagerAdapter.addFragment(mDriverGeneralFragment, getString(R.string.activity_general_general_title));
		// The contacts and comments tabs are added only outside new and search mode. In those two
		// modes the pager holds just the general tab.
		if (MODE != 3 && MODE != 0) {
			ContactListFragment ctlf = new ContactListFragment();
			ctlf.setFunctionalArea("M");
			// Uses the same screen string as the edit permission check in onCreateOptionsMenu,
			// paired with the contact grid's add-button path.
			ctlf.setCanAddPermission("com.tms.client.loadmaster.sf.EntryDriver", "gridPhones:contactGrid:buttonAdd");
			mViewPagerAdapter.addFragment(ctlf, getString(R.string.activity_contacts_list_title));
			CommentListFragment cmlf = new CommentListFragment();
			cmlf.setFunctionalArea("M");
			cmlf.setCanAddPermission("com.tms.client.loadmaster.sf.EntryDriver", "commmentsGrid:buttonAdd");
			// Add the created fragments
			mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
		}
		// After adding the fragments, send it to our viewpager
		viewPager.setAdapter(mViewPagerAdapter);
	}

	/**
	 * Called by the fragment's setFieldsEnabled and only stores the flag. The menu reflects the
	 * new value once the fragment's invalidateOptionsMenu call makes onCreateOptionsMenu run
	 * again.
	 */
	private void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}

	boolean getEditMode() {
		return this.mEditMode;
	}

	/**
	 * Runs again on every invalidateOptionsMenu, so visibility follows the current MODE and
	 * mEditMode. Items are only ever hidden here, never made visible, so an item hidden in the
	 * menu resource stays hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.driver, menu);

		// Outside search mode, the loop below hides advanced search every time. That item can
		// therefore appear only in search mode, where the whole menuGroup_driver_main group is
		// hidden instead.
		if (MODE != 3) {
			// A new driver is edited from the start, so the flag is forced on before the loop
			// reads it, even before the fragment has enabled its fields.
			if (MODE == 0)
				mEditMode = true;

			// Walks every item by index and hides it according to its id. Ids without a case keep
			// their inflated visibility.
			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
					case R.id.menu_cancel:
						/*
						Display only when enabled
						 */
						if (!mEditMode)
							menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_edit:
						/*
						Edit:toolbar:updateAction
                        Hidden in edit mode
                         */

						if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "toolbar:updateAction"))
							menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_send:
						/*
						User cannot execute a send action unless the fields are editable
						 */

						if(!mEditMode)
							menu.getItem(i).setVisible(false);
						break;
					// Add is not filtered, so it stays as inflated in new, update and display
					// modes. onOptionsItemSelected acts on it only when the contacts or comments
					// tab is selected.
					case R.id.menu_add:
						break;
					case R.id.menu_advanced_search:
						/*
						Always hidden on this screen
						 */
						menu.getItem(i).setVisible(false);
						break;
					// This item and the navigation items after it follow one rule. Each is hidden
					// while editing, and also hidden when ContextWrapper.META denies the named
					// screen or, for images, the driver imaging permission.
					case R.id.menu_report_service_failures:
						/*
						runtime:com.tms.client.loadmaster.dsp.ParamServiceFailures
						*/
						if(mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamServiceFailures"))
							menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_movement:
						/*
						runtime:com.tms.client.loadmaster.dsp.EntryMovement
						 */
						if(mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement"))
							menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_images:
						/*
						runtime:imaging:driver
						 */
						if(mEditMode || !ContextWrapper.META.hasImagingPerms("driver"))
							menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_driver_revenue:
						/*
						runtime:com.tms.client.loadmaster.dsp.ParamDriverRevenue
						 */
						if(mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamDriverRevenue"))
							menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_preassignment:
						/*
						runtime:com.tms.client.loadmaster.dsp.PanelPreassignmentGrid
						 */
						if(mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelPreassignmentGrid"))
							menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_callins:
						/*
						runtime:com.tms.client.loadmaster.dsp.EntryCallin
						 */
						if(mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin"))
							menu.getItem(i).setVisible(false);
						break;

				}
			}
		} else {
			// If we're in Search mode
			menu.setGroupVisible(R.id.menuGroup_driver_main, false);
		}

		// Returning true lets the menu be shown.
		return true;
	}

	/**
	 * The driver is read from the intent extras on every selection rather than taken from
	 * mRowDriver. It therefore reflects the row the fragment stored there after a default fetch or
	 * a save.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		RowDriver driver = (RowDriver) extras.getSerializable("data");

		// Reused for the service failures report. The driver revenue case builds a fresh Intent
		// instead.
		Intent paramActivity = new Intent();

		switch(item.getItemId()) {
			case R.id.menu_cancel:
				/*
				 * Cancel changes. Return to previous, display-friendly page
				 */
				mDriverGeneralFragment.cancelEdit();
				break;
			case R.id.menu_send:
				/*
				 * Send changes. Send update to server. Switch to display-friendly page
				 */
				mDriverGeneralFragment.sendUpdateRequest();
				break;
			case R.id.menu_add:
				/*
				 * Add a contact or a comment
				 */
				int currentTabPos = mTabLayout.getSelectedTabPosition();
				String currentTabTitle = mTabLayout.getTabAt(currentTabPos).getText().toString();
				if (currentTabTitle.equals(getString(R.string.activity_contacts_list_title))) {
					// If it's the contacts list, get the fragment and send it to addContact
					ContactListFragment frag = (ContactListFragment) mViewPagerAdapter.instantiateItem(mViewPager, currentTabPos);
					frag.addContact();
				}
				else if (currentTabTitle.equals(getString(R.string.comments))) {
					// Else if it's the comments fragment, send it to addComment
					CommentListFragment frag = (CommentListFragment) mViewPagerAdapter.instantiateItem(mViewPager, currentTabPos);
					frag.addComment();
				}
				break;
			case R.id.menu_advanced_search:
				/*
				 * Perform an advanced search
				 */
				mDriverGeneralFragment.performSearch();
				break;
			case R.id.menu_edit:
				/*
				 * Edit driver information
				 * runtime:grantPermission:com.tms.client.loadmaster.sf.EntryDriver:toolbar:updateAction
				 */
				MODE = 1; // mode = update/edit
				// Edits happen on the general fragment, which setupViewPager always places at
				// index 0.
				mViewPager.setCurrentItem(0);
				mDriverGeneralFragment.setupEdit();
				break;
			case R.id.menu_report_service_failures:
				/*
				 * Report Service Failures for this Driver
				 * runtime:com.tms.client.loadmaster.dsp.ParamServiceFailures
				 * runtime:param:rowtype:D
				 * runtime:param:id:[drid]
				 */
				paramActivity.setClass(getApplicationContext(), ParamServiceFailures.class);

				if (driver != null)
					paramActivity.putExtra("id", driver.getId());

				// Specify the type of ID sent in and type of report ran
				paramActivity.putExtra("rowType", "D");

				startActivity(paramActivity);
				break;
			case R.id.menu_movement:
				/*
				 * Launches the Movement Screen
				 * runtime:com.tms.client.loadmaster.dsp.EntryMovement
				 */
				if (driver != null) {
					// The movement id comes from the row's "__currentMovementId" key. The task
					// fetches that movement and opens it, or shows a toast if none comes back.
					new ShowCurrentMovementTask().execute(driver.getString("__currentMovementId"));
				}

				break;
			case R.id.menu_images:
				/*
				 * Launches the Images screen
				 * runtime:imaging:driver
				 */
				Intent imagesIntent = new Intent();
				imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				imagesIntent.putExtra("type", "D");
				imagesIntent.putExtra("functionalArea", "M");

				if (driver != null)
					imagesIntent.putExtra("id", driver.getId());

				startActivity(imagesIntent);
				break;
			case R.id.menu_callins:
				/*
				 * Launches the Callins screen
				 * runtime:com.tms.client.loadmaster.dsp.EntryCallin
				 */
				Intent callinIntent = new Intent();
				callinIntent.setClass(getApplicationContext(), CallinListActivity.class);

				if (driver != null) {
					// The callins list, like the preassignment list below, receives a two-element
					// params array: row type "D" and the driver id. Without a driver, the screen
					// opens with no params.
					String[] callinParams = {"D", driver.getId()};
					callinIntent.putExtra("params", callinParams);
				}

				startActivity(callinIntent);
				break;
			case R.id.menu_driver_revenue:

				paramActivity = new Intent();
				paramActivity.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
				if (driver != null)
					paramActivity.putExtra("id", driver.getId());
				paramActivity.putExtra("rowType", "d");
				startActivity(paramActivity);
				break;

			case R.id.menu_preassignment:
				/*
				 * Launches the Preassignment List for this driver
				 * runtime:com.tms.client.loadmaster.dsp.PanelPreassignmentGrid
				 * runtime:param:arwType:D
				 * runtime:param:arwNo:[drid]
				 */
				Intent preassignmentIntent = new Intent();
				preassignmentIntent.setClass(getApplicationContext(), PreassignmentListActivity.class);

				if (driver != null) {
					String[] preassignmentParams = {"D", driver.getId()};
					preassignmentIntent.putExtra("params", preassignmentParams);
				}

				startActivity(preassignmentIntent);
				break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	/**
	 * This method is private, but the nested fragment calls it through a cast of getActivity().
	 * Java's rules for nested classes allow that access.
	 */
	private void showMessageToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * While creating or editing, back runs the fragment's cancel logic instead of leaving at once.
	 * That logic may ask before discarding changes, return to display mode, or finish a new
	 * record.
	 */
	@Override
	public void onBackPressed() {
		if (MODE == 0 || MODE == 1)
			mDriverGeneralFragment.cancelEdit();
		else
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The activity's row is saved under "driver", a key separate from the intent's "data"
		// extra.
		super.onSaveInstanceState(outState);
		if (mRowDriver != null)
			outState.putSerializable("driver", mRowDriver);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// When this runs, onCreate has already filled mRowDriver from the intent's "data" extra.
		// The saved copy is therefore used only when that extra was absent.
		if (mRowDriver == null && savedInstanceState.containsKey("driver"))
			mRowDriver = (RowDriver) savedInstanceState.getSerializable("driver");
	}

	/**
	 * Holds and edits the driver fields for the general tab. It works only when hosted by
	 * DriverActivity, because it casts getActivity() to that class.
	 */
	public static class DriverGeneralFragment extends Fragment {

		/**
		 * Empty public constructor, which the framework needs to recreate the fragment.
		 */
		public DriverGeneralFragment() {

		}

		/**
		 * Root of the field views. It is passed to LmeUtil to hide fields for the driver table and
		 * to collect search values.
		 */
		@Bind(R.id.mainLayout)
		ViewGroup mViewGroup;
		/**
		 * The baseline row. setupDisplay fills the fields from it and getChanges diffs the fields
		 * against it. It is replaced by the server's row after a default fetch or a successful
		 * save.
		 */
		private RowDriver mRowDriverFragment;
		private Activity mParentActivity;
		private Intent mIntent;
		/**
		 * Denial rows from ContextWrapper.META for the driver table. setEditPermissions matches
		 * each row's "item" value against the field tags.
		 */
		private List<TableRow> mPerms;
		private View mRootView;

		// Text Views
		@Bind(R.id.driverCode)
		CustomEdit editDriverCode;

		/**
		 * Each bound field's tag names the row key the field shows. In getChanges the same key is
		 * the one the field is compared with, so fields are read and written through
		 * getTag().toString() rather than fixed names.
		 */
		@Bind(R.id.firstName)
		CustomEdit editFirstName;

		@Bind(R.id.middleInitial)
		CustomEdit editMiddleInit;

		@Bind(R.id.lastName)
		CustomEdit editLastName;

		/**
		 * Besides their text, the address and city fields are handed the whole row through
		 * setGeocodable in setupDisplay.
		 */
		@Bind(R.id.address)
		GeocodedEdit editAddress;

		@Bind(R.id.csz)
		CustomCityEdit editCsz;

		@Bind(R.id.spouse)
		CustomEdit editSpouse;

		@Bind(R.id.cbHandle)
		CustomEdit editCbHandle;

		// Spinners
		@Bind(R.id.type)
		Spinner spinType;

		/**
		 * setupDisplay selects position 1 for a stored "M" (any case) and position 2 for any other
		 * non-empty value. Position 0 means none.
		 */
		@Bind(R.id.sex)
		Spinner spinSex;

		//Date Views
		@Bind(R.id.birthDate)
		CustomDateEdit editBirthDate;

		@Bind(R.id.hireDate)
		CustomDateEdit editHireDate;

		@Bind(R.id.terminationDate)
		CustomDateEdit editTerminationDate;

		@Bind(R.id.licenseNumber)
		CustomEdit editLicenseNumber;

		@Bind(R.id.licenseState)
		CustomEdit editLicenseState;

		@Bind(R.id.licenseDate)
		CustomDateEdit editLicenseDate;

		@Bind(R.id.hazmatDate)
		CustomDateEdit editHazmatDate;

		@Bind(R.id.hm126Date)
		CustomDateEdit editHm126Date;

		@Bind(R.id.lastHomeDate)
		CustomDateEdit editLastHomeDate;

		@Bind(R.id.nextHomeDate)
		CustomDateEdit editNextHomeDate;

		@Bind(R.id.pta)
		CustomDateEdit editPta;

		// Toggles
		@Bind(R.id.isDoublesCert)
		YesNoToggle isDoublesCert;

		/**
		 * Each yes/no pair is two toggles. Only the positive one (isDoublesCert, isHazmatCert,
		 * isActive) is compared and written in getChanges, and the negative one is displayed as
		 * its opposite.
		 */
		@Bind(R.id.isNotDoublesCert)
		YesNoToggle isNotDoublesCert;

		@Bind(R.id.isHazmatCert)
		YesNoToggle isHazmatCert;

		@Bind(R.id.isNotHazmatCert)
		YesNoToggle isNotHazmatCert;

		@Bind(R.id.isActive)
		YesNoToggle isActive;

		@Bind(R.id.isNotActive)
		YesNoToggle isNotActive;

		// Thumbs
		@Bind(R.id.cszThumb)
		ImageButton btnCszThumb;

		@Bind(R.id.fleetManagerThumb)
		ImageButton btnFleetManagerThumb;

		// Fleet Manager
		@Bind(R.id.fleetManager)
		CustomThumbEdit editFleetManagerId;

		/**
		 * Available hours is shown and compared as stored. The driving and on-duty hours below
		 * pass through RowDriver.convertToHours both when shown and when compared.
		 */
		@Bind(R.id.availableHours)
		CustomEdit editAvailableHours;

		@Bind(R.id.availableDrivingHours)
		CustomEdit editAvailableDrivingHours;

		@Bind(R.id.availableOnDutyHours)
		CustomEdit editAvailableOnDutyHours;

		// Home location
		@Bind(R.id.homeLocationId)
		CustomEdit editHomeLocationId;

		/**
		 * Order matters here. Views are bound first, and the parent activity and intent are
		 * captured before any setup reads them. The mode-specific setup comes last because it
		 * fills and enables the bound fields.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			mRootView = inflater.inflate(R.layout.fragment_driver_general, container, false);
			ButterKnife.bind(this, mRootView);

			mParentActivity = getActivity();
			mIntent = mParentActivity.getIntent();

			setupToggles();

			// Links the city edit with its thumb button.
			editCsz.setThumbBox(btnCszThumb);
			// A listener is installed only if the edit has none yet, so a listener the view
			// already carries is kept.
			if (editCsz.getButtonOnClickListener()==null)
            editCsz.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under CITY_REQUEST.
                startActivityForResult(editCsz.getIntent(), CITY_REQUEST);
            }
            });

			editHomeLocationId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click looks up the row value under the field's tag, which is the
					// location id rather than the displayed text. It opens the stored home
					// location even when the field shows the location's description.
					launchLocationActivity(mRowDriverFragment.getString(editHomeLocationId.getTag()
							.toString()));
				}
			});

			editFleetManagerId.setThumbBox(btnFleetManagerThumb);
			editFleetManagerId.setThumbKind("USER", "User Logins");
			editFleetManagerId.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivityForResult(editFleetManagerId.getIntent(), FLEET_MANAGER_REQUEST);
				}
			});

			// Get all of the permissions for each object here
			mPerms = ContextWrapper.META.getTableEditDenies("driver");
			// Hides fields for the driver table before the mode setup below runs.
			LmeUtil.setFieldsHiddenByTable(mViewGroup, "driver");

			// Set up the fields according to the mode
			if (MODE == 3)
				setupSearch();
			else if (MODE == 0) {
				// A new driver first needs server defaults, so setup is deferred to
				// GetDefaultDriverTask.onPostExecute. That callback runs setupDisplay and then
				// setupEdit.
				new GetDefaultDriverTask().execute();
			} else
				setupDisplay();

			return mRootView;
		}

		/**
		 * Links each yes/no pair in both directions. Both members mark the positive toggle as
		 * changed, so a tap on either side flags the toggle that getChanges later compares.
		 */
		private void setupToggles() {
			isDoublesCert.addCompanionToggle(isNotDoublesCert);
			isDoublesCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isDoublesCert.setHasChanged(Boolean.TRUE);
				}
			});
			isNotDoublesCert.addCompanionToggle(isDoublesCert);
			isNotDoublesCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isDoublesCert.setHasChanged(Boolean.TRUE);
				}
			});

			isHazmatCert.addCompanionToggle(isNotHazmatCert);
			isHazmatCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isHazmatCert.setHasChanged(Boolean.TRUE);
				}
			});
			isNotHazmatCert.addCompanionToggle(isHazmatCert);
			isNotHazmatCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isHazmatCert.setHasChanged(Boolean.TRUE);
				}
			});

			isActive.addCompanionToggle(isNotActive);
			isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isActive.setHasChanged(Boolean.TRUE);
				}
			});
			isNotActive.addCompanionToggle(isActive);
			isNotActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isActive.setHasChanged(Boolean.TRUE);
				}
			});
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Nulls every bound field through the generated binder, so nothing may touch the
			// fields after this.
			ButterKnife.unbind(this);
		}

		/**
		 * Enables or disables every field at once and records the state in the activity's edit
		 * flag, which drives the menu. Custom edits use setEnabledMode, while spinners and toggles
		 * use plain setEnabled. The driver code field is included, so callers that need it locked
		 * set it back to display mode afterwards.
		 */
		private void setFieldsEnabled(boolean mode) {
			((DriverActivity) getActivity()).setEditMode(mode);

			editDriverCode.setEnabledMode(mode);
			editFirstName.setEnabledMode(mode);
			editMiddleInit.setEnabledMode(mode);
			editLastName.setEnabledMode(mode);
			editAddress.setEnabledMode(mode);
			editCsz.setEnabledMode(mode);
			editSpouse.setEnabledMode(mode);
			editCbHandle.setEnabledMode(mode);
			spinType.setEnabled(mode);
			editBirthDate.setEnabledMode(mode);
			editHireDate.setEnabledMode(mode);
			editTerminationDate.setEnabledMode(mode);
			spinSex.setEnabled(mode);
			editLicenseState.setEnabledMode(mode);
			editLicenseNumber.setEnabledMode(mode);
			editLicenseDate.setEnabledMode(mode);
			isDoublesCert.setEnabled(mode);
			isNotDoublesCert.setEnabled(mode);
			isHazmatCert.setEnabled(mode);
			isNotHazmatCert.setEnabled(mode);
			editHazmatDate.setEnabledMode(mode);
			editHm126Date.setEnabledMode(mode);
			editFleetManagerId.setEnabledMode(mode);
			isActive.setEnabled(mode);
			isNotActive.setEnabled(mode);
			editPta.setEnabledMode(mode);
			editLastHomeDate.setEnabledMode(mode);
			editNextHomeDate.setEnabledMode(mode);
			editAvailableHours.setEnabledMode(mode);
			editAvailableDrivingHours.setEnabledMode(mode);
			editAvailableOnDutyHours.setEnabledMode(mode);
			editHomeLocationId.setEnabledMode(mode);
		}

		private void setupSearch() {
			/*
			 * This method sets all of the fields to editable so that they can be filled for searching.
			 * No permissions checked.
			 * No data processing or loading done
			 */

			// Certain fields may be set invisible by layout files
			// InvalidateOptionsMenu processes the menu for us
			ActivityCompat.invalidateOptionsMenu(getActivity());

			setFieldsEnabled(true);
			mParentActivity.setTitle("Driver Search");

			// The four lookup fields switch to their search behaviour, which the display and edit
			// paths never do.
			editAddress.setSearchMode();
			editCsz.setSearchMode();
			editFleetManagerId.setSearchMode();
			editHomeLocationId.setSearchMode();

			// Nine date fields get the date filter and the three hours fields get the decimal
			// filter, in search mode only.
			editBirthDate.setFilters(sDateFilter);
			editHireDate.setFilters(sDateFilter);
			editTerminationDate.setFilters(sDateFilter);
			editLicenseDate.setFilters(sDateFilter);
			editHazmatDate.setFilters(sDateFilter);
			editHm126Date.setFilters(sDateFilter);
			editPta.setFilters(sDateFilter);
			editLastHomeDate.setFilters(sDateFilter);
			editNextHomeDate.setFilters(sDateFilter);

			editAvailableHours.setFilters(sDecimalFilter);
			editAvailableDrivingHours.setFilters(sDecimalFilter);
			editAvailableOnDutyHours.setFilters(sDecimalFilter);
		}

		/**
		 * Reached from menu_edit with MODE 1 and from GetDefaultDriverTask with MODE 0, both times
		 * after the fields were filled. The menu is invalidated first, setFieldsEnabled then turns
		 * on every field, and the later steps lock the fields that must stay read-only.
		 */
		private void setupEdit() {
			// Certain fields may be set invisible by layout files
			// InvalidateOptionsMenu processes the menu for us
			ActivityCompat.invalidateOptionsMenu(getActivity());

			// All editable
			setFieldsEnabled(Boolean.TRUE);

			// In update mode the driver code is the record key, which getChanges writes as the id
			// attribute, so the code field goes back to display mode.
			if (MODE == 1) {
				// You can't edit this field
				editDriverCode.setDisplayMode();
				mParentActivity.setTitle("Driver " + mRowDriverFragment.getId());
			} else if (MODE == 0 && mRowDriverFragment != null && mRowDriverFragment.containsKey("__autogen")) {
				/*
				 * Figure out where to put the cursor.
				 * If the ID is autogenerated without manual entry, put it on firstName
				 * Else, put it on driverCode
				 */
				Long autogen = mRowDriverFragment.getLong("__autogen");

				// The result of this check also decides whether the code field stays editable.
				if (AutoGenSettings.isAutogenActive(autogen) && !AutoGenSettings.isManualEntryAllowed(autogen)) {
					// Autogenerating. No manual entry
					editFirstName.requestFocus();
					editDriverCode.setDisplayMode();
				} else {
					// Either manual entry is allowed or autogeneration isn't active
					editDriverCode.requestFocus();
				}
			}

			// If it has a value in it, then it'll start with the ID value, representing the user
			if (!Util.isEmptyString(editFleetManagerId.getText().toString())) {
				// Split it by a space, colon then space
				String[] tokens = editFleetManagerId.getText().toString().split(" : ");
				// The display text may carry a description after " : ", and only the part before
				// it is kept. For example, "U7 : Some Name" becomes "U7", so the field holds the
				// bare id that getChanges compares with the row value.
				editFleetManagerId.setText(tokens[0]);
			}

			// Runs after all fields were enabled, so each denial in mPerms overrides the blanket
			// enable above.
			setEditPermissions();
		}

		/**
		 * Fills every field from the baseline row and disables them all. It is also the path back
		 * from edit to display, because it resets the fields from that row. When this fragment has
		 * no row yet, it reads one from the intent.
		 */
		private void setupDisplay() {
			// Certain fields may be set invisible by layout files
			// InvalidateOptionsMenu processes the menu for us
			ActivityCompat.invalidateOptionsMenu(getActivity());

			setFieldsEnabled(false);

			if (mRowDriverFragment == null) {
				Bundle extras = mIntent.getExtras();
				mRowDriverFragment = (RowDriver) extras.getSerializable("data");
			}
			mParentActivity.setTitle("Driver " + mRowDriverFragment.getId());

			if (mRowDriverFragment != null) {
				editDriverCode.setText(mRowDriverFragment.getId());
				editFirstName.setText(mRowDriverFragment.getString(editFirstName.getTag().toString()));
				editMiddleInit.setText(mRowDriverFragment.getString(editMiddleInit.getTag().toString()));
				editLastName.setText(mRowDriverFragment.getString(editLastName.getTag().toString()));

				// A stored type of "O" selects position 1, and any other value, even an empty one,
				// selects position 2. Position 0 is never chosen here.
				spinType.setSelection((mRowDriverFragment.getString(spinType.getTag().toString()).equals("O")) ? 1 : 2);

				editSpouse.setText(mRowDriverFragment.getString(editSpouse.getTag().toString()));
				editCbHandle.setText(mRowDriverFragment.getString(editCbHandle.getTag().toString()));

				editBirthDate.setDate(mRowDriverFragment.getDate(editBirthDate.getTag().toString()));

				// An empty stored sex leaves the spinner's current position unchanged. "M" or "m"
				// selects position 1, and any other value selects position 2.
				if (!Util.isEmptyString(mRowDriverFragment.getString(spinSex.getTag().toString()))) {
					spinSex.setSelection((mRowDriverFragment.getString(spinSex.getTag().toString()).equalsIgnoreCase("M"))
							? 1
							: 2);
                }

				editHazmatDate.setDate(mRowDriverFragment.getDate(editHazmatDate.getTag().toString()));
				editHm126Date.setDate(mRowDriverFragment.getDate(editHm126Date.getTag().toString()));
				editPta.setDate(mRowDriverFragment.getDate(editPta.getTag().toString()));
				editLastHomeDate.setDate(mRowDriverFragment.getDate(editLastHomeDate.getTag().toString()));
				editNextHomeDate.setDate(mRowDriverFragment.getDate(editNextHomeDate.getTag().toString()));

				editAvailableHours.setText(mRowDriverFragment.getString(editAvailableHours.getTag().toString()));
				// Driving and on-duty hours are shown through RowDriver.convertToHours. getChanges
				// compares against the same converted form, so an untouched field does not count
				// as a change.
				editAvailableDrivingHours.setText(RowDriver.convertToHours(mRowDriverFragment.getString(
						editAvailableDrivingHours.getTag().toString())));
				editAvailableOnDutyHours.setText(RowDriver.convertToHours(mRowDriverFragment.getString(
						editAvailableOnDutyHours.getTag().toString())));

				// Show the home location row if it came with the driver, else just its id
				RowLocation homeLocation = (RowLocation) mRowDriverFragment.getChildRows().get("homeLocation");
				if (homeLocation != null)
					editHomeLocationId.setText(homeLocation.toString());
				else
					editHomeLocationId.setText(mRowDriverFragment.getString(editHomeLocationId.getTag().toString()));

				editHireDate.setDate(mRowDriverFragment.getDate(editHireDate.getTag().toString()));
				editTerminationDate.setDate(mRowDriverFragment.getDate(editTerminationDate.getTag().toString()));

				isDoublesCert.setChecked(mRowDriverFragment.getBoolean(isDoublesCert.getTag().toString()));
				// The negative toggle is set from the positive toggle's tag, because only the
				// positive key is stored.
				isNotDoublesCert.setChecked(!mRowDriverFragment.getBoolean(isDoublesCert.getTag().toString()));

				isHazmatCert.setChecked(mRowDriverFragment.getBoolean(isHazmatCert.getTag().toString()));
				isNotHazmatCert.setChecked(!mRowDriverFragment.getBoolean(isHazmatCert.getTag().toString()));

				isActive.setChecked(mRowDriverFragment.getBoolean(isActive.getTag().toString()));
				isNotActive.setChecked(!mRowDriverFragment.getBoolean(isActive.getTag().toString()));

				editLicenseNumber.setText(mRowDriverFragment.getString(editLicenseNumber.getTag().toString()));
				editLicenseDate.setDate(mRowDriverFragment.getDate(editLicenseDate.getTag().toString()));
				editLicenseState.setText(mRowDriverFragment.getString(editLicenseState.getTag().toString()));

				// Address failures are logged and skipped, so the remaining fields are still
				// filled.
				try {
					editAddress.setText(mRowDriverFragment.getString(editAddress.getTag().toString()));
					editCsz.setText(mRowDriverFragment.getCSZ());
					editAddress.setGeocodable(mRowDriverFragment);
					editCsz.setGeocodable(mRowDriverFragment);
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get driver address", ex);
				}

				// Shows the child user row when it is present with an id, and otherwise the raw
				// "fleet_manager" value. setupEdit later trims the displayed text back to the id.
				RowUsers fleetManager = (RowUsers) mRowDriverFragment.getChildRows().get("fleetManager");
				try {
					if (fleetManager != null && fleetManager.getId() != null)
						editFleetManagerId.setText(fleetManager.toString());
					else if (!Util.isEmptyString(mRowDriverFragment.getString("fleet_manager")))
						editFleetManagerId.setText(mRowDriverFragment.getString("fleet_manager"));

					// The field opens the user screen only when that screen is allowed and the row
					// has a fleet manager. The listener is set on the field itself, not on its
					// thumb button.
					if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")
							&& !Util.isEmptyString(mRowDriverFragment.getString("fleet_manager"))) {
						editFleetManagerId.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new GetFleetManagerTask().execute();
							}
						});
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Could not set fleet manager", ex);

				}

			}
		}

		/**
		 * Collects the entered values from mViewGroup and turns them into request parameters with
		 * RowDriver.buildSearchXml. It logs each pair at debug level and hands the map to
		 * DriverSearchActivity as "params"; no request is made here.
		 */
		private void performSearch() {
			HashMap<String, String> params = RowDriver.buildSearchXml(LmeUtil.getSearchValuesAsMap(mViewGroup));
			for(String s : params.keySet())
				Log.d(Util.getTag(getActivity().getApplicationContext()), s + ": " + params.get(s));

			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), DriverSearchActivity.class);
			searchIntent.putExtra("params", params);

			startActivity(searchIntent);

		}

		private void launchLocationActivity(String locId) {
			new LaunchLocationActivityTask().execute(locId);
		}

		/**
		 * For each denial row, the else-if chain locks the first field whose tag equals the row's
		 * "item" value. Items that match no field are ignored, and the driver code is not in the
		 * chain. Custom edits go to display mode, while spinners and toggles are disabled.
		 */
		private void setEditPermissions() {
			for (TableRow row : mPerms) {
				if (row.getString("item").equals(editFirstName.getTag().toString())) editFirstName.setDisplayMode();
				else if (row.getString("item").equals(editMiddleInit.getTag().toString())) editMiddleInit.setDisplayMode();
				else if (row.getString("item").equals(editLastName.getTag().toString())) editLastName.setDisplayMode();
				else if (row.getString("item").equals(editAddress.getTag().toString())) editAddress.setDisplayMode();
				else if (row.getString("item").equals(editCsz.getTag().toString())) editCsz.setDisplayMode();
				else if (row.getString("item").equals(editSpouse.getTag().toString())) editSpouse.setDisplayMode();
				else if (row.getString("item").equals(editCbHandle.getTag().toString())) editCbHandle.setDisplayMode();
				else if (row.getString("item").equals(spinType.getTag().toString())) spinType.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(editBirthDate.getTag().toString())) editBirthDate.setDisplayMode();
				else if (row.getString("item").equals(editHireDate.getTag().toString())) editHireDate.setDisplayMode();
				else if (row.getString("item").equals(editTerminationDate.getTag().toString())) editTerminationDate.setDisplayMode();
				else if (row.getString("item").equals(spinSex.getTag().toString())) spinSex.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(editLicenseState.getTag().toString())) editLicenseState.setDisplayMode();
				else if (row.getString("item").equals(editLicenseNumber.getTag().toString())) editLicenseNumber.setDisplayMode();
				else if (row.getString("item").equals(editLicenseDate.getTag().toString())) editLicenseDate.setDisplayMode();
				else if (row.getString("item").equals(isDoublesCert.getTag().toString())) isDoublesCert.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(isNotDoublesCert.getTag().toString())) isNotDoublesCert.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(isHazmatCert.getTag().toString())) isHazmatCert.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(isNotHazmatCert.getTag().toString())) isNotHazmatCert.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(editHazmatDate.getTag().toString())) editHazmatDate.setDisplayMode();
				else if (row.getString("item").equals(editHm126Date.getTag().toString())) editHm126Date.setDisplayMode();
				else if (row.getString("item").equals(editFleetManagerId.getTag().toString())) editFleetManagerId.setDisplayMode();
				else if (row.getString("item").equals(isActive.getTag().toString())) isActive.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(isNotActive.getTag().toString())) isNotActive.setEnabled(Boolean.FALSE);
				else if (row.getString("item").equals(editPta.getTag().toString())) editPta.setDisplayMode();
				else if (row.getString("item").equals(editLastHomeDate.getTag().toString())) editLastHomeDate.setDisplayMode();
				else if (row.getString("item").equals(editNextHomeDate.getTag().toString())) editNextHomeDate.setDisplayMode();
				else if (row.getString("item").equals(editAvailableHours.getTag().toString())) editAvailableHours.setDisplayMode();
				else if (row.getString("item").equals(editAvailableDrivingHours.getTag().toString()))
					editAvailableDrivingHours.setDisplayMode();
				else if (row.getString("item").equals(editAvailableOnDutyHours.getTag().toString()))
					editAvailableOnDutyHours.setDisplayMode();
				else if (row.getString("item").equals(editHomeLocationId.getTag().toString()))
					editHomeLocationId.setDisplayMode();
			}
		}

		/**
		 * When there is no row or nothing changed, there is nothing to ask about. Update mode
		 * returns to display with MODE 2, new mode closes the screen, and other modes do nothing.
		 * Otherwise a dialog offers discard, which takes the same exits, or cancel, which keeps
		 * editing.
		 */
		private void cancelEdit() {
			// The null check comes first so that getChanges, which reads the row, runs only when a
			// row exists.
			if (mRowDriverFragment == null || !(Boolean) getChanges().get("hasChanged")) {
				if (MODE == 1) {
					// setupDisplay runs while MODE is still 1; it does not read MODE. The new
					// value takes effect for the rebuilt menu and for back handling afterwards.
					setupDisplay();
					MODE = 2;
				} else if (MODE == 0) getActivity().finish();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);

				alert.setMessage(getResources().getString(R.string.cancel_message));
				alert.setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.menu_discard),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Discarding takes the same exits as above. In update mode,
									// setupDisplay resets every field from the baseline row, which
									// drops the typed values.
									if (MODE == 1) {
										setupDisplay();
										MODE = 2;
										setupDisplay();
									} else if (MODE == 0) getActivity().finish();
								}
							})
						.setNegativeButton(getResources().getString(R.string.menu_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).show();
			}
		}

		/**
		 * Builds one XML element: "<driver ", then an attribute for each field whose value differs
		 * from the row, then "/>", along with a "hasChanged" flag. With no differences, the
		 * element carries only the id attribute, or the code field's attribute for a new row. The
		 * XmlHelper methods append each attribute.
		 */
		private HashMap<String, Object> getChanges() {
			boolean hasChanged = false;
			StringBuilder xml = new StringBuilder("<driver ");

			/*
			 * id can't be changed. use it as a where clause
			 */
			if (!Util.isEmptyString(mRowDriverFragment.getId())) {
				// An existing driver is addressed by its id, so an id of 123 appends id="123" and
				// a space. A row without an id writes the code field instead, and neither case
				// counts as a change.
				xml.append("id=\"").append(mRowDriverFragment.getId()).append("\" ");
			}
			else
				XmlHelper.getEditTextXmlForUpdate(xml, editDriverCode);

			// Each text field compares the row value under its tag with the field text through
			// Util.hasChanged, and appends an attribute only when they differ.
			if (Util.hasChanged(mRowDriverFragment.getString(editFirstName.getTag().toString()),
				editFirstName.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editFirstName);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editLastName.getTag().toString()),
				editLastName.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editLastName);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editMiddleInit.getTag().toString()),
				editMiddleInit.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editMiddleInit);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editSpouse.getTag().toString()),
				editSpouse.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editSpouse);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editCbHandle.getTag().toString()),
				editCbHandle.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editCbHandle);
				hasChanged = true;
			}

			// Dates are compared as the values returned by getDate, not as text.
			if (Util.hasChanged(mRowDriverFragment.getDate(editBirthDate.getTag().toString()),
				editBirthDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editBirthDate);
				hasChanged = true;
			}

			// Position 0 means no selection. A chosen position is written only when it differs
			// from the row's getSexIndex, and the value is the first character of the item's text.
			// Clearing a stored value writes the literal "NULL": a stored "M" with position 0
			// writes the tag with the value "NULL".
			if (spinSex.getSelectedItemPosition() != 0) {
				if (mRowDriverFragment.getSexIndex() != spinSex.getSelectedItemPosition()) {
					xml.append(spinSex.getTag().toString()).append("=\"")
							.append(spinSex.getSelectedItem().toString().charAt(0)).append("\" ");
					hasChanged = true;
				}
			} else {
				if (!Util.isEmptyString(mRowDriverFragment.getString(spinSex.getTag().toString()))) {
					xml.append(spinSex.getTag().toString()).append("=\"").append("NULL").append("\" ");
					hasChanged = true;
				}
			}

			// Type has no clearing branch, so position 0 writes nothing. In new mode any chosen
			// type is written, even one that matches the row's default.
			if (spinType.getSelectedItemPosition() != 0) {
				if (MODE == 0 || mRowDriverFragment.getTypeIndex() != spinType.getSelectedItemPosition()) {
					xml.append(spinType.getTag().toString()).append("=\"")
							.append(spinType.getSelectedItem().toString().charAt(0)).append("\" ");
					hasChanged = true;
				}
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editHazmatDate.getTag().toString()),
				editHazmatDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editHazmatDate);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editHm126Date.getTag().toString()),
				editHm126Date.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editHm126Date);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editPta.getTag().toString()),
				editPta.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editPta);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editLastHomeDate.getTag().toString()),
				editLastHomeDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editLastHomeDate);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editNextHomeDate.getTag().toString()),
				editNextHomeDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editNextHomeDate);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editHireDate.getTag().toString()),
				editHireDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editHireDate);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editTerminationDate.getTag().toString()),
				editTerminationDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editTerminationDate);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getDate(editLicenseDate.getTag().toString()),
				editLicenseDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editLicenseDate);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editAvailableHours.getTag().toString()),editAvailableHours.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editAvailableHours);
				hasChanged = true;
			}

			// Driving and on-duty hours are compared as displayed (through convertToHours).
			if (Util.hasChanged(RowDriver.convertToHours(mRowDriverFragment.getString(editAvailableDrivingHours.getTag().toString())),editAvailableDrivingHours.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editAvailableDrivingHours);
				hasChanged = true;
			}

			if (Util.hasChanged(RowDriver.convertToHours(mRowDriverFragment.getString(editAvailableOnDutyHours.getTag().toString())),editAvailableOnDutyHours.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editAvailableOnDutyHours);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editHomeLocationId.getTag().toString()),editHomeLocationId.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editHomeLocationId);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editLicenseNumber.getTag().toString()),
				editLicenseNumber.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editLicenseNumber);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editLicenseState.getTag().toString()),
				editLicenseState.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editLicenseState);
				hasChanged = true;
			}

			// Fleet manager uses the thumb-edit helper. It compares the field text, which
			// setupEdit trimmed to the id, with the row value.
			if (Util.hasChanged(mRowDriverFragment.getString(editFleetManagerId.getTag().toString()),
				editFleetManagerId.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editFleetManagerId);
				hasChanged = true;
			}

			// Only the positive toggle of each pair is compared and written.
			if (Util.hasChanged(mRowDriverFragment.getBoolean(isDoublesCert.getTag().toString()),
				isDoublesCert.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDoublesCert);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getBoolean(isHazmatCert.getTag().toString()),
				isHazmatCert.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isHazmatCert);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getBoolean(isActive.getTag().toString()),
				isActive.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isActive);
				hasChanged = true;
			}

			if (Util.hasChanged(mRowDriverFragment.getString(editAddress.getTag().toString()), editAddress.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editAddress);
				hasChanged = true;
			}

			// City, state and zip are written together whenever the city edit returns a city
			// object, without comparing to the row. This also sets hasChanged.
			if (editCsz.getCity()!= null) {
				XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCsz, "city", "state", "zip");
				hasChanged = true;
			}

			xml.append("/>");

			// Callers read "hasChanged" as a Boolean and "xml" as a String. Both keys are always
			// present.
			HashMap<String, Object> results = new HashMap<>();
			results.put("hasChanged", hasChanged);
			results.put("xml", xml.toString());

			return results;
		}

		/**
		 * Checks run in order: nothing changed returns an edit to display, then last name is required,
		 * then the autogen checks for a new driver, then the server call. Each failed check stops
		 * with a toast.
		 */
		private void sendUpdateRequest() {
			HashMap<String, Object> results = getChanges();
			boolean hasChanged = (Boolean) results.get("hasChanged");
			String xml = (String) results.get("xml");

			// The full XML is logged at info level before any check runs.
			Log.i(Util.getTag(getActivity().getApplicationContext()), xml);

			// In update mode an unchanged form returns to display mode; in new mode the form stays
			// open.
			if (!hasChanged) {
				((DriverActivity) getActivity()).showMessageToast("No values have changed.");
                if (MODE == 1) {
                    setupDisplay();
                    MODE = 2;
                }
			}
			// Check required fields
			else if (Util.isEmptyString(editLastName.getText().toString())) {
				Toast.makeText(getActivity(), "Driver name is required to save this record.",
					Toast.LENGTH_SHORT).show();
			} else {
				// This is null when the row carries no "__autogen" value. In that case both
				// autogen checks below are skipped.
				Long autogenSettings = mRowDriverFragment.getLong("__autogen");

//				Validate the autogen fields (city and state)
				if (MODE == 0 && autogenSettings != null && AutoGenSettings.isAutogenActive(mRowDriverFragment.getLong
						("__autogen"))) {

					// The city check and the state check both test the text of the single
					// city/state/zip field. Each failure shows a toast and returns without
					// sending.
					if (AutoGenSettings.isCityRequired(autogenSettings) && Util.isEmptyString(editCsz.getText().toString())) {
						Toast.makeText(getActivity(), "City is required to autogenerate the ID for " +
								"this record.", Toast.LENGTH_SHORT).show();
						return ;
					} else if (AutoGenSettings.isStateRequired(autogenSettings) && Util.isEmptyString(editCsz.getText().toString())) {
						Toast.makeText(getActivity(), "State is required to autogenerate the ID for " +
										"this record.",
								Toast.LENGTH_SHORT).show();
						return ;
					}
				}

//				Validate the ID field
				if (autogenSettings != null
						&& LmeUtil.validateAutogenFieldValue(autogenSettings, editDriverCode.getText().toString(), mRowDriverFragment, getActivity())) {
						// A true result from validateAutogenFieldValue, which receives the
						// settings, the code text, the row and the activity, stops the send here.
						return ;
				}

				// Reached only when every check passed, and sends the XML built above.
				new SendUpdateRequestTask().execute(xml);
			}
		}

		/**
		 * Sends the XML, swaps in the server's row on success, and repaints the form. MODE chooses
		 * the endpoint in the background and decides the toast afterwards, so it must not change
		 * while the task runs.
		 */
		@SuppressLint("StaticFieldLeak")
		private class SendUpdateRequestTask extends AsyncTask<String, Void, Boolean> {
			private ProgressDialog mProgressDialog;
			/**
			 * Starts empty so onPostExecute can tell a server error body apart from other
			 * failures.
			 */
			private String mMessage = "";
			@Override
			protected void onPreExecute() {
				// onPostExecute dismisses the dialog on both success and failure.
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating driver...");
			}

			@Override
			protected Boolean doInBackground(String... xml) {
				boolean result = false;

				try {
					HttpRequest request;
					// New drivers go to "/drivers/create". Updates go to "/drivers/update" and ask
					// for comments and contacts in the reply.
					if (MODE == 0) {
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/drivers/create", xml[0]);
					} else {
						HashMap<String, String> qparams = new HashMap<>();
						qparams.put("includeComments", "true");
						qparams.put("includeContacts", "true");
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/drivers/update", qparams, xml[0]);
					}
					// An empty body throws into the catch below, which gives false with no
					// message. A status code of 400 or more keeps the body as the message.
					if (!request.isBodyEmpty()) {
						if (request.code() < 400) {
							DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL);
							List<RowDriver> drivers = parser.parseDataSet(request.body());
							// An empty parsed list still counts as success but leaves the baseline
							// row unchanged.
							if (drivers.size() > 0) {
								// The returned row becomes the new baseline and replaces the
								// intent's "data", so later diffs and menu actions use the saved
								// values.
								mRowDriverFragment = drivers.get(0);
								// Set the driver for this intent
								getActivity().getIntent().putExtra("data", mRowDriverFragment);
							}
							result = true;
						} else {
                            mMessage = request.body();
						}
					} else {
						throw new Exception("Driver data could not be received from the server.");
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload driver data", ex);
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean updateSuccess) {
				mProgressDialog.dismiss();

				// On success the form is rebuilt from the new row and disabled. The "added" toast
				// is shown only while MODE is still 0, so MODE is set to 2 after that test.
				if (updateSuccess) {
                    setupDisplay();

					if (MODE == 0) Toast.makeText(getActivity(), "Driver added successfully.", Toast.LENGTH_SHORT).show();

					MODE = 2;
				} else {
					// A server message is shown as it arrived; otherwise a generic toast is shown.
					if (!mMessage.isEmpty()) {
						Toast.makeText(getActivity(), mMessage, Toast.LENGTH_SHORT)
								.show();
						Log.i(Util.getTag(getActivity().getApplicationContext()), "Return from WS: [" + mMessage + "].");
					} else{
						Toast.makeText(getActivity(), "Unable to reload driver data. Please requery the driver manually.",
							Toast.LENGTH_SHORT).show();
					}
                }
			}
		}

		/**
		 * Receives results of lookups started from this fragment. A canceled result or an unknown
		 * request code is ignored.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);

			if (resultCode == Activity.RESULT_OK && requestCode == CITY_REQUEST) {
				// The picked city arrives as a RowCity in the "CITY" extra and is set on the city
				// edit. From then on, getChanges writes city, state and zip.
				editCsz.setCity((RowCity) data.getSerializableExtra("CITY"));
			} else if (resultCode == Activity.RESULT_OK
					&& requestCode == FLEET_MANAGER_REQUEST) {
				// The fleet manager lookup returns plain text in "result", which replaces the
				// field text.
				editFleetManagerId.setText(data.getStringExtra("result"));
			}
		}

		// Get the default driver values
		@SuppressLint("StaticFieldLeak")
		private class GetDefaultDriverTask extends AsyncTask<Void, Void, Void> {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "",
						"Getting default driver information...");
			}

			@Override
			protected Void doInBackground(Void...params)
			{
				// Requests "/drivers/new". Only a non-empty reply with a status code below 400 and
				// at least one parsed row sets the baseline row and the intent's "data". Every
				// other outcome leaves the row null.
				try {
					HttpRequest request = TmsHttpRequest.get(
							getActivity().getApplicationContext(),
							"/drivers/new",
							null);
					if (!request.isBodyEmpty()) {
						if (request.code() < 400) {
							DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL);
							List<RowDriver> drivers = parser.parseDataSet(request.body());
							if (drivers.size() > 0) {
								mRowDriverFragment = drivers.get(0);
								// Set the driver for this intent
								getActivity().getIntent().putExtra("data", mRowDriverFragment);
							}
						}
					}
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get default driver info", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void done)
			{
				mProgressDialog.dismiss();

				// A failed request or empty reply leaves the row null: a toast, then the screen closes.
				if (mRowDriverFragment != null) {
					// setupDisplay fills the fields with the defaults first, then setupEdit
					// enables them for the new record.
					setupDisplay();
					setupEdit();
				} else {
					((DriverActivity) getActivity()).showMessageToast("Could not get default driver values.");
					getActivity().finish();
				}
			}
		}

		// Launch the location screen
		@SuppressLint("StaticFieldLeak")
		private class LaunchLocationActivityTask extends
				AsyncTask<String, Void, List<RowLocation>> {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "",
					"Getting location information...");
			}

			@Override
			protected List<RowLocation> doInBackground(String... params) {
				List<RowLocation> list = null;

				try {
					// The id is URL-encoded as UTF-8 into the path "/locations/<id>". Any
					// exception is logged and leaves the list null.
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/locations/" +
							URLEncoder.encode(params[0], "UTF-8"), null);
					if (!request.isBodyEmpty()) {
						LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
						list = parser.parseDataSet(request.body());
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get location info for driver", e);
				}

				return list;
			}

			@Override
			protected void onPostExecute(List<RowLocation> singleLocation) {
				mProgressDialog.dismiss();

				// Opens LocationActivity with the first parsed location. When nothing comes back,
				// nothing opens and no message is shown.
				if (singleLocation != null && !singleLocation.isEmpty()) {
					Intent locationActivity = new Intent();
					locationActivity.setClass(getActivity().getApplicationContext(), LocationActivity.class);
					locationActivity.putExtra("data", singleLocation.get(0));

					startActivity(locationActivity);
				}
			}
		}

        /**
         * Started by a click on the fleet manager field. It fetches "/users/<fleet_manager>" with
         * comments included and opens UserActivity with the first user, or does nothing when no
         * user comes back.
         */
        @SuppressLint("StaticFieldLeak")
		private class GetFleetManagerTask extends AsyncTask<Void, Void, List<RowUsers>> {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "",
						"Getting fleet manager information...");
			}

			@Override
			protected List<RowUsers> doInBackground(Void... params) {
				List<RowUsers> list = null;

				try {
					HashMap<String, String> qparams = new HashMap<>();
					qparams.put("includeComments", "true");
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
							"/users/"
									+ mRowDriverFragment.getString("fleet_manager"),
							qparams);
					if (!request.isBodyEmpty()) {
						UserParser uParser = new UserParser(UserParser.USER_DETAIL);
						list = uParser.parseDataSet(request.body());
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get fleet manager info", e);
				}

				return list;
			}

			@Override
			protected void onPostExecute(List<RowUsers> user) {
				mProgressDialog.dismiss();

				if (user != null && !user.isEmpty()) {
					Intent userActivity = new Intent();
					userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
					userActivity.putExtra("data", user.get(0));
					startActivity(userActivity);
				}
			}
		}
	}

	/**
	 * Fetches "/movements/<id>" for the current movement and opens MovementActivity with the first
	 * parsed movement. It shows the activity's progress bar instead of a dialog.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ShowCurrentMovementTask extends AsyncTask<String, Void, Boolean> {
		private Intent mIntent;

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + params[0], null);
				if (!request.isBodyEmpty()) {
					MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
					List<RowMovement> singleMovement = mParser.parseDataSet(request.body());
					if (singleMovement.size() > 0) {
						// The intent is built in the background but started only in onPostExecute,
						// on the main thread.
						mIntent = new Intent();
						mIntent.setClass(getApplicationContext(), MovementActivity.class);
						mIntent.putExtra("data", singleMovement.get(0));
						return true;
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get movement info for driver", e);
			}
			// An empty body, an empty list or an exception all return false, which leads to the
			// "No current movement found." toast.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			mProgressBar.setVisibility(View.GONE);

			if (success)
				startActivity(mIntent);
			else
				Toast.makeText(DriverActivity.this, "No current movement found.", Toast.LENGTH_SHORT).show();
		}
	}
}
