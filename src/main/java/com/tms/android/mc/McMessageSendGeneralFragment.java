/*
 * Lets the user compose an outgoing MC message by picking a unit and a form from two spinners,
 * then sends it as a single XML element through an HTTP PUT. The unit list is downloaded unless
 * the launching intent already carries a unit. Picking a unit downloads that unit's outbound
 * forms, and picking a form reports it to the host activity and allows sending. All three
 * background tasks toggle the host activity's static progress bar and fill the spinner adapters on
 * the UI thread. Callers pass the message body to sendMessage, which proceeds only after a form
 * has been selected.
 */
package com.tms.android.mc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.McFormParser;
import com.tms.android.lib.parsers.McUnitParser;
import com.tms.android.lib.views.CustomEdit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class McMessageSendGeneralFragment extends Fragment {
	@Bind(R.id.unitNumber) Spinner spinUnitNumber;
	@Bind(R.id.userId) CustomEdit editUserId;
	@Bind(R.id.formNumber) Spinner spinFormNumber;
	@Bind(R.id.sendingStatus) CustomEdit editSendingStatus;
	@Bind(R.id.deliveryPriority) CustomEdit editDeliveryPriority;
	private ProgressBar sProgressBar;
	private OnFormSelectedListener mOnFormSelectedListener;
	private TableRow mUnitTableRow;
	private TableRow mFormTableRow;
	private ArrayAdapter<TableRow> mUnitAdapter;
	private ArrayAdapter<TableRow> mFormAdapter;
	private DataFormatter mDataFormatter;
	/**
	 * Set true by each form selection and false when a form download yields nothing; sendMessage
	 * checks it before building the request.
	 */
	private boolean mOkToSend;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mc_message_send_general, container, false);
		ButterKnife.bind(this, rootView);
		// The progress bar is a static field on McMessageSendActivity, so that activity must set
		// it before this view is created.
		sProgressBar = McMessageSendActivity.sProgressBar;
		Activity parentActivity = getActivity();
		Intent intent = parentActivity.getIntent();
		mDataFormatter = new DataFormatter();
		
		// A unit passed by the caller skips the unit download, and the spinner then holds just
		// that one row.
		if (intent.hasExtra("unit")) {
			mUnitTableRow = (TableRow) intent.getExtras().getSerializable("unit");				
		}
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(parentActivity);
		
		mUnitAdapter = new ArrayAdapter<TableRow>(parentActivity, android.R.layout.simple_spinner_item);
		mUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinUnitNumber.setAdapter(mUnitAdapter);
		spinUnitNumber.setSelection(0, false);
		// Each unit selection starts a form download through UnitSelectedListener.
		spinUnitNumber.setOnItemSelectedListener(new UnitSelectedListener());

		mFormAdapter = new ArrayAdapter<TableRow>(parentActivity, android.R.layout.simple_spinner_item);
		mFormAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFormNumber.setAdapter(mFormAdapter);
		spinFormNumber.setSelection(0, false);
		spinFormNumber.setOnItemSelectedListener(new FormSelectedListener());

		editUserId.setDisplayMode();
		editSendingStatus.setDisplayMode();	
		// The user id comes from default shared preferences under currentUser, or empty if none is
		// stored; user id and sending status are display-only, while delivery priority stays
		// editable and a chosen form may overwrite it.
		editUserId.setText(sharedPref.getString("currentUser", ""));
		editSendingStatus.setText("0");
		editDeliveryPriority.setText("0");
		
		if (mUnitTableRow == null) {
			new GetAvailableTractorsTask().execute();
		}
		else {
			mUnitAdapter.clear();
			mUnitAdapter.add(mUnitTableRow);
		}
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    try {
	        // The host activity must implement OnFormSelectedListener, or attaching fails with a
	        // ClassCastException naming the activity.
	        mOnFormSelectedListener = (OnFormSelectedListener) activity;
	    } 
	    catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnFormSelectedListener");
	    }
	}
	
	/**
	 * Shows a Toast instead of sending until a form has been selected; a null or empty messageText
	 * sends nothing.
	 */
	protected void sendMessage(String messageText) {
		if (!mOkToSend) {
			Toast.makeText(getActivity(), "You must select a unit and form to send.", Toast.LENGTH_SHORT).show();
		} else {
			String requestText = dataToXml(messageText);
			if (messageText != null && !messageText.equals("")) {
				new SendMessageTask().execute(requestText);
			}			
		}
	}

	/**
	 * Builds one self-closing mc_message element from the selected form row (control id, form id,
	 * version), the selected unit's id, the user id and priority fields, the current time via
	 * DataFormatter, and the fixed values O for message type and 0 for sending status. Both
	 * selected rows must be set, which reaching this through the mOkToSend check stands for.
	 */
	private String dataToXml(String text) {
		StringBuilder sb = new StringBuilder("<mc_message ");
		sb.append("mc_control_id=\"" + mFormTableRow.getString("mc_control_id") + "\" ");
		sb.append("mc_unit_no=\"" + mUnitTableRow.getString("id") + "\" ");
		sb.append("mc_user_id=\"" + editUserId.getText() + "\" ");
		sb.append("mc_form_number=\"" + mFormTableRow.getString("id") + "\" ");
		sb.append("mc_form_version_no=\"" + mFormTableRow.getString("version_number") + "\" ");
		sb.append("delivery_priority=\"" + editDeliveryPriority.getText() + "\" ");
		sb.append("message_type=\"O\" ");
		sb.append("message_send_date=\"" + mDataFormatter.dateOutConvert(new Date(), false) + "\" ");
		sb.append("msg_sending_status=\"0\" ");
		// The message text goes through XmlHelper.protectSpecialCharacters before being quoted as
		// an attribute value.
		sb.append("message_text=\"" + XmlHelper.protectSpecialCharacters(text) + "\" ");
		sb.append("/>");
		return sb.toString();
	}

	private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Taken from the activity when the task is created on the UI thread, so the background
		 * request needs no getActivity call.
		 */
		private final Context mContext = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			sProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(String ... params) {
			try {
				String requestText = params[0];
				HttpRequest request = TmsHttpRequest.put(mContext, "/mcmessages",
						requestText);
				// Any status below 400 counts as success, including 3xx; exceptions are logged and
				// reported as failure.
				if (request.code() < 400) {
					return true;
				}
			} catch (Exception e) {
				Log.e(Util.getTag(mContext), "Unable to send MC message", e);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			sProgressBar.setVisibility(View.GONE);
			// The screen is finished only on success and only while the fragment is still attached
			// to an activity.
			if (success && getActivity() != null) {
				getActivity().finish();
			}
		}
	}
	
	private class GetAvailableTractorsTask extends AsyncTask<Void, Void, List<TableRow>> {
		@Override
		protected void onPreExecute() {
			sProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<TableRow> doInBackground(Void ... params) {
			// Stays null when the body is empty or the request or parse throws; onPostExecute then
			// leaves the unit spinner unchanged.
			List<TableRow> units = null;
			try {
				HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
						"/mcmessages/units", null);
				if (!request.isBodyEmpty()) {
					McUnitParser parser = new McUnitParser(McUnitParser.MCUNIT_LIST);
					units = parser.parseDataSet(request.body());
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get tractors for MC message", e);
			}
			return units;
		}
		
		@Override
		protected void onPostExecute(List<TableRow> units) {
			sProgressBar.setVisibility(View.GONE);
			if (units != null) {
				// Clearing first replaces any earlier rows; an empty result still leaves the blank
				// row below.
				mUnitAdapter.clear();
				// blank first entry so no unit is preselected
				mUnitAdapter.add(new TableRow());
				for (TableRow t : units) {
					mUnitAdapter.add(t);
				}
			}
		}
	}
	
	private class UnitSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			mUnitTableRow = (TableRow) parent.getItemAtPosition(pos);
			// When this row's mc_control_id is empty by Util.isEmptyString, GetAvailableFormsTask
			// makes no request and returns null, which clears and disables the form spinner.
			new GetAvailableFormsTask().execute(mUnitTableRow.getString("mc_control_id"));
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}	
	}
	
	private class GetAvailableFormsTask extends AsyncTask<String, Void, List<TableRow>> {
		@Override
		protected void onPreExecute() {
			sProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<TableRow> doInBackground(String ... params) {
			List<TableRow> forms = null;
			try {
				String id = params[0];
				if (!Util.isEmptyString(id)) {
					HashMap<String, String> qParams = new HashMap<String, String>();
					// The unit's mc_control_id is sent as vendorId, and formType O matches the
					// message_type O that dataToXml writes.
					qParams.put("vendorId", id);
					qParams.put("formType", "O");
					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
							"/mcmessages/forms", qParams);
					if (!request.isBodyEmpty()) {
						McFormParser parser = new McFormParser();
						forms = parser.parseDataSet(request.body());
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get MC form list", e);
			}
			return forms;
		}
		
		@Override
		protected void onPostExecute(List<TableRow> forms) {
			sProgressBar.setVisibility(View.GONE);
			// A successful download re-enables the spinner and replaces its rows but leaves
			// mOkToSend as it was; a failed or skipped one empties and disables the spinner and
			// blocks sending.
			if (forms != null) {
				spinFormNumber.setEnabled(true);
				mFormAdapter.clear();
				for (TableRow f : forms) {
					mFormAdapter.add(f);
				}
			} else {
				mFormAdapter.clear();
				spinFormNumber.setEnabled(false);
				mOkToSend = false;
			}
		}
	}
	
	/**
	 * Implemented by the host activity, as onAttach enforces, and called with each form row the
	 * user selects.
	 */
	public interface OnFormSelectedListener {
	    public void onFormSelected(TableRow formTableRow);
	}	
	
	private class FormSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// The chosen row goes to the host activity, and its delivery_priority replaces the
			// priority field only when not empty.
			mFormTableRow = (TableRow) parent.getItemAtPosition(pos);
			mOnFormSelectedListener.onFormSelected(mFormTableRow);
			if (!Util.isEmptyString(mFormTableRow.getString("delivery_priority"))) {
				editDeliveryPriority.setText(mFormTableRow.getString("delivery_priority"));
			}
			mOkToSend = true;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}	
	}
}
