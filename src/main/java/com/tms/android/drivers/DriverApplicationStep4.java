/*
 * Fourth page of the driver application form, covering endorsements, experience and the type of
 * haul wanted. onCreateView binds the widgets, links three yes/no toggle pairs and defaults each
 * pair to "no". bindDataFields copies the answers into the application record supplied through
 * setRowDriverApplication. Unlike the earlier pages, no field here changes another field's mode.
 */
package com.tms.android.drivers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.models.RowDriverApplication;

public class DriverApplicationStep4 extends DriverApplicationStep {
    @Bind(R.id.isHazmat) YesNoToggle isHazmat;
    @Bind(R.id.isNotHazmat) YesNoToggle isNotHazmat;
    @Bind(R.id.isDoublesTriples) YesNoToggle isDoublesTriples;
    @Bind(R.id.isNotDoublesTriples) YesNoToggle isNotDoublesTriples;
    @Bind(R.id.isTanks) YesNoToggle isTanks;
    @Bind(R.id.isNotTanks) YesNoToggle isNotTanks;
    @Bind(R.id.monthsExperience) CustomEdit editMonthExperience;
    @Bind(R.id.numberOfLicenses) CustomEdit editNumLicenses;
    @Bind(R.id.assignment) Spinner spinAssignment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_driver_application_step_4, container, false);
        ButterKnife.bind(this, rootView);

        // add toggles to each other as companions
        // Hazmat
        isHazmat.addCompanionToggle(isNotHazmat);
        // Each pair is linked in both directions, so the two halves can act as a single yes/no
        // choice.
        isNotHazmat.addCompanionToggle(isHazmat);
        // Doubles/Triples
        isDoublesTriples.addCompanionToggle(isNotDoublesTriples);
        isNotDoublesTriples.addCompanionToggle(isDoublesTriples);
        // Tanks
        isTanks.addCompanionToggle(isNotTanks);
        isNotTanks.addCompanionToggle(isTanks);

        // set defaults
        isNotHazmat.setChecked(true);
        isNotDoublesTriples.setChecked(true);
        isNotTanks.setChecked(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void setRowDriverApplication(RowDriverApplication rowDriverApplication) {
        this.applicationRecord = rowDriverApplication;
    }

    @Override
    public RowDriverApplication getRowDriverApplication() {
        return this.applicationRecord;
    }

    @Override
    public void bindDataFields() {
        // Nothing is written until a record has been set.
        if (applicationRecord != null) {
            applicationRecord.setBoolean("hazmat", isHazmat.isChecked());
            applicationRecord.setBoolean("doubles", isDoublesTriples.isChecked());
            applicationRecord.setBoolean("tanks_endorsement", isTanks.isChecked());
            applicationRecord.setString("licenses", editNumLicenses.getText().toString());
            // The cast assumes the spinner's adapter holds strings. With no selection, the null
            // item is stored as it is.
            applicationRecord.setString("haultype", (String)spinAssignment.getSelectedItem());
            applicationRecord.setString("experience", editMonthExperience.getText().toString());
        }
    }
}
