/*
 * Fills the four TextView fields of one alert list row's holder from the row view by id, and nulls
 * them again on unbind. If a row layout lacks any of the four ids, bind throws rather than leaving
 * that field null.
 */
package com.tms.android.rapidalert;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class RapidAlertListActivity$RapidAlertAdapter$ViewHolder$$ViewBinder<T extends RapidAlertListActivity.RapidAlertAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair of calls first looks the view up by id and then casts it to the field's
        // TextView type. The field name string appears only in the error when either step fails.
        view = finder.findRequiredView(source, R.id.alertMessageId, "field 'tvAlertType'");
        target.tvAlertType = finder.castView(view, R.id.alertMessageId, "field 'tvAlertType'");
        view = finder.findRequiredView(source, R.id.alertMessageUser, "field 'tvAlertUser'");
        target.tvAlertUser = finder.castView(view, R.id.alertMessageUser, "field 'tvAlertUser'");
        view = finder.findRequiredView(source, R.id.alertDate, "field 'tvAlertDate'");
        target.tvAlertDate = finder.castView(view, R.id.alertDate, "field 'tvAlertDate'");
        view = finder.findRequiredView(source, R.id.alertMessageText, "field 'tvAlertText'");
        target.tvAlertText = finder.castView(view, R.id.alertMessageText, "field 'tvAlertText'");
    }

    /**
     * Nulling the fields drops the holder's references to the row's views.
     */
    @Override
    public void unbind(T target) {
        target.tvAlertType = null;
        target.tvAlertUser = null;
        target.tvAlertDate = null;
        target.tvAlertText = null;
    }
}
