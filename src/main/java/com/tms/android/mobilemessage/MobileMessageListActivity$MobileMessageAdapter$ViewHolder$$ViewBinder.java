/*
 * Connects the message row views to MobileMessageAdapter.ViewHolder: the Incoming/Outgoing label,
 * the poster, the date, the message text and the attachment ImageView. Each is found by id in the
 * row and cast to its field's type. The holder's constructor runs this code through
 * ButterKnife.bind, and unbind sets all five fields to null. If the row layout lacks any of these
 * ids, binding fails with an error that names that field.
 */
package com.tms.android.mobilemessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class MobileMessageListActivity$MobileMessageAdapter$ViewHolder$$ViewBinder<T extends com.tms.android.mobilemessage.MobileMessageListActivity.MobileMessageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The adapter writes the Incoming or Outgoing label into this view, under the field name
    // tvAlertType.
    view = finder.findRequiredView(source, R.id.alertMessageId, "field 'tvAlertType'");
    target.tvAlertType = finder.castView(view, R.id.alertMessageId, "field 'tvAlertType'");
    view = finder.findRequiredView(source, R.id.alertMessageUser, "field 'tvAlertUser'");
    target.tvAlertUser = finder.castView(view, R.id.alertMessageUser, "field 'tvAlertUser'");
    view = finder.findRequiredView(source, R.id.alertDate, "field 'tvAlertDate'");
    target.tvAlertDate = finder.castView(view, R.id.alertDate, "field 'tvAlertDate'");
    view = finder.findRequiredView(source, R.id.alertMessageText, "field 'tvAlertText'");
    target.tvAlertText = finder.castView(view, R.id.alertMessageText, "field 'tvAlertText'");
    view = finder.findRequiredView(source, R.id.attachIcon, "field 'ivAttachmentIcon'");
    target.ivAttachmentIcon = finder.castView(view, R.id.attachIcon, "field 'ivAttachmentIcon'");
  }

  @Override public void unbind(T target) {
    target.tvAlertType = null;
    target.tvAlertUser = null;
    target.tvAlertDate = null;
    target.tvAlertText = null;
    target.ivAttachmentIcon = null;
  }
}
