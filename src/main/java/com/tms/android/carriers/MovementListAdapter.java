package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.parsers.MovementParser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Renders the carrier's active moves (MovementsListActivity, "My Loads") in driver_load_listrow
 * cards. Tapping a card fetches the move (/movements/{id}) and opens its details: the carrier
 * driver screen when the move is tracked by a carrier driver (br_vendor "C" with a
 * br_tracking_id), otherwise drivers.MoveDetailsActivity, as MovementsListActivity does for a
 * single move.
 */
public class MovementListAdapter extends RecyclerView.Adapter<MovementListAdapter.ViewHolder> {
	private final Context mContext;
	private final List<RowMovement> mMovements;
	/**
	 * Created on the main thread with the adapter; getWithCaching posts its cache warnings here.
	 */
	private final Handler mUiHandler = new Handler();

	public MovementListAdapter(Context context, List<RowMovement> movements) {
		mContext = context;
		mMovements = movements;
	}

	@Override
	public int getItemCount() {
		return mMovements.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_load_listrow, parent, false);
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		RowMovement move = mMovements.get(position);

		viewHolder.orderId.setText(move.getManifestId());

		// The status description, or the first order's status when the code is not listed.
		String[] statusDescrs = mContext.getResources().getStringArray(R.array.movement_status);
		int statusIndex = move.getStatusIndex(mContext.getResources());
		if (statusIndex >= 0 && statusIndex < statusDescrs.length && !Util.isEmptyString(statusDescrs[statusIndex])) {
			viewHolder.orderStatus.setText(statusDescrs[statusIndex]);
		} else {
			viewHolder.orderStatus.setText(move.getFirstOrderStatus());
		}

		RowStop origin = move.getOriginStop();
		viewHolder.scheduledArrival.setText(origin != null ? origin.getDateMilTimeAsString("sched_arrive_early") : "");
		viewHolder.origin.setText(origin != null ? origin.getCityStateZip() : "");
		viewHolder.originStopType.setText(origin != null ? origin.getString("__typeDescr") : "");

		RowStop destination = move.getDestinationStop();
		viewHolder.scheduledDelivery.setText(destination != null ? destination.getDateMilTimeAsString("sched_arrive_early") : "");
		viewHolder.destination.setText(destination != null ? destination.getCityStateZip() : "");
		viewHolder.destStopType.setText(destination != null ? destination.getString("__typeDescr") : "");

		viewHolder.tractorId.setText(move.getTractor() != null ? move.getTractor().getId() : "");
		viewHolder.trailerId.setText(move.getTrailerIds());

		viewHolder.loadedLabel.setText("L".equalsIgnoreCase(move.getString("loaded"))
				? mContext.getString(R.string.loaded_label)
				: mContext.getString(R.string.empty_label));

		viewHolder.loadedDistance.setText(formatDistance(move.getString("move_distance"), move.getString("move_distance_um")));

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = viewHolder.getAdapterPosition();
				if (pos != RecyclerView.NO_POSITION) {
					new GetMovementTask().execute(mMovements.get(pos).getString("id"));
				}
			}
		});
	}

	/**
	 * A whole number and its unit, e.g. "125 MI"; "" without a distance, "Error" for the server's
	 * -1.
	 */
	private String formatDistance(String distance, String unitOfMeasure) {
		if (Util.isEmptyString(distance)) {
			return "";
		}
		try {
			BigDecimal value = new BigDecimal(distance);
			if (value.compareTo(new BigDecimal(-1)) == 0) {
				return "Error";
			}
			String unit = Util.isEmptyString(unitOfMeasure) ? "MI" : unitOfMeasure;
			return String.format(Locale.getDefault(), "%.0f", value) + " " + unit;
		} catch (NumberFormatException e) {
			Log.i(Util.getTag(), "MovementListAdapter: bad move_distance [" + distance + "]");
			return "";
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView orderId;
		final TextView orderStatus;
		final TextView scheduledArrival;
		final TextView origin;
		final TextView originStopType;
		final TextView scheduledDelivery;
		final TextView destination;
		final TextView destStopType;
		final TextView tractorId;
		final TextView loadedLabel;
		final TextView loadedDistance;
		final TextView trailerId;

		public ViewHolder(View convertView) {
			super(convertView);
			orderId = (TextView) convertView.findViewById(R.id.orderId);
			orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
			scheduledArrival = (TextView) convertView.findViewById(R.id.scheduledArrival);
			origin = (TextView) convertView.findViewById(R.id.origin);
			originStopType = (TextView) convertView.findViewById(R.id.originStopType);
			scheduledDelivery = (TextView) convertView.findViewById(R.id.scheduledDelivery);
			destination = (TextView) convertView.findViewById(R.id.destination);
			destStopType = (TextView) convertView.findViewById(R.id.destStopType);
			tractorId = (TextView) convertView.findViewById(R.id.tractorId);
			loadedLabel = (TextView) convertView.findViewById(R.id.loadedLabel);
			loadedDistance = (TextView) convertView.findViewById(R.id.loadedDistance);
			trailerId = (TextView) convertView.findViewById(R.id.trailerId);
		}
	}

	/**
	 * Fetches the full move and opens its details screen on the main thread.
	 */
	private class GetMovementTask extends AsyncTask<String, Void, Intent> {
		private ProgressDialog mProgressDialog;
		private String mMoveId;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Getting movement details", true);
		}

		@Override
		protected Intent doInBackground(String... params) {
			mMoveId = params[0];
			try {
				String xmlData = TmsHttpRequest.getWithCaching(mContext.getApplicationContext(), mUiHandler, "/movements/" + mMoveId, null);
				if (xmlData != null && xmlData.startsWith("<?xml")) {
					List<RowMovement> rowMovements = new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(xmlData);
					if (!rowMovements.isEmpty()) {
						RowMovement row = rowMovements.get(0);

						// A move whose carrier vendor is "C" (a carrier driver's move) opens the carrier
						// driver's screen, as MovementsListActivity does for a single move.
						String carrierVendor = row.getString("br_vendor", null);
						boolean hasCarrierDriver = "C".equals(carrierVendor);

						Intent intent;
						if (hasCarrierDriver) {
							intent = new Intent(mContext, CarrierDriverMoveDetailsActivity.class);
							intent.putExtra("oneManBand_flag", true);
						} else {
							intent = new Intent(mContext, MoveDetailsActivity.class);
						}
						intent.putExtra("movement", row);
						intent.putExtra("data", row);
						intent.putExtra("addStopEnabled", false);
						intent.putExtra("calledFromCarrier", true);
						return intent;
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get movement [" + mMoveId + "]", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Intent intent) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (intent != null) {
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext, "Could not get movement details.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
