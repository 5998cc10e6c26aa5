// Stand-in for MPAndroidChart 3.0.x (XAxis).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * BOTTOM here; the library's default is TOP.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public XAxis() {
        super();
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
