package com.tms.android.lib.filters;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Lets through only what LmeDate can read as a date or time: digits, the separators / - : and
 * space, the offset sign +, the keyword letters T N M W Q Y E (today, now, month/week/quarter/year
 * and their ends), the unit letter D, and A/P/M for am and pm. For example "t+1", "ME",
 * "12/31/24 2:30pm" and "1430" pass unchanged, while "12.31.24" loses its dots.
 */
public class DateInputFilter implements InputFilter {

	private static final String ALLOWED = "0123456789/-:+ TNMWQYEDAPtnmwqyedap";

	private static boolean isAllowed(char c) {
		return ALLOWED.indexOf(c) >= 0;
	}

	/**
	 * Returns null to accept the whole insertion, or the insertion without its disallowed
	 * characters.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		boolean allAllowed = true;
		for (int i = start; i < end; i++) {
			if (!isAllowed(source.charAt(i))) {
				allAllowed = false;
				break;
			}
		}
		if (allAllowed) {
			return null;
		}

		SpannableStringBuilder kept = new SpannableStringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (isAllowed(c)) {
				kept.append(c);
			}
		}
		return kept;
	}
}
