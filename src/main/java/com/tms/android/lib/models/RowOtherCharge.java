/*
 * Models one extra charge on an order and prices it from that order. toString builds a label from
 * the charge id, description and formatted amount, and getUpdateXml writes an other_charge element
 * tagged with the name "otherCharges". getRatingUnits picks billable units from this charge's
 * calc_method and the order's bill_distance, weight, rate_min_weight or freight_charge. updateRate
 * then stores units, rate and amount from those units, so the order passed in must already hold
 * the values the chosen method reads.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.math.BigDecimal;
import java.util.HashMap;

public class RowOtherCharge extends TableRow {
    @Override
    public String toString(){
        StringBuilder b = new StringBuilder();
        if(!Util.isEmptyString(getString("charge_id")))
            b.append(getString("charge_id")).append(" ");
        b.append(getString("descr")).append(" ");
        // The formatter is created on the first call only, then kept on the row for later calls.
        if(mDataFormatter == null)
            mDataFormatter = new DataFormatter();
        b.append(mDataFormatter.currencyFormat(getString("amount")));

        return b.toString();
    }

    public RowCustomer getCustomer(){
        return (getChildRows().containsKey("customer")) ? (RowCustomer) getChildRows().get("customer") : null;
    }

    @Override
    public Object clone(){
        RowOtherCharge cloned = new RowOtherCharge();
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
        // <other_charge id="|arg6|" amount="|arg6|" charge_id="|arg6|" charge_tariff_id="|arg6|" descr="|arg6|" qty="|arg6|" rate="|arg6|" shipment_id="|arg6|" vinvnum="|arg6|" calc_method="|arg6|"/>

        StringBuilder xml = new StringBuilder("<other_charge ");

        HashMap<String, String> values = this.getValues();
        // Written before the loop on purpose, because the loop drops every key starting with "_",
        // so a stored __name would never be output.
        xml.append("__name=\"").append("otherCharges").append("\" ");//append the "__name" attribute
        //write each value to xml
        for (String key : values.keySet()) {
            if (!key.startsWith("_"))//skip internal values prefixed with _
                xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(values.get(key))).append("\" ");
        }
        xml.append("/> ");

        return xml.toString();
    }

    /**
     * Any other code, including null, gives an empty string.
     */
    public static String getRateTypeDescription(String calcMethod) {
        String rateTypeDescription = "";
        if ("F".equals(calcMethod)) {
            rateTypeDescription = "Flat";
        } else if ("D".equals(calcMethod)) {
            rateTypeDescription = "Distance";
        } else if ("P".equals(calcMethod)) {
            rateTypeDescription = "Percent";
        } else if ("C".equals(calcMethod)) {
            rateTypeDescription = "CWT";
        } else if ("T".equals(calcMethod)) {
            rateTypeDescription = "Ton";
        }
        return rateTypeDescription;
    }

    /**
     * This determines how to rate a charge based on the billable units and
     * charge tariff calc method.
     * @param order order the other charges belong to
     * @return BigDecimal representing units of measure charge is rated against
     */
    public BigDecimal getRatingUnits(RowOrders order) {
        BigDecimal ratingUnits;

        String rateType = getString("calc_method");
        if ("D".equals(rateType)) {
            // An empty bill_distance counts as zero units instead of being parsed.
            ratingUnits = Util.isEmptyString(order.getString("bill_distance")) ? BigDecimal.ZERO : order.getDecimal("bill_distance");
        } else if ("C".equals(rateType)) {
            // Hundredweight uses the higher of weight and rate_min_weight, rounded half up to 2
            // places; e.g. weight 1550 and minimum 2000 give 2000 / 100 = 20.00. Only weight is
            // checked for emptiness here.
            ratingUnits = Util.isEmptyString(order.getString("weight")) ? BigDecimal.ZERO : order.getHighestWeight().divide(new BigDecimal(100.00), 2, BigDecimal.ROUND_HALF_UP);
        } else if ("T".equals(rateType)) {
            // Tons use the same higher weight divided by 2000; e.g. 3500 gives 1.75.
            ratingUnits = Util.isEmptyString(order.getString("weight")) ? BigDecimal.ZERO : order.getHighestWeight().divide(new BigDecimal(2000.00), 2, BigDecimal.ROUND_HALF_UP);
        } else if ("F".equals(rateType)) {
            ratingUnits = BigDecimal.ONE;
        } else if ("P".equals(rateType)) {
            // Percent rates become fractions with 4 decimal places; e.g. rate 15 gives 0.1500, and
            // with a freight_charge of 800 the units become 120.000000, which is already a money
            // amount.
            BigDecimal percent = this.getDecimal("rate").divide(new BigDecimal(100), 4, BigDecimal.ROUND_HALF_UP);
            BigDecimal freightCharge = order.getDecimal("freight_charge");
            ratingUnits = percent.multiply(freightCharge);
        }else{
            // Any unrecognised calc method rates as zero units, so its amount ends up zero.
            ratingUnits = BigDecimal.ZERO;
        }

        return ratingUnits;
    }

    /**
     * Updates the rating units, rate and amount.
     * @param order order the other charges belong to
     */
    public void updateRate(RowOrders order) {
        // For every method except percent, the amount is units times rate; e.g. 300 distance units
        // at rate 2.50 give 750.00 stored as a USD currency value.
        BigDecimal ratingUnits = getRatingUnits(order);
        BigDecimal rateAmount = getDecimal("rate");

        setDecimal("units", ratingUnits);
        setDecimal("rate", rateAmount);
        // Percent units already include the rate, so they are the amount.
        setCurrency("amount", "P".equals(getString("calc_method")) ? ratingUnits : ratingUnits.multiply(rateAmount), "USD");
    }

}
