/*
 * Holds a flat set of public static final String constants, each naming a kind by a fixed
 * upper-case text value, with no methods, no instance state and no logic of its own. Code that
 * refers to a kind by field name keeps the literal text in one place. Because every field is a
 * compile-time constant, Java copies the value into each class that reads it, so a changed value
 * takes effect there only after that class is recompiled. Many field names differ from their
 * values, so any comparison against stored or received text must use the value, not the field
 * name.
 */
package com.tms.android.lib.models;

/**
 * Every member is static and final, so the fields are read as ThumbKinds.NAME and an instance
 * holds nothing.
 */
public class ThumbKinds {

    /**
     * Values are compared as ordinary Java Strings, so String.equals is case-sensitive: "packet"
     * does not match PACKET, and text from elsewhere must already be upper case.
     */
    public static final String PACKET = "PACKET";
    public static final String USER = "USER";
    public static final String ZONE = "ZONE";
    public static final String DRIVER_PAYEE = "DRIVER_PAYEE";
    public static final String DRIVER_EQUIPTYPE = "DRIVER_EQUIPTYPE";
    public static final String TRACTOR =  "TRACTOR";
    public static final String CARRIER_CATEGORY = "CARRIER_CATEGORY";
    public static final String CITYNAME = "CITYNAME";

    public static final String STATE = "STATE";

    public static final String DRIVER = "DRIVER";

    /**
     * The field name and value differ: the stored text is CHECKFORMAT. The other check formats in
     * this class (DRSCOD_CHKFORMAT, APCOD_CHKFORMAT, AP_CHKFORMAT, OFFC_CHKFORMAT,
     * CARRIER_CHKFORMAT) each carry a different value, so they are not interchangeable with this
     * one.
     */
    public static final String DRS_CHKFORMAT = "CHECKFORMAT";
    /**
     * The value is the shortened AP_SC_PROFILE, not the field name spelled out.
     */
    public static final String APPOINTMENT_SCHEDULE_PROFILE  = "AP_SC_PROFILE";

    public static final String CARRIER_CONTACT = "CARRIER_CONTACT";

    public static final String LTL_TERM_ASSIGN = "LTL_TERM_ASSIGN";

    public static final String CHECK_CALL_SCHED = "CHECK_CALL_SCHED";

    /**
     * Stored as MANIFEST_PLANNING. BROKER_PLAN_PROFILE follows the same pattern with
     * BROKERAGE_PLANNING.
     */
    public static final String MANIFEST_PLAN_PROFILE = "MANIFEST_PLANNING";

    public static final String LOCATION = "LOCATION";

    /**
     * The value LOCATION_CATEGORY is longer than the field name, and it is distinct from LOCATION,
     * so an exact match on one never selects the other.
     */
    public static final String LOC_CATEGORY = "LOCATION_CATEGORY";


    public static final String GLMAPPING = "GLMAPPING";

    public static final String OTHER_CHARGE = "OTHER_CHARGE";

    public static final String TIERED_CHARGE = "TIERED_CHARGE";

    public static final String TIERED_STOP = "TIERED_STOP";


    public static final String X_ACCOUNT = "X_ACCOUNT";

    public static final String BRK_QUAL_PROFILE = "BRK_QUAL_PROFILE";

    public static final String BRK_QUAL_ITEM = "BRK_QUAL_ITEM";

    public static final String CARRIER_DISPATCH = "CARRIER_DISPATCH";

    public static final String CARRIER2 = "CARRIER2";

    public static final String BI_MEASURE  = "BI_MEASURE";
    public static final String BI_OBJECTIVE  = "BI_OBJECTIVE";
    public static final String BI_THEME  = "BI_THEME";

    public static final String TARIFF = "TARIFF";
    /**
     * The values bear no relation to the field names: FIELD_NAMES holds DATABASE_FIELDS and
     * TABLE_NAMES holds DRIVERFACTS. Search by value when tracing where either is used.
     */
    public static final String FIELD_NAMES = "DATABASE_FIELDS";
    public static final String TABLE_NAMES = "DRIVERFACTS";

    public static final String DRIVER_RATING = "DRIVER_RATING";
    public static final String TRACTOR_ALL = "TRACTOR_ALL";

    public static final String TRACTOR_FLEET_ACTIVE = "TRACTOR_FLEET_ACTIVE";

    public static final String TRACTOR_FLEET_ALL = "TRACTOR_FLEET_ALL";

