/*
 * Connects the two sub-menu buttons of CRMMenuActivity to their layout views and lets them go
 * again. bind looks up each required view by id and casts it into the matching field. unbind sets
 * both fields to null so the activity stops holding the views.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.SubMenuButton;

/**
 * A Butter Knife view binder for CRMMenuActivity
 */
public class CRMMenuActivity$$ViewBinder<T extends com.tms.android.crm.CRMMenuActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btnProspects, "field 'btnProspects'");
        target.btnProspects = finder.castView(view, R.id.btnProspects, "field 'btnProspects'");
        view = finder.findRequiredView(source, R.id.btnCallList, "field 'btnCallList'");
        target.btnCallList = finder.castView(view, R.id.btnCallList, "field 'btnCallList'");
    }

    @Override
    public void unbind(T target) {
        target.btnProspects = null;
        target.btnCallList = null;
    }
}
