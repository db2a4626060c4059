/*
 * Asks whether the driver is an owner-operator and, for owner-operators, shows the tractor detail
 * rows. onCreateView inflates and binds the layout, pairs the yes and no toggles, and fills the
 * toggles and fields from the inherited applicationRecord when one is set. It then hooks the yes
 * toggle to setTractorFieldsVisibility. bindDataFields copies the toggle and field values back
 * under the same record keys. setRowDriverApplication must therefore run before onCreateView for
 * saved values to appear, and before bindDataFields for anything to be stored.
 */
package com.tms.android.drivers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.models.RowDriverApplication;

public class DriverApplicationStep5 extends DriverApplicationStep {


    @Bind(R.id.mainLayout) ViewGroup mViewGroup;
    @Bind(R.id.isOwnerOperator)
    YesNoToggle isOwnerOperator;
    @Bind(R.id.isNotOwnerOperator)
    YesNoToggle isNotOwnerOperator;
    @Bind(R.id.lblYourTractor) TextView tvYourTractor;
    @Bind(R.id.manufacturer) CustomEdit editManufacturer;
    @Bind(R.id.manufacturerType) CustomEdit editType;
    @Bind(R.id.modelYear) CustomEdit editModelYear;
    @Bind(R.id.wheelBase) CustomEdit editWheelBase;
    @Bind(R.id.fifthWheel) CustomEdit editFifthWheel;
    @Bind(R.id.rearEndRatio) CustomEdit editRearEndRatio;
    @Bind(R.id.maxRPM) CustomEdit editMaxRPM;
    @Bind(R.id.weight) CustomEdit editWeight;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the root the container's layout params
        // but leaves attaching to the fragment machinery.
        View rootView = inflater.inflate(R.layout.fragment_driver_application_step_5, container, false);
        ButterKnife.bind(this, rootView);

        /* sync toggle buttons */
        isOwnerOperator.addCompanionToggle(isNotOwnerOperator);
        isNotOwnerOperator.addCompanionToggle(isOwnerOperator);
        /* default to the negative condition */
        isNotOwnerOperator.setChecked(true);
        // A record already held fills the page from its values, so bindDataFields writes them back
        // rather than the defaults.
        if (applicationRecord != null) {
            // driver_type holds "O" for an owner-operator, and any other value, null included,
            // leaves the yes toggle unchecked. For example, a stored "C" gives setChecked(false),
            // so the default no stays in place.
            isOwnerOperator.setChecked("O".equals(applicationRecord.getString("driver_type")));
            editManufacturer.setText(applicationRecord.getString("tractor_manufact"));
            editType.setText(applicationRecord.getString("tr_type"));
            editModelYear.setText(applicationRecord.getString("yearmodel"));
            editWheelBase.setText(applicationRecord.getString("wheelbase"));
            editFifthWheel.setText(applicationRecord.getString("fifth_hgt"));
            editRearEndRatio.setText(applicationRecord.getString("rearend"));
            editMaxRPM.setText(applicationRecord.getString("maxrpm"));
            editWeight.setText(applicationRecord.getString("tr_weight"));
        }

        /* add listener to the toggle to show and hide UI items */
        isOwnerOperator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Shows the tractor label and rows when yes is checked and hides them otherwise.
                setTractorFieldsVisibility(compoundButton.isChecked());
            }
        });
        // The listener is attached after the default (or the record's value) was set, so it never
        // saw that change; apply the current state directly so the tractor rows start out matching
        // the toggle.
        setTractorFieldsVisibility(isOwnerOperator.isChecked());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void setRowDriverApplication(RowDriverApplication row) {
        // Stores the record by reference. Its values reach the fields only at the next
        // onCreateView, and bindDataFields writes into this same object.
        applicationRecord = row;
    }

    @Override
    public RowDriverApplication getRowDriverApplication() {
        return applicationRecord;
    }

    /**
     * Shows or hides each tractor row by passing mViewGroup and the tag string of that row's edit
     * field to LmeUtil.setRowVisibility. Every one of these edits must carry a tag in the layout,
     * since getTag() is read without a null check.
     */
    private void setTractorFieldsVisibility(boolean visible) {
        tvYourTractor.setVisibility(visible ? View.VISIBLE : View.GONE);
        LmeUtil.setRowVisibility(mViewGroup, editManufacturer.getTag().toString(), visible);
        LmeUtil.setRowVisibility(mViewGroup, editType.getTag().toString(), visible);
        LmeUtil.setRowVisibility(mViewGroup, editModelYear.getTag().toString(), visible);
        LmeUtil.setRowVisibility(mViewGroup, editWheelBase.getTag().toString(), visible);
        LmeUtil.setRowVisibility(mViewGroup, editFifthWheel.getTag().toString(), visible);
        LmeUtil.setRowVisibility(mViewGroup, editRearEndRatio.getTag().toString(), visible);
        LmeUtil.setRowVisibility(mViewGroup, editMaxRPM.getTag().toString(), visible);
        LmeUtil.setRowVisibility(mViewGroup, editWeight.getTag().toString(), visible);
    }

    @Override
    public void bindDataFields() {
        /* nothing to bind without an application record */

        if (applicationRecord == null)
            return;

        // Writes "O" when yes is checked and "C" otherwise, mirroring the read in onCreateView.
        // The tractor texts are stored even while their rows are hidden.
        applicationRecord.setString("driver_type", isOwnerOperator.isChecked() ? "O" : "C");
        applicationRecord.setString("tractor_manufact", editManufacturer.getText().toString());
        applicationRecord.setString("tr_type", editType.getText().toString());
        applicationRecord.setString("yearmodel", editModelYear.getText().toString());
        applicationRecord.setString("wheelbase", editWheelBase.getText().toString());
        applicationRecord.setString("fifth_hgt", editFifthWheel.getText().toString());
        applicationRecord.setString("rearend", editRearEndRatio.getText().toString());
        applicationRecord.setString("maxrpm", editMaxRPM.getText().toString());
        applicationRecord.setString("tr_weight", editWeight.getText().toString());

    }

}