    /**
     * Stored as TRACTOR_ITEMS, the same shape as TRAILER_EQUIPMENT_ITEMS further down, which holds
     * TRAILER_ITEMS.
     */
    public static final String TRACTOR_EQUIPMENT_ITEMS = "TRACTOR_ITEMS";
    public static final String BROKERAGE_STATUS = "BROKERAGE_STATUS";
    public static final String DAILYBROKPROFILE = "DAILYBROKPROFILE";

    public static final String DAILYSNAPPROFILE = "DAILYSNAPPROFILE";

    public static final String BROKER_PLAN_PROFILE = "BROKERAGE_PLANNING";

    public static final String CARRIER_BOARD = "CARRIER_BOARD";

    public static final String AGENT_PAYEE = "AGENT_PAYEE";

    public static final String PNN_SCHEDULE = "PNNSCHEDULE";

    /**
     * The field name is plural, but the value is the singular TRAILER_ALL, matching the pattern of
     * TRACTOR_ALL.
     */
    public static final String TRAILERS_ALL = "TRAILER_ALL";

    public static final String TRAILER_FLEET_ACTIVE = "TRAILER_FLEET_ACTIVE";

    public static final String GL_ASSIGNMENT = "GL_ASSIGNMENT";

    public static final String CARRIER_DRIVER = "CARRIER_DRIVER";

    public static final String HIERARCHY_LEVEL = "HIERARCHY_LEVEL";

    public static final String ESCROW_TEMPLATE = "ESCROW_TEMPLATE";

    public static final String DEDUCT_CODE = "DEDUCT_CODE";

    public static final String LTL_FIELD_NAME = "LTL_FIELD_NAME";

    public static final String EQUIPMENT_MATCH = "EQUIPMENT_MATCH";

    public static final String INSPECTION = "INSPECTION";

    public static final String MC_UNITS ="MC_UNITS";

    public static final String MC_FORMS ="MC_FORMS";

    public static final String SCORE_PERIOD = "SCORE_PERIOD";

    public static final String OBJECTION = "OBJECTION";

    public static final String CUST_ALL = "CUST_ALL";

    public static final String HAZMAT_CODE = "HAZMAT_CODE";

    /**
     * ESCROW_ACCT holds GLACCTESCROW and ESCROW_INTEREST holds GLACCTESCINT. The two values differ
     * only in their last letters, so swapping the fields still compiles but selects the other
     * kind.
     */
    public static final String ESCROW_ACCT = "GLACCTESCROW";

    public static final String ESCROW_INTEREST = "GLACCTESCINT";

    public static final String LATE_ROUTE_STATUS = "LATE_ROUTE_STATUS";

    public static final String DS_ME_ETA_PROFILE = "DS_ME_ETA_PROFILE";

    public static final String DS_CAPACITY_PROFILE = "DS_CAPACITY_PROFILE";

    public static final String DRIVINGTEST = "DRIVINGTEST";

    public static final String INSTRUCTOR = "INSTRUCTOR";

    public static final String VIOLATION = "VIOLATION";

    public static final String MOTOR_ACCIDENT = "MOTOR_ACCIDENT";

    public static final String TRAILER_EQUIPTYPE = "TRAILER_EQUIPTYPE";

    public static final String CUSTOMER = "CUSTOMER";

    public static final String CUSTOMER_CATEGORY = "CUSTOMER_CATEGORY";

    public static final String CBSA_PORT = "CBSA_PORT";

    public static final String ACTIVE_BONUS_CODE = "ACTIVE_BONUS_CODE";

    public static final String BONUS_CODE = "BONUS_CODE";

    public static final String CLAIM_TYPE = "CLAIM_TYPE";

    public static final String CLAIM_RESP_PARTY = "CLAIM_RESP_PARTY";

    public static final String CLAIM_REASON = "CLAIM_REASON";

    public static final String RECURRING_ORDER_ID = "RECURRING_ORDER_ID";

    public static final String FACTORING_ID = "FACTORING_ID";

    public static final String COMPANY_CODE = "COMPANY_CODE";

    public static final String ALL_BANK_TRX = "ALL_BANK_TRX";

    /**
     * The bill and receipt format values drop the underscores that the field names use. For
     * example, FREIGHT_BILL_FORMAT holds FREIGHTBILLFORMAT, and DEL_RECEIPT_FORMAT holds
     * DELIVERYRCPTFORMAT.
     */
    public static final String FREIGHT_BILL_FORMAT = "FREIGHTBILLFORMAT";

