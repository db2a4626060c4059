/*
 * Wraps EDI order rows and turns search form fields into the keys and values the server search
 * expects. Error rows are read from one shared child list and split by the name stored in each
 * row. buildSearchXml rewrites the caller's map in place. Shipper, consignee and customer fields
 * get prefixed column keys. Every other field keeps its key, has its value converted where a rule
 * applies and is URL-encoded. clone builds a new row and copies names, values and child rows into
 * it.
 */
package com.tms.android.models;

import android.content.res.Resources;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RowEdiOrder extends RowOrders {
	private static final long serialVersionUID = -592621239474974414L;

	/**
	 * Retrieves the error messages of the given type.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<TableRow> getMapErrors(String errorType) {
		ArrayList<TableRow> errors = new ArrayList<TableRow>();

		// All error rows sit in one "ediMapErrors" child list, and each row's __name gives its
		// kind; with no such list or no match the result is an empty list, never null.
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
		// Picks rows whose __name is "ediMapErrors" out of that shared list.
		return getMapErrors("ediMapErrors");
	}

	/**
	 * Retrieves the reply edi map error messages.
	 */
	public ArrayList<TableRow> getReplyEdiMapErrors() {
		// Reply errors sit in the same "ediMapErrors" child list and differ only by a __name of
		// "replyEdiMapErrors".
		return getMapErrors("replyEdiMapErrors");
	}

	/**
	 * Changes any fields required for searching in the database.
	 * Encode the string for posting.
	 */
	public static HashMap<String, String> buildSearchXml(HashMap<String, String> data, Resources res) {
		// Keys in these three groups are renamed to prefixed columns such as
		// "shipper.location_id", and their values move across unchanged and unencoded; any key
		// outside the groups keeps its name.
		List<String> shipperTags = Arrays.asList("shipperId",
												 "shipperName",
												 "shipperAddress",
												 "shipperCsz",
												 "shipperZone",
												 "shipperContactName",
												 "shipperContactPhone",
												 "scheduledShipEarly",
												 "actualShipDate",
												 "scheduledShipLate");
		List<String> consigneeTags = Arrays.asList("consigneeId",
												   "consigneeName",
												   "consigneeAddress",
												   "consigneeCsz",
												   "consigneeZone",
												   "consigneeContactName",
												   "consigneeContactPhone",
												   "scheduledDelEarly",
												   "actualDelDate",
												   "scheduledDelLate");
		List<String> customerTags = Arrays.asList("customerName",
												  "customerAddr1",
												  "customerAddr2",
												  "customerCsz");
		// Each display array is paired by position with its _db_values array, so a display value
		// at position i stands for the database value at position i, and both arrays must keep the
		// same order.
		List<String> appTypeValues = Arrays.asList(res.getStringArray(R.array.edi_app_type));
		List<String> appTypeDbValues = Arrays.asList(res.getStringArray(R.array.edi_app_type_db_values));
		List<String> replyActionValues = Arrays.asList(res.getStringArray(R.array.edi_reply_action));
		List<String> replyActionDbValues = Arrays.asList(res.getStringArray(R.array.edi_reply_action_db_values));
		List<String> tenderStatusValues = Arrays.asList(res.getStringArray(R.array.edi_tender_status));
		List<String> tenderStatusDbValues = Arrays.asList(res.getStringArray(R.array.edi_tender_status_db_values));
		// Holds the converted value for the current key; it is reset to null after each key so one
		// key's conversion never carries into the next.
		String replacement = null;

		// iterate over a copy because the map is modified inside the loop
		for (String key : new ArrayList<String>(data.keySet())) {
			// Keys added by the renames below are not in the snapshot, so the loop never visits or
			// encodes them.
			if (shipperTags.contains(key)) {
				switch (key) {
					case "shipperId":
						data.put("shipper.location_id", data.get(key));
						data.remove("shipperId");
						break;
					case "shipperName":
						data.put("shipper.location_name", data.get(key));
						data.remove("shipperName");
						break;
					case "shipperAddress":
						data.put("shipper.address", data.get(key));
						data.remove("shipperAddress");
						break;
					case "shipperZone":
						data.put("shipper.zone_id", data.get(key));
						data.remove("shipperZone");
						break;
					case "shipperContactName":
						data.put("shipper.contact_name", data.get(key));
						data.remove("shipperContactName");
						break;
					case "shipperContactPhone":
						data.put("shipper.phone", data.get(key));
						data.remove("shipperContactPhone");
						break;
					case "scheduledShipEarly":
						data.put("shipper.sched_arrive_early", data.get(key));
						data.remove("scheduledShipEarly");
						break;
					case "scheduledShipLate":
						data.put("shipper.sched_arrive_late", data.get(key));
						data.remove("scheduledShipLate");
						break;
					case "actualShipDate":
						data.put("shipper.actual_arrival", data.get(key));
						data.remove("actualShipDate");
						break;
					case "shipperCsz":
						// The combined city/state/zip value goes to RowStop.setCSZSearchParams
						// with the "shipper." prefix, and only then is the original key removed.
						RowStop.setCSZSearchParams(data, "shipper.", data.get(key));
						data.remove("shipperCsz");
						break;
				} //end switch

			} else if (consigneeTags.contains(key)) {
				switch (key) {
					case "consigneeId":
						data.put("consignee.location_id", data.get(key));
						data.remove("consigneeId");
						break;
					case "consigneeName":
						data.put("consignee.location_name", data.get(key));
						data.remove("consigneeName");
						break;
					case "consigneeAddress":
						data.put("consignee.address", data.get(key));
						data.remove("consigneeAddress");
						break;
					case "consigneeZone":
						data.put("consignee.zone_id", data.get(key));
						data.remove("consigneeZone");
						break;
					case "consigneeContactName":
						data.put("consignee.contact_name", data.get(key));
						data.remove("consigneeContactName");
						break;
					case "consigneeContactPhone":
						data.put("consignee.phone", data.get(key));
						data.remove("consigneeContactPhone");
						break;
					case "scheduledDelEarly":
						data.put("consignee.sched_arrive_early", data.get(key));
						data.remove("scheduledDelEarly");
						break;
					case "scheduledDelLate":
						data.put("consignee.sched_arrive_late", data.get(key));
						data.remove("scheduledDelLate");
						break;
					case "actualDelDate":
						data.put("consignee.actual_arrival", data.get(key));
						data.remove("actualDelDate");
						break;
					case "consigneeCsz":
						RowStop.setCSZSearchParams(data, "consignee.", data.get(key));
						data.remove("consigneeCsz");
						break;
				}

			} else if (customerTags.contains(key)) {
				switch (key) {
					case "customerName":
						data.put("customer.name", data.get(key));
						data.remove("customerName");
						break;
					case "customerAddr1":
						data.put("customer.address1", data.get(key));
						data.remove("customerAddr1");
						break;
					case "customerAddr2":
						data.put("customer.address2", data.get(key));
						data.remove("customerAddr2");
						break;
					case "customerCsz":
						RowStop.setCSZSearchParams(data, "customer.", data.get(key));
						data.remove("customerCsz");
						break;
				} //end switch

			} else {
				switch (key) {
					case "hazmat":
					case "ready_to_bill":
					case "bol_received":
						replacement = Util.getBooleanSearchValue(data.get(key));
						break;
					case "rate_type":
					case "status":
						// Only the first character is kept, e.g. a status of "Active" becomes "A";
						// an empty value leaves replacement null, so the original is encoded as
						// is.
						if (!Util.isEmptyString(data.get(key))) {
							replacement = String.valueOf(data.get(key).charAt(0));
						}
						break;
					case "direction":
						// Only the first character is sent. Empty values are left as they are.
						if (!Util.isEmptyString(data.get(key))) {
							replacement = String.valueOf(data.get(key).charAt(0));
						}
						break;
					case "collection_method":
						if (!Util.isEmptyString(data.get(key))) {
							// "Cash On Delivery" is the one case that doesn't use its first
							// letter: it becomes "D", not "C"; any other value, e.g. "Prepaid",
							// becomes its first letter, "P".
							if (data.get(key).equals("Cash On Delivery")) {
								replacement = "D";
							} else {
								replacement = String.valueOf(data.get(key).charAt(0));
							}
						}
						break;
					case "appType":
						// The incoming value must be one of the appType display strings, and its
						// position picks the database value at that same position in the paired
						// array.
						replacement = appTypeDbValues.get(appTypeValues.indexOf(data.get(key)));
						break;
					case "replyAction":
						replacement = replyActionDbValues.get(replyActionValues.indexOf(data.get(key)));
						break;
					case "tenderStatus":
						replacement = tenderStatusDbValues.get(tenderStatusValues.indexOf(data.get(key)));
						break;
				} //end switch

				// Writes back under the same key either the converted value or, when nothing was
				// converted, the original, URL-encoded as UTF-8. If that encoding is rejected, the
				// unencoded value is stored instead.
				try {
					data.put(key, URLEncoder.encode(replacement == null ? data.get(key) : replacement, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					data.put(key, replacement == null ? data.get(key) : replacement);
				}

				replacement = null;
			} //end if
		} //end for

		// The map passed in is the one changed and returned, so the caller's own map holds the
		// rewritten keys afterwards.
		return data;
	} //end buildSearchXml

	@Override
	public Object clone() {
		// The result of super.clone() is not used; a new RowEdiOrder is built and filled field by
		// field instead.
		super.clone();

		RowEdiOrder row = new RowEdiOrder();
		// The formatter is copied only when set, and table, primary key and description names only
		// when non-empty, so otherwise the new row keeps its own defaults; values and child rows
		// are then added with putAll.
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
	} //end clone
} //end class
