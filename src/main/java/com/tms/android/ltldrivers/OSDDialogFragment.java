/*
 * Shows an OS&D dialog for a driver stop report with damaged, short and over fields. It also shows
 * a two-column grid of damage images. newInstance stores the report and a pickup flag in the
 * arguments. onCreateDialog binds the views, fills them from the report, and loads the saved
 * images into BitmapGridViewAdapter. The add button opens SelectImageDialogFragment, whose result
 * reaches onDialogOptionSelected and adds a grid item. Save clears the report's OSD data and
 * images, writes back what the fields hold, and passes the report to the target fragment as an
 * OSDDialogListener.
 */
package com.tms.android.ltldrivers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.imaging.SelectImageDialogFragment;
import com.tms.android.lib.ImageUtil_DPHE;
import com.tms.android.lib.models.RowDriverStopReport;
import com.tms.android.lib.views.CustomEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OSDDialogFragment extends DialogFragment implements SelectImageDialogFragment.SelectImageDialogListener {

    public static final String ARG_STOP_REPORT = "stop_report";
    /**
     * The key is named is_pickup: true marks a pickup stop, which hides the short and over
     * section.
     */
    public static final String ARG_STOP_TYPE = "is_pickup";

    @Bind(R.id.btnAddDamagedImages)
    ImageButton mAddDamagedImages;

    @Bind(R.id.editDamagedDescr)
    CustomEdit mDamagedDescr;

    @Bind(R.id.damagedImagesList)
    RecyclerView mDamagedImages;

    @Bind(R.id.shortAndOver)
    ViewGroup mShortOver;

    @Bind(R.id.editDamagedUnits)
    CustomEdit mDamagedUnits;

    @Bind(R.id.editOverDescr)
    CustomEdit mOverDescr;

    @Bind(R.id.editOverUnits)
    CustomEdit mOverUnits;

    @Bind(R.id.editShortDescr)
    CustomEdit mShortDescr;

    @Bind(R.id.editShortUnits)
    CustomEdit mShortUnits;

    private BitmapGridViewAdapter mBitmapGridViewAdapter;

    /**
     * The target fragment must implement this, because the Save handler casts getTargetFragment()
     * to it.
     */
    public interface OSDDialogListener {
        void onSaveOSDDialog(RowDriverStopReport stopReport);
    }

    /**
     * The report goes in as a Serializable argument, so onCreateDialog gets it from the arguments
     * and not from a field.
     */
    public static OSDDialogFragment newInstance(RowDriverStopReport stopReport, boolean isPickup) {
        OSDDialogFragment frag = new OSDDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STOP_REPORT, stopReport);
        args.putBoolean(ARG_STOP_TYPE, isPickup);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mBuilder.setTitle("OS&D");

        View mView = inflater.inflate(R.layout.fragment_osd, null);
        // This must run before any field below is used. Until ButterKnife fills them, every @Bind
        // field is null.
        ButterKnife.bind(this, mView);
        mBuilder.setView(mView);

        final RowDriverStopReport mStopReport = (RowDriverStopReport) getArguments().getSerializable(ARG_STOP_REPORT);

        // The assert only runs when assertions are on. Otherwise a missing report fails with a
        // NullPointerException on the next line.
        assert mStopReport != null;
        // The code "d" reads the damaged values, and later "s" and "o" read short and over. The
        // Save handler writes them back through setDamagedOSD, setShortOSD and setOverOSD.
        mDamagedUnits.setText(mStopReport.getOSDUnits("d"));
        mDamagedDescr.setText(mStopReport.getOSDDescr("d"));
        // The flag defaults to false if missing, so a missing argument counts as a non-pickup stop
        // and shows short and over.
        if (!getArguments().getBoolean(ARG_STOP_TYPE, Boolean.FALSE)) {
            mShortOver.setVisibility(View.VISIBLE);
            mShortUnits.setText(mStopReport.getOSDUnits("s"));
            mShortDescr.setText(mStopReport.getOSDDescr("s"));
            mOverUnits.setText(mStopReport.getOSDUnits("o"));
            mOverDescr.setText(mStopReport.getOSDDescr("o"));
        }

        mDamagedImages.setHasFixedSize(true);
        // A GridLayoutManager with span 2 gives two thumbnails per row.
        mDamagedImages.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mBitmapGridViewAdapter = new BitmapGridViewAdapter();
        mDamagedImages.setAdapter(mBitmapGridViewAdapter);
        // Each stored image is a map with "bytes" holding base64 image data and "type" holding its
        // type string. Each one is decoded to a Bitmap and added to the grid.
        for (HashMap<String, String> image : mStopReport.getOSDImages()) {
            mBitmapGridViewAdapter.addItem(new OSDImage(ImageUtil_DPHE.base64ToBitmap(image.get("bytes")),
                    image.get("type")));
        }

        mAddDamagedImages.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment nfrag = SelectImageDialogFragment.newInstance(false);
                        // This fragment implements SelectImageDialogListener and is set as the
                        // picker's target fragment with request code 300. The chosen image then
                        // comes back through onDialogOptionSelected.
                        nfrag.setTargetFragment(OSDDialogFragment.this, 300);
                        nfrag.show(getFragmentManager(), "select_image");
                    }
                }
        );

        mBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All OSD data and images are cleared first, and then only non-empty entries are
                // written back. Emptying a units field therefore drops that entry. Images are
                // saved only along with damaged units: with damaged units blank and two thumbnails
                // in the grid, no image is stored.
                mStopReport.clearOSD();
                mStopReport.clearOSDImages();
                if (!mDamagedUnits.getText().toString().isEmpty()) {
                    mStopReport.setDamagedOSD(mDamagedUnits.getText().toString(), mDamagedDescr.getText().toString());
                    if (mBitmapGridViewAdapter.getItemCount() > 0) {
                        for (OSDImage item : mBitmapGridViewAdapter.getItems()) {
                            // Each bitmap is encoded to base64 only here, at save time, together
                            // with its type string.
                            mStopReport.addOSDImage(item.getType(), item.getBitmapEncode());
                        }
                    }
                }
                // On pickup stops the short and over fields are hidden, and nothing is written for
                // them.
                if (!getArguments().getBoolean(ARG_STOP_TYPE, Boolean.FALSE)) {
                    if (!mShortUnits.getText().toString().isEmpty()) {
                        mStopReport.setShortOSD(mShortUnits.getText().toString(), mShortDescr.getText().toString());
                    }
                    if (!mOverUnits.getText().toString().isEmpty()) {
                        mStopReport.setOverOSD(mOverUnits.getText().toString(), mOverDescr.getText().toString());
                    }
                }
                // If the target fragment is unset this throws a NullPointerException. If the
                // target does not implement OSDDialogListener it throws a ClassCastException.
                OSDDialogListener listener = (OSDDialogListener) getTargetFragment();
                listener.onSaveOSDDialog(mStopReport);
            }
        });

        // With a null listener the button just dismisses the dialog, and the report is left
        // unchanged.
        mBuilder.setNegativeButton("CANCEL", null);

        return mBuilder.create();
    }

    @Override
    public void onDialogOptionSelected(Bitmap bitmap, String path, boolean deleteOriginalThumbnail, boolean preserveOriginalImageFile) {
        // Only the bitmap and path are used. The type comes from the path's extension, and the
        // other two flags are ignored.
        mBitmapGridViewAdapter.addItem(new OSDImage(bitmap, getType(path)));
    }

    /**
     * The part after the last dot becomes the type. For example "photo.jpg" gives "image/jpg",
     * "a.b.png" gives "image/png", and a path with no dot gives "txt".
     */
    public String getType(String src) {
        if (!src.contains(".")) {
            return "txt";
        } else {
            return "image/" + src.substring(src.lastIndexOf(".") + 1);
        }
    }

    /**
     * Holds a grid image as a Bitmap plus its type string. The base64 form is built from it when
     * the report is saved.
     */
    public class OSDImage {

        private final Bitmap mThumbnail;
        private final String mType;

        OSDImage(Bitmap thumb, String type) {
            mThumbnail = thumb;
            mType = type;
        }

        String getBitmapEncode() {
            return ImageUtil_DPHE.encodeTobase64(mThumbnail);
        }

        public Bitmap getThumbnail() {
            return mThumbnail;
        }

        public String getType() {
            return mType;
        }
    }

    public class BitmapGridViewAdapter extends RecyclerView.Adapter<BitmapGridViewAdapter.ViewHolder> {

        /**
         * This list is the single store of images. The Save handler reads it directly through
         * getItems.
         */
        private List<OSDImage> mItems = new ArrayList<>();

        BitmapGridViewAdapter() {
        }

        void addItem(OSDImage item) {
            mItems.add(item);
            // notifyDataSetChanged makes the grid rebind every cell, both after an add and after a
            // remove.
            notifyDataSetChanged();
        }

        private void removeItem(int index) {
            mItems.remove(index);
            notifyDataSetChanged();
        }

        public List<OSDImage> getItems() {
            return mItems;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public OSDImage getItem(int index) {
            return mItems.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the current position, so an item's id changes when items before it
            // are removed.
            return position;
        }

        @Override
        public BitmapGridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.thumbnail_grid_item, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            final OSDImage image = mItems.get(position);
            viewHolder.ivIcon.setImageBitmap(image.getThumbnail());
            // A long press asks for confirmation before the thumbnail is removed from the list.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs).setMessage("Delete image?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is read again when the user confirms, because
                                    // items may have moved while the prompt was open. If the
                                    // holder no longer has a position, nothing is removed.
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    removeItem(viewHolder.getAdapterPosition());
                                }
                            })
                            .setNegativeButton("No", null).show();
                    return true;
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivIcon)
            ImageView ivIcon;

            public ViewHolder(View convertView) {
                super(convertView);
                // Fills ivIcon from the inflated cell through the ViewHolder's ViewBinder.
                ButterKnife.bind(this, convertView);
            }
        }
    }
}
