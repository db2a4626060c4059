/*
 * Shows one salesperson record, taken from the intent extra "data", in a tabbed view pager: a
 * read-only general tab and, unless the intent carries "searchMode", a contacts tab. Selecting a
 * tab moves the pager and toggles the inherited floating action button, which adds a contact on
 * the contacts tab when permission allows. The options menu offers a commission report, hidden by
 * server version or screen permission, that opens ParamSalespersonCommission with the
 * salesperson's id. The record is saved and restored under the key "salesperson".
 */
package com.tms.android.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.ar.report.ParamSalespersonCommission;
import com.tms.android.general.ContactListFragment;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.models.RowSalesperson;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.GeocodedEdit;

public class SalespersonActivity extends LmeUserActivity {
    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    private Intent mIntent;
    private ViewPagerAdapter mViewPagerAdapter;
    private TableRow mSalesperson;
	/**
	 * Passed to setContentView; the contacts fragment is given the same value as a literal rather
	 * than through this field.
	 */
	public final String functionalArea = "C";
        
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, true, functionalArea);
        // Must follow setContentView so that R.id.view_pager already exists when the required view
        // is looked up.
        ButterKnife.bind(this);

        mIntent = getIntent();

        // Requires the launching intent to have extras, otherwise getExtras() is null and this
        // throws; a missing "data" entry just leaves mSalesperson null.
        mSalesperson = (TableRow) getIntent().getExtras().getSerializable("data");

        // Only the presence of the key matters, its value is never read.
        boolean hasSearchMode = getIntent().hasExtra("searchMode");

        // The adapter must be set before setupWithViewPager so the tabs are built from its titles;
        // the listener set afterwards moves the pager itself in onTabSelected.
        setupViewPager(mViewPager, hasSearchMode);
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabChangeListener(mViewPager);
    }

    private void setupViewPager(ViewPager viewPager, boolean hasSearchMode) {
        // Backed by getSupportFragmentManager and not getChildFragmentManager
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The general tab is always at position 0, and the contacts tab, when added, at position
        // 1.
        mViewPagerAdapter.addFragment(new SalespersonGeneralFragment(), getString(R.string.activity_general_general_title));
        
        if (!hasSearchMode) {
            ContactListFragment ctlf = new ContactListFragment();
            ctlf.setFunctionalArea("C");
        	
            mViewPagerAdapter.addFragment(ctlf, getString(R.string.activity_contacts_list_title));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    private void setupTabChangeListener(final ViewPager viewPager) {
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // A tab without text is ignored completely, leaving the floating button as it was.
                if (tab.getText() != null) {
                    viewPager.setCurrentItem(tab.getPosition());

                    String tabTitle = tab.getText().toString();

                    // The contacts tab is recognised by comparing its title with the same string
                    // resource used when it was added, and the add button appears only if that
                    // grid's add action is permitted.
                    if (tabTitle.equals(getString(R.string.activity_contacts_list_title))
                            && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.crm.EntrySalespersonCRM", "gridContact:contactGrid:buttonAdd")) {
                        mFloatingActionButton.show();
                        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Looks the fragment up from the adapter at the tab's position
                                // when clicked; the cast assumes that position holds the contacts
                                // list.
                                ContactListFragment frag = (ContactListFragment) mViewPagerAdapter.instantiateItem(viewPager, tab.getPosition());
                                frag.addContact();
                            }
                        });
                    } else {
                        // Any other titled tab, or the contacts tab without permission, hides the
                        // button.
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

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // In search mode no menu is inflated and returning false means no menu is shown.
        if(!mIntent.hasExtra("searchMode"))
        {
            getMenuInflater().inflate(R.menu.salesperson, menu);
            
	        // hide menu groups based on server version if needed
	        if (ContextWrapper.SERVICE_VERSION < 4) {
	        	menu.setGroupVisible(R.id.menuGroup_salesperson_4, false);
	        }
	        
	        // Walks every inflated item and hides the commission report entry when its report
	        // screen is not allowed.
	        for(int i = 0; i < menu.size(); i++) {
	            switch(menu.getItem(i).getItemId()) {
                    case R.id.menu_salesperson_commission_report: {
	                	if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.ParamSalespersonCommission")) {
	                		menu.getItem(i).setVisible(false);
	                    }
	                    break;
	                }
                }
            }
            return true;
        }
        
        return false;
    }
    
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        Intent i = getIntent();
        // Reads the salesperson from the intent again instead of using mSalesperson, so a value
        // restored from saved state is not used here.
        TableRow salesperson = (TableRow) i.getExtras().getSerializable("data");
        
        switch (item.getItemId())
        {
            case R.id.menu_salesperson_commission_report: {
                // With no salesperson the report is not opened, but the item still counts as
                // handled.
                if(salesperson != null) {
                    Intent salespersonCommissionActivity = new Intent();
                    salespersonCommissionActivity.setClass(getApplicationContext(), ParamSalespersonCommission.class);
                    salespersonCommissionActivity.putExtra("id", salesperson.getString("id"));
                    startActivity(salespersonCommissionActivity);
                }
                break;
            }
        }
        
        // Returns true for every item id, including ones this switch does not handle.
        return true;
    }

    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

    	// Nothing is written when no record exists, so restore must check the key first.
    	if(mSalesperson != null) {
    		outState.putSerializable("salesperson", mSalesperson);
    	}
    }

    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

    	// onCreate runs first and fills mSalesperson from the intent, so the saved record is only
    	// used when the intent gave null; the cast requires it to be a RowSalesperson.
    	if(mSalesperson == null) {
    		if(savedInstanceState.containsKey("salesperson")) {
    			mSalesperson = (RowSalesperson) savedInstanceState.getSerializable("salesperson");
    		}
    	}
    }

    /**
     * Read-only form for the salesperson's name, commission, address and city-state-zip, filled
     * from the host activity's intent.
     */
    public static class SalespersonGeneralFragment extends Fragment {
        @Bind(R.id.name)
        CustomEdit editName;
        @Bind(R.id.commission)
        CustomEdit editCommission;
        @Bind(R.id.address)
        GeocodedEdit editAddress;
        @Bind(R.id.csz)
        GeocodedEdit editCsz;

        private Intent mFragmentIntent;
        private RowSalesperson mRowSalesperson;
        private Activity mParentActivity;

        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_salesperson, container, false);
            ButterKnife.bind(this, rootView);

            // The record comes from the activity's intent, not from fragment arguments.
            mFragmentIntent = getActivity().getIntent();
            mParentActivity = getActivity();
            mRowSalesperson = (RowSalesperson) mParentActivity.getIntent().getSerializableExtra("data");

            // Search mode switches the geocoded fields to search input and skips setupDisplay, so
            // the record is never read or shown.
            if(mFragmentIntent.hasExtra("searchMode")) {
                editAddress.setSearchMode();
                editCsz.setSearchMode();
            } else {
                setupDisplay();
            }

            return rootView;
        }

        public void onDestroyView() {
            super.onDestroyView();
            // Releases the views bound in onCreateView; they are rebound when the view is
            // recreated.
            ButterKnife.unbind(this);
        }
        public void setFieldsEnabled(final boolean value) {
            editName.setEnabledMode(value);
            editCommission.setEnabledMode(value);
            editAddress.setEnabledMode(value);
            editCsz.setEnabledMode(value);
        }

        public void setupDisplay() {
            // Disables all four fields so the record is display-only.
            setFieldsEnabled(false);

            editName.setText(mRowSalesperson.getString("name"));
            editCommission.setText(mRowSalesperson.getString("percentage"));
            editAddress.setText(mRowSalesperson.getString("address"));
            editCsz.setText(mRowSalesperson.getCityStateZip());

            // Gives both geocoded fields the whole record, not just the text shown in them.
            editAddress.setGeocodable(mRowSalesperson);
            editCsz.setGeocodable(mRowSalesperson);
        }
    }
}
