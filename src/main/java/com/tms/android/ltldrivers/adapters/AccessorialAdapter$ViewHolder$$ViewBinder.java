/*
 * Connects the fourteen views of an accessorial list row to the matching fields of
 * AccessorialAdapter.ViewHolder, and releases them again. bind looks up each view by resource id
 * in the source through the ButterKnife finder and casts it to the field's type. unbind nulls the
 * same fields. bind has to run before any holder field is read, and both methods must name the
 * same set of fields.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AccessorialAdapter$ViewHolder$$ViewBinder<T extends AccessorialAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls requires the view to exist under its id. The quoted field name is passed so
   * that a missing or wrongly typed view can be reported against the field it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvCaption, "field 'mCaption'");
    target.mCaption = finder.castView(view, R.id.tvCaption, "field 'mCaption'");
    view = finder.findRequiredView(source, R.id.isActive, "field 'mIsActive'");
    target.mIsActive = finder.castView(view, R.id.isActive, "field 'mIsActive'");
    view = finder.findRequiredView(source, R.id.tvTextCaption, "field 'mTextCaption'");
    target.mTextCaption = finder.castView(view, R.id.tvTextCaption, "field 'mTextCaption'");
    view = finder.findRequiredView(source, R.id.tvTextEdit, "field 'mTextEdit'");
    target.mTextEdit = finder.castView(view, R.id.tvTextEdit, "field 'mTextEdit'");
    view = finder.findRequiredView(source, R.id.tvIntCaption, "field 'mIntCaption'");
    target.mIntCaption = finder.castView(view, R.id.tvIntCaption, "field 'mIntCaption'");
    view = finder.findRequiredView(source, R.id.tvIntEdit, "field 'mIntEdit'");
    target.mIntEdit = finder.castView(view, R.id.tvIntEdit, "field 'mIntEdit'");
    view = finder.findRequiredView(source, R.id.tvFloatCaption, "field 'mFloatCaption'");
    target.mFloatCaption = finder.castView(view, R.id.tvFloatCaption, "field 'mFloatCaption'");
    view = finder.findRequiredView(source, R.id.tvFloatEdit, "field 'mFloatEdit'");
    target.mFloatEdit = finder.castView(view, R.id.tvFloatEdit, "field 'mFloatEdit'");
    view = finder.findRequiredView(source, R.id.tvDateCaption, "field 'mDateCaption'");
    target.mDateCaption = finder.castView(view, R.id.tvDateCaption, "field 'mDateCaption'");
    view = finder.findRequiredView(source, R.id.tvDateEdit, "field 'mDateEdit'");
    target.mDateEdit = finder.castView(view, R.id.tvDateEdit, "field 'mDateEdit'");
    view = finder.findRequiredView(source, R.id.tvTimeCaption, "field 'mTimeCaption'");
    target.mTimeCaption = finder.castView(view, R.id.tvTimeCaption, "field 'mTimeCaption'");
    view = finder.findRequiredView(source, R.id.tvTimeEdit, "field 'mTimeEdit'");
    target.mTimeEdit = finder.castView(view, R.id.tvTimeEdit, "field 'mTimeEdit'");
    view = finder.findRequiredView(source, R.id.tvTimeStampCaption, "field 'mTimeStampCaption'");
    target.mTimeStampCaption = finder.castView(view, R.id.tvTimeStampCaption, "field 'mTimeStampCaption'");
    view = finder.findRequiredView(source, R.id.tvTimeStampEdit, "field 'mTimeStampEdit'");
    target.mTimeStampEdit = finder.castView(view, R.id.tvTimeStampEdit, "field 'mTimeStampEdit'");
  }

  /**
   * Clearing each reference lets the holder drop its views. After this, any read of these fields
   * gives null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mCaption = null;
    target.mIsActive = null;
    target.mTextCaption = null;
    target.mTextEdit = null;
    target.mIntCaption = null;
    target.mIntEdit = null;
    target.mFloatCaption = null;
    target.mFloatEdit = null;
    target.mDateCaption = null;
    target.mDateEdit = null;
    target.mTimeCaption = null;
    target.mTimeEdit = null;
    target.mTimeStampCaption = null;
    target.mTimeStampEdit = null;
  }
}
