/*
 * Third page of the driver application form, covering felony convictions, tickets and accidents.
 * onCreateView binds the widgets, links the felony yes/no pair and attaches listeners. Each
 * listener opens an explanation field only when its question needs one: a cleared "no felony"
 * answer, or any text in the tickets or accidents count. bindDataFields copies all values into the
 * shared application record as booleans and strings once a record has been set.
 */
package com.tms.android.drivers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.models.RowDriverApplication;

public class DriverApplicationStep3 extends DriverApplicationStep {
    @Bind(R.id.isFelonyConviction) YesNoToggle isFelonyConviction;
    @Bind(R.id.isNotFelonyConviction) YesNoToggle isNotFelonyConviction;
    @Bind(R.id.explainFelony) CustomEdit editFelonyConvictionExplain;
    @Bind(R.id.numberOfTickets) CustomEdit editNumTickets;
    @Bind(R.id.explainTickets) CustomEdit editNumTicketsExplain;
    @Bind(R.id.numberOfAccidents) CustomEdit editNumAccidents;
    @Bind(R.id.explainAccidents) CustomEdit editNumAccidentsExplain;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_driver_application_step_3, container, false);
        ButterKnife.bind(this, rootView);

        // add the two toggles to each other as companions
        this.isFelonyConviction.addCompanionToggle(isNotFelonyConviction);
        // The link runs both ways so either toggle knows its partner.
        this.isNotFelonyConviction.addCompanionToggle(isFelonyConviction);

        // set up field change listeners
        isNotFelonyConviction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // The felony explanation can be edited only while "no felony" is cleared.
                if (!isChecked) {
                    editFelonyConvictionExplain.setEditMode();
                } else {
                    editFelonyConvictionExplain.setDisplayMode();
                }
            }
        });

        // set defaults
        isNotFelonyConviction.setChecked(true);

        // set up gray out blocks
        editFelonyConvictionExplain.setDisplayMode();
        editNumTickets.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Decided by the field's whole text after each change. For example, typing "2"
                // opens the ticket explanation, and deleting back to "" closes it, as judged by
                // Util.isEmptyString.
                if (!Util.isEmptyString(editNumTickets.getText().toString())) {
                    editNumTicketsExplain.setEditMode();
                } else {
                    editNumTicketsExplain.setDisplayMode();
                }
            }
        });
        // Same rule as tickets: any accident count opens its explanation field.
        editNumAccidents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!Util.isEmptyString(editNumAccidents.getText().toString())) {
                    editNumAccidentsExplain.setEditMode();
                } else {
                    editNumAccidentsExplain.setDisplayMode();
                }
            }
        });
        // The watchers react only to later edits, so both explanations are closed here to match
        // the empty count fields.
        editNumTicketsExplain.setDisplayMode();
        editNumAccidentsExplain.setDisplayMode();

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
        // With no record set, nothing is written.
        if (applicationRecord != null) {
            applicationRecord.setBoolean("felony", isFelonyConviction.isChecked());
            applicationRecord.setString("felony_description", editFelonyConvictionExplain.getText().toString());
            // Counts are stored as raw text and are not parsed, so non-numeric or empty entries
            // pass through unchanged.
            applicationRecord.setString("tickets", editNumTickets.getText().toString());
            applicationRecord.setString("ticket_description", editNumTicketsExplain.getText().toString());
            applicationRecord.setString("accidents", editNumAccidents.getText().toString());
            applicationRecord.setString("accident_desc", editNumAccidentsExplain.getText().toString());
        }
    }

}
