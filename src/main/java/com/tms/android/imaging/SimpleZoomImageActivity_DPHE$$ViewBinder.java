/*
 * Connects the zoom preview screen's two buttons, image view and progress bar to views in its
 * layout, and drops them again. bind looks each id up as a required view and then casts it to the
 * field's type, so the layout must already be set. unbind sets the same four fields back to null.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Binds the views of SimpleZoomImageActivity_DPHE for ButterKnife.
 */
public class SimpleZoomImageActivity_DPHE$$ViewBinder<T extends SimpleZoomImageActivity_DPHE> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.buttonRetake, "field 'buttonRetake'");
        target.buttonRetake = (Button) finder.castView(view, R.id.buttonRetake, "field 'buttonRetake'");
        view = (View) finder.findRequiredView(source, R.id.buttonOK, "field 'buttonOK'");
        target.buttonOK = (Button) finder.castView(view, R.id.buttonOK, "field 'buttonOK'");
        view = (View) finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
        target.imageView = (ZoomableImageView) finder.castView(view, R.id.imageView, "field 'imageView'");
        // The id and the field name differ here; the quoted text names the field, not the id, and
        // is the description used if the lookup or cast fails.
        view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'progress'");
        target.progress = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'progress'");
    }

    @Override
    public void unbind(T target) {
        target.buttonRetake = null;
        target.buttonOK = null;
        target.imageView = null;
        target.progress = null;
    }
}
