/*
 * Compares ratings as plain strings, so "10" sorts before "9".
 */
package com.R66.android.elevation;

import java.util.Comparator;

//For Rating

class ClimbRatingComparator implements Comparator<Climb> {
	@Override
	public int compare(Climb climb1, Climb climb2) {
		return climb1.getRating().compareTo(climb2.getRating());
	}
}
