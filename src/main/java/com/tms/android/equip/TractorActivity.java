/*
 * An Android screen that shows, searches, creates or edits one tractor record. The mode is held in
 * a static MODE read from the launching intent (0 add, 1 edit, 2 display, 3 search). The activity
 * hosts a view pager with a general form fragment and, outside add and search, a comments
 * fragment. Its options menu either opens other screens for the tractor or delegates to the
 * fragment. The fragment fills its fields from the RowTractor passed as the "data" extra, diffs
 * user edits against that row into an XML attribute string, and PUTs it on a background task. Both
 * classes read and write MODE and the intent's "data" extra, so a successful save or default fetch
 * replaces the row that later menu actions read.
 */
package com.tms.android.equip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.LocateActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.general.CommentListFragment;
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
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.TractorParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.util.HashMap;
import java.util.List;

/**
 * Uses mTabLayout and mProgressBar, which are not declared in this class, together with the
 * three-argument setContentView.
 */
public class TractorActivity extends LmeUserActivity {

	// 0 = add, 1 = edit, 2 = display, 3 = search
	static int MODE;
	
	/**
	 * Request codes the fragment passes to startActivityForResult for each picker button;
	 * onActivityResult matches them to pick which field receives the result, so each value must
	 * stay distinct.
	 */
	static final int TYPE_REQUEST = 1;
	static final int DRIVER_REQUEST = 2;
	static final int TEAM_DRIVER_REQUEST = 3;
	static final int DISPATCHER_REQUEST = 4;
	static final int OWNER_REQUEST = 5;
	static final int FLEET_REQUEST = 6;
	
	/**
	 * Row from the "data" extra, saved under "tractor" in instance state. Menu actions read the
	 * intent extra directly rather than this field.
	 */
	private RowTractor mRowTractor;
	
	/**
	 * True while the form is in add or edit. onCreateOptionsMenu uses it to choose between the
	 * cancel/send items and the navigation items. The fragment sets it through setEditMode, and
	 * add mode forces it true.
	 */
	private boolean mEditMode;
	private TractorGeneralFragment mTractorGeneralFragment;
	private ViewPagerAdapter mViewPagerAdapter;
	@Bind(R.id.view_pager) ViewPager mViewPager;
	
