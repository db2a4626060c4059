/*
 * Shows a photo scaled to at most 640 pixels wide and lets the user try four image filters on it,
 * with a seek bar that tunes the active filter, then returns a filter code and tuning value to the
 * caller. On creation, a chain of AsyncTasks loads tmp1.jpg from the directory passed as the
 * "message" extra, shows an adaptive threshold version, and renders small previews for the four
 * filter buttons in the background. Button clicks set mode flags that handleSeekBarChange reads to
 * pick a GPUImage or OpenCV pipeline. applyFilter and configFilters share the filters list and
 * value: button clicks build the list, and seek-bar moves then edit it in place. Back is ignored
 * while loading or edge difference rendering runs, and the temporary image is deleted when the
 * activity stops.
 */
package com.tms.android.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.tms.android.R;
import com.tms.android.lib.ImageUtil_DPHE;
import com.tms.android.lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

/**
 * Every filter path reads imagePreview, the downscaled copy, so previews and results never depend
 * on the full-size bitmap.
 */
public class PreviewImageActivity_DPHE extends Activity {

    static {
        // Loads the OpenCV native library when the class is initialized, before
        // getButton1FilteredImage creates any Mat.
        System.loadLibrary("opencv_java3");
    }

    SeekBar seekBar;
    ZoomableImageView touch;
    /**
     * Directory that holds tmp1.jpg; LoadMainImageTask reads the file from it and onStop deletes
     * the file.
     */
    private String sPath = null;
    Button btnSelect;
    ImageButton btnFilter1, btnFilter2, btnFilter3, btnFilter4;
    ProgressBar progress;

    /**
     * imagePreview is the rotated, downscaled image; imageFiltered holds the last applyFilter
     * result; imageBlank is the black 250x350 placeholder shown on the buttons.
     */
    Bitmap imagePreview, imageFiltered, imageBlank;

    /**
     * Chain last built by configFilters with clear set; seek-bar moves replace one entry by index,
     * so the order the buttons build it in matters.
     */
    List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Set by button 1 and 4 clicks and by configFilters; background applyFilter calls put back the
     * value they found.
     */
    int value = 0;
    /**
     * Last tuning value taken from the seek bar, meaning contrast, edge threshold or edge
     * difference contrast depending on the mode; returned as the contrast extra.
     */
    Float contLevelFloat = null;
    /**
     * Mode flags read by handleSeekBarChange; the button handlers set them so that at most one is
     * true at a time.
     */
    boolean isSobelFilter = false;
    boolean isEdgeFilter = false;
    boolean isEdgeDifference = false;
    boolean isAdaptiveThreshold = false;
    /**
     * Blur size for the pre-blur step of the edge difference pipeline.
     */
    float mBlurFactor = 0.125f;
    /**
     * Contrast used by the edge difference pipeline when no seek-bar value is given.
     */
    float mContrast = 1.2f;
    /**
     * True until button 2, 3 or 4 is chosen; while true, the first seek-bar event switches to
     * adaptive threshold mode.
     */
    boolean isFirstSeekbarTouch = true;
    /**
     * True while loading or edge difference rendering runs; onBackPressed ignores Back while it is
     * set.
     */
    boolean isUninterruptible = false;

