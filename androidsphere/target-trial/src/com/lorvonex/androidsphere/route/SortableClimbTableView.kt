package com.lorvonex.androidsphere.route

import android.content.Context
import android.util.AttributeSet
import de.codecrafters.tableview.SortableTableView
import de.codecrafters.tableview.model.TableColumnWeightModel

class SortableClimbTableView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    styleAttributes: Int = android.R.attr.listViewStyle
) : SortableTableView<Climb>(context, attributes, styleAttributes) {

    init {
        // The weights 1:2:1:1 give the second column 2/5 of the width and each other column 1/5.
        val columnModel = TableColumnWeightModel(4)
        columnModel.setColumnWeight(0, 1)
        columnModel.setColumnWeight(1, 2)
        columnModel.setColumnWeight(2, 1)
        columnModel.setColumnWeight(3, 1)
        setColumnModel(columnModel)
    }
}
