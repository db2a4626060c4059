/*
 * A fragment that collects a driver's confirmation for one stop (starting a delivery, completing a
 * delivery, completing a pickup or reporting a service failure) and sends it as a
 * RowDriverStopReport through LTLDispatchServices. onCreateView reads the confirmation type from
 * the arguments and reveals only that type's sections of one shared layout: accessorials, BOL
 * fields and scanned pages, payables, OSD, delay code and signature. Dialogs shown with this
 * fragment as target answer through the listener interfaces it implements, and the barcode and
 * delay-code pickers answer through onActivityResult. The send menu action validates the screen
 * for the chosen type, writes the values into mStopReport and calls the service. The service's
 * onDispatchServiceResult callback then navigates on success or shows the error, while
 * isUninterruptible, set during background tasks, makes the back key do nothing.
 */
package com.tms.android.ltldrivers;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.dsp.DelayCodeThumbListActivity_DPHE;
import com.tms.android.imaging.SelectImageDialogFragment;
import com.tms.android.imaging.ThumbnailFilterableViewItem_DPHE;
import com.tms.android.imaging.ThumbnailGridViewAdapter_DPHE;
import com.tms.android.imaging.ThumbnailViewItem;
import com.tms.android.lib.ImageUtil_DPHE;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.BarcodeScannerActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowDriverStopReport;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowHandlingRequirement;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.ltldrivers.adapters.AccessorialAdapter;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;
import java.util.List;

/**
 * Each implemented interface is a callback path: the collect, OSD, signature and select-image
 * dialogs are shown with this fragment as target and answer through their listener methods.
 * LTLDispatchServices answers through onDispatchServiceResult, the root view reports keys through
 * onKey, and the thumbnail adapter reports taps through onClickInRecyclerView.
 */
public class ConfirmationFragment extends Fragment implements CollectDialogFragment.CollectDialogListener, OSDDialogFragment.OSDDialogListener, SignatureDialogFragment.SignatureDialogListener, LTLDispatchServices.ResultListener, SelectImageDialogFragment.SelectImageDialogListener, View.OnKeyListener, ThumbnailGridViewAdapter_DPHE.ListAdapterListener {
    public static final String ARG_STARTING_DELIVERY = "starting_delivery";
    private static final String LOG_TAG = ConfirmationFragment.class.getSimpleName();
    /**
     * Adapter position of the thumbnail currently opened for preview; it is written by
     * StartTapToPreviewTask and read when the preview dialog answers, so the grid must not be
     * reordered in between.
     */
    int mCurrentlyPreviewingPosition;
    /**
     * While true, onBackButtonPressed ignores the back key; StartTapToPreviewTask and
     * CompletePickupTask set it in onPreExecute and clear it in onPostExecute.
     */
    boolean isUninterruptible = false;
    /**
     * ARG_MOVEMENT, ARG_STOP and ARG_ORDER key the same three rows in the arguments, in the saved
     * state and in the intent extras sent to other activities.
     */
    public static final String ARG_MOVEMENT = "movement";
    public static final String ARG_STOP = "stop";
    public static final String ARG_ORDER = "order";

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mLayout;
    @Bind(R.id.bolLayout)
    GridLayout bolLayout;
    @Bind(R.id.editProNumber)
    CustomEdit mProNumber;
    @Bind(R.id.btnScanBarcode)
    ImageButton mScanBarcode;
    @Bind(R.id.editPieces)
    CustomEdit mPieces;
    @Bind(R.id.editWeight)
    CustomEdit mWeight;
    @Bind(R.id.editSpots)
    CustomEdit mSpots;
    @Bind(R.id.editZIP)
    CustomEdit mZIP;
    @Bind(R.id.tvScannedPages)
    TextView mScannedPagesHeader;
    @Bind(R.id.scannedPagesList)
    RecyclerView mScannedPagesList;
    @Bind(R.id.btnScannedPagesAction)
    ImageButton btnAddScannedPage;
    @Bind(R.id.tvProNumberLabel)
    TextView mProNumberLabel;
    @Bind(R.id.tvProNumber)
    TextView mBOLProNumber;
    @Bind(R.id.tvPayablesHeader)
    TextView mPayablesHeader;
    @Bind(R.id.tvCODLabel)
    TextView mCODLabel;
    @Bind(R.id.tvCOD)
    TextView mCOD;
    @Bind(R.id.btnCODThumb)
    ImageButton mCODThumb;
    @Bind(R.id.tvCollectFreightLabel)
    TextView mCollectFreightLabel;
    @Bind(R.id.tvCollectFreight)
    TextView mCollectFreight;
    @Bind(R.id.btnCollectFreightThumb)
    ImageButton mCollectFreightThumb;
    @Bind(R.id.tvOSDHeader)
    TextView mOSDHeader;
    @Bind(R.id.tvOSDLabel)
    TextView mOSDLabel;
    @Bind(R.id.tvOSD)
    TextView mOSD;
    @Bind(R.id.btnOSDThumb)
    ImageButton mOSDThumb;
    @Bind(R.id.tvDelayCodeLabel)
    TextView mDelayCodeLabel;
    @Bind(R.id.tvDelayCode)
    TextView mDelayCode;
    @Bind(R.id.btnDelayCodeThumb)
    ImageButton mDelayCodeThumb;
    @Bind(R.id.tvCommentsLabel)
    TextView mCommentsLabel;
    @Bind(R.id.tvComments)
    CustomEdit mComments;
    @Bind(R.id.tvAccessorialHeader)
    TextView mAccessorialHeader;
    @Bind(R.id.accessorialList)
    RecyclerView mRecyclerViewAccessoricals;
    @Bind(R.id.tvSignatureHeader)
    TextView mSignatureHeader;
    @Bind(R.id.btnSignatureAction)
    ImageButton mSignatureAction;
    @Bind(R.id.tvName)
    TextView mName;
    @Bind(R.id.signView)
    ImageView mSignLayout;

    /**
     * Values of the CONFIRMATION_TYPE argument; onCreateView runs one setup method per value, and
     * UNKNOWN_TYPE, the default when the argument is missing, runs none of them.
     */
    public static final int START_DELIVERY = 0;
    public static final int COMPLETE_DELIVERY = 1;
    public static final int COMPLETE_PICKUP = 2;
    public static final int SERVICE_FAILURE = 3;
    public static final int UNKNOWN_TYPE = 4;
    public static final String CONFIRMATION_TYPE = "confirm_type";
    /**
     * Set from the arguments in onCreateView and read by the send action, the signature dialog and
     * the service callback to pick type-specific behaviour.
     */
    private int mConfirmationType = UNKNOWN_TYPE;
    private View mRootView;
    /**
     * Titles handed over by the accessorial adapter's click handler; showSignatureFragment joins
     * them for the signature dialog.
     */
    private List<String> mTitleList;
    private ThumbnailGridViewAdapter_DPHE mThumbnailGridViewAdapter;
    /**
     * Signature image returned by the signature dialog, encoded to base64 into the report when
     * sending.
     */
    private Bitmap mBitmap;
    /**
     * mHasSignature records whether the last signature dialog returned a name or an image;
     * mNeedsSignature is set by enableSignature and cleared by hideSignature, and
     * validateSignature fails only when a signature is needed but absent.
     */
    private boolean mHasSignature;
    private boolean mNeedsSignature;
    public static final String ARG_IS_GROUPED = "is_grouped";
    /**
     * Report created in onCreateView that accumulates the confirmation: the location is refreshed
     * on every menu action, validation adds requirements, and the OSD dialog replaces it with the
     * report it returns.
     */
    private RowDriverStopReport mStopReport;
    /**
     * Host activity, cast in onCreateView after onAttach has checked its type; it supplies GPS
     * position and accuracy and the driver report alert.
     */
    private LmeDriverActivity mActivity;
    private AccessorialAdapter mAccessorialAdapter;

