package com.tms.android.lib.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ItemListAdapter;
import com.tms.android.lib.parsers.AddressStringParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements raw Comparable, so compareTo casts its argument to RowStop and throws
 * ClassCastException for any other type.
 */
public class RowStop extends TableRow implements Geocodable, Comparable {

	// Begin TableRow methods
	// -------------------------------------------------------------------------------------------

	private String mOverrideLabel = null;

	/**
	 * @see Geocodable#getAddr1()
	 * @return address1
	 */
	@Override
	public String getAddr1() {
		// The street address is kept under the key "address"; clearLocationDetails and the
		// grouping key use the same key.
		return getString("address");
	}

	/**
	 * @see Geocodable#getAddr2()
	 * @return address2
	 */
	@Override
	public String getAddr2() {
		return getString("address2");
	}

	/**
	 * @see Geocodable#getCity()
	 * @return city
	 */
	@Override
	public String getCity() {
		// The city is kept under "city_name", the same key that setCSZSearchParams writes, so
		// parsed search values match stored ones.
		return getString("city_name");
	}

	/**
	 * @see Geocodable#getState()
	 * @return state
	 */
	@Override
	public String getState() {
		return getString("state");
	}

	/**
	 * @see Geocodable#getZip()
	 * @return zip
	 */
	@Override
	public String getZip() {
		return getString("zip_code");
	}

	/**
	 * @see Geocodable#getLatitude()
	 * @return latitude
	 */
	@Override
	public String getLatitude() {
		return getString("latitude");
	}

	/**
	 * @see Geocodable#getLongitude()
	 * @return longitude
	 */
	@Override
	public String getLongitude() {
		return getString("longitude");
	}

	/**
	 * @see Geocodable#setLatitude(String)
	 * @param latitude value to set
	 */
	@Override
	public void setLatitude(String latitude) {
		put("latitude", latitude);
	}

	/**
	 * @see Geocodable#setLongitude(String)
	 * @param longitude value to set
	 */
	@Override
	public void setLongitude(String longitude) {
		put("longitude", longitude);
	}

	/**
	 * Returns a combined City, State and Zip
	 * @return CSZ represented by a String
	 */
	public String getCityStateZip() {
		StringBuilder sb = new StringBuilder();
		// State is printed only when a city is present. For example, "Dayton", "OH", "45402" gives
		// "Dayton, OH 45402"; with no city only "45402" is left; with no zip the result ends in a
		// trailing space.
		if (!Util.isEmptyString(getCity())) {
			sb.append(getCity()).append(", ").append(getState()).append(" ");
		}
		if (!Util.isEmptyString(getZip())) {
			sb.append(String.valueOf(getZip()));
		}
		return sb.toString();
	}

	/**
	 * Returns the descriptive label of the record
	 * @see TableRow#getLabel()
	 * @return label
	 */
	@Override
	public String getLabel() {
		// A label set through setLabel wins; otherwise the label is rebuilt from the current
		// fields on each call.
		return mOverrideLabel != null ? mOverrideLabel : getCodeAndName();
	}

	/**
	 * Sets the descriptive label of the record
	 * @see TableRow#setLabel(String)
	 * @param label the label to set
	 */
	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	/**
	 * Returns a human-readable code and name as a string
	 * <p>Uses null-safe operations so this will always return a string
	 * @return the code and name as a string
	 */
	public String getCodeAndName() {
		StringBuilder val = new StringBuilder();
		// For example, location "123" and name "Warehouse" give "123 : Warehouse". With no name
		// the separator is still appended ("123 : "), and with neither field the result is "".
		if (!Util.isEmptyString(getString("location_id"))) {
			val.append(getString("location_id")).append(" : ");
		}
		if (!Util.isEmptyString(getString("location_name"))) {
			val.append(getString("location_name"));
		}
		return val.toString();
	}

	@Override
	public String toString() {
		// Builds three lines: the type description and location name, then city/state/zip, then
		// the status description and any actual arrival time.
		StringBuilder sb = new StringBuilder();

		sb.append(getString("__typeDescr")).append(": ");

		if (!Util.isEmptyString(getString("location_name"))) {
			sb.append(getString("location_name"));
		}

		sb.append("\n");
		sb.append(getCityStateZip());

		sb.append("\n");
		sb.append(getString("__statusDescr")).append(" ");
		Date dateTime = getDate("actual_arrival");
		// Without an arrival date the last line ends with the status and a space.
		if (dateTime != null) {
			sb.append(getDateTimeAsString("actual_arrival"));
		}

		return sb.toString();
	}

