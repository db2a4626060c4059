/*
 * Wraps one movement row and reads its related rows from the child-row map, where each name
 * ("stops", "orders", "drivers", "trailer1", "users" and so on) holds a list or a single row.
 * getChildClass decides which row class each named child is built as, and the getters cast those
 * entries back, pick out particular stops, drivers, trailers and users, or derive flags and
 * display strings from this row's own fields. Spinner positions are found by looking codes up in
 * string arrays from Resources. The static buildSearchXml rewrites a search form's keys and values
 * in place into the field names and codes used for querying.
 */
package com.tms.android.lib.models;

import android.content.res.Resources;
import android.util.Log;

import com.tms.android.lib.R;
import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Orderable and Stoppable are satisfied by getOrders and getStops, which read the "orders" and
 * "stops" child entries.
 */
public class RowMovement extends TableRow implements Orderable, Stoppable {
	@Override
	public Class<? extends TableRow> getChildClass(String className) {
		// Both "stop" and "stops" build RowStop children; any name not listed here falls back to
		// the parent's mapping.
		return "users".equals(className) ? RowUsers.class : "stop".equals(className) ? RowStop.class :
			"stops".equals(className) ? RowStop.class : "orders".equals(className) ? RowOrders.class :
			"driver".equals(className) ? RowDriver.class : "tractor".equals(className) ? RowTractor.class :
			"trailer".equals(className) ? RowTrailer.class : super.getChildClass(className);
	}

	@Override
	public List<RowOrders> getOrders() {
		// Unchecked cast of the "orders" entry; callers get null when no such child entry is
		// present.
		return (List)this.getChildRows().get("orders");
	}

	@Override
	public List<RowStop> getStops() {
		return (List)this.getChildRows().get("stops");
	}

	/**
	 * Each stop's stored grouping key is used if set, otherwise one is built on the fly, so stops
	 * that were never given a key still group. The passed stop is included in the result whenever
	 * it is itself in this movement's stop list. Matches keep the order of getStops.
	 */
	public List<RowStop> getStopsInSameGroupAs(RowStop checkStop) {
		List<RowStop> stopsInGroup = new ArrayList<RowStop>();
		String checkStopGroupKey;
		if (checkStop.getGroupingKey() != null) {
			checkStopGroupKey = checkStop.getGroupingKey();
		} else {
			checkStopGroupKey = checkStop.buildGroupingKey();
		}

		// iterate through the stops looking for ones with grouping keys that match the one passed in
		for (RowStop stop : getStops()) {
			String stopGroupKey;
			if (stop.getGroupingKey() != null) {
				stopGroupKey = stop.getGroupingKey();
			} else {
				stopGroupKey = stop.buildGroupingKey();
			}
			if (stopGroupKey.equals(checkStopGroupKey)) {
				stopsInGroup.add(stop);
			}
		}
		return stopsInGroup;
	}

