package com.tms.android.carriers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomThumbEdit;

public class OfferedLoadDetailsActivity$$ViewBinder<T extends OfferedLoadDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shipperLocation, "field 'mTVShipperLoc'");
    target.mTVShipperLoc = finder.castView(view, R.id.shipperLocation, "field 'mTVShipperLoc'");
    view = finder.findRequiredView(source, R.id.shipperSched, "field 'mTVShipperSched'");
    target.mTVShipperSched = finder.castView(view, R.id.shipperSched, "field 'mTVShipperSched'");
    view = finder.findRequiredView(source, R.id.consigneeLocation, "field 'mTVConsigneeLoc'");
    target.mTVConsigneeLoc = finder.castView(view, R.id.consigneeLocation, "field 'mTVConsigneeLoc'");
    view = finder.findRequiredView(source, R.id.consigneeSched, "field 'mTVConsigneeSced'");
    target.mTVConsigneeSced = finder.castView(view, R.id.consigneeSched, "field 'mTVConsigneeSced'");
    view = finder.findRequiredView(source, R.id.commodity, "field 'mTVCommodity'");
    target.mTVCommodity = finder.castView(view, R.id.commodity, "field 'mTVCommodity'");
    view = finder.findRequiredView(source, R.id.equipment, "field 'mTVEquipment'");
    target.mTVEquipment = finder.castView(view, R.id.equipment, "field 'mTVEquipment'");
    view = finder.findRequiredView(source, R.id.distance, "field 'mTVDistance'");
    target.mTVDistance = finder.castView(view, R.id.distance, "field 'mTVDistance'");
    view = finder.findRequiredView(source, R.id.ltl, "field 'mTVLTL'");
    target.mTVLTL = finder.castView(view, R.id.ltl, "field 'mTVLTL'");
    view = finder.findRequiredView(source, R.id.weight, "field 'mTVWeight'");
    target.mTVWeight = finder.castView(view, R.id.weight, "field 'mTVWeight'");
    view = finder.findRequiredView(source, R.id.rate, "field 'mTVRate'");
    target.mTVRate = finder.castView(view, R.id.rate, "field 'mTVRate'");
    view = finder.findRequiredView(source, R.id.contactName, "field 'mTVContactName'");
    target.mTVContactName = finder.castView(view, R.id.contactName, "field 'mTVContactName'");
    view = finder.findRequiredView(source, R.id.contactEmail, "field 'mTVContactEmail'");
    target.mTVContactEmail = finder.castView(view, R.id.contactEmail, "field 'mTVContactEmail'");
    view = finder.findRequiredView(source, R.id.comments, "field 'mTVComments'");
    target.mTVComments = finder.castView(view, R.id.comments, "field 'mTVComments'");
    view = finder.findRequiredView(source, R.id.carrierDriver, "field 'mCarrierDriver'");
    target.mCarrierDriver = finder.castView(view, R.id.carrierDriver, "field 'mCarrierDriver'");
    view = finder.findRequiredView(source, R.id.carrierDriverThumb, "field 'mCarrierDriverThumb'");
    target.mCarrierDriverThumb = finder.castView(view, R.id.carrierDriverThumb, "field 'mCarrierDriverThumb'");
  }

  @Override public void unbind(T target) {
    target.mTVShipperLoc = null;
    target.mTVShipperSched = null;
    target.mTVConsigneeLoc = null;
    target.mTVConsigneeSced = null;
    target.mTVCommodity = null;
    target.mTVEquipment = null;
    target.mTVDistance = null;
    target.mTVLTL = null;
    target.mTVWeight = null;
    target.mTVRate = null;
    target.mTVContactName = null;
    target.mTVContactEmail = null;
    target.mTVComments = null;
    target.mCarrierDriver = null;
    target.mCarrierDriverThumb = null;
  }
}
