/*
 * Shows, creates or edits one comment belonging to a parent record, together with an optional file
 * attachment. onCreate reads the comment, the parent and the mode from the launching intent,
 * starts loading comment types into the spinner, and then sets the form up for the mode. The
 * static MODE field chooses the behavior of the menu, the cancel handling and the save request,
 * and changeEditMode and the edit menu item change it. An attachment picked through
 * selectAttachment comes back in onActivityResult as an encoded string, which getXmlData adds to
 * the XML that CreateCommentTask sends. In display mode GetThumbnailTask fills in the attachment
 * panel, and tapping the panel either opens a link or runs DownloadFileTask; all three
 * dialog-showing tasks share mProgressDialog.
 */
package com.tms.android.general;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Commentable;
import com.tms.android.lib.models.RowComment;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CommentTypeParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentActivity extends LmeActivity {

  // 0 = add, 1 = edit, 2 = display
  static int MODE;

  /**
   * The ButterKnife binder assigns these fields during ButterKnife.bind(this) in onCreate. They
   * are package-private because the binder writes them directly, and they stay null until that
   * call has run.
   */
  @Bind(R.id.enteredBy) CustomEdit editEnteredBy;
  @Bind(R.id.enteredDate) CustomDateEdit editEnteredDate;

  @Bind(R.id.commentType) Spinner spinType;
  @Bind(R.id.addAttachment) Button addAttachment;
  @Bind(R.id.layoutCommentAttachment) RelativeLayout layoutAttachment;
  @Bind(R.id.layoutCommentText) RelativeLayout layoutText;
  @Bind(R.id.attachmentName) TextView tvAttachmentName;
  @Bind(R.id.attachmentSize) TextView tvAttachmentSize;
  @Bind(R.id.attachmentType) TextView tvAttachmentType;
  @Bind(R.id.attachmentThumb) ImageView attachmentThumb;
  @Bind(R.id.commentsText) CustomEdit editComments;
  @Bind(R.id.loading) ProgressBar imageProgress;

  /**
   * Shared by the three tasks that show a progress dialog: each task overwrites it in onPreExecute
   * and dismisses it in onPostExecute.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Request codes for startActivityForResult; onActivityResult switches on them to choose how the
   * returned content is encoded.
   */
  public static final int SELECT_IMAGE = 1;
  public static final int SELECT_FILE = 2;
  public static final int CAPTURE_IMAGE = 0;
  /**
   * Passed to getOutputMediaFile, which picks the file prefix and extension from it; any other
   * value yields no file.
   */
  public static final int MEDIA_TYPE_IMAGE = 1;
  public static final int MEDIA_TYPE_VIDEO = 2;
  /**
   * Target file handed to the camera app. onActivityResult reads the captured image from this URI
   * rather than from the result intent, so the URI is kept across recreation through
   * onSaveInstanceState.
   */
  private Uri mImageUri;
  private Dialog mDialog;
  private ArrayAdapter<TableRow> mCommentTypeAdapter;
  /**
   * Comment from the "comment" extra. hasChanged and the edit menu item check it for null before
   * using it.
   */
  private RowComment mRowComment;
  /**
   * Currently chosen comment type row. TypeSelectedListener, GetCommentTypesTask and the discard
   * path of cancelEdit set it, and its "id" becomes comment_type_id in getXmlData.
   */
  private TableRow mTypeTableRow;
  /**
   * Encoded attachment from ImageUtil. A non-null value means an attachment is waiting to be sent:
   * hasChanged treats it as a change and getXmlData adds it to the XML.
   */
  private String mEncodedFile;
  private String mParentRowId;
  private String mParentRowType;
  private static final String KEY_COMMENT = "COMMENT";
  private static final String KEY_TYPE = "TYPE";
  private static final String KEY_ENCODED_FILE = "ENCFILE";
  private static final String KEY_IMAGE_URI = "URI";
  private static final String KEY_PARENTROW_ID = "PARENTID";
  private static final String KEY_PARENTROW_TYPE = "PARENTTYPE";
  private static final String KEY_TYPESPIN_POS = "TYPESPIN_POS";
  private static final String KEY_MODE = "MODE";
  private static final String KEY_COMMENT_TEXT = "COMMENT_TEXT";
  /**
   * Spinner position restored from saved state; -1 means nothing was restored. GetCommentTypesTask
   * applies it after refilling the adapter.
   */
  private int mRestoredTypePos = -1;
  private String functionalArea;

  @Override protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);

    setContentView(R.layout.activity_comment, Boolean.FALSE);

    ButterKnife.bind(this);

    // The launching intent must carry extras and a "commentable" extra; the parent's id and row
    // type are copied out because they are sent with the comment.
    mRowComment = (RowComment) getIntent().getExtras().getSerializable("comment");
    Commentable c = (Commentable) getIntent().getSerializableExtra("commentable");
    mParentRowId = c.getId();

    mParentRowType = c.getCommentRowType();

    // Falls back to "U" when the extra is absent; the value only chooses the app bar color here.
    functionalArea = getIntent().getExtras().getString("functionalArea", "U");
    setAppBarColorForFunctionalArea(functionalArea);

    // A recreated activity takes its mode from saved state and a new one takes it from the "mode"
    // extra; both default to 2, display.
    MODE = savedInstance != null ? savedInstance.getInt(KEY_MODE, 2)
        : getIntent().getIntExtra("mode", 2);

    mCommentTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
    mCommentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // The listener is attached before any types exist, so every later selection, including the
    // ones GetCommentTypesTask makes, updates mTypeTableRow.
    spinType.setAdapter(mCommentTypeAdapter);
    spinType.setOnItemSelectedListener(new TypeSelectedListener());
    if (mTypeTableRow == null) {
      // Loading runs asynchronously; the spinner stays empty until
      // GetCommentTypesTask.onPostExecute fills it.
      getCommentTypes();
    } else {
      mCommentTypeAdapter.clear();
      mCommentTypeAdapter.add(mTypeTableRow);
    }

    // The explanation dialog appears when the camera permission is missing or when
    // onRequestPermissionsResult has stored a camera denial. Its button requests the permission,
    // and a denial then closes the activity.
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED || Util.isCameraPermissionDenyFlagSet(this)) {

      String appName = getResources().getString(R.string.app_name);
      String message = appName
          + " uses your camera when you choose to upload a new photo to your server.\n\nTo enable photo capture, turn on camera permissions in your phone's settings for this app.";

      Util.showDialogInfo(this, message, new DialogInterface.OnClickListener() {

        @Override public void onClick(DialogInterface dialog, int which) {
          ActivityCompat.requestPermissions(CommentActivity.this,
              new String[] { android.Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMS);
        }
      });
    }

    // This dialog appears only when both storage permissions are missing or a storage denial was
    // stored; with either of the two granted and no stored denial, nothing is shown.
    if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED)
        || Util.isStoragePermissionDenyFlagSet(this)) {

      String appName = getResources().getString(R.string.app_name);
      String message =
          appName
              + " temporarily uses your phone's storage when we process photos from your camera.\n\nTo enable photo capture, turn on storage permissions in your phone's settings for this app.";

      Util.showDialogInfo(this, message, new DialogInterface.OnClickListener() {

        @Override public void onClick(DialogInterface dialog, int which) {
          ActivityCompat.requestPermissions(CommentActivity.this,
              new String[] {
                  android.Manifest.permission.READ_EXTERNAL_STORAGE,
                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
              REQUEST_EXTERNAL_STORAGE_PERMS);
        }
      });
    }

    // Edit mode is set up here only when the activity is recreated. Otherwise it is entered from
    // display mode through the edit menu item.
    if (MODE == 2) {
      setupDisplay();
    } else if (MODE == 0) {
      setupAdd();
    } else if (MODE == 1 && savedInstance != null) {
      setupDisplay();
      changeEditMode(true);
      // Runs after setupDisplay has written the stored comment text, so the text typed before
      // recreation replaces it.
      editComments.setText(savedInstance.getString(KEY_COMMENT_TEXT));
    }
  }

  private static final int REQUEST_EXTERNAL_STORAGE_PERMS = 0;
  private static final int REQUEST_CAMERA_PERMS = 1;

  /**
   * Each request type clears its stored denial flag when granted. A denial sets the flag and
   * finishes the activity, which makes onCreate show the explanation dialog again on the next
   * launch.
   */
  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    boolean allPermsGranted = true;
    // Any single denied entry makes the result a denial: storage results [GRANTED, DENIED] give
    // false. An empty result array leaves the flag true.
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        allPermsGranted = false;
      }
    }

    if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMS) {
      if (allPermsGranted) {
        Util.clearStoragePermissionDenyFlag(this);
      } else {
        Util.setStoragePermissionDenyFlag(this);
        finish();
      }
    }

    if (requestCode == REQUEST_CAMERA_PERMS) {
      if (allPermsGranted) {
        Util.clearCameraPermissionDenyFlag(this);
      } else {
        Util.setCameraPermissionDenyFlag(this);
        finish();
      }
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Everything written here is read back in onRestoreInstanceState, except the mode and the
    // comment text, which onCreate reads. META is saved because static fields do not survive the
    // process being killed.
    outState.putSerializable(KEY_TYPE, mTypeTableRow);
    outState.putSerializable(KEY_COMMENT, mRowComment);
    outState.putString(KEY_ENCODED_FILE, mEncodedFile);
    // The URI is written only when a capture was started; onRestoreInstanceState reads a missing
    // key as "".
    if (mImageUri != null) outState.putString(KEY_IMAGE_URI, mImageUri.toString());
    outState.putString(KEY_PARENTROW_ID, mParentRowId);
    outState.putString(KEY_PARENTROW_TYPE, mParentRowType);
    // The position is saved because the spinner is refilled from the server after recreation, and
    // GetCommentTypesTask reapplies this position.
    outState.putInt(KEY_TYPESPIN_POS, spinType.getSelectedItemPosition());
    outState.putInt(KEY_MODE, MODE);
    outState.putString(KEY_COMMENT_TEXT, editComments.getText().toString());
    outState.putSerializable("meta", ContextWrapper.META);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    mTypeTableRow = (TableRow) savedInstanceState.getSerializable(KEY_TYPE);
    mRowComment = (RowComment) savedInstanceState.getSerializable(KEY_COMMENT);
    mEncodedFile = savedInstanceState.getString(KEY_ENCODED_FILE);
    String s = savedInstanceState.getString(KEY_IMAGE_URI, "");
    mImageUri = Uri.parse(s);
    mParentRowId = savedInstanceState.getString(KEY_PARENTROW_ID);
    mParentRowType = savedInstanceState.getString(KEY_PARENTROW_TYPE);
    // Used once the types have reloaded; see GetCommentTypesTask.onPostExecute.
    mRestoredTypePos = savedInstanceState.getInt(KEY_TYPESPIN_POS);

    // Restores the shared metadata and, if it is unset, the application context, then restores the
    // current user from the metadata's child rows for the code that reads
    // RowUsers.getCurrentUser().
    ContextWrapper.META = (RowMetaData) savedInstanceState.getSerializable("meta");
    if (ContextWrapper.CONTEXT == null) {
      ContextWrapper.CONTEXT = getApplicationContext();
    }
    if (ContextWrapper.META.getChildRows().containsKey("currentUser")) {
      RowUsers.setCurrentUser((RowUsers) ContextWrapper.META.getChildRows().get("currentUser"));
    }
  }

  /**
   * Switches entered-by, entered-date, type, attachment panel and comment text together. The
   * add-attachment button and layoutText are left alone; changeEditMode and setupDisplay handle
   * those.
   */
  private void setFieldsEnabled(boolean enable) {
    if (enable) {
      editEnteredBy.setEditMode();
      editEnteredDate.setEditMode();
      spinType.setEnabled(Boolean.TRUE);
      layoutAttachment.setEnabled(Boolean.TRUE);
      editComments.setEditMode();
    } else {
      editEnteredBy.setDisplayMode();
      editEnteredDate.setDisplayMode();
      spinType.setEnabled(Boolean.FALSE);
      layoutAttachment.setEnabled(Boolean.FALSE);
      editComments.setDisplayMode();
    }
  }

  /**
   * Fills the read-only form from mRowComment. When the comment has an attachment filename, the
   * add button is hidden and the attachment panel is shown; tapping the panel or the text area
   * opens the attachment, and GetThumbnailTask is started with the comment id. Without a filename,
   * the add button is shown and the panel is hidden.
   */
  private void setupDisplay() {
    setFieldsEnabled(false);

    editEnteredBy.setText(mRowComment.getString("entered_user_id"));
    editEnteredDate.setText(mRowComment.getDateTimeAsString("entered_date"));
    editComments.setText(mRowComment.getString("comments"));

    tvAttachmentName.setSingleLine();
    tvAttachmentName.setEllipsize(TextUtils.TruncateAt.END);

    if (!Util.isEmptyString(mRowComment.getString("attach_filename"))) {
      addAttachment.setVisibility(View.GONE);
    } else {
      addAttachment.setVisibility(View.VISIBLE);
      layoutAttachment.setVisibility(View.GONE);
    }
    spinType.setEnabled(false);
    if (!Util.isEmptyString(mRowComment.getString("attach_filename"))) {
      layoutAttachment.setVisibility(View.VISIBLE);
      layoutAttachment.setEnabled(Boolean.TRUE);
      layoutAttachment.setOnClickListener(new GetFileListener());
      layoutText.setOnClickListener(new GetFileListener());
      new GetThumbnailTask().execute(mRowComment.getString("id"));
    }
  }

  /**
   * Each threshold must be strictly exceeded. 5,242,880 bytes gives m = 5.0 and "5.00MB"; exactly
   * 1,048,576 bytes gives m = 1.0, which is not above 1, so it falls to "1024.00KB"; 512 bytes
   * gives "0.50KB". DecimalFormat uses the locale's decimal separator.
   */
  private String getSize(long l) {
    double m = (double) l / 1048576.0;
    double g = (double) l / 1073741824.0;
    double t = (double) l / 1099511627776.0;
    String hrSize;

    DecimalFormat dec = new DecimalFormat("0.00");

    if (t > 1) {
      hrSize = dec.format(t).concat("TB");
    } else if (g > 1) {
      hrSize = dec.format(g).concat("GB");
    } else if (m > 1) {
      hrSize = dec.format(m).concat("MB");
    } else {
      hrSize = dec.format(l / 1024.0).concat("KB");
    }
    return hrSize;
  }

  /**
   * Entered-by is the current user's id when one is known, and entered-date is the current time.
   * The attachment panel stays hidden until a file is picked, and the add button opens the
   * attachment chooser.
   */
  private void setupAdd() {
    editEnteredBy.setDisplayMode();
    if (RowUsers.getCurrentUser() != null) {
      editEnteredBy.setText(RowUsers.getCurrentUser().getId());
    }
    editEnteredDate.setDisplayMode();
    editEnteredDate.setText(DataFormatter.DATETIME_OUT_FORMATTER.format(new Date()));
    layoutAttachment.setVisibility(View.GONE);
    addAttachment.setOnClickListener(new SelectNewFileListener());
  }

  /**
   * The extension is passed on so DownloadFileTask can choose a MIME type for the viewer. The
   * comment id is URL-encoded for the path, so id "a b" gives "/comments/a+b/attachment"; if
   * encoding throws, the raw id is used.
   */
  private void downloadFile(String fileName, String commentId) {
    String ext = FileUtil.getExtension(fileName);
    Log.i(Util.getTag(getApplicationContext()), "File ext: " + ext);

    String encodedCommentId;
    try {
      encodedCommentId = URLEncoder.encode(commentId, "UTF-8");
    } catch (Exception e) {
      encodedCommentId = commentId;
    }

    String fileUrl = "/comments/" + encodedCommentId + "/attachment";

    new DownloadFileTask().execute(fileUrl, ext);
  }

  /**
   * Add and edit share this path; CreateCommentTask chooses the create or update endpoint from
   * MODE. An empty text stops the request with a toast.
   */
  private void createComment() {
    if (Util.isEmptyString(editComments.getText().toString())) {
      Toast.makeText(getApplicationContext(), "Comment text is required to create this comment.",
          Toast.LENGTH_SHORT).show();
    } else {
      String text = editComments.getText().toString();
      String data = getXmlData(text);

      Log.d(Util.getTag(getApplicationContext()), data);
      new CreateCommentTask().execute(data);
    }
  }

  /**
   * Builds one self-closing element whose id attribute is present only in edit mode. mTypeTableRow
   * must be non-null here. Example: <comments comment_type_id="3" parent_row_type="X"
   * parent_row_id="42" comments="a &amp; b" />.
   */
  private String getXmlData(String text) {
    StringBuilder sb = new StringBuilder();
    sb.append("<comments ");
    // The id is included only in edit mode, so the server receives the existing comment's id with
    // an update request.
    if (MODE == 1) {
      sb.append("id=\"").append(mRowComment.getString("id")).append("\" ");
    }
    sb.append("comment_type_id=\"").append(mTypeTableRow.getString("id")).append("\" ");
    sb.append("parent_row_type=\"").append(mParentRowType).append("\" ");
    sb.append("parent_row_id=\"").append(mParentRowId).append("\" ");
    // user text is escaped so it stays a single attribute value
    sb.append("comments=\"").append(TextUtils.htmlEncode(text)).append("\" ");
    // An attachment is sent only when one was picked in this session; otherwise the attribute is
    // left out.
    if (mEncodedFile != null) {
      sb.append("attachment=\"").append(mEncodedFile).append("\" ");
    }
    sb.append("/>");
    return sb.toString();
  }

  private void getCommentTypes() {
    new GetCommentTypesTask().execute();
  }

  /**
   * Each button starts a picker with its own request code. onActivityResult handles the result and
   * dismisses mDialog, which is kept in a field for that reason.
   */
  private void selectAttachment() {
    mDialog = new Dialog(CommentActivity.this);
    mDialog.setContentView(R.layout.attachment_dialog);
    mDialog.setTitle("Select an Attachment");
    mDialog.setCancelable(true);
    Button btnCaptureImage = (Button) mDialog.findViewById(R.id.btnCaptureImage);
    Button btnSelectImage = (Button) mDialog.findViewById(R.id.btnSelectImage);
    Button btnSelectFile = (Button) mDialog.findViewById(R.id.btnSelectFile);

    // Devices without camera hardware do not get the capture button.
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      btnCaptureImage.setVisibility(View.GONE);
    } else {
      btnCaptureImage.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // When no activity can handle the capture intent, the click does nothing.
          if (Util.isIntentAvailable(CommentActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
            i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri); // set the image file name
            //allow the activity who gets our capture intent
            //to access our output stream - ie. our mImageUri
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(i, CAPTURE_IMAGE);
          }
        }
      });
    }

    btnSelectImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_IMAGE);
      }
    });

    btnSelectFile.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent();
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // The file picker offers only text/csv content.
        i.setType("text/csv");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "Select a file to upload"),
            SELECT_FILE);
      }
    });

    mDialog.show();
  }

  private Uri getOutputMediaFileUri(int type) {
    return Util.UriFromFile(this, getOutputMediaFile(type));
  }

  /**
   * Builds the path of a new media file in a folder named after the app tag, inside the public
   * Pictures directory, and creates the folder if needed. It returns null when the folder cannot
   * be created or when type is neither image nor video. Names have the form
   * IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second get the same name.
   */
  private static File getOutputMediaFile(int type) {
    File file = null;

    // external sdcard location

    File mediaStorageDir =
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            Util.getTag());

    //create the storage directory if it does not exist
    if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
      Log.e(Util.getTag(), "failed to create directory");
    } else {
      // create a media file name
      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

      if (type == MEDIA_TYPE_IMAGE) {
        file =
            new File(mediaStorageDir.getPath()
                + File.separator
                + "IMG_"
                + timeStamp
                + ".jpg");
      } else if (type == MEDIA_TYPE_VIDEO) {
        file =
            new File(mediaStorageDir.getPath()
                + File.separator
                + "VID_"
                + timeStamp
                + ".mp4");
      }
    }

    return file;
  }

  /**
   * Runs again after changeEditMode invalidates the menu. Edit is hidden only when the
   * "addCommentEnabled" extra is false; cancel and send appear only in add or edit mode with that
   * extra true. In display mode, for example, only edit can show.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.comment, menu);
    boolean buttonsEnabled = getIntent().getBooleanExtra("addCommentEnabled", true);
    boolean isAddOrEdit = MODE == 0 || MODE == 1;
    for (int i = 0; i < menu.size(); i++) {
      switch (menu.getItem(i).getItemId()) {
        case R.id.menu_edit:
          if (!buttonsEnabled) menu.getItem(i).setVisible(false);
          break;
        case R.id.menu_cancel:
          if (!isAddOrEdit || !buttonsEnabled) menu.getItem(i).setVisible(false);
          break;
        case R.id.menu_send:
          if (!isAddOrEdit || !buttonsEnabled) menu.getItem(i).setVisible(false);
          break;
      }
    }
    return true;
  }

  /**
   * The attachment UI is reset before the result code is checked. The add button is shown and the
   * panel hidden even after a cancelled pick, and a cancelled pick leaves mEncodedFile unchanged.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    addAttachment.setVisibility(View.VISIBLE);
    layoutAttachment.setVisibility(View.GONE);

    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case CAPTURE_IMAGE:
          // Camera results are read from mImageUri, which was set before the capture started; the
          // other two cases take the URI from the returned intent.
          mEncodedFile = ImageUtil.encodeImage(mImageUri.toString(), this);
          addAttachment.setText("Image Loaded!");
          if (mDialog != null) {
            mDialog.dismiss();
          }
          break;
        case SELECT_IMAGE:
          mEncodedFile = ImageUtil.encodeImage(data.getData().toString(), this);
          addAttachment.setText("Image Loaded!");
          if (mDialog != null) {
            mDialog.dismiss();
          }
          break;
        case SELECT_FILE:
          // A non-image file goes through encodeFile instead of encodeImage, but the button shows
          // the same label.
          mEncodedFile = ImageUtil.encodeFile(data.getData().toString(), this);
          addAttachment.setText("Image Loaded!");
          if (mDialog != null) {
            mDialog.dismiss();
          }
          break;
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_edit:
        // Edit is possible only when a comment was passed in.
        if (mRowComment != null) {
          MODE = 1;
          changeEditMode(true);
        }
        break;
      case R.id.menu_send:
        createComment();
        break;
      case R.id.menu_cancel:
        cancelEdit();
        break;
    }
    return true;
  }

  /**
   * When something has changed, the user must confirm. Discarding in edit mode drops any picked
   * attachment, selects the stored type again, returns to display mode and refills the fields; in
   * add mode it closes the activity. With no changes, edit mode switches straight back to display
   * and add mode closes.
   */
  private void cancelEdit() {
    if (hasChanged()) {
      AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
      alert.setMessage(getResources().getString(R.string.cancel_message));
      alert.setCancelable(true)
          .setPositiveButton(getResources().getString(R.string.menu_discard),
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  if (MODE == 1) {
                    mEncodedFile = null;
                    String typeId = mRowComment.getString("comment_type_id");
                    // Scans adapter positions so the spinner position matches the stored type id;
                    // the blank row at position 0 has no id to match.
                    for (int i = 0; i < mCommentTypeAdapter.getCount(); i++) {
                      TableRow t = mCommentTypeAdapter.getItem(i);
                      if (!Util.isEmptyString(typeId) && typeId.equals(t.getString("id"))) {
                        mTypeTableRow = t;
                        spinType.setSelection(i);
                      }
                    }
                    changeEditMode(false);
                    setupDisplay();
                  } else if (MODE == 0) finish();
                }
              })
          .setNegativeButton(getResources().getString(R.string.menu_cancel),
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
          .show();
    } else {
      if (MODE == 1) changeEditMode(false);
      else if (MODE == 0) finish();
    }
  }

  /**
   * Only the comment text and the type become editable; entered-by and entered-date keep their
   * display state. Enabling makes the panel and text areas open the attachment chooser, disabling
   * makes them open the existing attachment, and leaving edit sets MODE to display.
   */
  private void changeEditMode(boolean enable) {
    if (!enable) MODE = 2;
    spinType.setEnabled(enable);
    if (enable) {
      editComments.setEditMode();
      addAttachment.setOnClickListener(new SelectNewFileListener());
      layoutAttachment.setOnClickListener(new SelectNewFileListener());
      layoutText.setOnClickListener(new SelectNewFileListener());
    } else {
      editComments.setDisplayMode();
      layoutAttachment.setOnClickListener(new GetFileListener());
      layoutText.setOnClickListener(new GetFileListener());
    }
    // Recomputes menu item visibility for the new MODE through onCreateOptionsMenu.
    supportInvalidateOptionsMenu();
  }

  /**
   * The checks run in order and the first match wins: a picked attachment, text that differs from
   * the stored comment, a non-blank type chosen in add mode, then a type that differs from the
   * stored one. In add mode with no text and the type at position 2, for example, the third check
   * returns true.
   */
  private boolean hasChanged() {
    if (mEncodedFile != null) return true;
    if (mRowComment != null
        && !mRowComment.getString("comments").equals(editComments.getText().toString())) {
      return true;
    } else if (MODE == 0 && spinType.getSelectedItemPosition() != 0) {
      return true;
    } else if (mRowComment != null
        && !mTypeTableRow.getString("id").equals(mRowComment.getString("comment_type_id"))) {
      return true;
    }
    return false;
  }

  /**
   * Does nothing when the comment has no attachment filename. An http link that URLUtil accepts
   * opens in a viewer, with a toast when no app can handle it; any other name is downloaded by
   * comment id.
   */
  private class GetFileListener implements View.OnClickListener {
    @Override public void onClick(View view) {
      if (!Util.isEmptyString(mRowComment.getString("attach_filename"))) {
        String url = mRowComment.getString("attach_filename");
        //attachment_filename may be a representation of a URL and hence
        //it should be opened with a browser instead of downloading and opening
        //the file
        if (url.startsWith("http") && URLUtil.isValidUrl(url)) {
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          try {
            startActivity(i);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(CommentActivity.this, "No application found to open this link", Toast.LENGTH_SHORT).show();
          }
        } else {
          downloadFile(url, mRowComment.getString("id"));
        }
      }
    }
  }

  private class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      // Records the row at the chosen position; position 0 is the blank row that
      // GetCommentTypesTask adds first.
      mTypeTableRow = (TableRow) parent.getItemAtPosition(pos);
    }

    /**
     * No selection keeps the previously recorded type.
     */
    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  private class SelectNewFileListener implements View.OnClickListener {
    @Override public void onClick(View view) {
      selectAttachment();
    }
  }

  /**
   * Fetches the comment types and rebuilds the spinner adapter from them.
   */
  @SuppressLint("StaticFieldLeak") class GetCommentTypesTask extends AsyncTask<Void, Void, Void> {
    private List<TableRow> mTypes;

    @Override protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(CommentActivity.this, "", "Getting comment mTypes...",
          true);
    }

    /**
     * A failed request or an empty body leaves mTypes null; the error is logged, and the adapter
     * then gets only the blank row.
     */
    @Override protected Void doInBackground(Void... voids) {
      try {
        HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/comments/commentTypes", null);
        if (!request.isBodyEmpty()) {
          CommentTypeParser parser = new CommentTypeParser();
          mTypes = parser.parseDataSet(request.body());
        }
      } catch (Exception e) {
        Log.e(Util.getTag(getApplicationContext()), "GetCommentTypesTask: Unable to get types", e);
      }
      return null;
    }

    @Override protected void onPostExecute(final Void aVoid) {
      mProgressDialog.dismiss();
      mCommentTypeAdapter.clear();
      // A blank first row means no type is chosen, so every server type sits one position later: a
      // stored type found at list index 2 is selected at spinner position 3.
      mCommentTypeAdapter.add(new TableRow());
      if (mTypes != null) {
        String typeId = "";
        // The stored type is preselected only in display mode.
        if (MODE == 2) {
          typeId = mRowComment.getString("comment_type_id");
        }
        for (int i = 0; i < mTypes.size(); i++) {
          TableRow t = mTypes.get(i);
          mCommentTypeAdapter.add(mTypes.get(i));
          if (!Util.isEmptyString(typeId) && typeId.equals(t.getString("id"))) {
            mTypeTableRow = t;
            spinType.setSelection(i + 1);
          }
        }
      }
      // A restored position is applied last and overrides the preselection, but only when it lies
      // inside the rebuilt adapter and is above 0, the blank row.
      if (mRestoredTypePos > 0 && mRestoredTypePos < mCommentTypeAdapter.getCount()) {
        spinType.setSelection(mRestoredTypePos);
      }
    }
  }

  /**
   * Sends the XML from getXmlData, using PUT to create in add mode and to update otherwise. Any
   * status below 400 counts as success, so 201 passes and 500 fails; an exception also counts as
   * failure.
   */
  @SuppressLint("StaticFieldLeak") class CreateCommentTask extends AsyncTask<String, Void, Boolean> {
    @Override protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(CommentActivity.this, "", "Saving comment...", true);
    }

    @Override protected Boolean doInBackground(String... params) {
      Boolean b;
      try {
        String xml = params[0];
        if (xml == null || xml.isEmpty()) {
          throw new IllegalArgumentException("XML cannot be null or empty");
        }
        HttpRequest request;
        if (MODE == 0) request = TmsHttpRequest.put(getApplicationContext(), "/comments/create", xml);
        else request = TmsHttpRequest.put(getApplicationContext(), "/comments/update", xml);
        b = (request.code() < 400);
      } catch (Exception e) {
        Log.e(Util.getTag(getApplicationContext()), "CreateCommentTask: Unable to create comment", e);
        b = false;
      }
      return b;
    }

    @Override protected void onPostExecute(Boolean success) {
      mProgressDialog.dismiss();
      if (success) {
        // On success the caller receives RESULT_OK and the activity closes; on failure the form
        // stays open so it can be sent again.
        CommentActivity.this.setResult(RESULT_OK);
        CommentActivity.this.finish();
      } else {
        Toast.makeText(CommentActivity.this, "Unable to create comment. Possible server issue?",
            Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Downloads the attachment and opens it in a viewer chosen by its extension.
   */
  @SuppressLint("StaticFieldLeak") class DownloadFileTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Set in doInBackground and read in onPostExecute: the downloaded file's URI and the extension
     * that gives its MIME type.
     */
    Uri mPath;
    String mExt;

    @Override protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(CommentActivity.this, "", "Getting attachment...", true);
    }

    @Override protected Boolean doInBackground(String... params) {
      Boolean b;
      String fileUrl = "";
      try {
        fileUrl = params[0];
        mExt = params[1];
        Log.i(Util.getTag(getApplicationContext()),
            TmsHttpRequest.getBaseUrl(getApplicationContext()) + fileUrl);

        // TmsHttpRequest resolves the relative path against the base URL that is logged just
        // above, and returns a URI for the saved file.
        mPath = TmsHttpRequest.getFileToUri(getApplicationContext(), fileUrl, null, mExt);
        b = Boolean.TRUE;
      } catch (Exception e) {
        Log.e(Util.getTag(), "DownloadFileTask: Unable to download [" + fileUrl + "]", e);
        b = Boolean.FALSE;
      }
      return b;
    }

    @Override protected void onPostExecute(Boolean success) {
      mProgressDialog.dismiss();
      if (success) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mPath, FileUtil.getIntentType(mExt));
        // If no viewer can handle the MIME type, the error is only logged and the user sees
        // nothing.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Log.e(Util.getTag(getApplicationContext()), "Cannot find activity to read the " + mExt + "!", e);
        }
      } else {
        Toast.makeText(CommentActivity.this, "Unable to download file. Server issue?",
            Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * In the background the URL is built and the attachment's size read from its download's
   * Content-Length; Picasso fetches the image itself. The progress bar is hidden only on success.
   * The name splits at the last '.': "report.pdf" shows name "report" and type "PDF", and a name
   * part equal to "null" is not shown; "scan" shows name "scan", no type.
   */
  @SuppressLint("StaticFieldLeak") private class GetThumbnailTask extends AsyncTask<String, Void, String> {
    private long mSize;

    @Override
    protected String doInBackground(String... params) {
      String commentID = params[0];

      String encodedCommentId;
      try {
        encodedCommentId = URLEncoder.encode(commentID, "UTF-8");
      } catch (Exception e) {
        encodedCommentId = commentID;
      }

      String baseUrl = TmsHttpRequest.getBaseUrl(getApplicationContext());
      String fileUrl = "/comments/" + encodedCommentId + "/attachment";
      try {
        HttpRequest request = TmsHttpRequest.get(getApplicationContext(), fileUrl, null);
        // If this request throws, mSize stays 0 and the panel shows "0.00KB".
        mSize = request.contentLength();
        request.disconnect();
      } catch (Exception e) {
        Log.e(Util.getTag(getApplicationContext()), "GetThumbnailTask: Unable to get the attachment's size", e);
      }
      // The URL is returned even when the size request failed, so onPostExecute always fills the
      // panel and loads the thumbnail.
      return baseUrl + fileUrl;
    }

    @Override protected void onPostExecute(String file) {
      if (file != null) {
        tvAttachmentSize.setText(getSize(mSize));
        int index = mRowComment.getString("attach_filename").lastIndexOf('.');
        // A name without an extension is shown whole, with no type.
        if (index < 0) index = mRowComment.getString("attach_filename").length();
        if (!mRowComment.getString("attach_filename").substring(0, index).equalsIgnoreCase("null")) {
          tvAttachmentName.setText(mRowComment.getString("attach_filename").substring(0, index));
        }
        // Math.min keeps the start index inside the string when there is no dot: for "scan", index
        // is 4, min(5, 4) is 4, and substring(4) gives an empty type.
        tvAttachmentType.setText(
            mRowComment.getString("attach_filename").substring(Math.min(index + 1, mRowComment.getString("attach_filename").length())).toUpperCase());
        // Picasso downloads from the full attachment URL and places the image in attachmentThumb;
        // on an error the progress bar stays visible.
        Picasso
            .with(CommentActivity.this)
            .load(file)
            .into(attachmentThumb, new Callback() {

              @Override public void onSuccess() {
                imageProgress.setVisibility(View.GONE);
              }

              @Override public void onError() {
              }
            });
      }
    }
  }
}
