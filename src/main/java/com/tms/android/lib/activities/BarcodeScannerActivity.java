/*
 * Reads a barcode by starting the camera app as soon as the screen opens, letting it write a full
 * photo to a cache file, and decoding that photo with ZXing on a background task. mPhotoFile is
 * the shared state: startCapture sets it before the camera runs, onActivityResult hands it to
 * DecodeTask, and returnResult deletes it. It is kept across recreation because the activity may
 * be destroyed while the camera app is in front. A decoded text finishes the activity at once, and
 * a failed decode leaves the screen open to retry or type.
 */
package com.tms.android.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Reads a barcode (for example a PRO number) with the camera and returns its text under
 * "text_result". The camera app takes a photo, which is decoded here; when no barcode is found,
 * or there is no camera, the number can be typed instead. Back returns RESULT_CANCELED.
 */
public class BarcodeScannerActivity extends LmeActivity {

	public static final String EXTRA_TEXT_RESULT = "text_result";

	/**
	 * Tells the camera reply apart from any other result in onActivityResult.
	 */
	private static final int CAPTURE_REQUEST = 1;
	private static final String KEY_PHOTO_PATH = "photoPath";

	/** Photos are scaled down to about this size before decoding. */
	private static final int MAX_DECODE_SIDE = 2048;

	private EditText mEditText;
	private TextView mStatus;
	/**
	 * Set by startCapture and read again when the camera returns, so it must survive recreation
	 * through onSaveInstanceState.
	 */
	private File mPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_scanner, false, FUNCTIONALAREA_DISPATCH);
		setTitle(R.string.barcode_scanner_title);

		mEditText = (EditText) findViewById(R.id.barcodeScannerText);
		mStatus = (TextView) findViewById(R.id.barcodeScannerStatus);
		Button btnScan = (Button) findViewById(R.id.barcodeScannerScan);
		Button btnUse = (Button) findViewById(R.id.barcodeScannerUse);

		// Both checks are needed: a device may have a camera but no app that answers
		// ACTION_IMAGE_CAPTURE.
		boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
				&& Util.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE);

		if (hasCamera) {
			btnScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCapture();
				}
			});
		} else {
			btnScan.setVisibility(View.GONE);
			mStatus.setText(R.string.barcode_scanner_no_camera);
		}

		btnUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString().trim();
				if (Util.isEmptyString(text)) {
					mStatus.setText(R.string.barcode_scanner_enter_number);
				} else {
					returnResult(text);
				}
			}
		});

		// A restored path means a capture was already under way, so the camera is not opened a
		// second time and the pending result can still find the photo.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PHOTO_PATH)) {
			mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
		} else if (hasCamera) {
			// Straight to the camera; the screen is there for retries and typing.
			startCapture();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString(KEY_PHOTO_PATH, mPhotoFile.getAbsolutePath());
		}
	}

	private void startCapture() {
		// getExternalCacheDir can return null, for example when shared storage is unavailable, so
		// the internal cache directory is the fallback.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		mPhotoFile = new File(dir, "barcode_scan.jpg");
		// Removing an old photo first means exists() later only sees a file this capture wrote, so
		// a stale scan is never decoded again.
		if (mPhotoFile.exists()) {
			mPhotoFile.delete();
		}
		Uri output = Util.UriFromFile(this, mPhotoFile);

		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// The camera app can write to the URI only with this grant.
		capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(capture, CAPTURE_REQUEST);
		} catch (Exception e) {
			Log.e(Util.getTag(), "BarcodeScannerActivity: unable to start the camera.", e);
			mStatus.setText(R.string.barcode_scanner_no_camera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the screen as it is, ready for a retry or typing.
		if (requestCode != CAPTURE_REQUEST || resultCode != Activity.RESULT_OK) {
			return;
		}
		// Without EXTRA_OUTPUT support some camera apps only return a small preview.
		Bitmap preview = null;
		// The small preview is used only when no full photo was written.
		if ((mPhotoFile == null || !mPhotoFile.exists()) && data != null && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			preview = (Bitmap) data.getExtras().get("data");
		}
		new DecodeTask(preview).execute(mPhotoFile);
	}

	private void returnResult(String text) {
		Intent result = new Intent();
		result.putExtra(EXTRA_TEXT_RESULT, text);
		setResult(Activity.RESULT_OK, result);
		if (mPhotoFile != null && mPhotoFile.exists()) {
			mPhotoFile.delete();
		}
		finish();
	}

	/**
	 * The text of the first barcode found in the picture, or null. Both binarizers are tried, on
	 * the picture as taken and turned a quarter, for barcodes photographed upright.
	 */
	public static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// TRY_HARDER and every format trade speed for a better chance of finding a barcode.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		// When the library source cannot rotate, the local helper builds the turned copy from the
		// same pixels.
		LuminanceSource[] sources = {source, source.isRotateSupported() ? source.rotateCounterClockwise()
				: rotateCounterClockwise(pixels, width, height)};
		for (LuminanceSource s : sources) {
			if (s == null) {
				continue;
			}
			BinaryBitmap[] candidates = {
					new BinaryBitmap(new HybridBinarizer(s)),
					new BinaryBitmap(new GlobalHistogramBinarizer(s))};
			for (BinaryBitmap candidate : candidates) {
				try {
					// decodeWithState reuses the hints set above, and the reset in finally clears
					// the reader's state before the next attempt.
					Result result = reader.decodeWithState(candidate);
					if (result != null && !Util.isEmptyString(result.getText())) {
						return result.getText();
					}
				} catch (NotFoundException e) {
					// try the next way
				} finally {
					reader.reset();
				}
			}
		}
		return null;
	}

	/**
	 * Builds a copy turned a quarter counterclockwise, height wide and width tall. For width 3 and
	 * height 2, the top-right pixel (x 2, y 0) lands at index (3-1-2)*2+0 = 0, the new top-left,
	 * and (x 0, y 0) lands at index 4, the start of the last row.
	 */
	private static LuminanceSource rotateCounterClockwise(int[] pixels, int width, int height) {
		int[] turned = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				turned[(width - 1 - x) * height + y] = pixels[y * width + x];
			}
		}
		return new RGBLuminanceSource(height, width, turned);
	}

	private static Bitmap loadScaled(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// This first pass reads only the image size, without allocating pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		// The sample doubles while halving it once more still leaves the longest side at 2048 or
		// more. For a side of 8000, 8000/2 = 4000 gives sample 2, and 8000/4 = 2000 stops the
		// loop, so the image loads at 4000.
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_DECODE_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private class DecodeTask extends AsyncTask<File, Void, String> {
		private final Bitmap mPreview;

		DecodeTask(Bitmap preview) {
			mPreview = preview;
		}

		@Override
		protected void onPreExecute() {
			// The progress bar and status text show while the decode runs off the main thread.
			mProgressBar.setVisibility(View.VISIBLE);
			mStatus.setText(R.string.barcode_scanner_reading);
		}

		@Override
		protected String doInBackground(File... files) {
			Bitmap bitmap = mPreview;
			// The preview wins when the camera returned one. A missing file with no preview gives
			// null, which decode turns into null.
			if (bitmap == null && files[0] != null && files[0].exists()) {
				bitmap = loadScaled(files[0]);
			}
			return decode(bitmap);
		}

		@Override
		protected void onPostExecute(String text) {
			mProgressBar.setVisibility(View.GONE);
			// A null result means no barcode was found, so the activity stays open for another
			// scan or manual entry.
			if (text != null) {
				returnResult(text);
			} else {
				mStatus.setText(R.string.barcode_scanner_not_found);
			}
		}
	}
}
