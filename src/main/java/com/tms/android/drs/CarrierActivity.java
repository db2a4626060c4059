/*
 * Shows, creates, edits and searches a single carrier in a tabbed pager whose first page is a form
 * fragment, with contacts and comments tabs added only in edit and display modes. The static MODE,
 * shared by the activity and its fragment, selects the behavior: it is read from the launching
 * intent, decides which menu items appear and how the form starts, is set to edit by the edit item
 * and back to display after a save or cancel. The carrier row travels in the intent's data extra,
 * which the fragment reads and rewrites after each server reply. The fragment diffs the form
 * against that row into an XML update, sends it in a background task, and refills the form from
 * the answer.
 */
package com.tms.android.drs;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.report.ParamBrokerageRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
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
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.util.HashMap;
import java.util.List;

/**
 * Hosts the pager and the options menu; form work lives in the nested fragment, which the activity
 * drives through performSearch, cancelEdit, changeEditMode and sendUpdateRequest.
 */
public class CarrierActivity extends LmeUserActivity
{

	/**
	 * Request codes for the city picker. Each city field launches with its own, and
	 * onActivityResult writes the result to the matching field.
	 */
	final static int CITY_REQUEST = 1;
	final static int SEARCH_CITY_REQUEST = 2;
	/**
	 * Static arrays shared by every field that receives them in search mode, so the same filter
	 * instances end up installed on several fields at once.
	 */
	static InputFilter[] sDecimalFilter = new InputFilter[] { new DecimalInputFilter() };
	static InputFilter[] sDateFilter = new InputFilter[] { new DateInputFilter() };

	@Bind(R.id.view_pager) ViewPager mViewPager;

