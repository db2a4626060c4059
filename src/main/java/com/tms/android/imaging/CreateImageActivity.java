package com.tms.android.imaging;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.ResolutionUnit;
import org.beyka.tiffbitmapfactory.TiffSaver;

/**
 * Takes a photo with the camera or picks an image from the device, shows it (pinch to zoom), and
 * uploads it as a TIFF to the record named by the extras:
 * <ul>
 *     <li>"type": the record type letter, as in {@link com.tms.android.lib.models.Image} (O = order,
 *     M = movement, C = customer, ...);</li>
 *     <li>"order_id": the id of the record (the name is historical: ImagesListActivity passes any
 *     record's id under it);</li>
 *     <li>"functionalArea": optional, colours the app bar.</li>
 * </ul>
 * Send posts the image to /images/{type}/{id}, with the typed description as the "description"
 * parameter. On success the screen closes with RESULT_OK.
 */
public class CreateImageActivity extends LmeActivity {

    private static final int CAPTURE_IMAGE = 0;
    private static final int SELECT_IMAGE = 1;
    private static final int REQUEST_CAPTURE_PERMS = 2;

    /**
     * Images are scaled down to this width before they are sent: the width of a fax page, which
     * is what the imaging server stores documents at.
     */
    private static final int MAX_IMAGE_WIDTH = 1728;

    private static final String STATE_IMAGE_URI = "imageUri";
    private static final String STATE_CAPTURE_FILE = "captureFile";

    private String mType;
    private String mRecordId;

    private Button mBtnCapture;
    private Button mBtnSelect;
    private Button mBtnSend;
    private EditText mEditDescription;
    private ZoomableImageView mPreview;

    /**
     * The file the camera writes to, kept so that it can be read when the camera returns.
     */
    private File mCaptureFile;
    /**
     * Where the shown image came from: the capture file or the picked content URI.
     */
    private Uri mImageUri;
    private Bitmap mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mRecordId = intent.getStringExtra("order_id");
        String functionalArea = intent.getStringExtra("functionalArea");
        if (functionalArea == null) {
            functionalArea = FUNCTIONALAREA_UTILITIES;
        }

        setContentView(R.layout.activity_create_image, false, functionalArea);
        setTitle(R.string.create_image_title);

        mBtnCapture = (Button) findViewById(R.id.createImageCapture);
        mBtnSelect = (Button) findViewById(R.id.createImageSelect);
        mBtnSend = (Button) findViewById(R.id.createImageSend);
        mEditDescription = (EditText) findViewById(R.id.createImageDescription);
        mPreview = (ZoomableImageView) findViewById(R.id.createImagePreview);