    public static final String SUMM_BILL_FORMAT = "SUMMARYBILLFORMAT";

    public static final String MISC_BILL_FORMAT = "MISCBILLFORMAT";

    public static final String DEL_RECEIPT_FORMAT = "DELIVERYRCPTFORMAT";

    public static final String CUSTSTMTFORMAT = "CUSTSTMTFORMAT";

    public static final String AR_CYCLE_CODE = "AR_CYCLE_CODE";

    public static final String CUSTOMS_BROKER = "CUSTOMS_BROKER";

    public static final String BANK_TRX_CODE = "BANK_TRX_CODE";

    public static final String AR_REASON_CODE = "AR_REASON_CODE";

    public static final String DRSCOD_CHKFORMAT = "DRSCODCHECKFORMAT";

    public static final String APCOD_CHKFORMAT = "APCODCHECKFORMAT";

    public static final String AP_CHKFORMAT = "APCHECKFORMAT";

    /**
     * Unlike its neighbours, this value keeps an underscore: APSUMMARY_FORMAT.
     */
    public static final String APSUMMARY_FORMAT = "APSUMMARY_FORMAT";

    public static final String RECUR_JRNL_CODE = "RECUR_JRNL_CODE";

    public static final String FILEIMPORT_PROFILE = "FILEIMPORT_PROFILE";

    public static final String TRACTOR_EQUIPTYPE = "TRACTOR_EQUIPTYPE";

    public static final String TRAILER_EQUIPMENT_ITEMS = "TRAILER_ITEMS";

    public static final String TRAILER = "TRAILER";

    public static final String CONTAINER_TYPE = "CONTAINER_TYPE";

    public static final String APPLICANT_TYPE = "APPLICANT_TYPE";

    /**
     * CLOSER_ONLY and CLOSER are separate values. With equals, CLOSER never matches CLOSER_ONLY
     * even though one starts with the other, so each must be checked on its own.
     */
    public static final String CLOSER_ONLY = "CLOSER_ONLY";

    public static final String CLOSER = "CLOSER";

    public static final String CLEARER = "CLEARER";

    public static final String CONTACT_EMAIL = "CONTACT_EMAIL";

    public static final String SALES_MANAGER = "SALES_MANAGER";

    public static final String SETTLE_PAYEE = "SETTLE_PAYEE";

    public static final String POLICY_HOLDER = "POLICY_HOLDER";

    public static final String PROFIT_COST = "PROFIT_COST";

    /**
     * Stored as the abbreviated ORDHISTTYPE, while ORDER_TYPE below keeps its name as its value.
     */
    public static final String ORDER_HIST_TYPE = "ORDHISTTYPE";

    public static final String ORDER_TYPE = "ORDER_TYPE";

    public static final String AGENCY = "AGENCY";

    public static final String FUEL_RATING="FUEL_RATING";

    public static final String SALES_STATUS="SALES_STATUS";

    public static final String SALESPERSON="SALESPERSON";

    public static final String OFFER_SOURCE = "OFFER_SOURCE";

    public static final String OPPORTUNITIES = "OPPORTUNITIES";

    public static final String OFFC_CHKFORMAT="OFFICE_CHECKFORMAT";

    public static final String MARKET_PLAN="MARKET_PLAN";

    public static final String MARKET_ACTIVITY="MARKET_ACTIVITY";

    public static final String MARKET_AREA="MARKET_AREA";

    public static final String DEDICATED_ROUTE = "DEDICATED_ROUTE";

    /**
     * The value PERSONAL_ACC_TYPE carries a suffix the field name omits.
     */
    public static final String PERSONAL_ACC = "PERSONAL_ACC_TYPE";

    public static final String COMMODITY = "COMMODITY";

    /**
     * The value FUEL_SURCHARGE_CODE is likewise longer than the field name.
     */
    public static final String FUEL_SURCHARGE = "FUEL_SURCHARGE_CODE";

    public static final String EQUIPMENT_TYPES = "EQUIPMENT_TYPES";

    public static final String DIRECT_PAY_BANKS = "DIRECT_PAY_BANKS";

    public static final String ORDERS_WIRE = "ORDERS_WIRE";

    public static final String PLANNING_PROFILE = "PLANNING_PROFILE";

    public static final String LTL_BILLING_CUSTS = "LTL_BILLING_CUSTS";

    public static final String LTL_CUSTOMERS = "LTL_CUSTOMERS";

    public static final String LOCATION_TRLRPOOL = "LOCATION_TRLRPOOL";