	/**
	 * Kept so the add item can fetch the list fragment behind the selected tab.
	 */
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * The form page, always at pager position 0; menu items and back press delegate to it.
	 */
	private CarrierGeneralFragment mCarrierGeneralFragment;
	/**
	 * Carrier row from the intent, used here only for saving and restoring instance state; the
	 * fragment reads the intent itself.
	 */
	private RowPayee mRowPayee;
	/**
	 * Whether the form is editable; set by the fragment through setEditMode and read by
	 * onCreateOptionsMenu to choose between the save and cancel items and the viewing items.
	 */
	private boolean mIsEditMode;
	static int MODE;	// 0 = new; 1 = edit; 2 = display; 3 = search
	/**
	 * Functional area code passed to the layout setup; the same M is hard-coded for the contact,
	 * comment and image screens below.
	 */
	final public String functionalArea = "M";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// The layout must be set before binding so the pager view exists, and the pager needs its
		// adapter before the tab layout is attached, so the tabs can be built from its pages.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager, Boolean.TRUE, this.functionalArea );
		ButterKnife.bind(this);
		mRowPayee = (RowPayee)getIntent().getSerializableExtra("data");
		// A missing mode extra defaults to 2, display. MODE is static, so this value is shared by
		// every instance of this activity and its fragment in the process.
		MODE = getIntent().getIntExtra("mode", 2);
		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	private void setupViewPager(ViewPager viewPager)
	{
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mCarrierGeneralFragment = new CarrierGeneralFragment();
		mViewPagerAdapter.addFragment(mCarrierGeneralFragment, getString(R.string.activity_general_general_title));

		// Contacts and comments tabs are added only in edit and display modes, so in new and
		// search modes the pager holds the single general page; the add item finds these tabs by
		// their titles.
		if(MODE != 3 && MODE != 0)
		{
			ContactListFragment ctlf = new ContactListFragment();
			ctlf.setFunctionalArea("M");
			// The screen name and control path are the permission the list checks before it offers
			// adding an entry.
			ctlf.setCanAddPermission("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "contactPanel:contactGrid:buttonAdd");
			mViewPagerAdapter.addFragment(ctlf, getString(R.string.activity_contacts_list_title));
			CommentListFragment cmlf = new CommentListFragment();
			cmlf.setFunctionalArea("M");
			cmlf.setCanAddPermission("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "commmentsGrid:buttonAdd");
			mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
		}
		viewPager.setAdapter(mViewPagerAdapter);
	}

	public void setEditMode(boolean editMode)
	{
		mIsEditMode = editMode;
	}

	public void showMessageToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG)
			 .show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.carrier, menu);
		// Rerun on every invalidateOptionsMenu from changeEditMode, so visibility follows the
		// current edit flag. Outside search mode, send and cancel show only while editing; the
		// report, callin, edit and image items show only when not editing and the user holds the
		// matching permission; advanced search is always hidden. Items not in the switch, such as
		// add, keep their inflated visibility.
		if(MODE != 3)
		{
			// A new carrier starts editable, so the flag is forced on before the items are
			// filtered.
			if(MODE == 0)
				mIsEditMode = true;

			for(int i=0; i<menu.size(); i++)
			{
				switch(menu.getItem(i).getItemId())
				{
					case R.id.menu_advanced_search:
					{
						menu.getItem(i).setVisible(false);
						break;
					}
					case R.id.menu_brokerage_rev_report:
					{
						if(mIsEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamBrokerageRevenue"))
							menu.getItem(i).setVisible(false);
						break;
					}
					case R.id.menu_callins:
					{
						if(mIsEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin"))
							menu.getItem(i).setVisible(false);
						break;
					}
					case R.id.menu_cancel:
					{
						if(!mIsEditMode)
							menu.getItem(i).setVisible(false);
						break;
					}
					case R.id.menu_edit:
					{
						if(mIsEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "toolbar:updateAction"))
							menu.getItem(i).setVisible(false);
						break;
					}
					case R.id.menu_images:
					{
						if(mIsEditMode || !ContextWrapper.META.hasImagingPerms("payee"))
							menu.getItem(i).setVisible(false);
						break;
					}
					case R.id.menu_report_service_failures:
					{
						if(mIsEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamServiceFailures"))
							menu.getItem(i).setVisible(false);
						break;
					}
					case R.id.menu_send:
					{
						if(!mIsEditMode)
							menu.getItem(i).setVisible(false);
						break;
					}
				}
			}
		}
		else
		{
			// In search mode the whole main group is hidden instead, leaving only the items
			// outside that group.
			menu.setGroupVisible(R.id.menuGroup_carrier_main, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The carrier is read from the intent on each selection, not from a field, because the
		// fragment's tasks replace the data extra after loading or saving, so this always sees the
		// latest row.
		Intent intent = this.getIntent();
		RowPayee carrier = (RowPayee)intent.getExtras().getSerializable("data");
		Intent paramActivity = new Intent();

		switch(item.getItemId())
		{
			case R.id.menu_add:
			{
				// The target list is found by comparing the selected tab's title with the contacts
				// and comments strings; on the general tab neither matches and add does nothing.
				// instantiateItem returns the fragment the adapter holds for that position.
				int selectedTabPosition = mTabLayout.getSelectedTabPosition();
				String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();
				if(tabTitle.equals(getString(R.string.activity_contacts_list_title)))
				{
					ContactListFragment frag = (ContactListFragment) mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
					frag.addContact();
				}
				else if(tabTitle.equals(getString(R.string.comments)))
				{
					CommentListFragment frag = (CommentListFragment) mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
					frag.addComment();
				}
				break;
			}
			case R.id.menu_advanced_search:
			{
				mCarrierGeneralFragment.performSearch();
				break;
			}
			case R.id.menu_brokerage_rev_report:
			{
				// The report, callin, image and service failure items all need a carrier id;
				// without one the intent is built but never started, so the selection does
				// nothing.
				paramActivity = new Intent();
				paramActivity.setClass(getApplicationContext(), ParamBrokerageRevenue.class);

				if(carrier != null && carrier.getId() != null)
				{
					paramActivity.putExtra("id", carrier.getId());
					startActivity(paramActivity);
				}

				break;
			}
			case R.id.menu_callins:
			{
				Intent callinIntent = new Intent();
				callinIntent.setClass(getApplicationContext(), CallinListActivity.class);

				if(carrier != null && carrier.getId() != null)
				{
					// The callin list receives a two-element array, the fixed type R followed by
					// the carrier id.
					String[] callinParams = new String[] { "R", carrier.getId() };
					callinIntent.putExtra("params", callinParams);
					startActivity(callinIntent);
				}
				break;
			}
			case R.id.menu_cancel:
			{
				mCarrierGeneralFragment.cancelEdit();
				break;
			}
			case R.id.menu_edit:
			{
				// MODE moves to edit before the fields are enabled, and page 0 is shown so the
				// form being unlocked is the one on screen.
				MODE = 1;
				mViewPager.setCurrentItem(0);
				mCarrierGeneralFragment.changeEditMode(true);
				break;
			}
			case R.id.menu_images:
			{
				Intent imagesIntent = new Intent();
				imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				// Images are requested with type P and area M together with the carrier id.
				imagesIntent.putExtra("type", "P");
				imagesIntent.putExtra("functionalArea", "M");

				if(carrier != null && carrier.getId() != null)
				{
					imagesIntent.putExtra("id", carrier.getId());
					startActivity(imagesIntent);
				}

				break;
			}
			case R.id.menu_report_service_failures:
			{
				paramActivity.setClass(getApplicationContext(), ParamServiceFailures.class);

				if(carrier != null && carrier.getId() != null)
				{
					paramActivity.putExtra("id", carrier.getId());
					paramActivity.putExtra("rowType", "P");
					startActivity(paramActivity);
				}
				break;
			}
			case R.id.menu_send:
			{
				mCarrierGeneralFragment.sendUpdateRequest();
				break;
			}
		}

		return true;
	}

	@Override
	public void onBackPressed()
	{
		// While creating or editing, back goes through cancelEdit, which may ask to discard
		// changes; an edit returns to display instead of leaving, and only a new carrier's screen
		// is finished.
		if(MODE == 0 || MODE == 1)
		{
			mCarrierGeneralFragment.cancelEdit();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState(outState);
		// The row is saved under the carrier key only when present.
		if(mRowPayee != null)
			outState.putSerializable("carrier", mRowPayee);
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restores only when onCreate did not already read a carrier from the intent, since
		// onCreate runs before this.
		if(mRowPayee == null && savedInstanceState.containsKey("carrier"))
			mRowPayee = (RowPayee)savedInstanceState.getSerializable("carrier");
	}

	/**
	 * Form page for one carrier's payee and drs_payee fields. Its mCarrier is the baseline row:
	 * the form is filled from it, edits are diffed against it, and each server reply replaces it.
	 */
	public static class CarrierGeneralFragment extends Fragment
	{

		@Bind(R.id.mainLayout) ViewGroup mViewGroup;
		@Bind(R.id.code)CustomEdit editCarrierId;
		@Bind(R.id.name)CustomEdit editCarrierName;
		@Bind(R.id.legalName)CustomEdit editLegalName;
		@Bind(R.id.address1)GeocodedEdit editAddress1;
		@Bind(R.id.address2)GeocodedEdit editAddress2;
		@Bind(R.id.csz)CustomCityEdit editCsz;
		@Bind(R.id.cszThumb)ImageButton btnCszThumb;
		@Bind(R.id.phone)PhoneNumberEdit editPhone;
		@Bind(R.id.status)Spinner spinStatus;
		@Bind(R.id.isAdvance)YesNoToggle isAdvance;
		@Bind(R.id.isNotAdvance)YesNoToggle isNotAdvance;
		@Bind(R.id.isNoDispatch)YesNoToggle isNoDispatch;
		@Bind(R.id.isNotNoDispatch)YesNoToggle isNotNoDispatch;
		@Bind(R.id.dotNumber)CustomEdit editDotNumber;
		@Bind(R.id.mcNumber)CustomEdit editMcNumber;
		@Bind(R.id.searchCity)CustomCityEdit editSearchCity;
		@Bind(R.id.searchCityThumb)ImageButton btnSearchCityThumb;
		@Bind(R.id.hazmatCertNumber)CustomEdit editHazmatCertNumber;
		@Bind(R.id.hazmatExpireDate)CustomDateEdit editHazmatExpireDate;
		@Bind(R.id.safetyRating)Spinner spinSafetyRating;
		@Bind(R.id.liabilityAmount)CustomCurrencyEdit editLiabilityAmount;
		@Bind(R.id.liabilityAmountThumb)Button btnLiabilityAmountThumb;
		@Bind(R.id.liabiltyExpireDate)CustomDateEdit editLiabilityExpireDate;
		@Bind(R.id.cargoAmount)CustomCurrencyEdit editCargoInsAmount;
		@Bind(R.id.cargoAmountThumb)Button btnCargoAmountThumb;
		@Bind(R.id.cargoRenewDate)CustomDateEdit editCargoRenewDate;
		@Bind(R.id.brokerageAuthStatus)Spinner spinBrokerAuthStatus;
		@Bind(R.id.commonAuthStatus)Spinner spinCommonAuthStatus;
		@Bind(R.id.contractAuthStatus)Spinner spinContractAuthStatus;

		private Activity mParentActivity;
		private View mRootView;
		private Intent mIntent;
		/**
		 * Baseline row; kept across view recreation, so the intent is read only while this is
		 * still null.
		 */
		private RowPayee mCarrier;
		/**
		 * Deny rows for the payee and the drs_payee tables; each row's item value is compared with
		 * field tags in setEditPermissions.
		 */
		private List<TableRow> mPayeePerms;
		private List<TableRow> mDrsPayeePerms;

		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
		{
			mRootView = inflater.inflate(R.layout.fragment_carrier_general, container, false);
			ButterKnife.bind(this, mRootView);

			mParentActivity = getActivity();
			mIntent = mParentActivity.getIntent();

			// The carrier comes from the intent only when the fragment holds none yet, so a row
			// loaded by a task survives the view being rebuilt.
			if(mCarrier == null)
				mCarrier = (RowPayee)mIntent.getSerializableExtra("data");

			// Deny lists are loaded before any edit mode is entered, and fields hidden for either
			// table are hidden now, whatever the mode.
			mPayeePerms = ContextWrapper.META.getTableEditDenies("payee");
			mDrsPayeePerms = ContextWrapper.META.getTableEditDenies("drs_payee");
			LmeUtil.setFieldsHiddenByTable(mViewGroup, "payee");
			LmeUtil.setFieldsHiddenByTable(mViewGroup, "drs_payee");

			setupThumbs();
			setupToggles();

			// Mode picks the starting state: search opens empty, enabled fields; new fetches
			// server defaults and fills the form when they arrive; every other mode fills the form
			// read-only, edit being entered later from the menu.
			if(MODE == 3)
			{
				editLiabilityAmount.setSearchMode();
				editCargoInsAmount.setSearchMode();
				setupSearch();
			}
			else if(MODE == 0)
			{
				 new GetDefaultCarrierTask().execute();
			} else
			{
				editLiabilityAmount.setDisplayMode();
				editCargoInsAmount.setDisplayMode();
				setupDisplay();
			}

			return mRootView;
		}

		private void setupThumbs()
		{
			// Hands each city and currency edit its thumb button; the buttons themselves are not
			// touched by setFieldsEnabled.
			editCsz.setThumbBox(btnCszThumb);
			editSearchCity.setThumbBox(btnSearchCityThumb);
			editLiabilityAmount.setThumbBox( btnLiabilityAmountThumb );
			editCargoInsAmount.setThumbBox(btnCargoAmountThumb);
		}

		private void setupToggles()
		{
			// Each yes/no pair is linked both ways as companions. Whichever toggle of a pair is
			// flipped, the changed flag is set on the positive toggle, isAdvance or isNoDispatch,
			// because only those two are compared and written by getChanges; the negative toggles
			// are never written.
			isAdvance.addCompanionToggle(isNotAdvance);
			isAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isAdvance.setHasChanged(true);
				}
			});
			isNotAdvance.addCompanionToggle(isAdvance);
			isNotAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isAdvance.setHasChanged(true);
				}
			});

