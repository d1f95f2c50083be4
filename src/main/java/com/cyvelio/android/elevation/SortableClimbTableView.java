/*
 * Shows climbs as a header row followed by one row per climb, and re-sorts them when a header cell
 * is tapped. setClimbs copies the headers and climbs into the view's own state, and sortByColumn
 * sorts that copy in place with the matching comparator. Both then rebuild every row through
 * showRows.
 */
package com.cyvelio.android.elevation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

public class SortableClimbTableView extends SortableTableView<Climb> {

	public SortableClimbTableView(Context context) {
		this(context, null);
	}

	public SortableClimbTableView(Context context, AttributeSet attributes) {
		this(context, attributes, android.R.attr.listViewStyle);
	}

	/**
	 * Both shorter constructors end here; the weight model gives four columns relative widths,
	 * with the second twice as wide as each of the others.
	 */
	public SortableClimbTableView(Context context, AttributeSet attributes,
			int styleResource) {
		super(context, attributes, styleResource);

		TableColumnWeightModel columnModel = new TableColumnWeightModel(4);
		columnModel.setColumnWeight(0, 1);
		columnModel.setColumnWeight(1, 2);
		columnModel.setColumnWeight(2, 1);
		columnModel.setColumnWeight(3, 1);
		setColumnModel(columnModel);
	}

	/**
	 * The view's own list: sorting reorders this list, not the one passed to setClimbs.
	 */
	private final List<Climb> climbs = new ArrayList<Climb>();
	private String[] headers = new String[0];

	/** Shows the climbs under the column headers; a tapped header sorts the rows by its column where it has an order. */
	public void setClimbs(String[] headers, List<Climb> climbs) {
		this.headers = headers;
		this.climbs.clear();
		this.climbs.addAll(climbs);
		showRows();
	}

	/** Sorts the rows by column (the order of Climb's fields): rating, length and average grade have an order. */
	public void sortByColumn(int column) {
		// Column indexes follow the cell order in showRows: 0 is rating, 2 is length and 4 is
		// average grade, so tapping columns 1 or 3 does nothing. Length and grade compare as
		// numbers, so "3.5 km" sorts before "12 km", while ratings compare as strings.
		Comparator<Climb> comparator = column == 0 ? new ClimbRatingComparator()
				: column == 2 ? new ClimbLengthComparator()
				: column == 4 ? new ClimbGradeComparator() : null;
		if (comparator == null) {
			return;
		}
		Collections.sort(climbs, comparator);
		showRows();
	}

	private void showRows() {
		removeAllViews();
		addView(row(headers, true));
		for (Climb climb : climbs) {
			addView(row(new String[] { climb.getRating(), climb.getStartEndPoint(), climb.getLength(),
					climb.getStartEndElevation(), climb.getAvgGrade() }, false));
		}
	}

	private LinearLayout row(String[] cells, boolean header) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		// A row gets as many cells as there are headers, up to the five climb fields; with three
		// headers only rating, start/end point and length appear, and only those three headers get
		// tap listeners.
		for (int i = 0; i < headers.length && i < cells.length; i++) {
			TextView cell = new TextView(getContext());
			cell.setText(cells[i]);
			cell.setPadding(4, 4, 4, 4);
			if (header) {
				// The loop variable changes on each pass, so a final copy lets each listener
				// capture its own column index.
				final int column = i;
				cell.setOnClickListener(v -> sortByColumn(column));
			}
			row.addView(cell, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return row;
	}
}
