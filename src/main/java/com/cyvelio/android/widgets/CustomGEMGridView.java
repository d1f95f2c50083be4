package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

/**
 * Special android.widget.GridView which number of columns depends on the device dimensions and
 * orientation.
 */
public class CustomGEMGridView extends GridView
{
    /**
     * Top offset of the view. This value is needed to calculate correctly own size.
     */
    private int m_nTopOffset;

    /**
     * Contains true if the current mode of the widget is portrait mode.
     */
    private boolean m_bIsPortrait = true;

    /**
     * Spacing between the grid items.
     */
    private int m_nPadding;

    /**
     * Defines the amount of grid's items.
     */
    private int m_nItemsCount = 0;

    /**
     * Defines amount of columns in portrait mode.
     */
    private int m_nColumnsCount = 1;

    /**
     * Item's size in pixels.
     */
    private int m_nItemSize;

    public CustomGEMGridView(Context context)
    {
        super(context);
        // The spacing must be set before init(), which uses it for the spacings and the item size.
        m_nPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_grid_view_spacing);
        init();
    }

    public CustomGEMGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_nPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_grid_view_spacing);
        init();
    }

    public CustomGEMGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        m_nPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_grid_view_spacing);
        init();
    }

    /**
     * Updates view and sets right items size.
     */
    private void init()
    {
        setHorizontalSpacing(m_nPadding);
        setVerticalSpacing(m_nPadding);
        setPadding(0, 0, 0, 0);
        updateView();
        setColumnWidth(m_nItemSize);
    }

    /**
     * Invalidates the grid view and its elements.
     */
    @Override
    public void invalidate()
    {
        // Recomputes the columns and sizes on every invalidate. The adapter, if any, must be a
        // SimpleGridAdapter to receive the new item size.
        init();
        if (getAdapter() != null)
        {
            ((SimpleGridAdapter)getAdapter()).setItemSize(m_nItemSize);
        }
        super.invalidate();
    }

    /**
     * Sets the count of columns in portrait mode.
     */
    @Override
    public void setNumColumns(int nColumnsCount)
    {
        // Only stores the portrait count; the grid's own column count is applied in updateView().
        // It must be at least 1, since the item size is divided by it.
        m_nColumnsCount = nColumnsCount;
    }

    /**
     * Calculates the size of the grid.
     *
     * @return Returns the width and height of the grid.
     */
    private int [] getGridSize()
    {
        int [] screenSize = UIUtils.getScreenSize();
        // The height excludes the top offset, so setTopOffset should be called before the next
        // invalidate.
        return new int [] { screenSize[0], screenSize[1] - m_nTopOffset };
    }

    /**
     * Gets the count of columns according to the current device orientation.
     * On landscape mode the count of columns is always 4. On portrait mode the count of
     * columns is the one set with setNumColumns.
     *
     * @return Returns the count of columns according to the device's orientation.
     */
    private int getColumnsCount()
    {
        return m_bIsPortrait ? m_nColumnsCount : 4;
    }

    /**
     * Updates grid view according to the device orientation and it's size.
     */
    private void updateView()
    {
        int nRows;
        boolean bIsSingleRow;
        int gridSize[] = getGridSize();

        /*
		 * guess the new orientation based on the width and height
		 */
        boolean bNewIsPortrait = gridSize[0] < gridSize[1];
        // A square area counts as landscape and so gets 4 columns.
        if (m_bIsPortrait != bNewIsPortrait)
            m_bIsPortrait = bNewIsPortrait;

        int nColumnsCount = getColumnsCount();
        // Rounded-up division: 7 and 8 items in 4 columns give 2 rows, and 9 give 3. There is
        // exactly one row only when there are no more items than columns.
        nRows = ((m_nItemsCount - 1) / nColumnsCount) + 1;
        bIsSingleRow = (nRows == 1);

        m_nItemSize = getItemSize(gridSize[0], nColumnsCount);

        int nMinVisibleRows = 2;
        // The height is checked as if at least two rows show, even when there are fewer items.
        nRows = Math.max(nRows, nMinVisibleRows);

        if (nRows > 1 && nColumnsCount > 1)
        {
            // nTest is the height left after the rows, the gaps and both margins; a negative value
            // means the rows do not fit.
            int nTest = gridSize[1] - ((m_nItemSize * nRows) + ((nRows - 1)
                    * m_nPadding) + (UIUtils.getSizeInPixelsFromRes(R.dimen.gem_marginMedium) * 2));

            if (nTest < 0)
            {
                // In that case the size comes from the height, and the leftover width goes to
                // horizontal spacing. The divisor is at least 1, because this branch needs more
                // than one column.
                m_nItemSize = getItemSize(gridSize[1], nRows);
                nTest = gridSize[0] - ((m_nItemSize * nColumnsCount) + (UIUtils
                        .getSizeInPixelsFromRes(R.dimen.gem_marginMedium) * 2));
                setHorizontalSpacing(nTest / (nColumnsCount - 1));
            }

            // set padding for each element to center the row on a single-row
            // display
            if (bIsSingleRow)
            {
                // Half of the unused width centers a short row. For example, width 1000, 2 items
                // of 200, spacing 20 and margins 16 give (1000 - 452) / 2 = 274.
                int nHozPadding = (gridSize[0] - ((m_nItemSize * m_nItemsCount) + ((m_nItemsCount
                        - 1) * getHorizontalSpacing()) + (UIUtils
                        .getSizeInPixelsFromRes(R.dimen.gem_marginMedium) * 2))) / 2;
                setPadding(nHozPadding, 0, 0, 0);
            }
        }

        super.setNumColumns(nColumnsCount);
    }

    /**
     * Calculates the item size.
     *
     * @param nSpace
     *            The amount of available space needed for the dimension of the
     *            item.
     * @param nCount
     *            The amount of items which must fit into the given space.
     * @return Calculated item size.
     */
    private int getItemSize(int nSpace, int nCount)
    {
        int nEffectiveItemSize = (nCount - 1) * m_nPadding;
        int nEffectiveMarginSize = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_marginMedium) * 2;
        // The space minus the gaps and both margins is split evenly. For example, 1080 px, 4
        // items, spacing 10 and margin 16 give (1080 - 62) / 4 = 254.
        return (nSpace - (nEffectiveItemSize + nEffectiveMarginSize)) / nCount;
    }

    /**
     * Gets item size.
     *
     * @return The current items size in pixels.
     */
    public int getItemSize()
    {
        return m_nItemSize;
    }

    /**
     * Sets the top offset of grid view.
     *
     * @param nPadding
     *            The top offset of grid view.
     */
    public void setTopOffset(int nPadding)
    {
        this.m_nTopOffset = nPadding;
    }

    /**
     * Sets the amount of items.
     *
     * @param nItemsCount
     *            The amount of items in the grid view.
     */
    public void setItemsCount(int nItemsCount)
    {
        this.m_nItemsCount = nItemsCount;
    }
}