	/**
	 * Keeps only stops whose isOffered is true, in their original order; an empty stop list gives
	 * an empty result.
	 */
	public List<RowStop> getOfferedStops() {
		final List<RowStop> stops = getStops();
		final List<RowStop> offerStops = new ArrayList<RowStop>();
		for (int idx = 0; idx < stops.size(); idx++) {
            if (stops.get(idx).isOffered()) {
                offerStops.add(stops.get(idx));
            }
        }
        return offerStops;
    }

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		final String brokerage = this.getBoolean("brokerage") ? "Yes" : "No";
		// Only the code "L" prints as loaded; "E" or any other value prints "No".
		final String loaded = this.getString("loaded").equals("L") ? "Yes" : "No";
		sb.append("Move: ").append(this.getString("id")).append("  ").append("Status: ")
			.append(this.getString("__statusDescr"));
		sb.append("\nLoaded: ").append(loaded).append("  Brokerage: ").append(brokerage);
		return sb.toString();
	}

	/**
	 * Finds the stop whose id equals this row's origin_stop_id; returns null when there is no stop
	 * list or no stop matches.
	 */
	public RowStop getOriginStop() {
		if (getStops() != null) {
			for (final RowStop stop : getStops()) {
				if (stop.getString("id").equals(getString("origin_stop_id"))) {
                    return stop;
                }
			}
		}
		return null;
	}

	public RowStop getDestinationStop() {
		// Same lookup as getOriginStop but against dest_stop_id.
		if (getStops() == null) { return null; }
		for (final RowStop stop : getStops()) {
			if (stop.getString("id").equals(getString("dest_stop_id"))) {
				return stop;
            }
        }
        return null;
    }

    /**
     * Gives the position of the status code in the movement_status_db_values array, so a spinner
     * built from the parallel movement_status labels can select it. An empty status gives 0, and a
     * code missing from the array gives -1 from indexOf.
     */
    public int getStatusIndex(Resources res) {
        String status = getString("status");
        int retVal = 0;
        if (!Util.isEmptyString(status)) {
            List<String> codes = Arrays.asList(res.getStringArray(R.array.movement_status_db_values));
			retVal = codes.indexOf(status);
		}
        return retVal;
	}

	public int getLoadedIndex() {
		final String loaded = this.getString("loaded");
		// Maps "L" to 1 and "E" to 2; an empty value or any other code gives 0.
		return Util.isEmptyString(loaded) ? 0 : loaded.equals("L") ? 1 : loaded.equals("E") ? 2 : 0;
	}

	/**
	 * Works like getStatusIndex using override_type and the override-type db-value array: 0 when
	 * empty, -1 when the code is not in the array.
	 */
	public int getTypeIndex(Resources res) {
		String type = getString("override_type");
		int retVal = 0;
		if (!Util.isEmptyString(type)) {
			List<String> codes = Arrays.asList(res.getStringArray(R.array.movement_override_type_db_values));
			retVal = codes.indexOf(type);
		}
		return retVal;
	}

	/**
	 * Returns the first stop in list order with no actual_departure, so the result depends on
	 * getStops being in route order; null when every stop has departed or there are no stops.
	 */
	public RowStop getNextUnclearedStop() {
		if (getStops() == null) { return null; }
		for (final RowStop stop : getStops()) {
			if (Util.isEmptyString(stop.getString("actual_departure"))) {
                return stop;
            }
        }
        return null;
	}
	
	/**
	 * Compares getId of each stop with the given id and returns the first match, or null.
	 */
	public RowStop getStopById(String id) {
		for (final RowStop rowStop : this.getStops()) {
			if (rowStop.getId().equals(id)) {
                return rowStop;
            }
        }
        return null;
    }

	public RowTractor getTractor() {
		// The "tractor" child may be stored either as a list or as a single row; for a list the
		// first element is taken.
		return getChildRows().get("tractor") != null 
				? (getChildRows().get("tractor") instanceof List  
						? (RowTractor)((List)getChildRows().get("tractor")).get(0)
						: (RowTractor)getChildRows().get("tractor"))
				: null;
	}

	public List<RowDriver> getDrivers() {
		return (List)this.getChildRows().get("drivers");
	}

	/**
	 * @return <p>The first entry of the "driver1" child rows if its id matches "__driver1_id";
	 * otherwise the matching driver from the "drivers" child rows, or null.</p>
	 */
	public RowDriver getDriver1() {
		RowDriver driver = null;
		// The branch is entered when either an id is set or a "driver1" child exists. With a
		// "driver1" entry present, an empty or different __driver1_id makes the id check fail, so
		// null is returned even though a row exists.
		if (!Util.isEmptyString(getString("__driver1_id")) || getChildRows().get("driver1") != null) {
			if (getChildRows().get("driver1") == null) {
				for (final RowDriver driverObj : getDrivers()) {
					if (getString("__driver1_id").equals(driverObj.getString("id"))) {
						return driverObj;
                    }
                }
				driver = null;
			} else {
				driver = ((List<RowDriver>)getChildRows().get("driver1")).get(0);
				if (driver == null || !getString("__driver1_id").equals(driver.getString("id"))) {
					driver = null;
				}
			}
		}
		return driver;
	}

	/**
	 * @return <p>The first entry of the "driver2" child rows if its id matches "__driver2_id";
	 * otherwise the matching driver from the "drivers" child rows, or null.</p>
	 */
	public RowDriver getDriver2() {
		RowDriver driver = null;
		// Same logic as getDriver1, using "driver2" and __driver2_id.
		if (!Util.isEmptyString(getString("__driver2_id")) || getChildRows().get("driver2") != null) {
			if (getChildRows().get("driver2") == null) {
				for (final RowDriver driverObj : getDrivers()) {
					if (getString("__driver2_id").equals(driverObj.getString("id"))) {
						return driverObj;
                    }
                }
				driver = null;
			} else {
                driver = (RowDriver)((List)getChildRows().get("driver2")).get(0);
                if (driver == null || !getString("__driver2_id").equals(driver.getString("id"))) { driver = null; }
            }
        }
        return driver;
	}

	public List<RowTrailer> getTrailers() {
		// Collects trailer1, trailer2 and trailer3 in that order, skipping nulls, so the list has
		// zero to three entries; each getter is evaluated twice.
		List<RowTrailer> trailerList = new ArrayList<RowTrailer>();
		if (getTrailer1() != null) { trailerList.add(getTrailer1()); }
		if (getTrailer2() != null) { trailerList.add(getTrailer2()); }
		if (getTrailer3() != null) { trailerList.add(getTrailer3()); }
		return trailerList;
	}

	/**
	 * @return <p>The first entry of the "trailer1" child rows.</p>
	 * <p>If getChildRows.get("trailer1") is null, check if getChildRows.get("trailers") is not null and return the first item from it</p>
	 */
	public RowTrailer getTrailer1() {
		RowTrailer trailer = null;
		// An explicit "trailer1" child takes priority over the shared "trailers" list.
		if (getChildRows().get("trailer1") != null) {
			trailer = ((List<RowTrailer>)getChildRows().get("trailer1")).get(0);
		} else if (getChildRows().get("trailers") != null) {
			trailer = ((List<RowTrailer>)getChildRows().get("trailers")).get(0);
        }
        return trailer;
    }

	/**
	 * @return <p>The first entry of the "trailer2" child rows.</p>
	 * <p>If getChildRows.get("trailer2") is null, check if getChildRows.get("trailers") is not null and return the second item from it</p>
	 */
	public RowTrailer getTrailer2() {
		RowTrailer trailer = null;
		if (getChildRows().get("trailer2") != null) {
			trailer = ((List<RowTrailer>)getChildRows().get("trailer2")).get(0);
		} else if (getChildRows().get("trailers") != null &&
			((List<RowTrailer>)getChildRows().get("trailers")).size() > 1) {
			trailer = ((List<RowTrailer>)getChildRows().get("trailers")).get(1);
		}
		return trailer;
	}

	/**
	 * @return <p>The first entry of the "trailer3" child rows.</p>
	 * <p>If getChildRows.get("trailer3") is null, check if getChildRows.get("trailers") is not null and return the third item from it</p>
	 */
	public RowTrailer getTrailer3() {
		RowTrailer trailer = null;
		if (getChildRows().get("trailer3") != null) {
			trailer = ((List<RowTrailer>)getChildRows().get("trailer3")).get(0);
		} else if (getChildRows().get("trailers") != null &&
			((List<RowTrailer>)getChildRows().get("trailers")).size() > 2) {
			trailer = ((List<RowTrailer>)getChildRows().get("trailers")).get(2);
		}
		return trailer;
	}

	/**
	 * Joins the non-null trailer ids with ", ", skipping gaps. For example, with trailer1 missing,
	 * trailer2 "T2" and trailer3 "T3", the result is "T2, T3". The result is "" when there are no
	 * trailers.
	 */
	public String getTrailerIds() {
		Log.d(Util.getTag(), "getTrailerIds() called");
		String retVal = "";
		if (getTrailers() != null) {
			RowTrailer trailer1 = getTrailer1();
			RowTrailer trailer2 = getTrailer2();
			RowTrailer trailer3 = getTrailer3();
			Log.d(Util.getTag(), "getTrailerIds: trailer1=["+trailer1+"], trailer2=["+trailer2+"], trailer3=["+trailer3+"].");
			retVal = trailer1 != null ? trailer1.getId() : retVal;
			if (trailer2 != null && !Util.isEmptyString(retVal)) { retVal = retVal.concat(", ").concat(trailer2.getId()); }
			else if (trailer2 != null) { retVal = trailer2.getId(); }
			if (trailer3 != null && !Util.isEmptyString(retVal)) { retVal = retVal.concat(", ").concat(trailer3.getId()); }
			else if (trailer3 != null) { retVal = trailer3.getId(); }
			Log.d(Util.getTag(), "getTrailerIds() returned: "+retVal);
		}
		return retVal;
	}

	/**
	 * Returns a boolean representing whether this RowMovement is flagged as current ("__isCurrent").
	 */
	public boolean isCurrentNonLTL() {
		// An empty __isCurrent field counts as false; only a non-empty value is parsed through
		// getBoolean.
		return Util.isEmptyString(getString("__isCurrent")) ?
				Boolean.FALSE : getBoolean("__isCurrent");
	}

	public boolean isCurrent() {
        boolean isCurrent;
        // A movement counts as current only when a user is logged in, driver1 resolves, and two
        // checks pass. Driver1's current equipment group must equal this row's equipment_group_id.
        // Driver1's id must also equal the user's type master code. getDriver1 is re-resolved on
        // every call here.
        if (RowUsers.getCurrentUser() != null) {
			Log.v(Util.getTag(), "getDriver1():["+getDriver1()+"]");
			if (getDriver1() != null) {
				Log.v(Util.getTag(), "getDriver1().getCurrentEqpGrpID():["+getDriver1().getCurrentEqpGrpID()+"]");
				Log.v(Util.getTag(), "getEquipmentGroupID():["+getEquipmentGroupID()+"]");
				Log.v(Util.getTag(), "RowUsers.getCurrentUser().getTypeMasterCode():["+ RowUsers.getCurrentUser().getTypeMasterCode()+"]");
				Log.v(Util.getTag(), "getDriver1().getId():["+getDriver1().getId()+"]");
				Log.d(Util.getTag(), "isCurrent() == ["+(getDriver1() != null &&
						getDriver1().getCurrentEqpGrpID().equals(getEquipmentGroupID()) &&
						getDriver1().getId().equals(RowUsers.getCurrentUser().getTypeMasterCode()))+"]");
			}
			isCurrent = (getDriver1() != null &&
					getDriver1().getCurrentEqpGrpID().equals(getEquipmentGroupID()) &&
					getDriver1().getId().equals(RowUsers.getCurrentUser().getTypeMasterCode()));
		} else { isCurrent = false; }
		return isCurrent;
	}

	private String getEquipmentGroupID() {
		return getString("equipment_group_id");
	}

	/**
	 * Returns a Boolean representing whether this RowMovement represents a Pre-Assignment movement.
	 */
	public boolean isPreassignment() {
		// As in isCurrentNonLTL, an empty __isPreassign field counts as false.
		return Util.isEmptyString(getString("__isPreassign")) ?
				Boolean.FALSE : getBoolean("__isPreassign");
	}

	public RowPayee getCarrier() {
		// The "carrier" child is read as a single row rather than a list, and only when
		// override_payee_id is set; otherwise null.
		return Util.isEmptyString(getString("override_payee_id")) ? null : (RowPayee) this.getChildRows().get("carrier");
	}

	// users can be pulled from directly or via helper methods below
	public List<RowUsers> getUsers() {
		return (List)this.getChildRows().get("users");
	}

	public RowUsers getDispatcherUser() {
		// Matches dispatcher_user_id against each user's id in the "users" child list; null when
		// the field is empty or nothing matches.
		if (!Util.isEmptyString(this.getString("dispatcher_user_id"))) {
			for (final RowUsers userObj : this.getUsers()) {
				if (this.getString("dispatcher_user_id").equals(userObj.getId())) {
                    return userObj;
                }
            }
        }
        return null;
    }

	public RowUsers getOperationsUser() {
		// Same lookup as getDispatcherUser, keyed on operations_user.
		if (!Util.isEmptyString(this.getString("operations_user"))) {
			for (final RowUsers userObj : this.getUsers()) {
				if (this.getString("operations_user").equals(userObj.getId())) {
					return userObj;
				}
			}
		}
		return null;
	}

	public RowUsers getFleetManagerUser() {
		// Same lookup as getDispatcherUser, keyed on fleet_manager.
		if (!Util.isEmptyString(this.getString("fleet_manager"))) {
			for (final RowUsers userObj : this.getUsers()) {
				if (this.getString("fleet_manager").equals(userObj.getId())) {
					return userObj;
				}
			}
		}
		return null;
	}

	public boolean isLTL() {
		// Any non-null movement_type other than "TKLD" counts as LTL, including an empty string; a
		// null type gives false.
		return getString("movement_type") != null && !getString("movement_type").equals("TKLD");
	}

	/**
	 * Rewrites the form map in place and returns the same map. Origin and destination keys are
	 * stored under "origin."/"destination." prefixed field names with their raw values, and the
	 * form keys are dropped; the city-state-zip keys are split by RowStop.setCSZSearchParams.
	 * Every other key keeps its name, and its value is URL-encoded as UTF-8 after any code
	 * conversion.
	 */
	public static HashMap<String, String> buildSearchXml(HashMap<String, String> input, final Resources res, final TableRow bs) {
		final List<String> originValues = Arrays.asList("originName", "originAddress", "originCsz", "originZone",
														"originContactName", "originContactPhone", "scheduledShipEarly",
														"actualShipDate", "originId", "scheduledShipLate");
		final List<String> destValues = Arrays.asList("destinationName", "destinationAddress", "destinationCsz", "destinationZone",
														"destinationContactName", "destinationContactPhone", "scheduledDelEarly",
														"actualDelDate", "destinationId", "scheduledDelLate");
		// The label and db-value arrays are parallel: the label at index i stands for the code at
		// index i, which is how status and override_type labels become codes.
		final List<String> statValues = Arrays.asList(res.getStringArray(R.array.movement_status));
		final List<String> statValuesDb = Arrays.asList(res.getStringArray(R.array.movement_status_db_values));
		final List<String> typeValues = Arrays.asList(res.getStringArray(R.array.movement_override_type));
		final List<String> typeValuesDb = Arrays.asList(res.getStringArray(R.array.movement_override_type_db_values));

		HashMap<String, String> returnValues = new HashMap<String, String>();
		// Keys are collected here and removed after the loop because changing input while
		// iterating its keySet would throw ConcurrentModificationException.
		ArrayList<String> keysToRemove = new ArrayList<String>();
		String output = null;
		for (final String key : input.keySet()) {
			if (originValues.contains(key)) {
				switch (key) {
				case "originName":
					returnValues.put("origin.location_name", input.get(key));
					keysToRemove.add("originName");
					break;
				case "originAddress":
					returnValues.put("origin.address", input.get(key));
					keysToRemove.add("originAddress");
					break;
				case "originZone":
					returnValues.put("origin.zone_id", input.get(key));
					keysToRemove.add("originZone");
					break;
				case "originContactName":
					returnValues.put("origin.contact_name", input.get(key));
					keysToRemove.add("originContactName");
					break;
				case "originContactPhone":
					returnValues.put("origin.phone", input.get(key));
					keysToRemove.add("originContactPhone");
					break;
				case "scheduledShipEarly":
					returnValues.put("origin.sched_arrive_early", input.get(key));
					keysToRemove.add("scheduledShipEarly");
					break;
				case "scheduledShipLate":
					returnValues.put("origin.sched_arrive_late", input.get(key));
					keysToRemove.add("scheduledShipLate");
					break;
				case "actualShipDate":
					returnValues.put("origin.actual_arrival", input.get(key));
					keysToRemove.add("actualShipDate");
					break;
				case "originId":
					returnValues.put("origin.location_id", input.get(key));
					keysToRemove.add("originId");
					break;
				case "originCsz":
					// The prefix argument makes the helper write origin-scoped city, state and zip
					// fields into returnValues.
					RowStop.setCSZSearchParams(returnValues, "origin.", input.get(key));
					keysToRemove.add("originCsz");
					break;
				}
			} else if (destValues.contains(key)) {
				switch (key) {
				case "destinationName":
					returnValues.put("destination.location_name", input.get(key));
					keysToRemove.add("destinationName");
					break;
				case "destinationAddress":
					returnValues.put("destination.address", input.get(key));
					keysToRemove.add("destinationAddress");
					break;
				case "destinationZone":
					returnValues.put("destination.zone_id", input.get(key));
					keysToRemove.add("destinationZone");
					break;
				case "destinationContactName":
					returnValues.put("destination.contact_name", input.get(key));
					keysToRemove.add("destinationContactName");
					break;
				case "destinationContactPhone":
					returnValues.put("destination.phone", input.get(key));
					keysToRemove.add("destinationContactPhone");
					break;
				case "scheduledDelEarly":
					returnValues.put("destination.sched_arrive_early", input.get(key));
					keysToRemove.add("scheduledDelEarly");
					break;
				case "scheduledDelLate":
					returnValues.put("destination.sched_arrive_late", input.get(key));
					keysToRemove.add("scheduledDelLate");
					break;
				case "actualDelDate":
					returnValues.put("destination.actual_arrival", input.get(key));
					keysToRemove.add("actualDelDate");
					break;
				case "destinationId":
					returnValues.put("destination.location_id", input.get(key));
					keysToRemove.add("destinationId");
					break;
				case "destinationCsz":
					RowStop.setCSZSearchParams(returnValues, "destination.", input.get(key));
					keysToRemove.add("destinationCsz");
					break;
				}
			} else {
				switch (key) {
				case "loaded":
					// Only the first character is sent, so a value such as "Loaded" becomes "L",
					// matching the codes getLoadedIndex reads.
					output = String.valueOf(input.get(key).charAt(0));
					break;
				case "status":
					// The displayed label is located among the labels and the code at the same
					// index is taken.
					output = statValuesDb.get(statValues.indexOf(input.get(key)));
					break;
				case "override_type":
					output = typeValuesDb.get(typeValues.indexOf(input.get(key)));
					break;
				case "brokerage_status":
					// brokerage_status is replaced by the id of the passed row, whatever the form
					// value was.
					output = bs.getString("id");
					break;
				}
				try {
					// When no conversion applied, the original form value is encoded unchanged.
					returnValues.put(key, URLEncoder.encode(output == null ? input.get(key) : output, "UTF-8"));
					// Reset so a conversion made for one key cannot carry over to the next key.
					output = null;
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch is not expected to
					// run.
					throw new AssertionError("UTF-8 is unknown");
				}
			}
		}

		// Merging happens after iteration for the same reason as keysToRemove; the prefixed names
		// never equal the removed form keys, so removal cannot delete a merged entry.
		input.putAll(returnValues);
		for (final String attr : keysToRemove) {
			input.remove(attr);
		}
		return input;
	}

	public String getFirstOrderId() {
		List<RowOrders> orders = this.getOrders();
		// Gives "" rather than null when there are no orders.
		return (orders != null && orders.size() > 0) ? orders.get(0).getString("id") : "";
	}

	public String getFirstOrderStatus() {
		List<RowOrders> orders = this.getOrders();
		return (orders != null && orders.size() > 0) ? orders.get(0).getString("__statusDescr") : "";
	}

	@Override
	public Object clone() {
		final RowMovement row = new RowMovement();
		if (mDataFormatter != null) {
			row.mDataFormatter = mDataFormatter;
		}
		if (!Util.isEmptyString(getTableName())) {
			row.setTableName(getTableName());
		}
		if (!Util.isEmptyString(getPrimaryKeyField())) {
			row.setPrimaryKeyField(getPrimaryKeyField());
		}
		if (!Util.isEmptyString(getDescriptionField())) {
			row.setDescriptionField(getDescriptionField());
		}
		row.getValues().putAll(getValues());
		if (getChildRows().size() > 0) {
			row.getChildRows().putAll(getChildRows());
		}
		return row;
	}

	public String getMoveDistance() {
		return getString("move_distance");
	}

	public String getManifestId() {
		// Falls back to the first order id, or "" when there are no orders, passed as the default
		// for a missing manifest_id.
		return this.getString("manifest_id", getFirstOrderId());
	}

	public String getTractorId() {
		return getString("__tractor_id");
	}

	public String getTrailer1Id() {
		return getString("__trailer1_id");
	}

	public String getId() {
		return getString("id");
	}
}