    public static final String ORIENTATION_LOC = "ORIENTATION_LOC";

    public static final String LTL_TABLE_ALIAS = "LTL_TABLE_ALIAS";

    public static final String PROSP_CUST = "PROSP_CUST";

    public static final String STEAMSHIP_LINE = "STEAMSHIP_LINE";

    public static final String RATES = "RATES";

    public static final String QUALIFIER = "QUALIFIER";

    public static final String QUOTE_FORMAT = "QUOTEFORMAT";

    public static final String ACE_TRAILER_TYPE ="ACE_TRAILER_TYPE" ;

    public static final String ACE_FOREIGN_PORT = "ACE_FOREIGN_PORT";

    /**
     * The field is named RESP_CODE but holds HIERARCHY. This differs from HIERARCHY_LEVEL, held by
     * the field of that name, so the two are separate kinds.
     */
    public static final String RESP_CODE = "HIERARCHY";

    public static final String COMMENT_TYPE = "COMMENT_TYPE";

    public static final String CALL_LIST = "CALL_LIST";

    /**
     * The field says PARTNER but the value is EDI_STATUS_PROFILE.
     */
    public static final String EDI_STATUS_PARTNER = "EDI_STATUS_PROFILE";

    public static final String PROSPECT_TYPE = "PROSPECT_TYPE";

    public static final String EDI_CBP_HTS = "EDI_CBP_HTS";

    public static final String RECRUIT_SOURCE = "RECRUIT_SOURCE";

    public static final String RECRUIT_STATUS = "RECRUIT_STATUS";

    public static final String RECRUITING_PROFILE = "RECRUITING_PROFILE";

    public static final String RECRUITACTION="RECRUITACTION";

    public static final String TCH_CATEGORY = "TCH_CATEGORY";

    public static final String KPI_DEFINITION="KPI_DEFINITION";

    public static final String KPI_GROUP="KPI_GROUP";

    public static final String KPI_TEMPLATE="KPI_TEMPLATE";

    public static final String KPI_TEMPLATE_GROUP="KPI_TEMPLATE_GROUP";

    public static final String DS_MV_EVAL_PROFILE = "DS_MV_EVAL_PROFILE";

    public static final String LOADUNLOAD = "LOADUNLOAD";

    /**
     * Shortened in the value to STAT_ACCT.
     */
    public static final String STATISTICAL_ACCT = "STAT_ACCT";

    public static final String PAYEE_ACTIVE = "PAYEE_ACTIVE";

    public static final String CARRIER_CHKFORMAT="CARRIER_CHKFORMAT";

    public static final String CARRIER_ALL="CARRIER_ALL";

    /**
     * The field name is plural but the value is singular, DELAY_CODE, while SAFETY_CODES keeps the
     * plural in its value.
     */
    public static final String DELAY_CODES = "DELAY_CODE";

    public static final String SAFETY_CODES ="SAFETY_CODES";

    public static final String SAFETY_MASTERS ="SAFETY_MASTERS";

    public static final String FUEL_VENDOR = "FUEL_VENDOR";

    public static final String STOP_SUMMARY_FORMAT = "STOPSUMMARYFORMAT";

    /**
     * The value is CONFIRMATIONTEMPLATE, spelled out in full and without an underscore.
     * STOP_SUMMARY_FORMAT and REVENUE_CODE near it also drop their underscores.
     */
    public static final String CONFIRM_TEMPLATE = "CONFIRMATIONTEMPLATE";

    public static final String REVENUE_CODE = "REVENUECODE";

    public static final String EXCISETAX_CODE = "EXCISETAX_CODE";

    public static final String DRIVER_ALL = "DRIVER_ALL";

    public static final String EMAIL_RPT_TEMPLATE = "EMAIL_RPT_TEMPLATE";

    public static final String LTL_PRINTER_CODE ="LTL_PRINTER_CODE";

    public static final String LTL_PRINTER_REGION="LTL_PRINTER_REGION";

    /**
     * IMPORT_PROFILE holds DATA_FILE_IMPORT. This differs from FILEIMPORT_PROFILE, which holds
     * FILEIMPORT_PROFILE, so the two names select different kinds despite their likeness.
     */
    public static final String IMPORT_PROFILE="DATA_FILE_IMPORT";

    /**
     * IFUEL_VENDOR and FUEL_VENDOR are separate values. Because the match is on the whole string,
     * one never stands in for the other.
     */
    public static final String IFUEL_VENDOR="IFUEL_VENDOR";

}
