/*
 * Binds five views of the equipment preference screen onto the activity's fields and clears them
 * again. bind looks up each view by its id in the source, casts it to the field's type and assigns
 * it. The description string passed with each lookup names the field it fills. unbind nulls the
 * same five fields, so unbind belongs after bind.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

public class EquipmentPrefsDetailsActivity$$ViewBinder<T extends EquipmentPrefsDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.equipType, "field 'equipmentType'");
    target.equipmentType = finder.castView(view, R.id.equipType, "field 'equipmentType'");
    view = finder.findRequiredView(source, R.id.equipTypeThumb, "field 'equipmentTypeThumb'");
    target.equipmentTypeThumb = finder.castView(view, R.id.equipTypeThumb, "field 'equipmentTypeThumb'");
    view = finder.findRequiredView(source, R.id.equipmentCount, "field 'equipmentCount'");
    target.equipmentCount = finder.castView(view, R.id.equipmentCount, "field 'equipmentCount'");
    view = finder.findRequiredView(source, R.id.isDefaultTrailer, "field 'isDefaultTrailer'");
    target.isDefaultTrailer = finder.castView(view, R.id.isDefaultTrailer, "field 'isDefaultTrailer'");
    view = finder.findRequiredView(source, R.id.isNotDefaultTrailer, "field 'isNotDefaultTrailer'");
    target.isNotDefaultTrailer = finder.castView(view, R.id.isNotDefaultTrailer, "field 'isNotDefaultTrailer'");
  }

  @Override public void unbind(T target) {
    target.equipmentType = null;
    target.equipmentTypeThumb = null;
    target.equipmentCount = null;
    target.isDefaultTrailer = null;
    target.isNotDefaultTrailer = null;
  }
}
