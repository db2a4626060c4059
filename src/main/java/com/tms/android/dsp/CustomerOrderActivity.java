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
import android.support.design.widget.FloatingActionButton;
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
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OrderParser;

import java.util.HashMap;
import java.util.List;

/**
 * Order screen whose tabs and menu depend on MODE. The order and MODE are static, so they are
 * shared by every instance of this screen. onCreate resets both from the launching intent.
 */
public class CustomerOrderActivity extends LmeUserActivity
{
    // Defining the modes for this Activity
    // Add mode means the door is open for adding another record
    static final int ADD_MODE = 0;
    // Edit mode means we are editing an existing record
    static final int EDIT_MODE = 1;
    // View mode is the first stage where we load the current data, or the mode
    // it switches to after add or edit is complete
    static final int VIEW_MODE = 2;
    // Search is used for advanced search in orders
    static final int SEARCH_MODE = 3;

    /**
     * Passed as the functional area to the images screen. It matches the literal given to
     * setContentView.
     */
    public final String functionalArea = "D";
    // Request code for the other charges screen
    private static final int OC_REQUEST = 0;

    // The record this Activity is currently displaying
    public static RowOrders sRowOrders;
    // The currently selected mode
    static int MODE;
    // indicates whether or not we are currently editing
    private boolean mEditMode;
    // keeps track of if the last update was successful
    private static boolean sUpdateSuccess;
    /**
     * Left non-private because the generated binder assigns these fields directly.
     */
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    @Bind(R.id.fab)
    FloatingActionButton mFloatingActionButton;
    private ProgressDialog mProgressDialog;
    private OrderCustomerFragment mOrderCustomerFragment;
    protected StopsListFragment mStopsListFragment;
    private OrderCustRatingFragment mOrderRatingFragment;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * Worker threads post UI work here. It runs on the looper this handler captured when the class
     * was initialised.
     */
    private static final Handler sHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager_action, true, "D");

        ButterKnife.bind(this);

        // Get the mode
        Intent intent = getIntent();
        // With no "mode" extra the screen opens in add mode.
        MODE = intent.getIntExtra("mode", ADD_MODE);

        mFloatingActionButton.setVisibility(View.GONE);

        // Set up the tabs
        setupViewPager(mViewPager);
        // The adapter must be set before the tabs are linked to the pager, or no tabs are created.
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabChangeListener(mViewPager);

        // Cleared after the tabs are built, so no order from an earlier instance leaks in.
        // onRestoreInstanceState runs after this and refills it from the saved bundle.
        sRowOrders = null;

        if (MODE == ADD_MODE)
        {
            // Only add mode fetches data here. It runs without a parameter, so no recurringOrderId
            // is sent.
            new GetDefaultOrderTask().execute();
        }
    }

    /**
     * defines the ViewPager adapter with its tabs
     *
     * @param viewPager the pager to fill
     */
    private void setupViewPager(ViewPager viewPager)
    {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mOrderCustomerFragment = new OrderCustomerFragment();
        mViewPagerAdapter.addFragment(mOrderCustomerFragment, getString(R.string.activity_general_general_title));
        // Search mode has no stops tab, so tab positions shift. The rating tab is index 1 in
        // search mode and 2 otherwise.
        if (MODE != CustomerOrderActivity.SEARCH_MODE)
        {
            mStopsListFragment = new StopsListFragment();
            mViewPagerAdapter.addFragment(mStopsListFragment, getString(R.string.activity_order_stops_list_title));
        }
        mOrderRatingFragment = new OrderCustRatingFragment();
        mViewPagerAdapter.addFragment(mOrderRatingFragment, getString(R.string.activity_order_rating_title));

        // The movements tab exists only for an existing order, that is in view or edit mode.
        if (MODE != CustomerOrderActivity.SEARCH_MODE && MODE != CustomerOrderActivity.ADD_MODE)
        {
            mViewPagerAdapter.addFragment(new MovementsListFragment(), getString(R.string.activity_order_movements_list_title));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * sets up the listeners for tab changes
     *
     * @param viewPager the pager to switch
     */
    private void setupTabChangeListener(final ViewPager viewPager)
    {
        // When we switch tabs, move the pager and show or hide the add stop button
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(final TabLayout.Tab tab)
            {
                // Tabs without a title are ignored completely, including the pager move.
                if (tab.getText() != null)
                {
                    viewPager.setCurrentItem(tab.getPosition());

                    String tabTitle = tab.getText().toString();
                    // if the next page is the stops list, then show the add stop button in add mode
                    if (tabTitle.equals(getString(R.string.activity_order_stops_list_title)))
                    {
                        if (MODE != ADD_MODE)
                        {
                            mFloatingActionButton.hide();
                        }
                        else
                        {
                            // In add mode the click listener is replaced every time the stops tab
                            // is selected.
                            mFloatingActionButton.show();
                            // add the onClickListener for the Button
                            mFloatingActionButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // get a reference to the StopsListFragment
                                    StopsListFragment frag = (StopsListFragment) mViewPagerAdapter.instantiateItem(mViewPager, tab.getPosition());
                                    // add a stop
                                    frag.addStop();
                                }
                            });
                        }
                    }
                    // for any other Fragment, we just hide the button
                    else
                    {
                        mFloatingActionButton.hide();
                    }

                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Options
        getMenuInflater().inflate(R.menu.order, menu);

        if (MODE != SEARCH_MODE)
        {
            // Add mode counts as editing even before the default order has arrived.
            if (MODE == ADD_MODE)
                mEditMode = true;

            // loop through the menus and set the visible permission
            // based on the actions the user is permitted to do
            for (int x = 0; x < menu.size(); x++)
            {
                switch (menu.getItem(x).getItemId())
                {
                    case R.id.menu_callins:
                        // Only enable the menu item if they're not in edit mode,
                        // and the user has permission for this function.
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin"))
                            menu.getItem(x).setVisible(false);
                        break;
                    case R.id.menu_images:
                        // Visible only in non-edit mode when the user has imaging permissions
                        if (mEditMode || !ContextWrapper.META.hasImagingPerms("orders"))
                            menu.getItem(x).setVisible(false);
                        break;
                    case R.id.menu_del_receipt:
                        // Visible only in non-edit mode with the proper permissions
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder", "Action - Delivery Receipt"))
                            menu.getItem(x).setVisible(false);
                        break;
                    case R.id.menu_edit:
                        // Only visible in non-edit mode with the proper permissions
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder", "toolbar:addAction"))
                            menu.getItem(x).setVisible(false);
                        break;
                    case R.id.menu_send:
                        // Only visible in edit mode
                        if (!mEditMode)
                            menu.getItem(x).setVisible(false);
                        break;
                    case R.id.menu_cancel:
                        // Only visible in edit mode
                        if (!mEditMode)
                            menu.getItem(x).setVisible(false);
                        break;
                    case R.id.menu_advanced_search:
                        // Never visible outside of search mode
                        menu.getItem(x).setVisible(false);
                        break;
                }
            }
        }
        else
        {
            // Remove all of those options
            menu.setGroupVisible(R.id.menuGroup_main, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Grab the row
        Intent i = this.getIntent();
        // The "data" extra is rewritten after each default load, send and other-charges result.
        // Menu actions therefore act on the latest order.
        RowOrders order = (RowOrders) i.getSerializableExtra("data");

        switch (item.getItemId())
        {
            case R.id.menu_advanced_search:
                performSearch();
                break;
            case R.id.menu_del_receipt:
                if (order != null)
                    getDeliveryReceipt(order.getString("id"));
                break;
            case R.id.menu_other_charges:
                Intent ocIntent = new Intent(this, OrderOtherChargeListActivity.class);
                ocIntent.putExtra("mode", MODE);
                ocIntent.putExtra("order", order);
                startActivityForResult(ocIntent, OC_REQUEST);
                break;
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_send:
                sendUpdateRequest();
                break;
            case R.id.menu_edit:
                // Setting MODE before changeEditMode means its VIEW-to-EDIT branch is skipped. The
                // layouts switch through the else branch instead.
                MODE = EDIT_MODE;
                changeEditMode(true);
                break;
            case R.id.menu_callins:
                Intent callinListActivity = new Intent();
                callinListActivity.setClass(this, CallinListActivity.class);
                if (order != null)
                {
                    String[] params = {"O", order.getString("id")};
                    callinListActivity.putExtra("params", params);
                }
                startActivity(callinListActivity);
                break;

            case R.id.menu_images:
                Intent imagesIntent = new Intent();
                imagesIntent.setClass(this, ImagesListActivity.class);
                imagesIntent.putExtra("type", "O");
                imagesIntent.putExtra("functionalArea", functionalArea);
                if (order != null)
                {
                    imagesIntent.putExtra("id", order.getString("id"));
                }
                startActivity(imagesIntent);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Collects search values from the order tab and, if its layout exists, the rating tab. These
     * are built into parameters for the search results screen.
     */
    private void performSearch()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        // get the fields of the Order tab
        map.putAll(LmeUtil.getSearchValuesAsMap(mOrderCustomerFragment.getLayout()));
        //get the fields of the Billing/Driver/Rating tab
        if (mOrderRatingFragment != null && mOrderRatingFragment.getLayout() != null)
        {
            map.putAll(LmeUtil.getSearchValuesAsMap(mOrderRatingFragment.getLayout()));
        }
        Intent searchIntent = new Intent();
        HashMap<String, String> params = RowOrders.buildSearchXml(map);

        // The customer's own search, which keeps to the customer's orders.
        searchIntent.setClass(this, CustOrderSearchActivity.class);
        searchIntent.putExtra("params", params);

        // Fragment instances are cleared before leaving, so the next screen starts without the old
        // field values.
        OrderCustomerFragment.clearInstance();
        OrderCustRatingFragment.clearInstance();

        startActivity(searchIntent);
    }

    /**
     * Gets a Delivery Receipt for this order and displays it in PDF.
     * @param orderId number of the order
     */
    private void getDeliveryReceipt(String orderId)
    {
        final StringBuilder imageUrl = new StringBuilder();
        imageUrl.append("/orders/")
                .append(orderId)
                .append("/deliveryReceipt");

        mProgressBar.setVisibility(View.VISIBLE);

        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                Uri path = null;
                try
                {
                    path = TmsHttpRequest.getFileToUri(getApplicationContext(), imageUrl.toString(), null, "pdf");
                }
                catch (Exception e)
                {
                    Log.e(Util.getTag(), "Unable to get file: " + imageUrl.toString(), e);
                    Util.showDialogError(getApplicationContext(), "Unable to get delivery receipt.");
                }
                if (path != null)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    // CLEAR_TOP is set on the viewer intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This try catch block is used to display if the device
                    // does not have an android compatible pdf reader installed.
                    try
                    {
                        // Dismissed before the viewer starts. The second post below then runs as
                        // well, which only sets GONE again.
                        sHandler.post(new DismissProgressRunnable());
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // Delayed by 500 ms before showing the missing-reader toast.
                        sHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
                            }
                        }, 500);
                        Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
                    }
                }
                sHandler.post(new DismissProgressRunnable());
            }
        };
        t.start();
    }

    @Override
    public void onBackPressed()
    {
        // If the mode is neither ADD nor EDIT
        if (MODE != ADD_MODE && MODE != EDIT_MODE)
        {
            OrderCustomerFragment.clearInstance();
            OrderCustRatingFragment.clearInstance();
            super.onBackPressed();
            Intent parentIntent = new Intent(this, CustomerMenuActivity.class);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(parentIntent);
            finish();
        }
        // If the mode is  EDIT or ADD
        else
        {
            // Prompt the user to reconfirm the cancel of the edit, otherwise return them
            // to edit mode to keep editing
            cancelEdit();
        }
    }

    /**
     * Discard in edit mode returns to view mode and redraws from sRowOrders. Discard in add mode
     * closes the screen. Cancel keeps the mode unchanged.
     */
    private void cancelEdit()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        alert.setMessage(getResources().getString(R.string.cancel_message));
        alert
            .setCancelable(true)
            .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Switch back to view mode
                    if (MODE == EDIT_MODE)
                    {
                        changeEditMode(false);
                        setupDisplay();
                    }
                    // if we're adding. just finish the activity.
                    else if (MODE == ADD_MODE)
                    {
                        OrderCustomerFragment.clearInstance();
                        OrderCustRatingFragment.clearInstance();
                        finish();
                    }
                    // do not change the mode
                }
            })
            .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            })
            .show();
    }

    /**
     * Refreshes the display of the tab fragments.
     */
    private void setupDisplay()
    {

        // Each fragment is refreshed only when it is attached or has a layout. Stops refresh
        // whenever that fragment exists.
        if (mOrderCustomerFragment.isAdded())
            mOrderCustomerFragment.setupDisplay();
        if (mOrderRatingFragment != null && mOrderRatingFragment.getLayout() != null)
            mOrderRatingFragment.setupDisplay();
        if (mStopsListFragment != null)
        {
            mStopsListFragment.setupDisplay();
        }
    }

    /**
     * Switches between view and edit mode.
     */
    private void changeEditMode(boolean editmode)
    {
        this.mEditMode = editmode;
        // if we're in view mode, just move to edit mode
        if (MODE == VIEW_MODE && editmode)
        {
            MODE = EDIT_MODE;
        }
        // If we're in edit mode, switch to View mode
        else if (MODE == EDIT_MODE && !mEditMode)
        {
            MODE = VIEW_MODE;
        }
        // Refresh the options menu
        ActivityCompat.invalidateOptionsMenu(this);

        // Set the tab fragments' mode, if the mode is view mode, we must switch the layouts
        // to the correct layout
        if (MODE == VIEW_MODE)
        {
            mOrderCustomerFragment.setupDisplay();
            // The customer fragment is called unconditionally; the rating fragment only when it is
            // attached.
            if (mOrderRatingFragment.isAdded())
                mOrderRatingFragment.setupDisplay();
        }
        // if we're in search mode, set the fragments up for searching
        else if (MODE == SEARCH_MODE)
        {
            mOrderCustomerFragment.setupSearch();
            if (mOrderRatingFragment.isAdded())
                mOrderRatingFragment.setupSearch();
        }
        // For Add and edit, we need to set the layouts and disable fields appropriately.
        // Each tab fragment does that for us when we call setupEdit
        else
        {
            mOrderCustomerFragment.setupEdit();
            if (mOrderRatingFragment.isAdded())
                mOrderRatingFragment.setupEdit();
        }
        StopsListFragment.MODE = MODE;
    }

    /**
     * Updates an order
     */
    private void sendUpdateRequest()
    {
        // store to keep track of any errors and return to edit mode with a message
        if (sRowOrders != null && !dataHasErrors())
        {
            mProgressDialog = ProgressDialog.show(this, "", "Updating order...");
            // The customer id comes from the current user's type_number. It defaults to null when
            // absent.
            String CustId = ((RowUsers) ContextWrapper.META.getChildRows().get("currentUser")).getString("type_number", null);

            sRowOrders.setString("collection_method", "T");
            sRowOrders.setString("customer_id", CustId);

            // Get the command xml
            final String xml = sRowOrders.getUpdateXml();
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        HttpRequest request;
                        // either create or update, depending on which mode we are in (add or edit?)
                        if (MODE == ADD_MODE)
                        {
                            request = TmsHttpRequest.put(getApplicationContext(), "/orders/create", xml);
                        }
                        else
                        {
                            request = TmsHttpRequest.put(getApplicationContext(), "/orders/update", xml);
                        }

                        if (!request.isBodyEmpty())
                        {
                            // Any status below 400 is treated as success and the body is parsed as
                            // an order data set.
                            if (request.code() < 400)
                            {
                                OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
                                List<RowOrders> orders = parser.parseDataSet(request.body());

                                if (orders.size() > 0)
                                {
                                    sRowOrders = orders.get(0);
                                    getIntent().putExtra("data", orders.get(0));
                                }

                                sUpdateSuccess = true;
                            }
                            else
                            {
                                // On an error status, the cleaned server message is shown as a
                                // long toast after 500 ms.
                                sUpdateSuccess = false;
                                final String message = request.body();
                                sHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(CustomerOrderActivity.this, TmsHttpRequest.cleanErrorResponse(message), Toast.LENGTH_LONG).show();
                                    }
                                }, 500);
                            }
                        }
                        else
                        {
                            // An empty body counts as failure and shows no message.
                            sUpdateSuccess = false;
                            // nothing to do here.
                        }
                    }
                    catch (Exception ex)
                    {
                        sUpdateSuccess = false;
                        Log.e(Util.getTag(getApplicationContext()), "Unable to reload order data due to " + ex.getMessage());
                        sHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(CustomerOrderActivity.this, "Unable to reload order data. Please requery the order manually.", Toast.LENGTH_SHORT).show();
                            }
                        }, 500);
                    }
                    // Reset the UI after updates
                    sHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The dialog is always dismissed, whatever the outcome.
                            mProgressDialog.dismiss();
                            if (sUpdateSuccess)
                            {
                                // In add mode this call leaves MODE as ADD. The branch below then
                                // switches to view mode and redraws the tabs.
                                changeEditMode(false);

                                if (MODE == ADD_MODE)
                                {
                                    MODE = VIEW_MODE;
                                    Toast.makeText(CustomerOrderActivity.this, "Order added successfully.", Toast.LENGTH_SHORT).show();
                                    // update the fragments
                                    mViewPagerAdapter.notifyDataSetChanged();
                                    setupDisplay();
                                }
                                else
                                {
                                    MODE = VIEW_MODE;
                                }
                            }
                        }
                    });
                }
            };
            t.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case OC_REQUEST:
                if (resultCode == RESULT_OK)
                {
                    // Replaces the order's otherCharges child rows with the list returned, then
                    // refreshes the intent copy and the rating totals.
                    List<RowOtherCharge> charges = (List<RowOtherCharge>) data.getSerializableExtra("result");
                    RowOrders order = sRowOrders;
                    order.getChildRows().put("otherCharges", charges);
                    getIntent().putExtra("data", sRowOrders);

                    if (mOrderRatingFragment != null)
                    mOrderRatingFragment.recalculateTotals();
                }
                break;
        }
    }

    /**
     * True when any existing fragment reports errors. If neither fragment exists it returns true,
     * so nothing is sent.
     */
    private boolean dataHasErrors()
    {
        // true if any of the present fragments reports errors
        return (mOrderCustomerFragment == null || mOrderRatingFragment != null || mOrderCustomerFragment.dataHasErrors()) &&
               (mOrderCustomerFragment != null || mOrderRatingFragment == null || mOrderRatingFragment.dataHasErrors(MODE)) &&
               (mOrderCustomerFragment == null || mOrderRatingFragment == null || mOrderCustomerFragment.dataHasErrors() || mOrderRatingFragment.dataHasErrors(MODE));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only a non-null order is saved under "order".
        if (sRowOrders != null)
            outState.putSerializable("order", sRowOrders);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only when nothing has refilled the order yet.
        if (sRowOrders == null && savedInstanceState.containsKey("order"))
        {
            sRowOrders = (RowOrders) savedInstanceState.getSerializable("order");
        }
    }

    /**
     * Hides the progress bar on the UI thread.
     */
    class DismissProgressRunnable implements Runnable
    {

        @Override
        public void run()
        {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the server's default values for a new order. On success it shows them for editing;
     * otherwise it leaves sRowOrders null and shows a toast.
     */
    private class GetDefaultOrderTask extends AsyncTask<String, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(CustomerOrderActivity.this, "", "Getting default order information...");
        }

        @Override
        protected Void doInBackground(String... params)
        {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            // A parameter, when given, asks for defaults from that recurring order.
            if (params.length > 0)
            {
                paramMap.put("recurringOrderId", params[0]);
            }
            try
            {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/orders/new", paramMap);

                if (!request.isBodyEmpty() && request.code() < 400)
                {
                    OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
                    List<RowOrders> orders = parser.parseDataSet(request.body());

                    if (orders.size() > 0)
                    {
                        sRowOrders = orders.get(0);
                        getIntent().putExtra("data", sRowOrders);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure leaves sRowOrders null, which onPostExecute reports to the user.
                Log.e(Util.getTag(getApplicationContext()), "Could not get default order.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            mProgressDialog.dismiss();
            // show the default order in edit mode, or tell the user it could not be loaded
            if (sRowOrders != null)
            {
                // The display is filled before changeEditMode switches the tabs into edit layouts.
                setupDisplay();
                changeEditMode(true);
            }
            else
            {
                Toast.makeText(CustomerOrderActivity.this, "Could not get default order values.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
