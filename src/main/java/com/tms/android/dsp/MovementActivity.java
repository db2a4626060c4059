/*
 * Shows one movement, passed in as the serializable "data" extra, in a tabbed pager, and runs the
 * server actions on it from the options menu. Menu items are shown or hidden from the movement's
 * status, brokerage flag, lock holder and permission checks. Each selection either starts another
 * screen or starts a background thread that calls the server over HTTP. Those threads post their
 * UI work through sHandler and mToastHandler, and the shared mProgressDialog is closed the same
 * way. After a change succeeds, requeryMovementData fetches the movement again, writes it back
 * into the launching intent and rebuilds the tabs and menu from it.
 */
package com.tms.android.dsp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.dsp.report.RateConfirmationSendActivity;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.McUnitParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.YesNoToggle;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends LmeUserActivity, which supplies mTabLayout, the three-argument setContentView and the
 * getPagerAdapter hook used below.
 */
public class MovementActivity extends LmeUserActivity {

    /** Request code for ExtraPayListActivity. */
    public static final int EXTRA_PAY_REQUEST = 1;

    /**
     * Notification types for a pending lock request; requestLock sends the chosen one as the
     * notificationType parameter. They are never used as activity request codes, so sharing value
     * 1 with EXTRA_PAY_REQUEST does not reach onActivityResult.
     */
    static final int REQUEST_LOCK_NO = 1;
    static final int REQUEST_LOCK_YES = 2;
    static final int REQUEST_LOCK_EMAIL = 3;
    static final int REQUEST_LOCK_RAPID_ALERT = 4;
    /**
     * lockMovement multiplies the lock_clock_minutes setting by this to time the automatic unlock
     * alarm, e.g. 15 minutes gives 900000 ms.
     */
    static final long ONE_MINUTE_IN_MILLIS = 60000;
    /**
     * Shared by every instance and by this class's worker threads to post UI work; it is created
     * when the class is first loaded and uses that thread's looper.
     */
    static Handler sHandler = new Handler();
    /**
     * onOptionsItemSelected passes it for both dispatch and carrier pay, so both results come back
     * through this case.
     */
    static final int DISPATCH_REQUEST_CODE = 0;
    /**
     * Static and reassigned in each onCreate, so it refers to the progress bar of the most
     * recently created instance; background threads show and hide it around server calls.
     */
    public static ProgressBar sProgressBar;

    /**
     * Sent to ImagesListActivity as the functionalArea extra; onCreate passes the same literal "D"
     * to setContentView.
     */
    public final String functionalArea = "D";
    /**
     * Assigned by the generated ViewBinder during ButterKnife.bind in onCreate; it must stay
     * non-private so that binder can set it directly.
     */
    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Current movement; set from the intent in onCreate, replaced by requeryMovementData after a
     * reload, and the source of the id for lock, unlock, requery and pay requests.
     */
    private RowMovement mRowMovement;
    /**
     * Unit choices for both Zmit dialogs, whose spinners share this one adapter; getDefaultMcUnit
     * and getAvailableTractors fill it through sHandler.
     */
    private ArrayAdapter<TableRow> mUnitAdapter;

    /**
     * Launching intent; requeryMovementData and lockMovement write the updated movement back into
     * its "data" extra, which onCreateOptionsMenu, setupDisplay and the fragments read.
     */
    private Intent mIntent;

