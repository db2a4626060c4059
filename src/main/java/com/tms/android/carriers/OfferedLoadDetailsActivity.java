package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCarrierOffer;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.GenericListParser;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomThumbEdit;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class OfferedLoadDetailsActivity extends LmeActivity {
 	@Bind(R.id.shipperLocation)			TextView			mTVShipperLoc;
	@Bind(R.id.shipperSched)			TextView			mTVShipperSched;
	@Bind(R.id.consigneeLocation)		TextView			mTVConsigneeLoc;
	@Bind(R.id.consigneeSched)			TextView			mTVConsigneeSced;
	@Bind(R.id.commodity)				TextView			mTVCommodity;
	@Bind(R.id.equipment)				TextView			mTVEquipment;
	@Bind(R.id.distance)				TextView			mTVDistance;
	@Bind(R.id.ltl)						TextView			mTVLTL;
	@Bind(R.id.weight)					TextView			mTVWeight;
	@Bind(R.id.rate)					TextView			mTVRate;
	@Bind(R.id.contactName)				TextView			mTVContactName;
	@Bind(R.id.contactEmail)			TextView			mTVContactEmail;
	@Bind(R.id.comments)				TextView			mTVComments;

	@Bind(R.id.carrierDriver)			CustomThumbEdit		mCarrierDriver;
	@Bind(R.id.carrierDriverThumb)		ImageButton			mCarrierDriverThumb;

	public final String functionalArea = "D";

	private RowCarrierOffer	mRowCarrierOffer;
	private TableRow	mRowCarrierDriver;
	private Handler     mUiHandler;

	private static final int REQUEST_CARRIER_DRIVER = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_offered_loads, false, "D");
		ButterKnife.bind(this);

		mRowCarrierOffer = (RowCarrierOffer)getIntent().getSerializableExtra(Intent.EXTRA_TEXT);
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(mRowCarrierOffer.getString("order_id"));
		setValues();
		setupThumbs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater m = getMenuInflater();
		m.inflate(R.menu.menu_offer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_make_offer:
				makeOffer();
				break;
			case R.id.menu_accept:
				// Legal terms, then confirmation terms, then the accept request
				new GetLegalTermsTask().execute();
				break;
			case R.id.menu_decline:
				AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.McLeod_Dialogs);
				builder.setMessage("About to decline this offer. Are you sure?");
				builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						new DeclineOfferTask().execute();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton( "No", null );
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void makeOffer() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.McLeod_Dialogs);
		final CustomCurrencyEdit newOffer = new CustomCurrencyEdit(this);

		alert.setMessage("Enter Your Offer:");
		alert.setTitle("Make an Offer");
		alert.setView(newOffer);

		alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String offer_str = newOffer.getText().toString();
				BigDecimal offerDecimal = null;
				try {
					offerDecimal =  new BigDecimal(offer_str);
				} catch (Exception ex) {
					Log.e(Util.getTag(), "Unable to format ["+offer_str+"] to BigDecimal", ex);
					offer_str = "";
				}

				if(Util.isEmptyString(offer_str)) {
					Toast.makeText(OfferedLoadDetailsActivity.this,
							"A numeric offer amount is required to submit an offer.", Toast.LENGTH_LONG).show();
				} else {
					new MakeOfferTask().execute(offerDecimal);
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});

		alert.show();
	}

	private void setValues() {
		mTVShipperLoc.setText(mRowCarrierOffer.getShipper().getCityStateZip());
		mTVShipperSched.setText(mRowCarrierOffer.getShipper().getDateTimeAsString("sched_arrive_early"));
		mTVConsigneeLoc.setText(mRowCarrierOffer.getConsignee().getCityStateZip());
		mTVConsigneeSced.setText(mRowCarrierOffer.getConsignee().getDateTimeAsString("sched_arrive_early"));
		mTVCommodity.setText(mRowCarrierOffer.getOrder().getCommodityCodeAndDescription());
		mTVEquipment.setText((mRowCarrierOffer.getOrder().getEquipmentTypeAndDescription()));
		mTVDistance.setText(mRowCarrierOffer.getOrder().getDistanceDescriptionString());
		mTVLTL.setText(Util.getBooleanStringFromValue(mRowCarrierOffer.getOrder().getString("ltl")));
		mTVWeight.setText(mRowCarrierOffer.getOrder().getWeightDescriptionString());
		mTVRate.setText(mRowCarrierOffer.getCurrency("amount").getDisplayAmount());
		if(mRowCarrierOffer.getOrder().getOperationsUser() != null) {
			mTVContactName.setText(mRowCarrierOffer.getOrder().getOperationsUser().getString("name"));
			mTVContactEmail.setText(mRowCarrierOffer.getOrder().getOperationsUser().getString("email_address"));
		}
		mTVComments.setText(mRowCarrierOffer.getString("comments"));
	}

	private void setupThumbs()
	{
		mCarrierDriver.setThumbBox(mCarrierDriverThumb);
		mCarrierDriver.setThumbKind("CARRIER_DRIVER", "Carrier Driver");
		mCarrierDriver.setButtonOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = mCarrierDriver.getIntent();
						String[] searchField = new String[2];
						searchField[0] = "carrier_id";
						searchField[1] = RowUsers.getCurrentUser().getTypeMasterCode();
						i.putExtra("param", searchField);
						startActivityForResult(i, REQUEST_CARRIER_DRIVER);
					}
				}
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case REQUEST_CARRIER_DRIVER:
				new GetCarrierDriverTask().execute(data.getStringExtra("result"));
				break;
			default:
				break;
		}
	}

	class GetCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog mProgressDialog;
		private String mDriverName;
		private List<TableRow> mCarrierDrivers;

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(OfferedLoadDetailsActivity.this,
					"", "Getting carrier driver...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			this.mDriverName = params[0];

			HashMap<String, String> qParams = new HashMap<>();
			qParams.put("carrier_id", RowUsers.getCurrentUser().getTypeMasterCode());
			try {
				qParams.put("driver_name", URLEncoder.encode(this.mDriverName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				qParams.put("driver_name", this.mDriverName);
			}

			String uri = "/carrierDriver/search";
			String body = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, uri, qParams, null, null);
			Boolean result;
			if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
				GenericListParser parser = new GenericListParser("carrier_driver");
				this.mCarrierDrivers = parser.parseDataSet(body);
				result = true;
			} else {
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			this.mProgressDialog.dismiss();

			if (isSuccess && this.mCarrierDrivers.size() > 0) {
				mRowCarrierDriver = this.mCarrierDrivers.get(0);
				Log.d(Util.getTag(getApplicationContext()), "mRowCarrierDriver FOUND: id=["+ String.valueOf(mRowCarrierDriver) +"]");
				mCarrierDriver.setText(mRowCarrierDriver.getString("driver_name"));
			} else {
				mRowCarrierDriver = null;
				mCarrierDriver.setText("");
				Log.e(Util.getTag(getApplicationContext()), "Unable to get carrier driver for ["+ this.mDriverName +"]");
				Toast.makeText(getApplicationContext(), "Unable to retrieve carrier driver, name='"+ this.mDriverName +"'",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private class MakeOfferTask extends AsyncTask<BigDecimal, Void, Boolean> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(OfferedLoadDetailsActivity.this,
					"", "Submitting new offer amount...");
		}

		@Override
		protected Boolean doInBackground(BigDecimal... params) {
			try{
				HashMap<String, String> qParams = new HashMap<>();
				qParams.put("newAmount", params[0].toString());

				String uri = "/carrierOffers/" + URLEncoder.encode(mRowCarrierOffer.getString("id"), "UTF-8") + "/counter";
				HttpRequest request = TmsHttpRequest.post(getApplicationContext(), uri, qParams, null);

				 if (request.code() < 400) {
					 return true;
				 }
			} catch (Exception ex) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to submit new offer amount."+ ex.getMessage());
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			this.mProgressDialog.dismiss();
			if (isSuccess) {
				Toast.makeText(getApplicationContext(), "New offer amount submitted.", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Unable to submit new offer amount.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class DeclineOfferTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(OfferedLoadDetailsActivity.this,
					"", "Declining offer...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String uri = "/carrierOffers/" + URLEncoder.encode(mRowCarrierOffer.getString("id"), "UTF-8") + "/decline";
				HttpRequest request = TmsHttpRequest.put(getApplicationContext(), uri, null);

				if (request.code() < 400) {
					return true;
				}
			} catch (Exception ex) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to decline offer. "+ ex.getMessage());
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			this.mProgressDialog.dismiss();
			if (isSuccess) {
				Toast.makeText(getApplicationContext(), "Offer declined.", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Unable to decline offer.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class AcceptOfferTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(OfferedLoadDetailsActivity.this,
					"", "Accepting offer...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HashMap<String, String> qParams = new HashMap<>();
				if (null != mRowCarrierDriver)
					qParams.put("driver", mRowCarrierDriver.getString("id"));
				else
					qParams = null;
				String uri = "/carrierOffers/" + URLEncoder.encode(mRowCarrierOffer.getString("id"), "UTF-8") + "/accept/";
				HttpRequest request = TmsHttpRequest.put(getApplicationContext(), uri, qParams, null);
				Log.d(Util.getTag(), "AcceptOfferTask: HTTP "+ request.code() +" "+ request.message());
				if (request.code() < 400) {
					return true;
				}
			} catch (Exception ex) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to accept offer. "+ ex.getMessage());
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			this.mProgressDialog.dismiss();
			if (isSuccess) {
				Toast.makeText(getApplicationContext(), "Offer accepted.", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Unable to accept offer.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GetConfirmationTermsTask extends AsyncTask<Void, Void, Uri> {
		private ProgressDialog mProgressDialog;
		private String mErrorMessage;

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(OfferedLoadDetailsActivity.this,
					"", "Checking for confirmation terms...");
		}

		private boolean mFailed;

		@Override
		protected Uri doInBackground(Void... params) {
			Uri uri = null;
			try {
				String offerUri = "/carrierOffers/"
							+ URLEncoder.encode(mRowCarrierOffer.getString("id"), "UTF-8")
							+ "/confTerms";

				uri = TmsHttpRequest.getFileToUri(getApplicationContext(), offerUri, null, "pdf");
			} catch (Exception ex) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to get order offer terms. "+ ex.getMessage());
				mErrorMessage = ex.getMessage();
				// Offers without terms also end here (a 404 gives no file); only an unreachable
				// server is a failed download.
				mFailed = ex.getCause() instanceof HttpRequest.HttpRequestException;
			}

			return uri;
		}

		@Override
		protected void onPostExecute(Uri path) {
			this.mProgressDialog.dismiss();
			if (mFailed) {
				Toast.makeText(OfferedLoadDetailsActivity.this,
						"Unable to get order offer confirmation terms. "+ mErrorMessage, Toast.LENGTH_SHORT).show();
				return;
			}

			if (path != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					startActivity(intent);
				} catch(ActivityNotFoundException e) {
					Toast.makeText(OfferedLoadDetailsActivity.this,
							"Unable to find pdf reader. Please install one from the marketplace.",
							Toast.LENGTH_SHORT).show();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(OfferedLoadDetailsActivity.this,R.style.McLeod_Dialogs);
				builder.setMessage("I accept the confirmation agreement.");
				builder.setPositiveButton( "I Accept", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						new AcceptOfferTask().execute();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton( "Cancel", null );
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Log.d(Util.getTag(getApplicationContext()), "No confirmation terms found. Accepting offer...");
				new AcceptOfferTask().execute();
			}
		}
	}

	private class GetLegalTermsTask extends AsyncTask<Void, Void, Uri> {
		private ProgressDialog mProgressDialog;
		private String mErrorMessage;

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(OfferedLoadDetailsActivity.this,
					"", "Checking for legal terms...");
		}

		private boolean mFailed;

		@Override
		protected Uri doInBackground(Void... params) {
			Uri uri = null;
			try {
				String offerUri = "/carrierOffers/"
							+ URLEncoder.encode(mRowCarrierOffer.getString("id"), "UTF-8")
							+ "/legalTerms";

				uri = TmsHttpRequest.getFileToUri(getApplicationContext(), offerUri, null, "pdf");
			} catch (Exception ex) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to get order offer legal terms. "+ ex.getMessage());
				mErrorMessage = ex.getMessage();
				// Offers without terms also end here (a 404 gives no file); only an unreachable
				// server is a failed download.
				mFailed = ex.getCause() instanceof HttpRequest.HttpRequestException;
			}
			
			return uri;
		}

		@Override
		protected void onPostExecute(Uri path) {
			this.mProgressDialog.dismiss();

			if (mFailed) {
				Toast.makeText(OfferedLoadDetailsActivity.this,
						"Unable to get order offer legal terms. "+ mErrorMessage, Toast.LENGTH_SHORT).show();
				return;
			}

			if(path != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					startActivity(intent);
				} catch(ActivityNotFoundException e) {
					Toast.makeText(OfferedLoadDetailsActivity.this,
							"Unable to find pdf reader. Please install one from the marketplace.",
							Toast.LENGTH_SHORT).show();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(OfferedLoadDetailsActivity.this,R.style.McLeod_Dialogs);
				builder.setMessage("I accept the legal terms.");
				builder.setPositiveButton( "I Accept", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						new GetConfirmationTermsTask().execute();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton( "Cancel", null );
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Log.d(Util.getTag(getApplicationContext()), "No legal terms found. Checking for confirmation terms...");
				new GetConfirmationTermsTask().execute();
			}
		}
	}

}
