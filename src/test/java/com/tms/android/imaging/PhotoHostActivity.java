package com.tms.android.imaging;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.tms.android.R;

/**
 * Test host doing what ltldrivers.ConfirmationFragment and OSDDialogFragment (another part's
 * screens) do with the photo dialog: a fragment opens SelectImageDialogFragment as its target and
 * keeps the page it hands back.
 */
public class PhotoHostActivity extends AppCompatActivity {
    public HostFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.McLeod);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.activity_content);
        setContentView(frame);
        fragment = new HostFragment();
        getFragmentManager().beginTransaction().add(R.id.activity_content, fragment).commitNow();
    }

    public static class HostFragment extends Fragment implements SelectImageDialogFragment.SelectImageDialogListener {
        public Bitmap page;
        public String path;
        public boolean answered;

        /** The "add scanned page" button of the confirmation screen. */
        public SelectImageDialogFragment addScannedPage() {
            return openDialog(Boolean.FALSE);
        }

        /** The dialog; processImage true offers the filter preview after the photo. */
        public SelectImageDialogFragment openDialog(boolean processImage) {
            SelectImageDialogFragment selectImage = SelectImageDialogFragment.newInstance(processImage);
            selectImage.setTargetFragment(this, 1);
            selectImage.show(getFragmentManager(), SelectImageDialogFragment.TAG);
            getFragmentManager().executePendingTransactions();
            return selectImage;
        }

        @Override
        public void onDialogOptionSelected(Bitmap image, String filePath, boolean fromPreviewActivity, boolean selectedNotCaptured) {
            page = image;
            path = filePath;
            answered = true;
        }
    }
}
