package com.cyvelio.android.elevation;

import java.util.Comparator;

/**
 * Compares the ratings of two climbs
 */
class ClimbRatingComparator implements Comparator<Climb> {

	/**
	 * Compares 2 climbs by the string order of their ratings
	 */
	@Override
	public int compare(Climb climb1, Climb climb2) {
		String rating1 = climb1.getRating();
		String rating2 = climb2.getRating();

		// This is plain, case-sensitive string order. A null rating throws NullPointerException.
		return rating1.compareTo(rating2);
	}

}
