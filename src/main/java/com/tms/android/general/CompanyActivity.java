/*
 * Shows the details of a company passed in the launching intent and turns its address, website and
 * phone into tap targets. onCreate sets the layout, binds the views through ButterKnife, then
 * fills each view from the RowCompany. Without a "company" extra the views keep their layout
 * contents and no listener is set. Tapping the address opens a map at once when the company has a
 * latitude, or otherwise asks for a geocoded position. Tapping the website opens a browser view,
 * tapping the phone opens the dialer, and a stored "lmeVersion" preference decides whether the LTL
 * row stays visible.
 */
package com.tms.android.general;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.GeocodedPosition;
import com.tms.android.lib.models.RowCompany;

public class CompanyActivity extends LmeActivity
{
    /**
     * These fields are package-visible so the binder can assign them, and they stay null until
     * ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.mainLayout)      RelativeLayout  mRelativeLayout;
    @Bind(R.id.companyName)     TextView        tvCompanyName;
    @Bind(R.id.companyAddress)  TextView        tvCompanyAddress;
    @Bind(R.id.companyWebsite)  TextView        tvCompanyWebsite;
    @Bind(R.id.companyPhone)    TextView        tvCompanyPhone;
    @Bind(R.id.companyFax)      TextView        tvCompanyFax;
    @Bind(R.id.companyType)     TextView        tvCompanyType;
    @Bind(R.id.companyIsLtl)    TextView        tvCompanyIsLTL;
    @Bind(R.id.companyScac)     TextView        tvCompanyScac;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company, false);

        // This call must follow setContentView, because the binder looks up every id in the
        // inflated layout and fails on a missing one.
        ButterKnife.bind(this);

        // The preferences are read only for "lmeVersion" below. A missing key defaults to 10, so
        // the LTL row is hidden unless a value of 11 or more is stored. That row is located by the
        // tag on tvCompanyIsLTL, so the layout must give that view a tag or getTag().toString()
        // throws.
        SharedPreferences   prefs   = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing extra yields null and skips all the filling below; an extra of another type
        // fails this cast.
        final RowCompany    company = (RowCompany) getIntent().getSerializableExtra("company");

        if (company != null)
        {
            // If we have a valid company let us assign these items.
            tvCompanyName.setText(company.getString("name"));

            // Make address clickable and process the launch of maps through GeocodedPosition.
            try
            {
                // When building the address throws, the view keeps its layout text, and the error
                // is logged without its details.
                tvCompanyAddress.setText(DataFormatter.formatAddress(company.getString("address1"),
                                                                     company.getString("address2"),
                                                                     company.getString("city"),
                                                                     company.getString("state"),
                                                                     company.getString("zip")));
            }
            catch (Exception ex)
            {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get customer address.");
                tvCompanyAddress.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
            }

            // The color is applied on both paths, so the address looks the same whether or not
            // formatting succeeded.
            tvCompanyAddress.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
            tvCompanyAddress.setOnClickListener(new View.OnClickListener()
            {
                // The listener reads the final company captured in onCreate, so it always uses the
                // row the activity was started with.
                public void onClick(View view)
                {
                    // If we have a latitude, launch the map through GeocodedPosition.
                    if (Util.isEmptyString(company.getLatitude()) == false) {
                        // The activity starts the map: an application context cannot without NEW_TASK.
                        GeocodedPosition.launchMap(CompanyActivity.this, company);
                        // Returning here skips the geocoding request, which is only needed when no
                        // latitude is known.
                        return;
                    }

                    // Otherwise get a geocoded position for the company; the map opens once it arrives.
                    Toast.makeText(getApplicationContext(), "Getting map position...", Toast.LENGTH_SHORT).show();

                    // Any exception from the geocoding call is shown to the user as a toast with
                    // its message instead of ending the click.
                    try { GeocodedPosition.callGeocodeService(CompanyActivity.this, company); }
                    catch (Exception ex) { Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show(); }
                }
            });

            // Make Website clickable.
            tvCompanyWebsite.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
            tvCompanyWebsite.setText(company.getString("website"));
            tvCompanyWebsite.setOnClickListener(new View.OnClickListener()
            {
                // The handler reads the displayed text rather than the company row, so the URI is
                // exactly what was shown on the view.
                public void onClick(View view)
                {
                    // Only handle click for if we actually have a valid address to process.
                    if (Util.isEmptyString(tvCompanyWebsite.getText().toString()) == false)
                    {
                        // Load the website in the default Android web browser.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tvCompanyWebsite.getText().toString()));
                        // If no installed app handles the URI, the activity is not found and the
                        // toast shows the exception's message.
                        try { startActivity(myIntent); }
                        catch (ActivityNotFoundException ex) { Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show(); }
                    }
                }
            });

            // Make the phone number clickable and set the dialer.
            tvCompanyPhone.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
            tvCompanyPhone.setText(company.getString("phone"));
            tvCompanyPhone.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Only handle click for if we actually have a phone number to process.
                    if (Util.isEmptyString(tvCompanyPhone.getText().toString()) == false)
                    {
                        // For example, "555-0100" becomes tel:555-0100. ACTION_DIAL only opens the
                        // dialer with the number filled in and places no call.
                        try { startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvCompanyPhone.getText().toString()))); }
                        catch (ActivityNotFoundException ex) { Toast.makeText(getApplicationContext(), "No phone application found", Toast.LENGTH_SHORT).show(); }
                    }
                }
            });

            tvCompanyFax.setText(company.getString("fax"));
            // The stored type code is shown through its description from RowCompany rather than as
            // the raw value.
            tvCompanyType.setText(RowCompany.getTypeDescription(company.getString("type")));
            // The boolean flag is shown as "Yes" or "No"; the row may still be hidden by the
            // version check below.
            tvCompanyIsLTL.setText(company.getBoolean("isLtl") ? "Yes" : "No");
            tvCompanyScac.setText(company.getString("scac"));

            // Hide the LTL row for LME versions before 11.
            if (prefs.getInt("lmeVersion", 10) < 11)
                LmeUtil.setRowHidden(mRelativeLayout, tvCompanyIsLTL.getTag().toString());
        }
    }
}
