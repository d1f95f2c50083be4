package com.R66.android.elevation;

import java.util.Comparator;

//For Rating

class ClimbRatingComparator implements Comparator<Climb> {
	@Override
	public int compare(Climb car1, Climb car2) {
		// Plain string order, so "10" sorts before "9". A null rating throws.
		return car1.getRating().compareTo(car2.getRating());
	}
}
