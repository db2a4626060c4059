package com.tms.android.lib;

import android.content.Context;

import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.TableRow;

/**
 * Process-wide state shared by the screens, services and helpers of the app.
 * <p>
 * Not to be confused with {@link android.content.ContextWrapper}: this class only holds static
 * fields. They are filled in as the user signs in and picks a company, and are lost when the
 * process dies (LmeActivity saves and restores {@link #META} for that reason).
 */
public class ContextWrapper {

    /**
     * The application context. Set by the entry screens (WelcomeScreenActivity,
     * CredentialChoiceActivity, AskPINActivity) and by screens that can be restored on their own.
     * Null until one of them has run.
     */
    public static Context CONTEXT = null;

    /**
     * The parsed reply of the server's /metadata call: current user, companies, permissions,
     * branding and feature flags. Null until the metadata has been loaded.
     */
    public static RowMetaData META = null;

    /**
     * The company currently selected: the row from META's "companies" list (see
     * Util.getCurrentCompany) or the row picked in a change-company dialog.
     */
    public static TableRow CURRENT_COMPANY = null;

    /** META's "serviceVersion", set when the menus load the metadata; 0 until then. */
    public static int SERVICE_VERSION = 0;

    /** META's "serviceRevision", set with SERVICE_VERSION; 0 until then. */
    public static int SERVICE_REVISION = 0;

    /** META's "hasMulticurrency" flag. */
    public static boolean MULTI_CURRENCY_ENABLED = false;

    /**
     * True until the welcome screen has logged the device and app details once in this process.
     */
    public static boolean IS_FRESH_RESTART = true;

    public ContextWrapper() {
    }
}
