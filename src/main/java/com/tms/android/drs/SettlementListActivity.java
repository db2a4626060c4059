/*
 * Loads a driver's settlements and shows them in a list with a header giving the row count and the
 * summed pay. With a check number it asks the history endpoint for that check. Otherwise it asks
 * for rows since a start date a set number of days back. Pending deductions parsed from the same
 * response are appended after the settlement rows, and the adapter draws both kinds from one
 * shared mSettlements list. That list is written in the background and read on the UI thread only
 * after the task finishes. In check-number mode, permitted users can also download a
 * paid-settlement PDF and open it in a viewer.
 */
package com.tms.android.drs;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.GenericListParser;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists settlements and pending deductions, optionally for a single check number.
 */
public class SettlementListActivity extends LmeDriverActivity
{
	/**
	 * Holds settlement rows followed by pending-deduction rows. Stays null if the fetch or the
	 * first parse fails before assignment.
	 */
	private List<TableRow> mSettlements;
	
	/**
	 * Starts as an empty adapter and is replaced, not refreshed, after a successful fetch.
	 */
	SettlementAdapter adapter;
	TextView header;
    TextView footer;
    ListView listView;
    
    /**
     * Set only from the "checkNumber" extra. A non-empty value switches the fetch to history and
     * is the only parameter sent with the report.
     */
    private String mCheckNumber;

    /**
     * Extra request parameters from the "params" extra. They are copied in after the defaults, so
     * a matching key overrides checkNumber or startDate.
     */
    HashMap<String, String> paramsHash;

    /**
     * Read by onCreateOptionsMenu to decide whether the report item stays visible.
     */
    private boolean mIsAllowedReport;

