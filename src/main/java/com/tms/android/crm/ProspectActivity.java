/*
 * Shows one CRM prospect record in a tabbed pager and lets the user view, add, edit or search it.
 * The static MODE decides which of those paths runs. The activity builds the tabs and the menu and
 * forwards menu and Back actions to the nested general fragment. That fragment fills the form from
 * a RowCustomer, makes it editable, compares it with the record to build an XML update, and sends
 * it through background tasks. Menu actions and tasks change MODE and the activity's edit flag,
 * then call invalidateOptionsMenu so onCreateOptionsMenu works out again which items show.
 */
package com.tms.android.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.ContactThumbActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowSalesperson;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.SalespersonParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.UrlEdit;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the pager and the menu, while ProspectGeneralFragment does the actual editing. That
 * fragment is always the first tab, so setCurrentItem(0) reaches it.
 */
public class ProspectActivity extends LmeUserActivity {
    /**
     * Request codes that the picker buttons pass to startActivityForResult. Each must stay
     * distinct, because the fragment's onActivityResult decides which field gets the returned
     * value by this code alone.
     */
    static final int CITY_REQUEST = 1;
    static final int SALESPERSON_REQUEST = 2;
    static final int SALESMANAGER_REQUEST = 3;
    static final int OPERATIONS_USER_REQUEST = 4;
    static final int PROSPECT_TYPE_REQUEST = 5;
    static final int SALES_STATUS_REQUEST = 6;
    static final int CATEGORY_REQUEST = 7;
    static final int BRIDGE_ACCT_REQUEST = 8;
    static final int MARKETING_PLAN_REQUEST = 9;
    static final int PRIMARY_CONTACT_REQUEST = 10;

    /**
     * Functional-area code. It goes to the contact and comment tabs and, lower-cased, into their
     * permission class names.
     */
    public final String functionalArea = "C";
    /**
     * Record from the "data" extra, or from saved state. The history and upcoming-activities items
     * are hidden while it is null, and that is what lets onOptionsItemSelected dereference it.
     */
    private RowCustomer mRowCustomer = null;
    /**
     * True while the form is editable. onCreateOptionsMenu uses it to swap Edit for Send and
     * Cancel. The fragment's click listeners check it so that tapping a salesperson or user field
     * opens its detail screen only outside editing.
     */
    private boolean mIsEditMode = false;
    /**
     * Outcome of the most recent send, written in SendUpdateRequestTask.onPostExecute.
     */
    static boolean sIsUpdateSuccess = false;
    // 0 = add, 1 = edit, 2 = display, 3 = advanced search
    static int MODE;
    private ProspectGeneralFragment mProspectGeneralFragment;

    /**
     * Holds the tab fragments. The Add action asks it for the fragment behind the selected tab.
     */
    private ViewPagerAdapter mViewPagerAdapter;

