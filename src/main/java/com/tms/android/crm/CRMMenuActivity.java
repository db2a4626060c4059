/*
 * Shows the CRM sub-menu with two buttons, one leading to prospect search and one to the call
 * list. onCreate sets the layout, binds the buttons through Butter Knife, and styles both with the
 * customer colour and white text. It then either wires each button to launch its screen or hides
 * the button when ContextWrapper.META does not allow that screen. Pressing back returns to
 * LoadMaster at the top of a new task.
 */
package com.tms.android.crm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.SubMenuButton;

/**
 * Activity for showing the CRM sub menu
 */
public class CRMMenuActivity extends LmeActivity {
    /**
     * Passed with the layout to the base activity's setContentView.
     */
    public final String functionalArea = "C";
    @Bind(R.id.btnProspects) SubMenuButton btnProspects;
    @Bind(R.id.btnCallList) SubMenuButton btnCallList;

    public CRMMenuActivity() {
        super();
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_menu, false, functionalArea);
        // Must follow setContentView, because binding finds the buttons in the inflated layout,
        // and the styling below needs the bound fields.
        ButterKnife.bind(this);

        final int customerColor = getResources().getColor(R.color.appBarColorCustomer);
        btnProspects.setIcon(R.attr.menuIconProspect);
        btnProspects.setBackgroundColor(customerColor);
        btnProspects.setTextColor(Color.WHITE);
        btnCallList.setIcon(R.attr.menuIconCallList);
        btnCallList.setBackgroundColor(customerColor);
        btnCallList.setTextColor(Color.WHITE);

        // One Intent is shared by both listeners; each click sets its own target class just before
        // startActivity, so the last setClass decides which screen opens.
        final Intent i = new Intent();
        if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.EntryProspect")) {
            btnProspects.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    i.setClass(getApplicationContext(), ProspectSearchActivity.class);
                    startActivity(i);
                }
            });
        } else {
            // GONE removes the button from the layout rather than leaving an empty gap.
            btnProspects.setVisibility(View.GONE);
        }

        if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.PanelSalesPlanning")) {
            btnCallList.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    i.setClass(getApplicationContext(), CallListActivity.class);
                    startActivity(i);
                }
            });
        } else {
            btnCallList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, LoadMaster.class);
        // CLEAR_TOP with NEW_TASK brings LoadMaster forward and closes the activities above it;
        // finish() then ends this activity as well.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
}
