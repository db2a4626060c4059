/*
 * Wraps EDI status rows. It gives typed access to child rows and error rows and turns search form
 * fields into the server's search keys. Event types are held as display strings in a resource
 * array and as codes in eventTypeDbValues, paired by position. The search builder, the spinner
 * index lookups and the codes all use that pairing. buildSearchXml moves customer fields under a
 * "customer." prefix and converts and encodes the rest before merging them back.
 */
package com.tms.android.models;

import android.content.res.Resources;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.TableRow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RowEdiStatus extends TableRow {
	/**
	 * Event type codes matched by position to the R.array.edi_status_event_type display strings,
	 * where position 0 is the empty code; both arrays must keep the same order and length.
	 */
	public static final String[] eventTypeDbValues = new String[] { "", "ST", "LC", "ET", "AP", "OH", "MC", "ML", "CL", "SU", "AS", "DS", "IN" };

	/**
	 * Child rows are fetched by key and cast, so a missing key gives null.
	 */
	public RowCustomer getCustomer() {
		return (RowCustomer) this.getChildRows().get("customer");
	}

	@SuppressWarnings("unchecked")
	public List<TableRow> getEdiOsd() {
		return (List<TableRow>) this.getChildRows().get("osd");
	}

	public TableRow getStatusProfile() {
		return (TableRow) this.getChildRows().get("profile");
	}

	@SuppressWarnings("unchecked")
	public List<TableRow> getBatchHistory() {
		return (List<TableRow>) this.getChildRows().get("batchHistoryRecords");
	}

	/**
	 * Retrieves the error messages of the given type.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<TableRow> getMapErrors(String errorType) {
		ArrayList<TableRow> errors = new ArrayList<TableRow>();

		// Error rows share one "ediMapErrors" child list and are filtered by their __name; with no
		// such list the result is empty.
		if (this.getChildRows().containsKey("ediMapErrors")) {
			for (TableRow row : (List<TableRow>) this.getChildRows().get("ediMapErrors")) {
				if (errorType.equals(row.getString("__name"))) {
					errors.add(row);
				}
			}
		}

		return errors;
	}

	/**
	 * Retrieves the edi map error messages.
	 */
	public ArrayList<TableRow> getEdiMapErrors() {
		return getMapErrors("ediMapErrors");
	}

	/**
	 * Retrieves the reply edi map error messages.
	 */
	public ArrayList<TableRow> getReplyEdiMapErrors() {
		return getMapErrors("replyEdiMapErrors");
	}

	public static HashMap<String, String> buildSearchXml(HashMap<String, String> data, Resources res) {
		List<String> otherTags = Arrays.asList("order_id",
											   "shipment_id",
											   "blnum",
											   "consignee_refno",
											   "status_code",
											   "__statusCodeDescr",
											   "status_date",
											   "timezone_id",
											   "appointment_date",
											   "delay_code",
											   "eta",
											   "is_resend",
											   "event_type",
											   "xmit_sequence",
											   "create_date",
											   "create_user_id",
											   "update_date",
											   "standard_section_header",
											   "curr_stop_type",
											   "curr_loc_id",
											   "curr_loc_name",
											   "curr_address",
											   "curr_city_name",
											   "curr_state",
											   "curr_zip_code",
											   "curr_contact_name",
											   "curr_phone",
											   "curr_latitude",
											   "curr_longitude",
											   "curr_weight",
											   "curr_cases",
											   "customer_id");
		List<String> customerTags = Arrays.asList("address1",
												  "__name",
												  "city",
												  "state_id",
												  "zip_code");
		HashMap<String, String> replacementData = new HashMap<String, String>();
		String replacement = null;

		// iterate over a copy because the map is modified inside the loop
		for (String key : new ArrayList<String>(data.keySet())) {
			// Customer fields move under the "customer." prefix, with __name becoming
			// customer.name; their values are not encoded.
			if (customerTags.contains(key)) {
				if (key.equals("__name")) {
					data.put("customer.name", data.get(key));
				} else {
					data.put("customer." + key, data.get(key));
				}

				data.remove(key);

			} else {
				switch (key) {
					// An empty time zone is dropped from the search entirely rather than encoded.
					case "timezone_id":
						if (Util.isEmptyString(data.get(key))) {
							data.remove(key);
							continue;
						}
						break;
					case "is_resend":
						replacement = Util.getBooleanSearchValue(data.get(key));
						break;
					case "event_type":
						// The loop has no break, so if a display string appears twice the last
						// position wins; with no match replacement stays null and the display text
						// itself is encoded.
						String[] eventDisplayValues = res.getStringArray(R.array.edi_status_event_type);
						for (int i = 0; i < eventDisplayValues.length; i++) {
							if (data.get(key).equals(eventDisplayValues[i])) {
								replacement = eventTypeDbValues[i];
							}
						}
						break;
				} //end switch

				// Encoded values are collected in replacementData and merged at the end, replacing
				// the originals under the same keys; the one-argument URLEncoder.encode uses the
				// platform default charset.
				replacementData.put(key, URLEncoder.encode(replacement == null ? data.get(key) : replacement));
				replacement = null;
			} //end if
		} //end for

		data.putAll(replacementData);

		return data;
	}

	@Override
	public Object clone() {
		// The super.clone() result is discarded; a new RowEdiStatus gets the formatter and the
		// non-empty names, values and child rows copied in.
		super.clone();

		RowEdiStatus row = new RowEdiStatus();
		if (this.mDataFormatter != null) {
			row.mDataFormatter = this.mDataFormatter;
		}
		if (!Util.isEmptyString(this.getTableName())) {
			row.setTableName(this.getTableName());
		}
		if (!Util.isEmptyString(this.getPrimaryKeyField())) {
			row.setPrimaryKeyField(this.getPrimaryKeyField());
		}
		if (!Util.isEmptyString(this.getDescriptionField())) {
			row.setDescriptionField(this.getDescriptionField());
		}
		row.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			row.getChildRows().putAll(this.getChildRows());
		}

		return row;
	}

	/**
	 * The index for the timeZone spinner initialized with this row.
	 */
	public int getTimeZoneIndex(Resources res) {
		String tz = getString("timezone_id");
		int result = 0;

		// The upper-cased timezone_id is matched against R.array.time_zone; with no match, index 0
		// is returned.
		String[] timezoneValues = res.getStringArray(R.array.time_zone);
		for (int i = 0; i < timezoneValues.length; i++) {
			if (timezoneValues[i].equals(tz.toUpperCase())) {
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * The index for the eventType spinner initialized with this row.
	 */
	public int getEventTypeIndex(Resources res) {
		int result = 0;
		String event = getString("event_type");
		String[] eventValues = res.getStringArray(R.array.edi_status_event_type);

		// The stored code is looked up in eventTypeDbValues, whose positions line up with the
		// spinner's display array, e.g. "LC" gives 2; an unknown code gives 0, the empty entry.
		for (int i = 0; i < RowEdiStatus.eventTypeDbValues.length; i++) {
			if (event.equals(eventTypeDbValues[i])) {
				result = i;
				break;
			}
		}

		return result;
	}


}
