/*
 * Drives one Android screen that shows, creates, edits or searches a single location record,
 * selected by the static MODE that the activity and both nested fragments read and change.
 * onCreate takes the record and mode from the launching intent and builds a tab pager. The general
 * tab fills its fields from the record, and the directions, contacts and comments tabs are added
 * only in some modes. When the user saves, the general fragment compares every field with the
 * record, collects the differing values as attributes of one location XML element, and sends it
 * with an HTTP PUT. The server's reply replaces the record, which is also written back into the
 * intent extras for later reloads. Background tasks fetch a default record for add mode and open
 * the linked customer or salesperson screens.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.dsp.report.ParamTrailerPool;
import com.tms.android.general.AutoGenSettings;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowSalesperson;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.parsers.SalespersonParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the tab pager and the options menu for one location; each menu action is passed to the
 * general fragment, which holds the field logic.
 */
public class LocationActivity extends LmeUserActivity {

	/**
	 * Pager that holds the tabs; mTabLayout, inherited from the base activity, is linked to it so
	 * tab titles and selection follow the pages.
	 */
	@Bind(R.id.view_pager) ViewPager mViewPager;
	/**
	 * Functional area code sent to the images screen when it is opened from the menu.
	 */
	public final String functionalArea = "D";

	/**
	 * Record taken from the intent extra "data"; it is kept across instance-state saves so it
	 * outlives recreation of the activity.
	 */
	private RowLocation mRowLocation;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Rows whose "item" value names a field that must stay read-only while editing; shared
	 * statically so the general fragment can read it in setEditPermissions.
	 */
	static List<TableRow> sPermList;
	/**
	 * Chooses which menu items onCreateOptionsMenu shows; the fragments set it through setEditMode
	 * and then invalidate the menu so it is rebuilt.
	 */
	private boolean mEditMode;
	// 0 = add, 1 = edit, 2 = view, 3 = search
	static int MODE;

	/**
	 * Request codes passed to startActivityForResult by the picker buttons, so that
	 * onActivityResult in the general fragment knows which field receives the picked value.
	 */
	static final int CITY_REQUEST = 1;
	static final int CATEGORY_REQUEST = 2;
	static final int COMMODITY_REQUEST = 3;
	static final int CUSTOMER_REQUEST = 4;
	static final int SALESPERSON_REQUEST = 5;
	
	/**
	 * One decimal input filter array shared by every numeric field in search mode.
	 */
	static InputFilter[] sDecimalFilter = new InputFilter[] { new DecimalInputFilter() };

	/**
	 * Kept as fields so menu actions and the general fragment can reach the tab fragments
	 * directly; the directions fragment stays null in search mode.
	 */
	private LocationGeneralFragment mLocationGeneralFragment;
	private LocationDirectionsFragment mLocationDirectionsFragment;

	/**
	 * Reads the record and mode before building the pager, because setupViewPager and the
	 * fragments branch on MODE.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager, true, functionalArea);
		ButterKnife.bind(this);

		mRowLocation = (RowLocation) getIntent().getSerializableExtra("data");
		// A missing "mode" extra defaults to 2, so the screen opens read-only unless the caller
		// asks otherwise.
		MODE = getIntent().getIntExtra("mode", 2);
		// Loads the list of location fields the user may not edit; setEditPermissions applies it
		// each time edit mode starts.
		sPermList = ContextWrapper.META.getTableEditDenies("location");

		setupViewPager(mViewPager);
		// Must follow setupViewPager, because the tab layout takes its tabs from the adapter
		// already set on the pager.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * Builds the tab list for the current MODE: the general tab always, directions in every mode
	 * but search, and contacts and comments only in edit or view.
	 */
	private void setupViewPager(ViewPager viewPager) {

		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mLocationGeneralFragment = new LocationGeneralFragment();
		mViewPagerAdapter.addFragment(mLocationGeneralFragment, getString(R.string.activity_general_general_title));

		// Search mode (3) shows only the general tab, so mLocationDirectionsFragment stays null
		// and the code that reads it checks for null first.
		if (MODE != 3) {
			mLocationDirectionsFragment = new LocationDirectionsFragment();
			mViewPagerAdapter.addFragment(mLocationDirectionsFragment,
					getString(R.string.activity_location_directions));
		}

		// A new record (mode 0) has no key yet for contacts or comments, so those tabs appear only
		// in edit and view modes.
		if (MODE != 3 && MODE != 0) {
			ContactListFragment ctlf = new ContactListFragment();
			ctlf.setFunctionalArea("D");
			// The add button in each list is tied to a named screen permission, so the list can
			// hide it when the user lacks that right.
			ctlf.setCanAddPermission("com.tms.client.loadmaster.dsp.EntryLocation", "contacts:contactGrid:buttonAdd");
			mViewPagerAdapter.addFragment(ctlf, getString(R.string.activity_contacts_list_title));

			CommentListFragment cmlf = new CommentListFragment();
			cmlf.setFunctionalArea("D");
			cmlf.setCanAddPermission("com.tms.client.loadmaster.dsp.EntryLocation", "commentsGrid:buttonAdd");
			mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
		}

		viewPager.setAdapter(mViewPagerAdapter);
	}

