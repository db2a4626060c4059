package com.tms.android.ltldrivers;

import android.os.Bundle;

import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowStop;

public class StopDetailActivity extends LmeActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stop_detail, false);

		// Savedinstancestate is non-null when there is fragment state
		// saved from previous configurations of this activity
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction
			Bundle arguments = new Bundle();
			// Both extras are passed through to the fragment unchanged, under the fragment's own
			// keys.
			final RowStop rowStop = (RowStop)getIntent().getSerializableExtra(StopDetailFragment.STOP);
			arguments.putSerializable(StopDetailFragment.STOP, rowStop);
			arguments.putSerializable(StopDetailFragment.MOVEMENT,
				getIntent().getSerializableExtra(StopDetailFragment.MOVEMENT));

			if (getSupportActionBar() != null)
				getSupportActionBar().setTitle(rowStop.getStopTypeDescription());

			StopDetailFragment fragment = new StopDetailFragment();
			fragment.setArguments(arguments);
			// Only runs on first creation. After a configuration change the fragment manager
			// restores the existing fragment, and adding one here too would put a second copy in
			// the container.
			getFragmentManager().beginTransaction().add(R.id.stop_detail_container, fragment).commit();
		}
	}

}
