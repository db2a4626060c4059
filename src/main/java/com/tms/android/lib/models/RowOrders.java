package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Order row that reads its stops, customer, users, freight group and other charges from the
 * child-row map. It also maps status, collection method and rate type codes to indexes, and builds
 * search arguments and update XML.
 */
public class RowOrders extends TableRow implements Movable, Stoppable {
    @Override
    public Class<? extends TableRow> getChildClass(String alias){
        // Both "stop" and "stops" build a RowStop, so which stops belong to this order is settled
        // later by each row's "__name" value.
        if("customer".equals(alias))
            return RowCustomer.class;
        if("users".equals(alias))
            return RowUsers.class;
        if("freight_group".equals(alias))
            return RowFreightGroup.class;
        if("stop".equals(alias))
            return RowStop.class;
        if("stops".equals(alias))
            return RowStop.class;
        if("other_charge".equals(alias))
            return RowOtherCharge.class;

        return super.getChildClass(alias);
    }

    //getters
    @Override
    public List<RowMovement> getMovements(){ return (List) getChildRows().get("movements"); }
    @Override
    public List<RowStop> getStops(){
        // Only rows whose "__name" is "stops" are returned; other RowStop entries in the same list
        // are left out. The result is a new list, so adding to it does not change the child rows.
        List<RowStop> ret = new ArrayList<>();
        List<RowStop> stops = (List) getChildRows().get("stops");
        if(stops == null)
            return ret;
        for(RowStop stop : stops){
            if("stops".equals(stop.getString("__name")))
                ret.add(stop);
        }
        return ret;
    }
    public List<RowOtherCharge> getOtherCharges(){
        // With no charges attached this returns a fresh empty list, so callers can loop without a
        // null check; that list is not stored.
        return (getChildRows().containsKey("otherCharges")) ? (List) getChildRows().get("otherCharges") : new ArrayList<RowOtherCharge>();
    }
    public BigDecimal getOtherChargeTotal(){
        // Zero when no charges exist. Example: charges of 125.00 and 40.50 total 165.50.
        BigDecimal total = new BigDecimal(0);
        if(getChildRows().containsKey("otherCharges")){
            for(RowOtherCharge charge : (List<RowOtherCharge>)getChildRows().get("otherCharges"))
                total = total.add(charge.getDecimal("amount"));
        }
        return total;
    }
    public RowFreightGroup getFreightGroup(){
        // Only the first freight group is used.
        List<RowFreightGroup> fgs = (List) getChildRows().get("freightGroup");
        return (fgs != null) ? fgs.get(0) : null;
    }
    public List<RowHandlingRequirement> getHandlingRequirements(){
        // Stays null, not empty, when there is no freight group or it has no handling groups.
        // Otherwise it holds the requirements of every group, in group order.
        List<RowHandlingRequirement> ret = null;
        if(getFreightGroup() != null && getFreightGroup().getHandlingGroups() != null) {
            ret = new ArrayList<>();
            for (RowHandlingGroup rhg : getFreightGroup().getHandlingGroups())
                if (rhg.getHandlingRequirements() != null)
                    ret.addAll(rhg.getHandlingRequirements());
        }
        return ret;
    }
    public RowCustomer getCustomer(){
        // The customer child may be held either as a list or as a single row; for a list the first
        // element is taken.
        if(getChildRows().get("customer") instanceof ArrayList)
            return (RowCustomer)((ArrayList)getChildRows().get("customer")).get(0);
        else
            return (RowCustomer) getChildRows().get("customer");
    }

    public RowStop getShipper(){
        // The first stop is treated as the shipper and the last as the consignee. With one stop
        // both return the same row, and with none both return null.
        List<RowStop> stops = getStops();
        return (stops.size() == 0) ? null : stops.get(0);
    }
    public RowStop getConsignee(){
        List<RowStop> stops = getStops();
        return (stops.size() == 0) ? null : stops.get(stops.size() - 1);
    }

