/*
 * Shows the movements of the object passed as the host activity's "data" extra, with no network
 * request for the list itself. Tapping a row checks whether the movement entry screen is allowed;
 * if so, LaunchMovementTask loads that movement's details and opens MovementActivity, otherwise a
 * toast reports the missing permission. The progress bar is visible only while a detail request
 * runs.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Movable;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * List-only fragment for movements
 *
 */
public class MovementsListFragment extends Fragment {
    @Bind(R.id.progressBar) ProgressBar mProgressBar;
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewMovements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
        ButterKnife.bind(this, rootView);

        Intent i = getActivity().getIntent();
        // Hidden from the start; only LaunchMovementTask shows it.
        mProgressBar.setVisibility(View.GONE);
        // Read before the hasExtra check; a missing extra gives null here, and the block below is
        // then skipped.
        final Movable movable = (Movable) i.getSerializableExtra("data");

        // Without a "data" extra the recycler view gets no layout manager or adapter and stays
        // empty.
        if (i.hasExtra("data")) {
            mRecyclerViewMovements.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerViewMovements.setHasFixedSize(true);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            mRecyclerViewMovements.addItemDecoration(itemDecoration);

            // The cast needs getMovements() to return an actual ArrayList; any other list type
            // throws from onCreateView.
            ArrayList<RowMovement> movements = (ArrayList<RowMovement>) movable.getMovements();
            MovementAdapter movementAdapter = new MovementAdapter(movements) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                    super.onBindViewHolder(viewHolder, i);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // NO_POSITION means the row is no longer in the adapter, so the tap is
                            // ignored.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // Permission is checked at tap time, not when the list is built.
                            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                                new LaunchMovementTask().execute(mRowMovementList.get(viewHolder.getAdapterPosition()));
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "You do not have permissions to access movement details.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };

            mRecyclerViewMovements.setAdapter(movementAdapter);
        }

        return rootView;
    }

    /**
     * Task for launching movement
     */
    private class LaunchMovementTask extends AsyncTask<RowMovement, Void, RowMovement> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(RowMovement... params) {
            try {
                RowMovement move = params[0];

                // Requests /movements/<id> using the host activity's context, e.g. /movements/1234
                // for a row whose id is 1234.
                HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/movements/" + move.getString("id"), null);



                if (!request.isBodyEmpty()) {
                    MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> singleMovement = mParser.parseDataSet(request.body());

                    // Only the first parsed entry is used; a null or empty list falls through to
                    // the null result.
                    if (singleMovement != null && singleMovement.size() > 0) {
                        return singleMovement.get(0);
                    }
                }
            } catch(Exception e) {
                // Unlike the activity's launch task, this logs the exception along with the
                // message.
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get movement for launch", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowMovement rowMovement) {
            mProgressBar.setVisibility(View.GONE);

            // Null covers request errors, empty bodies and unparsable data alike, and each of
            // these shows the same toast.
            if (rowMovement != null) {
                Intent movementActivity = new Intent();
                movementActivity.setClass(getActivity().getApplicationContext(), MovementActivity.class);
                movementActivity.putExtra("data", rowMovement);
                startActivity(movementActivity);
            } else {
                Toast.makeText(getActivity(), "Unable to get movement details.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
