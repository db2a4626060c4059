package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.parsers.OrderParser;

import java.util.HashMap;
import java.util.List;

/**
 * Activity responsible for processing information for a single order. This will
 * include adhoc orders and orders created from recurring orders.
 */
public class OrderActivity extends LmeUserActivity
{
	/**
	 * Worker threads post toasts, progress changes and UI refreshes here, so that work runs on the
	 * looper of the thread that created this handler.
	 */
	static Handler						sHandler				= new Handler();
	/**
	 * Static and shared by every instance. Values used here: 0 is a new order, 1 is edit, 2 is
	 * display (the default when the intent has no "mode" extra), and 3 is search.
	 */
	public static int					MODE;
	public final String					functionalArea			= "D";
	static final int					OC_REQUEST				= 0;

	/**
	 * Written by the update thread and read by the runnable it posts afterwards to decide whether
	 * to leave edit mode.
	 */
	static boolean						sUpdateSuccess			= false;
	/**
	 * The order being shown or edited. It is static, so onCreate clears it to keep an earlier
	 * screen's order from showing through.
	 */
	public static RowOrders				sRowOrders;

	private ViewPagerAdapter			mViewPagerAdapter;
	private ProgressDialog				mProgressDialog;

	/**
	 * Fragment that holds the common order values for display and editing
	 */
	protected OrderGeneralFragment		mOrderGeneralFragment;

	/**
	 * Fragment that holds the stop data for the current order
	 */
	protected StopsListFragment			mStopsListFragment;

	/**
	 * Fragment that holds the rating information for the current order
	 */
	private OrderRatingFragment			mOrderRatingFragment;

	@Bind(R.id.view_pager)
	ViewPager							mViewPager;

	private boolean						mEditMode;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// add the layout that holds the viewpager
		this.setContentView(R.layout.activity_view_pager, Boolean.TRUE, "D");

		// inject the ui elements
		ButterKnife.bind(this);