			isNoDispatch.addCompanionToggle(isNotNoDispatch);
			isNoDispatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isNoDispatch.setHasChanged(true);
				}
			});
			isNotNoDispatch.addCompanionToggle(isNoDispatch);
			isNotNoDispatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isNoDispatch.setHasChanged(true);
				}
			});
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			ButterKnife.unbind(this);
		}

		private void setupSearch()
		{
			// All fields open for entry. Phone and the amounts get the decimal filter and the
			// three dates the date filter; setFilters replaces any filters the field already had.
			setFieldsEnabled( true );
			mParentActivity.setTitle( "Carrier Search" );
			editPhone.setSearchMode();
			editAddress1.setSearchMode(); editAddress2.setSearchMode(); editCsz.setSearchMode();
			editSearchCity.setSearchMode();
			editPhone.setFilters( sDecimalFilter );
			editLiabilityAmount.setFilters( sDecimalFilter );
			editLiabilityExpireDate.setFilters( sDateFilter );
			editCargoInsAmount.setFilters( sDecimalFilter );
			editCargoRenewDate.setFilters( sDateFilter );
			editHazmatExpireDate.setFilters( sDateFilter );
		}

		private void setupDisplay()
		{
			// Fills and locks every field from mCarrier, which must be non-null here because the
			// title uses its id. Payee columns are read by the field's tag alone, drs_payee
			// columns by drs_payee. plus the tag, so a tag t on editDotNumber reads key
			// drs_payee.t. Each negative toggle is set to the inverse of its positive twin's
			// value, read from the same key.
			setFieldsEnabled( false );
			if(mCarrier == null)
				mCarrier = (RowPayee)getActivity().getIntent().getSerializableExtra("data");

			mParentActivity.setTitle("Carrier " + mCarrier.getId());

			editCarrierId.setText(mCarrier.getId());
			editCarrierName.setText(mCarrier.getString( editCarrierName.getTag().toString() ));
			editLegalName.setText(mCarrier.getString( editLegalName.getTag().toString() ));

			// Address edits receive the whole row as their geocodable source before their text is
			// set.
			editAddress1.setGeocodable(mCarrier);
			editAddress2.setGeocodable(mCarrier);
			editCsz.setGeocodable(mCarrier);
			editSearchCity.setGeocodable(mCarrier);

			// A failure reading an address part is logged and the address fields after it keep
			// their old text; the rest of the form still fills.
			try
			{
				editAddress1.setText(mCarrier.getAddr1());
				editAddress2.setText(mCarrier.getAddr2());
				editCsz.setText(mCarrier.getCSZ());
				editSearchCity.setText(mCarrier.getSearchCSZ());
			} catch (Exception e)
			{
				Log.e( Util.getTag( getActivity().getApplicationContext() ), "Unable to get customer address.");
			}

			editPhone.setText(mCarrier.getString( editPhone.getTag().toString() ));

			editDotNumber.setText(mCarrier.getString( "drs_payee." + editDotNumber.getTag().toString() ));
			editMcNumber.setText( mCarrier.getString( "drs_payee." + editMcNumber.getTag().toString() ));
			editLiabilityAmount.setCurrency(mCarrier.getCurrency( "drs_payee." + editLiabilityAmount.getTag().toString() ));
			editLiabilityExpireDate.setDate(mCarrier.getDate( "drs_payee." + editLiabilityExpireDate.getTag().toString() ));
			editCargoInsAmount.setCurrency(mCarrier.getCurrency( "drs_payee." + editCargoInsAmount.getTag().toString() ));
			editCargoRenewDate.setDate( mCarrier.getDate( "drs_payee." + editCargoRenewDate.getTag().toString() ) );
			editCargoRenewDate.setDisplayMode();
			editHazmatCertNumber.setText(mCarrier.getString( "drs_payee." + editHazmatCertNumber.getTag().toString() ));
			editHazmatExpireDate.setDate(mCarrier.getDate( "drs_payee." + editHazmatExpireDate.getTag().toString() ) );

			// Spinners select the index that RowPayee's lookups give for the stored code;
			// getChanges compares against the same lookups, so a matching selection is not a
			// change.
			spinStatus.setSelection(RowPayee.getPayeeStatusIndex(mCarrier.getString( spinStatus.getTag().toString() )));
			isAdvance.setChecked(mCarrier.getBoolean("drs_payee." + isAdvance.getTag().toString()));
			isNotAdvance.setChecked(!mCarrier.getBoolean("drs_payee." + isAdvance.getTag().toString()));
			isNoDispatch.setChecked(mCarrier.getBoolean( "drs_payee." +isNoDispatch.getTag().toString()));
			isNotNoDispatch.setChecked(!mCarrier.getBoolean( "drs_payee." +isNoDispatch.getTag().toString()));

			spinSafetyRating.setSelection(RowPayee.getSafetyRatingIndex(mCarrier.getString( "drs_payee." +spinSafetyRating.getTag().toString() )));
			spinBrokerAuthStatus.setSelection(RowPayee.getAuthStatusIndex(mCarrier.getString( "drs_payee." +spinBrokerAuthStatus.getTag().toString() )));
			spinCommonAuthStatus.setSelection(RowPayee.getAuthStatusIndex(mCarrier.getString( "drs_payee." +spinCommonAuthStatus.getTag().toString() )));
			spinContractAuthStatus.setSelection(RowPayee.getAuthStatusIndex(mCarrier.getString( "drs_payee." +spinContractAuthStatus.getTag().toString() )));
		}

		private void setFieldsEnabled(boolean enabled)
		{
			// Plain widgets use setEnabled and custom edits use setEnabledMode. Enabling reopens
			// fields setEditPermissions had locked, so permissions must be reapplied after any
			// enable.
			spinStatus.setEnabled(enabled);
			isAdvance.setEnabled(enabled);
			isNotAdvance.setEnabled(enabled);
			isNoDispatch.setEnabled(enabled);
			isNotNoDispatch.setEnabled(enabled);
			spinSafetyRating.setEnabled(enabled);
			spinBrokerAuthStatus.setEnabled(enabled);
			spinCommonAuthStatus.setEnabled(enabled);
			spinContractAuthStatus.setEnabled(enabled);
			editCarrierId.setEnabledMode(enabled);
			editCarrierName.setEnabledMode(enabled);
			editLegalName.setEnabledMode(enabled);
			editAddress1.setEnabledMode(enabled);
			editAddress2.setEnabledMode(enabled);
			editCsz.setEnabledMode(enabled);
			editPhone.setEnabledMode(enabled);
			editDotNumber.setEnabledMode(enabled);
			editMcNumber.setEnabledMode(enabled);
			editSearchCity.setEnabledMode(enabled);
			editLiabilityAmount.setEnabledMode(enabled);
			editLiabilityExpireDate.setEnabledMode(enabled);
			editCargoInsAmount.setEnabledMode(enabled);
			editCargoRenewDate.setEnabledMode(enabled);
			editHazmatCertNumber.setEnabledMode(enabled);
			editHazmatExpireDate.setEnabledMode(enabled);
		}

		private void performSearch()
		{
			// Collects the entered values from the whole form layout, turns them into request
			// parameters through RowPayee, and opens the results screen with them under params;
			// this screen stays on the stack.
			HashMap<String, String> params = RowPayee.getSearchParams( LmeUtil.getSearchValuesAsMap(mViewGroup) );
			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), CarrierSearchActivity.class);
			searchIntent.putExtra("params", params);
			startActivity(searchIntent);
		}

		private void changeEditMode( boolean editMode )
		{
			((CarrierActivity)getActivity()).setEditMode(editMode);
			ActivityCompat.invalidateOptionsMenu(getActivity());
			setFieldsEnabled(editMode);

			if(editMode)
			{
				// Picker listeners are attached only once; later entries into edit mode find them
				// set and keep them. Each launches the picker with its own request code so
				// onActivityResult fills the right field.
				if( editCsz.getButtonOnClickListener() == null )
				{
					editCsz.setButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							startActivityForResult(editCsz.getIntent(), CITY_REQUEST);
						}
					});
				}

				if( editSearchCity.getButtonOnClickListener() == null )
				{
					editSearchCity.setButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							startActivityForResult(editSearchCity.getIntent(), SEARCH_CITY_REQUEST);
						}
					});
				}

				// Runs after setFieldsEnabled so denied fields are switched back to display mode;
				// the reverse order would leave them editable.
				setEditPermissions();
			}

			// For a new carrier whose default row carries autogen settings: when autogen is active
			// and manual entry is off, the ID cannot be typed and focus goes to the name;
			// otherwise focus starts on the ID.
			if(MODE == 0 && mCarrier != null && mCarrier.containsKey( "__autogen" ) )
			{
				Long autogen = mCarrier.getLong( "__autogen" );
				if( AutoGenSettings.isAutogenActive( autogen ) && !AutoGenSettings.isManualEntryAllowed( autogen ) )
				{
					editCarrierName.requestFocus();
					editCarrierId.setDisplayMode();
				}
				else
				{
					editCarrierId.requestFocus();
				}
			}
		}

		private void setEditPermissions()
		{
			// Each deny row names one field by its tag in item; the first field whose tag matches
			// is locked and rows naming no listed field are ignored. Text fields go to display
			// mode, spinners and toggles are disabled. Payee rows are checked only against payee
			// fields and drs_payee rows only against drs_payee fields, search city included.
			for(TableRow row : mPayeePerms)
			{
				if(row.getString("item").equals(editCarrierId.getTag().toString()))
				{
					editCarrierId.setDisplayMode();
				} else if(row.getString("item").equals(editCarrierName.getTag().toString()))
				{
					editCarrierName.setDisplayMode();
				} else if(row.getString("item").equals(editLegalName.getTag().toString()))
				{
					editLegalName.setDisplayMode();
				} else if(row.getString("item").equals(editAddress1.getTag().toString()))
				{
					editAddress1.setDisplayMode();
				} else if(row.getString("item").equals(editAddress2.getTag().toString()))
				{
					editAddress2.setDisplayMode();
				} else if(row.getString("item").equals(editCsz.getTag().toString()))
				{
					editCsz.setDisplayMode();
				} else if(row.getString("item").equals(editPhone.getTag().toString()))
				{
					editPhone.setDisplayMode();
				} else if(row.getString("item").equals(spinStatus.getTag().toString()))
				{
					spinStatus.setEnabled(false);
				}
			}

			for(TableRow row : mDrsPayeePerms)
			{
				if(row.getString("item").equals(editDotNumber.getTag().toString()))
				{
					editDotNumber.setDisplayMode();
				} else if(row.getString("item").equals(editMcNumber.getTag().toString()))
				{
					editMcNumber.setDisplayMode();
				} else if(row.getString("item").equals(editSearchCity.getTag().toString()))
				{
					editSearchCity.setDisplayMode();
				} else if(row.getString("item").equals(editLiabilityAmount.getTag().toString()))
				{
					editLiabilityAmount.setDisplayMode();
				} else if(row.getString("item").equals(editLiabilityExpireDate.getTag().toString()))
				{
					editLiabilityExpireDate.setDisplayMode();
				} else if(row.getString("item").equals(editCargoInsAmount.getTag().toString()))
				{
					editCargoInsAmount.setDisplayMode();
				} else if(row.getString("item").equals(editHazmatCertNumber.getTag().toString()))
				{
					editHazmatCertNumber.setDisplayMode();
				} else if(row.getString("item").equals(editHazmatExpireDate.getTag().toString()))
				{
					editHazmatExpireDate.setDisplayMode();
				} else if(row.getString("item").equals(spinSafetyRating.getTag().toString()))
				{
					spinSafetyRating.setEnabled(false);
				} else if(row.getString("item").equals(spinBrokerAuthStatus.getTag().toString()))
				{
					spinBrokerAuthStatus.setEnabled(false);
				} else if(row.getString("item").equals(spinCommonAuthStatus.getTag().toString()))
				{
					spinCommonAuthStatus.setEnabled(false);
				} else if(row.getString("item").equals(spinContractAuthStatus.getTag().toString()))
				{
					spinContractAuthStatus.setEnabled(false);
				}
				else if(row.getString("item").equals(isAdvance.getTag().toString()))
				{
					isAdvance.setEnabled(false);
				}
				else if(row.getString("item").equals(isNotAdvance.getTag().toString()))
				{
					isNotAdvance.setEnabled(false);
				}
				else if(row.getString("item").equals(isNoDispatch.getTag().toString()))
				{
					isNoDispatch.setEnabled(false);
				}
				else if(row.getString("item").equals(isNotNoDispatch.getTag().toString()))
				{
					isNotNoDispatch.setEnabled(false);
				}
			}
		}

		private void cancelEdit()
		{
			// Without changes, an edit returns to display and a new carrier's screen closes;
			// display and search modes do nothing. With changes a dialog asks first, and discard
			// refills the form from mCarrier so typed values are dropped.
			if( !(Boolean)getChanges().get( "hasChanged" ) )
			{
				if(MODE == 1)
				{
					// The edit flag is cleared before MODE becomes 2; after this, back leaves the
					// screen, since onBackPressed only intercepts modes 0 and 1.
					changeEditMode(false);
					MODE = 2;
				} else if( MODE == 0 )
				{
					getActivity().finish();
				}
			} else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
				alert.setMessage(getResources().getString(R.string.cancel_message));
				alert.setCancelable(true).setPositiveButton(
					getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if( MODE == 1 )
							{
								changeEditMode(false);
								setupDisplay();
								MODE = 2;
							} else if( MODE == 0 )
							{
								getActivity().finish();
							}
						}
					}).setNegativeButton(
					getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).show();
			}
		}

		private HashMap<String, Object> getChanges()
		{
			// Builds a payee element with a nested drs_payee element, adding an attribute only for
			// values that differ from mCarrier, and reports whether any did. The literal NULL is
			// written to clear a stored code whose spinner was reset to position 0. With mCarrier
			// null nothing is compared, giving bare elements and hasChanged false.
			String NULL = "NULL";
			boolean hasChanged = false;
			StringBuilder xml = new StringBuilder("<payee ");
			StringBuilder drsPayeeXml = new StringBuilder("<drs_payee ");

			if( mCarrier != null )
			{
				if( !Util.isEmptyString(mCarrier.getId()) )
				{
					xml.append("id=\"").append(mCarrier.getId()).append("\" ");
					drsPayeeXml.append("id=\"").append(mCarrier.getId()).append("\" ");
				}
				else
				{
					// A new carrier has no id yet, so the typed ID goes into both elements.
					XmlHelper.getEditTextXmlForUpdate(xml, editCarrierId);
					XmlHelper.getEditTextXmlForUpdate(drsPayeeXml, editCarrierId);
				}

				if( Util.hasChanged(mCarrier.getString( editCarrierName.getTag().toString() ), editCarrierName.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate( xml, editCarrierName );
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getString( editLegalName.getTag().toString() ), editLegalName.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate( xml, editLegalName );
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getAddr1(), editAddress1.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate(xml, editAddress1);
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getAddr2(), editAddress2.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate(xml, editAddress2);
					hasChanged = true;
				}

				// A city is set only by a picker result, so any picked city counts as a change,
				// even one equal to the stored city, and writes city, state and zip_code together.
				if(editCsz.getCity() != null)
				{
					XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCsz, "city", "state", "zip_code");
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getString( editPhone.getTag().toString() ), editPhone.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate(xml, editPhone);
					hasChanged = true;
				}

				// Position 0 means no selection. A non-zero position is written only when it
				// differs from the stored code's index, as the first character of the item text,
				// so an item starting with A is sent as A. Position 0 with a stored code writes
				// NULL; with none it writes nothing.
				if( spinStatus.getSelectedItemPosition() != 0 )
				{
					if( RowPayee.getPayeeStatusIndex( mCarrier.getString( spinStatus.getTag().toString() ) ) != spinStatus.getSelectedItemPosition() )
					{
						xml.append( spinStatus.getTag().toString() ).append("=\"").append(spinStatus.getSelectedItem().toString().charAt(0)).append("\" ");
						hasChanged = true;
					}
				} else
				{
					if(!Util.isEmptyString( mCarrier.getString( spinStatus.getTag().toString() ) ) )
					{
						xml.append( spinStatus.getTag().toString() ).append("=\"").append( NULL ).append("\" ");
						hasChanged = true;
					}
				}

				// Only the positive toggles are compared; their negative twins follow as
				// companions and are not written.
				if( Util.hasChanged( mCarrier.getBoolean( "drs_payee." + isAdvance.getTag().toString() ).booleanValue(), isAdvance.isChecked() ) )
				{
					XmlHelper.getBooleanYesNoToggleXmlForUpdate(drsPayeeXml, isAdvance);
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getBoolean("drs_payee." + isNoDispatch.getTag().toString()).booleanValue(), isNoDispatch.isChecked() ) )
				{
					XmlHelper.getBooleanYesNoToggleXmlForUpdate(drsPayeeXml, isNoDispatch);
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getString( "drs_payee." + editDotNumber.getTag().toString() ), editDotNumber.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate(drsPayeeXml, editDotNumber);
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getString( "drs_payee." + editMcNumber.getTag().toString() ), editMcNumber.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate( drsPayeeXml, editMcNumber );
					hasChanged = true;
				}

				// The search city has its own attributes, so the address city is left as it is.
				if( editSearchCity.getCity() != null )
				{
					RowCity searchCity = editSearchCity.getCity();
					xml.append("search_city_name=\"").append(XmlHelper.protectSpecialCharacters(searchCity.getString("name"))).append("\" ");
					xml.append("search_state=\"").append(searchCity.getState()).append("\" ");
					xml.append("search_zip_code=\"").append(XmlHelper.protectSpecialCharacters(searchCity.getZip())).append("\" ");
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getString( "drs_payee." + editHazmatCertNumber.getTag().toString() ), editHazmatCertNumber.getText().toString() ) )
				{
					XmlHelper.getEditTextXmlForUpdate( drsPayeeXml, editHazmatCertNumber );
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getDate( "drs_payee." + editCargoRenewDate.getTag().toString() ), editCargoRenewDate.getDate() ) )
				{
					XmlHelper.getDateEditXmlForUpdate( drsPayeeXml, editCargoRenewDate );
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getDate( "drs_payee." + editHazmatExpireDate.getTag().toString() ), editHazmatExpireDate.getDate() ) )
				{
					XmlHelper.getDateEditXmlForUpdate( drsPayeeXml, editHazmatExpireDate );
					hasChanged = true;
				}

				if( Util.hasChanged( mCarrier.getDate( "drs_payee." + editLiabilityExpireDate.getTag().toString() ), editLiabilityExpireDate.getDate() ) )
				{
					XmlHelper.getDateEditXmlForUpdate( drsPayeeXml, editLiabilityExpireDate );
					hasChanged = true;
				}

				// Operator precedence groups this as (no stored amount and text entered) or
				// (stored amount whose display form differs from the text), so an empty field with
				// no stored amount is never a change.
				if( mCarrier.getCurrency( "drs_payee." + editLiabilityAmount.getTag().toString() ) == null && !Util.isEmptyString( editLiabilityAmount.getText().toString() ) ||
					( mCarrier.getCurrency( "drs_payee." + editLiabilityAmount.getTag().toString() ) != null &&
						Util.hasChanged( mCarrier.getCurrency( "drs_payee." + editLiabilityAmount.getTag().toString() ).getDisplayAmount(), editLiabilityAmount.getText().toString() ) ) )
				{
					XmlHelper.getCurrencyEditXmlForUpdate( drsPayeeXml, editLiabilityAmount );
					hasChanged = true;
				}

				if( mCarrier.getCurrency( "drs_payee." + editCargoInsAmount.getTag().toString() ) == null && !Util.isEmptyString( editCargoInsAmount.getText().toString() ) ||
					( mCarrier.getCurrency( "drs_payee." + editCargoInsAmount.getTag().toString() ) != null &&
						Util.hasChanged( mCarrier.getCurrency( "drs_payee." + editCargoInsAmount.getTag().toString() ).getDisplayAmount(), editCargoInsAmount.getText().toString() ) ) )
				{
					XmlHelper.getCurrencyEditXmlForUpdate( drsPayeeXml, editCargoInsAmount );
					hasChanged = true;
				}

				if( spinSafetyRating.getSelectedItemPosition() != 0 )
				{
					if( RowPayee.getSafetyRatingIndex( mCarrier.getString( "drs_payee." + spinSafetyRating.getTag().toString() ) ) != spinSafetyRating.getSelectedItemPosition() )
					{
						drsPayeeXml.append(spinSafetyRating.getTag().toString()).append("=\"").append(spinSafetyRating.getSelectedItem().toString().charAt(0)).append("\" ");
						hasChanged = true;
					}
				} else
				{
					if(!Util.isEmptyString( mCarrier.getString( "drs_payee." + spinSafetyRating.getTag().toString() ) ) )
					{
						drsPayeeXml.append(spinSafetyRating.getTag().toString()).append("=\"").append( NULL ).append("\" ");
						hasChanged = true;
					}
				}

				if( spinBrokerAuthStatus.getSelectedItemPosition() != 0 )
				{
					if( RowPayee.getAuthStatusIndex( mCarrier.getString( "drs_payee." + spinBrokerAuthStatus.getTag().toString() ) ) != spinBrokerAuthStatus.getSelectedItemPosition() )
					{
						drsPayeeXml.append(spinBrokerAuthStatus.getTag().toString()).append("=\"").append(spinBrokerAuthStatus.getSelectedItem().toString().charAt(0)).append("\" ");
						hasChanged = true;
					}
				} else
				{
					if(!Util.isEmptyString( mCarrier.getString( "drs_payee." + spinBrokerAuthStatus.getTag().toString() ) ) )
					{
						drsPayeeXml.append(spinBrokerAuthStatus.getTag().toString()).append("=\"").append( NULL ).append("\" ");
						hasChanged = true;
					}
				}

				if( spinCommonAuthStatus.getSelectedItemPosition() != 0 )
				{
					if( RowPayee.getAuthStatusIndex( mCarrier.getString( "drs_payee." + spinCommonAuthStatus.getTag().toString() ) ) != spinCommonAuthStatus.getSelectedItemPosition() )
					{
						drsPayeeXml.append(spinCommonAuthStatus.getTag().toString()).append("=\"").append(spinCommonAuthStatus.getSelectedItem().toString().charAt(0)).append("\" ");
						hasChanged = true;
					}
				} else
				{
					if(!Util.isEmptyString( mCarrier.getString( "drs_payee." + spinCommonAuthStatus.getTag().toString() ) ) )
					{
						drsPayeeXml.append(spinCommonAuthStatus.getTag().toString()).append("=\"").append( NULL ).append("\" ");
						hasChanged = true;
					}
				}

				if( spinContractAuthStatus.getSelectedItemPosition() != 0 )
				{
					if( RowPayee.getAuthStatusIndex( mCarrier.getString( "drs_payee." + spinContractAuthStatus.getTag().toString() ) ) != spinContractAuthStatus.getSelectedItemPosition() )
					{
						drsPayeeXml.append(spinContractAuthStatus.getTag().toString()).append("=\"").append(spinContractAuthStatus.getSelectedItem().toString().charAt(0)).append("\" ");
						hasChanged = true;
					}
				} else
				{
					if(!Util.isEmptyString( mCarrier.getString( "drs_payee." + spinContractAuthStatus.getTag().toString() ) ) )
					{
						drsPayeeXml.append(spinContractAuthStatus.getTag().toString()).append("=\"").append( NULL ).append("\" ");
						hasChanged = true;
					}
				}
			}
			// With id 7 and no changes the result is <payee id="7" > <drs_payee id="7"
			// __name="drsPayee" /> </payee>, each attribute ending in a space before the closing
			// parts.
			drsPayeeXml.append(" __name=\"drsPayee\" />");
			xml.append("> ").append( drsPayeeXml ).append(" </payee>");

			HashMap<String, Object> results = new HashMap<>();
			results.put("hasChanged", hasChanged);
			results.put("xml", xml.toString());

			return results;
		}

		private void sendUpdateRequest()
		{
			// With nothing changed, a toast says so and the form leaves edit mode without a
			// request.
			HashMap<String, Object> results = getChanges();
			if(results == null)
			{
				changeEditMode(false);
			} else if(!(Boolean) results.get("hasChanged"))
			{
				((CarrierActivity)getActivity()).showMessageToast( "No values have changed." );
				changeEditMode(false);
			} else
			{
				// If OK, send request
				Long autogenSettings = mCarrier.getLong( "__autogen" );
				// For a new carrier under active autogen, the required-city and required-state
				// checks both look at the combined city, state and zip field's text; when it is
				// empty the save stops with a toast and no request is sent.
				if( MODE == 0 && autogenSettings != null && AutoGenSettings.isAutogenActive( mCarrier.getLong( "__autogen" ) ) )
				{
					if( AutoGenSettings.isCityRequired( autogenSettings ) && Util.isEmptyString( editCsz.getText().toString() ) )
					{
						Toast.makeText( getActivity(), "City is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT ).show();
						return;
					}

					if( AutoGenSettings.isStateRequired( autogenSettings ) && Util.isEmptyString( editCsz.getText().toString() ) )
					{
						Toast.makeText( getActivity(), "State is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT ).show();
						return;
					}
				}

				String xml = (String)results.get("xml");
				// The request runs in the background; the form stays in edit mode until the task
				// reports success.
				new SendUpdateCarrierTask().execute(xml);
			}
		}

		/**
		 * Loads the values a new carrier starts from. The first parsed row becomes mCarrier and is
		 * also written back to the intent as data, where the activity's menu and a rebuilt view
		 * read it.
		 */
		private class GetDefaultCarrierTask extends AsyncTask<Void, Void, Void>
		{
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute()
			{
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default carrier information..." );
			}

			@Override
			protected Void doInBackground( Void... params )
			{
				try
				{
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/carriers/new", null);
					// An empty body or an error status leaves mCarrier null, as does any
					// exception, which is only logged; onPostExecute then shows a toast instead of
					// filling the form.
					if (!request.isBodyEmpty() && request.code() < 400) {
						PayeeParser parser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
						List<RowPayee> carriers = parser.parseDataSet(request.body());
						if (carriers.size() > 0) {
							mCarrier = carriers.get(0);
							getActivity().getIntent().putExtra("data", mCarrier);
						}
					}
				} catch (Exception e)
				{
					Log.e( Util.getTag(), "Unable to get default carrier info", e );
				}

				return null;
			}

			@Override
			protected void onPostExecute( Void aVoid )
			{
				mProgressDialog.dismiss();

				if(mCarrier != null)
				{
					// setupDisplay fills and locks the form, so changeEditMode must follow it to
					// reopen the fields, attach the city pickers and apply permissions.
					setupDisplay();
					changeEditMode(true);
					editCarrierId.requestFocus();
				} else
				{
					((CarrierActivity)getActivity()).showMessageToast("Could not get default carrier values.");
				}
			}
		}

		/**
		 * Sends the update XML and adopts the server's returned row as the new baseline.
		 */
		private class SendUpdateCarrierTask extends AsyncTask<String, Void, Void>
		{
			private ProgressDialog mProgressDialog;
			private boolean mIsUpdateSuccess;
			private String mMessage = "";

			@Override
			protected void onPreExecute()
			{
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating carrier..." );
			}

			@Override
			protected Void doInBackground( String... xml )
			{
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("includeComments", "true");
					params.put("includeContacts", "true");

					HttpRequest request;

					// A new carrier is created without parameters; an update asks for comments and
					// contacts to be included in the reply.
					if (MODE == 0)
						request = TmsHttpRequest.put( getActivity().getApplicationContext(), "/carriers/create", xml[ 0 ] );
					else
						request = TmsHttpRequest.put( getActivity().getApplicationContext(), "/carriers/update", params, xml[ 0 ] );

					// An empty reply counts as failure and is routed to the catch, which swaps the
					// message for a generic one asking for a manual requery.
					if (request.isBodyEmpty()) {
						mIsUpdateSuccess = false;
						throw new Exception("Carrier data could not be received from the server.");
					}

					// Any status below 400 counts as success even when the reply parses to no
					// rows, in which case mCarrier keeps its old value; otherwise the reply body
					// becomes the error message.
					if( request.code() < 400 ) {
						PayeeParser parser = new PayeeParser( 1 );
						List<RowPayee> carriers = parser.parseDataSet( request.body() );
						if( carriers.size() > 0 ) {
							mCarrier = carriers.get( 0 );
							getActivity().getIntent().putExtra( "data", mCarrier );
						}
						mIsUpdateSuccess = true;
					}
					else {
						mIsUpdateSuccess = false;
						mMessage = request.body();
					}
				}
				catch( Exception ex ) {
					Log.e( Util.getTag( getActivity().getApplicationContext() ), "Unable to create, update or reload carrier data", ex );
					mMessage = "Unable to reload carrier data. Please requery the carrier manually.";
				}

				return null;
			}

			@Override
			protected void onPostExecute( Void aVoid )
			{
				mProgressDialog.dismiss();

				// On success the form is refilled from the returned row; MODE is set to 2 before
				// changeEditMode, so that method's new-carrier autogen block is skipped.
				if( mIsUpdateSuccess )
				{
					setupDisplay();

					if(MODE == 0)
						Toast.makeText(getActivity(), "Carrier added successfully.", Toast.LENGTH_SHORT).show();

					MODE = 2;
					changeEditMode(false);
				} else
				{
					// The toast shows the cleaned server message, while both the cleaned and the
					// raw message are logged.
					Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Cleaned message: [" + TmsHttpRequest.cleanErrorResponse(mMessage) + "]");
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Message: [" + mMessage + "]");
				}
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Only a successful picker result is applied; the request code chooses the field, and
			// the picked city is what getChanges later treats as a change.
			if(resultCode == Activity.RESULT_OK)
			{
				if(requestCode == CITY_REQUEST)
				{
					editCsz.setCity((RowCity)data.getSerializableExtra("CITY"));
				}
				else if(requestCode == SEARCH_CITY_REQUEST)
				{
					editSearchCity.setCity((RowCity)data.getSerializableExtra("CITY"));
				}
			}
		}
	}
}
