/*
 * Binds the activity's nine view fields to views found in the given source, and clears them again.
 * For each field, bind finds the required view by ID, casts it to the field's type and assigns it.
 * Unbind sets the same nine fields to null. Each ID and field pair appears in both methods, so a
 * field added to one must be added to the other.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

public class EdiTransmitActivity$$ViewBinder<T extends EdiTransmitActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is a two-step pair: the view is found by ID, then cast to the field's type. The
   * quoted field name is the text the finder uses when it reports a missing or mistyped view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lblEdiTransmitPartnerId, "field 'lblPartner'");
    target.lblPartner = (TextView) finder.castView(view, R.id.lblEdiTransmitPartnerId, "field 'lblPartner'");
    view = finder.findRequiredView(source, R.id.lblEdiTransmitBeginBatch, "field 'lblEdiTransmitBeginBatch'");
    target.lblEdiTransmitBeginBatch = (TextView) finder.castView(view, R.id.lblEdiTransmitBeginBatch, "field 'lblEdiTransmitBeginBatch'");
    view = finder.findRequiredView(source, R.id.lblEdiTransmitEndBatch, "field 'lblEdiTransmitEndBatch'");
    target.lblEdiTransmitEndBatch = (TextView) finder.castView(view, R.id.lblEdiTransmitEndBatch, "field 'lblEdiTransmitEndBatch'");
    view = finder.findRequiredView(source, R.id.editEdiTransmitPartnerId, "field 'editPartner'");
    target.editPartner = (CustomThumbEdit) finder.castView(view, R.id.editEdiTransmitPartnerId, "field 'editPartner'");
    view = finder.findRequiredView(source, R.id.editEdiTransmitBeginBatch, "field 'editEdiTransmitBeginBatch'");
    target.editEdiTransmitBeginBatch = (CustomEdit) finder.castView(view, R.id.editEdiTransmitBeginBatch, "field 'editEdiTransmitBeginBatch'");
    view = finder.findRequiredView(source, R.id.editEdiTransmitEndBatch, "field 'editEdiTransmitEndBatch'");
    target.editEdiTransmitEndBatch = (CustomEdit) finder.castView(view, R.id.editEdiTransmitEndBatch, "field 'editEdiTransmitEndBatch'");
    // The list field is backed by the layout's searchListView ID, not by an ID named after the
    // field.
    view = finder.findRequiredView(source, R.id.searchListView, "field 'listViewTransmitBatches'");
    target.listViewTransmitBatches = (ListView) finder.castView(view, R.id.searchListView, "field 'listViewTransmitBatches'");
    // The partner thumb button uses the btnEdiStatusPartnerId ID, which is shared with the status
    // naming rather than the transmit one.
    view = finder.findRequiredView(source, R.id.btnEdiStatusPartnerId, "field 'btnThumbEdiPartnerId'");
    target.btnThumbEdiPartnerId = (ImageButton) finder.castView(view, R.id.btnEdiStatusPartnerId, "field 'btnThumbEdiPartnerId'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'pb'");
    target.pb = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'pb'");
  }

  /**
   * Releases the references so the activity no longer holds views after unbinding.
   */
  @Override public void unbind(T target) {
    target.lblPartner = null;
    target.lblEdiTransmitBeginBatch = null;
    target.lblEdiTransmitEndBatch = null;
    target.editPartner = null;
    target.editEdiTransmitBeginBatch = null;
    target.editEdiTransmitEndBatch = null;
    target.listViewTransmitBatches = null;
    target.btnThumbEdiPartnerId = null;
    target.pb = null;
  }
}
