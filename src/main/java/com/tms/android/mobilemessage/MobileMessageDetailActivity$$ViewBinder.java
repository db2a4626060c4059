/*
 * Binds the detail activity's twelve view fields to views in its layout and releases them again.
 * bind looks up each view by resource id through ButterKnife's Finder and casts it to the type of
 * the target field. unbind sets the same twelve fields back to null. The fields are
 * package-private in the activity, which is what lets this class in the same package write them
 * directly.
 */
package com.tms.android.mobilemessage;

import android.view.View;

import com.tms.android.R;

public class MobileMessageDetailActivity$$ViewBinder<T extends com.tms.android.mobilemessage.MobileMessageDetailActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Runs once the activity's content view is set. Each pair of lines finds one view and then
   * stores it, so any later id lookup works only after that content view exists.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the inflated layout, and the quoted field
    // name goes into the error message. A layout missing any of these ids therefore stops the bind
    // here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'editEnteredBy'");
    // castView casts the found view to the declared type of the target field, such as CustomEdit
    // or ProgressBar.
    target.editEnteredBy = finder.castView(view, R.id.enteredBy, "field 'editEnteredBy'");
    view = finder.findRequiredView(source, R.id.createdDate, "field 'editCreatedDate'");
    target.editCreatedDate = finder.castView(view, R.id.createdDate, "field 'editCreatedDate'");
    view = finder.findRequiredView(source, R.id.alertText, "field 'editMessage'");
    target.editMessage = finder.castView(view, R.id.alertText, "field 'editMessage'");
    view = finder.findRequiredView(source, R.id.loading, "field 'attachmentLoadingProgress'");
    target.attachmentLoadingProgress = finder.castView(view, R.id.loading, "field 'attachmentLoadingProgress'");
    view = finder.findRequiredView(source, R.id.addAttachment, "field 'addAttachment'");
    target.addAttachment = finder.castView(view, R.id.addAttachment, "field 'addAttachment'");
    view = finder.findRequiredView(source, R.id.attachmentName, "field 'tvAttachmentName'");
    target.tvAttachmentName = finder.castView(view, R.id.attachmentName, "field 'tvAttachmentName'");
    view = finder.findRequiredView(source, R.id.attachmentSize, "field 'tvAttachmentSize'");
    target.tvAttachmentSize = finder.castView(view, R.id.attachmentSize, "field 'tvAttachmentSize'");
    view = finder.findRequiredView(source, R.id.attachmentType, "field 'tvAttachmentType'");
    target.tvAttachmentType = finder.castView(view, R.id.attachmentType, "field 'tvAttachmentType'");
    view = finder.findRequiredView(source, R.id.attachmentThumb, "field 'attachmentThumb'");
    target.attachmentThumb = finder.castView(view, R.id.attachmentThumb, "field 'attachmentThumb'");
    view = finder.findRequiredView(source, R.id.lblAttachment, "field 'tvAttachmentHeader'");
    target.tvAttachmentHeader = finder.castView(view, R.id.lblAttachment, "field 'tvAttachmentHeader'");
    view = finder.findRequiredView(source, R.id.layoutCommentAttachment, "field 'layoutAttachment'");
    target.layoutAttachment = finder.castView(view, R.id.layoutCommentAttachment, "field 'layoutAttachment'");
    view = finder.findRequiredView(source, R.id.layoutCommentText, "field 'layoutText'");
    target.layoutText = finder.castView(view, R.id.layoutCommentText, "field 'layoutText'");
  }

  /**
   * Clears every field that bind filled, so the activity no longer holds references to its views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.editEnteredBy = null;
    target.editCreatedDate = null;
    target.editMessage = null;
    target.attachmentLoadingProgress = null;
    target.addAttachment = null;
    target.tvAttachmentName = null;
    target.tvAttachmentSize = null;
    target.tvAttachmentType = null;
    target.attachmentThumb = null;
    target.tvAttachmentHeader = null;
    target.layoutAttachment = null;
    target.layoutText = null;
  }
}
