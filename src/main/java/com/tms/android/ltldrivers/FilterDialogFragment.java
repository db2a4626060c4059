package com.tms.android.ltldrivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tms.android.R;
import com.tms.android.Utility;

/**
 * Lets the LTL driver choose how the manifest's stop list is shown: whether cleared (departed)
 * stops stay in the list, and whether stops at the same place are grouped. The choices are kept
 * in the preferences that Utility.getLTLShowClearedStops and Utility.getLTLGroupStops read; after
 * OK the hosting activity is told so it can redraw the list.
 */
public class FilterDialogFragment extends DialogFragment {

    /** Implemented by the activity that shows this dialog. */
    public interface FilterDialogListener {
        /** Called after OK, once the new choices are saved. */
        void onDialogOptionSelected();
    }

    private static final int ITEM_SHOW_CLEARED = 0;
    private static final int ITEM_GROUP_STOPS = 1;
    private static final String STATE_CHECKED = "checked";

    private FilterDialogListener mListener;
    private boolean[] mChecked;

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FilterDialogListener) {
            mListener = (FilterDialogListener) activity;
        } else {
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBooleanArray(STATE_CHECKED) != null) {
            mChecked = savedInstanceState.getBooleanArray(STATE_CHECKED);
        } else {
            mChecked = new boolean[2];
            mChecked[ITEM_SHOW_CLEARED] = Utility.getLTLShowClearedStops(getActivity());
            mChecked[ITEM_GROUP_STOPS] = Utility.getLTLGroupStops(getActivity());
        }

        String[] items = new String[2];
        items[ITEM_SHOW_CLEARED] = getString(R.string.ltl_filter_show_cleared);
        items[ITEM_GROUP_STOPS] = getString(R.string.ltl_filter_group_stops);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
        builder.setTitle(R.string.ltl_filter_title);
        builder.setMultiChoiceItems(items, mChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mChecked[which] = isChecked;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveChoices();
                if (mListener != null) {
                    mListener.onDialogOptionSelected();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(STATE_CHECKED, mChecked);
    }

    private void saveChoices() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit()
                .putBoolean(getString(R.string.pref_clear_stops), mChecked[ITEM_SHOW_CLEARED])
                .putBoolean(getString(R.string.pref_group_stops), mChecked[ITEM_GROUP_STOPS])
                .apply();
    }
}
