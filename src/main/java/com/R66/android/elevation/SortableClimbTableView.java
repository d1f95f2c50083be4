/*
 * Sets up a sortable table of climbs with dark sort arrows in the header, four weighted columns
 * and comparators for columns 0, 2 and 3.
 */
package com.R66.android.elevation;

import android.content.Context;
import android.util.AttributeSet;

import de.codecrafters.tableview.SortStateViewProvider;
import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;

public class SortableClimbTableView extends SortableTableView<Climb> {
	
	public SortableClimbTableView(Context context) {
		this(context, null);
	}
	
	public SortableClimbTableView(Context context, AttributeSet attributes) {
		// The shorter constructors delegate here with null attributes and the list-view style, so
		// all setup happens in the three-argument constructor.
		this(context, attributes, android.R.attr.listViewStyle);
	}
	
	public SortableClimbTableView(final Context context, final AttributeSet attributes, final int styleAttributeId) {
		super(context, attributes, styleAttributeId);
		
		final SortStateViewProvider buttons = SortStateViewProviders.darkArrows();
		this.setHeaderSortStateViewProvider(buttons);
		
		final TableColumnWeightModel columnModel = new TableColumnWeightModel(4);
		// Weights 1, 2, 1, 1 give column 1 two fifths of the width and each other column one
		// fifth.
		columnModel.setColumnWeight(0, 1);
		columnModel.setColumnWeight(1, 2);
		columnModel.setColumnWeight(2, 1);
		columnModel.setColumnWeight(3, 1);
		setColumnModel(columnModel);
		
		// Column 1 gets no comparator; the indices must match how the rows are rendered, or
		// sorting will parse the wrong field.
		setColumnComparator(0, new ClimbRatingComparator());
		setColumnComparator(2, new ClimbLengthComparator());
		setColumnComparator(3, new ClimbGradeComparator());
		
	}
}
