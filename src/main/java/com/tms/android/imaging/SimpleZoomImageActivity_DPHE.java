/*
 * Shows a zoomable preview of a temporary photo and returns whether the user accepts it or wants
 * to retake it. The directory path comes from the launching intent, the image is decoded on a
 * background task with a progress bar showing, and the task's start and end toggle a flag that the
 * back key checks. The temporary file is deleted when the screen finishes.
 */
package com.tms.android.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;

import java.io.File;

/**
 * Shows the temporary image with zoom and lets the user accept it or retake it.
 */
public class SimpleZoomImageActivity_DPHE extends Activity {
    /**
     * Directory holding tmp1.jpg, not the file itself; kept so onStop can delete the same file the
     * task loaded.
     */
    private String sPath = null;
    private Bitmap imagePreview;
    /**
     * True from the task's onPreExecute until its onPostExecute, so back is ignored while the
     * image loads.
     */
    private boolean isUninterruptible = false;
    @Bind(R.id.imageView)
    ZoomableImageView imageView;
    @Bind(R.id.progressBar)
    ProgressBar progress;

    @Bind(R.id.buttonRetake) Button buttonRetake;
    @Bind(R.id.buttonOK) Button buttonOK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displaysimplezoomview);

        // Use ButterKnife to inject the views using @Bind
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String path = intent.getStringExtra("message");
        this.sPath = path;
        // The task receives the directory and appends the fixed file name itself, as onStop does.
        new LoadMainImageTask().execute(path);

        buttonRetake.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retake answers RESULT_CANCELED and OK answers RESULT_OK, which is how the caller
                // tells the two apart.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        // The temp image is removed only when the screen finishes, not when it is merely hidden or
        // rebuilt, since onCreate loads it again. A failed delete is only logged.
        if (isFinishing()) {
            File file = new File(sPath, "tmp1.jpg");
            boolean deleted = file.delete();
            if (!deleted) {
                Log.d(Util.getTag(), "failed to delete temp image" + sPath);
            }
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Once loading is done, back counts as acceptance and returns RESULT_OK, the same as the
        // OK button.
        if (!isUninterruptible) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Loads the preview image in the background.
     */
    private class LoadMainImageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            isUninterruptible = true;
        }

        @Override
        protected Void doInBackground(String... params) {
            String path = params[0];
            File f = new File(path, "tmp1.jpg");
            Log.d(Util.getTag(), "LoadMainImageTask: before loading preview image file");
            // imagePreview is written here on the worker thread and read only in onPostExecute on
            // the main thread, after this method returns; decodeFile gives null if the file cannot
            // be decoded.
            imagePreview = BitmapFactory.decodeFile(f.getAbsolutePath());
            Log.d(Util.getTag(), "LoadMainImageTask: after loading file");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            imageView.setImageBitmap(imagePreview);
            // Clearing the flag here re-enables the back key only after the bitmap is on screen.
            isUninterruptible = false;
            progress.setVisibility(View.GONE);
        }
    }
}
