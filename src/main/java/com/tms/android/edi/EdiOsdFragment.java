/*
 * Shows the OSD rows of an EDI status record in a list. onCreateView inflates the layout, reads
 * the hosting activity's intent and, unless that intent has a searchMode extra, takes the
 * RowEdiStatus passed as the serializable edi_data extra and gives its OSD list to an
 * EdiOsdAdapter. getInstance keeps one shared instance in a static field until clearInstance drops
 * it.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.lib.models.TableRow;
import com.tms.android.models.RowEdiStatus;

import java.util.List;

public class EdiOsdFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * After the first getInstance call, every later call returns this same fragment until
     * clearInstance resets it.
     */
    static EdiOsdFragment instance;

    transient SharedPreferences prefs;
    EdiOsdAdapter adapter;
    RowEdiStatus status;
    ListView osdView;
    TableRow osdRow;
    Activity activity;
    boolean searchMode;
    Resources res;
    Intent i;
    /* the fragment's inflated root view, used to look up its widgets */
    View rootView;

    // required empty constructor
    public EdiOsdFragment() {
    }

    public static EdiOsdFragment getInstance() {
        if (instance == null) {
            instance = new EdiOsdFragment();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_edi_osd, container, false);

        i = getActivity().getIntent();
        activity = getActivity();
        // Only the presence of the extra matters, not its value; in search mode the list view is
        // left without an adapter.
        searchMode = i.hasExtra("searchMode");
        res = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Has to run before setupDisplay, which sets the adapter on the list view found here.
        setComponents();

        if (!searchMode) {
            setupDisplay();
        }

        return rootView;
    }

    private void setComponents() {
        osdView = (ListView) rootView.findViewById(R.id.osdView);
    }

    private void setupDisplay() {

        // Collect all the OSD data from the calling activity
        RowEdiStatus status = (RowEdiStatus) i.getExtras().getSerializable("edi_data");
        // The intent must carry edi_data; if it is missing, status is null and this call throws.
        List<TableRow> osds = status.getEdiOsd();

        // A null OSD list gives an empty adapter rather than an error.
        adapter = new EdiOsdAdapter(activity, osds);
        osdView.setAdapter(adapter);
    }


    public interface OnListFragmentInteractionListener {
    }
}
