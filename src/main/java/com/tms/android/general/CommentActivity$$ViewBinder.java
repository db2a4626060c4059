/*
 * Looks up twelve views of the activity's layout by resource id and stores each one, cast to its
 * widget type, in the matching field of the target; unbind sets those same fields back to null.
 * bind needs the layout to be in place on the source first, because findRequiredView searches
 * views that already exist. A missing id or a wrong widget type makes the finder throw, and the
 * quoted field description is used in that error.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

/**
 * ButterKnife.bind(this) in CommentActivity.onCreate reaches this binder through the $$ViewBinder
 * name suffix. It writes the activity's fields directly, so those fields must stay non-private and
 * in this package.
 */
public class CommentActivity$$ViewBinder<T extends CommentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object whose views are searched; for an activity that is the activity itself.
   * Every field follows the same find-then-cast pair, so adding a bound field means adding one
   * such pair here and one null assignment in unbind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'editEnteredBy'");
    target.editEnteredBy = finder.<CustomEdit>castView(view, R.id.enteredBy, "field 'editEnteredBy'");
    view = finder.findRequiredView(source, R.id.enteredDate, "field 'editEnteredDate'");
    target.editEnteredDate = finder.<CustomDateEdit>castView(view, R.id.enteredDate, "field 'editEnteredDate'");
    view = finder.findRequiredView(source, R.id.commentType, "field 'spinType'");
    target.spinType = finder.<Spinner>castView(view, R.id.commentType, "field 'spinType'");
    view = finder.findRequiredView(source, R.id.addAttachment, "field 'addAttachment'");
    target.addAttachment = finder.<Button>castView(view, R.id.addAttachment, "field 'addAttachment'");
    view = finder.findRequiredView(source, R.id.layoutCommentAttachment, "field 'layoutAttachment'");
    target.layoutAttachment = finder.<RelativeLayout>castView(view, R.id.layoutCommentAttachment, "field 'layoutAttachment'");
    view = finder.findRequiredView(source, R.id.layoutCommentText, "field 'layoutText'");
    target.layoutText = finder.<RelativeLayout>castView(view, R.id.layoutCommentText, "field 'layoutText'");
    view = finder.findRequiredView(source, R.id.attachmentName, "field 'tvAttachmentName'");
    target.tvAttachmentName = finder.<TextView>castView(view, R.id.attachmentName, "field 'tvAttachmentName'");
    view = finder.findRequiredView(source, R.id.attachmentSize, "field 'tvAttachmentSize'");
    target.tvAttachmentSize = finder.<TextView>castView(view, R.id.attachmentSize, "field 'tvAttachmentSize'");
    view = finder.findRequiredView(source, R.id.attachmentType, "field 'tvAttachmentType'");
    target.tvAttachmentType = finder.<TextView>castView(view, R.id.attachmentType, "field 'tvAttachmentType'");
    view = finder.findRequiredView(source, R.id.attachmentThumb, "field 'attachmentThumb'");
    target.attachmentThumb = finder.<ImageView>castView(view, R.id.attachmentThumb, "field 'attachmentThumb'");
    view = finder.findRequiredView(source, R.id.commentsText, "field 'editComments'");
    target.editComments = finder.<CustomEdit>castView(view, R.id.commentsText, "field 'editComments'");
    // The view with id loading is held as imageProgress; GetThumbnailTask hides it once a
    // thumbnail has loaded.
    view = finder.findRequiredView(source, R.id.loading, "field 'imageProgress'");
    target.imageProgress = finder.<ProgressBar>castView(view, R.id.loading, "field 'imageProgress'");
  }

  /**
   * Clearing every bound field drops the activity's references to its views. The fields here must
   * match the ones assigned in bind, or a stale view reference stays behind.
   */
  @Override public void unbind(T target) {
    target.editEnteredBy = null;
    target.editEnteredDate = null;
    target.spinType = null;
    target.addAttachment = null;
    target.layoutAttachment = null;
    target.layoutText = null;
    target.tvAttachmentName = null;
    target.tvAttachmentSize = null;
    target.tvAttachmentType = null;
    target.attachmentThumb = null;
    target.editComments = null;
    target.imageProgress = null;
  }
}
