/*
 * Shows one carrier-driver mobile message read-only, or composes and sends a new one, depending on
 * the mode passed in the launching Intent. onCreate reads the message row, mode, one-man-band flag
 * and movement row, then calls setupDisplay for mode 2 or setupAdd for mode 0. In display mode
 * GetThumbnailTask fills in the attachment size, name, type and thumbnail, and tapping the
 * attachment opens it as a link or through downloadFile. In add mode the attachment dialog starts
 * camera or picker activities, onActivityResult encodes the chosen file into mEncodedFile, and the
 * Send menu item runs SendMessageTask, which posts the XML from getXmlData. The static MODE field
 * is shared state read by onCreate, the menu, getXmlData and the send task.
 */
package com.tms.android.mobilemessage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tms.android.R;
import com.tms.android.carrierdrivers.LmeCarrierDriverActivity;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the carrier-driver base activity, which supplies mProgressBar, getBestLocation and the
 * three-argument setContentView used here.
 */
public class MobileMessageDetailActivity extends LmeCarrierDriverActivity {
    /**
     * CAPTURE_IMAGE, SELECT_IMAGE and SELECT_FILE are request codes that onActivityResult matches.
     * MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO are only passed to getOutputMediaFile, so SELECT_FILE
     * and MEDIA_TYPE_VIDEO can share the value 2 without clashing.
     */
    public static final int CAPTURE_IMAGE = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int SELECT_FILE = 2;
    public static final int SELECT_IMAGE = 1;

    /**
     * Passed as the third argument to the base class setContentView in onCreate.
     */
    public final String functionalArea = "D";

    /**
     * These fields are package-private and annotated so that the generated ViewBinder can assign
     * them during ButterKnife.bind in onCreate.
     */
    @Bind(R.id.enteredBy)
    CustomEdit editEnteredBy;
    @Bind(R.id.createdDate)
    CustomDateEdit editCreatedDate;
    @Bind(R.id.alertText)
    CustomEdit editMessage;
    @Bind(R.id.loading)
    ProgressBar attachmentLoadingProgress;
    @Bind(R.id.addAttachment)
    Button addAttachment;
    @Bind(R.id.attachmentName)
    TextView tvAttachmentName;
    @Bind(R.id.attachmentSize)
    TextView tvAttachmentSize;
    @Bind(R.id.attachmentType)
    TextView tvAttachmentType;
    @Bind(R.id.attachmentThumb)
    ImageView attachmentThumb;
    @Bind(R.id.lblAttachment)
    TextView tvAttachmentHeader;
    @Bind(R.id.layoutCommentAttachment)
    RelativeLayout layoutAttachment;
    @Bind(R.id.layoutCommentText)
    RelativeLayout layoutText;

    /**
     * Created while the activity is being constructed on the main thread, so runnables posted from
     * the download thread and the send task run on the UI thread, where dialogs may be dismissed.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Only one progress dialog is tracked at a time. downloadFile and SendMessageTask each
     * overwrite it, and the dismiss runnables close whichever dialog was stored last.
     */
    private ProgressDialog mProgressDialog;
    private Dialog mDialog;
    /**
     * Target file for the camera capture. It is saved in onSaveInstanceState, so if the activity
     * is recreated while the camera app is open, onActivityResult can still encode the captured
     * image.
     */
    private Uri mImageUri;

    // 0 = add, 1 = edit, 2 = display
    static int MODE;
    /**
     * Stays null until onActivityResult encodes a chosen file. getXmlData adds the attachment
     * attributes only when it is non-null.
     */
    private String mEncodedFile;
    /**
     * The message row shown in display mode, taken from the "message" extra. Its posted_by,
     * posted_date, comments, attach_filename and id columns are read.
     */
    private TableRow mMessage;
    /**
     * The movement row from the "data" extra. It is used as the current move only in one-man-band
     * mode.
     */
    private RowMovement mMoveRow;
    /**
     * Chooses where identity comes from: the movement row and current user when true, the current
     * PIN when false. This covers the entered-by text, the carrier id and the thumbnail auth
     * token.
     */
    private boolean mOneManBand_flag;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The content view must be set and bound before any field below is touched, because the
        // bound fields are null until ButterKnife.bind runs.
        super.onCreate(savedInstance);
        setContentView(R.layout.rapid_alert_carrierdriver, false, functionalArea);
        ButterKnife.bind(this);
        if (savedInstance != null) {
            mImageUri = savedInstance.getParcelable("imageUri");
        }

