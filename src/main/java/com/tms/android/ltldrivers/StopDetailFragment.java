/*
 * Shows the full detail of one stop: location, contact, schedule, freight counts, order references
 * and instructions, all read from the RowStop and RowMovement passed in the fragment's arguments.
 * onCreateView binds the views, reads both objects and fills the rows. It shows or hides some rows
 * depending on whether the movement is LTL and whether the stop type is "D". Stop notes and
 * reference numbers come from the RowStop when it already holds them. Otherwise a
 * DispatchCommentTask or ReferenceNumberTask fetches them from the server off the main thread and
 * sets the list adapter in onPostExecute. Both tasks read the mRowStop field, so it has to be set
 * before either task is executed.
 */
package com.tms.android.ltldrivers;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ItemListAdapter;
import com.tms.android.lib.adapters.StringListAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.ReferenceNumberParser;
import com.tms.android.lib.parsers.StopNoteParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a single Stop detail screen, hosted by
 * {@link StopDetailActivity}.
 */
public class StopDetailFragment extends Fragment {
	/**
	 * These are the argument keys under which the hosting activity forwards the RowStop and
	 * RowMovement from its intent. onCreateView reads them back with the same keys, so both sides
	 * must use these constants.
	 */
	public static final String STOP = "stop";
	public static final String MOVEMENT = "movement";

	/**
	 * The fields are package-private and annotated so the binder class can assign them by id when
	 * ButterKnife.bind runs in onCreateView; they stay null until then.
	 */
	@Bind(R.id.tvLocationName)
	TextView mLocationName;

	@Bind(R.id.tvStopStatus)
	TextView mStopStatus;

	@Bind(R.id.tvLocationAddress)
	TextView mLocationAddress;

	@Bind(R.id.tvLocationAddress2)
	TextView mLocationAddress2;

	@Bind(R.id.tvLocationCSZ)
	TextView mLocationCSZ;

	@Bind(R.id.tvContactName)
	TextView mContactName;

	@Bind(R.id.tvContactPhone)
	TextView mContactPhone;

	@Bind(R.id.tvScheduled)
	TextView mScheduled;

	@Bind(R.id.tvArrival)
	TextView mArrival;

	@Bind(R.id.tvDeparture)
	TextView mDeparture;

	@Bind(R.id.tvProNumber)
	TextView mProNumber;

	@Bind(R.id.tvPieces)
	TextView mPieces;

	@Bind(R.id.tvWeight)
	TextView mWeight;

	@Bind(R.id.tvSpots)
	TextView mSpots;

	@Bind(R.id.tvUnloadLabel)
	TextView mDriverUnloadLabel;

	@Bind(R.id.tvUnload)
	TextView mDriverUnload;

	@Bind(R.id.tvCommodity)
	TextView mCommodity;

	@Bind(R.id.tvBOL)
	TextView mBOL;

	@Bind(R.id.tvConsigneeRef)
	TextView mConsigneeRef;

	@Bind(R.id.tvTrailerTemp)
	TextView mTrailerTemp;

	@Bind(R.id.tvStopDistance)
	TextView mStopDistance;

	@Bind(R.id.tvMoveDistance)
	TextView mMoveDistance;

	@Bind(R.id.tvMoveDistanceLabel)
	TextView mMoveDistanceLabel;

	@Bind(R.id.tvDirections)
	TextView mDirections;

	/**
	 * The label is a separate view so it can be hidden together with the instructions for stops
	 * whose type is not "D".
	 */
	@Bind(R.id.tvUnloadingInstructionsLabel)
	TextView mUnloadingInstructionsLabel;

	@Bind(R.id.tvUnloadingInstructions)
	TextView mUnloadingInstructions;

	@Bind(R.id.stopNotesList)
	RecyclerView mStopNotesList;

	@Bind(R.id.referenceNumberList)
	RecyclerView mReferenceNumberList;

	/**
	 * A single formatter serves every date row filled in onCreateView.
	 */
	private DataFormatter mDataFormatter = new DataFormatter();

	/**
	 * Set in onCreateView from the arguments and read later by both background tasks to build
	 * their request paths.
	 */
	private RowStop mRowStop;

