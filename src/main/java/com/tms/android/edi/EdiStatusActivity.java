/*
 * Shows one EDI status record in tabbed pages and lets the user search from them or open its raw
 * data. onCreate takes the status and an order from the intent, stores them in static and shared
 * fields, builds the pager's fragments, then hooks the tabs to the pager. The page set and the
 * menu both depend on whether the intent has searchMode. The search menu item merges field values
 * from the status and info pages into a params map for EdiStatusSearchActivity. The raw-data item
 * fetches the record on a worker thread and opens EdiRawDataActivity on the main thread.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderGeneralFragment;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.TableRow;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.parsers.EdiRawDataParser;

import java.util.HashMap;

public class EdiStatusActivity extends LmeUserActivity {

    /**
     * Static, so it holds the mode of the most recently created instance; it defaults to 2 when
     * the intent has no mode.
     */
    public static int MODE;
    public final String functionalArea = "E";
    /**
     * Static holder of the status taken from the intent; getEdiRawData reads its id from here.
     */
    public static RowEdiStatus status;
    public RowOrders order;
    Intent i;
    boolean searchMode;
    EdiStatusFragment statusFragment;
    EdiInfoFragment eFrag;
    OrderGeneralFragment orderGeneralFragment;
    EdiOsdFragment osdFragment;
    TableLayout layout;
    View rootView;
    static ProgressBar pb;

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();
    /**
     * Created during construction on the main thread, so runnables posted to it run there;
     * getEdiRawData relies on this to start an activity.
     */
    Handler handler = new Handler();
    private transient SharedPreferences prefs;
    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        status = (RowEdiStatus) getIntent().getSerializableExtra("edi_data");
        order = (RowOrders) getIntent().getSerializableExtra("data");
        // Publishes the order to OrderActivity's static field before the pages are built.
        OrderActivity.sRowOrders = order;

        i = getIntent();
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(ProgressBar.GONE);
        // Only the key's presence counts, so an extra of searchMode false still turns search mode
        // on.
        searchMode = (i.hasExtra("searchMode"));
        MODE = i.getIntExtra("mode", 2);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Order matters here: the adapter must be on the pager before setupWithViewPager builds
        // tabs from its page titles, and the custom tab listener is attached last.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabChangeListener(mViewPager);
    }

    /**
     * Builds the pages in tab order: Status, then Orders and OSD only outside search mode, then
     * EDI Info. A search therefore shows two tabs and a normal view four.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        statusFragment = new EdiStatusFragment();
        mViewPagerAdapter.addFragment(statusFragment, "Status");

        if (!searchMode) {
            orderGeneralFragment = new OrderGeneralFragment();
            mViewPagerAdapter.addFragment(orderGeneralFragment, "Orders");

            osdFragment = new EdiOsdFragment();
            mViewPagerAdapter.addFragment(osdFragment, "OSD");
        }

        eFrag = new EdiInfoFragment();
        eFrag.setIsLoadTenderView(false);
        mViewPagerAdapter.addFragment(eFrag, "EDI Info");

        viewPager.setAdapter(mViewPagerAdapter);
    }

    private void setupTabChangeListener(final ViewPager viewPager) {
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tabs without text are ignored; any other tab moves the pager to that tab's
                // position.
                if (tab.getText() != null) {
                    viewPager.setCurrentItem(tab.getPosition());

                    // The Orders tab exists only outside search mode, where orderGeneralFragment
                    // is always set, so the field is present whenever this branch runs; the
                    // display is set up again on each selection.
                    if (tab.getText().equals("Orders")) {
                        orderGeneralFragment.setupDisplay();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (order != null) {
            // keep the current order in the saved state
            outState.putSerializable("order", order);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        if (searchMode) {
            inflater.inflate(R.menu.search_only, menu);
        } else {
            inflater.inflate(R.menu.edi_status, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                performAdvancedSearch();
                break;
            case R.id.menu_rawdata:
                getEdiRawData();
                break;
        }

        return true;
    }

    /**
     * Collects the entered search values from the status and info pages. The info page is merged
     * second, so a key present in both takes the info page's value.
     */
    private void performAdvancedSearch() {
        HashMap<String, String> map = new HashMap<>();

        // A page that has no layout yet adds nothing to the map.
        if (statusFragment != null && statusFragment.getLayout() != null) {
            map.putAll(LmeUtil.getSearchValuesAsMap(statusFragment.getLayout()));
        }

        if (eFrag != null && eFrag.getLayout() != null) {
            map.putAll(LmeUtil.getSearchValuesAsMap(eFrag.getLayout()));
        }

        Intent i = new Intent();
        // The merged values become the params map that the search activity receives under params.
        HashMap<String, String> params = RowEdiStatus.buildSearchXml(map, getResources());

        i.setClass(getApplicationContext(), EdiStatusSearchActivity.class);
        i.putExtra("params", params);

        EdiStatusFragment.clearInstance();
        EdiInfoFragment.clearInstance();

        startActivity(i);
    }

    /**
     * Fetches the status record's raw data with errors off the main thread and opens it in
     * EdiRawDataActivity. An empty body does nothing, and failures are only logged.
     */
    public void getEdiRawData() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String uri = "/ediStatus/" + status.getString("id") + "/rawDataWithErrors";
                    HttpRequest rawDataRequest = TmsHttpRequest.get(getApplicationContext(), uri, null);

                    if (!rawDataRequest.isBodyEmpty()) {
                        EdiRawDataParser parser = new EdiRawDataParser();
                        // Only the first parsed row is shown; an empty parse throws on get(0), and
                        // the catch below logs it.
                        TableRow rawData = parser.parseDataSet(rawDataRequest.body()).get(0);
                        // The activity is started through the main-thread handler rather than from
                        // this worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent();
                                i.setClass(getApplicationContext(), EdiRawDataActivity.class);
                                i.putExtra("edi_data", rawData);
                                startActivity(i);
                            }
                        });
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve raw data");
                    ex.printStackTrace();
                }
            }
        };

        t.start();
    }
}
