package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Provides a UI for locating tractors and a set of trailers.
 * 
 */
public class LocateActivity extends LmeUserActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct, or one lookup's result would be written into another field.
     */
    static final int TRACTOR_REQUEST = 0;
    static final int DRIVER_1_REQUEST = 1;
    static final int DRIVER_2_REQUEST = 2;
    static final int TRAILER_1_REQUEST = 3;
    static final int TRAILER_2_REQUEST = 4;
    static final int TRAILER_3_REQUEST = 5;
    static final int LOCATION_REQUEST = 6;
    static final int CITY_REQUEST = 7;

    /**
     * onCreate treats any type other than TYPE_TRAILER, including a missing extra, as a tractor.
     * LocateTask sends the tractor request only on an exact TYPE_TRACTOR match and sends the
     * trailer move otherwise.
     */
    public static final String TYPE_TRACTOR = "TRACTOR";
    public static final String TYPE_TRAILER = "TRAILER";
    
    /**
     * Set by LocateTask when the server answers with a status below 400. Read in onPostExecute to
     * decide whether the activity closes.
     */
    private boolean mIsSuccess;
    private String mType;
    
    @Bind(R.id.mainLayout) ViewGroup mMainLayout;
    @Bind(R.id.locateDate) CustomDateEdit editDate;
    @Bind(R.id.tractorId) CustomThumbEdit editTractor;
    @Bind(R.id.driver1Id) CustomThumbEdit editDriver1;
    @Bind(R.id.driver2Id) CustomThumbEdit editDriver2;
    @Bind(R.id.trailer1Id) CustomThumbEdit editTrailer1;
    @Bind(R.id.trailer2Id) CustomThumbEdit editTrailer2;
    @Bind(R.id.trailer3Id) CustomThumbEdit editTrailer3;
    @Bind(R.id.locationId) CustomThumbEdit editLocationId;
    @Bind(R.id.locationName) CustomEdit editLocationName;
    @Bind(R.id.locationCsz) CustomCityEdit editLocationCsz;
    @Bind(R.id.driver1Thumb) ImageButton driver1Thumb;
    @Bind(R.id.driver2Thumb) ImageButton driver2Thumb;
    @Bind(R.id.trailer1IdThumb) ImageButton trailer1IdThumb;
    @Bind(R.id.trailer2IdThumb) ImageButton trailer2IdThumb;
    @Bind(R.id.trailer3IdThumb) ImageButton trailer3IdThumb;
    @Bind(R.id.locationIdThumb) ImageButton locationIdThumb;
    @Bind(R.id.locationCszThumb) ImageButton locationCszThumb;
    @Bind(R.id.trailer1IdLabel) TextView tvTrailer1IdLabel;
    @Bind(R.id.driver1Label) TextView tvDriver1IdLabel;
    @Bind(R.id.isDropTrailer1) YesNoToggle isDropTrailer1;
    @Bind(R.id.isNotDropTrailer1) YesNoToggle isNotDropTrailer1;
    @Bind(R.id.isDropTrailer2) YesNoToggle isDropTrailer2;
    @Bind(R.id.isNotDropTrailer2) YesNoToggle isNotDropTrailer2;
    @Bind(R.id.isDropTrailer3) YesNoToggle isDropTrailer3;
    @Bind(R.id.isNotDropTrailer3) YesNoToggle isNotDropTrailer3;

    /**
     * The dialog that is shown to the user while a request is running.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Location id the field held when it last lost focus or when a location was last loaded. The
     * focus listener compares against it to detect that a filled-in location was cleared.
     */
    private String mOldLocationId;
    
    // Sets the functional area which controls the user's access to this activity.
    public final String functionalArea = "D";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the actual layout.
        setContentView(R.layout.activity_locate, false, functionalArea);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        // Every @Bind field is null before this call.
        ButterKnife.bind(this);
        
        // Read the equipment id and the kind of equipment being located.
        final String equipmentId = getIntent().getStringExtra("equipmentId");
        mType = getIntent().getStringExtra("type");
        // A trailer move keeps only trailer 1, the date and the location rows. Rows are hidden by
        // the view's tag string, so each tag must match its row in the layout.
        if(TYPE_TRAILER.equals(mType)) {
        	if (getSupportActionBar() != null) {
              	getSupportActionBar().setTitle("Move Trailer");
            }
        	tvTrailer1IdLabel.setText(getResources().getString(R.string.activity_trailer_title));
        	LmeUtil.setRowHidden(mMainLayout, editTractor.getTag().toString());
        	LmeUtil.setRowHidden(mMainLayout, editDriver1.getTag().toString());
        	LmeUtil.setRowHidden(mMainLayout, editDriver2.getTag().toString());
        	LmeUtil.setRowHidden(mMainLayout, isDropTrailer1.getTag().toString());
        	LmeUtil.setRowHidden(mMainLayout, isDropTrailer2.getTag().toString());
        	LmeUtil.setRowHidden(mMainLayout, isDropTrailer3.getTag().toString());
        	LmeUtil.setRowHidden(mMainLayout, editTrailer2.getTag().toString());
        	LmeUtil.setRowHidden(mMainLayout, editTrailer3.getTag().toString());
        }
        else {
        	// Set up the driver and trailer lookups used when locating a tractor.
        	setupTractorListeners();
        }
        // The trailer 1 lookup is wired in both modes, since trailer 1 carries the equipment being
        // moved in trailer mode.
        editTrailer1.setThumbBox(trailer1IdThumb);
	    editTrailer1.setThumbKind("TRAILER", "Trailers");
	    editTrailer1.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Allow the user to select another trailer.
				if(editTrailer1.isFocusable()) {
					startActivityForResult(editTrailer1.getIntent(), TRAILER_1_REQUEST);
		        }
			}
	    });
        
	    editLocationId.setThumbBox(locationIdThumb);
	    editLocationId.setThumbKind("LOCATION", "Locations");
	    editLocationId.setButtonOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				// Allow the user to select another location.
	    		if(editLocationId.isFocusable()) {
	    			startActivityForResult(editLocationId.getIntent(), LOCATION_REQUEST);
	    		}
			}
	    });
	    
	    // Runs on both gaining and losing focus. The fields are wiped only when the id is now
	    // empty and a location had been recorded. Name and city are then made editable again for
	    // manual entry.
	    editLocationId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	/**
	    	 * {@inheritDoc}
	    	 */
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// If the user has cleared the field and it previously held a location then empty the rest of the fields.
				if(Util.isEmptyString(((EditText)v).getText().toString())
						&& !Util.isEmptyString(mOldLocationId)) {
					clearLocationFields();
					setLocationFieldsEnabled(true);
				}
				
				if(!hasFocus) {
					// Recorded only on focus loss, so while the user edits, the comparison above
					// still uses the last committed id.
					mOldLocationId = ((EditText)v).getText().toString();
				}
			}
		});
	    
	    // Allow the user to select another city.
	    editLocationCsz.setThumbBox(locationCszThumb);
	    // The city is never typed. It comes from the city lookup (CITY_REQUEST) or from a loaded
	    // location.
	    editLocationCsz.setDisplayMode();
	    editLocationCsz.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(editLocationCsz.getIntent(), CITY_REQUEST);
			}
	    	
	    });
	    
	    // Pre-populate the equipment field with the given equipment id.
	    if(TYPE_TRAILER.equals(mType)) {
	    	editTrailer1.setText(equipmentId);
	    	editTrailer1.setDisplayMode();
	    }
	    else {
	    	editTractor.setText(equipmentId);
	    	editTractor.setDisplayMode();
	    }
	    
	    // If any features have been disabled via dispatch control, hide the relevant fields.
	    if(RowDispatchControl.getInstance() != null) {
	    	TableRow control = RowDispatchControl.getInstance();
	    	switch(control.getInt("maximum_trailers")) {
	    		case 1:
	    			LmeUtil.setRowHidden(mMainLayout, editTrailer2.getTag().toString());
	    			LmeUtil.setRowHidden(mMainLayout, isDropTrailer2.getTag().toString());
	    			LmeUtil.setRowHidden(mMainLayout, editTrailer3.getTag().toString());
	    			LmeUtil.setRowHidden(mMainLayout, isDropTrailer3.getTag().toString());
	    			tvTrailer1IdLabel.setText(getResources().getString(R.string.activity_trailer_title));
		    		break;
		    	case 2:
		    		LmeUtil.setRowHidden(mMainLayout, editTrailer3.getTag().toString());
		    		LmeUtil.setRowHidden(mMainLayout, isDropTrailer3.getTag().toString());
		    		break;
	    	}
	    	
	    	// With a single driver allowed, driver 2 is hidden and driver 1 gets the singular
	    	// label.
	    	if(1 == control.getInt("maximum_drivers")) {
	    		LmeUtil.setRowHidden(mMainLayout, editDriver2.getTag().toString());
	    		tvDriver1IdLabel.setText(getResources().getString(R.string.activity_driver_title));
	    	}
	    }
	    
	    // Runs in both modes. In trailer mode the drop rows are hidden but the listeners are still
	    // attached.
	    setupToggles();
    }
    
    /**
     * Pairs each drop toggle with its "not drop" companion. A change on either side marks the
     * isDrop toggle as changed. locate() reads only isDropTrailerN.isChecked(), so the isNot
     * toggles affect the request only through the companion link.
     */
    private void setupToggles() {
	    // Set up the YesNoToggles
        isDropTrailer1.addCompanionToggle(isNotDropTrailer1);
        isDropTrailer1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isDropTrailer1.setHasChanged(true);
			}
		});
        isNotDropTrailer1.addCompanionToggle(isDropTrailer1);
        isNotDropTrailer1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isDropTrailer1.setHasChanged(true);
			}
		});
        isDropTrailer2.addCompanionToggle(isNotDropTrailer2);
        isDropTrailer2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isDropTrailer2.setHasChanged(true);
			}
		});
        isNotDropTrailer2.addCompanionToggle(isDropTrailer2);
        isNotDropTrailer2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isDropTrailer2.setHasChanged(true);
			}
		});
        isDropTrailer3.addCompanionToggle(isNotDropTrailer3);
        isDropTrailer3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isDropTrailer3.setHasChanged(true);
			}
		});
        isNotDropTrailer3.addCompanionToggle(isDropTrailer3);
        isNotDropTrailer3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isDropTrailer3.setHasChanged(true);
			}
		});
    }
        
    /**
     * Tractor mode only. Wires the driver and trailer 2/3 lookups. When the dispatch control row
     * is null, driver assignments count as not enforced.
     */
    private void setupTractorListeners() {
    	// Check if driver assignments are enforced.
	    boolean isDriverAssignmentsEnforced = false;
	    TableRow dispatchControl = RowDispatchControl.getInstance();
	    if (dispatchControl != null) {
	    	isDriverAssignmentsEnforced = dispatchControl.getBoolean("driver_assignments");
	    }
    	
    	// Allow the user to search for a driver when clicking the magnifying glass.
	    editDriver1.setThumbBox(driver1Thumb);
	    editDriver1.setThumbKind("DRIVER", "Drivers");
	    editDriver1.setButtonOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		// If the field isn't disabled then make the lookup a choice field.
	    		if(editDriver1.isFocusable()) {
	    			startActivityForResult(editDriver1.getIntent(), DRIVER_1_REQUEST);
	    		}
			}
	    });
	    
	    // Check if there is a driver1 we could prepopulate the field with.
        if(getIntent().hasExtra("driver1")) {
	    	editDriver1.setText(getIntent().getStringExtra("driver1"));
	    }
        
        // If driver assignments are enforced, the driver can't be changed.
	    if(isDriverAssignmentsEnforced) {
	    	// Set the input field to be view data only.
	    	editDriver1.setDisplayMode();
	    }
	    
	    // Allow the user to look up drivers
	    editDriver2.setThumbBox(driver2Thumb);
	    editDriver2.setThumbKind("DRIVER", "Drivers");
	    editDriver2.setButtonOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		// If the field isn't disabled then make the lookup a choice field.
	    		if(editDriver2.isFocusable()) {
	    			startActivityForResult(editDriver2.getIntent(), DRIVER_2_REQUEST);
	    		}
			}
	    });
	    
	    // Check if there is a driver2 we could prepopulate the field with.
        if(getIntent().hasExtra("driver2")) {
	    	editDriver2.setText(getIntent().getStringExtra("driver2"));
	    }
        
        // If driver assignments are enforced, the driver can't be changed.
	    if(isDriverAssignmentsEnforced) {
	    	// Set the input field to be view data only.
	    	editDriver2.setDisplayMode();
	    }
	    
	    // Allow the user to look up trailers.
	    editTrailer2.setThumbBox(trailer2IdThumb);
	    editTrailer2.setThumbKind("TRAILER", "Trailers");
	    editTrailer2.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Allow the user to select another trailer.
				if(editTrailer2.isFocusable()) {
					startActivityForResult(editTrailer2.getIntent(), TRAILER_2_REQUEST);
		        }
			}
	    });
	    
	    // Allow the user to look up trailers.
	    editTrailer3.setThumbBox(trailer3IdThumb);
	    editTrailer3.setThumbKind("TRAILER", "Trailers");
	    editTrailer3.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Allow the user to select another trailer.
				if(editTrailer3.isFocusable()) {
					startActivityForResult(editTrailer3.getIntent(), TRAILER_3_REQUEST);
		        }
			}
	    });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it
        // is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_report_send:
        	locate();
        	break;
        default:
        	break;
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed lookup leaves every field as it was. A successful one is expected
        // to carry the chosen id in the "result" extra.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
            case TRACTOR_REQUEST:
                // Update the text of the field and make sure focus is cleared.
                editTractor.setText(data.getStringExtra("result"));
                editTractor.clearFocus();
                break;
            case DRIVER_1_REQUEST:
                // Update the text of the field and make sure focus is cleared.
                editDriver1.setText(data.getStringExtra("result"));
                editDriver1.clearFocus();
                break;
            case DRIVER_2_REQUEST:
                // Update the text of the field and make sure focus is cleared.
                editDriver2.setText(data.getStringExtra("result"));
                editDriver2.clearFocus();
                break;
            case TRAILER_1_REQUEST:
            	// Use this trailer.
        		editTrailer1.setText(data.getStringExtra("result"));
        		editTrailer1.clearFocus();
                break;
            case TRAILER_2_REQUEST:
            	// Use this trailer.
        		editTrailer2.setText(data.getStringExtra("result"));
        		editTrailer2.clearFocus();
                break;
            case TRAILER_3_REQUEST:
            	// Use this trailer.
        		editTrailer3.setText(data.getStringExtra("result"));
        		editTrailer3.clearFocus();
                break;
            case LOCATION_REQUEST:
            	// Get the full details for the selected location and update the fields.
            	UpdateLocationFieldsTask task = new UpdateLocationFieldsTask();
            	String[] params = { data.getStringExtra("result") };
            	task.execute(params);
            	
            	// Put the fields in view only mode since the fields are filled in.
            	mOldLocationId = editLocationId.getText().toString();
            	// Name and city stay locked while a chosen location fills them. The focus listener
            	// unlocks them once the location id is cleared.
            	setLocationFieldsEnabled(false);
            	break;
            case CITY_REQUEST:
	            editLocationCsz.setCity((RowCity) data.getSerializableExtra("CITY"));
        }
            
        }
    }
    
    /**
     * Clears all the fields that are used to define the location.
     */
    private void clearLocationFields() {
    	editLocationId.getText().clear();
    	editLocationName.getText().clear();
    	editLocationCsz.getText().clear();
    }
    
    /**
     * Sets the editing mode for all the fields that are used to define the location.
     * 
     * @param isEditable true to set the fields to editing mode, false for display.
     */
    private void setLocationFieldsEnabled(boolean isEditable) {
    	if(isEditable) {
	    	editLocationName.setEditMode();
	    	editLocationCsz.setEditMode();
    	}
    	else {
	    	editLocationName.setDisplayMode();
	    	editLocationCsz.setDisplayMode();
    	}
    }
    
    /**
     * Starts the locate task.
     */
    private void locate() {
    	// Check that we have the minimum necessary information to perform the locate.
    	if(editLocationCsz.getCity() == null) {
    		Toast.makeText(this, "You must selected a locate city.", Toast.LENGTH_LONG).show();
    	}
    	else if(editDate.getDate() == null) {
    		Toast.makeText(this, "You must enter a date.", Toast.LENGTH_LONG).show();
    	}
    	else {
	    	LocateTask task = new LocateTask();
	    	// Positional array read by index in LocateTask.doInBackground (0 to 12). Reordering or
	    	// inserting an entry here must be mirrored there. The trailer 1 drop flag is last, at
	    	// index 12.
	    	String[] params = {
	    		editTrailer1.getText().toString(),
	    		DataFormatter.DATETIME_FORMATTER.format(editDate.getDate()),
	    		editLocationId.getText().toString(),
	    		editLocationName.getText().toString(),
	    		editLocationCsz.getCity().get("id"),
	    		editTractor.getText().toString(),
	    		editDriver1.getText().toString(),
	    		editDriver2.getText().toString(),
	    		
	    		// The remaining entries are really only applicable for locating of tractors.
	    		editTrailer2.getText().toString(),
	    		String.valueOf(isDropTrailer2.isChecked()),
	    		editTrailer3.getText().toString(),
	    		String.valueOf(isDropTrailer3.isChecked()),
	    		String.valueOf(isDropTrailer1.isChecked()),
	    	};
	    	task.execute(params);
    	}
    }
    
	/**
	 * Posts the locate or move request with a blocking progress dialog, then shows the server's
	 * response body as a toast.
	 */
	private class LocateTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected void onPreExecute() {
        	// Open a dialog to let the user know we're sending the request.
        	String message;
        	if(TYPE_TRAILER.equals(mType)) {
        		message = "Moving Trailer...";
        	}
        	else {
        		message = "Locating Tractor...";
        	}
            mProgressDialog = ProgressDialog.show(LocateActivity.this, "", message, true);
        }
        
        @Override
        protected String doInBackground(String... params) {
        	String trailerId = params[0];
        	String date = params[1];
        	String location = params[2];
        	String locationName = params[3];
        	String locationCsz = params[4];
        	String tractorId = params[5];
        	String driverId = params[6];
        	String driver2Id = params[7];
        	
        	// The remaining ones are really only applicable for locating of tractors.
        	String trailer2Id = params[8];
        	String isDropTrailer2 = params[9];
        	String trailer3Id = params[10];
        	String isDropTrailer3 = params[11];
        	String isDropTrailer = params[12];
        	
        	String requestUrl;
	        HashMap<String,String> reqParams = new HashMap<String,String>();
	        reqParams.put("trailer1Id", trailerId);
	        // The date arrives already formatted for the request.
	        reqParams.put("locateDate", date);
	        
	        // Empty optional values are left out of the request rather than sent as empty strings.
	        if(Util.isEmptyString(location) == false) {
	        	reqParams.put("locationId", location);
	        }

        	try {
	        	if(Util.isEmptyString(locationName) == false) {
		        	// The name is URL-encoded as UTF-8 before it goes into the parameter map. If
		        	// encoding throws, the name is omitted, the error is logged and the request
		        	// still goes out.
		        	reqParams.put("locationName", URLEncoder.encode(locationName, "UTF-8"));
	        	}
        	} 
        	catch(Exception ex) {
        		Log.e(Util.getTag(getApplicationContext()), "Unable to encode locationName");
        	}
        	reqParams.put("cityId", locationCsz);
	        
        	// Drivers and trailers 2 and 3 are sent only for a tractor. Each drop flag goes out
        	// only with a non-empty id for its trailer.
        	if(TYPE_TRACTOR.equals(mType)) {
	        	requestUrl = "/dispatch/locateTractor";
	        	reqParams.put("tractorId", tractorId);
		        if(Util.isEmptyString(driverId) == false) {
		        	reqParams.put("driver1Id", driverId);
		        }
		        if(Util.isEmptyString(driver2Id) == false) {
		        	reqParams.put("driver2Id", driver2Id);
		        }
		        if(!Util.isEmptyString(trailer2Id)) {
			        reqParams.put("trailer2Id", trailer2Id);
			        reqParams.put("dropTrailer2", isDropTrailer2);
		        }
		        if(!Util.isEmptyString(trailer3Id)) {
			        reqParams.put("trailer3Id", trailer3Id);
			        reqParams.put("dropTrailer3", isDropTrailer3);
		        }
		        if(!Util.isEmptyString(trailerId)) {
		        	reqParams.put("dropTrailer1", isDropTrailer);
		        }
	        }
        	else {
        		// A trailer move sends only trailer 1, the date, the location and the city.
        		requestUrl = "/dispatch/moveTrailer";
        	}
	        
	        try {
	        	HttpRequest request = TmsHttpRequest.post(getApplicationContext(), requestUrl, reqParams, null);
	        	// Any status below 400, including redirects, counts as success. The body is returned
	        	// either way and shown to the user.
	        	if(request.code() < 400) {// 400 is the first error response code.
	        		mIsSuccess = true;
	        	}
	        	return request.body();
	        }
	        catch(HttpRequest.HttpRequestException e) {
	        	// The server could not be reached; the screen stays open so the user can resend.
	        	return "Unable to send the request. Please check your connection.";
	        }
        }
        
        @Override
        protected void onPostExecute(String result) {
            // On success the activity closes with RESULT_OK. Otherwise it stays open with the
            // entered values kept, so the user can resend.
            mProgressDialog.dismiss();
            // Display the results message at the bottom of the screen.
            Toast.makeText(LocateActivity.this, result, Toast.LENGTH_LONG).show();
            if(mIsSuccess) {
            	setResult(RESULT_OK);
            	finish();
            }
        }
        
	}
	
	/**
	 * Loads one location by id and fills the id, name and city fields. The fields are cleared
	 * before loading so no stale values show while the request runs.
	 */
	private class UpdateLocationFieldsTask extends AsyncTask<String, Void, RowLocation> {
        @Override
        protected void onPreExecute() {
            // Open a dialog to let the user know we're loading the location.
            mProgressDialog = ProgressDialog.show(LocateActivity.this, "", "Getting location details...");
            clearLocationFields();
        }
        
        @Override
        protected RowLocation doInBackground(String... params) {
        	RowLocation location = null;
        	try {
        		// The id is appended to the path as given by the lookup result.
        		HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/locations/"+params[0], null);
            
        		// Returns null when the body is empty, the status is not exactly 200, no rows
        		// parse, or the server cannot be reached. Only the first parsed row is used.
        		if(!request.isBodyEmpty()) {
                	if(request.code() == HttpURLConnection.HTTP_OK) {
                		LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
	        			List<RowLocation> locs = parser.parseDataSet(request.body());
	        			if(locs.size() > 0) {
	        				location = locs.get(0);
	        			}
	            	}
        		}
        	}
        	catch(HttpRequest.HttpRequestException e) {
        		// Left null, so the fields stay empty as for any other failed lookup.
        	}
        	return location;
        }
        
        @Override
        protected void onPostExecute(RowLocation loc) {
            mProgressDialog.dismiss();
            // The location couldn't be loaded.
            if(loc == null) {
            	// The fields stay as onPreExecute left them, empty, and in the display mode set in
            	// onActivityResult.
            	return;
            }
            editLocationId.setText(loc.getId());
            mOldLocationId = loc.getId();
            editLocationName.setText(loc.getString("name"));

            // Builds a city row with the same keys the city lookup supplies. "id" is what locate()
            // sends as cityId.
            RowCity city = new RowCity();
            city.put("id", loc.getString("city_id"));
            city.put("name", loc.getCity());
            city.put("state_id", loc.getState());
            city.put("zip_code", loc.getZip());
            editLocationCsz.setCity(city);
        }
	}
}