	/**
	 * Rebuilt each time a fragment calls invalidateOptionsMenu, so the visible items follow
	 * mEditMode and MODE at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.location, menu);

		// Search mode hides the whole main menu group and leaves only the other items visible.
		if (MODE == 3) {
			menu.setGroupVisible(R.id.menuGroup_location_main, false);
		} else {
			// Add mode always opens in edit state, so cancel and send show from the start.
			if (MODE == 0) {
				mEditMode = true;
			}

			// Each item's visibility is set apart: cancel and send show only while editing, while
			// edit, images and trailer pool show only outside editing and only with the matching
			// permission.
			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
				case R.id.menu_cancel:
					if (!mEditMode) {
						menu.getItem(i).setVisible(false);
					}
					break;

				case R.id.menu_edit:
					if (mEditMode
							|| !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryLocation",
									"toolbar:updateAction")) {
						menu.getItem(i).setVisible(false);
					}
					break;

				// The advanced search item is hidden in every mode other than search.
				case R.id.menu_advanced_search:
					menu.getItem(i).setVisible(false);
					break;

				case R.id.menu_send:
					if (!mEditMode) {
						menu.getItem(i).setVisible(false);
					}
					break;

				case R.id.menu_images:
					if (mEditMode || !ContextWrapper.META.hasImagingPerms("location")) {
						menu.getItem(i).setVisible(false);
					}
					break;

				case R.id.menu_trailer_pool:
					if (mEditMode
							|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamTrailerPool")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				}
			}
		}

		return true;
	}

	/**
	 * Reads the record again from the intent extras rather than mRowLocation, because the fragment
	 * tasks store the latest server copy there after a save or a default fetch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		RowLocation location = (RowLocation) b.getSerializable("data");

		switch (item.getItemId()) {
		case R.id.menu_add:
			// The add action works on whichever list tab is selected; the tab is found by
			// comparing its title with the contacts and comments string resources.
			int selectedTabPosition = mTabLayout.getSelectedTabPosition();
			String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();

			// A title that matches neither list leaves the add action with nothing to do.
			if (tabTitle.equals(getString(R.string.activity_contacts_list_title))) {
				// Asks the adapter for the fragment at the selected position so the add call goes
				// to the list the user is looking at.
				ContactListFragment frag1 = (ContactListFragment) mViewPagerAdapter
						.instantiateItem(mViewPager, selectedTabPosition);
				frag1.addContact();
			} else if (tabTitle.equals(getString(R.string.comments))) {
				CommentListFragment frag2 = (CommentListFragment) mViewPagerAdapter
						.instantiateItem(mViewPager, selectedTabPosition);
				frag2.addComment();
			}

			break;

		// MODE is set to 1 before setupEdit runs, because setupEdit branches on MODE to load raw
		// IDs and lock the code field.
		case R.id.menu_edit:
			MODE = 1;
			// Switches to the general tab first so the fields being opened for editing are in
			// view.
			mViewPager.setCurrentItem(0);
			mLocationGeneralFragment.setupEdit();
			break;

		case R.id.menu_advanced_search:
			mLocationGeneralFragment.performSearch();
			break;

		case R.id.menu_send:
			mLocationGeneralFragment.sendUpdateRequest();
			break;

		case R.id.menu_cancel:
			mLocationGeneralFragment.cancelEdit();
			break;

		// Opens the images list with type "L" and the functional area; the record ID is added only
		// when a record is present.
		case R.id.menu_images:
			Intent imagesIntent = new Intent();
			imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
			imagesIntent.putExtra("type", "L");
			imagesIntent.putExtra("functionalArea", functionalArea);

			if (location != null) {
				imagesIntent.putExtra("id", location.getId());
			}

			startActivity(imagesIntent);
			break;

		// Opens the trailer pool report screen and passes the location ID when there is one.
		case R.id.menu_trailer_pool:
			Intent trailerPoolReport = new Intent();
			trailerPoolReport.setClass(getApplicationContext(), ParamTrailerPool.class);

			if (location != null) {
				trailerPoolReport.putExtra("id", location.getId());
			}

			startActivity(trailerPoolReport);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Called by the general fragment before it invalidates the menu, so the rebuilt menu matches
	 * the new state.
	 */
	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}

	/**
	 * Long toast used by the fragments to report validation and load failures.
	 */
	private void showMessageToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Appends one time field as an attribute named by the view's tag. The value is built from a
	 * fixed date prefix, the typed text, two zero seconds and a time-zone offset. For example,
	 * text "0830" with offset "-0500" gives 19700101083000-0500. The offset comes from the stored
	 * date so that the record's original zone is kept.
	 */
	private static void getLocationTimeEditXmlForUpdate(StringBuilder xml, CustomEdit et, Date date) {
		String val;

		// Empty text is replaced by the literal NULL before protectSpecialCharacters escapes it.
		if (Util.isEmptyString(et.getText().toString())) {
			val = "NULL";
		} else {
			val = et.getText().toString();
		}

		xml.append(et.getTag().toString()).append("=\"").append("19700101")
				.append(XmlHelper.protectSpecialCharacters(val)).append("00").append(getTimeZone(date)).append("\" ");
	}

	/**
	 * Uses the "Z" pattern, which gives a signed four-digit offset such as -0500. The offset is
	 * taken from the given date, so daylight saving at that instant applies; with no date, the
	 * current time is used instead.
	 */
	private static String getTimeZone(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("Z", Locale.US);
		return date != null ? formatter.format(date) : formatter.format(new Date());
	}

	/**
	 * In add or edit mode, back goes through cancelEdit so unsaved changes prompt for confirmation
	 * before anything is discarded.
	 */
	@Override
	public void onBackPressed() {
		if (MODE == 1 || MODE == 0) {
			mLocationGeneralFragment.cancelEdit();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Keeps the record across recreation; with no record present, nothing is stored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mRowLocation != null) {
			outState.putSerializable("location", mRowLocation);
		}
	}

	/**
	 * The restored copy is used only when onCreate did not already load a record from the intent.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (mRowLocation == null && savedInstanceState.containsKey("location")) {
			mRowLocation = (RowLocation) savedInstanceState.getSerializable("location");
		}
	}

	/**
	 * Shows the directions and loading and unloading instructions for the record; the general
	 * fragment reads and locks these fields directly while editing and saving.
	 */
	public static class LocationDirectionsFragment extends Fragment {

		/**
		 * Each view's tag is the column key used to read its value from the record, to match
		 * edit-deny entries, and to compare values when building the update XML.
		 */
		@Bind(R.id.mainLayout) RelativeLayout mRelativeLayout;
		@Bind(R.id.directions) CustomEdit editDirections;
		@Bind(R.id.loadingInstructions) CustomEdit editLoadingInstructions;
		@Bind(R.id.unloadingInstructions) CustomEdit editUnloadingInstructions;

		private View mRootView;
		private Activity mParentActivity;
		private Intent mIntent;
		private RowLocation mDirectFragRowLocation;

		/**
		 * The text is filled in only in view mode; the fields always start disabled, and
		 * hidden-field rules for the location table are applied each time.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mRootView = inflater.inflate(R.layout.fragment_location_directions, container, false);
			ButterKnife.bind(this, mRootView);
			mParentActivity = getActivity();
			mIntent = mParentActivity.getIntent();

			if (MODE == 2) {
				// Keeps a copy loaded earlier rather than replacing it with the intent extra when
				// the view is recreated.
				if (mDirectFragRowLocation == null) {
					mDirectFragRowLocation = (RowLocation) mIntent.getSerializableExtra("data");
				}

				editDirections.setText(mDirectFragRowLocation.getString(editDirections.getTag().toString()));
				editLoadingInstructions.setText(mDirectFragRowLocation.getString(editLoadingInstructions.getTag()
						.toString()));
				editUnloadingInstructions.setText(mDirectFragRowLocation.getString(editUnloadingInstructions.getTag()
						.toString()));
			}

			// Table-wide hiding comes first, then each row is hidden by its own column name, so
			// both kinds of rule apply.
			LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "location");
			LmeUtil.setViewRowHidden(mRelativeLayout, editDirections, "location", "directions");
			LmeUtil.setViewRowHidden(mRelativeLayout, editLoadingInstructions, "location", "loading_instructs");
			LmeUtil.setViewRowHidden(mRelativeLayout, editUnloadingInstructions, "location", "unload_instructs");

			// Starts read-only; the general fragment enables these fields through setFieldsEnabled
			// when edit mode begins and this fragment is visible.
			setFieldsEnabled(Boolean.FALSE);

			return mRootView;
		}

		/**
		 * Switches all three text fields between editable and read-only together.
		 */
		private void setFieldsEnabled(boolean enabled) {
			editDirections.setEnabledMode(enabled);
			editLoadingInstructions.setEnabledMode(enabled);
			editUnloadingInstructions.setEnabledMode(enabled);
		}
	}

	/**
	 * Main tab: shows, searches and edits the record's fields, builds the update XML from changed
	 * values, and runs the network tasks.
	 */
	public static class LocationGeneralFragment extends Fragment {

		/**
		 * Each bound view's tag holds its column key in the record, and setEditPermissions matches
		 * denied items against these same tags.
		 */
		@Bind(R.id.mainLayout) RelativeLayout mRelativeLayout;
		@Bind(R.id.address1) GeocodedEdit editAddress1;
		@Bind(R.id.address2) GeocodedEdit editAddress2;
		@Bind(R.id.billTo) CustomThumbEdit editBillTo;
		@Bind(R.id.billToThumb) ImageButton btnBillToThumb;
		@Bind(R.id.category) CustomThumbEdit editCategory;
		@Bind(R.id.categoryThumb) ImageButton btnCategoryThumb;
		@Bind(R.id.code) CustomEdit editCode;
		@Bind(R.id.commodity) CustomThumbEdit editCommodity;
		@Bind(R.id.commodityThumb) ImageButton btnCommodityThumb;
		@Bind(R.id.csz) CustomCityEdit editCsz;
		@Bind(R.id.cszThumb) ImageButton btnCszThumb;
		/**
		 * Yes and no toggles come in pairs linked by setupToggles, so checking one unchecks its
		 * partner.
		 */
		@Bind(R.id.isShipper) YesNoToggle isShipper;
		@Bind(R.id.isNotShipper) YesNoToggle isNotShipper;
		@Bind(R.id.isConsignee) YesNoToggle isConsignee;
		@Bind(R.id.isNotConsignee) YesNoToggle isNotConsignee;
		@Bind(R.id.isTerminal) YesNoToggle isTerminal;
		@Bind(R.id.isNotTerminal) YesNoToggle isNotTerminal;
		@Bind(R.id.isDistributionCenter) YesNoToggle isDistributionCenter;
		@Bind(R.id.isNotDistributionCenter) YesNoToggle isNotDistributionCenter;
		@Bind(R.id.isDropYard) YesNoToggle isDropYard;
		@Bind(R.id.isNotDropYard) YesNoToggle isNotDropYard;
		@Bind(R.id.isCustomer) YesNoToggle isCustomer;
		@Bind(R.id.isNotCustomer) YesNoToggle isNotCustomer;
		@Bind(R.id.isApptRequired) YesNoToggle isApptRequired;
		@Bind(R.id.isNotApptRequired) YesNoToggle isNotApptRequired;
		@Bind(R.id.isTripStarter) YesNoToggle isTripStarter;
		@Bind(R.id.isNotTripStarter) YesNoToggle isNotTripStarter;
		@Bind(R.id.isSteamshipLine) YesNoToggle isSteamshipLine;
		@Bind(R.id.isNotSteamshipLine) YesNoToggle isNotSteamshipLine;
		@Bind(R.id.name) CustomEdit editName;
		@Bind(R.id.insurance) CustomCurrencyEdit editInsurance;
		@Bind(R.id.insuranceThumb) Button btnInsuranceThumb;
		@Bind(R.id.salesperson) CustomThumbEdit editSalesperson;
		@Bind(R.id.salespersonThumb) ImageButton btnSalespersonThumb;
		@Bind(R.id.isProspect) YesNoToggle isProspect;
		@Bind(R.id.isNotProspect) YesNoToggle isNotProspect;
		@Bind(R.id.isCustomsBroker) YesNoToggle isCustomsBroker;
		@Bind(R.id.isNotCustomsBroker) YesNoToggle isNotCustomsBroker;
		@Bind(R.id.isPalletsRequired) YesNoToggle isPalletsRequired;
		@Bind(R.id.isNotPalletsRequired) YesNoToggle isNotPalletsRequired;
		/**
		 * Spinner position is the stored fuel region plus one; position 0 means no region.
		 */
		@Bind(R.id.fuelRegion) Spinner spinFuelRegion;
		@Bind(R.id.maxBalance) CustomEdit editMaxBalance;
		@Bind(R.id.currentBalance) CustomEdit editCurrentBalance;
		@Bind(R.id.isExclude) YesNoToggle isExclude;
		@Bind(R.id.isNotExclude) YesNoToggle isNotExclude;
		/**
		 * Position 0 is treated as no valid choice; getChanges refuses to save while it is
		 * selected.
		 */
		@Bind(R.id.loadUnloadParameter) Spinner spinLoadUnloadParam;
		@Bind(R.id.loadUnloadCount) CustomEdit editLoadUnloadCount;
		@Bind(R.id.loadingTime) CustomEdit editLoadingTime;
		@Bind(R.id.unloadingTime) CustomEdit editUnloadingTime;
		@Bind(R.id.sundayOpen) CustomEdit editSundayOpen;
		@Bind(R.id.sundayClose) CustomEdit editSundayClose;
		@Bind(R.id.mondayOpen) CustomEdit editMondayOpen;
		@Bind(R.id.mondayClose) CustomEdit editMondayClose;
		@Bind(R.id.tuesdayOpen) CustomEdit editTuesdayOpen;
		@Bind(R.id.tuesdayClose) CustomEdit editTuesdayClose;
		@Bind(R.id.wednesdayOpen) CustomEdit editWednesdayOpen;
		@Bind(R.id.wednesdayClose) CustomEdit editWednesdayClose;
		@Bind(R.id.thursdayOpen) CustomEdit editThursdayOpen;
		@Bind(R.id.thursdayClose) CustomEdit editThursdayClose;
		@Bind(R.id.fridayOpen) CustomEdit editFridayOpen;
		@Bind(R.id.fridayClose) CustomEdit editFridayClose;
		@Bind(R.id.saturdayOpen) CustomEdit editSaturdayOpen;
		@Bind(R.id.saturdayClose) CustomEdit editSaturdayClose;
		@Bind(R.id.isManualExchangePosting) YesNoToggle isManualExchangePosting;
		@Bind(R.id.isNotManualExchangePosting) YesNoToggle isNotManualExchangePosting;

		private View mRootView;
		private Activity mParentActivity;
		private Intent mIntent;
		/**
		 * The record being displayed; it is replaced by the server reply after a default fetch or
		 * a successful save.
		 */
		private RowLocation mGenFragRowLocation;
		/**
		 * Stays true until the first exclude checked-change callback, so the change listeners skip
		 * the events caused while the fields are first filled in.
		 */
		private boolean mIsInitial = true;
		private Resources mResources;
		/**
		 * Display values for the fuel region list, loaded when a search runs and passed to
		 * buildSearchParams.
		 */
		private List<String> mFuelRegionArray;

		/**
		 * Binds the views and takes the record from the intent if none is held. It wires the
		 * toggles, picker buttons and spinner listener before any values are set, then starts
		 * search, add or display setup according to MODE.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mRootView = inflater.inflate(R.layout.fragment_location_general, container, false);
			ButterKnife.bind(this, mRootView);
			mParentActivity = getActivity();
			mIntent = mParentActivity.getIntent();

			// A record kept from an earlier view creation is reused, so values returned by the
			// tasks survive a recreated view.
			if (mGenFragRowLocation == null) {
				mGenFragRowLocation = (RowLocation) mIntent.getSerializableExtra("data");
			}

			mResources = getResources();
			setupToggles();
			setupThumbs();
			setupSpinners();

			LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "location");

			if (MODE == 3) {
				setupSearch();
			} else if (MODE == 0) {
				// Add mode shows nothing until the server's default record arrives; the task then
				// calls setupDisplay and setupEdit.
				new GetDefaultLocationTask().execute();
			} else {
				setupDisplay();
			}

			return mRootView;
		}

		/**
		 * Links each picker field to its button and starts the matching picker activity with its
		 * request code, so onActivityResult can put the result into the right field.
		 */
		private void setupThumbs() {

			// CSZ
			editCsz.setThumbBox(btnCszThumb);

			// The city picker listener is attached only when the view has none yet, so an existing
			// listener is not replaced.
			if (editCsz.getButtonOnClickListener() == null) {
				editCsz.setButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(editCsz.getIntent(), CITY_REQUEST);
					}
				});
			}

			// Insurance
			editInsurance.setThumbBox(btnInsuranceThumb);

			// Category
			editCategory.setThumbBox(btnCategoryThumb);
			// Sets the lookup kind and title that the picker intent uses for this field.
			editCategory.setThumbKind("LOCATION_CATEGORY", "Location Category Codes");
			editCategory.setButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivityForResult(editCategory.getIntent(), CATEGORY_REQUEST);
				}
			});

			// Commodity
			editCommodity.setThumbBox(btnCommodityThumb);
			editCommodity.setThumbKind("COMMODITY", "Commodity Codes");
			editCommodity.setButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivityForResult(editCommodity.getIntent(), COMMODITY_REQUEST);
				}
			});

			// Bill to
			editBillTo.setThumbBox(btnBillToThumb);
			editBillTo.setThumbKind("CUST_ALL", "Active Customers");
			editBillTo.setButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivityForResult(editBillTo.getIntent(), CUSTOMER_REQUEST);
				}
			});

			// Tapping the bill-to text opens the customer screen only when the user may use that
			// screen; the customer is fetched by the record's customer_id.
			if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
				editBillTo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new CustomerOnClickTask().execute();
					}
				});
			}
			// Salesperson
			editSalesperson.setThumbBox(btnSalespersonThumb);
			editSalesperson.setThumbKind("SALESPERSON", "Sales Representatives");
			editSalesperson.setButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivityForResult(editSalesperson.getIntent(), SALESPERSON_REQUEST);
				}
			});

			// Tapping the salesperson text fetches the salesperson named by the current text and
			// opens that salesperson's screen.
			editSalesperson.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new SalespersonOnClickTask().execute(editSalesperson.getText().toString());
				}
			});
		}

		/**
		 * When positions 0 or 1 of the load/unload parameter are chosen, the count is cleared and
		 * locked; any other position makes the count editable.
		 */
		private void setupSpinners() {
			spinLoadUnloadParam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Skips the selections caused by filling in the form, which would otherwise
					// clear a stored count.
					if (!mIsInitial) {
						if (position == 0 || 1 == position) {
							editLoadUnloadCount.setDisplayMode();
							editLoadUnloadCount.setText("");
						} else {
							editLoadUnloadCount.setEditMode();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		/**
		 * Pairs each yes toggle with its no partner in both directions, so each side of a pair
		 * knows the other.
		 */
		private void setupToggles() {
			isProspect.addCompanionToggle(isNotProspect);
			isNotProspect.addCompanionToggle(isProspect);
			isCustomsBroker.addCompanionToggle(isNotCustomsBroker);
			isNotCustomsBroker.addCompanionToggle(isCustomsBroker);
			isManualExchangePosting.addCompanionToggle(isNotManualExchangePosting);
			isNotManualExchangePosting.addCompanionToggle(isManualExchangePosting);
			isShipper.addCompanionToggle(isNotShipper);
			isNotShipper.addCompanionToggle(isShipper);
			isConsignee.addCompanionToggle(isNotConsignee);
			isNotConsignee.addCompanionToggle(isConsignee);
			isTerminal.addCompanionToggle(isNotTerminal);
			isNotTerminal.addCompanionToggle(isTerminal);
			isDistributionCenter.addCompanionToggle(isNotDistributionCenter);
			isNotDistributionCenter.addCompanionToggle(isDistributionCenter);
			isDropYard.addCompanionToggle(isNotDropYard);
			isNotDropYard.addCompanionToggle(isDropYard);
			isCustomer.addCompanionToggle(isNotCustomer);
			isNotCustomer.addCompanionToggle(isCustomer);
			isApptRequired.addCompanionToggle(isNotApptRequired);
			isNotApptRequired.addCompanionToggle(isApptRequired);
			isTripStarter.addCompanionToggle(isNotTripStarter);
			isNotTripStarter.addCompanionToggle(isTripStarter);
			isSteamshipLine.addCompanionToggle(isNotSteamshipLine);
			isNotSteamshipLine.addCompanionToggle(isSteamshipLine);
			isPalletsRequired.addCompanionToggle(isNotPalletsRequired);
			isNotPalletsRequired.addCompanionToggle(isPalletsRequired);
			isExclude.addCompanionToggle(isNotExclude);
			isNotExclude.addCompanionToggle(isExclude);
			// Checking exclude clears and locks the load/unload count and loading time, and resets
			// and disables the parameter spinner; unchecking unlocks them again.
			isExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The first callback is ignored and then clears mIsInitial, which also turns
					// on the spinner listener's reaction to selections.
					if (!mIsInitial) {
						if (isChecked) {
							editLoadUnloadCount.getText().clear();
							editLoadUnloadCount.setDisplayMode();
							spinLoadUnloadParam.setSelection(0);
							spinLoadUnloadParam.setEnabled(Boolean.FALSE);
							editLoadingTime.setDisplayMode();
							editLoadingTime.getText().clear();
						} else {
							// Unchecking makes the count editable again and re-enables the
							// spinner.
							editLoadUnloadCount.setEditMode();
							spinLoadUnloadParam.setEnabled(Boolean.TRUE);

							// Moves off position 0 because getChanges rejects a save while the
							// parameter is at position 0.
							if (spinLoadUnloadParam.getSelectedItemPosition() == 0) {
								spinLoadUnloadParam.setSelection(1);
							}
						}
					}

					mIsInitial = Boolean.FALSE;
				}
			});
		}

		/**
		 * Releases the ButterKnife bindings when the fragment is destroyed.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();

			ButterKnife.unbind(this);
		}

		/**
		 * Opens every field for input in search mode, switches the address and city fields to
		 * search behaviour, and limits numeric and hour fields to decimal input through the shared
		 * filter.
		 */
		public void setupSearch() {
			setFieldsEnabled(Boolean.TRUE);
			mParentActivity.setTitle("Location Search");
			editAddress1.setSearchMode();
			editAddress2.setSearchMode();
			editCsz.setSearchMode();
			editInsurance.setSearchMode();
			editInsurance.setFilters(sDecimalFilter);
			editMaxBalance.setFilters(sDecimalFilter);
			editLoadUnloadCount.setFilters(sDecimalFilter);
			editSundayOpen.setFilters(sDecimalFilter);
			editSundayClose.setFilters(sDecimalFilter);
			editMondayOpen.setFilters(sDecimalFilter);
			editMondayClose.setFilters(sDecimalFilter);
			editTuesdayOpen.setFilters(sDecimalFilter);
			editTuesdayClose.setFilters(sDecimalFilter);
			editWednesdayOpen.setFilters(sDecimalFilter);
			editWednesdayClose.setFilters(sDecimalFilter);
			editThursdayOpen.setFilters(sDecimalFilter);
			editThursdayClose.setFilters(sDecimalFilter);
			editFridayOpen.setFilters(sDecimalFilter);
			editFridayClose.setFilters(sDecimalFilter);
			editSaturdayOpen.setFilters(sDecimalFilter);
			editSaturdayClose.setFilters(sDecimalFilter);
		}

		/**
		 * Returns the tab to read-only view. It clears the activity's edit flag and rebuilds the
		 * menu, disables all fields, and fills each one from the record, with tags as keys.
		 * setupEdit and the send and cancel paths call it to leave edit mode.
		 */
		public void setupDisplay() {
			((LocationActivity) getActivity()).setEditMode(Boolean.FALSE);
			ActivityCompat.invalidateOptionsMenu(getActivity());
			setFieldsEnabled(Boolean.FALSE);

			// Reloads from the intent extras when no record is held; the tasks keep that extra up
			// to date.
			if (mGenFragRowLocation == null) {
				mGenFragRowLocation = (RowLocation) getActivity().getIntent().getSerializableExtra("data");
			}

			mParentActivity.setTitle("Location " + mGenFragRowLocation.getId());
			// The code field shows the record ID rather than a tagged column.
			editCode.setText(mGenFragRowLocation.getId());
			editName.setText(mGenFragRowLocation.getString(editName.getTag().toString()));
			// Category and commodity show their display text here; setupEdit swaps category back
			// to the raw code while editing.
			editCategory.setText(mGenFragRowLocation.getCategoryDisplayText());
			editCommodity.setText(mGenFragRowLocation.getCommodityDisplayText());
			isShipper.setChecked(mGenFragRowLocation.getBoolean(isShipper.getTag().toString()));
			isConsignee.setChecked(mGenFragRowLocation.getBoolean(isConsignee.getTag().toString()));
			isTerminal.setChecked(mGenFragRowLocation.getBoolean(isTerminal.getTag().toString()));
			isDistributionCenter.setChecked(mGenFragRowLocation.getBoolean(isDistributionCenter.getTag().toString()));
			isDropYard.setChecked(mGenFragRowLocation.getBoolean(isDropYard.getTag().toString()));
			isCustomer.setChecked(mGenFragRowLocation.getBoolean(isCustomer.getTag().toString()));
			isApptRequired.setChecked(mGenFragRowLocation.getBoolean(isApptRequired.getTag().toString()));
			isTripStarter.setChecked(mGenFragRowLocation.getBoolean(isTripStarter.getTag().toString()));
			isSteamshipLine.setChecked(mGenFragRowLocation.getBoolean(isSteamshipLine.getTag().toString()));
			editInsurance.setCurrency(mGenFragRowLocation.getCurrency(editInsurance.getTag().toString()));
			isProspect.setChecked(mGenFragRowLocation.getBoolean(isProspect.getTag().toString()));
			isCustomsBroker.setChecked(mGenFragRowLocation.getBoolean(isCustomsBroker.getTag().toString()));
			isManualExchangePosting.setChecked(mGenFragRowLocation.getBoolean(isManualExchangePosting.getTag()
					.toString()));
			// The stored fuel region is shifted by one for the spinner; for example "3" selects
			// position 4, and text that is not a number selects position 0.
			String fuelRegionString = mGenFragRowLocation.getString(spinFuelRegion.getTag().toString());

			// An empty stored region leaves the spinner where it is.
			if (!Util.isEmptyString(fuelRegionString)) {
				int regionIndex = 0;

				try {
					regionIndex = Integer.parseInt(fuelRegionString) + 1;
				} catch (NumberFormatException ex) {
					regionIndex = 0;
				}

				spinFuelRegion.setSelection(regionIndex);
			}

			isPalletsRequired.setChecked(mGenFragRowLocation.getBoolean(isPalletsRequired.getTag().toString()));
			editMaxBalance.setText(mGenFragRowLocation.getString(editMaxBalance.getTag().toString()));

			// Current balance is set only when a value is stored, so an empty value leaves the
			// field's text as it was.
			if (!Util.isEmptyString(mGenFragRowLocation.getString(editCurrentBalance.getTag().toString()))) {
				editCurrentBalance.setText(String.valueOf(mGenFragRowLocation.getString(editCurrentBalance.getTag()
						.toString())));
			}

			editLoadingTime.setText(mGenFragRowLocation.getString(editLoadingTime.getTag().toString()));
			editUnloadingTime.setText(mGenFragRowLocation.getString(editUnloadingTime.getTag().toString()));
			// The record maps its load/unload parameter to a spinner index;
			// getLoadUnloadParamFromIndex does the reverse in getChanges.
			spinLoadUnloadParam.setSelection(mGenFragRowLocation.getLoadUnloadParamIndex());
			editLoadUnloadCount.setText(mGenFragRowLocation.getString(editLoadUnloadCount.getTag().toString()));
			isExclude.setChecked(mGenFragRowLocation.getBoolean(isExclude.getTag().toString()));
			// Open and close hours are shown with getTime; getChanges compares against the same
			// getTime text.
			editSundayOpen.setText(mGenFragRowLocation.getTime(editSundayOpen.getTag().toString()));
			editSundayClose.setText(mGenFragRowLocation.getTime(editSundayClose.getTag().toString()));
			editMondayOpen.setText(mGenFragRowLocation.getTime(editMondayOpen.getTag().toString()));
			editMondayClose.setText(mGenFragRowLocation.getTime(editMondayClose.getTag().toString()));
			editTuesdayOpen.setText(mGenFragRowLocation.getTime(editTuesdayOpen.getTag().toString()));
			editTuesdayClose.setText(mGenFragRowLocation.getTime(editTuesdayClose.getTag().toString()));
			editWednesdayOpen.setText(mGenFragRowLocation.getTime(editWednesdayOpen.getTag().toString()));
			editWednesdayClose.setText(mGenFragRowLocation.getTime(editWednesdayClose.getTag().toString()));
			editThursdayOpen.setText(mGenFragRowLocation.getTime(editThursdayOpen.getTag().toString()));
			editThursdayClose.setText(mGenFragRowLocation.getTime(editThursdayClose.getTag().toString()));
			editFridayOpen.setText(mGenFragRowLocation.getTime(editFridayOpen.getTag().toString()));
			editFridayClose.setText(mGenFragRowLocation.getTime(editFridayClose.getTag().toString()));
			editSaturdayOpen.setText(mGenFragRowLocation.getTime(editSaturdayOpen.getTag().toString()));
			editSaturdayClose.setText(mGenFragRowLocation.getTime(editSaturdayClose.getTag().toString()));

			// Addresses
			editAddress1.setGeocodable(mGenFragRowLocation);
			// The address fields get the record as their geocoding source before their text is
			// set.
			editAddress2.setGeocodable(mGenFragRowLocation);
			editCsz.setGeocodable(mGenFragRowLocation);

			// Failures reading the address parts are logged and leave those fields as they were.
			try {
				editAddress1.setText(mGenFragRowLocation.getAddr1());
				editAddress2.setText(mGenFragRowLocation.getAddr2());
				editCsz.setText(mGenFragRowLocation.getCSZ());
			} catch (Exception ex) {
				Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get customer address.");
			}

			// Bill-to first shows the stored customer ID, then the customer's name from the
			// "customer" child row; if that lookup fails, the ID stays.
			if (!Util.isEmptyString(mGenFragRowLocation.getString(editBillTo.getTag().toString()))) {
				editBillTo.setText(mGenFragRowLocation.getString(editBillTo.getTag().toString()));
				try {
					editBillTo.setText(((RowCustomer) mGenFragRowLocation.getChildRows().get("customer"))
							.getString("name"));
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to set customer ID");
				}
			}
			// Salesperson is shown as its stored value, the same value getChanges compares
			// against.
			editSalesperson.setText(mGenFragRowLocation.getString(editSalesperson.getTag().toString()));
		}

		/**
		 * Puts a picker's result into the field that matches the request code; a cancelled or
		 * failed picker leaves the field unchanged.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case LocationActivity.CITY_REQUEST:
					// The city picker returns a whole city row under "CITY"; the other pickers
					// return a string under "result".
					editCsz.setCity((RowCity) data.getSerializableExtra("CITY"));
					break;

				case LocationActivity.CATEGORY_REQUEST:
					editCategory.setText(data.getStringExtra("result"));
					break;

				case LocationActivity.COMMODITY_REQUEST:
					editCommodity.setText(data.getStringExtra("result"));
					break;

				case LocationActivity.CUSTOMER_REQUEST:
					editBillTo.setText(data.getStringExtra("result"));
					break;

				case LocationActivity.SALESPERSON_REQUEST:
					editSalesperson.setText(data.getStringExtra("result"));
					break;
				}
			}
		}

		/**
		 * Enables or disables every field on this tab, and also the directions tab when it exists
		 * and is visible, so setupEdit and setupDisplay switch both tabs together.
		 */
		private void setFieldsEnabled(boolean enabled) {
			editCode.setEnabledMode(enabled);
			editName.setEnabledMode(enabled);
			editAddress1.setEnabledMode(enabled);
			editAddress2.setEnabledMode(enabled);
			editCsz.setEnabledMode(enabled);
			editBillTo.setEnabledMode(enabled);
			editCategory.setEnabledMode(enabled);
			editCommodity.setEnabledMode(enabled);
			isShipper.setEnabled(enabled);
			isNotShipper.setEnabled(enabled);
			isConsignee.setEnabled(enabled);
			isNotConsignee.setEnabled(enabled);
			isTerminal.setEnabled(enabled);
			isNotTerminal.setEnabled(enabled);
			isDistributionCenter.setEnabled(enabled);
			isNotDistributionCenter.setEnabled(enabled);
			isDropYard.setEnabled(enabled);
			isNotDropYard.setEnabled(enabled);
			isCustomer.setEnabled(enabled);
			isNotCustomer.setEnabled(enabled);
			isApptRequired.setEnabled(enabled);
			isNotApptRequired.setEnabled(enabled);
			isTripStarter.setEnabled(enabled);
			isNotTripStarter.setEnabled(enabled);
			isSteamshipLine.setEnabled(enabled);
			isNotSteamshipLine.setEnabled(enabled);
			spinFuelRegion.setEnabled(enabled);
			isPalletsRequired.setEnabled(enabled);
			isNotPalletsRequired.setEnabled(enabled);
			spinLoadUnloadParam.setEnabled(enabled);
			isExclude.setEnabled(enabled);
			isNotExclude.setEnabled(enabled);
			editInsurance.setEnabledMode(enabled);
			editMaxBalance.setEnabledMode(enabled);
			editLoadUnloadCount.setEnabledMode(enabled);
			editCurrentBalance.setEnabledMode(enabled);
			editSundayOpen.setEnabledMode(enabled);
			editSundayClose.setEnabledMode(enabled);
			editMondayOpen.setEnabledMode(enabled);
			editMondayClose.setEnabledMode(enabled);
			editTuesdayOpen.setEnabledMode(enabled);
			editTuesdayClose.setEnabledMode(enabled);
			editWednesdayOpen.setEnabledMode(enabled);
			editWednesdayClose.setEnabledMode(enabled);
			editThursdayOpen.setEnabledMode(enabled);
			editThursdayClose.setEnabledMode(enabled);
			editFridayOpen.setEnabledMode(enabled);
			editFridayClose.setEnabledMode(enabled);
			editSaturdayOpen.setEnabledMode(enabled);
			editSaturdayClose.setEnabledMode(enabled);
			editSalesperson.setEnabledMode(enabled);
			isProspect.setEnabled(enabled);
			isNotProspect.setEnabled(enabled);
			isCustomsBroker.setEnabled(enabled);
			isNotCustomsBroker.setEnabled(enabled);
			isManualExchangePosting.setEnabled(enabled);
			isNotManualExchangePosting.setEnabled(enabled);
			editLoadingTime.setEnabledMode(enabled);
			editUnloadingTime.setEnabledMode(enabled);

			// The directions fragment is reached through the activity; it is null in search mode.
			LocationDirectionsFragment locFrag = ((LocationActivity) getActivity()).mLocationDirectionsFragment;

			if (locFrag != null && locFrag.isVisible()) {
				locFrag.setFieldsEnabled(enabled);
			}
		}

		/**
		 * Collects the search values from the layout, converts them with buildSearchParams (which
		 * gets the fuel region display list), logs each parameter, and opens the search results
		 * screen with the resulting map.
		 */
		private void performSearch() {

			HashMap<String, String> map = new HashMap<String, String>();
			map.putAll(LmeUtil.getSearchValuesAsMap(mRelativeLayout));
			mFuelRegionArray = Arrays.asList(mResources.getStringArray(R.array.fuel_region_display_value));

			HashMap<String, String> params = RowLocation.buildSearchParams(map, mFuelRegionArray);

			for (String s : params.keySet()) {
				Log.d(getString(R.string.tag), s + ": " + params.get(s));
			}

			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), LocationSearchActivity.class);
			searchIntent.putExtra("params", params);
			startActivity(searchIntent);
		}

		/**
		 * Enters edit mode. Order matters: the menu is rebuilt first, then all fields are enabled,
		 * and only after that are denied fields locked, since enabling everything later would undo
		 * the locks.
		 */
		private void setupEdit() {

			// Set the activity edit bool
			((LocationActivity) getActivity()).setEditMode(Boolean.TRUE);

			ActivityCompat.invalidateOptionsMenu(getActivity());

			// First lets enable all the fields
			setFieldsEnabled(Boolean.TRUE);

			// Set the edit permissions. This will disable any
			// fields that are not permitted.
			setEditPermissions();

			// Bill-to and category are loaded as raw codes, since getChanges compares their text
			// with the stored codes. The record ID cannot change while editing, so the code field
			// is locked.
			if (MODE == 1) {
				// These fields are edited as raw IDs rather than display text
				editBillTo.setText(mGenFragRowLocation.getString(editBillTo.getTag().toString()));
				editCategory.setText(mGenFragRowLocation.getString(editCategory.getTag().toString()));
				// The ID is the record's key, so it stays read-only in edit mode.
				editCode.setDisplayMode();
			} else if (MODE == 0 && mGenFragRowLocation != null && mGenFragRowLocation.containsKey("__autogen")) {
				// With autogenerated IDs and no manual entry, the code field is not editable
				Long autogen = mGenFragRowLocation.getLong("__autogen");

				// With autogeneration active and manual entry barred, the code field is locked and
				// focus goes to the name instead.
				if (AutoGenSettings.isAutogenActive(autogen) && !AutoGenSettings.isManualEntryAllowed(autogen)) {
					editName.requestFocus();
					editCode.setDisplayMode();
				} else {
					editCode.requestFocus();
				}
			}
		}

		/*
		 * Handle permissions
		 */
		private void setEditPermissions() {
			// Locks each field named by an edit-deny row. The directions tab's fields are checked
			// first, but only when that tab exists.
			LocationDirectionsFragment locFrag = ((LocationActivity) getActivity()).mLocationDirectionsFragment;

			// Each row is matched in turn against the view tags; the chain stops at the first
			// match, so one row locks one field or one toggle pair.
			for (TableRow row : sPermList) {
				if (locFrag != null && row.getString("item").equals(locFrag.editDirections.getTag().toString())) {
					locFrag.editDirections.setDisplayMode();
				} else if (locFrag != null
						&& row.getString("item").equals(locFrag.editLoadingInstructions.getTag().toString())) {
					locFrag.editLoadingInstructions.setDisplayMode();
				} else if (locFrag != null
						&& row.getString("item").equals(locFrag.editUnloadingInstructions.getTag().toString())) {
					locFrag.editUnloadingInstructions.setDisplayMode();
				} else if (row.getString("item").equals(editName.getTag().toString())) {
					editName.setDisplayMode();
				} else if (row.getString("item").equals(editAddress1.getTag().toString())) {
					editAddress1.setDisplayMode();
				} else if (row.getString("item").equals(editAddress2.getTag().toString())) {
					editAddress2.setDisplayMode();
				} else if (row.getString("item").equals(editCsz.getTag().toString())) {
					editCsz.setDisplayMode();
				} else if (row.getString("item").equals(editBillTo.getTag().toString())) {
					editBillTo.setDisplayMode();
				} else if (row.getString("item").equals(editCategory.getTag().toString())) {
					editCategory.setDisplayMode();
				} else if (row.getString("item").equals(editCommodity.getTag().toString())) {
					editCommodity.setDisplayMode();
				} else if (row.getString("item").equals(isShipper.getTag().toString())) {
					isShipper.setEnabled(false);
					isNotShipper.setEnabled(false);
				} else if (row.getString("item").equals(isConsignee.getTag().toString())) {
					isConsignee.setEnabled(false);
					isNotConsignee.setEnabled(false);
				} else if (row.getString("item").equals(isTerminal.getTag().toString())) {
					isTerminal.setEnabled(false);
					isNotTerminal.setEnabled(false);
				} else if (row.getString("item").equals(isNotDistributionCenter.getTag().toString())) {
					isDistributionCenter.setEnabled(false);
					isNotDistributionCenter.setEnabled(false);
				} else if (row.getString("item").equals(isDropYard.getTag().toString())) {
					isDropYard.setEnabled(false);
					isNotDropYard.setEnabled(false);
				} else if (row.getString("item").equals(isProspect.getTag().toString())) {
					isProspect.setEnabled(false);
				} else if (row.getString("item").equals(isCustomer.getTag().toString())) {
					isCustomer.setEnabled(false);
					isNotCustomer.setEnabled(false);
				} else if (row.getString("item").equals(isApptRequired.getTag().toString())) {
					isApptRequired.setEnabled(false);
					isNotApptRequired.setEnabled(false);
				} else if (row.getString("item").equals(isCustomsBroker.getTag().toString())) {
					isCustomsBroker.setEnabled(false);
					isNotCustomsBroker.setEnabled(false);
				} else if (row.getString("item").equals(isTripStarter.getTag().toString())) {
					isTripStarter.setEnabled(false);
					isNotTripStarter.setEnabled(false);
				} else if (row.getString("item").equals(isSteamshipLine.getTag().toString())) {
					isSteamshipLine.setEnabled(false);
					isNotSteamshipLine.setEnabled(false);
				} else if (row.getString("item").equals(isManualExchangePosting.getTag().toString())) {
					isManualExchangePosting.setEnabled(false);
					isNotManualExchangePosting.setEnabled(false);
				} else if (row.getString("item").equals(editInsurance.getTag().toString())) {
					editInsurance.setDisplayMode();
				} else if (row.getString("item").equals(editSalesperson.getTag().toString())) {
					editSalesperson.setDisplayMode();
				} else if (row.getString("item").equals(spinFuelRegion.getTag().toString())) {
					spinFuelRegion.setEnabled(false);
				} else if (row.getString("item").equals(isPalletsRequired.getTag().toString())) {
					isPalletsRequired.setEnabled(false);
					isNotPalletsRequired.setEnabled(false);
				} else if (row.getString("item").equals(editMaxBalance.getTag().toString())) {
					editMaxBalance.setDisplayMode();
				} else if (row.getString("item").equals(editCurrentBalance.getTag().toString())) {
					editCurrentBalance.setDisplayMode();
				} else if (row.getString("item").equals(editLoadingTime.getTag().toString())) {
					editLoadingTime.setDisplayMode();
				} else if (row.getString("item").equals(editUnloadingTime.getTag().toString())) {
					editUnloadingTime.setDisplayMode();
				} else if (row.getString("item").equals(spinLoadUnloadParam.getTag().toString())) {
					spinLoadUnloadParam.setEnabled(false);
				} else if (row.getString("item").equals(editLoadUnloadCount.getTag().toString())) {
					editLoadUnloadCount.setDisplayMode();
				} else if (row.getString("item").equals(isExclude.getTag().toString())) {
					isExclude.setEnabled(false);
					isNotExclude.setEnabled(false);
				} else if (row.getString("item").equals(editSundayOpen.getTag().toString())) {
					editSundayOpen.setDisplayMode();
				} else if (row.getString("item").equals(editSundayClose.getTag().toString())) {
					editSundayClose.setDisplayMode();
				} else if (row.getString("item").equals(editMondayOpen.getTag().toString())) {
					editMondayOpen.setDisplayMode();
				} else if (row.getString("item").equals(editMondayClose.getTag().toString())) {
					editMondayClose.setDisplayMode();
				} else if (row.getString("item").equals(editTuesdayOpen.getTag().toString())) {
					editTuesdayOpen.setDisplayMode();
				} else if (row.getString("item").equals(editTuesdayClose.getTag().toString())) {
					editTuesdayClose.setDisplayMode();
				} else if (row.getString("item").equals(editWednesdayOpen.getTag().toString())) {
					editWednesdayOpen.setDisplayMode();
				} else if (row.getString("item").equals(editWednesdayClose.getTag().toString())) {
					editWednesdayClose.setDisplayMode();
				} else if (row.getString("item").equals(editThursdayOpen.getTag().toString())) {
					editThursdayOpen.setDisplayMode();
				} else if (row.getString("item").equals(editThursdayClose.getTag().toString())) {
					editThursdayClose.setDisplayMode();
				} else if (row.getString("item").equals(editFridayOpen.getTag().toString())) {
					editFridayOpen.setDisplayMode();
				} else if (row.getString("item").equals(editFridayClose.getTag().toString())) {
					editFridayClose.setDisplayMode();
				} else if (row.getString("item").equals(editSaturdayOpen.getTag().toString())) {
					editSaturdayOpen.setDisplayMode();
				} else if (row.getString("item").equals(editSaturdayClose.getTag().toString())) {
					editSaturdayClose.setDisplayMode();
				}
			}
		}

		/**
		 * Leaves add or edit mode. When getChanges finds changes, or returns null because of an
		 * invalid load/unload parameter, the user must confirm before the changes are discarded.
		 * Otherwise the screen leaves edit mode at once: edit returns to view, and add closes the
		 * activity.
		 */
		private void cancelEdit() {
			// getChanges is run only to detect changes here; its XML is discarded.
			HashMap<String, Object> changes = getChanges();

			// A null result counts as a change, so an invalid parameter selection still prompts
			// before discarding.
			if (changes == null || (Boolean) changes.get("hasChanged")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);

				alert.setMessage(getResources().getString(R.string.cancel_message));
				alert.setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.menu_discard),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Discarding an edit returns to view mode and reloads the
										// stored values; discarding an add closes the screen,
										// since there is no record to show.
										if (MODE == 1) {
											MODE = 2;
											setupDisplay();
										} else if (MODE == 0) {
											getActivity().finish();
										}
									}
								}).setNegativeButton(getResources().getString(R.string.menu_cancel), //
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();
			} else {
				// No changes: leave edit mode without prompting.
				if (MODE == 1) {
					setupDisplay();
					MODE = 2;
				} else if (MODE == 0) {
					getActivity().finish();
				}
			}
		}

		/**
		 * Builds one self-closing location element from the fields that differ from the stored
		 * record, for example <location id="X" loading_param="Y" />. It returns a map with
		 * "hasChanged" and "xml". It returns null, after showing a toast, when the load/unload
		 * parameter is at position 0.
		 */
		private HashMap<String, Object> getChanges() {
			boolean hasChanged = false;
			// Literal NULL written for a fuel region that has been cleared.
			String NULL = "NULL";

			// The element is left open so each changed field can add its own attribute.
			StringBuilder xml = new StringBuilder("<location ");

			// An existing record is identified by its ID; a new record sends the typed code
			// instead. Neither counts as a change.
			if (!Util.isEmptyString(mGenFragRowLocation.getId())) {
				xml.append("id=\"").append(mGenFragRowLocation.getId()).append("\" ");
			} else {
				XmlHelper.getEditTextXmlForUpdate(xml, editCode);
			}

			// Each text field adds its attribute only when Util.hasChanged reports a difference
			// from the stored value, and each such field sets hasChanged.
			if (Util.hasChanged(mGenFragRowLocation.getString(editName.getTag().toString()), //
					editName.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editName);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getString(editLoadUnloadCount.getTag().toString()), //
					editLoadUnloadCount.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editLoadUnloadCount);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getString(editLoadingTime.getTag().toString()), //
					editLoadingTime.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editLoadingTime);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getString(editUnloadingTime.getTag().toString()), //
					editUnloadingTime.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editUnloadingTime);
				hasChanged = true;
			}

			// Each opening and closing hour is compared as getTime text, while the XML writer gets
			// the stored date so that date's time-zone offset is kept.
			String origSundayOpen = mGenFragRowLocation.getTime(editSundayOpen.getTag().toString());

			if (Util.hasChanged(origSundayOpen, editSundayOpen.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editSundayOpen,
						mGenFragRowLocation.getDate(editSundayOpen.getTag().toString()));
				hasChanged = true;
			}

			String origSundayClose = mGenFragRowLocation.getTime(editSundayClose.getTag().toString());

			if (Util.hasChanged(origSundayClose, editSundayClose.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editSundayClose,
						mGenFragRowLocation.getDate(editSundayClose.getTag().toString()));
				hasChanged = true;
			}

			String origMondayOpen = mGenFragRowLocation.getTime(editMondayOpen.getTag().toString());

			if (Util.hasChanged(origMondayOpen, editMondayOpen.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editMondayOpen,
						mGenFragRowLocation.getDate(editMondayOpen.getTag().toString()));
				hasChanged = true;
			}

			String origMondayClose = mGenFragRowLocation.getTime(editMondayClose.getTag().toString());

			if (Util.hasChanged(origMondayClose, editMondayClose.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editMondayClose,
						mGenFragRowLocation.getDate(editMondayClose.getTag().toString()));
				hasChanged = true;
			}

			String origTuesdayOpen = mGenFragRowLocation.getTime(editTuesdayOpen.getTag().toString());

			if (Util.hasChanged(origTuesdayOpen, editTuesdayOpen.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editTuesdayOpen,
						mGenFragRowLocation.getDate(editTuesdayOpen.getTag().toString()));
				hasChanged = true;
			}

			String origTuesdayClose = mGenFragRowLocation.getTime(editTuesdayClose.getTag().toString());

			if (Util.hasChanged(origTuesdayClose, editTuesdayClose.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editTuesdayClose,
						mGenFragRowLocation.getDate(editTuesdayClose.getTag().toString()));
				hasChanged = true;
			}

			String origWednesdayOpen = mGenFragRowLocation.getTime(editWednesdayOpen.getTag().toString());

			if (Util.hasChanged(origWednesdayOpen, editWednesdayOpen.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editWednesdayOpen,
						mGenFragRowLocation.getDate(editWednesdayOpen.getTag().toString()));
				hasChanged = true;
			}

			String origWednesClose = mGenFragRowLocation.getTime(editWednesdayClose.getTag().toString());

			if (Util.hasChanged(origWednesClose, editWednesdayClose.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editWednesdayClose,
						mGenFragRowLocation.getDate(editWednesdayClose.getTag().toString()));
				hasChanged = true;
			}

			String origThursdayOpen = mGenFragRowLocation.getTime(editThursdayOpen.getTag().toString());

			if (Util.hasChanged(origThursdayOpen, editThursdayOpen.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editThursdayOpen,
						mGenFragRowLocation.getDate(editThursdayOpen.getTag().toString()));
				hasChanged = true;
			}

			String origThursdayClose = mGenFragRowLocation.getTime(editThursdayClose.getTag().toString());

			if (Util.hasChanged(origThursdayClose, editThursdayClose.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editThursdayClose,
						mGenFragRowLocation.getDate(editThursdayClose.getTag().toString()));
				hasChanged = true;
			}

			String origFridayOpen = mGenFragRowLocation.getTime(editFridayOpen.getTag().toString());

			if (Util.hasChanged(origFridayOpen, editFridayOpen.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editFridayOpen,
						mGenFragRowLocation.getDate(editFridayOpen.getTag().toString()));
				hasChanged = true;
			}

			String origFridayClose = mGenFragRowLocation.getTime(editFridayClose.getTag().toString());

			if (Util.hasChanged(origFridayClose, editFridayClose.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editFridayClose,
						mGenFragRowLocation.getDate(editFridayClose.getTag().toString()));
				hasChanged = true;
			}

			String origSaturdayOpen = mGenFragRowLocation.getTime(editSaturdayOpen.getTag().toString());

			if (Util.hasChanged(origSaturdayOpen, editSaturdayOpen.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editSaturdayOpen,
						mGenFragRowLocation.getDate(editSaturdayOpen.getTag().toString()));
				hasChanged = true;
			}

			String origSaturdayClose = mGenFragRowLocation.getTime(editSaturdayClose.getTag().toString());

			if (Util.hasChanged(origSaturdayClose, editSaturdayClose.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, editSaturdayClose,
						mGenFragRowLocation.getDate(editSaturdayClose.getTag().toString()));
				hasChanged = true;
			}

			// Picker fields are compared as raw text with the stored codes and written with the
			// thumb-edit XML helper.
			if (Util.hasChanged(mGenFragRowLocation.getString(editBillTo.getTag().toString()), //
					editBillTo.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editBillTo);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getString(editSalesperson.getTag().toString()), //
					editSalesperson.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editSalesperson);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getString(editCategory.getTag().toString()), //
					editCategory.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editCategory);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getString(editCommodity.getTag().toString()), //
					editCommodity.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editCommodity);
				hasChanged = true;
			}

			// Each yes toggle's checked state is compared with the stored boolean; only the yes
			// side of a pair is read, because the pair stays linked.
			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isShipper.getTag().toString()).booleanValue(), //
					isShipper.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isShipper);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isConsignee.getTag().toString()).booleanValue(), //
					isConsignee.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isConsignee);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isTerminal.getTag().toString()).booleanValue(), //
					isTerminal.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isTerminal);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isDistributionCenter.getTag().toString())
					.booleanValue(), //
					isDistributionCenter.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDistributionCenter);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isDropYard.getTag().toString()).booleanValue(), //
					isDropYard.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDropYard);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isCustomer.getTag().toString()).booleanValue(), //
					isCustomer.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isCustomer);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isApptRequired.getTag().toString()).booleanValue(), //
					isApptRequired.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isApptRequired);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isTripStarter.getTag().toString()).booleanValue(), //
					isTripStarter.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isTripStarter);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isSteamshipLine.getTag().toString()).booleanValue(), //
					isSteamshipLine.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isSteamshipLine);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isPalletsRequired.getTag().toString()).booleanValue(), //
					isPalletsRequired.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isPalletsRequired);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isProspect.getTag().toString()).booleanValue(), //
					isProspect.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isProspect);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isCustomsBroker.getTag().toString()).booleanValue(), //
					isCustomsBroker.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isCustomsBroker);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isManualExchangePosting.getTag().toString())
					.booleanValue(), //
					isManualExchangePosting.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isManualExchangePosting);
				hasChanged = true;
			}

			if (Util.hasChanged(mGenFragRowLocation.getBoolean(isExclude.getTag().toString()).booleanValue(), //
					isExclude.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isExclude);
				hasChanged = true;
			}

			// Insurance counts as changed when there was no stored amount and text is typed, or
			// when a stored amount exists and its display form differs from the text.
			if ((mGenFragRowLocation.getCurrency(editInsurance.getTag().toString()) == null && !Util
					.isEmptyString(editInsurance.getText().toString()))
					|| (mGenFragRowLocation.getCurrency(editInsurance.getTag().toString()) != null && Util.hasChanged(
							mGenFragRowLocation.getCurrency(editInsurance.getTag().toString()).getDisplayAmount(),
							editInsurance.getText().toString()))) {
				XmlHelper.getCurrencyEditXmlForUpdate(xml, editInsurance);
				hasChanged = true;
			}

			// Position 0 is not a valid parameter, so no XML is produced; the caller gets null and
			// decides how to leave edit mode.
			if (spinLoadUnloadParam.getSelectedItemPosition() == 0) {
				((LocationActivity) getActivity()).showMessageToast("You must select a valid load/unload parameter.");
				return null;
			} else {
				// A new index is turned back into the stored parameter value and written with the
				// spinner tag as the attribute name.
				if (Util.hasChanged(Integer.valueOf(mGenFragRowLocation.getLoadUnloadParamIndex()),
						Integer.valueOf(spinLoadUnloadParam.getSelectedItemPosition()))) {
					String val = mGenFragRowLocation.getLoadUnloadParamFromIndex(spinLoadUnloadParam
							.getSelectedItemPosition());
					xml.append(spinLoadUnloadParam.getTag().toString()).append("=\"")
							.append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
					hasChanged = true;
				}

				// A stored region that is empty or not a number reads as 0.
				int origRegionValue = 0;

				try {
					origRegionValue = Integer.valueOf(mGenFragRowLocation.getString(spinFuelRegion.getTag().toString()));
				} catch (NumberFormatException ex) {
					// This indicates a null value
				}

				// No change is written when the spinner is at position 0 and the stored value
				// reads as 0. Otherwise position minus one is compared with the stored value;
				// position 0 against a stored 2 gives -1, which is written as NULL.
				if (!((spinFuelRegion.getSelectedItemPosition() == 0) && (origRegionValue == 0))
						&& Util.hasChanged(Integer.valueOf(spinFuelRegion.getSelectedItemPosition() - 1),
								Integer.valueOf(origRegionValue))) {
					String val = String.valueOf(spinFuelRegion.getSelectedItemPosition() - 1);

					if ("-1".equals(val)) {
						val = NULL;
					}

					xml.append(spinFuelRegion.getTag().toString()).append("=\"")
							.append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
					hasChanged = true;
				}

				// Addresses
				if (Util.hasChanged(mGenFragRowLocation.getAddr1(), editAddress1.getText().toString())) {
					XmlHelper.getEditTextXmlForUpdate(xml, editAddress1);
					hasChanged = true;
				}

				if (Util.hasChanged(mGenFragRowLocation.getAddr2(), editAddress2.getText().toString())) {
					XmlHelper.getEditTextXmlForUpdate(xml, editAddress2);
					hasChanged = true;
				}

				// Any selected city row is written with the given city, state and zip attribute
				// names, and counts as a change even if it matches the stored city.
				if (editCsz.getCity() != null) {
					XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCsz, "city_name", "state", "zip_code");
					hasChanged = true;
				}

				// Directions fields take part only when that tab exists, and use the same record
				// for comparison.
				LocationDirectionsFragment locFrag = ((LocationActivity) getActivity()).mLocationDirectionsFragment;

				if (locFrag != null) {
					if (Util.hasChanged(mGenFragRowLocation.getString(locFrag.editDirections.getTag().toString()),
							locFrag.editDirections.getText().toString())) {
						XmlHelper.getEditTextXmlForUpdate(xml, locFrag.editDirections);
						hasChanged = true;
					}

					if (Util.hasChanged(mGenFragRowLocation.getString(locFrag.editLoadingInstructions.getTag()
							.toString()), locFrag.editLoadingInstructions.getText().toString())) {
						XmlHelper.getEditTextXmlForUpdate(xml, locFrag.editLoadingInstructions);
						hasChanged = true;
					}

					if (Util.hasChanged(mGenFragRowLocation.getString(locFrag.editUnloadingInstructions.getTag()
							.toString()), locFrag.editUnloadingInstructions.getText().toString())) {
						XmlHelper.getEditTextXmlForUpdate(xml, locFrag.editUnloadingInstructions);
						hasChanged = true;
					}
				}

				// Closes the element only on the valid path; the null return above never reaches
				// this point.
				xml.append("/>");
			}

			// The flag is stored boxed, and callers cast it back to Boolean.
			HashMap<String, Object> results = new HashMap<String, Object>();
			results.put("hasChanged", hasChanged);
			results.put("xml", xml.toString());

			return results;
		}

		/**
		 * Fetches the server's template for a new location, stores it as the record and in the
		 * intent extras, then opens the form in edit mode.
		 */
		private class GetDefaultLocationTask extends AsyncTask<Void, Void, Void> {

			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				// Blocks the screen with a progress dialog until onPostExecute dismisses it.
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default location information...");
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A GET on /locations/new returns the default values for a new record.
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), //
							"/locations/new", null);

					// Only a non-empty body with a status below 400 is parsed; anything else
					// leaves the record unchanged.
					if (!request.isBodyEmpty()) {
						if (request.code() < 400) {
							LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
							List<RowLocation> locations = parser.parseDataSet(request.body());

							// The first parsed location is used; it is also stored in the intent
							// extras so later setupDisplay calls reload it.
							if (locations.size() > 0) {
								mGenFragRowLocation = locations.get(0);
								getActivity().getIntent().putExtra("data", mGenFragRowLocation);
							}
						}
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(), "Unable to get default location", ex);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Dismisses the progress dialog first, because both outcomes below continue on the
				// screen.
				mProgressDialog.dismiss();

				// Runs on the main thread: display then edit, so fields are filled before edit
				// mode opens them and applies permissions.
				if (mGenFragRowLocation != null) {
					setupDisplay();
					// MODE is still 0 here, so setupEdit follows the add branch and checks
					// autogeneration.
					setupEdit();
					editCode.requestFocus();
				} else {
					((LocationActivity) getActivity()).showMessageToast("Could not get default location values.");
				}
			}
		}

		/**
		 * Save action: builds the changes and either shows a message and returns to view, or
		 * checks autogeneration needs and sends the XML.
		 */
		private void sendUpdateRequest() {
			// A null result means the load/unload parameter was invalid; the toast was already
			// shown and the screen goes back to view.
			HashMap<String, Object> results = getChanges();

			if (results == null) {
				setupDisplay();
			} else {
				// With no changes nothing is sent and the screen goes back to view.
				if (!(Boolean) results.get("hasChanged")) {
					((LocationActivity) getActivity()).showMessageToast("No values have changed.");
					setupDisplay();
				} else {
					String xml = (String) results.get("xml");

					// If autogenerate is on, perform a sanity check
					Long autogenSettings = mGenFragRowLocation.getLong("__autogen");

					// Only new records with autogeneration active need city or state before the
					// server can build an ID.
					if (MODE == 0 && autogenSettings != null
							&& AutoGenSettings.isAutogenActive(mGenFragRowLocation.getLong("__autogen"))) {
						// City and state are both checked against the single city/state/zip field;
						// an empty field stops the save with a short toast.
						if (AutoGenSettings.isCityRequired(autogenSettings)) {
							if (Util.isEmptyString(editCsz.getText().toString())) {
								Toast.makeText(getActivity(), "City is required to autogenerate the ID for this record.",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

						if (AutoGenSettings.isStateRequired(autogenSettings)) {
							if (Util.isEmptyString(editCsz.getText().toString())) {
								Toast.makeText(getActivity(),
										"State is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}
					}

					// The XML is passed as the task's single argument and read as xml[0].
					new SendUpdateLocationTask().execute(xml);
				}
			}
		}

		/**
		 * Sends the create or update request and replaces the record with the server's copy on
		 * success.
		 */
		private class SendUpdateLocationTask extends AsyncTask<String, Void, Void> {

			private ProgressDialog mProgressDialog;
			/**
			 * Read in onPostExecute to choose between showing the new record and showing an error
			 * toast.
			 */
			private boolean mUpdateSuccess;
			/**
			 * Holds the server body or a fixed failure text for the error toast.
			 */
			private String mMessage = "";

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating location...");
			}

			@Override
			protected Void doInBackground(String... xml) {

				try {
					HttpRequest request;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("includeComments", "true");
					params.put("includeContacts", "true");

					// Add mode PUTs to /locations/create with no parameters; edit mode PUTs to
					// /locations/update and asks for comments and contacts in the reply.
					if (MODE == 0) {
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), //
								"/locations/create", xml[0]);
					} else {
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), //
								"/locations/update", params, xml[0]);
					}

					// An empty body is turned into an exception so it goes through the same
					// logging and message path as other failures.
					if (request.isBodyEmpty()) {
						mUpdateSuccess = false;
						throw new Exception("Location data could not be received from the server.");
					} else {
						// A status below 400 counts as success; the parsed location replaces the
						// record, and the intent extra too, so setupDisplay and the menu actions
						// see the saved values.
						if (request.code() < 400) {
							LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
							List<RowLocation> locations = parser.parseDataSet(request.body());

							if (locations.size() > 0) {
								mGenFragRowLocation = locations.get(0);
								getActivity().getIntent().putExtra("data", mGenFragRowLocation);
							}

							mUpdateSuccess = true;
						} else {
							mUpdateSuccess = false;
							// On an error status the body becomes the message, and
							// cleanErrorResponse tidies it before it is shown.
							mMessage = request.body();
						}
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()),
							"Unable to create, update or reload location data", ex);
					mMessage = "Unable to create, update or reload location data. Please requery the location manually.";
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				mProgressDialog.dismiss();

				// setupDisplay runs while MODE is still 0 for a new record, so the success toast
				// check below still sees add mode before MODE becomes 2.
				if (mUpdateSuccess) {
					setupDisplay();

					if (MODE == 0) {
						Toast.makeText(getActivity(), "Location added successfully.", Toast.LENGTH_SHORT).show();
					}

					MODE = 2;
				} else {
					Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		/**
		 * Looks up the salesperson named by the text passed to execute and opens that
		 * salesperson's screen with the first result.
		 */
		private class SalespersonOnClickTask extends AsyncTask<String, Void, List<RowSalesperson>> {

			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting salesperson information...");
			}

			@Override
			protected List<RowSalesperson> doInBackground(String... params) {
				try {
					// The name is URL-encoded as UTF-8 because it becomes part of the request
					// path.
					String salesperson = params[0];
					HashMap<String, String> qParams = new HashMap<String, String>();
					qParams.put("includeContacts", "true");

					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
							"/salespersons/" + URLEncoder.encode(salesperson, "UTF-8"),
							qParams);

					// An empty body or an exception returns null, and onPostExecute then just
					// dismisses the dialog.
					if (!request.isBodyEmpty()) {
						SalespersonParser sParser = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL);
						return sParser.parseDataSet(request.body());
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get salesperson info", ex);
				}

				return null;
			}

			@Override
			protected void onPostExecute(List<RowSalesperson> salespersons) {
				mProgressDialog.dismiss();

				// Nothing opens unless at least one salesperson was parsed; only the first is
				// passed on.
				if (salespersons != null && !salespersons.isEmpty()) {
					Intent salespersonActivity = new Intent();
					salespersonActivity.setClass(getActivity().getApplicationContext(), SalespersonActivity.class);
					salespersonActivity.putExtra("data", salespersons.get(0));
					// Finally we start this given activity
					startActivity(salespersonActivity);
				}
			}
		}

		/**
		 * Loads the customer named by the record's customer_id, not the bill-to text, and opens
		 * the customer screen with the first result.
		 */
		private class CustomerOnClickTask extends AsyncTask<Void, Void, List<RowCustomer>> {

			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting customer information...");
			}

			@Override
			protected List<RowCustomer> doInBackground(Void... arg0) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("includeComments", "true");
					params.put("includeContacts", "true");

					// The customer ID goes straight into the path, and comments and contacts are
					// requested so the customer screen can show them.
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
							"/customers/" + mGenFragRowLocation.getString("customer_id"),
							params);

					if (!request.isBodyEmpty()) {
						CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
						return cParser.parseDataSet(request.body());
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get customer information", ex);
				}

				return null;
			}

			@Override
			protected void onPostExecute(List<RowCustomer> singleCustomer) {
				mProgressDialog.dismiss();

				// An empty or failed result only dismisses the dialog; otherwise the first
				// customer is passed under "data".
				if (singleCustomer != null && !singleCustomer.isEmpty()) {
					Intent customerActivity = new Intent();
					customerActivity.setClass(getActivity().getApplicationContext(), CustomerActivity.class);
					customerActivity.putExtra("data", singleCustomer.get(0));
					// Finally we start this given activity
					startActivity(customerActivity);
				}
			}
		}
	}
}
