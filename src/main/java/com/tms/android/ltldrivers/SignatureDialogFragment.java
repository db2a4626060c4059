/*
 * Collects a signer's name and a drawn signature in an AlertDialog and hands both to the target
 * fragment. The header depends on the arguments from newInstance: an accessorial list, a
 * service-failure flag, or the default good-condition text. onCreateDialog adds a Signature view
 * to the frame and sets empty SAVE and CLEAR handlers. onStart then replaces those handlers so
 * they can act without closing the dialog. SAVE accepts only when both a drawing and a name are
 * present. It then passes the name and bitmap through SignatureDialogListener and dismisses.
 */
package com.tms.android.ltldrivers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.Signature;

/**
 * Contains an accept signature dialog. Both accepting a signature and clearing one.
 */
public class SignatureDialogFragment extends DialogFragment {

    private static final String LOG_TAG = SignatureDialogFragment.class.getSimpleName();

    public static final String ARG_ACCESSORIAL_LIST = "accessorial_list";
    public static final String ARG_SERVICE_FAILURE = "service_failure";

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mLayout;

    private Signature mSignature;

    @Bind(R.id.signView)
    FrameLayout mSignLayout;

    @Bind(R.id.tvSignatureHeader)
    TextView mHeader;

    @Bind(R.id.editName)
    CustomEdit mName;

    /**
     * The accessorial list is stored only when Util.isEmptyString rejects it. Otherwise the key is
     * absent and onCreateDialog falls through to the other header choices.
     */
    public static SignatureDialogFragment newInstance(String accessorialList, boolean sf) {
        SignatureDialogFragment frag = new SignatureDialogFragment();
        Bundle bundle = new Bundle();
        if (!Util.isEmptyString(accessorialList)) {
            bundle.putString(ARG_ACCESSORIAL_LIST, accessorialList);
        }
        bundle.putBoolean(ARG_SERVICE_FAILURE, sf);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View mView = inflater.inflate(R.layout.fragment_signature_dialog, null);
        ButterKnife.bind(this, mView);
        mBuilder.setView(mView);

        mBuilder.setTitle("Accept Signature");

        // The header is chosen in this order. An accessorial list wins even when the
        // service-failure flag is also true. Service failure alone hides the header. Otherwise the
        // good-condition text is shown, in upper case like the accessorial header.
        if (getArguments().getString(ARG_ACCESSORIAL_LIST) != null) {
            mHeader.setText(getString(R.string.accessorials_header, getArguments().getString(ARG_ACCESSORIAL_LIST)).toUpperCase());
        } else if (getArguments().getBoolean(ARG_SERVICE_FAILURE, Boolean.FALSE)) {
            mHeader.setVisibility(View.GONE);
        } else {
            mHeader.setText(getString(R.string.good_condition).toUpperCase());
        }

        // The Signature view is created here and placed inside mSignLayout. Both the save and
        // clear handlers in onStart use this mSignature field.
        mSignature = new Signature(getActivity(), null, mSignLayout, mLayout);
        mSignature.setBackgroundColor(Color.WHITE);
        mSignLayout.addView(mSignature, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Add the buttons; SAVE and CLEAR get their real handlers in onStart() so the dialog stays open
        mBuilder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            // Left empty on purpose. An AlertDialog button closes the dialog after its listener
            // runs, so the real handler goes on the button itself in onStart.
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        mBuilder.setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Dismissing through the fragment also removes the fragment, not only the dialog window.
        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SignatureDialogFragment.this.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return mBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog. The buttons only exist
        // after the dialog has been created and started.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // A View.OnClickListener set on the button replaces AlertDialog's own handling, so
            // clearing the drawing leaves the dialog open.
            Button clearButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignature.clear();
                }
            });

            Button mSaveSignature = dialog.getButton(Dialog.BUTTON_POSITIVE);
            mSaveSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean wantToCloseDialog = false;

                    // Both checks must pass. A drawing with a blank name, or a name with no
                    // drawing, shows the toast and keeps the dialog open.
                    if (mSignature.hasDrawing() && mName.getText() != null && !mName.getText().toString().isEmpty()) {

                        // Drawing cache is turned on for the frame before mSignature.save reads
                        // from it.
                        mSignLayout.setDrawingCacheEnabled(true);
                        mSignature.save(mSignLayout);

                        wantToCloseDialog = true;
                        // The target fragment must implement SignatureDialogListener. A missing
                        // target or a wrong type makes this fail at the cast or at the call.
                        SignatureDialogListener listener = (SignatureDialogListener) getTargetFragment();
                        mSignLayout.removeView(mSignature);

                        listener.onSaveSignatureDialog(mName.getText().toString(), mSignature.getBitmap());

                        if (wantToCloseDialog) {
                            dismiss();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Please fill in both a name and a signature.", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to be visible when the dialog window appears, so the name can
        // be typed at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * The name passed is the trimmed-free text of the name field, and the bitmap is whatever
     * mSignature.getBitmap() returns after save.
     */
    public interface SignatureDialogListener {
        void onSaveSignatureDialog(String name, Bitmap signature);
    }
}
