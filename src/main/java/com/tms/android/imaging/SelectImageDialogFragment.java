/*
 * Runs the image-acquisition dialog: the user takes a photo with the camera or picks one from the
 * gallery, and background tasks load, rotate, scale and filter it before a thumbnail bitmap and a
 * file path go to the target fragment through SelectImageDialogListener. In processing mode,
 * ProcessImageTask saves a first copy into the private imageSendDir. PreviewImageTask then opens
 * PreviewImageActivity_DPHE, and the filter choice it returns drives a second ProcessImageTask run
 * whose result becomes the thumbnail. With processing off, or when a bitmap is passed in for
 * tap-to-preview, SimpleZoomImageTask writes the filtered image back to its file and opens
 * SimpleZoomImageActivity_DPHE. The tasks share the fragment's image, path and counter fields, and
 * each sets isUninterruptible while it runs.
 */
package com.tms.android.imaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.general.BackableDialogFragment;
import com.tms.android.lib.ImageUtil_DPHE;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.OSDDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageThresholdEdgeDetection;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class SelectImageDialogFragment extends BackableDialogFragment {
    public static final String TAG = "select_image";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the camera, the gallery and the two preview activities apart.
     */
    public static final int CAPTURE_IMAGE = 0;
    public static final int SELECT_IMAGE = 1;
    public static final int CROP = 2;
    public static final int PREVIEW_REQUEST = 3;
    public static final int SIMPLE_PREVIEW_REQUEST = 4;

    /**
     * Read in onStart and in ProcessImageTask, both with a default of true, so only an explicit
     * false turns processing off.
     */
    public static final String ARG_PROCESS_IMAGE = "process_image";
    /**
     * Holds the JPEG bytes of the bitmap given to the second newInstance; onStart decodes them
     * back into mImage.
     */
    private static final String ARG_PROCESS_IMAGE_BITMAP = "process_bitmap";
    private static final String ARG_PROCESS_IMAGE_PATH = "process_path";

    @Override
    public void onBackButtonPressed() {
        // Back presses are ignored while any task is between onPreExecute and onPostExecute,
        // because each task sets isUninterruptible for that span.
        if (!isUninterruptible) getActivity().onBackPressed();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param processImage
     * @return A new instance of fragment SelectImageDialogFragment.
     */
    public static SelectImageDialogFragment newInstance(boolean processImage) {
        // No bitmap or path goes into the arguments, so onStart finds no image and the dialog just
        // shows its capture and select buttons.
        SelectImageDialogFragment fragment = new SelectImageDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PROCESS_IMAGE, processImage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param processImage
     * @param image
     * @param path
     * @return A new instance of fragment SelectImageDialogFragment.
     */
    public static SelectImageDialogFragment newInstance(boolean processImage, Bitmap image, String path) {
        Log.d(Util.getTag(), "newInstance() called with: " +
                "processImage = [" + processImage + "], " +
                "image = [" + image + "], path = [" + path + "]");

        SelectImageDialogFragment fragment = new SelectImageDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PROCESS_IMAGE, processImage);
        args.putString(ARG_PROCESS_IMAGE_PATH, path);
        Log.i(Util.getTag(), "newInstance: about to compress JPEG");

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // The bitmap is stored as JPEG bytes at quality 75, so the argument Bundle carries a byte
        // array rather than a Bitmap. image must be non-null because compress is called on it
        // directly, and the preview then works on this lossy re-encoded copy.
        image.compress(Bitmap.CompressFormat.JPEG, 75, bs);
        Log.i(Util.getTag(), "newInstance: done compressing");

        byte[] byteArray = bs.toByteArray();
        args.putByteArray(ARG_PROCESS_IMAGE_BITMAP, byteArray);
        fragment.setArguments(args);
        return fragment;
    }

    public SelectImageDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Implemented by the target fragment; setThumbnail and removeThumbnail cast
     * getTargetFragment() to this type to deliver their result.
     */
    public interface SelectImageDialogListener {
        /**
         * Handles user choosing an option from the {@link SelectImageDialogFragment}
         *
         * @param image
         * @param filePath
         * @param fromPreviewActivity
         * @param selectedNotCaptured
         */
        void onDialogOptionSelected(Bitmap image, String filePath, boolean fromPreviewActivity, boolean selectedNotCaptured);
    }

    /**
     * Attaches specific activities as event listeners to the parent dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        if (savedInstanceState != null) {
            // Restores the camera output URI saved in onSaveInstanceState, so a capture result
            // that arrives after the fragment was recreated still knows which file the camera
            // wrote.
            mAcquiredImageUri = savedInstanceState.getParcelable(STATE_ACQUIRED_IMAGE_URI);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //Inflate content
        View rootView = inflater.inflate(R.layout.dialog_select_image, null);
        builder.setView(rootView);

        //Add button click listeners
        Button btnCaptureImage = (Button) rootView.findViewById(R.id.btnCaptureImage);
        Button btnSelectImage = (Button) rootView.findViewById(R.id.btnSelectImage);

        // Matches one device by manufacturer and model name. The flag set here later swaps the
        // bilateral filter for an identity colour matrix and the Gaussian blur for a box blur.
        if (Build.MANUFACTURER.equalsIgnoreCase("kyocera") && Build.MODEL.equalsIgnoreCase("E6715")) {
            Log.e(Util.getTag(getActivity()), "Kyocera Torque E6715 detected! Initiating workarounds for GPUImage filters.");
            isKyoceraTorque = true;
        }

        // Devices without a camera never see the capture button, so btnCaptureImage_onClickHandler
        // is only reachable when the feature is present.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            btnCaptureImage.setVisibility(View.GONE);
        } else {
            btnCaptureImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnCaptureImage_onClickHandler();
                }
            });
        }

        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSelectImage_onClickHandler();
            }
        });

        return builder.create();
    }

    /**
     * Opens the gallery of the device to select an image from a non-camera app
     */
    private void btnSelectImage_onClickHandler() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser returns a content URI under SELECT_IMAGE, and getImagePath resolves it to a
        // file path in onActivityResult.
        startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_IMAGE);
    }

    /**
     * URI of the image being worked on. It starts as the camera output file, then ProcessImageTask
     * sets it to whatever path it last loaded; the PREVIEW_REQUEST rerun reads it whenever it is
     * set.
     */
    private Uri mAcquiredImageUri;
    private static final String STATE_ACQUIRED_IMAGE_URI = "acquired_image_uri";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this URI survives recreation; every other field starts from its default again.
        outState.putParcelable(STATE_ACQUIRED_IMAGE_URI, mAcquiredImageUri);
    }

    /**
     * Opens camera to capture an image if the device has a camera
     */
    private void btnCaptureImage_onClickHandler() {
        // If no activity handles the capture intent, the click does nothing.
        if (Util.isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the full-size photo to this file, which is
            // why CAPTURE_IMAGE takes the path from mAcquiredImageUri and not from the result
            // intent.
            mAcquiredImageUri = Utility.getOutputMediaFileUri();
            if (mAcquiredImageUri == null) {
                Toast.makeText(getActivity(), "Unable to create a file for the picture.", Toast.LENGTH_LONG).show();
                return;
            }
            i.putExtra(MediaStore.EXTRA_OUTPUT, mAcquiredImageUri);
            startActivityForResult(i, CAPTURE_IMAGE);
        }
    }

    /**
     * File-name counter for imageSendDir. ProcessImageTask moves it past existing files and
     * increments it after each save, so mTemPos - 1 names the last saved file, which
     * PREVIEW_REQUEST deletes before reprocessing.
     */
    int mTemPos = 0;
    /**
     * Original path acquired from the activity result (if any)
     */
    String mPathForManualPreview = "";
    /**
     * mImage holds the decoded, rotated and scaled source; mImageFiltered holds the result that is
     * saved, previewed and turned into a thumbnail. For tap-to-preview, onStart sets both to the
     * same bitmap.
     */
    Bitmap mImage;
    Bitmap mImageFiltered;
    /**
     * mThumbPath is the file path handed to the listener; mAbsPath is the directory passed to the
     * preview activities in the message extra.
     */
    String mThumbPath;
    String mAbsPath;

    File mSendDirectory;

    boolean isUninterruptible = false;

    /**
     * Filter chain for the GPU path in ProcessImageTask. It is rebuilt from the preview result by
     * setFiltersForGrayscale or setFiltersForSimpleEdgeDetect, and cleared for modes 0 and 3,
     * which do not use it.
     */
    List<GPUImageFilter> mFilters = new ArrayList<>();
    String mGammaFix = "";
    boolean isKyoceraTorque = false;
    boolean isSelectedNotCapturedImage = false; //Set when the image comes from the gallery
     
    /* for Edge Detection subtraction experiments */
    float mBlurFactor = 0.125f;
    float mContrast   = 1.2f;

    /**
     * Prevent onStart() from being called more than once.
     */
    boolean startedOnce = false;

    /**
     * Used to signify that the customer is previewing a previously-scanned page.
     */
    boolean fromTapToPreview = false;

    /**
     * On the first start, loads the image passed in the arguments (if any) and opens the simple zoom preview.
     */
    @Override
    public void onStart() {
        Log.d(Util.getTag(), "SelectImageDialogFragment.onStart() called");
        super.onStart();

        // onStart runs again each time the dialog comes back to the foreground, for example after
        // a preview activity closes; this flag keeps the tap-to-preview from starting again on
        // each return.
        if (!startedOnce) {
            startedOnce = true;

            // Only the second newInstance puts image bytes in the arguments, so only then does
            // mImage become non-null here and the simple zoom preview start at once.
            if (getArguments() != null && getArguments().getBoolean(ARG_PROCESS_IMAGE, Boolean.TRUE)) {
                byte[] imageBytes = getArguments().getByteArray(ARG_PROCESS_IMAGE_BITMAP);
                if (imageBytes != null) {
                    mImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    mImageFiltered = mImage;
                }

                String imagePath = getArguments().getString(ARG_PROCESS_IMAGE_PATH);
                if (imagePath != null && !imagePath.isEmpty()) {
                    // SimpleZoomImageTask later writes the bitmap to this plain path.
                    mPathForManualPreview = Uri.parse(imagePath).getPath();
                }

                Log.d(Util.getTag(), "SelectImageDialogFragment.onStart: " +
                        "mImage=[" + mImage + "], " +
                        "mImageFiltered=[" + mImageFiltered + "], " +
                        "mPathForManualPreview=[" + mPathForManualPreview + "]");

                if (mImage != null && mImageFiltered != null && mPathForManualPreview != null) {
                    Log.d(Util.getTag(), "onStart: about to preview...");
                    fromTapToPreview = true;
                    // doInBackground ignores the argument and reads mPathForManualPreview
                    // directly.
                    new SimpleZoomImageTask().execute(mPathForManualPreview);
                } else {
                    fromTapToPreview = false;
                }
            }
        }
    }

    /**
     * Handles results from the camera, the gallery and the preview activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Util.getTag(), "onActivityResult() called with: " +
                "requestCode = [" + requestCode + "], resultCode = ["
                + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);
        // Every result other than OK goes to the else branch, where only a tap-to-preview session
        // reacts, by reporting a null image to the listener.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE:
                    isSelectedNotCapturedImage = false;
                    // Asks the media scanner to index the new photo file.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mAcquiredImageUri));

                    Log.e("select_image", "Photo saved to: " + mAcquiredImageUri + ", about to process...");
                    addFirstTryImageFilters();
                    // The no-argument constructor marks an initial run, so its onPostExecute opens
                    // the filter preview.
                    new ProcessImageTask().execute(mAcquiredImageUri.getPath());
                    break;
                case SELECT_IMAGE:
                    isSelectedNotCapturedImage = true;
                    if (data != null) {
                        try {
                            // getImagePath resolves the content URI to a MediaStore file path; a
                            // failing query or path ends in the catch below and a toast.
                            String intentPath = getImagePath(data.getData());

                            // ProcessImageTask removes this prefix again for the file stream and
                            // adds it for the URI, so the path can arrive in either form.
                            if (intentPath != null && !intentPath.startsWith("file://")) intentPath = "file://" + intentPath;

                            mAcquiredImageUri = Uri.parse(intentPath);
                            new ProcessImageTask().execute(mAcquiredImageUri.getPath());
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "Could not get image from gallery. " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case PREVIEW_REQUEST:
                    int val = 0;
                    float contrast = 0.0f;

                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The preview activity returns the chosen mode in filters and a float
                            // in contrast. Without extras both stay 0, which selects the adaptive
                            // threshold mode.
                            val = extras.getInt("filters");
                            contrast = extras.getFloat("contrast");
                        }

                        // Modes 0 (adaptive threshold) and 3 (edge subtraction) run without
                        // mFilters, while 1 (grayscale) and 2 (edge detection) build it here.
                        // contrast becomes the contrast value for mode 1 and the edge threshold
                        // for mode 2.
                        if (val == 0) {
                            mFilters.clear();
                        } else if (val == 1) {
                            setFiltersForGrayscale(contrast);
                        } else if (val == 2) {
                            setFiltersForSimpleEdgeDetect(contrast);
                        } else if (val == 3) {
                            mFilters.clear();
                        }

                        ContextWrapper cw = new ContextWrapper(getActivity());
                        File directory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);
                        // The first run saved its copy under mTemPos - 1 before incrementing. For
                        // example, with mTemPos at 3 after 2.jpg was saved, 2.jpg is deleted here
                        // and the rerun saves its result as 3.jpg.
                        File myPath = new File(directory, (mTemPos - 1) + ".jpg");
                        Log.d(Util.getTag(), "onActivityResult: myPath=[" + myPath.getAbsolutePath() + "], about to delete as temp file.");
                        if (myPath.delete()) {
                            Log.d(Util.getTag(), "onActivityResult: [" + myPath.getAbsolutePath() + "] deleted.");
                        } else {
                            Log.e(Util.getTag(), "onActivityResult: [" + myPath.getAbsolutePath() + "] delete failed!");
                        }

                        // ProcessImageTask set mAcquiredImageUri to its own input, so the rerun
                        // filters the unfiltered source again, not the copy saved in imageSendDir.
                        if (mAcquiredImageUri != null) {
                            new ProcessImageTask(val, contrast).execute(mAcquiredImageUri.getPath());
                        } else {
                            new ProcessImageTask(val, contrast).execute(mPathForManualPreview);
                        }
                    }
                    break;
                case SIMPLE_PREVIEW_REQUEST:
                    // The simple zoom activity confirmed the image, so the already filtered image
                    // becomes the thumbnail.
                    setThumbnail();
                    break;
            }//end switch (requestCode)
        } else {
            if (fromTapToPreview) {
                removeThumbnail();
            }
        }
    }//end onActivityResult(int requestCode,int resultCode,Intent data)

    /**
     * Edge mode: the contrast value from the preview becomes the edge threshold, and a fixed
     * contrast of 2.0 follows it.
     */
    private void setFiltersForSimpleEdgeDetect(float contrast) {
        mFilters.clear();
        GPUImageThresholdEdgeDetection filt = new GPUImageThresholdEdgeDetection();
        filt.setThreshold(contrast);
        mFilters.add(filt);
        mFilters.add(new GPUImageContrastFilter(2.0f));
    }

    /**
     * Sets the filters for the grayscale mode.
     *
     * @param contrast
     */
    private void setFiltersForGrayscale(float contrast) {
        mFilters.clear();
        mFilters.add(new GPUImageGrayscaleFilter());

        // A contrast below 0.5 falls back to 1.5. For example, 0.0 from a result without extras
        // gives 1.5, while 2.0 from applyDefaultGrayscale is used as it is.
        if (contrast >= 0.5f) {
            mFilters.add(new GPUImageContrastFilter(contrast));
        } else {
            mFilters.add(new GPUImageContrastFilter(1.5f));
        }

        // On the matched device the identity colour matrix takes the bilateral filter's place, so
        // the group still holds three filters.
        if (!isKyoceraTorque) {
            mFilters.add(new GPUImageBilateralFilter());
        } else {
            mFilters.add(new GPUImageColorMatrixFilter()); //matrix stays as identity by default
        }
    }

    /**
     * Gets a path from a given Uri (this should be the parameter passed into onActivityResult() if this::onActivityResult() has "data" != null
     *
     * @param uri - Uri to get path from.
     * @return String path.
     */
    private String getImagePath(Uri uri) {
        String imagePath = null;
        // The first query reads column 0 of the first row as a document id and keeps what follows
        // the last colon, so "image:42" gives "42". A string without a colon is kept whole,
        // because lastIndexOf returns -1.
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            String document_id;
            try {
                cursor.moveToFirst();
                document_id = cursor.getString(0);
            } finally {
                cursor.close();
            }
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);

            // The second query looks that id up among external MediaStore images and returns its
            // DATA column, the file path. If the first query yields no cursor, the method returns
            // null.
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null
            );

            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                } finally {
                    cursor.close();
                }
            }
        }
        return imagePath;
    }

    /**
     * Copies a file to a temporary path.
     *
     * @param originalPath - Original file path.
     * @param tempPath     - Temporary path.
     */
    private void makeTempImageCopy(File originalPath, File tempPath) {
        // Copies with FileChannel.transferFrom from offset 0 for the full source size. An
        // IOException is only logged, so callers cannot tell whether tempPath holds a complete
        // copy; each channel is closed in its own try so that a failure closing one does not skip
        // the other.
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(originalPath).getChannel();
            dst = new FileOutputStream(tempPath).getChannel();
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies the default grayscale filters to the current image.
     *
     * @return The filtered image as a bitmap.
     */
    private Bitmap applyDefaultGrayscale() {
        // Replaces mFilters with the grayscale chain at contrast 2.0 and applies it to mImage,
        // which must already be loaded.
        setFiltersForGrayscale(2.0f);
        GPUImage gpuImage = new GPUImage(getActivity());
        gpuImage.setFilter(new GPUImageFilterGroup(mFilters));
        return gpuImage.getBitmapWithFilterApplied(mImage);
    }

    /* for Edge Detection subtraction experiments */
    private GPUImage getEdgeDetectSubtractionImage(Bitmap originalImage, Float contrastVal) {
        // The source is blurred and its contrast raised; two Sobel edge images with line sizes 2.0
        // and 1.5 are taken from that result; the second is subtracted from the first; and an
        // invert plus levels group is set on the returned GPUImage. That last group is only set,
        // so the caller must call getBitmapWithFilterApplied to get the final bitmap.
        GPUImage work          = new GPUImage(getActivity());
        GPUImage temp          = new GPUImage(getActivity());
        GPUImage edgeImage1    = new GPUImage(getActivity());
        GPUImage edgeImage2    = new GPUImage(getActivity());

        GPUImageSobelEdgeDetection     edgeFilter1 = new GPUImageSobelEdgeDetection();
        GPUImageSobelEdgeDetection     edgeFilter2 = new GPUImageSobelEdgeDetection();
        GPUImageSubtractBlendFilter blendFilter    = new GPUImageSubtractBlendFilter();

        edgeFilter1.setLineSize(2.0f);
        edgeFilter2.setLineSize(1.5f);

        /**** blending stuff ****/
        GPUImageFilterGroup beforeGroup = new GPUImageFilterGroup();

        if (!isKyoceraTorque) {
            // mBlurFactor is the blur size; on the matched device a box blur replaces the Gaussian
            // blur.
            beforeGroup.addFilter(new GPUImageGaussianBlurFilter(mBlurFactor));
        } else {
            beforeGroup.addFilter(new GPUImageBoxBlurFilter(mBlurFactor));
        }

        // A null contrastVal falls back to mContrast (1.2); ProcessImageTask always passes its own
        // float, boxed.
        beforeGroup.addFilter(new GPUImageContrastFilter(contrastVal == null ? mContrast : contrastVal));

        work.setImage(originalImage);
        work.setFilter(beforeGroup);
        // temp holds the preprocessed bitmap, which both edge passes read.
        temp.setImage(work.getBitmapWithFilterApplied());

        edgeImage1.setImage(temp.getBitmapWithFilterApplied());
        edgeImage1.setFilter(edgeFilter1);

        // work now holds the first edge image; the blend filter below subtracts the second edge
        // image from it.
        work.setImage(edgeImage1.getBitmapWithFilterApplied());

        edgeImage2.setImage(temp.getBitmapWithFilterApplied());
        edgeImage2.setFilter(edgeFilter2);

        blendFilter.setBitmap(edgeImage2.getBitmapWithFilterApplied());

        work.setFilter(blendFilter);
        // Applying the subtract blend and loading the result back into work lets afterGroup, set
        // next, act on the blended image.
        work.setImage(work.getBitmapWithFilterApplied());

        GPUImageFilterGroup afterGroup = new GPUImageFilterGroup();

        afterGroup.addFilter(new GPUImageColorInvertFilter());

        final GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
        levelsFilter.setMin(0.5f, 0.75f, 1.0f);
        afterGroup.addFilter(levelsFilter);

        work.setFilter(afterGroup);

        return work;
    }

    /**
     * Loads, filters and saves the acquired image in the background.
     */
    class ProcessImageTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog mProgressDialog;
        /**
         * val picks the mode: 0 adaptive threshold, 1 grayscale, 2 edge detection, 3 edge
         * subtraction. isForPostprocessing and isForSimpleZoomPreview change only when processing
         * is off, and they steer onPostExecute.
         */
        int val = 0;
        float contrast = 0.0f;
        boolean isInitialPreview = false;
        boolean isForPostprocessing = true;
        boolean isForSimpleZoomPreview = false;

        /**
         * Use this constructor only for previewing the initial image after acquisition but without any filters yet.
         */
        public ProcessImageTask() {
            // val stays 0 here, but isInitialPreview sends the run down the mFilters path instead
            // of the adaptive threshold.
            isInitialPreview = true;
        }

        /**
         * Use this constructor for all subsequent processing.
         */
        public ProcessImageTask(int val, float contrast) {
            this.val = val;
            this.contrast = contrast;
            isInitialPreview = false;
        }

        @Override
        protected void onPreExecute() {
            // isUninterruptible stays true until onPostExecute, so back presses are ignored while
            // the work runs.
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Saving...", true);
            Log.d(Util.getTag(), "isInitialPreview=[" + isInitialPreview + "], val=[" + val + "], contrast=[" + contrast + "].");
            isUninterruptible = true;
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d(Util.getTag(), "doInBackground() called with: params = [" + params + "]");
            Log.d(Util.getTag(), "doInBackground(): mTempPos=[" + mTemPos + "]");
            //Part 1: get image from filepath (params[0])
            try {
                String path = params[0];
                String intentPath = path;
                if (!intentPath.startsWith("file://")) {
                    intentPath = "file://" + intentPath;
                }
                // Setting mAcquiredImageUri to the input keeps it pointing at the unfiltered
                // source for the PREVIEW_REQUEST rerun, and rotateImageIfRequired reads it for
                // orientation.
                mAcquiredImageUri = Uri.parse(intentPath);
                FileInputStream fis = new FileInputStream(path);

                Log.i(Util.getTag(), "doInBackground(): before BitmapFactory.decodeStream()");
                mImage = BitmapFactory.decodeStream(fis);
                fis.close();
                // Rotation and scaling come before any filter, so every mode works on an image of
                // the same size. scaleDownToFaxWidth recycles the unscaled bitmap when it makes a
                // new one.
                mImage = ImageUtil_DPHE.rotateImageIfRequired(mImage, getActivity(), mAcquiredImageUri);
                // scale to the fax width (1728 px for BW)
                mImage = scaleDownToFaxWidth(mImage);

                if (getArguments() != null && getArguments().getBoolean(ARG_PROCESS_IMAGE, Boolean.TRUE)) {
                    //Part 2: apply filters
                    GPUImage mGPUImage = new GPUImage(getActivity());
                    mGPUImage.setFilter(new GPUImageFilterGroup(mFilters));
                    Log.e(Util.getTag(), "isInitialPreview=[" + isInitialPreview + "]; val=[" + val + "].");
                    // The initial run and modes 1 and 2 go through the GPU filter group; modes 0
                    // and 3 use the OpenCV threshold or the edge-subtraction pipeline.
                    if (isInitialPreview || (val != 3 && val != 0)) {
                        System.gc();

                        Log.i(Util.getTag(), "doInBackground: About to apply filters [" + mFilters + "]");
                        mImageFiltered = mGPUImage.getBitmapWithFilterApplied(mImage);
                        Log.i(Util.getTag(), "doInBackground: Filters applied and bitmap generated.");

                        System.gc();
                    } else {
                        /*for Edge Detection subtraction experiments*/
                        if(val == 3) {
                            mImageFiltered = getEdgeDetectSubtractionImage(mImage, contrast).getBitmapWithFilterApplied();
                        } else if(val == 0) { //Adaptive Threshold / Default
                            mImageFiltered = applyAdaptiveThreshold(mImage);
                        } else Log.e(Util.getTag(), "ProcessImageTask: bad 'val' value passed: [" + val + "]");
                    }

                    //Part 3: save file
                    ContextWrapper cw = new ContextWrapper(getActivity());
                    mSendDirectory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);
                    // Probes at most 20 further names. For example, with 0.jpg and 1.jpg present
                    // and mTemPos at 0, the image is saved as 2.jpg. If 20 names are all taken,
                    // the loop stops and the last candidate is written over.
                    File myPath = new File(mSendDirectory, mTemPos + ".jpg");
                    int i = 0;
                    while (myPath.exists() && i < 20) {
                        mTemPos++;
                        myPath = new File(mSendDirectory, mTemPos + ".jpg");
                        i++;
                    }

                    if (i >= 20)
                        Log.e(Util.getTag(), "doInBackground: more than 20 tries needed to find unused filename! [" + myPath.getAbsolutePath() + "]");

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(myPath);

                        int jpgQuality = 95;
                        // The initial copy is saved at quality 95 and filtered results at 80.
                        if(!isInitialPreview) jpgQuality = 80;

                        Log.i(Util.getTag(), "doInBackground: about to compress image to JPEG");
                        mImageFiltered.compress(Bitmap.CompressFormat.JPEG, jpgQuality, fos);
                        Log.e(Util.getTag(), "Image saved to " + myPath.getAbsolutePath());
                    } catch (Exception ex) {
                        Log.e(Util.getTag(), "Unable to compress/save image [" + myPath.getAbsolutePath() + "].", ex);
                    } finally {
                        try {
                            fos.close();
                        } catch (Exception ex2) {
                            Log.e(Util.getTag(), "Unable to close file for image [" + myPath.getAbsolutePath() + "].", ex2);
                        }
                    }
                    Log.d(Util.getTag(), "Saved and closed image to " + myPath.getAbsolutePath());
                    Log.d(Util.getTag(), "JPG Image file size: " + myPath.length());
                    // mThumbPath points at the saved copy in imageSendDir, which the listener
                    // later receives through setThumbnail.
                    mThumbPath = myPath.getAbsolutePath();
                    mAbsPath = mSendDirectory.getAbsolutePath();

                    // Only the initial run records the source path, which PreviewImageTask copies
                    // for the preview.
                    if (isInitialPreview) {
                        mPathForManualPreview = path;
                    }

                    // Incremented after saving so that the next save gets a new name and mTemPos -
                    // 1 names this file.
                    mTemPos++;
                } else {
                    // With processing off, no file is saved here. The image is filtered in memory,
                    // and SimpleZoomImageTask writes it back over the source path.
                    isForPostprocessing = false;
                    isForSimpleZoomPreview = true;
                    mPathForManualPreview = Uri.parse(intentPath).getPath();

                    boolean leaveColor = false;

                    // When the target fragment is an OSDDialogFragment, the image keeps its colour
                    // and gets no filter.
                    if(getTargetFragment() instanceof OSDDialogFragment) {
                        leaveColor = true;
                    }

                    if(!leaveColor) {
                        // Otherwise the filter preference picks the mode: Gray, which is also the
                        // default when the preference is unset, uses the grayscale GPU chain, and
                        // any other value uses the adaptive threshold.
                        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("filter", "Gray").equals("Gray")) {
                            mImageFiltered = applyDefaultGrayscale();
                        } else {
                            mImageFiltered = applyAdaptiveThreshold(mImage);
                        }
                    } else {
                        mImageFiltered = Bitmap.createBitmap(mImage);
                    }
                    mThumbPath = intentPath;
                }
            } catch (Exception ex) {
                // Any failure, such as a missing file or a null bitmap, is only logged, and
                // onPostExecute then decides what to do from the bitmap fields.
                Log.e(Util.getTag(getActivity()), "Unable to compress/save image.", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            isUninterruptible = false;
            // A failed load reaches the user here as a toast. The activity check covers a fragment
            // that was detached while the task ran.
            if (mImage == null || mImageFiltered == null) {
                Context ctx = getActivity();
                if (ctx == null) return;
                Toast.makeText(ctx, "Could not load image directly from camera. You may need to manually select the image from the gallery.", Toast.LENGTH_LONG).show();
                return;
            }
            // An initial processing run opens the filter preview, a processing-off run opens the
            // simple zoom, and a rerun after a preview choice goes straight to the thumbnail.
            if (isInitialPreview && isForPostprocessing) {
                new PreviewImageTask().execute();
            } else if (isForSimpleZoomPreview) {
                new SimpleZoomImageTask().execute();
            } else {
                setThumbnail();
            }
        }
    }

    /**
     * Copies the image to a temporary file and opens the preview activity.
     */
    class PreviewImageTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading Preview...", true);
            isUninterruptible = true;
        }

        @Override
        protected Void doInBackground(String... params) {
            ContextWrapper cw = new ContextWrapper(getActivity());
            // Copies the unfiltered source recorded by the initial run to imageDir/tmp1.jpg,
            // overwriting any earlier copy; the preview activity receives only the directory path.
            File originalPath = new File(mPathForManualPreview);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File tempPath = new File(directory, "tmp1.jpg");
            Log.e(Util.getTag(), "doInBackground: before makeTempImageCopy()");
            makeTempImageCopy(originalPath, tempPath);
            Log.e(Util.getTag(), "doInBackground: after makeTempImageCopy()");
            mAbsPath = directory.getAbsolutePath();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            isUninterruptible = false;

            if (mAbsPath != null) {
                Intent searchIntent = new Intent();
                searchIntent.setClass(getActivity(), PreviewImageActivity_DPHE.class);
                searchIntent.putExtra("message", mAbsPath);
                // The result comes back as PREVIEW_REQUEST, carrying the chosen mode and contrast.
                startActivityForResult(searchIntent, PREVIEW_REQUEST);
            } else {
                Toast.makeText(getActivity(), "Failed to load preview.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves the filtered image, copies it to a temporary file and opens the simple zoom preview.
     */
    class SimpleZoomImageTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading Preview...", true);
            isUninterruptible = true;
        }

        @Override
        protected Void doInBackground(String... params) {
            ContextWrapper cw = new ContextWrapper(getActivity());
            try {
                // Writes mImageFiltered over the file at mPathForManualPreview at quality 75, so
                // the file on disk holds the filtered image before it is copied to tmp1.jpg. A
                // failed write is only logged, and the copy still goes ahead.
                FileOutputStream fos = new FileOutputStream(mPathForManualPreview);
                mImageFiltered.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.close();
            } catch (IOException ex) {
                Log.e(Util.getTag(), "Unable to compress file [" + mPathForManualPreview + "]", ex);
            }
            // From here on, the listener is given the plain path of this rewritten file.
            mThumbPath = mPathForManualPreview;

            File originalPath = new File(mPathForManualPreview);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File tempPath = new File(directory, "tmp1.jpg");
            Log.e(Util.getTag(), "SimpleZoomImageTask: before makeTempImageCopy()");
            makeTempImageCopy(originalPath, tempPath);
            Log.e(Util.getTag(), "SimpleZoomImageTask: after makeTempImageCopy()");
            mAbsPath = directory.getAbsolutePath();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            isUninterruptible = false;

            if (mAbsPath != null) {
                Intent searchIntent = new Intent();
                searchIntent.setClass(getActivity(), SimpleZoomImageActivity_DPHE.class);
                searchIntent.putExtra("message", mAbsPath);
                // RESULT_OK comes back as SIMPLE_PREVIEW_REQUEST and calls setThumbnail; any other
                // result removes the thumbnail in tap-to-preview.
                startActivityForResult(searchIntent, SIMPLE_PREVIEW_REQUEST);
            } else {
                Toast.makeText(getActivity(), "Failed to load preview.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Scales the image to the fax width for the current filter preference.
     *
     * @param imageToScale
     * @return
     */
    private Bitmap scaleDownToFaxWidth(Bitmap imageToScale) {
        // The target width is 800 pixels, or 1728 when the filter preference is BW. No maximum is
        // passed, so scaleDownToPixWidth always resizes to this width, narrower images included;
        // for example, 3000x4000 with Gray becomes 800x1066.
        int desiredFaxWidth = 800;
        String pref = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("filter", "Gray");
        if("BW".equals(pref)) desiredFaxWidth = 1728;

        return scaleDownToPixWidth(desiredFaxWidth, imageToScale, null);
    }

    /**
     * Scale down to a resolution more common of thumbnails of images
     *
     * @param imageToScale
     * @return
     */
    private Bitmap scaleDownToThumbnailWidth(Bitmap imageToScale) {
        // Caps both sides at 4096. For example, 3000x4000 is returned unchanged, 5000x3000 becomes
        // 4096x2457, and 4096x8192 becomes 2048x4096.
        return scaleDownToPixWidth(4096, imageToScale, 4096);
    }

    /**
     * More generic function for scaling down.
     *
     * @param targetWidth
     * @param imageToScale
     * @param maxWidthOrHeight
     * @return
     */
    private Bitmap scaleDownToPixWidth(int targetWidth, Bitmap imageToScale, Integer maxWidthOrHeight) {
        // Returns the input unchanged only when maxWidthOrHeight is given and both sides are below
        // the limits. Otherwise it scales to targetWidth, keeping the aspect ratio, and if the new
        // height exceeds maxWidthOrHeight it scales both sides down again so the height equals
        // that cap. A targetWidth above a given cap throws, and a null input is returned as null.
        Log.d(Util.getTag(), "scaleDownToPixWidth() called with: " +
                "targetWidth = [" + targetWidth + "], " +
                "imageToScale = [" + imageToScale + "], " +
                "maxWidthOrHeight = [" + maxWidthOrHeight + "]");

        if (imageToScale != null) {
            if (maxWidthOrHeight != null && targetWidth > maxWidthOrHeight) {
                throw new InvalidParameterException("scaleDownToPixWidth: targetWidth cannot be > maxWidthOrHeight");
            }

            if (imageToScale.getWidth() < targetWidth && maxWidthOrHeight != null && imageToScale.getHeight() < maxWidthOrHeight) {
                //Size does not need to be scaled down, return unaltered image.
                Log.i(Util.getTag(), "scaleDownToPixWidth: original image smaller than target, nothing to do: returning original.");
            } else {
                //Rule of three formula
                float multiplier = (float) targetWidth / (float) imageToScale.getWidth();
                int newHeight = (int) ((float) imageToScale.getHeight() * multiplier);
                if (maxWidthOrHeight != null && newHeight > maxWidthOrHeight) {
                    //calculate the bounds again with maxWidthOrHeight
                    multiplier = (float) maxWidthOrHeight / (float) newHeight;
                    targetWidth = (int) ((float) targetWidth * multiplier);
                    newHeight = maxWidthOrHeight;
                }
                Log.i(Util.getTag(), "scaleDownToPixWidth: scaling [" + imageToScale.getWidth() + "x" + imageToScale.getHeight() + "] to [" + targetWidth + "x" + newHeight + "].");
                Bitmap imageScaled = Bitmap.createScaledBitmap(imageToScale, targetWidth, newHeight, true);
                if (imageToScale != imageScaled) {
                    // Once a new bitmap exists, the source is recycled, so callers must use the
                    // returned bitmap and never the one they passed in.
                    imageToScale.recycle();
                    System.gc();
                }
                imageToScale = imageScaled;
            }
        }

        return imageToScale;
    }

    /**
     * Placeholder for filters applied to a freshly captured image; currently adds none.
     */
    private void addFirstTryImageFilters() {
        // mFilters is left as it is, so the initial capture run applies whatever chain it holds,
        // which is empty until a preview result has filled it.
        Log.d(Util.getTag(), "addFirstTryImageFilters() called");
        Log.d(Util.getTag(), "addFirstTryImageFilters: no filters currently (commented).");
    }

    private void setThumbnail() {
        Log.d(Util.getTag(), "setThumbnail() called");
        // Passes the thumbnail-sized filtered image and mThumbPath to the target fragment, then
        // closes the dialog. The target fragment must implement SelectImageDialogListener or the
        // cast fails; fromTapToPreview and isSelectedNotCapturedImage tell the listener where the
        // image came from.
        Bitmap bmpThumb = scaleDownToThumbnailWidth(mImageFiltered);
        if (bmpThumb != mImageFiltered) {
            mImageFiltered.recycle();
            System.gc();
        }
        SelectImageDialogListener listener = (SelectImageDialogListener) getTargetFragment();
        listener.onDialogOptionSelected(bmpThumb, mThumbPath, fromTapToPreview, isSelectedNotCapturedImage);
        dismiss();
    }

    private void removeThumbnail() {
        Log.d(Util.getTag(), "removeThumbnail() called");
        // Reports a cancelled tap-to-preview with a null image and the same path and flags, then
        // closes the dialog.
        SelectImageDialogListener listener = (SelectImageDialogListener) getTargetFragment();
        listener.onDialogOptionSelected(null, mThumbPath, fromTapToPreview, isSelectedNotCapturedImage);
        dismiss();
    }

    static {
        // Loads the OpenCV native library when the class loads, before applyAdaptiveThreshold can
        // call into it.
        System.loadLibrary("opencv_java3");
    }

    private Bitmap applyAdaptiveThreshold(Bitmap input) {
        Mat imageMat = new Mat();
        // Works on a copy, so the input bitmap keeps its pixels. The copy goes into a Mat, is
        // reduced to one grey channel and smoothed with a 3x3 Gaussian kernel. Each pixel then
        // becomes 255 when it is brighter than the Gaussian-weighted mean of its 5x5 neighbourhood
        // minus 4, and 0 otherwise. matToBitmap writes the black-and-white result back into the
        // copy.
        Bitmap src = input.copy(input.getConfig(), input.isMutable());
        Utils.bitmapToMat(src, imageMat);
        Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.GaussianBlur(imageMat, imageMat, new Size(3, 3), 0);
        Imgproc.adaptiveThreshold(imageMat, imageMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 5, 4);
        Utils.matToBitmap(imageMat, src);
        return src;
    }

    private static final String LOG_TAG = SelectImageDialogFragment.class.getSimpleName();
}
