/*
 * Shows one call-in record from the starting intent as a read-only form and turns several fields
 * into links to detail screens. onCreate sets the layout and binds the views. It then copies the
 * record's values into them, hiding either the tractor and driver rows or the carrier row. Tapping
 * a linked field shows a progress dialog and fetches one record over HTTP on a new thread, which
 * parses it. The thread posts to the shared main-thread handler both the start of the matching
 * detail activity and the dialog's dismissal. Last, every CustomEdit in the layout is put into
 * display mode.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCallin;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.parsers.TractorParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class CallinViewActivity extends LmeUserActivity {

    /**
     * Filled by ButterKnife.bind in onCreate from the ids named here and nulled again by the
     * binder's unbind. Each id must exist in activity_callin, or binding throws.
     */
    @Bind(R.id.tractorId) CustomEdit editTractorId;
    @Bind(R.id.driverId) CustomEdit editDriverId;
    @Bind(R.id.carrierId) CustomEdit editCarrierId;
    @Bind(R.id.currentLocation) CustomEdit editCurrentLocation;
    @Bind(R.id.returnTemp) CustomEdit editReturnTemp;
    @Bind(R.id.setPointTemp) CustomEdit editSetPointTemp;
    @Bind(R.id.callDate) CustomDateEdit editCallDate;
    @Bind(R.id.enteredBy) CustomEdit editEnteredBy;
    @Bind(R.id.orderId) CustomEdit editOrderId;
    @Bind(R.id.moveId) CustomEdit editMoveId;
    @Bind(R.id.moveStatus) CustomEdit editMoveStatus;
    @Bind(R.id.distanceToNextStop) CustomEdit editDistanceToNextStop;
    @Bind(R.id.newEta) CustomDateEdit editNewEta;
    @Bind(R.id.remarks) CustomEdit editRemarks;

    /**
     * Root of the form: rows are hidden by tag inside it, and disableForm walks it.
     */
    @Bind(R.id.mainLayout) ViewGroup mViewGroup;

    public final String functionalArea = "D";

    /**
     * Static, so one Handler is shared by every instance of the activity. It is created in the
     * first onCreate, on the main thread, so work the worker threads post to it runs on that
     * thread.
     */
    static Handler sHandler;
    /**
     * Set anew by each tap on a linked field and read later by dismissPDRunnable, so it holds the
     * dialog of the latest search.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Posted from each worker's finally block, so the dialog closes on the main thread whether the
     * fetch succeeded, found nothing or threw.
     */
    private Runnable dismissPDRunnable = new Runnable() {
        public void run() {
            mProgressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callin, Boolean.FALSE, "D");

        // It is important that ButterKnife.bind() takes place after setContentView.
        ButterKnife.bind(this);

        if (sHandler == null)
            sHandler = new Handler();


        Intent i = getIntent();
        // The record arrives as a Serializable extra under the key "callin". If that key is
        // absent, getSerializable yields null and the whole block below is skipped. That leaves an
        // empty form that is still made read-only.
        final RowCallin callin = (RowCallin)i.getExtras().getSerializable("callin");

		if (callin != null) {

            // The title uses the same call_date_time string that later fills editCallDate.
            setTitle("Callin at " + callin.getDateTimeAsString("call_date_time"));
            // Tractor and driver get a single space rather than empty text when no related row is
            // attached. Their tap handlers are still installed below and query by the raw id
            // columns.
            if (callin.getTractor() != null) {
                editTractorId.setText(callin.getString("tractor_id"));
            } else {
                editTractorId.setText(" ");
            }

            if (callin.getDriver() != null) {
                editDriverId.setText(callin.getDriver().getId() + " - " + callin.getDriver().getFullName() );
            } else {
                editDriverId.setText(" ");
            }

            // With a carrier child row, its toString() is shown and the tractor and driver rows
            // are hidden. Otherwise only the carrier row is hidden, so just one of the two groups
            // stays visible. Rows are found by each edit's tag, and toString is called on it, so
            // these edits need a non-null tag in the layout.
            if (callin.getChildRows().get("carrier") != null) {
                editCarrierId.setText(callin.getChildRows().get("carrier").toString());
                LmeUtil.setRowHidden(mViewGroup,editTractorId.getTag().toString());
                LmeUtil.setRowHidden(mViewGroup,editDriverId.getTag().toString());
            } else {
                LmeUtil.setRowHidden(mViewGroup,editCarrierId.getTag().toString());
            }

            editCurrentLocation.setText(callin.getCityStateZip());

            // An empty temperature leaves the field's layout text untouched instead of writing a
            // value; the set point below follows the same rule.
            if (!Util.isEmptyString(callin.getString("temperature"))) {
                editReturnTemp.setText(callin.getString("temperature"));
            }

            if (!Util.isEmptyString(callin.getString("setpoint_temp"))) {
                editSetPointTemp.setText(callin.getString("setpoint_temp"));
            }

            // Only a non-null date is formatted into the field, so a missing call time leaves it
            // as laid out.
            if (callin.getDate("call_date_time") != null) {
                editCallDate.setText(callin.getDateTimeAsString("call_date_time"));
            }


            // Final because the tap handler below reads it. Whether it is null decides both the
            // displayed text and whether the field becomes a link.
            final RowUsers enteredByUser = callin.getEnteredByUser();
            if (enteredByUser != null) {
                editEnteredBy.setText(enteredByUser.getString("id") + " - " + enteredByUser.getString("name") );
            } else {
                // Without a resolved user, the raw entered_by value is shown, but no tap handler
                // is attached to the field.
                if (!Util.isEmptyString(callin.getString("entered_by")))
                    editEnteredBy.setText(callin.getString("entered_by"));
            }

            // These five fields are set with no emptiness check, unlike the temperatures above.
            editRemarks.setText(callin.getString("remark"));
            editOrderId.setText(callin.getString("order_id"));
            editMoveId.setText(callin.getString("movement_id"));
            editMoveStatus.setText(callin.getString("__movementStatusDescr"));
            // %f prints six decimal places in the device locale. A value of 12.5 shows as
            // 12.500000, or as 12,500000 where the comma is the decimal mark.
            if (callin.getDecimal("miles2consignee") != null)
                editDistanceToNextStop.setText(String.format(Locale.getDefault(), "%f", callin.getDecimal("miles2consignee")));
            if (callin.getDate("new_eta") != null) {
                editNewEta.setText(callin.getDateTimeAsString("new_eta"));
            }

            // Each link below follows this same pattern; only the URL path, id column, parser and
            // target activity differ.
            if (enteredByUser != null) {
                editEnteredBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The indeterminate dialog is shown on the main thread before the worker
                        // starts. It is stored in the field so the posted dismissal can close it.
                        mProgressDialog = ProgressDialog.show(CallinViewActivity.this, "",
                                "Searching", true);

                        // The request runs off the main thread, because Android does not allow
                        // network calls there.
                        Thread t = new Thread() {
                            public void run() {
                                Looper.prepare();
                                try {
                                    HttpRequest request;

                                    // entered_by is URL-encoded as UTF-8, so an id such as "A B"
                                    // goes into the path as "A+B".
                                    request = TmsHttpRequest.get(getApplicationContext(),
                                            "/users/" + URLEncoder.encode(callin.getString("entered_by"), "UTF-8"), null);

                                    // An empty body skips parsing and opens nothing; the finally
                                    // block still closes the dialog.
                                    if (!request.isBodyEmpty()) {
                                        UserParser uParser = new UserParser(UserParser.USER_DETAIL);
                                        final List<RowUsers> user = uParser.parseDataSet(request.body());

                                        // The activity start is posted before the dismissal in
                                        // finally, and the main thread runs both in that order.
                                        sHandler.post(new Runnable() {
                                            public void run() {
                                                // No parsed row, e.g. an id not found, opens
                                                // nothing, as an empty body does.
                                                if (user.isEmpty()) return;
                                                Intent userActivity = new Intent();
                                                userActivity.setClass(getApplicationContext(), UserActivity.class);
                                                // Only the first parsed row is passed on, under the
                                                // extra key "data" that every link in this screen
                                                // uses.
                                                userActivity.putExtra("data", user.get(0));
                                                startActivity(userActivity);
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    // Any failure, whether network, encoding or parsing, is only
                                    // logged. The user sees the dialog close with no screen
                                    // opened.
                                    Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                                } finally {
                                    sHandler.post(dismissPDRunnable);
                                }
                            }
                        };
                        t.start();

                    }
                });
            }

            // Installed whether or not a tractor row is attached, and even when the row was hidden
            // because a carrier is present.
            editTractorId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,"",
                            "Searching", true);

                    Thread t = new Thread() {
                        public void run() {
                            Looper.prepare();
                            try {
                                HttpRequest request;

                                // Queries by the tractor_id column, the same value shown in the
                                // field.
                                request = TmsHttpRequest.get(getApplicationContext(),
                                        "/tractors/" + URLEncoder.encode(callin.getString("tractor_id"), "UTF-8"),null);

                                if (!request.isBodyEmpty()) {
                                    TractorParser tParser = new TractorParser(TractorParser.TRACTOR_DETAIL);
                                    final List<RowTractor> tractor = tParser.parseDataSet(request.body());

                                    sHandler.post(new Runnable() {
                                        public void run() {
                                            if (tractor.isEmpty()) return;
                                            Intent tractorActivity = new Intent();
                                            tractorActivity.setClass(getApplicationContext(), TractorActivity.class);
                                            tractorActivity.putExtra("data", tractor.get(0));
                                            startActivity(tractorActivity);
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            } finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    };
                    t.start();

                }
            });

            editDriverId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,"",
                            "Searching", true);

                    Thread t = new Thread() {
                        public void run() {
                            Looper.prepare();
                            try {
                                HttpRequest request;

                                // The driver link queries by the driver_id column, not by the id
                                // of the attached driver row shown in the field.
                                request = TmsHttpRequest.get(getApplicationContext(),
                                        "/drivers/" + URLEncoder.encode(callin.getString("driver_id"), "UTF-8"), null);

                                if (!request.isBodyEmpty()) {
                                    // DriverParser takes a second argument, given here as an empty
                                    // string.
                                    DriverParser dParser = new DriverParser(DriverParser.DRIVER_DETAIL,"");
                                    final List<RowDriver> driver = dParser.parseDataSet(request.body());

                                    sHandler.post(new Runnable() {
                                        public void run() {
                                            if (driver.isEmpty()) return;
                                            Intent driverActivity = new Intent();
                                            driverActivity.setClass(getApplicationContext(), DriverActivity.class);
                                            driverActivity.putExtra("data", driver.get(0));
                                            startActivity(driverActivity);
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            } finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    };
                    t.start();

                }
            });

            editCarrierId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,"",
                            "Searching", true);

                    Thread t = new Thread() {
                        public void run() {
                            Looper.prepare();
                            try {
                                HttpRequest request;

                                // The carrier link queries /payees/ by payee_id, not by the
                                // carrier child row that is displayed, and parses with the carrier
                                // detail format.
                                request = TmsHttpRequest.get(getApplicationContext(),
                                        "/payees/" + URLEncoder.encode(callin.getString("payee_id"), "UTF-8"), null);

                                if (!request.isBodyEmpty()) {
                                    PayeeParser cParser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
                                    final List<RowPayee> carrier = cParser.parseDataSet(request.body());

                                    sHandler.post(new Runnable() {
                                        public void run() {
                                            if (carrier.isEmpty()) return;
                                            Intent carrierActivity = new Intent();
                                            carrierActivity.setClass(getApplicationContext(), CarrierActivity.class);
                                            carrierActivity.putExtra("data", carrier.get(0));
                                            startActivity(carrierActivity);
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            } finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    };
                    t.start();

                }
            });

            editOrderId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,"",
                            "Searching", true);

                    Thread t = new Thread() {
                        public void run() {
                            Looper.prepare();
                            try {
                                HttpRequest request;

                                // Unlike the links above, the order id is appended to the path as
                                // stored, without URL encoding.
                                request = TmsHttpRequest.get(getApplicationContext(),
                                        "/orders/" + callin.getString("order_id"), null);

                                if (!request.isBodyEmpty()) {
                                    OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
                                    final List<RowOrders> singleOrder = parser.parseDataSet(request.body());

                                    sHandler.post(new Runnable() {
                                        public void run() {
                                            if (singleOrder.isEmpty()) return;
                                            Intent orderActivity = new Intent();
                                            // OrderActivity has no import, so it resolves from
                                            // this same package.
                                            orderActivity.setClass(getApplicationContext(), OrderActivity.class);
                                            orderActivity.putExtra("data", singleOrder.get(0));
                                            startActivity(orderActivity);
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            } finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    };
                    t.start();

                }
            });

            editMoveId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,"",
                            "Searching", true);

                    Thread t = new Thread() {
                        public void run() {
                            Looper.prepare();
                            try {
                                HttpRequest request;

                                // The movement id is likewise appended as stored, without
                                // encoding.
                                request = TmsHttpRequest.get(getApplicationContext(),
                                        "/movements/" + callin.getString("movement_id"), null);

                                if (!request.isBodyEmpty()) {
                                    MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                                    final List<RowMovement> singleMovement = mParser.parseDataSet(request.body());

                                    sHandler.post(new Runnable() {
                                        public void run() {
                                            if (singleMovement.isEmpty()) return;
                                            Intent movementActivity = new Intent();
                                            // MovementActivity also has no import and resolves
                                            // from this package.
                                            movementActivity.setClass(getApplicationContext(), MovementActivity.class);
                                            movementActivity.putExtra("data", singleMovement.get(0));
                                            startActivity(movementActivity);
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            } finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    };
                    t.start();

                }
            });

		}

        // Runs after every listener is set, and also when no call-in was passed, so the form is
        // shown read-only in both cases.
        disableForm(mViewGroup);

    }

    /**
     * Walks the view tree depth-first from group and switches each CustomEdit it meets into
     * display mode.
     */
    private void disableForm(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof CustomEdit) {
                ((CustomEdit)view).setDisplayMode();
            }
            // Descends only into groups that have children. A view that is both a CustomEdit and a
            // ViewGroup is switched and then descended into.
            if (view instanceof ViewGroup && (((ViewGroup)view).getChildCount() > 0))
                disableForm((ViewGroup)view);
        }
    }

}
