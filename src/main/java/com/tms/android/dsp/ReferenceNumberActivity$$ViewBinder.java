/*
 * Connects the reference number screen's eight view fields to the views in its layout and clears
 * them again. bind looks up each id in the source, requires it to be present, and casts the view
 * to the field's declared type. unbind nulls the same eight fields, so the target holds no views
 * afterwards.
 */
package com.tms.android.dsp;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

public class ReferenceNumberActivity$$ViewBinder<T extends com.tms.android.dsp.ReferenceNumberActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string passed with each id names the target field in the error raised when a view cannot
    // be found or cast.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.qualifier, "field 'editQualifier'");
    // The qualifier field is typed as CustomThumbEdit, so a view of another type at this id fails
    // here during binding rather than later.
    target.editQualifier = finder.<CustomThumbEdit>castView(view, R.id.qualifier, "field 'editQualifier'");
    view = finder.findRequiredView(source, R.id.qualifierThumb, "field 'qualifierThumb'");
    target.qualifierThumb = finder.<ImageButton>castView(view, R.id.qualifierThumb, "field 'qualifierThumb'");
    view = finder.findRequiredView(source, R.id.referenceNumber, "field 'editReferenceNumber'");
    target.editReferenceNumber = finder.<CustomEdit>castView(view, R.id.referenceNumber, "field 'editReferenceNumber'");
    view = finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = finder.<CustomEdit>castView(view, R.id.weight, "field 'editWeight'");
    view = finder.findRequiredView(source, R.id.pieces, "field 'editPieces'");
    target.editPieces = finder.<CustomEdit>castView(view, R.id.pieces, "field 'editPieces'");
    // The two toggles are bound as separate fields. The activity pairs them only after binding.
    view = finder.findRequiredView(source, R.id.isSendToDriver, "field 'isSendToDriver'");
    target.isSendToDriver = finder.<YesNoToggle>castView(view, R.id.isSendToDriver, "field 'isSendToDriver'");
    view = finder.findRequiredView(source, R.id.isNotSendToDriver, "field 'isNotSendToDriver'");
    target.isNotSendToDriver = finder.<YesNoToggle>castView(view, R.id.isNotSendToDriver, "field 'isNotSendToDriver'");
  }

  /**
   * Clears exactly the fields that bind assigned and leaves the target's other state untouched.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.editQualifier = null;
    target.qualifierThumb = null;
    target.editReferenceNumber = null;
    target.editWeight = null;
    target.editPieces = null;
    target.isSendToDriver = null;
    target.isNotSendToDriver = null;
  }
}
