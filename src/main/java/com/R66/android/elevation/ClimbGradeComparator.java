/*
 * Orders climbs by the numeric part of their average grade, so "6.5%" compares as 6.5; text that
 * does not parse throws NumberFormatException.
 */
package com.R66.android.elevation;

import java.util.Comparator;

class ClimbGradeComparator implements Comparator<Climb> {
	@Override
	public int compare(Climb climb1, Climb climb2) {
		
		String g1 = climb1.getAvgGrade().split("\\%")[0];  
		String g2 = climb2.getAvgGrade().split("\\%")[0];
		
		double value1 = Double.parseDouble(g1);
		double value2 = Double.parseDouble(g2);
		
		if (value1 < value2) {
			return -1;
		} else if (value1 > value2) {
			return 1;
		} else {
			return 0;
		}
	}
}
