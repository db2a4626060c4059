/*
 * Loads a chart image from the "url" intent extra with Picasso, shows it, and offers it through a
 * share action in the menu. The bitmap and the options menu can arrive in either order. Both
 * onBitmapLoaded and onCreateOptionsMenu therefore set the share intent once the other half is
 * ready.
 */
package com.tms.android.dsp.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;

public class VitalSignsChartsActivity extends LmeUserActivity {
    public final String functionalArea = "R";
    @Bind(R.id.chart_view) ImageView mCharts;
    private ShareActionProvider mShareActionProvider;
    private Bitmap mBitmap;
    /**
     * Picasso holds targets weakly, so this field keeps the anonymous target reachable until the
     * load completes.
     */
    private Target mTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vital_signs_charts, false, functionalArea);
        ButterKnife.bind(this);

        String mUrl = getIntent().getStringExtra("url");

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mCharts.setImageBitmap(bitmap);
                mBitmap = bitmap;
                // The menu may not exist yet. In that case onCreateOptionsMenu sets the intent
                // later, using mBitmap.
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareIntent(getDefaultIntent());
                }

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }
        };

        mTarget = target;
        Picasso.with(this).load(mUrl).into(target);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vital_signs, menu);

        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));

        // Set here only if the bitmap loaded before the menu was created.
        if (mBitmap != null) {
            mShareActionProvider.setShareIntent(getDefaultIntent());
        }

        return super.onCreateOptionsMenu(menu);
    }

    private Intent getDefaultIntent() {
        // Each call inserts another copy of the bitmap into the media store and shares the
        // returned content path.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));

        return intent;
    }
}