    /**
     * Set in onCreate for one device, matched by manufacturer and model; it swaps the Gaussian
     * blur for a box blur and the bilateral filter for a color matrix filter.
     */
    boolean isKyoceraTorque = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.displayview_dphe);

        Log.i("TAG", "SERIAL: " + Build.SERIAL);
        Log.i("TAG", "MODEL: " + Build.MODEL);
        Log.i("TAG", "ID: " + Build.ID);
        Log.i("TAG", "Manufacture: " + Build.MANUFACTURER);
        Log.i("TAG", "brand: " + Build.BRAND);
        Log.i("TAG", "type: " + Build.TYPE);
        Log.i("TAG", "user: " + Build.USER);
        Log.i("TAG", "BASE: " + 1);
        Log.i("TAG", "INCREMENTAL " + Build.VERSION.INCREMENTAL);
        Log.i("TAG", "SDK  " + Build.VERSION.SDK);
        Log.i("TAG", "BOARD: " + Build.BOARD);
        Log.i("TAG", "BRAND " + Build.BRAND);
        Log.i("TAG", "HOST " + Build.HOST);
        Log.i("TAG", "FINGERPRINT: " + Build.FINGERPRINT);
        Log.i("TAG", "Version Code: " + Build.VERSION.RELEASE);

        // Both manufacturer and model must match, ignoring case, before the filter substitutions
        // are enabled.
        if (Build.MANUFACTURER.equalsIgnoreCase("kyocera") && Build.MODEL.equalsIgnoreCase("E6715")) {
            Log.e(Util.getTag(getApplicationContext()), "Kyocera Torque E6715 detected! " +
                    "Initiating workarounds for GPUImage filters.");
            isKyoceraTorque = true;
        }

        btnFilter1 = (ImageButton) findViewById(R.id.button1);
        btnFilter2 = (ImageButton) findViewById(R.id.button2);
        btnFilter3 = (ImageButton) findViewById(R.id.button3);
        btnFilter4 = (ImageButton) findViewById(R.id.button4);
        btnSelect = (Button) findViewById(R.id.button5);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        touch = (ZoomableImageView) findViewById(R.id.imageView);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        // The extra is the directory holding tmp1.jpg, not the file itself.
        String filePath = getIntent().getStringExtra("message");
        sPath = filePath;

        // Loading is asynchronous; until it sets imagePreview, the filter buttons and the seek-bar
        // handler return early.
        new LoadPreviewsTask(filePath).execute();

        // Runs before the listener is attached below, so this initial move triggers no filtering.
        seekBar.setProgress(seekBar.getMax());
        value = 0;
        // contLevelFloat starts at 4 so selectFilter has a contrast to return even if the seek bar
        // is never moved.
        contLevelFloat = 4f;
        isSobelFilter = false; isEdgeFilter = false; isEdgeDifference = false;
        isFirstSeekbarTouch = true;
        btnFilter1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                if (imagePreview == null) return;
                isSobelFilter = false; isEdgeFilter = false; isEdgeDifference = false;
                isAdaptiveThreshold = true;
                value = 0; // adaptive threshold, which Select reports as filter 0
                // Adaptive threshold is rendered with OpenCV, not through applyFilter, so the
                // filters list is left as it was.
                touch.setImageBitmap(getButton1FilteredImage());
                // If the position changes, onProgressChanged runs, but with isAdaptiveThreshold
                // set no branch of handleSeekBarChange renders anything.
                seekBar.setProgress((int)(1.0f * seekBar.getMax()));
            }
        });
        btnFilter2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                if (imagePreview == null) return;
                isSobelFilter = false; isEdgeFilter = false; isEdgeDifference = false;
                isAdaptiveThreshold = false;
                // A chosen filter is not the first seek-bar touch, which would switch to adaptive.
                isFirstSeekbarTouch = false;
                // Builds grayscale, contrast 1.5 and a smoothing filter with clear set, so index 1
                // holds the contrast filter that later seek-bar moves replace.
                touch.setImageBitmap(getButton2FilteredImage());
                // If the position changes, the contrast branch renders again, mapping progress p
                // to p / 100; a position of 150 would give 1.5.
                seekBar.setProgress((int)(0.375f * seekBar.getMax()));
            }
        });
        btnFilter3.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                if (imagePreview == null) return;
                isSobelFilter = true; isEdgeFilter = false; isEdgeDifference = false;
                isAdaptiveThreshold = false;
                // A chosen filter is not the first seek-bar touch, which would switch to adaptive.
                isFirstSeekbarTouch = false;
                // Index 0 of the chain built here is the edge detection filter that Sobel-mode
                // seek-bar moves replace; the contrast 2 filter at index 1 stays.
                touch.setImageBitmap(getButton3FilteredImage());
                // Half the range maps to threshold 0.5 * 0.2 + 0.78 = 0.88 in the Sobel branch.
                seekBar.setProgress((int)(0.5f * seekBar.getMax()));
            }
        });
        btnFilter4.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                if (imagePreview == null) return;
                isSobelFilter = false; isEdgeFilter = false; isEdgeDifference = true;
                isAdaptiveThreshold = false;
                // A chosen filter is not the first seek-bar touch, which would switch to adaptive.
                isFirstSeekbarTouch = false;
                value = 3;
                // A single null argument makes params[0] null, so the task falls back to
                // mContrast.
                new DoEdgeDifferenceTask().execute((Float)null);
                // onProgressChanged skips edge difference mode, so this only positions the slider;
                // with mContrast 1.2 it lands at 0.3 of the range, which the edge difference
                // branch maps back to 0.3 * 4 = 1.2.
                seekBar.setProgress((int)(mContrast / 4f * seekBar.getMax()));
            }
        });
        btnSelect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectFilter();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(Util.getTag(), "in onStopTrackingTouch()");
                // Passing null makes handleSeekBarChange read the final position from the bar; in
                // edge difference mode this is the only path that renders again.
                handleSeekBarChange(seekBar, null);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                Log.d(Util.getTag(), "in onProgressChanged()");
                // the edge difference filter is only applied when tracking stops
                if (!isEdgeDifference)
                    handleSeekBarChange(seekBar, progressValue);
            }
        });



    }

    /**
     * Maps the seek-bar position to a parameter for the active mode and renders again;
     * inProgressValue comes from onProgressChanged, or is null so the position is read from the
     * bar.
     */
    private void handleSeekBarChange(SeekBar seekBar, Integer inProgressValue) {
        if (imagePreview == null) return;
        // Until button 2, 3 or 4 is chosen, the first event shows the adaptive threshold image and
        // switches to that mode, so none of the branches below render anything.
        if (isFirstSeekbarTouch) {
            touch.setImageBitmap(getButton1FilteredImage());
            isFirstSeekbarTouch = false;
            isAdaptiveThreshold = true;
        }
        int progress;
        if (inProgressValue == null)
            progress = seekBar.getProgress();
        else
            progress = inProgressValue.intValue();
        // Reached only after button 2, the one click that leaves every flag false.
        if (!isSobelFilter && !isEdgeFilter && !isEdgeDifference && !isAdaptiveThreshold) {
            Log.d(Util.getTag(), "Using NON-Sobel filter");
            Log.d(Util.getTag(), "filters: " + filters);
            // Progress 30 gives 0.3, which becomes 0.5; progress 150 gives 1.5.
            contLevelFloat = progress / 100f;
            // keep the contrast at 0.5 or above
            if (contLevelFloat < 0.5f)
                contLevelFloat = 0.5f;
            Log.d(Util.getTag(), "progress: [" + progress + "], contLevelFloat=[" + contLevelFloat + "]");
            // clear false keeps button 2's chain and only swaps index 1, the contrast filter; val
            // 1 becomes the returned code.
            touch.setImageBitmap(applyFilter(null, new GPUImageContrastFilter(contLevelFloat), null, 1, false));
        }
        else if (isEdgeFilter && !isSobelFilter && !isEdgeDifference) {
            Log.d(Util.getTag(), "Using Edge Detection filter");
            Log.d(Util.getTag(), "filters: " + filters);
            contLevelFloat = (float)progress / seekBar.getMax();
            contLevelFloat = contLevelFloat * (1f - 0.25f) + 0.25f;
            Log.d(Util.getTag(), "progress: [" + progress + "], contLevelFloat=[" + contLevelFloat + "]");
            GPUImageThresholdEdgeDetection filt = new GPUImageThresholdEdgeDetection();
            filt.setLineSize(contLevelFloat);
            touch.setImageBitmap(applyFilter(filt, null, null, 0, false));
        }
        else if (isEdgeDifference) {
            Log.d(Util.getTag(), "Using Edge DIFFERENCE filter");
            value = 3;
            // Scales the position to the range 0 to 4, so half the range gives contrast 2.0.
            contLevelFloat = (float)progress / seekBar.getMax() * 4f;
            // Each event starts a new background render; its result replaces the shown image when
            // it finishes.
            new DoEdgeDifferenceTask().execute(contLevelFloat);
        }
        else if (!isAdaptiveThreshold) {
            Log.d(Util.getTag(), "Using Sobel filter");
            Log.d(Util.getTag(), "filters: " + filters);
            contLevelFloat = (float)progress / seekBar.getMax();
            contLevelFloat = contLevelFloat * 0.2f + 0.78f;
            Log.d(Util.getTag(), "progress: [" + progress + "], contLevelFloat=[" + contLevelFloat + "]");
            GPUImageThresholdEdgeDetection filt = new GPUImageThresholdEdgeDetection();
            filt.setThreshold(contLevelFloat);
            // Replaces index 0 of button 3's chain and keeps its contrast 2 filter; val 2 becomes
            // the returned code.
            touch.setImageBitmap(applyFilter(filt, null, null, 2, false));
        }
    }

    /**
     * Builds the edge difference result without rendering it: blurs imagePreview and raises its
     * contrast, takes two Sobel edge maps with line sizes 1 and 0.75, subtracts the second map
     * from the first, then inverts and applies a levels filter. DoEdgeDifferenceTask renders the
     * returned GPUImage in onPostExecute.
     */
    @NonNull
    private GPUImage getEdgeDetectSubtractionImage(Float contrastVal) {
        GPUImageSobelEdgeDetection edgeFilter1, edgeFilter2;
        GPUImageSubtractBlendFilter blendFilter;
        GPUImage work, temp, edgeImage1, edgeImage2;
        GPUImageFilterGroup beforeGroup, afterGroup;
        work = new GPUImage(getApplicationContext());
        temp = new GPUImage(getApplicationContext());
        edgeImage1 = new GPUImage(getApplicationContext());
        edgeImage2 = new GPUImage(getApplicationContext());
        edgeFilter1 = new GPUImageSobelEdgeDetection();
        edgeFilter2 = new GPUImageSobelEdgeDetection();
        blendFilter = new GPUImageSubtractBlendFilter();
        edgeFilter1.setLineSize(1f);
        edgeFilter2.setLineSize(0.75f);
        beforeGroup = new GPUImageFilterGroup();
        if (!isKyoceraTorque)
            beforeGroup.addFilter(new GPUImageGaussianBlurFilter(mBlurFactor));
        else
            beforeGroup.addFilter(new GPUImageBoxBlurFilter(mBlurFactor));
        // A null contrastVal, as passed by button 4, uses mContrast.
        beforeGroup.addFilter(new GPUImageContrastFilter(contrastVal == null ? mContrast : contrastVal.floatValue()));
        work.setImage(imagePreview);
        work.setFilter(beforeGroup);
        // The blur and contrast are rendered once into temp, whose output feeds both edge maps.
        temp.setImage(work.getBitmapWithFilterApplied());
        edgeImage1.setImage(temp.getBitmapWithFilterApplied());
        edgeImage1.setFilter(edgeFilter1);
        Bitmap edgeBitmap1 = edgeImage1.getBitmapWithFilterApplied();
        edgeImage2.setImage(temp.getBitmapWithFilterApplied());
        edgeImage2.setFilter(edgeFilter2);
        // The second edge map becomes the blend's second input, so the result is edge map 1 minus
        // edge map 2.
        blendFilter.setBitmap(edgeImage2.getBitmapWithFilterApplied());
        // work is reused: its input switches to the first edge map and its filter to the
        // post-processing group.
        work.setImage(edgeBitmap1);
        afterGroup = new GPUImageFilterGroup();
        afterGroup.addFilter(blendFilter);
        afterGroup.addFilter(new GPUImageColorInvertFilter());
        GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
        levelsFilter.setMin(0.5f, 0.75f, 1.0f);
        afterGroup.addFilter(levelsFilter);
        work.setFilter(afterGroup);
        return work;
    }

    /**
     * Works on a copy of imagePreview, so the source is never changed: grayscale, a 3x3 Gaussian
     * blur, then an adaptive threshold over 5x5 Gaussian-weighted neighborhoods. Called both from
     * background loaders and from the main thread.
     */
    private Bitmap getButton1FilteredImage() {
        Mat imageMat  = new Mat();
        Bitmap thumbnail = imagePreview.copy(imagePreview.getConfig(), imagePreview.isMutable());
        Utils.bitmapToMat(thumbnail, imageMat);
        Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.GaussianBlur(imageMat, imageMat, new Size(3, 3), 0);
        // A pixel becomes 255 when it is above its neighborhood's weighted mean minus 4, else 0,
        // so the output is pure black and white.
        Imgproc.adaptiveThreshold(imageMat, imageMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 5, 4);
        // Writes the one-channel result back into the copy, which keeps its size and config.
        Utils.matToBitmap(imageMat, thumbnail);
        return thumbnail;
    }

    private Bitmap getButton2FilteredImage() {
        // With clear set this resets the chain to grayscale, contrast 1.5 and a smoothing filter,
        // and sets value 1 when run on the main thread.
        return !isKyoceraTorque ? applyFilter(new GPUImageGrayscaleFilter(),
                new GPUImageContrastFilter(1.5f), new GPUImageBilateralFilter(),
                1, true) :
            applyFilter(new GPUImageGrayscaleFilter(),
                    new GPUImageContrastFilter(1.5f), new GPUImageColorMatrixFilter(),
                    1, true);
    }

    private Bitmap getButton3FilteredImage() {
        // Chain is threshold edge detection then contrast 2, with val 2.
        return applyFilter(new GPUImageThresholdEdgeDetection(), new GPUImageContrastFilter(2f), null, 2, true);
    }

    /**
     * Always renders from imagePreview, so filters never stack on an earlier result. On the main
     * thread it replaces the filters field; background preview loaders leave the filters field
     * and value as they were. Keeps the output in imageFiltered.
     */
    private synchronized Bitmap applyFilter(GPUImageFilter one, GPUImageFilter two, GPUImageFilter three, int val, boolean clear) {
        // Both this method and configFilters are synchronized on the activity, so the preview
        // tasks and main-thread calls never interleave their changes to filters.
        GPUImage mGPUImage = new GPUImage(getApplicationContext());
        mGPUImage.setImage(imagePreview);
        List<GPUImageFilter> savedFilters = filters;
        int savedValue = value;
        // configFilters writes filters and value even when called from a background loader; the
        // lines below undo that.
        filters = configFilters(one, two, three, val, clear);
        mGPUImage.setFilter(new GPUImageFilterGroup(filters));
        // The group was already built from the new list, so the render below still uses the new
        // filters after the field is restored.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            filters = savedFilters;
            value = savedValue;
        }
        imageFiltered = mGPUImage.getBitmapWithFilterApplied(imagePreview);
        return imageFiltered;
    }

    /**
     * With clear set, builds a new list from the non-null filters in order; otherwise swaps one
     * slot in the existing list, so an earlier clear call must have filled that slot. Index 0 is
     * swapped in Sobel or edge mode, index 1 otherwise.
     */
    private synchronized List<GPUImageFilter> configFilters(GPUImageFilter one, GPUImageFilter two, GPUImageFilter three,
                                                            int val, boolean clear) {
        Log.d(Util.getTag(), "configFilters before: " + filters);
        if (clear) {
            filters = new ArrayList<>();
            value = val;
            if (one != null)
                filters.add(one);
            if (two != null)
                filters.add(two);
            if (three != null)
                filters.add(three);
        }
        else {
            value = val;
            if (isSobelFilter)
                filters.set(0, one);
            else if (isEdgeFilter)
                filters.set(0, one);
            else
                filters.set(1, two);
        }
        Log.d(Util.getTag(), "configFilters after: " + filters);
        return filters;
    }

    /**
     * Returns the filter code and the last tuning value as result extras, then closes the screen.
     */
    private void selectFilter() {
        Log.d(Util.getTag(), "Returning from Preview: value=[" + value + "], contLevelFloat=[" + contLevelFloat + "].");

        Intent returnIntent = new Intent();
        // value is 0 for adaptive threshold (button 1), 1 for contrast filters, 2 for Sobel, 3 for
        // edge difference.
        returnIntent.putExtra("filters", value);
        returnIntent.putExtra("contrast", contLevelFloat);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onStop() {
        // Deletes tmp1.jpg from sPath each time the activity stops, logging when delete returns
        // false.
        File file = new File(sPath, "tmp1.jpg");
        boolean deleted = file.delete();
        if(!deleted) Log.d(Util.getTag(), "failed to delete temp image" + sPath);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while isUninterruptible is set.
        if(!isUninterruptible)
            super.onBackPressed();
    }

    /**
     * Builds the edge difference chain off the main thread and renders it in onPostExecute, while
     * touch focus on the image is off and Back is blocked.
     */
    private class DoEdgeDifferenceTask extends AsyncTask<Float, Void, Void> {

        GPUImage work;

        DoEdgeDifferenceTask() {
            work = null;
        }

        @Override
        protected void onPreExecute() {
            touch.setFocusableInTouchMode(false);
            progress.setVisibility(View.VISIBLE);
            isUninterruptible = true;
        }

        @Override
        protected Void doInBackground(Float... params) {
            // execute() with no arguments gives an empty array, while execute((Float) null) gives
            // one null element, which means mContrast.
            if (params.length == 0) {
                Log.e(Util.getTag(), "No contrast value passed to DoEdgeDifferenceTask.exec().");
            }
            else {
                Float contrastVal = params[0];
                work = getEdgeDetectSubtractionImage(contrastVal);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // work stays null when no argument was passed; the image is left as it was but the
            // busy state is still cleared.
            if (work != null)
                touch.setImageBitmap(work.getBitmapWithFilterApplied());
            progress.setVisibility(View.GONE);
            touch.setFocusableInTouchMode(true);
            isUninterruptible = false;
        }

    }

    /**
     * Only sets sPath, shows the progress bar and starts LoadMainImageTask. The progress bar is
     * hidden again by LoadButton4Task, or by LoadMainImageTask when loading fails.
     */
    private class LoadPreviewsTask extends AsyncTask<String, Void, String> {

        LoadPreviewsTask(String filePath) {
            sPath = filePath;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            isUninterruptible = true;

            // onPreExecute runs on the main thread, as starting an AsyncTask requires.
            new LoadMainImageTask().execute(sPath);
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String sPath) {

        }
    }

    /**
     * Decodes, rotates and downscales the photo in the background and renders its adaptive
     * threshold version; on the main thread it then shows that image and starts the four button
     * preview tasks.
     */
    private class LoadMainImageTask extends AsyncTask<String, Void, Void> {

        Bitmap touchImg;

        LoadMainImageTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String path = params[0];
            try {
                File f = new File(path, "tmp1.jpg");
                FileInputStream in = new FileInputStream(f);
                try {
                    imagePreview = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

                imagePreview = ImageUtil_DPHE.rotateImageIfRequired(imagePreview, getApplicationContext(), Uri.fromFile(f));
                // imageFiltered keeps the full-size rotated bitmap until applyFilter replaces it.
                imageFiltered = imagePreview;
                Log.d(Util.getTag(), "doInBackground: imagePreview original dimensions: "
                        + imagePreview.getWidth() + "x" + imagePreview.getHeight());
                int targetWidth = 640;
                // A 2560-pixel-wide image gets factor 4 and becomes 640 wide, its height also
                // divided by 4; an image 640 wide or narrower keeps factor 1 and its size.
                float scaleFactor = imagePreview.getWidth() / (float)(targetWidth);
                if (scaleFactor < 1f) scaleFactor = 1f;
                imagePreview = Bitmap.createScaledBitmap(imagePreview, (int)(imagePreview.getWidth() / scaleFactor),
                        (int)(imagePreview.getHeight() / scaleFactor), true);
                Log.d(Util.getTag(), "doInBackground: imagePreview RESIZED dimensions: "
                        + imagePreview.getWidth() + "x" + imagePreview.getHeight());

            } catch (FileNotFoundException e) {
                // imagePreview stays null here, so touchImg stays null and onPostExecute only
                // clears the busy state.
                Log.e(Util.getTag(), "LoadMainImageTask: Failed to load and decode preview image.", e);
                return null;
            }
            catch (IOException e) {
                Log.e(Util.getTag(), "LoadMainImageTask: Failed to rotate image.", e);
                imagePreview = null;
                return null;
            }
            // Rendered off the main thread; it is the first filtered image the user sees.
            touchImg = getButton1FilteredImage();
            // Only this copy's size matters; it is painted black to serve as the button
            // placeholder.
            imageBlank = Bitmap.createScaledBitmap(touchImg, 250, 350, false);
            imageBlank.eraseColor(Color.BLACK);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // touchImg is null only when loading failed.
            if (touchImg == null) {
                progress.setVisibility(View.GONE);
                isUninterruptible = false;
                return;
            }
            // show blank placeholders until the button previews are loaded
            btnFilter1.setImageBitmap(imageBlank);
            btnFilter2.setImageBitmap(imageBlank);
            btnFilter3.setImageBitmap(imageBlank);
            btnFilter4.setImageBitmap(imageBlank);

            touch.setImageBitmap(touchImg);
            // Each button preview renders in its own task; only LoadButton4Task clears the busy
            // state.
            new LoadButton1Task().execute();
            new LoadButton2Task().execute();
            new LoadButton3Task().execute();
            new LoadButton4Task().execute();
        }
    }

    private class LoadButton1Task extends AsyncTask<String, Void, Void> {

        Bitmap buttonImg;

        LoadButton1Task() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Scales the adaptive threshold result to the 250x350 button size.
            buttonImg = Bitmap.createScaledBitmap(getButton1FilteredImage(), 250, 350, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            btnFilter1.setImageBitmap(buttonImg);
        }
    }

    private class LoadButton2Task extends AsyncTask<String, Void, Void> {

        Bitmap buttonImg;

        LoadButton2Task() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs applyFilter off the main thread, so filters and value are put back after
            // rendering.
            buttonImg = Bitmap.createScaledBitmap(getButton2FilteredImage(), 250, 350, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            btnFilter2.setImageBitmap(buttonImg);
        }
    }

    private class LoadButton3Task extends AsyncTask<String, Void, Void> {

        Bitmap buttonImg;

        LoadButton3Task() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // The button 3 preview uses the edge detection and contrast 2 chain.
            buttonImg = Bitmap.createScaledBitmap(getButton3FilteredImage(), 250, 350, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            btnFilter3.setImageBitmap(buttonImg);
        }
    }

    private class LoadButton4Task extends AsyncTask<String, Void, Void> {

        Bitmap buttonImg;

        LoadButton4Task() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // The button 4 preview uses threshold edge detection with contrast 0.75, not the edge
            // difference pipeline; val 3 and the cleared chain do not persist because this runs
            // off the main thread.
            buttonImg = Bitmap.createScaledBitmap(applyFilter(new GPUImageThresholdEdgeDetection(),
                    new GPUImageContrastFilter(0.75f), null, 3, true), 250, 350, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            btnFilter4.setImageBitmap(buttonImg);
            progress.setVisibility(View.GONE);
            isUninterruptible = false;
            // The preview tasks leave value as it was. Resetting it only while no filter has been
            // chosen means a freshly loaded screen, or one where only button 1 was used, returns 0.
            if (isFirstSeekbarTouch) value = 0;
        }
    }
}
