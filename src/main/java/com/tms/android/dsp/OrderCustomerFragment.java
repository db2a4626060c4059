/*
 * Shows and edits the customer part of an order: order id and status, the shipper as the order's
 * first stop, the consignee as its last stop, commodity and hazmat data. onCreateView binds the
 * views, hides rows, copies the parent activity's static MODE and runs setupSearch, setupDisplay
 * or setupEdit. setupDisplay loads the RowOrders from the intent's "data" extra into the shared
 * static CustomerOrderActivity.sRowOrders and sets mShipper and mConsignee, which setupEdit and
 * every edit listener then read. In edit mode, focus listeners write changed values into that
 * order's first or last stop, put the order back into the activity intent and redraw the
 * activity's stops list. Location and commodity lookups go to the server through AsyncTasks, or a
 * worker thread for the location screen, and their results fill the fields on the UI thread.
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.parsers.ThumbParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shared through the static instance from getInstance; its listeners read and write
 * CustomerOrderActivity.sRowOrders directly rather than a copy owned by this fragment.
 */
public class OrderCustomerFragment extends Fragment {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; setupThumbs
	 * only launches codes 6 to 11, and the codes below 6 have no launcher here.
	 */
	public final static int RECURRING_ORDER_REQUEST = 0;
	public final static int REVENUE_CODE_REQUEST = 1;
	public final static int ORDER_TYPE_REQUEST = 2;
	public final static int OPERATIONS_USER_REQUEST = 3;
	public final static int TRAILER_TYPE_REQUEST = 4;
	public final static int TRACTOR_TYPE_REQUEST = 5;
	public final static int COMMODITY_REQUEST = 6;
	public final static int HAZMAT_CODE_REQUEST = 7;
	public final static int SHIPPER_REQUEST = 8;
	public final static int CONSIGNEE_REQUEST = 9;
	public final static int SHIPPER_CITY_REQUEST = 10;
	public final static int CONS_CITY_REQUEST = 11;

	/**
	 * Single instance handed out by getInstance; it lives until clearInstance drops it.
	 */
	static OrderCustomerFragment sOrderCustomerFragment;

	/**
	 * Copy of the parent activity's static MODE, refreshed in onCreateView and setFieldsEnabled.
	 * Value 3 runs setupSearch, 2 runs setupDisplay, 0 runs setupEdit; value 1 only changes what
	 * setupEdit locks, and onActivityResult treats 3 apart from all others.
	 */
	static int MODE;
	/**
	 * One DateInputFilter array shared by every instance; setupSearch applies it to the actual
	 * ship, actual delivery and ordered date fields.
	 */
	static InputFilter dateFilter[] = { new DateInputFilter() };

	/**
	 * Assigned by ButterKnife.bind in onCreateView. Several of these views carry tags that the
	 * code uses as column keys into sRowOrders or as row keys for LmeUtil, so a tag change in the
	 * layout changes which data a field reads and writes.
	 */
	@Bind(R.id.mainLayout 			)RelativeLayout 			mRelativeLayout			;
	@Bind(R.id.id 					)CustomEdit 				editOrderId				;
	@Bind(R.id.status 				)Spinner 					spinStatus 				;

	@Bind(R.id.shipperId 			)CustomThumbEdit			editShipperId 			;
	@Bind(R.id.shipperIdThumb 		)ImageButton				btnShipperIdThumb  		;
	@Bind(R.id.shipperName 			)CustomEdit 				editShipperName 		;
	@Bind(R.id.shipperAddress 		)GeocodedEdit 				editShipperAddress 		;
	@Bind(R.id.shipperCsz 			)CustomCityEdit 			editShipperCsz 			;
	@Bind(R.id.shipperCszThumb 		)ImageButton 				btnShipperCszThumb 		;
	@Bind(R.id.shipperZone 			)CustomEdit 				editShipperZone 		;
	@Bind(R.id.shipperContactName 	)CustomEdit 				editShipperContactName 	;
	@Bind(R.id.shipperContactPhone 	)PhoneNumberEdit 			editShipperContactPhone ;
	@Bind(R.id.scheduledShipEarly 	)CustomDateEdit 			editScheduledShipEarly 	;
	@Bind(R.id.scheduledShipLate 	)CustomDateEdit 			editScheduledShipLate 	;
	@Bind(R.id.actualShipDate 		)CustomDateEdit 			editActualShipDate 		;

	@Bind(R.id.consigneeId 			)CustomThumbEdit 			editConsigneeId 		;
	@Bind(R.id.consigneeIdThumb 	)ImageButton 				btnConsigneeIdThumb 	;
	@Bind(R.id.consigneeName 		)CustomEdit 				editConsigneeName 		;
	@Bind(R.id.consigneeAddress 	)GeocodedEdit 				editConsigneeAddress 	;
	@Bind(R.id.consigneeCsz 		)CustomCityEdit 			editConsigneeCsz 		;
	@Bind(R.id.consigneeCszThumb 	)ImageButton 				btnConsigneeCszThumb 	;
	@Bind(R.id.consigneeZone 		)CustomEdit 				editConsigneeZone 		;
	@Bind(R.id.consigneeContactName )CustomEdit 				editConsigneeContactName;
	@Bind(R.id.consigneeContactPhone)PhoneNumberEdit 			editConsigneeContactPhone;
	@Bind(R.id.scheduledDelEarly 	)CustomDateEdit 			editScheduledDelEarly 	;
	@Bind(R.id.scheduledDelLate 	)CustomDateEdit 			editScheduledDelLate 	;
	@Bind(R.id.actualDelDate 		)CustomDateEdit 			editActualDelDate 		;

	@Bind(R.id.enteredBy 			)CustomEdit					editEnteredByUser		;

	@Bind(R.id.commodity 			)CustomThumbEdit			editCommodity 			;
	@Bind(R.id.commodityThumb 		)ImageButton 				btnCommodityThumb 		;
	@Bind(R.id.commodityDescr 		)CustomEdit 				editCommodityDescr 		;
	@Bind(R.id.isHazmat 			)YesNoToggle 				isHazmat 				;
	@Bind(R.id.isNotHazmat 			)YesNoToggle 				isNotHazmat 			;
	@Bind(R.id.hazmatCode 			)CustomThumbEdit 			editHazmatCode 			;
	@Bind(R.id.hazmatCodeThumb 		)ImageButton 				btnHazmatCodeThumb 		;
	@Bind(R.id.blnum 				)CustomEdit 				editBOL 				;
	@Bind(R.id.consigneeRefno 		)CustomEdit 				editConsigneeRef 		;
	@Bind(R.id.orderedDate 			)CustomDateEdit 			editOrderedDate 		;