    public List<RowUsers> getUsers(){ return (List) getChildRows().get("users"); }
    public RowUsers getOperationsUser(){
        // Matches on the string form of the id. Returns null when the key is absent, no users are
        // loaded or no id matches.
        if(getValues().containsKey("operations_user") && getUsers() != null)
            for(RowUsers user : getUsers()){
                if(getString("operations_user").equals(user.getString("id")))
                    return user;
            }
        return null;
    }
    public RowUsers getEnteredByUser(){
        if(getValues().containsKey("entered_user_id") && getUsers() != null)
            for(RowUsers user : getUsers()){
                if(getString("entered_user_id").equals(user.getString("id")))
                    return user;
            }
        return null;
    }

    public int getStatusIndex(){
        // Null and unrecognised codes give 0, the same index as "U".
        int ret = 0;
        String status = getString("status");
        if(status != null){
            switch (status){
                case "U": //unplanned
                    ret = 0;
                    break;
                case "A": //announced
                    ret = 1;
                    break;
                case "P": //planned
                    ret = 2;
                    break;
                case "V": //picked up
                    ret = 3;
                    break;
                case "D": //delivered
                    ret = 4;
                    break;
                case "Q": //quoted
                    ret = 5;
                    break;
                default:
                    ret = 0;
                    break;
            }
        }
        return ret;
    }

    public String getEquipmentTypeAndDescription(){
        StringBuilder et = new StringBuilder();
        // Gives "ID : description". With only an ID the separator is kept, e.g. "53 : "; with only
        // a description no separator is added.
        if(!Util.isEmptyString(getString("equipment_type_id")))
            et.append(getString("equipment_type_id")).append(" : ");
        if(!Util.isEmptyString(getString("__equipmentTypeDescr")))
            et.append(getString("__equipmentTypeDescr"));
        return et.toString();
    }
    public String getTractorTypeAndDescription(){
        StringBuilder et = new StringBuilder();
        if(!Util.isEmptyString(getString("tractor_type")))
            et.append(getString("tractor_type")).append(" : ");
        if(!Util.isEmptyString(getString("__tractorTypeDescr")))
            et.append(getString("__tractorTypeDescr"));
        return et.toString();
    }
    public String getCommodityCodeAndDescription(){
        StringBuilder commod = new StringBuilder();
        if(!Util.isEmptyString(getString("commodity_id")))
            commod.append(getString("commodity_id")).append(" ");
        if(!Util.isEmptyString(getString("commodity")))
            commod.append(getString("commodity"));
        return commod.toString();
    }
    public String getDistanceDescriptionString(){
        StringBuilder w = new StringBuilder();
        // The unit is added only when a distance is present, so a unit never appears alone.
        // Example: "412" and "MI" give "412 MI", while "412" with no unit gives "412 " with a
        // trailing space.
        if(!Util.isEmptyString(getString("bill_distance")))
            w.append(getString("bill_distance")).append(" ");
        if(!Util.isEmptyString(getString("bill_distance")) && !Util.isEmptyString(getString("bill_distance_um")))
            w.append(getString("bill_distance_um"));
        return w.toString();
    }
    public String getWeightDescriptionString(){
        StringBuilder w = new StringBuilder();
        // Same rule as distance: "1200" and "LB" give "1200 LB".
        if(!Util.isEmptyString(getString("weight")))
            w.append(getString("weight")).append(" ");
        if(!Util.isEmptyString(getString("weight")) && !Util.isEmptyString(getString("weight_um")))
            w.append(getString("weight_um"));
        return w.toString();
    }
    public String getMinWeightDescriptionString(){
        StringBuilder w = new StringBuilder();
        // Uses weight_um as the unit, the same unit as the order weight.
        if(!Util.isEmptyString(getString("rate_min_weight")))
            w.append(getString("rate_min_weight")).append(" ");
        if(!Util.isEmptyString(getString("rate_min_weight")) && !Util.isEmptyString(getString("weight_um")))
            w.append(getString("weight_um"));
        return w.toString();
    }