    /**
     * Shared by every operation that shows a modal progress dialog; each show replaces it, and
     * DissmissProgressDialogRunnable closes whichever one is current.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept so performSearch can read their search fields; setupViewPager creates fresh ones on
     * every call.
     */
    private MovementGeneralFragment mMovementGeneralFragment;
    private MovementOverrideFragment mMovementOverrideFragment;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * True when the intent carries a "searchMode" extra; the stops and orders tabs are then left
     * out and isOkForOtherPay returns false.
     */
    private boolean mSearchMode;
    /**
     * Created with the activity, so toasts posted to it from worker threads run on the thread that
     * created the activity.
     */
    private final Handler mToastHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, Boolean.TRUE, "D");
        // Must follow setContentView so the binder can find view_pager; setupViewPager below
        // relies on mViewPager being set.
        ButterKnife.bind(this);

        mIntent = getIntent();
        // Null when there is no "data" extra; setupViewPager checks for that before reading the
        // brokerage flag.
        mRowMovement = (RowMovement) mIntent.getSerializableExtra("data");
        sProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        sProgressBar.setVisibility(View.GONE);
        mUnitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        // Read before setupViewPager, which leaves tabs out in search mode.
        mSearchMode = mIntent.hasExtra("searchMode");
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Add Fragments to ViewPager
     *
     * @param viewPager pager that receives the adapter
     */
    private void setupViewPager(ViewPager viewPager) {
        // Builds a new adapter on each call, which lets requeryMovementData rebuild the tabs. Tabs
        // go in order General, override or brokerage, stops, then orders; the last two are skipped
        // in search mode and orders also needs SERVICE_VERSION of 5 or more, so a normal view
        // against version 4 gets three tabs.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mMovementGeneralFragment = new MovementGeneralFragment();
        mViewPagerAdapter.addFragment(mMovementGeneralFragment, getString(R.string.activity_general_general_title));

        String title;
        mMovementOverrideFragment = new MovementOverrideFragment();
        // Only the second tab's title depends on the brokerage flag; the fragment is the same
        // MovementOverrideFragment either way.
        if ((mRowMovement != null && mRowMovement.getBoolean("brokerage")) || mViewPagerAdapter.isBrokerage()) {
            title = getString(R.string.activity_move_brokerage_title);
        } else {
            title = getString(R.string.activity_move_override_title);
        }
        mViewPagerAdapter.addFragment(mMovementOverrideFragment, title);

        if (!mSearchMode) {
            mViewPagerAdapter.addFragment(new StopsListFragment(), getString(R.string.activity_order_stops_list_title));
        }

        if (!mSearchMode && ContextWrapper.SERVICE_VERSION >= 5) {
            mViewPagerAdapter.addFragment(new OrdersListFragment(), getString(R.string.activity_move_orders_list_title));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Returns the adapter built by the latest setupViewPager call.
     */
    @Override
    public ViewPagerAdapter getPagerAdapter() {
        return mViewPagerAdapter;
    }

    //Menu option inflater and rules management
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.movement, menu);

        // Compared against the movement's locked_user_id by the lock and unlock items.
        String currentUserId = RowUsers.getCurrentUser().getId();

        // Outside search mode each item is hidden when the movement's status, brokerage flag or
        // the user's permissions rule it out; items the switch does not list stay visible.
        if (!mIntent.hasExtra("searchMode")) {
            Bundle data = mIntent.getExtras();
            // Read from the extras rather than from mRowMovement, so it is the movement last
            // written back into the intent by a requery or lock.
            RowMovement move = (RowMovement) data.getSerializable("data");

            boolean isBrokerage = false;
            if (move != null && move.getBoolean("brokerage")) {
                isBrokerage = true;
            }

            for (int x = 0; x < menu.size(); x++) {
                switch (menu.getItem(x).getItemId()) {
                    case R.id.menu_dispatch:
                        // Status "V" hides dispatch; the checks that follow only ever hide items,
                        // so they cannot show it again.
                        if (move != null && "V".equals(move.getString("status"))) {
                            menu.getItem(x).setVisible(false);
                        }
                        // Brokerage moves need the dispatch right on the brokerage planning panel,
                        // asset moves the dispatch right on the dispatch planning panel.
                        if (isBrokerage && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.PanelBrokeragePlanning", "Action - Dispatch")) {
                            menu.getItem(x).setVisible(false);
                        } else if (!isBrokerage && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.PanelDispatchPlanning", "Action - Dispatch")) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_zmit_load:
                        if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Zmit Load") || isBrokerage) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_zmit_route:
                        if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Zmit Route") || isBrokerage) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_carrier_pay:
                        // Carrier pay shows only for brokerage moves whose xfer2settle_date is
                        // still empty.
                        if (!isBrokerage || !Util.isEmptyString(move.getString("xfer2settle_date"))) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_callins:
                        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin")) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_view_wire:
                        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryWire")) {
                            menu.getItem(x).setVisible(false);
                        } else {
                            // With wire access, brokerage moves also need a carrier and asset
                            // moves a first driver for the wire item to stay visible.
                            if (isBrokerage) {
                                if (move.getCarrier() == null) {
                                    menu.getItem(x).setVisible(false);
                                }
                            } else {
                                if (move != null && move.getDriver1() == null) {
                                    menu.getItem(x).setVisible(false);
                                }
                            }
                        }
                        break;
                    case R.id.menu_images:
                        if (!ContextWrapper.META.hasImagingPerms("movement")) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_advanced_search:
                        // Outside search mode advanced search is always hidden; selecting it runs
                        // performSearch.
                        menu.getItem(x).setVisible(false);
                        break;
                    case R.id.set_brokerage_flag:
                        // The flag can be switched only while status is "A"; for a brokerage move
                        // the title changes to converting back to asset.
                        if (move != null && !"A".equals(move.getString("status"))) {
                            menu.getItem(x).setVisible(false);
                        } else if (isBrokerage) {
                            menu.getItem(x).setTitle("Convert to Asset");
                        }
                        break;
                    case R.id.menu_send_confirmation:
                        if (!isBrokerage || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Send Confirmation")) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.lockMovement:
                        // Lock shows only for brokerage moves with status "A" and the brokerage
                        // dispatch right, and is hidden when the current user already holds the
                        // lock; an empty locked_user_id or another user's id leaves it visible.
                        if (!isBrokerage
                                || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.PanelBrokeragePlanning", "Action - Dispatch")
                                || !"A".equals(move.getString("status"))
                                || (!Util.isEmptyString(move.getString("locked_user_id")) && move.getString("locked_user_id").equals(currentUserId))) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.unlockMovement:
                        // Unlock is the mirror case: it shows only when locked_user_id equals the
                        // current user's id, so an empty or foreign holder hides it.
                        if (!isBrokerage
                                || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.PanelBrokeragePlanning", "Action - Dispatch")
                                || !"A".equals(move.getString("status"))
                                || (!Util.isEmptyString(move.getString("locked_user_id")) && !move.getString("locked_user_id").equals(currentUserId))
                                || Util.isEmptyString(move.getString("locked_user_id"))) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    // Both tender items need an override_payee_id on the movement and the
                    // hasEDILogistics setting.
                    case R.id.send_tender:
                    case R.id.send_cancel_tender:
                        if ((move != null && Util.isEmptyString(move.getString("override_payee_id"))) || !ContextWrapper.META.getBoolean("hasEDILogistics")) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                }
            }
        } else {
            // Special case for searchMode
            menu.setGroupVisible(R.id.menuGroup_movement_main, false);
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent i = getIntent();
        // Taken from the intent extras, so after a requery or lock this is the updated movement.
        final Bundle data = i.getExtras();
        final RowMovement move = (RowMovement) data.getSerializable("data");
        String currentUserId = RowUsers.getCurrentUser().getId();

        // Null when no movement was passed; the Zmit route branch then does nothing.
        final String moveId = (move != null) ? move.getString("id") : null;
        switch (item.getItemId()) {
            case R.id.menu_dispatch:
                // A brokerage move locked by someone else, compared ignoring case, cannot be
                // dispatched; the user is offered a lock request instead.
                if (move != null && move.getBoolean("brokerage") && !Util.isEmptyString(move.getString("locked_user_id")) && !currentUserId.equalsIgnoreCase(move.getString("locked_user_id"))) {
                    showLockRequestDialog();
                    break;
                }

                Intent dispatchIntent = new Intent();
                if (move != null && move.getBoolean("brokerage")) {
                    dispatchIntent.putExtra("move", move);
                    dispatchIntent.setClass(getApplicationContext(), BrokerageDispatchActivity.class);
                } else {
                    dispatchIntent.putExtra("move", move);
                    dispatchIntent.setClass(getApplicationContext(), AssetDispatchActivity.class);
                }
                // Both dispatch screens report back to onActivityResult under
                // DISPATCH_REQUEST_CODE, which reloads the movement when they return result true.
                startActivityForResult(dispatchIntent, DISPATCH_REQUEST_CODE);
                break;
            case R.id.menu_zmit_load:
                // Zmit actions apply only to asset moves; getDefaultMcUnit loads the unit choices
                // and then opens the load dialog for true or the route dialog for false.
                if (move != null && move.getBoolean("brokerage")) {
                    break;
                }

                getDefaultMcUnit(moveId, true);
                break;
            case R.id.menu_zmit_route:
                if ((move != null && move.getBoolean("brokerage")) || Util.isEmptyString(moveId)) {
                    break;
                }

                getDefaultMcUnit(moveId, false);
                break;
            case R.id.unlockMovement:
                // With no lock held there is nothing to release, and a lock held by another user
                // only gets a toast.
                if (move != null && Util.isEmptyString(move.getString("locked_user_id"))) {
                    break;
                }
                if (move != null && !move.getString("locked_user_id").equals(currentUserId)) {
                    showMessageToast("You do not have the current lock on this movement.");
                    break;
                }
                unlockMovement();
                break;
            case R.id.lockMovement:
                // An unlocked movement is locked at once; if another user holds it a lock request
                // is offered, and if the current user holds it a toast says so.
                if (move != null && Util.isEmptyString(move.getString("locked_user_id"))) {
                    lockMovement();
                } else {
                    if (move != null && !move.getString("locked_user_id").equals(currentUserId)) {
                        showLockRequestDialog();
                    } else {
                        showMessageToast("You already have a lock on this movement.");
                    }
                }
                break;
            case R.id.menu_images:
                Intent imagesIntent = new Intent();
                imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
                // Images are requested for type "M" together with this movement's id.
                imagesIntent.putExtra("type", "M");
                imagesIntent.putExtra("functionalArea", functionalArea);
                if (move != null) {
                    imagesIntent.putExtra("id", move.getString("id"));
                }
                startActivity(imagesIntent);
                break;
            case R.id.menu_callins:
                Intent callinListActivity = new Intent();
                callinListActivity.setClass(getApplicationContext(), CallinListActivity.class);
                if (move != null) {
                    // Call-ins are listed by the pair of type "M" and the movement id, and the
                    // whole movement is passed as well.
                    String[] params = {"M", move.getString("id")};
                    callinListActivity.putExtra("params", params);
                }
                callinListActivity.putExtra("movement", move);
                startActivity(callinListActivity);
                break;
            case R.id.menu_view_wire:
                Intent viewWireIntent = new Intent();
                viewWireIntent.setClass(getApplicationContext(), WireSearchActivity.class);
                viewWireIntent.putExtra("move", move);
                startActivity(viewWireIntent);
                break;
            case R.id.menu_advanced_search:
                performSearch();
                break;
            case R.id.menu_send_confirmation:
                Intent sendConfirmationActivity = new Intent();
                sendConfirmationActivity.setClass(getApplicationContext(), RateConfirmationSendActivity.class);
                if (move != null) {
                    sendConfirmationActivity.putExtra("movementId", move.getString("id"));
                }
                startActivity(sendConfirmationActivity);
                break;
            case R.id.menu_carrier_pay:
                Intent carrierPayIntent = new Intent();
                carrierPayIntent.setClass(getApplicationContext(), CarrierPayActivity.class);
                carrierPayIntent.putExtra("move", move);
                // Shares the request code with dispatch.
                startActivityForResult(carrierPayIntent, DISPATCH_REQUEST_CODE);
                break;
            case R.id.set_brokerage_flag:
                // Confirmation comes first; Yes goes on to showSetBrokerageFlagDialog, which may
                // also ask about the trailer before toggling the flag.
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
                String msg;
                if (move != null && move.getBoolean("brokerage")) {
                    msg = "Are you sure you want to convert this load to asset?";
                } else {
                    msg = "Are you sure you want to convert this move to brokerage?";
                }
                alert.setMessage(msg);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showSetBrokerageFlagDialog(move);
                    }
                });
                alert.setNegativeButton("No", null);
                alert.setCancelable(true);
                alert.show();
                break;
            case R.id.send_tender:
                // A null purpose sends an ordinary tender; the cancel item passes PURPOSE_CANCEL.
                sendTenderInfo(move, null);
                break;
            case R.id.send_cancel_tender:
                sendTenderInfo(move, EdiLogisticsTenderInfo.PURPOSE_CANCEL);
                break;

        }
        // Reports every item as handled, including ones this switch does not list.
        return true;
    }

    private void sendTenderInfo(final RowMovement move, final String purpose) {
        // The modal dialog stays up while the worker thread fetches the next tender info and is
        // dismissed before either outcome is shown.
        mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Fetched off the UI thread; the tender items are only shown when this override
                // payee id is non-empty.
                final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), move, move.getString("override_payee_id"));
                sHandler.post(new DissmissProgressDialogRunnable());
                // A null result shows nothing more; a non-empty error goes to a dialog, otherwise
                // the tender screen opens with the movement and the info.
                if (info != null) {
                    if (!Util.isEmptyString(info.getError())) {
                        sHandler.post(new Runnable() {
                            public void run() {
                                showTenderNotRequiredDialog(info.getError());
                            }
                        });
                    } else {
                        // For a cancel, the purpose description is overridden before the tender
                        // screen opens.
                        if (EdiLogisticsTenderInfo.PURPOSE_CANCEL.equals(purpose)) {
                            info.setPurposeDescr(EdiLogisticsTenderInfo.PURPOSE_CANCEL);
                        }
                        sHandler.post(new Runnable() {
                            public void run() {
                                Intent i = new Intent();
                                i.setClass(MovementActivity.this, OutboundLoadTenderActivity.class);
                                i.putExtra("move", move);
                                i.putExtra("info", info);
                                startActivity(i);
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }

    private void showTenderNotRequiredDialog(String msg) {
        // Shows the error text from the tender info in a dialog with a single OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        AlertDialog ad = builder.create();
        ad.show();
    }

    private void performSearch() {
        HashMap<String, String> map = new HashMap<>();
        // General tab values go in first and override tab values second, so a key present in both
        // keeps the override tab's value.
        map.putAll(LmeUtil.getSearchValuesAsMap(mMovementGeneralFragment.getLayout()));
        if (mMovementOverrideFragment != null && mMovementOverrideFragment.getLayout() != null) {
            map.putAll(LmeUtil.getSearchValuesAsMap(mMovementOverrideFragment.getLayout()));
        }

        // The brokerage status spinner holds rows, so its selected row is passed as well and
        // buildSearchXml sends that row's id.
        HashMap<String, String> params = RowMovement.buildSearchXml(map, getResources(), (TableRow) mMovementGeneralFragment.spinBrokerageStatus.getSelectedItem());

        Intent searchIntent = new Intent();
        searchIntent.setClass(getApplicationContext(), MovementSearchActivity.class);
        searchIntent.putExtra("params", params);
        startActivity(searchIntent);
    }

    private void showSetBrokerageFlagDialog(final RowMovement move) {
        // Only a movement with a first trailer is asked whether to keep it; every path sets the
        // brokerage flag to the opposite of its current value.
        if (move.getTrailer1() != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            alert.setMessage("Leave trailer assigned to this movement?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setBrokerageFlag(move.getString("id"), !move.getBoolean("brokerage"), true);
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setBrokerageFlag(move.getString("id"), !move.getBoolean("brokerage"), false);
                }
            });
            alert.setCancelable(true);
            alert.show();
        } else {
            setBrokerageFlag(move.getString("id"), !move.getBoolean("brokerage"), false);
        }
    }

    private void setBrokerageFlag(final String movementId, final boolean isBrokerage, final boolean leaveTrailerAssigned) {
        // Shown at once; the worker thread posts it hidden on every outcome, including an
        // exception.
        sProgressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // Both flags travel as the strings "true" and "false" in the POST parameters.
                    params.put("isBrokerage", isBrokerage ? "true" : "false");
                    params.put("leaveTrailerAssigned", leaveTrailerAssigned ? "true" : "false");
                    // A non-empty body with status below 400 counts as success, and that body
                    // becomes the toast text.
                    HttpRequest request = com.tms.android.lib.io.TmsHttpRequest.post(getApplicationContext(), "/movements/" + movementId + "/setBrokerageFlag", params, null);
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        final String result = request.body();
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sProgressBar.setVisibility(View.GONE);
                                mToastHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        // Queued 500 ms later so the reload starts after the progress bar has been
                        // hidden.
                        sHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requeryMovementData();
                            }
                        }, 500);
                    } else {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sProgressBar.setVisibility(View.GONE);
                                mToastHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Unable to change brokerage flag.", Toast.LENGTH_SHORT).show();
                                    }
                                }, 500);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // An exception only logs and hides the progress bar; no toast is shown.
                    Log.e(Util.getTag(getApplicationContext()), "Unable to change brokerage flag", ex);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        t.start();
    }

    private void zmitLoadInfo() {
        Intent i = getIntent();
        Bundle data = i.getExtras();
        RowMovement move = (RowMovement) data.getSerializable("data");
        // Without a movement the id part of the request path is empty.
        final String moveId = (move != null ? move.getString("id") : "");
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        alert.setTitle("Zmit Load Info");
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.zmit_load_info, null);
        alert.setView(dialogLayout);
        final Spinner unit = (Spinner) dialogLayout.findViewById(R.id.unitNumber);
        // mUnitAdapter was filled by getDefaultMcUnit before this dialog was posted.
        unit.setAdapter(mUnitAdapter);
        final YesNoToggle fuelOptToggle = (YesNoToggle) dialogLayout.findViewById(R.id.isFuelOpt);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // With no unit selected, OK just closes the dialog without sending anything.
                if (unit.getSelectedItem() != null) {
                    // The path segment is unit/moveId/fuelOpt, using the unit row's toString and
                    // the toggle as true or false; a unit shown as 123 on move 456 with the toggle
                    // on gives "123/456/true".
                    final String value = unit.getSelectedItem().toString() + "/" + moveId + "/" + fuelOptToggle.isChecked();
                    mProgressDialog = ProgressDialog.show(MovementActivity.this, "", "Sending load info...", true);
                    Thread t = new Thread() {
                        public void run() {
                            // Prepares a looper for this worker thread so code needing one does
                            // not fail here; loop is never started.
                            Looper.prepare();
                            String result = "";
                            try {
                                // The reply body, or an empty string after an exception, becomes
                                // the toast text.
                                HttpRequest request = com.tms.android.lib.io.TmsHttpRequest.put(getApplicationContext(), "/mcmessages/zmitLoad/" + value, null);
                                result = request.body();
                            } catch (Exception ex) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to zmit load info", ex);
                            }
                            sHandler.post(new DissmissProgressDialogRunnable());
                            final String returnMessage = result;
                            // The toast comes 1000 ms later, after the dismissal posted just
                            // above.
                            mToastHandler.postDelayed(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), returnMessage, Toast.LENGTH_SHORT).show();
                                }
                            }, 1000);
                        }
                    };
                    t.start();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Same flow as zmitLoadInfo without the fuel option: its toggle and label are hidden and the
     * path is only unit/moveId.
     */
    private void zmitRoute() {
        Intent i = getIntent();
        Bundle data = i.getExtras();
        RowMovement move = (RowMovement) data.getSerializable("data");
        final String moveId = (move != null ? move.getString("id") : "");
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        alert.setTitle("Zmit Route Info");
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.zmit_load_info, null);
        alert.setView(dialogLayout);
        final Spinner input = (Spinner) dialogLayout.findViewById(R.id.unitNumber);
        input.setAdapter(mUnitAdapter);
        dialogLayout.findViewById(R.id.fuelOptToggleContainer).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.fuelOptLabel).setVisibility(View.GONE);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty selection closes the dialog without a request.
                if (input.getSelectedItem() == null) {
                    return;
                }
                final String value = input.getSelectedItem().toString() + "/" + moveId;
                mProgressDialog = ProgressDialog.show(MovementActivity.this, "", "Sending route info...", true);
                Thread t = new Thread() {
                    public void run() {
                        Looper.prepare();
                        String result = "";
                        try {
                            HttpRequest request = com.tms.android.lib.io.TmsHttpRequest.put(getApplicationContext(), "/mcmessages/zmitRoute/" + value, null);
                            result = request.body();
                        } catch (Exception ex) {
                            Log.e(Util.getTag(getApplicationContext()), "Unable to zmit route info.", ex);
                        }
                        sHandler.post(new DissmissProgressDialogRunnable());
                        final String returnMessage = result;
                        mToastHandler.postDelayed(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), returnMessage, Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    }
                };
                t.start();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Fallback list of all units, used when getDefaultMcUnit gets an empty body; it runs on the
     * caller's worker thread, does a blocking GET of /mcmessages/units with no query, and posts
     * the fill to sHandler.
     */
    private void getAvailableTractors() {
        mUnitAdapter.clear();
        try {
            HttpRequest request = com.tms.android.lib.io.TmsHttpRequest.get(getApplicationContext(), "/mcmessages/units", null);
            if (!request.isBodyEmpty()) {
                McUnitParser parser = new McUnitParser(McUnitParser.MCUNIT_LIST);
                final List<TableRow> units = parser.parseDataSet(request.body());
                sHandler.post(new Runnable() {
                    public void run() {
                        if (units != null) {
                            mUnitAdapter.clear();
                            // A blank row goes first so the spinner starts on an empty choice; the
                            // default-unit path in getDefaultMcUnit adds no such row.
                            mUnitAdapter.add(new TableRow());
                            for (TableRow u : units) {
                                mUnitAdapter.add(u);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // getDefaultMcUnit posts a dismissal of its own after this returns.
            sHandler.post(new DissmissProgressDialogRunnable());
            Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
        }
    }

    /**
     * Loads unit choices for a Zmit dialog, then opens it. The GET of /mcmessages/units carries q
     * set to the move id, and an empty body falls back to getAvailableTractors. The Zmit dialog is
     * posted whatever happens, so it opens even when loading fails.
     */
    private void getDefaultMcUnit(final String moveId, final boolean isLoadInfo) {
        mUnitAdapter.clear();
        mProgressDialog = ProgressDialog.show(MovementActivity.this, "", "Populating MC Unit", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("q", moveId);
                    HttpRequest request = com.tms.android.lib.io.TmsHttpRequest.get(getApplicationContext(), "/mcmessages/units", params);
                    if (!request.isBodyEmpty()) {
                        McUnitParser parser = new McUnitParser(McUnitParser.MCUNIT_LIST);
                        final List<TableRow> units = parser.parseDataSet(request.body());
                        // Filled on the handler thread; this post comes before the one that opens
                        // the dialog, so the spinner already has the units.
                        sHandler.post(new Runnable() {
                            public void run() {
                                if (units != null) {
                                    mUnitAdapter.clear();
                                    for (TableRow u : units) {
                                        mUnitAdapter.add(u);
                                    }
                                }
                            }
                        });
                    } else {
                        getAvailableTractors();
                    }
                } catch (Exception e) {
                    sHandler.post(new DissmissProgressDialogRunnable());
                    Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
                }
                // Posted in every case after the unit update, so the progress dialog closes before
                // the Zmit dialog opens.
                sHandler.post(new DissmissProgressDialogRunnable());
                if (isLoadInfo) {
                    sHandler.post(new Runnable() {
                        public void run() {
                            zmitLoadInfo();
                        }
                    });
                } else {
                    sHandler.post(new Runnable() {
                        public void run() {
                            zmitRoute();
                        }
                    });
                }
            }
        };
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data is handled; cancelled screens change nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Dispatch, carrier pay and extra pay all land here; a true "result" extra shows
                // any "msg" text and reloads the movement, while false only logs.
                case DISPATCH_REQUEST_CODE: // Dispatch
                case EXTRA_PAY_REQUEST: // Extra Pay
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        final String msg = (data.hasExtra("msg") ? data.getStringExtra("msg") : null);
                        if (!Util.isEmptyString(msg)) {
                            mToastHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        requeryMovementData();
                        Log.i(Util.getTag(getApplicationContext()), "Data reloaded!");
                    } else {
                        Log.i(Util.getTag(getApplicationContext()), "Data not reloaded!");
                    }
                    break;
            }
        }
    }

    private void requeryMovementData() {
        // Reloads from GET /movements/{id}; an empty body is treated as a failure and only gives a
        // toast.
        mProgressDialog = ProgressDialog.show(MovementActivity.this, "", "Refreshing movement data...");
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HttpRequest request = com.tms.android.lib.io.TmsHttpRequest.get(getApplicationContext(), "/movements/" + mRowMovement.getString("id"), null);
                    if (!request.isBodyEmpty()) {
                        MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                        final String xml = request.body();
                        List<RowMovement> singleMovement = mParser.parseDataSet(xml);
                        // The first parsed row replaces mRowMovement and the intent's "data"
                        // extra; an empty parse keeps the old movement but the display is still
                        // rebuilt.
                        if (singleMovement.size() > 0) {
                            mRowMovement = singleMovement.get(0);
                            getIntent().putExtra("data", mRowMovement);
                        }
                    } else {
                        throw new Exception("no movement data received from server.");
                    }
                    // The rebuild runs 500 ms later on the handler: it remembers the selected tab,
                    // refreshes the fragments, builds a new adapter and tabs, then selects the
                    // same position, so a user on tab 2 stays on tab 2.
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int tabPos = mTabLayout.getSelectedTabPosition();
                            setupDisplay();
                            setupViewPager(mViewPager);
                            mTabLayout.setupWithViewPager(mViewPager);
                            // The view pager is recreated, so reselect the previously active tab
                            mTabLayout.getTabAt(tabPos).select();
                        }
                    }, 500);
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to reload movement data", ex);
                    // showMessageToast posts through sHandler, so the toast shows on the handler's
                    // thread rather than this worker.
                    showMessageToast("Unable to reload movement data. Please requery the movement manually.");
                }
                // Posted on success and failure alike; on success it runs before the delayed
                // rebuild.
                sHandler.post(new DissmissProgressDialogRunnable());
            }
        };
        t.start();
    }

    /**
     * Closes whichever dialog mProgressDialog refers to when it runs, so a newer dialog shown in
     * the meantime is the one closed.
     */
    private class DissmissProgressDialogRunnable implements Runnable {
        public void run() {
            mProgressDialog.dismiss();
        }
    }

    // Refreshes the fragments and the menu from the current movement data
    private void setupDisplay() {
        // Reads the movement that requeryMovementData wrote into the "data" extra before calling
        // this.
        RowMovement move = (RowMovement) mIntent.getSerializableExtra("data");

        mViewPagerAdapter.setIsBrokerage(move.getBoolean("brokerage"));
        mViewPagerAdapter.notifyDataSetChanged();

        // Each fragment gets the intent before its setupDisplay call so it renders the reloaded
        // movement.
        MovementGeneralFragment.getInstance().setIntent(mIntent);
        MovementOverrideFragment.getInstance().setIntent(mIntent);

        MovementGeneralFragment.getInstance().setupDisplay();
        MovementOverrideFragment.getInstance().setupDisplay();
        MovementOverrideFragment.getInstance().setOverrideTabDetails(move.getBoolean("brokerage"));

        // Refresh the menu rendering
        if (Build.VERSION.SDK_INT > 10) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Shows simple toast message
     *
     * @param msg text to show
     */
    private void showMessageToast(final String msg) {
        // Posted through sHandler with a 500 ms delay, so worker threads can call it directly.
        sHandler.postDelayed(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }, 500);
    }

    public void onBackPressed() {
        // Clears the static fragment instances that setupDisplay and lockMovement reach through
        // getInstance, before the activity finishes.
        MovementGeneralFragment.clearInstance();
        MovementOverrideFragment.clearInstance();
        super.onBackPressed();
    }

    /**
     * Sends a request to the server to lock the updated movement. Upon successful completion,
     * sets the movement 'lock time'.
     */
    public void lockMovement() {
        sProgressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                // The dispatch control row sets how long the lock lasts; without it the lock is
                // timed at 1 minute.
                TableRow control = RowDispatchControl.getInstance();
                try {
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/lockMovement/" + mRowMovement.getString("id"), null);
                int lockClockMinutes = 1;
                if (control != null) {
                    lockClockMinutes = control.getInt("lock_clock_minutes");
                }
                long t = (new java.util.Date()).getTime();
                // Unlock time is now plus lock_clock_minutes, e.g. 15 minutes is 15 × 60000 =
                // 900000 ms later.
                final Date afterAddingTenMins = new Date(t + (lockClockMinutes * ONE_MINUTE_IN_MILLIS));
                final long when = afterAddingTenMins.getTime();
                // A non-empty body with status 300 or more is a failure, and any other non-empty
                // body means the lock was taken; an empty body does nothing beyond hiding the
                // progress bar.
                if (!request.isBodyEmpty() && request.code() >= 300) {
                    showMessageToast("Unable to lock movement.");
                } else if (!request.isBodyEmpty()) {
                    // Lock obtained successfully. Update to UI to let user know the lock time
                    sHandler.post(new Runnable() {
                        public void run() {
                            // The override tab shows the current user as holder and the unlock
                            // time, the movement and intent record the holder, and the menu is
                            // rebuilt so unlock replaces lock.
                            DataFormatter formatter = new DataFormatter();
                            String currentUserId = RowUsers.getCurrentUser().getId();
                            MovementOverrideFragment.getInstance().editLockedUserId.setText(currentUserId);
                            mRowMovement.put("locked_user_id", currentUserId);
                            mIntent.putExtra("data", mRowMovement);
                            MovementOverrideFragment.getInstance().editUnlockTime.setText(formatter.dateOutConvert(afterAddingTenMins, false));
                            invalidateOptionsMenu();
                        }
                    });

                    //create an alarm to unlock the lock automatically when user does not do it manually
                    AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(MovementActivity.this, MovementUnlockReceiver.class);
                    alarmIntent.putExtra("movementId", mRowMovement.getString("id"));
                    // The movement id parsed as an int is the request code; unlockMovement builds
                    // the same intent and code so it can cancel this alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(mRowMovement.getString("id")), alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Set alarm to go off at the 'Unlock Time'
                    alarm.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
                } else if (!request.isBodyEmpty()) {
                    String message = request.body();
                    showMessageToast(message);
                }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to lock movement", ex);
                    showMessageToast("Unable to lock movement.");
                }

                // Hidden 500 ms later on every outcome.
                sHandler.postDelayed(new Runnable() {
                    public void run() {
                        sProgressBar.setVisibility(View.GONE);
                    }
                }, 500);
            }
        };
        t.start();
    }

    /**
     * Sends a request to the server to unlock the current movement.
     */
    private void unlockMovement() {
        sProgressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                // Read once so the request and the alarm cancel use the same id.
                final String id = mRowMovement.getString("id");
                try {
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/unlock/" + id, null);
                // Success needs a non-empty body and status below 400; everything else, an empty
                // body included, gets a failure toast.
                if (!request.isBodyEmpty() && request.code() < 400) {
                    sHandler.postDelayed(new Runnable() {
                        public void run() {
                            sProgressBar.setVisibility(View.GONE);
                            //remove alarm for automatic unlocking after successfully unlocking the movement
                            AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                            Intent alarmIntent = new Intent(MovementActivity.this, MovementUnlockReceiver.class);
                            alarmIntent.putExtra("movementId", id);
                            // Built like the PendingIntent in lockMovement, same receiver and
                            // request code, so alarm.cancel matches and removes the pending
                            // automatic unlock.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(id), alarmIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            alarm.cancel(pendingIntent);
                            // Reloading refreshes the lock fields and the menu after the release.
                            requeryMovementData();
                        }
                    }, 500);
                } else {
                    showMessageToast("Unable to unlock movement.");
                    sHandler.post(new Runnable() {
                        public void run() {
                            sProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to unlock movement", ex);
                    showMessageToast("Unable to unlock movement.");
                    sHandler.post(new Runnable() {
                        public void run() {
                            sProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Prompts the user for a lock request. Shows a dialog with options of the types of notifications that should be sent out.
     */
    private void showLockRequestDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        LayoutInflater inflater = getLayoutInflater();
        // Each of the four buttons sends requestLock with its notification type and closes the
        // dialog; the dialog itself has no OK or Cancel buttons.
        View dialogLayout = inflater.inflate(R.layout.dialog_add_pending_movement__lock, (ViewGroup) findViewById(R.id.dialogPendingMoveLock));
        alert.setView(dialogLayout);
        // Created before the listeners are set so each listener can dismiss it.
        final AlertDialog alertDialog = alert.create();

        // get the buttons and set their behaviours
        Button no = (Button) dialogLayout.findViewById(R.id.pendingLockNo);
        Button yes = (Button) dialogLayout.findViewById(R.id.pendingLockYes);
        Button email = (Button) dialogLayout.findViewById(R.id.pendingLockEmail);
        Button rapidAlert = (Button) dialogLayout.findViewById(R.id.pendingLockRapidAlert);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLock(REQUEST_LOCK_NO);
                alertDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLock(REQUEST_LOCK_YES);
                alertDialog.dismiss();
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLock(REQUEST_LOCK_EMAIL);
                alertDialog.dismiss();
            }
        });
        rapidAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLock(REQUEST_LOCK_RAPID_ALERT);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Sends a request to the server to add a pending lock request on the current movement.
     *
     * @param notificationType type of notification to send out
     */
    private void requestLock(final int notificationType) {
        sProgressBar.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                HashMap<String, String> params = new HashMap< >();
                // Sent as its decimal string, e.g. REQUEST_LOCK_EMAIL becomes "3".
                params.put("notificationType", String.valueOf(notificationType));
                try {
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/addPendingLock/" + mRowMovement.getString("id"), params, null);

                // Success needs a non-empty body and status below 400, and then rebuilds the menu
                // after 500 ms.
                if (!request.isBodyEmpty() && request.code() < 400) {
                    showMessageToast("Lock request successful.");
                    sHandler.postDelayed(new Runnable() {
                        public void run() {
                            invalidateOptionsMenu();
                        }
                    }, 500);
                } else {
                    showMessageToast("Unable to place lock request.");
                }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to place lock request", ex);
                    showMessageToast("Unable to place lock request.");
                }

                // Hidden on every outcome, including an exception.
                sHandler.post(new Runnable() {
                    public void run() {
                        sProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        t.start();
    }

    public boolean isOkForOtherPay() {
        // Allowed outside search mode when the screen right matches the move type: driver extra
        // pay for asset moves, carrier extra pay for brokerage moves; a brokerage move with only
        // the driver right gets false.
        return !mSearchMode
                && ((!mRowMovement.getBoolean("brokerage")
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDriverExtraPay"))
                || (mRowMovement.getBoolean("brokerage")
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelCarrierExtraPay")));
    }

    public void launchOtherPayActivity() {
        Intent payIntent = new Intent();
        payIntent.setClass(getApplicationContext(), ExtraPayListActivity.class);
        payIntent.putExtra("move", mRowMovement);
        // The result returns under EXTRA_PAY_REQUEST, which onActivityResult treats like dispatch
        // and reloads on success.
        startActivityForResult(payIntent, EXTRA_PAY_REQUEST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRowMovement != null) {
            // Saved under "movement"; onRestoreInstanceState reads it back only when mRowMovement
            // is still null.
            outState.putSerializable("movement", mRowMovement);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already run and set mRowMovement from the intent, so the saved copy is used
        // only when the intent had no movement.
        if (mRowMovement == null && savedInstanceState.containsKey("movement")) {
            mRowMovement = (RowMovement) savedInstanceState.getSerializable("movement");
        }
    }

    /**
     * Adds only a brokerage flag to the shared pager adapter; setupDisplay sets it from the
     * reloaded movement.
     */
    public class ViewPagerAdapter extends com.tms.android.lib.adapters.ViewPagerAdapter {
        boolean isBrokerage = false;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setIsBrokerage(boolean isBrokerage) {
            this.isBrokerage = isBrokerage;
        }

        public boolean isBrokerage() {
            return isBrokerage;
        }
    }
}
