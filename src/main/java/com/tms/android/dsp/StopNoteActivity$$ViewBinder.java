/*
 * Binds the toolbar, note-type spinner and note editor of the stop note layout into the matching
 * StopNoteActivity fields. Each one is found by its layout id as a required view and cast to the
 * field's type.
 */
package com.tms.android.dsp;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class StopNoteActivity$$ViewBinder<T extends StopNoteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.noteType, "field 'spinType'");
    target.spinType = finder.castView(view, R.id.noteType, "field 'spinType'");
    view = finder.findRequiredView(source, R.id.stopNote, "field 'editNote'");
    target.editNote = finder.castView(view, R.id.stopNote, "field 'editNote'");
  }

  /**
   * Sets the same three fields back to null, so the activity no longer references the views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.spinType = null;
    target.editNote = null;
  }
}
