/* Stand-in for de.codecrafters.tableview (SortableTableView, not served by Maven Central as an artifact this build
 * can use): how the width of a table is split between its columns. */
package de.codecrafters.tableview.model;

public interface TableColumnModel {
    int getColumnCount();

    int getColumnWidth(int columnIndex, int tableWidthInPx);
}
