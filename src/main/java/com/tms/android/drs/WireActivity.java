/*
 * Creates, shows and searches wires, with the mode read from the launching intent. Mode 0 fetches
 * a default wire from the server and opens an editable form, mode 3 opens a search form, and any
 * other value shows a stored wire read-only. Background tasks call server paths for wire codes,
 * the default wire, payees, drivers, an order's moves, fuel cards and check counts, then fill
 * spinner adapters or fields on the UI thread. Results are shared through activity fields such as
 * mDriverId, mPayeeId, mWireCode and mFuelCard, and every task reuses one static progress dialog.
 * Send PUTs an XML element built from the form, and search hands the filled values to a results
 * screen.
 */
package com.tms.android.drs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.FuelCardParser;
import com.tms.android.parsers.WireCodeParser;
import com.tms.android.parsers.WireParser;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class WireActivity extends LmeUserActivity {
	/**
	 * Request codes for the lookup screens. onActivityResult uses them to tell which field a
	 * returned id belongs to.
	 */
	public final static int DRIVER_REQUEST = 0;
	public final static int PAYEE_REQUEST = 1;
	public final static int ORDER_REQUEST = 2;
	/**
	 * Passed to setContentView and added to every lookup intent.
	 */
	public final String functionalArea = "D";

	@Bind(R.id.driverId) CustomThumbEdit editDriver;
	@Bind(R.id.driverThumb) ImageButton btnDriverThumb;
	@Bind(R.id.payeeId) CustomThumbEdit editPayee;
	@Bind(R.id.payeeThumb) ImageButton btnPayeeThumb;
	@Bind(R.id.orderIdSpinnerLabel) TextView spinOrderIdLabel;
	@Bind(R.id.orderIdSpinner) Spinner spinOrderId;
	@Bind(R.id.moveIdSpinnerLabel) TextView spinMoveIdLabel;
	@Bind(R.id.moveIdSpinner) Spinner spinMoveId;
	@Bind(R.id.orderIdEditLabel) TextView editOrderIdLabel;
	@Bind(R.id.orderIdEdit) CustomThumbEdit editOrderId;
	@Bind(R.id.orderIdThumb) ImageButton btnOrderThumb;
	@Bind(R.id.moveIdEditLabel) TextView editMoveIdLabel;
	@Bind(R.id.moveIdEdit) CustomEdit editMoveId;
	@Bind(R.id.wireCode) Spinner spinWireCode;
	@Bind(R.id.fuelCardId) Spinner spinFuelCard;
	@Bind(R.id.description) CustomEdit editDescription;
	@Bind(R.id.checkCode) CustomEdit editCheckCode;
	@Bind(R.id.controlNumber) CustomEdit editControlNumber;
	@Bind(R.id.amount) CustomCurrencyEdit editAmount;
	@Bind(R.id.isGenerateCheckCode) YesNoToggle isGenerateCheckCode;
	@Bind(R.id.isNotGenerateCheckCode) YesNoToggle isNotGenerateCheckCode;
	@Bind(R.id.isCreateDeduction) YesNoToggle isCreateDeduction;
	@Bind(R.id.isNotCreateDeduction) YesNoToggle isNotCreateDeduction;
	@Bind(R.id.isZmitWire) YesNoToggle isZmitWire;
	@Bind(R.id.isNotZmitWire) YesNoToggle isNotZmitWire;
	@Bind(R.id.enteredBy) CustomEdit editUserId;
	@Bind(R.id.manifest_id) CustomEdit editManifestId;
	@Bind(R.id.transDateTime) CustomDateEdit editTransDateTime;
	@Bind(R.id.mainLayout) ViewGroup mViewGroup;

	/**
	 * Static and shared by all tasks. Each task assigns a fresh dialog in onPreExecute and
	 * dismisses it in onPostExecute, and onPause dismisses whichever dialog is current.
	 */
	static ProgressDialog sProgressDialog;
	private ArrayAdapter<TableRow> mWireCodeAdapter;
	private ArrayAdapter<TableRow> mFuelCardAdapter;
	private ArrayAdapter<TableRow> mOrderIdAdapter;
	private ArrayAdapter<TableRow> mMoveIdAdapter;
	private Intent mIntent;
	/**
	 * Read once in onCreate, defaulting to 2 when the extra is missing. It chooses the setup path,
	 * the menu and the back-button behavior.
	 */
	private int mMode;
	/**
	 * Movement passed in by the caller. When present, the order and move choices come from it
	 * instead of being typed.
	 */
	private RowMovement mRowMovement;
	/**
	 * Wire row: the server default in mode 0, or the intent's data extra in display mode.
	 */
	private TableRow mWireRow;
	/**
	 * Currently selected wire-code row, set by WireCodeSelectedListener. Its wire_type and
	 * fuel_interface_id drive validation, the fuel-card lookup and the check count.
	 */
	private TableRow mWireCode;
	/**
	 * Selected fuel card. It is reset to null whenever the fuel-card list is refilled.
	 */
	private TableRow mFuelCard;
	private String mDriverId;
	private String mPayeeId;
	private String mOrderId;
	/**
	 * Built by sendWire just before SendWireTask reads it on the background thread.
	 */
	private String mXml;
	/**
	 * Server body or error text from SendWireTask. It is either returned as the result message or
	 * shown as an error.
	 */
	private String mResponseMessage;
	/**
	 * Set by ValidatePayeeTask. While true, onCreateOptionsMenu disables and dims the send item.
	 */
	private boolean mDisableAddButtonForPayee;
	/**
	 * These two flags are raised when the user touches the matching toggle in search mode, so only
	 * touched toggles become search parameters.
	 */
	private boolean mHasCheckCodeCheckboxEverBeenSet;
	private boolean mHasCreateDeductionCheckboxEverBeenSet;
	/**
	 * True while FillWireTypesAdapterTask runs. During that time the driver focus listener and
	 * fillDriverAdapter skip the payee lookup.
	 */
	private boolean mIsInFillWireTypesTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wire, false, functionalArea);
		// Must follow setContentView so the bound views already exist.
		ButterKnife.bind(this);

		mIntent = getIntent();
		mRowMovement = (RowMovement)mIntent.getExtras().get("move");
		// may be null

		mMoveIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

		if (mRowMovement != null)
			Log.i(Util.getTag(getApplicationContext()), String.format("Move passed. id=[%s]", mRowMovement.getString("id")));

		// Toggle pairing and the lookup listeners are set up for every mode before the
		// mode-specific setup runs.
		setupToggles();
		setupThumbs();

		// A missing extra gives 2, which falls through to the read-only display branch.
		mMode = mIntent.getIntExtra("mode", 2);
		// In mode 0 the form stays unbuilt until GetDefaultWireTask returns and calls
		// setupAddWire.
		if (mMode == 3)
			setupSearch();
		else if (mMode == 0)
			new GetDefaultWireTask().execute();
		else
			setupDisplay();
	}

	/**
	 * Only modes 0 and 3 inflate a menu. This runs again after invalidateOptionsMenu, which is how
	 * ValidatePayeeTask updates the send item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		switch(mMode){
			case 0:
				inflater.inflate(R.menu.send_cancel, menu);
				break;
			case 3:
				inflater.inflate(R.menu.search_only, menu);
				break;
		}
		if (mMode == 0) {
			for(int i = 0; i < menu.size();i++) {
				if(menu.getItem(i).getItemId() == R.id.menu_send) {
					// The send item is hidden when META does not allow the wire-entry screen.
					// Otherwise the payee check decides its state, and an alpha of 64 out of 255
					// dims the icon while it is disabled.
					if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryWire")) {
						menu.getItem(i).setVisible(false);
					} else {
						if (mDisableAddButtonForPayee) {
							menu.getItem(i).setEnabled(false);
							menu.getItem(i).getIcon().setAlpha(64);
						} else {
							menu.getItem(i).setEnabled(true);
							menu.getItem(i).getIcon().setAlpha(255);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Every item reports as handled, including ids not listed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_cancel:
				cancelAddWire();
				break;
			case R.id.menu_search:
				performSearch();
				break;
			case R.id.menu_send:
				sendWire();
				break;
		}
		return true;
	}

	/**
	 * Each yes/no pair is linked in both directions, so either toggle knows its companion.
	 */
	private void setupToggles() {
		isGenerateCheckCode.addCompanionToggle(isNotGenerateCheckCode);
		isNotGenerateCheckCode.addCompanionToggle(isGenerateCheckCode);

		isCreateDeduction.addCompanionToggle(isNotCreateDeduction);
		isNotCreateDeduction.addCompanionToggle(isCreateDeduction);

		isZmitWire.addCompanionToggle(isNotZmitWire);
		isNotZmitWire.addCompanionToggle(isZmitWire);
	}

	/**
	 * Each lookup field gets its thumb button, a lookup kind and a click listener that starts the
	 * lookup screen carrying functionalArea. The picked id comes back through onActivityResult
	 * under the matching request code.
	 */
	private void setupThumbs() {
		editDriver.setThumbBox(btnDriverThumb);
		editDriver.setThumbKind("DRIVER", "Drivers");
		editDriver.setButtonOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
                Intent intent = editDriver.getIntent();
                intent.putExtra("functionalArea", functionalArea);
                startActivityForResult(intent, DRIVER_REQUEST);
            }
        });

		editDriver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Nothing happens while the wire codes are loading. Otherwise leaving the field
				// uppercases the text and stores it in mDriverId. For example, 'abc' becomes 'ABC'
				// and setPayeeFromDriverId runs.
				if (!hasFocus && !mIsInFillWireTypesTask) {
					editDriver.setText(editDriver.getText().toString().toUpperCase());
					mDriverId = editDriver.getText().toString();
					if (!Util.isEmptyString(mDriverId) && ! mDriverId.isEmpty())
						setPayeeFromDriverId();
				}
			}
		});

		editPayee.setThumbBox(btnPayeeThumb);
		editPayee.setThumbKind("DRIVER_PAYEE", "Payees");
		editPayee.setHint(R.string.required);
		editPayee.setButtonOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
                Intent intent = editPayee.getIntent();
                intent.putExtra("functionalArea", functionalArea);
                startActivityForResult(intent, PAYEE_REQUEST);
            }
        });

		editPayee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Payee ids are uppercased the same way, then checked on the server by
				// ValidatePayeeTask, which can disable send.
				if (!hasFocus) {
					editPayee.setText(editPayee.getText().toString().toUpperCase());
					mPayeeId = editPayee.getText().toString();
					if(!Util.isEmptyString(mPayeeId) && ! mPayeeId.isEmpty())
						new ValidatePayeeTask().execute();
				}
			}
		});

		editOrderId.setThumbBox(btnOrderThumb);
		editOrderId.setThumbKind("ORDERS_WIRE", "Orders");
		editOrderId.setButtonOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
                Intent intent = editOrderId.getIntent();
                intent.putExtra("functionalArea", functionalArea);
				startActivityForResult(intent, ORDER_REQUEST);
            }
        });

		editOrderId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Order ids are not uppercased. A non-empty one reloads the move list for that
				// order.
				if (!hasFocus) {
					mOrderId = editOrderId.getText().toString();
					if(!Util.isEmptyString(mOrderId) && ! mOrderId.isEmpty())
						new FillMoveAdapterFromOrderTask().execute();
				}
			}
		});
	}

	/**
	 * Builds the editable form from mWireRow, which GetDefaultWireTask must already have set. With
	 * a movement, the order and move spinners come from it; without one, the order is typed and
	 * its moves are fetched. The wire-code and fuel-card adapters start empty and are filled by
	 * later tasks.
	 */
	private void setupAddWire() {
		setFieldsEnabled(true);

		// With a movement the payee is read-only, and setDefaultValues fills it from the
		// movement's data.
		if (mRowMovement != null)
			editPayee.setDisplayMode();

		editUserId.setText(mWireRow.getString(editUserId.getTag().toString()));
		editTransDateTime.setDate(mWireRow.getDate(editTransDateTime.getTag().toString()));

		if (mRowMovement != null) {
			mOrderIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			mOrderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// The orders child list is read as RowOrders. Several orders get a leading blank row
			// so none is preselected. For example, two orders give [blank, first, second], while
			// one order gives just that order, already selected.
			List<RowOrders> ordList = (List) mRowMovement.getChildRows().get("orders");
			if (ordList.size() > 1){
				TableRow orderID = new TableRow();
				orderID.setString("id", ""); // Add blank row if multiple orders
				mOrderIdAdapter.add(orderID);
			}
			for (RowOrders ord : ordList) {
				TableRow orderID = new TableRow();
				orderID.setString("id", ord.getString("id"));
				mOrderIdAdapter.add(orderID);
			}
			spinOrderId.setAdapter(mOrderIdAdapter);

			TableRow moveID = new TableRow();
			moveID.setString("id", mRowMovement.getString("id"));

			// The movement's own id is the only move choice.
			mMoveIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			mMoveIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMoveIdAdapter.add(moveID);
			spinMoveId.setAdapter(mMoveIdAdapter);

			editManifestId.setText(mRowMovement.getString(editManifestId.getTag().toString()));
		}
		else {
			// Without a movement, the typed order box replaces the order spinner. The move spinner
			// stays and is filled by FillMoveAdapterFromOrderTask.
			editOrderIdLabel.setVisibility(View.VISIBLE);
			editOrderId.setVisibility(View.VISIBLE);
			spinOrderIdLabel.setVisibility(View.GONE);
			spinOrderId.setVisibility(View.GONE);

			mMoveIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			mMoveIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinMoveId.setAdapter(mMoveIdAdapter);
		}

		// Left empty here; FillWireTypesAdapterTask adds a blank row followed by the server's
		// codes.
		mWireCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mWireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWireCode.setAdapter(mWireCodeAdapter);
		spinWireCode.setOnItemSelectedListener(new WireCodeSelectedListener());

		mFuelCardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mFuelCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFuelCard.setAdapter(mFuelCardAdapter);
		spinFuelCard.setOnItemSelectedListener(new FuelCardSelectedListener());

		// Check code and control number start disabled. The generate toggle listener below and
		// setToggleFieldsEnabled decide when they can be typed.
		editCheckCode.setEnabled(false);
		editControlNumber.setEnabled(false);
		isGenerateCheckCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking generation clears any typed values and locks both boxes. Unchecking
				// opens them for manual entry.
				if (isChecked) {
					editCheckCode.getText().clear();
					editCheckCode.setDisplayMode();
					editControlNumber.getText().clear();
					editControlNumber.setDisplayMode();
				}	else {
					editCheckCode.setEditMode();
					editControlNumber.setEditMode();
				}
			}
		});
		LmeUtil.setSingleFieldHidden(mViewGroup, "unposted_wire");
		// setDefaultValues starts the wire-code task, and edit denies are applied right after. The
		// default code is selected only later, when that task finishes.
		setDefaultValues();
		setEditPermissions();
	}

	/**
	 * Selects the first entry whose id matches, ignoring case. With no match the current selection
	 * stays.
	 */
	private void setWireCodeSpinnerSelection(String wireCode) {
		for (int i = 0; i < spinWireCode.getCount(); ++i) {
			if (((TableRow)spinWireCode.getItemAtPosition(i)).getString("id").equalsIgnoreCase(wireCode)) {
				spinWireCode.setSelection(i);
				break;
			}
		}
	}

	/**
	 * For a brokerage movement with an override payee, that payee is used and the driver is
	 * locked. Any other movement uses its first driver to find the payee. The wire-code task
	 * starts in every case, with or without a movement.
	 */
	private void setDefaultValues(){
		if (mRowMovement != null){
			if (mRowMovement.getBoolean("brokerage") &&
					!Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
				editPayee.setText(mRowMovement.getString("override_payee_id"));
				editDriver.setDisplayMode();
			}
			else {
				fillDriverAdapter();
				editDriver.setEditMode();
			}
		}
		new FillWireTypesAdapterTask().execute();
	}

	/**
	 * Sets the driver text from driver 1 and runs the payee lookup directly, since setting text
	 * does not fire the focus listener.
	 */
	private void fillDriverAdapter(){
		if (mRowMovement.getDriver1() != null && mRowMovement.getDriver1().getId() != null) {
			editDriver.setText(mRowMovement.getDriver1().getId());
			// setDefaultValues calls this before starting FillWireTypesAdapterTask, so the flag is
			// normally false here and the lookup runs.
			if (!mIsInFillWireTypesTask) {
				editDriver.setText(editDriver.getText().toString().toUpperCase());
				mDriverId = editDriver.getText().toString();
				setPayeeFromDriverId();
			}
		}
	}

	/**
	 * Each deny row for unposted_wire is matched against the view tags in order, and the first
	 * matching view is locked. An order deny locks both the spinner and the typed box. Each yes/no
	 * deny disables both toggles of its pair.
	 */
	private void setEditPermissions(){
		for (TableRow deny : ContextWrapper.META.getTableEditDenies(
				"unposted_wire")) {
			if (deny.getString("item").equals(editDriver.getTag().toString()))
				editDriver.setDisplayMode();
			else if (deny.getString("item").equals(editPayee.getTag().toString()))
				editPayee.setDisplayMode();
			else if (deny.getString("item").equals(spinOrderId.getTag().toString())){
				spinOrderId.setEnabled(false);
				editOrderId.setDisplayMode();
			}
			else if (deny.getString("item").equals(spinMoveId.getTag().toString()))
				spinMoveId.setEnabled(false);
			else if (deny.getString("item").equals(spinWireCode.getTag().toString()))
				spinWireCode.setEnabled(false);
			else if (deny.getString("item").equals(editDescription.getTag().toString()))
				editDescription.setDisplayMode();
			else if (deny.getString("item").equals(editCheckCode.getTag().toString()))
				editCheckCode.setDisplayMode();
			else if (deny.getString("item").equals(editControlNumber.getTag().toString()))
				editControlNumber.setDisplayMode();
			else if (deny.getString("item").equals(editAmount.getTag().toString()))
				editAmount.setDisplayMode();
			else if (deny.getString("item").equals(isGenerateCheckCode.getTag().toString())) {
				isGenerateCheckCode.setEnabled(false);
				isNotGenerateCheckCode.setEnabled(false);
			}
			else if (deny.getString("item").equals(isZmitWire.getTag().toString())) {
				isZmitWire.setEnabled(false);
				isNotZmitWire.setEnabled(false);
			}
			else if (deny.getString("item").equals(isCreateDeduction.getTag().toString())) {
				isCreateDeduction.setEnabled(false);
				isNotCreateDeduction.setEnabled(false);
			}
		}
	}

	/**
	 * Shows a stored wire read-only. mWireRow comes from the intent's data extra only if it is
	 * still null, so returning here from editing reuses the current row. Each spinner gets a
	 * one-item adapter built from the row's id, so the stored value shows without loading any
	 * lists.
	 */
	private void setupDisplay() {
		setFieldsEnabled(false);
		LmeUtil.setRowHidden(mViewGroup, isZmitWire.getTag().toString());

		if (mWireRow == null)
			mWireRow = (TableRow)mIntent.getExtras().getSerializable("data");

		// The title uses the display form of the check_amount currency.
		setTitle("Wire of " + mWireRow.getCurrency("check_amount").getDisplayAmount());

		editDriver.setText(mWireRow.getString(editDriver.getTag().toString()));
		editPayee.setText(mWireRow.getString(editPayee.getTag().toString()));
		editUserId.setText(mWireRow.getString(editUserId.getTag().toString()));
		editManifestId.setText(mWireRow.getString(editManifestId.getTag().toString()));
		editTransDateTime.setDate(mWireRow.getDate(editTransDateTime.getTag().toString()));

		TableRow orderID = new TableRow();
		orderID.setString("id", mWireRow.getString(spinOrderId.getTag().toString()));

		mOrderIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mOrderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mOrderIdAdapter.add(orderID);
		spinOrderId.setAdapter(mOrderIdAdapter);

		TableRow moveID = new TableRow();
		moveID.setString("id", mWireRow.getString(spinMoveId.getTag().toString()));

		mMoveIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mMoveIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMoveIdAdapter.add(moveID);
		spinMoveId.setAdapter(mMoveIdAdapter);

		TableRow wireCodeID = new TableRow();
		wireCodeID.setString("id", mWireRow.getString(spinWireCode.getTag().toString()));
		wireCodeID.setDescriptionField(editDescription.getTag().toString());

		mWireCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mWireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mWireCodeAdapter.add(wireCodeID);
		spinWireCode.setAdapter(mWireCodeAdapter);

		TableRow fuelCardID = new TableRow();
		fuelCardID.setString("id", mWireRow.getString(spinFuelCard.getTag().toString()));

		mFuelCardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mFuelCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFuelCardAdapter.add(fuelCardID);
		spinFuelCard.setAdapter(mFuelCardAdapter);

		editDescription.setText(mWireRow.getString(editDescription.getTag().toString()));
		editCheckCode.setText(mWireRow.getString(editCheckCode.getTag().toString()));
		// Long-clicking a non-empty check code copies it to the clipboard. An empty box returns
		// false, so the default long-click handling still runs.
		editCheckCode.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean handled = false;
				if (! ((EditText)v).getText().toString().isEmpty()) {
					Log.i(Util.getTag(getApplicationContext()), "Caught long click on editCheckCode.");
					ClipboardManager clipMan = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clipMan.setPrimaryClip(ClipData.newPlainText("Check Code", editCheckCode.getText()));
					Toast.makeText(WireActivity.this, "Check Code copied to clipboard.", Toast.LENGTH_SHORT).show();
					handled = true;
				}
				return handled;
			}
		});

		// Same copy behavior for the control number, which is labelled Check Number on the
		// clipboard and in the toast.
		editControlNumber.setText(mWireRow.getString(editControlNumber.getTag().toString()));
		editControlNumber.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean handled = false;
				if (! ((EditText)v).getText().toString().isEmpty()) {
					Log.i(Util.getTag(getApplicationContext()), "Caught long click on editControlNumber.");
					ClipboardManager clipMan = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clipMan.setPrimaryClip(ClipData.newPlainText("Check Number", editControlNumber.getText()));
					Toast.makeText(WireActivity.this, "Check Number copied to clipboard.", Toast.LENGTH_SHORT).show();
					handled = true;
				}
				return handled;
			}
		});

		editAmount.setText(mWireRow.getString(editAmount.getTag().toString()));

		// Toggle states come from boolean columns named by each toggle's tag.
		isGenerateCheckCode.setChecked(mWireRow.getBoolean(isGenerateCheckCode.getTag().toString()));
		isCreateDeduction.setChecked(mWireRow.getBoolean(isCreateDeduction.getTag().toString()));
	}

	/**
	 * Despite its name, the parameter enables the fields when true. In both cases the entered-by
	 * and date fields end in display mode.
	 */
	private void setFieldsEnabled(boolean displayMode) {
		editDriver.setEnabledMode(displayMode);
		editPayee.setEnabledMode(displayMode);
		spinOrderId.setEnabled(displayMode);
		spinMoveId.setEnabled(displayMode);
		editOrderId.setEnabled(displayMode);
		editMoveId.setEnabled(displayMode);
		spinWireCode.setEnabled(displayMode);
		spinFuelCard.setEnabled(displayMode);
		editDescription.setEnabledMode(displayMode);
		if (displayMode) {
			editCheckCode.setEnabled(true);
			editControlNumber.setEnabled(true);
		}
		else {
			// kludge so that edit boxes aren't completely disabled
			editCheckCode.setEnabled(true);
			// Enabled but not focusable, so the text cannot be edited while the long-click copy
			// listeners set in setupDisplay still fire.
			editCheckCode.setFocusableInTouchMode(true);
			editCheckCode.setFocusable(false);
			editCheckCode.setLongClickable(true);
			editControlNumber.setEnabled(true);
			editControlNumber.setFocusableInTouchMode(true);
			editControlNumber.setFocusable(false);
			editControlNumber.setLongClickable(true);
		}
		editAmount.setEnabledMode(displayMode);
		isGenerateCheckCode.setEnabled(displayMode);
		isNotGenerateCheckCode.setEnabled(displayMode);
		isCreateDeduction.setEnabled(displayMode);
		isNotCreateDeduction.setEnabled(displayMode);
		isZmitWire.setEnabled(displayMode);
		isNotZmitWire.setEnabled(displayMode);
		editUserId.setEnabledMode(displayMode);
		editTransDateTime.setEnabledMode(displayMode);
		editManifestId.setEnabledMode(displayMode);
		editUserId.setDisplayMode();
		editTransDateTime.setDisplayMode();
	}

	/**
	 * Dismisses the shared dialog so it does not outlive the paused screen. Tasks still call
	 * dismiss on it when they complete.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (sProgressDialog != null) {
			sProgressDialog.dismiss();
		}
	}

	/**
	 * Runs after the wire codes load in mode 0. Selecting the default code triggers
	 * WireCodeSelectedListener, which fills the description and toggles and may start the
	 * fuel-card task.
	 */
	private void populateFieldsFromDefaultWire() {
		setWireCodeSpinnerSelection(mWireRow.getString("wirecode_id"));
		// without a move start at the driver, otherwise at the amount
		if (mRowMovement == null)
			editDriver.requestFocus();
		else
			editAmount.requestFocus();
	}

	/**
	 * Couples the generate toggle with the manual boxes. true checks and enables generation and
	 * locks check code and control number; false unchecks and locks the toggles and opens the
	 * boxes for typing. For example, a check count of 0 leads to false, so the user must type both
	 * values.
	 */
	private void setToggleFieldsEnabled(boolean enabled) {
		isGenerateCheckCode.setChecked(enabled);
		isGenerateCheckCode.setEnabled(enabled);
		isNotGenerateCheckCode.setEnabled(enabled);
		editCheckCode.setEnabledMode(!enabled);
		editControlNumber.setEnabledMode(!enabled);
	}

	/**
	 * Only RESULT_OK results are used. Each request code writes the picked id into its field and
	 * starts the same follow-up as leaving that field, except that driver ids are not uppercased
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == PAYEE_REQUEST) {
			editPayee.setText(data.getStringExtra("result"));
			mPayeeId = editPayee.getText().toString();
			if (!Util.isEmptyString(mPayeeId) && !mPayeeId.isEmpty())
				new ValidatePayeeTask().execute();
		}
		else if (resultCode == RESULT_OK && requestCode == DRIVER_REQUEST) {
			editDriver.setText(data.getStringExtra("result"));
			mDriverId = editDriver.getText().toString();
			setPayeeFromDriverId();
		}
		else if (resultCode == RESULT_OK && requestCode == ORDER_REQUEST) {
			editOrderId.setText(data.getStringExtra("result"));
			mOrderId = editOrderId.getText().toString();
			if (!Util.isEmptyString(mOrderId) && !mOrderId.isEmpty())
				new FillMoveAdapterFromOrderTask().execute();
		}
	}

	/**
	 * With a movement, an id matching driver 1 or driver 2 takes that driver's payee_id with no
	 * network call, and any other id asks the server. Without a movement, the server is asked only
	 * when no payee is set yet. The local path does not start ValidatePayeeTask.
	 */
	private void setPayeeFromDriverId() {
		if (mRowMovement != null) {
			if (mRowMovement.getDriver1() != null && mRowMovement.getDriver1().getId().equals(mDriverId))
				editPayee.setText(mRowMovement.getDriver1().getString("payee_id"));
			else if (mRowMovement.getDriver2() != null && mRowMovement.getDriver2().getId().equals(mDriverId))
				editPayee.setText(mRowMovement.getDriver2().getString("payee_id"));
			else
				new GetDriverPayeeTask().execute();
		} else if (mPayeeId == null || mPayeeId.isEmpty()) {
			new GetDriverPayeeTask().execute();
		}
	}

	/**
	 * Maps the one-letter fuel_interface_id of the selected wire code to a vendor name for
	 * messages. An unlisted letter is returned unchanged, so 'Z' stays 'Z'. mWireCode must already
	 * be set.
	 */
	private String getVendorName() {
		String vendorId = mWireCode.getString("fuel_interface_id");
		switch(vendorId) {
			case "H":
				vendorId = "TCH";
				break;
			case "Q":
				vendorId = "QuickQ";
				break;
			case "T":
				vendorId = "TCheck";
				break;
			case "C":
				vendorId = "Comdata";
				break;
			case "E":
				vendorId = "EFS";
				break;
			case "U":
				vendorId = "USBank";
				break;
			case "A":
				vendorId = "FleetOne";
				break;
		}

		return vendorId;
	}

	/**
	 * Validate the wire info and send it to the server.
	 */
	private void sendWire() {
		// Nothing is sent if a check fails; verifyData has already shown the reason.
		if (verifyData()) {
			mXml = dataToXml();
			Log.d(Util.getTag(getApplicationContext()), mXml);

			// Request parameters sent along with the wire XML
			HashMap<String, String> params = new HashMap<>();
			// zmitWire, and fuelCardId for wire type A with a card chosen, go as request
			// parameters alongside the XML body.
			params.put("zmitWire", String.valueOf(isZmitWire.isChecked()));
			try {
				if ("A".equals(mWireCode.getString("wire_type")) &&
						mFuelCard != null && !Util.isEmptyString(mFuelCard.getString("id"))) {
					params.put("fuelCardId", mFuelCard.getString("id"));
				}
			} catch(Exception ex) {}
			new SendWireTask().execute(params);
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: amount, payee, wire code, a fuel
	 * card for wire type A, then check code and control number when the check code is not
	 * generated. For example, a blank amount and a blank payee report only the amount.
	 */
	private boolean verifyData() {
		boolean valid = false;
		if (Util.isEmptyString(editAmount.getText().toString())) {
			Util.showDialogError(this, "Check amount cannot be blank.");
		} else if (Util.isEmptyString(editPayee.getText().toString())) {
			Util.showDialogError(this, "Payee cannot be determined.");
		} else if (mWireCode == null || Util.isEmptyString(mWireCode.getString("id"))) {
			Util.showDialogError(this, "Wire code cannot be blank.");
		} else if ("A".equals(mWireCode.getString("wire_type")) &&
				(mFuelCard == null || Util.isEmptyString(mFuelCard.getString("id")))) {
			Util.showDialogError(this, "A Fuel Card is required for ATM Cash Transactions.");
		} else if (!isGenerateCheckCode.isChecked()) {
			if (Util.isEmptyString(editCheckCode.getText().toString()))
				Util.showDialogError(this, "Check code must be entered to create this record.");
			else if (Util.isEmptyString(editControlNumber.getText().toString()))
				Util.showDialogError(this, "Control number must be entered to create this record.");
			else
				valid = true;
		}
		else
			valid = true;

		return valid;
	}

	/**
	 * Writes one self-closing unposted_wire element with one attribute per field. The driver,
	 * description, check code and check number attributes are left out when empty. Typed text
	 * values pass through TextUtils.htmlEncode, which escapes quotes, ampersands and angle
	 * brackets.
	 */
	private String dataToXml() {
		StringBuilder builder = new StringBuilder("<unposted_wire ");
		// With a movement its id is used. Otherwise the selected move item's text is used, or an
		// empty value when nothing is selected.
		if (mRowMovement != null)
			builder.append("movement_id=\"").append(mRowMovement.getString("id")).append("\" ");
		else {
			String pickedMove = "";
			if (spinMoveId.getSelectedItem() != null)
				pickedMove = spinMoveId.getSelectedItem().toString();
			builder.append("movement_id=\"").append(pickedMove).append("\" ");
		}
		if (mRowMovement != null)
			builder.append("order_id=\"").append(spinOrderId.getSelectedItem().toString()).append("\" ");
		else
			builder.append("order_id=\"").append(TextUtils.htmlEncode(editOrderId.getText().toString())).append("\" ");
		builder.append("payee_id=\"").append(TextUtils.htmlEncode(editPayee.getText().toString())).append("\" ");
		if (!Util.isEmptyString(mDriverId))
			builder.append("driver_id=\"").append(TextUtils.htmlEncode(mDriverId)).append("\" ");
		builder.append("wirecode_id=\"").append(mWireCode.getString("id")).append("\" ");
		if (!Util.isEmptyString(editDescription.getText().toString()))
			builder.append("descr=\"").append(TextUtils.htmlEncode(editDescription.getText().toString())).append("\" ");
		if (!Util.isEmptyString(editCheckCode.getText().toString()))
			builder.append("check_code=\"").append(TextUtils.htmlEncode(editCheckCode.getText().toString())).append("\" ");
		if (!Util.isEmptyString(editControlNumber.getText().toString()))
			builder.append("check_number=\"").append(TextUtils.htmlEncode(editControlNumber.getText().toString())).append("\" ");
		// The amount attributes come from XmlHelper, given the currency field and the transaction
		// date.
		XmlHelper.getCurrencyEditXmlForUpdate(builder, editAmount, editTransDateTime.getDate());
		// The toggle states are written as the text true or false.
		builder.append("deduct_flag=\"").append(isCreateDeduction.isChecked()).append("\" ");
		builder.append("autogen_check_code=\"").append(isGenerateCheckCode.isChecked()).append("\" ");
		builder.append("user_id=\"").append(TextUtils.htmlEncode(editUserId.getText().toString())).append("\" ");
		builder.append("manifest_id=\"").append(TextUtils.htmlEncode(editManifestId.getText().toString())).append("\" ");
		builder.append("trans_date_time=\"").append(DataFormatter.dateXmlConvert(editTransDateTime.getDate())).append("\" ");
		builder.append(" />");
		return builder.toString();
	}

	/**
	 * Menu cancel: discard finishes the screen, and the other button only closes the dialog.
	 */
	private void cancelAddWire() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		alert.setMessage(getResources().getString(R.string.cancel_message));
		alert.setCancelable(true)
		.setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	/**
	 * Turns the form into search filters: every field is editable, typed order and move boxes
	 * replace the spinners, and the fuel card and yes/no wire rows are hidden. The generate and
	 * deduction toggles start unchecked, and their listeners only record that they were touched.
	 */
	public void setupSearch() {
		setFieldsEnabled(true);
		setTitle("Wire Search");
		editUserId.setEditMode();
		editTransDateTime.setEditMode();

		// search uses edit boxes instead of spinners for order and move
		editOrderIdLabel.setVisibility(View.VISIBLE);
		editOrderId.setVisibility(View.VISIBLE);
		editMoveIdLabel.setVisibility(View.VISIBLE);
		editMoveId.setVisibility(View.VISIBLE);
		spinOrderIdLabel.setVisibility(View.GONE);
		spinOrderId.setVisibility(View.GONE);
		spinMoveIdLabel.setVisibility(View.GONE);
		spinMoveId.setVisibility(View.GONE);

		LmeUtil.setRowHidden(mViewGroup, spinFuelCard.getTag().toString());
		LmeUtil.setRowHidden(mViewGroup, isZmitWire.getTag().toString());
		mWireCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mWireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWireCode.setAdapter(mWireCodeAdapter);

		// Unchecked before the listener is attached, so this reset does not count as a touch.
		isGenerateCheckCode.setChecked(false);
		isGenerateCheckCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(Util.getTag(getApplicationContext()), "Generate Check Code checkbox touched.");
				mHasCheckCodeCheckboxEverBeenSet = true;
			}
		});

		isCreateDeduction.setChecked(false);
		isCreateDeduction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(Util.getTag(getApplicationContext()), "Create Deduction checkbox touched.");
				mHasCreateDeductionCheckboxEverBeenSet = true;
			}
		});

		// Wire codes still load so the code spinner can serve as a filter. In this mode no default
		// code is selected afterwards.
		new FillWireTypesAdapterTask().execute();
	}

	/**
	 * Each collected value is URL-encoded in place. A put on an existing key replaces the value
	 * without a structural change, so iterating keySet at the same time is allowed. The map goes
	 * to WireSearchActivity as the params extra.
	 */
	private void performSearch() {
		HashMap<String, String> params = getWireSearchValuesAsMap();
		Intent searchIntent;
		for (String key : params.keySet()) {
			params.put(key, URLEncoder.encode(params.get(key)));
		}
		searchIntent = new Intent();
		searchIntent.setClass(getApplicationContext(), WireSearchActivity.class);
		searchIntent.putExtra("params", params);
		startActivity(searchIntent);
	}

	/**
	 * Keys are the view tags, and only non-empty values are added. For example, driver 'ABC' plus
	 * a touched, checked generate toggle give {tag of editDriver: 'ABC', tag of
	 * isGenerateCheckCode: 'Y'}.
	 */
	@NonNull
	private HashMap<String, String> getWireSearchValuesAsMap() {
		HashMap<String, String> params = new HashMap<>();
		if (!editDriver.getText().toString().isEmpty())
			params.put(editDriver.getTag().toString(), editDriver.getText().toString());
		if (!editPayee.getText().toString().isEmpty())
			params.put(editPayee.getTag().toString(), editPayee.getText().toString());
		if (!editUserId.getText().toString().isEmpty())
			params.put(editUserId.getTag().toString(), editUserId.getText().toString());
		if (!editOrderId.getText().toString().isEmpty())
			params.put(editOrderId.getTag().toString(), editOrderId.getText().toString());
		if (!editMoveId.getText().toString().isEmpty())
			params.put(editMoveId.getTag().toString(), editMoveId.getText().toString());
		if(spinMoveId.getSelectedItem() != null)
			params.put(spinMoveId.getTag().toString(), ((TableRow)spinMoveId.getSelectedItem()).getString("id"));
		if (!editManifestId.getText().toString().isEmpty())
			params.put(editManifestId.getTag().toString(), editManifestId.getText().toString());
		if (!editTransDateTime.getText().toString().isEmpty())
			params.put(editTransDateTime.getTag().toString(), editTransDateTime.getText().toString());
		// The wire-code selection is skipped when its text form is empty.
		if (spinWireCode.getSelectedItem() != null && !spinWireCode.getSelectedItem().toString().isEmpty())
			params.put(spinWireCode.getTag().toString(), ((TableRow) spinWireCode.getSelectedItem()).getString("id"));
		if (!editDescription.getText().toString().isEmpty())
			params.put(editDescription.getTag().toString(), editDescription.getText().toString());
		if (!editCheckCode.getText().toString().isEmpty())
			params.put(editCheckCode.getTag().toString(), editCheckCode.getText().toString());
		if (!editControlNumber.getText().toString().isEmpty())
			params.put(editControlNumber.getTag().toString(), editControlNumber.getText().toString());
		if (!editAmount.getText().toString().isEmpty())
			params.put(editAmount.getTag().toString(), editAmount.getText().toString());
		// only include the toggles the user has touched
		if (mHasCheckCodeCheckboxEverBeenSet)
			params.put(isGenerateCheckCode.getTag().toString(), isGenerateCheckCode.isChecked() ? "Y" : "N");
		if (mHasCreateDeductionCheckboxEverBeenSet)
			params.put(isCreateDeduction.getTag().toString(), isCreateDeduction.isChecked() ? "Y" : "N");
		return params;
	}

	/**
	 * Modes 0 and 1 ask before leaving. Other modes go back at once.
	 */
	@Override
	public void onBackPressed() {
		if (mMode == 0 || mMode == 1)
			cancelEdit();
		else
			super.onBackPressed();
	}

	/**
	 * Discard returns mode 1 to the read-only display and finishes the screen in mode 0.
	 */
	private void cancelEdit() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getResources().getString(R.string.cancel_message));
		alert.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mMode == 1)
							setupDisplay();
						else if (mMode == 0)
							finish();
					}
				})
				.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * PUTs mXml to /wires with the parameter map. It returns the status code, or null on an
	 * exception, and leaves either the body or an error text in mResponseMessage.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SendWireTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

		@Override
		protected void onPreExecute() {
			sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Sending wire", true);
		}

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			Integer statusCode;
			try {
				HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/wires", params[0], mXml);
				mResponseMessage = request.body();
				statusCode = request.code();
			} catch(Exception ex) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to send wire.", ex);
				mResponseMessage = "Unable to send wire. " + ex.getMessage();
				statusCode = null;
			}
			return statusCode;
		}

		@Override
		protected void onPostExecute(Integer code) {
			sProgressDialog.dismiss();
			// Only 201 Created counts as success: the message goes back to the caller as the
			// message extra with RESULT_OK, and the screen closes. Any other outcome shows
			// mResponseMessage as an error.
			if (code != null && code == HttpURLConnection.HTTP_CREATED) {
				Util.hideSoftKeyboard(WireActivity.this);
				Intent resultData = new Intent();
				resultData.putExtra("message", mResponseMessage);
				setResult(RESULT_OK, resultData);
				Toast.makeText(getApplicationContext(), mResponseMessage, Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				Util.showDialogError(WireActivity.this, mResponseMessage);
			}
		}
	}

	/**
	 * Fetches /payees/{mPayeeId} and takes the first parsed row. An empty body, a status of 400 or
	 * more, no rows or an exception all yield null.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ValidatePayeeTask extends AsyncTask <Void, Void, RowPayee> {
		@Override
		protected void onPreExecute() {
			sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Validating payee...", true);
		}

		@Override
		protected RowPayee doInBackground(Void... params) {
			RowPayee payeeRow = null;
			try {
				HttpRequest request = TmsHttpRequest.get(getBaseContext(), "/payees/" + mPayeeId, null);
				if (!request.isBodyEmpty() && request.code() < 400) {
					PayeeParser parser = new PayeeParser(PayeeParser.PAYEE_DETAIL);
					List<RowPayee> payees = parser.parseDataSet(request.body());
					if (payees.size() > 0)
						payeeRow = payees.get(0);
				}
			} catch(Exception e) {
				Log.e(Util.getTag(), "Unable to validate payee", e);
			}
			return payeeRow;
		}

		@Override
		protected void onPostExecute(RowPayee rowPayee) {
			sProgressDialog.dismiss();
			// A payee that is not found, or not allowed pay advances, disables send; a valid one
			// re-enables it. invalidateOptionsMenu makes onCreateOptionsMenu redraw the send item.
			if (rowPayee == null) {
				Util.showDialogError(WireActivity.this, "Could not validate payee for ID [" + mPayeeId + "]. Cannot save with this payee.");
				mDisableAddButtonForPayee = true;
				invalidateOptionsMenu();
			}
			else {
				if (!rowPayee.getBoolean("drs_payee.pay_advances")) {
					Util.showDialogError(WireActivity.this, "Payee [" + mPayeeId + "] is not allowed to receive advances. Cannot save with this payee.");
					mDisableAddButtonForPayee = true;
				}
				else {
					mDisableAddButtonForPayee = false;
				}
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Searches /drivers with q set to the URL-encoded driver id and takes the first match. If
	 * encoding fails, the raw id is sent.
	 */
	@SuppressLint("StaticFieldLeak")
	private class GetDriverPayeeTask extends AsyncTask <Void, Void, RowDriver> {
		@Override
		protected void onPreExecute() {
			sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Getting driver payee information...", true);
		}

		@Override
		protected RowDriver doInBackground(Void... params) {
			RowDriver driverRow = null;
			String query;
			try {
				query = URLEncoder.encode(mDriverId, "UTF-8");
			} catch(Exception e) {
				query = mDriverId;
			}
			try {
				HashMap<String, String> qparams = new HashMap<>();
				qparams.put("q", query);
				HttpRequest request = TmsHttpRequest.get(getBaseContext(), "/drivers", qparams);
				if (!request.isBodyEmpty() && request.code() < 400) {
					DriverParser parser = new DriverParser(DriverParser.DRIVER_LIST);
					List<RowDriver> drivers = parser.parseDataSet(request.body());
					if (drivers.size() > 0)
						driverRow = drivers.get(0);
				}
			} catch(Exception e) {
				Log.e(Util.getTag(), "Unable to get driver payee", e);
				driverRow = null;
			}
			return driverRow;
		}

		@Override
		protected void onPostExecute(RowDriver driverRow) {
			sProgressDialog.dismiss();
			if (driverRow == null)
				Toast.makeText(WireActivity.this, "Could not get driver for ID [" + mDriverId + "].", Toast.LENGTH_LONG).show();
			else {
				// The driver's payee fills the payee field and is then validated, chaining into
				// ValidatePayeeTask.
				mPayeeId = driverRow.getString("payee_id");
				editPayee.setText(mPayeeId);
				new ValidatePayeeTask().execute();
			}
		}
	}

	/**
	 * Reloads the move spinner for mOrderId. The adapter is cleared before the request, so an old
	 * order's moves never remain.
	 */
	@SuppressLint("StaticFieldLeak")
	private class FillMoveAdapterFromOrderTask extends AsyncTask<Void, Void, List<RowMovement>> {
		@Override
		protected void onPreExecute() {
			sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Populating list of movements", true);
			mMoveIdAdapter.clear();
		}

		@Override
		protected List<RowMovement> doInBackground(Void... params) {
			List<RowMovement> list = null;
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/orders/" + mOrderId, null);
				if (!request.isBodyEmpty()) {
					OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
					// Only the first parsed order is read. Any error leaves the list null, which
					// leads to the toast.
					RowOrders orderRow = parser.parseDataSet(request.body()).get(0);
					list = orderRow.getMovements();
				}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()),
						"Unable to retrieve list of moves for order [" + mOrderId + "].", e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<RowMovement> moves) {
			sProgressDialog.dismiss();
			if (moves != null) {
				// A blank row leads the list. For example, one move gives [blank, move] with count
				// 2, so index 1 is selected; three moves give count 4 and the blank stays
				// selected.
				mMoveIdAdapter.add(new TableRow());
				for (TableRow move : moves) {
					TableRow moveID = new TableRow();
					moveID.setString("id", move.getString("id"));
					mMoveIdAdapter.add(moveID);
				}
				if (mMoveIdAdapter.getCount() == 2) // blank row plus a single move
					spinMoveId.setSelection(1); // select the only valid move
			}
			else {
				Toast.makeText(getApplicationContext(), "Unable to retrieve list of moves for order [" + mOrderId + "].",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fill the spinner with the available fuel card IDs for the current payee.
	 */
	@SuppressLint("StaticFieldLeak")
	private class GetCheckCountAndFillFuelCardsTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Cards parsed on the background thread and read in onPostExecute.
		 */
		private List<TableRow> mCards;
		/**
		 * Decides whether onPostExecute fills the list or reports failure. A non-empty parsed body
		 * sets it true, and an exception sets it false.
		 */
		private boolean mRetrieveSucceeded = true;
		/**
		 * Id chosen for the request, also quoted in the messages.
		 */
		private String mPayee = "";

		@Override
		protected void onPreExecute() {
			sProgressDialog = ProgressDialog.show(WireActivity.this, "",
					"Populate list of available fuel cards and checking for available checks.", true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Use the driver, then the payee, then the move's override payee
				mPayee = mDriverId;
				if (mPayee == null || mPayee.isEmpty()) {
					mPayee = mPayeeId;
				}
				if (Util.isEmptyString(mPayee) && mRowMovement != null)
					mPayee = mRowMovement.getString("override_payee_id");
				else
					mRetrieveSucceeded = false;

				// The path joins the chosen id with the wire code's fuel_interface_id. Cards are
				// kept only when the body is non-empty.
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
						"/wires/fuelCards/" + mPayee + "/" + mWireCode.getString("fuel_interface_id"), null);

				if (request.isBodyEmpty() != true) {
					FuelCardParser parser = new FuelCardParser();
					mCards = parser.parseDataSet(request.body());
					mRetrieveSucceeded = true;
				}
			}
			catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of available fuel cards." + e.getMessage(), e);
				mRetrieveSucceeded = false;
			}

			// Check the number of available checks, except for FleetOne
			if (!"A".equals(mWireCode.getString("fuel_interface_id"))) {
				try {
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
							"/wires/" + mWireCode.getString("fuel_interface_id") + "/checkCount", null);

					// The body is parsed as a plain integer. A status of 400 or more, a
					// non-numeric body or an exception leaves the result at 0.
					if (request.code() < 400) {
						return Integer.valueOf(request.body());
					}
				} catch (Exception ex) {
					Log.d(Util.getTag(getApplicationContext()), "Unable to get check count.", ex);
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer checkCount) {
			sProgressDialog.dismiss();
			// The list and selection are reset first, so a failed lookup leaves no card chosen and
			// verifyData then blocks a type A wire.
			mFuelCardAdapter.clear();
			mFuelCard = null;
			if (mRetrieveSucceeded) {
				if (mCards != null && mCards.size() > 0 && mCards.get(0) != null) {
					// auto-select the first card in the list
					mFuelCard = mCards.get(0);
					for (TableRow c : mCards)
						mFuelCardAdapter.add(c);
					mFuelCardAdapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(getApplicationContext(), "No available fuel cards for driver or payee '" + mPayee + "'.", Toast.LENGTH_SHORT).show();

				// Interface A, or no available checks, forces manual entry of check code and
				// control number; otherwise generation is turned back on. For example, a check
				// count of 0 for interface 'C' shows the toast and calls
				// setToggleFieldsEnabled(false).
				if ("A".equals(mWireCode.getString("fuel_interface_id"))) {
					// Don't let user auto-generate check/control numbers for FleetOne
					setToggleFieldsEnabled(false);
				}
				else if (checkCount < 1) {
					Toast.makeText(WireActivity.this, "There are no check codes available for " + getVendorName() +
							". You must manually enter a check code and control number.", Toast.LENGTH_LONG).show();
					setToggleFieldsEnabled(false);
				}
				else {
					setToggleFieldsEnabled(true);
				}
			}
			else
				Toast.makeText(getApplicationContext(), "Could not determine fuel cards for driver or payee '" + mPayee + "'.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On each selection it stores the row in mWireCode, copies its description, re-enables
	 * check-code generation and sets the deduction toggle from create_deduction. Wire type A
	 * enables the fuel-card spinner and starts the card and check-count task. Any other type
	 * disables the spinner and empties its list.
	 */
	private class WireCodeSelectedListener implements Spinner.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			mWireCode = (TableRow)parent.getItemAtPosition(pos);
			editDescription.setText(mWireCode.getString("descr"));
			setToggleFieldsEnabled(true);
			isCreateDeduction.setChecked(mWireCode.getBoolean("create_deduction"));
			if ("A".equals(mWireCode.getString("wire_type"))) {
				spinFuelCard.setEnabled(true);
				new GetCheckCountAndFillFuelCardsTask().execute();
			}
			else {
				spinFuelCard.setEnabled(false);
				mFuelCardAdapter.clear();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}

	/**
	 * Save the currently selected fuel card so it can be used when the request is made.
	 */
	private class FuelCardSelectedListener implements Spinner.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// GetCheckCountAndFillFuelCardsTask also sets this field directly, to the first card
			// it loads.
			mFuelCard = (TableRow)parent.getItemAtPosition(pos);
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}

	/**
	 * Loads the wire service codes into mWireCodeAdapter behind a leading blank row. It dismisses
	 * any open dialog before showing its own, and keeps mIsInFillWireTypesTask raised until it
	 * finishes.
	 */
	@SuppressLint("StaticFieldLeak")
	private class FillWireTypesAdapterTask extends AsyncTask<Void, Void, List<TableRow>> {
		@Override
		protected void onPreExecute() {
			if (sProgressDialog != null)
				sProgressDialog.dismiss();
			sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Populating list of wire codes", true);
			mIsInFillWireTypesTask = true;
		}

		@Override
		protected List<TableRow> doInBackground(Void... params) {
			List<TableRow> list = null;
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/wires/wireServiceCodes", null);
				if (!request.isBodyEmpty()) {
					WireCodeParser parser = new WireCodeParser();
					list = parser.parseDataSet(request.body());
				}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of wire codes.", e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TableRow> codes) {
			sProgressDialog.dismiss();
			// On failure the adapter is left as it was, and only the flag is cleared.
			if (codes != null) {
				mWireCodeAdapter.add(new TableRow());
				for (TableRow code : codes) {
					mWireCodeAdapter.add(code);
				}
			}
			mIsInFillWireTypesTask = false;
			// Only mode 0 applies the default wire's code. Search leaves the blank row selected.
			if (mMode == 0)
				populateFieldsFromDefaultWire();
		}
	}

	/**
	 * Fetches /wires/new and keeps the first parsed row in mWireRow. It also stores that row in
	 * the intent's data extra, which setupDisplay reads when mWireRow is null.
	 */
	@SuppressLint("StaticFieldLeak")
	private class GetDefaultWireTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Getting default wire information...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpRequest request = TmsHttpRequest.get(getBaseContext(), "/wires/new", null);
				if (!request.isBodyEmpty() && request.code() < 400) {
					WireParser parser = new WireParser(WireParser.WIRE_DETAIL);
					List<TableRow> wires = parser.parseDataSet(request.body());
					if (wires.size() > 0) {
						mWireRow = wires.get(0);
						getIntent().putExtra("data", mWireRow);
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get default wire", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			sProgressDialog.dismiss();
			// Without a default row the form is never built, and only a toast appears.
			if (mWireRow != null)
				setupAddWire();
			else
				Toast.makeText(WireActivity.this, "Could not get default wire values.", Toast.LENGTH_LONG).show();
		}
	}
}
