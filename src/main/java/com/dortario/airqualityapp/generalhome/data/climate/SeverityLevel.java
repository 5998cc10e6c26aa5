/*
 * Lists three ordered severity grades, each carrying its numeric level from 0 to 2.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

public enum SeverityLevel {
    NORMAL(0),
    HIGH(1),
    VERY_HIGH(2);

    private int level;

    SeverityLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
