/*
 * Holds string constants that identify permission targets. Most are fully qualified class names of
 * client screens, panels and report parameter classes, grouped under area headings, and the last
 * few are button or action identifiers. Because they are plain strings, each value has to match
 * the name it identifies exactly, and even a change of case yields a different key.
 */
package com.tms.android.lib.models;

/**
 * Has only static constants and no state, so it is used without creating an instance.
 */
public class Permissions {

    // General Screens
    public static final String APPLICATION_UNLOCK_SCREEN = "com.tms.client.lib.PanelLockManager";
    /**
     * Screen values follow com.tms.client.loadmaster.<area>.<class>; the area segment does not
     * always match the heading, e.g. crm and brdsp entries sit under the dispatch heading.
     */
    public static final String USER_SCREEN = "com.tms.client.loadmaster.general.EntryLMEUser";

    // AR Application Screens
    public static final String CUSTOMER_SCREEN = "com.tms.client.loadmaster.ar.EntryCustomer";

    // Dispatch Service Performance Group Screens
    public static final String ORDER_SCREEN = "com.tms.client.loadmaster.dsp.EntryOrder";
    public static final String MOVEMENT_SCREEN = "com.tms.client.loadmaster.dsp.EntryMovement";
    public static final String LOCATION_SCREEN = "com.tms.client.loadmaster.dsp.EntryLocation";
    public static final String WIRES_SCREEN = "com.tms.client.loadmaster.dsp.EntryWire";
    public static final String CALLIN_SCREEN = "com.tms.client.loadmaster.dsp.EntryCallin";
    public static final String OSD_SCREEN = "com.tms.client.loadmaster.dsp.EntryOSD";
    public static final String CARRIER_EXTRA_PAY_SCREEN = "com.tms.client.loadmaster.dsp.PanelCarrierExtraPay";
    public static final String DRIVER_EXTRA_PAY_SCREEN = "com.tms.client.loadmaster.dsp.PanelDriverExtraPay";
    /**
     * The brokerage and asset vital-signs entries name different classes in the brdsp and dsp
     * packages, so each one is checked on its own.
     */
    public static final String VITAL_SIGNS_BROKERAGE_SCREEN = "com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot";
    public static final String VITAL_SIGNS_ASSET_SCREEN = "com.tms.client.loadmaster.dsp.PanelDailySnapshot";
    public static final String AVAILABLE_TRACTOR_SCREEN = "com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail";
    public static final String CALL_LIST_SCREEN = "com.tms.client.loadmaster.crm.PanelSalesPlanning";
    public static final String PROSPECT_SCREEN = "com.tms.client.loadmaster.crm.EntryProspect";
    public static final String PROSPECT_ACTION_SCREEN = "com.tms.client.loadmaster.crm.EntryProspectAction";
    public static final String RAPID_ALERT_SCREEN = "com.tms.client.loadmaster.rapidalert.PanelRapidAlertMessageTree";
    /**
     * Named without the _SCREEN suffix but, like its neighbours, holds a panel class name.
     */
    public static final String PREASSIGNMENT = "com.tms.client.loadmaster.dsp.PanelPreassignmentGrid";

    // Safety/Fleet Screens
    public static final String TRAILER_SCREEN = "com.tms.client.loadmaster.sf.EntryTrailer";
    public static final String TRACTOR_SCREEN = "com.tms.client.loadmaster.sf.EntryTractor";
    public static final String MOTOR_ACCIDENT_SCREEN = "com.tms.client.loadmaster.sf.EntryMotorAccident";

    // Driver Settlement Group Screens
    public static final String DRIVER_SETTLEMENT_SCREEN = "com.tms.client.loadmaster.drs.EntryDrsPayrollHist";
    /**
     * Names EntrySettlement, a different class from the EntryDrsPayrollHist named by
     * DRIVER_SETTLEMENT_SCREEN.
     */
    public static final String DRIVER_VIEW_PDG_SETTLEMENTS = "com.tms.client.loadmaster.drs.EntrySettlement";

