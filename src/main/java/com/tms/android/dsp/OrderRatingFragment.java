/*
 * Shows and edits the billing and rating section of the order held in the static
 * OrderActivity.sRowOrders row. The mode is copied into the static MODE field from the hosting
 * activity. onCreateView binds the views, hides rows, wires the thumb buttons and the paired
 * yes/no toggles, and then runs setupSearch, setupDisplay or setupEdit according to the mode;
 * onResume runs the setup again. In edit mode, focus-loss and spinner listeners write each changed
 * value into the row under its key. Where a listener needs it, it recomputes the rating units
 * through getEditRatingUnits, and then it calls recalculateTotals, which derives freight, pay
 * gross and total charges from "rate_units" and "rate". A change of bill-to fetches the customer
 * over HTTP off the main thread and fills the read-only customer fields, and setEditPermissions
 * locks views whose tags name denied columns.
 */
package com.tms.android.dsp;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class OrderRatingFragment extends Fragment {
	/**
	 * Request code that the bill-to thumb button passes to startActivityForResult.
	 * onActivityResult matches on the same code to read back the chosen customer id.
	 */
	private static final int CUSTOMER_REQUEST = 20;
	/**
	 * The one instance that getInstance hands out until clearInstance drops it. Because the field
	 * is static, the fragment object outlives any single activity that shows it.
	 */
	static OrderRatingFragment sOrderRatingFragment;
	/**
	 * Copied from EdiOrderActivity.MODE or OrderActivity.MODE in onCreateView. Values 3, 2, 0 and
	 * 1 choose search, display, edit, and display-then-edit setup. Because the field is static,
	 * onResume and dataHasErrors callers see the value copied last.
	 */
	static int MODE;
	/**
	 * The code uses each view's tag as a column key: for reading and writing the order row, for
	 * hiding rows, and for matching edit-deny items. The layout tags must therefore match the row
	 * keys.
	 */
	@Bind(R.id.mainLayout) ViewGroup mViewGroup;
	@Bind(R.id.billTo) CustomThumbEdit editBillTo;
	@Bind(R.id.billToThumb) ImageButton btnBillToThumb;
	@Bind(R.id.customerName) CustomEdit editCustomerName;
	@Bind(R.id.customerAddr1) GeocodedEdit editCustomerAddr1;
	@Bind(R.id.customerAddr2) GeocodedEdit editCustomerAddr2;
	@Bind(R.id.customerCsz) CustomCityEdit editCustomerCsz;
	@Bind(R.id.customerCszThumb) ImageButton btnCustomerCszThumb;
	@Bind(R.id.billMethod) Spinner spinBillMethod;
	@Bind(R.id.isBolReceived) YesNoToggle isBolReceived;
	@Bind(R.id.isNotBolReceived) YesNoToggle isNotBolReceived;
	@Bind(R.id.isReadyToBill) YesNoToggle isReadyToBill;
	@Bind(R.id.isNotReadyToBill) YesNoToggle isNotReadyToBill;
	@Bind(R.id.xferredToBilling) CustomDateEdit editXferredToBilling;
	@Bind(R.id.billDate) CustomDateEdit editBillDate;
	@Bind(R.id.invReceived) CustomDateEdit editInvoiceReceivedDate;
	@Bind(R.id.billDistance) CustomEdit editBillDistance;
	@Bind(R.id.pieces) CustomEdit editPieces;
	@Bind(R.id.weight) CustomEdit editWeight;
	@Bind(R.id.minWeight) CustomEdit editMinWeight;
	@Bind(R.id.rateMethod) Spinner spinRateMethod;
	@Bind(R.id.rateUnits) CustomEdit editRatingUnits;
	@Bind(R.id.rate) CustomEdit editRate;
	@Bind(R.id.freightCharge) CustomCurrencyEdit editFreightCharge;
	@Bind(R.id.freightChargeThumb) Button btnFreightChargeThumb;
	@Bind(R.id.otherChargeTotal) CustomCurrencyEdit editOtherChargeTotal;
	@Bind(R.id.otherChargeTotalThumb) Button btnOtherChargeTotalThumb;
	@Bind(R.id.totalCharge) CustomCurrencyEdit editTotalCharges;
	@Bind(R.id.totalChargeThumb) Button btnTotalChargeThumb;
	@Bind(R.id.payGross) CustomCurrencyEdit editPayGross;
	@Bind(R.id.payGrossThumb) Button btnPayGrossThumb;
	/**
	 * Set by setupDisplay from the order row. customerListener builds its request path from this
	 * customer's id.
	 */
	private RowCustomer mRowCustomer;
	/**
	 * The filter arrays are static, so every instance shares them. setupSearch installs them with
	 * setFilters, which replaces any filters the fields already had.
	 */
	static InputFilter[] sDateFilter = new InputFilter[] {new DateInputFilter()};
	static InputFilter[] sDecimalFilter = new InputFilter[] {new DecimalInputFilter()};
	private Activity mParentActivity;
	private boolean mCalledFromEdi;
	/**
	 * customerListener and UpdateCustomerFieldsTask both store their dialog here, so a later show
	 * overwrites the earlier reference.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Created on the thread that constructs the fragment, so the runnables it receives run on that
	 * thread's looper. customerListener's worker thread posts through it to reach the UI.
	 */
	private Handler mUiHandler = new Handler();
	
	/**
	 * Creates the instance lazily on the first call and returns that same object until
	 * clearInstance is called.
	 */
	public static OrderRatingFragment getInstance() {
		if (sOrderRatingFragment == null) {
			sOrderRatingFragment = new OrderRatingFragment();
		}
		return sOrderRatingFragment;
	}
	
	public static void clearInstance() {
		sOrderRatingFragment = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_rating, container, false);
		// Binding must happen before any view access below. It fills every @Bind field and fails
		// if the layout lacks any of the ids.
		ButterKnife.bind(this, rootView);
		
		mParentActivity = getActivity();
		if (mParentActivity instanceof EdiOrderActivity) {
			mCalledFromEdi = true;
		}
		
		// Under an EDI host, the rows for BOL received, ready-to-bill and the three billing dates
		// are hidden. Each row is located by the tag of its view; table metadata for "orders" then
		// hides further fields.
		if (mCalledFromEdi) {
			LmeUtil.setRowHidden(mViewGroup, isBolReceived.getTag().toString());
			LmeUtil.setRowHidden(mViewGroup, isReadyToBill.getTag().toString());
			LmeUtil.setRowHidden(mViewGroup, editXferredToBilling.getTag().toString());
			LmeUtil.setRowHidden(mViewGroup, editBillDate.getTag().toString());
			LmeUtil.setRowHidden(mViewGroup, editInvoiceReceivedDate.getTag().toString());
		}
		LmeUtil.setFieldsHiddenByTable(mViewGroup, "orders");
		
		if (mCalledFromEdi) {
			MODE = EdiOrderActivity.MODE;
		} else {
			MODE = OrderActivity.MODE;
		}
		
		//Enable the thumbs
		setupThumbs();
		
		//Enable the toggle relationships
		setupToggles();
		
		// Any value outside 0 to 3 skips every setup, so the fields stay as inflated.
		if (MODE == 3) {
			setupSearch();
		} else if (MODE == 2) {
			setupDisplay();
		} else if (MODE == 0) {
			setupEdit();
		} else if (MODE == 1) {
			// Created after the order went into edit mode (the pager builds this page late): the
			// values are filled before the fields open for editing.
			setupDisplay();
			// setupEdit runs after setupDisplay and reloads the weight and min-weight text from
			// the raw row values. That replaces the description strings that setupDisplay wrote.
			setupEdit();
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulls the bound fields, which is why recalculateTotals checks editOtherChargeTotal
		// before it uses the views.
		ButterKnife.unbind(this);
	}
	
	/**
	 * The listed inputs follow the flag. The six fields at the end are put into display mode
	 * whatever the flag says: the customer fields change only through updateCustomerFields, and
	 * the two dates only through setupDisplay.
	 */
	private void setFieldsEnabled(boolean enabled) {
		editBillTo.setEnabledMode(enabled);
		spinBillMethod.setEnabled(enabled);
		isBolReceived.setEnabled(enabled);
		isNotBolReceived.setEnabled(enabled);
		isReadyToBill.setEnabled(enabled);
		isNotReadyToBill.setEnabled(enabled);
		editInvoiceReceivedDate.setEnabledMode(enabled);
		editBillDistance.setEnabledMode(enabled);
		editPieces.setEnabledMode(enabled);
		editWeight.setEnabledMode(enabled);
		editMinWeight.setEnabledMode(enabled);
		spinRateMethod.setEnabled(enabled);
		editRatingUnits.setEnabledMode(enabled);
		editRate.setEnabledMode(enabled);
		editFreightCharge.setEnabledMode(enabled);
		editOtherChargeTotal.setEnabledMode(enabled);
		editTotalCharges.setEnabledMode(enabled);
		editPayGross.setEnabledMode(enabled);
		
		editCustomerName.setDisplayMode();
		editCustomerAddr1.setDisplayMode();
		editCustomerAddr2.setDisplayMode();
		editCustomerCsz.setDisplayMode();
		editXferredToBilling.setDisplayMode();
		editBillDate.setDisplayMode();
	}
	
	/**
	 * Prepares the fields as query inputs. Most text fields switch to search mode, and date and
	 * decimal input filters are installed; the customer city field stays in display mode.
	 */
	void setupSearch() {
		setFieldsEnabled(true);
		editBillTo.setSearchMode();
		editBillTo.setThumbBox(btnBillToThumb);
		// The thumb box is attached but hidden, so no customer picker button shows while
		// searching.
		editBillTo.setThumbVisible(false);
		editCustomerName.setSearchMode();
		editCustomerAddr1.setSearchMode();
		editCustomerAddr2.setSearchMode();
		editXferredToBilling.setSearchMode();
		editBillDate.setSearchMode();
		editFreightCharge.setSearchMode();
		editOtherChargeTotal.setSearchMode();
		editTotalCharges.setSearchMode();
		editPayGross.setSearchMode();
		
		editXferredToBilling.setFilters(sDateFilter);
		editBillDate.setFilters(sDateFilter);
		editBillDistance.setFilters(sDecimalFilter);
		editPieces.setFilters(sDecimalFilter);
		editWeight.setFilters(sDecimalFilter);
		editMinWeight.setFilters(sDecimalFilter);
		editRatingUnits.setFilters(sDecimalFilter);
		editRate.setFilters(sDecimalFilter);
		editFreightCharge.setFilters(sDecimalFilter);
		editOtherChargeTotal.setFilters(sDecimalFilter);
		editTotalCharges.setFilters(sDecimalFilter);
		editPayGross.setFilters(sDecimalFilter);
	}
	
	/**
	 * Fills the views from the order row with editing off. When the row is null, nothing is
	 * filled.
	 */
	void setupDisplay() {
		setFieldsEnabled(false);
		
		if (OrderActivity.sRowOrders != null) {
			mRowCustomer = OrderActivity.sRowOrders.getCustomer();
			
			if (mRowCustomer != null) {
				editCustomerName.setText(mRowCustomer.getString("name") );
				editBillTo.setText(mRowCustomer.getId());
				editCustomerAddr1.setText(mRowCustomer.getAddr1());
				editCustomerAddr1.setGeocodable(mRowCustomer);
				editCustomerAddr2.setText(mRowCustomer.getAddr2());
				editCustomerAddr2.setGeocodable(mRowCustomer);
				editCustomerCsz.setText(mRowCustomer.getCSZ());
				editCustomerCsz.setGeocodable(mRowCustomer);
			}
			
			// The bill-to field opens customer details only when metadata allows the customer
			// entry screen.
			if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
				editBillTo.setOnClickListener(customerListener);
			}
			
			editBillDistance.setText(OrderActivity.sRowOrders.getString(editBillDistance.getTag().toString()));
			editFreightCharge.setCurrency(OrderActivity.sRowOrders.getCurrency(editFreightCharge.getTag().toString()));
			
			editOtherChargeTotal.setCurrency(OrderActivity.sRowOrders.getCurrency(editOtherChargeTotal.getTag().toString()));
			// The other-charge list opens only when the base amount is present and not zero.
			// compareTo ignores scale, so an amount of 0.00 also gets no click listener.
			if (editOtherChargeTotal.getCurrency() != null && editOtherChargeTotal.getCurrency().getBaseAmount() != null) {
				if (editOtherChargeTotal.getCurrency().getBaseAmount().compareTo(BigDecimal.ZERO) != 0) {
					editOtherChargeTotal.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent otherChargeListActivity = new Intent();
							otherChargeListActivity.setClass(getActivity().getApplicationContext(), OrderOtherChargeListActivity.class);
							otherChargeListActivity.putExtra("order", OrderActivity.sRowOrders);
							startActivity(otherChargeListActivity);
						}
					});
				}
			}
			
			editPayGross.setCurrency(OrderActivity.sRowOrders.getCurrency(editPayGross.getTag().toString()));
			editPieces.setText(OrderActivity.sRowOrders.getString(editPieces.getTag().toString()));
			editRate.setText(OrderActivity.sRowOrders.getString(editRate.getTag().toString()));
			editRatingUnits.setText(OrderActivity.sRowOrders.getString(editRatingUnits.getTag().toString()));
			editTotalCharges.setCurrency(OrderActivity.sRowOrders.getCurrency(editTotalCharges.getTag().toString()));
			editWeight.setText(OrderActivity.sRowOrders.getWeightDescriptionString());
			
			// Both spinners are positioned by indexes that the row computes, not by the stored
			// codes.
			spinRateMethod.setSelection(OrderActivity.sRowOrders.getRateTypeIndex());
			
			// Only the positive toggle of each pair is set; its companion link is left to update
			// the negative one.
			isBolReceived.setChecked(OrderActivity.sRowOrders.getBoolean(isBolReceived.getTag().toString()));
			isReadyToBill.setChecked(OrderActivity.sRowOrders.getBoolean(isReadyToBill.getTag().toString()));
			editXferredToBilling.setText(OrderActivity.sRowOrders.getDateTimeAsString(editXferredToBilling.getTag().toString()));
			editBillDate.setText(OrderActivity.sRowOrders.getDateAsString(editBillDate.getTag().toString()));
			editInvoiceReceivedDate.setText(OrderActivity.sRowOrders.getDateAsString(editInvoiceReceivedDate.getTag().toString()));
			spinBillMethod.setSelection(OrderActivity.sRowOrders.getCollectionMethodIndex());
			editMinWeight.setText(OrderActivity.sRowOrders.getMinWeightDescriptionString());
		}
	}
	
	public ViewGroup getLayout() {
		return mViewGroup;
	}
	
	/**
	 * Connects each city or currency edit to its thumb button. The bill-to thumb is connected
	 * separately in setupSearch and setupEdit.
	 */
	private void setupThumbs() {
		editCustomerCsz.setThumbBox(btnCustomerCszThumb);
		editFreightCharge.setThumbBox(btnFreightChargeThumb);
		editOtherChargeTotal.setThumbBox(btnOtherChargeTotalThumb);
		editTotalCharges.setThumbBox(btnTotalChargeThumb);
		editPayGross.setThumbBox(btnPayGrossThumb);
	}
	
	/**
	 * Each toggle pair is registered as companions. All four listeners store the positive toggle's
	 * checked state under the positive toggle's tag, and mark the positive toggle as changed. As a
	 * result the row holds one boolean per pair: checking isNotBolReceived stores
	 * isBolReceived.isChecked(), in whatever state the companion link left it.
	 */
	private void setupToggles() {
		isBolReceived.addCompanionToggle(isNotBolReceived);
		isBolReceived.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (OrderActivity.sRowOrders != null) {
					OrderActivity.sRowOrders.setBoolean(isBolReceived.getTag().toString(), isBolReceived.isChecked());
				}
				isBolReceived.setHasChanged(true);
			}
		});
		
		isNotBolReceived.addCompanionToggle(isBolReceived);
		isNotBolReceived.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (OrderActivity.sRowOrders != null) {
					OrderActivity.sRowOrders.setBoolean(isBolReceived.getTag().toString(), isBolReceived.isChecked());
				}
				isBolReceived.setHasChanged(true);
			}
		});
		
		isReadyToBill.addCompanionToggle(isNotReadyToBill);
		isReadyToBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (OrderActivity.sRowOrders != null) {
					OrderActivity.sRowOrders.setBoolean(isReadyToBill.getTag().toString(), isReadyToBill.isChecked());
				}
				isReadyToBill.setHasChanged(true);
			}
		});
		
		isNotReadyToBill.addCompanionToggle(isReadyToBill);
		isNotReadyToBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (OrderActivity.sRowOrders != null) {
					OrderActivity.sRowOrders.setBoolean(isReadyToBill.getTag().toString(), isReadyToBill.isChecked());
				}
				isReadyToBill.setHasChanged(true);
			}
		});
	}
	
	/**
	 * Opens the detail screen for the order's customer. It shows a progress dialog, fetches the
	 * customer with its comments and contacts on a new thread, and posts back to the UI thread to
	 * start the activity.
	 */
	private View.OnClickListener customerListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);
			
			Thread t = new Thread() {
				public void run() {
					Looper.prepare();
					
					// if we get here we need to perform a query
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("includeComments", "true");
						params.put("includeContacts", "true");

						HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/customers/" + mRowCustomer.getId(), params);
						if (!request.isBodyEmpty()) {
							CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
							// The first parsed customer goes to CustomerActivity as "data", with
							// mode 2. The "addCommentEnabled" extra carries the metadata
							// permission for the comment-add button.
							final List<RowCustomer> singleCustomer = cParser.parseDataSet(request.body());
							if (!singleCustomer.isEmpty())

							mUiHandler.post(new Runnable() {
								public void run() {
									Intent customerActivity = new Intent();
									customerActivity.setClass(getActivity().getApplicationContext(), CustomerActivity.class);
									customerActivity.putExtra("data", singleCustomer.get(0));
									customerActivity.putExtra("mode", 2);
									customerActivity.putExtra("addCommentEnabled", ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "commentsGrid:buttonAdd"));
									mProgressDialog.dismiss();
									startActivity(customerActivity);
								}
							});
						}
					} catch (Exception e) {
						// Request and parse errors of any kind are only logged. The post below
						// still closes the dialog.
						Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to parse results");
					}

					// This post runs after the try block on every path, so the dialog closes even
					// on an empty body or an exception.
					mUiHandler.post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
						}
					});
				}
			};
			
			t.start();
		}
	};
	
	/**
	 * Runs from onCreateView and from every onResume. Each listener is installed only when the
	 * view has none, so repeated calls keep the first listeners. The weight and min-weight text,
	 * however, is reloaded from the row on each call.
	 */
	void setupEdit() {
		setFieldsEnabled(true);
		//Enable the thumbs
		editBillTo.setThumbBox(btnBillToThumb);
		editBillTo.setThumbKind("CUSTOMER", "Customers");
		// The thumb button opens the customer picker. The result comes back through
		// onActivityResult with CUSTOMER_REQUEST.
		editBillTo.setButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivityForResult(editBillTo.getIntent(), CUSTOMER_REQUEST);
			}
		});
		
		// On focus gain, the listener remembers the current id. On focus loss there are three
		// cases. If the id "ABC" was erased, the customer fields are cleared. If it became "XYZ",
		// UpdateCustomerFieldsTask fetches XYZ. If the text is unchanged apart from letter case,
		// nothing is fetched. In every case, the field's text is then written as "customer_id".
		if (editBillTo.getOnFocusChangeListener() == null) {
			editBillTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				String mCustomerId;
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						mCustomerId = editBillTo.getText().toString();
					} else {
						if(Util.isEmptyString( ((EditText)v).getText().toString()) && !Util.isEmptyString(mCustomerId)) {
							updateCustomerFields(null);
							
						} else if (!Util.isEmptyString(((EditText)v).getText().toString()) && !mCustomerId.equalsIgnoreCase(((EditText)v).getText().toString())) {
							new UpdateCustomerFieldsTask().execute(((EditText)v).getText().toString());
						}
						
						OrderActivity.sRowOrders.setString("customer_id", editBillTo.getText().toString());
					}
				}
			});
		}
		
		if(spinRateMethod.getOnItemSelectedListener() == null){
			spinRateMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Changing the method first recomputes the units for the new method and stores
					// them, then stores the method code. The code is the first character of the
					// label, for example "Tons" gives "T"; position 0 stores an empty code. Totals
					// are recalculated last, so they use the new units.
					editRatingUnits.setText(getEditRatingUnits().toString());
					OrderActivity.sRowOrders.setString("rate_units", editRatingUnits.getText().toString());
					
					if(position != 0) {
						OrderActivity.sRowOrders.setString("rate_type", String.valueOf(spinRateMethod.getSelectedItem().toString().charAt(0)));		
					}else{
						OrderActivity.sRowOrders.setString("rate_type", "");
					}
					recalculateTotals();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
		
		if(spinBillMethod.getOnItemSelectedListener() == null){
			spinBillMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Stores the first character of the selected label as "collection_method".
					// Position 0 clears it; dataHasErrors rejects a save while that position is
					// selected.
					if(position != 0){
						OrderActivity.sRowOrders.setString("collection_method", String.valueOf(spinBillMethod.getSelectedItem().toString().charAt(0)) );
					}else{
						OrderActivity.sRowOrders.setString("collection_method", "" );
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
		
		if(editRate.getOnFocusChangeListener() == null){
			editRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				private String mOldValue = "";
			  // Focus gain records the old value, so the comparison below can only differ on focus
			  // loss after an edit. The rate is kept under the "rate" key that
			  // recalculateTotals reads.
			  public void onFocusChange(View v, boolean hasFocus) {
			    if(hasFocus){
			     mOldValue = editRate.getText().toString();
			    }
			    if(!mOldValue.equals(editRate.getText().toString())){
			    	OrderActivity.sRowOrders.setString("rate", editRate.getText().toString());
			    	recalculateTotals();
			    }
			  }
			});
		}

		// Weight is kept in the row under "weight". getHighestWeight reads the views, not the
		// row.
		editWeight.setText(OrderActivity.sRowOrders.getString("weight"));
		// When weight changes on focus loss, it is stored first. If the rate spinner is at
		// position 2 or 5, units are recomputed from the views through getHighestWeight. Totals
		// are always recalculated.
		if (editWeight.getOnFocusChangeListener() == null) {
			editWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				private String mOldValue = "";

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mOldValue = editWeight.getText().toString();
					}

					else if (!mOldValue.equals(editWeight.getText().toString()))
					{
						OrderActivity.sRowOrders.setString("weight",editWeight.getText().toString());
						
						if(spinRateMethod.getSelectedItemPosition() == 2 || spinRateMethod.getSelectedItemPosition() == 5) {
							editRatingUnits.setText(getEditRatingUnits().toString());
							OrderActivity.sRowOrders.setString("rate_units", editRatingUnits.getText().toString());
						}
						recalculateTotals();
					}
				}
			});
		}
		
		editMinWeight.setText(OrderActivity.sRowOrders.getString("rate_min_weight"));
		// The same flow as for weight, under "rate_min_weight". Min weight affects the units only
		// through getHighestWeight, which picks the larger of the two values.
		if (editMinWeight.getOnFocusChangeListener() == null) {
			editMinWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				private String mOldValue = "";

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mOldValue = editMinWeight.getText().toString();
					}

					else if (!mOldValue.equals(editMinWeight.getText().toString()))
					{
						OrderActivity.sRowOrders.setString("rate_min_weight",editMinWeight.getText().toString());
						
						if(spinRateMethod.getSelectedItemPosition() == 2 || spinRateMethod.getSelectedItemPosition() == 5) {
							editRatingUnits.setText(getEditRatingUnits().toString());
							OrderActivity.sRowOrders.setString("rate_units", editRatingUnits.getText().toString());
						}
						recalculateTotals();
					}
				}
			});
		}

		// Pieces are stored on change but take no part in the units or the totals, so no
		// recalculation follows.
		if(editPieces.getOnFocusChangeListener() == null){
			editPieces.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				private String mOldValue = "";
			  public void onFocusChange(View v, boolean hasFocus) {
			    if(hasFocus){
			     mOldValue = editPieces.getText().toString();
			    }else  if(!mOldValue.equals(editPieces.getText().toString())){
			    	OrderActivity.sRowOrders.setString("pieces", editPieces.getText().toString());
			    }
			  }
			});
		}
		
		// When the distance changes, the rating units are recomputed only with the rate spinner at
		// position 1, and totals are then recalculated.
		if(editBillDistance.getOnFocusChangeListener() == null){
			editBillDistance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				private String mOldValue = "";
			  public void onFocusChange(View v, boolean hasFocus) {
			    if(hasFocus){
			     mOldValue = editBillDistance.getText().toString();
			    }else  if(!mOldValue.equals(editBillDistance.getText().toString())){
			    	OrderActivity.sRowOrders.setString("bill_distance", editBillDistance.getText().toString());
			    	if(spinRateMethod.getSelectedItemPosition() == 1) {
						editRatingUnits.setText(getEditRatingUnits().toString());
						OrderActivity.sRowOrders.setString("rate_units", editRatingUnits.getText().toString());
			    	}
					recalculateTotals();
			    }
			  }
			});
		}
		
		// Connects these edits to the order row.
		editInvoiceReceivedDate.setRow(OrderActivity.sRowOrders);
		editFreightCharge.setRow(OrderActivity.sRowOrders);
		editTotalCharges.setRow(OrderActivity.sRowOrders);
		
		editOtherChargeTotal.setRow(OrderActivity.sRowOrders);
		editPayGross.setRow(OrderActivity.sRowOrders);
		// Only mode 0 rebuilds the other-charge total from the row's other charges, in USD. Mode 1
		// keeps the value that setupDisplay loaded.
		if (MODE == 0) {
			editOtherChargeTotal.setCurrency(new Currency(OrderActivity.sRowOrders.getOtherChargeTotal(), "USD"));
		}
		
		//Enable ACL permissions
		setEditPermissions();
	}
	
	/**
	 * For each denied "orders" item, the item is compared with the field tags in turn, and the
	 * first matching field is locked: display mode for edits, disabled for spinners and toggles.
	 * An item that matches none of these tags changes nothing. That includes the other-charge
	 * total and total-charges fields, which are not compared here.
	 */
	private void setEditPermissions() {
		for (TableRow row : ContextWrapper.META.getTableEditDenies("orders")) {
			//Screen through editable fields and user access rules
			if (row.getString("item").equals(editBillTo.getTag().toString())) {
				editBillTo.setDisplayMode();
			} else if (row.getString("item").equals(spinBillMethod.getTag().toString())) {
				spinBillMethod.setEnabled(false);
			} else if (row.getString("item").equals(isBolReceived.getTag().toString())) {
				// Both toggles of the pair are disabled together, so the companion cannot change
				// the denied value either.
				isBolReceived.setEnabled(false);
				isNotBolReceived.setEnabled(false);
			} else if (row.getString("item").equals(isReadyToBill.getTag().toString())) {
				isReadyToBill.setEnabled(false);
				isNotReadyToBill.setEnabled(false);
			} else if (row.getString("item").equals(editInvoiceReceivedDate.getTag().toString())) {
				editInvoiceReceivedDate.setDisplayMode();
			} else if (row.getString("item").equals(editBillDistance.getTag().toString())) {
				editBillDistance.setDisplayMode();
			} else if (row.getString("item").equals(editPieces.getTag().toString())) {
				editPieces.setDisplayMode();
			} else if (row.getString("item").equals(editWeight.getTag().toString())) {
				editWeight.setDisplayMode();
			} else if (row.getString("item").equals(editMinWeight.getTag().toString())) {
				editMinWeight.setDisplayMode();
			} else if (row.getString("item").equals(spinRateMethod.getTag().toString())) {
				spinRateMethod.setEnabled(false);
			} else if (row.getString("item").equals(editRatingUnits.getTag().toString())) {
				editRatingUnits.setDisplayMode();
			} else if (row.getString("item").equals(editRate.getTag().toString())) {
				editRate.setDisplayMode();
			} else if (row.getString("item").equals(editFreightCharge.getTag().toString())) {
				editFreightCharge.setDisplayMode();
			} else if (row.getString("item").equals(editPayGross.getTag().toString())) {
				editPayGross.setDisplayMode();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. The picker returns the customer id in the "result" extra,
		// which is then fetched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// if this we're coming back from a result of CUSTOMER_REQUEST
				case CUSTOMER_REQUEST:
					new UpdateCustomerFieldsTask().execute(data.getStringExtra("result"));
					break;
			}
		}
	}
	
	/**
	 * Given a customer, it writes the id to "customer_id" and fills the name, address and city
	 * fields, with the customer as their geocoding source. Given null, it clears those fields and
	 * their geocoding source and sets "customer_id" to "".
	 */
	private void updateCustomerFields(RowCustomer cust){
		if(cust != null){
			OrderActivity.sRowOrders.put("customer_id",cust.getId());
			editBillTo.setText(cust.getId());
			editCustomerName.setText(cust.getString("name"));
			editCustomerAddr1.setText(cust.getAddr1());
			editCustomerAddr1.setGeocodable(cust);
			editCustomerAddr2.setText(cust.getAddr2());
			editCustomerAddr2.setGeocodable(cust);
			editCustomerCsz.setText(cust.getCSZ());
			editCustomerCsz.setGeocodable(cust);
		}else{
			OrderActivity.sRowOrders.put("customer_id","");
			editBillTo.getText().clear();
			editCustomerName.getText().clear();
			editCustomerAddr1.getText().clear();
			editCustomerAddr1.setGeocodable(null);
			editCustomerAddr2.getText().clear();
			editCustomerAddr2.setGeocodable(null);
			editCustomerCsz.getText().clear();
			editCustomerCsz.setGeocodable(null);
		}
	}
		
	/**
	 * Loads one customer by id off the main thread, then fills the customer fields from it.
	 */
	private class UpdateCustomerFieldsTask extends AsyncTask<String, Void, RowCustomer> {

		@Override
		protected void onPreExecute() {
			// The fields are cleared before the fetch. A lookup that fails therefore leaves them
			// empty, with "customer_id" set to "".
			updateCustomerFields(null);
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting customer details...");
		}

		@Override
		protected RowCustomer doInBackground(String... params) {
			try {
				HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/customers/" + params[0], null);
				// A customer is used only when the body is non-empty and the status is HTTP 200.
				// Any other response, an empty parse or an exception gives null.
				if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK ) {
					CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
					List<RowCustomer> custs = parser.parseDataSet(request.body());
					if (custs.size() > 0) {
						return custs.get(0);
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get customer field data for order rating", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(RowCustomer cust) {
			mProgressDialog.dismiss();
			// The null from a failed lookup goes through the clearing branch again.
			updateCustomerFields(cust);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (MODE == 3) {
			setupSearch();
		} else if (MODE == 2) {
			setupDisplay();
		} else {
			setupEdit();
		}
	}
	
	/**
	 * Derives the rating units from the spinner's label. "Flat" gives 1. "Distance" gives the bill
	 * distance. "CWT" and "Tons" divide getHighestWeight by 100 and by 2000, rounded half up to
	 * two places: 1234.5 gives 12.35, and 3333 gives 1.67 tons. An empty weight gives 0 even when
	 * a min weight is set, and any other label, the placeholder included, also gives 0.
	 */
	private BigDecimal getEditRatingUnits() {
		String type = spinRateMethod.getSelectedItem().toString();
		BigDecimal decimal;
		switch (type){
			case "Flat":
				decimal = BigDecimal.ONE;
				break;
			case "Distance":
				decimal = Util.isEmptyString(editBillDistance.getText().toString())?BigDecimal.ZERO:new BigDecimal(editBillDistance.getText().toString());
				break;
			case "CWT":
				decimal = Util.isEmptyString(editWeight.getText().toString())?BigDecimal.ZERO:getHighestWeight().divide(new BigDecimal(100.0),2,BigDecimal.ROUND_HALF_UP);
				break;
			case "Tons":
				decimal = Util.isEmptyString(editWeight.getText().toString())?BigDecimal.ZERO:getHighestWeight().divide(new BigDecimal(2000.0),2,BigDecimal.ROUND_HALF_UP);
				break;
			default:
				decimal = BigDecimal.ZERO;
		}
		return decimal;
	}
	
	/**
	 * Each other charge first updates its rate against the order, and the other-charge total is
	 * rebuilt from them. If the row has both "rate_units" and "rate", freight and pay gross become
	 * units × rate without rounding: 12.34 × 2.50 gives 30.8500. The total charge adds the
	 * other-charge value, so 30.85 plus 10.00 gives 40.85.
	 */
	void recalculateTotals(){
		//update all the other chg totals first
		for(RowOtherCharge charge:OrderActivity.sRowOrders.getOtherCharges()){
			charge.updateRate(OrderActivity.sRowOrders);
		}
		// A null here means the views are already unbound. The other charges are still updated,
		// but no view is touched.
		if(editOtherChargeTotal != null){
			editOtherChargeTotal.setCurrency(new Currency(OrderActivity.sRowOrders.getOtherChargeTotal(),"USD"));
			
			if (OrderActivity.sRowOrders.containsKey("rate_units") && OrderActivity.sRowOrders.containsKey("rate")) {
				BigDecimal unitsAmt = OrderActivity.sRowOrders.getDecimal("rate_units");
				BigDecimal rateAmt = OrderActivity.sRowOrders.getDecimal("rate");
				BigDecimal total = unitsAmt.multiply(rateAmt);
				editFreightCharge.setCurrency(new Currency(total,"USD"));
				editPayGross.setCurrency(new Currency(total,"USD"));
				if (editOtherChargeTotal.getCurrency() != null && editOtherChargeTotal.getCurrency().getValue() != null) {
					total = total.add(editOtherChargeTotal.getCurrency().getValue());
				}
				editTotalCharges.setCurrency(new Currency(total,"USD"));
			}
		}
	}
	
	/**
	 * Both texts pass through sanitizeDecimal before comparing. The weight wins only when
	 * compareTo returns 1, that is when it is strictly greater. For 800 against a minimum of 1000,
	 * the result is 1000, and equal values return the minimum.
	 */
	private BigDecimal getHighestWeight(){
		BigDecimal weightAmount = Util.sanitizeDecimal(editWeight.getText().toString());
		BigDecimal minWeightAmount = Util.sanitizeDecimal(editMinWeight.getText().toString());
		
		//get the highest value
		if(weightAmount.compareTo(minWeightAmount) == 1){
			return weightAmount;
		}else{
			return minWeightAmount;
		}
	}
	
	/**
	 * The MODE parameter shadows the static field. The checks are skipped only when the mode is 1
	 * and the views are unbound. A missing customer is reported ahead of a missing collection
	 * method, and each call shows at most one toast.
	 */
	boolean dataHasErrors(int MODE) {
	    boolean hasErrors = false;

	    if (MODE != 1 || editBillTo != null) {
	        if (Util.isEmptyString(editBillTo.getText().toString())) {
	            Toast.makeText(getActivity(), "You must select a customer to save this record.", Toast.LENGTH_SHORT).show();
	            hasErrors = true;
	        } else if (spinBillMethod.getSelectedItemPosition() == 0) {
	            Toast.makeText(getActivity(), "You must select a collection method to save this record.", Toast.LENGTH_SHORT).show();
	            hasErrors = true;
	        }
	    }

	    return hasErrors;
	  }
}
