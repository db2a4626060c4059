/*
 * Offers two EDI actions as menu buttons: one opens the status search screen and the other opens
 * the transmit screen set up to retransmit statuses. ButterKnife binds the buttons after the
 * layout is set. Both click listeners reuse one Intent, so extras put on it by the retransmit
 * button are still present when search is started afterwards.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.SubMenuButton;

/**
 * Menu of the EDI status functions: searching statuses and retransmitting them.
 */
public class EdiStatusMenuActivity extends LmeActivity {

    /**
     * Matches the "E" passed to setContentView below.
     */
    public final String functionalArea = "E";

    @Bind(R.id.btnSearchStatus) SubMenuButton btnSearchStatus;
    @Bind(R.id.btnRetransmitStatus) SubMenuButton btnRetransmitStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edi_status_menu, false, "E");
        // Must follow setContentView so the button views exist when the fields are bound.
        ButterKnife.bind(this);

        // This single Intent is shared by both click listeners below.
        final Intent statusIntent = new Intent();

        // EDI Status buttons
        btnSearchStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusIntent.setClass(getApplicationContext(), EdiStatusSearchActivity.class);
                startActivity(statusIntent);
            }
        });
        btnSearchStatus.setIcon(R.attr.menuIconSearch);

        // Retransmit Statuses button
        btnRetransmitStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extras are handed to EdiTransmitActivity to choose the status
                // retransmission mode.
                statusIntent.putExtra("transmit_type", "S");
                statusIntent.putExtra("mode", 3);
                statusIntent.setClass(getApplicationContext(), EdiTransmitActivity.class);
                startActivity(statusIntent);
            }
        });
        btnRetransmitStatus.setIcon(R.attr.menuIconSend);
    }
}
