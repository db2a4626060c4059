package com.tms.android.lib.filters;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Lets through only the characters of a number: digits, the decimal point, the grouping comma and
 * a minus or plus sign, with at most one decimal point in the whole field. For example typing
 * "12a.5" gives "12.5", and a second "." typed into "12.5" is dropped.
 */
public class DecimalInputFilter implements InputFilter {

	private static boolean isAllowed(char c) {
		return (c >= '0' && c <= '9') || c == '.' || c == ',' || c == '-' || c == '+';
	}

	/**
	 * Returns null to accept the whole insertion, or what is left of it after the filtering.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// A point already in the text outside the replaced range forbids any new point.
		boolean hasPoint = false;
		for (int i = 0; i < dest.length(); i++) {
			if ((i < dstart || i >= dend) && dest.charAt(i) == '.') {
				hasPoint = true;
				break;
			}
		}

		boolean changed = false;
		SpannableStringBuilder kept = new SpannableStringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (!isAllowed(c) || (c == '.' && hasPoint)) {
				changed = true;
				continue;
			}
			if (c == '.') {
				hasPoint = true;
			}
			kept.append(c);
		}

		return changed ? kept : null;
	}
}
