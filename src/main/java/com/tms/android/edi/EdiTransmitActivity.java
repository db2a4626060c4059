/*
 * Runs an EDI batch transmit screen in one of two modes, read from the intent's "mode" extra. In
 * search mode (3, the default) the user picks a partner through a thumb-list activity and types a
 * begin and end batch. The search menu item then fetches matching batches in the background and
 * starts a new instance of this activity in mode 2, passing the rows and the profile id. In mode 2
 * the rows fill a checkable list. The send menu item posts the checked batches' id:customer pairs,
 * shows the reply in a dialog and finishes when OK is tapped.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.parsers.EdiTransmitDataParser;

import java.util.HashMap;
import java.util.List;

public class EdiTransmitActivity extends LmeActivity {

	/**
	 * Shown in TransmitDataAsyncTask.onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog pd;
	/**
	 * Set from the partner picker's result (request 0) and captured when a search task is
	 * constructed.
	 */
	String selectedProfileId;
	Handler uiHandler = new Handler();
	/**
	 * Built only in mode 2, from the intent's row array; the transmit task asks it which positions
	 * are checked.
	 */
	EdiTransmitDataAdapter adapter;
	Intent intent;
	/**
	 * Static, so it holds the mode of the most recently created instance, and it decides which
	 * views show and which menu is inflated.
	 */
	static int MODE;

	final public String functionalArea="E";

	@Bind(R.id.lblEdiTransmitPartnerId) TextView lblPartner;
	@Bind(R.id.lblEdiTransmitBeginBatch) TextView lblEdiTransmitBeginBatch;
	@Bind(R.id.lblEdiTransmitEndBatch) TextView lblEdiTransmitEndBatch;
	@Bind(R.id.editEdiTransmitPartnerId) CustomThumbEdit editPartner;
	@Bind(R.id.editEdiTransmitBeginBatch) CustomEdit editEdiTransmitBeginBatch;
	@Bind(R.id.editEdiTransmitEndBatch) CustomEdit editEdiTransmitEndBatch;
	@Bind(R.id.searchListView) ListView listViewTransmitBatches;
	@Bind(R.id.btnEdiStatusPartnerId) ImageButton btnThumbEdiPartnerId;
	@Bind(R.id.progressBar) ProgressBar pb;

	/**
	 * Compared with STATUS_TYPE to choose the search path; any other value uses the billing path.
	 */
	private String transmitType = new String();

	public static final String BILLING_TYPE = "B";
	public static final String STATUS_TYPE = "S";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edi_transmit,false,functionalArea);

		// Must follow setContentView so the bound views exist in the layout.
		ButterKnife.bind(this);

		intent = getIntent();
		MODE = intent.getIntExtra("mode", 3);
		transmitType = intent.getStringExtra("transmit_type");

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		// Both setup steps rely on the views bound above and on MODE already being read.
		setupComponents();
		setupThumbs();
	}

	private void setupComponents(){
		lblPartner.setBackgroundColor(Color.WHITE);
		lblEdiTransmitBeginBatch.setBackgroundColor(Color.WHITE);
		lblEdiTransmitEndBatch.setBackgroundColor(Color.WHITE);

		// The "edi_adapter" extra is the Object[] of TableRow (or null) that RunSearchAsyncTask
		// puts in the intent.
		if(MODE==2){

			//get the list passed in
			Object[] statusList=(Object[])getIntent().getExtras().getSerializable("edi_adapter");
			adapter= new EdiTransmitDataAdapter(this,statusList);
			listViewTransmitBatches.setAdapter(adapter);
		}

		// In search mode adapter is still null at this point, and enableComponents hides the list
		// anyway.
		listViewTransmitBatches.setAdapter(adapter);

		enableComponents();

	}

	private void enableComponents(){

		// Any mode other than 3 switches to the list view and hides the search fields.
		if(MODE!=3){

			lblPartner.setVisibility(View.GONE);
			lblEdiTransmitBeginBatch.setVisibility(View.GONE);
			lblEdiTransmitEndBatch.setVisibility(View.GONE);
			editPartner.setVisibility(View.GONE);
			editEdiTransmitBeginBatch.setVisibility(View.GONE);
			editEdiTransmitEndBatch.setVisibility(View.GONE);
			listViewTransmitBatches.setVisibility(View.VISIBLE);
			btnThumbEdiPartnerId.setVisibility(View.GONE);

			listViewTransmitBatches.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {

					// This only marks the ListView item; the transmit step reads the batches that
					// the adapter keeps as checked instead.
					listViewTransmitBatches.setSelected(true);
					listViewTransmitBatches.setItemChecked(pos, true);
				}

			});

			listViewTransmitBatches.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
		}else{

			lblPartner.setVisibility(View.VISIBLE);
			lblEdiTransmitBeginBatch.setVisibility(View.VISIBLE);
			lblEdiTransmitEndBatch.setVisibility(View.VISIBLE);
			editPartner.setVisibility(View.VISIBLE);
			editEdiTransmitBeginBatch.setVisibility(View.VISIBLE);
			editEdiTransmitEndBatch.setVisibility(View.VISIBLE);
			listViewTransmitBatches.setVisibility(View.GONE);
			btnThumbEdiPartnerId.setVisibility(View.VISIBLE);

		}
	}

	private void setupThumbs(){

		editPartner.setThumbBox(btnThumbEdiPartnerId);
		editPartner.setThumbKind("EDI_STATUS_PROFILE", "EDI Partner");

		//setup activity
		editPartner.getIntent().setClass(getApplicationContext(), EdiPartnerThumbListActivity.class);

	    editPartner.setButtonOnClickListener(new View.OnClickListener(){

	        public void onClick(View v){


	        	// Request code 0 matches the case in onActivityResult that reads "result" and
	        	// "profile_id".
	        	EdiTransmitActivity.this.startActivityForResult(editPartner.getIntent(), 0);
	        }
	    });

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getMenuInflater();

	    // Mode 2 gets send and cancel; every other mode gets search only.
	    if(MODE==2)
	    	inflater.inflate(R.menu.send_cancel, menu);
	    else
	    	inflater.inflate(R.menu.search_only, menu);

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_search:{

	        	new RunSearchAsyncTask().execute();
	        	break;
	        }

	        case R.id.menu_send:{

	        	new TransmitDataAsyncTask().execute();
	        	break;
	        }
	        case R.id.menu_cancel:{

	        	finish();
	        	break;
	        }
	        default:
	            break;
	    }
	    // Returns true for every item, including ones not handled by the switch.
	    return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// A cancelled pick leaves the previous partner text and profile id unchanged.
		if(resultCode == RESULT_OK){

			switch(requestCode){

				case 0:{

					//text box with partner ID name
					editPartner.setText(data.getStringExtra("result"));
					//set the profile id of the partner
					selectedProfileId = data.getStringExtra("profile_id");

					break;
				}

				default:{

					break;
				}
			}
		}
	}

	class RunSearchAsyncTask extends AsyncTask<Void, Void, List<TableRow>>{


		/**
		 * These initializers run on the UI thread when the task is constructed, so the inputs are
		 * captured before doInBackground starts. A null getText gives "0"; empty text gives "".
		 */
		final String profileId = selectedProfileId;
		final String beginBatch = editEdiTransmitBeginBatch.getText()!=null ? editEdiTransmitBeginBatch.getText().toString() : "0";
		final String endBatch = editEdiTransmitEndBatch.getText()!=null ? editEdiTransmitEndBatch.getText().toString() : "0";

		protected void onPreExecute() {

			pb.setVisibility(View.VISIBLE);
		}

		protected List<TableRow> doInBackground(Void... arg0) {

			List<TableRow> ediList = null;

			HashMap<String, String> parameters = new HashMap<String, String>();

			parameters.put("profileId", profileId);
			parameters.put("beginBatch", beginBatch);
			parameters.put("endBatch", endBatch);

			String url = transmitType.equals(STATUS_TYPE) ? "/ediStatus/getTransmitInfoForDisplay" : "ediBilling/getTransmitInfoForDisplay";

			try{

				HttpRequest statusTransmitRequest = TmsHttpRequest.get(getApplicationContext(), url, parameters);

				// An empty body leaves ediList null.
				if (!statusTransmitRequest.isBodyEmpty()) {

					EdiTransmitDataParser parser = new EdiTransmitDataParser();
					ediList = parser.parseDataSet(statusTransmitRequest.body());

				}
			}catch(Exception e){

				// After a failure null is returned, so the mode-2 screen still opens, with an
				// empty list.
				Log.e(Util.getTag(getApplicationContext()),"Unable to load batches for transmission", e);
			}

			return ediList;
		}

	    protected void onPostExecute(List<TableRow> ediList) {

	    	pb.setVisibility(View.GONE);

	    	Intent statusIntent=new Intent();
	    	// Mode 2 and the profile id are forwarded; the transmit task reads the id back as
	    	// "edi_profile_id".
	    	statusIntent.putExtra("mode", 2);
	    	statusIntent.setClass(getApplicationContext(),EdiTransmitActivity.class);
	    	// an empty response leaves the list null; the adapter accepts a null array
	    	statusIntent.putExtra("edi_adapter",ediList!=null ? ediList.toArray() : null);
	    	statusIntent.putExtra("edi_profile_id", profileId);

			// Starts a new instance, leaving this search screen in the back stack.
			startActivity(statusIntent);

	    }
	}

	class TransmitDataAsyncTask extends AsyncTask<Void, Void, String>{

		// Built on the UI thread from the adapter's checked batches, not from the row views, which
		// are only the rows on screen.
		final StringBuffer batchInfo=new StringBuffer();

		protected void onPreExecute() {

			String profileId=getIntent().getExtras().getString("edi_profile_id");
			batchInfo.append("profileId="+profileId);

			// Example: with five rows where positions 1 and 3 are checked, batchInfo becomes
			// "profileId=P&batchInfo=<id1>:<cust1>&batchInfo=<id3>:<cust3>".
			for(int i = 0; i<listViewTransmitBatches.getCount(); i++){

				if(adapter.isChecked(i)){

					TableRow batch = (TableRow) listViewTransmitBatches.getItemAtPosition(i);
					batchInfo.append("&batchInfo="+batch.get("id")+":"+batch.getString("customer_id"));
				}
			}

			pb.setVisibility(View.VISIBLE);
			// The dialog is indeterminate because the request gives no progress.
			pd=ProgressDialog.show(EdiTransmitActivity.this,"","Transmitting batches", true);
		}

		protected String doInBackground(Void... arg0) {

			// pooled worker threads may already have a looper
			if(Looper.myLooper()==null)
				Looper.prepare();

			String returnValue=new String();

			try{

				// The query string is appended to the path and no parameter map is passed. The
				// status transmit path is used whatever transmitType holds.
				HttpRequest statusTransmitRequest = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/transmitBatches?"+batchInfo.toString(), null);

				if (!statusTransmitRequest.isBodyEmpty()) {

					final String result = statusTransmitRequest.body();
					returnValue=result;
					// The alert is posted through toastHandler because doInBackground runs off the
					// UI thread. Tapping OK finishes the activity. An empty body shows no alert
					// and returns "".
					toastHandler.postDelayed(new Runnable() {

						public void run() {

							new AlertDialog.Builder(EdiTransmitActivity.this)
							.setMessage(result)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.show();

						}
					}, 100);

				}


			}catch(Exception e){

				// Any failure is logged and shown to the user, and an empty string is returned.
				Log.e(Util.getTag(getApplicationContext()),"Unable send batches for retransmission", e);
				// Posted immediately, and its OK button only dismisses the alert, so the activity
				// stays open.
				toastHandler.post(new Runnable() {

					public void run() {

						new AlertDialog.Builder(EdiTransmitActivity.this)
						.setMessage("Unable to send batches")
						.setPositiveButton(android.R.string.ok, null)
						.show();
					}
				});
			}

			return returnValue;

		}

	    protected void onPostExecute(String result) {

	    	pb.setVisibility(View.GONE);
			// Runs after both outcomes; the result and error alerts are shown separately through
			// the handler.
			pd.dismiss();
	    }
	}

	class DissmissProgressRunnable implements Runnable {

		public void run() {

			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted from
	 * the background task run on the UI thread.
	 */
	private Handler toastHandler=new Handler();

}