    public int getCollectionMethodIndex(){
        // Codes start at index 1; empty, null or unknown values give 0.
        int ret = 0;
        String collectionMethod = getString("collection_method");
        if(!Util.isEmptyString(collectionMethod)){
            switch (collectionMethod){
                case "P": //prepaid
                    ret = 1;
                    break;
                case "C": //collect
                    ret = 2;
                    break;
                case "T": //third party
                    ret = 3;
                    break;
                case "D": //cash on delivery
                    ret = 4;
                    break;
                default:
                    ret = 0;
                    break;
            }
        }
        return ret;
    }
    public int getRateTypeIndex(){
        // Codes start at index 1; empty, null or unknown values give 0.
        int ret = 0;
        String rateType = getString("rate_type");
        if(!Util.isEmptyString(rateType)){
            switch (rateType){
                case "D": //distance
                    ret = 1;
                    break;
                case "C": //cwt
                    ret = 2;
                    break;
                case "F": //flat
                    ret = 3;
                    break;
                case "O": //co
                    ret = 4;
                    break;
                case "T": //ton
                    ret = 5;
                    break;
                default:
                    ret = 0;
                    break;
            }
        }
        return ret;
    }

    /**
     * Rewrites search arguments into the keys the query expects and returns the same argv
     * instance. Shipper, consignee and customer fields move to dotted keys and their original keys
     * are removed. Every other key keeps its name, but its value is URL-encoded as UTF-8, after
     * status, collection_method and rate_type are cut to a one-letter code.
     */
    public static HashMap<String,String> buildSearchXml(HashMap<String,String> argv){
        String overwrite = null; //used to overwrite any of the search criteria before storing

        List<String> shipperTags = Arrays.asList("shipperId", "shipperName", "shipperAddress", "shipperCsz", "shipperZone", "shipperContactName", "shipperContactPhone", "scheduledShipEarly", "actualShipDate", "scheduledShipLate");
        List<String> consigneeTags = Arrays.asList("consigneeId", "consigneeName", "consigneeAddress", "consigneeCsz", "consigneeZone", "consigneeContactName", "consigneeContactPhone", "scheduledDelEarly", "actualDelDate", "scheduledDelLate");
        List<String> customerTags = Arrays.asList("customerName", "customerAddr1", "customerAddr2", "customerCsz");

        HashMap<String,String> overwriteVals = new HashMap<>();
        ArrayList<String> overwriteKeys = new ArrayList<>();

        //map the values to xml node attributes
        for(String key : argv.keySet()){
            // Shipper, consignee and customer values are stored as given, without the URL encoding
            // applied to the remaining keys.
            if(shipperTags.contains(key)){
                switch (key){
                    case "shipperName": //elementName
                        overwriteVals.put("shipper.location_name", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("shipperName"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "shipperId": //elementName
                        overwriteVals.put("shipper.location_id", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("shipperId"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "shipperAddress": //elementName
                        overwriteVals.put("shipper.address", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("shipperAddress"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "shipperZone": //elementName
                        overwriteVals.put("shipper.zone_id", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("shipperZone"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "shipperContactName": //elementName
                        overwriteVals.put("shipper.contact_name", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("shipperContactName"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "shipperContactPhone": //elementName
                        overwriteVals.put("shipper.phone", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("shipperContactPhone"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "scheduledShipEarly": //elementName
                        overwriteVals.put("shipper.sched_arrive_early", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("scheduledShipEarly"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "scheduledShipLate": //elementName
                        overwriteVals.put("shipper.sched_arrive_late", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("scheduledShipLate"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "actualShipDate": //elementName
                        overwriteVals.put("shipper.actual_arrival", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("actualShipDate"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "shipperCsz": //elementName
                        // The city-state-zip value goes to RowStop.setCSZSearchParams with a
                        // "shipper." prefix instead of being stored under a single key.
                        RowStop.setCSZSearchParams(overwriteVals, "shipper.", argv.get(key));
                        overwriteKeys.add("shipperCsz"); //orign array has to be the hash key of the original hashMap value.
                        break;
                }
            }else if(consigneeTags.contains(key)){
                switch (key) {
                    case "consigneeName": //elementName
                        overwriteVals.put("consignee.location_name", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("consigneeName"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "consigneeId": //elementName
                        overwriteVals.put("consignee.location_id", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("consigneeId"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "consigneeAddress": //elementName
                        overwriteVals.put("consignee.address", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("consigneeAddress"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "consigneeZone": //elementName
                        overwriteVals.put("consignee.zone_id", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("consigneeZone"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "consigneeContactName": //elementName
                        overwriteVals.put("consignee.contact_name", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("consigneeContactName"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "consigneeContactPhone": //elementName
                        overwriteVals.put("consignee.phone", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("consigneeContactPhone"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "scheduledDelEarly": //elementName
                        overwriteVals.put("consignee.sched_arrive_early", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("scheduledDelEarly"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "scheduledDelLate": //elementName
                        overwriteVals.put("consignee.sched_arrive_late", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("scheduledDelLate"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "actualDelDate": //elementName
                        overwriteVals.put("consignee.actual_arrival", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("actualDelDate"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "consigneeCsz": //elementName
                        RowStop.setCSZSearchParams(overwriteVals, "consignee.", argv.get(key));
                        overwriteKeys.add("consigneeCsz"); //orign array has to be the hash key of the original hashMap value.
                        break;
                }
            }else if(customerTags.contains(key)){
                switch (key) {
                    case "customerName": //elementName
                        overwriteVals.put("customer.name", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("customerName"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "customerAddr1": //elementName
                        overwriteVals.put("customer.address1", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("customerAddr1"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "customerAddr2": //elementName
                        overwriteVals.put("customer.address2", argv.get(key)); //value has to be the edited text value.
                        overwriteKeys.add("customerAddr2"); //orign array has to be the hash key of the original hashMap value.
                        break;
                    case "customerCsz": //elementName
                        RowStop.setCSZSearchParams(overwriteVals, "customer.", argv.get(key));
                        overwriteKeys.add("customerCsz"); //orign array has to be the hash key of the original hashMap value.
                        break;
                }
            }else {

                switch (key) {
                    // The display text is cut to its first character, e.g. "Planned" becomes "P".
                    case "status":
                        if (!Util.isEmptyString(argv.get(key)))
                            overwrite = String.valueOf(argv.get(key).charAt(0));
                        break;
                    case "collection_method":
                        if (!Util.isEmptyString(argv.get(key))) {
                            // "Cash On Delivery" maps to "D" because its first letter would give
                            // "C", the code for collect.
                            if (argv.get(key).equals("Cash On Delivery"))
                                overwrite = "D";
                            else
                                overwrite = String.valueOf(argv.get(key).charAt(0));
                        }
                        break;
                    case "rate_type":
                        if (!Util.isEmptyString(argv.get(key)))
                            overwrite = String.valueOf(argv.get(key).charAt(0));
                        break;
                }
                try {
                    // The encoded value goes back under the same key and replaces the original
                    // once argv.putAll runs. overwrite is cleared so a code from one key never
                    // carries over to the next.
                    overwriteVals.put(key, URLEncoder.encode((overwrite == null) ? argv.get(key) : overwrite, "UTF-8"));
                    overwrite = null;
                } catch (UnsupportedEncodingException useeExc) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run.
                    throw new AssertionError("UTF-8 is unknown");
                }
            }
        }
        // The removed keys are only the original names, never the dotted ones, so the new entries
        // survive the removals.
        argv.putAll(overwriteVals);
        for(String key : overwriteKeys)
            argv.remove(key);

        return argv;
    }

    @Override
    public Object clone(){
        // Copies values and child-row map entries into a new row. The child lists are put by
        // reference, so both rows share the same list objects.
        RowOrders cloned = new RowOrders();
        if(mDataFormatter != null)
            cloned.mDataFormatter = mDataFormatter;
        if(!Util.isEmptyString(getTableName()))
            cloned.setTableName(getTableName());
        if(!Util.isEmptyString(getPrimaryKeyField()))
            cloned.setPrimaryKeyField(getPrimaryKeyField());
        if(!Util.isEmptyString(getDescriptionField()))
            cloned.setDescriptionField(getDescriptionField());

        cloned.getValues().putAll(getValues());

        if(getChildRows().size() > 0)
            cloned.getChildRows().putAll(getChildRows());

        return cloned;
    }

    @Override
    public String getUpdateXml(){
        // Builds an orders element with this row's values as attributes, followed by each stop's
        // XML and each other charge's XML. Keys starting with "_" stay out of the attributes, and
        // values pass through XmlHelper.protectSpecialCharacters.
        StringBuilder xml = new StringBuilder("<orders ");

        HashMap<String, String> values = this.getValues();
        for (String key : values.keySet()) {
            if (!key.startsWith("_"))//skip internal values prefixed with _
                xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(values.get(key))).append("\" ");
        }

        xml.append("> ");

        for(RowStop stop : getStops()){
            xml.append(stop.getUpdateXml());
        }
        if(getOtherCharges() != null){
            for(RowOtherCharge charge : getOtherCharges())
                xml.append(charge.getUpdateXml());
        }

        xml.append("</orders>");
        Log.d(Util.getTag(), xml.toString());

        return xml.toString();
    }

    public HashMap<String,Object> verifyStopSequence(){
        // Returns an empty map when the stops are in order. On the first failure it holds
        // "hasErrors" = true and a "message", and checking stops there.
        HashMap<String,Object> results = new HashMap<>();
        List<RowStop> stops = getStops();
        RowStop lastStop = null;
        for(RowStop thisStop : stops){
            // Only the first stop with no scheduled arrival is reported.
            if(thisStop.getDate("sched_arrive_early") == null){ //all stops are required to hold a scheduled arrival date time
                results.put("hasErrors", true);
                results.put("message", "You must have a scheduled arrival time for all stops.");
                break;
            }else if(lastStop == null){
                lastStop = thisStop;
                continue;
            }
            //make sure the scheduled arrival times are sequentially consistent with the stop sequence values
            else if(lastStop.getDate("sched_arrive_early").compareTo(thisStop.getDate("sched_arrive_early")) > 0){
                results.put("hasErrors", true);
                results.put("message", "Scheduled arrival time at " + lastStop.getCityStateZip() + " is later than the scheduled arrival  time at " + thisStop.getCityStateZip() + ".");
                break;
            }
            lastStop = thisStop;
        }

        return results;
    }

    /**
     * Rates are based on the order weight OR the minimum weight, whichever amount is highest
     * @return The highest weight amount in BigDecimal format.
     */
    BigDecimal getHighestWeight(){
        // Example: weight 4500 and minimum 5000 return 5000. On a tie the minimum is returned,
        // which has the same value.
        BigDecimal weightAmount = getDecimal("weight");
        BigDecimal minWeightAmount = getDecimal("rate_min_weight");
        if(weightAmount.compareTo(minWeightAmount) != 1)
            weightAmount = minWeightAmount;

        return weightAmount;
    }

    // string values
    public String getCommodity() {return getString("commodity_id");}
    public String getCommodityDescription() {return getString("commodity");}


    public String getBOL() {return getString("blnum");}

    public String getConsigneeRef() {return getString("consignee_refno");}

    public BigDecimal getTempMin(){return getDecimal("temperature_min");}
    public BigDecimal getTempMax(){return getDecimal("temperature_max");}
    /**
     * Prints the maximum first, e.g. "40 - 34".
     */
    public String     getCombinedTemp(){return getTempMax() + " - " + getTempMin();}

    public String getControllingCarrierCode(){
        return getString("controlling_carrier_code");
    }

    public int getId(){return getInt("id");}
}