		// prepare the adapter and views that will be used
		// get mode from parent activity to handle display of toolbar icons
		MODE = this.getIntent().getIntExtra("mode", 2);
		// MODE must be read before this call, because the set of tabs built here depends on it.
		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);
		setupTabChangeListener(mViewPager);

		// onRestoreInstanceState runs after onCreate and refills this only when it is null.
		// Clearing it here lets a saved order come back after recreation.
		sRowOrders = null;

		// if we are creating a new order get the default info
		if (MODE == 0)
		{
			new GetDefaultOrderTask().execute();
		}
	}

	/**
	 * Add the necessary fragments to the view pager
	 * 
	 * @param viewPager
	 *            The viewpager holding the fragments
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		// Tab order by mode. MODE 0 gives General, Stops, Rating. MODE 3 gives General, Rating.
		// MODE 1 or 2 gives General, Stops, Rating, Movements.
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mOrderGeneralFragment = new OrderGeneralFragment();

		mViewPagerAdapter.addFragment(mOrderGeneralFragment, getString(R.string.activity_general_general_title));
		if (MODE != 3)
		{
			mStopsListFragment = new StopsListFragment();
			mViewPagerAdapter.addFragment(mStopsListFragment, getString(R.string.activity_order_stops_list_title));
		}
		mOrderRatingFragment = new OrderRatingFragment();
		mViewPagerAdapter.addFragment(mOrderRatingFragment, getString(R.string.activity_order_rating_title));
		// don't show the movements tab for a new order or search
		if (MODE != 3 && MODE != 0)
		{
			mViewPagerAdapter.addFragment(new MovementsListFragment(), getString(R.string.activity_order_movements_list_title));
		}
		viewPager.setAdapter(mViewPagerAdapter);
	}

	/**
	 * Listener on the tab layout to determine what action to perform when a tab
	 * is selected
	 * 
	 * @param viewPager
	 *            ViewPager holding the fragments
	 */
	private void setupTabChangeListener(final ViewPager viewPager)
	{
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}

			@Override
			public void onTabSelected(final TabLayout.Tab tab)
			{
				// change the view pager to show the tab that was selected
				if (tab.getText() != null)
				{
					viewPager.setCurrentItem(tab.getPosition());

					String tabTitle = tab.getText().toString();
					// The stops tab is recognised by its title text, not its position, because its
					// position changes with the mode.
					if (tabTitle.equals(getString(R.string.activity_order_stops_list_title)))
					{
						// The add-stop button is offered only while creating a new order.
						if (MODE != 0)
						{
							mFloatingActionButton.hide();
						}
						else
						{
							// show and setup the floating action button for use
							// in the stop list fragment
							mFloatingActionButton.show();
							mFloatingActionButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									// The cast holds because this listener is installed only when
									// the selected tab is the stops tab.
									StopsListFragment frag = (StopsListFragment) mViewPagerAdapter.instantiateItem(mViewPager, tab.getPosition());
									frag.addStop();
								}
							});
						}
					}
					else
					{
						mFloatingActionButton.hide();
					}
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
				// not used
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order, menu);

		// only show icons applicable for this functionalArea
		if (MODE != 3)
		{
			// automatically set edit mode for new orders
			if (MODE == 0)
			{
				// The menu is rebuilt on every invalidate, so edit mode is forced here each time
				// for a new order.
				mEditMode = true;
			}

			MenuItem item;
			// Visibility is decided per item from mEditMode and permissions. Items not named in
			// the switch keep their default visibility.
			for (int x = 0; x < menu.size(); x++)
			{
				item = menu.getItem(x);
				switch (item.getItemId())
				{
					case R.id.menu_callins:
						if (!mEditMode && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin"))
						{
							// only callins in display mode
						}
						else
						{
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_edit:
						// if edit is called using the intent, force editable
						// mode and do not show edit icon.
						if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder", "toolbar:addAction"))
						{
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_cancel:
						// only show cancel if edit is happening
						if (!mEditMode)
						{
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_send:
						// only show send if edit is happening
						if (!mEditMode)
						{
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_images:
						if (mEditMode || !ContextWrapper.META.hasImagingPerms("orders"))
						{
							menu.getItem(x).setVisible(false);
						}

						break;
					case R.id.menu_del_receipt:
						if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder", "Action - Delivery Receipt"))
						{
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_advanced_search:
						// Both edit and display mode should not see this icon
						menu.getItem(x).setVisible(false);
						break;
				}
			}
		}
		else
		{
			// hide all icons if in search mode
			menu.setGroupVisible(R.id.menuGroup_main, false);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The "data" extra is replaced after each create, update or default fetch, so the actions
		// below act on the latest order.
		Intent i = this.getIntent();
		// get bundle to fetch base config
		Bundle b = i.getExtras();
		// get base configuration
		RowOrders order = (RowOrders) b.getSerializable("data");

		switch (item.getItemId())
		{
			case R.id.menu_advanced_search:
				// get and validate the requiremnts for the search and perform it
				performSearch();
				break;
			case R.id.menu_callins:
				Intent callinListActivity = new Intent();
				callinListActivity.setClass(getApplicationContext(), CallinListActivity.class);

				if (order != null)
				{
					String[] params = { "O", order.getString("id") };
					callinListActivity.putExtra("params", params);
				}
				startActivity(callinListActivity);
				break;
			case R.id.menu_cancel:
				cancelEdit();
				break;
			case R.id.menu_del_receipt:
				if (order != null)
				{
					getDeliveryReceipt(order.getString("id"));
				}
				break;
			case R.id.menu_edit:
				// Setting 1 first makes changeEditMode take its edit branch, which calls the
				// fragments' setupEdit.
				MODE = 1;
				// show the save and cancel buttons
				changeEditMode(true);
				break;
			case R.id.menu_images:
				Intent imagesIntent = new Intent();
				imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				imagesIntent.putExtra("type", "O");
				imagesIntent.putExtra("functionalArea", functionalArea);

				if (order != null)
				{
					imagesIntent.putExtra("id", order.getString("id"));
				}
				startActivity(imagesIntent);
				break;
			case R.id.menu_other_charges:
				Intent ocIntent = new Intent(getApplicationContext(), OrderOtherChargeListActivity.class);
				ocIntent.putExtra("mode", MODE);
				ocIntent.putExtra("order", order);
				this.startActivityForResult(ocIntent, OC_REQUEST);
				break;
			case R.id.menu_send:
				sendUpdateRequest();
				break;
		}
		return true;
	}

	/**
	 * Get the search values and perform the search on a new activity
	 */
	private void performSearch()
	{
		Intent searchIntent;
		HashMap<String, String> map = new HashMap<String, String>();
		// Search criteria come from the general fragment's layout, with rating values added when
		// that layout exists.
		map.putAll(LmeUtil.getSearchValuesAsMap(mOrderGeneralFragment.getLayout()));

		// add the rating values if the rating layout is available
		if (mOrderRatingFragment != null && mOrderRatingFragment.getLayout() != null)
		{
			map.putAll(LmeUtil.getSearchValuesAsMap(mOrderRatingFragment.getLayout()));
		}

		searchIntent = new Intent();
		HashMap<String, String> params = RowOrders.buildSearchXml(map);
		searchIntent.setClass(getApplicationContext(), OrderSearchActivity.class);
		searchIntent.putExtra("params", params);
		// clear the instances of the fragments
		OrderGeneralFragment.clearInstance();
		OrderRatingFragment.clearInstance();
		startActivity(searchIntent);
	}

	/**
	 * Get the delivery receipt for the specified order id and show the pdf
	 * 
	 * @param orderId
	 *            Id of the order to get the delivery receipt for
	 */
	private void getDeliveryReceipt(String orderId)
	{
		// Example: order id "123" gives "/orders/123/deliveryReceipt".
		final StringBuilder imageUrl = new StringBuilder();
		imageUrl.append("/orders/").append(orderId).append("/deliveryReceipt");
		mProgressBar.setVisibility(View.VISIBLE);
		// The download runs off the main thread. UI work is posted back through sHandler.
		Thread t = new Thread()
		{
			public void run()
			{
				Uri path = null;
				try
				{
					// get the file locally
					path = TmsHttpRequest.getFileToUri(getApplicationContext(), imageUrl.toString(), null, "pdf");

				}
				catch (Exception e)
				{
					Log.e(Util.getTag(), "Unable to get file: " + imageUrl.toString(), e);
					Util.showDialogError(getApplicationContext(), "Unable to get delivery receipt.");
				}

				// check to see if the path was not set due to error or null
				if (path != null)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");

					// clear any activities above the viewer if it is already running
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try
					{
						// dismiss the loading dialog before showing pdf viewer
						sHandler.post(new DismissProgressRunnable());
						startActivity(intent);
					}
					catch (ActivityNotFoundException ex)
					{
						// show a toast in case the reader is not installed
						sHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								Toast.makeText(
										getApplicationContext(),
										"Unable to find pdf reader. Please install one from the marketplace.",
										Toast.LENGTH_SHORT).show();
							}
						}, 500);

						Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
					}
				}
				else
				{
					// toasts must be shown from the main thread
					sHandler.post(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), "There was an error processing your request Please review the logs.",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

				// dismiss the dialog if we get to this point only if
				// pdfviewer wasn't launched
				sHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}

	/**
	 * When back is pressed in add or edit mode, offer to discard the changes;
	 * otherwise leave the activity.
	 */
	@Override
	public void onBackPressed()
	{
		// check to see if we're in edit mode
		// offer up opportunity to cancel and save info
		if (MODE == 0 || MODE == 1)
		{
			// Add and edit modes ask before discarding. Display and search modes leave at once.
			cancelEdit();
		}
		else
		// in display mode
		{
			OrderGeneralFragment.clearInstance();
			OrderRatingFragment.clearInstance();
			super.onBackPressed();
		}
	}

	/**
	 * Opportunity to cancel edit work and go back to display mode
	 */
	private void cancelEdit()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		alert.setMessage(this.getResources().getString(R.string.cancel_message));
		alert.setCancelable(true)
				.setPositiveButton(this.getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// if we are in edit mode, refresh the values and switch
						// to display mode.
						if (MODE == 1)
						{
							changeEditMode(false);
							setupDisplay();
						}
						else if (MODE == 0)
						{
							OrderGeneralFragment.clearInstance();
							OrderRatingFragment.clearInstance();
							finish();
						}
					}
				}).setNegativeButton(this.getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Refresh the display of each fragment that is available
	 */
	private void setupDisplay()
	{
		// set up display for each fragment that is already loaded;
		if (mOrderGeneralFragment.isAdded())
		{
			mOrderGeneralFragment.setupDisplay();
		}

		if (mOrderRatingFragment != null && mOrderRatingFragment.getLayout() != null)
		{
			mOrderRatingFragment.setupDisplay();
		}

		if (mStopsListFragment != null)
		{
			mStopsListFragment.setupDisplay();
		}
	}

	/**
	 * Change the display appearance to indicate edit mode.
	 * 
	 * @param editmode
	 *            True to change to edit mode, False to change to display mode
	 */
	private void changeEditMode(boolean editmode)
	{
		// Only edit and display switch between each other (2 with true gives 1, 1 with false gives
		// 2). MODE 0 and 3 stay unchanged here.
		mEditMode = editmode;
		if (MODE == 2 && editmode == true)
		{
			MODE = 1;
		}
		else if (MODE == 1 && mEditMode == false)
		{
			MODE = 2;
		}

		// This forces onCreateOptionsMenu to run again, so the icons follow the new mEditMode.
		ActivityCompat.invalidateOptionsMenu(this);

		// update each of the fragments to edit mode values
		if (MODE == 2)
		{
			mOrderGeneralFragment.setupDisplay();
			if (mOrderRatingFragment.isAdded())
			{
				mOrderRatingFragment.setupDisplay();
			}
		}
		else if (MODE == 3)
		{
			mOrderGeneralFragment.setupSearch();
			if (mOrderRatingFragment.isAdded())
			{
				mOrderRatingFragment.setupSearch();
			}
		}
		else
		{
			mOrderGeneralFragment.setupEdit();

			if (mOrderRatingFragment.isAdded())
			{
				mOrderRatingFragment.setupEdit();
			}
		}

		// update the view mode for the stops fragment and the stops adapter
		StopsListFragment.MODE = MODE;
		mStopsListFragment.getStopAdapter().setMODE(MODE);
	}

	/**
	 * Validate values and send data to server
	 */
	private void sendUpdateRequest()
	{
		// check if the data has any errors
		if (sRowOrders != null && !dataHasErrors())
		{
			// Nothing is sent when validation fails, or when neither fragment exists to validate.
			mProgressDialog = ProgressDialog.show(this, "", "Updating order...");
			// The XML is built on the main thread before the request starts, so it reflects the
			// order as it was when send was pressed.
			final String xml = sRowOrders.getUpdateXml();

			new Thread()
			{
				public void run()
				{
					try
					{
						HttpRequest request;
						// create the order in add mode, otherwise update it
						if (MODE == 0)
						{
							request = TmsHttpRequest.put(getApplicationContext(), "/orders/create", xml);
						}
						else
						{
							request = TmsHttpRequest.put(getApplicationContext(), "/orders/update", xml);
						}

						if (!request.isBodyEmpty())
						{
							// Any status below 400 counts as success. For 400 and above, the body
							// is shown as the error.
							if (request.code() < 400)
							{
								// update this orders object
								OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
								List<RowOrders> orders = parser.parseDataSet(request.body());

								if (orders.size() > 0)
								{
									sRowOrders = orders.get(0);

									// get reference to the current intent and
									// replace the row orders with this new value
									Intent i = OrderActivity.this.getIntent();
									// The intent's "data" extra is replaced so later menu actions and
									// recreation use the saved order.
									i.putExtra("data", orders.get(0));
								}
								sUpdateSuccess = true;
							}
							else
							{
								// flag that the request was not successful
								sUpdateSuccess = false;

								// notify the user with a toast
								final String message = request.body();
								// The half-second delay lets the progress dialog be dismissed
								// before the toast appears.
								sHandler.postDelayed(new Runnable()
								{
									public void run()
									{
										Toast.makeText(OrderActivity.this, TmsHttpRequest.cleanErrorResponse(message), Toast.LENGTH_LONG)
												.show();
									}
								}, 500);
							}
						}
						else
						{
							sUpdateSuccess = false;
						}
					}
					catch (Exception ex)
					{
						// An exception marks the request as not successful.
						sUpdateSuccess = false;
						Log.e(Util.getTag(getApplicationContext()), "Unable to reload order data due to " + ex.getMessage());
						// async toast
						sHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								Toast.makeText(OrderActivity.this, "Unable to reload order data. Please requery the order manually.",
										Toast.LENGTH_SHORT).show();
							}
						}, 500);
					}

					// update our UI from the main UI thread
					sHandler.post(new Runnable()
					{
						// Always posted after the request, so the progress dialog is dismissed
						// whatever the outcome.
						@Override
						public void run()
						{
							mProgressDialog.dismiss();

							// if an add or update request was successful change
							// to display mode
							if (sUpdateSuccess)
							{
								// changeEditMode leaves MODE 0 as it is, so the check below still
								// recognises a newly added order.
								changeEditMode(false);

								// if order was added, set screen to display
								// mode.
								if (MODE == 0)
								{
									MODE = 2;
									Toast.makeText(OrderActivity.this, "Order added successfully.", Toast.LENGTH_SHORT).show();

									// reset the viewpager and display the
									// values of the new order
									mViewPagerAdapter.notifyDataSetChanged();
									setupDisplay();
								}
								else
								{
									// set mode to display to indicate edit is
									// complete
									MODE = 2;
								}
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Get the defaults for a new order or retrieve the template for the
	 * recurring order.
	 */
	private class GetDefaultOrderTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// show a progress dialog
			mProgressDialog = ProgressDialog.show(OrderActivity.this, "", "Getting default order information...");
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// An optional recurring order id is passed as a parameter. With no argument, the
			// server's plain defaults for a new order are requested.
			HashMap<String, String> paramMap = new HashMap<String, String>(1);
			if (params.length > 0)
			{
				paramMap.put("recurringOrderId", params[0]);
			}

			try
			{

				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/orders/new", paramMap);
				// check if there was a response
				if (!request.isBodyEmpty() && request.code() < 400)
				{
					OneRingParser parser = new OneRingParser();
					// The parser is given the class to build, and the result is cast to a list of
					// orders.
					List<RowOrders> orders = (List<RowOrders>) parser.parseDataSet(request.body(), RowOrders.class);

					if (orders.size() > 0)
					{
						// get reference to the current intent and replace the
						// row orders with this new value
						sRowOrders = orders.get(0);
						Intent i = OrderActivity.this.getIntent();
						i.putExtra("data", sRowOrders);
					}
				}
			}
			catch (Exception e)
			{
				Log.e(Util.getTag(getApplicationContext()), "Could not get default order.");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			// Runs on the main thread. sRowOrders keeps any earlier value when this fetch fails,
			// so the toast shows only while no order is loaded.
			mProgressDialog.dismiss();

			// notify the user if the data could not be initialized
			if (sRowOrders != null)
			{
				// Values are filled first. changeEditMode then keeps MODE 0 and switches the
				// fragments to editing.
				setupDisplay();
				changeEditMode(true);
			}
			else
			{
				Toast.makeText(OrderActivity.this, "Could not get default order values.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Update the recurring order info for this new order when changed
	 * 
	 * @param recurringOrderId
	 *            Id of the recurring order those terms will be used for defaults
	 */
	protected void updateRecurringOrderInfo(String recurringOrderId)
	{
		// get new values from the recurring order ID
		GetDefaultOrderTask task = new GetDefaultOrderTask();
		task.execute(recurringOrderId);
	}

	/**
	 * When returning from the other charges activity, update the add charges
	 * 
	 * @param requestCode
	 *            Code to determine the intent
	 * @param resultCode
	 *            Code to determine response status
	 * @param data
	 *            Data returned from activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// check the request and result code
		if (requestCode == OC_REQUEST && resultCode == RESULT_OK)
		{
			// load new charges and place as child rows
			@SuppressWarnings("unchecked")
			List<RowOtherCharge> charges = (List<RowOtherCharge>) data.getSerializableExtra("result");
			// overwrite existing charges in order
			sRowOrders.getChildRows().put("otherCharges", charges);
			// update the intent with order information
			getIntent().putExtra("data", sRowOrders);

			// update the summing fields to determine grand totals
			if (mOrderRatingFragment != null)
			{
				// Totals depend on the charges, so they are recomputed after the replacement.
				mOrderRatingFragment.recalculateTotals();
			}
		}
	}

	/**
	 * Iterate through the order general and order rating fragment to check for
	 * errors.
	 * 
	 * @return True if errors have been found or no fragment is available, false
	 *         otherwise.
	 */
	private boolean dataHasErrors()
	{
		// Either fragment reporting errors makes the whole order invalid.
		boolean hasErrors = false;

		// make sure each fragment is available
		if (mOrderGeneralFragment != null && mOrderRatingFragment != null)
		{
			// call the data has errors method for each fragment
			if (mOrderGeneralFragment.dataHasErrors() || mOrderRatingFragment.dataHasErrors(MODE))
			{
				hasErrors = true;
			}
		}
		else if (mOrderGeneralFragment != null)
		{
			hasErrors = mOrderGeneralFragment.dataHasErrors();
		}
		else if (mOrderRatingFragment != null)
		{
			hasErrors = mOrderRatingFragment.dataHasErrors(MODE);
		}
		else
		{
			// nothing available to validate
			hasErrors = true;
		}

		return hasErrors;
	}

	/**
	 * Save the order information for later retrieval
	 * 
	 * @param outState
	 *            Bundle holding activity state information
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// store the order information if this activity has any
		if (sRowOrders != null)
		{
			// Saved under "order", the key onRestoreInstanceState reads.
			outState.putSerializable("order", sRowOrders);
		}
	}

	/**
	 * Restore the order information from a saved instance
	 * 
	 * @param savedInstanceState
	 *            reference to the bundle holding the saved order
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// if current configuration is invalid, attempt to load it from a bundle
		// if it is available
		if (sRowOrders == null && savedInstanceState.containsKey("order"))
		{
			sRowOrders = (RowOrders) savedInstanceState.getSerializable("order");
		}
	}

	/**
	 * Hides the delivery receipt progress bar. It must be posted to sHandler because the download
	 * thread cannot touch views.
	 */
	class DismissProgressRunnable implements Runnable
	{
		public void run()
		{
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
