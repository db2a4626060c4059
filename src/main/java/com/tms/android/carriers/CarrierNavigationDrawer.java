/*
 * Navigation drawer for the carrier screens. Its item listener closes the drawer and starts the
 * activity mapped to the chosen menu id from mContext. The overridden LmeNavigationDrawer hooks
 * hide items the role metadata disallows, fill the header with the current user's name and email,
 * and check the item matching the screen that hosts the drawer. Navigation and highlighting are
 * kept apart: the listener returns false, and the highlight comes only from setCheckedItem through
 * sCurrentItem.
 */
package com.tms.android.carriers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.LmeNavigationDrawer;

public class CarrierNavigationDrawer extends LmeNavigationDrawer {

    private NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // The drawer is closed for every tap, including ids that match no case below.
            mDrawerLayout.closeDrawers();
            // Each case builds an explicit intent with mContext as the package context and starts
            // it from mContext; an id not listed starts nothing.
            switch (menuItem.getItemId()) {
                case R.id.myLoads:
                    final Intent myLoadsActivity = new Intent();
                    myLoadsActivity.setClass(mContext, MovementsListActivity.class);
                    mContext.startActivity(myLoadsActivity);
                    break;
                case R.id.availableLoads:
                    final Intent availableLoadsActivity = new Intent();
                    availableLoadsActivity.setClass(mContext, AvailableLoadsMenuActivity.class);
                    mContext.startActivity(availableLoadsActivity);
                    break;
                case R.id.offeredLoads:
                    final Intent offeredLoadsActivity = new Intent();
                    offeredLoadsActivity.setClass(mContext, OfferedLoadsListActivity.class);
                    mContext.startActivity(offeredLoadsActivity);
                    break;
                case R.id.availableTractors:
                    final Intent availableTractorsActivity = new Intent();
                    availableTractorsActivity.setClass(mContext, AvailableTractorsListActivity.class);
                    mContext.startActivity(availableTractorsActivity);
                    break;
                case R.id.preferredLanes:
                    final Intent preferredLanesActivity = new Intent();
                    preferredLanesActivity.setClass(mContext, LanePrefsListActivity.class);
                    mContext.startActivity(preferredLanesActivity);
                    break;
                case R.id.equipmentPreferences:
                    final Intent equipmentPreferencesActivity = new Intent();
                    equipmentPreferencesActivity.setClass(mContext, EquipmentPrefsListActivity.class);
                    mContext.startActivity(equipmentPreferencesActivity);
                    break;
                case R.id.osd:
                    final Intent osdActivity = new Intent();
                    osdActivity.setClass(mContext, CarrierOsdHdrListActivity.class);
                    mContext.startActivity(osdActivity);
                    break;
                case R.id.settlementSummary:
                    final Intent settlementSummaryActivity = new Intent();
                    settlementSummaryActivity.setClass(mContext, CarrierPayrollListActivity.class);
                    mContext.startActivity(settlementSummaryActivity);
                    break;
            }
            // Returning false tells NavigationView not to show the tapped item as selected, so the
            // checked state changes only through setCheckedItem.
            return false;
        }
    };

    public CarrierNavigationDrawer(Context context) {
        super(context);
    }

    /**
     * Only this constructor registers the item listener, so a drawer built with the one-argument
     * constructor gets no listener from this class.
     */
    public CarrierNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        setNavigationItemSelectedListener(mNavigationItemSelectedListener);
    }

    /**
     * Only hides items and never shows them, so with a null META both items stay as the menu
     * defines them. The two permission checks match the ones guarding the same buttons in
     * CarrierMenuActivity.
     */
    @Override
    protected void setButtonsVisible() {
        //RBAC: Preferred Lanes
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes"))
            this.getMenu().findItem(R.id.preferredLanes).setVisible(false);
        //RBAC: Equipment
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid"))
            this.getMenu().findItem(R.id.equipmentPreferences).setVisible(false);
    }

    @Override
    protected void setHeaderValues() {
        // Inflates drawer_header on each call and fills it from the current user row's name and
        // email_address values.
        View headerView = inflateHeaderView(R.layout.drawer_header);

        TextView userName = (TextView) headerView.findViewById(R.id.username);
        userName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        userName.setText(RowUsers.getCurrentUser().get("name"));

        TextView email = (TextView) headerView.findViewById(R.id.email);
        email.setText(RowUsers.getCurrentUser().get("email_address"));
    }

    @Override
    protected void setCheckedItem() {
        // The first matching activity class wins. If mContext matches none of them, sCurrentItem
        // keeps whatever value it already had, and that item is checked instead.
        if(mContext instanceof MovementsListActivity)
            sCurrentItem = R.id.myLoads;
        else if(mContext instanceof AvailableLoadsMenuActivity) {
            sCurrentItem = R.id.availableLoads;
        } else if(mContext instanceof AvailableTractorsListActivity) {
            sCurrentItem = R.id.availableTractors;
        } else if(mContext instanceof OfferedLoadsListActivity) {
            sCurrentItem = R.id.offeredLoads;
        } else if(mContext instanceof LanePrefsListActivity) {
            sCurrentItem = R.id.preferredLanes;
        } else if(mContext instanceof EquipmentPrefsListActivity) {
            sCurrentItem = R.id.equipmentPreferences;
        } else if(mContext instanceof CarrierOsdHdrListActivity) {
            sCurrentItem = R.id.osd;
        } else if(mContext instanceof CarrierPayrollListActivity) {
            sCurrentItem = R.id.settlementSummary;
        }

        // findItem returns null when no item in this menu has the id in sCurrentItem, so the check
        // is skipped rather than failing.
        MenuItem menu = this.getMenu().findItem(sCurrentItem);
        if(menu != null)
            menu.setChecked(true);
    }
}