	public StopDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the options menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stop_detail, container, false);
		// Binding has to come before any access to the annotated fields below, because they are
		// null until it runs.
		ButterKnife.bind(this, rootView);

		mRowStop = (RowStop)getArguments().getSerializable(STOP);
		final RowMovement parentMovement = (RowMovement)getArguments().getSerializable(MOVEMENT);

		// Each list needs a layout manager before it can show items; both use a vertical linear
		// layout with divider lines between rows.
		mStopNotesList.setLayoutManager(new LinearLayoutManager(getActivity()));
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		mStopNotesList.addItemDecoration(itemDecoration);
		mReferenceNumberList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mReferenceNumberList.addItemDecoration(itemDecoration);

		// Show the detail.
		if (parentMovement != null && mRowStop != null) {
			// Looks up the order this stop belongs to within the movement. The order is read
			// further down for commodity, BOL, consignee reference and trailer temperature.
			RowOrders parentOrder = mRowStop.getStopOrder(parentMovement);

			List<String> stopNotes = mRowStop.getDriverStopNoteComments();

			// A null list means the notes were not loaded with the stop, so they are fetched
			// asynchronously and the list stays empty until the task finishes. An empty but
			// non-null list is shown as it is, with no request.
			if (stopNotes == null)
				new DispatchCommentTask().execute();
			else
				mStopNotesList.setAdapter(new StringListAdapter(stopNotes));

			List<ItemListAdapter.Item> refNumbers = mRowStop.getReferenceNumbers();

			// Follows the same rule as the notes: null starts a server fetch, and any other list
			// is shown directly.
			if (refNumbers == null)
				new ReferenceNumberTask().execute();
			else
				mReferenceNumberList.setAdapter(new ItemListAdapter(refNumbers));

			mLocationName.setText(mRowStop.getLocationName());

			mLocationAddress.setText(mRowStop.getAddr1());
			mLocationAddress2.setText(mRowStop.getAddr2());

			// Hides the second address line entirely when it is empty, so no blank row remains.
			if (Util.isEmptyString(mRowStop.getAddr2()))
				mLocationAddress2.setVisibility(View.GONE);

			mLocationCSZ.setText(mRowStop.getCityStateZip());

			mContactName.setText(mRowStop.getContactName());
			mContactPhone.setText(mRowStop.getContactPhone());

			// The dial listener is attached only when a phone number was shown; with an empty
			// phone the view does nothing on tap.
			if (!mContactPhone.getText().toString().isEmpty()) {
				mContactPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Reads the text at click time and opens the dialer with the number
							// prefilled rather than placing the call. The catch covers devices
							// that have no app for ACTION_DIAL.
							getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContactPhone.getText().toString())));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), "No phone application found", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			// With a late bound, the schedule shows a window: the early and late times joined
			// through the dash_seperator format. Without a late bound, only the early time is
			// shown.
			if (mRowStop.getSchedArriveLate() != null) {
				mScheduled.setText(getString(R.string.dash_seperator, mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true),
					mDataFormatter.dateOutConvert(mRowStop.getSchedArriveLate(), false, true)));
			} else {
				mScheduled.setText(mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true));
			}

			mArrival.setText(mDataFormatter.dateOutConvert(mRowStop.getActualArrival(), false, true));
			mDeparture.setText(mDataFormatter.dateOutConvert(mRowStop.getActualDeparture(), false, true));

			RowFreightGroup rowFreightGroup = mRowStop.getFreightGroup(parentMovement);

			// When the movement has no freight group for this stop, pieces, weight and spots all
			// read "0".
			mPieces.setText(rowFreightGroup != null ? String.valueOf(rowFreightGroup.getPieces()) : "0");
			mWeight.setText(rowFreightGroup != null ? String.valueOf(rowFreightGroup.getWeight()) : "0");
			mSpots.setText(rowFreightGroup != null ? String.valueOf(rowFreightGroup.getSpots()) : "0");

			// With no commodity code the row keeps the layout's default text; otherwise the code
			// and its description are joined.
			if (!Util.isEmptyString(parentOrder.getCommodity())) {
				mCommodity.setText(getString(R.string.dash_seperator, parentOrder.getCommodity(), parentOrder.getCommodityDescription()));
			}

			mBOL.setText(parentOrder.getBOL());
			mConsigneeRef.setText(parentOrder.getConsigneeRef());

			mTrailerTemp.setText(getString(R.string.dash_seperator, parentOrder.getTempMin(), parentOrder.getTempMax()));

			// LTL movements show the operational status next to the status, plus the PRO number,
			// and hide the driver unload and move distance rows. Other movements show move
			// distance and driver unload, and hide the PRO number.
			if (parentMovement.isLTL()) {
				mStopStatus.setText(getString(R.string.paren_seperator, mRowStop.getStatusDescription(),
					mRowStop.getOperationalStatusDescription()));
				// Without a freight group the PRO view keeps its default text but stays visible.
				if (rowFreightGroup != null)
					mProNumber.setText(rowFreightGroup.getProNumber());

				mDriverUnloadLabel.setVisibility(View.GONE);
				mDriverUnload.setVisibility(View.GONE);

				mMoveDistanceLabel.setVisibility(View.GONE);
				mMoveDistance.setVisibility(View.GONE);
			} else {
				mStopStatus.setText(mRowStop.getStatusDescription());
				mProNumber.setVisibility(View.GONE);

				mMoveDistance.setText(parentMovement.getMoveDistance());

				// Driver unload is filled only when a code is present; otherwise its label and
				// value stay visible with default text.
				if (!Util.isEmptyString(mRowStop.getDriverUnload()))
					mDriverUnload.setText(getString(R.string.dash_seperator, mRowStop.getDriverUnload(), mRowStop.getDriverUnloadDescription()));
			}

			mStopDistance.setText(mRowStop.getStopDistance());

			mDirections.setText(mRowStop.getDirections());

			// Only stops of type "D" show unloading instructions; every other type hides both the
			// label and the text.
			if (mRowStop.getStopType().equals("D")) {
				mUnloadingInstructions.setText(mRowStop.getUnloadingInstructions());
			} else {
				mUnloadingInstructionsLabel.setVisibility(View.GONE);
				mUnloadingInstructions.setVisibility(View.GONE);
			}
		}

		// The root view is returned even when an argument was missing and nothing was filled.
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_bill_of_lading, menu);

		for (int id = 0; id < menu.size(); id++) {
			MenuItem menuItem = menu.getItem(id);
			switch (menuItem.getItemId()) {
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Stop actions are consumed here without further handling
		if (id == R.id.action_mark_arrived
				|| id == R.id.action_report_service_failure
				|| id == R.id.action_start_delivery
				|| id == R.id.action_complete_delivery
				|| id == R.id.action_mark_departed) {
			return true;
		}

		// Any other item falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the stop's notes on a background thread and keeps only those whose comment_type is
	 * "DC" or "HC". A new instance is created for each run, because an AsyncTask executes only
	 * once.
	 */
	private class DispatchCommentTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled by doInBackground and read by onPostExecute on the main thread; AsyncTask orders
		 * those two calls, so no locking is needed.
		 */
		private List<String> mListNotes;

		public DispatchCommentTask() {
			mListNotes = new ArrayList<>();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... parms) {
			HttpRequest httpRequest;
			String stopId;

			try {
				// The id is URL-encoded so characters such as spaces or slashes cannot break the
				// path. If encoding throws, the raw id is used instead.
				stopId = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
			} catch (Exception e) {
				stopId = mRowStop.getString("id");
			}

			try {
				httpRequest = TmsHttpRequest.get(getActivity().getApplicationContext(), "/stops/" + stopId + "/stopNotes", null);

				// An empty body returns false, so onPostExecute sets no adapter and the list stays
				// blank. A non-empty body with no matching rows returns true and shows an empty
				// list.
				if (!httpRequest.isBodyEmpty()) {
					StopNoteParser stopNoteParser = new StopNoteParser();
					List<TableRow> listRawData = stopNoteParser.parseDataSet(httpRequest.body());

					for (TableRow rawData : listRawData) {
						// The "" default keeps rows without a comment_type from matching. A
						// matching row without comments still adds an empty line.
						if (rawData.getString("comment_type", "").equals("DC") || rawData.getString("comment_type", "").equals("HC")) {
							mListNotes.add(rawData.getString("comments", ""));
						}
					}

					return true;
				}
				else {
					return false;
				}
			} catch (Exception e) {
				// Any failure, whether network or parsing, is logged and handled like an empty
				// body.
				Log.e(Util.getTag(), "Unable to get dispatch comments", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean isSuccess) {
			// Runs on the main thread, where the RecyclerView may be changed.
			if (isSuccess) {
				mStopNotesList.setAdapter(new StringListAdapter(mListNotes));
			}
		}
	}

	/**
	 * Follows the same flow as the notes task, but for reference numbers marked for the driver,
	 * each turned into one display line.
	 */
	private class ReferenceNumberTask extends AsyncTask<Void, Void, Boolean> {
		private List<String> mReferenceNumbers;

		public ReferenceNumberTask() {
			mReferenceNumbers = new ArrayList<>();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... parms) {
			HttpRequest httpRequest;
			String stopId;

			try {
				stopId = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
			} catch (Exception e) {
				stopId = mRowStop.getString("id");
			}

			try {
				httpRequest = TmsHttpRequest.get(getActivity().getApplicationContext(), "/stops/" + stopId + "/referenceNumbers", null);

				if (!httpRequest.isBodyEmpty()) {
					ReferenceNumberParser referenceNumberParser = new ReferenceNumberParser();
					List<TableRow> listRawData = referenceNumberParser.parseDataSet(httpRequest.body());
					String refText;

					for (TableRow rawData : listRawData) {
						// Only rows whose send_to_driver is "Y" are kept.
						if (rawData.getString("send_to_driver", "").equals("Y")) {
							// Each line starts as qualifier description, " - ", reference number.
							// For example, a weight of 12.50 and 3 pieces give "<descr> -
							// <number>, Weight = 12.50, Pieces = 3".
							refText = rawData.getString("__referenceQualDescr") + " - " + rawData.getString("reference_number");

							// The null default means a row without a weight adds no weight part.
							// toPlainString keeps large values out of exponent notation such as
							// 1E+3.
							BigDecimal weight = rawData.getDecimal("weight", null);
							if (weight != null)
								refText += ", Weight = " + weight.toPlainString();

							// -1 is the default passed in, so a row with no pieces, or with pieces
							// equal to -1, adds no pieces part.
							int piece = rawData.getInt("pieces", -1);
							if (piece != -1)
								refText += ", Pieces = " + String.valueOf(piece);

							mReferenceNumbers.add(refText);
						}
					}

					return true;
				}
				else {
					return false;
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get reference numbers", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean isSuccess) {
			if (isSuccess) {
				// Shows the built lines as plain strings, one row each.
				mReferenceNumberList.setAdapter(new StringListAdapter(mReferenceNumbers));
			}
		}
	}
}
