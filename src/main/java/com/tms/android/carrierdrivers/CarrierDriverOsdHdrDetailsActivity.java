/*
 * Shows one OS&D header as a tabbed screen, lets the driver create, edit or delete it, and sends
 * changes to the server as XML. The activity reads the header and a mode (0 new, 1 edit, 2
 * display) from its intent into static fields. It builds an Info tab, plus detail-list and comment
 * tabs for headers that are not new, and forwards menu actions other than add to the Info
 * fragment. The fragment copies the mode into its own static MODE and switches its widgets between
 * display and edit. Background tasks load the order choices and the current movement used for
 * prefilling, and send create, update and delete requests; each of the send requests finishes the
 * activity on success.
 */
package com.tms.android.carrierdrivers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.general.CommentListFragment;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.CustomEdit;

import java.util.HashMap;
import java.util.List;

/**
 * A class that extends LmeCarrierDriverActivity to provide access to Carrier
 * Driver OS&D header details.
 */
public class CarrierDriverOsdHdrDetailsActivity extends LmeCarrierDriverActivity {

	/**
	 * Functional area code passed to the layout setup and to the comments tab.
	 */
	public final String functionalArea = "M";

	private static final int TAB_INFO = 0;
	private static final int TAB_DETAIL_LIST = 1;
	private static final int TAB_COMMENTS = 2;
	/**
	 * Header being shown, taken from the "osdHdr" intent extra; it is static so the Info fragment
	 * can read it when its view is created.
	 */
	protected static RowOsdHdr sRowOsdHdr;
	/**
	 * Also compared with MODE as the value for a new header, so 0 serves as both a request code
	 * and mode 0.
	 */
	static final int NEW_DETAIL_REQUEST = 0;
	/**
	 * Also compared with MODE as display mode 2, besides serving as the comment request code.
	 */
	static final int NEW_COMMENT_REQUEST = 2;
	private ViewPagerAdapter mPagerAdapter;

	private CarrierDriverOsdDtlListFragment mOsdDtlListFragment;
	private OsdHeaderDetailFragment mOsdHdrDetailFragment;
	private CommentListFragment mCommentListFragment;
	private ProgressDialog mProgressDialog;
	private Handler mUIHandler;
	public boolean mIsAllowedToAddHeader;
	public boolean mIsAllowedToAddDetails;
	public boolean mIsAllowedToAddComments;
	/**
	 * First movement loaded by GetCurrentMovementTask; setupEdit copies stop, order and customer
	 * data from it into a new header.
	 */
	private static RowMovement sMovementRow;
	// 0 = new, 1 = edit, 2 = display
	private static int MODE;

	@Bind(R.id.view_pager)
	ViewPager mViewPager;

	public static class OsdHeaderDetailFragment extends Fragment {
		@Bind(R.id.orderId)
		Spinner spinOrderId;
		@Bind(R.id.sealNumber)
		CustomEdit editSealNumber;
		@Bind(R.id.casesShipped)
		CustomEdit editCasesShipped;
		@Bind(R.id.casesReceived)
		CustomEdit editCasesReceived;
		@Bind(R.id.bol)
		CustomEdit editBOL;
		@Bind(R.id.problem)
		CustomEdit editProblem;
		/**
		 * Copy of the activity's MODE taken in onCreateView; the fragment's edit, cancel and post
		 * steps change and read only this copy.
		 */
		static int MODE;
		private Handler mUIHandler;
		private Activity mParentActivity;
		private RowOsdHdr mRowOsdHdr;
		private ProgressDialog mFragmentProgressDialog;
		private ArrayAdapter<TableRow> orderIdAdapter;
		/**
		 * True while fields are editable; recomputed from MODE each time the options menu is
		 * built.
		 */
		private boolean mEditMode;
		/**
		 * Id captured when delete is chosen, read later by the confirmation dialog's listener.
		 */
		private String mOsdHeaderId;
		private boolean mIsAllowedToUpdateHeader;
		private boolean mIsAllowedToDeleteHeader;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			View rootView = inflater.inflate(
					R.layout.fragment_driver_osd_hdr_details, container, false);
			ButterKnife.bind(this, rootView);

			mParentActivity = getActivity();