	/**
	 *
	 * @param params to add the CSZ to
	 * @param fieldPrefix optional prefix for the parameter names
	 * @param csz data to parse into parts
	 * @return updated set of parameters
	 */
	public static HashMap<String, String> setCSZSearchParams(HashMap<String, String> params, String fieldPrefix, String csz) {
		// If the parser returns null, params is returned unchanged. Only components the parser
		// found are written, so old entries for the others stay. A prefix such as "dest_" turns
		// "city_name" into "dest_city_name"; an empty or null prefix leaves the bare names.
		Map<AddressStringParser.AddressComponent, String> results = AddressStringParser.parseAddress(csz);
		if (results != null) {
			if (results.containsKey(AddressStringParser.AddressComponent.CITY)) {
				params.put(Util.isEmptyString(fieldPrefix) ? "city_name" : fieldPrefix + "city_name",
						results.get(AddressStringParser.AddressComponent.CITY));
			}
			if (results.containsKey(AddressStringParser.AddressComponent.STATE)) {
				params.put(Util.isEmptyString(fieldPrefix) ? "state" : fieldPrefix + "state",
						results.get(AddressStringParser.AddressComponent.STATE));
			}
			if (results.containsKey(AddressStringParser.AddressComponent.ZIP)) {
				params.put(Util.isEmptyString(fieldPrefix) ? "zip_code" : fieldPrefix + "zip_code",
						results.get(AddressStringParser.AddressComponent.ZIP));
			}
		}

		return params;
	}

	// Begin RowStop specific methods
	// -------------------------------------------------------------------------------------------

	private static final String[] GROUPED_FIELDS = new String[] {
			"stop_type", // PU,SO,DA,etc
			"address", // First part of (street) address: "123 Elm St"
			"address2", // Second part of (street) address: "#405"
			"city_name",
			"state",
			"zip_code",
	}; // @see #buildGroupingKey()


	/**
	 * Returns a textual description of the stop's current status
	 * @return "Available" or "Cleared"
	 */
	public String getStatusDescription() {
		// The constant comes first so a null status does not throw; any status other than "A",
		// null included, is described as "Cleared".
		return "A".equals(getStatus()) ? "Available" : "Cleared";
	}

	/**
	 * @return the stop status
	 */
	public String getStatus() {
		return getString("status");
	}

	/**
	 * Makes a clone of the row
	 * @see TableRow#clone()
	 */
	@Override
	public Object clone() {
		RowStop rowF = new RowStop();
		if (mDataFormatter != null) {
			rowF.mDataFormatter = mDataFormatter;
		}
		if (!Util.isEmptyString(getTableName())) {
			rowF.setTableName(getTableName());
		}
		if (!Util.isEmptyString(getPrimaryKeyField())) {
			rowF.setPrimaryKeyField(getPrimaryKeyField());
		}
		if (!Util.isEmptyString(getDescriptionField())) {
			rowF.setDescriptionField(getDescriptionField());
		}
		// Values are copied entry by entry. Child rows go in by putAll, so the clone and the
		// original share the same child list objects.
		rowF.getValues().putAll(getValues());

		if (getChildRows().size() > 0) {
			rowF.getChildRows().putAll(getChildRows());
		}

		return rowF;
	}

	/**
	 * @return A stop update tag
	 */
	@Override
	public String getUpdateXml() {
		// The tag always starts with a fixed __name="stops" attribute. Keys that begin with "_"
		// are derived fields and are left out. Values are escaped through XmlHelper. Attribute
		// order follows HashMap iteration and is not fixed.
		StringBuilder sb = new StringBuilder("<stop ");
		HashMap<String, String> map = getValues();
		String tableName = "stops";
		sb.append("__name=\"").append(tableName).append("\" ");
		for (String aKey : map.keySet()) {
			if (!aKey.startsWith("_")) {
				sb.append(aKey)
						.append("=\"")
						.append(XmlHelper.protectSpecialCharacters(map.get(aKey)))
						.append("\" ");
			}
		}

		// The tag is self-closing when neither child list is present. Otherwise stop notes are
		// nested before reference numbers, and both entries must be ArrayList instances for the
		// casts to work.
		if (!getChildRows().containsKey("stopNotes") && !getChildRows().containsKey("referenceNumbers")) {
			sb.append(" /> ");
		} else {
			sb.append("> ");
			if (getChildRows().containsKey("stopNotes")) {
				ArrayList<TableRow> stopNotes = (ArrayList<TableRow>) getChildRows().get("stopNotes");
				for (TableRow r : stopNotes) {
					sb.append(r.getUpdateXml());
				}
			}
			if (getChildRows().containsKey("referenceNumbers")) {
				ArrayList<TableRow> referenceNumbers = (ArrayList<TableRow>) getChildRows().get("referenceNumbers");
				for (TableRow r : referenceNumbers) {
					sb.append(r.getUpdateXml());
				}
			}
			sb.append("</stop> ");
		}

		return sb.toString();
	}

