/*
 * Shows a vital signs profile's chart images as a grid of cards that open a full view when tapped.
 * onCreateView reads the report type and the profile from the hosting activity's intent, picks the
 * column count and installs an ImageAdapter. The adapter builds its URL array once, through
 * getImages, from the profile's imageFileNames child row. Each cell then loads its URL with
 * Picasso and shows a caption taken from the file name at the same position. The type "broke"
 * selects the brokerage profile class and image path, and any other type is read as a snap
 * profile.
 */
package com.tms.android.dsp.report;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.models.RowDailyBrokProfile;
import com.tms.android.models.RowDailySnapProfile;

import java.net.URLEncoder;
import java.util.ArrayList;

public class VitalSignsChartsGridFragment extends Fragment {

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Holds either profile kind: the snap profile cast below is stored here too, so
     * RowDailySnapProfile must be assignable to RowDailyBrokProfile.
     */
    private RowDailyBrokProfile mRowDailyBrokProfile;
    private String mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.generic_list, container, false);
        ButterKnife.bind(this, view);

        Intent intent = getActivity().getIntent();
        mType = intent.getStringExtra("type");

        if(mType.equals("broke"))
            mRowDailyBrokProfile = (RowDailyBrokProfile) intent.getSerializableExtra("profile");
        else
            mRowDailyBrokProfile = (RowDailySnapProfile) intent.getSerializableExtra("profile");

        // Grid: four columns on extra-large screens, two otherwise
        mRecyclerView.setHasFixedSize(Boolean.TRUE);
        GridLayoutManager layoutManager;

        // screenLayout packs several flags, and masking with SCREENLAYOUT_SIZE_MASK isolates the
        // size class so that only XLARGE is compared.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            layoutManager = new GridLayoutManager(getActivity(), 4);
        else
            layoutManager = new GridLayoutManager(getActivity(), 2);

        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter constructor calls getImages, which reads mType and the profile, so this has
        // to come after both are taken from the intent.
        mRecyclerView.setAdapter(new ImageAdapter(getActivity()));

        return view;
    }

    /**
     * Builds one URL per name in the "imageFileNames" child row, e.g. base +
     * "/vitalSigns/image?id=" + encoded id + "&imageName=" + encoded name. Both the id and the name
     * are URL-encoded. A name whose URL throws is logged and dropped, so the array can be shorter
     * than the name list.
     */
    private String[] getImages() {
        ArrayList<String> images = (ArrayList<String>) mRowDailyBrokProfile.getChildRows().get("imageFileNames");
        ArrayList<String> stringImages = new ArrayList<>();

        String urlType = "/vitalSigns/image?id=";
        // The brokerage profile picker sends type "broke".
        if (mType.equals("broke")) {
            urlType = "/vitalSigns/brokerage/image?id=";
        }

        for (String image : images) {
            try {
                String url = TmsHttpRequest.getBaseUrl(getActivity()) + urlType +
                        URLEncoder.encode(mRowDailyBrokProfile.getString("id"), "UTF-8") + "&imageName=" +
                        URLEncoder.encode(image, "UTF-8");
                stringImages.add(url);
            } catch (Exception ex) {
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to load vital signs image. " + ex.getMessage());
            }
        }

        // The presized toArray returns exactly the URLs that were built, in name order; an empty
        // name list gives an empty array and an empty grid.
        return stringImages.toArray(new String[stringImages.size()]);
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
        /**
         * Fixed when the adapter is constructed; the item count comes from this array, not from
         * the name list.
         */
        private String[] mImages;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        ImageAdapter(Context c) {
            mContext = c;
            mImages = getImages();
            mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getItemCount() {
            return mImages.length;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View convertView = mLayoutInflater.inflate(R.layout.activity_vital_signs_griditem, viewGroup, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // The caption is read from the live name list by position, while the image comes from
            // mImages at the same position.
            ArrayList<String> images = (ArrayList<String>) mRowDailyBrokProfile.getChildRows().get("imageFileNames");
            String caption = images.get(position);

            // Keeps the text before the first ".png": "Revenue.png" gives "Revenue", and a name
            // without ".png" is shown whole.
            viewHolder.tvCaption.setText(caption.split("\\.png")[0]);

            viewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so a
                    // moved holder opens its current item; NO_POSITION means the holder no longer
                    // maps to an item, and the click is ignored.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent vitalSignsViewActivity = new Intent(getActivity(), VitalSignsChartsActivity.class);
                    vitalSignsViewActivity.putExtra("url", mImages[viewHolder.getAdapterPosition()]);
                    getActivity().startActivity(vitalSignsViewActivity);
                }
            });

            // The progress bar is hidden only on success; onError does nothing, so a failed load
            // leaves the spinner showing.
            Picasso.with(mContext)
                    .load(mImages[position])
                    .into(viewHolder.imageChart, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.vital_signs_griditem)
            CardView viewContainer;

            @Bind(R.id.image)
            ImageView imageChart;

            @Bind(R.id.caption)
            TextView tvCaption;

            @Bind(R.id.progress)
            ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);

                // Stores the holder as the item view's tag, so code that holds only the view can
                // get back to its holder.
                itemView.setTag(this);
            }
        }

    }
}
