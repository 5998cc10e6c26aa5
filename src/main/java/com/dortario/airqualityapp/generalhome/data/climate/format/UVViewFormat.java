/*
 * Pairs a UV reading with UV.DEFAULT_THRESHOLD (16 to 96) and the base formatting. Every icon hook
 * returns 0, so getIcon gives 0 in both cases, while getColor still yields the base white or red.
 */
package com.dortario.airqualityapp.generalhome.data.climate.format;

import com.dortario.airqualityapp.generalhome.data.climate.UV;

public class UVViewFormat extends DataViewFormat {

    public UVViewFormat(UV data) {
        super(data, UV.DEFAULT_THRESHOLD);
    }

    @Override
    protected int getNormalIcon() {
        return 0;
    }

    @Override
    protected int getWarningIcon() {
        return 0;
    }

    @Override
    protected int getMildIcon() {
        return 0;
    }

    @Override
    protected int getModerateIcon() {
        return 0;
    }

    @Override
    protected int getSevereIcon() {
        return 0;
    }

    @Override
    protected int getMildColor() {
        return 0;
    }

    @Override
    protected int getModerateColor() {
        return 0;
    }

    @Override
    protected int getSevereColor() {
        return 0;
    }
}
