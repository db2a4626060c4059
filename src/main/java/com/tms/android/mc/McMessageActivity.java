/*
 * Shows one MC message as two pager tabs: a detail tab and a tab that rebuilds the message's form.
 * The message arrives in the launching intent's extras under "mcMessage". The options menu acts on
 * that same message: confirm and forward send PUT requests, and reply looks up the message's unit
 * and then opens McMessageSendActivity. Network calls run on plain worker threads or on an
 * AsyncTask, and their results come back through the shared static handler, which also hides the
 * shared static progress bar when each call ends. onCreate must assign that progress bar before
 * any of these actions runs.
 */
package com.tms.android.mc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.FormTranslationManager;
import com.tms.android.lib.parsers.McUnitParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class McMessageActivity extends LmeUserActivity
{
	/**
	 * Functional-area code that onCreate hands, together with the layout, to the base class's
	 * setContentView.
	 */
	final public String functionalArea = "O";
	
	/**
	 * Static so that worker threads and the static nested fragments can reach it; it is reassigned
	 * on every onCreate, so it points at the bar of the most recently created activity.
	 */
	static ProgressBar sProgressBar;
	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that initializes
	 * this class; the worker threads below send their UI updates through it.
	 */
	static Handler sUiHandler = new Handler();
	
	/**
	 * Posted to sUiHandler when a background request finishes, so that the bar is hidden on the
	 * handler's thread rather than on the worker thread.
	 */
	static class DismissProgressRunnable implements Runnable
	{
		@Override
		public void run()
		{
			sProgressBar.setVisibility(View.GONE);
		}
	}
	
	/** Hides the progress bar, same as DismissProgressRunnable */
	static class DissmissProgressRunnable implements Runnable
	{
		@Override
		public void run()
		{
			sProgressBar.setVisibility(View.GONE);
		}
	}
	
	/** Bind the multi-tab viewer */
	@Bind(R.id.view_pager)
	ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager, true, functionalArea);
		
		// Binding must come before setupViewPager, because mViewPager stays null until
		// ButterKnife.bind runs.
		ButterKnife.bind(this);
		
		sProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar starts hidden and is shown only while a request is in flight.
		sProgressBar.setVisibility(View.GONE);
		
	    // Populate view
		setupViewPager(mViewPager);
		// mTabLayout is inherited; it takes its tab titles from the adapter filled in
		// setupViewPager, so this call has to follow that one.
		mTabLayout.setupWithViewPager(mViewPager);
	}
	
	/** Set up the tabs for the view pager adapter so the user can view
	 * an MC message.
	 * 
	 * @param viewPager the pager that receives the tabs
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		// Tab order follows addFragment order: general details first, then the form. Neither
		// fragment receives arguments, because each one reads the message from the activity's
		// intent itself.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new GeneralFragment(), getString(R.string.activity_mc_message_general_title));
		adapter.addFragment(new FormFragment(), getString(R.string.activity_mc_message_form_details));
		viewPager.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.mc_message_view, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The message is read from the intent on every menu click, so each action works on the
		// message that the activity was started with.
		Intent i = getIntent();
		final RowMcMessage message = (RowMcMessage) i.getExtras().getSerializable("mcMessage");
		
		switch (item.getItemId())
		{
			case R.id.menu_mc_message_confirm:
				confirmMessage(message);
				break;
			case R.id.menu_mc_message_forward:
				forwardMessage(message);
				break;
			case R.id.menu_mc_message_reply:
				replyToMessage(message);
				break;
			default:
		}
		// Unknown item ids fall through the switch, and the method still returns true, which marks
		// the click as handled.
		return true;
	}
	
	/**
	 * Sends a PUT to /mcmessages/confirm/{id} on a worker thread, with the id URL-encoded as
	 * UTF-8. A status below 400 shows a toast half a second later through the handler; any other
	 * status or an exception is only logged.
	 */
	private void confirmMessage(final RowMcMessage message)
	{
		sProgressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				// Gives the worker thread its own Looper before the request runs.
				Looper.prepare();

				try
				{
					HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/mcmessages/confirm/" + URLEncoder.encode(message.getString("id"), "UTF-8"), null);
					
					if (request.code() < 400)
					{
						sUiHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(getApplicationContext(), "Message confirmed.", Toast.LENGTH_SHORT).show();
							}
						}, 500);
					}
				}
				catch (Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), "Unable to confirm message. ", ex);
				}
				finally
				{
					// Sitting in finally, this hides the bar after a success, an error status or
					// an exception alike.
					sUiHandler.post(new DissmissProgressRunnable());
				}
			}
		};
		
		t.start();
	}
	
	/**
	 * Fetches the message's unit from /mcmessages/units/{mc_unit_no}. If the body parses to a
	 * list, it opens McMessageSendActivity with the first unit as the "unit" extra. A null parse
	 * result shows a toast saying that trailer messages cannot be replied to, and an empty body
	 * only hides the bar.
	 */
	private void replyToMessage(final RowMcMessage message)
	{
		sProgressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				try {
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
							"/mcmessages/units/" + message.getString("mc_unit_no"), null);
					if (!request.isBodyEmpty()) {
						McUnitParser parser = new McUnitParser(McUnitParser.MCUNIT_DETAIL);
						final List<TableRow> units = parser.parseDataSet(request.body());
						// Starting an activity and showing toasts happen on the handler's thread,
						// so the parsed list is captured as final and handed over inside a
						// Runnable.
						sUiHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (units != null) {
										Intent i = new Intent();
										i.setClass(getApplicationContext(), McMessageSendActivity.class);
										i.putExtra("unit", units.get(0));
										startActivity(i);
									} else {
										sUiHandler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), "Cannot reply to trailer messages.", Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (Exception ex) {
									// A failure while starting the reply screen is logged and also
									// reported to the user with a toast.
									Log.e(Util.getTag(), "Unable to reply to MC message", ex);
									sUiHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), "Unable to reply to message.", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to get unit information for MC reply", e);
				}

				// This is posted after the Runnable above, so the handler runs the launch first
				// and hides the bar afterwards; the catch above covers Exception, so this line is
				// reached after logged failures as well.
				sUiHandler.post(new DismissProgressRunnable());
			}
		};

		t.start();
	}
	
	/**
	 * When the user presses Ok, this sends a PUT to /mcmessages/forward/{messageId}/{userId} on a
	 * worker thread. The response is not inspected: the user only sees the bar disappear, and
	 * thrown errors are logged.
	 */
	private void forwardMessage(final RowMcMessage message)
	{
		// A simple alert message dialog where the user can enter the user id to whom
		// they want to forward the message.
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		
		alert.setTitle("Forward MC Message");
		alert.setMessage("Enter the user id for whom you wish to forward this message:");

		// Set an edit view to get user input
		final CustomEdit input = new CustomEdit(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String messageId;
				String userId;
				try
				{
					// Both parts are encoded, so that characters such as '/' in either id do not
					// split the request path into extra segments.
					messageId = URLEncoder.encode(message.getString("id"), "UTF-8");
					userId = URLEncoder.encode(input.getText().toString(), "UTF-8");
				}
				catch (Exception e)
				{
					// If encoding fails, the raw ids are used instead.
					messageId = message.getString("id");
					userId = input.getText().toString();
				}
				// For message id 123 and user id ABC, the path suffix becomes 123/ABC.
				final String value = messageId + "/" + userId;
				sProgressBar.setVisibility(View.VISIBLE);
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						Looper.prepare();
						
						try
						{	
							TmsHttpRequest.put(getApplicationContext(), "/mcmessages/forward/" + value, null);
						}
						catch (Exception ex)
						{
							Log.e(Util.getTag(getApplicationContext()), "Unable to forward message.", ex);
						}
						
						sUiHandler.post(new DissmissProgressRunnable());
					}
				};
				
				t.start();
			}
		});
		
		// Cancel only closes the dialog; nothing is sent.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Cancelled.
			}
		});

		alert.show();
	}
	
	/***************************************************************
	 * Fragments used by the view pager.
	 **************************************************************/
	
	/** Fragment that shows all the details for an mc message */
	public static class GeneralFragment extends Fragment
	{
		private View mRootView;
		/**
		 * Read from the parent activity's intent in onCreateView; it is null when the intent
		 * carries no "mcMessage" extra.
		 */
		private RowMcMessage mRowMcMessage;
		private Activity mParentActivity;

		@Bind(R.id.movementId) CustomEdit editMovement;
		@Bind(R.id.unitNumber) CustomEdit editUnitNumber;
		@Bind(R.id.userId) CustomEdit editUserId;
		@Bind(R.id.messageNumber) CustomEdit editMessageNumber;
		@Bind(R.id.type) CustomEdit editType;
		@Bind(R.id.formNumber) CustomEdit editFormNumber;
		@Bind(R.id.sendingStatus) CustomEdit editSendingStatus;
		@Bind(R.id.deliveryPriority) CustomEdit editDeliveryPriority;
		@Bind(R.id.requestReply) CustomEdit editRequestReply;
		@Bind(R.id.receiptConfirmation) CustomEdit editReceiptConfirm;
		@Bind(R.id.sendDate) CustomDateEdit editSendDate;
		@Bind(R.id.receiveDate) CustomDateEdit editReceiveDate;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// attachToRoot is false because the pager adds the returned view to its container
			// itself.
			mRootView = inflater.inflate(R.layout.fragment_mc_message_view_details, container, false);
			
			// Must run before any field access, because every edit field is null until it does.
			ButterKnife.bind(this, mRootView);
			mParentActivity = this.getActivity();
			mRowMcMessage = (RowMcMessage) mParentActivity.getIntent().getExtras().getSerializable("mcMessage");
			
			if (mRowMcMessage != null)
			{
				editUnitNumber.setText(mRowMcMessage.getString("mc_unit_no"));
				editMessageNumber.setText(mRowMcMessage.getString("id"));
				if (mRowMcMessage.getString("message_type").equals("I"))
					editType.setText("Inbound");
				else if (mRowMcMessage.getString("message_type").equals("O"))
					editType.setText("Outbound");
				else
					editType.setText(mRowMcMessage.getString("message_type"));
				editFormNumber.setText(mRowMcMessage.getString("mc_form_number"));
				editSendingStatus.setText(mRowMcMessage.getString("msg_sending_status"));
				editDeliveryPriority.setText(mRowMcMessage.getString("delivery_priority"));
				// The two boolean flags are rendered as Yes or No rather than as raw values.
				editRequestReply.setText(mRowMcMessage.getBoolean("request_reply") ? "Yes" : "No");
				editReceiptConfirm.setText(mRowMcMessage.getBoolean("confirm_receipt") ? "Yes" : "No");
				editSendDate.setText(mRowMcMessage.getDateTimeAsString("message_send_date"));
				editReceiveDate.setText(mRowMcMessage.getDateTimeAsString("message_recvd_date"));
				editMovement.setText(mRowMcMessage.getString("movement_id"));
			}
			
			// All twelve fields get setDisplayMode even when there is no message, because these
			// calls come before the early return below.
			editUnitNumber.setDisplayMode();
			editUserId.setDisplayMode();
			editMessageNumber.setDisplayMode();
			editType.setDisplayMode();
			editFormNumber.setDisplayMode();
			editSendingStatus.setDisplayMode();
			editDeliveryPriority.setDisplayMode();
			editRequestReply.setDisplayMode();
			editReceiptConfirm.setDisplayMode();
			editSendDate.setDisplayMode();
			editReceiveDate.setDisplayMode();
			editMovement.setDisplayMode();
			// Without a message there is nothing to link to, so no click listeners are set.
			if (mRowMcMessage == null)
				return mRootView;

			// The "user" child row, when present, supplies a display name; a missing row or an
			// empty name falls back to the raw mc_user_id.
			final RowUsers user = (RowUsers) mRowMcMessage.getChildRows().get("user");
			if (user != null && !Util.isEmptyString(user.getString("name")))
				editUserId.setText(user.getString("name"));
			else
				editUserId.setText(mRowMcMessage.getString("mc_user_id"));
			
			try
			{
				// The user field becomes clickable only when that screen is allowed; an exception
				// from the permission check is logged, and the field is left without a listener.
				if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser"))
				{
					editUserId.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A user row that is already attached goes straight to UserActivity;
							// otherwise GetUserTask first loads the user by mc_user_id.
							if (user != null)
							{
								Intent userActivity = new Intent();
								userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
								userActivity.putExtra("data", user);
								startActivity(userActivity);
							}
							else
								new GetUserTask().execute(mRowMcMessage.getString("mc_user_id"));
						}
					});
				}
			}
			catch (Exception ex)
			{
				Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to launch user activity.", ex);
			}

			// The movement field gets a listener only when the message has a movement id; the
			// permission is checked at click time, and a toast is shown when it is denied.
			if (!Util.isEmptyString(mRowMcMessage.getString("movement_id")))
			{
				editMovement.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement"))
						{
							sProgressBar.setVisibility(View.VISIBLE);
							Thread t = new Thread()
							{
								@Override
								public void run()
								{
									Looper.prepare();
									
									try
									{
										// includeComments=true is passed as a request parameter
										// alongside the movement path.
										HashMap<String, String> params = new HashMap<>();
										params.put("includeComments", "true");
										
										HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
												"/movements/" + mRowMcMessage.getString("movement_id"), params);
										if (!request.isBodyEmpty())
										{
											MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
											final List<RowMovement> singleMovement = mParser.parseDataSet(request.body());
											
											sUiHandler.post(new Runnable()
											{
												@Override
												public void run()
												{
													// The fragment may have been detached while the
													// request ran, so getActivity is checked before it
													// is used; a null or empty result simply returns.
													if (singleMovement == null || singleMovement.isEmpty() || getActivity() == null)
														return;
													Intent movementActivity = new Intent();
													movementActivity.setClass(getActivity().getApplicationContext(), MovementActivity.class);
													movementActivity.putExtra("data", singleMovement.get(0));
													sUiHandler.post(new DismissProgressRunnable());
													startActivity(movementActivity);
												}
											});
										}
									}
									catch (Exception e)
									{
										Log.e(Util.getTag(mParentActivity.getApplicationContext()), "Unable to get movement for MC message", e);
									}
									
									// Reached after a success, an empty body or a logged failure
									// alike; hiding a bar that is already hidden has no further
									// effect.
									sUiHandler.post(new DismissProgressRunnable());
								}
							};
							t.start();
						}
						else
							Toast.makeText(getActivity(), "You do not have permissions to access movement details.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return mRootView;
		}
		
		// Asynctask for loading a user
		private class GetUserTask extends AsyncTask<String, Void, Void>
		{
			/**
			 * Written in doInBackground and read in onPostExecute; it stays null when the body is
			 * empty or the request fails.
			 */
			List<RowUsers> mRowUsers;
			
			@Override
			protected void onPreExecute()
			{
				// Runs on the UI thread before doInBackground, so the bar can be shown here
				// directly, without the handler.
				sProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(String... params)
			{	
				try
				{
					// Only the first argument is used; it is URL-encoded before being appended to
					// /users/.
					String userId = URLEncoder.encode(params[0], "UTF-8");
					HttpRequest user = TmsHttpRequest.get(mParentActivity.getApplicationContext(), "/users/" + userId, null);
					if (!user.isBodyEmpty())
					{
						UserParser uParser = new UserParser(UserParser.USER_DETAIL);
						mRowUsers = uParser.parseDataSet(user.body());
					}
				}
				catch (Exception e)
				{
					Log.e(Util.getTag(mParentActivity.getApplicationContext()), "Unable to get user for MC form", e);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void noVal)
			{
				sProgressBar.setVisibility(View.GONE);
				// Opens UserActivity with the first parsed user only when at least one user came
				// back and the fragment is still attached.
				if (mRowUsers != null && !mRowUsers.isEmpty() && getActivity() != null)
				{
					Intent userActivity = new Intent();
					userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
					userActivity.putExtra("data", mRowUsers.get(0));
					startActivity(userActivity);
				}
			}
		}
	}
	
	/** This class is for retrieving the mc user form to view */
	public static class FormFragment extends Fragment
	{
		private RowMcMessage mRowMcMessage;
		private View mRootView;
		private Activity mParentActivity;
		@Bind(R.id.formLayout) LinearLayout mLinearLayout;
		/**
		 * Starts out empty and is replaced by the list that createForm builds.
		 */
		private List<View> mFormViews = new ArrayList<>();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			mRootView = inflater.inflate(R.layout.fragment_mc_message_send_form, container, false);
			ButterKnife.bind(this, mRootView);
			mParentActivity = this.getActivity();
			mRowMcMessage = (RowMcMessage) mParentActivity.getIntent().getExtras().getSerializable("mcMessage");
			// Without a message, createForm is skipped and the form layout stays empty.
			if (mRowMcMessage != null)
				createForm();
			return mRootView;
		}

		private void createForm()
		{
			// Depending on the form, will dynamically generate the views to match the form that was received
			FormTranslationManager tm = new FormTranslationManager();
			// The views are built from the form definition, the message text and the form number;
			// the returned list replaces the initial empty one.
			mFormViews = tm.getDynamicViews(mRowMcMessage.getString("mc_form_definition"),
											mRowMcMessage.getString("message_text"),
											mRowMcMessage.getString("mc_form_number"),
											getActivity());
			
			for (View v : mFormViews)
			{
				// Each view is made non-clickable and not focusable in touch mode, so that touches
				// do not click or focus the received form; views are added in the order the list
				// returns them.
				v.setClickable(false);
				v.setFocusableInTouchMode(false);
				mLinearLayout.addView(v);
			}
		}
	}
}
