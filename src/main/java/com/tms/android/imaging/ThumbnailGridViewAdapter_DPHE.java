package com.tms.android.imaging;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tms.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of scanned document pages. A tap on a page is reported to the listener with its
 * position, so the screen can open the page's preview.
 */
public class ThumbnailGridViewAdapter_DPHE extends RecyclerView.Adapter<ThumbnailGridViewAdapter_DPHE.ViewHolder> {

	/**
	 * Told which page was tapped.
	 */
	public interface ListAdapterListener {
		void onClickInRecyclerView(int position);
	}

	private final Context mContext;
	private final ListAdapterListener mListener;
	private final List<ThumbnailViewItem> mItems = new ArrayList<ThumbnailViewItem>();

	public ThumbnailGridViewAdapter_DPHE(Context context, ListAdapterListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Adds a page at the end.
	 */
	public void addItem(ThumbnailViewItem item) {
		mItems.add(item);
		notifyItemInserted(mItems.size() - 1);
	}

	/**
	 * Removes the page at the position; a position outside the list is ignored.
	 */
	public void removeItem(int position) {
		if (position >= 0 && position < mItems.size()) {
			mItems.remove(position);
			notifyItemRemoved(position);
		}
	}

	public ThumbnailViewItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
				.inflate(R.layout.thumbnail_grid_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.ivIcon.setImageBitmap(mItems.get(position).getThumbnail());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				if (mListener != null && pos != RecyclerView.NO_POSITION) {
					mListener.onClickInRecyclerView(pos);
				}
			}
		});
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView ivIcon;

		public ViewHolder(View view) {
			super(view);
			ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		}
	}
}