	/**
	 * Area code passed to setContentView; the same "M" is given to the comments fragment and the
	 * images screen.
	 */
	public final String functionalArea = "M";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager, Boolean.TRUE, functionalArea);
		
		// Must run after setContentView so R.id.view_pager is present for the binder to assign
		// mViewPager.
		ButterKnife.bind(this);
		
		mRowTractor = (RowTractor) getIntent().getSerializableExtra("data");
		// A launcher that gives no "mode" gets 2, the read-only display.
		MODE = getIntent().getIntExtra("mode", 2);		

		// The adapter is set before setupWithViewPager so the tab layout can create one tab per
		// page title.
		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);
	}
	
	/**
	 * Set up the Tractor View Pager Adapters
	 */
	private void setupViewPager(ViewPager viewPager) {
		
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mTractorGeneralFragment = new TractorGeneralFragment();
		// The general page is always added first at index 0; the edit menu item relies on this
		// when it calls setCurrentItem(0).
		mViewPagerAdapter.addFragment(mTractorGeneralFragment, getString(R.string.activity_general_general_title));
		
		// The comments page is added only for an existing record, so add (0) and search (3) show
		// one page and the other modes show two.
		if (!(MODE == 0 || MODE == 3)) {
			
			CommentListFragment cmlf = new CommentListFragment();
			cmlf.setFunctionalArea("M");
			// The add-comment permission is checked against this screen name and grid button id.
			cmlf.setCanAddPermission("com.tms.client.loadmaster.sf.EntryTractor", "commmentsGrid:buttonAdd");
			mViewPagerAdapter.addFragment(cmlf, this.getString(R.string.comments));
		}
		
		viewPager.setAdapter(mViewPagerAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tractor, menu);
		
		// Runs on each menu rebuild, including those the fragment triggers through
		// invalidateOptionsMenu. Outside search, every handled item is shown or hidden from the
		// edit flag and permissions. In edit or add, cancel and send are the only handled items
		// left visible. In display, those two are hidden and each navigation item depends on its
		// permission check.
		if (MODE != 3) {
			if (MODE == 0) {
				mEditMode = true;
			}
			for(int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
				// Advanced search is hidden outside search mode. In search mode this loop does not
				// run, so the item keeps its menu-file visibility while the main group is hidden.
				case R.id.menu_advanced_search:
					menu.getItem(i).setVisible(false);
					break;
				case R.id.menu_callins:
					if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_cancel:
					if (!mEditMode) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_edit:
					if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTractor", "toolbar:updateAction")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_images:
					if (mEditMode || !ContextWrapper.META.hasImagingPerms("tractor")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_move:
					if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Locate Tractor")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_movement:
					if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_preassignment:
					if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelPreassignmentGrid")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_send:
					if (!mEditMode) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_tractor_revenue:
					if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamTractorRevenue")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				default:
					break;
				
				}
			}
			
		} else {
			// In search mode: hide the main menu group
			menu.setGroupVisible(R.id.menuGroup_tractor_main, false);
		}
		
		return true;
	}
	
	/**
	 * The fragment calls this before invalidating the options menu, so the rebuilt menu reflects
	 * the new state.
	 */
	private void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		// Read from the intent on each selection, so it picks up a row that a save or default
		// fetch stored back into "data".
		RowTractor tractor = (RowTractor) i.getExtras().getSerializable("data");
		switch (item.getItemId()) {
		case R.id.menu_add:
			// The comments page is recognised by its tab title, so this depends on the title given
			// in setupViewPager. From any other tab, add does nothing.
			int selectedTabPosition = mTabLayout.getSelectedTabPosition();
			String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();
			if (tabTitle.equals(getString(R.string.comments))) {
				CommentListFragment frag = (CommentListFragment)mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
				frag.addComment();
			}
			break;
		case R.id.menu_advanced_search:
			mTractorGeneralFragment.performSearch();
			break;
		case R.id.menu_callins:
			// Navigation actions need an existing row and return false when none was passed, as in
			// search.
			if (tractor == null) return false;
			Intent callinListActivity = new Intent();
			callinListActivity.setClass(getApplicationContext(),
					CallinListActivity.class);
			
			// Add query parameter for tractor callins list
			String[] params2 = new String[] {"T", tractor.getId()};			
			callinListActivity.putExtra("params", params2);		
			
			startActivity(callinListActivity);
			break;
		case R.id.menu_cancel:
			// Cancel tractor update
			mTractorGeneralFragment.cancelEdit();
			break;
		case R.id.menu_edit:		
			// MODE is set to 1 before setupEdit, because setupEdit checks it to lock the id field.
			// The pager moves to the general page first so the form is visible.
			MODE = 1;
			mViewPager.setCurrentItem(0);
			mTractorGeneralFragment.setupEdit();
			break;
		case R.id.menu_images:
			if (tractor == null) return false;
			Intent imagesIntent = new Intent();
			imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
			imagesIntent.putExtra("type", "T");
			imagesIntent.putExtra("functionalArea", "M");
			imagesIntent.putExtra("id", tractor.getId());
			
			startActivity(imagesIntent);
			break;
		case R.id.menu_move:
			if (tractor == null) return false;
			Intent intent = new Intent(getApplicationContext(), LocateActivity.class);
			intent.putExtra("equipmentId", tractor.getId());
			intent.putExtra("type", "TRACTOR");

			// Each driver id is added only when the row has one, so LocateActivity may receive
			// neither, one or both.
			if (!Util.isEmptyString(tractor.get("driver1_id"))) {
				intent.putExtra("driver1", tractor.getString("driver1_id"));
			}
			
			if (!Util.isEmptyString(tractor.get("driver2_id"))) {
				intent.putExtra("driver2", tractor.getString("driver2_id"));
			}
			
			startActivity(intent);
			break;
		case R.id.menu_movement:
			if (tractor == null) return false;
			// The movement id comes from the row's "__currentMovementId" value; the lookup runs
			// off the main thread in ShowCurrentMovementTask.
			String movementId = tractor.getString("__currentMovementId");
			showCurrentMovement(movementId);
			break;
		case R.id.menu_preassignment:
			if (tractor == null) return false;
			Intent preassignmentsListActivity = new Intent();
			preassignmentsListActivity.setClass(getApplicationContext(),
					PreassignmentListActivity.class);
			
			// Add query parameter for tractor preassignment list
			String[] params = new String[] {"T", tractor.getId()};			
			preassignmentsListActivity.putExtra("params", params);	
			
			startActivity(preassignmentsListActivity);
			break;
		case R.id.menu_send:
			mTractorGeneralFragment.sendUpdateRequest();
			break;
		case R.id.menu_tractor_revenue:
			if (tractor == null) return false;
			Intent tractorRevenueReport = new Intent();
			tractorRevenueReport.setClass(getApplicationContext(),
					ParamEquipmentRevenue.class);
			tractorRevenueReport.putExtra("id", tractor.getId());
			tractorRevenueReport.putExtra("rowType", "t");
			startActivity(tractorRevenueReport);
			
			break;
		}
		
		return true;
	}
	
	private void showCurrentMovement(String movementId) {
		ShowCurrentMovementTask task = new ShowCurrentMovementTask();
		task.execute(movementId);
	}
	
	/**
	 * Shows the progress bar, fetches /movements/{id} in the background, and opens
	 * MovementActivity with the first parsed movement. An empty body, an exception or an empty
	 * list only gives a short toast.
	 */
	private class ShowCurrentMovementTask extends AsyncTask<String, Void, List<RowMovement>> {
		
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<RowMovement> doInBackground(String... moveIds) {
			
			// Stays null on an empty body or any exception; onPostExecute treats null like an
			// empty list.
			List<RowMovement> list = null;
			
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + moveIds[0], null);
				
				if (!request.isBodyEmpty()) {
					MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
					list = mParser.parseDataSet(request.body());
				}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to get movement for tractor", e);
			}
		
			return list;
		}
		
		@Override
		protected void onPostExecute(List<RowMovement> movements) {
					
			mProgressBar.setVisibility(View.GONE);
			
			if (movements != null && movements.size() > 0) {
				Intent movementActivity = new Intent();
				movementActivity.setClass(getApplicationContext(), MovementActivity.class);
				movementActivity.putExtra("data", movements.get(0));
				startActivity(movementActivity);
			} else {
				Toast.makeText(getApplicationContext(), "No current movement found.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Long toast used by the fragment for validation and status messages. The fragment can reach
	 * it although it is private, because the fragment is nested in this class.
	 */
	private void showMessageToast(String aMessage) {
		Toast.makeText(this, aMessage, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onBackPressed() {
		// In add or edit, back runs the fragment's cancel flow, which may ask to discard changes,
		// return to display or finish. Other modes leave normally.
		if (MODE == 0 || MODE == 1) {
			mTractorGeneralFragment.cancelEdit();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the row across recreation; nothing is stored when it is null.
		super.onSaveInstanceState(outState);
		if (mRowTractor != null) {
			outState.putSerializable("tractor", mRowTractor);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Fills the field only if onCreate left it null, that is when the recreated intent had no
		// "data" extra.
		if (mRowTractor == null && savedInstanceState.containsKey("tractor")) {
			mRowTractor = (RowTractor) savedInstanceState.getSerializable("tractor");
		}
	}
	
	/**
	 * Shared filter arrays applied in search mode: decimal input for tare and physical amount,
	 * date input for the date fields.
	 */
	static InputFilter[] sDecimalFilter = new InputFilter[] { new DecimalInputFilter() };
	static InputFilter[] sDateFilter = new InputFilter[] { new DateInputFilter() };
	
	/**
	 * The general form page. The same views serve display, edit, add and search, chosen by MODE
	 * when the view is created and changed later by setupEdit, setupDisplay and cancel.
	 */
	public static class TractorGeneralFragment extends Fragment {
		
		/**
		 * The row the form displays, and the baseline getChanges compares against. It is replaced
		 * by the server's row after a default fetch or a successful save.
		 */
		private RowTractor mRowTractorFragment;
		private Activity mParentActivity;
		private Intent mIntent;
		/**
		 * Edit-deny rows for the "tractor" table. Each row's "item" is compared with view tags in
		 * setEditPermissions.
		 */
		private List<TableRow> mPerms;
		private View mRootView;
		private RowUsers mDispatcherUser;
		
		/**
		 * Each bound view's tag holds the row key for its value, which is why fields are read and
		 * compared through getTag().toString().
		 */
		@Bind(R.id.id) CustomEdit editId;
		@Bind(R.id.type) CustomThumbEdit editType;
		@Bind(R.id.typeThumb) ImageButton btnTypeThumb;
		@Bind(R.id.year) CustomEdit editYear;
		@Bind(R.id.make) CustomEdit editMake;
		@Bind(R.id.model) CustomEdit editModel;
		@Bind(R.id.owner) CustomThumbEdit editOwner;
		@Bind(R.id.ownerThumb) ImageButton btnOwnerThumb;
		@Bind(R.id.payeeOption) Spinner spinPayeeOption;
		@Bind(R.id.tare) CustomEdit editTare;
		@Bind(R.id.serialNumber) CustomEdit editSerialNumber;
		@Bind(R.id.tag) CustomEdit editTag;
		@Bind(R.id.tagState) CustomEdit editState;
		@Bind(R.id.tagExpiration) CustomDateEdit editExpiration;
		@Bind(R.id.isLiabilityInsurance) YesNoToggle isLiabilityInsurance;
		@Bind(R.id.isNotLiabilityInsurance) YesNoToggle isNotLiabilityInsurance;
		@Bind(R.id.physicalAmount) CustomCurrencyEdit editPhysicalAmount;
		@Bind(R.id.physicalAmountThumb) Button btnPhysicalAmountThumb;
		@Bind(R.id.liabilityOnDate) CustomDateEdit editLiabilityOnDate;
		@Bind(R.id.liabilityOffDate) CustomDateEdit editLiabilityOffDate;
		@Bind(R.id.lastInspection) CustomDateEdit editLastInspection;
		@Bind(R.id.serviceStatus) Spinner spinServiceStatus;
		@Bind(R.id.inServiceDate) CustomDateEdit editInServiceDate;
		@Bind(R.id.outOfServiceDate) CustomDateEdit editOutOfServiceDate;
		@Bind(R.id.assignedDriver) CustomThumbEdit editAssignedDriver;
		@Bind(R.id.assignedDriverThumb) ImageButton btnAssignedDriverThumb;
		@Bind(R.id.teamDriver) CustomThumbEdit editTeamDriver;
		@Bind(R.id.teamDriverThumb) ImageButton btnTeamDriverThumb;
		@Bind(R.id.dispatcher) CustomThumbEdit editDispatcher;
		@Bind(R.id.dispatcherThumb) ImageButton btnDispatcherThumb;
		@Bind(R.id.fleet) CustomThumbEdit editFleet;
		@Bind(R.id.fleetThumb) ImageButton btnFleetThumb;
		@Bind(R.id.lastPosition) CustomEdit editLastPosition;
		@Bind(R.id.mainLayout) ViewGroup mViewGroup;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated with attachToRoot false, because the pager attaches the returned view
			// itself.
			mRootView = inflater.inflate(R.layout.fragment_tractor_general, container, false);
            ButterKnife.bind(this, mRootView);
            
            mParentActivity = getActivity();
            mIntent = mParentActivity.getIntent();
            // A row already held, for example from an earlier save, is kept; the intent extra is
            // read only when none is held.
            if (mRowTractorFragment == null) {
            	mRowTractorFragment = (RowTractor) mIntent.getSerializableExtra("data");
            }
            
            // Set up toggles
            isLiabilityInsurance.addCompanionToggle(isNotLiabilityInsurance);
            // The two liability toggles are registered with each other in both directions.
            isNotLiabilityInsurance.addCompanionToggle(isLiabilityInsurance);
            
            // Set up currency amounts
            editPhysicalAmount.setThumbBox(btnPhysicalAmountThumb);
            
            // Set up thumb buttons
            editType.setThumbBox(btnTypeThumb);
            editType.setThumbKind("TRACTOR_EQUIPTYPE", "tractor Types");
            editType.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each picker launches its field's intent with its own request code, so
					// onActivityResult writes the result back into that field.
					startActivityForResult(editType.getIntent(), TractorActivity.TYPE_REQUEST);
				}
			});
            
            editFleet.setThumbBox(btnFleetThumb);
            editFleet.setThumbKind("TRACTOR_FLEET_ACTIVE", "Tractor Fleets");
            editFleet.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivityForResult(editFleet.getIntent(), TractorActivity.FLEET_REQUEST);
				}
			});
            
            editOwner.setThumbBox(btnOwnerThumb);
            editOwner.setThumbKind("DRIVER_PAYEE", "Settlement Payees");
            editOwner.setButtonOnClickListener(new View.OnClickListener() {
            	@Override
				public void onClick(View arg0) {
            		startActivityForResult(editOwner.getIntent(), TractorActivity.OWNER_REQUEST);
            	}
            });
            
            // Set up driver thumbnails
            editAssignedDriver.setThumbBox(btnAssignedDriverThumb);
            // The target class of the driver pickers' intents is replaced with
            // DriverThumbListActivity; the team driver field below does the same.
            editAssignedDriver.getIntent().setClass(getActivity().getApplicationContext(), DriverThumbListActivity.class);
            editAssignedDriver.setThumbKind("DRIVER_ALL", "Active Drivers");
            editAssignedDriver.setButtonOnClickListener(new View.OnClickListener() {
            	
				@Override
				public void onClick(View arg0) {
					startActivityForResult(editAssignedDriver.getIntent(), TractorActivity.DRIVER_REQUEST);
				}
			});
            editTeamDriver.setThumbBox(btnTeamDriverThumb);
            editTeamDriver.getIntent().setClass(getActivity().getApplicationContext(), DriverThumbListActivity.class);
            editTeamDriver.setThumbKind("DRIVER_ALL", "Active Drivers");
            editTeamDriver.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivityForResult(editTeamDriver.getIntent(), TractorActivity.TEAM_DRIVER_REQUEST);
				}
			});
            
            // Set up dispatcher thumbnail
            editDispatcher.setThumbBox(btnDispatcherThumb);
            editDispatcher.setThumbKind("USER", "User Logins");
            editDispatcher.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivityForResult(editDispatcher.getIntent(), TractorActivity.DISPATCHER_REQUEST);
				}
			});
            			
			
			// Loaded before the mode branch because setEditPermissions, reached through setupEdit
			// in add mode, iterates it.
			mPerms = ContextWrapper.META.getTableEditDenies("tractor");
			LmeUtil.setFieldsHiddenByTable(mViewGroup, "tractor");
			// Search gets editable filter fields. Add fetches default values first and enters edit
			// when they arrive. Every other mode, including 1, starts in read-only display; edit
			// is entered later from the menu.
			if (TractorActivity.MODE == 3) {
				setupSearch();
			} else if (TractorActivity.MODE == 0) {
				new GetDefaultTractorTask().execute();
			}
			else {
				setupDisplay();
			}
									
			return mRootView;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Nulls the bound views through the binder's unbind, so they must not be used after
			// this.
			ButterKnife.unbind(this);
		}

		/**
		 * Puts the form in read-only display: clears the activity's edit flag, rebuilds its menu,
		 * disables the fields, then fills each one from the row by its tag. Type and fleet show a
		 * code and a description, e.g. type_of "A1" and __typeOfDescr "Day cab" give "A1 : Day
		 * cab". With only a code the type shows "A1 : ", and with only a description it shows "Day
		 * cab". setupEdit later cuts such text back at " : ".
		 */
		private void setupDisplay() {
			((TractorActivity) getActivity()).setEditMode(Boolean.FALSE);
			ActivityCompat.invalidateOptionsMenu(getActivity());
			setFieldsEnabled(false);
			
			// The title and every field below need a non-null row, so the intent is read again if
			// none is held.
			if (mRowTractorFragment == null) {
            	mRowTractorFragment = (RowTractor) getActivity().getIntent().getSerializableExtra("data");
            }
			mParentActivity.setTitle("Tractor " + mRowTractorFragment.getId());
			
			mDispatcherUser = mRowTractorFragment.getDispatcherUser();
			
			editId.setText(mRowTractorFragment.getId());
			editOwner.setText(mRowTractorFragment.getString(editOwner.getTag().toString()));
			editSerialNumber.setText(mRowTractorFragment.getString(editSerialNumber.getTag().toString()));
			editTare.setText(mRowTractorFragment.getString(editTare.getTag().toString()));
			isLiabilityInsurance.setChecked(mRowTractorFragment.getBoolean(isLiabilityInsurance.getTag().toString()));
			editPhysicalAmount.setCurrency(mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()));
			editLiabilityOnDate.setDate(mRowTractorFragment.getDate(editLiabilityOnDate.getTag().toString()));
			editLiabilityOffDate.setDate(mRowTractorFragment.getDate(editLiabilityOffDate.getTag().toString()));
			editLastInspection.setDate(mRowTractorFragment.getDate(editLastInspection.getTag().toString()));
			editInServiceDate.setDate(mRowTractorFragment.getDate(editInServiceDate.getTag().toString()));
			editOutOfServiceDate.setDate(mRowTractorFragment.getDate(editOutOfServiceDate.getTag().toString()));
			
			RowDriver driver1 = mRowTractorFragment.getDriver1();
			if (driver1 != null) {
				editAssignedDriver.setText(driver1.toString());
			}
			
			RowDriver driver2 = mRowTractorFragment.getDriver2();	
			if (driver2 != null) {
				editTeamDriver.setText(driver2.toString());
			}
			
			if (!Util.isEmptyString(mRowTractorFragment.getString(editFleet.getTag().toString()))) {
				StringBuilder builder = new StringBuilder(mRowTractorFragment.getString(editFleet.getTag().toString()));
				if (!Util.isEmptyString(mRowTractorFragment.getString("__fleetDescr"))) {
		    		builder.append(" : ").append(mRowTractorFragment.getString("__fleetDescr"));
		    	}
		    	editFleet.setText(builder.toString());
			}
			
			// Spinners are positioned by matching the row's description text with their items.
			spinServiceStatus.setSelection(Util.getSpinnerPosition(spinServiceStatus, mRowTractorFragment.getString("__serviceStatusDescr")));
			spinPayeeOption.setSelection(Util.getSpinnerPosition(spinPayeeOption, mRowTractorFragment.getString("__payOwnerDescr")));
			editLastPosition.setText(mRowTractorFragment.getString("__lastPosition"));
			
			// Last position becomes tappable only when a latitude is present. It opens a geo:
			// query "lat,lon", and a device without a handler gets a toast.
			if (!Util.isEmptyString(mRowTractorFragment.getString("__latitude"))) {
				editLastPosition.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("geo:0,0?q="+mRowTractorFragment.getString("__latitude")+","+mRowTractorFragment.getString("__longitude")));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), "Unable to show map position.", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			StringBuilder typeString = new StringBuilder();
			if (!Util.isEmptyString(mRowTractorFragment.getString("type_of"))) {
				typeString.append(mRowTractorFragment.getString("type_of")).append(" : ");
			}
			if (!Util.isEmptyString(mRowTractorFragment.getString("__typeOfDescr"))) {
				typeString.append(mRowTractorFragment.getString("__typeOfDescr"));
			}
			editType.setText(typeString.toString());

			editModel.setText(mRowTractorFragment.getString(editModel.getTag().toString()));
			editMake.setText(mRowTractorFragment.getString(editMake.getTag().toString()));
			editYear.setText(mRowTractorFragment.getString(editYear.getTag().toString()));
			editTag.setText(mRowTractorFragment.getString(editTag.getTag().toString()));
			editState.setText(mRowTractorFragment.getString(editState.getTag().toString()));
			editExpiration.setDate(mRowTractorFragment.getDate(editExpiration.getTag().toString()));
			
			// The driver fields become links to the driver screen only when they hold text and
			// that screen is allowed. The id is read from the row when tapped, not from the field.
			if (!Util.isEmptyString(editAssignedDriver.getText().toString()) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
				editAssignedDriver.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						launchDriverActivity(mRowTractorFragment.getString("driver1_id"));						
					}
				});
			}
			
			if (!Util.isEmptyString(editTeamDriver.getText().toString()) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
				editTeamDriver.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						launchDriverActivity(mRowTractorFragment.getString("driver2_id"));						
					}
				});
			}
			
			// The dispatcher user's toString is preferred, and the raw "dispatcher" value is
			// the fallback. Any exception is logged at info level, and the fields filled before it
			// stay as they are.
			try {
				if (!Util.isEmptyString(mRowTractorFragment.getString("dispatcher"))) {
					if (mDispatcherUser != null) {
						editDispatcher.setText(mDispatcherUser.toString());
					} else {
						editDispatcher.setText(mRowTractorFragment.getString("dispatcher"));
					}
					if(ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser") && !Util.isEmptyString(editDispatcher.getText().toString())) {
						editDispatcher.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new DispatcherOnClickTask().execute();
							}
						});
					}
				}
			} catch (Exception ex) {
				Log.i(Util.getTag(getActivity().getApplicationContext()), ex.getMessage());
			}
			
		}
		
		/**
		 * Launch new driver activity
		 */
		private void launchDriverActivity(String id) {
			// Runs the driver lookup off the main thread; the id comes from the row's "driver1_id"
			// or "driver2_id".
			LaunchDriverActivityTask task = new LaunchDriverActivityTask();
			task.execute(id);	
		}
		
		/**
		 * Asynchronous task to bring up new driver activity
		 *
		 */
		private class LaunchDriverActivityTask extends AsyncTask<String, Void, List<RowDriver>> {
			private ProgressDialog mProgressDialog;
			
			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting driver information...");				
			}

			@Override
			protected List<RowDriver> doInBackground(String... driverIds) {
				
				try {
					HashMap<String, String> qparams = new HashMap<String, String>();
					qparams.put("includeComments", "true");
				    qparams.put("includeContacts", "true");
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/drivers/" + driverIds[0], qparams);
					
					if (!request.isBodyEmpty()) {
						DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL, "");
						return  parser.parseDataSet(request.body());
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get driver information for tractor", e);
				}
					
				return null;
			}
			
			@Override
			protected void onPostExecute(List<RowDriver> drivers) {
				mProgressDialog.dismiss();
				if (drivers != null && !drivers.isEmpty()) {
					Intent driverActivity = new Intent();
					driverActivity.setClass(getActivity().getApplicationContext(), DriverActivity.class);
					driverActivity.putExtra("data", drivers.get(0));
					startActivity(driverActivity);
				}
			}
		}
		
		/**
		 * Asynchronous task to bring up new dispatcher activity
		 *
		 */
		private class DispatcherOnClickTask extends AsyncTask<Void, Void, List<RowUsers>> {
			private ProgressDialog mProgressDialog;
			
			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting dispatcher information...");				
			}

			@Override
			protected List<RowUsers> doInBackground(Void... params) {
				
				try {
					HashMap<String, String> qparams = new HashMap<String, String>();
					qparams.put("includeComments", "true");
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/users/" + mRowTractorFragment.get("dispatcher"), qparams);
					if (!request.isBodyEmpty()) {
						UserParser uParser = new UserParser(UserParser.USER_DETAIL);
						return  uParser.parseDataSet(request.body());
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get dispatcher information for tractor", e);
				}
					
				return null;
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
	
		/**
		 * Set the fields enabled/disabled. If {@code enabled} is set to true,
		 * all fields will be enabled. If {@code enabled} is set to false, all
		 * fields will be disabled. Typically set {@code enabled} to true when
		 * in edit mode, and false when in display mode.
		 * 
		 * @param enabled
		 */
		private void setFieldsEnabled(boolean enabled) {
			// Custom views use setEnabledMode, while the spinners and the liability toggles use
			// plain setEnabled.
			editId.setEnabledMode(enabled);
			editType.setEnabledMode(enabled);
			editYear.setEnabledMode(enabled);
			editMake.setEnabledMode(enabled);
			editModel.setEnabledMode(enabled);
			editOwner.setEnabledMode(enabled);
			spinPayeeOption.setEnabled(enabled);
			editTare.setEnabledMode(enabled);
			editSerialNumber.setEnabledMode(enabled);
			editTag.setEnabledMode(enabled);
			editState.setEnabledMode(enabled);
			editExpiration.setEnabledMode(enabled);
			isLiabilityInsurance.setEnabled(enabled);
			isNotLiabilityInsurance.setEnabled(enabled);
			editPhysicalAmount.setEnabledMode(enabled);
			editLiabilityOnDate.setEnabledMode(enabled);
			editLiabilityOffDate.setEnabledMode(enabled);
			editLastInspection.setEnabledMode(enabled);
			spinServiceStatus.setEnabled(enabled);
			editInServiceDate.setEnabledMode(enabled);
			editOutOfServiceDate.setEnabledMode(enabled);
			editAssignedDriver.setEnabledMode(enabled);
			editTeamDriver.setEnabledMode(enabled);
			editDispatcher.setEnabledMode(enabled);
			editFleet.setEnabledMode(enabled);
			editLastPosition.setEnabledMode(enabled);
		}
		
		/**
		 * Set up the edit view
		 * 
		 */
		private void setupEdit() {
			((TractorActivity) getActivity()).setEditMode(Boolean.TRUE);
			// The activity flag is set before the menu rebuild so cancel and send appear.
			ActivityCompat.invalidateOptionsMenu(getActivity());
			setFieldsEnabled(Boolean.TRUE);

			// The id is locked only when editing an existing record; in add mode it stays
			// editable.
			if (TractorActivity.MODE == 1) {
				editId.setDisplayMode();
				mParentActivity.setTitle("Tractor " + mRowTractorFragment.getId());
			}
			
			// Last position is always read-only, even in edit.
			editLastPosition.setDisplayMode();
						
			// Only the text before the first " : " is kept, so "A1 : Day cab" becomes "A1". That
			// is the raw value getChanges compares with the row. The same cut is applied to the
			// dispatcher, fleet and driver fields.
			if (!Util.isEmptyString(editType.getText().toString())) {
				String[] tokens = editType.getText().toString().split(" : ");
				editType.setText(tokens[0]);
			}
			if (!Util.isEmptyString(editDispatcher.getText().toString())) {
				String[] tokens = editDispatcher.getText().toString().split(" : ");
				editDispatcher.setText(tokens[0]);
			}
			if (!Util.isEmptyString(editFleet.getText().toString())) {
				String[] tokens = editFleet.getText().toString().split(" : ");
				editFleet.setText(tokens[0]);
			}
			if (!Util.isEmptyString(editAssignedDriver.getText().toString())) {
				String[] tokens = editAssignedDriver.getText().toString().split(" : ");
				editAssignedDriver.setText(tokens[0]);
			}
			if (!Util.isEmptyString(editTeamDriver.getText().toString())) {
				String[] tokens = editTeamDriver.getText().toString().split(" : ");
				editTeamDriver.setText(tokens[0]);
			}
			
			// Runs last so the denied fields override the enable-all above.
			setEditPermissions();
		}
		
		/**
		 * Set up the search view
		 * 
		 */
		private void setupSearch() {
			// All fields become editable inputs for criteria, and the activity's edit flag is left
			// unchanged.
			setFieldsEnabled(true);
			mParentActivity.setTitle("Tractor Search");
			
			editTare.setFilters(TractorActivity.sDecimalFilter);
			editLiabilityOnDate.setFilters(TractorActivity.sDateFilter);
			editLiabilityOffDate.setFilters(TractorActivity.sDateFilter);
			editLastInspection.setFilters(TractorActivity.sDateFilter);
			editInServiceDate.setFilters(TractorActivity.sDateFilter);
			editOutOfServiceDate.setFilters(TractorActivity.sDateFilter);
			editExpiration.setFilters(TractorActivity.sDateFilter);	
			
			editPhysicalAmount.setSearchMode();
			editExpiration.setSearchMode();
			editInServiceDate.setSearchMode();
			editOutOfServiceDate.setSearchMode();
			editLastInspection.setSearchMode();
			editLiabilityOnDate.setSearchMode();
			editLiabilityOffDate.setSearchMode();
			editPhysicalAmount.setFilters(TractorActivity.sDecimalFilter);
			
			// The last position row is hidden, so it takes no part in the search.
			LmeUtil.setRowHidden(mViewGroup, editLastPosition.getTag().toString());
		}
		
		/**
		 * Gathers the values entered in the search mode fields and
		 * builds the search xml
		 * 
		 */
		private void performSearch() {	
			// Collects the form's search values into a map and turns it into request parameters
			// with buildSearchXml. Each pair is logged at debug level before the map goes to
			// TractorSearchActivity as "params".
			HashMap<String, String> params = RowTractor.buildSearchXml(LmeUtil.getSearchValuesAsMap(mViewGroup));
			
			for (String s : params.keySet()) {
				Log.d(Util.getTag(getActivity().getApplicationContext()), s + ": " + params.get(s));
			}
			
			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), TractorSearchActivity.class);
			
			// Add query parameters to intent for tractor search
			searchIntent.putExtra("params", params);			
			
			startActivity(searchIntent);
		}
		
		/**
		 * Set up the edit permissions for each field in edit mode
		 */
		private void setEditPermissions() {
			// For each denied item, the field whose tag matches returns to display mode or is
			// disabled. The liability item disables both toggles. The first matching branch wins,
			// and items matching no field are ignored.
			for (TableRow row : mPerms) {				
				if (row.getString("item").equals(editType.getTag().toString())) {
					editType.setDisplayMode();
				} else if (row.getString("item").equals(editYear.getTag().toString())) {
					editYear.setDisplayMode();
				} else if (row.getString("item").equals(editMake.getTag().toString())) {
					editMake.setDisplayMode();
				} else if (row.getString("item").equals(editModel.getTag().toString())) {
					editModel.setDisplayMode();
				} else if (row.getString("item").equals(editOwner.getTag().toString())) {
					editOwner.setDisplayMode();
				} else if (row.getString("item").equals(spinPayeeOption.getTag().toString())) {
					spinPayeeOption.setEnabled(false);
				} else if (row.getString("item").equals(editSerialNumber.getTag().toString())) {
					editSerialNumber.setDisplayMode();
				} else if (row.getString("item").equals(editTare.getTag().toString())) {
					editTare.setDisplayMode();
				} else if (row.getString("item").equals(editTag.getTag().toString())) {
					editTag.setDisplayMode();
				} else if (row.getString("item").equals(editState.getTag().toString())) {
					editState.setDisplayMode();
				} else if (row.getString("item").equals(editExpiration.getTag().toString())) {
					editExpiration.setDisplayMode();
				} else if (row.getString("item").equals(isLiabilityInsurance.getTag().toString())) {
					isLiabilityInsurance.setEnabled(false);
					isNotLiabilityInsurance.setEnabled(false);
				} else if (row.getString("item").equals(editPhysicalAmount.getTag().toString())) {
					editPhysicalAmount.setDisplayMode();
				} else if (row.getString("item").equals(editLiabilityOnDate.getTag().toString())) {
					editLiabilityOnDate.setDisplayMode();
				} else if (row.getString("item").equals(editLiabilityOffDate.getTag().toString())) {
					editLiabilityOffDate.setDisplayMode();
				} else if (row.getString("item").equals(editLastInspection.getTag().toString())) {
					editLastInspection.setDisplayMode();
				} else if (row.getString("item").equals(spinServiceStatus.getTag().toString())) {
					spinServiceStatus.setEnabled(false);
				} else if (row.getString("item").equals(editInServiceDate.getTag().toString())) {
					editInServiceDate.setDisplayMode();
				} else if (row.getString("item").equals(editOutOfServiceDate.getTag().toString())) {
					editOutOfServiceDate.setDisplayMode();
				} else if (row.getString("item").equals(editAssignedDriver.getTag().toString())) {
					editAssignedDriver.setDisplayMode();
				} else if (row.getString("item").equals(editTeamDriver.getTag().toString())) {
					editTeamDriver.setDisplayMode();
				} else if (row.getString("item").equals(editDispatcher.getTag().toString())) {
					editDispatcher.setDisplayMode();
				} else if (row.getString("item").equals(editFleet.getTag().toString())) {
					editFleet.setDisplayMode();
				}
			}
		}
		
		/**
		 * Cancel out of edit mode. If the user has made updates,
		 * prompt a warning to confirm leaving activity.
		 */
		private void cancelEdit() {
			// A null from getChanges, meaning a required spinner is unselected, leaves the form as
			// it is after getChanges's toast. The changes are then built a second time only to
			// read the flag.
			if (getChanges() != null) {
				boolean hasChanged = (Boolean) getChanges().get("hasChanged");
						
				if (!hasChanged) {
					// With nothing changed, edit returns to display with MODE 2, and add finishes
					// the activity.
					if (TractorActivity.MODE == 1) {
						setupDisplay();
						TractorActivity.MODE = 2;
					} else if (TractorActivity.MODE == 0) {
						getActivity().finish();
					}
				} else {
					// With changes, a cancelable dialog asks first. Discard takes the same paths
					// as the no-change case; the negative button only dismisses, so the form stays
					// in edit.
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);		
			    	alert.setMessage(this.getResources().getString(R.string.cancel_message));
			    	alert.setCancelable(true).setPositiveButton(this.getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (TractorActivity.MODE == 1) {
								TractorActivity.MODE = 2;
								setupDisplay();
							} else if (TractorActivity.MODE == 0) {
								getActivity().finish();
							}
							
						}
					}).setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();					
						}
					}).show();
				}				
			}			
		}
		
		/**
		 * Compare the initial fields of the row with the changes as dictated in
		 * the current view state.
		 * 
		 * @return
		 */
		private HashMap<String, Object> getChanges() {
		
			// results stays null when the service status or payee spinner is at position 0.
			// Otherwise it holds "hasChanged" and "xml", a self-closed <tractor .../> element with
			// the id and one XmlHelper fragment per changed field. For example, id "T1" with only
			// make changed gives xml starting <tractor id="T1" , then the make fragment, then
			// "/>", with hasChanged true.
			HashMap<String, Object> results = null;
			boolean hasChanged = false;
			StringBuilder xml = new StringBuilder("<tractor ");

			// get the original first, in case id is changed in edit mode

            if (!Util.isEmptyString(mRowTractorFragment.getId())) {
            	xml.append("id=\"").append(mRowTractorFragment.getId()).append("\" ");
            } else {
				XmlHelper.getEditTextXmlForUpdate(xml, editId);
            }
            
            if (Util.hasChanged(mRowTractorFragment.getString(editMake.getTag().toString()), 
					editMake.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editMake);
				hasChanged = true;
			}
            if (Util.hasChanged(mRowTractorFragment.getString(editModel.getTag().toString()), 
					editModel.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editModel);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editYear.getTag().toString()), 
					editYear.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editYear);
				hasChanged = true;
			}			
			if (Util.hasChanged(mRowTractorFragment.getString(editSerialNumber.getTag().toString()), 
					editSerialNumber.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editSerialNumber);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editTare.getTag().toString()), 
					editTare.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editTare);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editTag.getTag().toString()), 
					editTag.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editTag);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editState.getTag().toString()), 
					editState.getText().toString())) {
				XmlHelper.getEditTextXmlForUpdate(xml, editState);
				hasChanged = true;
			}			
			// Thumb fields compare the row's raw code with the field text, which setupEdit has
			// already cut back to the code.
			if (Util.hasChanged(mRowTractorFragment.getString(editFleet.getTag().toString()), 
					editFleet.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editFleet);
				hasChanged = true;
			}
			// Date fields compare the row's date with the date the view reports, not with text.
			if (Util.hasChanged(mRowTractorFragment.getDate(editInServiceDate.getTag().toString()), 
					editInServiceDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editInServiceDate);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getDate(editOutOfServiceDate.getTag().toString()), 
					editOutOfServiceDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editOutOfServiceDate);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getDate(editLastInspection.getTag().toString()), 
					editLastInspection.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editLastInspection);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getDate(editExpiration.getTag().toString()), 
					editExpiration.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editExpiration);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getDate(editLiabilityOnDate.getTag().toString()), 
					editLiabilityOnDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editLiabilityOnDate);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getDate(editLiabilityOffDate.getTag().toString()), 
					editLiabilityOffDate.getDate())) {
				XmlHelper.getDateEditXmlForUpdate(xml, editLiabilityOffDate);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editType.getTag().toString()), 
					editType.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editType);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editOwner.getTag().toString()), 
					editOwner.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editOwner);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editAssignedDriver.getTag().toString()), 
					editAssignedDriver.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editAssignedDriver);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editTeamDriver.getTag().toString()), 
					editTeamDriver.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editTeamDriver);
				hasChanged = true;
			}
			if (Util.hasChanged(mRowTractorFragment.getString(editDispatcher.getTag().toString()), 
					editDispatcher.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(xml, editDispatcher);
				hasChanged = true;
			}	
			// Position 0 of the service status counts as no selection: a toast is shown and null
			// is returned without checking anything further.
			if (spinServiceStatus.getSelectedItemPosition() == 0) {
				((TractorActivity)getActivity()).showMessageToast("You must select a valid service status.");
			} else {
				// Only the first character of the row value and of the selected item text are
				// compared and sent; selecting "Xyz" sends "X".
				if (Util.hasChanged(mRowTractorFragment.getString(spinServiceStatus.getTag().toString()).charAt(0), 
						spinServiceStatus.getSelectedItem().toString().charAt(0))) {
					String val = String.valueOf(spinServiceStatus.getSelectedItem().toString().charAt(0));	    		
		    		xml.append(spinServiceStatus.getTag().toString()).append("=\"")
		    			.append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
					hasChanged = true;
				}
				if (spinPayeeOption.getSelectedItemPosition() == 0) {
					((TractorActivity)getActivity()).showMessageToast("You must select who to pay.");
				} else {
					// The payee value is mapped from the spinner position by RowTractor, then
					// compared as text with the row.
					String val = RowTractor.getWhoToPayValueFromIndex(spinPayeeOption.getSelectedItemPosition());
					if (Util.hasChanged(mRowTractorFragment.getString(spinPayeeOption.getTag().toString()), val)) {			    		
						xml.append(spinPayeeOption.getTag().toString()).append("=\"")
			    			.append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
						hasChanged = true;
					}
					// Only isLiabilityInsurance's checked state is compared and written; its
					// companion toggle adds no attribute.
					if (Util.hasChanged(mRowTractorFragment.getBoolean(isLiabilityInsurance.getTag().toString()).booleanValue(), 
							isLiabilityInsurance.isChecked())) {
						XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isLiabilityInsurance);
						hasChanged = true;
					}
					// With no stored amount, any non-empty text counts as a change. With a stored
					// amount, its display form is compared as text with the field.
					if (mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()) == null 
							&& !Util.isEmptyString(editPhysicalAmount.getText().toString())) {
						XmlHelper.getCurrencyEditXmlForUpdate(xml, editPhysicalAmount);
						hasChanged = true;
					} else if (mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()) != null 	
							&& Util.hasChanged(mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()).getDisplayAmount(), 
							editPhysicalAmount.getText().toString())) {
						XmlHelper.getCurrencyEditXmlForUpdate(xml, editPhysicalAmount);
						hasChanged = true;
					}
					
					// Closes the element only after every attribute has been added; this step is
					// reached only when both spinners passed.
					xml.append("/>");			
			
					// return values in a hash map
					results = new HashMap<String, Object>();
					results.put("hasChanged", hasChanged);
					results.put("xml", xml.toString());
				}
			}

			return results;
		}
		
		/**
		 * Sends the collected changes. With no result (a required spinner unselected) the form
		 * stays in edit. With no changes, an edit returns to display without a request.
		 */
		private void sendUpdateRequest() {
			HashMap<String, Object> results = getChanges();
			if (results == null) {
				// getChanges has already shown its toast; the form stays in edit.
				return;
			} else {
				// An add with nothing changed stays in add after the toast; only an edit goes back
				// to display.
				if (!(Boolean) results.get("hasChanged")) {
					((TractorActivity)getActivity()).showMessageToast("No values have changed.");
					if (TractorActivity.MODE == 1) {
						setupDisplay();
						TractorActivity.MODE = 2;
					}
				} else {				
					String xml = (String) results.get("xml");
				
					SendUpdateRequestTask task = new SendUpdateRequestTask();
					task.execute(xml);
				}
			}
		}
		
		
		/**
		 * Returns true after a parsed success. Returns false on an HTTP status of 400 or more,
		 * keeping the response body as the message. Returns null on an empty body or any
		 * exception.
		 */
		private class SendUpdateRequestTask extends AsyncTask<String, Void, Boolean> {
			private ProgressDialog mProgressDialog;
			private String mMessage = "";
			
			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating tractor...");				
			}
			
			@Override
			protected Boolean doInBackground(String... xml) {

				Boolean b = null;
				
				try {
					
					HttpRequest request;
					
					// make request, then parse to update row displayed
					if (TractorActivity.MODE == 0) {
						// Add sends PUT /tractors/create; edit sends PUT /tractors/update with
						// comments included. Both carry the XML as the body.
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/tractors/create", xml[0]);
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("includeComments", "true");
						request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/tractors/update", params, xml[0]);
					}			
					
					// An empty body is thrown so it reaches the catch and the task yields null.
					if (request.isBodyEmpty()) throw new Exception("Tractor data could not be received from the server.");
					if (request.code() >= 400) {
						mMessage = request.body();
						b = false;
					} else {
						
						// update tractor displayed
						TractorParser parser = new TractorParser(TractorParser.TRACTOR_DETAIL);
						List<RowTractor> tractors = parser.parseDataSet(request.body());
						if (tractors.size() > 0) {
							// The server's row becomes the new baseline and replaces the intent
							// extra, so activity menu actions and later views see it.
							mRowTractorFragment = tractors.get(0);
							getActivity().getIntent().putExtra("data", mRowTractorFragment);
						}
						
						b = true;
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload tractor data", ex);
				}		
				
				return b;
			}
			
			@Override
			protected void onPostExecute(Boolean updateSucces) {
				mProgressDialog.dismiss();
				
				// Boolean.TRUE.equals covers the null result. On success MODE is checked for the
				// add toast before it is set to 2.
				if (Boolean.TRUE.equals(updateSucces)) {
					setupDisplay();
					if (TractorActivity.MODE == 0) {
						Toast.makeText(getActivity(), "Tractor added successfully.", Toast.LENGTH_SHORT).show();
					}
					TractorActivity.MODE = 2;
				} else if (!mMessage.isEmpty()) {
					Toast.makeText(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "Unable to reload tractor data. Please requery the tractor manually.", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Only RESULT_OK writes the picker's "result" extra into the field for that request
			// code. A cancelled picker or any other code changes nothing.
			if (resultCode == Activity.RESULT_OK) {
				switch(requestCode) {
				case TYPE_REQUEST: 
					editType.setText(data.getStringExtra("result"));
					break;
				case DRIVER_REQUEST: 
					editAssignedDriver.setText(data.getStringExtra("result"));
					break;
				case TEAM_DRIVER_REQUEST: 
					editTeamDriver.setText(data.getStringExtra("result"));
					break;
				case DISPATCHER_REQUEST:
					editDispatcher.setText(data.getStringExtra("result"));
					break;
				case OWNER_REQUEST:
					editOwner.setText(data.getStringExtra("result"));
					break;
				case FLEET_REQUEST:
					editFleet.setText(data.getStringExtra("result"));
					break;
				}
			}
		}
		
		/**
		 * In add mode, fetches /tractors/new and stores the first parsed row as both baseline and
		 * intent extra. It then shows the row and switches straight into edit with focus on the
		 * id. If no row is obtained, a toast is shown and the activity finishes.
		 */
		private class GetDefaultTractorTask extends AsyncTask<Void, Void, Void> {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default tractor information...");
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/tractors/new", null);
					// Only a non-empty body with a status below 400 is parsed; otherwise the held
					// row stays as it was.
					if (!request.isBodyEmpty() && request.code() < 400) {
						TractorParser parser = new TractorParser(TractorParser.TRACTOR_DETAIL);
						List<RowTractor> tractors = parser.parseDataSet(request.body());
						if (tractors.size() > 0) {
							mRowTractorFragment = tractors.get(0);
							getActivity().getIntent().putExtra("data", mRowTractorFragment);
						}
					}
				}
				catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get default tractor info", e);
				}
				return null;
			}	
			
			@Override
			protected void onPostExecute(Void arg0) {
				mProgressDialog.dismiss();
				if (mRowTractorFragment != null) {
					// setupDisplay fills the fields from the defaults, then setupEdit enables
					// them. Because MODE is still 0, the id stays editable.
					setupDisplay();
					setupEdit();
					editId.requestFocus();
				} else {
					((TractorActivity) getActivity()).showMessageToast("Could not get default tractor values.");
					getActivity().finish();
				}
			}
		
		}
	}
}