    @Bind(R.id.view_pager) ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, Boolean.TRUE, functionalArea);
        // Must follow setContentView, because it looks up view_pager in the inflated layout;
        // mViewPager is null until then.
        ButterKnife.bind(this);
        mRowCustomer = (RowCustomer) getIntent().getSerializableExtra("data");
        // MODE is static, so this assignment also decides what the fragment does when its view is
        // created. A missing "mode" extra means display mode (2).
        MODE = getIntent().getIntExtra("mode", 2);

        // The pager is filled before setupWithViewPager so that the tab layout gets one tab per
        // fragment title.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The general tab is always added first. Add mode (0) and search mode (3) get only that tab.
     * Edit and display modes also get the contacts and comments tabs, and the Add action later
     * tells those two apart by their titles.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mProspectGeneralFragment = new ProspectGeneralFragment();
        mViewPagerAdapter.addFragment(mProspectGeneralFragment, getString(R.string.activity_general_general_title));
        if (MODE != 3 && MODE != 0) {
            ContactListFragment ctlf = new ContactListFragment();
            ctlf.setFunctionalArea(functionalArea);
            // The permission key is built from functionalArea. For example, "C" becomes
            // "com.tms.client.loadmaster.crm.EntryProspect", the same class name the Edit item
            // checks in onCreateOptionsMenu.
            ctlf.setCanAddPermission("com.tms.client.loadmaster." + functionalArea.toLowerCase() + "rm.EntryProspect", "contactsGrid:contactGrid:buttonAdd");
            mViewPagerAdapter.addFragment(ctlf, getString(R.string.activity_contacts_list_title));

            CommentListFragment cmlf = new CommentListFragment();
            cmlf.setFunctionalArea(functionalArea);
            cmlf.setCanAddPermission("com.tms.client.loadmaster." + functionalArea.toLowerCase() + "rm.EntryProspect", "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);

    }

    /**
     * The fragment sets this when entering display or edit, then calls invalidateOptionsMenu so
     * the menu is rebuilt from the new value.
     */
    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
    }

    public boolean getEditMode() {
        return mIsEditMode;
    }

    /**
     * Long toast the fragment uses for notices and for server error text.
     */
    public void showMessageToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs again each time the fragment invalidates the menu. Outside search mode each item is
     * shown or hidden according to the current state. In search mode the whole
     * menuGroup_prospect_7 group is hidden instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prospect, menu);

        if (MODE != 3) {
            // Add mode counts as editing even before the default-prospect task finishes, so Edit
            // hides and Send and Cancel show at once.
            if(MODE == 0) mIsEditMode = true;
            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {
                    case R.id.history:
                        // These items pass mRowCustomer to the next screen, so they are hidden
                        // when no record came in.
                        if (mRowCustomer == null) {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                        }
                        break;
                    case R.id.upcoming_activities:
                        if (mRowCustomer == null) {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                        }
                        break;
                    case R.id.menu_advanced_search:
                        menu.getItem(i).setVisible(false);
                        break;
                    case R.id.menu_edit:
                        // Edit shows only when the form is not already editing and the permission
                        // check allows the update action.
                        if(mIsEditMode || !ContextWrapper.META.isAllowed(
                                "com.tms.client.loadmaster.crm.EntryProspect",
                                "toolbar:updateAction")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_send:
                        // Send and Cancel appear only while editing. They are the counterparts of
                        // Edit.
                        if (!mIsEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_cancel:
                        if (!mIsEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                }
            }
        } else {
            menu.setGroupVisible(R.id.menuGroup_prospect_7, false);
        }
        return true;
    }

    /**
     * Returns true for every item, whether or not a case handled it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // MODE must become 1 before setupEdit runs, because setupEdit leaves the id
                // read-only only in mode 1.
                MODE = 1;
                // The edit fields live on the first tab, so the pager moves there before the
                // fields are enabled.
                mViewPager.setCurrentItem(0);
                mProspectGeneralFragment.setupEdit();
                break;
            case R.id.menu_add:
                // Add applies to whichever tab is showing. The tab is identified by comparing its
                // title with the titles setupViewPager used; on the general tab nothing happens.
                int selectedTabPosition = mTabLayout.getSelectedTabPosition();
                String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();
                if (tabTitle.equals(getString(R.string.activity_contacts_list_title))) {
                    // Gets the fragment at that position from the adapter, so the call reaches the
                    // page the user is looking at.
                    ContactListFragment frag = (ContactListFragment) mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
                    frag.addContact();
                } else if (tabTitle.equals(getString(R.string.comments))) {
                    CommentListFragment frag = (CommentListFragment) mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
                    frag.addComment();
                }
                break;
            case R.id.menu_advanced_search:
                mProspectGeneralFragment.performSearch();
                break;
            case R.id.menu_cancel:
                mProspectGeneralFragment.cancelEdit();
                break;
            case R.id.menu_send:
                mProspectGeneralFragment.sendUpdateRequest();
                break;
            case R.id.history:
                // History and upcoming activities open the same list screen. Only the "isHistory"
                // extra differs.
                Intent hist = new Intent(getApplicationContext(), UpcomingActionsListActivity.class);
                hist.putExtra("prospectId", mRowCustomer.getId());
                hist.putExtra("prospect", mRowCustomer);
                hist.putExtra("isHistory", true);
                startActivity(hist);
                break;
            case R.id.upcoming_activities:
                Intent up = new Intent(getApplicationContext(), UpcomingActionsListActivity.class);
                up.putExtra("prospectId", mRowCustomer.getId());
                up.putExtra("prospect", mRowCustomer);
                startActivity(up);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // In add or edit mode, Back goes through cancelEdit, which may revert, close the screen or
        // ask before discarding. In other modes Back behaves normally.
        if(MODE == 0 || MODE == 1) {
            mProspectGeneralFragment.cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the record across recreation under the "prospect" key.
        if (mRowCustomer != null) {
            outState.putSerializable("prospect", mRowCustomer);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate runs first and reads the intent. The saved copy is used only when that left the
        // field null.
        if (mRowCustomer == null && savedInstanceState.containsKey("prospect")) {
            mRowCustomer = (RowCustomer) savedInstanceState.getSerializable("prospect");
        }
    }

    /**
     * The form tab. setupDisplay fills the widgets from mGeneralFragmentRowCustomer, setupEdit or
     * setupSearch enables them, and on send getChanges compares the widget text with the record.
     * Each widget's tag holds its key into the record, so getTag() is used both to read values and
     * to match edit-deny rows.
     */
    public static class ProspectGeneralFragment extends Fragment {
        @Bind(R.id.mainLayout)
        ViewGroup mViewGroup;
        @Bind(R.id.id) CustomEdit editId;
        @Bind(R.id.name) CustomEdit editName;
        @Bind(R.id.address1) GeocodedEdit editAddr1;
        @Bind(R.id.address2) GeocodedEdit editAddr2;
        @Bind(R.id.csz) CustomCityEdit editCSZ;
        @Bind(R.id.cszThumb) ImageButton btnCszThumb;
        @Bind(R.id.zone) CustomEdit editZone;
        @Bind(R.id.primaryContact) CustomThumbEdit editPrimaryContact;
        @Bind(R.id.primaryContactThumb) ImageButton btnPrimaryContactThumb;
        @Bind(R.id.mainPhone) PhoneNumberEdit editMainPhone;
        @Bind(R.id.website) UrlEdit editWebsite;
        @Bind(R.id.marketPlanDate) CustomDateEdit editMarketPlanDate;
        @Bind(R.id.typeOf) Spinner spinTypeOf;
        @Bind(R.id.conversionDate)
        CustomDateEdit editConversionDate;
        @Bind(R.id.prospectType) CustomThumbEdit editProspectType;
        @Bind(R.id.prospectTypeThumb) ImageButton btnProspectTypeThumb;
        @Bind(R.id.salesStatus) CustomThumbEdit editSalesStatus;
        @Bind(R.id.salesStatusThumb) ImageButton btnSalesStatusThumb;
        @Bind(R.id.category) CustomThumbEdit editCategory;
        @Bind(R.id.categoryThumb) ImageButton btnCategoryThumb;
        @Bind(R.id.salesperson) CustomThumbEdit editSalesperson;
        @Bind(R.id.salespersonThumb) ImageButton btnSalespersonThumb;
        @Bind(R.id.salesManager) CustomThumbEdit editSalesManager;
        @Bind(R.id.salesManagerThumb) ImageButton btnSalesManagerThumb;
        @Bind(R.id.operationsUser) CustomThumbEdit editOperationsUser;
        @Bind(R.id.operationsUserThumb) ImageButton btnOperationsUserThumb;
        @Bind(R.id.bridgeAcct) CustomThumbEdit editBridgeAcct;
        @Bind(R.id.bridgeAcctThumb) ImageButton btnBridgeAcctThumb;
        @Bind(R.id.marketingPlan) CustomThumbEdit editMarketingPlan;
        @Bind(R.id.marketingPlanThumb) ImageButton btnMarketingPlanThumb;


        private View mRootView;
        /**
         * Record being shown. It is read from the activity intent's "data" extra if not yet set,
         * and replaced by the server's copy after a successful send or default fetch. Those tasks
         * also write it back into the intent, so a later read of "data" returns the newest copy.
         */
        private RowCustomer mGeneralFragmentRowCustomer;
        private Activity mParentActivity;
        private Intent mActivityIntent;
        /**
         * Edit-deny rows for the "customer" table. They are read in onCreateView and applied by
         * setEditPermissions each time editing starts.
         */
        private List<TableRow> mPermsList;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating and binding come first, because every field access below relies on the
            // bound widgets.
            mRootView = inflater.inflate(R.layout.fragment_prospect_general, container, false);
            ButterKnife.bind(this, mRootView);

            mParentActivity = getActivity();
            mActivityIntent = mParentActivity.getIntent();
            // Keeps a record that is already set when the view is created again, for example after
            // a send replaced it.
            if(mGeneralFragmentRowCustomer == null) {
                mGeneralFragmentRowCustomer = (RowCustomer) mActivityIntent.getSerializableExtra("data");
            }

            // City/state/zip and primary contact only get their thumb buttons here. Their button
            // listeners are attached in setupEdit.
            editCSZ.setThumbBox(btnCszThumb);

            editPrimaryContact.setThumbBox(btnPrimaryContactThumb);

            // Each picker field below gets a kind key and title through setThumbKind, plus a
            // button that starts the field's own intent for a result under a distinct request
            // code. onActivityResult writes the returned "result" back into the same field.
            editSalesperson.setThumbBox(btnSalespersonThumb);
            editSalesperson.setThumbKind("SALESPERSON","Sales Representitives");
            editSalesperson.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editSalesperson.getIntent(), SALESPERSON_REQUEST);
                }
            });

            editSalesManager.setThumbBox(btnSalesManagerThumb);
            editSalesManager.setThumbKind("SALES_MANAGER","Sales Managers");
            editSalesManager.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editSalesManager.getIntent(), SALESMANAGER_REQUEST);
                }
            });

            editProspectType.setThumbBox(btnProspectTypeThumb);
            editProspectType.setThumbKind("PROSPECT_TYPE","Prospect Types");
            editProspectType.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editProspectType.getIntent(), PROSPECT_TYPE_REQUEST);
                }
            });

            editSalesStatus.setThumbBox(btnSalesStatusThumb);
            editSalesStatus.setThumbKind("SALES_STATUS","Sales Statuses");
            editSalesStatus.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editSalesStatus.getIntent(), SALES_STATUS_REQUEST);
                }
            });

            editCategory.setThumbBox(btnCategoryThumb);
            editCategory.setThumbKind("CUSTOMER_CATEGORY","Categories");
            editCategory.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editCategory.getIntent(), CATEGORY_REQUEST);
                }
            });

            editOperationsUser.setThumbBox(btnOperationsUserThumb);
            editOperationsUser.setThumbKind("USER","Operation Users");
            editOperationsUser.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editOperationsUser.getIntent(), OPERATIONS_USER_REQUEST);
                }
            });

            editBridgeAcct.setThumbBox(btnBridgeAcctThumb);
            editBridgeAcct.setThumbKind("CUST_ALL","Customers");
            editBridgeAcct.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editBridgeAcct.getIntent(), BRIDGE_ACCT_REQUEST);
                }
            });

            editMarketingPlan.setThumbBox(btnMarketingPlanThumb);
            editMarketingPlan.setThumbKind("MARKET_PLAN","Marketing Plans");
            editMarketingPlan.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editMarketingPlan.getIntent(), MARKETING_PLAN_REQUEST);
                }
            });

            // The deny list is read now and applied later in setEditPermissions.
            mPermsList = ContextWrapper.META.getTableEditDenies("customer");
            LmeUtil.setFieldsHiddenByTable(mViewGroup, "customer");

            // Picks the starting path from MODE. Search enables the search form. Add fetches
            // server defaults in the background, then shows and edits them. Edit (1) and display
            // (2) both start read-only, and edit begins only when the Edit item is chosen.
            if (ProspectActivity.MODE == 3) {
                this.setupSearch();
            }
            else {
                if (ProspectActivity.MODE == 0) {
                    new GetDefaultProspectTask().execute();
                }
                else {
                    setupDisplay();
                }
            }

            return mRootView;
        }

        /**
         * Releases the bound widget references; the binder sets each of them to null.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            ButterKnife.unbind(this);
        }

        /**
         * Root of the form. performSearch reads the search values from its children.
         */
        public ViewGroup getLayout() {
            return mViewGroup;
        }

        /**
         * Read-only view of the record, also used to undo an edit. It reloads every widget from
         * mGeneralFragmentRowCustomer, so changes since the last successful send are discarded. It
         * does not change MODE; callers set that themselves.
         */
        public void setupDisplay() {

            // Disables the fields first, then clears the edit flag and rebuilds the menu so that
            // Edit is offered again.
            setFieldsEnabled(Boolean.FALSE);
            ((ProspectActivity) getActivity()).setEditMode(Boolean.FALSE);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            getActivity().setTitle("Prospect");
            if(mGeneralFragmentRowCustomer == null) {
                mGeneralFragmentRowCustomer = (RowCustomer) getActivity().getIntent().getExtras().getSerializable("data");
            }

            if (mGeneralFragmentRowCustomer != null) {
                editId.setText(mGeneralFragmentRowCustomer.getId());
            }
            editName.setText(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()));
            editAddr1.setText(mGeneralFragmentRowCustomer.getAddr1());
            editAddr1.setGeocodable(mGeneralFragmentRowCustomer);

            editAddr2.setText(mGeneralFragmentRowCustomer.getAddr2());
            editAddr2.setGeocodable(mGeneralFragmentRowCustomer);

            editCSZ.setCity(mGeneralFragmentRowCustomer.getRowCity());
            editCSZ.setGeocodable(mGeneralFragmentRowCustomer);
            editWebsite.setText(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()));
            editZone.setText(mGeneralFragmentRowCustomer.getString((editZone.getTag().toString())));
            editPrimaryContact.setText(mGeneralFragmentRowCustomer.getString(editPrimaryContact.getTag().toString()));
            editMainPhone.setText(mGeneralFragmentRowCustomer.getString(editMainPhone.getTag().toString()));
            editMarketPlanDate.setDate(mGeneralFragmentRowCustomer.getDate(editMarketPlanDate.getTag().toString()));
            // Position 0 is the empty choice, which getChanges and dataValid reject. A stored "C"
            // selects position 1 and any other value selects position 2. setFieldsEnabled later
            // keeps position 1 disabled.
            spinTypeOf.setSelection(mGeneralFragmentRowCustomer.getString(spinTypeOf.getTag().toString()).equals("C") ? 1 : 2);
            editConversionDate.setDate(mGeneralFragmentRowCustomer.getDate(editConversionDate.getTag().toString()));
            // The description is appended only when both code and description are present. With no
            // code, the field is cleared.
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString()))) {
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString("__prospectTypeDescr"))) {
                    editProspectType.setText(mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getString("__prospectTypeDescr"));
                } else {
                    editProspectType.setText(mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString()));
                }
            } else {
                editProspectType.setText("");
            }
            // Sales status and category follow the prospect-type rule above, each with its own
            // description key.
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString()))) {
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString("__salesStatusDescr"))) {
                    editSalesStatus.setText(mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getString("__salesStatusDescr"));
                } else {
                    editSalesStatus.setText(mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString()));
                }
            } else {
                editSalesStatus.setText("");
            }
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString()))) {
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString("__categoryDescr"))) {
                    editCategory.setText(mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getString("__categoryDescr"));
                } else {
                    editCategory.setText(mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString()));
                }
            } else {
                editCategory.setText("");
            }

            // Shown as "code : name" only when the related object is present; otherwise the field
            // keeps its earlier text. setupEdit later keeps only the part before " : ", so "S1 :
            // Name" becomes "S1" and getChanges compares the code alone.
            if (mGeneralFragmentRowCustomer.getSalesPerson() != null) {
                editSalesperson.setText(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getSalesPerson().getString("name"));
            }

            if (mGeneralFragmentRowCustomer.getSalesManager() != null) {
                editSalesManager.setText(mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getSalesManager().getString("name"));
            }

            if (mGeneralFragmentRowCustomer.getOperationsUser() != null) {
                editOperationsUser.setText(mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getOperationsUser().getString("name"));
            }

            // Bridge account and marketing plan add their description whenever the code is set,
            // without checking whether the description is empty.
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editBridgeAcct.getTag().toString()))) {
                editBridgeAcct.setText(mGeneralFragmentRowCustomer.getString(editBridgeAcct.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getString("__bridgeName"));
            }
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editMarketingPlan.getTag().toString()))) {
                editMarketingPlan.setText(mGeneralFragmentRowCustomer.getString(editMarketingPlan.getTag().toString()) + " : " + mGeneralFragmentRowCustomer.getString("__marketingPlanDescr"));
            }

            // A tap on these fields opens the person's detail screen, but only outside edit mode.
            // The listener is attached only when the record has a code, and it reads that code
            // from the record, not from the widget.
            try {
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()))) {
                    editSalesperson.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!((ProspectActivity) getActivity()).getEditMode()) {
                                new LaunchSalespersonActivityTask().execute(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()));
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.i(Util.getTag(getActivity().getApplicationContext()), ex.getMessage());
            }

            try {
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString()))) {
                    editSalesManager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!((ProspectActivity) getActivity()).getEditMode()) {
                                // Sales manager codes are looked up as salespersons, the same way
                                // as the salesperson field.
                                new LaunchSalespersonActivityTask().execute(mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString()));
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.i(Util.getTag(getActivity().getApplicationContext()), ex.getMessage());
            }

            try {
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString()))) {
                    editOperationsUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!((ProspectActivity) getActivity()).getEditMode()) {
                                // The operations user is looked up through the users lookup
                                // instead.
                                new LaunchUserActivityTask().execute(mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString()));
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.i(Util.getTag(), ex.getMessage());
            }
        }

        /**
         * Search form. Every field is enabled, the listed fields are switched to search mode, and
         * no record is loaded. performSearch collects the values later.
         */
        public void setupSearch() {

            setFieldsEnabled(Boolean.TRUE);

            getActivity().setTitle("Prospect Search");
            editAddr1.setSearchMode();
            editAddr2.setSearchMode();
            editCSZ.setSearchMode();
            editMarketPlanDate.setSearchMode();
            editConversionDate.setSearchMode();
            editProspectType.setSearchMode();
            editSalesStatus.setSearchMode();
            editCategory.setSearchMode();
            editMarketingPlan.setSearchMode();
            editMainPhone.setSearchMode();

            editPrimaryContact.setThumbVisible(false);
        }

        /**
         * Back and the Cancel item both end up here. A null result means getChanges already
         * rejected an unset type and returned the form to display. With no changes, edit mode goes
         * back to display and add mode closes the screen. With changes, the user confirms before
         * discarding. In other modes with no changes, nothing happens.
         */
        private void cancelEdit() {
            HashMap<String, Object> results = getChanges();
            if(results == null) {
                return;
            }
            if(!(Boolean)results.get("hasChanged")) {
                if(ProspectActivity.MODE == 1) {
                    this.setupDisplay();
                    ProspectActivity.MODE = 2;
                } else if(ProspectActivity.MODE == 0) {
                    getActivity().finish();
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
                alert.setMessage(getResources().getString(R.string.cancel_message));
                alert.setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.menu_discard),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Discarding reverts the form by reloading the unchanged
                                        // record.
                                        if(ProspectActivity.MODE == 1) {
                                            ProspectActivity.MODE = 2;
                                            setupDisplay();
                                        } else if(ProspectActivity.MODE == 0) {
                                            getActivity().finish();
                                        }

                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.menu_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        }

        /**
         * Turns every form widget on or off. Afterwards, if the type spinner is at position 1 (a
         * stored "C"), it is disabled again, even when enabled is true.
         */
        public void setFieldsEnabled(boolean enabled) {

            editId.setEnabledMode(enabled);
            editName.setEnabledMode(enabled);
            editAddr1.setEnabledMode(enabled);
            editAddr2.setEnabledMode(enabled);
            editCSZ.setEnabledMode(enabled);
            editZone.setEnabledMode(enabled);
            editPrimaryContact.setEnabledMode(enabled);
            editMainPhone.setEnabledMode(enabled);
            editWebsite.setEnabledMode(enabled);
            editMarketPlanDate.setEnabledMode(enabled);
            spinTypeOf.setEnabled(enabled);
            editConversionDate.setEnabledMode(enabled);
            editProspectType.setEnabledMode(enabled);
            editSalesStatus.setEnabledMode(enabled);
            editCategory.setEnabledMode(enabled);
            editSalesperson.setEnabledMode(enabled);
            editSalesManager.setEnabledMode(enabled);
            editOperationsUser.setEnabledMode(enabled);
            editBridgeAcct.setEnabledMode(enabled);
            editMarketingPlan.setEnabledMode(enabled);

            if(spinTypeOf.getSelectedItemPosition() == 1) {
                spinTypeOf.setEnabled(Boolean.FALSE);
            }
        }

        /**
         * Order matters here. Fields are enabled first, then some are made read-only, and the deny
         * list is applied last so it overrides both.
         */
        private void setupEdit() {

            ((ProspectActivity)getActivity()).setEditMode(Boolean.TRUE);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            setFieldsEnabled(Boolean.TRUE);

            // In add mode the id stays editable so a new id can be typed. getChanges writes that
            // id only when the record has none.
            if(ProspectActivity.MODE == 1) {
                editId.setDisplayMode();
            }

            // getChanges never writes these four, so they stay read-only while editing.
            editZone.setDisplayMode();
            editConversionDate.setDisplayMode();
            editMarketingPlan.setDisplayMode();
            editMarketPlanDate.setDisplayMode();

            // Cuts each "code : description" text down to the code, so the text matches the stored
            // value getChanges compares it with. For example, "PT1 : Retail" becomes "PT1".
            editSalesperson.setText(Util.getFirstToken(editSalesperson.getText().toString(), " : "));
            editSalesManager.setText(Util.getFirstToken(editSalesManager.getText().toString(), " : "));
            editOperationsUser.setText(Util.getFirstToken(editOperationsUser.getText().toString(), " : "));
            editProspectType.setText(Util.getFirstToken(editProspectType.getText().toString(), " : "));
            editSalesStatus.setText(Util.getFirstToken(editSalesStatus.getText().toString(), " : "));
            editCategory.setText(Util.getFirstToken(editCategory.getText().toString(), " : "));
            editBridgeAcct.setText(Util.getFirstToken(editBridgeAcct.getText().toString(), " : "));

            // The guard keeps repeated edits from replacing the city listener. The primary contact
            // listener below is replaced each time.
            if(editCSZ.getButtonOnClickListener() == null) {
                editCSZ.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(editCSZ.getIntent(), CITY_REQUEST);
                    }
                });
            }

            editPrimaryContact.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = editPrimaryContact.getIntent();
                    // The contact picker receives the current record in "data" and is pointed at
                    // ContactThumbActivity.
                    i.putExtra("data", mGeneralFragmentRowCustomer);
                    i.setClass(getActivity().getApplicationContext(), ContactThumbActivity.class);
                    startActivityForResult(i, PRIMARY_CONTACT_REQUEST);
                }
            });

            setEditPermissions();
        }

        /**
         * Pickers that end without RESULT_OK are ignored. The city picker returns a RowCity under
         * "CITY"; all the others return text under "result", which goes straight into the field.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if(resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case CITY_REQUEST:
                        editCSZ.setCity((RowCity) data.getSerializableExtra("CITY"));
                        break;
                    case SALESPERSON_REQUEST:
                        editSalesperson.setText(data.getStringExtra("result"));
                        break;
                    case SALESMANAGER_REQUEST:
                        editSalesManager.setText(data.getStringExtra("result"));
                        break;
                    case OPERATIONS_USER_REQUEST:
                        editOperationsUser.setText(data.getStringExtra("result"));
                        break;
                    case PROSPECT_TYPE_REQUEST:
                        editProspectType.setText(data.getStringExtra("result"));
                        break;
                    case SALES_STATUS_REQUEST:
                        editSalesStatus.setText(data.getStringExtra("result"));
                        break;
                    case CATEGORY_REQUEST:
                        editCategory.setText(data.getStringExtra("result"));
                        break;
                    case BRIDGE_ACCT_REQUEST:
                        editBridgeAcct.setText(data.getStringExtra("result"));
                        break;
                    case MARKETING_PLAN_REQUEST:
                        editMarketingPlan.setText(data.getStringExtra("result"));
                        break;
                    case PRIMARY_CONTACT_REQUEST:
                        editPrimaryContact.setText(data.getStringExtra("result"));
                        break;
                }
            }
        }

        /**
         * Turns the search-mode widget values into query parameters and opens the results screen
         * with them under "params". This screen stays open.
         */
        public void performSearch() {
            HashMap<String, String> params = RowCustomer.buildSearchParams(LmeUtil.getSearchValuesAsMap(getLayout()));
            Intent searchIntent = new Intent();
            searchIntent.setClass(getActivity().getApplicationContext(), ProspectSearchActivity.class);
            searchIntent.putExtra("params", params);
            startActivity(searchIntent);
        }

        /**
         * For each deny row, the first field whose tag equals the row's "item" is made read-only;
         * the spinner is disabled instead. Items matching none of the listed fields are ignored.
         * The id, both dates and marketing plan are never checked.
         */
        private void setEditPermissions() {
            for (TableRow row : mPermsList)
                if (row.getString("item").equals(editName.getTag().toString()))
                    editName.setDisplayMode();
                else if (row.getString("item").equals(editAddr1.getTag().toString()))
                    editAddr1.setDisplayMode();
                else if (row.getString("item").equals(editAddr2.getTag().toString()))
                    editAddr2.setDisplayMode();
                else if (row.getString("item").equals(editCSZ.getTag().toString()))
                    editCSZ.setDisplayMode();
                else if (row.getString("item").equals(editZone.getTag().toString()))
                    editZone.setDisplayMode();
                else if (row.getString("item").equals(editPrimaryContact.getTag().toString()))
                    editPrimaryContact.setDisplayMode();
                else if (row.getString("item").equals(editMainPhone.getTag().toString()))
                    editMainPhone.setDisplayMode();
                else if (row.getString("item").equals(editWebsite.getTag().toString()))
                    editWebsite.setDisplayMode();
                else if (row.getString("item").equals(spinTypeOf.getTag().toString()))
                    spinTypeOf.setEnabled(false);
                else if (row.getString("item").equals(editProspectType.getTag().toString()))
                    editProspectType.setDisplayMode();
                else if (row.getString("item").equals(editSalesStatus.getTag().toString()))
                    editSalesStatus.setDisplayMode();
                else if (row.getString("item").equals(editCategory.getTag().toString()))
                    editCategory.setDisplayMode();
                else if (row.getString("item").equals(editSalesperson.getTag().toString()))
                    editSalesperson.setDisplayMode();
                else if (row.getString("item").equals(editSalesManager.getTag().toString()))
                    editSalesManager.setDisplayMode();
                else if (row.getString("item").equals(editOperationsUser.getTag().toString()))
                    editOperationsUser.setDisplayMode();
                else if (row.getString("item").equals(editBridgeAcct.getTag().toString()))
                    editBridgeAcct.setDisplayMode();
        }

        /**
         * Builds one self-closing customer element with an attribute for each field that differs
         * from the record, and reports whether any field did. It returns a map with "hasChanged"
         * (Boolean) and "xml" (String). It returns null when the type spinner is still at position
         * 0.
         */
        private HashMap<String, Object> getChanges() {
            boolean hasChanged = false;
            StringBuilder xml = new StringBuilder("<customer ");
            // An id attribute is written even when nothing else changed. With no stored id, as for
            // a new prospect, the id field is written through XmlHelper instead.
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getId()))
                xml.append("id=\"").append(mGeneralFragmentRowCustomer.getId()).append("\" ");
            else
                XmlHelper.getEditTextXmlForUpdate(xml, editId);


            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()), editName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editName);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr1(), editAddr1.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editAddr1);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr2(), editAddr2.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editAddr2);
                hasChanged = true;
            }

            // City/state/zip is compared as one combined text. A difference writes city, state_id
            // and zip_code together.
            if (!editCSZ.getText().toString().equals(mGeneralFragmentRowCustomer.getCSZ())) {
                XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCSZ, "city", "state_id", "zip_code");
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()), editWebsite.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editWebsite);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editPrimaryContact.getTag().toString()), editPrimaryContact.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editPrimaryContact);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editMainPhone.getTag().toString()), editMainPhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMainPhone);
                hasChanged = true;
            }

            // In add mode the prospect type is always written, so a new prospect with a type
            // selected always counts as changed. Send never stops at "No values have changed", and
            // cancelling always asks first.
            if(ProspectActivity.MODE == 0 || Util.hasChanged(mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString()), editProspectType.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editProspectType);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString()), editSalesStatus.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesStatus);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString()), editCategory.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editCategory);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()), editSalesperson.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesperson);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString()), editSalesManager.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesManager);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString()), editOperationsUser.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editOperationsUser);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editBridgeAcct.getTag().toString()), editBridgeAcct.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editBridgeAcct);
                hasChanged = true;
            }

            // The type is written as the first character of the selected item's text. In add mode
            // it is always written; otherwise only when it differs from the stored value.
            if (spinTypeOf.getSelectedItemPosition() != 0) {
                if (ProspectActivity.MODE == 0 || !mGeneralFragmentRowCustomer.getString(spinTypeOf.getTag().toString()).equals(String.valueOf(spinTypeOf.getSelectedItem().toString().charAt(0)))) {
                    xml.append(spinTypeOf.getTag().toString()).append("=\"").append(spinTypeOf.getSelectedItem().toString().charAt(0)).append("\" ");
                    hasChanged = true;
                }

                // The closing tag is added only on this branch, because the other branch returns
                // no XML.
                xml.append("/>");

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("hasChanged", hasChanged);
                map.put("xml", xml.toString());
                return map;
            } else {
                ((ProspectActivity) getActivity()).showMessageToast("You must select a valid type (Prospect or Customer).");
                this.setupDisplay();
                return null;
            }
        }

        /**
         * Checks the required fields in order: name, address 1, city, type and salesperson. Only
         * the first missing one is reported, and any failure blocks the send. The city counts as
         * missing when no RowCity is set or its city is empty.
         */
        private boolean dataValid() {
            boolean isValid = false;

            if (Util.isEmptyString(editName.getText().toString())) {
                Toast.makeText(getActivity(), "You must enter the prospect name to update this record.", Toast.LENGTH_SHORT).show();
            }
            else if (Util.isEmptyString(editAddr1.getText().toString())) {
                Toast.makeText(getActivity(), "You must enter the address 1 to update this record.", Toast.LENGTH_SHORT).show();
            }
            else if (editCSZ.getCity() == null || Util.isEmptyString(editCSZ.getCity().getCity())) {
                Toast.makeText(getActivity(), "You must enter the city/state/zip to update this record.", Toast.LENGTH_SHORT).show();
            }
            else if (spinTypeOf.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), "You must select the customer/prospect type to update this record.", Toast.LENGTH_SHORT).show();
            }
            else if (Util.isEmptyString(editSalesperson.getText().toString())) {
                Toast.makeText(getActivity(), "You must enter the salesperson to update this record.", Toast.LENGTH_SHORT).show();
            }
            else {
                isValid = true;
            }
            return isValid;
        }

        /**
         * Validates, compares, then sends. With no changes it returns to display mode without
         * making a request. Otherwise the XML goes to SendUpdateRequestTask, which chooses create
         * or update from MODE.
         */
        public void sendUpdateRequest() {
            if (dataValid()) {
                HashMap<String, Object> results = this.getChanges();
                String xml = "";
                if(results != null) {
                    xml = (String) results.get("xml");
                    if (!(Boolean) results.get("hasChanged")) {
                        ((ProspectActivity) getActivity()).showMessageToast("No values have changed.");
                        this.setupDisplay();
                        ProspectActivity.MODE = 2;
                        return;
                    }
                }

                new SendUpdateRequestTask().execute(xml);
            }
        }

        /**
         * Fetches one user by id and opens UserActivity with the first result. A failure or an
         * empty result only closes the progress dialog.
         */
        private class LaunchUserActivityTask extends AsyncTask<String, Void, List<RowUsers>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting user information...");
            }

            @Override
            protected List<RowUsers> doInBackground(String... params) {
                String id = params[0];

                List<RowUsers> users = null;
                try {
                    // URLEncoder uses form encoding, which turns spaces into "+", so they are
                    // replaced with "%20" for the path. For example, "AB CD" becomes
                    // "/users/AB%20CD".
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/users/" + URLEncoder.encode(id, "UTF-8").replace("+", "%20"), null);
                    if (request.isBodyEmpty() == false) {
                        UserParser uParser = new UserParser(UserParser.USER_DETAIL);
                        users = uParser.parseDataSet(request.body());
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(), "Unable to get user " + id, ex);
                }
                return users;
            }

            @Override
            protected void onPostExecute(List<RowUsers> users) {
                mProgressDialog.dismiss();

                if (users != null && users.size() > 0) {
                    Intent i = new Intent(getActivity(), UserActivity.class);
                    i.putExtra("data", users.get(0));
                    startActivity(i);
                }
            }
        }

        /**
         * Same flow as the user lookup, but against /salespersons with contacts included, and it
         * opens SalespersonActivity.
         */
        private class LaunchSalespersonActivityTask extends AsyncTask<String, Void, List<RowSalesperson>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting salesperson information...");
            }

            @Override
            protected List<RowSalesperson> doInBackground(String... params) {
                String id = params[0];

                List<RowSalesperson> salespersons = null;
                try
                {
                    HashMap<String, String> qParams = new HashMap<String, String>();
                    qParams.put("includeContacts", "true");

                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/salespersons/" + URLEncoder.encode(id, "UTF-8").replace("+", "%20"), qParams);
                    if (request.isBodyEmpty() == false) {
                        SalespersonParser sParser = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL);
                        salespersons = sParser.parseDataSet(request.body());
                    }
                }
                catch(Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get salesperson info for prospect", e);
                }
                return salespersons;
            }

            @Override
            protected void onPostExecute(List<RowSalesperson> salespersons) {
                mProgressDialog.dismiss();
                if (salespersons != null && salespersons.size() > 0) {
                    Intent salespersonActivity = new Intent();
                    salespersonActivity.setClass(getActivity().getApplicationContext(), SalespersonActivity.class);
                    salespersonActivity.putExtra("data", salespersons.get(0));
                    startActivity(salespersonActivity);
                }
            }
        }

        /**
         * Sends the change XML. Add mode PUTs to /crm/prospects/create; other modes PUT to
         * /crm/prospects/update and ask for comments and contacts. A response below 400 is parsed
         * and its first customer replaces the record. A response of 400 or above keeps the body as
         * the error text. An exception yields a generic message.
         */
        private class SendUpdateRequestTask extends AsyncTask<String, Void, Boolean> {
            private ProgressDialog mProgressDialog;
            private String mMessage;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating prospect...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                String xml = params[0];
                Boolean succeeded;
                try {
                    HashMap<String, String> localParams = new HashMap<String, String>();
                    localParams.put("includeComments", "true");
                    localParams.put("includeContacts", "true");
                    HttpRequest request;
                    if(ProspectActivity.MODE == 0)
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/crm/prospects/create", xml);
                    else
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/crm/prospects/update", localParams, xml);

                    // An empty body is treated as a failure even when the status code signals
                    // success.
                    if (request.isBodyEmpty()) {
                        throw new Exception("Customer data could not be received from the server.");
                    }
                    else {
                        if (request.code() < 400) {
                            CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);

                            List<RowCustomer> customers = parser.parseDataSet(request.body());
                            if (customers.size() > 0) {
                                // Replacing both the record and the intent extra means
                                // setupDisplay, and any fragment created later, show the server's
                                // version.
                                mGeneralFragmentRowCustomer = customers.get(0);

                                getActivity().getIntent().putExtra("data", mGeneralFragmentRowCustomer);
                            }
                            // This still counts as success when parsing found no customer; the
                            // previous record is then shown.
                            succeeded = true;
                        } else {
                            mMessage = request.body();
                            succeeded = false;
                        }
                    }
                }
                catch (Exception ex) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to create, update or reload customer data",
                            ex);
                    mMessage = "Unable to reload customer data. Please requery the customer manually.";
                    succeeded = false;
                }
                return succeeded;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                mProgressDialog.dismiss();
                // MODE is still the mode used for the send here, so the add-success check runs
                // before MODE becomes 2.
                ProspectActivity.sIsUpdateSuccess = updateSuccess;
                // On failure the form stays in edit mode with the user's input, and the server
                // text is cleaned up before it is shown.
                if (ProspectActivity.sIsUpdateSuccess == true) {

                    if(ProspectActivity.MODE == 0) {
                        Toast.makeText(getActivity(), "Prospect added successfully.", Toast.LENGTH_SHORT).show();
                    }

                    ProspectActivity.MODE = 2;
                    setupDisplay();
                }
                else {
                    ((ProspectActivity)getActivity()).showMessageToast(TmsHttpRequest.cleanErrorResponse(mMessage));
                }
            }
        }

        /**
         * Entry point for add mode. It loads default values for a new prospect from
         * /crm/prospects/new.
         */
        private class GetDefaultProspectTask extends AsyncTask<Void, Void, Void> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default prospect information...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpRequest request = TmsHttpRequest.get(
                            getActivity().getApplicationContext(),
                            "/crm/prospects/new",
                            null);
                    // The record changes only when the body is non-empty and the code is below
                    // 400. Otherwise the record stays as it was, and an exception is only logged.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                        List<RowCustomer> customers = parser.parseDataSet(request.body());
                        if (customers.size() > 0) {
                            mGeneralFragmentRowCustomer = customers.get(0);
                            getActivity().getIntent().putExtra("data", mGeneralFragmentRowCustomer);
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get default prospect info", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();

                // setupDisplay must run before setupEdit. It fills the widgets from the defaults,
                // and then setupEdit strips descriptions, enables fields and applies the deny
                // list. A record read earlier from the intent also passes this check even if the
                // fetch failed. With no record at all, the screen closes.
                if(mGeneralFragmentRowCustomer != null) {
                    setupDisplay();
                    setupEdit();
                    // Focus goes to the id field, which setupEdit leaves editable in add mode.
                    editId.requestFocus();
                }
                else {
                    ((ProspectActivity)getActivity()).showMessageToast("Could not get default prospect values.");
                    getActivity().finish();
                }
            }
        }
    }
}
