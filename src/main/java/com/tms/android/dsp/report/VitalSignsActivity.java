/*
 * Shows two tabs in a fixed-mode tab layout, Data followed by Charts. The fragment in the data tab
 * depends on the "type" intent extra.
 */
package com.tms.android.dsp.report;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;

public class VitalSignsActivity extends LmeUserActivity {
    public final String functionalArea = "R";

    @Bind(R.id.view_pager) ViewPager mViewPager;
    private String mType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        // The "type" extra must be present; setupViewPager calls equals on it.
        mType = getIntent().getStringExtra("type");

        setupViewPager(mViewPager);
        // Runs after the adapter is set, so the tabs take their titles from the adapter's
        // fragments.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Exactly "broke" selects the brokerage list, and any other value selects the general
        // list.
        if (mType.equals("broke")) {
            adapter.addFragment(new BrokerageVitalSignsDataListActivity(), "Data");
        } else {
            adapter.addFragment(new VitalSignsDataListFragment(), "Data");
        }

        adapter.addFragment(new VitalSignsChartsGridFragment(), "Charts");
        viewPager.setAdapter(adapter);
    }
}