	/**
	 * Parent activity captured in onCreateView; launchLocationActivity shows its progress dialog
	 * on it and the modes set its title.
	 */
	private Activity mParentActivity;
	/**
	 * The parent's intent; setupDisplay reads the order from its "data" extra, the same extra the
	 * edit listeners overwrite.
	 */
	private Intent mIntent;
	/**
	 * Entered-by user from the loaded order; the click listener set in setupDisplay passes it to
	 * UserActivity.
	 */
	private RowUsers mEnteredUser;
	private RowUsers mOpsUser;
	/**
	 * First and last stops of the loaded order, set in setupDisplay; setupEdit's MODE 1 branch
	 * reads their status, so they must be set first.
	 */
	private RowStop mShipper;
	private RowStop mConsignee;
	/**
	 * Upper-cased id of the commodity last applied; the commodity focus listener refetches only
	 * when the typed id differs from it ignoring case.
	 */
	private String mOldCommodityId;
	/**
	 * Last shipper and consignee ids seen on focus loss or sent for lookup; they decide whether
	 * leaving an id field clears the location, fetches it, or does nothing.
	 */
	private String mOldConsigneeId;
	private String mOldShipperId;
	/**
	 * Last scheduled dates written into the stops; each date listener writes only when the parsed
	 * date differs from its value here.
	 */
	private Date mOldSchedShipLate;
	private Date mOldSchedShipEarly;
	private Date mOldSchedDelLate;
	private Date mOldSchedDelEarly;
	/**
	 * Last name, address and contact values written into the first or last stop, so a focus change
	 * with unchanged text writes nothing.
	 */
	private String mOldConsName;
	private String mOldConsAddress;
	private String mOldConsContactName;
	private String mOldConsContactPhone;
	private String mOldShipperName;
	private String mOldShipperAddress;
	private String mOldShipperContactName;
	private String mOldShipperContactPhone;
	/**
	 * True when the parent is an EdiOrderActivity; it selects whose MODE is copied and which title
	 * is shown.
	 */
	private boolean mCalledFromEdi;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; launchLocationActivity posts
	 * its UI work through it from the worker thread.
	 */
	private Handler mUiHandler = new Handler();
	/**
	 * One reference shared by the commodity task, both location tasks and launchLocationActivity;
	 * each new show replaces it, so a dismiss acts on the most recent dialog.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Creates the instance on the first call and returns that same object until clearInstance sets
	 * the field back to null.
	 */
	public static OrderCustomerFragment getInstance(){
		if(sOrderCustomerFragment == null)
			sOrderCustomerFragment = new OrderCustomerFragment();
		return sOrderCustomerFragment;
	}

	public static void clearInstance(){ sOrderCustomerFragment = null; }

	/**
	 * Order matters here: views must be bound before any is touched, mCalledFromEdi must be known
	 * before MODE is copied, and thumbs and toggles are wired before the mode setup fills or locks
	 * fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_order_custgen, container, false);
		ButterKnife.bind(this, rootView);
		mParentActivity = getActivity();
		// Kept so setupDisplay can read the order from the same intent the edit listeners write
		// back to.
		mIntent = mParentActivity.getIntent();

		if(mParentActivity instanceof EdiOrderActivity){
			mCalledFromEdi = true;
		}

		// EDI orders hide the status and entered-by rows
		if(mCalledFromEdi){
			// The status spinner's and entered-by field's tags name the rows that LmeUtil hides,
			// so those tags must match the row identifiers used by setRowHidden.
			LmeUtil.setRowHidden(mRelativeLayout, spinStatus.getTag().toString());
			LmeUtil.setRowHidden(mRelativeLayout, editEnteredByUser.getTag().toString());
		}
		// Hide fields by table
		LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "orders");
		LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "stop");

		// Either activity's MODE is a static read at this moment; a later change there reaches
		// this fragment only through setFieldsEnabled.
		if (mCalledFromEdi) {
			MODE = EdiOrderActivity.MODE;
		} else {
			MODE = CustomerOrderActivity.MODE;
		}

		// Wired in every mode, so thumb buttons and hazmat toggles work in search mode as well.
		setupThumbs();
		setupToggles();

		// MODE 1 or any value outside 0, 2 and 3 runs none of the three setups, leaving the fields
		// as the layout and the calls above made them.
		if (MODE == 3) {
			setupSearch();
		} else if (MODE == 2) {
			setupDisplay();
		} else if (MODE == 0) {
			setupEdit();
		}

		Log.d(Util.getTag(getActivity()), "MODE=" + MODE);

		return rootView;
	}

	/**
	 * Views are released in onDestroy, so after this every bound field is null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}

	public RelativeLayout getLayout(){
		return mRelativeLayout;
	}

	/**
	 *
	 * Sets all fields with specified boolean value
	 *
	 * @param isEnabled whether the fields are enabled
	 */
	public void setFieldsEnabled(boolean isEnabled) {
		// MODE is refreshed here too, so a mode change in the parent activity is picked up before
		// setupEdit checks MODE == 1. Custom views take setEnabledMode, while the spinner and the
		// two toggles take the plain setEnabled.
		if(mCalledFromEdi){
			MODE = EdiOrderActivity.MODE;
		}
		else{
			MODE = CustomerOrderActivity.MODE;
		}
		editOrderId.setEnabledMode(isEnabled);
		spinStatus.setEnabled(isEnabled);

		editShipperId.setEnabledMode(isEnabled);
		editShipperName.setEnabledMode(isEnabled);
		editShipperAddress.setEnabledMode(isEnabled);
		editShipperCsz.setEnabledMode(isEnabled);
		editShipperZone.setEnabledMode(isEnabled);
		editShipperContactName.setEnabledMode(isEnabled);
		editShipperContactPhone.setEnabledMode(isEnabled);
		editScheduledShipEarly.setEnabledMode(isEnabled);
		editScheduledShipLate.setEnabledMode(isEnabled);
		editActualShipDate.setEnabledMode(isEnabled);

		editConsigneeId.setEnabledMode(isEnabled);
		editConsigneeName.setEnabledMode(isEnabled);
		editConsigneeAddress.setEnabledMode(isEnabled);
		editConsigneeCsz.setEnabledMode(isEnabled);
		editConsigneeZone.setEnabledMode(isEnabled);
		editConsigneeContactName.setEnabledMode(isEnabled);
		editConsigneeContactPhone.setEnabledMode(isEnabled);
		editScheduledDelEarly.setEnabledMode(isEnabled);
		editScheduledDelLate.setEnabledMode(isEnabled);
		editActualDelDate.setEnabledMode(isEnabled);

		editEnteredByUser.setEnabledMode(isEnabled);

		editCommodity.setEnabledMode(isEnabled);
		editCommodityDescr.setEnabledMode(isEnabled);
		isHazmat.setEnabled(isEnabled);
		isNotHazmat.setEnabled(isEnabled);
		editHazmatCode.setEnabledMode(isEnabled);
		editBOL.setEnabledMode(isEnabled);
		editConsigneeRef.setEnabledMode(isEnabled);
		editOrderedDate.setEnabledMode(isEnabled);
	}

