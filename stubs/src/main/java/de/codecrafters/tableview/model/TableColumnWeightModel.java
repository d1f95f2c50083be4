/* Stand-in for de.codecrafters.tableview's TableColumnWeightModel: each column takes its weight's share of the
 * table width (weight 1 unless set). */
package de.codecrafters.tableview.model;

public class TableColumnWeightModel implements TableColumnModel {
    private final int[] weights;

    public TableColumnWeightModel(int columnCount) {
        weights = new int[columnCount];
        java.util.Arrays.fill(weights, 1);
    }

    public void setColumnWeight(int columnIndex, int weight) {
        weights[columnIndex] = weight;
    }

    @Override
    public int getColumnCount() {
        return weights.length;
    }

    @Override
    public int getColumnWidth(int columnIndex, int tableWidthInPx) {
        int total = 0;
        for (int w : weights) {
            total += w;
        }
        return total == 0 ? 0 : tableWidthInPx * weights[columnIndex] / total;
    }
}
