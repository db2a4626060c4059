/*
 * Shows one EDI order as tabs in a ViewPager and offers menu actions on it. onCreate reads the
 * order from the launching Intent's "data" extra into a static field, also publishes it as
 * OrderActivity.sRowOrders, builds the tabs and links them to the tab layout. The options menu
 * shows or hides groups based on search mode, the order's reply, direction and original_order
 * fields, and the stored lmeVersion and lmeRevision. Picking an item opens the reply screen,
 * builds a search from the tab layouts, or sends a background PUT whose response body is shown in
 * a dialog.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderGeneralFragment;
import com.tms.android.dsp.OrderRatingFragment;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.models.RowEdiOrder;

import java.util.HashMap;

public class EdiOrderActivity extends LmeUserActivity {
    /**
     * Passed to the base class setContentView in onCreate along with the layout.
     */
    public final String functionalArea = "E";

    /**
     * Held statically, so it outlives this instance; set in onCreate from the Intent and restored
     * from saved state only when still null.
     */
    public static RowEdiOrder sRowEdiOrder;
    /**
     * Taken from the "mode" extra, default 2; only the value 3 changes the tabs, by leaving out
     * the stops tab.
     */
    public static int MODE;
    /**
     * Created when the class is first initialised, on that thread's Looper; the worker threads in
     * makeOrder and markAsExcludedFromLtx post all their view changes through it.
     */
    static Handler sUiHandler = new Handler();
    /**
     * Static so runnables posted from the worker threads can hide it; reassigned in each onCreate.
     */
    static ProgressBar sProgressBar;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * Read in onCreateOptionsMenu, so it must be set in onCreate before the menu is built.
     */
    private transient SharedPreferences mSharedPreferences;
    /**
     * True when the Intent has a "searchMode" extra, whatever its value; it switches the menu to
     * its search layout.
     */
    private boolean mSearchMode;
    /**
     * Kept, with the two fields below, so performSearch can read each tab's layout.
     */
    private OrderGeneralFragment mOrderGeneralFragment;
    private OrderRatingFragment mOrderRatingFragment;
    private EdiInfoFragment mEdiInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);
        sRowEdiOrder = (RowEdiOrder) this.getIntent().getSerializableExtra("data");
        OrderActivity.sRowOrders = sRowEdiOrder;
        sProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        sProgressBar.setVisibility(View.GONE);
        mSearchMode = getIntent().hasExtra("searchMode");
        MODE = getIntent().getIntExtra("mode", 2);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The adapter is attached first so setupWithViewPager can build one tab per page from the
        // adapter's titles.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Adds tabs in the order General, Stops, Rating, EDI info, leaving out Stops when MODE is 3.
     * With MODE 2 there are four pages and EDI info is at index 3; with MODE 3 there are three
     * pages and it moves to index 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mOrderGeneralFragment = new OrderGeneralFragment();
        mViewPagerAdapter.addFragment(mOrderGeneralFragment, getString(R.string.activity_general_general_title));
        if (MODE != 3)
            mViewPagerAdapter.addFragment(new StopsListFragment(), getString(R.string.activity_order_stops_list_title));
        mOrderRatingFragment = new OrderRatingFragment();
        mViewPagerAdapter.addFragment(mOrderRatingFragment, getString(R.string.activity_order_rating_title));
        mEdiInfoFragment = new EdiInfoFragment();
        mViewPagerAdapter.addFragment(mEdiInfoFragment, getString(R.string.activity_edi_info));
        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Outside search mode, the reply and make-order groups start hidden and are then shown based
     * on the order, the exclude group depends on the express-search flag and the stored version,
     * and the all group is hidden. In search mode the reply, make-order and exclude groups are
     * hidden and the all group keeps its inflated visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edi_order, menu);
        if (!mSearchMode) {
            Intent i = getIntent();
            // The order is read from the Intent extras here, not from sRowEdiOrder.
            RowEdiOrder order = (RowEdiOrder) i.getExtras().getSerializable("data");
            boolean isExpressSearch = i.getBooleanExtra("isExpressSearch", false);
            menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, false);
            menu.setGroupVisible(R.id.menuGroup_ediOrder_3, false);
            // Reply group: shown when __requiresReply is "true" and direction is "I".
            if (order != null && order.getString("__requiresReply").equals("true") && order.getString("direction").equals("I"))
                menu.setGroupVisible(R.id.menuGroup_ediOrder_3, true);
            // Make-order group: shown when __requiresReply is "false", direction is "I" and
            // original_order is "Y".
            if (order != null && order.getString("__requiresReply").equals("false") && order.getString("direction").equals("I") && order.getString("original_order").equals("Y"))
                menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, true);

            MenuItem excludeFromLtx = null;
            // Scans the top-level items for the exclude item by id; it stays null if the inflated
            // menu has no such item.
            for (int x = 0; x < menu.size(); x++) {
                if (menu.getItem(x).getItemId() == R.id.menu_exclude_from_ltx)
                    excludeFromLtx = menu.getItem(x);
            }
            // Retitled when the version is 11 or more, or the version is 10 with a revision of 3
            // or more. With nothing stored, the defaults 10 and 2 fail the revision test, so the
            // inflated title is kept.
            if (mSharedPreferences.getInt("lmeVersion", 10) >= 10 && excludeFromLtx != null && (mSharedPreferences.getInt("lmeVersion", 10) > 10 || mSharedPreferences.getInt("lmeRevision", 2) >= 3))
                excludeFromLtx.setTitle("Exclude from LT Express");
            // Hidden when this is not an express search, or when the version is 9 or less and the
            // revision is 2 or less. For example, an express search with version 9 and revision 3
            // keeps the group visible.
            if (!isExpressSearch || (mSharedPreferences.getInt("lmeVersion", 10) <= 9 && mSharedPreferences.getInt("lmeRevision", 2) <= 2))
                menu.setGroupVisible(R.id.menuGroup_ediOrder_ecludeFromLTX, false);

            menu.setGroupVisible(R.id.menuGroup_edi_order_all, false);
        } else {
            menu.setGroupVisible(R.id.menuGroup_ediOrder_ecludeFromLTX, false);
            menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, false);
            menu.setGroupVisible(R.id.menuGroup_ediOrder_3, false);
        }
        return true;
    }

    /**
     * The order is re-read from the Intent, and id is left as an empty string when there is no
     * order. The method returns true for every item, including ids not matched below, so each
     * selection is treated as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = getIntent();
        RowEdiOrder order = (RowEdiOrder) i.getExtras().getSerializable("data");
        String id = "";
        if (order != null)
            id = order.getString("id");
        switch (item.getItemId()) {
            case R.id.menu_reply:
                Intent replyInt = new Intent();
                replyInt.setClass(getApplicationContext(), EdiOrderReplyActivity.class);
                replyInt.putExtra("id", id);
                if (order != null) {
                    boolean requireDeclineReason = false;
                    // The decline-reason flag comes from the order's ediOrderProfile child row and
                    // stays false without that row; with no order the extra is not added at all.
                    TableRow profile = (TableRow) order.getChildRows().get("ediOrderProfile");
                    if (profile != null)
                        requireDeclineReason = profile.getBoolean("decl_req_reason");
                    replyInt.putExtra("requireDeclineReason", requireDeclineReason);
                }
                startActivity(replyInt);
                break;
            case R.id.menu_advanced_search:
                performSearch();
                break;
            case R.id.menu_make_order:
                makeOrder(id);
                break;
            case R.id.menu_exclude_from_ltx:
                markAsExcludedFromLtx(id);
                break;
        }
        return true;
    }

    /**
     * Merges the search values from the General, Rating and EDI info layouts into one map and
     * turns it into request params with buildSearchXml, then opens EdiSearchActivity with them.
     * The Stops tab is not read. Because putAll overwrites, a key in a later tab replaces the same
     * key from an earlier one.
     */
    private void performSearch() {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(LmeUtil.getSearchValuesAsMap(mOrderGeneralFragment.getLayout()));
        if (mOrderRatingFragment.getLayout() != null)
            map.putAll(LmeUtil.getSearchValuesAsMap(mOrderRatingFragment.getLayout()));
        if (mEdiInfoFragment != null && mEdiInfoFragment.getLayout() != null)
            map.putAll(LmeUtil.getSearchValuesAsMap(mEdiInfoFragment.getLayout()));

        Intent searchIntent = new Intent();
        HashMap<String, String> params = RowEdiOrder.buildSearchXml(map, getResources());
        searchIntent.setClass(getApplicationContext(), EdiSearchActivity.class);
        searchIntent.putExtra("params", params);
        // Clears the three fragments' static instances before leaving, as onBackPressed also does.
        OrderGeneralFragment.clearInstance();
        OrderRatingFragment.clearInstance();
        EdiInfoFragment.clearInstance();
        startActivity(searchIntent);
    }

    /**
     * Sends a PUT to /ediOrder/{id}/makeOrder on a new thread. A non-empty response body is shown
     * in a dialog via sUiHandler. The progress bar is hidden after the request whether it returned
     * a body, returned none or threw HttpRequestException; the exception is caught so that the
     * hide still runs.
     */
    private void makeOrder(final String id) {
        sProgressBar.setVisibility(View.VISIBLE); // don't forget to make it gone when all is done!
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                final HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/ediOrder/" + id + "/makeOrder", null);
                if (!request.isBodyEmpty()) {
                    final String message = request.body();
                    // Delayed by 500 ms, while the hide below is posted with no delay, so the
                    // progress bar is gone before the dialog appears.
                    sUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity can be closing by the time the request returns; no
                            // dialog is shown then.
                            if (EdiOrderActivity.this.isFinishing())
                                return;
                            new AlertDialog.Builder(EdiOrderActivity.this, R.style.McLeod_Dialogs)
                                    .setTitle("make EDI Order")
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }, 500);
                }
                } catch (HttpRequest.HttpRequestException e) {
                }
                // Posted rather than run here because the view must be changed on the handler's
                // thread, not on this worker.
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Same flow as makeOrder, sent to /ediOrder/{id}/excludeFromLTX, with the dialog titled for
     * LTX exclusion.
     */
    private void markAsExcludedFromLtx(final String id) {
        sProgressBar.setVisibility(View.VISIBLE); // don't forget to make it gone when all is done!
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                final HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/ediOrder/" + id + "/excludeFromLTX", null);
                if (!request.isBodyEmpty()) {
                    final String message = request.body();
                    sUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (EdiOrderActivity.this.isFinishing())
                                return;
                            new AlertDialog.Builder(EdiOrderActivity.this, R.style.McLeod_Dialogs)
                                    .setTitle("Exclude from LTX")
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }, 500);
                }
                } catch (HttpRequest.HttpRequestException e) {
                }
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Clears the three fragments' static instances before the default back handling, matching
     * performSearch.
     */
    @Override
    public void onBackPressed() {
        OrderGeneralFragment.clearInstance();
        OrderRatingFragment.clearInstance();
        EdiInfoFragment.clearInstance();
        super.onBackPressed();
    }

    /**
     * Stores the static order under "order" so that onRestoreInstanceState can put it back if the
     * static field has been lost.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sRowEdiOrder != null)
            outState.putSerializable("order", sRowEdiOrder);
    }

    /**
     * Runs after onCreate, which has already assigned sRowEdiOrder from the Intent, so the saved
     * copy is used only when the field is still null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (sRowEdiOrder == null && savedInstanceState.containsKey("order"))
            sRowEdiOrder = (RowEdiOrder) savedInstanceState.getSerializable("order");
    }
}
