/*
 * Lists the comments of a Commentable record that the host activity passes in its intent under
 * "data". onCreateView binds the views, reads the record and the "addCommentEnabled" flag, and
 * when data is present sets up the list and starts the first load. ReloadCommentsTask fetches the
 * comments in the background. It then installs a CommentAdapter subclass whose row clicks open
 * CommentActivity, stores the list into the Commentable and updates the count bar. Adding or
 * opening a comment starts CommentActivity with UPDATE_REQUEST, and its result triggers a reload
 * with a progress dialog. The host calls setFunctionalArea and setCanAddPermission to choose the
 * area sent to CommentActivity and whether the add button shows.
 */
package com.tms.android.general;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.Commentable;
import com.tms.android.lib.models.RowComment;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends Fragment {
    /**
     * Request code used when starting the comment activity.
     */
    public static final int UPDATE_REQUEST = 11;

    /**
     * Only created for reloads; the first load shows none.
     */
    private ProgressDialog mProgressDialog;
    private View mRootView;
    /**
     * Defaults to true when the extra is missing and is forwarded to CommentActivity on row
     * clicks.
     */
    private boolean mAddEnabled;

    @Bind(R.id.recyclerViewComments)
    RecyclerView mRecyclerViewComments;
    private List<RowComment> mRowComments;
    private Commentable mCommentable;
    private CommentAdapter mCommentAdapter;
    /**
     * Forwarded to CommentActivity; stays "U" unless setFunctionalArea gives a non-empty value.
     */
    private String functionalArea="U";
    /**
     * False until setCanAddPermission runs, so the add item starts hidden.
     */
    private boolean canAddComment = false;

    public CommentListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_comment_list, container, false);
        ButterKnife.bind(this, mRootView);

        Intent intent = getActivity().getIntent();
        // The cast yields null when the extra is absent, which is why the list is only set up
        // under hasExtra.
        mCommentable = (Commentable) intent.getSerializableExtra("data");
        mAddEnabled = intent.getBooleanExtra("addCommentEnabled", true);

        if (intent.hasExtra("data")) {
            mRecyclerViewComments.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerViewComments.setHasFixedSize(true);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            mRecyclerViewComments.addItemDecoration(itemDecoration);
            // Passes false so the first load shows no progress dialog.
            loadComments(false);
        }

        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        return mRootView;

    }

    public void setFunctionalArea(String newFunctionalArea){
            Log.d(Util.getTag(), "CommentListFragment.setFunctionalArea() called with: " + "newFunctionalArea = [" + newFunctionalArea + "]");
        // A null or empty value falls back to "U".
        if(newFunctionalArea != null && !newFunctionalArea.isEmpty()) {
            functionalArea = newFunctionalArea;
        } else {
            functionalArea = "U";
        }
    }

    public void setCanAddPermission(String screenClass,String itemId){
        // invalidateOptionsMenu makes onCreateOptionsMenu run again so the add item's visibility
        // follows the new permission; the activity is null when the fragment is not attached.
        this.canAddComment = ContextWrapper.META.isAllowed(screenClass,itemId);

        // Make the add button visible if permission exists.
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.add_only, menu);

        // Make the add button visible if permission exists.
        menu.findItem(R.id.menu_add)
            .setVisible(this.canAddComment);
    }

    public void addComment(){
        Intent i = new Intent();
        i.setClass(getActivity().getApplicationContext(), CommentActivity.class);
        // Forwards the host's "data" extra as "commentable", with mode 0.
        i.putExtra("commentable", getActivity().getIntent().getExtras().getSerializable("data"));
        i.putExtra("mode", 0);
        i.putExtra("functionalArea",functionalArea);
        // The fragment's own startActivityForResult routes the result back to this fragment's
        // onActivityResult.
        startActivityForResult(i, UPDATE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(Util.getTag(getActivity().getApplicationContext()), "requestCode=" + requestCode + ", resultCode="
                + resultCode);

        // Any result code reloads, including a cancelled one.
        if (requestCode == CommentListFragment.UPDATE_REQUEST) {
            new ReloadCommentsTask(true).execute();
        }
    }

    public void loadComments(boolean update) {
        new ReloadCommentsTask(update).execute();
    }

    /**
     * Background task that loads the comments for the record.
     */
    private class ReloadCommentsTask extends AsyncTask<Void, Void, Void> {
        /**
         * mIsReload decides whether a dialog is shown and dismissed, and mLoadFailed is set in the
         * background and read in onPostExecute.
         */
        boolean mIsReload;
        boolean mLoadFailed;

        public ReloadCommentsTask(Boolean isReload) {
            this.mIsReload = isReload;
        }

        @Override
        protected void onPreExecute() {

            if (mIsReload) {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating comments list...", true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The result is stored in the fragment field that onPostExecute and the adapter
                // then use.
                mRowComments = RowComment.getCommentsForRecord(
                        getActivity(),
                        mCommentable.getCommentRowType(),
                        mCommentable.getId());
            } catch (Exception e) {
                Log.e(Util.getTag(), "ReloadCommentsTask: unable to get comments", e);
                // On failure the list is left empty and the flag makes onPostExecute report the
                // error.
                mRowComments = new ArrayList<>();
                mLoadFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (mIsReload) {
                mProgressDialog.dismiss();
            }

            if (mLoadFailed) {
                Toast.makeText(getActivity(), "Unable to load comments", Toast.LENGTH_LONG).show();
                // The early return leaves the adapter, model and count bar as they were before
                // this load.
                return;
            }

            // With no comments, the adapter is removed and the model's comments are cleared.
            // The count bar still updates.
            if (mRowComments.size() > 0) {
                // Each load builds a new adapter; the subclass adds a row click listener on every
                // bind.
                mCommentAdapter = new CommentAdapter(getActivity(), mRowComments) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time so clicks follow inserts and
                                // removals; NO_POSITION means the row is gone or pending layout.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                RowComment rowComment = mRowCommentList.get(viewHolder.getAdapterPosition());

                                Intent i = new Intent();
                                i.setClass(getActivity().getApplicationContext(), CommentActivity.class);
                                i.putExtra("commentable", mCommentable);
                                i.putExtra("comment", rowComment);
                                i.putExtra("addCommentEnabled", mAddEnabled);
                                i.putExtra("functionalArea", functionalArea);
                                startActivityForResult(i, UPDATE_REQUEST);
                            }
                        });
                    }
                };

                mRecyclerViewComments.setAdapter(mCommentAdapter);
                mCommentAdapter.notifyDataSetChanged();

                // Store the loaded comments in the model.
                mCommentable.setComments(mRowComments);
            } else {
                mRecyclerViewComments.setAdapter(null);
                mCommentable.setComments(mRowComments);
            }

            // The count bar is looked up in the root view on each load; with 3 comments it
            // receives size 3 and the label "Comment".
            TextView tvResultsBar = (TextView) mRootView.findViewById(R.id.resultsBar);
            Util.updateSearchResultCount(tvResultsBar, mRowComments.size(), "Comment");
        }
    }
}