	@Override
	public int compareTo(@NonNull Object arg) {
		RowStop tr = (RowStop) arg;
		Date thisDate = getDate("sched_arrive_early");
		Date argDate = tr.getDate("sched_arrive_early");
		// Stops with no early arrival date sort after dated ones. For example, a null date
		// compared with a set one gives 1, so the null stop goes later; two nulls count as equal.
		return thisDate == null ? (argDate == null ? 0 : 1) :
				argDate == null ? -1 :
						thisDate.compareTo(argDate);
	}

	public RowCity getRowCity() {
		// Builds a fresh RowCity from this stop's fields; the state code is stored as "state_id"
		// on the city row.
		RowCity rowCity = new RowCity();
		rowCity.setString("id", getString("city_id"));
		rowCity.setString("state_id", getState());
		rowCity.setString("zip_code", getZip());
		rowCity.setString("name", getCity());
		return rowCity;
	}

	public static RowStop getDefaultNewStop() {
		RowStop rowStop = new RowStop();
		// Status "A" is paired with its "Available" description so that getStatusDescription and
		// isAvailable agree on a new stop; "__name" matches the table name used in the update tag.
		rowStop.setString("status", "A");
		rowStop.setString("__statusDescr", "Available");
		rowStop.setString("driver_load_unload", "N");
		rowStop.setString("appt_required", "N");
		rowStop.setString("confirmed", "N");
		rowStop.setBoolean("late_eta_colorcode", false);
		rowStop.setString("__name", "stops");
		return rowStop;
	}

	public void clearLocationDetails() {
		// Fields are set to empty strings rather than removed. The keys stay in the map, so they
		// are still sent as empty attributes in getUpdateXml.
		setString("address", "");
		setString("city_id", "");
		setString("city_name", "");
		setString("contact_name", "");
		setString("edi_loc", "");
		setString("location_id", "");
		setString("location_name", "");
		setString("phone", "");
		setString("state", "");
		setString("zip_code", "");
		setString("zone_id", "");
	}

	public String getId() {
		return getString("id");
	}

	public RowOrders getStopOrder(RowMovement rowMovement) {
		Log.d(Util.getTag(), "RowStop.getStopOrder() called with: rowMovement = [" + rowMovement + "]");
		// Returns null when there is no movement, the movement has no order list, or no order's id
		// equals this stop's order_id; otherwise the first match in a linear scan is returned.
		if (rowMovement == null) return null;
		List<RowOrders> orders = rowMovement.getOrders();
		Log.d(Util.getTag(), "getStopOrder: orderList = [" + orders + "]");
		if (orders != null) {
			for (RowOrders order : orders) {
				if (order.getString("id").equals(getOrderId())) {
					return order;
				}
			}
		}
		return null;
	}

	public RowFreightGroup getFreightGroup(RowMovement rowMovement) {
		RowOrders stopOrder = getStopOrder(rowMovement);
		// The null from getStopOrder is passed on rather than dereferenced.
		return stopOrder != null ? stopOrder.getFreightGroup() : null;
	}

	public boolean isDeparture() {
		return getString("stop_type").equals("BT");
	}

	public boolean isReturn() {
		return getString("stop_type").equals("ET");
	}

	public String getLocationId() {
		return getString("location_id");
	}

	public String getGroupingKey() {
		// Reads a stored key; it is not recomputed here. buildGroupingKey is what produces the
		// value.
		return getString("__groupingKey");
	}

	public String getHub() {
		return getString("hub");
	}

	public String getLocationName() {
		return getString("location_name");
	}

	public String getContactName() {
		return getString("contact_name");
	}

	public String getContactPhone() {
		return getString("phone");
	}

	public Date getSchedArriveEarly() {
		return getDate("sched_arrive_early");
	}

	public Date getSchedArriveLate() {
		return getDate("sched_arrive_late");
	}

	public Date getActualArrival() {
		return getDate("actual_arrival");
	}

	public void setActualArrival(Date date) {
		setDateTime("actual_arrival", date);
	}

	public Date getActualDeparture() {
		return getDate("actual_departure");
	}

	public void setActualDeparture(Date date) {
		setDateTime("actual_departure", date);
	}

	public String getPoNumber() {
		return getString("ponum");
	}


	public int getCases() {
		return getInt("cases");
	}

