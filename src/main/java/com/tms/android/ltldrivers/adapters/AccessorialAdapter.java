/*
 * Lists accessorial requirements in a RecyclerView by merging rows already on the order with rows
 * offered by the API, matched by unique id. addList stores incoming rows in one of two sparse
 * maps. processRowList then rebuilds the shown list in API-map order and clears the per-position
 * switch state and the chosen captions. onBindViewHolder fills a row and enables its switch and
 * editors only for API rows. setupExtras shows the extra inputs a checked row requires. Flipping a
 * switch updates the chosen captions and reports them to the click handler, together with whether
 * any API row is switched on.
 */
package com.tms.android.ltldrivers.adapters;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.models.RowHandlingRequirement;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.util.ArrayList;
import java.util.List;

public class AccessorialAdapter extends RecyclerView.Adapter<AccessorialAdapter.ViewHolder> {

    /**
     * Rows currently shown, rebuilt by processRowList. Its positions index mHasChangedArray one to
     * one.
     */
    private List<RowHandlingRequirement> mRowList;
    /**
     * Order rows keyed by unique id. A later addList with the same id replaces the earlier row.
     */
    private SparseArrayCompat<RowHandlingRequirement> mFromOrdersMap = new SparseArrayCompat<>();
    /**
     * API-offered rows keyed by unique id. SparseArrayCompat keeps keys in ascending order, so
     * rows are listed by ascending id.
     */
    private SparseArrayCompat<RowHandlingRequirement> mApiMap = new SparseArrayCompat<>();

    /**
     * One flag per shown position, true while the user has an API row switched on. It is sized
     * from mApiMap, so it has the same length as mRowList.
     */
    private boolean[] mHasChangedArray;
    /**
     * Captions of API rows switched on, in the order they were switched. It is replaced with an
     * empty list on every addList.
     */
    private List<String> mAccessorialList;

    private AccessorialAdapterOnClickHandler mClickHandler;

    /**
     * Receives the adapter's own caption list, not a copy, and true when at least one API row is
     * switched on.
     */
    public interface AccessorialAdapterOnClickHandler {
        void onClick(List<String> accessorialList, boolean hasChanged);
    }

    /**
     * The row list starts empty, so getItemCount is 0 and nothing binds until addList runs.
     */
    public AccessorialAdapter(AccessorialAdapterOnClickHandler clickHandler) {
        mRowList = new ArrayList<>();
        mClickHandler = clickHandler;
    }

