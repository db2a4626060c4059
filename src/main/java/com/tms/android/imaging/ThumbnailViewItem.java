package com.tms.android.imaging;

import android.graphics.Bitmap;

/**
 * One scanned page in the document grid: its picture and the file it came from. Pictures
 * picked from the gallery are "selected, not captured": their files belong to the user and are
 * kept when the captured ones are cleaned up.
 */
public class ThumbnailViewItem {

	private final Bitmap mBitmap;
	private final String mPath;
	private final Boolean mIsSelectedNotCapturedImage;

	/**
	 * @param bitmap the page picture
	 * @param path the file of the picture
	 * @param isSelectedNotCapturedImage true for a picture picked from the gallery, whose file is
	 *                                   kept; null counts as false
	 */
	public ThumbnailViewItem(Bitmap bitmap, String path, Boolean isSelectedNotCapturedImage) {
		mBitmap = bitmap;
		mPath = path;
		mIsSelectedNotCapturedImage = isSelectedNotCapturedImage;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * The picture shown in the grid. It is the full page, since the pages are also sent from here.
	 */
	public Bitmap getThumbnail() {
		return mBitmap;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * "image/" and the file's extension, for example "image/jpg"; "image/jpg" when the path has
	 * no extension.
	 */
	public String getType() {
		if (mPath == null || mPath.lastIndexOf('.') < 0 || mPath.lastIndexOf('.') == mPath.length() - 1) {
			return "image/jpg";
		}
		return "image/" + mPath.substring(mPath.lastIndexOf('.') + 1).toLowerCase();
	}

	public boolean getIsSelectedNotCapturedImage() {
		return mIsSelectedNotCapturedImage != null && mIsSelectedNotCapturedImage;
	}
}
