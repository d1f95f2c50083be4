package com.cyvelio.android.elevation;

import android.content.Context;
import android.util.AttributeSet;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

public class SortableClimbTableView extends SortableTableView<Climb> {

	public SortableClimbTableView(Context context) {
		this(context, null);
	}

	public SortableClimbTableView(Context context, AttributeSet attributes) {
		this(context, attributes, android.R.attr.listViewStyle);
	}

	public SortableClimbTableView(Context context, AttributeSet attributes,
			int styleResource) {
		super(context, attributes, styleResource);

		// There are four columns. The second has weight 2 and the others 1, so of a total weight
		// of 5 the second takes 2/5 of the width and each other column takes 1/5.
		TableColumnWeightModel columnModel = new TableColumnWeightModel(4);
		columnModel.setColumnWeight(0, 1);
		columnModel.setColumnWeight(1, 2);
		columnModel.setColumnWeight(2, 1);
		columnModel.setColumnWeight(3, 1);
		setColumnModel(columnModel);
	}
}
