/*
 * Shows one customer record in a tabbed view pager and drives searching, adding, editing and
 * saving it. The static MODE is read from the launching intent and selects the path: 3 is a search
 * form, 0 loads server defaults for a new record, 1 edits and 2 displays. Both the activity and
 * its general-tab fragment read and reassign MODE. The activity builds the tabs and the options
 * menu and routes menu picks and the back key to the fragment. The fragment fills and enables its
 * fields, diffs them against the held RowCustomer into an XML attribute string, and sends that
 * string through background tasks; a successful save replaces the intent's "data" extra and
 * returns to display.
 */
package com.tms.android.ar;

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
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.ar.report.ParamCustomerRevenue;
import com.tms.android.ar.report.ParamUnbilledOrders;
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
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowSalesperson;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.SalespersonParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.UrlEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class CustomerActivity extends LmeUserActivity {

	/**
	 * Request codes the fragment passes to startActivityForResult and matches in its
	 * onActivityResult: a city result fills the city field, and a salesperson result fills the
	 * salesperson text.
	 */
	final static int CITY_REQUEST = 1;
	final static int SALESPERSON_REQUEST = 2;
	/**
	 * One value shared by every instance and by the nested fragment. onCreate sets it from the
	 * "mode" extra, the menu sets 1 for editing, and a completed save or cancel sets 2.
	 */
	static int MODE;
	/**
	 * Decides which menu items are visible. The fragment sets it through setEditMode, and
	 * onCreateOptionsMenu forces it to true while MODE is 0.
	 */
	private boolean mEditMode;
	/**
	 * Sent as the "functionalArea" extra with the images intent; the tabs and the content view use
	 * the literal "C" instead.
	 */
	public final String functionalArea = "C";

	/**
	 * Both filter arrays are static and shared by all instances. They are attached only in search
	 * mode, to the numeric and date fields.
	 */
	private static InputFilter[] sDecimalFilter = new InputFilter[]{new DecimalInputFilter()};
	private static InputFilter[] sDateFilter = new InputFilter[]{new DateInputFilter()};

	/**
	 * The record from the intent's "data" extra. It is saved and restored with the instance state
	 * under "customer"; the fragment keeps its own working copy.
	 */
	private RowCustomer mRowCustomer;
	/**
	 * Kept so that menu actions and the back key can call the general tab directly. It is always
	 * the first page.
	 */
	private CustomerGeneralFragment mCustomerGeneralFragment;

	@Bind(R.id.view_pager)
	ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before ButterKnife.bind so that view_pager can be found.
		setContentView(R.layout.activity_view_pager, true, "C");
		ButterKnife.bind(this);

		mRowCustomer = (RowCustomer)getIntent().getSerializableExtra("data");
		// Without a "mode" extra the screen opens in display mode (2).
		MODE = getIntent().getIntExtra("mode", 2);
		// The adapter is attached before setupWithViewPager, which builds the tabs from the
		// adapter's pages and titles.
		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * The general tab is always added at position 0. Contacts and comments tabs are added only
	 * when MODE is neither 3 (search) nor 0 (new record).
	 */
	private void setupViewPager(ViewPager viewPager) {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mCustomerGeneralFragment = new CustomerGeneralFragment();
		mViewPagerAdapter.addFragment(mCustomerGeneralFragment, getString(R.string.activity_general_general_title));

		if(MODE != 3 && MODE != 0){
			Bundle cargs = new Bundle();
			cargs.putString("functionalArea", "C");
			ContactListFragment ctlf = new ContactListFragment();
			ctlf.setFunctionalArea("C");
			// The add permission for each list is passed as a screen identifier plus a component
			// path, the same form the menu uses for its isAllowed check.
			ctlf.setCanAddPermission("com.tms.client.loadmaster.ar.EntryCustomer", "contactPanel:contactGrid:buttonAdd");
			mViewPagerAdapter.addFragment(ctlf, getString(R.string.activity_contacts_list_title));

			CommentListFragment cmlf = new CommentListFragment();
			cmlf.setFunctionalArea("C");
			cmlf.setCanAddPermission("com.tms.client.loadmaster.ar.EntryCustomer", "commmentsGrid:buttonAdd");
			mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
		}

		viewPager.setAdapter(mViewPagerAdapter);
	}

	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	/**
	 * Outside search mode, each item is shown or hidden from mEditMode and permission checks.
	 * While editing, cancel and send stay visible and the report, edit and images items are
	 * hidden. In display mode, cancel and send are hidden and the other items appear only if their
	 * permission check passes. Advanced search is hidden in every mode except 3, and items not
	 * named in the switch keep their inflated visibility.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer, menu);
		if (MODE != 3) {
			// This runs on every menu rebuild, so in MODE 0 the edit-branch visibility applies no
			// matter which value setEditMode last stored.
			if (MODE == 0) { // If MODE is 0 (adding a new record) then mEditMode should be true.
				mEditMode = true;
			}

			for (int i = 0; i < menu.size(); i++) {

				switch (menu.getItem(i).getItemId()) {
					case R.id.menu_advanced_search:
						menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_aged_ar:
						if (!mEditMode) {
							// A permitted item is left untouched here; only a failed check hides
							// it.
							if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.ParamAgeAR"))
								menu.getItem(i).setVisible(false);
						} else {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_cancel:
						if (!mEditMode) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_customer_revenue:
						if (!mEditMode) {
							if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamCustomerRevenue"))
								menu.getItem(i).setVisible(false);
						} else {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_edit:
						if (!mEditMode) {
							if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "toolbar:updateAction"))
								menu.getItem(i).setVisible(false);
						} else {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_images:
						if (!mEditMode) {
							if (!ContextWrapper.META.hasImagingPerms("customer")) {
								menu.getItem(i).setVisible(false);
							}
						} else {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_report_service_failures:
						if (!mEditMode) {
							if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamServiceFailures"))
								menu.getItem(i).setVisible(false);
						} else {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_send:
						if (!mEditMode) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_unbilled_orders:
						if (!mEditMode) {
							if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamUnbilledOrders"))
								menu.getItem(i).setVisible(false);
						} else {
							menu.getItem(i).setVisible(false);
						}
						break;
				}
			}
		} else {
			// Search mode hides the entire main group in one call, so the per-item rules are
			// skipped.
			menu.setGroupVisible(R.id.menuGroup_customer_main, false);
		}
		return true;
	}

	/**
	 * The customer is read from the intent's "data" extra, not from mRowCustomer. The background
	 * tasks overwrite that extra after loading defaults or saving, so the reports and images
	 * always get the latest id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i = getIntent();
		RowCustomer customer = (RowCustomer) i.getExtras().getSerializable("data");
		Intent paramActivity = new Intent();

		switch (item.getItemId()) {
			case R.id.menu_add:
				// The selected tab is identified by comparing its title with the contacts and
				// comments strings. On the general tab neither title matches, so add does nothing
				// there.
				int selectedTabPosition = mTabLayout.getSelectedTabPosition();
				String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();

				if (tabTitle.equals(getString(R.string.activity_contacts_list_title))) {
					// The adapter is asked for the fragment at the selected position so that the
					// call reaches the page the user is looking at.
					ContactListFragment frag = (ContactListFragment)mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
					frag.addContact();
				} else if (tabTitle.equals(getString(R.string.comments))) {
					CommentListFragment frag = (CommentListFragment)mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
					frag.addComment();
				}
				break;
			case R.id.menu_advanced_search:
				mCustomerGeneralFragment.performSearch();
				break;
			case R.id.menu_aged_ar:
				// Every report screen gets the customer id as "id" when a record is present;
				// without one it opens with no id.
				paramActivity.setClass(getApplicationContext(), ParamAgedARActivity.class);
				if (customer != null)
					paramActivity.putExtra("id", customer.getId());
				startActivity(paramActivity);
				break;
			case R.id.menu_cancel:
				mCustomerGeneralFragment.cancelEdit();
				break;
			case R.id.menu_customer_revenue:
				paramActivity.setClass(getApplicationContext(), ParamCustomerRevenue.class);
				if (customer != null)
					paramActivity.putExtra("id", customer.getId());
				startActivity(paramActivity);
				break;
			case R.id.menu_edit:
				// MODE must be 1 before setupEdit runs, because setupEdit branches on it. The
				// pager jumps to page 0, where the editable fields are.
				MODE = 1;
				mViewPager.setCurrentItem(0);
				mCustomerGeneralFragment.setupEdit();
				break;
			case R.id.menu_images:
				Intent imagesIntent = new Intent();
				// The images screen receives the row type "C", the functional area and, when
				// known, the customer id.
				imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				imagesIntent.putExtra("type", "C");
				imagesIntent.putExtra("functionalArea", functionalArea);
				if (customer != null)
					imagesIntent.putExtra("id", customer.getId());
				startActivity(imagesIntent);
				break;
			case R.id.menu_report_service_failures:
				paramActivity.setClass(getApplicationContext(), ParamServiceFailures.class);
				if (customer != null)
					paramActivity.putExtra("id", customer.getId());
				// Only the service failures report is also told the row type.
				paramActivity.putExtra("rowType", "C");
				startActivity(paramActivity);
				break;
			case R.id.menu_send:
				// Send builds the change XML and, if something changed, starts the save task in
				// the fragment.
				mCustomerGeneralFragment.sendUpdateRequest();
				break;
			case R.id.menu_unbilled_orders:
				paramActivity.setClass(getApplicationContext(), ParamUnbilledOrders.class);
				if (customer != null)
					paramActivity.putExtra("id", customer.getId());
				startActivity(paramActivity);
				break;
		}

		// Returns true for every item, including ids the switch does not handle.
		return true;
	}

	public void showMessageToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * While adding or editing, back goes through cancelEdit, which may ask before discarding
	 * changes. An edit then returns to display, and a new record closes the screen. Only in the
	 * other modes does back fall through to the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (MODE == 0 || MODE == 1) {
			mCustomerGeneralFragment.cancelEdit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the activity's record is saved; the fragment rebuilds its record from the intent's
		// "data" extra.
		if (mRowCustomer != null) {
			outState.putSerializable("customer", mRowCustomer);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored value is used only when onCreate did not already obtain a record from the
		// intent.
		if ((mRowCustomer == null) && (savedInstanceState.containsKey("customer"))) {
			mRowCustomer = (RowCustomer) savedInstanceState.getSerializable("customer");
		}
	}

	/**
	 * Static nested fragment for the general tab. It reads the activity's static MODE and request
	 * codes and keeps its own working record. Each bound widget's tag holds the record attribute
	 * it represents: setupDisplay reads values by tag, setEditPermissions matches denied items by
	 * tag, and getChanges writes the spinner's tag as an XML attribute.
	 */
	public static class CustomerGeneralFragment extends Fragment {
		@Bind(R.id.mainLayout)
		ViewGroup mViewGroup;
		@Bind(R.id.csz)
		CustomCityEdit editCsz;
		@Bind(R.id.address1)
		GeocodedEdit editAddress1;
		@Bind(R.id.address2)
		GeocodedEdit editAddress2;
		@Bind(R.id.salesperson)
		CustomThumbEdit editSalesperson;

		@Bind(R.id.balance)
		CustomCurrencyEdit editBalance;
		@Bind(R.id.highBalance)
		CustomCurrencyEdit editHighBalance;

		@Bind(R.id.pastDue)
		CustomCurrencyEdit editPastDue;
		@Bind(R.id.averageBill)
		CustomCurrencyEdit editAverageBill;
		@Bind(R.id.creditLimit)
		CustomCurrencyEdit editCreditLimit;

		@Bind(R.id.code)
		CustomEdit editCustomerId;
		@Bind(R.id.name)
		CustomEdit editName;

		@Bind(R.id.hours)
		CustomEdit editBusinessHours;
		@Bind(R.id.ordersBilled)
		CustomEdit editOrdersBilled;
		@Bind(R.id.ordersPaid)
		CustomEdit editOrdersPaid;
		@Bind(R.id.averagePayDays)
		CustomEdit editAveragePayDays;

		@Bind(R.id.lastShipDate)
		CustomDateEdit editLastShipDate;
		@Bind(R.id.lastBillDate)
		CustomDateEdit editLastBillDate;
		@Bind(R.id.lastPayment)
		CustomDateEdit editLastPayment;
		@Bind(R.id.creditCheckDate)
		CustomDateEdit editCreditCheckDate;

		@Bind(R.id.cszThumb)
		ImageButton btnCszThumb;
		@Bind(R.id.salespersonThumb)
		ImageButton btnSalespersonThumb;
		@Bind(R.id.balanceThumb)
		Button btnBalanceThumb;
		@Bind(R.id.highBalanceThumb)
		Button btnHighBalanceThumb;
		@Bind(R.id.pastDueThumb)
		Button btnPastDueThumb;
		@Bind(R.id.averageBillThumb)
		Button btnAverageBillThumb;
		@Bind(R.id.creditLimitThumb)
		Button btnCreditLimitThumb;

		@Bind(R.id.creditStatus)
		Spinner spinCreditStatus;
		@Bind(R.id.isAppReceived)
		YesNoToggle isAppReceived;
		@Bind(R.id.isNotAppReceived)
		YesNoToggle isNotAppReceived;

		@Bind(R.id.website)
		UrlEdit editWebsite;

		/**
		 * The inflated layout, returned from onCreateView and used as the ButterKnife binding
		 * root.
		 */
		private View mRootView;
		/**
		 * True only when MODE was 3 at the time the view was created.
		 */
		private boolean mSearchMode;
		private Activity mParentActivity;
		private Intent mActivityIntent;
		/**
		 * The working record: it starts from the intent's "data" extra and is replaced whenever
		 * the defaults load or a save returns rows.
		 */
		private RowCustomer mGeneralFragmentRowCustomer;
		/**
		 * Denied-edit rows for the table "customer"; each row's "item" string is matched against
		 * widget tags in setEditPermissions.
		 */
		private List<TableRow> mPermsList;

		/**
		 * Binds the views, wires each thumb button and the paired toggles, and hides fields for
		 * the customer table. It then runs exactly one of the search, new-record or display
		 * setups. The record is copied from the intent only while the field is null, so a value
		 * already held by this fragment instance survives view recreation.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mRootView = inflater.inflate(R.layout.fragment_customer_general, container, false);
			ButterKnife.bind(this, mRootView);

			mParentActivity = getActivity();
			mActivityIntent = mParentActivity.getIntent();
			mSearchMode = MODE == 3;
			mPermsList = ContextWrapper.META.getTableEditDenies("customer");

			if (mGeneralFragmentRowCustomer == null) {
				mGeneralFragmentRowCustomer = (RowCustomer) mActivityIntent.getSerializableExtra("data");
			}

			editSalesperson.setThumbBox(btnSalespersonThumb);
			editSalesperson.setThumbKind("SALESPERSON", "Sales Representatives");
			editSalesperson.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Started from the fragment rather than the activity, so the result comes back
					// to this fragment's onActivityResult with SALESPERSON_REQUEST.
					startActivityForResult(editSalesperson.getIntent(), SALESPERSON_REQUEST);
				}
			});

			// The companion link is registered in both directions, one call per toggle.
			isAppReceived.addCompanionToggle(isNotAppReceived);
			isNotAppReceived.addCompanionToggle(isAppReceived);
			editBalance.setThumbBox(btnBalanceThumb);
			editHighBalance.setThumbBox(btnHighBalanceThumb);
			editPastDue.setThumbBox(btnPastDueThumb);
			editAverageBill.setThumbBox(btnAverageBillThumb);
			editCreditLimit.setThumbBox(btnCreditLimitThumb);
			editCsz.setThumbBox(btnCszThumb);
			// Only the five currency fields receive the search flag; the date and count fields get
			// their search behaviour in setupSearch.
			editBalance.setSearchedMode(mSearchMode);
			editHighBalance.setSearchedMode(mSearchMode);
			editPastDue.setSearchedMode(mSearchMode);
			editAverageBill.setSearchedMode(mSearchMode);
			editCreditLimit.setSearchedMode(mSearchMode);

			// Table-based hiding runs before any mode setup, so it applies in search, new and
			// display modes alike.
			LmeUtil.setFieldsHiddenByTable(mViewGroup, "customer");

			if (mSearchMode) {
				editWebsite.setSearchMode();
				setupSearch();
			} else if (MODE == 0) {
				editWebsite.setEditMode();
				// For a new record the fields stay unfilled until the default-customer task
				// finishes; its onPostExecute runs both setupDisplay and setupEdit.
				new GetDefaultCustomerTask().execute();
			} else {
				setupDisplay();
				editWebsite.setDisplayMode();
			}
			return mRootView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Clears every bound view field, so these fields are null after the view is gone.
			ButterKnife.unbind(this);
		}

		public ViewGroup getLayout() {
			return mViewGroup;
		}

		/**
		 * Passes true for both flags, so even the balance, date and count fields become editable
		 * for search criteria. Address, city and date fields switch to search mode, and numeric
		 * and date fields get input filters. The activity's edit flag is cleared so the menu does
		 * not show edit actions.
		 */
		private void setupSearch() {
			setFieldsEnabled(true, true);
			getActivity().setTitle("Customer Search");
			((CustomerActivity) getActivity()).setEditMode(false);
			editAddress1.setSearchMode();
			editAddress2.setSearchMode();
			editCsz.setSearchMode();
			editCreditCheckDate.setSearchMode();

			editLastShipDate.setSearchMode();
			editLastBillDate.setSearchMode();
			editLastPayment.setSearchMode();

			editBalance.setFilters(sDecimalFilter);
			editHighBalance.setFilters(sDecimalFilter);
			editLastShipDate.setFilters(sDateFilter);
			editLastBillDate.setFilters(sDateFilter);
			editLastPayment.setFilters(sDateFilter);
			editOrdersBilled.setFilters(sDecimalFilter);
			editOrdersPaid.setFilters(sDecimalFilter);
			editAverageBill.setFilters(sDecimalFilter);
			editAveragePayDays.setFilters(sDecimalFilter);
			editCreditLimit.setFilters(sDecimalFilter);

			// The past-due row is found through the field's tag and hidden, so it is not offered
			// as a search field.
			LmeUtil.setRowHidden(mViewGroup, editPastDue.getTag().toString());
		}

		/**
		 * Enables the editable fields while the balance, date and count fields stay disabled
		 * (searchMode false), then rebuilds the menu. The city picker listener is installed only
		 * while none is set. The permission list is applied after enabling, because it turns
		 * individual fields back to display-only. MODE then decides how the id field and focus are
		 * set.
		 */
		public void setupEdit() {
			setFieldsEnabled(true);
			getActivity().setTitle("Customer");
			((CustomerActivity) getActivity()).setEditMode(true);
			ActivityCompat.invalidateOptionsMenu(getActivity());

			if (editCsz.getButtonOnClickListener() == null) {
				editCsz.setButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(editCsz.getIntent(), CITY_REQUEST);
					}
				});
			}

			setEditPermissions();
			if (MODE == 1) {
				// An existing record's id cannot be changed; the title shows that id.
				editCustomerId.setDisplayMode();
				getActivity().setTitle("Customer " + mGeneralFragmentRowCustomer.getId());
				if (mGeneralFragmentRowCustomer.getSalesPerson() != null) {
					// Display mode shows the salesperson as a formatted id-and-name string, so
					// editing resets it to the bare id. getChanges compares this text with the
					// record's salesperson value.
					editSalesperson.setText(mGeneralFragmentRowCustomer.getSalesPerson().getString("id"));
				}
			} else if (MODE == 0 && mGeneralFragmentRowCustomer != null && mGeneralFragmentRowCustomer.containsKey("__autogen")) {
				// If autogen is active and manual entry is not allowed...
				Long autogen = mGeneralFragmentRowCustomer.getLong("__autogen");
				// With autogen active and manual entry not allowed, the id field is display-only
				// and focus goes to the name. Otherwise focus starts on the id.
				if (AutoGenSettings.isAutogenActive(autogen) && !(AutoGenSettings.isManualEntryAllowed(autogen))) {
					editName.requestFocus();
					editCustomerId.setDisplayMode();
				} else {
					editCustomerId.requestFocus();
				}
			}
		}

		/**
		 * Disables input and refills every widget from the working record, reading each value by
		 * the widget's tag. It falls back to the intent's "data" extra when no record is held. It
		 * also clears the activity's edit flag and rebuilds the menu, so it is used both for
		 * initial display and after a cancel or a save.
		 */
		private void setupDisplay() {
			setFieldsEnabled(false);
			getActivity().setTitle("Customer");
			((CustomerActivity) getActivity()).setEditMode(false);
			ActivityCompat.invalidateOptionsMenu(getActivity());

			if (mGeneralFragmentRowCustomer == null) {
				mGeneralFragmentRowCustomer = (RowCustomer) getActivity().getIntent().getExtras().getSerializable("data");
			}

			getActivity().setTitle("Customer " + mGeneralFragmentRowCustomer.getId());

			editAddress1.setGeocodable(mGeneralFragmentRowCustomer);
			editAddress2.setGeocodable(mGeneralFragmentRowCustomer);
			editCsz.setGeocodable(mGeneralFragmentRowCustomer);
			editCustomerId.setText(mGeneralFragmentRowCustomer.getId());
			editName.setText(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()));
			editWebsite.setText(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()));
			editBusinessHours.setText(mGeneralFragmentRowCustomer.getString(editBusinessHours.getTag().toString()));

			if (mGeneralFragmentRowCustomer.getSalesPerson() != null) {
				editSalesperson.setText(Util.getThumbDisplayString(mGeneralFragmentRowCustomer.getSalesPerson(), "id", "name"));
			}

			editBalance.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editBalance.getTag().toString()));
			editHighBalance.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editHighBalance.getTag().toString()));
			editPastDue.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editPastDue.getTag().toString()));
			editLastShipDate.setDate(mGeneralFragmentRowCustomer.getDate(editLastShipDate.getTag().toString()));
			editLastBillDate.setDate(mGeneralFragmentRowCustomer.getDate(editLastBillDate.getTag().toString()));
			editLastPayment.setDate(mGeneralFragmentRowCustomer.getDate(editLastPayment.getTag().toString()));
			editOrdersBilled.setText(mGeneralFragmentRowCustomer.getString(editOrdersBilled.getTag().toString()));
			editOrdersPaid.setText(mGeneralFragmentRowCustomer.getString(editOrdersPaid.getTag().toString()));
			editAverageBill.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editAverageBill.getTag().toString()));
			editAveragePayDays.setText(mGeneralFragmentRowCustomer.getString(editAveragePayDays.getTag().toString()));
			editCreditLimit.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()));
			isAppReceived.setChecked(mGeneralFragmentRowCustomer.getBoolean(isAppReceived.getTag().toString()));
			// The "not received" toggle takes the inverse of the value read through
			// isAppReceived's tag, so the two toggles always show opposite states.
			isNotAppReceived.setChecked(!(mGeneralFragmentRowCustomer.getBoolean(isAppReceived.getTag().toString())));
			editCreditCheckDate.setDate(mGeneralFragmentRowCustomer.getDate(editCreditCheckDate.getTag().toString()));
			// The spinner position comes directly from the record's credit status index;
			// getChanges compares against the same index.
			spinCreditStatus.setSelection(mGeneralFragmentRowCustomer.getCreditStatusIndex());

			// An exception from the address getters is only logged, and the three address fields
			// keep their previous text.
			try {
				editAddress1.setText(mGeneralFragmentRowCustomer.getAddr1());
				editAddress2.setText(mGeneralFragmentRowCustomer.getAddr2());
				editCsz.setText(mGeneralFragmentRowCustomer.getCSZ());
			} catch (Exception e1) {
				Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get customer address.");
			}
			try {
				// The click handler is attached only when the record holds a salesperson value.
				// launchSalespersonActivity itself ignores clicks while the activity is in edit
				// mode.
				if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()))) {
					editSalesperson.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							launchSalespersonActivity();
						}
					});
				}
			} catch (Exception ex) {
				Log.i(Util.getTag(getActivity().getApplicationContext()), ex.getMessage());
			}
		}

		private void launchSalespersonActivity() {
			if (!(((CustomerActivity)getActivity()).getEditMode())) {
				// The salesperson id from the record is looked up on a background thread before
				// the salesperson screen opens.
				new LaunchSalespersonActivityTask().execute(mGeneralFragmentRowCustomer.getSalesPerson().getString("id"));
			}
		}

		private void setFieldsEnabled(boolean enabled) {
			setFieldsEnabled(enabled, false);
		}

		/**
		 * Identity, name, address, website, hours, salesperson, the two toggles, credit check
		 * date, credit status and credit limit follow enabled. Balance, high balance, past due,
		 * the three dates and the order and pay counts follow searchMode. For example, setupEdit
		 * passes (true, false): the name becomes editable but the balance does not, while
		 * setupSearch's (true, true) opens both groups.
		 */
		private void setFieldsEnabled(boolean enabled, boolean searchMode) {
			editCustomerId.setEnabledMode(enabled);
			editName.setEnabledMode(enabled);
			editAddress1.setEnabledMode(enabled);
			editAddress2.setEnabledMode(enabled);
			editCsz.setEnabledMode(enabled);
			editWebsite.setEnabledMode(enabled);
			editBusinessHours.setEnabledMode(enabled);
			editSalesperson.setEnabledMode(enabled);

			editBalance.setEnabledMode(searchMode);
			editHighBalance.setEnabledMode(searchMode);
			editPastDue.setEnabledMode(searchMode);

			editLastShipDate.setEnabledMode(searchMode);
			editLastBillDate.setEnabledMode(searchMode);
			editLastPayment.setEnabledMode(searchMode);
			editOrdersBilled.setEnabledMode(searchMode);
			editOrdersPaid.setEnabledMode(searchMode);
			editAverageBill.setEnabledMode(searchMode);
			editAveragePayDays.setEnabledMode(searchMode);

			isAppReceived.setEnabled(enabled);
			isNotAppReceived.setEnabled(enabled);
			editCreditCheckDate.setEnabledMode(enabled);
			spinCreditStatus.setEnabled(enabled);
			editCreditLimit.setEnabledMode(enabled);
		}

		/**
		 * Gathers the layout's search values into a map, converts them with
		 * RowCustomer.buildSearchParams and logs each pair. It then starts CustomerSearchActivity
		 * with the map as the "params" extra; HashMap is Serializable, so it travels in the
		 * intent.
		 */
		public void performSearch() {
			HashMap<String, String> params = RowCustomer.buildSearchParams(LmeUtil.getSearchValuesAsMap(getLayout()));

			for (String s : params.keySet()) {
				Log.d(Util.getTag(), s + ": " + params.get(s));
			}

			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), CustomerSearchActivity.class);
			searchIntent.putExtra("params", params);
			startActivity(searchIntent);
		}

		/**
		 * Each denied row is compared with twelve widget tags in turn, and only the first match
		 * acts. Rows naming any other item, including the customer id, are ignored. Text fields
		 * become display-only, while the toggles and the spinner are disabled.
		 */
		private void setEditPermissions() {
			for (TableRow row : mPermsList) {
				if (row.getString("item").equals(editName.getTag().toString())) {
					editName.setDisplayMode();
				} else if (row.getString("item").equals(editAddress1.getTag().toString())) {
					editAddress1.setDisplayMode();
				} else if (row.getString("item").equals(editAddress2.getTag().toString())) {
					editAddress2.setDisplayMode();
				} else if (row.getString("item").equals(editCsz.getTag().toString())) {
					editCsz.setDisplayMode();
				} else if (row.getString("item").equals(editWebsite.getTag().toString())) {
					editWebsite.setDisplayMode();
				} else if (row.getString("item").equals(editBusinessHours.getTag().toString())) {
					editBusinessHours.setDisplayMode();
				} else if (row.getString("item").equals(editSalesperson.getTag().toString())) {
					editSalesperson.setDisplayMode();
				} else if (row.getString("item").equals(isAppReceived.getTag().toString())) {
					isAppReceived.setEnabled(false);
				} else if (row.getString("item").equals(isNotAppReceived.getTag().toString())) {
					isNotAppReceived.setEnabled(false);
				} else if (row.getString("item").equals(editCreditCheckDate.getTag().toString())) {
					editCreditCheckDate.setDisplayMode();
				} else if (row.getString("item").equals(spinCreditStatus.getTag().toString())) {
					spinCreditStatus.setEnabled(false);
				} else if (row.getString("item").equals(editCreditLimit.getTag().toString())) {
					editCreditLimit.setDisplayMode();
				}
			}
		}

		private void cancelEdit() {
			// Uses getChanges only for its "hasChanged" flag. With nothing changed, an edit
			// returns to display with MODE 2 and a new record closes the screen, without asking.
			if (!(Boolean) getChanges().get("hasChanged")) {
				if (MODE == 1) {
					setupDisplay();
					MODE = 2;
				} else if (MODE == 0) {
					getActivity().finish();
				}
			} else {
				// With changes pending, discard does the same as the no-change path, and the
				// negative button only dismisses the dialog, leaving the fields in edit mode.
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
				alert.setMessage(getResources().getString(R.string.cancel_message));
				alert.setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.menu_discard),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (MODE == 1) {
											setupDisplay();
											MODE = 2;
											setupDisplay();
										} else if (MODE == 0) {
											getActivity().finish();
										}
									}
								}).setNegativeButton(getResources().getString(R.string.menu_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled or failed picker returns without touching any field.
			if (resultCode != RESULT_OK) {
				return;
			}

			switch (requestCode) {
				case CITY_REQUEST:
					// The picked RowCity is stored in the city field; getChanges treats any city
					// held there as a change.
					editCsz.setCity((RowCity) data.getSerializableExtra("CITY"));
					break;
				case SALESPERSON_REQUEST:
					editSalesperson.setText(data.getStringExtra("result"));
					break;
			}
		}

		/**
		 * Builds one self-closing element from the working record and the current widget values.
		 * For example, with record id "ABC" and only the credit status changed to an item whose
		 * text starts with "H", the result is <customer id="ABC" tag="H" />, where tag is the
		 * spinner's tag. Each other attribute is appended only when its field differs from the
		 * record. The id attribute alone never sets hasChanged. Both the flag and the XML are
		 * returned in one map.
		 */
		private HashMap<String, Object> getChanges() {
			boolean hasChanged = false;
			StringBuilder xml = new StringBuilder("<customer ");

			// An existing record is identified by its id. A new one has no id yet, so the id
			// field's own XML goes in instead.
			if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getId())) {
				xml.append("id=\"").append(mGeneralFragmentRowCustomer.getId()).append("\" ");
			} else {
				XmlHelper.getEditTextXmlForUpdate(xml, editCustomerId);
			}

			if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()), editName.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editName);
				hasChanged = true;
			}
			if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr1(), editAddress1.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editAddress1);
				hasChanged = true;
			}
			if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr2(), editAddress2.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editAddress2);
				hasChanged = true;
			}
			// Any city picked during this session counts as a change, even if it matches the
			// stored one.
			if (editCsz.getCity() != null) {
				XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCsz, "city", "state_id", "zip_code");
				hasChanged = true;
			}
			if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()), editWebsite.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editWebsite);
				hasChanged = true;
			}
			if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editBusinessHours.getTag().toString()), editBusinessHours.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editBusinessHours);
				hasChanged = true;
			}
			if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()), editSalesperson.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editSalesperson);
				hasChanged = true;
			}
			// The credit limit counts as changed when the record has no value and the field is not
			// empty, or when the record's display amount differs from the field text.
			if (mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()) == null && !Util.isEmptyString(editCreditLimit.getText().toString()) ||
					mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()) != null && Util.hasChanged(mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()).getDisplayAmount(), editCreditLimit.getText().toString())) {
				XmlHelper.getCurrencyEditXmlForUpdate(xml, editCreditLimit);
				hasChanged = true;
			}
			// The XML is written only for isAppReceived, because the companion toggle always holds
			// the opposite value.
			if (Util.hasChanged(mGeneralFragmentRowCustomer.getBoolean(isAppReceived.getTag().toString()).booleanValue(), isAppReceived.isChecked())) {
				XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isAppReceived);
				hasChanged = true;
			}
			if (Util.hasChanged(mGeneralFragmentRowCustomer.getDate(editCreditCheckDate.getTag().toString()), editCreditCheckDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editCreditCheckDate);
				hasChanged = true;
			}
			// Position 0 is the null entry. A different non-zero position writes the first
			// character of the selected item's text. Position 0 writes "NULL" only when the record
			// currently holds a value.
			if (spinCreditStatus.getSelectedItemPosition() != 0) {
				if (mGeneralFragmentRowCustomer.getCreditStatusIndex() != spinCreditStatus.getSelectedItemPosition()) {
					xml.append(spinCreditStatus.getTag().toString()).append("=\"")
							.append(spinCreditStatus.getSelectedItem().toString().charAt(0)).append("\" ");
					hasChanged = true;
				}
			} else if  (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(spinCreditStatus.getTag().toString()))){
				// Send a null value if they selected the '<NULL>' item.
				xml.append(spinCreditStatus.getTag().toString()).append("=\"")
						.append("NULL").append("\" ");
				hasChanged = true;
			}

			// Closes the element after the last attribute; every append above ends with a space
			// before this.
			xml.append("/>");

			HashMap<String, Object> results = new HashMap<String, Object>();
			results.put("hasChanged", hasChanged);
			results.put("xml", xml.toString());
			return results;
		}

		private void sendUpdateRequest() {
			HashMap<String, Object> results = getChanges();
			boolean hasChanged = (Boolean) results.get("hasChanged");
			String xml = (String) results.get("xml");

			// The XML is logged at debug level before any checks.
			Log.d(Util.getTag(), xml);

			// With nothing changed, no request is sent. An edit returns to display, and an add
			// stays editable.
			if (!hasChanged) {
				((CustomerActivity) getActivity()).showMessageToast("No values have changed.");
				if (MODE == 1) {
					setupDisplay();
					MODE = 2;
				}
			} else {
				// Make sure the user can input a value for the field(s) required
				// for this type of autogen.
				Long autogenSettings = mGeneralFragmentRowCustomer.getLong("__autogen");
				// For a new record with autogen active, both the city and the state requirement
				// are checked against the same city/state/zip text. An empty field stops the send
				// with a toast before any request starts.
				if (MODE == 0 && autogenSettings != null && AutoGenSettings.isAutogenActive(autogenSettings)) {
					if (AutoGenSettings.isCityRequired(autogenSettings) && Util.isEmptyString(editCsz.getText().toString())) {
						Toast.makeText(getActivity(), "City is required to autogenerate the ID for this record.",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (AutoGenSettings.isStateRequired(autogenSettings) && Util.isEmptyString(editCsz.getText().toString())) {
						Toast.makeText(getActivity(), "State is required to autogenerate the ID for this record.",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				new SendUpdateRequestTask().execute(xml);
			}
		}

		/**
		 * Loads default values for a new record from /customers/new. The first parsed row becomes
		 * the working record and the intent's "data". Errors are only logged, and a record still
		 * null afterwards triggers a toast and closes the screen.
		 */
		class GetDefaultCustomerTask extends AsyncTask<Void, Void, Void> {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				// The dialog is shown on the UI thread before the request and dismissed in
				// onPostExecute, whatever the outcome.
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default customer information...");
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/customers/new", null);
					// An empty body or an HTTP code of 400 or higher leaves the record null, which
					// onPostExecute treats as failure.
					if (!request.isBodyEmpty() && request.code() < 400) {
						CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
						List<RowCustomer> customers = parser.parseDataSet(request.body());
						if (customers.size() > 0) {
							mGeneralFragmentRowCustomer = customers.get(0);
							// The defaults also become the intent's "data", so menu actions and
							// later setupDisplay calls see the same record.
							getActivity().getIntent().putExtra("data",  mGeneralFragmentRowCustomer);
						}
					}
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get default customer", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				mProgressDialog.dismiss();
				if (mGeneralFragmentRowCustomer != null) {
					// Display fills the widgets from the defaults first, then edit enables them
					// and applies the autogen focus rules.
					setupDisplay();
					setupEdit();
				} else {
					((CustomerActivity) getActivity()).showMessageToast("Could not get default customer values.");
					getActivity().finish();
				}
			}
		}

		/**
		 * Saves the XML on a background thread. MODE 0 sends a PUT to /customers/create without
		 * query parameters; any other mode sends a PUT to /customers/update that asks for comments
		 * and contacts to be included. Success replaces the working record and the intent's "data"
		 * with the first returned row. Any failure sets a fixed message and returns false, which
		 * leaves the fields in edit mode.
		 */
		class SendUpdateRequestTask extends AsyncTask<String, Void, Boolean> {
			private String mMessage;
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating customer...");
			}

			@Override
			protected Boolean doInBackground(String... params) {
				String xml = params[0];

				try {
					HttpRequest request;
					HashMap<String, String> qparams = new HashMap<String, String>();
					qparams.put("includeComments", "true");
					qparams.put("includeContacts", "true");
					if (MODE == 0) {
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/customers/create", xml);
					} else {
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/customers/update", qparams, xml);
					}

				// An empty body counts as a failure even when the status code is below 400.
				if (request.isBodyEmpty()) {
					throw new Exception("Customer data could not be received from the server.");
				}

				if (request.code() < 400) {
					CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
					List<RowCustomer> customers = parser.parseDataSet(request.body());
					// A successful response that parses to zero rows still counts as success and
					// leaves the working record unchanged.
					if (customers.size() > 0) {
						mGeneralFragmentRowCustomer = customers.get(0);
						getActivity().getIntent().putExtra("data", mGeneralFragmentRowCustomer);
					}
				} else {
					throw new Exception("Customer data could not be received from the server.");
				}
			} catch (Exception ex) {
				// Every failure path ends here: network errors, an empty body, an error status and
				// parse exceptions all give the same fixed message.
				Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload customer data", ex);
				mMessage = "Unable to reload customer data. Please requery the customer manually.";
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean updateSuccess) {
			mProgressDialog.dismiss();
			if(updateSuccess) {
				// The "added" toast appears only for a new record. Both new and edited records
				// then switch to MODE 2 and redisplay from the returned data.
				if (MODE == 0) {
					Toast.makeText(getActivity(), "Customer added successfully.", Toast.LENGTH_SHORT).show();
				}
				MODE = 2;
				setupDisplay();
				setupDisplay();
			} else {
				Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Fetches the salesperson with contacts included and opens SalespersonActivity with the
		 * first parsed row. An empty body, any exception or an empty list leaves the screen
		 * unchanged apart from a log entry.
		 */
		class LaunchSalespersonActivityTask extends AsyncTask<String, Void, java.util.List<RowSalesperson>> {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting salesperson data...");
			}

			@Override
			protected java.util.List<RowSalesperson> doInBackground(String... params) {
				try {
					String salesperson = params[0];
					HashMap<String, String> qParams = new HashMap<String, String>();
					qParams.put("includeContacts", "true");

					// URLEncoder produces form encoding, which turns spaces into '+'. Replacing
					// '+' with %20 keeps the id valid as a path segment, so "A B" becomes "A%20B".
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/salespersons/" + URLEncoder.encode(salesperson, "UTF-8").replace("+", "%20"), qParams);

					// The body is read into a local variable before the emptiness check, and that
					// same string is the one parsed.
					String test = request.body();

					if (!request.isBodyEmpty()) {
						SalespersonParser sParser = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL);
						return sParser.parseDataSet(test);
					}
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get salesperson data", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(java.util.List<RowSalesperson> salespersons){
				mProgressDialog.dismiss();

				if (salespersons != null && !salespersons.isEmpty()) {
					Intent salespersonActivity = new Intent();
					salespersonActivity.setClass(getActivity().getApplicationContext(), SalespersonActivity.class);
					// Only the first returned row is passed on, under the "data" extra.
					salespersonActivity.putExtra("data", salespersons.get(0));
					startActivity(salespersonActivity);
				}
			}
		}
	}
}