    /**
     * Rows restored in onCreate; mRowStop may be null, in which case the report uses the id "new"
     * and the pickup-style branches are taken.
     */
    private RowStop mRowStop;
    private RowMovement mRowMovement;
    private RowOrders mRowOrders;

    public ConfirmationFragment() {
        // Required empty public constructor
    }

    /**
     * Rejects any host that is not an LmeDriverActivity with a ClassCastException, so the later
     * cast in onCreateView cannot fail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(getActivity() instanceof LmeDriverActivity)) {
            throw new ClassCastException(getActivity().toString() + "must extend LmeDriverActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(Boolean.TRUE);
        // When saved state exists, the rows written by onSaveInstanceState are used instead of the
        // original arguments.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            mRowMovement = (RowMovement) args.getSerializable(ARG_MOVEMENT);
            mRowStop = (RowStop) args.getSerializable(ARG_STOP);
            mRowOrders = (RowOrders) args.getSerializable(ARG_ORDER);
        }

        // When neither bundle holds a movement, the current movement kept by Utility is used.
        if (mRowMovement == null) {
            mRowMovement = Utility.getCurrentMovement(getActivity());
        }
    }

    /**
     * Saves the three rows under the argument keys so onCreate can read either bundle the same
     * way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_MOVEMENT, mRowMovement);
        outState.putSerializable(ARG_STOP, mRowStop);
        outState.putSerializable(ARG_ORDER, mRowOrders);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must be focusable in touch mode to receive key events, which is how this
        // fragment hears the back key through onKey; focus then goes to the PRO number field.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        mProNumber.requestFocus();
    }

    /**
     * Consumes only the release of the back key and forwards it to onBackButtonPressed; every
     * other event, including the back key's press, returns false so normal handling continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean b = Boolean.TRUE;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackButtonPressed();
        } else {
            b = Boolean.FALSE;
        }
        return b;
    }

    /**
     * Asks the activity to go back unless a background task has marked the screen uninterruptible,
     * in which case the key is consumed and nothing happens.
     */
    public void onBackButtonPressed() {
        if (!isUninterruptible) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Inflates the shared layout, binds views, wires the barcode and add-page buttons and creates
     * the stop report from the current location. It then runs the setup method for the
     * confirmation type, and each setup method makes its own sections visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_confirmation, container, false);

        // Binding must come before every use of the @Bind fields below; until then they are null.
        ButterKnife.bind(this, mRootView);

