package com.tms.android.lib.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tms.android.lib.R;

import java.util.List;

/**
 * Shows each Item as two text lines, text above subtext, in a generic_listrow_2line row.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

	/**
	 * The caller's list is kept, not copied, so the caller must notify the adapter after changing
	 * it. It must not be null.
	 */
	private List<Item> mItemList;

	public ItemListAdapter(List<Item> itemList) {
		mItemList = itemList;
	}

	/** Used by RecyclerView to create new views (invoked by the layout manager) */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent supplies layout params; false leaves attaching the row to RecyclerView.
        View convertView = inflater.inflate(R.layout.generic_listrow_2line, parent, false);

		// Return a new Holder instance
		ViewHolder viewHolder = new ViewHolder(convertView);
		return viewHolder;
	}

	/** Used by RecyclerView to display data at a specified position (invoked by the layout manager) */
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mTextView.setText(mItemList.get(position).text);
        holder.mSubtextView.setText(mItemList.get(position).subtext);
	}

	/** Used by RecyclerView to determine for how many items to create views */
	@Override
	public int getItemCount() {
		return mItemList.size();
	}

    /**
     * Item fields stay private; the enclosing adapter reads them directly.
     */
    public static class Item {
        private String text;
        private String subtext;

        public Item(String text, String subtext) {
            this.text = text;
            this.subtext = subtext;
        }
    }

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView mTextView;
        private TextView mSubtextView;
		/**
		 * Provide a reference to the views for each data item
		 * Complex data items may need more than one view per item, and
		 * you provide access to all the views for a data item in a view holder
		 * @param itemView is the View that holds all views of a single list item i.e. a listrow.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			mTextView = (TextView) itemView.findViewById(R.id.listText);
            mSubtextView = (TextView) itemView.findViewById(R.id.listSubtext);
		}

	}

}
