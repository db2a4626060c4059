/*
 * Customizes the shared navigation drawer for the signed-in user. It fills the header with the
 * user's name and email, checks the menu item that matches the activity hosting the drawer, and
 * hides items that the enabled features or screen permissions rule out. When an item is tapped, it
 * starts the matching search or list activity. It relies on state held by LmeNavigationDrawer:
 * mContext decides both the highlight and where new activities start from, sCurrentItem carries
 * the highlighted id, and mDrawerLayout is closed on every tap. The selection listener is
 * registered once, in the constructor.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.crm.CallListActivity;
import com.tms.android.crm.ProspectActionActivity;
import com.tms.android.crm.ProspectActivity;
import com.tms.android.crm.ProspectSearchActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.dsp.LocationActivity;
import com.tms.android.dsp.LocationSearchActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.report.DailyBrokProfileActivity;
import com.tms.android.dsp.report.DailySnapshotProfileActivity;
import com.tms.android.edi.EdiMenuActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.edi.EdiSearchActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.general.UserSearchActivity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.LmeNavigationDrawer;
import com.tms.android.mc.McMessageActivity;
import com.tms.android.mc.McMessageListActivity;
import com.tms.android.mc.McPositionListActivity;
import com.tms.android.mc.McPositionViewActivity;
import com.tms.android.rapidalert.RapidAlertActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;

public class UserNavigationDrawer extends LmeNavigationDrawer {

    public UserNavigationDrawer(Context context) {
        // Used when the drawer is built in code; a null attribute set means no XML attributes are
        // applied, and all setup goes through the two-argument constructor.
        this(context, null);
    }

    public UserNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener field is already assigned here, because Java runs instance field
        // initializers right after super returns and before the rest of this body. Any call made
        // from inside the superclass constructor would still see the field as null.
        setNavigationItemSelectedListener(mNavigationItemSelectedListener);
    }

    /**
     * Set the header values.  For the UsernavigationDrawer we want to show
     * the real name and email address.
     */
    @Override
    protected void setHeaderValues() {
        // The header layout is inflated here and both text views are looked up inside it, so both
        // ids must exist in drawer_header.
        View headerView = inflateHeaderView(R.layout.drawer_header);

        TextView userName = (TextView) headerView.findViewById(R.id.username);
        // Only the name gets the medium sans-serif face; the email keeps whatever font the layout
        // gives it.
        userName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Reads the name and email from the current user's row by column key, so a current user
        // must be loaded before the header is filled.
        userName.setText(RowUsers.getCurrentUser().get("name"));

        // This id comes from the library's own R class, while the username id above comes from the
        // app's R class; the header view must contain both.
        TextView email = (TextView) headerView.findViewById(com.tms.android.lib.R.id.email);
        email.setText(RowUsers.getCurrentUser().get("email_address"));
    }

    /**
     * Set the current checked item to be highlighted.
     */
    @Override
    public void setCheckedItem() {
        // Maps the hosting activity to its menu id. Each search screen and its detail screen share
        // one item, and the first matching branch wins. When no branch matches, sCurrentItem keeps
        // the value it held before, so that earlier item is the one checked below. For example,
        // with mContext a MovementActivity, sCurrentItem becomes R.id.movements and the movements
        // item is checked.
        if (mContext instanceof OrderSearchActivity || mContext instanceof OrderActivity) {
            sCurrentItem = R.id.orders;
        } else if (mContext instanceof MovementSearchActivity || mContext instanceof MovementActivity) {
            sCurrentItem = R.id.movements;
        } else if (mContext instanceof LocationSearchActivity || mContext instanceof LocationActivity) {
            sCurrentItem = R.id.locations;
            getMenu().findItem(R.id.locations).setChecked(Boolean.TRUE);
        } else if (mContext instanceof CustomerSearchActivity || mContext instanceof CustomerActivity) {
            sCurrentItem = R.id.customers;
        } else if (mContext instanceof ProspectSearchActivity || mContext instanceof ProspectActivity) {
            sCurrentItem = R.id.prospects;
        } else if (mContext instanceof CallListActivity || mContext instanceof ProspectActionActivity) {
            // The call list item also covers ProspectActionActivity, while the prospect search and
            // detail screens have their own item above.
            sCurrentItem = R.id.callList;
        } else if (mContext instanceof CarrierSearchActivity || mContext instanceof CarrierActivity) {
            sCurrentItem = R.id.carriers;
        } else if (mContext instanceof DriverSearchActivity || mContext instanceof DriverActivity) {
            sCurrentItem = R.id.drivers;
        } else if (mContext instanceof TractorSearchActivity || mContext instanceof TractorActivity) {
            sCurrentItem = R.id.tractors;
        } else if (mContext instanceof McMessageListActivity || mContext instanceof McMessageActivity) {
            sCurrentItem = R.id.mcMessages;
        } else if (mContext instanceof McPositionListActivity || mContext instanceof McPositionViewActivity) {
            sCurrentItem = R.id.mcPositions;
        } else if (mContext instanceof RapidAlertListActivity || mContext instanceof RapidAlertActivity) {
            sCurrentItem = R.id.rapidAlerts;
        } else if (mContext instanceof DailySnapshotProfileActivity) {
            // Each vital-signs report is a single activity with no search screen, so one class
            // alone selects each item.
            sCurrentItem = R.id.assetVitalSigns;
        } else if (mContext instanceof DailyBrokProfileActivity) {
            sCurrentItem = R.id.brokerageVitalSigns;
        } else if (mContext instanceof EdiSearchActivity || mContext instanceof EdiOrderActivity) {
            sCurrentItem = R.id.ediOrders;
        } else if (mContext instanceof UserSearchActivity || mContext instanceof UserActivity) {
            sCurrentItem = R.id.users;
        }

        // Set the checked menu item
        MenuItem menu = getMenu().findItem(sCurrentItem);
        // Menu.findItem returns null for an id not in this menu, such as a never-assigned
        // sCurrentItem. In that case nothing is checked and no exception is thrown.
        if (menu != null) {
            menu.setChecked( Boolean.TRUE);
        }
    }

    /**
     * Set the visibility of the menu buttons according to the enabled
     * features and the screens the user is allowed to see.
     */
    @Override
    public void setButtonsVisible() {
        // Hide the menu options according to the security settings
        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
            // Items are only ever hidden here, never shown, so visibility starts from the menu
            // resource. Every id looked up must exist in the menu, since setVisible is called on
            // the result without a null check.
            getMenu().findItem(R.id.orders).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
            getMenu().findItem(R.id.movements).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")) {
            getMenu().findItem(R.id.locations).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
            getMenu().findItem(R.id.customers).setVisible(Boolean.FALSE);
        }

        // From here on most items need both a feature flag and screen permission, and either one
        // missing hides the item. For example, hasEDI false hides prospects even when
        // EntryProspect is allowed, and hasEDI true with that screen denied hides it too.
        if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.EntryProspect")) {
            getMenu().findItem(R.id.prospects).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.PanelSalesPlanning")) {
            getMenu().findItem(R.id.callList).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasBrokerage") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee")) {
            getMenu().findItem(R.id.carriers).setVisible(Boolean.FALSE);
        }

        // The drivers, tractors and trailers items all depend on the same hasAsset flag, each with
        // its own entry-screen check.
        if (!ContextWrapper.META.getBoolean("hasAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
            getMenu().findItem(R.id.drivers).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
            getMenu().findItem(R.id.tractors).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
            getMenu().findItem(R.id.trailers).setVisible(Boolean.FALSE);
        }

        // Both mobile communication items share hasMobileComm but check different screens, so one
        // can be visible while the other is hidden.
        if (!ContextWrapper.META.getBoolean("hasMobileComm") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")) {
            getMenu().findItem(R.id.mcMessages).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasMobileComm") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid")) {
            getMenu().findItem(R.id.mcPositions).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasRapidAlert") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.rapidalert.PanelRapidAlertMessageTree")) {
            getMenu().findItem(R.id.rapidAlerts).setVisible(Boolean.FALSE);
        }

        // Asset and brokerage vital signs use separate flags and separate screens, so either
        // report can appear without the other.
        if (!ContextWrapper.META.getBoolean("hasVitalSignsAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDailySnapshot")) {
            getMenu().findItem(R.id.assetVitalSigns).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasVitalSignsBrokerage") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot")) {
            getMenu().findItem(R.id.brokerageVitalSigns).setVisible(Boolean.FALSE);
        }

        if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder")) {
            getMenu().findItem(R.id.ediOrders).setVisible(Boolean.FALSE);
        }

        // Like orders, movements, locations and customers, the users item depends only on screen
        // permission, with no feature flag.
        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
            getMenu().findItem(R.id.users).setVisible(Boolean.FALSE);
        }
    }

    /**
     * Declare the onNavigationItemSelector for menu item selection listener.
     */
    private NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener =
        new NavigationView.OnNavigationItemSelectedListener() {
            // Each recognized id starts its screen with an explicit-class intent that carries no
            // extras, launched from mContext. Ids not listed fall through the switch and only
            // close the drawers.
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Close drawers when menu item is clicked
                mDrawerLayout.closeDrawers();

                // The drawers are closed before the switch, so the drawer is dismissed even for
                // ids that start nothing.
                switch (menuItem.getItemId()) {
                    case R.id.orders:
                        Intent orderSearchActivity = new Intent();
                        orderSearchActivity.setClass(mContext, OrderSearchActivity.class);
                        mContext.startActivity(orderSearchActivity);
                        break;
                    case R.id.movements:
                        Intent movementSearchActivity = new Intent();
                        movementSearchActivity.setClass(mContext, MovementSearchActivity.class);
                        mContext.startActivity(movementSearchActivity);
                        break;
                    case R.id.locations:
                        Intent locationSearchActivity = new Intent();
                        locationSearchActivity.setClass(mContext, LocationSearchActivity.class);
                        mContext.startActivity(locationSearchActivity);
                        break;
                    case R.id.customers:
                        Intent customersSearchActivity = new Intent();
                        customersSearchActivity.setClass(mContext, CustomerSearchActivity.class);
                        mContext.startActivity(customersSearchActivity);
                        break;
                    case R.id.prospects:
                        Intent prospectsSearchActivity = new Intent();
                        prospectsSearchActivity.setClass(mContext, ProspectSearchActivity.class);
                        mContext.startActivity(prospectsSearchActivity);
                        break;
                    // This item opens the call list screen directly rather than a search screen.
                    case R.id.callList:
                        Intent callListSearchActivity = new Intent();
                        callListSearchActivity.setClass(mContext, CallListActivity.class);
                        mContext.startActivity(callListSearchActivity);
                        break;
                    case R.id.carriers:
                        Intent carriersSearchActivity = new Intent();
                        carriersSearchActivity.setClass(mContext, CarrierSearchActivity.class);
                        mContext.startActivity(carriersSearchActivity);
                        break;
                    case R.id.drivers:
                        Intent driversSearchActivity = new Intent();
                        driversSearchActivity.setClass(mContext, DriverSearchActivity.class);
                        mContext.startActivity(driversSearchActivity);
                        break;
                    case R.id.tractors:
                        Intent tractorsSearchActivity = new Intent();
                        tractorsSearchActivity.setClass(mContext, TractorSearchActivity.class);
                        mContext.startActivity(tractorsSearchActivity);
                        break;
                    case R.id.trailers:
                        Intent trailersSearchActivity = new Intent();
                        trailersSearchActivity.setClass(mContext, TrailerSearchActivity.class);
                        mContext.startActivity(trailersSearchActivity);
                        break;
                    // The mobile communication and rapid alert items open list activities,
                    // matching the list classes that setCheckedItem tests for these ids.
                    case R.id.mcMessages:
                        Intent mcMessagesSearchActivity = new Intent();
                        mcMessagesSearchActivity.setClass(mContext, McMessageListActivity.class);
                        mContext.startActivity(mcMessagesSearchActivity);
                        break;
                    case R.id.mcPositions:
                        Intent mcPositionsSearchActivity = new Intent();
                        mcPositionsSearchActivity.setClass(mContext, McPositionListActivity.class);
                        mContext.startActivity(mcPositionsSearchActivity);
                        break;
                    case R.id.rapidAlerts:
                        Intent rapidAlertsSearchActivity = new Intent();
                        rapidAlertsSearchActivity.setClass(mContext, RapidAlertListActivity.class);
                        mContext.startActivity(rapidAlertsSearchActivity);
                        break;
                    case R.id.assetVitalSigns:
                        Intent assetVitalSignsSearchActivity = new Intent();
                        assetVitalSignsSearchActivity.setClass(mContext, DailySnapshotProfileActivity.class);
                        mContext.startActivity(assetVitalSignsSearchActivity);
                        break;
                    case R.id.brokerageVitalSigns:
                        Intent brokerageVitalSignsSearchActivity = new Intent();
                        brokerageVitalSignsSearchActivity.setClass(mContext, DailyBrokProfileActivity.class);
                        mContext.startActivity(brokerageVitalSignsSearchActivity);
                        break;
                    // The EDI item opens EdiMenuActivity, which setCheckedItem does not test. The
                    // ediOrders item is therefore checked only when EdiSearchActivity or
                    // EdiOrderActivity hosts the drawer.
                    case R.id.ediOrders:
                        Intent ediMenuActivity = new Intent();
                        ediMenuActivity.setClass(mContext, EdiMenuActivity.class);
                        mContext.startActivity(ediMenuActivity);
                        break;
                    case R.id.users:
                        Intent usersSearchActivity = new Intent();
                        usersSearchActivity.setClass(mContext, UserSearchActivity.class);
                        mContext.startActivity(usersSearchActivity);
                        break;
                }

                // Returning false tells NavigationView not to mark the tapped item as selected, so
                // the checked item changes only through setCheckedItem.
                return Boolean.FALSE;
            }
    };
}
