/*
 * Builds the driver's side navigation menu. The constructor installs a listener that closes the
 * drawer and starts the activity for the tapped item. The overridden hooks fill in the header,
 * check the item for the current screen and hide items the user may not use, all working on the
 * same menu through getMenu. The private GetCurrentMovementTask fetches the driver's current
 * movement over HTTP and opens it in MoveDetailsActivity.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.LmeNavigationDrawer;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;

import java.util.List;

public class DriverNavigationDrawer extends LmeNavigationDrawer {
	private NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener;

	public DriverNavigationDrawer(Context context) {
		this(context, null);
	}

	public DriverNavigationDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				// The drawer closes before any launch, and also for ids that the switch below does
				// not handle.
				mDrawerLayout.closeDrawers();

				switch (menuItem.getItemId()) {
					case R.id.currentMovements:
						// This relies on a current movement being present; setButtonsVisible hides
						// this item when getCurrentMovement returns null. LTL movements open the
						// LTL assignment screen, and other movements open the move details screen.
						if (Utility.getCurrentMovement(mContext).isLTL()) {
							mContext.startActivity(new Intent(mContext, LTLAssignmentActivity.class));
						} else {
							mContext.startActivity(new Intent(mContext, MoveDetailsActivity.class));
						}
						
						break;

					case R.id.myLoads:
						mContext.startActivity(new Intent(mContext, DriverMyLoadsListActivity.class));
						break;

					case R.id.mobileCommunications:
						Intent mobileCommActivity = new Intent();
						mobileCommActivity.setClass(mContext, DriverMessageListActivity.class);  
						mContext.startActivity(mobileCommActivity);
						break;

					case R.id.motorAccidents:
						Intent motorAccidentActivity = new Intent();
						motorAccidentActivity.setClass(mContext, MotorAccidentsListActivity.class);  
						mContext.startActivity(motorAccidentActivity);
						break;

					case R.id.osdDrawerEntry:
						Intent osdActivity = new Intent();
						osdActivity.setClass(mContext, DriverOsdHdrListActivity.class);  
						mContext.startActivity(osdActivity);
						break;
					case R.id.settlementSummary:
						Intent settlementSummaryActivity = new Intent();
						settlementSummaryActivity.setClass(mContext, PayrollListActivity.class);
						mContext.startActivity(settlementSummaryActivity);
						break;
					default:
						break;
				}

				// Returning false tells NavigationView not to show the tapped item as selected;
				// setCheckedItem sets the checked item instead.
				return false;
			}
		};
		setNavigationItemSelectedListener(mNavigationItemSelectedListener);
	}

	@Override
	protected void setHeaderValues() {
		View headerView = inflateHeaderView(R.layout.drawer_header);

		TextView userName = (TextView) headerView.findViewById(R.id.username);
		userName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

		TextView email = (TextView) headerView.findViewById(R.id.email);

		// Without a logged-in user, both lines show a placeholder instead of the layout's own
		// text.
		RowUsers currentUser = RowUsers.getCurrentUser();
		if (currentUser != null) {
			userName.setText(currentUser.get("name"));
			email.setText(currentUser.get("email_address"));
		} else {
			userName.setText("(No logged-in user)");
			email.setText("(No logged-in user)");
		}
	}

	@Override
	protected void setCheckedItem() {
		// A MoveDetailsActivity started with calledFromPreassignments set to true counts as My
		// Loads. Without that extra, or with it false, it counts as Current Movements.
		if (mContext instanceof MoveDetailsActivity && ! ((MoveDetailsActivity) mContext).getIntent().getBooleanExtra("calledFromPreassignments", false)) {
			sCurrentItem = R.id.currentMovements;
		} else if (
				mContext instanceof DriverPreassignmentListActivity ||
				(mContext instanceof MoveDetailsActivity && ((MoveDetailsActivity) mContext).getIntent().getBooleanExtra("calledFromPreassignments", false))
		) {
			sCurrentItem = R.id.myLoads;
		} else if (mContext instanceof DriverMessageListActivity) {
			sCurrentItem = R.id.mobileCommunications;
		} else if (mContext instanceof MotorAccidentsListActivity) {
			sCurrentItem = R.id.motorAccidents;
		} else if (mContext instanceof PayrollListActivity) {
			sCurrentItem = R.id.settlementSummary;
		}

		// If the screen matches no branch, sCurrentItem keeps its earlier value, and the null
		// check skips ids that are absent from this menu.
		MenuItem menu = getMenu().findItem(sCurrentItem);
		if (menu != null) menu.setChecked(Boolean.TRUE);
	}

	@Override
	protected void setButtonsVisible() {
		// Current Movements is hidden when there is no current movement or the permission check
		// fails. With META null, no permission check runs, so only the movement test can hide it.
		if (Utility.getCurrentMovement(mContext) == null || (ContextWrapper.META != null && ! ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "Action - View"))) {
			getMenu().findItem(R.id.currentMovements).setVisible(Boolean.FALSE);
		}

		// Each remaining item is hidden only when META is present and denies its action or screen;
		// a null META leaves them all visible.
		if (ContextWrapper.META != null && ! ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "dispatchStatusPanel:tButtonPreAssign")) {
			getMenu().findItem(R.id.myLoads).setVisible(Boolean.FALSE);
		}

		if (ContextWrapper.META != null && ! ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcMessageList")) {
			getMenu().findItem(R.id.mobileCommunications).setVisible(Boolean.FALSE);
		}

		if (ContextWrapper.META != null && ! ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident")) {
			getMenu().findItem(R.id.motorAccidents).setVisible(Boolean.FALSE);
		}

		if (ContextWrapper.META != null && ! ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist")) {
			getMenu().findItem(R.id.settlementSummary).setVisible(Boolean.FALSE);
		}
	}
	
	/**
	 * Runs in three AsyncTask steps: a blocking spinner on the UI thread, then the fetch and parse
	 * in the background, then dismissal followed by either navigation or a toast.
	 */
	private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;
		/**
		 * Handler() binds to the Looper of the thread that creates the task, so the task must be
		 * built on a thread that has one, normally the UI thread.
		 */
		private Handler mUIHandler = new Handler();

		/**
		 * Set in doInBackground only on success, and read in onPostExecute, which AsyncTask runs
		 * after doInBackground returns.
		 */
		private Intent mIntent;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Getting current movement details", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (RowUsers.getCurrentUser() != null) {
				// The path embeds the user's type master code; for example, code 42 requests
				// /drivers/42/current.
				String body = TmsHttpRequest.getWithCaching(
						mContext,
						mUIHandler,
						"/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current",
						null
				);

				// Only a non-empty body that starts with an XML declaration is parsed; any other
				// body yields FALSE.
				if ( ! Util.isEmptyString(body) && body.startsWith("<?xml")) {
					MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
					List<RowMovement> moves = parser.parseDataSet(body);
					if (! moves.isEmpty()) {
						mIntent = new Intent(mContext, MoveDetailsActivity.class);
						// Only the first parsed movement is opened, and adding stops is turned
						// off.
						mIntent.putExtra("data", moves.get(0));
						mIntent.putExtra("addStopEnabled", false);
						return Boolean.TRUE;
					}
				}
			}

			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			mProgressDialog.dismiss();

			// b cannot be null, because doInBackground returns only TRUE or FALSE, so unboxing it
			// here cannot throw.
			if (b) {
				mContext.startActivity(mIntent);
			} else {
				Toast.makeText(mContext, "Could not get current movement details.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
