/*
 * Represents one "freight_group" row, keyed by "fgp_uid" and described by "lme_order_id", and
 * serves its freight totals and handling requirements. Handling groups are kept as child rows
 * under "handlingRequirements". getHandlingRequirements flattens every group's requirements into
 * one new list. getChildClass maps the "hdr_x_fgp" child name to RowHandlingGroup.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RowFreightGroup extends TableRow {
	public RowFreightGroup() {
		this.setTableName("freight_group");
		this.setPrimaryKeyField("fgp_uid");
		this.setDescriptionField("lme_order_id");
	}

    @Override
    public Object clone() {
        // The clone's values and child-row maps get the same entries, so both rows share the child
        // lists.
        RowFreightGroup clonedRow = new RowFreightGroup();
        if(this.mDataFormatter != null) {
            clonedRow.mDataFormatter = this.mDataFormatter;
        }
        if(!Util.isEmptyString(getTableName())) {
            clonedRow.setTableName(getTableName());
        }
        if(!Util.isEmptyString(getPrimaryKeyField())) {
            clonedRow.setPrimaryKeyField(getPrimaryKeyField());
        }
        if(!Util.isEmptyString(getDescriptionField())) {
            clonedRow.setDescriptionField(getDescriptionField());
        }
        clonedRow.getValues().putAll(getValues());
        if(getChildRows().size() > 0) {
            clonedRow.getChildRows().putAll(getChildRows());
        }
        return clonedRow;
    }

    public String getProNumber() {
		return this.getString("pro_nbr");
	}

	public int getPieces() {
		return getInt("total_pieces");
	}

	public BigDecimal getWeight() {
		return getDecimal("total_weight");
	}

	public int getSpots() {
		return getInt("total_req_spots");
	}

	public List<RowHandlingGroup> getHandlingGroups() {
		// Returns null when no "handlingRequirements" child list is stored.
		// getHandlingRequirements iterates this result directly, so it needs the list to be there.
		return (List<RowHandlingGroup>) ((List<?>) getChildRows().get("handlingRequirements"));
	}

	public List<RowHandlingRequirement> getHandlingRequirements() {
		List<RowHandlingRequirement> ret = new ArrayList<>();
		for (RowHandlingGroup rowHandlingGroup : this.getHandlingGroups()) {
			List<RowHandlingRequirement> requirements = rowHandlingGroup.getHandlingRequirements();
			// Groups with no requirement list add nothing. The result is a new list that the
			// caller may change.
			if (requirements != null) {
				ret.addAll(requirements);
			}
		}

		return ret;
	}
	
	/**
	 * Reads the same column as getOrderIdStr, as an int.
	 */
	public int getOrderId() {
		return getInt("lme_order_id");
	}

	public String getOrderIdStr() {
		return getString("lme_order_id");

	}

	public int getId() {
		return this.getInt("fgp_uid");
	}

    @Override
    public Class getChildClass(String name) {
        // Child rows named "hdr_x_fgp" are built as RowHandlingGroup. Every other name goes to
        // TableRow.
        if("hdr_x_fgp".equals(name))
            return RowHandlingGroup.class;
        return super.getChildClass(name);
    }
}
