/*
 * Looks up the three filter widgets by resource id in the source view and casts each onto the
 * matching field of the filter activity; ButterKnife reports the quoted field name if a view is
 * missing or of the wrong type. unbind nulls the same three fields, so the activity holds no view
 * references after that call.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverFilterMessageActivity$$ViewBinder<T extends DriverFilterMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_type, "field 'msgType'");
    target.msgType = (Spinner) finder.castView(view, R.id.message_type, "field 'msgType'");
    view = finder.findRequiredView(source, R.id.isUnread, "field 'isUnread'");
    target.isUnread = (CheckBox) finder.castView(view, R.id.isUnread, "field 'isUnread'");
    view = finder.findRequiredView(source, R.id.daysToShow, "field 'daysToShow'");
    target.daysToShow = (EditText) finder.castView(view, R.id.daysToShow, "field 'daysToShow'");
  }

  @Override public void unbind(T target) {
    target.msgType = null;
    target.isUnread = null;
    target.daysToShow = null;
  }
}
