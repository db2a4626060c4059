/*
 * Shows the orders of a movement, taken from the host activity's intent under "data", as a
 * vertical list with dividers. Tapping a row runs LaunchOrderTask, which fetches that order's
 * detail from "/orders/<id>" off the UI thread and parses it. The task then opens OrderActivity
 * with the first parsed order, or shows a toast when nothing came back. A progress dialog spans
 * each request, and the shared mProgressDialog field lets onDestroyView close it when the screen
 * goes away. onCreateView must run before any task, since it sets the activity and movement fields
 * the task reads.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrdersListFragment extends Fragment {

    /**
     * Created by LaunchOrderTask.onPreExecute, so it stays null until the first row is tapped.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Stays null when the intent carries no "data" extra.
     */
    private RowMovement mRowMovement;

    /**
     * Captured in onCreateView; the task uses it for the dialog, the HTTP context, the log tag and
     * launching the next activity.
     */
    private Activity mParentActivity;

    /**
     * Null until ButterKnife.bind runs in onCreateView.
     */
    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewOrders;

    public OrdersListFragment() {}

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View rootView = inflater.inflate(
            R.layout.generic_list,
            container,
            false);

        // Must come before any use of mRecyclerViewOrders, which the binder fills from rootView.
        ButterKnife.bind(this, rootView);

        mParentActivity = this.getActivity();

        // The movement comes from the hosting activity's intent, not from fragment arguments.
        Intent myIntent = mParentActivity.getIntent();
        if (myIntent.hasExtra("data")) {
            mRowMovement = (RowMovement) myIntent.getSerializableExtra("data");
        }

        // Set the layout manager
        mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row changes never resize the RecyclerView itself, so it can skip measuring itself again
        // when items change.
        mRecyclerViewOrders.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewOrders.addItemDecoration(itemDecoration);

        // Initialize the adapter
        ArrayList<RowOrders> arrayList = (ArrayList<RowOrders>) mRowMovement.getOrders();
        // The cast above expects the movement's order list to be an ArrayList at runtime. The
        // anonymous subclass keeps the base binding and adds a click listener to each bound row.
        MovementOrderAdapter movementOrderAdapter =
            new MovementOrderAdapter(arrayList) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                    super.onBindViewHolder(viewHolder, i);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time rather than captured at bind
                            // time, so a row that has moved still maps to its current order;
                            // NO_POSITION means the holder has no place in the list any more, so
                            // the click is dropped.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            RowOrders rowOrder = mOrdersList.get(viewHolder.getAdapterPosition());
                            // Each tap starts its own task and its own dialog.
                            new LaunchOrderTask().execute(rowOrder);
                        }
                    });
                }
            };

        mRecyclerViewOrders.setAdapter(movementOrderAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the activity window, so it is closed here rather than being left
        // showing after the view is gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    //
    // -- Inner Classes
    //

    private class LaunchOrderTask extends AsyncTask<RowOrders, Void, RowOrders> {

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and shown on the UI thread. onPostExecute dismisses it
            // on both success and failure, unless onDestroyView has already closed it with the
            // screen.
            mProgressDialog = ProgressDialog.show(
                    mParentActivity,
                    "",
                    "Searching",
                    true);
        }

        @Override
        protected RowOrders doInBackground(RowOrders... rowOrdersArr) {

            // Only the first argument is read; the click handler always passes exactly one order.
            RowOrders rowOrders = rowOrdersArr[0];

            try {
                // The path is built from the list row's "id" field, for example id 42 gives
                // "/orders/42".
                HttpRequest httpRequest = TmsHttpRequest.get(
                        mParentActivity.getApplicationContext(),
                        "/orders/" + rowOrders.getString("id"),
                        null);
                // An empty body skips parsing and falls through to the null return.
                if (!httpRequest.isBodyEmpty()) {
                    OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
                    List<RowOrders> parsedOrders = orderParser.parseDataSet(httpRequest.body());
                    if (parsedOrders != null && parsedOrders.size() > 0) {
                        // Only the first parsed order is used, even when the parser returns more.
                        return parsedOrders.get(0);
                    }
                }
            } catch (Exception e) {
                // Any failure, network or parsing, is logged here and ends in null, which
                // onPostExecute turns into a toast.
                Log.e(Util.getTag(mParentActivity.getApplicationContext()), "Unable to parse results", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowOrders rowOrder) {
            // Runs on the UI thread once the request is done, whether it succeeded or failed.
            mProgressDialog.dismiss();
            if (rowOrder != null) {
                Intent intent = new Intent();
                intent.setClass(mParentActivity.getApplicationContext(), OrderActivity.class);
                // The detailed order travels under the same "data" key that this screen reads its
                // movement from.
                intent.putExtra("data", rowOrder);
                mParentActivity.startActivity(intent);
            } else {
                    // Reached on an empty body, an empty parse result or an exception.
                    Toast.makeText(
                            mParentActivity,
                            "Unable to get order details.",
                            Toast.LENGTH_LONG).show();
                }
        }
    }
}
