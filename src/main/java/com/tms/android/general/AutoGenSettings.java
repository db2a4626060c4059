package com.tms.android.general;

/**
 * Reads the "__autogen" mask the service sends on a new customer, location, driver, carrier or
 * user: whether the record id is generated, whether one may still be typed, and which address
 * parts the generated id is built from (and so must be filled). A null mask means no
 * generation.
 * <ul>
 * <li>bit 0 (1): generation active</li>
 * <li>bit 1 (2): manual entry allowed</li>
 * <li>bit 2 (4): city required</li>
 * <li>bit 3 (8): state required</li>
 * </ul>
 */
public class AutoGenSettings {

	public static final long AUTOGEN_ACTIVE = 1L;
	public static final long MANUAL_ENTRY_ALLOWED = 1L << 1;
	public static final long CITY_REQUIRED = 1L << 2;
	public static final long STATE_REQUIRED = 1L << 3;

	private AutoGenSettings() {
	}

	public static boolean isAutogenActive(Long mask) {
		return isSet(mask, AUTOGEN_ACTIVE);
	}

	public static boolean isManualEntryAllowed(Long mask) {
		return isSet(mask, MANUAL_ENTRY_ALLOWED);
	}

	public static boolean isCityRequired(Long mask) {
		return isSet(mask, CITY_REQUIRED);
	}

	public static boolean isStateRequired(Long mask) {
		return isSet(mask, STATE_REQUIRED);
	}

	private static boolean isSet(Long mask, long bit) {
		return mask != null && (mask & bit) != 0;
	}
}