			// Relies on the activity having set MODE and sRowOsdHdr in onCreate before this view
			// is created.
			MODE = CarrierDriverOsdHdrDetailsActivity.MODE;
			mRowOsdHdr = sRowOsdHdr;
			mUIHandler = new Handler();
			// The order spinner is still empty at this point; the spinner task calls setupDisplay
			// again once it has rows, which is when the saved order can be selected.
			if (MODE == 2){
				setupDisplay();
			}

			orderIdAdapter = new ArrayAdapter<>(mParentActivity,
					android.R.layout.simple_spinner_item);
			orderIdAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinOrderId.setAdapter(orderIdAdapter);

			// Update permission gates both the edit and send menu items, and delete permission
			// gates delete.
			mIsAllowedToUpdateHeader = PINUtil.getMetadataForPIN(
					PINUtil.getCurrentPIN()).isAllowed(
					"com.tms.client.loadmaster.dsp.EntryOSD",
					"toolbar:updateAction");
			mIsAllowedToDeleteHeader = PINUtil.getMetadataForPIN(
					PINUtil.getCurrentPIN()).isAllowed(
					"com.tms.client.loadmaster.dsp.EntryOSD",
					"toolbar:deleteAction");

			setHasOptionsMenu(true);
			// When done, the task reruns setupEdit or setupDisplay for the current mode so the
			// order selection can match the loaded rows.
			new FillOrderIDSpinnerTask(mParentActivity.getApplicationContext(),
					mUIHandler).execute();

			return rootView;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.new_edit_delete, menu);

			// Cancel shows only while editing; delete and edit show only when not editing and
			// permitted; send shows only while editing with update permission. For example, a
			// display-mode header without update permission but with delete permission shows only
			// delete among these four.
			mEditMode = (MODE == 0 || MODE == 1);

			for (int x = 0; x < menu.size(); x++) {
				switch (menu.getItem(x).getItemId()) {
					case R.id.menu_cancel:
						if (!mEditMode) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_delete:
						if (mEditMode || !mIsAllowedToDeleteHeader) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_edit:
						if (mEditMode || !mIsAllowedToUpdateHeader) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_send:
						if (!mEditMode || !mIsAllowedToUpdateHeader) {
							menu.getItem(x).setVisible(false);
						}
						break;
				}
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_edit:
					// MODE is set to 1 first, so changeEditMode goes straight to setupEdit and
					// keeps the loaded header.
					MODE = 1;
					changeEditMode(true);
					break;
				case R.id.menu_send:
					verifyAndPost();
					break;
				case R.id.menu_cancel:
					cancelEdit();
					break;
				case R.id.menu_delete:
					// Stored in a field because the dialog listener runs later and deletes
					// whatever id is held there.
					mOsdHeaderId = mRowOsdHdr.getString("id");
					android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(
							mParentActivity, R.style.McLeod_Dialogs);
					builder.setMessage("Delete OSD " + mOsdHeaderId + "?")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();
					break;
			}

