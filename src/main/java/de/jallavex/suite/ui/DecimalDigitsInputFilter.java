package de.jallavex.suite.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a number to at most digitsBefore digits before and digitsAfter digits after its decimal
 * mark, a comma or a dot. Text after the number that starts with neither a digit nor a mark, such
 * as a unit suffix, is let through.
 */
public class DecimalDigitsInputFilter implements InputFilter {

	private final Pattern pattern;

	public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
		pattern = Pattern.compile("\\d{0," + digitsBefore + "}([.,]\\d{0," + digitsAfter + "})?([^\\d.,].*)?", Pattern.DOTALL);
	}

	/**
	 * Returns null to accept the change, or the empty string to reject it.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		return pattern.matcher(result).matches() ? null : "";
	}
}
