/*
 * Lists the images attached to the object named by the "type" and "id" extras, and opens a
 * selected one in a PDF viewer. loadImages fetches /images/{type}/{id} on a plain worker thread,
 * parses it into Image objects, and posts the adapter back to the UI thread through mUiHandler.
 * showImage downloads /images/{imageId} to a local URI and offers a chooser of PDF viewers. Both
 * threads show the progress bar first and post DismissProgressBarRunnable when finished. The
 * new-image menu item forwards the type, id and functional area to CreateImageActivity.
 */
package com.tms.android.imaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Image;
import com.tms.android.parsers.ImageParser;

import java.net.HttpURLConnection;
import java.util.List;

public class ImagesListActivity extends LmeActivity {

    @Bind(R.id.imagesList) ListView mListView;

    private ImageAdapter mImageAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs there. The worker threads route all view changes through it.
     */
    private Handler mUiHandler = new Handler();

    // Store the functional area we are in.
    private String functionalArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_list, false);
        ButterKnife.bind(this);

        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        functionalArea = getIntent().getStringExtra("functionalArea");

        if (functionalArea != null) {
            setAppBarColorForFunctionalArea(functionalArea);
        }

        // The tapped position goes to showImage, which looks up the Image in the list view's
        // adapter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                showImage(pos);
            }
        });

        loadImages(type, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.images_list, menu);

        // Hide menu items not supported by older service versions.
        if (ContextWrapper.SERVICE_VERSION < 6
                || (ContextWrapper.SERVICE_VERSION == 6 && ContextWrapper.SERVICE_REVISION < 2)) {
            // The group is hidden for any service older than version 6 revision 2. For example,
            // version 5 with revision 3 hides it.
            menu.setGroupVisible(R.id.menuGroup_images_6, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The launching intent's "id" extra is forwarded to CreateImageActivity under the key
        // "order_id".
        Intent i = getIntent();
        switch(item.getItemId()) {
            case R.id.menu_new_image:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CreateImageActivity.class);
                intent.putExtra("type", i.getStringExtra("type"));
                intent.putExtra("order_id", i.getStringExtra("id"));
                if (functionalArea != null) {
                    intent.putExtra("functionalArea", functionalArea);
                }
                startActivity(intent);
            break;
        }
        return true;
    }

    /**
     * Fetches the list of images for the specified type and id.
     *
     * @param type Type of images you are fetching.
     * @param id ID of the object you are fetching images for.
     */
    private void loadImages(final String type, final String id) {
        // Shown on the UI thread before the worker starts. Every path through the worker posts a
        // dismissal.
        mProgressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                // Attaches a Looper to the worker thread. A thread can be prepared only once, and
                // that holds here because each call creates a new Thread.
                Looper.prepare();

                List<Image> images = null;
                try {
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                            "/images/" + type + "/" + id, null);
                    int code = request.code();
                    // Parses only a non-empty body with a status below 400 other than 204. For
                    // example, a 404 or a 204 leaves images null and leads to the empty-list
                    // message.
                    if (! request.isBodyEmpty() && code < 400 && code != HttpURLConnection.HTTP_NO_CONTENT) {
                        images = new ImageParser().parseDataSet(request.body());
                    }
                } catch(Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to get list of images", ex);
                }

                // Dismiss progress bar.
                mUiHandler.post(new DismissProgressBarRunnable());

                if (images != null && images.size() > 0) {
                    // The adapter is built on the worker thread. It is attached on the UI thread
                    // 250 ms after the progress bar dismissal has been posted.
                    mImageAdapter = new ImageAdapter(ImagesListActivity.this, images);
                    mUiHandler.postDelayed(new Runnable() {
                        public void run() {
                            mListView.setAdapter(mImageAdapter);
                        }
                    }, 250);
                } else {
                    // Reached for a null list, an empty list, or any exception above.
                    mEmptyListHandler.sendEmptyMessage(0);
                }
            }
        };
        t.start();
    }

    /**
     * Attempts to display the PDF file listed at the position in the listview.
     *
     * @param pos Position of the PDF file to load in the listview.
     */
    private void showImage(final int pos) {
        // The Image is read from the list view on the UI thread before the worker starts, so the
        // worker only uses the captured object.
        final Image selectedImage = (Image) mListView.getItemAtPosition(pos);
        mProgressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                try {
                    String url = "/images/" + selectedImage.getId();
                    Log.i(Util.getTag(getApplicationContext()), "URL: " + url);
                    // Downloads the file to a local URI with a "pdf" extension. A null result
                    // skips the viewer and only dismisses the progress bar below.
                    Uri path = TmsHttpRequest.getFileToUri(getApplicationContext(), url, null, "pdf");
                    if (path != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            mUiHandler.post(new DismissProgressBarRunnable());
                            // The chooser lists every app that can view application/pdf. The
                            // dismissal is posted first, so the bar clears even if no viewer is
                            // found.
                            startActivity(Intent.createChooser(intent, "Select a PDF Viewer"));
                        } catch (ActivityNotFoundException e) {
                            // The toast is posted to the UI thread, because this catch runs on the
                            // worker thread.
                            mUiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                        "Unable to find pdf reader. Please install one from the marketplace.",
                                        Toast.LENGTH_SHORT).show();
                                }
                            }, 500);
                            Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
                        }
                    }

                } catch(Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to get image", ex);
                }

                // Dismiss progress bar.
                mUiHandler.post(new DismissProgressBarRunnable());
            }
        };
        t.start();
    }

    /**
     * Custom image adapter to hold the listview data.
     */
    static class ImageAdapter extends BaseAdapter {
        /**
         * Kept so that getView can get a LayoutInflater from it.
         */
        Context context;
        List<Image> images;

        public ImageAdapter(Context context, List<Image> images) {
            this.context = context;
            this.images = images;
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int i) {
            return images.get(i);
        }

        public long getItemId(int i) {
            // The row position doubles as the item id, so ids are stable only while the list is
            // unchanged.
            return i;
        }

        public View getView(int i, View convertView, ViewGroup parent) {
            Image image = images.get(i);
            ViewHolder holder;

            // A row view is inflated only when no recycled view is offered. Its ViewHolder is
            // stored in the view's tag and reused on later calls.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.generic_listrow, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row text is whatever Image.toString() returns.
            holder.tvText.setText(image.toString());
            return convertView;
        }

        static public class ViewHolder {
            @Bind(R.id.listText) TextView tvText;

            public ViewHolder(View convertView) {
                // Binds tvText from this row view using the holder's view binder.
                ButterKnife.bind(this, convertView);
            }
        }
    }

    /**
     * Runnable that dismisses the progress bar.
     */
    private class DismissProgressBarRunnable implements Runnable {
        /**
         * Changes a view, so it must run on the UI thread; every use in this class posts it
         * through mUiHandler.
         */
        public void run() {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