    /**
     * Fields are filled by ButterKnife.bind from ltl_accessorial_list_item. A missing view id
     * there fails construction.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tvCaption)
        TextView mCaption;
        @Bind(R.id.isActive)
        public SwitchCompat mIsActive;
        @Bind(R.id.tvTextCaption)
        TextView mTextCaption;
        @Bind(R.id.tvTextEdit)
        public CustomEdit mTextEdit;
        @Bind(R.id.tvIntCaption)
        TextView mIntCaption;
        @Bind(R.id.tvIntEdit)
        public CustomEdit mIntEdit;
        @Bind(R.id.tvFloatCaption)
        TextView mFloatCaption;
        @Bind(R.id.tvFloatEdit)
        public CustomEdit mFloatEdit;
        @Bind(R.id.tvDateCaption)
        TextView mDateCaption;
        @Bind(R.id.tvDateEdit)
        public CustomDateEdit mDateEdit;
        @Bind(R.id.tvTimeCaption)
        TextView mTimeCaption;
        @Bind(R.id.tvTimeEdit)
        public CustomDateEdit mTimeEdit;
        @Bind(R.id.tvTimeStampCaption)
        TextView mTimeStampCaption;
        @Bind(R.id.tvTimeStampEdit)
        public CustomDateEdit mTimeStampEdit;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public AccessorialAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.ltl_accessorial_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AccessorialAdapter.ViewHolder holder, int position) {
        final RowHandlingRequirement row = mRowList.get(position);

        holder.mCaption.setText(row.getTitle());

        // Only API-offered rows can be toggled. Rows already on the order show as checked and
        // locked, and API rows show whether the user switched them on.
        holder.mIsActive.setEnabled(row.isCalledFromAPI());
        // The listener left from the holder's previous row is removed before setChecked, so the
        // programmatic change cannot fire it and alter that other row's flag or captions.
        holder.mIsActive.setOnCheckedChangeListener(null);
        // Example: an order row shows checked whatever the flags hold, while an API row at
        // position 2 shows mHasChangedArray[2].
        holder.mIsActive.setChecked(!row.isCalledFromAPI() || mHasChangedArray[position]);

        holder.mTextEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mIntEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mFloatEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mDateEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mTimeEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mTimeStampEdit.setEnabledMode(row.isCalledFromAPI());

        // Extras follow the switch state just set, so an order row with required extras shows its
        // inputs at once.
        setupExtras(holder, row, holder.mIsActive.isChecked());

        holder.mIsActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is NO_POSITION while the holder is detached from adapter data.
                // Returning avoids indexing the flag array with -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                setupExtras(holder, row, holder.mIsActive.isChecked());
                if(row.isCalledFromAPI()){
                    // The current adapter position is used rather than the one captured at bind
                    // time, so moves between bind and click still update the right flag.
                    mHasChangedArray[holder.getAdapterPosition()] = isChecked;
                }

                if(row.isCalledFromAPI() && isChecked){
                    // The caption text acts as the key. remove deletes only the first equal
                    // string, so two rows sharing a title share one entry each.
                    mAccessorialList.add(holder.mCaption.getText().toString());
                }else if(row.isCalledFromAPI() && !isChecked){
                    mAccessorialList.remove(holder.mCaption.getText().toString());
                }

                // Example: flags {false, true, false} report true, and all false report false.
                // Order rows never set a flag, so they alone never make this true.
                for(boolean b : mHasChangedArray){
                    if(b){
                        mClickHandler.onClick(mAccessorialList, true);
                        return;
                    }
                }
                mClickHandler.onClick(mAccessorialList, false);
            }
        });
    }

    /**
     * Every extra caption and editor is hidden first, which stops a recycled holder from keeping
     * inputs shown for its previous row.
     */
    private void setupExtras(final ViewHolder holder, final RowHandlingRequirement row, boolean isChecked) {
        // Every extra field is hidden first, then the ones the checked row needs are shown.
        holder.mTextCaption.setVisibility(View.GONE);
        holder.mTextEdit.setVisibility(View.GONE);
        holder.mIntCaption.setVisibility(View.GONE);
        holder.mIntEdit.setVisibility(View.GONE);
        holder.mFloatCaption.setVisibility(View.GONE);
        holder.mFloatEdit.setVisibility(View.GONE);
        holder.mDateCaption.setVisibility(View.GONE);
        holder.mDateEdit.setVisibility(View.GONE);
        holder.mTimeCaption.setVisibility(View.GONE);
        holder.mTimeEdit.setVisibility(View.GONE);
        holder.mTimeStampCaption.setVisibility(View.GONE);
        holder.mTimeStampEdit.setVisibility(View.GONE);

        // An unchecked row, or one with no extras, keeps all twelve extra views hidden.
        if (isChecked && row.isExtraRequired()) {
            if (row.isTextRequired()) {
                holder.mTextCaption.setVisibility(View.VISIBLE);
                holder.mTextCaption.setText(row.getTextTitle());
                holder.mTextEdit.setVisibility(View.VISIBLE);
                holder.mTextEdit.setText(row.getTextValue());
            }
            if (row.isIntRequired()) {
                holder.mIntCaption.setVisibility(View.VISIBLE);
                holder.mIntCaption.setText(row.getIntTitle());
                holder.mIntEdit.setVisibility(View.VISIBLE);
                // A stored 0 appears as an empty field rather than "0".
                holder.mIntEdit.setText(row.getIntValue()==0 ? "" : String.valueOf(row.getIntValue()));
            }
            if (row.isFloatRequired()) {
                holder.mFloatCaption.setVisibility(View.VISIBLE);
                holder.mFloatCaption.setText(row.getFloatTitle());
                holder.mFloatEdit.setVisibility(View.VISIBLE);
                // A null float shows as an empty field.
                holder.mFloatEdit.setText(row.getFloatValue()==null ? "" : String.valueOf(row.getFloatValue()));
            }
            if (row.isDateRequired()) {
                holder.mDateCaption.setVisibility(View.VISIBLE);
                holder.mDateCaption.setText(row.getDateTitle());
                holder.mDateEdit.setVisibility(View.VISIBLE);
                // The date, time and timestamp editors get the toString form of their stored
                // values.
                holder.mDateEdit.setText(row.getDateValue().toString());
            }
            if (row.isTimeRequired()) {
                holder.mTimeCaption.setVisibility(View.VISIBLE);
                holder.mTimeCaption.setText(row.getTimeTitle());
                holder.mTimeEdit.setVisibility(View.VISIBLE);
                holder.mTimeEdit.setText(row.getTimeValue().toString());
            }
            if(row.isTimeStampRequired()){
                holder.mTimeStampCaption.setVisibility(View.VISIBLE);
                holder.mTimeStampCaption.setText(row.getTimeStampTitle());
                holder.mTimeStampEdit.setVisibility(View.VISIBLE);
                holder.mTimeStampEdit.setText(row.getTimestampValue().toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRowList.size();
    }

    /**
     * The position refers to the merged list, so it returns the order's row where one replaced the
     * offered row.
     */
    public RowHandlingRequirement getItemAt(int position){
        return mRowList.get(position);
    }

    // Rows already on the order take precedence over the ones offered by the API
    private void processRowList(){
        // Example: API ids {3, 7} and order ids {7, 9} give rows [API 3, order 7]. Id 9 is not
        // listed because the API does not offer it. Earlier switch flags and captions are
        // discarded.
        mHasChangedArray = new boolean[mApiMap.size()];
        mAccessorialList = new ArrayList<>();
        mRowList.clear();
        for(int position = 0; position < mApiMap.size(); position++){
            if(mFromOrdersMap.get(mApiMap.keyAt(position)) != null){
                mRowList.add(mFromOrdersMap.get(mApiMap.keyAt(position)));
            }else {
                mRowList.add(mApiMap.valueAt(position));
            }
        }
    }

    public void addList(List<RowHandlingRequirement> list, boolean isCalledFromAPI){
        // Only API rows are marked, which is what enables their switch and editors at bind. Order
        // rows keep whatever flag they already carry.
        if(isCalledFromAPI){
            for(RowHandlingRequirement row : list){
                row.setIsCalledFromAPI(isCalledFromAPI);
                mApiMap.put(row.getUniqueId(), row);
            }
        }else{
            for(RowHandlingRequirement row : list){
                mFromOrdersMap.put(row.getUniqueId(), row);
            }
        }

        // The list is rebuilt and fully refreshed after each batch, because a merge can replace
        // rows at any position.
        processRowList();

        notifyDataSetChanged();
    }
}
