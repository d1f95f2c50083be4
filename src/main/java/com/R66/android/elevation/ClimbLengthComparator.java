/*
 * Orders climbs by the number before the first space in their length, so "12.4 km" compares as
 * 12.4.
 */
package com.R66.android.elevation;

import java.util.Comparator;

//For Length

class ClimbLengthComparator implements Comparator<Climb> {
	@Override
	public int compare(Climb climb1, Climb climb2) {
		String g1 = climb1.getLength().split("\\ ")[0];  
		String g2 = climb2.getLength().split("\\ ")[0];
		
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
