/*
 * Lists the EDI map errors of an order passed in the intent under "order". The "type" extra
 * chooses between the order's own error list and its reply error list. onCreate sets the layout,
 * binds the views, sets up a vertical recycler view with dividers, and then builds the adapter
 * from the chosen rows.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowEdiOrder;

import java.util.ArrayList;
import java.util.List;

public class EdiMapErrorListActivity extends LmeActivity {

	@Bind(R.id.toolbar)      Toolbar    mToolbar;
	@Bind(R.id.recyclerView) RecyclerView mRecyclerViewErrors;
	
	// Functional area of this screen
	public final String functionalArea = "E";

	private SearchListAdapter  mSearchListAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_list, false, functionalArea);
		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);

		final Intent intent = getIntent();
		
		// getExtras returns null when the intent carries no extras, which makes this line throw. A
		// missing "order" leaves order null, and an empty list is shown.
		RowEdiOrder order = (RowEdiOrder)intent.getExtras().getSerializable("order");

		mRecyclerViewErrors.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewErrors.setHasFixedSize(true);
		
		final RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewErrors.addItemDecoration(itemDecoration);
        
		try {
			// mSearchListAdapter has not been created yet at this point, so no rows appear until
			// the filled adapter is set below.
			mRecyclerViewErrors.setAdapter(mSearchListAdapter);
		} catch (Exception e) {
			Log.e(Util.getTag(getApplicationContext()), "Unable to set array adapter");
		}
		
		List<TableRow> errors = new ArrayList<>();
		
		if (order != null) {
			// Any other "type" value, or none at all, selects the reply errors.
			if ("ediMapErrors".equals(intent.getStringExtra("type"))) {
				errors = order.getEdiMapErrors();
			} else {
				errors = order.getReplyEdiMapErrors();
			}
		}
		// show the selected error list
		mSearchListAdapter = new SearchListAdapter(this, errors);
		mRecyclerViewErrors.setAdapter(mSearchListAdapter);
	}
}