        Intent i = getIntent();
        // The launching Intent must carry extras, since getExtras() is dereferenced directly.
        mMessage = (TableRow) i.getExtras().getSerializable("message");
        // Defaults to 2 (display) when no mode is given. Mode 1 matches neither branch below, so
        // neither setup method runs for it.
        MODE = i.getIntExtra("mode", 2);
        mOneManBand_flag = i.getBooleanExtra("oneManBand_flag", false);
        mMoveRow = (RowMovement) i.getSerializableExtra("data");

        attachmentLoadingProgress.setVisibility(View.GONE);
        // mProgressBar belongs to the base class. The thumbnail loader's listener turns it on and
        // off later.
        mProgressBar.setVisibility(View.GONE);

        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 0) {
            setupAdd();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera output Uri so that the savedInstance branch in onCreate can restore
        // it.
        outState.putParcelable("imageUri", mImageUri);
    }

    /**
     * Puts all three fields in display mode and fills them from the message row. The attachment
     * section is shown only when attach_filename is non-empty, in which case both the attachment
     * row and the text row open the file and GetThumbnailTask is started with the message id.
     * Otherwise the attachment header and row are hidden.
     */
    private void setupDisplay() {
        editEnteredBy.setDisplayMode();
        editCreatedDate.setDisplayMode();
        editMessage.setDisplayMode();
        editEnteredBy.setText(mMessage.getString("posted_by"));
        editCreatedDate.setText(mMessage.getDateTimeAsString("posted_date"));
        editMessage.setText(mMessage.getString("comments"));

        tvAttachmentName.setSingleLine();
        tvAttachmentName.setEllipsize(TextUtils.TruncateAt.END);
        addAttachment.setVisibility(View.GONE);
        if (!Util.isEmptyString(mMessage.getString("attach_filename"))) {
            tvAttachmentHeader.setVisibility(View.VISIBLE);
            layoutAttachment.setVisibility(View.VISIBLE);
            layoutAttachment.setEnabled(true);
            layoutAttachment.setOnClickListener(new GetFileListener());
            layoutText.setOnClickListener(new GetFileListener());
            new GetThumbnailTask().execute(mMessage.getString("id"));
        } else {
            tvAttachmentHeader.setVisibility(View.GONE);
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares a new message. The entered-by field is hidden but still filled, the created date
     * shows the current time formatted by DataFormatter, and only the message text is editable.
     * The attachment row stays hidden and the add button opens the selection dialog.
     */
    private void setupAdd() {
        editEnteredBy.setVisibility(View.GONE);
        editCreatedDate.setDisplayMode();
        editMessage.setEditMode();

        if (mOneManBand_flag) {
            // One-man band
            editEnteredBy.setText(mMoveRow.getString("override_driver_id"));
        } else {
            editEnteredBy.setText(PINUtil.getCarrierDriverIDForPIN(PINUtil.getCurrentPIN()));
        }

        editCreatedDate.setText(DataFormatter.DATETIME_OUT_FORMATTER.format(new Date()));

        layoutAttachment.setVisibility(View.GONE);
        addAttachment.setVisibility(View.VISIBLE);
        addAttachment.setOnClickListener(new SelectNewFileListener());
    }

    /**
     * Fetches an attachment on a worker thread and opens it with whatever app handles its type.
     * The file extension from fileName decides both the local file's extension and the MIME type
     * of the ACTION_VIEW intent. The progress dialog is shown before the thread starts and is
     * dismissed through mUiHandler.
     */
    private void downloadFile(final String fileName, String commentId) {
        final String ext = FileUtil.getExtension(fileName);
        final Context ctx = getApplicationContext();
        Log.i(Util.getTag(getApplicationContext()), "File ext: " + ext);

        // Add in the URL to the document that should be displayed
        try {
            // If encoding throws, the catch leaves commentId as it was and the raw id is used in
            // the path.
            commentId = URLEncoder.encode(commentId, "UTF-8");

        } catch (Exception e) {
            // Do nothing, we can survive if id is not safe for URLs
        }

        String baseUrl = TmsHttpRequest.getBaseUrl(getApplicationContext());
        // Only this relative path is passed to getFileToUri. baseUrl is used just for the log
        // line.
        final String fileUrl1 = "/carrierDriver/mobileMessage/" + commentId + "/attachment";

        // Show a progress dialog to the user
        mProgressDialog = ProgressDialog.show(this, "",
                "Getting attachment...", true);

        Log.i(Util.getTag(ctx), baseUrl + fileUrl1);
        Thread t = new Thread() {
            @Override
            public void run() {

                // Stays null when the download throws, which skips the viewer launch below while
                // still dismissing the dialog.
                Uri path = null;
                try {
                    // Download and store in local storage
                    path = TmsHttpRequest.getFileToUri(ctx, fileUrl1, null, ext);

                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get file: " + fileUrl1, e);
                    Util.showDialogError(ctx, "Unable to get attachment.");
                }

                if (path != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, FileUtil.getIntentType(ext));
                    // FLAG_ACTIVITY_CLEAR_TOP is applied to the viewer intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {
                        mUiHandler.post(new DismissProgressDialog());
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        // Happens when no installed app accepts this MIME type. It is only logged,
                        // so the user sees the dialog close with nothing opened.
                        Log.i(Util.getTag(ctx), "Cannot find activity to read the " + ext + "!");

                    } catch (Exception ex) {
                        Log.e(Util.getTag(), "Could not download file: ", ex);
                    }
                }
                // Dismiss prog dialog
                mUiHandler.post(new DismissProgressDialog());
            }
        };

        t.start();
    }

    /**
     * Builds a cancelable dialog with three sources. Each source starts an activity for a result
     * with its own request code, and onActivityResult dismisses the dialog on success. The capture
     * button is hidden on devices without a camera feature.
     */
    private void selectAttachment() {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.attachment_dialog);
        mDialog.setTitle("Select an Attachment");
        mDialog.setCancelable(true);

        Button btnCaptureImage = (Button) mDialog.findViewById(R.id.btnCaptureImage);
        Button btnSelectImage = (Button) mDialog.findViewById(R.id.btnSelectImage);
        Button btnSelectFile = (Button) mDialog.findViewById(R.id.btnSelectFile);

        if (!this.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            btnCaptureImage.setVisibility(View.GONE);
        } else {
            btnCaptureImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Even with a camera present, capture only starts when some activity resolves
                    // ACTION_IMAGE_CAPTURE. mImageUri is set just before launch so
                    // onActivityResult can find the saved image.
                    if (Util.isIntentAvailable(MobileMessageDetailActivity.this,
                            MediaStore.ACTION_IMAGE_CAPTURE)) {
                        Intent i = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        mImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(i,
                                CAPTURE_IMAGE);
                    }
                }
            });
        }

        btnSelectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Accepts any image type, shown through a chooser. The result comes back as
                // SELECT_IMAGE.
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(i, "Select Picture"),
                        SELECT_IMAGE);
            }
        });

        btnSelectFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // CATEGORY_OPENABLE limits results to content that can be opened as a stream. The
                // type filter admits only text/csv files.
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("text/csv");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(i, "Select a file to upload"),
                        SELECT_FILE);
            }
        });
        mDialog.show();
    }

    /**
     * Create a file Uri for saving an image or video
     */
    private static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a File for saving an image or video
     */
    @SuppressLint("SimpleDateFormat")
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Util.getTag());
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the directory under the public Pictures folder, named by
            // Util.getTag(), cannot be created.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(Util.getTag(), "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        // The name is IMG_ or VID_ followed by the time in yyyyMMdd_HHmmss and an extension.
        // Because the timestamp has one-second resolution, two captures in the same second get the
        // same path. Any other type returns null.
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including canceled ones, so the add button is shown and the
        // attachment row hidden again before the request code is checked.
        addAttachment.setVisibility(View.VISIBLE);
        layoutAttachment.setVisibility(View.GONE);

        // A canceled or failed result leaves mEncodedFile and the button text as they were, so an
        // earlier attachment remains selected.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE :
                    mEncodedFile = ImageUtil.encodeImage(mImageUri.toString(), this);
                    // The button text holds the chosen path. getXmlData later reads it back and
                    // takes the last path segment as attach_filename.
                    addAttachment.setText(mImageUri.getPath());
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;

                case SELECT_IMAGE :
                    // Picked images are encoded from the content Uri, while the button shows the
                    // file-system path resolved through the content resolver.
                    mEncodedFile = ImageUtil.encodeImage(data.getData().toString(), this);
                    addAttachment.setText(ImageUtil.getSelectedImagePath(
                            getContentResolver(), data.getData()));
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;

                case SELECT_FILE :
                    // Uses encodeFile rather than encodeImage, since the picker here returns a CSV
                    // rather than an image.
                    mEncodedFile = ImageUtil.encodeFile(data.getData().toString(), this);
                    addAttachment.setText(ImageUtil.getFilePath(getContentResolver(),
                            data.getData()));
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only add mode gets a menu. Because of this, sendMessage and SendMessageTask are
        // reachable only when MODE is 0.
        if (MODE == 0) {
            getMenuInflater().inflate(R.menu.send_cancel_delete, menu);

            for (int x = 0; x < menu.size(); x++) {
                MenuItem item = menu.getItem(x);
                // The shared menu resource also contains a delete item, which is hidden here.
                if (item.getItemId() == R.id.menu_delete) {
                    item.setVisible(false);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel :
                // Closes the activity without setting a result.
                finish();
                break;

            case R.id.menu_send :
                sendMessage();
                break;
        }

        return true;
    }

    private void sendMessage() {
        // An empty message is rejected with a toast, and no request is made.
        if (Util.isEmptyString(editMessage.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Comment text is required to create this " +
                    "comment.", Toast.LENGTH_SHORT).show();
        } else {
            new SendMessageTask().execute();
        }
    }

    /**
     * Builds XML 'stub' to allow the client to send a comment or attachment via the general
     * comment and attachment XML service.
     *
     * @return XML string in the correct format
     */
    private String getXmlData(String text) {
        // Returns one self-closing order_post_hist element as a string, or null when no current
        // move can be found; SendMessageTask checks for that null. Text values are XML-escaped,
        // and the location and attachment attributes are added only when available.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String currentCarrierID;
        RowMovement currentMove;
        if (mOneManBand_flag) {
            currentMove = mMoveRow;
            currentCarrierID = RowUsers.getCurrentUser().getTypeMasterCode();
        } else {
            // Outside one-man-band mode, both the move and the carrier id come from the current
            // PIN. The carrier id is read from the preference key "<PIN>.payee_id" and falls back
            // to "MISSING".
            currentMove = PINUtil.getMoveForPIN(PINUtil.getCurrentPIN());
            currentCarrierID = prefs.getString(PINUtil.getCurrentPIN() + ".payee_id",
                    "MISSING");
        }

        if (currentMove == null) {
            Log.e(Util.getTag(), "getXmlData", new IllegalArgumentException(
                    "Cannot have null move when creating mobile message"));
            return null;
        }

        // The first order on the movement becomes order_id.
        String currentOrderID = currentMove.getFirstOrderId();

        StringBuilder builder = new StringBuilder("<order_post_hist ");
        // Neither pattern has a 0 before the decimal point, so values between -1 and 1 lose the
        // leading zero: 0.5 gives ".5000000" and -0.25 gives "-.2500000". Latitude and longitude
        // keep seven decimals and accuracy keeps three, always using a dot as the separator.
        DecimalFormat f = new DecimalFormat("##.0000000", new DecimalFormatSymbols(Locale.US));
        DecimalFormat accF = new DecimalFormat("######.000", new DecimalFormatSymbols(Locale.US));

        // Setting the comment id to the id of the mobile message record
        if(MODE == 1) {
            builder.append("id=\"").append(mMessage.getString("id")).append("\" ");
        }

        // Comment text.
        // Must do a little XML tag cleanup here.
        builder.append("comments=\"")
                .append(text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                .append("\" ");
        builder.append("carrier_id=\"").append(currentCarrierID).append("\" ");
        // The movement id fills both movement_id and parent_row_id.
        builder.append("movement_id=\"").append(currentMove.getString("id")).append("\" ");
        builder.append("order_id=\"").append(currentOrderID).append("\" ");
        builder.append("parent_row_id=\"").append(currentMove.getString("id")).append("\" ");
        builder.append("posted_type=\"").append("CRDRVMSG").append("\" ");

        // reason_code is always sent empty and system_added is always N.
        builder.append("reason_code=\"").append("").append("\" ");
        builder.append("system_added=\"").append("N").append("\" ");

        // Xtra (geo/gps) stuff
        Location location = getBestLocation();

        // When getBestLocation returns null, all three location attributes are left out.
        if (null != location) {
            builder.append("latitude=\"").append(f.format(location.getLatitude())).append("\" ");
            builder.append("longitude=\"").append(f.format(location.getLongitude())).append("\" ");
            // Accuracy is formatted with three decimals, so 12.5 becomes 12.500.
            builder.append("gps_accuracy=\"").append(accF.format(location.getAccuracy()))
                    .append("\" ");
        }

        // Encoded attachment stuff
        if (null != mEncodedFile) {
            // Added only after onActivityResult has encoded a file.
            builder.append("attachment=\"").append(mEncodedFile).append("\" ");

            // Get file name
            String fullFilePath = addAttachment.getText().toString();
            // File.getName keeps only the last path segment of the button text, so /a/b/IMG_x.jpg
            // gives IMG_x.jpg, which is then escaped the same way as the comment text.
            File file = new File(fullFilePath);
            builder.append("attach_filename=\"").append(file.getName().replace("&", "&amp;")
                    .replace("\"", "&quot;").replace("<", "&lt;")).append("\" ");
        }

        builder.append("/>");

        return builder.toString();
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and formats it with two decimals. For
     * example, 1536 bytes gives 1.50KB, while exactly 1024 gives 1024.00B because 1.0 is not above
     * 1. The pattern uses the default locale, so the decimal separator may be a comma.
     */
    private String getSize(long size) {
        String hrSize = null;

        double kb = size / 1024.0;
        double mb = size / (1024.0 * 1024.0);
        double gb = size / (1024.0 * 1024.0 * 1024.0);

        DecimalFormat dec = new DecimalFormat("0.00");

        if (gb > 1) {
            hrSize = dec.format(gb).concat("GB");
        } else if (mb > 1) {
            hrSize = dec.format(mb).concat("MB");
        } else if (kb > 1) {
            hrSize = dec.format(kb).concat("KB");
        } else {
            hrSize = dec.format(size).concat("B");
        }

        return hrSize;
    }

    /**
     * Click handler for the add button in add mode.
     */
    private class SelectNewFileListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectAttachment();
        }
    }

    /**
     * attach_filename doubles as a link. A value that starts with http and that URLUtil accepts
     * opens in a browser-type viewer, and anything else is downloaded through downloadFile using
     * the message id.
     */
    private class GetFileListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!Util.isEmptyString(mMessage.getString("attach_filename"))) {
                String url = mMessage.getString("attach_filename");

                if (url.startsWith("http") && URLUtil.isValidUrl(url)) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "No application found to open this link", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    downloadFile(url, mMessage.getString("id"));
                }
            }
        }
    }

    /**
     * doInBackground builds the attachment URL and reads the attachment's size from its download's
     * Content-Length. The image itself is fetched by ImageLoader in onPostExecute.
     */
    private class GetThumbnailTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes background writes
         * visible to onPostExecute. It stays 0 when the size request throws.
         */
        private long mSize;

        @Override
        protected String doInBackground(String... params) {
            String file = null;
            String commentID = params[0];

            // Add in the URL to the document that should be displayed
            try {
                // If encoding throws, the raw id is used in the path.
                commentID = URLEncoder.encode(commentID, "UTF-8");

            } catch (Exception e) {
                // Do nothing, we can survive if id is not safe for URLs
            }

            String baseUrl = TmsHttpRequest.getBaseUrl(getApplicationContext());
            String attachUrl = "/carrierDriver/mobileMessage/" + commentID + "/attachment";
            // The full URL is assigned before the size request, so it is returned even when that
            // request fails, and the thumbnail is still attempted.
            file = baseUrl + attachUrl;
            try {
                // This GET is used only to read the Content-Length header, and the connection is
                // closed right afterwards.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), attachUrl, null);
                mSize = request.contentLength();
                request.disconnect();
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "GetThumbnailTask: Unable to get the attachment's size", e);
            }

            return file;
        }

        @Override
        protected void onPostExecute(String file) {
            if (null != file) {
                tvAttachmentSize.setText(getSize(mSize));

                String attachFilename = mMessage.getString("attach_filename");

                // Splits the file name at its last dot. For example, report.pdf gives index 6,
                // name report and type PDF. A name with no dot uses its full length as the index,
                // so the whole name is shown and no type is set.
                int index = attachFilename.lastIndexOf('.');

                if (-1 == index) {
                    index = attachFilename.length();
                }

                Log.d(Util.getTag(getApplicationContext()), "attachFilename:" + attachFilename);
                Log.d(Util.getTag(getApplicationContext()), "index:" + index);
                // The name label is left unset when the part before the dot is the text null,
                // ignoring case.
                if (!attachFilename.substring(0, index).equalsIgnoreCase("null")) {
                    tvAttachmentName.setText(attachFilename.substring(0,
                            index));
                }
                // The type is set only when at least one character follows the dot. A name ending
                // in a dot, such as file., gets no type.
                if (index < attachFilename.length() - 1) {
                    tvAttachmentType.setText(attachFilename.substring(
                            index + 1).toUpperCase());
                }

                // Builds request headers and hands them to the image loader as the downloader's
                // extra. The token comes from the device id in one-man-band mode, and from the
                // current PIN otherwise.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "image/*");

                if (mOneManBand_flag) {
                    headers.put(
                            "Authorization",
                            "Token "
                                    + Util.getDeviceId(MobileMessageDetailActivity.this
                                    .getApplicationContext()));
                } else {
                    headers.put(
                            "Authorization",
                            "Token "
                                    + PINUtil.getAuthTokenForPIN(PINUtil
                                    .getCurrentPIN()));
                }
                headers.put("User-Agent",
                        TmsHttpRequest.getUserAgent(getApplicationContext()));

                ImageLoader imageLoader = ImageLoader.getInstance();
                // Nothing else in the app configures the loader, and it refuses to work unconfigured.
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                }
                // NONE_SAFE scaling, a memory cache, EXIF orientation and RGB_565, which stores 2
                // bytes per pixel, are used for the thumbnail.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.NONE_SAFE)
                        .extraForDownloader(headers).cacheInMemory(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                imageLoader.displayImage(file, attachmentThumb, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                // The base-class progress bar is shown while the thumbnail loads.
                                // It is hidden again on both failure and completion.
                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(
                                    String imageUri, View view,
                                    FailReason failReason) {
                                // Maps each failure type to a short toast message.
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                Toast.makeText(view.getContext(), message,
                                        Toast.LENGTH_SHORT).show();

                                mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(
                                    String imageUri, View view,
                                    Bitmap loadedImage) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Sends a new message. onPreExecute reads the text field and builds the XML on the UI thread,
     * and doInBackground performs the request. errorMessage stays empty on success, and
     * onPostExecute uses it to decide whether to show an error dialog.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, Void> {
        String text;
        String xmlData;
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            text = editMessage.getText().toString();
            xmlData = getXmlData(text);
            Log.d(Util.getTag(), "SendMessageTask: " + xmlData);

            mProgressDialog = ProgressDialog.show(MobileMessageDetailActivity.this, "",
                    "Sending message...", true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpRequest req = null;

            // A null from getXmlData means no move was found, so nothing is sent.
            if (xmlData == null) {
                errorMessage = "Unable to send mobile message: no movement found for the current PIN.";
                return null;
            }

            try {
                if (MODE == 0) {
                    // The XML is sent as the body of a PUT to the send endpoint.
                    req = TmsHttpRequest.put(getApplicationContext(),
                            "/carrierDriver/mobileMessage/send", xmlData);
                }

                // Any status below 400 counts as success. SendHandlerRunnable is posted so the
                // activity finishes on the UI thread.
                if (req.code() < 400) {
                    // We're good to go
                    mUiHandler.post(new SendHandlerRunnable());
                } else {
                    String body = req.body();
                    Log.d(Util.getTag(), "doInBackground: body: [" + body + "]");
                    // The error text includes the status code, the reason phrase and the response
                    // body, separated by a blank line.
                    errorMessage = "Unable to send mobile message: HTTP " + req.code() + ": " +
                            req.message() + "\n\n" + body;
                }

            } catch (Exception e) {
                Log.e(Util.getTag(), "SendMessageTask: Unable to create mobile message", e);
                errorMessage = "Error creating mobile message: [" + e.getMessage() + "]";

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Posted on every outcome. On success it runs after SendHandlerRunnable has already
            // closed the dialog and finished the activity.
            mUiHandler.post(new DismissProgressDialogRunnable());
            if (!errorMessage.isEmpty()) {
                Util.showDialogError(MobileMessageDetailActivity.this, errorMessage);
            }
        }
    }

    /**
     * Closes the send progress dialog.
     */
    private class DismissProgressDialogRunnable implements Runnable {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    }

    /**
     * On a successful send, closes the dialog, returns RESULT_OK to the caller and ends the
     * activity.
     */
    private class SendHandlerRunnable implements Runnable {
        @Override
        public void run() {
            mProgressDialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Closes the download progress dialog. It is posted from downloadFile's worker thread.
     */
    private class DismissProgressDialog implements Runnable {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    }
}
