package com.R66.android.elevation;

import java.util.Comparator;

//For Length

class ClimbLengthComparator implements Comparator<Climb> {
	@Override
	public int compare(Climb car1, Climb car2) {
		// Parses the text before the first space and ignores units, so all lengths must share one
		// unit.
		String g1 = car1.getLength().split("\\ ")[0];  
		String g2 = car2.getLength().split("\\ ")[0];
		
		double age1 = Double.parseDouble(g1);
		double age2 = Double.parseDouble(g2);
		
		if (age1 < age2) {
			return -1;
		} else if (age1 > age2) {
			return 1;
		} else {
			return 0;
		}
	}
}
