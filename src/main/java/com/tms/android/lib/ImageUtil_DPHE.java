package com.tms.android.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers of the document capture screens: JPEG/Base64 conversion of signatures and
 * damage photos, the file behind a picked picture, and turning camera photos upright.
 */
public class ImageUtil_DPHE {

	private static final int JPEG_QUALITY = 90;

	private ImageUtil_DPHE() {
	}

	/**
	 * The bitmap as a JPEG in Base64 without line breaks; null for a null bitmap.
	 */
	public static String encodeTobase64(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The picture in Base64 text; null when the text is empty, not Base64 or not a picture.
	 */
	public static Bitmap base64ToBitmap(String base64) {
		if (Util.isEmptyString(base64)) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			Log.e(Util.getTag(), "ImageUtil_DPHE.base64ToBitmap: not Base64 text.", e);
			return null;
		}
	}

	/**
	 * The file path behind a picture URI: the path of a file: URI, else the media store's data
	 * column, else the URI's path.
	 */
	public static String getImagePath(ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0 && !cursor.isNull(index)) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			Log.d(Util.getTag(), "ImageUtil_DPHE.getImagePath: no data column for [" + uri + "]");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getPath();
	}

	/**
	 * Turns a photo upright by the orientation the camera wrote in its EXIF data. The bitmap is
	 * returned as it is when it needs no turn or the EXIF data cannot be read.
	 */
	public static Bitmap rotateImageIfRequired(Bitmap image, Context context, Uri uri) {
		if (image == null || uri == null) {
			return image;
		}
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		InputStream in = null;
		try {
			ExifInterface exif;
			if ("file".equals(uri.getScheme())) {
				exif = new ExifInterface(uri.getPath());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				in = context.getContentResolver().openInputStream(uri);
				if (in == null) {
					return image;
				}
				exif = new ExifInterface(in);
			} else {
				// Before Android 7 EXIF data can only be read from a file path.
				exif = new ExifInterface(getImagePath(context.getContentResolver(), uri));
			}
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException | RuntimeException e) {
			Log.d(Util.getTag(), "ImageUtil_DPHE.rotateImageIfRequired: no EXIF data for [" + uri + "]");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotate(image, 90);
			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotate(image, 180);
			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotate(image, 270);
			default:
				return image;
		}
	}

	private static Bitmap rotate(Bitmap image, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
	}
}
