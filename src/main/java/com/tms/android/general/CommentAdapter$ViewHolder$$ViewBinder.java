/*
 * Connects a CommentAdapter.ViewHolder to its row views. bind looks up each of the five required
 * views by id in the row and casts it into the holder's field; unbind clears the same five fields.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CommentAdapter$ViewHolder$$ViewBinder<T extends CommentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commentType, "field 'tvCommentType'");
    target.tvCommentType = finder.castView(view, R.id.commentType, "field 'tvCommentType'");
    view = finder.findRequiredView(source, R.id.comment, "field 'tvComment'");
    target.tvComment = finder.castView(view, R.id.comment, "field 'tvComment'");
    view = finder.findRequiredView(source, R.id.enteredDate, "field 'tvEnteredDate'");
    target.tvEnteredDate = finder.castView(view, R.id.enteredDate, "field 'tvEnteredDate'");
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'tvEnteredBy'");
    target.tvEnteredBy = finder.castView(view, R.id.enteredBy, "field 'tvEnteredBy'");
    // The attachment thumbnail is the row's R.id.imageView view; if that id is missing from the
    // row layout, findRequiredView raises an error naming ivAttachment.
    view = finder.findRequiredView(source, R.id.imageView, "field 'ivAttachment'");
    target.ivAttachment = finder.castView(view, R.id.imageView, "field 'ivAttachment'");
  }

  @Override public void unbind(T target) {
    target.tvCommentType = null;
    target.tvComment = null;
    target.tvEnteredDate = null;
    target.tvEnteredBy = null;
    target.ivAttachment = null;
  }
}
