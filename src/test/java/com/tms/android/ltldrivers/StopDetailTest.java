/*
 * Seeds one stop, L1, with three notes and three reference numbers, then starts the stop detail
 * activity with that stop and its movement as intent extras and checks it on a phone-sized screen.
 * Both the stop and the movement are read back from the current movement after the manifest is
 * opened, so openManifest has to run first.
 */
package com.tms.android.ltldrivers;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.lib.models.RowMovement;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A single stop's detail, with the dispatch notes and reference numbers sent to the driver. */
public class StopDetailTest extends LtlTestBase {

    /** On a phone the detail scrolls down to the reference numbers, every row of both lists shown. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aStopShowsItsNotesAndTheReferenceNumbersForTheDriver() {
        store.add("stop_note", "id", "N1", "stop_id", "L1", "comment_type", "DC", "comments", "Use dock 4");
        store.add("stop_note", "id", "N2", "stop_id", "L1", "comment_type", "OC", "comments", "Office only");
        store.add("stop_note", "id", "N3", "stop_id", "L1", "comment_type", "HC", "comments", "Hazmat placards");
        // Only R3 and R1 carry send_to_driver Y, and R2 is N, which is why 2 is the reference
        // count expected at the end.
        store.add("reference_number", "id", "R3", "stop_id", "L1", "reference_qual", "BL", "reference_number", "BL-3", "send_to_driver", "Y");
        store.add("reference_number", "id", "R1", "stop_id", "L1", "reference_qual", "PO",
                "__referenceQualDescr", "Purchase order", "reference_number", "PO-77", "send_to_driver", "Y");
        store.add("reference_number", "id", "R2", "stop_id", "L1", "reference_qual", "IN",
                "reference_number", "INV-1", "send_to_driver", "N");
        openManifest();
        RowMovement move = Utility.getCurrentMovement(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StopDetailActivity.class)
                .putExtra(StopDetailFragment.STOP, move.getStopById("L1"))
                .putExtra(StopDetailFragment.MOVEMENT, move);
        StopDetailActivity detail = start(StopDetailActivity.class, i);
        RecyclerView notes = (RecyclerView) detail.findViewById(R.id.stopNotesList);
        RecyclerView refs = (RecyclerView) detail.findViewById(R.id.referenceNumberList);
        // Both adapters must be set before any rows can be counted, so the test waits for them
        // instead of reading the lists straight after start.
        waitFor(() -> notes.getAdapter() != null && refs.getAdapter() != null);
        assertEquals("Gamma Supply", text(detail, R.id.tvLocationName));
        scrollsToTheEnd(refs, 2, notes, refs);
    }
}
