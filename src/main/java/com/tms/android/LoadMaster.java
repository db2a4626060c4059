/*
 * Runs the app's main menu: after the layout is bound, each button is wired to its action, and a
 * background load pulls metadata into ContextWrapper's static state before the menu decides which
 * buttons to show. setPreferences does that load on a worker thread and hands every view or
 * adapter change back to the UI thread through the static sHandler; a successful load ends with
 * setButtonsVisible and the service version check. Tapping either logo opens a company chooser fed
 * by the same adapter the load fills. Choosing a company saves its id, reruns setPreferences with
 * a forced metadata fetch and refreshes branding in RefreshMetaDataAndBrandingTask. Logging out
 * clears the device's sign-in data and waits for the signed-in flag to drop before returning to
 * the welcome screen.
 */
package com.tms.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.crm.CRMMenuActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.dsp.LocationSearchActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.report.VitalSignsMenuActivity;
import com.tms.android.edi.EdiMenuActivity;
import com.tms.android.edi.EdiStatusMenuActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.UserSearchActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.MultiCurrencyPreferences;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.mc.McMenuActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;
import com.tms.android.sysadmin.UtilitiesMenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity (menu). Shows the customer's company logo or name, and the buttons
 * that take users to their selected screen.
 */
public class LoadMaster extends LmeActivity
{
	/**
	 * Filled by ButterKnife.bind in onCreate through LoadMaster$$ViewBinder. Several ids differ
	 * from the field names (btnCustomers, btnOrders, btnMobileComm, btnSignIn, btnWire), and the
	 * fields must stay non-private so that binder can assign them.
	 */
	@Bind(R.id.btnCustomers) Button btnCustomer;
	@Bind(R.id.btnLocation) Button btnLocation;
	@Bind(R.id.btnOrders) Button btnOrder;
	@Bind(R.id.btnMovements) Button btnMovements;
	@Bind(R.id.btnTractors) Button btnTractors;
	@Bind(R.id.btnTrailers) Button btnTrailers;
	@Bind(R.id.btnDrivers) Button btnDrivers;
	@Bind(R.id.btnCarriers) Button btnCarriers;
	@Bind(R.id.btnUsers) Button btnUsers;
	@Bind(R.id.btnRapidAlert) Button btnRapidAlert;
	@Bind(R.id.btnEdi) Button btnEdi;
	@Bind(R.id.btnEdiStatus) Button btnEdiStatus;
	@Bind(R.id.btnMobileComm) Button btnMcMenu;
	@Bind(R.id.btnVitalSigns) Button btnVitalSignsMenu;
	@Bind(R.id.btnUtilities) Button btnUtilitiesMenu;
	@Bind(R.id.btnCRM) Button btnCRM;
	@Bind(R.id.btnWire) Button btnWires;
	@Bind(R.id.btnSignIn) Button btnLogout;
	@Bind(R.id.btnContactUs) Button btnContactUs;
	@Bind(R.id.btnAbout) Button btnAbout;
	@Bind(R.id.btnOptions) Button btnOptions;
	@Bind(R.id.custLogo) ImageView mCustLogo;
	@Bind(R.id.textLogo) TextView mTextLogo;
	@Bind(R.id.btnMotorAccidents) Button btnMotorAccidents;
	
	/**
	 * Default shared preferences, taken in onCreate. Both the load thread and the company chooser
	 * write companyId and related values through it.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Company rows shared by the load thread, the refresh task and the chooser spinner. It is only
	 * changed on the UI thread, either directly or through sHandler posts.
	 */
	private ArrayAdapter<TableRow> mCompanyAdapter;
	/**
	 * Blocking loading dialog of setPreferences. Each call replaces it, and onDestroy dismisses
	 * whichever one is still showing.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Static, so it outlives a single activity instance. It is created once, in the first onCreate
	 * on the main thread, so every Runnable posted to it runs on that thread.
	 */
	private static Handler sHandler;
	