    private static final String functionalArea = "C";

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_icon_only, menu);

        // Hides the report item unless the activity was opened with a check number and the user
        // may run the report. The item is found by id because its position in the menu isn't
        // fixed.
        if (!getIntent().hasExtra("checkNumber") || !mIsAllowedReport)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                switch (menu.getItem(i).getItemId())
                {
                    case R.id.menu_report_send:
                        menu.getItem(i).setVisible(false);
                        break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        if (item.getItemId() == R.id.menu_report_send)
        {
            // The download runs off the UI thread, and returning true marks the item as handled.
            new RunReportTask().execute();

            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView( R.layout.settlement_list_with_progress, false, functionalArea );
    	
        ButterKnife.bind(this);

        // Only check-number mode changes the title.
        if( getIntent().hasExtra("checkNumber") )
        {
        	mCheckNumber = getIntent().getStringExtra("checkNumber");
        	Log.d(Util.getTag(), "SettlementListActivity: found checkNumber extra: [" + mCheckNumber + "]");
            setTitle("Settlements");
        }

        // Users whose web user type is "R" get no navigation drawer.
        if (RowUsers.getCurrentUser().getWebUserType().equals("R"))
        {
            showNavigationDrawer(false);
        }

        if (getIntent().hasExtra("params"))
        {
        	// The extra must hold a HashMap of strings for this cast to succeed.
        	paramsHash = (HashMap<String, String>)getIntent().getSerializableExtra("params");
        	Log.d(Util.getTag(), "SettlementListActivity: found params extra: [" + paramsHash + "]");
        }

        header = (TextView)findViewById(R.id.tvHeader);
        footer = (TextView)findViewById(R.id.tvFooter);
        listView = (ListView)findViewById(R.id.listView);

        // A null list gives a count of 0, so the list stays empty until data arrives.
        adapter = new SettlementAdapter(SettlementListActivity.this, null);
        listView.setAdapter(adapter);

        // False when META is absent, which keeps the report item hidden.
        mIsAllowedReport = ContextWrapper.META != null && ContextWrapper.META.isScreenAllowed( "com.tms.client.loadmaster.drs.ParamPaidSettlement" );

    	// Started last because doInBackground reads mCheckNumber and paramsHash, which are set
    	// above.
    	new GetSettlementsTask().execute();
    }
    
    @SuppressLint("StaticFieldLeak")
    private class GetSettlementsTask extends AsyncTask<Void, Void, Integer>
    {
    	@Override
    	protected void onPreExecute()
    	{
            mProgressBar.setVisibility( View.VISIBLE );
    	}

    	@Override
    	protected Integer doInBackground(Void... params)
    	{
    		// Defaults to 400, and onPostExecute treats any value of 400 or more as failure.
    		int code = 400;
    		HttpRequest resp = null;
    		boolean isHistory = false;
    		
    		if( ! Util.isEmptyString(mCheckNumber) )
    			isHistory = true;
    		
    		HashMap<String, String> reqParams = new HashMap<String, String>();
    		
    		if( isHistory )
    		{
    			reqParams.put("checkNumber", mCheckNumber);
    		}
    		else
    		{
        		// The look-back in days comes from the current user's default_search and falls
        		// back to "30" when the user, the value or META is missing.
        		RowUsers curUser = ContextWrapper.META != null ? (RowUsers)ContextWrapper.META.getChildRows().get("currentUser") : null;
        		String defaultSearch = null;
        		if( curUser != null )
        			defaultSearch = curUser.getString("default_search");
        		
        		if( defaultSearch == null || defaultSearch.isEmpty() )
        			defaultSearch = "30";
        		
        		Log.d(Util.getTag(), "GetSettlementsTask: using defaultsearch days value of [" + defaultSearch + "]");
        		Calendar cal = Calendar.getInstance();
        		// For example, "30" moves the start date back 30 days from now, and that date is
        		// sent as startDate.
        		cal.add(Calendar.DAY_OF_MONTH, -Integer.valueOf(defaultSearch));
        		Date dateDefault = cal.getTime();
        		
        		Log.d(Util.getTag(), "GetSettlementsTask: using startDate of " + DataFormatter.DATETIME_SEND_FORMATTER.format(dateDefault));
        		
        		reqParams.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(dateDefault));
    		}
    		
    		if( paramsHash != null && ! paramsHash.isEmpty() )
    		{
    			Log.d(Util.getTag(), "GetSettlementsTask: using paramsHash...");
        		for( Map.Entry<String, String> entry : paramsHash.entrySet() )
        		{        			
        			String key = entry.getKey();
        			String value = entry.getValue();
        			Log.d(Util.getTag(), "GetSettlementsTask: param [" + key + "]: [" + value + "]");

        			reqParams.put(key, value);
        		}    			
    		}

    		try
    		{
    			resp = TmsHttpRequest.get( getApplicationContext(), isHistory ? "/settlements/history" : "/settlements", reqParams );
    			code = resp.code();

    			// Parsing happens only for a non-empty body with a code below 400. Otherwise
    			// mSettlements keeps its previous value.
    			if( ! resp.isBodyEmpty() && code < 400)
    			{
	    			try
	    			{
	                	GenericListParser parser = new GenericListParser("row");
	                	String body = resp.body();
	                	// History responses are read under "drs_settle_hist" and current ones
	                	// under "settlement". The result replaces the list.
	                	mSettlements = parser.parseDataSet(body, isHistory ? "drs_settle_hist" : "settlement");

	                	// parse the deductions and append
	                	GenericListParser parser2 = new GenericListParser("drs_pending_deduct");
	                	// The same body is parsed again for deduction rows, which land after every
	                	// settlement row. If parsing throws, the error is only logged, and the
	                	// code is still below 400, so the list shows whatever mSettlements holds.
	                	mSettlements.addAll( parser2.parseDataSet(body) );
	    			}
	                catch( Exception pe )
	                {
	                	Log.e(Util.getTag(), "Unable to parse XML for pending deductions", pe);
	                }    			
    			}
    		}
    		catch( Exception e )
    		{
    			Log.e(Util.getTag(), "Unable to get settlement/history", e);
    			// Forces the failure path in onPostExecute even if a response code was read.
    			code = 400;
    		}
    		
    		return code;
    	}

    	@Override
    	protected void onPostExecute(Integer result)
    	{
    		mProgressBar.setVisibility( View.GONE );

    		// On failure only the progress bar changes. The empty adapter and the hidden header
    		// stay as they are.
    		if( result < 400 )
    		{
                adapter = new SettlementAdapter(SettlementListActivity.this, mSettlements);

                listView.setAdapter(adapter);
                
                // Runs after the adapter swap, using the same list the adapter shows.
                fillHeader();
    		}
    	}
    }
        
    private void fillHeader()
    {
    	// Null when no successful parse has happened.
    	if( mSettlements == null )
    	{
    		Log.d(Util.getTag(), "fillHeader: null passed for settlements; leaving header untouched");

    	}
    	else
    	{
	    	int numSettlements = mSettlements.size();	    	
	    	double totalAmount = 0;
	    	
	    	for( TableRow row : mSettlements )
	    	{
	    		// A row with record type "S" in any case, or an empty type, adds __total_pay. Any
	    		// other type adds __other_pay. For example, settlement pay "100.50" and "200" plus
	    		// deduction pay "-25" give a total of 275.50 over 3 rows.
	    		if( row.getString("__record_type").equalsIgnoreCase("S") || row.getString("__record_type").isEmpty() )
	    		{
	    			// settlement total
	    			totalAmount += Double.parseDouble(row.getString("__total_pay"));
	    			// Visibility is reset for each row, so the footer ends up matching the last
	    			// row only: visible when that row is not a settlement.
	    			footer.setVisibility( View.GONE );
	    		}
	    		else
	    		{
	    			// must be deduction
	    			totalAmount += Double.parseDouble(row.getString("__other_pay"));
	    			footer.setVisibility( View.VISIBLE );
	    		}
	    		
	    	}
	    	
	    	// The count includes deduction rows, because it is the full list size.
	    	header.setText( Integer.toString(numSettlements) + " SETTLEMENTS TOTAL: " + new DataFormatter().currencyFormat(new BigDecimal(totalAmount)) );
	    	header.setVisibility( View.VISIBLE );
    	}
    }

    static class SettlementAdapter extends BaseAdapter
    {
        List<TableRow> settlements;
        Context context;
 
        public SettlementAdapter(Context context, List<TableRow> settlements)
        {
            this.context = context;
            this.settlements = settlements;
        }

        @Override
        public int getCount()
        {
        	// Guards the null list used before the first successful fetch.
        	return settlements != null ? settlements.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Only called for positions below getCount, so the list isn't null here.
            return settlements.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled row views carry their holder in the tag, so inflation and binding happen
            // only for new views.
            if (convertView == null)
            {
            	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	convertView = inflater.inflate(R.layout.settlement_details_listrow, parent, false);
            	holder = new ViewHolder(convertView);
            	convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder)convertView.getTag();
            }

            TableRow rowData = settlements.get(position);
            
            // handle settlements and deductions differently (re: __record_type)
            if( rowData != null && ( rowData.getString("__record_type").equalsIgnoreCase("S")
            		|| rowData.getString("__record_type").isEmpty() ) )
            {
            	// Settlement rows fill the order, the amount, and the ship and delivery date and
            	// place columns.
            	holder.tvOrderId.setText( rowData.getString("order_id") );
            	holder.tvAmount.setText( "$" + rowData.getString("__total_pay") );
            	holder.tvShipDate.setText( rowData.getDateTimeAsString("ship_date") );
            	holder.tvShipCSZ.setText( rowData.getString("origin_city") + ", " + rowData.getString("origin_state") );
            	holder.tvDelDate.setText( rowData.getDateTimeAsString("delivery_date") );
            	holder.tvDelCSZ.setText( rowData.getString("destination_city") + ", " + rowData.getString("destination_state") );            	
            }
            else if( rowData != null && rowData.getString("__record_type").equalsIgnoreCase("D") )
            {
            	// must be deduction
            	holder.tvOrderId.setText( rowData.getString("order_id", "") );
            	// Deduction rows reuse the columns: transaction date in the ship-date slot and
            	// short description in the origin slot. The delivery columns are cleared so a
            	// recycled view drops the previous row's values.
            	holder.tvAmount.setText( "$" + rowData.getString("__other_pay") );
            	holder.tvShipDate.setText( rowData.getDateTimeAsString("transaction_date") );
            	holder.tvShipCSZ.setText( rowData.getString("short_desc") );            	
            	holder.tvDelDate.setText( "" );
            	holder.tvDelCSZ.setText( "" );            	
            }

            return convertView;
        }
        
        public static class ViewHolder
        {
        	/**
        	 * Bound by ButterKnife in the constructor from the inflated row layout.
        	 */
        	@Bind(R.id.tvOrderId) TextView tvOrderId;
        	@Bind(R.id.tvAmount) TextView tvAmount;
        	@Bind(R.id.tvShipDate) TextView tvShipDate;
        	@Bind(R.id.tvShipCSZ) TextView tvShipCSZ;
        	@Bind(R.id.tvDelDate) TextView tvDelDate;
        	@Bind(R.id.tvDelCSZ) TextView tvDelCSZ;

        	public ViewHolder(View view)
        	{
                ButterKnife.bind(this, view);
        	}
        }
    }

    /**
     * Otto bus subscriber that receives an activity-recognition type as an Integer.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void busEvent( Integer activityType )
    {
        // In a vehicle, the warning screen replaces this one. finish() keeps the user from
        // returning here with Back.
        if ( activityType == DetectedActivity.IN_VEHICLE )
        {
            // a mandatory state sends the user to the warning screen
            if (shouldCheckActivty())
            {
                // Opens the warning screen and finishes this one, so Back does not return here.
                Intent i = new Intent(getApplicationContext(), DriverWarningActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RunReportTask extends AsyncTask<Void, Void, Uri>
    {
        @Override
        protected void onPreExecute()
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(Void... params)
        {
            Uri uri = null;

            try
            {
                Map<String, String> reportParams = new HashMap<>();
                // mCheckNumber is set here because the report item is visible only when a check
                // number was passed.
                reportParams.put("checkNumber", mCheckNumber);

                // Downloads the report as a PDF and returns a Uri for it. Any exception leaves the
                // result null.
                uri = TmsHttpRequest.getFileToUri(getApplicationContext(), "/settlements/reports/paidSettlements",
                        reportParams, "pdf");
            }
            catch (Exception e)
            {
                Log.e(Util.getTag(), "Unable to run report", e);
            }

            return uri;
        }

        @Override
        protected void onPostExecute(Uri result)
        {
            mProgressBar.setVisibility(View.GONE);

            // A null Uri means the download failed.
            if (result != null)
            {
                // display pdf
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(result, "application/pdf");
                // Clears activities above an existing instance of the target from the task stack
                // when launching the viewer.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // Thrown when no installed app handles PDF viewing.
                    Toast.makeText(SettlementListActivity.this,
                            "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Covers both request errors and a missing file Uri.
                Toast.makeText(SettlementListActivity.this, "Unable to get report.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    // End RunReportTask
}
