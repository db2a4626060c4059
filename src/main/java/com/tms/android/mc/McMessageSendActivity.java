/*
 * Hosts the compose-and-send screen as two ViewPager tabs: a general fragment and a form fragment.
 * When the general fragment reports a chosen form through OnFormSelectedListener, the activity has
 * the form fragment build its fields. The send menu item later passes the form fragment's
 * assembled text to the general fragment's sendMessage. The progress bar is kept in the static
 * sProgressBar so other classes can reach it while the activity is alive.
 */
package com.tms.android.mc;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.models.TableRow;

public class McMessageSendActivity extends LmeUserActivity
        implements McMessageSendGeneralFragment.OnFormSelectedListener {

    public final String functionalArea = "O";

    @Bind(R.id.toolbar) Toolbar       mToolbar;
    @Bind(R.id.view_pager) ViewPager  mViewPager;
    @Bind(R.id.tabs) TabLayout        mTabLayout;

    private McMessageSendFormFragment mMcMessageSendFormFragment;
    private McMessageSendGeneralFragment mMcMessageSendGeneralFragment;

    /**
     * Static, so it is shared by every instance of this activity. onDestroy clears it only when it
     * still points at this instance's bar.
     */
    static ProgressBar sProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        sProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        sProgressBar.setVisibility(View.GONE);

        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        // The check is by identity. If a newer instance has already stored its own bar, that bar
        // is left in place and only this instance's bar is released.
        if (sProgressBar == findViewById(R.id.progressBar)) {
            sProgressBar = null;
        }
        super.onDestroy();
    }

    /**
     * Tab order follows the order of the addFragment calls: general first, then form details. The
     * fragments are also kept in fields so onFormSelected and the send item can call them
     * directly.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        mMcMessageSendGeneralFragment = new McMessageSendGeneralFragment();
        adapter.addFragment(mMcMessageSendGeneralFragment, getString(R.string.activity_mc_message_general_title));

        mMcMessageSendFormFragment = new McMessageSendFormFragment();
        adapter.addFragment(mMcMessageSendFormFragment, getString(R.string.activity_mc_message_form_details));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onFormSelected(TableRow form) {
        // The form fragment has to have created its view before this call, because createForm
        // writes into its bound layout.
        mMcMessageSendFormFragment.createForm(form);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mc_message_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.menu_mc_message_send:
                // The form text is read at the moment of sending, so whatever the fields hold now
                // is what goes to sendMessage.
                mMcMessageSendGeneralFragment.sendMessage(mMcMessageSendFormFragment.getMessageText());
                break;
        }

        // Every item, including those not handled above, is reported as consumed.
        return true;
    }
}
