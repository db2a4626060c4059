/*
 * Shows, edits, adds and searches a single prospect action record in a tabbed screen. onCreate
 * copies the record and an int MODE from the intent into static fields, and the General and
 * Remarks fragments read those directly to decide whether to fill, enable or fetch their fields.
 * Option menu actions switch MODE and reshape the General tab. Saving builds an XML element from
 * the edited attributes and sends it on a background task, whose response replaces the static
 * record and the intent's "data" extra. Lookup fields open picker screens for a result, and a tap
 * on the phone number times the call.
 */
package com.tms.android.crm;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactThumbActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowSalesperson;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.SalespersonParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.models.RowProspectAction;
import com.tms.android.parsers.ProspectActionParser;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProspectActionActivity extends LmeUserActivity {

    /**
     * Functional area handed to the comments tab so its comments are filed under this area.
     */
    public final String functionalArea = "C";
    /**
     * Request codes passed to startActivityForResult; the General fragment's onActivityResult
     * dispatches on them, so each value must stay distinct.
     */
    static final int SALESPERSON_REQUEST = 1;
    static final int OPERATIONS_USER_REQUEST = 2;
    static final int CONTACT_REQUEST = 3;
    static final int ACTIVITY_REQUEST = 5;
    static final int NEXT_ACTIVITY_REQUEST = 6;
    static final int OBJECTION1_REQUEST = 7;
    static final int OBJECTION2_REQUEST = 8;
    static final int CALL_REQUEST = 9;
    /**
     * Record shared by the activity, both fragments and every background task. It is null while an
     * add waits for defaults, and is replaced after defaults are fetched or a save succeeds.
     */
    static RowProspectAction sRowProspectAction;
    // 0 = add, 1 = edit, 2 = display, 3 = search
    static int MODE;
    /**
     * Rows naming prospect_action items the user may not edit; setEditPermissions turns each
     * matching field read-only.
     */
    static List<TableRow> sPermsList;
    static DataFormatter sDataFormatter;
    /**
     * Epoch millisecond times taken when the dialer is launched and when it returns; their
     * difference gives the call length.
     */
    static Long sCallStartTime;
    static Long sCallEndTime;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * Kept so the menu handlers and the other fragment can reach these tab fragments directly,
     * without a lookup through the fragment manager.
     */
    private ProspectActionGeneralFragment mProspectActionGeneralFragment;
    private ProspectActionRemarksFragment mProspectActionRemarksFragment;
    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must come before setupViewPager, because it fills mViewPager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager,true,"C");
        ButterKnife.bind(this);
        Intent intent = getIntent();

        // Without a "data" extra the static record is cleared, so that an add fetches defaults.
        // In mode 0 the General tab branches on whether that value is null.
        sRowProspectAction = (RowProspectAction) intent.getSerializableExtra("data");

        // Without a "mode" extra the screen opens in display mode (2).
        MODE = intent.getIntExtra("mode", 2);
        // Loaded before any tab builds its view, since setupEdit walks this list.
        sPermsList = ContextWrapper.META.getTableEditDenies("prospect_action");
        sDataFormatter = new DataFormatter();

        setupViewPager(mViewPager);
        // The tab strip takes its titles and order from the adapter built above.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Tabs are added in a fixed order: General at position 0, Remarks at 1, and Comments at 2 when
     * present; menu_edit relies on General being position 0.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mProspectActionGeneralFragment = new ProspectActionGeneralFragment();
        mViewPagerAdapter.addFragment(mProspectActionGeneralFragment, getString(R.string.activity_general_general_title));

        mProspectActionRemarksFragment = new ProspectActionRemarksFragment();
        mViewPagerAdapter.addFragment(mProspectActionRemarksFragment, getString(R.string.activity_edi_remarks));

        // Comments are offered only outside add and search mode, since both of those may run with
        // no saved record.
        if (MODE != 3 && MODE != 0) {
            CommentListFragment cmlf = new CommentListFragment();
            cmlf.setFunctionalArea(functionalArea);
            cmlf.setCanAddPermission("com.tms.client.loadmaster.crm.EntryProspectAction", "gridComments:buttonAdd");
            mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
        }
        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Inflates the menu and hides items by MODE. Because setupDisplay and setupEdit invalidate the
     * menu, this runs again after each mode change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prospect_action, menu);
        if (MODE != 3) {
            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {
                    case R.id.menu_edit:
                        // Edit is hidden while already editing or adding, and for history records
                        // flagged by the "isHistory" extra.
                        if (MODE == 1 || MODE == 0 || getIntent().getBooleanExtra("isHistory", false))
                            menu.getItem(i).setVisible(false);
                        break;

                    case R.id.menu_cancel:
                        // Cancel only makes sense while editing or adding, so it is hidden in
                        // display mode.
                        if (MODE == 2)
                            menu.getItem(i).setVisible(false);
                        break;

                    case R.id.menu_send:
                        if (MODE == 2 || MODE == 3)
                            menu.getItem(i).setVisible(false);
                        break;

                    // Advanced search is hidden in every mode except search; in search mode the
                    // whole group is hidden instead.
                    case R.id.menu_advanced_search:
                        menu.getItem(i).setVisible(false);
                        break;
                }
            }
        } else {
            // Search mode hides the entire prospect menu group instead of individual items.
            menu.setGroupVisible(R.id.menuGroup_prospect_7, false);
        }
        return true;
    }

    /**
     * Each menu action changes MODE before reshaping the General tab, because the reshaping
     * methods and the menu rebuild read MODE.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                MODE = 1;
                // Jumps to the General tab first so the fields being unlocked are the ones on
                // screen.
                mViewPager.setCurrentItem(0);
                mProspectActionGeneralFragment.setupEdit();
                break;

            case R.id.menu_cancel:
                MODE = 2;
                // Cancel refills the form from the stored record, which discards unsaved edits.
                mProspectActionGeneralFragment.setupDisplay();
                break;
            case R.id.menu_add:
                // Add only acts when the Comments tab is selected. The tab is matched by its
                // displayed title, so it depends on the comments string resource.
                int currentTabPosition = mTabLayout.getSelectedTabPosition();
                String currentTabName = mTabLayout.getTabAt(currentTabPosition).getText().toString();

                if (currentTabName.equals(getString(R.string.comments))) {
                    // Asks the adapter for the fragment at the selected position so that comment
                    // entry goes to the fragment already shown.
                    CommentListFragment fg = (CommentListFragment) mViewPagerAdapter.instantiateItem(mViewPager, currentTabPosition);
                    fg.addComment();
                }
                break;
            case R.id.menu_send:
                // Validation, change detection and the network call all happen inside the General
                // fragment.
                mProspectActionGeneralFragment.sendUpdateRequest();
                break;
        }
        return true;
    }

    public ProspectActionRemarksFragment getRemarksFragment() {
        return mProspectActionRemarksFragment;
    }

    public void showMessageToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * MODE is static and outlives this screen, so it is reset to display before leaving.
     */
    public void onBackPressed() {
        MODE = 2;
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The record is saved so it can be restored if the static field has been cleared by the
        // time the activity is recreated.
        if (sRowProspectAction != null)
            outState.putSerializable("action", sRowProspectAction);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the record only when the static copy is gone, so a newer in-memory record is
        // never overwritten by the saved one.
        if (sRowProspectAction == null && savedInstanceState.containsKey("action"))
            sRowProspectAction = (RowProspectAction) savedInstanceState.getSerializable("action");

    }

    /**
     * General tab holding every editable field of the record. How it fills and unlocks its fields
     * depends on MODE, and it owns the save flow and all background tasks.
     */
    public static class ProspectActionGeneralFragment extends Fragment {
        @Bind(R.id.prospectId)
        CustomEdit editProspectId;
        @Bind(R.id.prospectName)
        CustomEdit editProspectName;
        @Bind(R.id.contact)
        CustomThumbEdit editContact;
        @Bind(R.id.contactThumb)
        ImageButton btnContactThumb;
        @Bind(R.id.phone)
        PhoneNumberEdit editPhone;
        @Bind(R.id.emailAddress)
        EmailEdit editEmail;
        @Bind(R.id.opportunityId)
        CustomThumbEdit editOpportunity;
        @Bind(R.id.opportunityIdThumb)
        ImageButton btnOpportunityThumb;
        @Bind(R.id.potential)
        CustomEdit editPotential;
        @Bind(R.id.confidenceLevel)
        CustomEdit editConfidenceLevel;
        @Bind(R.id.status)
        Spinner spinStatus;
        @Bind(R.id.activity)
        CustomThumbEdit editActivity;
        @Bind(R.id.activityThumb)
        ImageButton btnActivityThumb;
        @Bind(R.id.description)
        CustomEdit editDescription;
        @Bind(R.id.dateDue)
        CustomDateEdit editDueDate;
        @Bind(R.id.callLength)
        CustomEdit editCallLength;
        @Bind(R.id.priority)
        Spinner spinPriority;
        @Bind(R.id.salesperson)
        CustomThumbEdit editSalesperson;
        @Bind(R.id.salespersonThumb)
        ImageButton btnSalespersonThumb;
        @Bind(R.id.operationsUser)
        CustomThumbEdit editOperationsUser;
        @Bind(R.id.operationsUserThumb)
        ImageButton btnOperationsUserThumb;
        @Bind(R.id.activityCompleted)
        CustomDateEdit editActivityCompleted;
        @Bind(R.id.nextAction)
        Spinner spinNextAction;
        @Bind(R.id.nextActivity)
        CustomThumbEdit editNextActivity;
        @Bind(R.id.nextActivityThumb)
        ImageButton btnNextActivityThumb;
        @Bind(R.id.nextActivityDate)
        CustomDateEdit editNextActivityDate;
        @Bind(R.id.objection1)
        CustomThumbEdit editObjection1;
        @Bind(R.id.objection1Thumb)
        ImageButton btnObjection1Thumb;
        @Bind(R.id.objection2)
        CustomThumbEdit editObjection2;
        @Bind(R.id.objection2Thumb)
        ImageButton btnObjection2Thumb;
        @Bind(R.id.mainLayout)
        ViewGroup mViewGroup;

        /**
         * Prospect passed in the "prospect" extra; GetDefaultActionTask reads it and sends its id
         * when requesting defaults for a new action.
         */
        private RowCustomer mRowCustomer;

        private View mRootView;

        /**
         * Binds views, links lookup fields to their thumb buttons and picker launchers, hides
         * table-restricted fields, then sets the form up for the current MODE.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_prospect_action, container, false);
            ButterKnife.bind(this, mRootView);
            // Pairs the lookup field with its thumb button so the field controls that button.
            editOpportunity.setThumbBox(btnOpportunityThumb);
            editContact.setThumbBox(btnContactThumb);

            // Contacts are loaded from the record's customer_id, so the picker is only wired when
            // a record exists or an add is about to fetch one.
            if (ProspectActionActivity.sRowProspectAction != null || ProspectActionActivity.MODE == 0)
                editContact.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LoadContactsTask().execute();
                    }
                });

            editSalesperson.setThumbBox(btnSalespersonThumb);
            // Every picker below follows the same pattern: set the kind, then on tap start
            // editX.getIntent() for a result, and the chosen value returns to onActivityResult
            // under that field's request code.
            editSalesperson.setThumbKind("SALESPERSON", "Sales Representitives");
            editSalesperson.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editSalesperson.getIntent(), SALESPERSON_REQUEST);
                }
            });

            editOperationsUser.setThumbBox(btnOperationsUserThumb);
            editOperationsUser.setThumbKind("USER", "Operations Users");
            editOperationsUser.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editOperationsUser.getIntent(), OPERATIONS_USER_REQUEST);
                }
            });

            editActivity.setThumbBox(btnActivityThumb);
            editActivity.setThumbKind("MARKET_ACTIVITY", "Marketing Activity");
            editActivity.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editActivity.getIntent(), ACTIVITY_REQUEST);
                }
            });

            editNextActivity.setThumbBox(btnNextActivityThumb);
            editNextActivity.setThumbKind("MARKET_ACTIVITY", "Marketing Activity");
            editNextActivity.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editNextActivity.getIntent(), NEXT_ACTIVITY_REQUEST);
                }
            });

            editObjection1.setThumbBox(btnObjection1Thumb);
            editObjection1.setThumbKind("OBJECTION", "Objections");
            editObjection1.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editObjection1.getIntent(), OBJECTION1_REQUEST);
                }
            });

            editObjection2.setThumbBox(btnObjection2Thumb);
            editObjection2.setThumbKind("OBJECTION", "Objections");
            editObjection2.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(editObjection2.getIntent(), OBJECTION2_REQUEST);
                }
            });

            // Hides fields restricted for prospect_action before any mode setup fills them.
            LmeUtil.setFieldsHiddenByTable(mViewGroup, "prospect_action");

            // Search mode unlocks empty fields. An add with no record fetches defaults
            // asynchronously, and the form is filled when they arrive. An add with a record, such
            // as one reopened from the intent's "data" extra, is filled at once. Any other mode
            // shows the record read-only.
            if (ProspectActionActivity.MODE == 3)
                setupSearch();
            else if ((ProspectActionActivity.MODE == 0) && (ProspectActionActivity.sRowProspectAction == null)) {
                new GetDefaultActionTask().execute();
            } else if ((ProspectActionActivity.MODE == 0) && (ProspectActionActivity.sRowProspectAction != null)) {
                setupRecurringAdd();
            } else
                setupDisplay();


            return mRootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the bound views so the destroyed fragment no longer references them.
            ButterKnife.unbind(this);
        }

        /**
         * Fills the form from the record and then unlocks it, so the add starts from that record's
         * values.
         */
        private void setupRecurringAdd() {
            setupDisplay();
            setupEdit();

            // For a recurring contact, the contact stays read-only.
            if (RowProspectAction.METHOD_RECURRING_CONTACT == ProspectActionActivity.sRowProspectAction.getInt("__method"))
                editContact.setDisplayMode();

            // Setting MODE back to 0 keeps the save path on create, so sendUpdateRequest sends
            // customer_id rather than an id and includes every field.
            ProspectActionActivity.MODE = 0;
        }

        /**
         * Search unlocks every editable field without reading sRowProspectAction, which may be
         * null in that mode.
         */
        public void setupSearch() {
            setFieldsEnabled(true);
            getActivity().setTitle("Prospect Action Search");
        }

        /**
         * Locks the fields, rebuilds the menu and copies each value from sRowProspectAction, so
         * the record must be non-null here.
         */
        public void setupDisplay() {
            setFieldsEnabled(false);
            ActivityCompat.invalidateOptionsMenu(getActivity());
            getActivity().setTitle("Prospect Action");

            // Each view's tag names the record field it shows; sendUpdateRequest uses the same tag
            // as the XML attribute name.
            editProspectId.setText(sRowProspectAction.getString(editProspectId.getTag().toString()));
            if (sRowProspectAction.getCustomer() != null)
                editProspectName.setText(sRowProspectAction.getCustomer().getString("name"));
            editContact.setText(sRowProspectAction.getString(editContact.getTag().toString()));
            editPhone.setText(sRowProspectAction.getString(editPhone.getTag().toString()));
            editEmail.setText(sRowProspectAction.getString(editEmail.getTag().toString()));
            editOpportunity.setText(sRowProspectAction.getOpportunityWithDescr());
            // Spinners are positioned by index helpers on the record, and the save path maps
            // positions back to values.
            spinStatus.setSelection(sRowProspectAction.getStatusIndex());
            editActivity.setText(sRowProspectAction.getString(editActivity.getTag().toString()));
            editDescription.setText(sRowProspectAction.getString(editDescription.getTag().toString()));
            editDueDate.setDate(sRowProspectAction.getDate(editDueDate.getTag().toString()));
            // Call length is stored as an int and converted for display by
            // Util.getTimeDisplayValue.
            editCallLength.setText(Util.getTimeDisplayValue(sRowProspectAction.getInt(editCallLength.getTag().toString())));
            spinPriority.setSelection(sRowProspectAction.getPriorityIndex());
            editActivityCompleted.setDate(sRowProspectAction.getDate(editActivityCompleted.getTag().toString()));
            spinNextAction.setSelection(sRowProspectAction.getNextActionIndex());
            editNextActivity.setText(sRowProspectAction.getString(editNextActivity.getTag().toString()));
            editNextActivityDate.setDate(sRowProspectAction.getDate(editNextActivityDate.getTag().toString()));
            editObjection1.setText(sRowProspectAction.getString(editObjection1.getTag().toString()));
            editObjection2.setText(sRowProspectAction.getString(editObjection2.getTag().toString()));

            // Opportunity values take precedence over the customer's. If "__oppValue" is null and
            // the customer's potential is set, the customer's amount is shown instead, and if both
            // are missing the field keeps its old text.
            if (sRowProspectAction.getDecimal("__oppValue") != null)
                editPotential.setText(sDataFormatter.currencyFormat(sRowProspectAction.getDecimal("__oppValue")));
            else if (sRowProspectAction.getCustomer() != null && sRowProspectAction.getCustomer().getCurrency("potential") != null)
                editPotential.setText(sRowProspectAction.getCustomer().getCurrency("potential").getDisplayAmount());

            // Confidence shows the number with a percent sign, so a stored 75 appears as "75%",
            // with the same opportunity-then-customer fallback.
            if (sRowProspectAction.getDecimal("__oppConfLevel") != null)
                editConfidenceLevel.setText(sRowProspectAction.getDecimal("__oppConfLevel") + "%");
            else if (sRowProspectAction.getCustomer() != null && sRowProspectAction.getCustomer().getDecimal("confidence_level") != null)
                editConfidenceLevel.setText(sRowProspectAction.getCustomer().getDecimal("confidence_level") + "%");

            // When the related user is loaded the text becomes "id : name"; otherwise only the raw
            // id is shown. setupEdit later cuts this back to the part before ':'.
            if (sRowProspectAction.getOperationsUser() != null)
                editOperationsUser.setText(sRowProspectAction.getString(editOperationsUser.getTag().toString()) + " : " + sRowProspectAction.getOperationsUser().getString("name"));
            else editOperationsUser.setText(sRowProspectAction.getString("operations_user"));

            if (sRowProspectAction.getSalesperson() != null)
                editSalesperson.setText(sRowProspectAction.getString(editSalesperson.getTag().toString()) + " : " + sRowProspectAction.getSalesperson().getString("name"));
            else editSalesperson.setText(sRowProspectAction.getString("salesperson_id"));

            // A tap on a filled salesperson id opens that salesperson's screen. Any exception
            // while wiring the listener is only logged, and the field is left without it.
            try {
                if (!Util.isEmptyString(sRowProspectAction.getString(editSalesperson.getTag().toString())))
                    editSalesperson.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new LaunchSalespersonTask().execute(sRowProspectAction.getString(editSalesperson.getTag().toString()));
                        }
                    });
            } catch (Exception e) {
                Log.i(Util.getTag(getActivity().getApplicationContext()), e.getMessage());
            }

            try {
                if (!Util.isEmptyString(sRowProspectAction.getString(editOperationsUser.getTag().toString())))
                    editOperationsUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new LaunchUserActivityTask().execute(sRowProspectAction.getString(editOperationsUser.getTag().toString()));
                        }
                    });
            } catch (Exception e) {
                Log.i(Util.getTag(), e.getMessage());
            }

            // A tap on the phone field dials; launchPhoneDialer itself ignores taps in add and
            // search mode and when the number is empty.
            editPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchPhoneDialer();
                }
            });
        }

        /**
         * Applies one enabled state to every editable field on both tabs.
         */
        private void setFieldsEnabled(boolean isEnabled) {
            editProspectId.setEnabledMode(isEnabled);
            editProspectName.setEnabledMode(isEnabled);
            editContact.setEnabledMode(isEnabled);
            editPhone.setEnabledMode(isEnabled);
            editEmail.setEnabledMode(isEnabled);
            spinStatus.setEnabled(isEnabled);
            editActivity.setEnabledMode(isEnabled);
            editDescription.setEnabledMode(isEnabled);
            editDueDate.setEnabledMode(isEnabled);
            editCallLength.setEnabledMode(isEnabled);
            spinPriority.setEnabled(isEnabled);
            editSalesperson.setEnabledMode(isEnabled);
            editOperationsUser.setEnabledMode(isEnabled);
            editActivityCompleted.setEnabledMode(isEnabled);
            spinNextAction.setEnabled(isEnabled);
            editObjection1.setEnabledMode(isEnabled);
            editObjection2.setEnabledMode(isEnabled);

            // Opportunity, potential and confidence are always display-only, whatever isEnabled
            // is.
            editOpportunity.setDisplayMode();
            editPotential.setDisplayMode();
            editConfidenceLevel.setDisplayMode();

            // The Remarks tab may not have created its view yet, so both the fragment and its
            // field are checked before use.
            ProspectActionRemarksFragment frag = ((ProspectActionActivity) getActivity()).mProspectActionRemarksFragment;
            if (frag != null && frag.editRemarks != null)
                frag.editRemarks.setEnabledMode(isEnabled);
        }

        /**
         * Only dials from edit or display mode with a non-empty number. It records the start time
         * first so that CALL_REQUEST can compute the length.
         */
        public void launchPhoneDialer() {
            if (ProspectActionActivity.MODE != 3 && ProspectActionActivity.MODE != 0 && !Util.isEmptyString(editPhone.getText().toString())) {
                sCallStartTime = new Date().getTime();
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + editPhone.getText().toString()));
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. The toast covers devices that have no app to handle it.
                    startActivityForResult(i, CALL_REQUEST);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No phone application found", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Picker results are applied only on RESULT_OK, so a cancelled picker leaves the field
         * unchanged. CALL_REQUEST ignores the result code.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case SALESPERSON_REQUEST:
                    if (RESULT_OK == resultCode)
                        editSalesperson.setText(data.getStringExtra("result"));
                    break;
                case OPERATIONS_USER_REQUEST:
                    if (RESULT_OK == resultCode)
                        editOperationsUser.setText(data.getStringExtra("result"));
                    break;
                case CONTACT_REQUEST:
                    if (RESULT_OK == resultCode) {
                        editContact.setText(data.getStringExtra("result"));
                        // After a contact is picked, the first contact in the record whose name
                        // equals the result fills phone and email. If none matches, both keep
                        // their current values.
                        for (TableRow row : sRowProspectAction.getContacts())
                            if (row.getString("name").equals(data.getStringExtra("result"))) {
                                editPhone.setText(row.getString("phone"));
                                editEmail.setText(row.getString("email"));
                                break;
                            }
                    }
                    break;
                case ACTIVITY_REQUEST:
                    if (RESULT_OK == resultCode)
                        editActivity.setText(data.getStringExtra("result"));
                    break;
                case NEXT_ACTIVITY_REQUEST:
                    if (RESULT_OK == resultCode)
                        editNextActivity.setText(data.getStringExtra("result"));
                    break;
                case OBJECTION1_REQUEST:
                    if (RESULT_OK == resultCode)
                        editObjection1.setText(data.getStringExtra("result"));
                    break;
                case OBJECTION2_REQUEST:
                    if (RESULT_OK == resultCode)
                        editObjection2.setText(data.getStringExtra("result"));
                    break;
                case CALL_REQUEST:
                    sCallEndTime = new Date().getTime();
                    if (sCallStartTime != null) {
                        // Whole minutes, rounded down, plus one. For example, a 150,000 ms call
                        // gives 150000 / 60000 = 2, so 3 is displayed; a call under a minute shows
                        // 1.
                        long totalTime = (sCallEndTime - sCallStartTime) / (1000 * 60);
                        editCallLength.setText(Util.getTimeDisplayValue((int) totalTime + 1));
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Unlocks the fields, then relocks the identifying and next-action fields, strips display
         * names, hooks the status spinner and finally applies per-field edit denials. Because
         * denials run last, they override the unlocking.
         */
        private void setupEdit() {
            setFieldsEnabled(true);
            ActivityCompat.invalidateOptionsMenu(getActivity());
            // Prospect identity and the next activity fields stay read-only while editing; the
            // next activity values are only sent when a next action is chosen.
            editProspectId.setDisplayMode();
            editProspectName.setDisplayMode();
            editNextActivity.setDisplayMode();
            editNextActivityDate.setDisplayMode();
            // Reduces the "id : name" text that setupDisplay built to its first ':' token, so the
            // field holds the value that will be compared and sent.
            editActivity.setText(Util.getFirstToken(editActivity.getText().toString(), ":"));
            editSalesperson.setText(Util.getFirstToken(editSalesperson.getText().toString(), ":"));
            editOperationsUser.setText(Util.getFirstToken(editOperationsUser.getText().toString(), ":"));

            spinStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the first status stamps the completion date with today at
                    // 00:00:00.000 local time. That status is also the one the save path treats as
                    // completing and requiring remarks.
                    if (position == 0) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);

                        Date today = cal.getTime();
                        editActivityCompleted.setDate(today);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            setEditPermissions();
        }

        /**
         * Each denied item is matched against field tags in order, and only the first matching
         * field is locked; a tag that matches no field is ignored.
         */
        private void setEditPermissions() {
            ProspectActionRemarksFragment frag = ((ProspectActionActivity) getActivity()).mProspectActionRemarksFragment;
            for (TableRow row : sPermsList) {
                if (frag != null && row.getString("item").equals(frag.editRemarks.getTag().toString()))
                    frag.editRemarks.setDisplayMode();
                else if (row.getString("item").equals(editContact.getTag().toString()))
                    editContact.setDisplayMode();
                else if (row.getString("item").equals(editPhone.getTag().toString()))
                    editPhone.setDisplayMode();
                else if (row.getString("item").equals(editEmail.getTag().toString()))
                    editEmail.setDisplayMode();
                else if (row.getString("item").equals(spinStatus.getTag().toString()))
                    spinStatus.setEnabled(false);
                else if (row.getString("item").equals(editActivity.getTag().toString()))
                    editActivity.setDisplayMode();
                else if (row.getString("item").equals(editDescription.getTag().toString()))
                    editDescription.setDisplayMode();
                else if (row.getString("item").equals(editDueDate.getTag().toString()))
                    editDueDate.setDisplayMode();
                else if (row.getString("item").equals(editCallLength.getTag().toString()))
                    editCallLength.setDisplayMode();
                else if (row.getString("item").equals(spinPriority.getTag().toString()))
                    spinPriority.setEnabled(false);
                else if (row.getString("item").equals(editSalesperson.getTag().toString()))
                    editSalesperson.setDisplayMode();
                else if (row.getString("item").equals(editOperationsUser.getTag().toString()))
                    editOperationsUser.setDisplayMode();
                else if (row.getString("item").equals(editActivityCompleted.getTag().toString()))
                    editActivityCompleted.setDisplayMode();
                else if (row.getString("item").equals(spinNextAction.getTag().toString()))
                    spinNextAction.setEnabled(false);
                else if (row.getString("item").equals(editNextActivity.getTag().toString()))
                    editNextActivity.setDisplayMode();
                else if (row.getString("item").equals(editObjection1.getTag().toString()))
                    editObjection1.setDisplayMode();
                else if (row.getString("item").equals(editObjection2.getTag().toString()))
                    editObjection2.setDisplayMode();
            }
        }

        /**
         * Rejects saves without a salesperson or due date, then builds one prospect_action XML
         * element of attributes and either sends it or reports that nothing changed.
         */
        public void sendUpdateRequest() {
            if (Util.isEmptyString(editSalesperson.getText().toString()))
                Toast.makeText(getActivity(), "You must enter a salesperson to save this record.", Toast.LENGTH_SHORT).show();
            else if (editDueDate.getDate() == null)
                Toast.makeText(getActivity(), "You must enter a due date to save this record.", Toast.LENGTH_SHORT).show();
            else {
                boolean hasChanged = false;

                // Edits identify the record by id; adds attach the new action to the record's
                // customer_id.
                StringBuilder xml = new StringBuilder("<prospect_action ");
                if (ProspectActionActivity.MODE == 1)
                    xml.append("id=\"").append(sRowProspectAction.getId()).append("\" ");
                else
                    xml.append("customer_id=\"").append(sRowProspectAction.getString("customer_id")).append("\" ");

                // In add mode every field is written. Otherwise a field is written only when
                // Util.hasChanged reports a difference from the stored value, and each write sets
                // hasChanged.
                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editContact.getTag().toString()), editContact.getText().toString())) {
                    XmlHelper.getThumbEditXmlForUpdate(xml, editContact);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editPhone.getTag().toString()), editPhone.getText().toString())) {
                    XmlHelper.getEditTextXmlForUpdate(xml, editPhone);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editEmail.getTag().toString()), editEmail.getText().toString())) {
                    XmlHelper.getEditTextXmlForUpdate(xml, editEmail);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editActivity.getTag().toString()), editActivity.getText().toString())) {
                    XmlHelper.getThumbEditXmlForUpdate(xml, editActivity);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editDescription.getTag().toString()), editDescription.getText().toString())) {
                    XmlHelper.getEditTextXmlForUpdate(xml, editDescription);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editSalesperson.getTag().toString()), editSalesperson.getText().toString())) {
                    XmlHelper.getThumbEditXmlForUpdate(xml, editSalesperson);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editOperationsUser.getTag().toString()), editOperationsUser.getText().toString())) {
                    XmlHelper.getThumbEditXmlForUpdate(xml, editOperationsUser);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editObjection1.getTag().toString()), editObjection1.getText().toString())) {
                    XmlHelper.getThumbEditXmlForUpdate(xml, editObjection1);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editObjection2.getTag().toString()), editObjection2.getText().toString())) {
                    XmlHelper.getThumbEditXmlForUpdate(xml, editObjection2);
                    hasChanged = true;
                }

                ProspectActionRemarksFragment remFrag = ((ProspectActionActivity) getActivity()).getRemarksFragment();
                // Remarks live on the other tab and are skipped if that fragment is missing.
                if (remFrag != null && (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getString(remFrag.editRemarks.getTag().toString()), remFrag.editRemarks.getText().toString()))) {
                    XmlHelper.getEditTextXmlForUpdate(xml, remFrag.editRemarks);
                    hasChanged = true;
                }

                // Call length is compared and sent in its database form from Util.getTimeDBValue.
                // It is sent only when non-empty and changed, even during an add.
                if (!Util.isEmptyString(editCallLength.getText().toString()) && Util.hasChanged(sRowProspectAction.getInt(editCallLength.getTag().toString()), Util.getTimeDBValue(editCallLength.getText().toString()))) {
                    xml.append(editCallLength.getTag().toString()).append("=\"").append(Util.getTimeDBValue(editCallLength.getText().toString())).append("\" ");
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getDate(editDueDate.getTag().toString()), editDueDate.getDate())) {
                    XmlHelper.getDateEditXmlForUpdate(xml, editDueDate);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getDate(editActivityCompleted.getTag().toString()), editActivityCompleted.getDate())) {
                    XmlHelper.getDateEditXmlForUpdate(xml, editActivityCompleted);
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getStatusIndex(), spinStatus.getSelectedItemPosition())) {
                    // Completing an action without remarks aborts the save. The form is reset to
                    // display from the stored record and nothing is sent.
                    if (remFrag != null && (spinStatus.getSelectedItemPosition() == 0) && Util.isEmptyString(remFrag.editRemarks.getText().toString())) {
                        ((ProspectActionActivity) getActivity()).showMessageToast("Remarks are required to complete an action record.");
                        setupDisplay();
                        return;
                    }
                    // The selected position is mapped back to the stored status value by
                    // RowProspectAction.getStatusForIndex.
                    xml.append(spinStatus.getTag().toString()).append("=\"").append(RowProspectAction.getStatusForIndex(spinStatus.getSelectedItemPosition())).append("\" ");
                    hasChanged = true;
                }

                if (ProspectActionActivity.MODE == 0 || Util.hasChanged(sRowProspectAction.getPriorityIndex(), spinPriority.getSelectedItemPosition())) {
                    // Priority is sent as the first character of the selected item's text, so an
                    // item whose text starts with 'H' is sent as H.
                    xml.append(spinPriority.getTag().toString()).append("=\"").append(spinPriority.getSelectedItem().toString().charAt(0)).append("\" ");
                    hasChanged = true;
                }

                // A chosen next action, meaning any position but 0, sends its first character
                // together with the next activity and its date.
                if (spinNextAction.getSelectedItemPosition() != 0) {
                    xml.append(spinNextAction.getTag().toString()).append("=\"").append(spinNextAction.getSelectedItem().toString().charAt(0)).append("\" ");
                    XmlHelper.getThumbEditXmlForUpdate(xml, editNextActivity);
                    XmlHelper.getDateEditXmlForUpdate(xml, editNextActivityDate);
                    hasChanged = true;
                }
                // The element is closed only after every attribute has been appended. For an edit
                // where only the description changed, it holds the id attribute, the description
                // attribute and the closing "/>".
                xml.append("/>");

                Log.d(Util.getTag(getActivity().getApplicationContext()), xml.toString());

                // With nothing changed, no request is made and an edit returns to display.
                if (!hasChanged) {
                    ((ProspectActionActivity) getActivity()).showMessageToast("No values have changed.");
                    // In add mode hasChanged is always true, because every MODE == 0 test passes,
                    // so only an edit can reach this branch and be returned to display.
                    if (MODE == 1) {
                        MODE = 2;
                        setupDisplay();
                    }
                } else
                    new SendUpdateRequesTask().execute(xml);
            }
        }

        /**
         * Fetches the record's customer together with its contacts, then opens the contact picker
         * with that customer.
         */
        private class LoadContactsTask extends AsyncTask<Void, Void, RowCustomer> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting list of contacts...", true);
            }

            @Override
            protected RowCustomer doInBackground(Void... voids) {
                try {
                    HashMap<String, String> qParams = new HashMap<>();
                    qParams.put("includeContacts", "true");
                    // Requests /customers/{customer_id} with includeContacts=true; an absent
                    // customer_id yields an empty path segment.
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/customers/" +
                            sRowProspectAction.getString("customer_id", ""), qParams);

                    // Only a non-error, non-empty response is parsed, and just the first customer
                    // is used.
                    if (request.code() < 400 && !request.isBodyEmpty()) {
                        CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                        List<RowCustomer> customers = cParser.parseDataSet(request.body());

                        if (customers.size() > 0)
                            return customers.get(0);
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get list of contacts", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(RowCustomer rowCustomer) {
                // On failure the dialog is dismissed and a toast is shown; the picker opens only
                // when a customer was loaded.
                mProgressDialog.dismiss();
                if (rowCustomer != null) {
                    // Reuses the contact field's own intent but redirects it to
                    // ContactThumbActivity, with the customer in "data".
                    Intent i = editContact.getIntent();
                    i.putExtra("data", rowCustomer);
                    i.setClass(getActivity().getApplicationContext(), ContactThumbActivity.class);
                    startActivityForResult(i, CONTACT_REQUEST);
                } else Toast.makeText(getActivity(), "Could not get list of contacts", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Fetches server defaults for a new action, optionally for a given prospect, and fills the
         * form for adding. If none arrive, the screen is closed.
         */
        class GetDefaultActionTask extends AsyncTask<Void, Void, Boolean> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                // Read on the UI thread before the background request that uses it.
                mRowCustomer = (RowCustomer) getActivity().getIntent().getSerializableExtra("prospect");

                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default action values...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    HashMap<String, String> reqParams = new HashMap<>();

                    // Without a "prospect" extra the request carries no prospectId.
                    if (mRowCustomer != null)
                        reqParams.put("prospectId", mRowCustomer.getId());

                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/crm/prospectActions/new", reqParams);


                    // Errors and empty bodies leave sRowProspectAction null, which onPostExecute
                    // treats as failure.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL);
                        List<RowProspectAction> actions = parser.parseDataSet(request.body());

                        if (actions.size() > 0) {
                            sRowProspectAction = actions.get(0);
                            // Storing the defaults as the "data" extra means a recreated activity
                            // finds them in onCreate and takes the setupRecurringAdd path instead
                            // of fetching again.
                            getActivity().getIntent().putExtra("data", sRowProspectAction);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(), "Unable to get default prospect action", ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                mProgressDialog.dismiss();
                // Success is judged by whether a record now exists, not by the returned value.
                if (sRowProspectAction != null) {
                    setupDisplay();
                    setupEdit();

                    // Salesperson and operations user are overwritten with the customer's values
                    // after setupEdit has trimmed them.
                    if (sRowProspectAction.getCustomer() != null) {
                        editSalesperson.setText(sRowProspectAction.getCustomer().getString("salesperson_id"));
                        editOperationsUser.setText(sRowProspectAction.getCustomer().getString("operations_user"));
                    }
                    // The add mode is restored after the display and edit setup so that saving
                    // creates a record.
                    ProspectActionActivity.MODE = 0;
                } else {
                    Toast.makeText(getActivity(), "Could not get default action values.", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        }

        /**
         * Sends the XML as a PUT to update or create, replaces the stored record with the server's
         * reply, and returns the form to display on success.
         */
        private class SendUpdateRequesTask extends AsyncTask<StringBuilder, Void, Boolean> {
            private ProgressDialog mProgressDialog;
            private String mMessage;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating prospect action...");
            }

            @Override
            protected Boolean doInBackground(StringBuilder... params) {
                StringBuilder xml = params[0];
                Boolean b;
                try {
                    HttpRequest request;

                    // MODE 1 updates the existing record; any other mode creates one.
                    if (MODE == 1)
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/crm/prospectActions/update", xml.toString());
                    else {
                        HashMap<String, String> localParams = new HashMap<>();
                        // The record's "__method" value is passed as the "method" query parameter,
                        // defaulting to "0" when the record has none.
                        localParams.put("method", sRowProspectAction.getString("__method", "0"));
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/crm/prospectActions/create", localParams, xml.toString());
                    }

                    // An empty body counts as failure even after a successful status, so the
                    // record can be reloaded from the reply.
                    if (!request.isBodyEmpty()) {
                        if (request.code() < 400) {
                            ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL);
                            List<RowProspectAction> actions = parser.parseDataSet(request.body());

                            if (actions.size() > 0) {
                                getActivity().getIntent().putExtra("data", actions.get(0));
                                sRowProspectAction = actions.get(0);
                            }
                            b = true;
                        } else {
                            // For error status codes, the response body becomes the message shown,
                            // after TmsHttpRequest.cleanErrorResponse.
                            mMessage = request.body();
                            b = false;
                        }
                    } else throw new Exception("Prospect action data could not be received from the server.");

                } catch (Exception ex) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload prospect action data", ex);
                    // Any exception, including an empty body, replaces the message with a prompt
                    // to re-query the record.
                    mMessage = "Unable to reload prospect action data. Please re-query the record manually.";
                    b = false;
                }
                return b;
            }

            @Override
            protected void onPostExecute(Boolean updateSuccess) {
                mProgressDialog.dismiss();
                // On success the form is refilled from the server's copy of the record in display
                // mode.
                if (updateSuccess) {
                    MODE = 2;
                    setupDisplay();
                } else {
                    Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Loads a user by id and opens the user screen for the first result; nothing opens when
         * the list is null or empty.
         */
        class LaunchUserActivityTask extends AsyncTask<String, Void, List<RowUsers>> {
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
                    // URLEncoder uses form encoding, turning a space into '+', so '+' is replaced
                    // with %20 to make a valid path segment: "A B" becomes "A%20B".
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/users/" + URLEncoder.encode(id,"UTF-8").replace("+", "%20"), null);

                    if (!request.isBodyEmpty()) {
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
         * Loads a salesperson by id with contacts included and opens the salesperson screen for
         * the first result.
         */
        private class LaunchSalespersonTask extends AsyncTask<String, Void, List<RowSalesperson>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting salesperson information...");
            }

            @Override
            protected List<RowSalesperson> doInBackground(String... params) {
                List<RowSalesperson> salespersons = null;
                try {
                    String id = params[0];
                    HashMap<String, String> qParams = new HashMap<>();
                    qParams.put("includeContacts", "true");

                    // The id is encoded the same way as in LaunchUserActivityTask, with spaces
                    // sent as %20.
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/salespersons/" +
                            URLEncoder.encode(id,"UTF-8").replace("+", "%20") , qParams );

                    if (!request.isBodyEmpty()) {
                        SalespersonParser sParser = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL);
                        salespersons = sParser.parseDataSet(request.body());
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get salesperson info", e);
                }
                return salespersons;
            }

            @Override
            protected void onPostExecute(List<RowSalesperson> salespersons) {
                mProgressDialog.dismiss();
                if (salespersons != null && !salespersons.isEmpty()) {
                    Intent salespersonActivity = new Intent();
                    salespersonActivity.setClass(getActivity().getApplicationContext(), SalespersonActivity.class);
                    salespersonActivity.putExtra("data", salespersons.get(0));
                    startActivity(salespersonActivity);
                }
            }
        }
    }

    /**
     * Remarks tab with one text field. The General tab reads and locks this field across
     * fragments, so it may be null until this view is created.
     */
    public static class ProspectActionRemarksFragment extends Fragment {
        @Bind(R.id.remarks)
        CustomEdit editRemarks;

        private View mRootView;

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_prospect_action_remarks, container, false);
            ButterKnife.bind(this, mRootView);

            // Applies table-based hiding before the mode decides the field's state.
            LmeUtil.setSingleFieldHidden(editRemarks, "prospect_action");

            // Only display mode fills the field from the record; every other mode, including add
            // and edit, leaves it editable and unfilled.
            if (ProspectActionActivity.MODE == 2)
                setupDisplay();
            else
                setupSearch();

            return mRootView;
        }

        private void setupSearch() {
            setFieldsEnabled(true);
        }

        private void setupDisplay() {
            setFieldsEnabled(false);
            // The field's tag names the record column it shows, and the save path uses the same
            // column.
            editRemarks.setText(sRowProspectAction.getString(editRemarks.getTag().toString()));
        }

        private void setFieldsEnabled(boolean isEnabled) {
            editRemarks.setEnabledMode(isEnabled);
        }
    }
}
