package com.cyvelio.android.elevation;

import java.util.Comparator;

/**
 * Compares the lengths of two climbs
 */
class ClimbLengthComparator implements Comparator<Climb> {

	/**
	 * Compares 2 climbs and returns -1, 0 or 1
	 */
	@Override
	public int compare(Climb climb1, Climb climb2) {

		// Only the text before the first space is parsed, so "2.4 km" compares as 2.4. Units are
		// ignored, so every length must use the same unit.
		String[] cell1 = climb1.getLength().split("\\ ");
		String[] cell2 = climb2.getLength().split("\\ ");

		double value1 = Double.parseDouble(cell1[0]);
		double value2 = Double.parseDouble(cell2[0]);

		if (value1 < value2) {
			return -1;
		}

		if (value1 > value2) {
			return 1;
		}

		return 0;
	}

}
