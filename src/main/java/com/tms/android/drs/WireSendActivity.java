/*
 * Builds a wire request for a movement passed in by intent and PUTs it to the server as one XML
 * element. onCreate binds the views, fills the order and driver spinners from the movement, starts
 * a background fetch of wire codes and then applies edit denies. Choosing a wire code of type "A"
 * starts a task that loads fuel cards and a check count, and these decide whether check codes are
 * generated or typed in. Worker threads hand UI work back through the shared static handler, and
 * the send menu item validates, serializes and, on a 201 reply, finishes with the server's
 * message.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.FuelCardParser;
import com.tms.android.parsers.WireCodeParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WireSendActivity extends LmeUserActivity {
	
	
	/**
	 * Id picked in the driver spinner. It stays null when the spinner is never filled, and the
	 * fuel card lookup then uses the movement's override payee instead.
	 */
	private String mDriverId;
	/**
	 * Chosen fuel card. It is set to the first card when a lookup returns cards, and then replaced
	 * by each spinner selection.
	 */
	private TableRow mFuelCard;
	/**
	 * Chosen wire code row. Its wire_type, fuel_interface_id, id, descr and create_deduction
	 * values drive most of the form.
	 */
	private TableRow mWireCode;
	private ArrayAdapter<String> mDriverIdAdapter;
	private ArrayAdapter<TableRow> mWireCodeAdapter;
	private ArrayAdapter<TableRow> mFuelCardAdapter;
	
	/**
	 * Movement received as the "move" extra. onCreate reads it without a null check, so the
	 * starting intent must carry it.
	 */
	private RowMovement mRowMovement;
	
	@Bind(R.id.driverId) Spinner spinDriver;
	@Bind(R.id.fuelCardId) Spinner spinFuelCard;
	@Bind(R.id.wireCode) Spinner spinWireCode;
	@Bind(R.id.orderId) Spinner spinOrderId;
	@Bind(R.id.payeeId) CustomEdit editPayee;
	@Bind(R.id.description) CustomEdit editDescription;
	@Bind(R.id.checkCode) CustomEdit editCheckCode;
	@Bind(R.id.checkNumber) CustomEdit editCheckNumber;
	@Bind(R.id.amount) CustomEdit editAmount;
	@Bind(R.id.isGenerateCode) YesNoToggle isGenerateCode;
	@Bind(R.id.isNotGenerateCode) YesNoToggle isNotGenerateCode;
	@Bind(R.id.isCreateDeduct) YesNoToggle isCreateDeduct;
	@Bind(R.id.isNotCreateDeduct) YesNoToggle isNotCreateDeduct;
	@Bind(R.id.isZmitWire) YesNoToggle isZmitWire;
	@Bind(R.id.isNotZmitWire) YesNoToggle isNotZmitWire;
	
	@Bind(R.id.mainLayout) ViewGroup mViewGroup;
	  
	/**
	 * Static, so one handler serves all instances. It is created in onCreate on the main thread,
	 * so runnables posted to it from worker threads run on the UI thread.
	 */
	private static Handler sUIHandler;
	
	/**
	 * Body of the last send reply. It is written on the worker thread and read by the UI runnable
	 * and by displayFailure.
	 */
	private String mResponseMessage;
	private ProgressDialog mProgressDialog;
	private final Handler mToastHandler = new Handler();
	/**
	 * Dismisses whichever dialog mProgressDialog holds at the moment it runs, so it must be posted
	 * only after the dialog it should close has been shown.
	 */
	private Runnable dismissPDRunnable = new Runnable(){

		@Override
		public void run() {
			mProgressDialog.dismiss();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.activity_send_wire, false);	  	
	  	// Binding must follow setContentView, since every @Bind field used below is looked up in
	  	// that layout.
	  	ButterKnife.bind(this);
	  	
	  	if (sUIHandler == null) sUIHandler = new Handler();
	  	
	  	mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
	  	editPayee.setDisplayMode();
	  	ArrayAdapter<String> mOrderAdapter = new ArrayAdapter<>(
	    		this, android.R.layout.simple_spinner_item);
	    mOrderAdapter.setDropDownViewResource(
	    		android.R.layout.simple_spinner_dropdown_item);
	    // The movement's "orders" child rows give the order spinner one entry per order id, and
	    // dataToXml later sends the selected one.
	    ArrayList<RowOrders> orders = (ArrayList<RowOrders>) mRowMovement.getChildRows().get("orders");

	    for(RowOrders order : orders) {
	    	mOrderAdapter.add(order.getString("id"));
	    }
	    spinOrderId.setAdapter(mOrderAdapter);
	    
	    mDriverIdAdapter = new ArrayAdapter<String>(
	    		this, android.R.layout.simple_spinner_item);
	    mDriverIdAdapter.setDropDownViewResource(
	    		android.R.layout.simple_spinner_dropdown_item);
	    spinDriver.setAdapter(mDriverIdAdapter);
	    spinDriver.setOnItemSelectedListener( new DriverIdSelectedListener() );
	    
	    mWireCodeAdapter = new ArrayAdapter<TableRow>(
	    		this, android.R.layout.simple_spinner_item);
	    mWireCodeAdapter.setDropDownViewResource(
	    		android.R.layout.simple_spinner_dropdown_item);
	    spinWireCode.setAdapter(mWireCodeAdapter);
	    spinWireCode.setOnItemSelectedListener( new WireCodeSelectedListener() );
	    
	    mFuelCardAdapter = new ArrayAdapter<TableRow>(
	    		this, android.R.layout.simple_spinner_item);
	    mFuelCardAdapter.setDropDownViewResource(
	    		android.R.layout.simple_spinner_dropdown_item);
	    spinFuelCard.setAdapter(mFuelCardAdapter);
	    spinFuelCard.setOnItemSelectedListener( new FuelCardSelectedListener() );
	    
	    editCheckCode.setDisplayMode();
	    editCheckNumber.setDisplayMode();
	    
	    // The zmit pair is locked for brokerage movements and when the screen check fails. This
	    // happens before any edit denies are applied.
	    if (mRowMovement.getBoolean("brokerage") || !ContextWrapper.META
	    		.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")) {
	    	isZmitWire.setEnabled(false);
	    	isNotZmitWire.setEnabled(false);
	    }
	    
	    // Each pair is linked as companions in both directions. Every listener of a pair marks the
	    // pair's first toggle as changed, whichever side was tapped.
	    isGenerateCode.addCompanionToggle(isNotGenerateCode);
	    isGenerateCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Choosing to generate a code clears and locks both check fields. Choosing not to
				// opens them for manual entry.
				if (isChecked) {
					editCheckCode.setText("");
					editCheckCode.setDisplayMode();
					editCheckNumber.setText("");
					editCheckNumber.setDisplayMode();
				} else {
					editCheckCode.setEditMode();
					editCheckNumber.setEditMode();
				}
				isGenerateCode.setHasChanged(true);				
			}
	    	
	    });	    
	    isNotGenerateCode.addCompanionToggle(isGenerateCode);
	    isNotGenerateCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isGenerateCode.setHasChanged(true);
				
			}
	    	
	    });
	    
	    isCreateDeduct.addCompanionToggle(isNotCreateDeduct);
	    isCreateDeduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCreateDeduct.setHasChanged(true);				
			}
	    	
	    });
	    
	    isNotCreateDeduct.addCompanionToggle(isCreateDeduct);
	    isNotCreateDeduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCreateDeduct.setHasChanged(true);
				
			}
	    	
	    });
	    
	    isZmitWire.addCompanionToggle(isNotZmitWire);
	    isZmitWire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isZmitWire.setHasChanged(true);				
			}
			
		});
	    
	    isNotZmitWire.addCompanionToggle(isZmitWire);
	    isNotZmitWire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isZmitWire.setHasChanged(true);				
			}
			
		});
	    

	    LmeUtil.setFieldsHiddenByTable(mViewGroup, "unposted_wire");
	    // Order matters: setDefaultValues enables the driver spinner in the non-brokerage case,
	    // and setEditPermissions runs after it so a deny can still disable it.
	    setDefaultValues();
	    setEditPermissions();
	}
	
	private void setEditPermissions() {
		// Each deny row names one item, which is matched against the views' tags in turn, and only
		// the first matching view is locked. Toggle pairs are disabled together, while text fields
		// switch to display mode instead.
		for (TableRow row : ContextWrapper.META.getTableEditDenies("unposted_wire")) {
			if (row.getString("item").equals(spinDriver.getTag().toString())) 
				spinDriver.setEnabled(false);
			else if (row.getString("item").equals(editPayee.getTag().toString())) 
				 editPayee.setDisplayMode();
			else if (row.getString("item").equals(spinOrderId.getTag().toString()))
				spinOrderId.setEnabled(false);
			else if (row.getString("item").equals(spinWireCode.getTag().toString()))
				spinWireCode.setEnabled(false);
			else if (row.getString("item").equals(editDescription.getTag().toString()))
				editDescription.setDisplayMode();
			else if (row.getString("item").equals(editCheckCode.getTag().toString()))
				editCheckCode.setDisplayMode();
			else if (row.getString("item").equals(editCheckNumber.getTag().toString()))
				editCheckNumber.setDisplayMode();
			else if (row.getString("item").equals(editAmount.getTag().toString()))
				editAmount.setDisplayMode();
			else if (row.getString("item").equals(isGenerateCode.getTag().toString())) {
				isGenerateCode.setEnabled(false);
				isNotGenerateCode.setEnabled(false);
			} 
			else if (row.getString("item").equals(isZmitWire.getTag().toString())) {
				isZmitWire.setEnabled(false);
				isNotZmitWire.setEnabled(false);
			} 
			else if (row.getString("item").equals(isCreateDeduct.getTag().toString()))  {
				isCreateDeduct.setEnabled(false);
				isNotCreateDeduct.setEnabled(false);
			}
		}
	}
	
	private void fillDriverAdapter() {
		mDriverIdAdapter.clear();
		// Adds up to two ids, skipping a missing driver or a null id. With neither driver the
		// spinner stays empty and mDriverId stays null.
		if (mRowMovement.getDriver1() != null && mRowMovement.getDriver1().getId() != null) mDriverIdAdapter.add(mRowMovement.getDriver1().getId());
	    if (mRowMovement.getDriver2() != null && mRowMovement.getDriver2().getId() != null) mDriverIdAdapter.add(mRowMovement.getDriver2().getId());
	}
	
	private void setDefaultValues() {
		// For a brokerage movement with an override payee, the payee is fixed and the driver
		// spinner is left empty and disabled; otherwise the drivers are listed. The wire code
		// fetch starts in both cases.
		if (mRowMovement.getBoolean("brokerage") && !Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
			editPayee.setText(mRowMovement.getString("override_payee_id"));
			spinDriver.setEnabled(false);
		} else {
			fillDriverAdapter();
			spinDriver.setEnabled(true);
		}
	    fillWireTypesAdapter();
	}
	
	private String getVendorName() {
		// Turns the wire code's one-letter fuel interface code into the display name used in the
		// no-checks toast. A code not listed is returned unchanged.
		String vendorId = mWireCode.getString("fuel_interface_id");
		
		switch(vendorId) {
			case "E": vendorId = "EFS"; break;
			case "A": vendorId = "FleetOne"; break;
			case "H": vendorId = "TCH"; break;
			case "C": vendorId = "Comdata"; break;
			case "T": vendorId = "TCheck"; break;
			case "U": vendorId = "USBank"; break;
			case "Q": vendorId = "QuickQ"; break;
			default: break;
			
		}
		
		return vendorId;
	}
	
	/**
	 * 
	 * @param enabled set controls enabled (true) or disabled (false) for selected wire type
	 */
	private void setCheckFieldsEnabled(boolean enabled) {
		
		// Only the true case opens the check fields here. The toggle changes below also run the
		// isGenerateCode listener from onCreate, which sets the fields' mode again whenever its
		// state changes.
		if (enabled)  {
			editCheckCode.setEditMode();
			editCheckNumber.setEditMode();
		}
		
		isGenerateCode.setChecked(enabled);
		isNotGenerateCode.setChecked(!enabled);
		// When false, the "not generate" side is selected and both toggles are disabled, so the
		// user cannot switch to generation.
		isGenerateCode.setEnabled(enabled);
		isNotGenerateCode.setEnabled(enabled);
		
	}
	
	/**
	 * Runs after a wire code of type "A" is chosen. It shows a dialog, loads fuel cards for the
	 * payee off the UI thread and then fetches the check count. onPostExecute uses that count to
	 * set up the check fields.
	 */
	private class GetCheckCountAndFillFuelCardsTask extends AsyncTask<Void, Void, Integer> {

		@Override
	    protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(WireSendActivity.this, "", 
					"Populate list of available fuel cards and checking for available checks.", true);
	    }
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				
				// Uses the selected driver id, or the movement's override payee when no driver was
				// picked, as in the brokerage case of setDefaultValues.
				String payee = mDriverId;
				if (Util.isEmptyString(payee)) payee = mRowMovement.getString("override_payee_id");
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), 
					"/wires/fuelCards/" + payee + "/" + mWireCode.getString("fuel_interface_id"), null);
				if (!request.isBodyEmpty()) {
					FuelCardParser parser = new FuelCardParser();
					final List<TableRow> cards = parser.parseDataSet(request.body());
					
					// The adapter and spinner belong to the UI thread, so the parsed list is
					// applied there. The old cards are removed first, and the first new card
					// becomes mFuelCard until the user picks another.
					sUIHandler.post(new Runnable() {

						@Override
						public void run() {
							
							mFuelCardAdapter.clear();
							mFuelCard = null;
							if (cards.size() > 0 && cards.get(0) != null) {
								mFuelCard = cards.get(0);
								
								for (TableRow c : cards) {
									mFuelCardAdapter.add(c);
								}
								mFuelCardAdapter.notifyDataSetChanged();
								spinFuelCard.setSelection(0);
							} else {
								// An empty list or a null first entry leaves the adapter empty and
								// mFuelCard null, which verifyData later rejects for wire type
								// "A".
								mToastHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), 
											"No available fuel cards for driver.", 
											Toast.LENGTH_SHORT).show();
									
									}}, 1000);
							}
						}
						
					});
				} 
				
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of available fuel cards." + e.getMessage());
				
				// A failed or unparsable fuel card request only shows a toast, and the check count
				// is still requested below.
				mToastHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"Could not determine fuel cards for driver.", 
								Toast.LENGTH_SHORT).show();
						
					}}, 1000); 
			}
			// Interface "A" skips the count request, and onPostExecute turns generation off for it
			// in any case.
			if (!"A".equals(mWireCode.getString("fuel_interface_id"))) {
				try {
					
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), 
							"/wires/" + mWireCode.getString("fuel_interface_id") + "/checkCount", null);
					if (request.code() < 400) {
						// The body is read as a plain integer, so a reply of "3" yields 3. A
						// non-numeric body throws, is logged and falls through to 0.
						return Integer.valueOf(request.body());
					}				
					
				} catch (Exception e) {
					Log.d(Util.getTag(getApplicationContext()), "Unable to get check count.");
				}
			}
				
			// Zero stands for both "no checks" and "count unknown", so either one leads to manual
			// check entry.
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer checkCount) {
			mProgressDialog.dismiss();
			// Example: a non-"A" interface with count 0 shows the toast with its display name and
			// forces manual entry. With count 2, code generation is switched on.
			if ("A".equals(mWireCode.getString("fuel_interface_id"))) {
				setCheckFieldsEnabled(false); 
			} else if (checkCount < 1 ){
				Toast.makeText(WireSendActivity.this, "There are no check codes available for " + getVendorName() + ". " +
						"You must manually enter a check code and control number.", Toast.LENGTH_LONG).show();
				setCheckFieldsEnabled(false);
			}else {
				setCheckFieldsEnabled(true);
			}
		}
	}
	
	private void fillWireTypesAdapter() {
		
		// The dialog is shown on the UI thread before the worker starts. The worker always posts
		// dismissPDRunnable at the end, whether the fetch succeeded or failed.
		mProgressDialog = ProgressDialog.show(this, "", "Populating list of wire codes", true);
		
		Thread t = new Thread(){
			@Override
			public void run(){
				 Looper.prepare(); 				
				 try {
					 HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/wires/wireServiceCodes", null);
				 	 if (!request.isBodyEmpty()) {
				 		 WireCodeParser parser = new WireCodeParser();
				 		 final List<TableRow> codes = parser.parseDataSet(request.body());
				 		 sUIHandler.post(new Runnable(){

							@Override
							public void run() {
								if (codes != null) {									
									// An empty row goes first so that no real code is preselected.
									// Selecting it gives a wire code with no id, which verifyData
									// rejects.
									mWireCodeAdapter.add(new TableRow());
									for (TableRow code : codes) {								
										mWireCodeAdapter.add(code);
									}
								} 
							}
				 		 });						
					 } 
					
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of wire codes.");
				}
				 
				 // Posted after the adapter-filling runnable on the same handler, so the list is
				 // filled before the dialog closes.
				 sUIHandler.post(dismissPDRunnable);
			}
		};
		
		t.start();
	}
	
	private void displayFailure() {
		// Shows the server's reply body after half a second. The send thread has already set
		// mResponseMessage by then.
		sUIHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), 
						mResponseMessage, 
						Toast.LENGTH_SHORT).show();
			}
			
		}, 500);
	}

	private String dataToXml() {
		
		StringBuilder builder = new StringBuilder();	
		
		// user-entered values are escaped so they cannot break out of the attribute
		builder.append("<unposted_wire ");
			// Optional attributes are left out when empty rather than sent as "". Example:
			// description "A & B" becomes descr="A &amp; B".
			if(!Util.isEmptyString(mDriverId)) builder.append("driver_id=\"").append(TextUtils.htmlEncode(mDriverId)).append("\" ");
			// Movement id, order, payee, wire code and amount are always written. This needs a
			// selected order and a non-null mWireCode, and verifyData checks the wire code first.
			builder.append("movement_id=\"").append(TextUtils.htmlEncode(String.valueOf(mRowMovement.getString("id")))).append("\" ");
			builder.append("order_id=\"").append(TextUtils.htmlEncode(spinOrderId.getSelectedItem().toString())).append("\" ");
			builder.append("payee_id=\"").append(TextUtils.htmlEncode(String.valueOf(editPayee.getText()))).append("\" ");
			builder.append("wirecode_id=\"").append(TextUtils.htmlEncode(String.valueOf(mWireCode.getString("id")))).append("\" ");
			if(!Util.isEmptyString(editDescription.getText().toString())) builder.append("descr=\"").append(TextUtils.htmlEncode(editDescription.getText().toString())).append("\" ");
			if(!Util.isEmptyString(editCheckCode.getText().toString())) builder.append("check_code=\"").append(TextUtils.htmlEncode(editCheckCode.getText().toString())).append("\" ");
			if(!Util.isEmptyString(editCheckNumber.getText().toString())) builder.append("check_number=\"").append(TextUtils.htmlEncode(editCheckNumber.getText().toString())).append("\" ");
			builder.append("check_amount=\"").append(TextUtils.htmlEncode(editAmount.getText().toString())).append("\" ");
			// Each boolean is written as true or false from the "yes" toggle of its pair. The zmit
			// choice is sent as a request parameter instead.
			builder.append("deduct_flag=\"").append(isCreateDeduct.isChecked()).append("\" ");
			builder.append("autogen_check_code=\"").append(isGenerateCode.isChecked()).append("\" ");
		builder.append(" />");	
		
		return builder.toString();
	}
	
	private void sendWire() {

		// Nothing is sent unless verifyData passes, and verifyData shows its own toast for the
		// first failing field.
		if (verifyData()){
			final String xml = dataToXml();		
			Log.d(Util.getTag(getApplicationContext()), xml);
			
			// additional parameters
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("zmitWire", String.valueOf(isZmitWire.isChecked()));
			try {
				// A fuel card id is added only for wire type "A" with a chosen card. Any exception
				// while reading these rows is ignored, and the send goes ahead without it.
				if ("A".equals(mWireCode.getString("wire_type")) && 
						(mFuelCard != null && !Util.isEmptyString(mFuelCard.getString("id")))) {
						params.put("fuelCardId", mFuelCard.getString("id"));
				}	
			} catch (Exception e) {
			}
			
			mProgressDialog = ProgressDialog.show( this, "", "Sending wire", true );
			
			Thread t = new Thread(){
				@Override
				public void run(){
					 Looper.prepare(); 
					 try {
						 HttpRequest request = TmsHttpRequest.put(
								 getApplicationContext(), "/wires", 
								 params, xml);
					 	 // Code and body are read on the worker thread, and only the handling of
					 	 // the result is posted to the UI thread.
					 	 final int code = request.code();
					 	 mResponseMessage = request.body();
					 	 sUIHandler.post(new Runnable(){

							@Override
							public void run() {
								// Only 201 Created counts as success: the reply body goes back to
								// the caller as the "message" extra and the activity closes. Any
								// other code shows the body as a toast.
								if (code == HttpURLConnection.HTTP_CREATED) {
									final Intent resultData = new Intent();
									resultData.putExtra("message", mResponseMessage);
									setResult(RESULT_OK, resultData);
									finish();
								} else  {
									displayFailure();
								}
								
							}
				 		 });						
						
					} catch (Exception e) {
						Log.e(Util.getTag(getApplicationContext()), "Unable to send wire.");
						Log.e(Util.getTag(getApplicationContext()), e.getMessage());
					}finally {
						// Runs whether or not the request threw, so the sending dialog always
						// closes. An exception shows no toast and only writes log lines.
						sUIHandler.post(dismissPDRunnable);
					}
					 
					 
				}
			};
			t.start();		
		}
	}
	
	private boolean verifyData() {
		
		// Checks run in a fixed order and stop at the first failure: amount, payee, wire code id,
		// fuel card for wire type "A", then check code and control number only when code
		// generation is off.
		boolean valid = false;
		if (Util.isEmptyString(editAmount.getText().toString())) {
			Toast.makeText(getApplicationContext(), "Check amount cannot be blank.", Toast.LENGTH_SHORT).show();
		} else if(Util.isEmptyString(editPayee.getText().toString()) ){
			Toast.makeText(getApplicationContext(), "Payee cannot be determined.", Toast.LENGTH_SHORT).show();
		} else if (mWireCode == null || (Util.isEmptyString(mWireCode.getString("id")))) {
			Toast.makeText(getApplicationContext(), "Wire code cannot be blank.", Toast.LENGTH_SHORT).show();
		} else if ("A".equals(mWireCode.getString("wire_type")) && 
				(mFuelCard == null || (Util.isEmptyString(mFuelCard.getString("id"))))) {
			Toast.makeText(getApplicationContext(), "A Fuel Card is required for ATM Cash Transactions.", Toast.LENGTH_SHORT).show();
	    } else if (isGenerateCode.isChecked() == false) {
	    	if (Util.isEmptyString(editCheckCode.getText().toString())) {
	    		Toast.makeText(getApplicationContext(), "Check code must be entered to create this record.", Toast.LENGTH_SHORT).show();
	    	} else if (Util.isEmptyString(editCheckNumber.getText().toString())) {
	    		Toast.makeText(getApplicationContext(), "Control number must be entered to create this record.", Toast.LENGTH_SHORT).show();
	    	} else {
	    		valid = true;
	    	}
	    } else {
	    	valid = true;
	    }
		    
			
		return valid;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only the send item does anything.
        switch(item.getItemId()){
        	case R.id.menu_report_send: sendWire(); break;
        	default: break;
        }
        
        return true;
    }
	
	private class DriverIdSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// The chosen id's payee is copied into the payee field when it matches either driver.
			// With no match, the field keeps its previous text.
			mDriverId = (String) parent.getItemAtPosition(pos);
			if (mRowMovement.getDriver1() != null && mDriverId.equals(mRowMovement.getDriver1().getId())) {
				editPayee.setText(mRowMovement.getDriver1().getString("payee_id"));
			} else if (mRowMovement.getDriver2() != null && mDriverId.equals(mRowMovement.getDriver2().getId()))
				editPayee.setText(mRowMovement.getDriver2().getString("payee_id"));
				
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		
	}
	
	private class WireCodeSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Each selection resets the description and deduction toggles from the chosen row,
			// overwriting any edits.
			mWireCode = (TableRow) parent.getItemAtPosition(pos);
			editDescription.setText(mWireCode.getString("descr"));
			isCreateDeduct.setChecked(mWireCode.getBoolean("create_deduction"));
			isNotCreateDeduct.setChecked(!mWireCode.getBoolean("create_deduction"));
			if ("A".equals(mWireCode.getString("wire_type"))) {
				spinFuelCard.setEnabled(true);
				// Each "A" selection starts a new lookup, and found cards replace the
				// adapter's current contents.
				new GetCheckCountAndFillFuelCardsTask().execute();
			}
			else {
				// Other wire types disable the fuel card spinner and empty its list.
				spinFuelCard.setEnabled(false);
				mFuelCardAdapter.clear();
			}			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		
	}
	
	private class FuelCardSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Keeps mFuelCard in step with the spinner, so sendWire and verifyData see the user's
			// choice.
			mFuelCard = (TableRow) parent.getItemAtPosition(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		
	}

}