	public BigDecimal getWeight() {
		return getDecimal("weight");
	}

	public int getPallets() {
		return getInt("pallets_picked_up");
	}

	public String getDriverUnload() {
		return getString("driver_load_unload");
	}

	public String getDriverUnloadDescription() {
		return getString("__loadUnloadDescr");
	}

	public String getStopDistance() {
		return getString("move_dist_from_previous");
	}

	public String getDirections() {
		return getString("__directions");
	}

	public String getUnloadingInstructions() {
		return getString("__unloadingInstructions");
	}

	public String getLoadingInstructions() {
		return getString("__loadingInstructions");
	}

	public String getOrderId() {
		return getString("order_id");
	}

	public String getStopType() {
		return getString("stop_type");
	}

	public String getStopTypeDescription() {
		return getString("__typeDescr");
	}

	public String getOperationalStatusDescription() {
		return getString("__operationalStatusDescr");
	}

	public boolean isApptRequired() {
		return getBoolean("appt_required");
	}

	public List<String> getDriverStopNoteComments() {
		List<String> notes = null;
		// Returns null when there is no stopNotes child at all, but an empty list when notes exist
		// and none match. Only comment types "DC" and "HC" are kept, and the "" defaults keep
		// equals and add from seeing null.
		if (getChildRows().containsKey("stopNotes")) {
			notes = new ArrayList<>();
			List<TableRow> childRows = (ArrayList<TableRow>) getChildRows().get("stopNotes");
			for (TableRow row : childRows) {
				String type = row.getString("comment_type", "");
				if (type.equals("DC") || type.equals("HC")) {
					notes.add(row.getString("comments", ""));
				}
			}
		}
		return notes;
	}

	public List<ItemListAdapter.Item> getReferenceNumbers() {
		List<ItemListAdapter.Item> references = null;
		// Only rows with send_to_driver "Y" are listed. For example, qualifier "PO", number
		// "5541", weight 120.5 and 3 pieces give text "PO - 5541" and subtext "Weight: 120.5
		// Pieces: 3".
		if (getChildRows().containsKey("referenceNumbers")) {
			references = new ArrayList<>();
			List<TableRow> childRows = (ArrayList<TableRow>) getChildRows().get("referenceNumbers");
			for (TableRow row : childRows) {
				if (row.getString("send_to_driver", "").equals("Y")) {
					String qualifier = row.getString("reference_qual");
					String number = row.getString("reference_number");
					String text = qualifier + " - " + number;

					BigDecimal weight = row.getDecimal("weight", null);
					// -1 marks an absent piece count, and a null weight marks an absent weight;
					// either part is then left out of the subtext.
					int pieces = row.getInt("pieces", -1);
					String subtext = (weight == null ? "" : "Weight: " + weight.toPlainString()) + (pieces == -1 ? "" : " Pieces: " + String.valueOf(pieces));
					// Trimming removes the leading space of " Pieces: 3" when there is no weight.
					ItemListAdapter.Item item = new ItemListAdapter.Item(text.trim(), subtext.trim());
					references.add(item);
				}
			}
		}
		return references;
	}

	public boolean isCleared() {
		return getStatus().equals("D");
	}

	public boolean isAvailable() {
		return getStatus().equals("A");
	}

	/**
	 * @return {@code true} for: PU, PC, PA, SP or AP, else {@code false}
	 */
	public boolean isPickup() {
		// The non-short-circuit | evaluates all five comparisons, but the boolean result is the
		// same as with ||.
		return getStopType().equals("PU")
			| getStopType().equals("PC")
			| getStopType().equals("PA")
			| getStopType().equals("SP")
			| getStopType().equals("AP");
	}

	/**
	 * @return {@code true} for: SO, DA, DC, SD or AD, else {@code false}
	 */
	public boolean isDelivery() {
		return getStopType().equals("SO")
			| getStopType().equals("DA")
			| getStopType().equals("DC")
			| getStopType().equals("SD")
			| getStopType().equals("AD");
	}

	public boolean isOffered() {
		// Case-insensitive; a null description gives false rather than throwing.
		return "Offered".equalsIgnoreCase(getOperationalStatusDescription());
	}

	public String getDoorNumber() {
		// "N/A" is returned when no door number is stored.
		return getString("__doorNumber", "N/A");

	}

	public String getDestinationPro() {
		// The parts are joined without empty checks, so missing destination fields still leave the
		// ", " and " " separators.
		return getDestinationCity() + ", " + getDestinationState() + " " + getDestinationZip();
	}

	private String getDestinationCity() {
		return getString("__destinationCity");
	}

	private String getDestinationState() {
		return getString("__destinationState");
	}

