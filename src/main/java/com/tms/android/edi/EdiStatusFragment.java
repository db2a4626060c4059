/*
 * Shows one RowEdiStatus record and its linked customer as form fields, either disabled and filled
 * from the host activity's intent or left enabled and empty when the intent carries a "searchMode"
 * extra. onCreateView inflates the layout, binds the views into the annotated fields, wires the
 * customer and location thumb buttons, then chooses display or search setup. In display mode each
 * field's view tag is used as the key into the record. A thumb button starts the activity from its
 * field's own intent, and onActivityResult writes the returned "result" extra into the matching
 * field. getInstance hands out one shared object until clearInstance resets it.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.models.RowEdiStatus;

public class EdiStatusFragment extends Fragment {

  /**
   * The shared object behind getInstance; it survives across calls until clearInstance sets it to
   * null.
   */
  static EdiStatusFragment instance;
  View rootView;

  /**
   * The first call, and the first call after clearInstance, creates the fragment with the empty
   * constructor, so it starts with no arguments; every other call returns that same object.
   */
  public static EdiStatusFragment getInstance() {
    if (instance == null) {
      instance = new EdiStatusFragment();
    }
    return instance;
  }

  /**
   * Clears the static instance, making it null.
   */
  public static void clearInstance() {
    instance = null;
  }


  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  /**
   * Tell onActivityResult which thumb field a returned value belongs to, so the two codes must
   * stay different.
   */
  private static final int CUSTOMER_REQUEST = 10;
  private static final int LOCATION_REQUEST = 20;

  Activity activity;
  Intent intent;
  Resources res;
  transient SharedPreferences prefs;
  Handler uiHandler = new Handler();

  /**
   * status is the record read from the intent in display mode; customer is its "customer" child
   * row and may be null, in which case the customer detail fields are not filled.
   */
  RowEdiStatus status;
  RowCustomer customer;

  ProgressDialog pd;

  @Bind(R.id.mainLayout) ViewGroup mViewGroup;

  /**
   * All annotated fields are null until ButterKnife.bind in onCreateView; their tags name the
   * record keys that setupDisplay reads, so tag and key must agree.
   */
  @Bind(R.id.ediStatusOrderId)    CustomEdit orderId;
  @Bind(R.id.ediShipmentId)       CustomEdit shipmentId;
  @Bind(R.id.ediBol)              CustomEdit bol;
  @Bind(R.id.ediConsigneeRefno)   CustomEdit consigneeRefno;
  @Bind(R.id.ediStatusCode)       CustomEdit statusCode;
  @Bind(R.id.ediStatusCodeDescr)  CustomEdit statusCodeDescr;
  @Bind(R.id.ediStatusDate)       CustomDateEdit statusDate;
  @Bind(R.id.ediStatusTz)         Spinner statusTz;
  @Bind(R.id.ediStatusApptDt)     CustomDateEdit statusApptDate;
  @Bind(R.id.ediStatusDelayCode)  CustomEdit statusDelayCode;
  @Bind(R.id.ediStatusEtaDate)    CustomDateEdit statusEta;
  @Bind(R.id.ediStatusResend)     Spinner isResend;
  @Bind(R.id.ediStatusEventType)  Spinner eventType;
  @Bind(R.id.ediStatusTransSeq)   CustomEdit transSeq;
  @Bind(R.id.ediStatusCreatedOn)  CustomDateEdit createdOn;
  @Bind(R.id.ediStatusCreatedBy)  CustomEdit createdBy;
  @Bind(R.id.ediStatusUpdatedOn)  CustomDateEdit updatedOn;
  @Bind(R.id.ediStatusUpdatedBy)  CustomEdit updatedBy;

  @Bind(R.id.ediStatusStopType)   CustomEdit stopType;
  /**
   * The location id field and its button are a pair that setupThumbs joins, giving the field a
   * button that opens a location lookup.
   */
  @Bind(R.id.ediStatusLocId)      CustomThumbEdit locId;      @Bind(R.id.btnEdiStatusLocId)    ImageButton btnEdiStatusLocId;
  @Bind(R.id.ediStatusLocName)    CustomEdit locName;
  @Bind(R.id.ediStatusAddress)    CustomEdit address;
  @Bind(R.id.ediStatusCity)       CustomEdit city;
  @Bind(R.id.ediStatusState)      CustomEdit state;
  @Bind(R.id.ediStatusZip)        CustomEdit zip;
  @Bind(R.id.ediStatusContact)    CustomEdit contact;
  @Bind(R.id.ediStatusPhone)      CustomEdit phone;
  @Bind(R.id.ediStatusLatitude)   CustomEdit latitude;
  @Bind(R.id.ediStatusLongitude)  CustomEdit longitude;
  @Bind(R.id.ediStatusWeight)     CustomEdit weight;
  @Bind(R.id.ediStatusCases)      CustomEdit cases;

  @Bind(R.id.ediStatusCustomer)         CustomThumbEdit customerId;      @Bind(R.id.btnEdiCustomerIdThumb) ImageButton btnCustomerId;
  @Bind(R.id.ediStatusCustomerName)     CustomEdit customerName;
  @Bind(R.id.ediStatusCustomerAddress1) CustomEdit customerAddress1;
  @Bind(R.id.ediStatusCustomerAddress2) CustomEdit customerAddress2;
  @Bind(R.id.ediStatusCustomerCity)     CustomEdit customerCity;
  @Bind(R.id.ediStatusCustomerState)    CustomEdit customerState;
  @Bind(R.id.ediStatusCustomerZip)      CustomEdit customerZip;

  /**
   * True whenever the extra is present, whatever value it holds.
   */
  boolean searchMode;

  public EdiStatusFragment() {
    // Required empty public constructor
  }

  /**
   * Binding must come before setupThumbs and the display or search setup, because both use the
   * bound fields; activity and intent are read before searchMode because it comes from that
   * intent.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                       Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.fragment_edi_status, container, false);
    ButterKnife.bind(this, rootView);

    activity = getActivity();
    intent = activity.getIntent();
    searchMode = intent.hasExtra("searchMode");

    res = getResources();
    prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    // Thumb buttons are wired in both modes, though in display mode setFieldsEnabled(false) later
    // passes false to setEnabledMode on both thumb fields.
    setupThumbs();

    if(searchMode) {
      setupSearch();
    } else {
      setupDisplay();
    }

    return rootView;
  }


  /**
   * Switches the inputs of the status and stop sections together; the two thumb fields go through
   * CustomThumbEdit's setEnabledMode instead of setEnabled, and the customer name, address, city,
   * state and zip fields are not touched, so they keep whatever state the layout gives them.
   */
  public void setFieldsEnabled(boolean enable){
    orderId.setEnabled(enable);
    shipmentId.setEnabled(enable);
    bol.setEnabled(enable);
    consigneeRefno.setEnabled(enable);
    statusCode.setEnabled(enable);
    statusCodeDescr.setEnabled(enable);
    statusDate.setEnabled(enable);
    statusTz.setEnabled(enable);
    statusApptDate.setEnabled(enable);
    statusDelayCode.setEnabled(enable);
    statusEta.setEnabled(enable);
    isResend.setEnabled(enable);
    eventType.setEnabled(enable);
    transSeq.setEnabled(enable);
    createdOn.setEnabled(enable);
    createdBy.setEnabled(enable);
    updatedOn.setEnabled(enable);
    updatedBy.setEnabled(enable);

    stopType.setEnabled(enable);
    locId.setEnabledMode(enable);
    locName.setEnabled(enable);
    address.setEnabled(enable);
    city.setEnabled(enable);
    state.setEnabled(enable);
    zip.setEnabled(enable);
    contact.setEnabled(enable);
    phone.setEnabled(enable);
    latitude.setEnabled(enable);
    longitude.setEnabled(enable);
    weight.setEnabled(enable);
    cases.setEnabled(enable);

    customerId.setEnabledMode(enable);
  }


  /**
   * A cancelled or failed pick, or any code other than RESULT_OK, leaves the fields unchanged; an
   * unknown request code matches no case and also changes nothing.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case CUSTOMER_REQUEST:
        // For example, a customer pick returns with request code 10, so the "result" string lands
        // in customerId; request code 20 sends it to locId instead.
        customerId.setText(data.getStringExtra("result"));
        break;
      case LOCATION_REQUEST:
        locId.setText(data.getStringExtra("result"));
        break;
    }
  }

  /**
   * For each thumb field: attach its button, set its kind, and make a click start the field's own
   * intent for a result under that field's request code; because the fragment's
   * startActivityForResult is used, the answer comes back to this fragment's onActivityResult.
   */
  private void setupThumbs() {
    customerId.setThumbBox(btnCustomerId);
    customerId.setThumbKind("CUSTOMER", "CUSTOMER");
    customerId.setButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View sender) {
        startActivityForResult(customerId.getIntent(), CUSTOMER_REQUEST);
      }
    });
    locId.setThumbBox(btnEdiStatusLocId);
    locId.setThumbKind("LOCATION", "LOCATION");
    locId.setButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View sender) {
        startActivityForResult(locId.getIntent(), LOCATION_REQUEST);
      }
    });
  }

  /**
   * Requires the intent to carry extras holding a RowEdiStatus under "edi_data"; fields are
   * disabled first, then filled, so the user sees the record read-only.
   */
  private void setupDisplay() {
    setFieldsEnabled(false);
    status = (RowEdiStatus) intent.getExtras().getSerializable("edi_data");
    // The customer comes from the record's child rows under the key "customer" and is cast to
    // RowCustomer; a missing entry gives null, which the check further down handles.
    customer = (RowCustomer)status.getChildRows().get("customer");
    orderId.setText(                  status.getString(orderId.getTag().toString()));
    shipmentId.setText(               status.getString(shipmentId.getTag().toString()));
    bol.setText(                      status.getString(bol.getTag().toString()));
    consigneeRefno.setText(           status.getString(consigneeRefno.getTag().toString()));
    statusCode.setText(               status.getString(statusCode.getTag().toString()));
    statusCodeDescr.setText(          status.getString(statusCodeDescr.getTag().toString()));
    statusDate.setDate(               status.getDate(statusDate.getTag().toString()));
    // The time zone position comes from the record and the app resources, not from the spinner's
    // tag.
    statusTz.setSelection(            status.getTimeZoneIndex(getResources()));
    statusApptDate.setDate(           status.getDate(statusApptDate.getTag().toString()));
    statusDelayCode.setText(          status.getString(statusDelayCode.getTag().toString()));
    statusEta.setDate(                status.getDate(statusEta.getTag().toString()));
    // A true resend flag selects position 1 and false selects position 2, so position 0 is never
    // chosen here.
    isResend.setSelection(            status.getBoolean(isResend.getTag().toString()) ? 1 : 2 );
    // Like the time zone, the event type position is worked out by the record against the
    // resources.
    eventType.setSelection(           status.getEventTypeIndex(getResources()));
    transSeq.setText(                 status.getString(transSeq.getTag().toString()));
    createdOn.setDate(                status.getDate(createdOn.getTag().toString()));
    createdBy.setText(                status.getString(createdBy.getTag().toString()));
    updatedOn.setDate(                status.getDate(updatedOn.getTag().toString()));
    updatedBy.setText(                status.getString(updatedBy.getTag().toString()));
    stopType.setText(                 status.getString(stopType.getTag().toString()));
    locId.setText(                    status.getString(locId.getTag().toString()));
    locName.setText(                  status.getString(locName.getTag().toString()));
    address.setText(                  status.getString(address.getTag().toString()));
    city.setText(                     status.getString(city.getTag().toString()));
    state.setText(                    status.getString(state.getTag().toString()));
    zip.setText(                      status.getString(zip.getTag().toString()));
    contact.setText(                  status.getString(contact.getTag().toString()));
    phone.setText(                    status.getString(phone.getTag().toString()));
    latitude.setText(                 status.getString(latitude.getTag().toString()));
    longitude.setText(                status.getString(longitude.getTag().toString()));
    weight.setText(                   status.getString(weight.getTag().toString()));
    cases.setText(                    status.getString(cases.getTag().toString()));
    customerId.setText(               status.getString(customerId.getTag().toString()));
    // Skipped when the record has no customer child row, leaving the customer detail fields as
    // laid out.
    if (customer != null) {
      customerName.setText(             customer.getString(customerName.getTag().toString()));
      customerAddress1.setText(         customer.getString(customerAddress1.getTag().toString()));
      customerAddress2.setText(         customer.getString(customerAddress2.getTag().toString()));
      customerCity.setText(             customer.getString(customerCity.getTag().toString()));
      customerState.setText(            customer.getString(customerState.getTag().toString()));
      customerZip.setText(              customer.getString(customerZip.getTag().toString()));
    }
  }

  /**
   * Only enables the inputs: no record is loaded, so status and customer stay null and the fields
   * start empty.
   */
  public void setupSearch() {
    setFieldsEnabled(true);
  }

  /**
   * Returns the bound root container, which is null before onCreateView has bound the views.
   */
  public ViewGroup getLayout(){
    return mViewGroup;
  }
}
