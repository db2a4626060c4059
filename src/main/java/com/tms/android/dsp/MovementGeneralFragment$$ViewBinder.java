/*
 * Looks up each widget of the movement general screen inside a source view and stores it in the
 * matching field of a MovementGeneralFragment, then clears those fields again. bind pairs every
 * layout id with one target field through the ButterKnife finder: findRequiredView locates the
 * view by id and castView casts it to the declared type of the field it is assigned to. unbind
 * sets the same fields back to null. The fragment calls ButterKnife.bind in onCreateView before it
 * touches any widget, and ButterKnife.unbind in onDestroy, so these fields hold views only between
 * those two calls.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The type bound lets this binder fill the fragment or any subclass of it. It writes the fields
 * directly from another class, so they must stay non-private and keep these names within this
 * package.
 */
public class MovementGeneralFragment$$ViewBinder<T extends com.tms.android.dsp.MovementGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view the fragment passes in, and every lookup searches it by id.
   * The third argument of both finder calls only names the field in the failure message. A layout
   * that lacks one of these ids, or holds a widget whose class does not match the field type,
   * makes binding fail at that field.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. It briefly holds the found view before the cast result
    // goes into the field.
    View view;
    // The root container is bound along with the inputs because the fragment passes it to every
    // LmeUtil call that hides or shows a row.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.movementId, "field 'editMovementId'");
    target.editMovementId = finder.castView(view, R.id.movementId, "field 'editMovementId'");
    view = finder.findRequiredView(source, R.id.status, "field 'spinStatus'");
    target.spinStatus = finder.castView(view, R.id.status, "field 'spinStatus'");
    view = finder.findRequiredView(source, R.id.moveDistance, "field 'editMoveDistance'");
    target.editMoveDistance = finder.castView(view, R.id.moveDistance, "field 'editMoveDistance'");
    view = finder.findRequiredView(source, R.id.loaded, "field 'spinLoaded'");
    target.spinLoaded = finder.castView(view, R.id.loaded, "field 'spinLoaded'");
    // The toggle fields keep their plain names, without the edit or spin prefix. The description
    // string repeats the field name exactly, so an error message points at the right member.
    view = finder.findRequiredView(source, R.id.isLTL, "field 'isLTL'");
    target.isLTL = finder.castView(view, R.id.isLTL, "field 'isLTL'");
    view = finder.findRequiredView(source, R.id.isNotLTL, "field 'isNotLTL'");
    target.isNotLTL = finder.castView(view, R.id.isNotLTL, "field 'isNotLTL'");
    view = finder.findRequiredView(source, R.id.manifestId, "field 'editManifestId'");
    target.editManifestId = finder.castView(view, R.id.manifestId, "field 'editManifestId'");
    view = finder.findRequiredView(source, R.id.isBrokered, "field 'isBrokered'");
    target.isBrokered = finder.castView(view, R.id.isBrokered, "field 'isBrokered'");
    view = finder.findRequiredView(source, R.id.isNotBrokered, "field 'isNotBrokered'");
    target.isNotBrokered = finder.castView(view, R.id.isNotBrokered, "field 'isNotBrokered'");
    view = finder.findRequiredView(source, R.id.brokerageStatus, "field 'spinBrokerageStatus'");
    target.spinBrokerageStatus = finder.castView(view, R.id.brokerageStatus, "field 'spinBrokerageStatus'");
    view = finder.findRequiredView(source, R.id.fleetManager, "field 'editFleetManager'");
    target.editFleetManager = finder.castView(view, R.id.fleetManager, "field 'editFleetManager'");
    view = finder.findRequiredView(source, R.id.dispatcher, "field 'editDispatcher'");
    target.editDispatcher = finder.castView(view, R.id.dispatcher, "field 'editDispatcher'");
    view = finder.findRequiredView(source, R.id.operationsUser, "field 'editOperationsUser'");
    target.editOperationsUser = finder.castView(view, R.id.operationsUser, "field 'editOperationsUser'");
    view = finder.findRequiredView(source, R.id.originId, "field 'editOriginId'");
    target.editOriginId = finder.castView(view, R.id.originId, "field 'editOriginId'");
    view = finder.findRequiredView(source, R.id.originName, "field 'editOriginName'");
    target.editOriginName = finder.castView(view, R.id.originName, "field 'editOriginName'");
    view = finder.findRequiredView(source, R.id.originAddress, "field 'editOriginAddress'");
    target.editOriginAddress = finder.castView(view, R.id.originAddress, "field 'editOriginAddress'");
    view = finder.findRequiredView(source, R.id.originCsz, "field 'editOriginCsz'");
    target.editOriginCsz = finder.castView(view, R.id.originCsz, "field 'editOriginCsz'");
    view = finder.findRequiredView(source, R.id.originZone, "field 'editOriginZone'");
    target.editOriginZone = finder.castView(view, R.id.originZone, "field 'editOriginZone'");
    view = finder.findRequiredView(source, R.id.originContactName, "field 'editOriginContactName'");
    target.editOriginContactName = finder.castView(view, R.id.originContactName, "field 'editOriginContactName'");
    view = finder.findRequiredView(source, R.id.originContactPhone, "field 'editOriginContactPhone'");
    target.editOriginContactPhone = finder.castView(view, R.id.originContactPhone, "field 'editOriginContactPhone'");
    view = finder.findRequiredView(source, R.id.scheduledShipEarly, "field 'editScheduledShipEarly'");
    target.editScheduledShipEarly = finder.castView(view, R.id.scheduledShipEarly, "field 'editScheduledShipEarly'");
    view = finder.findRequiredView(source, R.id.scheduledShipLate, "field 'editScheduledShipLate'");
    target.editScheduledShipLate = finder.castView(view, R.id.scheduledShipLate, "field 'editScheduledShipLate'");
    view = finder.findRequiredView(source, R.id.actualShipDate, "field 'editActualShipDate'");
    target.editActualShipDate = finder.castView(view, R.id.actualShipDate, "field 'editActualShipDate'");
    view = finder.findRequiredView(source, R.id.destinationId, "field 'editDestinationId'");
    target.editDestinationId = finder.castView(view, R.id.destinationId, "field 'editDestinationId'");
    view = finder.findRequiredView(source, R.id.destinationName, "field 'editDestinationName'");
    target.editDestinationName = finder.castView(view, R.id.destinationName, "field 'editDestinationName'");
    view = finder.findRequiredView(source, R.id.destinationAddress, "field 'editDestinationAddress'");
    target.editDestinationAddress = finder.castView(view, R.id.destinationAddress, "field 'editDestinationAddress'");
    view = finder.findRequiredView(source, R.id.destinationCsz, "field 'editDestinationCsz'");
    target.editDestinationCsz = finder.castView(view, R.id.destinationCsz, "field 'editDestinationCsz'");
    view = finder.findRequiredView(source, R.id.destinationZone, "field 'editDestinationZone'");
    target.editDestinationZone = finder.castView(view, R.id.destinationZone, "field 'editDestinationZone'");
    view = finder.findRequiredView(source, R.id.destinationContactName, "field 'editDestinationContactName'");
    target.editDestinationContactName = finder.castView(view, R.id.destinationContactName, "field 'editDestinationContactName'");
    view = finder.findRequiredView(source, R.id.destinationContactPhone, "field 'editDestinationContactPhone'");
    target.editDestinationContactPhone = finder.castView(view, R.id.destinationContactPhone, "field 'editDestinationContactPhone'");
    view = finder.findRequiredView(source, R.id.scheduledDelEarly, "field 'editScheduledDelEarly'");
    target.editScheduledDelEarly = finder.castView(view, R.id.scheduledDelEarly, "field 'editScheduledDelEarly'");
    view = finder.findRequiredView(source, R.id.scheduledDelLate, "field 'editScheduledDelLate'");
    target.editScheduledDelLate = finder.castView(view, R.id.scheduledDelLate, "field 'editScheduledDelLate'");
    view = finder.findRequiredView(source, R.id.actualDelDate, "field 'editActualDelDate'");
    target.editActualDelDate = finder.castView(view, R.id.actualDelDate, "field 'editActualDelDate'");
    view = finder.findRequiredView(source, R.id.driver1, "field 'editDriver1Id'");
    target.editDriver1Id = finder.castView(view, R.id.driver1, "field 'editDriver1Id'");
    view = finder.findRequiredView(source, R.id.driver2, "field 'editDriver2Id'");
    target.editDriver2Id = finder.castView(view, R.id.driver2, "field 'editDriver2Id'");
    view = finder.findRequiredView(source, R.id.tractor, "field 'editTractorId'");
    target.editTractorId = finder.castView(view, R.id.tractor, "field 'editTractorId'");
    // The trailer 1 label is bound as a plain TextView because the fragment rewrites its text
    // whenever the brokerage layout is switched on or off.
    view = finder.findRequiredView(source, R.id.trailer1Label, "field 'tvTrailer1IdLabel'");
    target.tvTrailer1IdLabel = finder.castView(view, R.id.trailer1Label, "field 'tvTrailer1IdLabel'");
    view = finder.findRequiredView(source, R.id.trailer1, "field 'editTrailer1Id'");
    target.editTrailer1Id = finder.castView(view, R.id.trailer1, "field 'editTrailer1Id'");
    view = finder.findRequiredView(source, R.id.trailer2, "field 'editTrailer2Id'");
    target.editTrailer2Id = finder.castView(view, R.id.trailer2, "field 'editTrailer2Id'");
    view = finder.findRequiredView(source, R.id.trailer3, "field 'editTrailer3Id'");
    target.editTrailer3Id = finder.castView(view, R.id.trailer3, "field 'editTrailer3Id'");
    // Here the layout id and the field name differ: the view with id xmit2driverDate fills
    // editZmitDate, and the message names the field, not the id.
    view = finder.findRequiredView(source, R.id.xmit2driverDate, "field 'editZmitDate'");
    target.editZmitDate = finder.castView(view, R.id.xmit2driverDate, "field 'editZmitDate'");
  }

  /**
   * Drops each reference that bind set, in the same order, so the fragment holds no views after it
   * is destroyed. Any use of these fields after this call sees null.
   */
  @Override
  public void unbind(T target) {
    target.mViewGroup = null;
    target.editMovementId = null;
    target.spinStatus = null;
    target.editMoveDistance = null;
    target.spinLoaded = null;
    target.isLTL = null;
    target.isNotLTL = null;
    target.editManifestId = null;
    target.isBrokered = null;
    target.isNotBrokered = null;
    target.spinBrokerageStatus = null;
    target.editFleetManager = null;
    target.editDispatcher = null;
    target.editOperationsUser = null;
    target.editOriginId = null;
    target.editOriginName = null;
    target.editOriginAddress = null;
    target.editOriginCsz = null;
    target.editOriginZone = null;
    target.editOriginContactName = null;
    target.editOriginContactPhone = null;
    target.editScheduledShipEarly = null;
    target.editScheduledShipLate = null;
    target.editActualShipDate = null;
    target.editDestinationId = null;
    target.editDestinationName = null;
    target.editDestinationAddress = null;
    target.editDestinationCsz = null;
    target.editDestinationZone = null;
    target.editDestinationContactName = null;
    target.editDestinationContactPhone = null;
    target.editScheduledDelEarly = null;
    target.editScheduledDelLate = null;
    target.editActualDelDate = null;
    target.editDriver1Id = null;
    target.editDriver2Id = null;
    target.editTractorId = null;
    target.tvTrailer1IdLabel = null;
    target.editTrailer1Id = null;
    target.editTrailer2Id = null;
    target.editTrailer3Id = null;
    target.editZmitDate = null;
  }
}