    // Motor Carrier Screens
    public static final String MC_POSITION_SCREEN = "com.tms.client.loadmaster.mc.PanelMcPositionListGrid";
    public static final String MC_MESSAGE_SCREEN = "com.tms.client.loadmaster.mc.EntryMcMessage";
    /**
     * Names a list panel, PanelMcMessageList, whereas MC_MESSAGE_SCREEN names the single-message
     * entry class.
     */
    public static final String DRIVER_MC_MESSAGES = "com.tms.client.loadmaster.mc.PanelMcMessageList";

    // Brokerage Screens
    public static final String CARRIER_SCREEN = "com.tms.client.loadmaster.brdsp.EntryCarrierPayee";
    public static final String CARRIER_CALLIN_SCREEN = "com.tms.client.loadmaster.brdsp.EntryCarrierCallin";

    // Special Screens
    public static final String ENTIRE_SCREEN = "Entire screen";

    // Edi Order
    public static final String EDI_ORDER_SCREEN = "com.tms.client.loadmaster.edi.EntryEdiOrder";

    // Salesperson
    public static final String SALESPERSON_SCREEN = "com.tms.client.loadmaster.crm.EntrySalespersonCRM";

    // Driver application Screens
    public static final String DRIVER_APPLICATION_SCREEN = "com.tms.client.loadmaster.sf.EntryDriverApplication";

    public static final String DRIVER_SCREEN = "com.tms.client.loadmaster.sf.EntryDriver";

    // Reports
    public static final String REPORT_BROKERAGE_REVENUE = "com.tms.client.loadmaster.dsp.ParamBrokerageRevenue";
    /**
     * The report constants name Param classes from the ar, dsp and drs packages and are sorted
     * alphabetically by constant name.
     */
    public static final String REPORT_CUSTOMER_AGING = "com.tms.client.loadmaster.ar.ParamAgeAR";
    public static final String REPORT_CUSTOMER_REVENUE = "com.tms.client.loadmaster.dsp.ParamCustomerRevenue";
    public static final String REPORT_DRIVER_PD_SETTLEMENTS = "com.tms.client.loadmaster.drs.ParamPaidSettlement";
    public static final String REPORT_DRIVER_REVENUE = "com.tms.client.loadmaster.dsp.ParamDriverRevenue";
    public static final String REPORT_SALESPERSON_COMMISSION = "com.tms.client.loadmaster.ar.ParamSalespersonCommission";
    public static final String REPORT_SERVICE_FAILURES = "com.tms.client.loadmaster.dsp.ParamServiceFailures";
    public static final String REPORT_TRACTOR_REVENUE = "com.tms.client.loadmaster.dsp.ParamTractorRevenue";
    public static final String REPORT_TRAILER_POOL = "com.tms.client.loadmaster.dsp.ParamTrailerPool";
    public static final String REPORT_TRAILER_REVENUE = "com.tms.client.loadmaster.dsp.ParamTrailerRevenue";
    public static final String REPORT_UNBILLED_ORDERS = "com.tms.client.loadmaster.dsp.ParamUnbilledOrders";
    /**
     * From here on the values are not class names: this one is a label with a spaced dash, and the
     * following ones use a container:component form such as toolbar:updateAction.
     */
    public static final String DRIVER_SCR_VIEW_CURRENT_BTN = "Action - View";
    /**
     * DRIVER_SCR_MYLOADS_BTN and DRIVER_SCR_PREASSIGN_BTN hold the same string, so a check with
     * either one tests the same entry.
     */
    public static final String DRIVER_SCR_MYLOADS_BTN = "dispatchStatusPanel:tButtonPreAssign";
    public static final String USER_SCR_UPDATE_BTN = "toolbar:updateAction";
    public static final String DRIVER_SCR_PREASSIGN_BTN = "dispatchStatusPanel:tButtonPreAssign";
}