			return true; /* true means the menu event was consumed */
		}

		/**
		 * Switches between display (2) and edit (1): entering edit from 2 gives 1, and leaving
		 * edit from 1 gives 2. Mode 0 stays 0 and gets setupEdit. The menu is rebuilt and the form
		 * refilled for the resulting mode.
		 */
		private void changeEditMode(boolean editmode) {
			mEditMode = editmode;
			if (MODE == 2 && editmode) {
				MODE = 1;
			} else if (MODE == 1 && !mEditMode) {
				MODE = 2;
			}

			mParentActivity.invalidateOptionsMenu();
			if (MODE == 2) {
				setupDisplay();
			} else {
				setupEdit();
			}
		}

		/**
		 * Cancelling a new header closes the screen; cancelling an edit returns to display.
		 */
		private void cancelEdit() {
			if (MODE == 0) {
				mParentActivity.finish();
			} else {
				changeEditMode(false);
			}
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Nulls the bound widgets; the spinner task tests spinOrderId for null to detect this.
			ButterKnife.unbind(this);
		}

		/**
		 * Selects the first row whose "id" matches ignoring case; if none matches, the current
		 * selection stays, so this only takes effect after the spinner task has added rows.
		 */
		private void setOrderIDSpinnerSelection(String orderID) {
			for (int i = 0; i < spinOrderId.getCount(); i++) {
				if (((TableRow) spinOrderId.getItemAtPosition(i)).getString(
						"id").equalsIgnoreCase(orderID)) {
					spinOrderId.setSelection(i);
					break;
				}
			}
		}

		/**
		 * Each widget's tag holds the header column it shows; the text is read from mRowOsdHdr by
		 * that key, and the fields are locked.
		 */
		public void setupDisplay() {
			setFieldsEnabled(false);
			setOrderIDSpinnerSelection(mRowOsdHdr.getString(spinOrderId.getTag()
					.toString()));
			editSealNumber.setText(mRowOsdHdr.getString(editSealNumber.getTag()
					.toString()));
			editCasesShipped.setText(mRowOsdHdr.getString(editCasesShipped.getTag()
					.toString()));
			editCasesReceived.setText(mRowOsdHdr.getString(editCasesReceived
					.getTag().toString()));
			editBOL.setText(mRowOsdHdr.getString(editBOL.getTag().toString()));
			editProblem.setText(mRowOsdHdr.getString(editProblem.getTag().toString()));
		}

		/**
		 * Unlocks the fields. In new mode it rebuilds the header from sMovementRow, so it can run
		 * more than once (after the movement loads and after the spinner fills), and each run
		 * starts from a fresh header.
		 */
		public void setupEdit() {
			setFieldsEnabled(true);
			RowStop stop;
			// keep the existing header when editing so its id is still posted
			if (MODE != 1 || mRowOsdHdr == null) {
				mRowOsdHdr = new RowOsdHdr();
			}
			if (MODE == 1) {
				// we did a display, change to edit
				spinOrderId.setEnabled(false);
			} else if (MODE == 0) {
				// we need to populate row and this is a new mode
				if (sMovementRow != null) {
					// The next uncleared stop supplies the header's stop_* columns.
					stop = sMovementRow.getNextUnclearedStop();
					if (stop != null) {
						mRowOsdHdr.setString("stop_address",
								stop.getString("address"));
						mRowOsdHdr.setString("stop_address2",
								stop.getString("address2"));
						mRowOsdHdr.setString("stop_city_name",
								stop.getString("city_name"));
						mRowOsdHdr.setString("stop_id", stop.getString("id"));
						mRowOsdHdr.setString("stop_location_id",
								stop.getString("location_id"));
						mRowOsdHdr.setString("stop_name",
								stop.getString("location_name"));
						mRowOsdHdr.setString("stop_state", stop.getString("state"));
						mRowOsdHdr.setString("stop_zip_code",
								stop.getString("zip_code"));
					}

					// Only the first order is used: the spinner is locked on it, its bill of
					// lading is shown and locked when present, and its shipper, consignee and
					// customer fill the origin_*, dest_* and customer_* columns.
					List<RowOrders> orderRows = (List<RowOrders>) sMovementRow
							.getChildRows().get("orders");
					if (orderRows != null && !orderRows.isEmpty()) {
						RowOrders order = orderRows.get(0);
						setOrderIDSpinnerSelection(order.getString("id"));
						spinOrderId.setEnabled(false);
						if (!order.getString("blnum").isEmpty()) {
							editBOL.setText(order.getString("blnum"));
							editBOL.setEnabledMode(false);
						}

						stop = order.getShipper();
						if (stop != null) {
							mRowOsdHdr.setString("origin_address",
									stop.getString("address"));
							mRowOsdHdr.setString("origin_address2",
									stop.getString("address2"));
							mRowOsdHdr.setString("origin_city_name",
									stop.getString("city_name"));
							mRowOsdHdr.setString("origin_id", stop.getString("id"));
							mRowOsdHdr.setString("origin_location_id",
									stop.getString("location_id"));
							mRowOsdHdr.setString("origin_name",
									stop.getString("location_name"));
							mRowOsdHdr.setString("origin_state", stop.getString("state"));
							mRowOsdHdr.setString("origin_zip_code",
									stop.getString("zip_code"));
							// Cases shipped is prefilled from the shipper stop's "cases" value but
							// stays editable.
							editCasesShipped.setText(stop.getString("cases"));
						}
						stop = order.getConsignee();
						if (stop != null) {
							mRowOsdHdr.setString("dest_address",
									stop.getString("address"));
							mRowOsdHdr.setString("dest_address2",
									stop.getString("address2"));
							mRowOsdHdr.setString("dest_city_name",
									stop.getString("city_name"));
							mRowOsdHdr.setString("dest_id", stop.getString("id"));
							mRowOsdHdr.setString("dest_location_id",
									stop.getString("location_id"));
							mRowOsdHdr.setString("dest_name",
									stop.getString("location_name"));
							mRowOsdHdr.setString("dest_state", stop.getString("state"));
							mRowOsdHdr.setString("dest_zip_code",
									stop.getString("zip_code"));
						}
						RowCustomer customer = order.getCustomer();
						if (customer != null) {
							mRowOsdHdr.setString("customer_address",
									customer.getString("address1"));
							mRowOsdHdr.setString("customer_address2",
									customer.getString("address2"));
							mRowOsdHdr.setString("customer_city_name",
									customer.getString("city"));
							mRowOsdHdr.setString("customer_id", customer.getString("id"));
							mRowOsdHdr.setString("customer_name",
									customer.getString("name"));
							mRowOsdHdr.setString("customer_state",
									customer.getString("state_id"));
							mRowOsdHdr.setString("customer_zip_code",
									customer.getString("zip_code"));
						}
					}
				}
			}
		}

		/**
		 * The spinner stays changeable only for a new header (MODE 0) with nothing selected; in
		 * any other case it is locked whatever enabled says. The five text fields follow enabled.
		 */
		private void setFieldsEnabled(boolean enabled) {
			if (MODE == NEW_DETAIL_REQUEST
					&& spinOrderId.getSelectedItem() == null) {
				spinOrderId.setEnabled(true);
			} else {
				spinOrderId.setEnabled(false);
			}

			editSealNumber.setEnabledMode(enabled);
			editCasesShipped.setEnabledMode(enabled);
			editCasesReceived.setEnabledMode(enabled);
			editBOL.setEnabledMode(enabled);
			editProblem.setEnabledMode(enabled);
		}

		/**
		 * Builds one self-closing osd_hdr element. For an update of header 123 it begins <osd_hdr
		 * id="123" carrier_id="..." movement_id="..." order_id="...", and XmlHelper then appends
		 * the five text fields before "/>". Carrier and movement ids come from default preferences
		 * keyed by the current PIN, and are empty when absent.
		 */
		String getPostXml() {
			StringBuilder xml = new StringBuilder();
			xml.append("<osd_hdr ");
			if (MODE == 1) {
				xml.append("id=\"").append(mRowOsdHdr.getString("id"))
						.append("\" ");
			}
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());
			xml.append("carrier_id=\"")
					.append(prefs.getString(PINUtil.getCurrentPIN()
							+ ".payee_id", "")).append("\" ");
			xml.append("movement_id=\"")
					.append(prefs.getString(PINUtil.getCurrentPIN()
							+ ".movement_id", "")).append("\" ");
			xml.append("order_id=\"")
					.append(((TableRow) spinOrderId.getSelectedItem()).getString("id"))
					.append("\" ");

			XmlHelper.getEditTextXmlForUpdate(xml, editSealNumber);
			XmlHelper.getEditTextXmlForUpdate(xml, editCasesShipped);
			XmlHelper.getEditTextXmlForUpdate(xml, editCasesReceived);
			XmlHelper.getEditTextXmlForUpdate(xml, editBOL);
			XmlHelper.getEditTextXmlForUpdate(xml, editProblem);

			xml.append("/>");
			Log.d(Util.getTag(getActivity().getApplicationContext()),xml.toString());
			return xml.toString();
		}

		/**
		 * Posting is blocked when no order is picked: nothing or the blank row is selected.
		 */
		void verifyAndPost() {
			if (spinOrderId.getSelectedItem() == null
					|| Util.isEmptyString(((TableRow) spinOrderId.getSelectedItem()).getString("id"))) {
				Toast.makeText(getActivity(),
						"You must specify an order ID to save a new OS&D header record.",
						Toast.LENGTH_SHORT).show();
			} else {
				new CreateOsdHeaderTask().execute(getPostXml());
			}
		}

		/**
		 * Sends the XML as a PUT to /osd/header/create, or to /osd/header/update in mode 1. A null
		 * request or a status of 400 or more counts as failure: a 409 gives false and a toast,
		 * while a 200 finishes the activity.
		 */
		private class CreateOsdHeaderTask extends
				AsyncTask<String, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				mFragmentProgressDialog = ProgressDialog.show(mParentActivity,
						"", "Creating OS&D...");
			}

			@Override
			protected Boolean doInBackground(final String... params) {
				Boolean b;
				try {
					String verb = "create";
					if (MODE == 1) {
						verb = "update";
					}
					HashMap<String, String> qParams = new HashMap<>();
					HttpRequest request = TmsHttpRequest.put(getActivity()
							.getApplicationContext(), "/osd/header/" + verb,
							qParams, params[0]);
					b = request == null || request.code() >= 400 ? Boolean.FALSE
							: Boolean.TRUE;
				} catch (HttpRequest.HttpRequestException e) {
					Log.e(Util.getTag(), "Unable to create OS&D header", e);
					b = false;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				mFragmentProgressDialog.dismiss();
				if (success) {
					getActivity().finish();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"Could not create OS&D.", Toast.LENGTH_SHORT).show();
				}
			}
		}

		void deleteOsdHdr(String osdHdrId) {
			new DeleteOsdHdrTask().execute(osdHdrId);
		}

		/**
		 * Issues DELETE /osd/header/<id> and keeps the response body so a failure toast can show
		 * the server's message; the message stays empty when no request was made or the request
		 * threw.
		 */
		private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean> {

			private String mMessage = "";

			@Override
			protected void onPreExecute() {
				mFragmentProgressDialog = ProgressDialog.show(mParentActivity,
						"", "Deleting OSD...");
			}

			@Override
			protected Boolean doInBackground(final String... params) {
				try {
				HttpRequest request = TmsHttpRequest.delete(mParentActivity,
						"/osd/header/" + params[0], null);
				if (request != null) {
					mMessage = request.body();
				}
				return request == null || request.code() >= 400 ? Boolean.FALSE
						: Boolean.TRUE;
				} catch (HttpRequest.HttpRequestException e) {
					Log.e(Util.getTag(), "Unable to delete OS&D header", e);
					return Boolean.FALSE;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				mFragmentProgressDialog.dismiss();
				if (isSuccess) {
					mParentActivity.finish();
				} else {
					Toast
							.makeText(
									mParentActivity,
									"Could not remove OSD header: ["
											+ mMessage + "].",
									Toast.LENGTH_LONG).show();
				}
			}
		}

		private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only Yes starts the delete, using the id stored when the menu item was chosen.
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						deleteOsdHdr(mOsdHeaderId);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// No button clicked
						break;
				}
			}
		};

		@SuppressLint("StaticFieldLeak")
		/**
		 * Background task for pulling up the list of CarrierDriverMovements
		 * that are active for the current user.
		 * 
		 */
		class FillOrderIDSpinnerTask extends AsyncTask<Void, Void, Boolean> {
			Context mContext;
			Handler mUiHandler;
			List<RowMovement> mRowMovements;

			/**
			 * Takes the application context and the UI handler used by the cached GET.
			 */
			FillOrderIDSpinnerTask(Context ctx, Handler handler) {
				this.mContext = ctx;
				this.mUiHandler = handler;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				Boolean b = Boolean.FALSE;
				String body = TmsHttpRequest.getWithCaching(mContext,
						mUiHandler, "/payees/activeMoves", null, null, null);

				// Only a body starting with an XML declaration is parsed; an empty or other body
				// leaves the result false and mRowMovements null.
				if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
					MovementParser parser = new MovementParser(MovementParser.MOVEMENT_LIST);
					mRowMovements = parser.parseDataSet(body);

					b = Boolean.TRUE;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				// The view may already be unbound if the fragment was destroyed while the request
				// ran.
				if (spinOrderId == null) {
					return;
				}
				if (isSuccess) {
					if (mRowMovements != null) {
						// A blank first row stands for "no order", which verifyAndPost rejects.
						orderIdAdapter.add(new TableRow());
						for (RowMovement move : mRowMovements) {
							// Each active move becomes one row whose id is its origin stop's order
							// id and whose label is that stop's location name.
							TableRow orderIDDummyMove = new TableRow();
							orderIDDummyMove.setDescriptionField("descr");
							orderIDDummyMove.setString("id", move
									.getOriginStop().getOrderId());
							orderIDDummyMove.setString("descr", move
									.getOriginStop().getLocationName());
							orderIdAdapter.add(orderIDDummyMove);
						}

						// If there is only one move record, default it to
						// selected.
						if (orderIdAdapter.getCount() == 2) {
							// The blank row plus exactly one move gives a count of 2, so position
							// 1 is that move.
							spinOrderId.setSelection(1);
						}
					} else {
						Toast.makeText(mContext,
								"Unable to retrieve list of moves for this user.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext,
							"Unable to retrieve list of moves for this user.",
							Toast.LENGTH_LONG).show();
				}
				// Reapplies the mode now that rows exist: mode 0 reruns setupEdit so the
				// movement's order can be selected, and mode 2 (the value of NEW_COMMENT_REQUEST)
				// reruns setupDisplay to select the saved order.
				if (MODE == NEW_DETAIL_REQUEST) {
					setupEdit();
				} else if (MODE == NEW_COMMENT_REQUEST) {
					setupDisplay();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view_pager_action, Boolean.TRUE, functionalArea);
		ButterKnife.bind(this);

		// When the "osdHdr" extra is absent, the static header keeps whatever it last held.
		if (getIntent().hasExtra("osdHdr")) {
			sRowOsdHdr = (RowOsdHdr) getIntent().getSerializableExtra("osdHdr");
		}

		// Without a "mode" extra the static MODE keeps its last value; if the extra is not an int,
		// the mode falls back to 2.
		if (getIntent().hasExtra("mode")) {
			MODE = getIntent().getIntExtra("mode", NEW_COMMENT_REQUEST);
		}

		mUIHandler = new Handler();
		// MODE must be set before this call, since it decides whether the detail and comment tabs
		// are added.
		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);

		mIsAllowedToAddHeader = PINUtil
				.getMetadataForPIN(PINUtil.getCurrentPIN()).isAllowed(
						"com.tms.client.loadmaster.dsp.EntryOSD",
						"toolbar:addAction");
		mIsAllowedToAddDetails = PINUtil
				.getMetadataForPIN(PINUtil.getCurrentPIN()).isAllowed(
						"com.tms.client.loadmaster.dsp.EntryOSD",
						"gridDetail:buttonAdd");
		mIsAllowedToAddComments = PINUtil
				.getMetadataForPIN(PINUtil.getCurrentPIN()).isAllowed(
						"com.tms.client.loadmaster.dsp.EntryOSD",
						"commentsGrid:buttonAdd");
		// Any mode other than 0 needs sRowOsdHdr to be set, because its id is read for the title.
		setTitle("OS&D "
				+ (MODE != NEW_DETAIL_REQUEST ? sRowOsdHdr.getString("id")
						: ""));

		// if this is a new OS&D header then we need the info from the movement,
		// go get it.
		if (MODE == NEW_DETAIL_REQUEST) {
			new GetCurrentMovementTask().execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Add is resolved by the selected tab's title. On the comments tab it asks that fragment
		// to add a comment; on a tab titled exactly "OS&D Details" it opens the detail screen in
		// mode 0 with this header and waits for a NEW_DETAIL_REQUEST result.
		if (item.getItemId() == R.id.menu_add) {
			int selectedTab = mTabLayout.getSelectedTabPosition();
			CommentListFragment frag;
			Intent intent;
			String text = mTabLayout.getTabAt(selectedTab).getText().toString();
			if (text.equals(getString(R.string.comments))) {
				frag = (CommentListFragment) mPagerAdapter
						.getItem(selectedTab);
				frag.addComment();
			} else if (text.equals("OS&D Details")) {
				intent = new Intent(this,
						CarrierDriverOsdDtlDetailsActivity.class);
				intent.putExtra("mode", 0);
				intent.putExtra("osdHdr", sRowOsdHdr);
				startActivityForResult(intent, NEW_DETAIL_REQUEST);
			}
		} else {
			// Every other item goes to the Info fragment, so its edit, send, cancel and delete
			// work whichever tab is shown.
			mOsdHdrDetailFragment.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Create a new adapter for our view pager.
	 * 
	 * @param viewPager
	 *            our ViewPager
	 */
	private void setupViewPager(ViewPager viewPager) {
		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mOsdHdrDetailFragment = new OsdHeaderDetailFragment();
		mPagerAdapter.addFragment(mOsdHdrDetailFragment, "Info");
		// A new header gets only the Info tab; an existing header also gets the detail list and
		// comments.
		if (MODE != NEW_DETAIL_REQUEST) {
			mOsdDtlListFragment = new CarrierDriverOsdDtlListFragment();
			String osdDtlTabName = "OS&D Details";
			if (mOsdDtlListFragment.getOsdDtlListAdapter() != null) {
				// The tab title shows one less than the adapter's item count, so 4 items read as
				// "(3)".
				osdDtlTabName += " (" + (mOsdDtlListFragment.getOsdDtlListAdapter().getItemCount() - 1)  + ")";
			}
			mPagerAdapter.addFragment(mOsdDtlListFragment, osdDtlTabName);

			// Stores the header on this activity's intent under "data" before the comments tab is
			// set up.
			getIntent().putExtra("data", sRowOsdHdr);
			mCommentListFragment = new CommentListFragment();
			mCommentListFragment.setFunctionalArea(functionalArea);
			mCommentListFragment.setCanAddPermission("com.tms.client.loadmaster.dsp.EntryOSD", "commentsGrid:buttonAdd");
			mPagerAdapter.addFragment(mCommentListFragment,
					getString(R.string.comments));
		}
		viewPager.setAdapter(mPagerAdapter);
	}

	@Override
	public ViewPagerAdapter getPagerAdapter() {
		return mPagerAdapter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for bus events only while resumed; onPause undoes this.
		CarrierDriverOsdHdrDetailsActivity.getBusInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A failed unregister is logged rather than allowed to break onPause.
		try {
			CarrierDriverOsdHdrDetailsActivity.getBusInstance().unregister(this);
		} catch (Exception ex) {
			Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
		}
	}

	@Subscribe
	public void busEvent(Integer activityType) {
		// In a vehicle, when shouldCheckActivty allows it, replaces this screen with the driver warning.
		if (activityType == DetectedActivity.IN_VEHICLE && shouldCheckActivty()) {
			startActivity(new Intent(getApplicationContext(),
					DriverWarningActivity.class));
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only successful results are handled: request 0 refreshes the detail list and request 2
		// reloads the comments.
		if (resultCode == RESULT_OK && mOsdHdrDetailFragment != null) {
			switch (requestCode) {
				case NEW_DETAIL_REQUEST:
					mOsdDtlListFragment.refreshListAndParent();
					break;
				case NEW_COMMENT_REQUEST:
					mCommentListFragment.loadComments(true);
					break;
			}
		}
	}

	/**
	 * A Background task to retrieve details about the current movement.
	 * 
	 */
	private class GetCurrentMovementTask extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(
					CarrierDriverOsdHdrDetailsActivity.this, "",
					"Getting current movement details", true);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// Loads the current PIN's movement; the first parsed movement is kept in sMovementRow
			// for prefilling a new header.
			String moveId = PINUtil.getMoveIDForPIN(PINUtil.getCurrentPIN());
			String body = TmsHttpRequest.getWithCaching(
					getApplicationContext(), mUIHandler,
					"/movements/" + moveId, null);
			if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
				// Build list of movement details.
				MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
				List<RowMovement> moveList = parser.parseDataSet(body);
				if (!moveList.isEmpty()) {
					sMovementRow = moveList.get(0);
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			mProgressDialog.dismiss();
			if (!b) {
				Toast.makeText(CarrierDriverOsdHdrDetailsActivity.this,
						"Could not get current movement details.",
						Toast.LENGTH_SHORT).show();
			} else {
				// Runs the Info fragment's prefill now that sMovementRow is set; on failure only
				// the toast is shown here.
				mOsdHdrDetailFragment.setupEdit();
			}
		}
	}
}