        // Scanned BOL pages appear as thumbnails, three per row.
        mScannedPagesList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        mScanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner's answer comes back to onActivityResult under SCAN_BARCODE_REQUEST
                // and replaces the PRO number text.
                Intent i = new Intent(getActivity(), BarcodeScannerActivity.class);
                startActivityForResult(i, SCAN_BARCODE_REQUEST);
            }
        });

        mThumbnailGridViewAdapter = new ThumbnailGridViewAdapter_DPHE(getActivity(), this);
        mScannedPagesList.setAdapter(mThumbnailGridViewAdapter);

        btnAddScannedPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image chooser for a new page with FALSE, whereas StartTapToPreviewTask
                // opens the same dialog with TRUE plus an existing bitmap and path; the answer
                // arrives in onDialogOptionSelected.
                SelectImageDialogFragment selectImage = SelectImageDialogFragment.newInstance(Boolean.FALSE);
                selectImage.setTargetFragment(ConfirmationFragment.this, ConfirmationFragment.SELECT_IMAGE_DIALOG_REQUEST_CODE);
                selectImage.show(getFragmentManager(), "select_image");
            }
        });

        mActivity = (LmeDriverActivity) getActivity();
        // Without a stop the report is created with the id "new"; the same choice is repeated each
        // time onOptionsItemSelected refreshes the location.
        mStopReport = new RowDriverStopReport(mRowStop != null ? mRowStop.getId() : "new", mActivity.getLatitude(), mActivity.getLongitude(), mActivity.getGPSAccuracy());
        // The type is read from the arguments, not from saved state, so getArguments must be set;
        // a missing value gives UNKNOWN_TYPE, which no case handles, so no type-specific setup
        // runs.
        mConfirmationType = getArguments().getInt(CONFIRMATION_TYPE, UNKNOWN_TYPE);
        switch (mConfirmationType) {
            case START_DELIVERY:
                setupStartDelivery();
                break;
            case COMPLETE_DELIVERY:
                setupCompleteDelivery();
                break;
            case COMPLETE_PICKUP:
                setupCompletePickup();
                break;
            case SERVICE_FAILURE:
                setupServiceFailure();
                break;
        }
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_confirmation_fragment, menu);
    }

    /**
     * Re-enables every menu item each time the menu is prepared, which turns the send item back on
     * after it was disabled by a send.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(true);
        }
    }

    /**
     * Cancel returns to the bill of lading. Send runs the driver-report check and then the type's
     * validation chain, and either hands the report to LTLDispatchServices or re-enables the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Position and accuracy are refreshed on every menu action so the report carries the
        // location at the time of sending.
        mStopReport.update(mRowStop != null ? mRowStop.getId() : "new", mActivity.getLatitude(), mActivity.getLongitude(), mActivity.getGPSAccuracy());
        int id = item.getItemId();
        boolean b;
        if (id == R.id.action_cancel) {
            // Cancel rebuilds the bill-of-lading screen with the stop, the movement and, when a
            // stop exists, its order from the movement, then finishes this activity.
            Intent i = new Intent(getActivity(), BillOfLadingActivity.class);
            i.putExtra(ARG_STOP, mRowStop);
            i.putExtra(ARG_MOVEMENT, mRowMovement);
            if (mRowStop != null) {
                i.putExtra(ARG_ORDER, mRowStop.getStopOrder(mRowMovement));
            }
            startActivity(i);
            getActivity().finish();
            b = Boolean.TRUE;
        } else if (id == R.id.action_send) {
            // The send item is disabled before any work so a second tap cannot start another send,
            // and every failing check below turns it back on. If showDriverReportAlert reports
            // that it displayed an alert for an invalid report, the send stops there.
            item.setEnabled(false);
            // stop here if the activity shows an alert for an invalid driver report
            if (mActivity.showDriverReportAlert(mStopReport.isValid(mActivity))) {
                item.setEnabled(true);
                b = true;
            } else {
                switch (mConfirmationType) {
                    case START_DELIVERY:
                        // Requirements are cleared before validateHandlingRequirements adds one
                        // entry per checked row, so each send rebuilds them from the current list
                        // instead of adding to an earlier attempt's.
                        mStopReport.clearRequirements();
                        if (validateHandlingRequirements(mStopReport) && validateSignature()) {
                            mStopReport.setSignature(mName.getText().toString());
                            // Signature name and image are set only after both checks pass; the
                            // service then answers through onDispatchServiceResult.
                            mStopReport.setSignatureImage(ImageUtil_DPHE.encodeTobase64(mBitmap));
                            LTLDispatchServices.startDelivery(getActivity(), mStopReport, this);
                        } else {
                            item.setEnabled(true);
                        }
                        break;
                    // Completing a delivery has no handling-requirement step; OSD values reach
                    // mStopReport through onSaveOSDDialog, so only the signature is checked here.
                    case COMPLETE_DELIVERY:
                        if (validateSignature()) {
                            mStopReport.setSignature(mName.getText().toString());
                            mStopReport.setSignatureImage(ImageUtil_DPHE.encodeTobase64(mBitmap));
                            // The null last argument is the previous stop, which only the pickup
                            // path supplies.
                            LTLDispatchServices.completeStop(getActivity(), mStopReport, this, null);
                        } else {
                            item.setEnabled(true);
                        }
                        break;
                    case COMPLETE_PICKUP:
                        // Pickup checks run in order: handling requirements, signature, PRO
                        // number, then the presence of the order; the first failure shows its own
                        // message and re-enables the item.
                        mStopReport.clearRequirements();
                        if (validateHandlingRequirements(mStopReport) && validateSignature()) {
                            mStopReport.setSignature(mName.getText().toString());
                            mStopReport.setSignatureImage(ImageUtil_DPHE.encodeTobase64(mBitmap));
                            if (validateProNumber()) {
                                if (mRowOrders != null) {
                                    // The BOL takes the order id and the current text of the
                                    // weight, pieces, spots, ZIP and PRO number fields as entered,
                                    // with no parsing here.
                                    mStopReport.setBOL(mRowOrders.getString("id"), mWeight.getText().toString(), mPieces.getText().toString(), mSpots.getText().toString(), mZIP.getText().toString(), mProNumber.getText().toString());
                                    // Utility.encodeImage combines all scanned pages into one byte
                                    // array, which is attached as a single image/tiff BOL image in
                                    // unwrapped base64. With no pages, or a null encoding, no
                                    // image is attached and the pickup is still sent.
                                    int itemCount = mThumbnailGridViewAdapter.getItemCount();
                                    if (itemCount > 0) {
                                        byte[] outByte = Utility.encodeImage(getActivity(), mThumbnailGridViewAdapter);
                                        if (outByte != null) {
                                            mStopReport.addBOLImage("image/tiff", Base64.encodeToString(outByte, Base64.NO_WRAP));
                                        }
                                    }
                                    // The completion call runs on a background thread inside
                                    // CompletePickupTask, which also blocks the back key until it
                                    // ends.
                                    new CompletePickupTask().execute();
                                } else {
                                    // Without mRowOrders the BOL has no order id, so the pickup is
                                    // refused with an error dialog.
                                    Util.showDialogError(getActivity(), "Unable to complete pickup due to data integrity issues. \n\nPlease back up and try again, or call support with this error.");
                                    item.setEnabled(true);
                                }
                            } else {
                                item.setEnabled(true);
                            }
                        } else {
                            item.setEnabled(true);
                        }
                        break;
                    case SERVICE_FAILURE:
                        // A service failure requires a delay code and a comment, and a signature
                        // image is attached only if one was captured, while the other types encode
                        // mBitmap without that test.
                        if (validateServiceFailure()) {
                            mStopReport.setFailure(mDelayCode.getText().toString(), mComments.getText().toString());
                            mStopReport.setSignature(mName.getText().toString());
                            if (mBitmap != null) {
                                mStopReport.setSignatureImage(ImageUtil_DPHE.encodeTobase64(mBitmap));
                            }
                            // A failed delivery gets stop type RF on both the fragment's stop and
                            // the movement's stop with the same id, since the movement is what
                            // onDispatchServiceResult passes on to the next screen.
                            if (mRowStop.isDelivery()) {
                                mRowStop.setString("stop_type", "RF");
                                mRowMovement.getStopById(mRowStop.getId()).setString("stop_type", "RF");
                            } else if (mRowStop.isPickup()) {
                                // A failed pickup instead gets status A, operational status N and
                                // a cleared actual arrival, again on both the fragment's stop and
                                // the movement's stop.
                                mRowStop.setString("status", "A");
                                mRowStop.setString("operational_status", "N");
                                mRowStop.setString("actual_arrival", null);
                                mRowMovement.getStopById(mRowStop.getId()).setString("status", "A");
                                mRowMovement.getStopById(mRowStop.getId()).setString("operational_status", "N");
                                mRowMovement.getStopById(mRowStop.getId()).setString("actual_arrival", null);
                            }
                            Log.d(LOG_TAG, mStopReport.getUpdateXml());
                            // The grouped flag comes from the arguments and defaults to false.
                            LTLDispatchServices.createServiceFailure(getActivity(), mStopReport, this, getArguments().getBoolean(ARG_IS_GROUPED, Boolean.FALSE));
                        } else {
                            item.setEnabled(true);
                        }
                        break;
                }
                // Once the driver report is valid, the send action counts as handled whatever the
                // outcome of the type's checks.
                b = true;
            }
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Scanned-page files are removed before the view is torn down, while the adapter still holds
     * their paths.
     */
    @Override
    public void onDestroyView() {

        cleanUpBOLImageFiles();

        super.onDestroyView();
    }

    /**
     * Walks every thumbnail and deletes the file only for pages captured here; pages picked from
     * existing images are left alone. A missing file counts as a failed delete and is only logged.
     */
    private void cleanUpBOLImageFiles() {

        Log.d(Util.getTag(), "cleanUpBOLImageFiles() called");

        for (int i = 0; i < mThumbnailGridViewAdapter.getItemCount(); i++) {

            boolean goodDelete = false;
            ThumbnailViewItem thumbnailViewItem = mThumbnailGridViewAdapter.getItem(i);

            if (!thumbnailViewItem.getIsSelectedNotCapturedImage()) {

                File deleteMe = new File(thumbnailViewItem.getPath());

                Log.d(Util.getTag(), "cleanUpBOLImageFiles: about to delete [" + deleteMe.getAbsolutePath() + "]...");

                if (deleteMe.exists()){
                    goodDelete = deleteMe.delete();
                }

                // After a successful delete, a media-scanner broadcast for the file's URI lets the
                // media index drop the entry.
                if (goodDelete) {
                    Log.d(Util.getTag(), "cleanUpBOLImageFiles: successfully deleted [" + deleteMe.getAbsolutePath() + "]");

                    // Let the media scanner know that the file has been deleted
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deleteMe)));
                } else {
                    Log.e(Util.getTag(), "cleanUpBOLImageFiles: UNABLE to delete [" + deleteMe.getAbsolutePath() + "]");
                }
            } else {
                Log.d(Util.getTag(), "cleanUpBOLImageFiles: file [" + thumbnailViewItem.getPath() + "] was selected, not captured, so won't be deleted.");

            }
        }
    }

    /**
     * On success the next screen depends on the confirmation type; on failure the service's
     * message is shown in an alert and the screen stays open for another try.
     */
    @Override
    public void onDispatchServiceResult(boolean result, String message) {
        Log.d(LOG_TAG, "onDispatchServiceResult(): result: [" + result + "]; message: [" + message + "]");
        if (result == Boolean.TRUE) {
            // A service failure on the last open stop of its group goes back to the refreshed
            // assignment list. Any other type except start delivery returns to the grouped-stops
            // screen, where CLEAR_TOP with SINGLE_TOP reuses an existing instance and closes the
            // activities above it.
            if (mConfirmationType == SERVICE_FAILURE && isLastOpenStopInGroup()) {
                Util.hideSoftKeyboard(getActivity());
                Utility.returnToAssignmentListWithRefresh(getActivity());
            } else if (mConfirmationType != START_DELIVERY) {
                Util.hideSoftKeyboard(getActivity());
                Intent intent = new Intent(getActivity(), GroupedStopsDetailActivity.class);

                intent.putExtra(ARG_MOVEMENT, mRowMovement);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                // Starting a delivery goes back to the BillOfLading activity.
                Intent intent = new Intent(getActivity(), BillOfLadingActivity.class);
                // The same two flags are used, so an existing bill-of-lading activity in the task
                // is brought forward with the movement and stop, and the activities above it are
                // closed.
                intent.putExtra(ARG_MOVEMENT, mRowMovement);
                intent.putExtra(ARG_STOP, mRowStop);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else {
            // show the error in an alert dialog
            AlertDialog alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs)
                    .setTitle("Error")
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .create();
            // The empty OK listener leaves dismissal to the dialog itself, so the user stays on
            // this screen and can retry.
            alert.show();
        }
    }

    /**
     * Returns true when the group has exactly one stop, or when no pickup or delivery stop in it
     * is still open, meaning not failed and still able to arrive or depart. An empty group also
     * returns true because the loop never runs.
     */
    private boolean isLastOpenStopInGroup() {
        Boolean isGroupFinished = true;
        List<RowStop> stops = mRowMovement.getStopsInSameGroupAs(mRowStop);
        // if there is only one stop in the group, return immediately
        if (stops.size() != 1) {
            for (int i = 0; i < stops.size(); i++) {
                RowStop stop = stops.get(i);
                if ((stop.isDelivery() || stop.isPickup()) && !stop.hasFailed() && (stop.canDepart() || stop.canArrive()))
                    return false;
            }
        }
        return isGroupFinished;
    }

    /**
     * Fails, with a snackbar, only when a signature is needed and the dialog has not returned one;
     * when nothing has set mNeedsSignature the check passes.
     */
    private boolean validateSignature() {
        boolean b;
        if (!mHasSignature && mNeedsSignature) {
            Snackbar.make(mLayout, "A signature is required.", Snackbar.LENGTH_LONG).show();
            b = Boolean.FALSE;
        } else {
            b = Boolean.TRUE;
        }
        return b;
    }

    /**
     * Checks the delay code, then the comment, stopping at the first empty one; an empty signature
     * name only shows a warning and still returns true.
     */
    private boolean validateServiceFailure() {
        boolean b;
        if (Util.isEmptyString(mDelayCode.getText().toString())) {
            Snackbar.make(mLayout, "A delay code is required.", Snackbar.LENGTH_LONG).show();
            b = Boolean.FALSE;
        } else if (Util.isEmptyString(mComments.getText().toString())) {
            Snackbar.make(mLayout, "A comment is required.", Snackbar.LENGTH_LONG).show();
            b = Boolean.FALSE;
        } else {
            if (Util.isEmptyString(mName.getText().toString())) {
                Snackbar.make(mLayout, "A signature name is required.", Snackbar.LENGTH_LONG).show();
            }
            b = Boolean.TRUE;
        }
        return b;
    }

    /**
     * Walks the accessorial rows, and each row that is checked and whose isCalledFromAPI is true
     * is added to the report under its unique id with any required extra values. Each required
     * extra must be non-empty; the first empty one shows its title in a snackbar and returns
     * false, leaving requirements for earlier rows already in the report.
     */
    private boolean validateHandlingRequirements(RowDriverStopReport stopReport) {
        Hashtable<String, String> extras = new Hashtable<>();
        if (mAccessorialAdapter != null && mAccessorialAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAccessorialAdapter.getItemCount(); i++) {
                // Only positions that currently have a bound AccessorialAdapter.ViewHolder are
                // examined: findViewHolderForAdapterPosition returns null for the others, and
                // instanceof is false for null.
                if (mRecyclerViewAccessoricals.findViewHolderForAdapterPosition(i) instanceof AccessorialAdapter.ViewHolder) {
                    AccessorialAdapter.ViewHolder viewHolder = (AccessorialAdapter.ViewHolder) mRecyclerViewAccessoricals.findViewHolderForAdapterPosition(i);
                    RowHandlingRequirement row = mAccessorialAdapter.getItemAt(i);
                    // The checkbox state comes from the view holder, while the rules for extras
                    // come from the row at the same position.
                    if (viewHolder.mIsActive.isChecked() && row.isCalledFromAPI()) {
                        // check if extras required
                        if (row.isExtraRequired()) {
                            if (row.isTextRequired()) {
                                if (Util.isEmptyString(viewHolder.mTextEdit.getText().toString())) {
                                    Snackbar.make(mLayout, row.getTextTitle() + " requires a value.", Snackbar.LENGTH_LONG).show();
                                    return Boolean.FALSE;
                                }
                                // Extras go under fixed keys such as textValue and integerValue,
                                // and several can be set for one row.
                                extras.put("textValue", viewHolder.mTextEdit.getText().toString());
                            }
                            if (row.isIntRequired()) {
                                if (Util.isEmptyString(viewHolder.mIntEdit.getText().toString())) {
                                    Snackbar.make(mLayout, row.getIntTitle() + " requires a value.", Snackbar.LENGTH_LONG).show();
                                    return Boolean.FALSE;
                                }
                                extras.put("integerValue", viewHolder.mIntEdit.getText().toString());
                            }
                            if (row.isFloatRequired()) {
                                if (Util.isEmptyString(viewHolder.mFloatEdit.getText().toString())) {
                                    Snackbar.make(mLayout, row.getFloatTitle() + " requires a value.", Snackbar.LENGTH_LONG).show();
                                    return Boolean.FALSE;
                                }
                                extras.put("floatValue", viewHolder.mFloatEdit.getText().toString());
                            }
                            if (row.isDateRequired()) {
                                if (Util.isEmptyString(viewHolder.mDateEdit.getText().toString())) {
                                    Snackbar.make(mLayout, row.getDateTitle() + " requires a value.", Snackbar.LENGTH_LONG).show();
                                    return Boolean.FALSE;
                                }
                                extras.put("dateValue", viewHolder.mDateEdit.getText().toString());
                            }
                            if (row.isTimeRequired()) {
                                if (Util.isEmptyString(viewHolder.mTimeEdit.getText().toString())) {
                                    Snackbar.make(mLayout, row.getTimeTitle() + " requires a value.", Snackbar.LENGTH_LONG).show();
                                    return Boolean.FALSE;
                                }
                                extras.put("timeValue", viewHolder.mTimeEdit.getText().toString());
                            }
                            if (row.isTimeStampRequired()) {
                                if (Util.isEmptyString(viewHolder.mTimeStampEdit.getText().toString())) {
                                    Snackbar.make(mLayout, row.getTimeStampTitle() + " requires a value.", Snackbar.LENGTH_LONG).show();
                                    return Boolean.FALSE;
                                }
                                extras.put("timestampValue", viewHolder.mTimeStampEdit.getText().toString());
                            }
                        }
                        stopReport.addRequirement(String.valueOf(row.getUniqueId()), extras);
                        // The same table is reused for every row, so it is emptied after each
                        // addRequirement call to keep one row's values out of the next row's call.
                        extras.clear();
                    }
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Used by start delivery and, through setupCompletePickup, by complete pickup. Fills the
     * accessorial list first from the order's own handling requirements and then from the server
     * list loaded by GetHandlingRequirementsTask.
     */
    private void setupStartDelivery() {
        // The adapter's click handler controls the signature section: it stores the titles for the
        // signature dialog and shows or hides the signature controls.
        mAccessorialAdapter = new AccessorialAdapter(new AccessorialAdapter.AccessorialAdapterOnClickHandler() {
            @Override
            public void onClick(List<String> titleList, boolean showSignature) {
                mTitleList = titleList;
                if (showSignature) {
                    enableSignature();
                } else {
                    hideSignature();
                }
            }
        });
        final RowOrders rowOrder;
        // The order comes from the stop within the movement; without either, no PRO number or
        // order requirements are shown.
        if (mRowStop != null && mRowMovement != null) {
            rowOrder = mRowStop.getStopOrder(mRowMovement);
        } else {
            rowOrder = null;
        }
        if (rowOrder != null) {
            RowFreightGroup rowFreightGroup = rowOrder.getFreightGroup();
            if (rowFreightGroup != null) {
                mProNumberLabel.setVisibility(View.VISIBLE);
                mBOLProNumber.setVisibility(View.VISIBLE);
                mBOLProNumber.setText(rowFreightGroup.getProNumber());
            }

            // handling requirements
            List<RowHandlingRequirement> requirementList = rowOrder.getHandlingRequirements();
            // Order requirements are added with FALSE, and the fetched ones with TRUE in
            // GetHandlingRequirementsTask.
            if (requirementList != null)
                mAccessorialAdapter.addList(requirementList, Boolean.FALSE);
        }
        mAccessorialHeader.setVisibility(View.VISIBLE);
        mRecyclerViewAccessoricals.setVisibility(View.VISIBLE);
        mRecyclerViewAccessoricals.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewAccessoricals.addItemDecoration(itemDecoration);
        // setAdapter below still runs before the task's rows are added, because onPostExecute is
        // posted to the main thread and cannot run until this method has returned.
        new GetHandlingRequirementsTask().execute();
        mRecyclerViewAccessoricals.setAdapter(mAccessorialAdapter);
    }

    /**
     * Shows the collect dialog's text in the COD or collect-freight row, according to the type the
     * dialog was opened with; other types are ignored.
     */
    @Override
    public void onSaveCollectDialog(int type, String result) {
        if (type == RowDriverStopReport.COD) {
            mCOD.setText(result);
        } else if (type == RowDriverStopReport.COLLECT_FREIGHT) {
            mCollectFreight.setText(result);
        }
    }

    /**
     * Takes the report returned by the OSD dialog as the new mStopReport and summarizes its unit
     * counts.
     */
    @Override
    public void onSaveOSDDialog(RowDriverStopReport stopReport) {
        mStopReport = stopReport;
        // Pickups, and the case of no stop, show only the d count, while deliveries show d, s and
        // o; a count Utility.parseInt cannot read is passed as its default 0.
        if (mRowStop == null || (mRowStop != null && mRowStop.isPickup())) {
            mOSD.setText(getString(R.string.osd_units_pu,
                    Utility.parseInt(mStopReport.getOSDUnits("d"), 0)));
        } else {
            mOSD.setText(getString(R.string.osd_units,
                    Utility.parseInt(mStopReport.getOSDUnits("d"), 0),
                    Utility.parseInt(mStopReport.getOSDUnits("s"), 0),
                    Utility.parseInt(mStopReport.getOSDUnits("o"), 0)));
        }
    }

    /**
     * Shows the payables rows that the order's handling requirements call for, then always enables
     * OSD and a required signature.
     */
    private void setupCompleteDelivery() {
        final RowOrders rowOrder;
        if (mRowStop != null && mRowMovement != null) {
            rowOrder = mRowStop.getStopOrder(mRowMovement);
        } else {
            rowOrder = null;
        }
        if (rowOrder != null) {
            // finalRowOrder and requirement are final so the click listeners below can capture
            // them.
            final RowOrders finalRowOrder = rowOrder;
            // handling requirements
            List<RowHandlingRequirement> requirementList = rowOrder.getHandlingRequirements();
            if (requirementList != null) {
                for (final RowHandlingRequirement requirement : requirementList) {
                    // A requirement with id CD reveals the COD row; its dialog is seeded with that
                    // requirement's float and text values.
                    if (requirement.getId().equals("CD")) {
                        mPayablesHeader.setVisibility(View.VISIBLE);
                        mCODLabel.setVisibility(View.VISIBLE);
                        mCOD.setVisibility(View.VISIBLE);
                        mCODThumb.setVisibility(View.VISIBLE);
                        mCODThumb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CollectDialogFragment f = CollectDialogFragment.newInstance(mStopReport, RowDriverStopReport.COD, requirement.getFloatValue(), requirement.getTextValue());
                                f.setTargetFragment(ConfirmationFragment.this, SELECT_THUMB_COLLECT_REQUEST_CODE);
                                f.show(getFragmentManager(), CollectDialogFragment.class.getSimpleName());
                            }
                        });
                    }
                    // A requirement with id DC reveals the collect-freight row; its dialog takes
                    // the order's total_charge instead of the requirement's float value.
                    if (requirement.getId().equals("DC")) {
                        mPayablesHeader.setVisibility(View.VISIBLE);
                        mCollectFreightLabel.setVisibility(View.VISIBLE);
                        mCollectFreight.setVisibility(View.VISIBLE);
                        mCollectFreightThumb.setVisibility(View.VISIBLE);
                        mCollectFreightThumb.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (requirement != null) {
                                    CollectDialogFragment f = CollectDialogFragment.newInstance(mStopReport, RowDriverStopReport.COLLECT_FREIGHT, finalRowOrder.getDouble("total_charge"), requirement.getTextValue());
                                    f.setTargetFragment(ConfirmationFragment.this, SELECT_THUMB_FREIGHT_REQUEST_CODE);
                                    f.show(getFragmentManager(), CollectDialogFragment.class.getSimpleName());
                                }
                            }
                        });
                    }
                }
            }
        }
        enableOSD();
        enableSignature();
    }

    /**
     * Shows the delay code and comment fields, whose values validateServiceFailure requires, then
     * enables OSD and the signature.
     */
    private void setupServiceFailure() {
        mDelayCodeLabel.setVisibility(View.VISIBLE);
        mDelayCode.setVisibility(View.VISIBLE);
        mDelayCodeThumb.setVisibility(View.VISIBLE);
        mCommentsLabel.setVisibility(View.VISIBLE);
        mComments.setVisibility(View.VISIBLE);
        mDelayCodeThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs mRowStop at click time for its stop type; the chosen code comes back to
                // onActivityResult under DELAY_CODE_REQUEST_CODE.
                Intent intent = new Intent(getActivity(), DelayCodeThumbListActivity_DPHE.class);
                intent.putExtra("stop_type", mRowStop.getStopType());
                intent.putExtra("title", "Delay Codes");
                startActivityForResult(intent, DELAY_CODE_REQUEST_CODE);
            }
        });
        enableOSD();
        enableSignature();
    }

    /**
     * Reveals the OSD row; its dialog receives mStopReport and answers through onSaveOSDDialog.
     */
    private void enableOSD() {
        mOSDHeader.setVisibility(View.VISIBLE);
        mOSDLabel.setVisibility(View.VISIBLE);
        mOSD.setVisibility(View.VISIBLE);
        mOSDThumb.setVisibility(View.VISIBLE);
        mOSDThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stop the pickup flag passed to the dialog is TRUE, the same choice
                // onSaveOSDDialog makes for its summary.
                OSDDialogFragment f = OSDDialogFragment.newInstance(mStopReport, mRowStop == null ? Boolean.TRUE : mRowStop.isPickup());
                f.setTargetFragment(ConfirmationFragment.this, SELECT_THUMB_OSD_REQUEST_CODE);
                f.show(getFragmentManager(), OSDDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Makes a signature mandatory for sending and shows the add button; onSaveSignatureDialog
     * switches the icon to edit once something is saved.
     */
    private void enableSignature() {
        mNeedsSignature = Boolean.TRUE;
        mSignatureHeader.setVisibility(View.VISIBLE);
        mSignatureAction.setVisibility(View.VISIBLE);
        mSignatureAction.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_white_active));
        mSignatureAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignatureFragment();
            }
        });
    }

    /**
     * Passes the accessorial titles joined with ", " (the list A, B gives "A, B"), or null when
     * there are none, plus whether this is a service failure.
     */
    private void showSignatureFragment() {
        String s = null;
        if (mTitleList != null && mTitleList.size() > 0) {
            s = TextUtils.join(", ", mTitleList);
        }
        SignatureDialogFragment f = SignatureDialogFragment.newInstance(s, mConfirmationType == SERVICE_FAILURE);
        f.setTargetFragment(this, SIGNATURE_DIALOG_REQUEST_CODE);
        f.show(getFragmentManager(), SignatureDialogFragment.class.getSimpleName());
    }

    /**
     * Also hides any shown signature image, but leaves mHasSignature, mBitmap and mName as they
     * are.
     */
    private void hideSignature() {
        mNeedsSignature = Boolean.FALSE;
        mSignatureHeader.setVisibility(View.GONE);
        mSignatureAction.setVisibility(View.GONE);
        mSignLayout.setVisibility(View.GONE);
    }

    /**
     * Stores whichever of name and image the dialog returned; either one counts as a signature,
     * and mHasSignature is false only when both are missing. An empty name leaves the name view
     * unchanged.
     */
    @Override
    public void onSaveSignatureDialog(String name, Bitmap bitmap) {
        if (!Util.isEmptyString(name)) {
            mName.setText(name);
            mName.setVisibility(View.VISIBLE);
        }
        if (bitmap != null) {
            mBitmap = bitmap;
            mSignLayout.setVisibility(View.VISIBLE);
            mSignLayout.setImageBitmap(bitmap);
        }
        if (bitmap == null && Util.isEmptyString(name)) {
            mHasSignature = Boolean.FALSE;
        } else {
            mHasSignature = Boolean.TRUE;
            mSignatureAction.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit_white_active));
        }
    }

    /**
     * Starts with setupStartDelivery for the accessorials and their signature handling, then shows
     * the BOL fields and scanned pages. It never calls enableSignature itself, so a signature is
     * required only if the accessorial handler enables it.
     */
    private void setupCompletePickup() {
        // call start delivery
        setupStartDelivery();
        bolLayout.setVisibility(View.VISIBLE);
        mScannedPagesHeader.setVisibility(View.VISIBLE);
        btnAddScannedPage.setVisibility(View.VISIBLE);
        mScannedPagesList.setVisibility(View.VISIBLE);

        if (mRowStop != null && mRowMovement != null) {

            // The editable fields are prefilled from mRowOrders, the order passed in the
            // arguments, not from the stop's order used by setupStartDelivery.
            final RowOrders rowOrder = mRowOrders;

            if (rowOrder != null) {
                RowFreightGroup rowFreightGroup = rowOrder.getFreightGroup();
                if (rowFreightGroup != null) {
                    mProNumber.setText(rowFreightGroup.getProNumber());
                    mPieces.setText(String.valueOf(rowFreightGroup.getPieces()));
                    mWeight.setText(String.valueOf(rowFreightGroup.getWeight()));
                    mSpots.setText(String.valueOf(rowFreightGroup.getSpots()));
                }
            }

            // The ZIP comes from the stop's destination whether or not an order is present.
            mZIP.setText(mRowStop.getDestinationZip());
        }

        // The read-only PRO number that setupStartDelivery may have shown is hidden again, since
        // the editable field carries it here.
        mProNumberLabel.setVisibility(View.GONE);
        mBOLProNumber.setVisibility(View.GONE);

        enableOSD();

        // The soft keyboard is opened for entry into the BOL fields.
        Util.showSoftKeyboard(mRootView, getActivity());
    }

    /**
     * Request codes given to setTargetFragment for the dialogs; onActivityResult does not test
     * them.
     */
    private final static int SELECT_IMAGE_DIALOG_REQUEST_CODE = 300;
    private final static int SELECT_THUMB_COLLECT_REQUEST_CODE = 100;
    private final static int SELECT_THUMB_FREIGHT_REQUEST_CODE = 200;
    private static final int SELECT_THUMB_OSD_REQUEST_CODE = 300;
    private static final int SIGNATURE_DIALOG_REQUEST_CODE = 300;

    /**
     * A tap on a thumbnail opens the preview through StartTapToPreviewTask, which records the
     * position for the later answer.
     */
    @Override
    public void onClickInRecyclerView(int position) {
        Log.d(Util.getTag(), "onClickInRecyclerView() called with: position = [" + position + "]");
        new StartTapToPreviewTask().execute(position);
    }

    /**
     * Executed when an image has been selected in the SelectImageFragment and an onClick event has occurred.
     *
     * @param bitmap                    - the Bitmap to add to the thumbnail grid view; null from a preview removes the previewed item.
     * @param path                      - fully qualified path to the image file.
     * @param calledFromTapToPreview    - true when the dialog was opened by tapping an existing thumbnail; false when the image is being added to the grid for the first time.
     * @param preserveOriginalImageFile - whether the image file is to be preserved (if true) or deleted (if false) once it's no longer needed.
     */
    @Override
    public void onDialogOptionSelected(Bitmap bitmap, String path, boolean calledFromTapToPreview, boolean preserveOriginalImageFile) {
        // A preview answered without a bitmap removes the previewed page at
        // mCurrentlyPreviewingPosition.
        if (calledFromTapToPreview && bitmap == null) {

            mThumbnailGridViewAdapter.removeItem(mCurrentlyPreviewingPosition);

        }

        // A new image with a bitmap is appended; the other two combinations change nothing.
        if (!calledFromTapToPreview && bitmap != null) {

            // add the new ThumnailViewItem to the current grid view display
            mThumbnailGridViewAdapter.addItem(new ThumbnailViewItem(
                    bitmap,
                    path,
                    preserveOriginalImageFile
            ));

        }
    }

    /**
     * Replaces the previewed item with a processed copy: the old item is fetched first, optionally
     * removed from the grid and given the new path, and a new filterable item for that path is
     * appended. The item at mCurrentlyPreviewingPosition must be a
     * ThumbnailFilterableViewItem_DPHE, or the cast throws.
     */
    public void onDialogOptionSelected_experimental(Bitmap bitmap, String path, boolean deleteOriginalImage) {
        ThumbnailFilterableViewItem_DPHE item = (ThumbnailFilterableViewItem_DPHE) mThumbnailGridViewAdapter.getItem(mCurrentlyPreviewingPosition);

        if (deleteOriginalImage) {
            // just get rid of the old, non-filtered item, from the list display
            mThumbnailGridViewAdapter.removeItem(mCurrentlyPreviewingPosition);
        }

        item.setPathToProcessedJPG(path);

        // Adding an item adds it as a new item at the end of the list.
        mThumbnailGridViewAdapter.addItem(new ThumbnailFilterableViewItem_DPHE(path));
    }

    /**
     * Opens the preview dialog for one thumbnail: it shows a progress dialog and blocks the back
     * key, builds the dialog in the background, then dismisses the progress dialog and shows the
     * preview.
     */
    class StartTapToPreviewTask extends AsyncTask<Integer, Void, Void> {
        private ProgressDialog progressDialog;
        private SelectImageDialogFragment mDialogFragment;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getActivity(), "", "Opening preview...", true);
            isUninterruptible = true;

        }

        @Override
        protected Void doInBackground(Integer... params) {
            int position = params[0];
            // The position is stored before the dialog exists so onDialogOptionSelected knows
            // which page the answer refers to.
            mCurrentlyPreviewingPosition = position;

            ThumbnailViewItem item = mThumbnailGridViewAdapter.getItem(position);

            mDialogFragment = SelectImageDialogFragment.newInstance(
                    Boolean.TRUE, item.getBitmap(), item.getPath());

            mDialogFragment.setTargetFragment(ConfirmationFragment.this, SELECT_IMAGE_DIALOG_REQUEST_CODE);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            isUninterruptible = false;
            Log.i(Util.getTag(), "StartTapToPreviewTask: about to show SelectImageDialogFragment");

            // The dialog is shown only here, on the main thread, after the progress dialog is
            // gone.
            mDialogFragment.show(getFragmentManager(), "select_image");

        }
    }

    /**
     * Source-only annotation that lets lint check ints meant to be one of the five confirmation
     * types.
     */
    @IntDef({START_DELIVERY, COMPLETE_DELIVERY, COMPLETE_PICKUP, SERVICE_FAILURE, UNKNOWN_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfirmationType {
    }

    /**
     * Loads the handling requirements offered by the server, showing a progress dialog while it
     * runs, and appends them to the accessorial adapter.
     */
    private class GetHandlingRequirementsTask extends AsyncTask<Void, Void, List<RowHandlingRequirement>> {
        private ProgressDialog mProgressDialog;
        /**
         * Created when the task is constructed, which happens on the main thread in
         * setupStartDelivery, so it is bound to the main looper.
         */
        private Handler mHandler = new Handler();
        /**
         * Cache lifetime in milliseconds: 24 × 60 × 60 × 1000 = 86400000, one day.
         */
        private final int millisInADay = 86400000;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting Accessorials", true);
        }

        @Override
        protected List<RowHandlingRequirement> doInBackground(Void... params) {
            List<RowHandlingRequirement> tableRows = null;
            String moveType;
            // The query excludes one move type: with no stop or a pickup stop, moveType is DELV
            // and the filter is hdr_move_type <>DELV, otherwise <>PICK. Both filter values are
            // URL-encoded, and hdr_order must be >0.
            if (mRowStop == null || (mRowStop != null && mRowStop.isPickup())) {
                moveType = "DELV";
            } else {
                moveType = "PICK";
            }

            // the cached copy expires after a day
            String response = TmsHttpRequest.getWithCaching(getActivity(), mHandler, "/handling_requirement/search?include_mobile=Y&hdr_move_type=" + Uri.encode("<>" + moveType) + "&hdr_order=" + Uri.encode(">0"), null, null, millisInADay);
            // Only a non-empty response starting with an XML declaration is parsed; anything else
            // is logged, with null shown as (null), and the task returns null.
            if (response != null && !response.isEmpty() && response.startsWith("<?xml")) {
                tableRows = (List<RowHandlingRequirement>) new OneRingParser().parseDataSet(response, RowHandlingRequirement.class);
            } else {
                if (response == null)
                    response = "(null)";
                Log.e(Util.getTag(), "Error getting handling requirements from network or cache: " + response);
            }

            return tableRows;
        }

        @Override
        protected void onPostExecute(List<RowHandlingRequirement> tableRows) {
            try {
                // Dismissal is guarded and wrapped in a try, so a failure there is logged and the
                // rows are still added.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to dismiss progress dialog", e);
            }
            if (tableRows != null) {
                // A null list, from a failed or unparseable load, leaves the adapter with only the
                // order's own requirements.
                mAccessorialAdapter.addList(tableRows, Boolean.TRUE);
            }
        }
    }

    /**
     * Sends the completed pickup off the main thread, showing a progress dialog and blocking the
     * back key until the call returns.
     */
    private class CompletePickupTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog is skipped when the activity is gone or finishing;
            // isUninterruptible is set either way.
            if (getActivity() != null && !getActivity().isFinishing()) {
                progressDialog = ProgressDialog.show(getActivity(), "", "Sending...", true);
            }
            isUninterruptible = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (getActivity() != null) {
                // The previous stop is read from the host activity's intent extra prevStop and may
                // be null; the service answers through onDispatchServiceResult.
                RowStop newBolPreviousStop = (RowStop) getActivity().getIntent().getSerializableExtra("prevStop");
                LTLDispatchServices.completeStop(getActivity(), mStopReport, ConfirmationFragment.this, newBolPreviousStop);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Dismisses only while the dialog shows and the activity is alive; any exception
                // is logged, and the back key is unblocked in every case.
                if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to dismiss progress dialog.", e);
            }
            isUninterruptible = false;
        }
    }

    /**
     * Checks pro number as needed to ensure validity.
     * @return - boolean indicating if the pro number validated or not
     */
    public boolean validateProNumber() {

        boolean valid;

        // An empty PRO number fails before validatePro runs; otherwise any message validatePro
        // returns is shown as is.
        if (Util.isEmptyString(mProNumber.getText().toString())) {
            Snackbar.make(mLayout, "PRO # is required.", Snackbar.LENGTH_LONG).show();
            valid = Boolean.FALSE;
        } else {

            String msg = validatePro();
            if (msg != null) {
                Snackbar.make(mLayout, msg, Snackbar.LENGTH_LONG).show();
                valid = Boolean.FALSE;
            } else {
                valid = Boolean.TRUE;
            }
        }

        return valid;
    }

    /**
     * Returns null when the PRO number passes, or the message of the first failed check: length,
     * then mod 7, then Luhn.
     */
    private String validatePro() {

        TableRow cntl = RowDispatchControl.getInstance();

        // Length limits come from the dispatch-control row, and a value of -1 disables that bound.
        int proMin = Integer.parseInt(cntl.get("ltl_pro_min_length"));
        int proMax = Integer.parseInt(cntl.get("ltl_pro_max_length"));
        String proMod7 = cntl.get("ltl_pro_mod7_check");
        String proLuhn = cntl.get("ltl_pro_luhn_check");

        // numerical length check
        if ((proMin > -1 && mProNumber.getText().length() < proMin) ||
            (proMax > -1 && mProNumber.getText().length() > proMax)) {

            // A length outside the limits names the range when both bounds are set: with proMin 6,
            // proMax 10 and a 5-character entry, the result is "must be between 6 and 10
            // characters in length."; when one bound is -1, only the other is named.
            if (proMin != -1 && proMax != -1)
                return "must be between " + proMin + " and " + proMax + " characters in length.";
            else if (proMin == -1)
                return "must be less than " + proMax + " characters in length.";
            else if (proMax == -1)
                return "must be be at least " + proMin + " characters in length.";

        }

        // mod 7 validation check - for eight (8) character PRO numbers only
        String mod7ErrMsg = "did not pass MOD 7 check";
        // Runs only when ltl_pro_mod7_check is Y in any case. The first seven characters read as
        // an integer, modulo 7, must equal the eighth: for 12345675, 1234567 % 7 is 5, which
        // matches; any non-digit makes parseInt throw and fails the check.
        if (mProNumber.getText().length() == 8 &&
            proMod7     !=null &&
            proMod7.equalsIgnoreCase("Y")) {

            int intProNbr;
            int checkDigit;
            try {

                intProNbr = Integer.parseInt(
                        mProNumber.getText().toString().substring(0, 7)
                );

                checkDigit = Integer.parseInt(
                        mProNumber.getText().toString().substring(7)
                );

                if (intProNbr % 7 != checkDigit) {
                    return mod7ErrMsg;
                }


            } catch (Exception e) {
                // MOD 7 exception handler
                return mod7ErrMsg;
            }

        }

        // LUHN (checksum) validation check
        String mod10ErrMsg = "did not pass Luhn check";
        try {
            // Runs only when ltl_pro_luhn_check is Y in any case, independent of the mod 7 check,
            // so with both flags on an 8-character entry must pass both.
            if (proLuhn!=null &&
                proLuhn.equalsIgnoreCase("Y") && !isValidLuhnNumber(mProNumber.getText().toString())){

                return mod10ErrMsg;

            }
        } catch (NumberFormatException e) {
            return mod10ErrMsg;
        }

        return null;
    }

    /**
     * Luhn checksum over a string of decimal digits: walking from the last digit, every second
     * digit is doubled and reduced to its digit sum, and the total must be a multiple of 10. For
     * "18", 8 is added as is and 1 doubles to 2, giving 10, which passes, while "19" gives 11 and
     * fails. An empty string sums to 0 and passes.
     */
    public static boolean isValidLuhnNumber(String number) {
        boolean b = true;
        int sum = 0;
        boolean alternate = false;

        // Iterate over the string, starting at the end
        for (int i = number.length() - 1; i >= 0; i--) {
            // Each character is parsed on its own, so a non-digit throws NumberFormatException out
            // of this method, which validatePro turns into the Luhn message.
            int n = Integer.parseInt(number.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                // If the result is two digits
                // then add the digits together
                if (n > 9) {
                    // For a doubled value from 10 to 18, n % 10 + 1 equals its digit sum: 7
                    // doubled is 14, which becomes 4 + 1 = 5.
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            // Toggle the flag each time in the loop
            if (!alternate) {
                alternate = true;
            } else {
                alternate = false;
            }
        }

        // The number is valid if the sum is
        // a multiple of 10
        if ((sum % 10) != 0) {
            b = false;
        }

        return b;
    }

    // --------------------------------------
    // Accessing Result Intents from other activities and fragments
    // --------------------------------------

    public static final int SCAN_BARCODE_REQUEST = 100;
    /**
     * Request code for the delay-code list; the scanner uses SCAN_BARCODE_REQUEST.
     */
    private static final int DELAY_CODE_REQUEST_CODE = 0;

    /**
     * Each check tests both the request code and RESULT_OK, so a cancelled scan or pick leaves the
     * field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_BARCODE_REQUEST && resultCode == Activity.RESULT_OK) {
            mProNumber.setText(data.getStringExtra("text_result"));
        }
        if (requestCode == DELAY_CODE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mDelayCode.setText(data.getStringExtra("result"));
        }

    }
}
