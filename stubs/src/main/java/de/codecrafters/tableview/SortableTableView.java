/* Stand-in for de.codecrafters.tableview's SortableTableView (not served by Maven Central as an artifact this build
 * can use): a vertical table layout whose columns are sized by its column model. */
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.codecrafters.tableview.model.TableColumnModel;

public class SortableTableView<T> extends LinearLayout {
    private TableColumnModel columnModel;

    public SortableTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        setOrientation(VERTICAL);
    }

    public void setColumnModel(TableColumnModel columnModel) {
        this.columnModel = columnModel;
        requestLayout();
    }

    /** Sizes the cells of each row (a child ViewGroup) by the column model before measuring. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (columnModel != null) {
            for (int r = 0; r < getChildCount(); r++) {
                View row = getChildAt(r);
                if (row instanceof ViewGroup) {
                    ViewGroup cells = (ViewGroup) row;
                    for (int c = 0; c < cells.getChildCount() && c < columnModel.getColumnCount(); c++) {
                        ViewGroup.LayoutParams lp = cells.getChildAt(c).getLayoutParams();
                        if (lp != null) {
                            lp.width = columnModel.getColumnWidth(c, width);
                        }
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