        // Without a camera (or an app that takes pictures) only picking is offered.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || !Util.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            mBtnCapture.setVisibility(View.GONE);
        } else {
            mBtnCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureImage();
                }
            });
        }

        mBtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_IMAGE);
            }
        });

        mBtnSend.setEnabled(false);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage();
            }
        });

        if (Util.isEmptyString(mType) || Util.isEmptyString(mRecordId)) {
            // Nothing to attach an image to; the buttons stay, but Send explains the problem.
            Log.e(Util.getTag(), "CreateImageActivity: missing type [" + mType + "] or id [" + mRecordId + "]");
        }

        if (savedInstanceState != null) {
            String captureFile = savedInstanceState.getString(STATE_CAPTURE_FILE);
            if (captureFile != null) {
                mCaptureFile = new File(captureFile);
            }
            String imageUri = savedInstanceState.getString(STATE_IMAGE_URI);
            if (imageUri != null) {
                new LoadImageTask().execute(Uri.parse(imageUri));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCaptureFile != null) {
            outState.putString(STATE_CAPTURE_FILE, mCaptureFile.getAbsolutePath());
        }
        if (mImageUri != null) {
            outState.putString(STATE_IMAGE_URI, mImageUri.toString());
        }
    }

    /**
     * Opens the camera, once the camera and storage permissions are granted.
     */
    private void captureImage() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CAPTURE_PERMS);
            return;
        }

        mCaptureFile = getCaptureFile();
        if (mCaptureFile == null) {
            Toast.makeText(this, "Unable to create a file for the photo.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Util.UriFromFile(this, mCaptureFile));
        // The camera app writes to our file through the content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(i, CAPTURE_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAPTURE_PERMS) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            captureImage();
        } else {
            Toast.makeText(this, "Taking a photo needs the camera and storage permissions.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new IMG_yyyyMMdd_HHmmss.jpg in the app's folder of the public Pictures directory (the
     * folder CommentActivity also uses), or null if the folder cannot be made.
     */
    private File getCaptureFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Util.getTag());
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(Util.getTag(), "CreateImageActivity: failed to create directory " + dir);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAPTURE_IMAGE:
                if (mCaptureFile != null) {
                    new LoadImageTask().execute(Uri.fromFile(mCaptureFile));
                }
                break;
            case SELECT_IMAGE:
                if (data != null && data.getData() != null) {
                    new LoadImageTask().execute(data.getData());
                }
                break;
        }
    }

    private void sendImage() {
        if (Util.isEmptyString(mType) || Util.isEmptyString(mRecordId)) {
            Toast.makeText(this, "There is no record to attach the image to.", Toast.LENGTH_LONG).show();
            return;
        }
        if (mImage == null) {
            Toast.makeText(this, "Please take or choose an image first.", Toast.LENGTH_LONG).show();
            return;
        }
        Util.hideSoftKeyboard(this);
        new SendImageTask(mEditDescription.getText().toString().trim()).execute(mImage);
    }

    /**
     * Decodes the image at a URI (file or content), scaled down to at most MAX_IMAGE_WIDTH wide
     * and turned upright by its EXIF orientation. Returns null if it cannot be read.
     */
    static Bitmap decodeImage(Context context, Uri uri) {
        try {
            // First pass: size only, to pick a sample size that keeps memory low.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = openStream(context, uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int largestSide = Math.max(bounds.outWidth, bounds.outHeight);
            while (largestSide / (options.inSampleSize * 2) >= MAX_IMAGE_WIDTH) {
                options.inSampleSize *= 2;
            }

            Bitmap bitmap;
            in = openStream(context, uri);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }

            int degrees = getExifRotation(context, uri);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }

            if (bitmap.getWidth() > MAX_IMAGE_WIDTH) {
                int height = Math.round(bitmap.getHeight() * (MAX_IMAGE_WIDTH / (float) bitmap.getWidth()));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, MAX_IMAGE_WIDTH, Math.max(1, height), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(Util.getTag(), "CreateImageActivity: unable to read image " + uri, e);
            return null;
        }
    }

    private static InputStream openStream(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No content at " + uri);
        }
        return in;
    }

    /**
     * The clockwise rotation, in degrees, that the image's EXIF data asks for; 0 when it has none.
     */
    private static int getExifRotation(Context context, Uri uri) {
        ExifInterface exif = null;
        InputStream in = null;
        try {
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    exif = new ExifInterface(in);
                }
            }
        } catch (Exception e) {
            Log.d(Util.getTag(), "CreateImageActivity: no EXIF data for " + uri);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (exif == null) {
            return 0;
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Writes a bitmap as a single-page, LZW-compressed TIFF (the format the imaging server takes,
     * see TmsHttpRequest.postImage) and returns its bytes, or null if it could not be written.
     * Also used by dsp.SignatureCaptureActivity.
     */
    /**
     * Posts a TIFF to /images/{type}/{id} with its description. Returns null when the server took it, else the
     * reason it gave.
     */
    public static String postTiff(Context context, String type, String id, String description, byte[] tiff)
            throws java.io.UnsupportedEncodingException {
        HashMap<String, String> params = new HashMap<>();
        if (!Util.isEmptyString(description)) {
            // Query values go into the URL as given (see TmsHttpRequest.postImage): encode it.
            params.put("description", java.net.URLEncoder.encode(description, "UTF-8"));
        }
        HttpRequest request = TmsHttpRequest.postImage(context, "/images/" + type + "/" + id, params, tiff);
        if (request.code() < 300) {
            return null;
        }
        return request.isBodyEmpty() ? ("HTTP " + request.code()) : TmsHttpRequest.cleanErrorResponse(request.body());
    }

    public static byte[] encodeTiff(Context context, Bitmap bitmap) {
        File tiff = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".tiff");
        FileInputStream in = null;
        try {
            TiffSaver.SaveOptions options = new TiffSaver.SaveOptions();
            options.compressionScheme = CompressionScheme.LZW;
            options.resUnit = ResolutionUnit.INCH;
            options.xResolution = 200f;
            options.yResolution = 200f;
            options.author = Util.getTag();

            TiffSaver.saveBitmap(tiff.getAbsolutePath(), bitmap, options);

            in = new FileInputStream(tiff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            byte[] bytes = out.toByteArray();
            return bytes.length > 0 ? bytes : null;
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to encode TIFF.", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (tiff.exists() && !tiff.delete()) {
                Log.d(Util.getTag(), "Unable to delete " + tiff);
            }
        }
    }

    /**
     * Reads the chosen image off the main thread, then shows it and enables Send.
     */
    private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {
        private Uri mUri;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            mUri = uris[0];
            return decodeImage(getApplicationContext(), mUri);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mProgressBar.setVisibility(View.GONE);
            if (bitmap == null) {
                Toast.makeText(CreateImageActivity.this, "Could not read the image.", Toast.LENGTH_LONG).show();
                return;
            }
            mImage = bitmap;
            mImageUri = mUri;
            mPreview.setImageBitmap(bitmap);
            mBtnSend.setEnabled(true);
        }
    }

    /**
     * Encodes the image as TIFF and posts it to /images/{type}/{id}.
     */
    private class SendImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        private final String mDescription;
        private String mMessage = "";

        SendImageTask(String description) {
            mDescription = description;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mBtnSend.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            try {
                byte[] tiff = encodeTiff(getApplicationContext(), bitmaps[0]);
                if (tiff == null) {
                    mMessage = "Could not prepare the image.";
                    return false;
                }
                mMessage = postTiff(getApplicationContext(), mType, mRecordId, mDescription, tiff);
                return mMessage == null;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to upload image", e);
                mMessage = String.valueOf(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressBar.setVisibility(View.GONE);
            if (success) {
                Toast.makeText(CreateImageActivity.this, "Image sent.", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                mBtnSend.setEnabled(true);
                Toast.makeText(CreateImageActivity.this, "Could not send the image: " + mMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