	/**
	 * Enables every field, then locks those never edited in any mode, applies the MODE 1 status
	 * rules, attaches the write-back listeners and finally applies the server's edit denies, which
	 * run last so they override everything enabled before. It needs sRowOrders set, and in MODE 1
	 * also mShipper and mConsignee, which setupDisplay provides.
	 */
	void setupEdit(){
		setFieldsEnabled(true);

		// Disable these fields, they cant be edited for any screen mode
		editOrderId.setDisplayMode();
		editOrderedDate.setDisplayMode();
		editEnteredByUser.setDisplayMode();
		editActualShipDate.setDisplayMode();
		editActualDelDate.setDisplayMode();
		spinStatus.setEnabled(false);

		// In MODE 1 the shipper and consignee details are editable only while the order's status
		// is "A"; any other status, or no loaded order, locks them. For example status "A" unlocks
		// both blocks, status "D" or a null order locks both.
		if(MODE == 1){
			if(CustomerOrderActivity.sRowOrders != null){
				if( "A".equals(CustomerOrderActivity.sRowOrders.getString("status")) ) {
					setShipperFieldsEditable(true);
					setConsigneeFieldsEditable(true);
				}
				else{
					setShipperFieldsEditable(false);
					setConsigneeFieldsEditable(false);
				}
			}
			else{
				setShipperFieldsEditable(false);
				setConsigneeFieldsEditable(false);
			}

			// Each stop's own status decides its scheduled date fields: a shipper stop whose
			// status is not "A" gets its early and late pickup dates locked, independent of the
			// order's status.
			if(!"A".equals(mShipper.getString("status"))){
				editScheduledShipEarly.setDisplayMode();
				editScheduledShipLate.setDisplayMode();
			}
			if(!"A".equals(mConsignee.getString("status"))){
				editScheduledDelEarly.setDisplayMode();
				editScheduledDelLate.setDisplayMode();
			}
		}

		// Acts on focus loss when either the remembered or the typed id is non-empty, and only
		// when they differ ignoring case. With mOldCommodityId "ABC", typing "abc" does nothing;
		// typing "xyz" shows "XYZ" and fetches it; leaving both empty does nothing.
		editCommodity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus){
				if(!hasFocus && (!Util.isEmptyString(mOldCommodityId) || !Util.isEmptyString(editCommodity.getText().toString())) )
					if(!editCommodity.getText().toString().equalsIgnoreCase(mOldCommodityId)){
						editCommodity.setText(editCommodity.getText().toString().toUpperCase());
						new SetCommodityDataTask().execute(editCommodity.getText().toString());
					}
			}
		});

		// On focus loss: an emptied field that had an id clears the shipper stop; a new non-empty
		// id, compared ignoring case, starts a lookup; an unchanged id does nothing. With old
		// "S1", typing "" clears, typing "S2" fetches, typing "s1" does nothing.
		editShipperId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus){
				if(!hasFocus){
					if(Util.isEmptyString(((CustomEdit) v).getText().toString())
							&& !Util.isEmptyString(mOldShipperId)){
						updateShipperFields(null);
					}

					else if(!Util.isEmptyString(((CustomEdit) v).getText().toString())
							&& (mOldShipperId==null || !mOldShipperId.equalsIgnoreCase(((CustomEdit) v).getText().toString()))){
						new UpdateShipperFieldsTask().execute(((CustomEdit) v).getText().toString());
					}
					// Remembered after the checks so the next focus loss compares against this
					// text; an empty field then unlocks the shipper details for manual entry.
					mOldShipperId = ((CustomEdit) v).getText().toString();
					if(Util.isEmptyString(((CustomEdit) v).getText().toString()))
						setShipperFieldsEditable(true);
				}
			}
		});

		// Same flow as the shipper id listener, applied to the consignee fields and the order's
		// last stop.
		editConsigneeId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus){
				if(!hasFocus){
					if(Util.isEmptyString(((CustomEdit) v).getText().toString())
							&& !Util.isEmptyString(mOldConsigneeId)){
						updateConsigneeFields(null);
					}
					else if(!Util.isEmptyString(((CustomEdit) v).getText().toString())
							&& (mOldConsigneeId==null || !mOldConsigneeId.equalsIgnoreCase(((CustomEdit) v).getText().toString())) ){
						new UpdateConsigneeFieldsTask().execute(((CustomEdit) v).getText().toString());
					}
					mOldConsigneeId = ((CustomEdit) v).getText().toString();
					if(Util.isEmptyString(((CustomEdit) v).getText().toString()))
						setConsigneeFieldsEditable(true);
				}
			}
		});

		// These listeners convert typed dates and write them into the first or last stop; see the
		// listener classes below.
		editScheduledShipEarly.setOnFocusChangeListener( new OnSchedShipEarlyFocusChangedListener() );
		editScheduledShipLate.setOnFocusChangeListener( new OnSchedShipLateFocusChangedListener() );
		editScheduledDelEarly.setOnFocusChangeListener( new OnSchedDelEarlyFocusChangedListener() );
		editScheduledDelLate.setOnFocusChangeListener( new OnSchedDelLateFocusChangedListener() );
		// End editable date fields

		// Stop auto updates
		editShipperName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both focus gain and loss but writes only when the text differs from
				// mOldShipperName, and the remembered value is updated first so the next change is
				// measured from it. The write goes to stop 0; the cast requires the parent to be a
				// CustomerOrderActivity.
				if (Util.hasChanged(mOldShipperName, ((CustomEdit) v).getText().toString())) {
					mOldShipperName = ((CustomEdit) v).getText().toString();
					CustomerOrderActivity.sRowOrders.getStops().get(0).setString("location_name", ((CustomEdit) v).getText().toString());
					// setupDisplay reloads sRowOrders from this intent's "data" extra, so the
					// edited order is stored back there before the stops list is redrawn from it.
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});
		editShipperAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Util.hasChanged(mOldShipperAddress, ((CustomEdit) v).getText().toString())) {
					mOldShipperAddress = ((CustomEdit) v).getText().toString();
					CustomerOrderActivity.sRowOrders.getStops().get(0).setString("address", ((CustomEdit) v).getText().toString());
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});
		editShipperContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Util.hasChanged(mOldShipperContactName, ((CustomEdit) v).getText().toString())) {
					mOldShipperContactName = ((CustomEdit) v).getText().toString();
					CustomerOrderActivity.sRowOrders.getStops().get(0).setString("contact_name", ((CustomEdit) v).getText().toString());
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});
		editShipperContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Util.hasChanged(mOldShipperContactPhone, ((CustomEdit) v).getText().toString())) {
					mOldShipperContactPhone = ((CustomEdit) v).getText().toString();
					CustomerOrderActivity.sRowOrders.getStops().get(0).setString("phone", ((CustomEdit) v).getText().toString());
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});

		editConsigneeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Util.hasChanged(mOldConsName, ((CustomEdit) v).getText().toString())) {
					mOldConsName = ((CustomEdit) v).getText().toString();
					// Consignee values go to the last stop, at index size() - 1: with 3 stops that
					// is index 2, and with a single stop the shipper and consignee listeners write
					// the same row.
					CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("location_name", ((CustomEdit) v).getText().toString());
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});
		editConsigneeAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Util.hasChanged(mOldConsAddress, ((CustomEdit) v).getText().toString())) {
					mOldConsAddress = ((CustomEdit) v).getText().toString();
					CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("address", ((CustomEdit) v).getText().toString());
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});
		editConsigneeContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Util.hasChanged(mOldConsContactName, ((CustomEdit) v).getText().toString())) {
					mOldConsContactName = ((CustomEdit) v).getText().toString();
					CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("contact_name", ((CustomEdit) v).getText().toString());
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});
		editConsigneeContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Util.hasChanged(mOldConsContactPhone, ((CustomEdit) v).getText().toString())) {
					mOldConsContactPhone = ((CustomEdit) v).getText().toString();
					CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("phone", ((CustomEdit) v).getText().toString());
					getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
					((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
				}
			}
		});
		// End stops updates

		editHazmatCode.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		// Each field gets its own listener instance, so each keeps its own oldValue.
		editBOL.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		editConsigneeRef.setOnFocusChangeListener( new EditTextFocusChangeListener() );

		// Reset permissions
		setEditPermissions();
	}

	/**
	 * Enables every field and puts the phone, address and city fields into search behaviour; it
	 * does not load or touch sRowOrders, so the toggle listeners meet a null order unless one was
	 * loaded before.
	 */
	void setupSearch() {
		setFieldsEnabled(true);

		if(mCalledFromEdi)
			mParentActivity.setTitle("EDI Order Search");
		else
			mParentActivity.setTitle("Order Search");

		editShipperContactPhone.setSearchMode();
		editConsigneeContactPhone.setSearchMode();
		editShipperAddress.setSearchMode();
		editShipperCsz.setSearchMode();
		editConsigneeAddress.setSearchMode();
		editConsigneeCsz.setSearchMode();

		editActualShipDate.setFilters(dateFilter);
		editActualDelDate.setFilters(dateFilter);
		editOrderedDate.setFilters(dateFilter);
	}

	/**
	 * Locks every field, then loads the order from the intent and fills the fields from it. It
	 * requires the intent extras to hold a RowOrders under "data"; missing extras make the
	 * getExtras() call fail.
	 */
	void setupDisplay() {
		setFieldsEnabled(false);

		if(mCalledFromEdi)
			mParentActivity.setTitle("EDI Load Tender");
		else
			mParentActivity.setTitle("Order");

		// Replaces the shared order with the intent's one, so unsaved changes made to sRowOrders
		// but not put back into the intent are lost here.
		CustomerOrderActivity.sRowOrders = (RowOrders) mIntent.getExtras().getSerializable("data");
		mShipper = CustomerOrderActivity.sRowOrders.getShipper();
		mConsignee = CustomerOrderActivity.sRowOrders.getConsignee();

		editOrderId.setText(CustomerOrderActivity.sRowOrders.getString(editOrderId.getTag().toString()));
		spinStatus.setSelection(CustomerOrderActivity.sRowOrders.getStatusIndex());

		editShipperName.setText(mShipper.getString("location_name"));
		// A name or id click opens the location screen only when the stop has a location id, the
		// user may open that screen and SERVICE_VERSION is at least 5; with version 4 or an empty
		// id no click listener is attached.
		if(!Util.isEmptyString(mShipper.getString("location_id")) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
				&& ContextWrapper.SERVICE_VERSION >= 5)
			editShipperName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchLocationActivity(mShipper.getString("location_id"));
				}
			});
		editShipperId.setText(mShipper.getString("location_id"));
		if(!Util.isEmptyString(mShipper.getString("location_id")) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
				&& ContextWrapper.SERVICE_VERSION >= 5)
			editShipperId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchLocationActivity(mShipper.getString("location_id"));
				}
			});
		// The address and city fields receive the stop itself as their geocodable row, in addition
		// to the displayed text.
		editShipperAddress.setText(mShipper.getAddr1());
		editShipperAddress.setGeocodable(mShipper);
		editShipperCsz.setGeocodable(mShipper);
		editShipperCsz.setCity(mShipper.getRowCity());
		editShipperZone.setText(mShipper.getString("zone_id"));
		editShipperContactName.setText(mShipper.getString("contact_name"));
		editShipperContactPhone.setText(mShipper.getString("phone"));
		editScheduledShipEarly.setText(mShipper.getDateTimeAsString("sched_arrive_early"));
		editScheduledShipLate.setText(mShipper.getDateTimeAsString("sched_arrive_late"));
		editActualShipDate.setText(mShipper.getDateTimeAsString("actual_arrival"));

		editConsigneeName.setText(mConsignee.getString("location_name"));
		if(!Util.isEmptyString(mConsignee.getString("location_id")) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
				&& ContextWrapper.SERVICE_VERSION >=5)
			editConsigneeName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchLocationActivity(mConsignee.getString("location_id"));
				}
			});

		editConsigneeId.setText(mConsignee.getString("location_id"));
		if(!Util.isEmptyString(mConsignee.getString("location_id")) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
				&& ContextWrapper.SERVICE_VERSION >=5)
			editConsigneeId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchLocationActivity(mConsignee.getString("location_id"));
				}
			});

		editConsigneeAddress.setText(mConsignee.getAddr1());
		editConsigneeAddress.setGeocodable(mConsignee);
		editConsigneeCsz.setCity(mConsignee.getRowCity());
		editConsigneeCsz.setGeocodable(mConsignee);
		editConsigneeZone.setText(mConsignee.getString("zone_id"));
		editConsigneeContactName.setText(mConsignee.getString("contact_name"));
		editConsigneeContactPhone.setText(mConsignee.getString("phone"));
		editScheduledDelEarly.setText(mConsignee.getDateTimeAsString("sched_arrive_early"));
		editScheduledDelLate.setText(mConsignee.getDateTimeAsString("sched_arrive_late"));
		editActualDelDate.setText(mConsignee.getDateTimeAsString("actual_arrival"));

		// Seeding mOldCommodityId with the loaded id keeps the commodity focus listener from
		// refetching an unchanged commodity.
		mOldCommodityId = CustomerOrderActivity.sRowOrders.getString("commodity_id");
		editCommodity.setText(mOldCommodityId);
		editCommodityDescr.setText(CustomerOrderActivity.sRowOrders.getString("commodity"));

		editBOL.setText(CustomerOrderActivity.sRowOrders.getString(editBOL.getTag().toString()));
		editConsigneeRef.setText(CustomerOrderActivity.sRowOrders.getString(editConsigneeRef.getTag().toString()));

		// ENTERED_USER
		mEnteredUser = CustomerOrderActivity.sRowOrders.getEnteredByUser();
		// Nothing is shown when the order has no entered-by user. MODE 0 shows the user's id and
		// other modes its toString; the click-through to UserActivity is added only in MODE 2 and
		// when that screen is allowed.
		if (mEnteredUser != null) {
			if (MODE == 0)
				editEnteredByUser.setText(mEnteredUser.getId());
			else
				editEnteredByUser.setText(mEnteredUser.toString());

			if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
				if(MODE == 2) {
					editEnteredByUser.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent userActivity = new Intent();
							userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
							userActivity.putExtra("data", mEnteredUser);
							startActivity(userActivity);
						}
					});
				}
			}
		}

		editHazmatCode.setText(CustomerOrderActivity.sRowOrders.getString(editHazmatCode.getTag().toString()));
		editOrderedDate.setText(CustomerOrderActivity.sRowOrders.getDateTimeAsString(editOrderedDate.getTag().toString()));

		// Toggle listeners are already attached by setupToggles, so a state change here also
		// writes "hazmat" back to sRowOrders and enables or disables the hazmat code field.
		isHazmat.setChecked(CustomerOrderActivity.sRowOrders.getBoolean(isHazmat.getTag().toString()));

		// The city fields are bound to the first and last stop rows only when the order has at
		// least one stop.
		if(CustomerOrderActivity.sRowOrders != null && CustomerOrderActivity.sRowOrders.getStops() != null && CustomerOrderActivity.sRowOrders.getStops().size() > 0) {
			editShipperCsz.setRow(CustomerOrderActivity.sRowOrders.getStops().get(0));
			editConsigneeCsz.setRow(CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1));
		}
	}

	/**
	 * Fetches the location with comments and contacts on a new thread, because the request blocks,
	 * and opens LocationActivity with the first parsed row. The progress dialog is shown on the UI
	 * thread before the thread starts and is dismissed through mUiHandler.
	 */
	private void launchLocationActivity(final String locationIdentifier) {
		mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);
		Thread request = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("includeComments", "true");
					params.put("includeContacts", "true");
					// The id is URL-encoded into the path, so an id with spaces or slashes stays
					// one path segment.
					HttpRequest locReq = TmsHttpRequest.get(getActivity().getApplicationContext(),
							"/locations/" + URLEncoder.encode(locationIdentifier, "UTF-8"), params);

					if (!locReq.isBodyEmpty()) {
						LocationParser locParser = new LocationParser(LocationParser.LOCATION_DETAILS);
						final List<RowLocation> singleLocation = locParser.parseDataSet(locReq.body());
						// Activity work is posted to the UI thread; an empty or null parse result
						// returns without starting anything and leaves the dismiss to the post
						// below.
						mUiHandler.post(new Runnable() {

							@Override
							public void run() {
								if (singleLocation == null || singleLocation.isEmpty()) {
									return;
								}
								Intent entryLocationActivity = new Intent();
								entryLocationActivity.setClass(getActivity().getApplicationContext(),
										LocationActivity.class);
								entryLocationActivity.putExtra("data", singleLocation.get(0));

								mProgressDialog.dismiss();
								startActivity(entryLocationActivity);
							}
						});
					} else {
						// Nothing found for an id match
					}
				} catch (Exception e) {
					// Any failure in the request or parse is only logged; the user sees the dialog
					// close and no screen opens.
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to parse results");
				}
				// Posted on every path, success, empty body or exception, so the dialog never
				// stays up; on success it follows the dismiss already done above.
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
					}
				});
			}
		};
		request.start();
	}

	/**
	 * Saves a plain order column when a field loses focus with changed text; the column key is the
	 * view's tag.
	 */
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener {

		String oldValue = "";

		public void onFocusChange(View v, boolean hasFocus){
			if(hasFocus) {
				// The value at focus gain is the baseline, so typing and restoring the same text
				// writes nothing.
				oldValue = ((CustomEdit) v).getText().toString();
			}
			else if ( Util.hasChanged(oldValue, ((CustomEdit) v).getText().toString())) {
				// Requires sRowOrders to be set; the write goes to the order itself, not to a
				// stop.
				CustomerOrderActivity.sRowOrders.setString(v.getTag().toString(), ((CustomEdit) v).getText().toString());
			}
		}
	}

	/**
	 * Pairs each lookup field with its button and starts the matching picker with its request
	 * code; onActivityResult receives the choice. The shipper and consignee fields both use the
	 * "LOCATION" kind and differ only in request code.
	 */
	private void setupThumbs(){
		//HAZMAT_CODE
		editHazmatCode.setThumbBox(btnHazmatCodeThumb);
		editHazmatCode.setThumbKind("HAZMAT_CODE", "Hazmat Codes");
		editHazmatCode.setButtonOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				startActivityForResult(editHazmatCode.getIntent(), HAZMAT_CODE_REQUEST);
			}
		});

		//LOCATION
		editShipperId.setThumbBox(btnShipperIdThumb);
		editShipperId.setThumbKind("LOCATION", "Locations");
		editShipperId.setButtonOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				startActivityForResult(editShipperId.getIntent(), SHIPPER_REQUEST);
			}
		});

		//COMMODITY COMMODITY_REQUEST
		editCommodity.setThumbBox(btnCommodityThumb);
		editCommodity.setThumbKind("COMMODITY", "Commodity Codes");
		editCommodity.setButtonOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// Changing intent to ThumbListFullRowActivity
				editCommodity.getIntent().setClass(getActivity().getApplicationContext(), ThumbListFullRowActivity.class);
				startActivityForResult(editCommodity.getIntent(), COMMODITY_REQUEST);
			}
		});

		//CONSIGNEE CONSIGNEE_REQUEST
		editConsigneeId.setThumbBox(btnConsigneeIdThumb);
		editConsigneeId.setThumbKind("LOCATION", "Locations");
		editConsigneeId.setButtonOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				startActivityForResult(editConsigneeId.getIntent(), CONSIGNEE_REQUEST);
			}
		});

		//Shipper City SHIPPER_CITY_REQUEST
		editShipperCsz.setThumbBox(btnShipperCszThumb);
		// City fields get a button but no setThumbKind call; their intent comes from
		// CustomCityEdit itself.
		editShipperCsz.setButtonOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				startActivityForResult(editShipperCsz.getIntent(), SHIPPER_CITY_REQUEST);
			}
		});

		//Consignee City CONS_CITY_REQUEST
		editConsigneeCsz.setThumbBox(btnConsigneeCszThumb);
		editConsigneeCsz.setButtonOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				startActivityForResult(editConsigneeCsz.getIntent(), CONS_CITY_REQUEST);
			}
		});
	}

	/**
	 * Links the yes and no hazmat toggles as companions. Both listeners store isHazmat's state as
	 * the order's "hazmat" value, so the stored flag follows the yes toggle whichever toggle
	 * changes.
	 */
	private void setupToggles(){
		// Hazmat yes/no toggles are companions of each other
		isHazmat.addCompanionToggle(isNotHazmat);
		isHazmat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// sRowOrders can be null here, for example in search mode, so the order write is
				// skipped while the UI changes below still happen.
				if(CustomerOrderActivity.sRowOrders != null)
					CustomerOrderActivity.sRowOrders.setBoolean("hazmat", isHazmat.isChecked());

				// Edit Hazmat Code activation
				if (isHazmat.isChecked())
					editHazmatCode.setEnabled(true);
				else
					editHazmatCode.setEnabled(false);

				// Marks the toggle as changed on every state change, including changes made by
				// code such as setChecked in setupDisplay and setCommodityData.
				isHazmat.setHasChanged(true);
			}
		});

		isNotHazmat.addCompanionToggle(isHazmat);
		isNotHazmat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(CustomerOrderActivity.sRowOrders != null)
					CustomerOrderActivity.sRowOrders.setBoolean("hazmat", isHazmat.isChecked());
				isNotHazmat.setHasChanged(true);
			}
		});
	}
	/**
	 * Locks the fields the server denies for editing; with no META nothing is locked. A deny on a
	 * "stop" column locks both the shipper and the consignee field, and "orders" denies are
	 * matched against the views' tags.
	 */
	private void setEditPermissions(){

		if(ContextWrapper.META != null){
			List<TableRow> tableDenies = ContextWrapper.META.getTableEditDenies("stop");
			for(TableRow denyRow : tableDenies){

				if(denyRow.getString("item").equals("location_id")){
					editShipperId.setDisplayMode();
					editConsigneeId.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("location_name")){
					editShipperName.setDisplayMode();
					editConsigneeName.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("address")){
					editShipperAddress.setDisplayMode();
					editConsigneeAddress.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("city_name")){
					editShipperCsz.setDisplayMode();
					editConsigneeCsz.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("zone_id")){
					editShipperZone.setDisplayMode();
					editConsigneeZone.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("contact_name")){
					editShipperContactName.setDisplayMode();
					editConsigneeContactName.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("phone")){
					editShipperContactPhone.setDisplayMode();
					editConsigneeContactPhone.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("sched_arrive_early")){
					editScheduledShipEarly.setDisplayMode();
					editScheduledDelEarly.setDisplayMode();
				}
				else if(denyRow.getString("item").equals("sched_arrive_late")){
					editScheduledShipLate.setDisplayMode();
					editScheduledDelLate.setDisplayMode();
				}
			}

			List<TableRow> tabDenies = ContextWrapper.META.getTableEditDenies("orders");
			for(TableRow denyRow : tabDenies){
				if(denyRow.getString("item").equals(spinStatus.getTag().toString())){
					spinStatus.setEnabled(false);
				}
				else if(denyRow.getString("item").equals(editCommodity.getTag().toString())){
					editCommodity.setDisplayMode();
				}
				else if(denyRow.getString("item").equals(editCommodityDescr.getTag().toString())){
					editCommodityDescr.setDisplayMode();
				}
				else if(denyRow.getString("item").equals(isHazmat.getTag().toString())){
					isHazmat.setEnabled(false);
					isNotHazmat.setEnabled(false);
				}
				else if(denyRow.getString("item").equals(editHazmatCode.getTag().toString())){
					editHazmatCode.setDisplayMode();
				}
				else if(denyRow.getString("item").equals(editBOL.getTag().toString())){
					editBOL.setDisplayMode();
				}
				else if(denyRow.getString("item").equals(editConsigneeRef.getTag().toString())){
					editConsigneeRef.setDisplayMode();
				}
			}
		}
	}

	/**
	 * Only RESULT_OK results act. In MODE 3 a chosen id is just shown in its field for searching;
	 * in other modes the choice is fetched or applied to sRowOrders.
	 */
	@Override
	public void onActivityResult(int aRequestCode, int resultCode, Intent data){
		if (resultCode == Activity.RESULT_OK) {
			switch(aRequestCode){
				case REVENUE_CODE_REQUEST: break;
				case ORDER_TYPE_REQUEST:{
					if(MODE == 3){

					}
					else{

					}
					break;
				}
				case TRAILER_TYPE_REQUEST:{
					if(MODE == 3){

					}
					else{

					}
					break;
				}
				case TRACTOR_TYPE_REQUEST:{
					if(MODE == 3){

					}
					else{

					}
					break;
				}
				case COMMODITY_REQUEST:{
					if(MODE == 3){
						// Search mode shows only the chosen commodity's id and does not touch
						// hazmat data.
						Thumb.Row row = (Thumb.Row) data.getSerializableExtra("result");
						editCommodity.setText(row.getRowData().get("id"));
					}
					else{
						Thumb.Row commodityRow = (Thumb.Row) data.getSerializableExtra("result");
						setCommodityData( commodityRow );
					}
					break;
				}
				case HAZMAT_CODE_REQUEST:{
					if(MODE == 3){

					}
					else{
						// Outside search mode the hazmat code is also stored in the order under
						// the field's tag; both branches then show it.
						CustomerOrderActivity.sRowOrders.setString(editHazmatCode.getTag().toString(), data.getStringExtra("result"));
					}
					editHazmatCode.setText(data.getStringExtra("result"));

					break;
				}
				case SHIPPER_REQUEST:{
					if(MODE == 3) {
						editShipperId.setText(data.getStringExtra("result"));
					}
					else{
						// Starts a full location lookup, which fills the shipper fields and stop 0
						// from the server's copy.
						new UpdateShipperFieldsTask().execute(data.getStringExtra("result"));
					}
					break;
				}
				case CONSIGNEE_REQUEST:{
					if(MODE == 3) {
						editConsigneeId.setText(data.getStringExtra("result"));
					}
					else{
						new UpdateConsigneeFieldsTask().execute(data.getStringExtra("result"));
					}
					break;
				}
				case SHIPPER_CITY_REQUEST:{
					// The chosen city is shown through setCity and the stops list is redrawn; the
					// cast requires the parent to be a CustomerOrderActivity.
					editShipperCsz.setCity((RowCity) data.getSerializableExtra("CITY"));
					// Update Stops City and state
					((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
					break;
				}
				case CONS_CITY_REQUEST:{
					editConsigneeCsz.setCity((RowCity) data.getSerializableExtra("CITY"));
					// Update Stops City and state
					((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
					break;
				}
				default: break;
			}
		}
	}

	/**
	 * Applies a commodity row to the field and the order: the id, then the hazmat flag and number.
	 * A row with hazmat "Y" checks the toggle and shows its hazmat_number; any other value
	 * unchecks it and clears the code.
	 */
	private void setCommodityData( Thumb.Row commodityRow ){
		mOldCommodityId = commodityRow.getRowData().get("id");
		editCommodity.setText(mOldCommodityId);
		CustomerOrderActivity.sRowOrders.setString(editCommodity.getTag().toString(), editCommodity.getText().toString());

		if( "Y".equals(commodityRow.getRowData().get("hazmat")) ){	// hazmat
			isHazmat.setChecked(true);
			CustomerOrderActivity.sRowOrders.setBoolean("hazmat", true);
			editHazmatCode.setText(commodityRow.getRowData().get("hazmat_number"));
		}
		else{
			isHazmat.setChecked(false);
			CustomerOrderActivity.sRowOrders.setBoolean("hazmat", false);
			editHazmatCode.setText("");
		}
		// Written after either branch, so the stored hazmat number always equals the field, empty
		// when the commodity is not hazmat.
		CustomerOrderActivity.sRowOrders.setString("hazmat_number", editHazmatCode.getText().toString());
	}

	/**
	 * Blocking request, so it runs from the lookup tasks' doInBackground. Returns the first parsed
	 * location, or null when encoding fails, the body is empty, the status is not 200 or nothing
	 * parses.
	 */
	private RowLocation getLocationDetails(String locId){
		HashMap<String, String> reqParams = new HashMap<>();
		reqParams.put("includeContacts", "true");

		String encodedId;
		try {
			encodedId = URLEncoder.encode(locId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		HttpRequest getLocation = TmsHttpRequest.get(getActivity().getApplicationContext(), "/locations/"+encodedId, reqParams);
		// Both checks are needed: a 204 or a 404 with a body returns null, as does a 200 with an
		// empty body.
		if(!getLocation.isBodyEmpty() && getLocation.code() == HttpURLConnection.HTTP_OK){
			LocationParser locParser = new LocationParser(LocationParser.LOCATION_DETAILS);
			List<RowLocation> locs = locParser.parseDataSet(getLocation.body());
			if(locs.size() > 0){
				return locs.get(0);
			}
		}
		return null;
	}

	/**
	 * A non-null location fills the shipper fields and copies its id, name, address, city, zone
	 * and first contact into stop 0; null clears the fields and that stop's location details.
	 * Either way the order goes back into the intent and the stops list is redrawn.
	 */
	private void updateShipperFields(RowLocation loc){
		if(loc != null){
			mOldShipperId = loc.getId();
			editShipperId.setText(loc.getId());
			editShipperName.setText(loc.getString("name"));
			editShipperAddress.setText(loc.getAddr1());
			editShipperZone.setText(loc.getString("__dispatchZone"));
			// The city field takes a RowCity, so one is built from the location's city, state and
			// zip columns.
			RowCity city = new RowCity();
			city.put("id", loc.getString("city_id"));
			city.put("name", loc.getCity());
			city.put("state_id", loc.getState());
			city.put("zip_code", loc.getZip());
			editShipperCsz.setCity(city);

			RowStop shipperStop = CustomerOrderActivity.sRowOrders.getStops().get(0);
			// Set shipper as first stop
			if(loc.getContacts() != null && loc.getContacts().size() > 0){
				editShipperContactName.setText(loc.getContacts().get(0).getString("name"));
				editShipperContactPhone.setText(loc.getContacts().get(0).getString("phone"));

				shipperStop.setString("contact_name", loc.getContacts().get(0).getString("name"));
				shipperStop.setString("phone", loc.getContacts().get(0).getString("phone"));
			}
			shipperStop.setString("location_id", loc.getId());
			shipperStop.setString("location_name", loc.getString("name"));
			shipperStop.setString("address", loc.getAddr1());
			shipperStop.setString("city_id",loc.getString("city_id"));
			shipperStop.setString("city_name",loc.getCity());
			shipperStop.setString("state",loc.getState());
			shipperStop.setString("zip_code",loc.getZip());
			shipperStop.setString("zone_id",loc.getString("__dispatchZone"));

		}
		else{
			editShipperName.setText("");
			editShipperAddress.setText("");
			editShipperCsz.setCity(null);
			editShipperZone.setText("");
			editShipperContactName.setText("");
			editShipperContactPhone.setText("");
			editShipperZone.setText("");
			CustomerOrderActivity.sRowOrders.getStops().get(0).clearLocationDetails();
		}
		getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
		((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
	}

	/**
	 * Same as updateShipperFields, applied to the consignee fields and the order's last stop.
	 */
	private void updateConsigneeFields(RowLocation loc){
		if(loc != null){
			mOldConsigneeId = loc.getId();
			editConsigneeId.setText(loc.getId());
			editConsigneeName.setText(loc.getString("name"));
			editConsigneeAddress.setText(loc.getAddr1());
			editConsigneeZone.setText(loc.getString("__dispatchZone"));
			RowCity city = new RowCity();
			city.put("id", loc.getString("city_id"));
			city.put("name", loc.getCity());
			city.put("state_id", loc.getState());
			city.put("zip_code", loc.getZip());
			editConsigneeCsz.setCity(city);

			RowStop consStop = CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size()-1);
			// Set consignee as last stop
			if(loc.getContacts() != null && loc.getContacts().size() > 0 ){
				editConsigneeContactName.setText(loc.getContacts().get(0).getString("name"));
				editConsigneeContactPhone.setText(loc.getContacts().get(0).getString("phone"));

				consStop.setString("contact_name", loc.getContacts().get(0).getString("name"));
				consStop.setString("phone", loc.getContacts().get(0).getString("phone"));
			}
			consStop.setString("location_id", loc.getId());
			consStop.setString("location_name", loc.getString("name"));
			consStop.setString("address", loc.getAddr1());
			consStop.setString("city_id",loc.getString("city_id"));
			consStop.setString("city_name",loc.getCity());
			consStop.setString("state",loc.getState());
			consStop.setString("zip_code",loc.getZip());
			consStop.setString("zone_id",loc.getString("__dispatchZone"));
		}
		else{
			editConsigneeName.setText("");
			editConsigneeAddress.setText("");
			editConsigneeCsz.setCity(null);
			editConsigneeZone.setText("");
			editConsigneeContactName.setText("");
			editConsigneeContactPhone.setText("");
			editConsigneeZone.setText("");
			CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size()-1).clearLocationDetails();
		}
		getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
		((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
	}

	/**
	 * Covers name, address, city, contact name and phone only; the id, zone and scheduled date
	 * fields keep their own state.
	 */
	private void setShipperFieldsEditable(boolean isEditable){
		editShipperName.setEnabledMode(isEditable);
		editShipperAddress.setEnabledMode(isEditable);
		editShipperCsz.setEnabledMode(isEditable);
		editShipperContactName.setEnabledMode(isEditable);
		editShipperContactPhone.setEnabledMode(isEditable);
	}

	private void setConsigneeFieldsEditable(boolean isEditable){
		editConsigneeName.setEnabledMode(isEditable);
		editConsigneeAddress.setEnabledMode(isEditable);
		editConsigneeCsz.setEnabledMode(isEditable);
		editConsigneeContactName.setEnabledMode(isEditable);
		editConsigneeContactPhone.setEnabledMode(isEditable);
	}

	/**
	 * Downloads the whole COMMODITY thumb list and picks the row whose id matches ignoring case. A
	 * null result, caused by no match, an empty body or a status of 400 or above, clears the
	 * commodity and hazmat data.
	 */
	private class SetCommodityDataTask extends AsyncTask<String, Void, Thumb.Row>{

		/**
		 * Shown before the request so the user sees the lookup in progress; onPostExecute
		 * dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting editCommodity details...");
		}

		@Override
		protected Thumb.Row doInBackground(String... params) {
			// The upper-cased id is stored before the request, so the focus listener already
			// compares later typing against it; "abc" is stored as "ABC".
			mOldCommodityId =  params[0].toUpperCase();

			// Passes no query parameters and fetches the full list; matching happens on the
			// device.
			HttpRequest commodityReq = TmsHttpRequest.get(getActivity().getApplicationContext(), "/thumbs/COMMODITY", null);
			if(!commodityReq.isBodyEmpty() && commodityReq.code() < 400){
				ThumbParser thumbParser = new ThumbParser();
				List<Thumb> thumbs = thumbParser.parseDataSet(commodityReq.body());
				if(thumbs.size() > 0){
					List<Thumb.Row> commodityRows = thumbs.get(0).getRows();
					for(Thumb.Row commRow : commodityRows){
						// Returns the first row whose id matches ignoring case, so "ABC" finds a
						// row with id "abc".
						if(commRow.getRowData().get("id").equalsIgnoreCase(mOldCommodityId))
							return commRow;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Thumb.Row res) {
			mProgressDialog.dismiss();
			if( res != null )
				setCommodityData(res);
			else{
				// No match clears the commodity id, unchecks hazmat and empties the hazmat code,
				// both in the fields and in the order.
				mOldCommodityId = "";
				editCommodity.setText("");
				CustomerOrderActivity.sRowOrders.setString(editCommodity.getTag().toString(), "");
				isHazmat.setChecked(false);
				CustomerOrderActivity.sRowOrders.setBoolean("hazmat", false);
				editHazmatCode.setText("");
				CustomerOrderActivity.sRowOrders.setString("hazmat_number", "");
			}
		}
	}

	private class UpdateShipperFieldsTask extends AsyncTask<String, Void, RowLocation>{

		@Override
		protected void onPreExecute() {
			// The typed id is recorded and stop 0 cleared before the request, so a failed lookup
			// leaves the shipper empty rather than keeping the previous location.
			mOldShipperId = editShipperId.getText().toString();
			updateShipperFields(null);
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting location details...");
		}

		@Override
		protected RowLocation doInBackground(String... params) {

			return getLocationDetails(params[0]);

		}

		@Override
		protected void onPostExecute(RowLocation loc) {
			mProgressDialog.dismiss();
			// A null result leaves the fields as onPreExecute cleared them; a location fills them.
			updateShipperFields(loc);
		}
	}

	private class UpdateConsigneeFieldsTask extends AsyncTask<String, Void, RowLocation>{

		@Override
		protected void onPreExecute() {
			// Same flow as the shipper task, applied to the consignee fields and the last stop.
			mOldConsigneeId = editConsigneeId.getText().toString();
			updateConsigneeFields(null);
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting location details...");
		}

		@Override
		protected RowLocation doInBackground(String... params) {

			return getLocationDetails(params[0]);

		}

		@Override
		protected void onPostExecute(RowLocation loc) {
			mProgressDialog.dismiss();
			updateConsigneeFields(loc);
		}
	}

	/**
	 * Display and search are rebuilt on every resume, while edit mode is not. Display reloads the
	 * order from the intent's "data" extra, which is why the edit code keeps that extra current.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (MODE == 2) {
			setupDisplay();
		} else if (MODE == 3) {
			setupSearch();
		}
	}

	/**
	 * Returns true and shows a toast for the first problem found, otherwise false. The stop
	 * sequence check runs in every mode; the remaining checks run only in MODE 0.
	 */
	boolean dataHasErrors()
	{
		// Verify the stop sequence
		HashMap<String, Object> result = CustomerOrderActivity.sRowOrders.verifyStopSequence();

		// A "hasErrors" key means failure whatever its value; its "message" entry is shown to the
		// user.
		if(result.containsKey("hasErrors")){
			Toast.makeText(getActivity(), (String) result.get("message"), Toast.LENGTH_SHORT).show();
			return true;
		}

		if(MODE == 0){
			// Verify minimum of 2 stops on the order
			List<RowStop> stops = CustomerOrderActivity.sRowOrders.getStops();

			// In MODE 0 an order needs two or more stops, the first "PU", the last "SO", and city,
			// state and zip on both ends. For example stops [PU, SO] where the first has an empty
			// city-state-zip return true with "Origin location must be specified."
			if (stops.size() < 2) {
				Toast.makeText(getActivity(), "You must have at least 2 stops to save this order.", Toast.LENGTH_SHORT).show();
				return true;
			}

			//Verify if stops aren't defective
			if (!stops.get(0).getString("stop_type").equals("PU")) {
				Toast.makeText(getActivity(), "The first stop must be a pick up.", Toast.LENGTH_SHORT).show();
				return true;
			}

			if (!stops.get(stops.size() - 1).getString("stop_type").equals("SO")) {
				Toast.makeText(getActivity(), "The final stop must be a delivery.", Toast.LENGTH_SHORT).show();
				return true;
			}
			if (Util.isEmptyString(stops.get(0).getCityStateZip())) {
				Toast.makeText(getActivity(), "Origin location must be specified.", Toast.LENGTH_SHORT).show();
				return true;
			}
			if (Util.isEmptyString(stops.get(stops.size() - 1).getCityStateZip())) {
				Toast.makeText(getActivity(), "Destination location must be specified.", Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		return false;
	}

	/**
	 * Reformats the typed text on both focus gain and loss; on loss, a date that differs from
	 * mOldSchedShipEarly is stored in stop 0's "sched_arrive_early" column through
	 * DataFormatter.dateXmlConvert, then the order goes back into the intent and the stops list is
	 * redrawn.
	 */
	private class OnSchedShipEarlyFocusChangedListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			editScheduledShipEarly.convertEnteredText(editScheduledShipEarly.getText().toString());

			if (!hasFocus && Util.hasChanged(mOldSchedShipEarly, editScheduledShipEarly.getDate())) {
				mOldSchedShipEarly = editScheduledShipEarly.getDate();
				CustomerOrderActivity.sRowOrders.getStops().get(0)
						.setString("sched_arrive_early", DataFormatter.dateXmlConvert(mOldSchedShipEarly));
				getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
				((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
			}
		}
	}

	/**
	 * Same as the early listener, for stop 0's "sched_arrive_late" column and mOldSchedShipLate.
	 */
	private class OnSchedShipLateFocusChangedListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			editScheduledShipLate.convertEnteredText(editScheduledShipLate.getText().toString());

			if (!hasFocus && Util.hasChanged(mOldSchedShipLate, editScheduledShipLate.getDate() )) {
				mOldSchedShipLate = editScheduledShipLate.getDate();
				CustomerOrderActivity.sRowOrders.getStops().get(0)
						.setString("sched_arrive_late", DataFormatter.dateXmlConvert(mOldSchedShipLate) );
				getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
				((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
			}
		}
	}

	/**
	 * Same pattern for the last stop's "sched_arrive_early" column, tracked by mOldSchedDelEarly.
	 */
	private class OnSchedDelEarlyFocusChangedListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			editScheduledDelEarly.convertEnteredText(editScheduledDelEarly.getText().toString());

			if (!hasFocus && Util.hasChanged(mOldSchedDelEarly, editScheduledDelEarly.getDate() )) {
				mOldSchedDelEarly = editScheduledDelEarly.getDate();

				CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1)
						.setString("sched_arrive_early", DataFormatter.dateXmlConvert(mOldSchedDelEarly) );

				getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
				((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
			}
		}
	}

	/**
	 * Same pattern for the last stop's "sched_arrive_late" column, tracked by mOldSchedDelLate.
	 */
	private class OnSchedDelLateFocusChangedListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			editScheduledDelLate.convertEnteredText(editScheduledDelLate.getText().toString());

			if (!hasFocus && Util.hasChanged(mOldSchedDelLate, editScheduledDelLate.getDate() )) {
				mOldSchedDelLate = editScheduledDelLate.getDate();

				CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1)
						.setString("sched_arrive_late", DataFormatter.dateXmlConvert(mOldSchedDelLate) );

				getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
				((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
			}
		}
	}
}
