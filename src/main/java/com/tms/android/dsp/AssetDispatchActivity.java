/*
 * Shows the movement from the "move" intent extra with its next uncleared stop, or its destination
 * stop, and lets the user edit tractor, driver and trailer assignments, actual times and hub. It
 * sends clear-stop, cancel, preassignment and unsplit requests through TmsHttpRequest on new
 * threads. Those threads return UI work to the main thread through the static sHandler, while
 * mProgressDialog holds the dialog currently shown. setupDisplay fills mRowStop and
 * mDispatchControl, which the menu actions read. Each way the activity finishes itself sets
 * RESULT_OK with mIsMovementChanged as "result".
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.TractorParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AssetDispatchActivity extends LmeUserActivity {
   
   @Bind(R.id.mainLayout) GridLayout mGridLayout;
   @Bind(R.id.movementId) CustomEdit editMovementId;
   @Bind(R.id.movementStatus) Spinner spinMovementStatus;
   @Bind(R.id.stopStatus) Spinner spinStopStatus;
   @Bind(R.id.stopType) CustomEdit editStopType;
   @Bind(R.id.locationId) CustomEdit editLocationId;
   @Bind(R.id.locationName) CustomEdit editLocationName;
   @Bind(R.id.locationAddress) GeocodedEdit editLocationAddress;
   @Bind(R.id.locationCsz) CustomEdit editLocationCsz;
   @Bind(R.id.tractorId) CustomThumbEdit editTractorId;
   @Bind(R.id.tractorIdThumb) ImageButton tractorIdThumb;
   @Bind(R.id.driver1Id) CustomThumbEdit editDriver1Id;
   @Bind(R.id.driver1IdThumb) ImageButton driver1IdThumb;
   @Bind(R.id.driver2Id) CustomThumbEdit editDriver2Id;
   @Bind(R.id.driver2IdThumb) ImageButton driver2IdThumb;
   @Bind(R.id.trailer1Id) CustomThumbEdit editTrailer1Id;
   @Bind(R.id.trailer1IdThumb) ImageButton trailer1IdThumb;
   @Bind(R.id.trailer2Id) CustomThumbEdit editTrailer2Id;
   @Bind(R.id.trailer2IdThumb) ImageButton trailer2IdThumb;
   @Bind(R.id.trailer3Id) CustomThumbEdit editTrailer3Id;
   @Bind(R.id.trailer3IdThumb) ImageButton trailer3IdThumb;
   @Bind(R.id.scheduledArrivalEarly) CustomDateEdit editScheduledArrivalEarly;
   @Bind(R.id.scheduledArrivalLate) CustomDateEdit editScheduledArrivalLate;
   @Bind(R.id.actualArrival) CustomDateEdit editActualArrival;
   @Bind(R.id.actualDeparture) CustomDateEdit editActualDeparture;
   @Bind(R.id.hub) CustomEdit editHub;
   
   /**
    * Passed to setContentView along with the layout.
    */
   public final String functionalArea = "D";
   /**
    * Replaced from the intent extra each time setupDisplay runs, so after refreshMovementData it
    * points at the reloaded movement.
    */
   private RowMovement mRowMovement;
   /**
    * Comes from RowDispatchControl.getInstance() and may be null. When it is null,
    * onOptionsItemSelected refuses every menu action, and isServiceFailure and setAssignedDrivers
    * fall back to their own defaults.
    */
   private TableRow mDispatchControl;
   /**
    * The stop acted on: the movement's next uncleared stop, or its destination stop when none is
    * left. Clear stop, service failure and the last-stop checks all read it.
    */
   private RowStop mRowStop;
   /**
    * Set on the customer-fetch thread when the stop's order_id matches one of the movement's
    * orders. It stays null until that thread finishes or if no order matches.
    */
   private RowOrders mRowOrders;
   /**
    * Filled by the background fetch in getCustomerForStop. While it is null, isServiceFailure uses
    * only the dispatch control settings.
    */
   private RowCustomer mRowCustomer;
   private DataFormatter mDataFormatter;
   private ProgressDialog mProgressDialog;
   /**
    * Static, so one handler is shared by every instance of this activity. It is created on the
    * first onCreate, which runs on the main thread, so everything posted to it runs on the UI
    * thread.
    */
   private static Handler sHandler;
   /**
    * Delay code and comments returned by ServiceFailureActivity. They are sent with the clear-stop
    * request only when non-empty, and they are not reset afterwards.
    */
   private String mDelayCode;
   private String mDelayComments;
   /**
    * True while the equipment fields differ from the movement's saved assignments.
    * onCreateOptionsMenu hides Clear Stop while it is set.
    */
   private boolean mHasEquipmentChanged;
   /**
    * Set by the prompt runnables from the user's Yes or No answer, then read when the next request
    * is built. Each keeps its last answer for the life of the activity.
    */
   private boolean mOverrideTrailerPreassignment;
   private boolean mDeleteEmpties;
   private boolean mLeaveTrailerAssigned;
   /**
    * Reported to the caller as the "result" extra, so the previous screen can tell whether the
    * movement was changed here.
    */
   private boolean mIsMovementChanged;
   private Bundle mSavedInstanceState;
   /**
    * Set just before the stop-status spinner is moved in code after a clear or a cancel. This
    * stops the spinner listener from asking about times for that change.
    */
   private boolean mIsCompletedClearing;

   /**
    * The request codes keep lookup, service-failure, split and EDI results apart in
    * onActivityResult. Each value must stay distinct, which is why TRAILER3_REQUEST is 8 and not
    * 5.
    */
   public static final int TRACTOR_REQUEST = 0;
   public static final int DRIVER1_REQUEST = 1;
   public static final int DRIVER2_REQUEST = 2;
   public static final int TRAILER1_REQUEST = 3;
   public static final int TRAILER2_REQUEST = 4;
   public static final int TRAILER3_REQUEST = 8;
   public static final int SERVICE_FAILURE_REQUEST_CODE = 5;
   public static final int SPLIT_REQUEST_CODE = 6;
   public static final int SPLIT_STOP_SELECTION_CODE = 7;
   public static final int EDI_REQUEST = 9;
	
   @Override
   public void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.activity_asset_dispatch, false, functionalArea);
      // Must follow setContentView, because binding looks up views in the layout that call
      // inflates.
      ButterKnife.bind(this);
      
      mSavedInstanceState = savedInstanceState;
      
      // Created only when missing. Later instances reuse the handler built by the first one.
      if (sHandler == null) {
         sHandler = new Handler();
      }
      
  		mRowMovement = (RowMovement)getIntent().getSerializableExtra("move");
      mDataFormatter = new DataFormatter();
      
      // The movement status spinner is display-only. setupDisplay sets its value from the
      // movement's status index.
      spinMovementStatus.setEnabled(false);
      
      // Each thumb edit is paired with its ImageButton. The button starts the edit's own lookup
      // intent, but only while the edit is enabled. The chosen id comes back in onActivityResult
      // under this field's request code.
      editTractorId.setThumbBox(tractorIdThumb);
      editTractorId.setThumbKind("TRACTOR", "Tractors");
      editTractorId.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   if (editTractorId.isEnabled()) {
               startActivityForResult(editTractorId.getIntent(), TRACTOR_REQUEST);
			   }
			}
		});
      
      // When focus leaves the tractor field, the equipment-changed flag is recomputed, which locks
      // or unlocks dates and hub. If a non-empty tractor differs from the movement's tractor, that
      // tractor's drivers are fetched. Example: the movement has tractor T1 and the user enters
      // T2, so setAssignedDrivers("T2") runs.
      editTractorId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
				   setEquipmentChanged(hasEquipmentChanged());
				   if (!Util.isEmptyString(editTractorId.getText().toString()) && hasTractorChanged()) {
				      setAssignedDrivers(editTractorId.getText().toString());
				   }
				}
			}
		});
    
      editDriver1Id.setThumbBox(driver1IdThumb);
      editDriver1Id.setThumbKind("DRIVER", "Drivers");
      editDriver1Id.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   if (editDriver1Id.isEnabled()) {
               startActivityForResult(editDriver1Id.getIntent(), DRIVER1_REQUEST);
			   }
			}
		});
      
      // Driver and trailer fields only recompute the equipment-changed flag when focus leaves
      // them. Nothing is fetched for them.
      editDriver1Id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
				   setEquipmentChanged(hasEquipmentChanged());
				}
			}
		});


      editDriver2Id.setThumbBox(driver2IdThumb);
      editDriver2Id.setThumbKind("DRIVER", "Drivers");  
      editDriver2Id.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   if (editDriver2Id.isEnabled()) {
               startActivityForResult(editDriver2Id.getIntent(), DRIVER2_REQUEST);
			   }
			}
		});
      
      editDriver2Id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
				   setEquipmentChanged(hasEquipmentChanged());
				}
			}
		});


      editTrailer1Id.setThumbBox(trailer1IdThumb);
      editTrailer1Id.setThumbKind("TRAILER", "Trailers");
      editTrailer1Id.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   if (editTrailer1Id.isEnabled()) {
               startActivityForResult(editTrailer1Id.getIntent(), TRAILER1_REQUEST);
			   }
			}
		});
      
      editTrailer1Id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
				   setEquipmentChanged(hasEquipmentChanged());
				}
			}
		});


      editTrailer2Id.setThumbBox(trailer2IdThumb);
      editTrailer2Id.setThumbKind("TRAILER", "Trailers");
      editTrailer2Id.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   if (editTrailer2Id.isEnabled()) {
               startActivityForResult(editTrailer2Id.getIntent(), TRAILER2_REQUEST);
			   }
			}
		});
      
      editTrailer2Id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
				   setEquipmentChanged(hasEquipmentChanged());
				}
			}
		});

      editTrailer3Id.setThumbBox(trailer3IdThumb);
      editTrailer3Id.setThumbKind("TRAILER", "Trailers");
      editTrailer3Id.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   if (editTrailer3Id.isEnabled()) {
               startActivityForResult(editTrailer3Id.getIntent(), TRAILER3_REQUEST);
			   }
			}
		});
      
      editTrailer3Id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
				   setEquipmentChanged(hasEquipmentChanged());
				}
			}
		});
      
      // The prompt appears only when "Cleared" is picked, no clear or cancel has just completed,
      // and the movement is not already in status "D". The Yes answer fills only the actual time
      // fields that are still empty.
      spinStopStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
         public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String tmp = parent.getSelectedItem().toString();
            if ("Cleared".equals(tmp) && !mIsCompletedClearing && !"D".equals(mRowMovement.getString("status"))) {
               new AlertDialog.Builder(AssetDispatchActivity.this, R.style.McLeod_Dialogs)
                  .setMessage("Would you like to set the actual arrival and departure times to now?")
                  .setPositiveButton("Yes", dialogClickListener)
                  .setNegativeButton("No", dialogClickListener)
                  .show();
            }
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0) {
            
         }
      });
      
      // Runs last, after every listener is attached, so the values setupDisplay writes into the
      // fields go through listeners that already exist.
      setupDisplay();

   }
   
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Only RESULT_OK is handled, so a canceled lookup or sub-screen leaves every field and flag
	   // as it was.
	   if (resultCode == RESULT_OK) {
         switch (requestCode) {
         case TRACTOR_REQUEST:
            // Lookup screens return the chosen id in "result". Clearing focus lets the field's
            // focus listener recompute the equipment flag when the field held focus.
            editTractorId.setText(data.getStringExtra("result"));
            editTractorId.clearFocus();
            break;
         case DRIVER1_REQUEST:
            editDriver1Id.setText(data.getStringExtra("result"));
            editDriver1Id.clearFocus();
            break;
         case DRIVER2_REQUEST:
            editDriver2Id.setText(data.getStringExtra("result"));
            editDriver2Id.clearFocus();
            break;
         case TRAILER1_REQUEST:
            editTrailer1Id.setText(data.getStringExtra("result"));
            editTrailer1Id.clearFocus();
            break;
         case TRAILER2_REQUEST:
            editTrailer2Id.setText(data.getStringExtra("result"));
            editTrailer2Id.clearFocus();
            break;
         case TRAILER3_REQUEST:
            editTrailer3Id.setText(data.getStringExtra("result"));
            editTrailer3Id.clearFocus();
            break;
         // The service-failure screen supplies the delay details, and the clear-stop request goes
         // out right away with them attached.
         case SERVICE_FAILURE_REQUEST_CODE:
            mDelayCode = data.getStringExtra("code");
            mDelayComments = data.getStringExtra("comments");
            dispatchMovement();
            break;
         // After a split screen returns, this activity reports back to its caller and closes.
         // mIsMovementChanged becomes true when the split screen reports a change, or stays true
         // if it was already set.
         case SPLIT_REQUEST_CODE:
            if (data.getBooleanExtra("result", false)) {
               mIsMovementChanged = true;
            }
            Intent returnIntent = new Intent();
           returnIntent.putExtra("result", mIsMovementChanged);
           setResult(RESULT_OK, returnIntent);
            finish();
            break;
         // With several stops, the user first picks the stop to split before. That stop is then
         // handed to the split screen, whose result returns under SPLIT_REQUEST_CODE.
         case SPLIT_STOP_SELECTION_CODE:
            RowStop stop = (RowStop)data.getSerializableExtra("stop");
            final Intent splitIntent = new Intent();
            splitIntent.setClass(getApplicationContext(), CreateSplitStopActivity.class);
            splitIntent.putExtra("splitBeforeStop", stop);
            splitIntent.putExtra("move", mRowMovement);
            startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
            break;
         // The EDI tender screen's true "result" closes this activity with an empty message. A
         // false "result" leaves it open.
         case EDI_REQUEST:
            if (data.getBooleanExtra("result", false)) {
               finishOk("");
            }
            break;
         }
	   }
	}
   
   /**
    * Rebuilds the screen from the "move" extra, not from the field. refreshMovementData replaces
    * that extra, so calling this again shows reloaded data. It ends by loading dispatch control
    * settings, starting the customer fetch and rebuilding the menu.
    */
   private void setupDisplay() {
   	mRowMovement = (RowMovement)getIntent().getSerializableExtra("move");
   	if (mRowMovement != null) {
   	   spinMovementStatus.setSelection(mRowMovement.getStatusIndex(getResources()));
  			editMovementId.setText(mRowMovement.getString("id"));
  			
    			if (mRowMovement.getTractor() != null) {
    			   editTractorId.setText(mRowMovement.getTractor().getId());
    			}
    			if (mRowMovement.getDriver1() != null) {
    			   editDriver1Id.setText(mRowMovement.getDriver1().getId());
    			}
    			if (mRowMovement.getDriver2() != null) {
    			   editDriver2Id.setText(mRowMovement.getDriver2().getId());
    			}
    			if (mRowMovement.getTrailer1() != null) {
    			   editTrailer1Id.setText(mRowMovement.getTrailer1().getId());
    			}
    			if (mRowMovement.getTrailer2() != null) {
    			   editTrailer2Id.setText(mRowMovement.getTrailer2().getId());
    			}
              if (mRowMovement.getTrailer3() != null) {
                 editTrailer3Id.setText(mRowMovement.getTrailer3().getId());
              }
    			// The stop shown is the first uncleared one. When every stop is cleared, the
    			// destination stop is shown instead. If both are null, the stop fields stay empty.
    			mRowStop = mRowMovement.getNextUnclearedStop();
    			if (mRowStop == null) {
    			   mRowStop = mRowMovement.getDestinationStop();
    			}
            if (mRowStop != null) {
               editLocationId.setText(mRowStop.getString("location_id"));
               editLocationName.setText(mRowStop.getString("location_name"));
               editLocationAddress.setText(mRowStop.getAddr1());
               editLocationCsz.setText(mRowStop.getCityStateZip());
               editHub.setText(mRowStop.getString("hub"));
               editScheduledArrivalEarly.setText(mRowStop.getDateTimeAsString("sched_arrive_early"));
               editScheduledArrivalLate.setText(mRowStop.getDateTimeAsString("sched_arrive_late"));
               editActualArrival.setDate(mRowStop.getDate("actual_arrival"));
               editActualDeparture.setDate(mRowStop.getDate("actual_departure"));
               // The spinner position is found by matching the stop's status description text
               // against the R.array.stop_status_no_null entries, not by the status code.
               List<String> statusArray = Arrays.asList(getResources().getStringArray(R.array.stop_status_no_null));
               final int i = statusArray.indexOf(mRowStop.getString("__statusDescr"));
               spinStopStatus.setSelection(i);
               // A stop already in status "D" keeps its status spinner locked.
               if ("D".equals(mRowStop.getString("status"))) {
                  spinStopStatus.setEnabled(false);
               }
               editStopType.setText(mRowStop.getString("__typeDescr"));
            }
      }
   	
   	// Status "D" locks hub, actual dates and equipment. Status "P" locks equipment. It also locks
   	// dates and hub when the movement has no first trailer and the shown stop is the destination.
   	if (mRowMovement != null) {
   	   if ("D".equals(mRowMovement.getString("status"))) {
   	      editHub.setDisplayMode();
   	      enableDates(false);
            enableEquipmentFields(false);
         } else if ("P".equals(mRowMovement.getString("status"))) {
            if (mRowMovement.getTrailer1() == null && isLastStop()) {
               enableDates(false);
               editHub.setDisplayMode();
            }
            enableEquipmentFields(false);
   	   }
   	}
   	getDispatchControlSettings();
     getCustomerForStop();
     ActivityCompat.invalidateOptionsMenu(this);
   }
   
   /**
    * driver_assignments makes both driver fields display-only, and setAssignedDrivers then copies
    * drivers from the tractor. maximum_drivers of 1 hides the second driver row. maximum_trailers
    * of 1 hides trailer rows 2 and 3, and 2 hides only row 3. Any other value leaves all three
    * rows visible. Rows are found by each edit's tag.
    */
   private void getDispatchControlSettings() {
      mDispatchControl = RowDispatchControl.getInstance();
      if (mDispatchControl == null) {
         Toast.makeText(this, "Unable to get dispatch control settings.", Toast.LENGTH_SHORT).show();
      } else {
         if (mDispatchControl.getBoolean("driver_assignments")) {
            editDriver1Id.setDisplayMode();
            editDriver2Id.setDisplayMode();
         }
         if (mDispatchControl.getInt("maximum_drivers") == 1) {
            LmeUtil.setRowHidden(mGridLayout, editDriver2Id.getTag().toString());
         }
         int maxTrailers = mDispatchControl.getInt("maximum_trailers");
         if (maxTrailers == 1 || maxTrailers == 2) {
            LmeUtil.setRowHidden(mGridLayout, editTrailer3Id.getTag().toString());
         }
         if (maxTrailers == 1) {
            LmeUtil.setRowHidden(mGridLayout, editTrailer2Id.getTag().toString());
         }
      }
   }
   
   /**
    * Decides whether the actual arrival is late enough to need a delay reason. The option and
    * grace period come from dispatch control, unless the customer has a non-empty option, in which
    * case both come from the customer. Option "N" never reports a failure. Stop types SP, SD, R
    * and any type starting with V are never checked.
    */
   private boolean isServiceFailure() {
      boolean serviceFailure = false;
      String serviceFailureOption = "N";
      int gracePeriod = 0;
      if (mDispatchControl != null) {
         serviceFailureOption = mDispatchControl.getString("service_failures");
         gracePeriod = mDispatchControl.getInt("grace_period");
      }
      if (mRowCustomer != null && !Util.isEmptyString(mRowCustomer.getString("service_failures"))) {
         serviceFailureOption = mRowCustomer.getString("service_failures");
         gracePeriod = mRowCustomer.getInt("grace_period");
      }
      String stopType = mRowStop.getString("stop_type");
      if (!"N".equals(serviceFailureOption) && !"SP".equals(stopType) && !"SD".equals(stopType) && !"R".equals(stopType) && !stopType.startsWith("V")) {
         // Option "A" skips the order's shipper stop. Option "P" checks only stops that are not
         // deliveries. Option "D" checks only stops that are not pickups.
         if (!("A".equals(serviceFailureOption) && mRowOrders != null && mRowStop.getString("id").equals(mRowOrders.getString("shipper_stop_id")))) {
            if (!"P".equals(serviceFailureOption) || !mRowStop.isDelivery()) {
               if (!"D".equals(serviceFailureOption) || !mRowStop.isPickup()) {
                  // The deadline is the late scheduled time, or the early one when late is empty,
                  // plus the grace minutes. The actual time is arrival, or departure when arrival
                  // is empty. Example: late 10:00 with a 30-minute grace gives 10:30. Arrival at
                  // 10:31 is a failure, and arrival at exactly 10:30 is not. With no actual times,
                  // there is no failure.
                  Date scheduledArrival;
                  if (!Util.isEmptyString(editScheduledArrivalLate.getText().toString())) {
                     scheduledArrival = mDataFormatter.dateFromDateTimeString(editScheduledArrivalLate.getText().toString());
                  } else {
                     scheduledArrival = mDataFormatter.dateFromDateTimeString(editScheduledArrivalEarly.getText().toString());
                  }
                  Calendar cal = Calendar.getInstance();
                  cal.setTime(scheduledArrival);
                  cal.add(Calendar.MINUTE, gracePeriod);
                  scheduledArrival = cal.getTime();
                  Date actualArrival = editActualArrival.getDate();
                  if (actualArrival == null) {
                     actualArrival = editActualDeparture.getDate();
                  }
                  if (actualArrival != null && actualArrival.compareTo(scheduledArrival) > 0) {
                     serviceFailure = true;
                  }
               }
            }
         }
      }
      return serviceFailure;
   }
   
   /**
    * Runs on its own thread, so mRowOrders and mRowCustomer fill in later. Until then, the hold
    * check and the customer override see null. An empty order_id, or no matching order, skips the
    * request. An empty body or a non-200 reply leaves mRowCustomer null with no message. A
    * successful reply with no customers shows a toast.
    */
   private void getCustomerForStop() {
      final Thread t = new Thread() {
         public void run() {
            try {
               String orderId = mRowStop.getString("order_id");
               if (!Util.isEmptyString(orderId)) {
                  String customerId = "";
                  for (RowOrders tmpOrder : mRowMovement.getOrders()) {
                     if (orderId.equals(tmpOrder.getString("id"))) {
                        mRowOrders = tmpOrder;
                        customerId = tmpOrder.getString("customer_id");
                        break;
                     }
                  }
                  if (!Util.isEmptyString(customerId)) {
                     HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/customers/" + customerId, null);
                     if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
                        // Only the first parsed customer is kept.
                        CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                        List<RowCustomer> customers = parser.parseDataSet(request.body());
                        if (customers != null && customers.size() > 0) {
                           mRowCustomer = customers.get(0);
                        } else {
                           showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               Log.e(Util.getTag(getApplicationContext()), "Unable to get customer details", ex);
               showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
            }    
         }
      };
      t.start();
   }
   
   /**
    * Called from the clear-stop worker thread, so the UI work is posted to the main thread.
    * mIsCompletedClearing is set before the spinner moves, so the spinner listener skips its time
    * prompt. The movement is then marked "D" locally and its dates and equipment are locked.
    */
   private void updateStatusToCleared() {
      sHandler.post(new Runnable() {
         @Override
         public void run() {
            mRowMovement.put("status", "D");
            mIsCompletedClearing = true;
            spinStopStatus.setSelection(1);
            mIsMovementChanged = true;
            enableDates(false);
            enableEquipmentFields(false);
         }
      });
   }
   
   /**
    * Reads mDispatchControl without a null check. Its only caller is reached through
    * onOptionsItemSelected, which has already rejected a null dispatch control.
    */
   private boolean isOrderOnHold() {
      return mDispatchControl.getBoolean("prevent_dsp_hold") && mRowOrders != null && mRowOrders.getBoolean("on_hold");
   }
   
   private void enableDates(boolean enabled) {
      if (enabled) {
         editActualArrival.setEditMode();
         editActualDeparture.setEditMode();
      } else {
         editActualArrival.setDisplayMode();
         editActualDeparture.setDisplayMode();
      }
   }
   
   /**
    * Tractor and both drivers always switch mode. A trailer field switches only when the movement
    * already has that trailer, so an empty trailer slot keeps whatever mode it had.
    */
   private void enableEquipmentFields(boolean enable) {
      if (enable) {
         editTractorId.setEditMode();
         editDriver1Id.setEditMode();
         editDriver2Id.setEditMode();
         if (mRowMovement.getTrailer1() != null) {
            editTrailer1Id.setEditMode();
         }
         if (mRowMovement.getTrailer2() != null) {
            editTrailer2Id.setEditMode();
         }
         if (mRowMovement.getTrailer3() != null) {
            editTrailer3Id.setEditMode();
         }
      } else {
         editTractorId.setDisplayMode();
         editDriver1Id.setDisplayMode();
         editDriver2Id.setDisplayMode();
         if (mRowMovement.getTrailer1() != null) {
            editTrailer1Id.setDisplayMode();
         }
         if (mRowMovement.getTrailer2() != null) {
            editTrailer2Id.setDisplayMode();
         }
         if (mRowMovement.getTrailer3() != null) {
            editTrailer3Id.setDisplayMode();
         }
      }
   }
   
   /**
    * Posted from the cancel thread. It marks the movement "A", clears both actual times and
    * unlocks dates and equipment. mIsCompletedClearing is set before the spinner moves to position
    * 0.
    */
   private void updateStatusToAvailable() {
      sHandler.post(new Runnable() {
         @Override
         public void run() {
            mRowMovement.put("status", "A");
            mIsCompletedClearing = true;
            spinStopStatus.setSelection(0);
            mIsMovementChanged = true;
            editActualArrival.setDate(null);
            editActualDeparture.setDate(null);
            enableDates(true);
            enableEquipmentFields(true);
         }
      });
   }
   
   private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialog, int which) {
           switch (which){
           case DialogInterface.BUTTON_POSITIVE:
              // Yes fills only actual times that are still empty with the current time. Times
              // already entered stay as they are.
              if (Util.isEmptyString(editActualArrival.getText().toString())) {
                 editActualArrival.setDate(new Date());
              }
              if (Util.isEmptyString(editActualDeparture.getText().toString())) {
                 editActualDeparture.setDate(new Date());
              }
               break;
           case DialogInterface.BUTTON_NEGATIVE:
               //No button clicked
               break;
           }
       }
   };
   
   /**
    * Dismisses whatever dialog mProgressDialog refers to when the runnable runs, not when it was
    * posted. The dialog it dismisses therefore depends on which show call last ran on the main
    * thread.
    */
   private Runnable dismissPDRunnable = new Runnable() {
      @Override
      public void run() {
         mProgressDialog.dismiss();
      }
   };
   
   /**
    * Always sets RESULT_OK and carries mIsMovementChanged, so the caller learns about changes even
    * when the user just goes back. The cancel and clear-stop paths also close through here.
    */
   @Override
	public void onBackPressed() {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("result", mIsMovementChanged);
      setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}
	
   /**
    * Safe to call from worker threads, because the toast is posted to the main-thread handler. The
    * toast appears 500 ms later and uses the application context.
    */
   private void showMessageToast(final String msg) {
      sHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
         }
      }, 500);
   }

   /**
    * True when any of the six equipment slots differs from the saved movement, by the per-slot
    * rules in hasTractorChanged and the methods after it.
    */
   private boolean hasEquipmentChanged() {
      return hasTractorChanged() || hasDriver1Changed() || hasDriver2Changed() || hasTrailer1Changed() || hasTrailer2Changed() || hasTrailer3Changed();
   }
   
   /**
    * Unsaved equipment changes lock the actual dates and the hub. Rebuilding the menu hides Clear
    * Stop through mHasEquipmentChanged. When the changes are undone, dates and hub switch back to
    * edit mode.
    */
   private void setEquipmentChanged(boolean hasEquipmentChanged) {
      this.mHasEquipmentChanged = hasEquipmentChanged;
      enableDates(!hasEquipmentChanged);
      if (!hasEquipmentChanged) {
         editHub.setEditMode();
      } else {
         editHub.setDisplayMode();
      }
      ActivityCompat.invalidateOptionsMenu(this);
   }
	
   private boolean isArrivalBeforeDeparture() {
      // Passes when either time is missing or when departure is at or after arrival. Equal times
      // pass.
      return editActualDeparture.getDate() == null || editActualArrival.getDate() == null || editActualDeparture.getDate().compareTo(editActualArrival.getDate()) >= 0;
   }
   
   /**
    * Reads the movement from the "move" extra, which refreshMovementData replaces. The release-6
    * menu group is hidden when the service version is below 6. Each item's visibility then follows
    * the movement status and the current field text.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu){
      final RowMovement move = (RowMovement)getIntent().getSerializableExtra("move");
      getMenuInflater().inflate(R.menu.asset_dispatch, menu);
      final String status = move.getString("status");
      if (ContextWrapper.SERVICE_VERSION < 6) {
         menu.setGroupVisible(R.id.menuGroup_asset_dispatch_release6, false);
      }
      for (int i = 0; i < menu.size(); i++) {
         switch (menu.getItem(i).getItemId()) {
         // Cancel appears only for status "D" or "P".
         case R.id.menuCancelMovement:
            if (!"D".equals(status) && !"P".equals(status)) {
               menu.getItem(i).setVisible(false);
            } 
            break;
         // Hidden for "D" or "P", or when tractor, both drivers and the first two trailers are all
         // empty.
         case R.id.menuClearPreassignments:
            if ("D".equals(status) || "P".equals(status) || (Util.isEmptyString(editTractorId.getText().toString()) &&
                  Util.isEmptyString(editDriver1Id.getText().toString()) && Util.isEmptyString(editDriver2Id.getText().toString()) &&
                  Util.isEmptyString(editTrailer1Id.getText().toString()) && Util.isEmptyString(editTrailer2Id.getText().toString()))) {
               menu.getItem(i).setVisible(false);
            }
            break;
         // Hidden for "D", with no tractor or no first driver, or while equipment edits are
         // unsaved. For "P" with no first trailer, it is also hidden when the stop to clear is the
         // destination.
         case R.id.menuClearStop:
            if ("D".equals(status) || Util.isEmptyString(editTractorId.getText().toString()) || 
                  Util.isEmptyString(editDriver1Id.getText().toString()) || mHasEquipmentChanged) {
               menu.getItem(i).setVisible(false);
            } else if ("P".equals(status) && Util.isEmptyString(editTrailer1Id.getText().toString())) {
               RowStop stop = move.getNextUnclearedStop();
               if (stop == null) {
                  stop = move.getDestinationStop();
               }
               if (stop != null && stop.getString("id").equals(move.getString("dest_stop_id"))) {
                  menu.getItem(i).setVisible(false);
               }
            }
            break;
         case R.id.menuUpdatePreassignments:
            if ("D".equals(status) || ("P".equals(status) && move.getTrailer1() != null)) {
               menu.getItem(i).setVisible(false);
            }
            break;
         // Shown only when the destination stop has type "SD".
         case R.id.menuUnsplitMovement:
            if (!"SD".equals(move.getDestinationStop().getString("stop_type"))) {
               menu.getItem(i).setVisible(false);
            }
            break;
         }
      }
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
   	// Every action needs dispatch control settings. Without them, only a toast appears. The method
   	// returns true whether or not an action ran.
   	if (mDispatchControl == null) {
   	   showMessageToast("Unable to retrieve dispatch control settings. Please reload this screen to try again.");
   	} else {
      switch (item.getItemId()) {  
      case R.id.menuCancelMovement:
         checkAndCancelMovement();
         break;
      case R.id.menuClearStop:
         verifyAndDispatch();
         break;
      case R.id.menuSplitMovement:
         splitMovement();
         break;
      case R.id.menuClearPreassignments:
         clearPreassignments();
         break;
      case R.id.menuUpdatePreassignments:
         checkPreassignments();
         break;
      case R.id.menuUnsplitMovement:
         unsplitMovement();
         break;
    }
   	}
    return true;
   }
   
   /**
    * Posts the clear request on a worker thread. Any reply below 400 with a body counts as
    * success. The movement is then reloaded on this same thread through refreshMovementData. Any
    * other reply shows the server's text, or a generic message when the body is empty.
    */
   private void clearPreassignments() {
      mProgressDialog = ProgressDialog.show(AssetDispatchActivity.this, "", "Clearing preassignments...", true);
      final Thread t = new Thread() {
         public void run() {
            Looper.prepare();
            try {
               HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/clearPreassignments/" + mRowMovement.getString("id"), null);
               if (!request.isBodyEmpty() && request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                  showMessageToast("Preassignments sucessfully cleared from movement.");
                  refreshMovementData();
                  ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
               } else {
                  if (!request.isBodyEmpty()) {
                     String message = request.body();
                     showMessageToast(message);
                  } else {
                     showMessageToast("Unable to clear preassignments for unknown reason.");
                  }
               }
            } catch (Exception e) {
               Log.e(Util.getTag(getApplicationContext()), "Unable to clear preassignments", e);
               showMessageToast("Unable to clear preassignments.");
            } finally {
               sHandler.post(dismissPDRunnable);
            }
         }
      };
      t.start();
   }
   
   /**
    * A movement in status "A" cannot be canceled. Otherwise a prompt chain starts: the trailer
    * question (only if there is a first trailer), then the empty-movements question, then
    * cancelMovement.
    */
   private void checkAndCancelMovement() {
      if ("A".equals(mRowMovement.getString("status"))) {
         showMessageToast("Cannot cancel an available movement.");
      } else {
          promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
      }
   }
   
    /**
     * The Yes or No answer is saved through setValue into mLeaveTrailerAssigned before run moves
     * on to the empties prompt. Without a first trailer, mLeaveTrailerAssigned keeps its current
     * value, false unless set earlier.
     */
    private void promptForLeavingTrailerAssigned(final TrailerPromptRunnable trailerPromptRunnable) {
        if (mRowMovement.getTrailer1() != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            
            alert.setTitle("");
            alert.setMessage("Leave trailer assigned to this movement?");
            
            alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    trailerPromptRunnable.setValue(true);
                    trailerPromptRunnable.run();
                }
            });
            alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    trailerPromptRunnable.setValue(false);
                    trailerPromptRunnable.run();
                }
            });
            
            alert.show();
        } else {
            promptForDeletingEmpties(new DeleteEmptyPromptRunnable());
        }
    }
    
   private void promptForDeletingEmpties(final DeleteEmptyPromptRunnable emptyPromptRunnable) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        
        alert.setTitle("");
        alert.setMessage("Delete empty movements?");
        
        alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                emptyPromptRunnable.setValue(true);
                emptyPromptRunnable.run();
            }
        });
        alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                emptyPromptRunnable.setValue(false);
                emptyPromptRunnable.run();
            }
        });
        
        alert.show();
    }
    
    /**
     * Sends the two saved prompt answers as "true" or "false". A reply below 400 with a body
     * resets the movement to available and closes through onBackPressed. A 406 reply shows the
     * server's reason, and any other reply shows a generic message. The dialog is dismissed on
     * every path.
     */
    private void cancelMovement() {
       mProgressDialog = ProgressDialog.show(this, "", "Canceling movement...", true);
       try {
          final Thread t = new Thread() {
             public void run() {
                Looper.prepare();
                
                try {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("leaveTrailerAssigned", mLeaveTrailerAssigned ? "true" : "false");
                params.put("deleteEmpty", mDeleteEmpties ? "true" : "false");
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/cancel/" + mRowMovement.getString("id"), params, null);
                if (!request.isBodyEmpty() && request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                   updateStatusToAvailable();
                   showMessageToast("Movement successfully canceled.");
                   mIsMovementChanged = true;
                   sHandler.post(new FinishedActivityRunnable());
                } else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                   showMessageToast("Unable to cancel movement. " + request.body());
                } else {
                   showMessageToast("Unable to cancel movement for unknown reason.");
                }
                } catch (Exception e) {
                   Log.e(Util.getTag(getApplicationContext()), "Unable to cancel movement", e);
                   showMessageToast("Unable to cancel movement.");
                } finally {
                sHandler.post(dismissPDRunnable);
                }
             }
          };
          t.start();
       } catch (Exception ex) {
          Log.e(Util.getTag(getApplicationContext()), "Unable to cancel movement", ex);
          showMessageToast("Unable to cancel movement.");
       }
    }
    
    /**
     * Checks tractor, both drivers and the first two trailers. The third trailer does not count.
     */
    private boolean isEquipmentEmpty() {
       return (Util.isEmptyString(editTractorId.getText().toString()) &&
             Util.isEmptyString(editDriver1Id.getText().toString()) &&
       Util.isEmptyString(editDriver2Id.getText().toString()) &&
       Util.isEmptyString(editTrailer1Id.getText().toString()) &&
       Util.isEmptyString(editTrailer2Id.getText().toString()));
    }
    
    /**
     * The trailer conflict check runs only when a first trailer is entered and differs from the
     * movement's current first trailer. In every other case, the update goes out directly.
     */
    private void checkPreassignments() {
       if (isEquipmentEmpty()) {
          showMessageToast("You must have at least a tractor, trailer, or driver entered to update preassignments.");
          return;
       } 
       if (!Util.isEmptyString(editTrailer1Id.getText().toString())) {
          if (mRowMovement.getTrailer1() == null || !mRowMovement.getTrailer1().getId().equals(editTrailer1Id.getText().toString())) {
             checkPreassignmentConflict();
          } else {
             updatePreassignments();
          }
       } else {
          updatePreassignments();
       }
    }
    
    /**
     * Asks the server whether the entered first trailer is preassigned to another movement,
     * excluding this one. A 200 reply goes straight to updatePreassignments. A 409 reply shows the
     * server's message as a Yes/No override prompt. An empty body does nothing more. checkDialog
     * keeps this exact dialog, so the finally block closes it even after updatePreassignments has
     * put a new dialog into mProgressDialog.
     */
    private void checkPreassignmentConflict() {
       mProgressDialog = ProgressDialog.show(this, "", "Check for trailer preassignment conflicts...", true);
       final ProgressDialog checkDialog = mProgressDialog;
       final Thread t = new Thread() {
          public void run() {
             Looper.prepare();
             try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("excludedMovementId", mRowMovement.getString("id"));
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/dispatch/checkTrailerPreassignments/" + editTrailer1Id.getText(), params, null);
                if (!request.isBodyEmpty()) {
                   sHandler.post(dismissPDRunnable);
                   if (request.code() == HttpURLConnection.HTTP_OK) {
                      sHandler.post(new Runnable() {
                         @Override
                         public void run() {
                            updatePreassignments();
                         }
                      });
                   } else if (request.code() == HttpURLConnection.HTTP_CONFLICT) {
                      final String conflictMessage = request.body();
                      sHandler.post(new Runnable() {
                         @Override
                         public void run() {
                            promptForOverridingTrailerPreassignments(new PreassignmentPromptRunnable(), conflictMessage);
                         }
                      });
                   } else {
                      showMessageToast("Could not determine trailer preassignments. Unable to make preassignment updates.");
                   }
                }
             } catch (Exception ex) {
                showMessageToast("Could not determine trailer preassignments. Unable to make preassignment updates.");
                Log.e(Util.getTag(), "Could not determine trailer preassignments. Unable to make preassignment updates.", ex);
             } finally {
                sHandler.post(new Runnable() {
                   @Override
                   public void run() {
                      checkDialog.dismiss();
                   }
                });
             }
          }
       };
       t.start();
    }
    
    /**
     * Sends only the slots that differ from the saved movement, so a slot emptied in the UI is
     * sent with an empty value. The override flag is added only when the last conflict prompt was
     * answered Yes. On success, the movement is reloaded and the equipment-changed flag is
     * cleared.
     */
    private void updatePreassignments() {
       mProgressDialog = ProgressDialog.show(this, "", "Updating preasignments...", true);
       final Thread t = new Thread() {
          public void run() {
             Looper.prepare();
             try {
                HashMap<String, String> params = new HashMap<String, String>();
                if (hasTractorChanged()) {
                   params.put("tractor", editTractorId.getText().toString());
                }
                if (hasDriver1Changed()) {
                   params.put("driver1", editDriver1Id.getText().toString());
                }
                if (hasDriver2Changed()) {
                   params.put("driver2", editDriver2Id.getText().toString());
                }
                if (hasTrailer1Changed()) {
                   params.put("trailer1", editTrailer1Id.getText().toString());
                }
                if (hasTrailer2Changed()) {
                   params.put("trailer2", editTrailer2Id.getText().toString());
                }
                if (hasTrailer3Changed()) {
                   params.put("trailer3", editTrailer3Id.getText().toString());
                }
                if (mOverrideTrailerPreassignment) {
                   params.put("overrideExistingPreassignment", "true");
                }
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/assign/" + mRowMovement.getString("id"), params, null);
                if (!request.isBodyEmpty()) {
                   if (request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                      showMessageToast("Preassignments successfully updated.");
                      refreshMovementData();
                      mIsMovementChanged = true;
                      mHasEquipmentChanged = false;
                      ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
                   } else {
                      showMessageToast("Unable to update preassignments. " + request.body());
                   }
                } else {
                   showMessageToast("Unable to update preassignments for unknown reason.");
                }
             } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to update preassignments", e);
                showMessageToast("Unable to update preassignments due to ." + e.getMessage());
             } finally {
                sHandler.post(dismissPDRunnable);
             }
          }
       };
       t.start();
    }
    
    /**
     * Called on a worker thread after a successful update. It swaps the current dialog for a
     * reload dialog, fetches the movement and replaces the "move" extra with the first parsed
     * result. It then reruns setupDisplay after 500 ms. The caller's finally posts
     * dismissPDRunnable after these steps, so that runnable closes the reload dialog.
     */
    private void refreshMovementData() {
       sHandler.post(dismissPDRunnable);
       sHandler.post(new Runnable() {
          @Override
          public void run() {
             mProgressDialog = ProgressDialog.show(AssetDispatchActivity.this, "", "Updating movement information...", true);
          }
       });
       HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + mRowMovement.getString("id"), null);
       if (request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
          MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
          List<RowMovement> moves = parser.parseDataSet(request.body());
          // An empty result leaves the old extra in place, but setupDisplay still runs.
          if (moves.size() > 0) {
             getIntent().putExtra("move", moves.get(0));
          }
          sHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
                setupDisplay();   
             }
          }, 500);
       } else {
          sHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
                showMessageToast("Unable to reload movement data. You may need to reload the screen manually.");   
             }
          }, 500);
          
       }
    }
    
    /**
     * Both answers call updatePreassignments. Yes adds the override flag, and No retries without
     * it.
     */
    private void promptForOverridingTrailerPreassignments(final PreassignmentPromptRunnable preassignmentPromptRunnable, String message) {
       AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
       
       alert.setTitle("");
       alert.setMessage(message);
       
       alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
               dialog.dismiss();
               preassignmentPromptRunnable.setValue(true);
               preassignmentPromptRunnable.run();
           }
       });
       alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               preassignmentPromptRunnable.setValue(false);
               preassignmentPromptRunnable.run();
           }
       });
       
       alert.show();
       
    }
    
    /**
     * Closes through onBackPressed, so the result extra is set exactly as it is for a
     * user-initiated back.
     */
    private class FinishedActivityRunnable implements Runnable {
       @Override
       public void run() {
          onBackPressed();
       }
    }
    
    private class DeleteEmptyPromptRunnable implements Runnable {
       private boolean mValue;
       /**
        * Writes the answer straight into the activity field that cancelMovement reads. The local
        * copy is only returned by getValue.
        */
       void setValue(boolean inV) {
          mValue = inV;
          mDeleteEmpties = inV;
       }
       
       boolean getValue() {
          return mValue;
       }
       
       public void run() {
          cancelMovement();
       }
       
    }
    
    private class TrailerPromptRunnable implements Runnable {
       private boolean mValue;
       void setValue(boolean inV) {
          mValue = inV;
          mLeaveTrailerAssigned = inV;
       }
       
       boolean getValue() {
          return mValue;
       }
       
       public void run() {
          promptForDeletingEmpties(new DeleteEmptyPromptRunnable());
       }
    }
    
    private class PreassignmentPromptRunnable implements Runnable {
       private boolean mValue;
       void setValue(boolean inV) {
          mValue = inV;
          mOverrideTrailerPreassignment = inV;
       }
       
       boolean getValue() {
          return mValue;
       }
       
       public void run() {
          updatePreassignments();
       }
    }
    
   /**
    * A slot counts as changed when exactly one side is empty, or when both are present and the ids
    * differ. Two empty sides, or equal ids, count as unchanged. Example: movement tractor T1 and
    * text "T1" gives false, and text "T2" gives true. The five methods that follow apply the same
    * rule to the other slots.
    */
   private boolean hasTractorChanged() {
      boolean changed = true;
      if ((mRowMovement.getTractor() == null && !Util.isEmptyString(editTractorId.getText().toString())) ||
            (mRowMovement.getTractor() != null && Util.isEmptyString(editTractorId.getText().toString()))) {
         changed = true;
      } else if (mRowMovement.getTractor() == null && Util.isEmptyString(editTractorId.getText().toString())) {
         changed = false;
      } else if (mRowMovement.getTractor().getId().equals(editTractorId.getText().toString())) {
         changed = false;
      }
      return changed;
   }
    
   private boolean hasDriver1Changed() {
      boolean changed = true;
      if ((mRowMovement.getDriver1() == null && !Util.isEmptyString(editDriver1Id.getText().toString())) ||
            (mRowMovement.getDriver1() != null && Util.isEmptyString(editDriver1Id.getText().toString()))) {
         changed = true;
      } else if (mRowMovement.getDriver1() == null && Util.isEmptyString(editDriver1Id.getText().toString())) {
         changed = false;
      } else if (mRowMovement.getDriver1().getId().equals(editDriver1Id.getText().toString())) {
         changed = false;
      }
      return changed;
   }
   
   private boolean hasDriver2Changed() {
      boolean changed = true;
      if ((mRowMovement.getDriver2() == null && !Util.isEmptyString(editDriver2Id.getText().toString())) ||
            (mRowMovement.getDriver2() != null && Util.isEmptyString(editDriver2Id.getText().toString()))) {
         changed = true;
      } else if (mRowMovement.getDriver2() == null && Util.isEmptyString(editDriver2Id.getText().toString())) {
         changed = false;
      } else if (mRowMovement.getDriver2().getId().equals(editDriver2Id.getText().toString())) {
         changed = false;
      }
      return changed;
   }
   
   private boolean hasTrailer1Changed() {
      boolean changed = true;
      if ((mRowMovement.getTrailer1() == null && !Util.isEmptyString(editTrailer1Id.getText().toString())) ||
            (mRowMovement.getTrailer1() != null && Util.isEmptyString(editTrailer1Id.getText().toString()))) {
         changed = true;
      } else if (mRowMovement.getTrailer1() == null && Util.isEmptyString(editTrailer1Id.getText().toString())) {
         changed = false;
      } else if (mRowMovement.getTrailer1().getId().equals(editTrailer1Id.getText().toString())) {
         changed = false;
      }
      return changed;
   }
   
   private boolean hasTrailer2Changed() {
      boolean changed = true;
      if ((mRowMovement.getTrailer2() == null && !Util.isEmptyString(editTrailer2Id.getText().toString())) ||
            (mRowMovement.getTrailer2() != null && Util.isEmptyString(editTrailer2Id.getText().toString()))) {
         changed = true;
      } else if (mRowMovement.getTrailer2() == null && Util.isEmptyString(editTrailer2Id.getText().toString())) {
         changed = false;
      } else if (mRowMovement.getTrailer2().getId().equals(editTrailer2Id.getText().toString())) {
         changed = false;
      }
      return changed;
   }
   
   private boolean hasTrailer3Changed() {
      boolean changed = true;
      if ((mRowMovement.getTrailer3() == null && !Util.isEmptyString(editTrailer3Id.getText().toString())) ||
              (mRowMovement.getTrailer3() != null && Util.isEmptyString(editTrailer3Id.getText().toString()))) {
          changed = true;
       } else if (mRowMovement.getTrailer3() == null && Util.isEmptyString(editTrailer3Id.getText().toString())) {
          changed = false;
       } else if (mRowMovement.getTrailer3().getId().equals(editTrailer3Id.getText().toString())) {
          changed = false;
       }
       return changed;
   }
   
   /**
    * Checks run in this order: order hold, arrival before departure, tractor, first trailer, first
    * driver, then hub (only when hubs are required and this is the destination stop). Only then
    * does the service-failure check run. A late stop goes through ServiceFailureActivity, whose
    * result reaches dispatchMovement from onActivityResult.
    */
   private void verifyAndDispatch() {
      if (isOrderOnHold()) {
         showMessageToast("This order is on hold due to " + mRowOrders.getString("hold_reason"));
      } else {
         //in the event that the data has not been pushed to return values yet
         if (editActualArrival.hasFocus()) {
            editActualArrival.clearFocus();
         }
         if (editActualDeparture.hasFocus()) {
            editActualDeparture.clearFocus();
         }
         if (!isArrivalBeforeDeparture()) {
            showMessageToast("Actual arrival must be before actual departure.");
         } else if (Util.isEmptyString(editTractorId.getText().toString())) {
            showMessageToast("Tractor assignment is required to dispatch this movement.");
         } else if (Util.isEmptyString(editTrailer1Id.getText().toString())) {
            showMessageToast("Trailer assignment is required to dispatch this movement.");
         } else {
            if (Util.isEmptyString(editDriver1Id.getText().toString())) {
               showMessageToast("Driver assignment is required to dispatch this movement.");
            } else if (mDispatchControl.getBoolean("require_hubs") && isLastStop() && Util.isEmptyString(editHub.getText().toString())) {
               showMessageToast("Hub is required to dispatch this movement.");
            } else if (isServiceFailure()) {
               final Intent serviceFailureIntent = new Intent();
               serviceFailureIntent.setClass(getApplicationContext(), ServiceFailureActivity.class);
               serviceFailureIntent.putExtra("stopId", mRowStop.getString("id"));
               startActivityForResult(serviceFailureIntent, SERVICE_FAILURE_REQUEST_CODE);
            } else {
               dispatchMovement();
            }
         }
      }
   }
   
   /**
    * Posts the clear-stop request for mRowStop. Departure is always passed through dateXmlConvert.
    * Arrival, delay code, delay comments and hub are added only when present. A reply below 400
    * with a body marks the stop cleared and closes through onBackPressed. A 406 reply shows the
    * server's reason.
    */
   private void dispatchMovement() {
      mProgressDialog = ProgressDialog.show(AssetDispatchActivity.this, "", "Clearing the current stop...", true);
      final Thread t = new Thread() {
         public void run() {
            Looper.prepare();
            try {
               final HashMap<String, String> params = new HashMap<String, String>();
               params.put("departureDate", DataFormatter.dateXmlConvert(editActualDeparture.getDate()));
               if (editActualArrival.getDate() != null) {
                  params.put("arrivalDate", DataFormatter.dateXmlConvert(editActualArrival.getDate()));
               }
               if (!Util.isEmptyString(mDelayCode)) {
                  params.put("delayCode", mDelayCode);
               }
               if (!Util.isEmptyString(mDelayComments)) {
                  // Comments are URL-encoded, then each '+' from a space is replaced with %20.
                  params.put("delayComments", URLEncoder.encode(mDelayComments, "UTF-8").replace("+", "%20"));
               }
               if (!Util.isEmptyString(editHub.getText().toString())) {
                  params.put("hub", editHub.getText().toString());
               }
               HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/clearStop/" + mRowStop.getString("id"), params, null);
               if (!request.isBodyEmpty() && request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                  updateStatusToCleared();
                  ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
                  showMessageToast("Stop successfully cleared."); 
                  mIsMovementChanged = true;
                  sHandler.post(new FinishedActivityRunnable());
               } else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                  showMessageToast("Unable to clear stop. " + request.body());
               } else {
                  showMessageToast("Unable to clear stop for unknown reason.");
               }
            } catch (Exception e) {
               Log.e(Util.getTag(getApplicationContext()), "Unable to clear stop", e);
               showMessageToast("Unable to clear stop.");
            } finally {
               sHandler.post(dismissPDRunnable);
            }
         }
      };
      t.start();
   }
   
   /**
    * With exactly two stops, the split point is always the destination, so the stop-selection
    * screen is skipped.
    */
   private void splitMovement() {
      if (mRowMovement.getStops().size() == 2) {
         final Intent splitIntent = new Intent();
         splitIntent.setClass(getApplicationContext(), CreateSplitStopActivity.class);
         splitIntent.putExtra("splitBeforeStop", mRowMovement.getDestinationStop());
         splitIntent.putExtra("move", mRowMovement);
         startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
      } else {
         final Intent stopSelectionIntent = new Intent();
         stopSelectionIntent.setClass(getApplicationContext(), SplitStopSelectionActivity.class);
         stopSelectionIntent.putExtra("move", mRowMovement);
         startActivityForResult(stopSelectionIntent, SPLIT_STOP_SELECTION_CODE);
      }
   }
   
   /**
    * The dialog is dismissed right after the request returns. On success, a movement with an
    * override payee goes on to EDI tender handling, but only when the hasEDILogistics flag is set.
    * Otherwise the activity closes through onBackPressed. On failure, the server's body is shown
    * as a toast.
    */
   private void unsplitMovement() {
      mProgressDialog = ProgressDialog.show(this, "", "Unsplitting the movement...", true);
      final Thread t = new Thread() {
         public void run() {
            Looper.prepare();
            try {
               HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/unsplit/" + mRowMovement.getString("id"), null);
               
               sHandler.post(dismissPDRunnable);
               if (!request.isBodyEmpty() && request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                  mIsMovementChanged = true;
                  if (!Util.isEmptyString(mRowMovement.getString("override_payee_id")) && ContextWrapper.META.getBoolean("hasEDILogistics")) {
                     sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           sendTenderInfo();
                        }
                     });
                  } else {
                     sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           onBackPressed();
                        }
                     });
                  }
               } else {
                  final String message = request.body();
                  sHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        showMessageToast(message);
                     }
                  });
                  
               }
            } catch (Exception e) {
               sHandler.post(dismissPDRunnable);
               Log.e(Util.getTag(getApplicationContext()), "Unable to unsplit movement", e);
               showMessageToast("Unable to unsplit movement. " + e.getMessage());
            } 
         }
      };
      t.start();
   }
   
   /**
    * Relies on mRowStop being non-null, which setupDisplay sets from the next uncleared stop or
    * the destination stop.
    */
   private boolean isLastStop() {
      return mRowStop.getString("id").equals(mRowMovement.getString("dest_stop_id"));
   }
   
   /**
    * Runs when driver assignments are on, or when the first driver is empty. With assignments on,
    * both driver fields take the tractor's drivers, even empty ones. Otherwise, only empty driver
    * fields are filled, and only with non-empty tractor drivers. The dialog is closed in finally.
    */
   private void setAssignedDrivers(final String tractorId) {
      if ((mDispatchControl != null && mDispatchControl.getBoolean("driver_assignments")) || Util.isEmptyString(editDriver1Id.getText().toString())) {
         mProgressDialog = ProgressDialog.show(this, "", "Getting assigned drivers...");
         final Thread t = new Thread(){
            public void run() {
               Looper.prepare();
               try {
                  HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/tractors/" + tractorId, null);
                  final TractorParser tParser = new TractorParser(TractorParser.TRACTOR_DETAIL);
                  if (!request.isBodyEmpty()) {
                     final List<RowTractor> tractors = tParser.parseDataSet(request.body());
                     if (tractors.size() > 0) {
                        sHandler.post(new Runnable(){
                           @Override
                           public void run() {
                              if (mDispatchControl != null && mDispatchControl.getBoolean("driver_assignments")) {
                                 editDriver1Id.setText(tractors.get(0).getString("driver1_id"));
                                 editDriver2Id.setText(tractors.get(0).getString("driver2_id"));
                              } else {
                                 if (Util.isEmptyString(editDriver1Id.getText().toString()) && !Util.isEmptyString(tractors.get(0).getString("driver1_id"))) {
                                    editDriver1Id.setText(tractors.get(0).getString("driver1_id"));
                                 }
                                 if (Util.isEmptyString(editDriver2Id.getText().toString()) && !Util.isEmptyString(tractors.get(0).getString("driver2_id"))) {
                                    editDriver2Id.setText(tractors.get(0).getString("driver2_id"));
                                 }
                              }
                           }
                        });
                     }
                  }
               } catch (Exception ex) {
                  Log.e(Util.getTag(getApplicationContext()), "Unable to get default drivers", ex);
                  showMessageToast("Unable to get default drivers." + ex.getMessage());
               } finally {
                  sHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        mProgressDialog.dismiss();
                     }
                  });
               }
            }
         };
         t.start();
      }
   }
   
   /**
    * Looks up tender info on a worker thread. A null result leaves the activity open. An error
    * closes with an empty message. Auto-send posts the tender and closes with the server's body,
    * or a retry message when the body is empty. Any other case opens OutboundLoadTenderActivity,
    * whose answer returns under EDI_REQUEST.
    */
   private void sendTenderInfo() {
      mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");
      Thread t = new Thread(new Runnable() {
         public void run() {
            final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), mRowMovement, mRowMovement.getString("override_payee_id"));
            sHandler.post(new Runnable() {
               @Override
               public void run() {
                  mProgressDialog.dismiss();
               }});
            if (info == null) {
               return;
            }
            if (!Util.isEmptyString(info.getError())) {
               sHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     finishOk(""); // Run in UI thread
                  }
               });
            } else {
               if (info.isAutoSendTender()) {
                  sHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        mProgressDialog = ProgressDialog.show(AssetDispatchActivity.this, "", "Sending EDI tender...");
                     }
                  });
                  HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" + info.getAutoSendQueryString(mRowMovement, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true), null);
                  sHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        mProgressDialog.dismiss();
                     }});
                  
                  if (!request.isBodyEmpty()) {
                     finishOk(request.body());
                  } else {
                     finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
                  }
               } else {
                  sHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        final Intent i = new Intent();
                        i.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
                        i.putExtra("move", mRowMovement);
                        i.putExtra("info", info);
                        startActivityForResult(i, EDI_REQUEST); 
                     }
                  });
               }
            }
         }
      });
      t.start();
   } 
   
    /**
     * Returns both the changed flag and a message to the caller, then closes.
     */
    private void finishOk(String msg) {
        final Intent returnIntent = new Intent();
        returnIntent.putExtra("result", mIsMovementChanged);
        returnIntent.putExtra("msg", msg);
        setResult(RESULT_OK, returnIntent);
        finish();         
    }

}
