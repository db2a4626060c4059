/*
 * Second page of a driver application form, covering license details and whether the license was
 * ever revoked. onCreateView inflates the page, binds the widget fields, links the yes/no toggles
 * and sets the starting modes. bindDataFields later copies the widgets' current values into the
 * application record under fixed keys. The record arrives through setRowDriverApplication, and the
 * view fields are usable only between onCreateView and the unbind in onDestroy.
 */
package com.tms.android.drivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.models.RowDriverApplication;

public class DriverApplicationStep2 extends DriverApplicationStep {

    @Bind(R.id.isRevoked) YesNoToggle isRevoked;
    @Bind(R.id.isNotRevoked) YesNoToggle isNotRevoked;
    @Bind(R.id.explain) CustomEdit editExplainRevoked;
    @Bind(R.id.stateIssued) CustomEdit editStateIssued;
    @Bind(R.id.license) CustomEdit editLicense;
    @Bind(R.id.issueDate) CustomDateEdit editIssuedDate;
    @Bind(R.id.expirationDate) CustomDateEdit editExpirationDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_driver_application_step_2, container, false);
        // Binding must happen before any use of the fields below; until then they are null.
        ButterKnife.bind(this, rootView);

        // add the two toggles to each other as companions
        this.isRevoked.addCompanionToggle(isNotRevoked);
        // Each toggle is linked to the other in both directions, so the pair can act as one yes/no
        // choice.
        this.isNotRevoked.addCompanionToggle(isRevoked);

        // set up field change listeners
        isNotRevoked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // When the "not revoked" answer is cleared, the explanation opens for editing;
                // when it is checked, the explanation goes back to display mode.
                if (!isChecked) {
                    editExplainRevoked.setEditMode();
                } else {
                    editExplainRevoked.setDisplayMode();
                }
            }
        });

        // set defaults
        isNotRevoked.setChecked(true);

        // set up gray out blocks
        editExpirationDate.setDisplayMode();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields, so bindDataFields must not run after this point.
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
        // Without a record the call writes nothing.
        if (applicationRecord != null) {
            applicationRecord.setString("license_number", editLicense.getText().toString());
            applicationRecord.setString("license_state", editStateIssued.getText().toString());
            // A date is written only when one is set, so an unset date leaves any value already
            // under that key untouched. The text fields always overwrite their keys, even with an
            // empty string.
            if (editIssuedDate.getDate() != null) {
                applicationRecord.setDateTime("license_date", editIssuedDate.getDate());
            }
            if (editExpirationDate.getDate() != null) {
                applicationRecord.setDateTime("license_exp_date", editExpirationDate.getDate());
            }
            // Only the "revoked" toggle is stored; its companion is not saved separately.
            applicationRecord.setBoolean("license_revoked", isRevoked.isChecked());
            applicationRecord.setString("license_revoked_d", editExplainRevoked.getText().toString());
        }
    }
}
