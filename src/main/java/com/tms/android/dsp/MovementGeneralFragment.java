/*
 * Shows the general details of one movement, or the same form as an editable search screen, inside
 * MovementActivity's pager. onCreateView binds the widgets, reads the activity intent's "data" row
 * and "searchMode" flag, and wires the toggle pairs. It then branches to setupSearch, or to
 * setupDisplay, which fills the widgets from the movement row, its origin and destination stops,
 * users, drivers and equipment; setOnClicks then lets linked fields open their detail screens.
 * Detail lookups run an HTTP GET off the main thread and hand results back through the static
 * sHandler, around one shared mProgressDialog. The brokerage flag, taken from the stored row, the
 * company type or the isBrokered toggle, drives setOverrideTabDetails, which swaps the visible
 * rows and updates the pager adapter.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowTrailer;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.parsers.TractorParser;
import com.tms.android.lib.parsers.TrailerParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.BrokerageStatusParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovementGeneralFragment extends Fragment {
    @Bind(R.id.mainLayout) ViewGroup mViewGroup;
    // General - dispatch
    @Bind(R.id.movementId) CustomEdit editMovementId;
    @Bind(R.id.status) Spinner spinStatus;
    @Bind(R.id.moveDistance) CustomEdit editMoveDistance;
    @Bind(R.id.loaded) Spinner spinLoaded;
    @Bind(R.id.isLTL) YesNoToggle isLTL;
    @Bind(R.id.isNotLTL) YesNoToggle isNotLTL;
    @Bind(R.id.manifestId) CustomEdit editManifestId;
    @Bind(R.id.isBrokered) YesNoToggle isBrokered;
    @Bind(R.id.isNotBrokered) YesNoToggle isNotBrokered;
    @Bind(R.id.brokerageStatus) Spinner spinBrokerageStatus;
    @Bind(R.id.fleetManager) CustomEdit editFleetManager;
    @Bind(R.id.dispatcher) CustomEdit editDispatcher;
    @Bind(R.id.operationsUser) CustomEdit editOperationsUser;
    // Origin
    @Bind(R.id.originId) CustomEdit editOriginId;
    @Bind(R.id.originName) CustomEdit editOriginName;
    @Bind(R.id.originAddress) GeocodedEdit editOriginAddress;
    @Bind(R.id.originCsz) GeocodedEdit editOriginCsz;
    @Bind(R.id.originZone) CustomEdit editOriginZone;
    @Bind(R.id.originContactName) CustomEdit editOriginContactName;
    @Bind(R.id.originContactPhone) PhoneNumberEdit editOriginContactPhone;
    @Bind(R.id.scheduledShipEarly) CustomDateEdit editScheduledShipEarly;
    @Bind(R.id.scheduledShipLate) CustomDateEdit editScheduledShipLate;
    @Bind(R.id.actualShipDate) CustomDateEdit editActualShipDate;
    // Destination
    @Bind(R.id.destinationId) CustomEdit editDestinationId;
    @Bind(R.id.destinationName) CustomEdit editDestinationName;
    @Bind(R.id.destinationAddress) GeocodedEdit editDestinationAddress;
    @Bind(R.id.destinationCsz) GeocodedEdit editDestinationCsz;
    @Bind(R.id.destinationZone) CustomEdit editDestinationZone;
    @Bind(R.id.destinationContactName) CustomEdit editDestinationContactName;
    @Bind(R.id.destinationContactPhone) PhoneNumberEdit editDestinationContactPhone;
    @Bind(R.id.scheduledDelEarly) CustomDateEdit editScheduledDelEarly;
    @Bind(R.id.scheduledDelLate) CustomDateEdit editScheduledDelLate;
    @Bind(R.id.actualDelDate) CustomDateEdit editActualDelDate;
    @Bind(R.id.driver1) CustomEdit editDriver1Id;
    @Bind(R.id.driver2) CustomEdit editDriver2Id;
    @Bind(R.id.tractor) CustomEdit editTractorId;
    /**
     * The label switches between the company-trailer string in the brokerage layout and the
     * trailer 1 string otherwise.
     */
    @Bind(R.id.trailer1Label) TextView tvTrailer1IdLabel;
    @Bind(R.id.trailer1) CustomEdit editTrailer1Id;
    @Bind(R.id.trailer2) CustomEdit editTrailer2Id;
    @Bind(R.id.trailer3) CustomEdit editTrailer3Id;
    @Bind(R.id.xmit2driverDate) CustomDateEdit editZmitDate;

    /**
     * Every detail lookup shares this one dialog field. Each launch overwrites it, and
     * DismissProgressDialogRunnable dismisses whichever dialog the field holds at the moment it
     * runs.
     */
    private ProgressDialog mProgressDialog;
    private Intent mIntent;
    private MovementActivity mMovementActivity;
    /**
     * Set from the intent's "data" extra. In search mode it can stay null, and only the display
     * path reads it.
     */
    private RowMovement mRowMovement;
    private RowStop mOriginStop;
    private RowStop mDestinationStop;
    /**
     * setupDisplay fills the driver, tractor and trailer rows, and setOnClicks reads them. A null
     * row leaves its field with no click listener.
     */
    private RowDriver mDriver1;
    private RowDriver mDriver2;
    private RowTractor mRowTractor;
    private RowTrailer mTrailer1;
    private RowTrailer mTrailer2;
    private RowTrailer mTrailer3;
    /**
     * Created by the no-argument constructor when the class is initialised, so it posts to the
     * Looper of that thread. Worker threads use it to update widgets and to start activities.
     */
    private static Handler sHandler = new Handler();
    /**
     * The user rows are assigned in setupDisplay only when the movement has them. While one is
     * null its field gets no text and no click listener.
     */
    private RowUsers mFleetManagerUser;
    private RowUsers mDispatcherUser;
    private RowUsers mOpsUser;
    private ArrayAdapter<TableRow> mBrokerageStatusAdapter;
    /**
     * True when the intent carries a "searchMode" extra, whatever its value. It picks setupSearch
     * over setupDisplay, and it decides whether rows hidden for brokerage also have their text
     * cleared.
     */
    private boolean mSearchMode;
    /**
     * Holds the most recently constructed instance. Constructing a second fragment replaces the
     * first as far as getInstance is concerned, until clearInstance resets the field.
     */
    private static MovementGeneralFragment sMovementGeneralFragment;

    /**
     * These arrays are shared by all instances. setFilters replaces a view's filters with the
     * given array, so the search-mode date and distance fields pass input only through these
     * filters.
     */
    static InputFilter[] sDateFilter = new InputFilter[] {new DateInputFilter()};
    static InputFilter[] sDecimalFilter = new InputFilter[] {new DecimalInputFilter()};

    /**
     * Registers every new instance as the one getInstance returns.
     */
    public MovementGeneralFragment() {
        sMovementGeneralFragment = this;
    }

    /**
     * Returns the registered instance, or builds a new one that registers itself through the
     * constructor. For example, after clearInstance the first call creates instance A, and the
     * next call returns A.
     */
    public static MovementGeneralFragment getInstance() {
        return sMovementGeneralFragment == null ? new MovementGeneralFragment() : sMovementGeneralFragment;
    }

    /**
     * After this, the next getInstance call builds a fresh fragment.
     */
    public static void clearInstance() {
        sMovementGeneralFragment = null;
    }

    /**
     * Binding must come first because every later step reads the bound widgets. setupToggles runs
     * before setupDisplay, so when isBrokered.setChecked there changes the toggle's state, the
     * listener runs and calls setOverrideTabDetails a second time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movement_general, container, false);
        ButterKnife.bind(this, rootView);

        // The host has to be a MovementActivity. The cast fails otherwise, and
        // setOverrideTabDetails also needs it for the pager adapter.
        mMovementActivity = (MovementActivity) getActivity();
        mIntent = mMovementActivity.getIntent();

        if (mIntent.hasExtra("data")) {
            // The row is stored only when the extra exists. setupDisplay reads the extra again and
            // expects it to be there.
            mRowMovement = (RowMovement) mIntent.getSerializableExtra("data");
        }

        mSearchMode = mIntent.hasExtra("searchMode");

        // This adapter starts empty. Only setupSearch fills it with TableRow entries; in display
        // mode setBrokerageStatusCode replaces the spinner's adapter with a String one.
        mBrokerageStatusAdapter = new ArrayAdapter<>(mMovementActivity,
                android.R.layout.simple_spinner_item);
        mBrokerageStatusAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinBrokerageStatus.setAdapter(mBrokerageStatusAdapter);

        setupToggles();

        if (mSearchMode) {
            setupSearch();
        } else {
            setupDisplay();
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After unbind the bound widget fields are null.
        ButterKnife.unbind(this);
    }

    /**
     * Hides the movement and stop fields the current user may not see, by table. Driver and
     * equipment rows follow the "id" permission of their own tables.
     */
    private void setViewPermissions() {
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "movement");
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "stop");

        // driver and equipment rows are hidden by the "id" permission of their own tables
        LmeUtil.setViewRowHidden(mViewGroup, editDriver1Id, "driver", "id");
        LmeUtil.setViewRowHidden(mViewGroup, editDriver2Id, "driver", "id");
        LmeUtil.setViewRowHidden(mViewGroup, editTractorId, "tractor", "id");
        LmeUtil.setViewRowHidden(mViewGroup, editTrailer1Id, "trailer", "id");
        LmeUtil.setViewRowHidden(mViewGroup, editTrailer2Id, "trailer", "id");
        LmeUtil.setViewRowHidden(mViewGroup, editTrailer3Id, "trailer", "id");
    }

    /**
     * Each pair is linked both ways with addCompanionToggle. Whichever toggle of a pair the user
     * touches, the change flag is set on the first one, isBrokered or isLTL.
     */
    private void setupToggles() {
        isBrokered.addCompanionToggle(isNotBrokered);
        isBrokered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Switch on corresponding movement fields
                if (isChecked) {
                    // Checking isBrokered switches to the brokerage layout, and unchecking it
                    // restores the regular one.
                    setOverrideTabDetails(true);
                } else {
                    setOverrideTabDetails(false);
                }

                isBrokered.setHasChanged(true);
            }
        });

        isNotBrokered.addCompanionToggle(isBrokered);
        // The isNotBrokered listener only records the change and does not switch the layout
        // itself.
        isNotBrokered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isBrokered.setHasChanged(true);
            }
        });

        isLTL.addCompanionToggle(isNotLTL);
        isLTL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isLTL.setHasChanged(true);
            }
        });
        isNotLTL.addCompanionToggle(isLTL);
        isNotLTL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isLTL.setHasChanged(true);
            }
        });
    }

    /**
     * Leaves every input editable and loads the brokerage status choices. It puts the phone,
     * address and city-state-zip widgets into their search mode, and adds the date and distance
     * input filters, which are set only on this path.
     */
    private void setupSearch() {
        setFieldsEnabled(true);
        mMovementActivity.setTitle("Movement Search");

        fillBrokerageTypeAdapter();

        editOriginContactPhone.setSearchMode();
        editDestinationContactPhone.setSearchMode();
        editOriginAddress.setSearchMode();
        editDestinationAddress.setSearchMode();
        editOriginCsz.setSearchMode();
        editDestinationCsz.setSearchMode();

        editScheduledShipEarly.setFilters(sDateFilter);
        editScheduledShipLate.setFilters(sDateFilter);
        editActualShipDate.setFilters(sDateFilter);

        editScheduledDelEarly.setFilters(sDateFilter);
        editScheduledDelLate.setFilters(sDateFilter);
        editActualDelDate.setFilters(sDateFilter);
        editZmitDate.setFilters(sDateFilter);

        editMoveDistance.setFilters(sDecimalFilter);

        // A company type of "B" opens the search in the brokerage layout. Any other type, or no
        // current company, uses the regular layout.
        if (ContextWrapper.CURRENT_COMPANY != null) {
            setOverrideTabDetails(ContextWrapper.CURRENT_COMPANY
                    .getString("company_type").equals("B"));
        } else {
            setOverrideTabDetails(false);
        }
    }

    public ViewGroup getLayout() {
        return mViewGroup;
    }

    /**
     * Each user and equipment block sits in its own try, so an exception in one block is only
     * logged and the remaining blocks still run. A field gets a detail click only when its row
     * exists and the matching screen is allowed.
     */
    private void setOnClicks() {

        try {
            if (mFleetManagerUser != null) {
                editFleetManager.setText(mFleetManagerUser.toString());
            }
            // Clicking a user field opens UserActivity with that user row as "data". The other two
            // user fields work the same way.
            if (ContextWrapper.META
                    .isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")
                    && mFleetManagerUser != null) {
                editFleetManager.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent userActivity = new Intent();
                        userActivity.setClass(getActivity()
                                        .getApplicationContext(), UserActivity.class);
                        userActivity.putExtra("data", mFleetManagerUser);
                        startActivity(userActivity);
                    }
                });
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        try {
            if (mDispatcherUser != null) {
                editDispatcher.setText(mDispatcherUser.toString());
            }
            if (ContextWrapper.META
                    .isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")
                    && mDispatcherUser != null) {
                editDispatcher.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent userActivity = new Intent();
                        userActivity.setClass(getActivity()
                                        .getApplicationContext(), UserActivity.class);
                        userActivity.putExtra("data", mDispatcherUser);
                        startActivity(userActivity);
                    }
                });
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        try {
            if (mOpsUser != null) {
                editOperationsUser.setText(mOpsUser.toString());
            }
            if (ContextWrapper.META
                    .isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")
                    && mOpsUser != null) {
                editOperationsUser.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent userActivity = new Intent();
                        userActivity.setClass(getActivity()
                                        .getApplicationContext(), UserActivity.class);
                        userActivity.putExtra("data", mOpsUser);
                        startActivity(userActivity);
                    }
                });
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }

        // For each stop, both the name field and the id field open the location screen. This
        // happens only when the stop has a non-empty location_id, the location screen is allowed
        // and SERVICE_VERSION is at least 5; for example, version 4 leaves both fields without a
        // listener.
        if (mOriginStop != null) {
            if (!Util.isEmptyString(mOriginStop.getString("location_id"))
                    && ContextWrapper.META
                    .isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                    && ContextWrapper.SERVICE_VERSION >= 5) {
                editOriginName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchLocationActivity(mOriginStop
                                .getString("location_id"));
                    }
                });
            }
            if (!Util.isEmptyString(mOriginStop.getString("location_id"))
                    && ContextWrapper.META
                    .isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                    && ContextWrapper.SERVICE_VERSION >= 5) {
                editOriginId.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchLocationActivity(mOriginStop
                                .getString("location_id"));
                    }
                });
            }
        }

        if (mDestinationStop != null) {
            if (!Util.isEmptyString(mDestinationStop
                    .getString("location_id"))
                    && ContextWrapper.META
                    .isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                    && ContextWrapper.SERVICE_VERSION >= 5) {
                editDestinationName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchLocationActivity(mDestinationStop
                                .getString("location_id"));
                    }
                });
            }
            if (!Util.isEmptyString(mDestinationStop
                    .getString("location_id"))
                    && ContextWrapper.META
                    .isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                    && ContextWrapper.SERVICE_VERSION >= 5) {
                editDestinationId.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchLocationActivity(mDestinationStop
                                .getString("location_id"));
                    }
                });
            }

        }

        // The driver click passes the row's id rather than the field text, because setupDisplay
        // fills that text as "id - full name".
        try {
            if (mDriver1 != null) {
                if (ContextWrapper.META
                        .isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                    editDriver1Id.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            launchDriverActivity(mDriver1.getId());
                        }
                    });
                }
            } else {
                // Without a driver row, any listener left over from an earlier setupDisplay is
                // removed.
                editDriver1Id.setOnClickListener(null);
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }

        try {
            if (mDriver2 != null) {
                if (ContextWrapper.META
                        .isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                    editDriver2Id.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            launchDriverActivity(mDriver2.getId());
                        }
                    });
                }
            } else {
                editDriver2Id.setOnClickListener(null);
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }

        try {
            if (mRowTractor != null) {
                if (ContextWrapper.META
                        .isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
                    editTractorId.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The click passes the field's current text as the tractor id;
                            // setupDisplay filled it from mRowTractor.toString(). Each click needs
                            // a new task because an AsyncTask instance can run only once.
                            new LaunchTractorTask()
                                    .execute(new String[] { editTractorId
                                            .getText().toString() });
                        }
                    });
                }
            } else {
                editTractorId.setOnClickListener(null);
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }

        try {
            if (mTrailer1 != null) {
                if (ContextWrapper.META
                        .isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
                    editTrailer1Id.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Trailer clicks send the trailer field's text, filled from the
                            // trailer row's toString(), to a new LaunchTrailerTask.
                            new LaunchTrailerTask()
                                    .execute(new String[] { editTrailer1Id
                                            .getText().toString() });
                        }
                    });
                }
            } else {
                editTrailer1Id.setOnClickListener(null);
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }

        try {
            if (mTrailer2 != null) {
                if (ContextWrapper.META
                        .isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
                    editTrailer2Id.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new LaunchTrailerTask()
                                    .execute(new String[] { editTrailer2Id
                                            .getText().toString() });
                        }
                    });
                }
            } else {
                editTrailer2Id.setOnClickListener(null);
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }

        try {
            if (mTrailer3 != null) {
                if (ContextWrapper.META
                        .isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
                    editTrailer3Id.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new LaunchTrailerTask()
                                    .execute(new String[] { editTrailer3Id
                                            .getText().toString() });
                        }
                    });
                }
            } else {
                editTrailer3Id.setOnClickListener(null);
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
    }

    /**
     * Precondition: the intent holds a RowMovement under "data". Fields are disabled first, and
     * setOnClicks runs last because it reads the rows assigned here.
     */
    protected void setupDisplay() {
        setFieldsEnabled(false);

        // Read again from mIntent, so an intent installed through setIntent takes effect on the
        // next call.
        mRowMovement = (RowMovement) mIntent.getSerializableExtra("data");

        // For example, a movement with id "1234" gives the title "Movement 1234".
        mMovementActivity.setTitle("Movement " + mRowMovement.getString("id"));

        mOriginStop = mRowMovement.getOriginStop();
        mDestinationStop = mRowMovement.getDestinationStop();

        // The layout is chosen from the stored brokerage flag before any field is filled.
        setOverrideTabDetails(mRowMovement.getBoolean("brokerage"));

        // A user row is replaced only when the movement has one, so a value from an earlier call
        // is kept otherwise.
        if (mRowMovement.getDispatcherUser() != null) {
            mDispatcherUser = mRowMovement.getDispatcherUser();
        }
        if (mRowMovement.getOperationsUser() != null) {
            mOpsUser = mRowMovement.getOperationsUser();
        }
        if (mRowMovement.getFleetManagerUser() != null) {
            mFleetManagerUser = mRowMovement.getFleetManagerUser();
        }

        // Driver and equipment rows are reset to null first, so a movement without them does not
        // keep the previous movement's rows.
        mDriver1 = null;
        if (mRowMovement.getDriver1() != null) {
            mDriver1 = mRowMovement.getDriver1();
        }
        mDriver2 = null;
        if (mRowMovement.getDriver2() != null) {
            mDriver2 = mRowMovement.getDriver2();
        }
        mRowTractor = null;
        if (mRowMovement.getTractor() != null) {
            mRowTractor = mRowMovement.getTractor();
        }
        mTrailer1 = null;
        if (mRowMovement.getTrailer1() != null) {
            mTrailer1 = mRowMovement.getTrailer1();
        }
        mTrailer2 = null;
        if (mRowMovement.getTrailer2() != null) {
            mTrailer2 = mRowMovement.getTrailer2();
        }
        mTrailer3 = null;
        if (mRowMovement.getTrailer3() != null) {
            mTrailer3 = mRowMovement.getTrailer3();
        }

        // Each widget's tag holds the column name used as the key into the row. The same holds for
        // distance, the toggles, manifest and the xmit date.
        editMovementId.setText(mRowMovement.getString(editMovementId.getTag()
                .toString()));
        spinStatus.setSelection(mRowMovement.getStatusIndex(getResources()));
        editMoveDistance.setText(mRowMovement
                .getString(editMoveDistance.getTag().toString()));
        spinLoaded.setSelection(mRowMovement.getLoadedIndex());
        // When setChecked changes a toggle's state it runs the listeners from setupToggles. These
        // mark the pair as changed and, for isBrokered, run setOverrideTabDetails again.
        isLTL.setChecked(mRowMovement.getBoolean(isLTL.getTag().toString()));
        isBrokered.setChecked(mRowMovement.getBoolean(isBrokered.getTag()
                .toString()));
        editManifestId.setText(mRowMovement.getString(editManifestId.getTag()
                .toString()));

        // Replaces the brokerage spinner's contents with the stored status alone.
        setBrokerageStatusCode();

        // When a stop is null its fields keep whatever text they already had.
        if (mOriginStop != null) {
            editOriginName.setText(mOriginStop.getString("location_name"));
            editOriginId.setText(mOriginStop.getString("location_id"));
            editOriginAddress.setText(mOriginStop.getAddr1());
            // Both the address widget and the city-state-zip widget receive the same stop as their
            // geocodable source.
            editOriginAddress.setGeocodable(mOriginStop);
            editOriginCsz.setText(mOriginStop.getCityStateZip());
            editOriginCsz.setGeocodable(mOriginStop);
            editOriginZone.setText(mOriginStop.getString("zone_id"));
            editOriginContactName.setText(mOriginStop
                    .getString("contact_name"));
            editOriginContactPhone.setText(mOriginStop.getString("phone"));
            editScheduledShipEarly.setText(mOriginStop
                    .getDateTimeAsString("sched_arrive_early"));
            editScheduledShipLate.setText(mOriginStop
                    .getDateTimeAsString("sched_arrive_late"));
            editActualShipDate.setText(mOriginStop
                    .getDateTimeAsString("actual_arrival"));
        }

        if (mDestinationStop != null) {
            editDestinationName.setText(mDestinationStop
                    .getString("location_name"));
            editDestinationId.setText(mDestinationStop
                    .getString("location_id"));
            editDestinationAddress.setText(mDestinationStop.getAddr1());
            editDestinationAddress.setGeocodable(mDestinationStop);
            editDestinationCsz.setText(mDestinationStop.getCityStateZip());
            editDestinationCsz.setGeocodable(mDestinationStop);
            editDestinationZone
                    .setText(mDestinationStop.getString("zone_id"));
            editDestinationContactName.setText(mDestinationStop
                    .getString("contact_name"));
            editDestinationContactPhone.setText(mDestinationStop
                    .getString("phone"));
            editScheduledDelEarly.setText(mDestinationStop
                    .getDateTimeAsString("sched_arrive_early"));
            editScheduledDelLate.setText(mDestinationStop
                    .getDateTimeAsString("sched_arrive_late"));
            editActualDelDate.setText(mDestinationStop
                    .getDateTimeAsString("actual_arrival"));
        }

        // The text is "id - full name"; for example, id 42 gives "42 - " followed by the name. A
        // missing row clears the field.
        try {
            if (mDriver1 != null) {
                editDriver1Id
                        .setText(mDriver1.getId() + " - " + mDriver1.getFullName());
            } else {
                editDriver1Id.getText().clear();
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        try {
            if (mDriver2 != null) {
                editDriver2Id
                        .setText(mDriver2.getId() + " - " + mDriver2.getFullName());
            } else {
                editDriver2Id.getText().clear();
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        try {
            if (mRowTractor != null) {
                editTractorId.setText(mRowTractor.toString());
            } else {
                editTractorId.getText().clear();
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        try {
            if (mTrailer1 != null) {
                editTrailer1Id.setText(mTrailer1.toString());
            } else {
                editTrailer1Id.getText().clear();
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        try {
            if (mTrailer2 != null) {
                editTrailer2Id.setText(mTrailer2.toString());
            } else {
                editTrailer2Id.getText().clear();
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        try {
            if (mTrailer3 != null) {
                editTrailer3Id.setText(mTrailer3.toString());
            } else {
                editTrailer3Id.getText().clear();
            }
        } catch (Exception ex) {
            Log.i(Util.getTag(getActivity().getApplicationContext()),
                    ex.getMessage());
        }
        // The xmit date comes from the movement row itself, not from a stop.
        editZmitDate.setText(mRowMovement.getDateTimeAsString(editZmitDate
                .getTag().toString()));

        setOnClicks();
    }

    /**
     * Custom edits switch through setEnabledMode, while spinners and toggles use plain setEnabled.
     */
    private void setFieldsEnabled(boolean enabled) {
        editMovementId.setEnabledMode(enabled);
        editMoveDistance.setEnabledMode(enabled);
        spinStatus.setEnabled(enabled);
        spinLoaded.setEnabled(enabled);
        isLTL.setEnabled(enabled);
        isNotLTL.setEnabled(enabled);
        isBrokered.setEnabled(enabled);
        isNotBrokered.setEnabled(enabled);
        spinBrokerageStatus.setEnabled(enabled);
        editManifestId.setEnabledMode(enabled);
        editFleetManager.setEnabledMode(enabled);
        editDispatcher.setEnabledMode(enabled);
        editOperationsUser.setEnabledMode(enabled);

        editOriginId.setEnabledMode(enabled);
        editOriginName.setEnabledMode(enabled);
        editOriginAddress.setEnabledMode(enabled);
        editOriginCsz.setEnabledMode(enabled);
        editOriginZone.setEnabledMode(enabled);
        editOriginContactName.setEnabledMode(enabled);
        editOriginContactPhone.setEnabledMode(enabled);
        editScheduledShipEarly.setEnabledMode(enabled);
        editScheduledShipLate.setEnabledMode(enabled);
        editActualShipDate.setEnabledMode(enabled);

        editDestinationId.setEnabledMode(enabled);
        editDestinationName.setEnabledMode(enabled);
        editDestinationAddress.setEnabledMode(enabled);
        editDestinationCsz.setEnabledMode(enabled);
        editDestinationContactName.setEnabledMode(enabled);
        editDestinationContactPhone.setEnabledMode(enabled);
        editScheduledDelEarly.setEnabledMode(enabled);
        editScheduledDelLate.setEnabledMode(enabled);
        editActualDelDate.setEnabledMode(enabled);

        editDriver1Id.setEnabledMode(enabled);
        editDriver2Id.setEnabledMode(enabled);
        editTractorId.setEnabledMode(enabled);
        editTrailer1Id.setEnabledMode(enabled);
        editTrailer2Id.setEnabledMode(enabled);
        editTrailer3Id.setEnabledMode(enabled);
        editZmitDate.setEnabledMode(enabled);
    }

    /**
     * Shows the "Searching" dialog on the calling thread, then fetches the driver on a new thread.
     */
    private void launchDriverActivity(String id) {
        final String driverId = id;
        mProgressDialog = ProgressDialog.show(mMovementActivity, "",
                "Searching", true);
        Thread t = new Thread() {
            @Override
            public void run() {
                // Gives this fresh thread a Looper, so code running on it that needs one, such as
                // creating a Handler, does not throw. loop() is never called, so nothing is
                // dispatched on it.
                Looper.prepare();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("includeComments", "true");
                    params.put("includeContacts", "true");

                    // The GET asks for comments and contacts, and the body is parsed as driver
                    // detail.
                    HttpRequest request = TmsHttpRequest.get(
                            getActivity().getApplicationContext(),
                            "/drivers/" + driverId, params);
                    if (!request.isBodyEmpty()) {
                        DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL, "");
                        final List<RowDriver> driver = parser
                                .parseDataSet(request.body());

                        // Only the first parsed driver is used. An empty or null list starts
                        // nothing.
                        if (driver != null && driver.size() > 0) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent driverActivity = new Intent();
                                driverActivity.setClass(getActivity()
                                        .getApplicationContext(),
                                        DriverActivity.class);
                                driverActivity.putExtra("data", driver.get(0));
                                // Dismissal is posted rather than called, so it runs after this
                                // runnable on the same queue.
                                sHandler.post(new DismissProgressDialogRunnable());
                                startActivity(driverActivity);
                            }
                        });
                        }
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to parse results");
                }
                // Posted on every path, including an empty body, no result or a caught exception,
                // so the dialog closes in each case.
                sHandler.post(new DismissProgressDialogRunnable());
            }

        };
        t.start();
    }

    private void launchLocationActivity(String locationId) {
        mProgressDialog = ProgressDialog.show(mMovementActivity, "",
                "Searching", true);
        final String id = locationId;
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("includeComments", "true");
                    params.put("includeContacts", "true");

                    HttpRequest request = TmsHttpRequest
                            .get(getActivity().getApplicationContext(),
                                    "/locations/" + URLEncoder.encode(id, "UTF-8"),
                                    params);
                    if (!request.isBodyEmpty()) {
                        LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
                        final List<RowLocation> singleLocation = parser
                                .parseDataSet(request.body());

                        if (singleLocation != null && singleLocation.size() > 0) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent locationActivity = new Intent();
                                locationActivity.setClass(getActivity()
                                        .getApplicationContext(),
                                        LocationActivity.class);
                                locationActivity.putExtra("data",
                                        singleLocation.get(0));
                                // This runs on sHandler's thread, so the dialog is dismissed
                                // directly.
                                mProgressDialog.dismiss();
                                startActivity(locationActivity);
                            }
                        });
                        }
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to parse results");
                }
                sHandler.post(new DismissProgressDialogRunnable());
            }

        };
        t.start();
    }

    /**
     * Shows only the stored status as a single entry "code: description"; for example,
     * brokerage_status "C" with description "Covered" shows "C: Covered". An empty status shows
     * one blank entry. Any exception is only logged.
     */
    private void setBrokerageStatusCode() {
        try {
            if (!Util.isEmptyString(mRowMovement
                    .getString("brokerage_status"))) {
                List<String> s = new ArrayList<String>();
                s.add(mRowMovement.getString("brokerage_status") + ": "
                        + mRowMovement.getString("__brokerageStatusDescr"));
                spinBrokerageStatus.setAdapter(new ArrayAdapter<String>(
                        mMovementActivity,
                        android.R.layout.simple_spinner_item, s));
            } else {
                List<String> s = new ArrayList<String>();
                s.add("");
                spinBrokerageStatus.setAdapter(new ArrayAdapter<String>(
                        mMovementActivity,
                        android.R.layout.simple_spinner_item, s));
            }
            spinBrokerageStatus.setSelection(0);
        } catch (Exception ex) {
            Log.e(Util.getTag(getActivity().getApplicationContext()),
                    ex.toString());
        }
    }

    /**
     * Adds a blank entry at once, so the spinner has an empty choice before the network reply
     * arrives.
     */
    private void fillBrokerageTypeAdapter() {

        mBrokerageStatusAdapter.add(new TableRow());

        // This try only covers creating and starting the thread. run() catches its own errors.
        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                    // The request is sent without query parameters.
                    HttpRequest request = TmsHttpRequest
                            .get(getActivity().getApplicationContext(),
                                    "/movements/brokerageStatusCodes", null);
                    if (!request.isBodyEmpty()) {
                        BrokerageStatusParser parser = new BrokerageStatusParser(
                                true);
                        final List<TableRow> codes = parser.parseDataSet(request
                                .body());
                        if (codes != null) {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is rebuilt as a blank entry followed by the codes;
                                    // for example, 3 codes give 4 entries. This happens on
                                    // sHandler's thread because changing the adapter updates the
                                    // spinner. If codes is null, the adapter keeps only its first
                                    // blank entry.
                                    mBrokerageStatusAdapter.clear();
                                    mBrokerageStatusAdapter
                                            .add(new TableRow());
                                    for (TableRow bs : codes) {
                                        mBrokerageStatusAdapter.add(bs);
                                    }
                                }
                            });
                        }
                    }
                    } catch (Exception ex) {
                        // The log tag comes from mMovementActivity rather than getActivity().
                        Log.e(Util.getTag(mMovementActivity.getApplicationContext()),
                                ex.toString());
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            Log.e(Util.getTag(getActivity().getApplicationContext()),
                    ex.toString());
        }
    }

    /**
     * Reads mProgressDialog when it runs, not when it is created.
     */
    private class DismissProgressDialogRunnable implements Runnable {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rows are found through the widgets' tags. Trailer 1 stays visible in both layouts, and only
     * its label changes.
     */
    private void setOverrideTabDetails(boolean isBrokerage) {
        if (isBrokerage) {
            tvTrailer1IdLabel.setText(getString(R.string.activity_dispatch_company_trailer));

            LmeUtil.setRowHidden(mViewGroup, editDriver1Id.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editDriver2Id.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editTractorId.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editTrailer2Id.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editTrailer3Id.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editZmitDate.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, spinBrokerageStatus.getTag().toString());

            // In search mode the hidden fields are emptied, so hidden rows carry no search text.
            // In display mode the row values stay.
            if (mSearchMode) {
                editDriver1Id.getText().clear();
                editDriver2Id.getText().clear();
                editTractorId.getText().clear();
                editTrailer2Id.getText().clear();
                editTrailer3Id.getText().clear();
                editZmitDate.getText().clear();
            }
        } else {
            tvTrailer1IdLabel.setText(getString(R.string.activity_move_trailer_1));

            LmeUtil.setRowVisible(mViewGroup, editDriver1Id.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editDriver2Id.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editTractorId.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editTrailer2Id.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editTrailer3Id.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editZmitDate.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, spinBrokerageStatus.getTag().toString());
        }

        // The pager adapter receives the brokerage state now, and notifyDataSetChanged is called
        // last so the pager refreshes only after every change.
        MovementActivity.ViewPagerAdapter viewPagerAdapter = ((MovementActivity) getActivity()).getPagerAdapter();
        viewPagerAdapter.setIsBrokerage(isBrokerage);

        // The override fragment is synced only in search mode, and only once its payee label view
        // is set. getInstance builds a new fragment when none is registered.
        if (mSearchMode && MovementOverrideFragment.getInstance().getTvOverridePayeeIdLabel() != null) {
            MovementOverrideFragment.getInstance().setOverrideTabDetails(isBrokerage);
        }

        // Runs after the rows are shown or hidden, so permission hiding overrides the
        // setRowVisible calls above.
        setViewPermissions();

        viewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the intent that the next setupDisplay reads. onCreateView overwrites it with the
     * activity's intent.
     */
    public void setIntent(Intent i) {
        mIntent = i;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. Only
     * the first id argument is used.
     */
    private class LaunchTractorTask extends AsyncTask<String, Void, RowTractor> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mMovementActivity, "",
                    "Searching", true);
        }

        @Override
        protected RowTractor doInBackground(String... id) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("includeComments", "true");
                HttpRequest request = TmsHttpRequest.get(
                        getActivity().getApplicationContext(),
                        "/tractors/" + id[0], params);
                if (!request.isBodyEmpty()) {
                    TractorParser parser = new TractorParser(TractorParser.TRACTOR_DETAIL);
                    List<RowTractor> tractors = parser.parseDataSet(request
                            .body());
                    // Only the first parsed tractor is returned. With no result the method returns
                    // null, and no screen opens.
                    if (tractors != null && tractors.size() > 0) {
                        return tractors.get(0);
                    }
                }
            } catch (Exception e) {
                // Logs the message when there is one, then the full stack trace.
                if (e.getMessage() != null)
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            e.getMessage());
                Log.e(Util.getTag(getActivity().getApplicationContext()),
                        "Unable to parse results", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowTractor tractor) {
            // Dismisses before the null check, so the dialog also closes when the lookup failed.
            mProgressDialog.dismiss();
            if (tractor != null) {
                Intent tractorActivity = new Intent();
                tractorActivity.setClass(getActivity().getApplicationContext(),
                        TractorActivity.class);
                tractorActivity.putExtra("data", tractor);
                startActivity(tractorActivity);
            }
        }
    }

    /**
     * Works like LaunchTractorTask, but uses the "/trailers/" path, trailer detail parsing and
     * TrailerActivity.
     */
    private class LaunchTrailerTask extends AsyncTask<String, Void, RowTrailer> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mMovementActivity, "",
                    "Searching", true);
        }

        @Override
        protected RowTrailer doInBackground(String... id) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("includeComments", "true");
                HttpRequest request = TmsHttpRequest.get(
                        getActivity().getApplicationContext(), "/trailers/"
                                + id[0], params);
                if (!request.isBodyEmpty()) {
                    TrailerParser parser = new TrailerParser(TrailerParser.TRAILER_DETAIL);
                    List<RowTrailer> trailer = parser.parseDataSet(request
                            .body());

                    if (trailer != null && trailer.size() > 0) {
                        return trailer.get(0);
                    }
                }
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            e.getMessage());
                Log.e(Util.getTag(getActivity().getApplicationContext()),
                        "Unable to parse results", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowTrailer rowTrailer) {
            mProgressDialog.dismiss();
            if (rowTrailer != null) {
                Intent trailerActivity = new Intent();
                trailerActivity.setClass(getActivity().getApplicationContext(),
                        TrailerActivity.class);
                trailerActivity.putExtra("data", rowTrailer);
                startActivity(trailerActivity);
            }
        }
    }
}
