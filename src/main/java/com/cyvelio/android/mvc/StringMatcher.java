/*
 * Tests whether pattern occurs in text as a contiguous run, matching from the first text character
 * equal to the pattern's first character, so "bab" contains "ab".
 */
package com.cyvelio.android.mvc;

public class StringMatcher {

	public static boolean match(String text, String pattern) {
		if (text != null && pattern != null) {
			if (pattern.length() > text.length()) return false;
			int i = 0, j = 0;
			while (true) {
				if (pattern.charAt(i) == text.charAt(j)) {
					i++;
					j++;
				} else {
					// Once matching has begun, a mismatch ends the search without retrying later,
					// so "aab" does not match "ab".
					if (i > 0)
						break;
					else
						j++;
				}
				if (j < text.length() && i < pattern.length())
					continue;
				else
					break;
			}
			if (i == pattern.length()) {
				return true;
			}
		}
		return false;
	}
}
