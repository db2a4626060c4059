/*
 * Shows the other charges of one order passed in the launching intent and lets the user open, add,
 * edit or delete them through OrderOtherChargeActivity. Tapping a row and the add action both
 * start that screen with request code ADD_REQUEST. Its result comes back through onActivityResult
 * to refreshOtherChargesList, which edits mOtherChargeList in place and rebuilds the adapter. The
 * send action, and the back key outside mode 2, hand the edited list back to the caller as the
 * "result" extra. Mode 2, also the default when no "mode" extra is given, hides add and send and
 * returns nothing.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrderOtherChargeListActivity extends LmeUserActivity {

    public final String functionalArea = "D";
    /**
     * Used both as the request code for every child launch and, by the add action, as the "mode"
     * value passed to the child.
     */
    private static final int ADD_REQUEST = 0;

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewCharges;

    private RowOrders mRowOrders;
    private SearchListAdapter mSearchListAdapter;
    private List<RowOtherCharge> mOtherChargeList;

    /**
     * Static, so it is shared by every instance of this activity and holds the mode read by the
     * latest onCreate; adapterOnClick forwards it and onBackPressed branches on it.
     */
    static int MODE;

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);
        Intent i = getIntent();
        // The intent must carry extras that include "order"; getExtras() returns null for an
        // intent with no extras, and this line then throws.
        mRowOrders = (RowOrders) i.getExtras().getSerializable("order");
        MODE = i.getIntExtra("mode", 2);
        mRecyclerViewCharges.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCharges.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCharges.addItemDecoration(itemDecoration);

        // The field keeps the list returned by the order, and every later add, set or remove goes
        // through this field.
        mOtherChargeList = mRowOrders.getOtherCharges();
        mSearchListAdapter = new SearchListAdapter(this, mOtherChargeList) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder that is being removed or not yet laid out reports NO_POSITION
                        // (-1), which would otherwise index the list out of range.
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        adapterOnClick((RowOtherCharge) getList().get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                    }
                });
            }
        };

        Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mOtherChargeList.size(), "Other Charge");
        mRecyclerViewCharges.setAdapter(mSearchListAdapter);
    }

    /**
     * Opens the detail screen with the current mode; an edit or delete comes back for the row at
     * the given position.
     */
    private void adapterOnClick(RowOtherCharge rowOtherCharge, int position) {
        Intent chargeActivity = new Intent();
        chargeActivity.setClass(getApplicationContext(), OrderOtherChargeActivity.class);
        chargeActivity.putExtra("charge", rowOtherCharge);
        chargeActivity.putExtra("mode", MODE);
        chargeActivity.putExtra("order", mRowOrders);
        // The position travels as a string so the child can hand back either an index or "new",
        // which refreshOtherChargesList parses back.
        chargeActivity.putExtra("position", String.valueOf(position));
        startActivityForResult(chargeActivity, ADD_REQUEST);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_and_add, menu);
        // Both add and send are hidden when the launching intent's mode is 2 or absent; any other
        // inflated item is left as it is.
        for(int x=0; x < menu.size(); x++){
            switch(menu.getItem(x).getItemId()){
                case R.id.menu_add:
                    Intent i = getIntent();
                    if(i.getIntExtra("mode", 2) == 2)
                        menu.getItem(x).setVisible(false);
                    break;
                case R.id.menu_send:
                    Intent b = getIntent();
                    if(b.getIntExtra("mode", 2) == 2)
                        menu.getItem(x).setVisible(false);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent detailIntent;
        Intent returnIntent;
        // The order is taken from the launching intent rather than from mRowOrders.
        RowOrders order = (RowOrders) getIntent().getSerializableExtra("order");
        switch (item.getItemId()) {
            case R.id.menu_add:
                detailIntent = new Intent();
                detailIntent.setClass(getApplicationContext(), OrderOtherChargeActivity.class);
                detailIntent.putExtra("order", order);
                // Mode ADD_REQUEST (0) with position "new" makes refreshOtherChargesList append
                // the returned charge instead of replacing a row.
                detailIntent.putExtra("mode", ADD_REQUEST);
                detailIntent.putExtra("position", "new");
                startActivityForResult(detailIntent, ADD_REQUEST);
                break;
            case R.id.menu_send:
                returnIntent = new Intent();
                // The cast requires mOtherChargeList to be an ArrayList at runtime; any other List
                // type makes it throw ClassCastException.
                returnIntent.putExtra("result", (ArrayList<RowOtherCharge>) mOtherChargeList);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens leave the list untouched; every child is started with
        // ADD_REQUEST, so row edits, deletes and adds all land in the one case.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_REQUEST:
                    refreshOtherChargesList(data);
                    break;
            }
        }
    }

    private void refreshOtherChargesList(Intent data) {
        String position = data.getStringExtra("position");
        if(data.hasExtra("delete")) {
            // intValue() forces the List.remove(int) overload, so position "2" removes the third
            // row; passing the Integer object would call remove(Object) and search for an equal
            // element instead.
            mOtherChargeList.remove(Integer.valueOf(position).intValue());
        } else {
            RowOtherCharge c = (RowOtherCharge) data.getSerializableExtra("result");
            // Any position other than "new" must parse as an index inside the list, e.g. "0"
            // replaces the first row with the returned charge.
            if ("new".equals(position)) {
                mOtherChargeList.add(c);
            } else {
                mOtherChargeList.set(Integer.valueOf(position), c);
            }
        }
        // The old adapter is detached and a new one built over the same list, so every row is
        // bound again with fresh click listeners and the count bar shows the new size.
        mRecyclerViewCharges.setAdapter(null);
        mSearchListAdapter = new SearchListAdapter(this, mOtherChargeList) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        adapterOnClick((RowOtherCharge)getList().get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                    }
                });
            }
        };
        Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mOtherChargeList.size(), "Other Charge");
        mRecyclerViewCharges.setAdapter(mSearchListAdapter);
    }

    @Override
    public void onBackPressed() {
        // Outside mode 2 the back key returns the list exactly as the send action does, so edits
        // reach the caller either way.
        if(MODE == 2) {
            super.onBackPressed();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", (ArrayList<RowOtherCharge>) mOtherChargeList);
            setResult(Activity.RESULT_OK, returnIntent);
            super.onBackPressed();
        }
    }
}
