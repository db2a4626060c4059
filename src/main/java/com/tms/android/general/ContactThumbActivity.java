/*
 * Lists the contacts already held by the Contactable in the "data" extra, with no network call,
 * and returns the name of the tapped contact to the caller. The list is set up only when that
 * extra exists. A tap puts the row's "name" string under "result", sets RESULT_OK and finishes the
 * activity. An exception while reading the contacts or building the adapter is logged, and the
 * list is left with no adapter.
 */
package com.tms.android.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.models.Contactable;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.List;

public class ContactThumbActivity extends LmeActivity {

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewContacts;
    /**
     * Adapter positions index this list, and the click handler reads the tapped row from it
     * through the outer instance.
     */
    private List<TableRow> mContacts;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.generic_list, Boolean.FALSE);
		ButterKnife.bind(this);
        
        Intent intent = getIntent();
        // Null when the extra is missing, which is why its use sits inside the hasExtra check.
        Contactable contactable = (Contactable) intent.getSerializableExtra("data");
        if (intent.hasExtra("data")) {
            mRecyclerViewContacts.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerViewContacts.setHasFixedSize(true);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            mRecyclerViewContacts.addItemDecoration(itemDecoration);

            try {
                // The list comes from the model passed in, not from a request, so it is available
                // synchronously in onCreate.
                mContacts = contactable.getContacts();

                SearchListAdapter searchListAdapter = new SearchListAdapter(this, mContacts) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position)
                    {
                        super.onBindViewHolder(viewHolder, position);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Skips taps on rows that are being removed or not yet laid out,
                                // whose position is -1; without this check, get(-1) would throw.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Intent returnIntent = new Intent();
                                TableRow contact = ContactThumbActivity.this.mContacts.get(viewHolder.getAdapterPosition());
                                // A null row still returns RESULT_OK, but with no "result" extra,
                                // so the caller must allow for that extra being absent.
                                if (contact != null) {
                                    returnIntent.putExtra("result", contact.getString("name"));
                                }
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        });

                    }
                };

                mRecyclerViewContacts.setAdapter(searchListAdapter);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to set contacts adapter");
                e.printStackTrace();
            }
        }
	}
}
