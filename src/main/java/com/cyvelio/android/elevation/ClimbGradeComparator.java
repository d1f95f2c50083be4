package com.cyvelio.android.elevation;

import java.util.Comparator;

/**
 * Compares the grades of two climbs
 */
class ClimbGradeComparator implements Comparator<Climb> {

	/**
	 * Compares 2 climbs and returns -1, 0 or 1
	 */
	@Override
	public int compare(Climb climb1, Climb climb2) {
		// Only the text before the first "%" is parsed, so "6.5%" compares as 6.5. A grade that
		// isn't numeric throws NumberFormatException.
		String[] cell1 = climb1.getAvgGrade().split("\\%");
		String[] cell2 = climb2.getAvgGrade().split("\\%");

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