	/**
	 * Inflate our menu, apply runtime branding and wire up the menu buttons.
	 * 
     * @param inState Saved instance state, passed on to the base class.
	 */
	@Override
	public void onCreate(Bundle inState)
	{
		super.onCreate(inState);
		
		//See base class
		setContentView(R.layout.activity_loadmaster, Boolean.FALSE);
		
		// Binding must come after setContentView, because it searches the inflated layout and
		// fails on any missing id.
		ButterKnife.bind(this);
		
		// The menu shows no toolbar; mToolbar comes from LmeActivity.
		mToolbar.setVisibility(View.GONE);
		
		resetStatusBarColor();
		
		if(sHandler == null)
		{
			sHandler = new Handler();
		}
		
		// The image logo and the text logo share one action, opening the company chooser.
		mCustLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeCompany();
			}
		});

		mTextLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeCompany();
			}
		});
		
		//Set logo from metadata
		BrandingHelper.performRuntimeBrandingMenu(LoadMaster.this, mTextLogo, mCustLogo, R.id.mainFrame);
		
		//Create the adapter instance
		mCompanyAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
		
		//Set layout
		mCompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//Get instance of shared prefs so we can store the current company id
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Only the customer, location and wire handlers catch and log exceptions from starting
		// their screen; the other handlers here do not catch them.
		btnCustomer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent customerSearchActivity = new Intent();
					customerSearchActivity.setClass(getApplicationContext(), CustomerSearchActivity.class);
					startActivity(customerSearchActivity);
				}
				catch (Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), ex.toString());
				}
			}
		});
		
		btnCRM.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent crmMenu = new Intent();
				crmMenu.setClass(getApplicationContext(), CRMMenuActivity.class);
				startActivity(crmMenu);
			}
		});
		
		btnLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent locationSearchActivity = new Intent();
					locationSearchActivity.setClass(getApplicationContext(), LocationSearchActivity.class);
					startActivity(locationSearchActivity);
				}
				catch (Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), ex.toString());
				}
			}
		});
		
		btnWires.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent wireSearchActivity = new Intent();
					wireSearchActivity.setClass(getApplicationContext(), WireSearchActivity.class);
					startActivity(wireSearchActivity);
				}
				catch (Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), ex.toString());
				}
			}
		});

		btnOrder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent orderSearchActivity = new Intent();
				orderSearchActivity.setClass(getApplicationContext(), OrderSearchActivity.class);
				startActivity(orderSearchActivity);
			}
		});
		
		btnMovements.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent movementSearchActivity = new Intent();
				movementSearchActivity.setClass(getApplicationContext(), MovementSearchActivity.class);
				startActivity(movementSearchActivity);
			}
		});

		btnTractors.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent tractorSearchActivity = new Intent();
				tractorSearchActivity.setClass(getApplicationContext(), TractorSearchActivity.class);
				startActivity(tractorSearchActivity);
			}
		});

		btnTrailers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent trailerSearchActivity = new Intent();
				trailerSearchActivity.setClass(getApplicationContext(), TrailerSearchActivity.class);
				startActivity(trailerSearchActivity);
			}
		});

		btnDrivers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent driverSearchActivity = new Intent();
				driverSearchActivity.setClass(getApplicationContext(), DriverSearchActivity.class);
				startActivity(driverSearchActivity);
			}
		});

		btnCarriers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent carrierSearchActivity = new Intent();
				carrierSearchActivity.setClass(getApplicationContext(), CarrierSearchActivity.class);
				startActivity(carrierSearchActivity);
			}
		});

		btnUsers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent userSearchActivity = new Intent();
				userSearchActivity.setClass(getApplicationContext(), UserSearchActivity.class);
				startActivity(userSearchActivity);
			}
		});
		
		btnRapidAlert.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent rapidAlertListActivity = new Intent();
				rapidAlertListActivity.setClass(getApplicationContext(), RapidAlertListActivity.class);
				startActivity(rapidAlertListActivity);
			}
		});
		
		btnEdi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent ediMenuActivity = new Intent();
				ediMenuActivity.setClass(getApplicationContext(), EdiMenuActivity.class);
				startActivity(ediMenuActivity);
			}
		});
		
		btnEdiStatus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent ediStatusMenuActivity = new Intent();
				ediStatusMenuActivity.setClass(getApplicationContext(), EdiStatusMenuActivity.class);
				startActivity(ediStatusMenuActivity);
			}
		});
		
		// Go straight to motor accidents list
		btnMotorAccidents = (Button) findViewById(R.id.btnMotorAccidents);
		// Unlike the other entries, this Intent carries the boolean extra calledFromAnywhere set
		// to true.
		btnMotorAccidents.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent maMenu = new Intent();
				maMenu.setClass(getApplicationContext(), MotorAccidentsListActivity.class);
				maMenu.putExtra("calledFromAnywhere", true);
				startActivity(maMenu);
			}
		});
		
		btnMcMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mcMenu = new Intent();
				mcMenu.setClass(getApplicationContext(), McMenuActivity.class);
				startActivity(mcMenu);
			}
		});

		btnVitalSignsMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent reportsMenu = new Intent();
				reportsMenu.setClass(getApplicationContext(), VitalSignsMenuActivity.class);
				startActivity(reportsMenu);
			}
		});

		btnUtilitiesMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent sysMenu = new Intent();
				sysMenu.setClass(getApplicationContext(), UtilitiesMenuActivity.class);
				startActivity(sysMenu);
			}
		});

		// Logout clears the stored device entry, the GcmUtil registration id and the current
		// movement. WaitForLogoutTask then polls until Util.isSignedIn turns false, and only after
		// that opens the welcome screen.
		btnLogout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Util().clearDeviceEntry(getApplicationContext());
				
				new GcmUtil().clearRegistrationId(getApplicationContext());
				
				Utility.setCurrentMovement(getApplicationContext(), null);
				
				new WaitForLogoutTask().execute();
			}
		});

		btnContactUs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BrandingHelper.sendContactUsEmail(getApplicationContext());
			}
		});
		
		btnOptions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getApplicationContext(), OptionsMenuActivity.class));
			}
		});
		
		btnAbout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
			}
		});
		
		//Invoke with false so that we don't re-fetch metadata
		setPreferences(false);
		
		// setPreferences only starts its thread before returning, so the link buttons load while
		// company data may still be arriving.
		new LinkButtonHelper(this).loadLinkButtons();
	}

	@Override
	protected void onDestroy()
	{
		// A dialog still showing when the activity is destroyed would outlive its window, so it is
		// dismissed before the base class tears down.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Waits in the background until the device is no longer signed in, then returns to the
	 * welcome screen.
	 */
	private class WaitForLogoutTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Checks the signed-in state every 250 ms. An interrupt is ignored and polling
			// continues, so the task ends only once Util.isSignedIn returns false.
			while (Util.isSignedIn(getApplicationContext()))
			{
				try 
				{
					Thread.sleep(250);
				} 
				catch (InterruptedException e) 
				{} 		
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid)
		{
			// Runs on the UI thread after polling ends. Finishing removes the menu, so Back from
			// the welcome screen does not lead to it after logout.
			startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
			
			finish();
		}
	}
	
	/**
	 * Don't render the entire menu. Only render buttons that have a permission granted, or the association exists.
	 */
	private void setButtonsVisible()
	{
		// Each permission-driven button is first set back to VISIBLE, then hidden below if the
		// current company does not allow it.
		setVisible(btnCustomer, btnCRM, btnLocation, btnOrder, btnMovements, btnTractors, btnTrailers,
				btnDrivers, btnCarriers, btnUsers, btnRapidAlert, btnEdi, btnEdiStatus, btnMotorAccidents,
				btnMcMenu, btnVitalSignsMenu, btnUtilitiesMenu, btnWires);
		
		// Each check hides a button when its screen is not allowed, and feature flags add a second
		// condition. For example, with hasAsset false the tractors, trailers, drivers, motor
		// accidents and mobile comm buttons all stay hidden whatever the screen permissions say.
		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer"))
		{
			btnCustomer.setVisibility(View.GONE);
		}

		// CRM needs hasEDI plus at least one of the prospect or sales planning screens. With
		// hasEDI false it is hidden even when both screens are allowed.
		if (!ContextWrapper.META.getBoolean("hasEDI") 
				|| (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.EntryProspect")
				&& !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.PanelSalesPlanning")))
		{
			btnCRM.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation"))
		{
			btnLocation.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder"))
		{
			btnOrder.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement"))
		{
			btnMovements.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.getBoolean("hasAsset") 
				|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor"))
		{
			btnTractors.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.getBoolean("hasAsset") 
				|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer"))
		{
			btnTrailers.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.getBoolean("hasAsset") 
				|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver"))
		{
			btnDrivers.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.getBoolean("hasBrokerage") 
				|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee"))
		{
			btnCarriers.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser"))
		{
			btnUsers.setVisibility(View.GONE);
		}
		
		if (!ContextWrapper.META.getBoolean("hasRapidAlert") 
				|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.rapidalert.PanelRapidAlertMessageTree"))
		{
			btnRapidAlert.setVisibility(View.GONE);
		}
		
		if(!ContextWrapper.META.getBoolean("hasEDI")
				|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder"))
		{
			// EDI status has no check of its own and always follows the EDI button.
			btnEdi.setVisibility(View.GONE);
			btnEdiStatus.setVisibility(View.GONE);
		}
		
		if (!ContextWrapper.META.getBoolean("hasAsset") 
				|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident"))
		{
			btnMotorAccidents.setVisibility(View.GONE);
		}

		// Mobile comm needs both hasMobileComm and hasAsset, plus either the message screen or the
		// position grid.
		if (!ContextWrapper.META.getBoolean("hasMobileComm")
				|| !ContextWrapper.META.getBoolean("hasAsset")
				|| (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")
				&& !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid")))
		{
			btnMcMenu.setVisibility(View.GONE);
		}

		// Vital signs needs one of the two vital signs flags and one of the two snapshot screens.
		// For example, hasVitalSignsBrokerage true with only the dsp daily snapshot screen allowed
		// still shows it.
		if ((!ContextWrapper.META.getBoolean("hasVitalSignsAsset")
				&& !ContextWrapper.META.getBoolean("hasVitalSignsBrokerage"))
				|| (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDailySnapshot") && 
				!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot")))
		{
			btnVitalSignsMenu.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.lib.PanelLockManager"))
		{
			btnUtilitiesMenu.setVisibility(View.GONE);
		}

		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryWire"))
		{
			btnWires.setVisibility(View.GONE);
		}

		// About is set explicitly either way, since runtime branding can change when the
		// company changes.
		if(!BrandingHelper.currentCompanyHasRuntimeBranding(ContextWrapper.META))
		{
			btnAbout.setVisibility(View.GONE);
		}
		else
		{
			btnAbout.setVisibility(View.VISIBLE);
		}
		
		Log.i(Util.getTag(getApplicationContext()), "Service version: " + ContextWrapper.SERVICE_VERSION);
	}

	/**
	 * Sets each of the given views to VISIBLE.
	 */
	private static void setVisible(View... views)
	{
		for (View v : views)
		{
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prompt the user to update the app when the service version is too old. If they want to,
	 * just send them to Google Play.
	 */
	private void checkServiceVersionForApp()
	{
		// Runs after each successful load. The dialog appears only when metadata exists, the
		// activity is not finishing and SERVICE_VERSION is below 7, so a version of 6 prompts and
		// 7 does not.
		if (ContextWrapper.META != null && !isFinishing() &&
				(ContextWrapper.SERVICE_VERSION < 7))
		{
			//Show dialog if user wants to upgrade app
			showDownloadDialog();
		}
	}

	/**
	 * Display a dialog notifying the user that they're on an old version of LoadMaster, and
	 * offer to open the app store.
	 */
	private void showDownloadDialog()
	{
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);

		downloadDialog.setTitle("Incompatible version");
		downloadDialog.setMessage("This app requires LoadMaster/PowerBroker version 12.2 or higher. Would you like to be taken to the correct version in the app store?");
		downloadDialog.setPositiveButton("Go to Google Play!", 
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The store link is built from this fixed package name, not from the running app's
				// own package.
				String packageName = "com.tms.android";
				
				Uri uri = Uri.parse("market://details?id=" + packageName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
				// With no app able to handle market links, startActivity throws
				// ActivityNotFoundException; it is only logged, and the dialog simply closes.
				try 
				{
					startActivity(intent);
				} 
				catch (ActivityNotFoundException e) 
				{
					Log.w(Util.getTag(getApplicationContext()), "Google Play is not installed; cannot install " + packageName);
				}
			}
		});

		downloadDialog.setNegativeButton("Cancel", 
				new DialogInterface.OnClickListener()
		{
			// Cancel needs no action, because the builder's buttons close the dialog themselves.
			@Override
			public void onClick(DialogInterface dialogInterface, int i){}
		});

		downloadDialog.show();
	}
	
	/**
	 * Set shared preferences according to current user, previous version/revision of the app,
	 * and the current company's limits and other settings.
	 */
	private void setPreferences(boolean reloadMetadata)
	{
		//Get the device ID
		try
		{
			// Tags crash reports with the device id. A failure here is logged and does not stop
			// the load.
			Crashlytics.setString("deviceId", Util.getDeviceId(getApplicationContext()));
		}
		catch(Exception ex)
		{
			Log.e(Util.getTag(), ex.getMessage());
		}
		
		//Clear the adapter just in case
		mCompanyAdapter.clear();
		
		// Indeterminate and cancelable, so Back can close it before loading ends.
		mProgressDialog = ProgressDialog.show(this, "", "Loading company and user information...", true, true);
		
		// Loading runs on a plain thread that prepares its own Looper. All view and adapter changes
		// go back through sHandler.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				//Prepare a looper for this thread
				Looper.prepare();
				
				//By default, we don't want to re-fetch metadata. Well... unless we really want to
				//reload meta data, and reset a few things
				if(reloadMetadata || ContextWrapper.META == null)
				{
					// Metadata is also fetched when ContextWrapper.META is unset, for example
					// after the process was recreated.
					String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), sHandler, "/metadata", null);
					MetaDataParser parser = new MetaDataParser();

					//If we have a valid response, then reset the user's current context, and set the
					//current user
					if (xml != null && xml.startsWith("<?xml"))
					{
						// Only a response starting with <?xml replaces ContextWrapper.META. On any
						// other reply META keeps its previous value, so a forced reload that fails
						// carries on with the old metadata.
						ContextWrapper.META = parser.parseDataSet(xml);
						
						RowUsers user = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");
						
						if(user != null)
						{
							RowUsers.setCurrentUser(user);
						}
					}
				}
				
				// Still null here means there was no earlier metadata and the fetch failed, so the
				// menu cannot be built. The UI thread closes the dialog, opens the welcome screen
				// and finishes, and return skips the rest of the load.
				if(ContextWrapper.META == null)
				{
					sHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mProgressDialog.dismiss();
							startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
							finish();
						}
					});
					return;
				}
				
				// checkServiceVersionForApp reads these static values and the preference writes
				// below store them, so they are set before either of those steps runs.
				ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
				ContextWrapper.SERVICE_REVISION = ContextWrapper.META.getInt("serviceRevision");
				ContextWrapper.MULTI_CURRENCY_ENABLED = ContextWrapper.META.getBoolean("hasMulticurrency");
				
				if(ContextWrapper.META.getChildRows().containsKey("currentUser"))
				{
					// The current user is set again even when no fetch ran, so a kept META
					// restores its user row.
					RowUsers.setCurrentUser((RowUsers) ContextWrapper.META.getChildRows().get("currentUser"));
				}
				
				try
				{
					// A missing "companies" entry or a failure in getCurrentCompany is logged
					// here, and no company rows are added.
					ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META);
					
					@SuppressWarnings("unchecked")
					List<TableRow> companies = (List<TableRow>) ContextWrapper.META.getChildRows().get("companies");
					// The rows are copied into a separate list before posting, so the UI thread
					// adds them from a list that a later metadata load does not replace.
					final List<TableRow> rows = new ArrayList<TableRow>(companies);

					sHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Clearing again on the UI thread drops any rows that another load
							// added after setPreferences began.
							mCompanyAdapter.clear();
							for(TableRow c : rows)
							{
								mCompanyAdapter.add(c);
							}
						}
					});
				}
				catch(Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), "Unable to load companies. " + ex.getMessage());
				}
				
				try
				{
					// All values go into one editor. If any read throws, for example because
					// CURRENT_COMPANY is null, apply is never reached and none of them are saved.
					SharedPreferences.Editor editor = mSharedPreferences.edit();

					editor.putInt("service_version", ContextWrapper.SERVICE_VERSION);
					editor.putInt("service_revision", ContextWrapper.SERVICE_REVISION);
					editor.putInt("lmeVersion", ContextWrapper.META.getInt("lmeVersion"));
					editor.putInt("lmeRevision", ContextWrapper.META.getInt("lmeRevision"));

					// User-specific keys are written only when a current user is known; otherwise
					// their old values stay.
					if (RowUsers.getCurrentUser() != null)
					{
						//User specific values
						editor.putString("currentUser", RowUsers.getCurrentUser().getId());
						editor.putString("time_format", RowUsers.getCurrentUser().getString("time_format"));
						editor.putString("callListProfile", RowUsers.getCurrentUser().getString("call_list_profile"));
					}

					//Company specific values
					editor.putString("companyId", ContextWrapper.META.getString("companyId"));
					editor.putBoolean("multiCurrencyEnabled", ContextWrapper.MULTI_CURRENCY_ENABLED);

					editor.putString("phoneFormat", ContextWrapper.CURRENT_COMPANY.getString("phoneFormat"));
					editor.putString("__phoneFormatDescr", ContextWrapper.CURRENT_COMPANY.getString("__phoneFormatDescr"));

					editor.apply();
				}
				catch(Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), "Unable to set preferences. " + ex.getMessage());
				}
				
				if(ContextWrapper.MULTI_CURRENCY_ENABLED)
				{
					try
					{
						// Multi-currency settings load on yet another thread, and this thread does
						// not wait for it, so the menu can appear before they are ready.
						Thread t = new Thread(MultiCurrencyPreferences.getInstance(getApplicationContext()));
						t.start();
					}
					catch(Exception ex)
					{
						Log.i(Util.getTag(getApplicationContext()), "Unable to set multi-currency preferences");
					}
				}

				// Final UI step of the load. It dismisses the dialog and sets the title, then
				// applies button visibility and the version check, both of which read the META and
				// SERVICE_VERSION just set.
				sHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Dismiss spinner
						mProgressDialog.dismiss();

						// The title becomes the company name only when metadata, a current company
						// and a current user are all present; otherwise the previous title stays.
						if (ContextWrapper.META != null && 
								Util.getCurrentCompany(ContextWrapper.META) != null &&
								ContextWrapper.META.getChildRows().get("currentUser") != null)
						{
							setTitle(Util.getCurrentCompany(ContextWrapper.META).getString("name"));
						}

						// Set buttons visible/invisible
						setButtonsVisible();
						
						//Check the version of the service layer
						checkServiceVersionForApp();
					}
				});
			}
		};
		
		t.start();
	}

	/**
	 * Shows a dialog that lets the user switch to another company they have access to.
	 */
	private void changeCompany()
	{
		// The spinner shares mCompanyAdapter, so the chooser lists whatever the last load put
		// there, and it stays empty until the first load's rows are posted.
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);

		LayoutInflater inflater = getLayoutInflater();
		
		View dialogLayout = inflater.inflate(R.layout.dialog_change_company, (ViewGroup) findViewById(R.id.changeCompanyLayout));
		alert.setView(dialogLayout);

		final Spinner companySpinner = (Spinner) dialogLayout.findViewById(R.id.company);
		companySpinner.setAdapter(mCompanyAdapter);
		// Preselects the current company through ArrayAdapter.getPosition, which matches by
		// equals.
		companySpinner.setSelection(mCompanyAdapter.getPosition(ContextWrapper.CURRENT_COMPANY));

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The chosen row becomes CURRENT_COMPANY, and its id is saved as companyId before
				// setPreferences(true) starts a forced metadata fetch.
				TableRow c = (TableRow) companySpinner.getSelectedItem();
				ContextWrapper.CURRENT_COMPANY = c;

				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("companyId", c.getString("id"));
				editor.apply();

				setPreferences(true);

				// The text logo, the refresh task and the link buttons all start right after
				// setPreferences returns, while its thread is still running, so both that thread
				// and the refresh task fetch /metadata.
				Util.setLogoTextFromCompany((TextView) findViewById(R.id.textLogo));

				new RefreshMetaDataAndBrandingTask().execute();

				new LinkButtonHelper(LoadMaster.this).loadLinkButtons();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which){}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * A modified task to fetch metadata. This will update the logo and company list, but doesn't
	 * kick back to the welcome screen if it fails to fetch.
	 */
	@SuppressLint("StaticFieldLeak")
	private class RefreshMetaDataAndBrandingTask extends AsyncTask<Void, Void, Boolean>
	{
		List<TableRow> mCompanies;

		@Override
		protected void onPreExecute()
		{
			// Skipped while finishing, so no view is touched on a closing activity; mProgressBar
			// comes from LmeActivity.
			if (!isFinishing())
			{
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Same request as the load thread, but a failed fetch only logs and returns false,
			// leaving META, the company list and the current screen as they were.
			String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), sHandler, "/metadata", null);
			MetaDataParser parser = new MetaDataParser();

			if (xml != null && xml.startsWith("<?xml"))
			{
				RowMetaData meta = parser.parseDataSet(xml);

				// A null parse keeps the old META, yet CURRENT_COMPANY and the company list are
				// still read from whatever META now holds.
				if (meta != null)
				{
					ContextWrapper.META = meta;
				}

				ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META);
				mCompanies = (List<TableRow>) ContextWrapper.META.getChildRows().get("companies");

				return true;
			}
			else
			{
				Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean isSuccess)
		{
			// Hidden only if showing, which matches the onPreExecute check that may have skipped
			// showing it.
			if (mProgressBar.isShown())
			{
				mProgressBar.setVisibility(View.GONE);
			}
			
			// A null or empty list leaves the adapter unchanged, so a failed refresh keeps the
			// rows from the last load.
			if(mCompanies != null && mCompanies.size() > 0)
			{
				mCompanyAdapter.clear();
				
				for(TableRow c : mCompanies)
				{
					mCompanyAdapter.add(c);
				}
			}
			
			// Branding is reapplied whether or not the fetch succeeded.
			BrandingHelper.performRuntimeBrandingMenu(LoadMaster.this, mTextLogo, mCustLogo, R.id.mainFrame);
		}
	}
}
