/*
 * Robolectric tests start the deduct code picker directly over deduct_code rows seeded in the
 * store. They check which codes it lists and that the search box narrows the list. They also check
 * that tapping a row ends the picker with RESULT_OK and the chosen RowDeductCode under the
 * "result" extra.
 */
package com.tms.android.drs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.tms.android.R;
import com.tms.android.ar.OfficeTest;
import com.tms.android.lib.models.RowDeductCode;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeductCodePickerTest extends OfficeTest {

    @Test
    public void pickADispatcherDeductCodeByFilter() {
        office();
        store.add("deduct_code", "id", "FUEL", "short_desc", "Fuel advance", "dispatcher_flag", "Y");
        store.add("deduct_code", "id", "LUMP", "short_desc", "Lumper fee", "dispatcher_flag", "Y");
        store.add("deduct_code", "id", "INS", "short_desc", "Insurance", "dispatcher_flag", "N");
        // ExtraPayActivity starts the picker for a result.
        DeductCodeListActivity picker = start(DeductCodeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeductCodeListActivity.class));
        RecyclerView list = picker.findViewById(R.id.searchRecyclerView);
        // Three codes are seeded but only two are expected in the list, the two with
        // dispatcher_flag Y.
        waitFor(() -> count(list) == 2);
        CustomEdit txt = picker.findViewById(R.id.txtSearch);
        txt.setText("lump");
        // "lump" matches only LUMP's "Lumper fee", which narrows the list from two rows to one.
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        RowDeductCode code = (RowDeductCode) shadowOf(picker).getResultIntent().getSerializableExtra("result");
        assertEquals("LUMP", code.getString("id"));
        // The same tap that sets the result also finishes the picker.
        assertEquals(true, picker.isFinishing());
    }

    @Test
    public void aCodeWithoutAnAmountListedAfterOneWithAnAmountIsPickedWithoutIt() {
        office();
        store.add("deduct_code", "id", "FUEL", "short_desc", "Fuel advance", "dispatcher_flag", "Y", "amount", "50");
        store.add("deduct_code", "id", "LUMP", "short_desc", "Lumper fee", "dispatcher_flag", "Y");
        DeductCodeListActivity picker = start(DeductCodeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeductCodeListActivity.class));
        RecyclerView list = picker.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 2);
        // Row 1 is LUMP, listed after FUEL; its amount must come back empty rather than FUEL's 50.
        tapRow(list, 1);
        RowDeductCode code = (RowDeductCode) shadowOf(picker).getResultIntent().getSerializableExtra("result");
        assertEquals("LUMP", code.getString("id"));
        // ExtraPayActivity takes a picked code's amount as the rate.
        assertEquals("", code.getString("amount"));
    }
}
