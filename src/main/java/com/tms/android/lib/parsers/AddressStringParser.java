package com.tms.android.lib.parsers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Splits free city/state/zip text, as typed into a search field, into its parts.
 * <ul>
 * <li>"Dallas, TX 75201" gives CITY Dallas, STATE TX, ZIP 75201; "Dallas, TX" gives CITY and
 * STATE; "Dallas, 75201" gives CITY and ZIP; "Dallas, Texas, 75201" gives all three.</li>
 * <li>Without a comma, a trailing postal code and a two-letter state before it are recognised:
 * "Dallas TX 75201", "TX 75201", "75201", "K1A 0B1". Two letters alone ("TX") are a state, and
 * any other text is a city ("El Paso").</li>
 * </ul>
 * Null, blank or comma-only input gives null.
 */
public class AddressStringParser {

	public enum AddressComponent {
		CITY, STATE, ZIP
	}

	/** US zip or zip+4, digits only (partial zips are allowed for searching), or a Canadian code. */
	private static final Pattern ZIP = Pattern.compile(
			"\\d{3,5}(-\\d{4})?|[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d|[A-Za-z]\\d[A-Za-z]");

	private static final Pattern STATE = Pattern.compile("[A-Za-z]{2}");

	private AddressStringParser() {
	}

	public static Map<AddressComponent, String> parseAddress(String address) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}

		Map<AddressComponent, String> result = new EnumMap<AddressComponent, String>(AddressComponent.class);
		String text = address.trim();

		if (text.contains(",")) {
			String[] parts = text.split(",", -1);
			String city = parts[0].trim();
			if (city.length() > 0) {
				result.put(AddressComponent.CITY, city);
			}
			// Everything after the first comma is the state and/or zip, in any comma layout.
			StringBuilder rest = new StringBuilder();
			for (int i = 1; i < parts.length; i++) {
				if (parts[i].trim().length() > 0) {
					if (rest.length() > 0) {
						rest.append(' ');
					}
					rest.append(parts[i].trim());
				}
			}
			String remainder = takeZip(rest.toString(), result);
			if (remainder.length() > 0) {
				result.put(AddressComponent.STATE, remainder);
			}
		} else {
			String remainder = takeZip(text, result);
			if (remainder.length() > 0) {
				List<String> words = split(remainder);
				String last = words.get(words.size() - 1);
				if (STATE.matcher(last).matches()) {
					// "TX" alone, or "Dallas TX"
					result.put(AddressComponent.STATE, last);
					words.remove(words.size() - 1);
				}
				if (!words.isEmpty()) {
					result.put(AddressComponent.CITY, join(words));
				}
			}
		}

		return result.isEmpty() ? null : result;
	}

	/**
	 * Moves a trailing postal code of the text into the result and returns what is left, trimmed.
	 */
	private static String takeZip(String text, Map<AddressComponent, String> result) {
		String trimmed = text.trim();
		if (trimmed.length() == 0) {
			return "";
		}
		if (ZIP.matcher(trimmed).matches()) {
			result.put(AddressComponent.ZIP, trimmed);
			return "";
		}
		List<String> words = split(trimmed);
		// A Canadian code is two words, such as "K1A 0B1".
		if (words.size() >= 3) {
			String lastTwo = words.get(words.size() - 2) + " " + words.get(words.size() - 1);
			if (lastTwo.matches("[A-Za-z]\\d[A-Za-z] \\d[A-Za-z]\\d")) {
				result.put(AddressComponent.ZIP, lastTwo);
				return join(words.subList(0, words.size() - 2));
			}
		}
		if (words.size() >= 2 && ZIP.matcher(words.get(words.size() - 1)).matches()
				&& words.get(words.size() - 1).matches(".*\\d.*")) {
			result.put(AddressComponent.ZIP, words.get(words.size() - 1));
			return join(words.subList(0, words.size() - 1));
		}
		return trimmed;
	}

	private static List<String> split(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.trim().split("\\s+")) {
			if (word.length() > 0) {
				words.add(word);
			}
		}
		return words;
	}

	private static String join(List<String> words) {
		StringBuilder sb = new StringBuilder();
		for (String word : words) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(word);
		}
		return sb.toString();
	}
}
