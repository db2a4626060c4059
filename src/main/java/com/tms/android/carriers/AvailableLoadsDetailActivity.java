/*
 * Shows the details of one available load, passed in as a serialized TableRow, and lets the
 * carrier user open a map of the route or email the load's contact. onCreate sets the layout,
 * binds the text views, reads the row from the intent's EXTRA_TEXT extra and fills the views
 * through setValues; every later step reads that row. The options menu offers a map entry and an
 * email entry. The map entry is hidden when the Google Maps app is not installed, and when chosen
 * it checks Google Play services before starting AvailableLoadsDetailMapActivity with both
 * endpoints' coordinates. The email entry opens a mail chooser addressed to the load's user or,
 * when the load has no email, shows an error naming the broker company.
 */
package com.tms.android.carriers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.RowCompany;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

public class AvailableLoadsDetailActivity extends LmeActivity
{
	/**
	 * Request code passed to the Play services error dialog when services are missing or out of
	 * date.
	 */
	private static final int PLAY_SERVICES_REQUEST = 1;

	/**
	 * Set once in onCreate from the intent and read by setValues, startMap and startEmail; it is
	 * null until then.
	 */
	private TableRow mRowAvailableLoad;

	public final String functionalArea = "D";

	/**
	 * These fields are assigned directly by the generated view binder during ButterKnife.bind, so
	 * they must stay non-private.
	 */
	@Bind(R.id.shipLocation)
	TextView mTVShipLoc;
	@Bind(R.id.shipDate)
	TextView mTVShipDate;
	@Bind(R.id.destLocation)
	TextView mTVDestLoc;
	@Bind(R.id.destDate)
	TextView mTVDestDate;
	@Bind(R.id.addlPickups)
	TextView mTVAddlPickups;
	@Bind(R.id.addlDel)
	TextView mTVAddlDeliveries;
	@Bind(R.id.trailerType)
	TextView mTVTrailerType;
	@Bind(R.id.trailerLength)
	TextView mTVTrailerLength;
	@Bind(R.id.rate)
	TextView mTVRate;
	@Bind(R.id.contactName)
	TextView mTVContactName;
	@Bind(R.id.contactPhone)
	TextView mTVContactPhone;
	@Bind(R.id.contactEmail)
	TextView mTVContactEmail;
	@Bind(R.id.comments)
	TextView mTVComments;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_loads_detail, Boolean.FALSE, "D");
		// Must come after setContentView, because binding looks the views up in the layout that
		// was just set.
		ButterKnife.bind(this);

		// The caller must put the row under Intent.EXTRA_TEXT; if it is absent the row is null,
		// and the title and setValues calls below throw.
		mRowAvailableLoad = (TableRow)getIntent().getSerializableExtra(Intent.EXTRA_TEXT);

		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle("Available Order " + mRowAvailableLoad.getString("orders_id"));

		setValues();
	}

	private void setValues()
	{
		// City and state pairs, the trailer type id and description, and the two comments are each
		// joined through formatted string resources rather than concatenated in code.
		mTVShipLoc.setText(getString(R.string.comma_separator, mRowAvailableLoad.getString("origin_city_name"), mRowAvailableLoad.getString("origin_state")));
		mTVShipDate.setText(mRowAvailableLoad.getDateTimeAsString("origin_date"));
		mTVDestLoc.setText(getString(R.string.comma_separator, mRowAvailableLoad.getString("dest_city_name"), mRowAvailableLoad.getString("dest_state")));
		mTVDestDate.setText(mRowAvailableLoad.getDateTimeAsString("dest_date"));
		mTVAddlPickups.setText(mRowAvailableLoad.getString("pickups"));
		mTVAddlDeliveries.setText(mRowAvailableLoad.getString("deliveries"));
		mTVTrailerType.setText(getString(R.string.colon_seperator, mRowAvailableLoad.getString("type_id"), mRowAvailableLoad.getString("type_descr")));
		mTVTrailerLength.setText(mRowAvailableLoad.getString("trailer_length"));
		// getCurrency is called twice; when it returns null, a new Currency supplies the display
		// text, so the rate view always gets some value.
		mTVRate.setText(mRowAvailableLoad.getCurrency("override_pay_amt") != null ? mRowAvailableLoad.getCurrency("override_pay_amt").getDisplayAmount() : new Currency().getDisplayAmount());
		mTVContactName.setText(mRowAvailableLoad.getString("users_name"));
		mTVContactPhone.setText(mRowAvailableLoad.getString("users_phone"));
		mTVContactEmail.setText(mRowAvailableLoad.getString("users_email"));
		mTVComments.setText(getString(R.string.newline_seperator, mRowAvailableLoad.getString("comment1"), mRowAvailableLoad.getString("comment2")));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// The Maps app is detected by asking the package manager for its application info; any
		// exception, such as the package not being found, hides the whole map menu group.
		getMenuInflater().inflate(R.menu.map_and_email, menu);
		try { getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0); }
		catch(Exception e) { menu.setGroupVisible(R.id.menuGroup_map_button, false); }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_show_on_map:
				// If Play services are not usable, the library's error dialog is shown with
				// PLAY_SERVICES_REQUEST and the map is not opened; a failure while showing the
				// dialog is only logged.
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
				if (resultCode != ConnectionResult.SUCCESS)
				{
					try { GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_REQUEST).show(); }
					catch (Exception ex) { Log.d(Util.getTag(getApplicationContext()), ex.getMessage()); }
				}
				else
					startMap();
				break;
			case R.id.menu_send_email:
				startEmail();
				break;
		}
		// Every item, including ids not handled by the switch, is reported as consumed.
		return true;
	}

	/**
	 * Sends the shipper and consignee coordinates to the map activity, with each longitude negated
	 * and latitudes unchanged; for example, a stored longitude of 96.75 is sent as -96.75.
	 * movement_id goes along under the key moveID.
	 */
	private void startMap()
	{
		Intent i = new Intent();
		i.setClass(getApplicationContext(), AvailableLoadsDetailMapActivity.class);
		i.putExtra("shipperLat", mRowAvailableLoad.getDouble("latitude"));
		i.putExtra("shipperLong", mRowAvailableLoad.getDouble("longitude") * -1);
		i.putExtra("consigneeLat", mRowAvailableLoad.getDouble("dest_latitude"));
		i.putExtra("consigneeLong", mRowAvailableLoad.getDouble("dest_longitude") * -1);
		i.putExtra("moveID", mRowAvailableLoad.getString("movement_id"));
		Log.d(Util.getTag(getApplicationContext()),
				"shipperLat:" + mRowAvailableLoad.getDouble("latitude") + ", " +
				"shipperLong:" + mRowAvailableLoad.getDouble("longitude") * -1 + ", " +
				"consigneeLat:" + mRowAvailableLoad.getDouble("dest_latitude") + ", " +
				"consigneeLong:" + mRowAvailableLoad.getDouble("dest_longitude") * -1 + ".");
		startActivity(i);
	}

	/**
	 * With a non-empty users_email, builds a mailto SENDTO intent whose subject and body name the
	 * order and the current user, then opens a chooser; otherwise it shows an error dialog
	 * pointing the user to the broker company.
	 */
	private void startEmail()
	{
		String usersEmail = mRowAvailableLoad.getString("users_email");
		if (usersEmail != null && !usersEmail.isEmpty())
		{
			String emailTo = usersEmail;
			// The current user is read without a null check, so a signed-in user is a precondition
			// of the email path.
			RowUsers currentUser = RowUsers.getCurrentUser();

			String emailSubject = "Carrier " + currentUser.getString("company_name") + " is interested in an available order";
			String emailBody = "Available Order ID: " + mRowAvailableLoad.getString("orders_id") + "\n\n" +
							   "Carrier ID: " + currentUser.getString("company_name") + "\n" +
							   "Carrier User ID: " + currentUser.getId() + "\n" +
							   "Carrier User Name: " + currentUser.getString("name") + "\n\n" +
							   "Additional info: \n\n";

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

			// An ActivityNotFoundException while starting the chooser becomes a short toast
			// instead of ending the activity.
			try { startActivity(Intent.createChooser(emailIntent, "Send email...")); }
			catch (ActivityNotFoundException e) { Toast.makeText(getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show(); }
		}
		else
		{
			RowCompany currentCompany = Util.getCurrentCompany(ContextWrapper.META);
			String phoneNumber = currentCompany.getString("phone_number");
			// An empty phone number is replaced with placeholder text so the parentheses in the
			// dialog are not left empty; the value must be non-null for this check.
			if (phoneNumber.isEmpty())
				phoneNumber = "No phone number on file";

			Util.showDialogError(this, "No Operations User was assigned to this order as an email contact. \n\nPlease contact your broker at " + currentCompany.getString("name") + " (" + phoneNumber + ") to request this load.");
		}
	}
}
