/*
 * Builds the mobile comm submenu. It gives all three buttons the mobile comm bar color and white
 * text, then checks rights. Each button whose screen passes the check gets a click handler that
 * starts its activity from the application context, and each button that fails is hidden. The
 * check reads the static metadata in ContextWrapper, so that metadata must be loaded before
 * onCreate runs or no button is hidden. Pressing back always ends this screen and brings
 * LoadMaster to the front.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.SubMenuButton;

/**
 * LoadMaster's Mobile Comm submenu: the message list, the position list and a new message. A
 * button whose screen the user's rights deny is hidden.
 */
public class McMenuActivity extends LmeActivity {

    public final String functionalArea = FUNCTIONALAREA_MOBILECOMM;

    /**
     * These are the screen names the metadata rights check knows. The messages name gates two
     * buttons, so denying it hides both the message list and sending.
     */
    static final String SCREEN_MESSAGES = "com.tms.client.loadmaster.mc.EntryMcMessage";
    static final String SCREEN_POSITIONS = "com.tms.client.loadmaster.mc.PanelMcPositionListGrid";

    SubMenuButton btnMessages;
    SubMenuButton btnPositions;
    SubMenuButton btnSendMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_menu, false, functionalArea);
        setTitle(R.string.mc_menu_title);

        btnMessages = (SubMenuButton) findViewById(R.id.btnMcMenuMessages);
        btnPositions = (SubMenuButton) findViewById(R.id.btnMcMenuPositions);
        btnSendMessage = (SubMenuButton) findViewById(R.id.btnMcMenuSendMessage);

        // The color is read once and used for all three buttons, so changing the mobile comm color
        // resource recolors the whole submenu.
        final int mobileCommColor = getResources().getColor(R.color.appBarColorMobileComm);
        btnMessages.setIcon(R.attr.menuIconEmail);
        btnMessages.setBackgroundColor(mobileCommColor);
        btnMessages.setTextColor(Color.WHITE);
        btnPositions.setIcon(R.attr.menuIconPosition);
        btnPositions.setBackgroundColor(mobileCommColor);
        btnPositions.setTextColor(Color.WHITE);
        btnSendMessage.setIcon(R.attr.menuIconSend);
        btnSendMessage.setBackgroundColor(mobileCommColor);
        btnSendMessage.setTextColor(Color.WHITE);

        // Messages and sending both belong to the message entry screen; positions have their own.
        if (isAllowed(SCREEN_MESSAGES)) {
            btnMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), McMessageListActivity.class));
                }
            });
            btnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), McMessageSendActivity.class));
                }
            });
        } else {
            // GONE, unlike INVISIBLE, takes no layout space, so the buttons that stay close up
            // with no gap between them.
            btnMessages.setVisibility(View.GONE);
            btnSendMessage.setVisibility(View.GONE);
        }

        if (isAllowed(SCREEN_POSITIONS)) {
            btnPositions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), McPositionListActivity.class));
                }
            });
        } else {
            btnPositions.setVisibility(View.GONE);
        }
    }

    /**
     * Mobile comm must be licensed and the screen allowed. With no metadata loaded nothing is
     * known to be denied, so the button stays.
     */
    private boolean isAllowed(String screen) {
        // The check short-circuits: with META null neither metadata call is made, and with
        // hasMobileComm false the screen is never checked. For example, an unlicensed user gets
        // false for both screens, so all three buttons are hidden.
        return ContextWrapper.META == null
                || (ContextWrapper.META.getBoolean("hasMobileComm", false) && ContextWrapper.META.isScreenAllowed(screen));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back returns to LoadMaster, closing anything stacked above it.
        Intent intent = new Intent(this, LoadMaster.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
