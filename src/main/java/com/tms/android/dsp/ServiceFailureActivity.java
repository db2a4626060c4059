/*
 * Collects a delay code and free-text comments for a stop and hands them back to the caller as an
 * activity result. The delay code field is tied to a picker screen that receives the stop ID, and
 * the picker's answer arrives in onActivityResult and fills the field. The send menu item saves
 * only when a code is present. Saving returns "code" and "comments" extras with RESULT_OK and
 * finishes.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

public class ServiceFailureActivity extends LmeActivity {
	public final String functionalArea = "D";
	
	@Bind(R.id.toolbar) Toolbar mToolbar;
	@Bind(R.id.delayCodeId) CustomThumbEdit editDelayCode;
	@Bind(R.id.delayCodeThumb) ImageButton delayCodeThumb;
	@Bind(R.id.delayComments) CustomEdit editDelayComments;
	
	private Handler mUiHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_failure_reason, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		String stopId = getIntent().getStringExtra("stopId");
		
		// The thumb button belongs to the delay code field. The field's own intent is pointed at
		// the delay code list screen and carries the stop ID along.
		editDelayCode.setThumbBox(delayCodeThumb);
		editDelayCode.setThumbKind("DELAY_CODE", "Delay Codes");
		editDelayCode.getIntent().setClass(getApplicationContext(), DelayCodeThumbListActivity.class);
		editDelayCode.getIntent().putExtra("stopId", stopId);

		editDelayCode.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 is the one onActivityResult matches in order to write the picked
				// code back into the field.
				ServiceFailureActivity.this.startActivityForResult(editDelayCode.getIntent(), 0);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {

			switch(requestCode) {
			case 0:
				editDelayCode.setText(data.getStringExtra("result"));
				break;
			}
			
		}
	}

	private void saveServiceFailure() {

		Intent returnIntent = new Intent();
		returnIntent.putExtra("code", editDelayCode.getText().toString());
		returnIntent.putExtra("comments", editDelayComments.getText().toString());
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Posts the toast to the UI handler so it appears after a 500 ms delay instead of immediately.
	 */
	private void showMessageToast(final String msg) {
		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
	        case R.id.menu_report_send:
	        	// An empty delay code blocks saving, while the comments field may be left empty.
	        	if (Util.isEmptyString(editDelayCode.getText().toString())) {
	        		showMessageToast("You must select a delay code to save this record.");
	        	}
	        	else {
					saveServiceFailure();
				}
	        	break;
        }
        return true;
    }
}