	public String getDestinationZip() {
		return getString("__destinationZip");
	}

	public String getLTLStopStatus() {
		// The latest stage reached wins: departed, then completed, then started, then arrived,
		// falling back to the server's operational description.
		String status;
		if (hasDeparted()) {
			status = "Departed";
		} else if (hasCompleted()) {
			status = "Completed";
		} else if (hasStarted()) {
			status = "Started";
		} else if (hasArrived()) {
			status = "Arrived";
		} else {
			status = getOperationalStatusDescription();
		}
		return status;
	}

	public boolean canAcceptOffer(Context context) {
		// Accept and decline use the same rule: a network connection and an offered stop.
		return Util.isNetworkConnected(context) && isOffered();
	}

	public boolean canDeclineOffer(Context context) {
		return Util.isNetworkConnected(context) && isOffered();
	}


	// Begin Stop Arrival Actions
	// -------------------------------------------------------------------------------------------

	public boolean hasArrived() {
		// Either the flag or a recorded arrival date counts as arrived, but an offered stop never
		// reports arrived.
		return (getBoolean("__hasArrived") || getActualArrival() != null) && !isOffered();
	}

	public boolean canArrive() {
		return !hasArrived() && !isOffered();
	}


	// Begin Stop Failure Actions
	// -------------------------------------------------------------------------------------------

	public boolean hasFailed() {
		return getBoolean("__hasFailed");
	}

	public boolean canFail() {
		// Failing is blocked once the stop has completed or departed, so a failure can only be
		// recorded before either of them.
		return !hasFailed() && !hasCompleted() && !hasDeparted() && !isOffered();
	}


	// Begin Stop Started Actions
	// -------------------------------------------------------------------------------------------

	private boolean hasStarted() {
		// Only delivery stops can be started; pickups go straight from arrived to complete.
		return isDelivery() && getBoolean("__hasStarted");
	}

	public Date getStartedDate() {
		// The stored date is returned only while hasStarted holds, so a pickup always gives null.
		return hasStarted() ? getDate("__startedDate") : null;
	}

	public boolean canStart() {
		return isDelivery() && hasArrived() && !hasStarted() && !isOffered();
	}


	// Begin Stop Completed Actions
	// -------------------------------------------------------------------------------------------

	private boolean hasCompleted() {
		return getBoolean("__hasCompleted");
	}

	public Date getCompletedDate() {
		return hasCompleted() ? getDate("__completedDate") : null;
	}

	public boolean canComplete() {
		// && binds tighter than ||, so this reads as (pickup and arrived) or (delivery and
		// started), and the trailing conditions then apply to both.
		return (isPickup() && hasArrived() || isDelivery() && hasStarted()) && !hasCompleted() && !hasDeparted() && !isOffered();
	}


	// Begin Stop Departed Actions
	// -------------------------------------------------------------------------------------------

	public boolean hasDeparted() {
		// Unlike hasArrived, departure is not masked for offered stops.
		return getBoolean("__hasDeparted") || getActualDeparture() != null;
	}

	public boolean canDepart() {
		// A stop may depart only after it has arrived and either completed or failed, and only
		// once.
		return (hasCompleted() || hasFailed()) && !hasDeparted() && hasArrived() && !isOffered();
	}


	// Begin Static Methods for Grouping Stops by Location
	// -------------------------------------------------------------------------------------------

	/**
	 * @see #buildGroupingKey(RowStop)
	 */
	public String buildGroupingKey() {
		return buildGroupingKey(this);
	}

	/**
	 * Method for building a case-insensitive grouping key for a stop
	 * <p>This is the <strong>ONLY WAY</strong> the key should be built.
	 * @param stop
	 * @return A standard grouping key
	 */
	public static String buildGroupingKey(RowStop stop) {
		// The initial capacity assumes about 25 characters per field (150 in all); the builder
		// grows if more are needed.
		final StringBuilder keyBuilder = new StringBuilder(25 * GROUPED_FIELDS.length);
		for (final String field : GROUPED_FIELDS) {
			// Whitespace is dropped and letters are uppercased, and fields are joined with no
			// separator. For example, "PU", "123 Elm St", "", "Dayton", "oh", "45402" give
			// "PU123ELMSTDAYTONOH45402". The "" default stops a missing field from adding
			// anything.
			for (char aChar : stop.getString(field, "").toCharArray()) {
				if (!Character.isWhitespace(aChar)) {
					if (Character.isLowerCase(aChar)) aChar = Character.toUpperCase(aChar);
					keyBuilder.append(aChar);
				}
			}
		}
		return keyBuilder.toString();
	}
}
