/*
 * Copies the four views of an inflated CollectDialogFragment layout into its bound fields, and
 * clears them again. bind finds each id as a required view and casts it to the field's type, with
 * the quoted field name used in the finder's error text; unbind sets the same four fields to null.
 * bind must run on the inflated dialog view before onCreateDialog reads the fields.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

/**
 * ButterKnife binder class for {@link CollectDialogFragment}
 */
public class CollectDialogFragment$$ViewBinder<T extends CollectDialogFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup fails with an error naming the field when the view is absent, so the layout
        // must contain all four ids.
        View view;
        view = (View) finder.findRequiredView(source, R.id.tvPayablesHeader, "field 'mPayablesHeader'");
        target.mPayablesHeader = (TextView) finder.castView(view, R.id.tvPayablesHeader, "field 'mPayablesHeader'");
        view = (View) finder.findRequiredView(source, R.id.spinPaymentType, "field 'mPaymentType'");
        target.mPaymentType = (Spinner) finder.castView(view, R.id.spinPaymentType, "field 'mPaymentType'");
        view = (View) finder.findRequiredView(source, R.id.tvCollectLabel, "field 'mCollectLabel'");
        target.mCollectLabel = (TextView) finder.castView(view, R.id.tvCollectLabel, "field 'mCollectLabel'");
        view = (View) finder.findRequiredView(source, R.id.editCollect, "field 'mCollect'");
        target.mCollect = (CustomEdit) finder.castView(view, R.id.editCollect, "field 'mCollect'");
    }

    @Override
    public void unbind(T target) {
        target.mPayablesHeader = null;
        target.mPaymentType = null;
        target.mCollectLabel = null;
        target.mCollect = null;
    }
}
