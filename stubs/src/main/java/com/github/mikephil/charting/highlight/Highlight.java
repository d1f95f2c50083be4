/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by JitPack only, not Maven Central):
 * the members that the androidsphere and cyvelio-android code calls, written from those callers. */
package com.github.mikephil.charting.highlight;

/** A highlighted value: its x and y, and the data set it belongs to. */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataIndex;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this(x, y, 0, dataSetIndex);
    }

    public Highlight(float x, float y, int dataIndex, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataIndex = dataIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
