/*
 * Shows a dialog that records how a COD or collect-freight amount was paid, writing the result
 * into a stop report. newInstance packs the stop report, type, amount and payee into arguments.
 * onCreateDialog reads them back and inflates and binds the form. On Save it checks the entered
 * number, writes it into the stop report and hands a formatted line to the target fragment. The
 * caller must set a target fragment that implements CollectDialogListener.
 */
package com.tms.android.ltldrivers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.models.RowDriverStopReport;
import com.tms.android.lib.views.CustomEdit;

public class CollectDialogFragment extends DialogFragment {
    public static final String ARG_AMOUNT = "amount";
    public static final String ARG_PAYEE = "payee";
    public static final String ARG_TYPE = "type";
    public static final String ARG_STOP_REPORT = "stop_report";

    @Bind(R.id.tvPayablesHeader) TextView mPayablesHeader;
    @Bind(R.id.spinPaymentType) Spinner mPaymentType;
    @Bind(R.id.tvCollectLabel) TextView mCollectLabel;
    @Bind(R.id.editCollect) CustomEdit mCollect;

    public static CollectDialogFragment newInstance(RowDriverStopReport stopReport, int reportType,
                                                    double amountCollect, String payee) {
        // All four values go into the arguments bundle so they survive the fragment being
        // recreated; onCreateDialog reads them under the same keys.
        CollectDialogFragment collectDialog = new CollectDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, reportType);
        args.putDouble(ARG_AMOUNT, amountCollect);
        args.putString(ARG_PAYEE, payee);
        args.putSerializable(ARG_STOP_REPORT, stopReport);

        collectDialog.setArguments(args);
        return collectDialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final int type = getArguments().getInt(ARG_TYPE);
        // Missing keys fall back to 0.0 and "UNKNOWN"; a null payee also reads back as "UNKNOWN".
        final double amount = getArguments().getDouble(ARG_AMOUNT, 0.0);
        final String payee = getArguments().getString(ARG_PAYEE, "UNKNOWN");
        final RowDriverStopReport stopReport =
                (RowDriverStopReport) getArguments().getSerializable(ARG_STOP_REPORT);

        assert stopReport != null;
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // A COD type gets the COD title. Every other type, including COLLECT_FREIGHT, keeps the
        // collect-freight title.
        String title = getString(R.string.collect_freight_title);
        if (type == RowDriverStopReport.COD) {
            title = getString(R.string.cod_title);
        }
        builder.setTitle(title);

        // The view is inflated with a null parent because the builder hosts it; binding follows so
        // the fields used below are set.
        View rootView = inflater.inflate(R.layout.fragment_collect_dialog, null);
        ButterKnife.bind(this, rootView);

        builder.setView(rootView);
        // The header resource is formatted with the amount first and the payee second.
        String payable = getString(R.string.payables_header, amount, payee);
        mPayablesHeader.setText(payable);
        mPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label follows the spinner: position 2 shows "Release #" and any other
                // position shows "Check #". The same label text is later put into the saved line.
                mCollectLabel.setText(mPaymentType.getSelectedItemPosition() == 2 ?
                        "Release #" : "Check #");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty input shows "Number is required." and saves nothing. Only whole numbers
                // parse: "1500" passes, while "15.00" or "abc" shows "Number is not valid." and
                // returns before the stop report is touched.
                if (!mCollect.getText().toString().isEmpty()) {
                    try {
                        Integer.parseInt(mCollect.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Number is not valid.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Any earlier COD data is cleared before the new entry is set. COD sets COD,
                    // COLLECT_FREIGHT sets collect freight, and any other type is only cleared before
                    // the listener is called.
                    stopReport.clearCOD();
                    if (type == RowDriverStopReport.COD) {
                        stopReport.setCOD(mPaymentType.getSelectedItem().toString(),
                                Integer.parseInt(mCollect.getText().toString()));
                    } else if (type == RowDriverStopReport.COLLECT_FREIGHT) {
                        stopReport.setCollectFreight(mPaymentType.getSelectedItem().toString(),
                                Integer.parseInt(mCollect.getText().toString()));
                    }

                    // The target fragment is cast to the listener, so it must implement
                    // CollectDialogListener. The line it receives is payables_item formatted with
                    // the amount, the current label and the parsed number, e.g. the amount, "Check
                    // #" and 1500.
                    CollectDialogListener listener =
                            (CollectDialogListener) getTargetFragment();
                    listener.onSaveCollectDialog(type,
                            getString(R.string.payables_item, amount,
                                    mCollectLabel.getText(),
                                    Integer.parseInt(mCollect.getText().toString())));
                    CollectDialogFragment.this.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Number is required.", Toast.LENGTH_LONG).show();
                }
            }
        });

        return builder.create();
    }

    /**
     * Implemented by the target fragment. After a successful save it receives the report type
     * together with the formatted payment line.
     */
    public interface CollectDialogListener {
        /**
         * Calls the listener with the format the user should use to reference the payable.
         */
        void onSaveCollectDialog(int type, String payment);
    }
}
